/*
 * The adapter supplies the item text. currentItem and offset decide what is drawn: row i sits i
 * rows from the centre, shifted up by offset. Dragging changes offset, and each half row crossed
 * steps currentItem through setCurrent, which calls the changing listeners. Release snaps offset
 * back to 0 without any fling or animation. setViewAdapter resets the wheel to item 0 without
 * calling the listeners.
 */
package com.quasaria.eggplant.view.fang_ios;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.quasaria.eggplant.view.fang_ios.adapter.ArrayWheelAdapter;

/**
 * iOS-style picker: a column of items, the current one in the middle between two lines. Dragging
 * up or down moves the current item one row at a time and tells the changing listeners.
 */
public class WheelView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * A row is 2.2 times the text size: 18 sp at density 2 is 36 px, giving 79.2 px rows.
     */
    private final float itemHeight;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private ArrayWheelAdapter<?> adapter;
    /**
     * The number of visible rows sets the height; it defaults to 5.
     */
    private int visibleItems = 5;
    private int currentItem;
    // how far the items are dragged up from rest, in pixels
    private float offset;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#d9d9d9"));
        itemHeight = textPaint.getTextSize() * 2.2f;
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        currentItem = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (int i = 0; i < count(); i++) {
            // The width is the widest item text plus one row height of room, plus the padding.
            width = Math.max(width, textPaint.measureText(adapter.getItemText(i).toString()));
        }
        setMeasuredDimension(resolveSize((int) (width + itemHeight) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (itemHeight * visibleItems) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // One extra row is drawn beyond each edge so that rows sliding in are already painted; for
        // 5 visible rows, around is 3 and i runs from -3 to 3.
        int around = visibleItems / 2 + 1;
        for (int i = -around; i <= around; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count()) {
                continue;
            }
            float y = centerY + i * itemHeight - offset;
            // distance goes from 0 at the centre to 1 at around rows away. Other rows fade as
            // alpha 255·(1 − 0.7·distance), so an edge row gets about 76, while the current row is
            // drawn dark.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (around)));
            textPaint.setColor(i == 0 ? Color.parseColor("#333333") : Color.argb((int) (255 * (1 - distance * 0.7f)), 0x99, 0x99, 0x99));
            // Subtracting half of ascent plus descent centres the text vertically on y.
            canvas.drawText(adapter.getItemText(index).toString(), centerX, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
        // The two lines mark the top and bottom of the middle row.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // The parent may not intercept, so an enclosing scroll view cannot take the
                // vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up (y decreasing) raises offset, which brings later items toward
                // the centre.
                offset += lastY - event.getY();
                lastY = event.getY();
                // With 80 px rows, an offset of 130 steps once to 50, which is still over 40, so
                // it steps again to -30; each step tells the listeners.
                while (offset > itemHeight / 2 && currentItem < count() - 1) {
                    offset -= itemHeight;
                    setCurrent(currentItem + 1);
                }
                while (offset < -itemHeight / 2 && currentItem > 0) {
                    offset += itemHeight;
                    setCurrent(currentItem - 1);
                }
                // At the first or last item, offset is clamped to 0 so the list cannot be dragged
                // past its ends.
                if ((currentItem == 0 && offset < 0) || (currentItem >= count() - 1 && offset > 0)) {
                    offset = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release keeps the current item and snaps the rows straight back to rest.
                offset = 0;
                break;
        }
        invalidate();
        return true;
    }

    private void setCurrent(int item) {
        int old = currentItem;
        currentItem = item;
        // Listeners are called in the order they were added, once per single step, so a long drag
        // produces several calls.
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, item);
        }
    }
}
