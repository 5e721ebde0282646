/*
 * Shows the case-share entries (CottomTtile) of a CaseListActivity as list rows. Each row loads
 * its author avatar with Ion and passes its attachments to its own GridAdapter. Taps on a row open
 * the share sheet, the comment screen or the author's page, or a bottom popup that can change the
 * entry's visibility or delete it. That popup dims the activity window while it is open and
 * restores full opacity when it closes. Visibility changes and deletes are sent as signed JSON
 * built in the activity's shared map and json fields, and a successful reply updates the list in
 * place and redraws it.
 */
package com.quasaria.eggplant.my.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.cottoms.fragment.activity.SendCommonActivity;
import com.quasaria.eggplant.cottoms.fragment.adapter.GridAdapter;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomTtile;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.messageinfo.activity.MessageDoctorActivity;
import com.quasaria.eggplant.my.activity.CaseListActivity;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.NoScrollView;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class CaseListAdapter extends BaseAdapter {
    /**
     * Created anew by each sexMenu call; the popup-button cases in DownClickListener dismiss this
     * field, so they rely on sexMenu having run first.
     */
    private PopupWindow menu;
    /**
     * Popup layout and its buttons, inflated again and reassigned every time sexMenu runs.
     */
    private View sex_layout;
    private TextView tv_view_boy, tv_view_close, tv_view_girl;
    private TextView tv_view_delete;
    /**
     * Backing rows: upatacase and upatacase1 change this same list object, while upataData swaps
     * in the caller's list reference.
     */
    private List<CottomTtile> caseLists=new ArrayList<CottomTtile>();
    private CaseListActivity caseListActivity;
    /**
     * Passed unchanged to every row's GridAdapter; both stay 0 when the one-argument constructor
     * is used.
     */
    int width, heigh;
    /**
     * Holds the holder of the row that getView bound most recently; sexMenu passes this field to
     * the popup listeners, so the item acted on is chosen by position, not by this holder.
     */
    ViewHolder viewHolder;

    public CaseListAdapter(CaseListActivity caseListActivity){
        this.caseListActivity = caseListActivity;
    }

    /**
     * Use this constructor when the attachment grid needs real cell sizes.
     */
    public CaseListAdapter(CaseListActivity caseListActivity, int width, int heigh) {
        this.caseListActivity = caseListActivity;
        this.width = width;
        this.heigh = heigh;
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the argument do not
     * reach the adapter.
     */
    public void upatacase(List<CottomTtile> caseLists){
        this.caseLists.clear();
        this.caseLists.addAll(caseLists);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current rows, for example a further page; duplicates are not filtered.
     */
    public void upatacase1(List<CottomTtile> caseLists){
        this.caseLists.addAll(caseLists);
        notifyDataSetChanged();
    }

    /**
     * Keeps the given reference itself; updataDegree passes caseLists back in, which makes this a
     * plain redraw.
     */
    public void upataData(List<CottomTtile> caseLists){
        this.caseLists=caseLists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count follows caseLists directly, so every list change must be followed by
        // notifyDataSetChanged.
        return caseLists.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are looked up through caseLists by position rather than through getItem or
        // getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is made on every call, but a recycled view replaces it with the holder
        // stored in its tag.
        viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(caseListActivity).inflate(R.layout.adapter_caselist_item, null);
            viewHolder.gid_adapter_caselist = (NoScrollView) convertView.findViewById(R.id.gid_adapter_caselist);// 图片
            viewHolder.iv_adapter_caselist_head_photo = (RoundedImageView) convertView.findViewById(R.id.iv_adapter_caselist_head_photo); // 头像
            viewHolder.tv_adapter_caselist_user_name = (TextView) convertView.findViewById(R.id.tv_adapter_caselist_user_name); // 姓名
            viewHolder.tv_adapter_caselist_time = (TextView) convertView.findViewById(R.id.tv_adapter_caselist_time);
            viewHolder.tv_adapter_caselist_host_name = (TextView) convertView.findViewById(R.id.tv_adapter_caselist_host_name);
            viewHolder.tv_adapter_caselist_title_context = (TextView) convertView.findViewById(R.id.tv_adapter_caselist_title_context);
            viewHolder.iv_adapter_caselist_common = (ImageView) convertView.findViewById(R.id.iv_adapter_caselist_common); // 评论
            viewHolder.tv_adapter_caselist_common = (TextView) convertView.findViewById(R.id.tv_adapter_caselist_common); // 评论数目
            viewHolder.iv_adapter_caselist_collect = (ImageView) convertView.findViewById(R.id.iv_adapter_caselist_collect); // 收藏
            viewHolder.tv_adapter_caselist_collect = (TextView) convertView.findViewById(R.id.tv_adapter_caselist_collect); // 收藏数目
            viewHolder.rl_caslist_item_ispublic = (RelativeLayout) convertView.findViewById(R.id.rl_caslist_item_ispublic);
            viewHolder.tv_caselist_ispublic = (TextView) convertView.findViewById(R.id.tv_caselist_ispublic);
            viewHolder.tv_adapter_caselist_title_title = (TextView) convertView.findViewById(R.id.tv_adapter_caselist_title_title); // 标题
            viewHolder.iv_adapter_caselist_share = (ImageView) convertView.findViewById(R.id.iv_adapter_caselist_share); // 分享
            viewHolder.tv_case_default_text = (TextView) convertView.findViewById(R.id.tv_case_default_text);
            // Each inflated row owns one GridAdapter that is reused for whatever position the view
            // is later recycled to.
            viewHolder.adapter = new GridAdapter(caseListActivity, width, heigh);
            viewHolder.gid_adapter_caselist.setAdapter(viewHolder.adapter); // 图

            convertView.setTag(viewHolder);
        }else{viewHolder = (ViewHolder) convertView.getTag();}

        if(position == caseLists.size()){
            viewHolder.tv_case_default_text.setVisibility(View.GONE);
        }

        // New listeners are attached on every bind so that the captured position matches the item
        // the recycled view now shows.
        viewHolder.iv_adapter_caselist_share.setOnClickListener(new DownClickListener(viewHolder, position));
        viewHolder.iv_adapter_caselist_common.setOnClickListener(new DownClickListener(viewHolder, position));
        viewHolder.tv_adapter_caselist_common.setOnClickListener(new DownClickListener(viewHolder, position));
        viewHolder.rl_caslist_item_ispublic.setOnClickListener(new DownClickListener(viewHolder, position));
        viewHolder.tv_adapter_caselist_title_context.setOnClickListener(new DownClickListener(viewHolder, position));
        viewHolder.iv_adapter_caselist_head_photo.setOnClickListener(new DownClickListener(viewHolder, position));

        // The default avatar is set before the asynchronous load so a recycled row does not keep
        // showing the previous author's picture.
        viewHolder.iv_adapter_caselist_head_photo.setImageResource(R.mipmap.iv_my_fragment_default_head);
        // Records the URL this row now expects; the load callback compares against it.
        viewHolder.headUrl = caseLists.get(position).AuthorHeadImageUrl;
        if(caseLists.get(position).AuthorHeadImageUrl!=null &&!"".equals(caseLists.get(position).AuthorHeadImageUrl)) {
            final ViewHolder holder = viewHolder;
            final String headUrl = caseLists.get(position).AuthorHeadImageUrl;
            // If the view is rebound to an item with a different URL before the load finishes, the
            // callback finds holder.headUrl changed and drops the bitmap; a failed load leaves the
            // default avatar.
            Ion.with(caseListActivity).load(caseLists.get(position).AuthorHeadImageUrl).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap bitmap) {
                    if (bitmap != null && headUrl.equals(holder.headUrl)) {
                        holder.iv_adapter_caselist_head_photo.setImageBitmap(bitmap);
                        holder.iv_adapter_caselist_head_photo.addTile("");
                    }
                }
            });
        }else {viewHolder.iv_adapter_caselist_head_photo.addTile(caseLists.get(position).AuthorName, Eggplant.BACK_COLOCK);}
        viewHolder.tv_adapter_caselist_user_name.setText(caseLists.get(position).AuthorName);
        // For a stamp shaped like yyyy-MM-ddTHH:mm:ss.fff, replacing T with two spaces gives 24
        // characters, and keeping the first 20 leaves yyyy-MM-dd, two spaces, HH:mm:ss (10 + 2 +
        // 8). The stamp must therefore be at least 19 characters long.
        String time = caseLists.get(position).AddDateTime.replace("T", "  ").substring(0, 20);
        viewHolder.tv_adapter_caselist_time.setText(time);
        viewHolder.tv_adapter_caselist_host_name.setText(caseLists.get(position).HospitalName);
        viewHolder.tv_adapter_caselist_title_context.setText(caseLists.get(position).Description);
        viewHolder.tv_adapter_caselist_title_title.setText(caseLists.get(position).Title);

        viewHolder.tv_adapter_caselist_common.setText(caseLists.get(position).CommentCount);
        viewHolder.tv_adapter_caselist_collect.setText(caseLists.get(position).FavoriteCount);
        // Hands this item's attachments to the row's own grid adapter.
        viewHolder.adapter.addrest(caseLists.get(position).AttachmentList);
        // Only the string "1" shows the public label; any other value, null included, shows the
        // self-only label, and "1".equals(...) does not throw on null.
        if("1".equals(caseLists.get(position).OpennessDegree)){
            viewHolder.tv_caselist_ispublic.setText("公开发布");
        }else{
            viewHolder.tv_caselist_ispublic.setText("仅自己可见");
        }
        return convertView;
    }

    /**
     * Caches a row's views so recycled rows skip findViewById; headUrl tracks which avatar URL the
     * row currently expects.
     */
    public class ViewHolder{
        public NoScrollView gid_adapter_caselist;
        public RoundedImageView iv_adapter_caselist_head_photo;
        TextView tv_adapter_caselist_user_name, tv_adapter_caselist_time, tv_adapter_caselist_host_name, tv_adapter_caselist_title_title, tv_adapter_caselist_title_context, tv_adapter_caselist_common, tv_adapter_caselist_collect;
        ImageView iv_adapter_caselist_common, iv_adapter_caselist_collect;
        public RelativeLayout rl_caslist_item_ispublic;
        public TextView tv_caselist_ispublic;
        public GridAdapter adapter;
        public TextView tv_case_default_text;
        ImageView iv_adapter_caselist_share;
        String headUrl;
    }

    /**
     * Opens a one-tap share sheet for the item at position; the title link, text link, url and
     * site url all point to the same share page built from the item's Id.
     */
    public void Share(int position){
        ShareSDK.initSDK(caseListActivity);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(caseLists.get(position).Title);
        oks.setTitleUrl("http://share-host.example/Share/" + caseLists.get(position).Id);

        // A description over 100 characters is cut to its first 100 before HTML is stripped and
        // the link appended; a 150-character description keeps 100 characters plus the link.
        if(caseLists.get(position).Description.length()>100){
            oks.setText(Html.fromHtml(caseLists.get(position).Description.substring(0, 100)).toString() + "http://share-host.example/Share/" + caseLists.get(position).Id);
        }else {
            oks.setText(Html.fromHtml(caseLists.get(position).Description).toString() + "http://share-host.example/Share/" + caseLists.get(position).Id);
        }
        oks.setImageUrl("http://share-host.example/Static/Images/ShareLogo.png");
        oks.setUrl("http://share-host.example/Share/" + caseLists.get(position).Id);
        // The share comment uses the full description, unlike the truncated share text.
        oks.setComment(Html.fromHtml(caseLists.get(position).Description).toString());
        oks.setSite(caseListActivity.getString(R.string.app_name));
        oks.setSiteUrl("http://share-host.example/Share/" + caseLists.get(position).Id);
        oks.show(caseListActivity);
}

    /**
     * Opens the comment screen for the item, passing its Id, the current mode as a string and its
     * favourite flag; the click handler passes 2 for comment taps and 1 for description taps.
     */
    public void Common(final int position, final int current){
        Intent intent = new Intent(caseListActivity, SendCommonActivity.class);
        intent.putExtra("send_common_id", caseLists.get(position).Id);
        intent.putExtra("send_current_position", "" + current);
        intent.putExtra("send_common_coloct", caseLists.get(position).IsFavorite);
        caseListActivity.startActivity(intent);
    }

    /**
     * One instance is made per view per bind or per popup build; it captures a holder and a
     * position and dispatches on the clicked view's id, so the same class serves both row views
     * and popup buttons.
     */
    public class DownClickListener implements View.OnClickListener {
        ViewHolder viewHolder;
        int position;
        public DownClickListener(ViewHolder viewHolder, int position){
            this.viewHolder = viewHolder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_caslist_item_ispublic://公开是否
                    // Opens the visibility popup for this row's position.
                    sexMenu(position);
                    break;
                case R.id.iv_adapter_caselist_head_photo:
                    Intent intent = new Intent(caseListActivity, MessageDoctorActivity.class);
                    intent.putExtra("workcode", caseLists.get(position).AuthorCode);
                    caseListActivity.startActivity(intent);
                    break;
                case R.id.tv_view_delete://删除
                    // Degree 2 goes to the delete endpoint, and updataDegree treats 2 as removal
                    // of the item from the list.
                    updataDegree(viewHolder, caseLists.get(position).Id, 2, position, "https://api-host.example/1.4.2/api/CaseShare/DelCaseShare");
                    // The popup closes as soon as the request is sent; the reply is handled later
                    // in updataDegree's callback.
                    menu.dismiss();
                    break;
                case R.id.tv_view_boy://公开
                    updataDegree(viewHolder, caseLists.get(position).Id, 1, position, "https://api-host.example/1.4.2/api/CaseShare/UpdateCaseShareOpennessDegree");
                    menu.dismiss();
                    break;
                case R.id.tv_view_girl://自己可见
                    updataDegree(viewHolder, caseLists.get(position).Id, 0, position, "https://api-host.example/1.4.2/api/CaseShare/UpdateCaseShareOpennessDegree");
                    menu.dismiss();
                    break;
                case R.id.tv_view_close://关闭
                    menu.dismiss();
                    break;
                case R.id.iv_adapter_caselist_share:
                    Share(position);
                    break;
                // Both the comment icon and the comment count open the comment screen with mode 2.
                case R.id.iv_adapter_caselist_common:
                case R.id.tv_adapter_caselist_common:
                    Common(position, 2);
                    break;
                case R.id.iv_adapter_caselist_collect:
                    Common(position, 1);
                    break;
                case R.id.tv_adapter_caselist_title_context:
                    Common(position,1);
                    break;
            }
        }
    }

    /**
     * Builds a new bottom popup on every call from the view_sex layout, overwriting its two option
     * labels and making the delete option visible.
     */
    public void sexMenu(int position){
        sex_layout = LayoutInflater.from(caseListActivity).inflate(R.layout.view_sex, null);
        tv_view_boy = (TextView) sex_layout.findViewById(R.id.tv_view_boy);
        tv_view_girl = (TextView) sex_layout.findViewById(R.id.tv_view_girl);
        tv_view_close = (TextView) sex_layout.findViewById(R.id.tv_view_close);
        tv_view_delete = (TextView) sex_layout.findViewById(R.id.tv_view_delete);
        tv_view_delete.setVisibility(View.VISIBLE);
        tv_view_boy.setText("公开发布");
        tv_view_girl.setText("仅自己可见");
        // Every popup button gets the same position, which selects the item that the publish,
        // self-only and delete actions change.
        tv_view_boy.setOnClickListener(new DownClickListener(viewHolder, position));
        tv_view_girl.setOnClickListener(new DownClickListener(viewHolder, position));
        tv_view_close.setOnClickListener(new DownClickListener(viewHolder, position));
        tv_view_delete.setOnClickListener(new DownClickListener(viewHolder, position));
        menu = new PopupWindow(sex_layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        menu.setFocusable(true);
        menu.setOutsideTouchable(true);
        // The later setBackgroundDrawable call replaces this one; a non-null background lets
        // outside touches and the back key dismiss a PopupWindow.
        menu.setBackgroundDrawable(new BitmapDrawable());
        menu.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        menu.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        menu.setBackgroundDrawable(dw);
        // Dims the whole activity window while the popup is open; poponDismissListener sets it
        // back to 1 on every dismissal, outside touches included.
        backgroundAlpha(0.5f);
        menu.setOnDismissListener(new poponDismissListener());
        // Anchors at the bottom centre of the activity's case_main view, so that view must be in
        // the activity's current layout.
        menu.showAtLocation((View) caseListActivity.findViewById(R.id.case_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // Restores full window opacity, undoing the dimming applied when the popup was shown.
            backgroundAlpha(1f);
        }
    }

    /**
     * Sets the alpha of the whole activity window, from 0 (transparent) to 1 (opaque), by
     * rewriting its layout attributes.
     */
    public void backgroundAlpha(float bg) {
        WindowManager.LayoutParams wlp = caseListActivity.getWindow().getAttributes();
        wlp.alpha = bg;
        caseListActivity.getWindow().setAttributes(wlp);
    }

    /**
     * isDegree selects the change: 2 deletes the item, 0 makes it self-only, 1 makes it public.
     * The same fields are put into the activity's map, which feeds the signature, and into its
     * json, which is the request body.
     */
    public void updataDegree(ViewHolder viewHolder,String id, final int isDegree, final int ion, String url){
        // The item is captured by reference before the request, so the callback can still find it
        // if rows shift while the request is in flight.
        final CottomTtile item = caseLists.get(ion);
        // Prepares the activity's shared map and json before this request adds its fields.
        caseListActivity.initjson();
        caseListActivity.map.put("Id","" + id);
        // OpennessDegree is added only for the update endpoint, chosen by exact string comparison,
        // so callers must pass that URL unchanged.
        if(url.equals("https://api-host.example/1.4.2/api/CaseShare/UpdateCaseShareOpennessDegree")){
            caseListActivity.map.put("OpennessDegree", "" + isDegree);
        }
        caseListActivity.json.addProperty("Id", "" + id);
        if(url.equals("https://api-host.example/1.4.2/api/CaseShare/UpdateCaseShareOpennessDegree")){
            caseListActivity.json.addProperty("OpennessDegree", "" + isDegree);
        }
        // The signature is computed from map after all fields are in, so it must stay the last
        // step; any field added later would be sent unsigned.
        caseListActivity.json.addProperty("Signature", EncryptUtil.getSign1(caseListActivity.map));
        Ion.with(caseListActivity).load(url).
                setJsonObjectBody(caseListActivity.json).
                asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // On a network error the progress dialog is closed and the list stays unchanged.
                if (e != null) {
                    DialogUtil.closeProgressDialog();
                } else {
                    int code = result.get("ErrorCode").getAsInt();
                    switch (code) {
                        case 0:
                            ToastUtils.show(caseListActivity,"修改成功");
                            if(isDegree == 2){
                                // The item is removed by reference, not by index, so the right row
                                // goes even if positions changed since the tap.
                                caseLists.remove(item);
                            }else if(isDegree == 0){
                                item.setOpennessDegree("0");
                            }else{
                                item.setOpennessDegree("1");
                            }
                            // Passing caseLists back keeps the same list and just triggers a
                            // redraw.
                            upataData(caseLists);
                            break;
                        case 1:
                            ToastUtils.show(caseListActivity, "数据加载失败");
                            break;
                        case 2:
                            ToastUtils.show(caseListActivity, "该账号已在别处登录");
                            // Code 2 clears the stored login and doctor preferences, opens the
                            // login screen and finishes the list activity.
                            Intent intent = new Intent(caseListActivity, LoginActivity.class);
                            PreferencesUtil.putPreferences("user_uid", "", caseListActivity);
                            PreferencesUtil.putPreferences("user_token", "", caseListActivity);
                            PreferencesUtil.putPreferences("user_hoscode", "", caseListActivity);
                            PreferencesUtil.putPreferences("DoctorCode", "", caseListActivity);
                            PreferencesUtil.putPreferences("DoctorName", "", caseListActivity);
                            caseListActivity.startActivity(intent);
                            caseListActivity.finish();
                            break;
                        case 3:
                            // Codes 3, 4 and -1 show the server's ErrorMessage; any other code is
                            // ignored without feedback.
                            ToastUtils.show(caseListActivity, result.get("ErrorMessage").getAsString());
                            break;
                        case 4:
                            ToastUtils.show(caseListActivity, result.get("ErrorMessage").getAsString());
                            break;
                        case -1://参数错误处理
                            ToastUtils.show(caseListActivity, result.get("ErrorMessage").getAsString());
                            break;
                    }
                }
            }
        });
    }

}
