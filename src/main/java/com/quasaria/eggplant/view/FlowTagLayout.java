package com.quasaria.eggplant.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * 标签流式布局: shows one tag view per adapter item in wrapping rows, and rebuilds them whenever the
 * adapter's data change. The tag views handle their own clicks.
 */
public class FlowTagLayout extends FlowLayout {
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reload();
        }
    };

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // Takes a non-null adapter; the old one is unregistered first so its changes no longer
        // reload this view.
        adapter.registerDataSetObserver(observer);
        reload();
    }

    private void reload() {
        // Every change rebuilds all tags from scratch, with no view reused since convertView is
        // null.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
    }
}
