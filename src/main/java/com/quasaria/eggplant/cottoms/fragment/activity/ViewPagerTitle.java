/*
 * Activity showing a grid filled by an Adapter_Viewpager beneath a header with a title and two
 * image buttons, reporting its visible periods to Umeng analytics. onCreate sets the layout before
 * the init steps so findViewById can find the grid.
 */
package com.quasaria.eggplant.cottoms.fragment.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.cottoms.fragment.adapter.Adapter_Viewpager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class ViewPagerTitle extends BaseActivity implements OnClickListener {
    private GridView grd_vieapager_title;
    private Adapter_Viewpager adapter_viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpagertitle);

        // Runs on every creation of this activity, including recreation after a configuration
        // change.
        MobclickAgent.updateOnlineConfig(getApplicationContext());
        PushAgent.getInstance(getApplicationContext()).onAppStart();
        initHeader();
        initWidget();
        setWidgetState();

    }

    @Override
    public void initHeader() {
        inittHeaderWidget();
        setTitle(getString(R.string.mian_button));
        addIMGRightBitmapListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, R.mipmap.main_search);
        addIMGLeftListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left image ends this activity, returning to the screen beneath it.
                finish();
            }
        });
    }

    @Override
    public void initWidget() {
        // The cast throws ClassCastException if this id does not name a GridView in the layout.
        grd_vieapager_title = (GridView) findViewById(R.id.grd_vieapager_title);
        // The grid's items all come from this adapter, built with the activity as its context.
        adapter_viewpager = new Adapter_Viewpager(this);
        grd_vieapager_title.setAdapter(adapter_viewpager);
    }

    @Override
    public void setWidgetState() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause so Umeng can time each visible session of this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
