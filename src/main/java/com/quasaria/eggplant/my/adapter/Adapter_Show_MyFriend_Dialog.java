/*
 * Adapts a list of CommonPatient entries to rows built from the item_patient_show_search layout.
 * The caller replaces the whole content with addrest. getView reuses rows through a ViewHoler
 * stored in the row's tag and fills in the name, sex, age and last-visit text. It then loads the
 * head photo asynchronously with Ion, using the image view's tag to drop bitmaps that arrive after
 * the row has been rebound to another patient.
 */
package com.quasaria.eggplant.my.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Show_MyFriend_Dialog extends BaseAdapter {
    /**
     * The adapter owns this list, and addrest copies into it rather than keeping the caller's
     * list.
     */
    List<CommonPatient> list = new ArrayList<>();
    Context context;

    public Adapter_Show_MyFriend_Dialog(Context context) {
        this.context = context;
    }

    /**
     * 动态更新数据
     */
    public void addrest(List<CommonPatient> list) {
        // Clearing before addAll replaces the contents instead of appending, and
        // notifyDataSetChanged makes the attached list view redraw.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0 for every position, so anything reading the
        // item or id from the adapter gets no patient data.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoler viewHoler = null;
        // A holder is created only for a newly inflated row, and recycled rows reuse the one
        // stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_patient_show_search, null);
            viewHoler = new ViewHoler();
            viewHoler.tv_adapter_search_number = (TextView) convertView
                    .findViewById(R.id.tv_adapter_search_number);
            viewHoler.tv_adapter_search_type = (TextView) convertView
                    .findViewById(R.id.tv_reach_adapter_search_type);
            viewHoler.tv_adapter_search_name = (TextView) convertView
                    .findViewById(R.id.tv_patientshowsearch_name);
            viewHoler.tv_adapter_search_project_age = (TextView) convertView
                    .findViewById(R.id.tv_search_age);
            viewHoler.tv_adapter_search_number_priject = (TextView) convertView
                    .findViewById(R.id.tv_adapter_search_number_priject);
            viewHoler.iv_adapter_search_head_photo = (RoundedImageView) convertView
                    .findViewById(R.id.rv_patientshowsearch_headphoto);
            convertView.setTag(viewHoler);

        } else {
            viewHoler = (ViewHoler) convertView.getTag();

        }
        // 赋值：名字、性别、年龄、末次就诊
        viewHoler.tv_adapter_search_name
                .setText(list.get(position).PatientName);
        // Sex "0" is shown as male and any other non-null value as female.
        String sex = list.get(position).Sex;
        if (sex != null) {
            if (sex.equals("0")) {
                sex = "男";
            } else {
                sex = "女";
            }
            viewHoler.tv_adapter_search_type.setText(sex);
        }
        String age = list.get(position).Age;
        if (age != null) {
            viewHoler.tv_adapter_search_project_age.setText(age);
        }
        String lasttime = list.get(position).StartPatient;
        if (lasttime != null) {
            // Values longer than 18 characters have "T" replaced by a space and are cut to their
            // first 18 characters, so a 23-character value shows 18; shorter values are shown
            // whole.
            if (lasttime.length() > 18) {
                viewHoler.tv_adapter_search_number.setText("末次就诊"
                        + lasttime.replace("T", " ").substring(0, 18));

            } else {
                viewHoler.tv_adapter_search_number.setText("末次就诊"
                        + lasttime.replace("T", " "));

            }
        }
        // The default head image is set first, so a recycled row does not show the previous
        // patient's photo while the new one loads.
        viewHoler.iv_adapter_search_head_photo
                .setImageResource(R.mipmap.iv_my_fragment_default_head);
        final ViewHoler holer = viewHoler;
        final String image = list.get(position).Image;
        // The URL string itself is the tag, and the callback compares it with ==, so the bitmap is
        // applied only while the view still holds this exact String object.
        holer.iv_adapter_search_head_photo.setTag(image);
        Ion.with(context)
                .load(image)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {

                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        // A failed load gives a null result, which leaves the default image in
                        // place.
                        if (result != null
                                && holer.iv_adapter_search_head_photo.getTag() == image) {
                            holer.iv_adapter_search_head_photo
                                    .setImageBitmap(result);
                        }
                    }
                });

        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs once per inflated row.
     */
    private class ViewHoler {
        TextView tv_adapter_search_number;
        TextView tv_adapter_search_type;
        TextView tv_adapter_search_name;
        TextView tv_adapter_search_project_age;
        TextView tv_adapter_search_number_priject;
        RoundedImageView iv_adapter_search_head_photo;
    }
}
