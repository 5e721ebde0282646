/*
 * Draws the index letters as equal-height rows and maps a touch's y position to one of them.
 * onTouchEvent sets the chosen index and repaints, and onDraw highlights that index. Lifting or
 * cancelling resets the index and hides the overlay. The listener fires only when the finger
 * reaches a different valid letter.
 */
package com.quasaria.eggplant.patient.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引: a column of letters, A to Z then "#". Touching or sliding over it reports the letter
 * under the finger and shows it in the overlay text view until the finger lifts.
 */
public class SideBar extends View {
    private final String[] letters;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * Holds -1 while no finger is down, so no row is highlighted.
     */
    private int choose = -1;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".split(""));
    }

    protected SideBar(Context context, AttributeSet attrs, String[] letters) {
        super(context, attrs);
        this.letters = letters;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 24dp wide, 16dp a letter when not told otherwise
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        // resolveSize keeps these sizes unless the parent's spec limits or fixes them. For
        // example, 27 letters at 2 px per dp ask for a height of 864 px.
        setMeasuredDimension(resolveSize((int) (24 * dp), widthMeasureSpec), resolveSize((int) (16 * dp * letters.length), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = (float) getHeight() / letters.length;
        // The size is capped by both row height and width. For example, 540 px over 27 rows gives
        // 20 px rows and text of at most 16 px.
        paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.6f));
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#543a7c") : Color.parseColor("#666666"));
            // The baseline sits half the text size below the row centre, which roughly centres
            // each letter vertically.
            canvas.drawText(letters[i], getWidth() / 2f, itemHeight * i + (itemHeight + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For example, y = 270 in a 540 px bar of 27 rows gives 13. A y at or past the bottom
        // gives an index that the range check below skips.
        int index = (int) (event.getY() / getHeight() * letters.length);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
        } else if (index != choose && index >= 0 && index < letters.length) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(letters[index]);
            }
            if (textView != null) {
                textView.setText(letters[index]);
                textView.setVisibility(View.VISIBLE);
            }
        }
        // Returning true keeps the later move and up events coming to this view.
        invalidate();
        return true;
    }
}
