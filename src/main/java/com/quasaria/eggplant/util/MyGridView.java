package com.quasaria.eggplant.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView that reports a tap on its empty area (where there is no item).
 */
public class MyGridView extends GridView {

	public interface OnTouchInvalidPositionListener {
		// motionEvent is the MotionEvent action; true means handled
		boolean onTouchInvalidPosition(int motionEvent);
	}

	private OnTouchInvalidPositionListener listener;

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only an UP on empty space goes to the listener; DOWN and MOVE always go to the grid.
		if (listener != null && ev.getActionMasked() == MotionEvent.ACTION_UP
				&& pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
			// The grid still gets the UP so its press state ends; the listener's answer becomes
			// the return value.
			super.onTouchEvent(ev);
			return listener.onTouchInvalidPosition(ev.getActionMasked());
		}
		return super.onTouchEvent(ev);
	}
}
