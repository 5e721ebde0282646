/*
 * A fragment that inflates fragment_viewpager_detail and, once its activity exists, attaches a new
 * Adapter_New_Appoint to the plain ListView found there. BaseFragment's header, widget and state
 * hooks are left empty.
 */
package com.quasaria.eggplant.appointment.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.adapter.Adapter_New_Appoint;
import com.quasaria.eggplant.base.BaseFragment;

public class ViewPagerFragment extends BaseFragment {

	ListView lv_viewpager_fragment_detail;
	View view; 
	Adapter_New_Appoint adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_viewpager_detail, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {	
		super.onActivityCreated(savedInstanceState);
		// getView() is not null here because onCreateView returned the inflated layout.
		lv_viewpager_fragment_detail = (ListView) this.getView().findViewById(R.id.lv_viewpager_fragment_detail);
		adapter = new Adapter_New_Appoint(getActivity());
		lv_viewpager_fragment_detail.setAdapter(adapter);
		Log.d("qqqqqqq", "qqqqqqqqq");

	}
	@Override
	public void initHeader() {

	}

	@Override
	public void initWidget() {

	}

	@Override
	public void setWidgetState() {

	}

}
