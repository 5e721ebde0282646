/*
 * Feeds a grid with at most three thumbnails from a case's attachment list, each cell sized to a
 * third of a given width, and the third cell shows the total picture count. Tapping any cell opens
 * LookBigImage over every attachment, not only the ones shown, starting at the tapped index.
 * addrest replaces the attachments and redraws.
 */
package com.quasaria.eggplant.cottoms.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomList;
import com.quasaria.eggplant.login.activity.LookBigImage;
import com.quasaria.eggplant.login.activity.entity.Image;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 案例图片展示的适配器
 */

public class GridAdapter extends BaseAdapter {
    Context context;
    List<String> imagelist = new ArrayList<>();
    List<CottomList> AttachmentList = new ArrayList<>();
    /**
     * Total width shared by the three cells; it stays 0 when the one-argument constructor is used.
     */
    int width;
    int heigh;

    public GridAdapter(Context context) {
        this.context = context;
    }
/***
 根据传入的参数 设置图片九宫格长宽
 ***/
    public GridAdapter(Context context,int width ,int heigh) {
        this.context = context;
        this.width=width;
        this.heigh=heigh;
    }

    public void addrest(List<CottomList> AttachmentList) {
        this.AttachmentList.clear();
        this.AttachmentList.addAll(AttachmentList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Caps the cells at three, so 1 attachment gives 1 cell and 7 give 3.
        return AttachmentList.size() < 3 ? AttachmentList.size() : 3;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.gridadapter, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_gridview = (ImageView) convertView.findViewById(R.id.iv_gridview);
            viewHolder.tv_gridadapter_counts = (TextView) convertView.findViewById(R.id.tv_gridadapter_counts);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) viewHolder.iv_gridview.getLayoutParams(); //取控件当前的布局参数
        // Both sides use width/3 so each thumbnail is square; for example, a width of 900 gives
        // 300 by 300.
        linearParams.width = width/3;// 控件的宽强制设成多少
        linearParams.height = width/3;// 控件的高强制设成多少
        viewHolder.iv_gridview.setLayoutParams(linearParams);
        Ion.with(context)
                .load(AttachmentList.get(position).ThumbnailUrl)
                .withBitmap()
                .placeholder(R.drawable.load_img)
                .error(R.drawable.load_img)
                .intoImageView(viewHolder.iv_gridview);
        // Hidden first because a recycled view may have shown the count while at position 2; only
        // the third cell shows it, for example "共7张" for 7 attachments, which signals the pictures
        // beyond the three shown.
        viewHolder.tv_gridadapter_counts.setVisibility(View.GONE);
        if (position == 2) {
            viewHolder.tv_gridadapter_counts.setVisibility(View.VISIBLE);
            viewHolder.tv_gridadapter_counts.setText("共" + AttachmentList.size() + "张");
        }
        viewHolder.iv_gridview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Builds one viewer entry per attachment from its full-size Url, titled like "2/5
                // text" for the second of five. The viewer starts once the loop reaches the last
                // entry, with the tapped position as its start index, so it can reach attachments
                // past the third.
                List<Image> mImage = new ArrayList<Image>();
                for (int i = 0; i < AttachmentList.size(); i++) {
                    Image image = new Image();
                    image.setImageurl(AttachmentList.get(i).Url);
                    image.setTitle(i + 1 + "/" + AttachmentList.size() + "  " + AttachmentList.get(i).Description);
                    mImage.add(image);
                    if (i == AttachmentList.size() - 1) {
                        Intent intent = new Intent(context, LookBigImage.class);
                        intent.putExtra("look_big_image_list", (Serializable) mImage);
                        intent.putExtra("look_big_image_current_position", position);
                        context.startActivity(intent);
                    }
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_gridview;
        TextView tv_gridadapter_counts;
    }
}
