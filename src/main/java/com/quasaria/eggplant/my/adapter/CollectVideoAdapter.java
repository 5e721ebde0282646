/*
 * Feeds a ListView with the user's favorited videos held in videoList and binds each row: title,
 * views, time, comment and favorite counts, an async-loaded cover image and a favorite-state icon.
 * Taps go through DownClickListener, which opens the video detail screen, shares the video, or
 * removes the favorite. Removal first runs a token check through UpdataTokenUtil. Then updataData
 * posts a signed request with Ion, built from the owning CollectListActivity's shared map and
 * json, and on success drops the item from videoList and redraws the list.
 */
package com.quasaria.eggplant.my.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.cottoms.fragment.activity.VideoDetailActivity;
import com.quasaria.eggplant.my.activity.CollectListActivity;
import com.quasaria.eggplant.my.entity.CollectVideo;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.ShareSdkUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏ListView的adapter
 */

public class CollectVideoAdapter extends BaseAdapter {

    /**
     * Backing list read by getCount and getView; it is public, and after upadate it is the
     * caller's own list instance, not a copy.
     */
    public List<CollectVideo> videoList = new ArrayList<CollectVideo>();
    /**
     * Typed as CollectListActivity rather than Context because updataData uses its initjson, map
     * and json members.
     */
    private CollectListActivity context;

    public CollectVideoAdapter(CollectListActivity context) {
        this.context = context;
    }

    /**
     * 加载更多数据
     *
     * @param videoCollect
     */
    public void upadateData(List<CollectVideo> videoCollect) {
        // Appends a page at the end so earlier rows keep their positions; duplicates in the input
        // are not filtered.
        this.videoList.addAll(videoCollect);
        this.notifyDataSetChanged();
    }

    /**
     * 刷新
     *
     * @param videoCollect
     */

    public void upadateData1(List<CollectVideo> videoCollect) {

        // Clears then refills the same list instance, so any outside reference to videoList sees
        // the new contents.
        this.videoList.clear();
        this.videoList.addAll(videoCollect);
        this.notifyDataSetChanged();

    }

    public void upadate(List<CollectVideo> videoCollect) {
        // Swaps in the caller's list by reference, so later changes the caller makes show up after
        // the next notifyDataSetChanged; updataData passes videoList itself, which only triggers
        // the redraw.
        this.videoList = videoCollect;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videoList.size();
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so the item layout's root layout params are not
            // applied; the holder with all row views goes into the tag so recycled rows skip
            // findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_collectvideo_listview_item, null);
            viewHolder = new ViewHolder();
            //视频图片
            viewHolder.iv_collectvideo_thumbnail_img = (ImageView)
                    convertView.findViewById(R.id.iv_collectvideo_thumbnail_img);
            //视频标题
            viewHolder.tv_collectvideo_title_name = (TextView)
                    convertView.findViewById(R.id.tv_collectvideo_title_name);
            //视频播放量
            viewHolder.tv_collectvideo_amount = (TextView)
                    convertView.findViewById(R.id.tv_collectvideo_amount);
            //关注
            viewHolder.iv_collectvideo_img = (ImageView)
                    convertView.findViewById(R.id.iv_collectvideo_img);
            //评论数目
            viewHolder.tv_collectvideo_discuss = (TextView)
                    convertView.findViewById(R.id.tv_collectvideo_discuss);
            //取消收藏数目
            viewHolder.tv_collectvideo_collect = (TextView)
                    convertView.findViewById(R.id.tv_collectvideo_collect);
            //评论的点击
            viewHolder.ll_collectvideo_discuss_amount = (LinearLayout)
                    convertView.findViewById(R.id.ll_collectvideo_discuss_amount);
            //取消收藏的点击
            viewHolder.ll_collectvideo_collect_amount = (LinearLayout)
                    convertView.findViewById(R.id.ll_collectvideo_collect_amount);
            //时间
            viewHolder.tv_collectvideoitem_time = (TextView) convertView.findViewById(R.id.tv_collectvideoitem_time);

            //分享
            viewHolder.iv_collectvideo_share_img = (ImageView) convertView.findViewById(R.id.iv_collectvideo_share_img);

            viewHolder.rl_my_colloct_video_item = (RelativeLayout) convertView.findViewById(R.id.rl_my_colloct_video_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_collectvideo_title_name.setText(videoList.get(position).Title);
        viewHolder.tv_collectvideo_amount.setText(String.valueOf(videoList.get(position).Views));
        viewHolder.tv_collectvideoitem_time.setText(videoList.get(position).TimeSpan);
        // A null or empty FriendlyComments shows 0 instead of a blank count.
        if (videoList.get(position).FriendlyComments != null && !"".equals(videoList.get(position).FriendlyComments)) {
            viewHolder.tv_collectvideo_discuss.setText(videoList.get(position).FriendlyComments);
        } else {
            viewHolder.tv_collectvideo_discuss.setText("0");
        }

        if (videoList.get(position).FriendlyFavorites != null && !"".equals(videoList.get(position).FriendlyFavorites)) {
            viewHolder.tv_collectvideo_collect.setText(String.valueOf(videoList.get(position).Favorites));
        } else {
            viewHolder.tv_collectvideo_collect.setText("0");
        }


        // Final copies let the async image callback capture the holder and the URL for this bind.
        final ViewHolder holder = viewHolder;
        final String coverImage = videoList.get(position).CoverImage;
        // The tag holds this exact String instance and the callback compares by identity, so if
        // the row is recycled for another item before the bitmap arrives, its tag is a different
        // object and the stale image is dropped.
        holder.iv_collectvideo_thumbnail_img.setTag(coverImage);
        // Clears the previous item's cover so a recycled row does not show it while the new one
        // loads.
        holder.iv_collectvideo_thumbnail_img.setImageDrawable(null);
        //视频图片
        Ion.with(context)
                .load(coverImage)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        // A failed load gives a null result, which leaves the image cleared.
                        if (result != null && holder.iv_collectvideo_thumbnail_img.getTag() == coverImage)
                            holder.iv_collectvideo_thumbnail_img.setImageBitmap(result);
                    }
                });

        //关注
        SetStatue(position, viewHolder.iv_collectvideo_img);


        // Each bind creates new listeners holding the current holder and position, so a recycled
        // row never acts on the item it showed before; all four views share one listener class
        // that switches on the clicked view's id.
        viewHolder.ll_collectvideo_discuss_amount.setOnClickListener(
                new DownClickListener(viewHolder, position));

        viewHolder.ll_collectvideo_collect_amount.setOnClickListener(
                new DownClickListener(viewHolder, position));


        viewHolder.rl_my_colloct_video_item.setOnClickListener(new DownClickListener(viewHolder, position));
        //分享
        viewHolder.iv_collectvideo_share_img.setOnClickListener(new DownClickListener(viewHolder, position));


        return convertView;
    }

    public void SetStatue(int position, ImageView imageView) {
        // IsFavorite is a numeric string: 0 shows the not-collected icon and any other number the
        // collected one. A null or non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        int IsFavorite = Integer.valueOf(videoList.get(position).IsFavorite);


        if (IsFavorite == 0) {
            imageView.setImageResource(R.mipmap.collect_before);
        } else {
            imageView.setImageResource(R.mipmap.collect_pressed_after);
        }
    }

    /**
     * Caches a row's child views; stored as the convertView tag and read back on reuse.
     */
    class ViewHolder {
        ImageView iv_collectvideo_thumbnail_img;
        TextView tv_collectvideo_title_name;
        TextView tv_collectvideo_amount;
        ImageView iv_collectvideo_img;
        LinearLayout ll_collectvideo_discuss_amount;
        LinearLayout ll_collectvideo_collect_amount;
        TextView tv_collectvideo_discuss;
        TextView tv_collectvideo_collect;
        TextView tv_collectvideoitem_time;
        ImageView iv_collectvideo_share_img;
        RelativeLayout rl_my_colloct_video_item;
    }

    /**
     * 改变收藏的服务
     *
     * @param Id
     * @param url
     * @param Iscoloct
     * @param imageView
     * @param position
     * @param textView
     */
    public void updataData(String Id, String url, String Iscoloct, final ImageView imageView, final int position, final TextView textView) {
        // Holds the item itself rather than the index, so removal on success deletes this video
        // even if the list shifted while the request was in flight.
        final CollectVideo video = videoList.get(position);
        // Order matters: the activity's request objects are prepared, VideoId goes into both map
        // and json, and only then is the signature computed from the map and added to the body.
        context.initjson();
        context.map.put("VideoId", Id);
        context.json.addProperty("VideoId", Id);
        context.json.addProperty("Signature", EncryptUtil.getSign1(context.map));
        // The url argument is appended to the base API address; DownClickListener passes
        // /Video/DelFavorite.
        Ion.with(context).load("https://openapi.example/1.4.2/api" + url)
                .setJsonObjectBody(context.json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // On a network or parse error only the progress dialog is closed, with no
                        // message shown.
                        if (e != null) {
                            DialogUtil.closeProgressDialog();
                        } else {

                            // ErrorCode picks the outcome: 0 removes the item, -1, 1, 3 and 4 show
                            // the server's ErrorMessage, 2 closes the dialog silently, and any
                            // other code matches no case and does nothing.
                            int code = result.get("ErrorCode").getAsInt();
                            switch (code) {
                            /* 成功 */
                                case 0:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(context, "取消收藏成功");
                                    videoList.remove(video);
                                    // List.remove(Object) matches by equals; upadate with the same
                                    // list only notifies the ListView to redraw.
                                    upadate(videoList);

                                    break;
                            /* 错误  */
                                case -1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    break;
                                case 1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    break;
                                case 2:
                                    DialogUtil.closeProgressDialog();
                                    break;
                                case 3:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    break;
                                case 4:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    break;
                            }
                        }
                    }

                });

    }

    /**
     * Built per view in getView with the holder and position of that bind; onClick dispatches on
     * the clicked view's id.
     */
    class DownClickListener implements View.OnClickListener {
        ViewHolder viewHolder;
        int position;

        public DownClickListener(ViewHolder viewHolder, int position) {
            this.viewHolder = viewHolder;
            this.position = position;
        }

        public void onClick(View v) {
            switch (v.getId()) {


                // Tapping the row or its comment area opens VideoDetailActivity with the item's
                // ID, VideoId, VideoUrl and favorite flag as extras.
                case R.id.rl_my_colloct_video_item:
                case R.id.ll_collectvideo_discuss_amount:
                    Intent intent = new Intent(context, VideoDetailActivity.class);
                    intent.putExtra("video_id", videoList.get(position).ID);
                    intent.putExtra("video_detail_id", videoList.get(position).VideoId);
                    intent.putExtra("video_detail_deptionscri", videoList.get(position).VideoUrl);
                    intent.putExtra("video_colloct", videoList.get(position).getIsFavorite());
                    context.startActivity(intent);
                    break;
                case R.id.ll_collectvideo_collect_amount:
                    // The listener is set before IsTokenEfficacy is called so it is in place for
                    // the callback; the DelFavorite request is sent from that callback, not
                    // directly from the click.
                    final UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
                    updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                        @Override
                        public String UpdataToken(String token) {
                            //改变收藏的服务
                            updataData(videoList.get(position).ID,
                                    "/Video/DelFavorite",
                                    videoList.get(position).IsFavorite,
                                    viewHolder.iv_collectvideo_img,
                                    position,
                                    viewHolder.tv_collectvideo_collect);
                            return token;

                        }
                    });
                    //判断token是否有效
                    updataTokenUtil.IsTokenEfficacy(context);

                    break;

                case R.id.iv_collectvideo_share_img:
                    // The share link is built from VideoId, with the title, VideoUrl and app name
                    // passed alongside.
                    ShareSdkUtil.share(context, videoList.get(position).Title,
                            "http://app.example/ShareVideo/" + videoList.get(position).VideoId,
                            videoList.get(position).VideoUrl, context.getString(R.string.app_name));
                    break;
            }
        }
    }
}
