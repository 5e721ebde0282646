/*
 * Shows search results of APICommonHospitalDoctors entries, one row each with DoctorFriendName and
 * DoctorSignature, and reuses row views through a ViewHolder stored in the view tag.
 */
package com.quasaria.eggplant.my.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.my.entity.APICommonHospitalDoctors;
import com.quasaria.eggplant.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class MyGoodFriendSerachAdapter extends BaseAdapter {

    private List<APICommonHospitalDoctors> mygoodfriendserach = new ArrayList<APICommonHospitalDoctors>();
    Context context;

    public MyGoodFriendSerachAdapter(Context context) {
        this.context = context;
    }

    public void updata(List<APICommonHospitalDoctors> mygoodfriendserach) {
        // Keeps the caller's list by reference rather than copying it, so later changes to that
        // list appear on the next redraw, and a null argument makes getCount throw
        // NullPointerException.
        this.mygoodfriendserach = mygoodfriendserach;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mygoodfriendserach.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // The holder is created once per inflated row and read back from the tag when a row is
        // reused.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_mygoodfriend_serach, null);
            viewHolder = new ViewHolder();

            viewHolder.rv_mygoodfriendserach_header_photo_img = (RoundedImageView) convertView.findViewById(R.id.rv_mygoodfriendserach_header_photo_img);
            viewHolder.tv_goodfriendserach_name = (TextView) convertView.findViewById(R.id.tv_goodfriendserach_name);
            viewHolder.tv_goodfriendserach_logo = (TextView) convertView.findViewById(R.id.tv_goodfriendserach_logo);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_goodfriendserach_name.setText(mygoodfriendserach.get(position).DoctorFriendName);
        viewHolder.tv_goodfriendserach_logo.setText(mygoodfriendserach.get(position).DoctorSignature);



        return convertView;
    }

    class ViewHolder{

        RoundedImageView rv_mygoodfriendserach_header_photo_img;
        TextView tv_goodfriendserach_name;
        TextView tv_goodfriendserach_logo;
    }
}
