/*
 * Binds a list of CommonPatient records to rows that show name, sex, age, last visit time, Aimz,
 * the first relation name and a head photo fetched asynchronously with Ion. Data comes in through
 * addrest, which copies into the adapter's own list, or addrest1, which adopts the caller's list;
 * both then refresh the view. getView reuses rows through a ViewHoler kept in each row's tag. Each
 * row also has a two-icon toggle whose state is saved in preferences under "patient_statue" plus
 * the row position, holding the patient code while toggled on.
 */
package com.quasaria.eggplant.patient.adapter;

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
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectPaitentAdapter extends BaseAdapter {
    /**
     * Rows drawn by getView; getCount reads its size, so it must not be null when the list is
     * drawn.
     */
    List<CommonPatient> list = new ArrayList<CommonPatient>();
    private Context context;
    private int isSelect;

    public SelectPaitentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears and copies, so later changes to the caller's list do not reach the adapter until the
     * next call.
     */
    public void addrest(List<CommonPatient> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so from then on the adapter and the
     * caller share one list.
     */
    public void addrest1(List<CommonPatient> list) {
        this.list = list;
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
        ViewHoler holer ;
        // A new row is inflated and its child views looked up once, then cached in a ViewHoler set
        // as the tag; a recycled row gets its holder back from the tag, so every field below must
        // be rewritten on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_new_appoint, null);
            holer = new ViewHoler();
            holer.tv_adapter_new_appoint_place = (TextView) convertView.findViewById(R.id.tv_adapter_new_appoint_place);
            holer.tv_adapter_new_appoint_project = (TextView) convertView.findViewById(R.id.tv_adapter_new_appoint_project);
            holer.tv_adapter_new_appoint_project_age = (TextView) convertView.findViewById(R.id.tv_adapter_new_appoint_project_age);
            holer.tv_adapter_new_appoint_number = (TextView) convertView.findViewById(R.id.tv_adapter_new_appoint_number);
            holer.tv_adapter_new_appoint_number_priject = (TextView) convertView.findViewById(R.id.tv_adapter_new_appoint_number_priject);
            holer.tv_adapter_new_appoint_number_statue = (TextView) convertView.findViewById(R.id.tv_adapter_new_appoint_number_statue);
            holer.iv_adapter_new_appoint_head_photo = (RoundedImageView) convertView.findViewById(R.id.iv_adapter_new_appoint_head_photo);
            holer.iv_select_paitent_grouping = (ImageView) convertView.findViewById(R.id.iv_select_paitent_grouping);
            holer.ll_adapter_group = (LinearLayout) convertView.findViewById(R.id.ll_adapter_group);
            holer.iv_select_paitent_grouping_after = (ImageView) convertView.findViewById(R.id.iv_select_paitent_grouping_after);
            convertView.setTag(holer);
        } else {
            holer = (ViewHoler) convertView.getTag();
        }
        holer.tv_adapter_new_appoint_place.setText(list.get(position).PatientName);
        // Comparing from the literal side keeps a null Sex from throwing; "0" shows 男, "1" shows
        // 女, and anything else, null included, leaves the text empty.
        String sex="";
        if ("0".equals(list.get(position).Sex)) {
            sex = "男";
        } else if ("1".equals(list.get(position).Sex)) {
            sex = "女";
        } else {
            sex = "";
        }
        holer.tv_adapter_new_appoint_project.setText(sex);
        String age = list.get(position).Age;
        // When age is null the text is cleared, so a recycled row does not show the previous
        // row's age.
        if (age != null) {
            holer.tv_adapter_new_appoint_project_age.setText(age + "岁");
        } else {
            holer.tv_adapter_new_appoint_project_age.setText("");
        }
        String lasttime = list.get(position).AddDateTime;
        holer.tv_adapter_new_appoint_number.setText("");
        if (lasttime != null) {
            // A value longer than 16 characters is treated as a timestamp with a "T" separator and
            // cut to minutes, e.g. "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd HH:mm"; shorter
            // values are shown as they are.
            if (lasttime.length() > 16) {
                String lasttimes = lasttime.replace("T", " ").substring(0, 16);
                holer.tv_adapter_new_appoint_number.setText("末次就诊:  " + lasttimes);
            } else {
                holer.tv_adapter_new_appoint_number.setText("末次就诊:  " + lasttime);
            }
        }
        holer.tv_adapter_new_appoint_number_priject.setText("");
        if (list.get(position).Aimz != null) {
            holer.tv_adapter_new_appoint_number_priject.setText(list.get(position).Aimz);
        }
        holer.tv_adapter_new_appoint_number_statue.setText("");
        // Only the first relation name is shown; an empty list leaves the text blank.
        List<String> RelationNames = list.get(position).RelationName;
        if (RelationNames.size() > 0) {
            holer.tv_adapter_new_appoint_number_statue.setText(RelationNames.get(0));
        } else {
            holer.tv_adapter_new_appoint_number_statue.setText("");
        }
        if ("2".equals("2")) {
            holer.iv_select_paitent_grouping_after.setVisibility(View.GONE);
            holer.iv_select_paitent_grouping.setVisibility(View.VISIBLE);
        }
        // The default head is set before the request starts, so a recycled row does not keep the
        // earlier patient's photo while this one loads.
        holer.iv_adapter_new_appoint_head_photo.setImageResource(R.mipmap.iv_my_fragment_default_head);
        final ViewHoler finalHoler = holer;
        // Each bind makes a fresh token and stores it on the holder; the callback compares by
        // identity, so only the latest request for this holder may set the image.
        final Object headLoadToken = new Object();
        holer.headLoadToken = headLoadToken;
        Ion.with(context)
                .load(list.get(position).Image)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        // A failed load leaves the default head. A load that finishes after the
                        // holder was rebound to another row is ignored.
                        if (result != null && finalHoler.headLoadToken == headLoadToken) {
                            finalHoler.iv_adapter_new_appoint_head_photo.setImageBitmap(result);
                        }
                    }
                });
        // Reads the value the row's click listener saved for this position; the key depends on the
        // position, not on the patient.
        String statue = PreferencesUtil.getPreferences("patient_statue" + position, "", context);
        // The second icon shows only when the saved value equals this patient's code.
        if (list.get(position).PatientCode.equals(statue)) {
              holer.iv_select_paitent_grouping.setVisibility(View.GONE);
              holer.iv_select_paitent_grouping_after.setVisibility(View.VISIBLE);
        }else {
            holer.iv_select_paitent_grouping.setVisibility(View.VISIBLE);
            holer.iv_select_paitent_grouping_after.setVisibility(View.GONE);
        }

        final ViewHoler finalHoler1 = holer;
        // The listener is replaced on every bind and captures this position, so a recycled row
        // saves under the position it now shows; the current icon visibility decides which way it
        // flips.
        holer.ll_adapter_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(finalHoler1.iv_select_paitent_grouping.getVisibility() == View.VISIBLE){
                    finalHoler1.iv_select_paitent_grouping.setVisibility(View.GONE);
                    finalHoler1.iv_select_paitent_grouping_after.setVisibility(View.VISIBLE);
                    // Saving the patient code makes the check in later binds show this row as
                    // toggled on.
                    PreferencesUtil.putPreferences("patient_statue" + position, list.get(position).PatientCode, context);
                }else{
                    finalHoler1.iv_select_paitent_grouping.setVisibility(View.VISIBLE);
                    finalHoler1.iv_select_paitent_grouping_after.setVisibility(View.GONE);
                    // Toggling off overwrites the saved code, so it no longer matches on the next
                    // bind.
                    PreferencesUtil.putPreferences("patient_statue" + position, "", context);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views and the token of its latest head photo request; one instance
     * lives in each inflated row's tag.
     */
    private class ViewHoler {
        TextView tv_adapter_new_appoint_place;
        TextView tv_adapter_new_appoint_project;
        TextView tv_adapter_new_appoint_project_age;
        TextView tv_adapter_new_appoint_number;
        TextView tv_adapter_new_appoint_number_priject;
        TextView tv_adapter_new_appoint_number_statue;
        RoundedImageView iv_adapter_new_appoint_head_photo;
        ImageView iv_select_paitent_grouping;
        LinearLayout ll_adapter_group;
        ImageView iv_select_paitent_grouping_after;
        Object headLoadToken;
    }
}
