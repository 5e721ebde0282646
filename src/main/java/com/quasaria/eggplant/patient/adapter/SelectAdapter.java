/*
 * Lists tag names as rows, followed by one extra row that holds a text box for typing a new tag.
 * addrest copies in the tags, and getView styles a tag row differently when its background value
 * is "3". The final row is turned into the input box. Text typed there goes through a shared
 * TextWatcher into the static SettingGroupActivity.text, which is where the adapter leaves the
 * typed tag.
 */
package com.quasaria.eggplant.patient.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.patient.activity.SettingGroupActivity;
import com.quasaria.eggplant.patient.entity.CommonCasList;

import java.util.ArrayList;
import java.util.List;

public class SelectAdapter extends BaseAdapter
{
	Context context;
	/**
	 * Copied by addAll in addrest, so the adapter keeps its own list, separate from the caller's.
	 */
	List<CommonCasList> doctorPatientRelationList = new ArrayList<CommonCasList>();

	public SelectAdapter(Context context)
	{
		this.context = context;
	}

	public void addrest(List<CommonCasList> doctorPatientRelationList)
	{
		this.doctorPatientRelationList.clear();
		this.doctorPatientRelationList.addAll(doctorPatientRelationList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// One more than the tag count: with three tags there are four rows, and position 3 is the
		// input row.
		return doctorPatientRelationList.size() + 1;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_select, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_adapter_selecr_item = (TextView) convertView
					.findViewById(R.id.tv_adapter_selecr_item);
			viewHolder.edt_adapter_selecr_item = (EditText) convertView
					.findViewById(R.id.edt_adapter_selecr_item);
			viewHolder.iv_adapter_selecr_item = (ImageView) convertView
					.findViewById(R.id.iv_adapter_selecr_item);

			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each branch sets the visibility of all three views, so a recycled row never keeps the
		// other kind's layout.
		if (doctorPatientRelationList.size() == position)
		{

			viewHolder.edt_adapter_selecr_item.setFocusable(true);
			viewHolder.edt_adapter_selecr_item.setFocusableInTouchMode(true);
			// The input row asks for focus every time it is bound.
			viewHolder.edt_adapter_selecr_item.requestFocus();
			viewHolder.edt_adapter_selecr_item.setVisibility(View.VISIBLE);
			viewHolder.edt_adapter_selecr_item.setHint("输入标签");
			viewHolder.tv_adapter_selecr_item.setVisibility(View.GONE);
			viewHolder.iv_adapter_selecr_item.setVisibility(View.GONE);
			// The one adapter-wide watcher is attached here, so whichever EditText is bound as the
			// last row feeds SettingGroupActivity.text.
			viewHolder.edt_adapter_selecr_item
					.addTextChangedListener(mTextWatcher);
		} else
		{
			viewHolder.edt_adapter_selecr_item.setVisibility(View.GONE);
			viewHolder.tv_adapter_selecr_item.setVisibility(View.VISIBLE);
			viewHolder.iv_adapter_selecr_item.setVisibility(View.GONE);
			viewHolder.tv_adapter_selecr_item
					.setText(doctorPatientRelationList.get(position).RelationName);
			// getBackground() must be non-null for tag rows because equals is called on it. "3"
			// shows the icon with the delete background and white text; any other value gives the
			// input-box background and tv_color.
			if (doctorPatientRelationList.get(position).getBackground()
					.equals("3"))
			{
				viewHolder.iv_adapter_selecr_item.setVisibility(View.VISIBLE);

				viewHolder.tv_adapter_selecr_item
						.setBackgroundResource(R.drawable.delete_bottom_delete);
				viewHolder.tv_adapter_selecr_item.setTextColor(context
						.getResources().getColor(R.color.white));
			} else
			{
				viewHolder.tv_adapter_selecr_item
						.setBackgroundResource(R.drawable.comment_inputbox);
				viewHolder.tv_adapter_selecr_item.setTextColor(context
						.getResources().getColor(R.color.tv_color));
			}
		}
		// Returns false so the touch is not consumed and the view's normal touch and click
		// handling still runs.
		viewHolder.tv_adapter_selecr_item.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return false;
			}

		});
		return convertView;
	}

	private class ViewHolder
	{
		TextView tv_adapter_selecr_item;
		EditText edt_adapter_selecr_item;
		ImageView iv_adapter_selecr_item;
	}

	/**
	 * Android calls onTextChanged before afterTextChanged for each edit, so temp holds the current
	 * text when afterTextChanged copies it out.
	 */
	TextWatcher mTextWatcher = new TextWatcher()
	{

		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{

			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			Log.d("ssssssssssssss", s.toString());
			// A static field, so the value is shared by every SettingGroupActivity instance and
			// outlives this adapter.
			SettingGroupActivity.text = temp.toString();
			Log.d("text2", SettingGroupActivity.text);
		}
	};
}
