/*
 * Sets the activity_imagelist layout in onCreate. initWidget binds the GridView, while the header,
 * widget-state and click hooks are empty.
 */
package com.quasaria.eggplant.login.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;

public class ImageListActivity extends BaseActivity {
	GridView grid_image_list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_imagelist);
	}

	@Override
	public void initHeader() {
	
	}

	@Override
	public void initWidget() {
		// The grid is looked up only when initWidget runs, so it stays null until then.
		grid_image_list = (GridView) findViewById(R.id.grid_image_list);
	}

	@Override
	public void setWidgetState() {
	
	}

	@Override
	public void onClick(View v) {
	

	}
}
