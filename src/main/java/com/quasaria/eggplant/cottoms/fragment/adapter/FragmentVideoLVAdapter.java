/*
 * Drives a list of case videos, where each row shows a cover, a title, view, comment and favorite
 * counts and a duration badge, and taps open details, share the video or toggle the favorite. Rows
 * are drawn from videoList, which the owning CaseActivity refills or extends through addrest,
 * upadateData, upadateData1 or upadate. A favorite tap swaps the icon at once, then getData posts
 * a signed request built from the activity's shared map and json. The server's ErrorCode then
 * decides whether SetIs commits the new flag and count or SetStatue puts the old icon back.
 * IsFavorite is held as a string and parsed as an int, where 0 means not favorited.
 */
package com.quasaria.eggplant.cottoms.fragment.adapter;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.cottoms.fragment.activity.CaseActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.VideoDetailActivity;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomTtile;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.ShareSdkUtil;
import com.quasaria.eggplant.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 案例视频的适配器
 */

public class FragmentVideoLVAdapter extends BaseAdapter {
    /**
     * Typed as CaseActivity rather than a plain Context because getData calls its initjson and
     * fills its map and json.
     */
    private CaseActivity context;
    /**
     * Backing rows in display order; every method indexes it by the row position that getView or a
     * listener was given.
     */
    public List<CottomTtile> videoList = new ArrayList<>();
    private LinearLayout allVideoLayout;
    private LayoutInflater inflater;
    private int PageIndex = 1;

    public FragmentVideoLVAdapter(CaseActivity context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }


    /**
     * Replaces all rows with the given ones, keeping this adapter's own list object, and redraws;
     * isposition is left as it was.
     */
    public void addrest(List<CottomTtile> videoList) {
        this.videoList.clear();
        this.videoList.addAll(videoList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videoList.size();
    }

    @Override
    public Object getItem(int position) {
        itemPosition = position;
        return videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Title mode read by getView, where "0" prefixes each title with its category; only
     * upadateData and upadateData1 set it, and getView calls equals on it, so one of them has to
     * run before rows are drawn.
     */
    private String isposition;
    /**
     * Appends the batch after the current rows, as when loading a further page, and records the
     * title mode.
     */
    public void upadateData(List<CottomTtile> videoList,String isposition) {
        this.videoList.addAll(videoList);
        notifyDataSetChanged();
        this.isposition=isposition;
    }
    /**
     * Replaces all rows like addrest, but also records the title mode.
     */
    public void upadateData1(List<CottomTtile> videoList,String isposition) {
        this.videoList.clear();
        this.videoList.addAll(videoList);
        notifyDataSetChanged();
        this.isposition=isposition;
    }
    /**
     * Adopts the given list object itself as videoList instead of copying into the current one, so
     * later changes made through either reference show in both.
     */
    public void upadate(List<CottomTtile> videoList) {
        this.videoList = videoList;
        notifyDataSetChanged();
    }

    private int itemPosition;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a view is inflated and its children cached in a ViewHolder tag only
        // when convertView is null; otherwise the cached holder is reused and every field below is
        // rebound for the new position.
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.fragment_video_listview_item, null);
            allVideoLayout = (LinearLayout) convertView.findViewById(R.id.video_item);
            viewHolder.videoClickAmountLayout = (LinearLayout) convertView.findViewById(R.id.layout_click_amount);
            viewHolder.videoDiscussAmountLayout = (LinearLayout) convertView.findViewById(R.id.layout_discuss_amount);
            viewHolder.videoCollectAmountLayout = (LinearLayout) convertView.findViewById(R.id.layout_collect_amount);
            viewHolder.tv_videoitem_time = (TextView) convertView.findViewById(R.id.tv_videoitem_time);
            viewHolder.videoThumbnailImg = (ImageView) convertView.findViewById(R.id.video_thumbnail_img);
            viewHolder.click_share_img = (ImageView) convertView.findViewById(R.id.click_share_img);
            viewHolder.collectAmountImg = (ImageView) convertView.findViewById(R.id.click_collect_img);
            viewHolder.clickDiscussImg = (ImageView) convertView.findViewById(R.id.click_discuss_img);
            viewHolder.videoTitleName = (TextView) convertView.findViewById(R.id.video_title_name);
            viewHolder.clickAmountText = (TextView) convertView.findViewById(R.id.click_amount_txt);
            viewHolder.discussAmountText = (TextView) convertView.findViewById(R.id.click_discuss_txt);
            viewHolder.collectAmountText = (TextView) convertView.findViewById(R.id.click_collect_txt);
            viewHolder.ll_video_items_onclick = (LinearLayout) convertView.findViewById(R.id.ll_video_items_onclick);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null or empty view count is shown as "0"; any other string is shown as given.
        if (videoList.get(position).FriendlyViews == null || "".equals(videoList.get(position).FriendlyViews)) {
            viewHolder.clickAmountText.setText("0");
        } else {
            viewHolder.clickAmountText.setText(videoList.get(position).FriendlyViews);
        }
        // The cover loads asynchronously, with load_img shown while loading and kept if loading
        // fails.
        Ion.with(context)
                .load(videoList.get(position).CoverImage)
                .withBitmap()
                .placeholder(R.drawable.load_img)
                .error(R.drawable.load_img)
                .intoImageView(viewHolder.videoThumbnailImg);
        // With mode "0", CategoryName "A" and Title "B" render as "[A]B" with "[A]" in grey
        // through Html.fromHtml; any other mode shows the plain title.
        if (isposition.equals("0")) {
            String name = "<font color='#737370'>" + "[" + videoList.get(position).CategoryName + "]" + "</font>" + videoList.get(position).Title;
            viewHolder.videoTitleName.setText(Html.fromHtml(name));
        } else {
            viewHolder.videoTitleName.setText(videoList.get(position).Title);
        }
        viewHolder.discussAmountText.setText(String.valueOf(videoList.get(position).Comments));
        viewHolder.collectAmountText.setText(String.valueOf(videoList.get(position).getFriendlyFavorites()));
        viewHolder.tv_videoitem_time.setText(videoList.get(position).TimeSpan);
        // Alpha 150 of 255 keeps the duration badge's background partly see-through over the
        // cover.
        viewHolder.tv_videoitem_time.getBackground().setAlpha(150);//设置透明度
        // The icon follows the stored flag, so a recycled row does not keep the previous item's
        // favorite look.
        SetStatue(position, viewHolder.collectAmountImg);
        // New listeners are made on every bind so each one captures this row's current position
        // and holder; a recycled view would otherwise act on the item it showed before.
        viewHolder.videoDiscussAmountLayout.setOnClickListener(new DownClickListener(viewHolder, position));
        viewHolder.videoCollectAmountLayout.setOnClickListener(new DownClickListener(viewHolder, position));
        viewHolder.click_share_img.setOnClickListener(new DownClickListener(viewHolder, position));
        viewHolder.ll_video_items_onclick.setOnClickListener(new DownClickListener(viewHolder, position));
        return convertView;
    }

    /**
     * Shows the icon for the stored flag: 0 gives collect_before, any other number gives
     * collect_pressed_after.
     */
    public void SetStatue(int position, ImageView imageView) {
        int IsFavorite = Integer.valueOf(videoList.get(position).IsFavorite);
        if (IsFavorite == 0) {
            imageView.setImageResource(R.mipmap.collect_before);
        } else {
            imageView.setImageResource(R.mipmap.collect_pressed_after);
        }
    }

    /**
     * Shows the opposite of the stored flag, which is the state the item will have once the toggle
     * goes through; it has to be called before SetIs flips the flag, or it would show the old
     * state.
     */
    public void SetStatueSuccess(int position, ImageView imageView) {
        int IsFavorite = Integer.valueOf(videoList.get(position).IsFavorite);
        if (IsFavorite == 0) {
            imageView.setImageResource(R.mipmap.collect_pressed_after);
        } else {
            imageView.setImageResource(R.mipmap.collect_before);
        }
    }

    /**
     * Flips the item's favorite flag and moves its count by one. For example, "5" becomes "6" on
     * adding and "4" on removing; a null or empty count is taken as 0. The collect argument is
     * not read.
     */
    public void SetIs(int position, int collect, TextView textView) {
        int IsFavorite = Integer.valueOf(videoList.get(position).IsFavorite);
        if (IsFavorite == 0) {
            videoList.get(position).setIsFavorite("1");
            int count = NewsAdapter.parseCount(videoList.get(position).getFriendlyFavorites());
            videoList.get(position).setFriendlyFavorites(count + 1 + "");
            // The row's count text is set directly, since no notifyDataSetChanged follows.
            textView.setText(count + 1 + "");
        } else {
            videoList.get(position).setIsFavorite("0");
            videoList.get(position).setIsFavorite("0");
            int count = NewsAdapter.parseCount(videoList.get(position).getFriendlyFavorites());
            videoList.get(position).setFriendlyFavorites(count - 1 + "");
            textView.setText(count - 1 + "");
        }
    }

    /**
     * Sends one create or delete favorite request for a video and, when the server answers,
     * settles the icon in imageView and the count in textView for that row.
     */
    public void getData(String Id, String url, String Iscoloct, final ImageView imageView, final int position, final TextView textView) {
        DialogUtil.showProgressDialog(context);
        // initjson runs first, and Signature is computed from map only after VideoId has been put
        // into it, so the signature covers the video id; reordering these steps would sign a
        // request without it.
        context.initjson();
        context.map.put("VideoId", Id);
        context.json.addProperty("VideoId", Id);
        context.json.addProperty("Signature", EncryptUtil.getSign1(context.map));

        // The JSON body goes to the API base joined with url, such as /Video/CreateFavorite, and
        // the callback runs when the request finishes.
        Ion.with(context)
                .load("https://openapi.example/1.4.2/api" + url)
                .setJsonObjectBody(context.json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            DialogUtil.closeProgressDialog();
                            return;
                        } else {
                            // ErrorCode picks the outcome, and each code handled below closes the
                            // progress dialog.
                            int Code = result.get("ErrorCode").getAsInt();
                            switch (Code) {
                                case 0:
                                    DialogUtil.closeProgressDialog();
                                    // SetStatueSuccess reads the flag before SetIs flips it;
                                    // together they leave the toggled icon, the flipped flag and a
                                    // count moved by one.
                                    SetStatueSuccess(position, imageView);
                                    SetIs(position, NewsAdapter.parseCount(videoList.get(position).FriendlyFavorites), textView);
                                    break;
                                case 1:
                                    // Codes 1, 3, 4 and -1 show the server's ErrorMessage and
                                    // restore the icon from the unchanged flag; code 2 restores it
                                    // without a message.
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    SetStatue(position, imageView);
                                    break;
                                case 3:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    SetStatue(position, imageView);
                                    break;
                                case 4:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    SetStatue(position, imageView);
                                    break;
                                case -1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    SetStatue(position, imageView);
                                    break;
                                case 2:
                                    DialogUtil.closeProgressDialog();
                                    SetStatue(position, imageView);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * One listener type serves all four clickable views of a row and picks its action from the
     * clicked view's id, using the holder and position of the bind that created it.
     */
    class DownClickListener implements View.OnClickListener {
        ViewHolder viewHolder;
        int position;

        public DownClickListener(ViewHolder viewHolder, int position) {
            this.viewHolder = viewHolder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.click_share_img://点击分享
                    // The share link is built from VideoId, while the favorite request sends ID.
                    ShareSdkUtil.share(context, videoList.get(position).Title, "http://app.example/ShareVideo/" + videoList.get(position).VideoId, videoList.get(position).VideoUrl , context.getString(R.string.app_name));
                    break;
                case R.id.layout_discuss_amount://点击评论
                    // The comment area and the whole row both start VideoDetailActivity with the
                    // same five extras, including the current favorite flag as a string.
                    Intent intent = new Intent(context, VideoDetailActivity.class);
                    intent.putExtra("video_id", videoList.get(position).ID);
                    intent.putExtra("video_detail_id", videoList.get(position).VideoId);
                    intent.putExtra("video_detail_title", videoList.get(position).Title);
                    intent.putExtra("video_detail_deptionscri", videoList.get(position).VideoUrl);
                    intent.putExtra("video_colloct", videoList.get(position).getIsFavorite());
                    context.startActivity(intent);
                    break;
                case R.id.layout_collect_amount://点击收藏
                    String url;
                    // Flag 0 means not yet favorited, so the request adds the favorite; any other
                    // value deletes it.
                    int IsFavorite = Integer.valueOf(videoList.get(position).getIsFavorite());
                    if (IsFavorite == 0) {
                        url = "/Video/CreateFavorite";
                    } else {
                        url = "/Video/DelFavorite";
                    }
                    // The icon switches before the request returns so the tap shows at once;
                    // getData later keeps it or restores it from the unchanged flag.
                    SetStatueSuccess(position, viewHolder.collectAmountImg);
                    getData(videoList.get(position).ID, url, videoList.get(position).getIsFavorite(), viewHolder.collectAmountImg, position, viewHolder.collectAmountText);
                    break;
                case R.id.ll_video_items_onclick:
                    Intent Videointent = new Intent(context, VideoDetailActivity.class);
                    Videointent.putExtra("video_id", videoList.get(position).ID);
                    Videointent.putExtra("video_detail_id", videoList.get(position).VideoId);
                    Videointent.putExtra("video_detail_title", videoList.get(position).Title);
                    Videointent.putExtra("video_detail_deptionscri", videoList.get(position).VideoUrl);
                    Videointent.putExtra("video_colloct", videoList.get(position).getIsFavorite());
                    context.startActivity(Videointent);
                    break;
            }

        }
    }

    /**
     * Caches a row's child views so that rebinding a recycled row skips findViewById.
     */
    private class ViewHolder {
        public TextView videoTitleName;
        public TextView clickAmountText;
        public TextView discussAmountText;
        public TextView collectAmountText;
        public LinearLayout videoClickAmountLayout;
        public LinearLayout videoDiscussAmountLayout;
        public LinearLayout videoCollectAmountLayout;
        public LinearLayout ll_video_items_onclick;
        public TextView tv_videoitem_time;

        public ImageView videoThumbnailImg;

        public ImageView click_share_img;

        public ImageView collectAmountImg;

        public ImageView clickDiscussImg;
    }
}
