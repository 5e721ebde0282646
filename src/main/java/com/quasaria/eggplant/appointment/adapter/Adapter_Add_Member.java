/*
 * Binds a list of CommonPatient records to rows of a patient list. addrest replaces the whole list
 * and refreshes the view. getView inflates a row only when no recycled view is supplied, and keeps
 * its child views in a ViewHolder stored as the view's tag. It then fills the row with the
 * patient's name, sex, age, last visit time, Aimz text and first relation name, plus an avatar and
 * a selection icon. The avatar loads asynchronously through Ion, and the URL kept on the holder
 * stops a late result from landing on a row that has since been reused for another patient.
 */
package com.quasaria.eggplant.appointment.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新约adapter_Add_Member
 */
public class Adapter_Add_Member extends BaseAdapter {

	Context context;
	List<CommonPatient> list = new ArrayList<CommonPatient>();

	public Adapter_Add_Member(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the contents rather than appending. The patients are copied into this adapter's own
	 * list, so later changes to the caller's list only show after another addrest call.
	 */
	public void addrest(List<CommonPatient> listpatient) {
		list.clear();
		list.addAll(listpatient);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder viewHoler;
		// Inflation and the findViewById lookups happen once per row view; recycled views reuse
		// the holder from their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_new_appoint, null);
			viewHoler = new ViewHolder();
			viewHoler.tv_adapter_new_appoint_place = (TextView) convertView
					.findViewById(R.id.tv_adapter_new_appoint_place);
			viewHoler.tv_adapter_new_appoint_project = (TextView) convertView
					.findViewById(R.id.tv_adapter_new_appoint_project);
			viewHoler.tv_adapter_new_appoint_project_age = (TextView) convertView
					.findViewById(R.id.tv_adapter_new_appoint_project_age);
			viewHoler.tv_adapter_new_appoint_number = (TextView) convertView
					.findViewById(R.id.tv_adapter_new_appoint_number);
			viewHoler.tv_adapter_new_appoint_number_priject = (TextView) convertView
					.findViewById(R.id.tv_adapter_new_appoint_number_priject);
			viewHoler.tv_adapter_new_appoint_number_statue = (TextView) convertView
					.findViewById(R.id.tv_adapter_new_appoint_number_statue);
			viewHoler.iv_adapter_new_appoint_head_photo = (RoundedImageView) convertView
					.findViewById(R.id.iv_adapter_new_appoint_head_photo);
			viewHoler.iv_select_paitent_grouping = (ImageView) convertView
					.findViewById(R.id.iv_select_paitent_grouping);
			viewHoler.ll_adapter_group = (LinearLayout) convertView
					.findViewById(R.id.ll_adapter_group);
			viewHoler.iv_select_paitent_grouping_after = (ImageView) convertView
					.findViewById(R.id.iv_select_paitent_grouping_after);
			viewHoler.tv_adapter_new_appoint_number1 = (TextView) convertView
					.findViewById(R.id.tv_adapter_new_appoint_number1);
			convertView.setTag(viewHoler);
		} else {
			viewHoler = (ViewHolder) convertView.getTag();
		}
		// The acronym label works as a group header. For acronyms A, A, B it shows on rows 0 and 2
		// and is hidden on row 1. Each branch sets visibility explicitly because a recycled view
		// may still carry the previous row's state.
		viewHoler.tv_adapter_new_appoint_number1.setText(list.get(position)
				.getAcronym());
		if (position > 0) {
			if (list.get(position).getAcronym()
					.equals(list.get(position - 1).getAcronym())) {
				viewHoler.tv_adapter_new_appoint_number1.setVisibility(View.GONE);
			} else {
				viewHoler.tv_adapter_new_appoint_number1
						.setVisibility(View.VISIBLE);
			}
		} else {
			viewHoler.tv_adapter_new_appoint_number1.setVisibility(View.VISIBLE);
			viewHoler.tv_adapter_new_appoint_number1.setText(list
					.get(position).getAcronym());
		}
		viewHoler.tv_adapter_new_appoint_place.setText(list.get(position).PatientName);
		String sex = "";
		// Sex code "0" shows 男 and "1" shows 女. Any other value, including null, leaves the field
		// empty; calling equals on the literal avoids a null dereference.
		if ("0".equals( list.get(position).Sex)) {
			sex = "男";
		} else if ("1".equals( list.get(position).Sex)) {
			sex = "女";
		} else {
			sex = "";
		}
		viewHoler.tv_adapter_new_appoint_project.setText(sex);
		String age = list.get(position).Age;
		// Cleared first so a recycled row doesn't keep the previous patient's age when Age is
		// null.
		viewHoler.tv_adapter_new_appoint_project_age.setText("");
		if(age!=null){
			viewHoler.tv_adapter_new_appoint_project_age.setText(age+"岁");
		}
		String lasttime = list.get(position).AddDateTime;
		viewHoler.tv_adapter_new_appoint_number.setText("");
		if(lasttime!=null){
			// A value longer than 16 characters has 'T' replaced by a space and is cut to 16
			// characters. For example, yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm. Shorter
			// values are shown unchanged.
			if(  lasttime.length()>16){
				String lasttimes = lasttime.replace("T", " ");
				lasttimes = lasttimes.substring(0,16);
				viewHoler.tv_adapter_new_appoint_number.setText("末次就诊:  "+lasttimes);
			}else{
				viewHoler.tv_adapter_new_appoint_number.setText("末次就诊:  "+lasttime);
			}
		}
		viewHoler.tv_adapter_new_appoint_number_priject.setText("");
		if(list.get(position).Aimz!=null){
			viewHoler.tv_adapter_new_appoint_number_priject.setText(list.get(position).Aimz);
		}
		viewHoler.tv_adapter_new_appoint_number_statue.setText("");
		List<String> RelationNames = list.get(position).RelationName;
		// Only the first relation name is displayed; an empty list leaves the field blank.
		if(RelationNames.size()>0){
			viewHoler.tv_adapter_new_appoint_number_statue.setText(RelationNames.get(0));
		}else{
			viewHoler.tv_adapter_new_appoint_number_statue.setText("");
		}
		
		// The default head image is reset before any load starts, so a reused row doesn't show the
		// previous patient's photo while the new one downloads.
		viewHoler.iv_adapter_new_appoint_head_photo
				.setImageResource(R.mipmap.iv_my_fragment_default_head);
		final ViewHolder holder = viewHoler;
		final String image = list.get(position).Image;
		// The URL is recorded on the holder. The callback compares against it and drops a bitmap
		// whose row has meanwhile been rebound to a different image.
		holder.imageUrl = image;
		if (list.get(position).Image != null && !list.get(position).Image.equals("")) {
			Ion.with(context).load(list.get(position).Image)
					.asBitmap().setCallback(new FutureCallback<Bitmap>() {
						@Override
						public void onCompleted(Exception e, Bitmap bitmap) {
							if (bitmap != null && image.equals(holder.imageUrl)){
								holder.iv_adapter_new_appoint_head_photo.setImageBitmap(bitmap);
								holder.iv_adapter_new_appoint_head_photo.addTile("");
							}
						}
					});


		} else {
			
			// With no image URL, a tile is drawn from the patient's name using
			// Eggplant.BACK_COLOCK instead of loading a bitmap.
			viewHoler.iv_adapter_new_appoint_head_photo.addTile(
					list.get(position).PatientName, Eggplant.BACK_COLOCK);
		}
		/**
		 * 分组状态赋值
		 */
		if (list.get(position).getSelect_Statue() == CommonPatient.NOT_sELECT) {
			viewHoler.iv_select_paitent_grouping.setVisibility(View.VISIBLE);
			viewHoler.iv_select_paitent_grouping_after.setVisibility(View.GONE);
		} else {
			viewHoler.iv_select_paitent_grouping.setVisibility(View.GONE);
			viewHoler.iv_select_paitent_grouping_after.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_adapter_new_appoint_place;
		TextView tv_adapter_new_appoint_project;
		TextView tv_adapter_new_appoint_project_age;
		TextView tv_adapter_new_appoint_number, tv_adapter_new_appoint_number1;
		TextView tv_adapter_new_appoint_number_priject;
		TextView tv_adapter_new_appoint_number_statue;
		RoundedImageView iv_adapter_new_appoint_head_photo;
		ImageView iv_select_paitent_grouping, iv_select_paitent_grouping_after;
		LinearLayout ll_adapter_group;
		/**
		 * Image URL this row was last bound to; the async avatar callback checks it.
		 */
		String imageUrl;

	}
}
