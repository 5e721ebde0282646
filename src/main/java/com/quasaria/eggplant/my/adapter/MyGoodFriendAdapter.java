/*
 * Lists friends as Person rows with a name, a signature line, an avatar and an alphabet index
 * header. The header letter comes from PinyinUtils.converterToFirstSpell on the worker name and is
 * shown only when it differs from the previous row's letter, so rows group into letter sections
 * when the input is ordered by that letter. Avatars load asynchronously with Ion and are checked
 * against the URL saved in the holder.
 */
package com.quasaria.eggplant.my.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.my.activity.PinyinUtils;
import com.quasaria.eggplant.my.entity.Person;
import com.quasaria.eggplant.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友ListView的adapter
 */

public class MyGoodFriendAdapter extends BaseAdapter {

    private Context context;
    private RoundedImageView rv_mygoodfriend_header_photo_img;
    public int PageIndex;
    private List<Person> persons = new ArrayList<Person>();

    public MyGoodFriendAdapter(Context context) {
        this.context = context;
    }


    /**
     * Both updata1 and updata replace the contents of the same internal list, so the caller's list
     * is copied and later changes to it do not reach the adapter until the next call.
     */
    public void updata1(List<Person> persons) {
        this.persons.clear();
        this.persons.addAll(persons);
        this.notifyDataSetChanged();
    }

    public void updata(List<Person> persons) {
        this.persons.clear();
        this.persons.addAll(persons);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int i) {
        return persons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_mygoodfriend, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_mygoodfriends_index = (TextView) convertView.findViewById(R.id.tv_mygoodfriends_index);
            viewHolder.tv_goodfriends_name = (TextView) convertView.findViewById(R.id.tv_goodfriends_name);
            viewHolder.tv_my_goodfriends_logo = (TextView) convertView.findViewById(R.id.tv_my_goodfriends_logo);
            viewHolder.rv_mygoodfriend_header_photo_img = (RoundedImageView) convertView.findViewById(R.id.rv_mygoodfriend_header_photo_img);
            // The default head image is set only when the row is first inflated, not on each
            // rebind.
            viewHolder.rv_mygoodfriend_header_photo_img.setImageResource(R.mipmap.iv_my_fragment_default_head);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null signature shows a placeholder message; an empty string is shown as is.
        if (persons.get(position).Signature == null) {
            viewHolder.tv_my_goodfriends_logo.setText("该好友暂无签名");
        } else {
            viewHolder.tv_my_goodfriends_logo.setText(persons.get(position).Signature);
        }


        // A converter result of -1, or a null name, shows # as the index.
        if (PinyinUtils.converterToFirstSpell(persons.get(position).getWorkerName()).equals("-1")) {
            viewHolder.tv_mygoodfriends_index.setText("#");
        } else {
            if (persons.get(position).getWorkerName() == null) {
                viewHolder.tv_mygoodfriends_index.setText("#");
            } else {
                String currentLetter = "" + PinyinUtils.converterToFirstSpell(persons.get(position).getWorkerName()).toUpperCase().charAt(0);
                // 上个item的首字母
                String preLetter = null;
                // At position 0 preLetter stays null, so TextUtils.equals returns false and the
                // first row shows its letter. Example: if rows 3 and 4 convert to zhang and zhao,
                // both give Z, so row 4 hides its header.
                if (position != 0) {
                    preLetter = "" + PinyinUtils.converterToFirstSpell(persons.get(position - 1).getWorkerName()).toUpperCase().charAt(0);
                }
                // 和上个item的首字母不同，要显示当前item的首字母
                if (!TextUtils.equals(currentLetter, preLetter)) {
                    viewHolder.tv_mygoodfriends_index.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tv_mygoodfriends_index.setVisibility(View.GONE);
                }
                viewHolder.tv_mygoodfriends_index.setText("" + PinyinUtils.converterToFirstSpell(persons.get(position).getWorkerName()).toUpperCase().charAt(0));
            }
        }

        viewHolder.tv_goodfriends_name.setText(persons.get(position).getWorkerName());

        final String image = persons.get(position).HeadImageUrl;
        Log.d("image", "" + image);
        // Saved in the holder so the async callback can tell whether this row still shows the same
        // person.
        viewHolder.imageUrl = image;

        //头像
        if (image == null || image.equals("")) {
            // With no URL, addTile gets the worker name; after a bitmap loads it is called with an
            // empty string.
            viewHolder.rv_mygoodfriend_header_photo_img.addTile(persons.get(position).getWorkerName());
        } else {

            final ViewHolder holder = viewHolder;
            Ion.with(context) .load(image)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            // Comparing the saved URL with equals drops results that arrive after
                            // the row was rebound to someone else; a failed load leaves the
                            // current image.
                            if (result != null && image.equals(holder.imageUrl)) {
                                holder.rv_mygoodfriend_header_photo_img.setImageBitmap(result);
                                holder.rv_mygoodfriend_header_photo_img.addTile("");
                            }
                        }
                    });
        }

        return convertView;
    }

    class ViewHolder {
        RoundedImageView rv_mygoodfriend_header_photo_img;
        TextView tv_mygoodfriends_index;
        TextView tv_goodfriends_name;
        TextView tv_my_goodfriends_logo;
        String imageUrl;
    }
}
