/*
 * Shows the comment list in a SendCommonActivity through a recycled-row adapter, and handles
 * deleting a comment. Each row gets its fields from one CottomTtile item, held in a ViewHolder.
 * Avatars download in the background with Ion, and the holder's URL lets a late download reach
 * only the row still showing that comment. Tapping the avatar opens MessageDoctorActivity for the
 * author. Tapping the delete label sends a signed request through the activity's shared map and
 * json. On success the comment is removed and the header count is rewritten.
 */
package com.quasaria.eggplant.cottoms.fragment.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.cottoms.fragment.activity.SendCommonActivity;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomTtile;
import com.quasaria.eggplant.messageinfo.activity.MessageDoctorActivity;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.XListView;
import com.quasaria.eggplant.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Common extends BaseAdapter {
    SendCommonActivity context;
    /**
     * The adapter owns this list, and addrest and addrest1 copy items into it, so later changes to
     * the caller's list do not show until one of them is called again.
     */
    List<CottomTtile> commentList = new ArrayList<CottomTtile>();
    /**
     * Only the most recently shown dialog is kept here, so closeProgressDialog dismisses that one
     * alone.
     */
    public Dialog dialog;
    XListView lv_fragment_common;
    TextView tv_adapter_common_head_count;

    public Adapter_Common(SendCommonActivity context, XListView lv_fragment_common, TextView tv_adapter_common_head_count) {
        this.context = context;
        this.lv_fragment_common = lv_fragment_common;
        this.tv_adapter_common_head_count = tv_adapter_common_head_count;
    }

    /**
     * Clearing before addAll lets a reload replace the rows instead of adding a second copy of
     * them.
     */
    public void addrest(List<CottomTtile> commentList) {
        this.commentList.clear();
        this.commentList.addAll(commentList);
        notifyDataSetChanged();
    }

    /**
     * Appends without checking for duplicates, so passing the same page twice shows its comments
     * twice.
     */
    public void addrest1(List<CottomTtile> commentList) {
        this.commentList.addAll(commentList);
        notifyDataSetChanged();
    }

    public int getCount() {
        return commentList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_common, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_adapter_costtoms_head_photo = (RoundedImageView) convertView.findViewById(R.id.iv_adapter_costtoms_head_photo);//头像
            viewHolder.tv_adapter_costtoms_user_name = (TextView) convertView.findViewById(R.id.tv_adapter_costtoms_user_name);//自己名字
            viewHolder.tv_adapter_costtoms_time = (TextView) convertView.findViewById(R.id.tv_adapter_costtoms_time);
            viewHolder.tv_adapter_costtoms_host_name = (TextView) convertView.findViewById(R.id.tv_adapter_costtoms_host_name);
            viewHolder.tv_adapter_costtoms_common = (TextView) convertView.findViewById(R.id.tv_adapter_costtoms_common);//评论内容
            viewHolder.tv_adapter_common_delate = (TextView) convertView.findViewById(R.id.tv_adapter_common_delate);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The recycled row is reset to the default head first, so it never shows the previous
        // comment's picture while the new one downloads.
        viewHolder.iv_adapter_costtoms_head_photo.setImageResource(R.mipmap.iv_my_fragment_default_head);
        viewHolder.iv_adapter_costtoms_head_photo.setImageDrawable(context.getResources().getDrawable(R.mipmap.iv_my_fragment_default_head));
        if (commentList.get(position).AuthorHeadImageUrl != null && !"".equals(commentList.get(position).AuthorHeadImageUrl)) {
            final ViewHolder holder = viewHolder;
            final String url = commentList.get(position).AuthorHeadImageUrl;
            // The holder remembers which URL it is waiting for. If the row is rebound to another
            // comment before the download ends, the callback sees a different URL and drops the
            // bitmap.
            holder.avatarUrl = url;
            Ion.with(context).load(commentList.get(position).AuthorHeadImageUrl).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap result) {
                    if (result != null && url.equals(holder.avatarUrl)) {
                        holder
                                .iv_adapter_costtoms_head_photo.setImageBitmap(result);
                        holder
                                .iv_adapter_costtoms_head_photo.addTile("");
                    }
                }
            });
        } else {
            // Clearing the URL makes any pending download for the row's earlier comment fail the
            // equals check, so it cannot cover the name tile.
            viewHolder.avatarUrl = null;
            viewHolder.iv_adapter_costtoms_head_photo.addTile(commentList.get(position).AuthorName, Eggplant.BACK_COLOCK);
        }
        viewHolder.tv_adapter_costtoms_user_name.setText(commentList.get(position).AuthorName);
        viewHolder.tv_adapter_costtoms_time.setText(commentList.get(position).FriendlyDateTime);
        viewHolder.tv_adapter_costtoms_host_name.setText(commentList.get(position).HospitalName);
        viewHolder.tv_adapter_costtoms_common.setText(commentList.get(position).Comment);
        // A fresh listener is made on each bind so it holds the position this row shows now, not
        // the one it had before recycling.
        viewHolder.tv_adapter_common_delate.setOnClickListener(new DownClickListener(viewHolder, position));
        viewHolder.iv_adapter_costtoms_head_photo.setOnClickListener(new DownClickListener(viewHolder, position));
        // Both branches are needed because a recycled row may still have the label visible from a
        // comment that was the user's own.
        if (commentList.get(position).IsMine == 0)
            viewHolder.tv_adapter_common_delate.setVisibility(View.GONE);
        else
            viewHolder.tv_adapter_common_delate.setVisibility(View.VISIBLE);
        return convertView;
    }

    class DownClickListener implements View.OnClickListener {
        ViewHolder viewHolder;
        int position;

        public DownClickListener(ViewHolder viewHolder, int position) {
            this.viewHolder = viewHolder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // One listener class serves both clickable views, so the view id decides the action.
            switch (v.getId()) {
                case R.id.iv_adapter_costtoms_head_photo://头像点击的时候响应
                    Intent intent = new Intent(context, MessageDoctorActivity.class);
                    intent.putExtra("workcode", commentList.get(position).AuthorCode);
                    context.startActivity(intent);
                    break;
                case R.id.tv_adapter_common_delate:
                    getDataDelete(commentList.get(position).Id, position);
                    break;
            }
        }
    }

    private class ViewHolder {
        String avatarUrl;
        RoundedImageView
                iv_adapter_costtoms_head_photo;
        TextView
                tv_adapter_costtoms_user_name,
                tv_adapter_costtoms_time,
                tv_adapter_costtoms_host_name,
                tv_adapter_costtoms_common,
                tv_adapter_common_delate;
    }

    /**
     * Each call makes a new Dialog and overwrites the field, so a dialog shown earlier can no
     * longer be dismissed through closeProgressDialog.
     */
    public void showProgressDialog(Context context) {
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.proessdialog);
        dialog.show();
    }

    public void closeProgressDialog() {
        // The null check lets the close run even when no dialog was ever shown.
        if (dialog != null)
            dialog.dismiss();
    }

    public void getDataDelete(String Id, final int position) {
        // The item object is taken now, and the success branch removes it by identity. The right
        // comment still goes even if the list was reloaded or shifted before the reply came back.
        final CottomTtile item = commentList.get(position);
        // The request is built in the activity's shared map and json. Id goes into both, and it
        // must be in the map before getSign1 runs, because the Signature is computed from the
        // map's contents.
        context.initjson();
        context.map.put("Id", Id);
        context.json.addProperty("Id", Id);
        context.json.addProperty("Signature", EncryptUtil.getSign1(context.map));

        Ion.with(context).load("https://api.example/1.4.2/api/CaseShare/DelComment").setJsonObjectBody(context.json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // A network or parse failure only closes the dialog. The comment stays and no
                // message is shown.
                if (e != null) {
                    closeProgressDialog();
                    return;
                }
                // The reply is read as an ErrorCode integer. Codes not listed below fall through
                // the switch without closing the dialog.
                int errorCode = result.get("ErrorCode").getAsInt();
                switch (errorCode) {
                    case 0:
                        closeProgressDialog();
                        commentList.remove(item);
                        notifyDataSetChanged();
                        // The count comes from the list view's total rows minus 3, not from
                        // commentList. If the list view reports 8 rows after removal, the header
                        // reads 评论(5).
                        tv_adapter_common_head_count.setText("评论(" + (lv_fragment_common.getCount() - 3) + ")");
                        break;
                    case -1:
                        closeProgressDialog();
                        ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                        break;
                    // Code 2 closes the dialog without a message, while -1, 1, 3 and 4 show the
                    // server's ErrorMessage.
                    case 2:
                        closeProgressDialog();
                        break;
                    case 1:
                        closeProgressDialog();
                        ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                        break;
                    case 3:
                        closeProgressDialog();
                        ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                        break;
                    case 4:
                        closeProgressDialog();
                        ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                        break;
                }
            }
        });
    }
}
