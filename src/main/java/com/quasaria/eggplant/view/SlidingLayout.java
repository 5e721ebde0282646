/*
 * The row fills the view and the menu sits past its right edge, so revealing the menu is simply
 * scrollX going from 0 (closed) to menuWidth (open). A touch is recorded on DOWN; checkDrag turns
 * it into a drag only for a mostly sideways move, and the row then follows the finger. Release
 * animates to the nearer end through the Scroller and computeScroll. Once the row has come to
 * rest, computeScroll compares scrollX with the opened flag, so each change fires onOpen or
 * onClose once.
 */
package com.quasaria.eggplant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Swipe-to-reveal row: the first child is the row, laid out at full width; the second (a delete
 * button) lies to its right and shows when the row is swiped left. The listener hears when a
 * swipe starts, and when the row has come to rest open or closed.
 */
public class SlidingLayout extends ViewGroup {
    private final Scroller scroller;
    private final int touchSlop;
    private OnChangedListener listener;
    private float downX;
    private float downY;
    /**
     * downScroll is the scroll offset when the drag began, so a drag on an open row continues from
     * the open position.
     */
    private int downScroll;
    private boolean dragging;
    /**
     * opened holds the state last reported to the listener.
     */
    private boolean opened;

    public interface OnChangedListener {
        void onOpen(SlidingLayout v);

        void onClose(SlidingLayout v);

        void onSwiping(SlidingLayout v);
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSliChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /**
     * This only animates; onClose comes from computeScroll once the row rests at 0, and only if it
     * was open.
     */
    public void close() {
        smoothTo(0);
    }

    private int menuWidth() {
        // Without a second child this is 0, so the row cannot be swiped open.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At least one child is needed, since the first child is measured without checking that it
        // exists.
        View row = getChildAt(0);
        measureChild(row, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(row.getMeasuredWidth(), widthMeasureSpec);
        int height = row.getMeasuredHeight();
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            // The menu is exactly as tall as the row; its width comes from its own layout params,
            // at most the row's width.
            menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0, menu.getLayoutParams().width),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        getChildAt(0).layout(0, 0, width, b - t);
        if (getChildCount() > 1) {
            // The menu lies just beyond the right edge and shows only while the row is scrolled.
            getChildAt(1).layout(width, 0, width + menuWidth(), b - t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // DOWN is never intercepted, so taps still reach the row's children; a MOVE is taken over
        // once checkDrag reports a drag.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            start(ev);
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                start(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (checkDrag(ev)) {
                    scroller.forceFinished(true);
                    // A running animation is stopped so the finger is in control. The position is
                    // clamped to 0..menuWidth: with a 200 px menu, an open row dragged 80 px right
                    // goes to 120.
                    scrollTo(Math.max(0, Math.min(menuWidth(), downScroll + (int) (downX - ev.getX()))), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // The row opens if released more than halfway: with a 200 px menu, 120 opens
                    // it and 90 closes it.
                    smoothTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0);
                }
                dragging = false;
                return true;
        }
        return true;
    }

    private void start(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downScroll = getScrollX();
        dragging = false;
    }

    /**
     * Becomes a drag once the finger has moved sideways more than up or down, past the slop.
     */
    private boolean checkDrag(MotionEvent ev) {
        if (!dragging) {
            float dx = Math.abs(ev.getX() - downX);
            // Only a mostly sideways move becomes a drag, so vertical scrolling stays with the
            // parent. downX and downScroll are reset here so the row does not jump by the slop
            // distance.
            if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onSwiping(this);
                }
                scroller.forceFinished(true);
                downX = ev.getX();
                downScroll = getScrollX();
            }
        }
        return dragging;
    }

    private void smoothTo(int x) {
        // The Scroller's default duration is used; invalidate starts the computeScroll frames that
        // carry out the scroll.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the animation runs, each frame scrolls and asks for another frame. When it is done
        // and no drag is active, the rest position is checked; getScrollX() > 0 keeps a row
        // without a menu from counting as open.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        } else if (!dragging) {
            if (!opened && getScrollX() == menuWidth() && getScrollX() > 0) {
                opened = true;
                if (listener != null) {
                    listener.onOpen(this);
                }
            } else if (opened && getScrollX() == 0) {
                opened = false;
                if (listener != null) {
                    listener.onClose(this);
                }
            }
        }
    }
}
