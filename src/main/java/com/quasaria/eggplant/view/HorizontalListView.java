/*
 * rebuild asks the adapter for a view for each item, both when the adapter is set and whenever its
 * data change. Measuring gives each child its natural width, and layout lines the children up from
 * the left padding. Scrolling is kept in range by scrollTo. A drag is claimed in
 * onInterceptTouchEvent once it passes the touch slop, and onTouchEvent then scrolls by the
 * finger's movement. Selection is not supported: getSelectedView returns null and setSelection
 * does nothing.
 */
package com.quasaria.eggplant.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out in one horizontal row that scrolls sideways by dragging. It builds a view for
 * every item (the lists shown are short) and rebuilds them when the adapter's data change.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private final int touchSlop;
    private ListAdapter adapter;
    private float downX;
    private float lastX;
    private boolean dragging;
    /**
     * Both a data change and an invalidation rebuild every child.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so its later changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // A null adapter is allowed and leaves the view empty.
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void rebuild() {
        // AdapterView refuses addView and removeAllViews, so the InLayout variants are used,
        // followed by one requestLayout.
        removeAllViewsInLayout();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams lp = child.getLayoutParams();
            // A child without layout params gets WRAP_CONTENT in both directions.
            addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // The width is unspecified, so each item takes its natural width however many items
            // there are; the height is bounded by the parent's spec less the padding.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // The view's width is whatever the parent offers; its height is the tallest child plus
        // padding.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // This passes through scrollTo, so the current offset is re-clamped after the content
        // changes, for example after items are removed.
        scrollBy(0, 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Content of 800 px in a 300 px view allows scrollX from 0 to 500. When the content is
        // narrower than the view, the upper bound is negative and the result is 0.
        int content = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            content += getChildAt(i).getMeasuredWidth();
        }
        super.scrollTo(Math.max(0, Math.min(x, content - getWidth())), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move within the slop is not claimed, so a tap stays with the child. Once
                // claimed, the parent may not intercept, so an enclosing vertical list cannot take
                // the gesture.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // A finger moving left, say from x 200 to 150, scrolls the content 50 px to the right.
            scrollBy((int) (lastX - ev.getX()), 0);
            lastX = ev.getX();
        }
        return true;
    }
}
