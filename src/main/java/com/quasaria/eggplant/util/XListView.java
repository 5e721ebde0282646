/*
 * Pull-to-refresh and load-more are driven entirely by onTouchEvent, which resizes the header's
 * content and sets the refreshing and loading flags before calling the listener. The caller must
 * answer onRefresh with stopRefresh and onLoadMore with stopLoadMore; until then the flags block
 * further refreshes or loads. Loading more starts on a footer tap or on an upward drag longer than
 * refreshHeight while the last row is visible.
 */
package com.quasaria.eggplant.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header (always row 0) and a load-more footer (always the
 * last row, added by setAdapter), both built in code.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private LinearLayout headerContent;
	private TextView headerHint, headerTime, footerText;
	private boolean pullRefresh, pullLoad, refreshing, loading, footerAdded, pulling;
	private float lastY = -1, pulledUp;
	private final int refreshHeight;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The trigger distance is 60 dp in pixels: at density 2 it is 120 px, and the footer then
		// gets 30 px of padding above and below.
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		LinearLayout header = new LinearLayout(context);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		headerHint = text(context, "下拉刷新");
		headerTime = text(context, "");
		headerContent.addView(headerHint);
		headerContent.addView(headerTime);
		// The content starts at height 0, so the header is hidden until it is pulled; its height
		// lives only in these LayoutParams.
		header.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
		footerText = text(context, "查看更多");
		footerText.setPadding(0, refreshHeight / 4, 0, refreshHeight / 4);
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	private static TextView text(Context context, String s) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setText(s);
		return tv;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The flag means a second setAdapter call does not add a second footer.
		if (!footerAdded) {
			footerAdded = true;
			LinearLayout footer = new LinearLayout(getContext());
			footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		// Disabling the pull also collapses a header that is open.
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Until this runs, refreshing stays true, the header stays open at refreshHeight and pulls are
	 * ignored.
	 */
	public void stopRefresh() {
		refreshing = false;
		headerHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerText.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private int headerHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		// The height is clamped at 0, so dragging up cannot make it negative.
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// This guard keeps onLoadMore from firing again while a load is running.
		if (pullLoad && !loading) {
			loading = true;
			footerText.setText("正在加载...");
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulledUp = 0;
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// lastY is -1 after a release, so a MOVE that arrives without a DOWN gives no jump.
			float deltaY = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header moves only at the top of the list, when it is already open or the finger
			// is moving down; once open, moving up shrinks it again.
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (headerHeight() > 0 || deltaY > 0)) {
				// The header follows the finger; released past refreshHeight it refreshes
				setHeaderHeight((int) (headerHeight() + deltaY / 1.8f));
				// The header grows by the finger's movement divided by 1.8: 90 px of drag adds 50
				// px, so passing a 120 px threshold takes more than 216 px.
				headerHint.setText(headerHeight() > refreshHeight ? "松开刷新数据" : "下拉刷新");
				setSelection(0);
				pulling = true;
				// The move is consumed, so the list does not also scroll.
				return true;
			}
			// Upward finger travel (negative deltaY) is summed only while the last row is visible.
			if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				pulledUp -= deltaY;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// Released past the threshold, the header snaps to refreshHeight and stays there until
			// stopRefresh; otherwise it collapses.
			if (!refreshing && headerHeight() > refreshHeight) {
				refreshing = true;
				headerHint.setText("正在刷新...");
				setHeaderHeight(refreshHeight);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			// For example, 130 px of upward drag at the end with a 120 px threshold starts a load.
			if (pulledUp > refreshHeight) {
				startLoadMore();
			}
			pulledUp = 0;
			if (pulling) {
				// a pull is not a tap on the row under the finger
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		// The list still gets every event, turned into a cancel after a pull, so its own scroll
		// and press state ends.
		return super.onTouchEvent(ev);
	}
}
