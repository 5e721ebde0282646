/*
 * Backs a horizontal strip in Add_Member_Activity that shows the selected patients followed by one
 * extra input cell. Positions below select.size() show an avatar that calls the activity's
 * setOnclick with that position when tapped. The final position shows an EditText whose text is
 * written to the static Add_Member_Activity.text, after which setWidgetState is called on the
 * activity. Avatars load through Ion, using the same URL-on-holder check as the member list.
 */
package com.quasaria.eggplant.appointment.adapter;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.activity.Add_Member_Activity;
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新约adapter_Horizontal  2.上方横向列表适配器
 */
public class Adapter_Horizontal extends BaseAdapter {

	Add_Member_Activity context;
	List<CommonPatient> select = new ArrayList<CommonPatient>();

	public Adapter_Horizontal(Add_Member_Activity context) {
		this.context = context;
	}

	public void addrest(List<CommonPatient> listpatient) {
		select.clear();
		select.addAll(listpatient);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One slot beyond the selection holds the trailing edit field, so an empty selection still
		// yields a single cell.
		return select.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_horizontal, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.rounde_item_horizontal = (RoundedImageView)convertView.findViewById(R.id.rounde_item_horizontal);
			viewHolder.edt_item_horizontal = (EditText)convertView.findViewById(R.id.edt_item_horizontal);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The trailing cell. imageUrl is nulled so a pending avatar load from this view's earlier
		// use fails the URL check and is ignored.
		if(position==select.size()){
			viewHolder.imageUrl = null;
			viewHolder.rounde_item_horizontal.setVisibility(View.GONE);
			viewHolder.edt_item_horizontal.setVisibility(View.VISIBLE);
			viewHolder.edt_item_horizontal.addTextChangedListener(new TextWatcher() {

				String strname;

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Keeps the latest text so afterTextChanged can publish it once the edit
					// completes.
					strname = s.toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				@Override
				public void afterTextChanged(Editable s) {
					// The activity reads the typed text from this static field, so it is written
					// before setWidgetState runs.
					Add_Member_Activity.text = strname;
					context.setWidgetState();
				}
			});
		}else{
			viewHolder.rounde_item_horizontal.setVisibility(View.VISIBLE);
			viewHolder.edt_item_horizontal.setVisibility(View.GONE);
			viewHolder.rounde_item_horizontal.setImageResource(R.mipmap.iv_my_fragment_default_head);
			final ViewHolder holder = viewHolder;
			final String image = select.get(position).Image;
			holder.imageUrl = image;
			if (select.get(position).Image != null && !select.get(position).Image.equals("")) {
				Ion.with(context).load(select.get(position).Image)
						.asBitmap().setCallback(new FutureCallback<Bitmap>() {
					@Override
					public void onCompleted(Exception e, Bitmap bitmap) {
						// Applies the bitmap only if the holder still points at the same URL;
						// otherwise the view was reused.
						if (bitmap != null && image.equals(holder.imageUrl)){
							holder.rounde_item_horizontal.setImageBitmap(bitmap);
							holder.rounde_item_horizontal.addTile("");
						}
					}
				});


			} else {
				viewHolder.rounde_item_horizontal.addTile(select.get(position).getPatientName(), Eggplant.BACK_COLOCK);
			}
			// The click reports this cell's adapter position, which indexes into the same
			// selection list passed to addrest.
			viewHolder.rounde_item_horizontal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.setOnclick(position);
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		RoundedImageView rounde_item_horizontal;
		EditText edt_item_horizontal;
		String imageUrl;
	}
}
