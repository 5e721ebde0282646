/*
 * Backs a list of news rows shown inside a CaseActivity. It holds APICommonNews items, binds each
 * one to a recycled row view, and handles taps on the parts of each row. Data arrives through
 * upadateData, which appends, or upadateData1, which replaces, and both also set the display mode
 * that getView reads. Taps open NewsDetailActivity, share a link, or toggle a favourite: the icon
 * flips at once, a signed JSON request goes to a favourite endpoint, and the returned ErrorCode
 * decides whether the stored flag and count change or the icon goes back. Every tap action first
 * checks that the network can be used.
 */
package com.quasaria.eggplant.cottoms.fragment.adapter;

import android.content.Intent;
import android.text.Html;
import android.util.Log;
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
import com.quasaria.eggplant.cottoms.fragment.activity.CaseActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.NewsDetailActivity;
import com.quasaria.eggplant.cottoms.fragment.entity.APICommonNews;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.NetWorkUtil;
import com.quasaria.eggplant.util.ShareSdkUtil;
import com.quasaria.eggplant.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {

    /**
     * Backing list, created once in the constructor and afterwards only changed in place by the
     * update methods and SetIs; getCount and every row binding read from it by position.
     */
    private List<APICommonNews> NewsList;
    private CaseActivity context;
    /**
     * Display mode stored by each update call; getView compares it with "0", so an update call
     * must happen before the first row is bound.
     */
    private String isposition;

    public NewsAdapter(CaseActivity context) {
        NewsList = new ArrayList<>();
        this.context = context;
    }

    /**
     * Appends to the current rows, so calls accumulate: a page of 10 followed by another page of
     * 10 gives a count of 20.
     */
    public void upadateData(List<APICommonNews> NewsList, String isposition) {
        this.NewsList.addAll(NewsList);
        notifyDataSetChanged();
        this.isposition = isposition;
    }

    /**
     * Clears first and then adds, so the adapter shows exactly the given items; an empty list
     * leaves it with no rows.
     */
    public void upadateData1(List<APICommonNews> NewsList, String isposition) {
        this.NewsList.clear();
        this.NewsList.addAll(NewsList);
        notifyDataSetChanged();
        this.isposition = isposition;
    }

    @Override
    public int getCount() {
        return NewsList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates the layout and looks up the child views only for a new row; a recycled row
        // reuses the ViewHolder stored as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_news_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_adapter_news_image = (ImageView) convertView.findViewById(R.id.iv_adapter_news_image);
            viewHolder.tv_adapter_news_title = (TextView) convertView.findViewById(R.id.tv_adapter_news_title);
            viewHolder.tv_adapter_news_time = (TextView) convertView.findViewById(R.id.tv_adapter_news_time);

            viewHolder.iv_adapter_news_common = (ImageView) convertView.findViewById(R.id.iv_adapter_news_common);
            viewHolder.tv_adapter_news_common = (TextView) convertView.findViewById(R.id.tv_adapter_news_common);
            viewHolder.iv_adapter_news_collect = (ImageView) convertView.findViewById(R.id.iv_adapter_news_collect);
            viewHolder.tv_adapter_news_collect = (TextView) convertView.findViewById(R.id.tv_adapter_news_collect);
            viewHolder.iv_adapter_news_share = (ImageView) convertView.findViewById(R.id.iv_adapter_news_share);
            viewHolder.ll_adapter_news_common = (LinearLayout) convertView.findViewById(R.id.ll_adapter_news_common);
            viewHolder.ll_adapter_news_item_collect = (RelativeLayout) convertView.findViewById(R.id.ll_adapter_news_item_collect);
            viewHolder.ll_news_items_onclick = (LinearLayout) convertView.findViewById(R.id.ll_news_items_onclick);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // In mode "0" the title is built as HTML so the category appears in grey brackets before
        // it: CategoryName "A" with Title "B" renders as a grey "[A]" followed by "B". This branch
        // sets no time text.
        if (isposition.equals("0")) {
            String name = "<font color='#737370'>[" + NewsList.get(position).CategoryName + "]</font>" + NewsList.get(position).Title;
            viewHolder.tv_adapter_news_title.setText(Html.fromHtml(name));
        } else {
            viewHolder.tv_adapter_news_title.setText(NewsList.get(position).Title);
            viewHolder.tv_adapter_news_time.setText(NewsList.get(position).FriendlyTimeCreated);
        }
        // A null or empty count is shown as "0" instead of blank, matching how parseCount treats
        // it.
        if (NewsList.get(position).FriendlyComments != null && !"".equals(NewsList.get(position).FriendlyComments)) {
            viewHolder.tv_adapter_news_common.setText(NewsList.get(position).FriendlyComments);
        } else {
            viewHolder.tv_adapter_news_common.setText("0");
        }
        if (NewsList.get(position).FriendlyFavorites != null && !"".equals(NewsList.get(position).FriendlyFavorites)) {
            viewHolder.tv_adapter_news_collect.setText(NewsList.get(position).FriendlyFavorites);
        } else {
            viewHolder.tv_adapter_news_collect.setText("0");
        }

        // Resets the background before loading so a recycled row shows the default colour, not an
        // earlier cover; Ion uses the same colour as the placeholder and on error.
        viewHolder.iv_adapter_news_image.setBackground(context.getResources().getDrawable(R.color.default_news_bg));//设置初始图片
        Ion.with(context)
                .load(NewsList.get(position).CoverImage)
                .withBitmap()
                .placeholder(R.color.default_news_bg)
                .error(R.color.default_news_bg)
                .intoImageView(viewHolder.iv_adapter_news_image);
        // The icon is set from the item's stored IsFavorite on every bind, because a recycled view
        // may still show an icon that was flipped for another item.
        SetStatue(position, viewHolder.iv_adapter_news_collect);

        //子View设置监听
        viewHolder.ll_adapter_news_common.setOnClickListener(new DownClickListener(viewHolder, position));
        // New listeners are created on each bind so each one carries the position this view now
        // shows; one listener class serves all four areas and branches on the clicked view's id.
        viewHolder.ll_adapter_news_item_collect.setOnClickListener(new DownClickListener(viewHolder, position));
        viewHolder.iv_adapter_news_share.setOnClickListener(new DownClickListener(viewHolder, position));
        viewHolder.ll_news_items_onclick.setOnClickListener(new DownClickListener(viewHolder, position));

        return convertView;
    }

    /**
     * Shows the icon for the stored state: IsFavorite "0" gives collect_before, and any other
     * integer gives collect_pressed_after. IsFavorite must be an integer string, or
     * Integer.valueOf throws NumberFormatException.
     */
    public void SetStatue(int position, ImageView iv_adapter_news_collect) {
        int IsFavorite = Integer.valueOf(NewsList.get(position).IsFavorite);
        if (IsFavorite == 0) {
            //没有收藏
            iv_adapter_news_collect.setImageResource(R.mipmap.collect_before);
        } else {
            //已收藏
            iv_adapter_news_collect.setImageResource(R.mipmap.collect_pressed_after);
        }
    }

    /**
     * The inverse of SetStatue. It shows the icon for the state after a toggle while IsFavorite
     * still holds the old value, which is why the click handler and the success callback both call
     * it before SetIs runs.
     */
    public void SetStatueSuccess(int position, ImageView iv_adapter_news_collect) {
        int IsFavorite = Integer.valueOf(NewsList.get(position).IsFavorite);
        if (IsFavorite == 0) {
            //没有收藏
            iv_adapter_news_collect.setImageResource(R.mipmap.collect_pressed_after);
        } else {
            //已收藏
            iv_adapter_news_collect.setImageResource(R.mipmap.collect_before);
        }
    }

    /**
     * Flips the stored flag and adjusts the count by one. With IsFavorite "0" and
     * FriendlyFavorites "5", the flag becomes "1" and the count and text become "6"; a later call
     * from "1" gives "0" and "5". The count is read again inside, not taken from the collect
     * argument.
     */
    public void SetIs(int position, int collect, TextView textView) {
        int IsFavorite = Integer.valueOf(NewsList.get(position).IsFavorite);
        if (IsFavorite == 0) {
            //没有收藏
            NewsList.get(position).setIsFavorite("1");
            int count = parseCount(NewsList.get(position).getFriendlyFavorites());
            NewsList.get(position).setFriendlyFavorites("" + (count + 1));
            textView.setText("" + (count + 1));
        } else {
            NewsList.get(position).setIsFavorite("0");
            int count = parseCount(NewsList.get(position).getFriendlyFavorites());
            NewsList.get(position).setFriendlyFavorites("" + (count - 1));
            textView.setText("" + (count - 1));
        }
    }

    /** A favourite count as the rows show it: null or "" counts as 0. */
    static int parseCount(String value) {
        // Any other text must parse as an integer, or Integer.valueOf throws
        // NumberFormatException.
        return (value == null || "".equals(value)) ? 0 : Integer.valueOf(value);
    }

    /**
     * Sends one favourite create or delete request for a news item and applies the result to the
     * given row's icon and count. The progress dialog opened here is closed in the callback for
     * the handled outcomes.
     */
    public void getData(final String Id, String url, String Iscoloct, final ImageView imageView, final int position, final TextView textView) {
        DialogUtil.showProgressDialog(context);
        context.initjson();    //json基本信息
        // NewsId goes into the map before the signature is computed from that map, so the
        // signature covers it; signing first would leave it out.
        context.map.put("NewsId", Id);
        context.json.addProperty("NewsId", Id);
        context.json.addProperty("Signature", EncryptUtil.getSign1(context.map));
        // url is a path such as "/News/CreateFavorite" appended to the API base.
        Ion.with(context)
                .load("https://openapi.clinic-service.example/1.4.2/api" + url)
                .setJsonObjectBody(context.json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // On a transport error only the dialog is closed, and the stored flag and
                        // count stay as they were.
                        if (e != null) {
                            DialogUtil.closeProgressDialog();
                        } else {
                            int code = result.get("ErrorCode").getAsInt();
                            Log.d("result", "" + result);
                            // Only 0 commits the toggle. Codes 1, 3, 4 and -1 show the server's
                            // ErrorMessage, code 2 shows nothing, and all of these restore the
                            // icon from the unchanged IsFavorite.
                            switch (code) {
                                case 0:
                                    DialogUtil.closeProgressDialog();
                                    // IsFavorite still holds the pre-toggle value here, so this
                                    // shows the new state; SetIs then stores that state and
                                    // updates the count.
                                    SetStatueSuccess(position, imageView);
                                    SetIs(position, parseCount(NewsList.get(position).FriendlyFavorites), textView);
                                    break;
                                case 1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    SetStatue(position, imageView);
                                    break;
                                case 2:
                                    DialogUtil.closeProgressDialog();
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
                            }
                        }
                    }
                });
    }

    //子View点击监听
    class DownClickListener implements View.OnClickListener {
        /**
         * Captured at bind time; the row position indexes NewsList when the tap happens.
         */
        ViewHolder viewHolder;
        int position;

        public DownClickListener(ViewHolder viewHolder, int position) {
            this.viewHolder = viewHolder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // A tap on the row body opens the detail screen and passes Content as the
                // description.
                case R.id.ll_news_items_onclick:
                    if (checkNetOK()) {
                        Intent newsIntent = new Intent(context, NewsDetailActivity.class);
                        newsIntent.putExtra("news_id", NewsList.get(position).ID);
                        newsIntent.putExtra("news_detail_id", NewsList.get(position).NewsId);
                        newsIntent.putExtra("news_detail_title", NewsList.get(position).Title);
                        newsIntent.putExtra("news_detail_deptionscri", NewsList.get(position).Content);
                        newsIntent.putExtra("new_is+colloct", NewsList.get(position).IsFavorite);
                        context.startActivity(newsIntent);
                    } else {
                        ToastUtils.show(context, "请检查网络");
                    }
                    break;
                // Same detail screen and extras as a row tap, except the description is
                // Introduction instead of Content.
                case R.id.ll_adapter_news_common:
                    if (checkNetOK()) {
                        Intent intent = new Intent(context, NewsDetailActivity.class);
                        intent.putExtra("news_id", NewsList.get(position).ID);
                        intent.putExtra("news_detail_id", NewsList.get(position).NewsId);
                        intent.putExtra("news_detail_title", NewsList.get(position).Title);
                        intent.putExtra("news_detail_deptionscri", NewsList.get(position).Introduction);
                        intent.putExtra("new_is+colloct", NewsList.get(position).IsFavorite);
                        context.startActivity(intent);
                    } else {
                        ToastUtils.show(context, "请检查网络");
                    }
                    break;
                // Picks the endpoint from the current flag (0 means create, otherwise delete),
                // flips the icon immediately, and lets getData confirm or restore it. For example,
                // IsFavorite "0" posts to /News/CreateFavorite and shows collect_pressed_after at
                // once.
                case R.id.ll_adapter_news_item_collect:
                    if (checkNetOK()) {
                        int IsFavorite = Integer.valueOf(NewsList.get(position).IsFavorite);
                        String url = "";
                        if (IsFavorite == 0) {
                            url = "/News/CreateFavorite";
                        } else {
                            url = "/News/DelFavorite";
                        }
                        SetStatueSuccess(position, viewHolder.iv_adapter_news_collect);
                        getData(NewsList.get(position).ID, url, NewsList.get(position).IsFavorite, viewHolder.iv_adapter_news_collect, position, viewHolder.tv_adapter_news_collect);
                    } else {
                        ToastUtils.show(context, "请检查网络");
                    }
                    break;
                case R.id.iv_adapter_news_share:
                    if (checkNetOK()) {
                        // The share link is built from NewsId, and the HTML in Content is reduced
                        // to plain text before it is passed as the share body.
                        ShareSdkUtil.share(context, NewsList.get(position).Title, "http://app.clinic-service.example/ShareNews/" + NewsList.get(position).NewsId, Html.fromHtml(NewsList.get(position).Content).toString(), context.getString(R.string.app_name));
                    } else {
                        ToastUtils.show(context, "请检查网络");
                    }
                    break;
            }
        }
    }

    /**
     * Every click branch runs this check first and shows a toast instead of acting when it returns
     * false.
     */
    protected boolean checkNetOK() {
        return NetWorkUtil.networkCanUse(context);
    }

    /**
     * Child views are looked up once per inflated row and kept as the row's tag, so getView avoids
     * repeated findViewById calls.
     */
    private class ViewHolder {
        ImageView iv_adapter_news_image;
        TextView tv_adapter_news_title;
        TextView tv_adapter_news_time;

        ImageView iv_adapter_news_common;
        TextView tv_adapter_news_common;
        ImageView iv_adapter_news_collect;
        TextView tv_adapter_news_collect;
        ImageView iv_adapter_news_share;
        LinearLayout ll_adapter_news_common;
        RelativeLayout ll_adapter_news_item_collect;
        LinearLayout ll_news_items_onclick;
    }
}
