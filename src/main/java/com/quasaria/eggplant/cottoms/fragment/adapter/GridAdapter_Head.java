/*
 * Feeds a grid with every photo in an attachment list, each thumbnail loaded through Ion, and a
 * tap on one opens LookBigImage over the whole list. addrest replaces the photos and redraws;
 * unlike GridAdapter, there is no three-cell cap, no size override and no count label.
 */
package com.quasaria.eggplant.cottoms.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomList;
import com.quasaria.eggplant.login.activity.LookBigImage;
import com.quasaria.eggplant.login.activity.entity.Image;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 相片展示的适配器
 */


public class GridAdapter_Head extends BaseAdapter {
    List<String> imagelist = new ArrayList<>();
    List<CottomList> AttachmentList = new ArrayList<>();
    Context context;

    public GridAdapter_Head(Context context) {
        this.context = context;
    }

    public void addrest(List<CottomList> AttachmentList) {
        this.AttachmentList.clear();
        this.AttachmentList.addAll(AttachmentList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Every attachment gets a cell, and an empty list shows none.
        return AttachmentList.size();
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
            // A cell is inflated only when there is no view to recycle, and its holder keeps the
            // image view for reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.gridadapter_head, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_gridview = (ImageView) convertView.findViewById(R.id.iv_gridview_head);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // load_img stands in while the thumbnail loads and stays if loading fails.
        Ion.with(context)
                .load(AttachmentList.get(position).ThumbnailUrl)
                .withBitmap()
                .placeholder(R.drawable.load_img)
                .error(R.drawable.load_img)
                .intoImageView(viewHolder.iv_gridview);
        // The listener is reset on every bind so that a recycled cell opens the viewer at its
        // current position.
        viewHolder.iv_gridview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                List<Image> mImage = new ArrayList<Image>();
                for (int i = 0; i < AttachmentList.size(); i++) {
                    Image image = new Image();
                    image.setImageurl(AttachmentList.get(i).Url);
                    // The index and the description are joined with no space, so the second of
                    // five reads "2/5" followed directly by its description.
                    image.setTitle(i + 1 + "/" + AttachmentList.size() + AttachmentList.get(i).Description);
                    mImage.add(image);
                    // The viewer starts only after the last entry is added, so it gets the full
                    // list with the tapped position as its start index.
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
    }
}
