/*
 * Feeds the home screen's list with three kinds of rows, all built from one inflated layout: case
 * posts first, then news headlines, then one last row that holds a video grid. upadateData or
 * upadateData1 replace the cached lists and redraw. getView maps each position to a section, hides
 * the other two sections of the shared layout, and binds text, images and click handlers. Comment,
 * collect and avatar taps go through DownClickListener, which either opens a screen or flips the
 * local favourite state with SetStatueSuccess before getData posts the change and sets the counter
 * from the reply. Whole-row taps set the shared type field first and then call StartCase, which
 * reads it to pick the case or news screen.
 */
package com.quasaria.eggplant.cottoms.fragment.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.entity.APICommonCaseShareAttachment;
import com.quasaria.eggplant.base.entity.CaseShareEntity;
import com.quasaria.eggplant.base.entity.NewsEntity;
import com.quasaria.eggplant.base.entity.VideoEntity;
import com.quasaria.eggplant.base.fragment.NewHomeCaseGridViewAdapter;
import com.quasaria.eggplant.base.fragment.NewHomeVideoGridViewAdapter;
import com.quasaria.eggplant.cottoms.fragment.activity.NewsDetailActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.SendCommonActivity;
import com.quasaria.eggplant.main.activity.MainActivity;
import com.quasaria.eggplant.messageinfo.activity.MessageDoctorActivity;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.NoScrollView;
import com.quasaria.eggplant.util.ShareSdkUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.view.RoundedImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter needs a MainActivity rather than any Context, because getData calls initjson on it
 * and fills its map and json fields for each request.
 */
public class NewHomeAdapter extends BaseAdapter {

    /**
     * News rows, shown after all case rows. getView indexes this list with position minus
     * caseLists.size().
     */
    private List<NewsEntity> NewsList = new ArrayList<>();
    /**
     * Videos for the single last row. Its size only decides whether that row shows anything,
     * because getCount always reserves one row for it.
     */
    public List<VideoEntity> VideoList = new ArrayList<>();
    /**
     * Case rows, shown first at positions 0 to caseLists.size() - 1. SetStatueSuccess and getData
     * change its entries in place, so favourite state and counts survive later binds.
     */
    private List<CaseShareEntity> caseLists = new ArrayList<>();
    /**
     * Attachment lists per case, read with the same position as caseLists. When it is non-empty,
     * it replaces each case's own getAttachmentList as the source for the image grid and for
     * hiding the image area, so its order must match caseLists.
     */
    private List<List<APICommonCaseShareAttachment>> listFinal = new ArrayList<>();
    private MainActivity context;
    /**
     * width and heigh are only passed on to the case and video grid adapters.
     */
    int width;
    int heigh;
    /**
     * Set by a whole-row click just before StartCase runs: 1 for a case row, 2 for a news row.
     * StartCase reads it, so the assignment has to come first.
     */
    int type = 1;

    public NewHomeAdapter(MainActivity context, int width, int heigh) {
        super();
        this.context = context;
        this.width = width;
        this.heigh = heigh;
    }


    /**
     * Replaces the three lists with the given contents and redraws. listFinal is not touched, so
     * attachment lists from an earlier upadateData1 call keep driving the image grids after this
     * call.
     */
    public void upadateData(List<CaseShareEntity> caseList, List<NewsEntity> NewsList, List<VideoEntity> VideoList) {
        this.caseLists.clear();
        this.NewsList.clear();
        this.VideoList.clear();
        this.caseLists.addAll(caseList);
        this.NewsList.addAll(NewsList);
        this.VideoList.addAll(VideoList);
        notifyDataSetChanged();
    }

    /**
     * Works like upadateData but also replaces listFinal. Passing an empty listFinal makes each
     * case fall back to its own attachment list.
     */
    public void upadateData1(List<CaseShareEntity> caseList, List<NewsEntity> NewsList, List<VideoEntity> VideoList,
                             List<List<APICommonCaseShareAttachment>> listFinal) {
        this.caseLists.clear();
        this.NewsList.clear();
        this.VideoList.clear();
        this.listFinal.clear();
        this.caseLists.addAll(caseList);
        this.NewsList.addAll(NewsList);
        this.VideoList.addAll(VideoList);
        this.listFinal.addAll(listFinal);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One row per case and per news item, plus one row for the video section, counted even
        // when VideoList is empty. Example: 3 cases and 2 news give 6 rows: positions 0 to 2 are
        // cases, 3 and 4 are news, 5 is the video row.
        return NewsList.size()+caseLists.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Every row inflates the same layout holding the case, news and video sections. Each bind
        // below must therefore set the visibility of all three, since a recycled view keeps
        // whatever its previous position left.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_newhome_bl, null);
            viewHolder = new ViewHolder();
            viewHolder.headline_selection = (LinearLayout) convertView.findViewById(R.id.headline_selection);
            viewHolder.headline_selection_img = (ImageView) convertView.findViewById(R.id.iv_adapter_newhome_tt_image);
            viewHolder.headline_selection_title_text = (TextView) convertView.findViewById(R.id.tv_adapter_newhome_tt_desc);
            viewHolder.headline_selection_click_time = (TextView) convertView.findViewById(R.id.headline_item_click_time);
            viewHolder.tv_newhome_item_bl_title = (TextView) convertView.findViewById(R.id.tv_newhome_item_bl_title);
            viewHolder.ll_adapter_item_newhome_tt_title = (LinearLayout) convertView.findViewById(R.id.ll_adapter_item_newhome_tt_title);
            viewHolder.headline_selection_collect_layout = (LinearLayout) convertView.findViewById(R.id.headline_collection_img);                                                                                 //头条收藏
            viewHolder.headline_selection_collect_amount = (TextView) convertView.findViewById(R.id.tv_adapter_newhome_tt_costtoms_collect);                                                                      //被收藏的数量
            viewHolder.headline_selection_collect_img = (ImageView) convertView.findViewById(R.id.iv_adapter_newhome_tt_collect);                                                                                 //收藏图标
            viewHolder.headline_selection_comment_layout = (LinearLayout) convertView.findViewById(R.id.headline_comment_img);                                                                                   //头条评论
            viewHolder.headline_selection_comment_amount = (TextView) convertView.findViewById(R.id.tv_adapter_newhome_tt_common);                                                                               //头条评论的数量
            viewHolder.headline_selection_comment_img = (ImageView) convertView.findViewById(R.id.iv_adapter_newhome_tt_costtoms);                                                                               //头条评论图标
            viewHolder.headline_click_share_layout = (LinearLayout) convertView.findViewById(R.id.headline_click_share_layout);                                                                                  //头条分享

            viewHolder.case_comment_layout = (LinearLayout) convertView.findViewById(R.id.ll_adapter_newhome_costtoms);                                                                                            //评论布局
            viewHolder.iv_adapter_newhome_costtoms_common = (ImageView) convertView.findViewById(R.id.iv_adapter_newhome_costtoms_common);                                                                       //评论图片
            viewHolder.tv_adapter_newhome_common = (TextView) convertView.findViewById(R.id.tv_adapter_newhome_common);                                                                                         //评论数量
            viewHolder.case_collect_layout = (LinearLayout) convertView.findViewById(R.id.ll_adapter_newhome_collect);                                                                                          //收藏布局
            viewHolder.iv_adapter_newhome_collect = (ImageView) convertView.findViewById(R.id.iv_adapter_newhome_collect);                                                                                       //收藏图片
            viewHolder.tv_adapter_costtoms_collect = (TextView) convertView.findViewById(R.id.tv_adapter_costtoms_collect);                                                                                      //收藏数量
            viewHolder.case_share_layout = (RelativeLayout) convertView.findViewById(R.id.case_share_layout);                                                                                            //分享布局

            viewHolder.case_scrollview_view = (NoScrollView) convertView.findViewById(R.id.gridView_case_selection);                                                                                     //图片滑动控件
            viewHolder.case_sekection_all_layout = (LinearLayout) convertView.findViewById(R.id.ll_adapter_newhome_bl);                                                                                 //病例总布局
            viewHolder.case_selection_img_layout = (LinearLayout) convertView.findViewById(R.id.ll_adapter_newhome_showimage);                                                                          //图片布局

            viewHolder.iv_adapter_newhome_head_photo = (RoundedImageView) convertView.findViewById(R.id.iv_adapter_newhome_head_photo);                                                                  //病例头像

            viewHolder.tv_adapter_newhome_user_name = (TextView) convertView.findViewById(R.id.tv_adapter_newhome_user_name);                                                                            //病例名字
            viewHolder.tv_adapter_newhome_host_name = (TextView) convertView.findViewById(R.id.tv_adapter_newhome_host_name);                                                                            //医院名字
            viewHolder.tv_adapter_newhome_time = (TextView) convertView.findViewById(R.id.tv_adapter_newhome_time);                                                                                      //创建时间
            viewHolder.tv_adapter_newhome_head_title = (TextView) convertView.findViewById(R.id.tv_adapter_newhome_head_title);                                                                          //病例标题
            viewHolder.tv_adapter_newhome_head_context = (TextView) convertView.findViewById(R.id.tv_adapter_newhome_head_context);                                                                      //病例内容
            viewHolder.ll_adapter_item_newhome_title = (LinearLayout) convertView.findViewById(R.id.ll_adapter_item_newhome_title_care);

            viewHolder.video_scrollview_layout = (LinearLayout) convertView.findViewById(R.id.video_scrollview_layout); //视频滚动布局
            viewHolder.video_all_layout = (LinearLayout) convertView.findViewById(R.id.video_all_layout);               //视频的整个布局
            viewHolder.ll_adapter_item_newhome_video_title = (LinearLayout) convertView.findViewById(R.id.ll_adapter_item_newhome_video_title);                                                                    //视频标题栏
            viewHolder.video_scrollview_view = (NoScrollView) convertView.findViewById(R.id.gridView_video_selection);                                                                                    //视频滑动控件
            viewHolder.layout_end_gray_item_line = (LinearLayout) convertView.findViewById(R.id.layout_end_gray_item_line);

            // The video grid adapter is made once per inflated row and kept in the holder. Later
            // binds of the video row only hand it data.
            viewHolder.video_scrollview_adapter = new NewHomeVideoGridViewAdapter(context, width, heigh);
            viewHolder.video_scrollview_view.setAdapter(viewHolder.video_scrollview_adapter);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The section follows from the position: below caseLists.size() it is a case row, the next
        // NewsList.size() positions are news rows, and the one remaining position is the video
        // row.
        if (position < caseLists.size()) {

            viewHolder.case_sekection_all_layout.setVisibility(View.VISIBLE);                             //打开病例总布局
            viewHolder.headline_selection.setVisibility(View.GONE);                                       //关闭头条总布局
            viewHolder.video_all_layout.setVisibility(View.GONE);                                         //关闭视频总布局
            // Only the first case row shows the section title bar. The gray divider stays hidden
            // on every case row.
            if (position > 0) {
                viewHolder.ll_adapter_item_newhome_title.setVisibility(View.GONE);    //标题栏
                viewHolder.layout_end_gray_item_line.setVisibility(View.GONE); //视频行结束下面的条行灰色
            } else {
                viewHolder.ll_adapter_item_newhome_title.setVisibility(View.VISIBLE);
                viewHolder.layout_end_gray_item_line.setVisibility(View.GONE); //视频行结束下面的条行灰色

            }

            // A new grid adapter is built on every bind, so the image strip matches the current
            // position even in a recycled row. When listFinal is non-empty it is indexed by the
            // same position as caseLists.
            if (listFinal.size() != 0) {
                viewHolder.case_scrollview_adapter = new NewHomeCaseGridViewAdapter(context, width, heigh, listFinal.get(position));         //图片布局滑动控件
            } else {
                viewHolder.case_scrollview_adapter = new NewHomeCaseGridViewAdapter(context, width, heigh, caseLists.get(position).getAttachmentList());         //图片布局滑动控件
            }
            viewHolder.case_scrollview_view.setAdapter(viewHolder.case_scrollview_adapter);

            // The image area is hidden when the attachment list is empty. It uses the same source,
            // listFinal or the case's own list, as the adapter above.
            if (listFinal.size() != 0) {
                if (listFinal.get(position).size() == 0) {
                    viewHolder.case_selection_img_layout.setVisibility(View.GONE);                                //关闭图片布局
                } else {
                    viewHolder.case_selection_img_layout.setVisibility(View.VISIBLE);                                //打开图片布局
                }
            } else {
                if (caseLists.get(position).getAttachmentList().size() == 0) {
                    viewHolder.case_selection_img_layout.setVisibility(View.GONE);                                //关闭图片布局
                } else {
                    viewHolder.case_selection_img_layout.setVisibility(View.VISIBLE);                                //打开图片布局
                }
            }


            // The URL is stored as the image view's tag and the default head image is shown before
            // the async load starts, so a recycled row never keeps the previous author's picture
            // while loading.
            final ViewHolder holder = viewHolder;
            final String headUrl = caseLists.get(position).AuthorHeadImageUrl;
            holder.iv_adapter_newhome_head_photo.setTag(headUrl);
            holder.iv_adapter_newhome_head_photo.setImageResource(R.mipmap.iv_my_fragment_default_head);
            //加载图片
            if (caseLists.get(position).AuthorHeadImageUrl != null) {
                Ion.with(context)
                        .load(caseLists.get(position).AuthorHeadImageUrl)
                        .asBitmap()
                        .setCallback(new FutureCallback<Bitmap>() {

                            @Override
                            public void onCompleted(Exception e, Bitmap bitmap) {
                                // The bitmap is applied only if the tag still equals the URL this
                                // bind asked for. If the row was rebound to another case before
                                // the download finished, the tag differs and the late bitmap is
                                // dropped.
                                if (bitmap != null && headUrl.equals(holder.iv_adapter_newhome_head_photo.getTag())) {
                                    holder.iv_adapter_newhome_head_photo.setImageBitmap(bitmap);
                                    holder.iv_adapter_newhome_head_photo.addTile("");
                                }
                            }
                        });

            } else {
                // Without a head image URL, no load is made and the view gets a tile built from
                // the author name and Eggplant.BACK_COLOCK.
                viewHolder.iv_adapter_newhome_head_photo.addTile(caseLists.get(position).AuthorName, Eggplant.BACK_COLOCK);
            }
            viewHolder.tv_adapter_newhome_user_name.setText(caseLists.get(position).AuthorName);
            viewHolder.tv_adapter_newhome_host_name.setText(caseLists.get(position).HospitalName);
            viewHolder.tv_adapter_newhome_head_title.setText(caseLists.get(position).Title);
            viewHolder.tv_adapter_newhome_head_context.setText(caseLists.get(position).Description);
            viewHolder.tv_adapter_newhome_common.setText(caseLists.get(position).CommentCount);
            viewHolder.tv_adapter_costtoms_collect.setText(caseLists.get(position).FavoriteCount);
            // The time field keeps its space but is never visible on case rows.
            viewHolder.tv_adapter_newhome_time.setVisibility(View.INVISIBLE);

            // IsFavorite is a numeric string. "0" shows the outline icon and a grey count; any
            // other number shows the pressed icon and a color_zhise count. A non-numeric value
            // makes Integer.valueOf throw NumberFormatException.
            if (Integer.valueOf(caseLists.get(position).IsFavorite) == 0) {
                viewHolder.iv_adapter_newhome_collect.setImageResource(R.mipmap.collect_before);
                viewHolder.tv_adapter_costtoms_collect.setTextColor(context.getResources().getColor(R.color.color_grey));
            } else {
                viewHolder.iv_adapter_newhome_collect.setImageResource(R.mipmap.collect_pressed_after);
                viewHolder.tv_adapter_costtoms_collect.setTextColor(context.getResources().getColor(R.color.color_zhise));
            }

            // All three areas share one listener class, which tells them apart by the clicked
            // view's id. newsEntity is null here, which sends it down the case branch, and
            // position is the index in caseLists.
            viewHolder.case_comment_layout.setOnClickListener(new DownClickListener(viewHolder, null, caseLists.get(position), position));
            viewHolder.case_collect_layout.setOnClickListener(new DownClickListener(viewHolder, null, caseLists.get(position), position));
            viewHolder.iv_adapter_newhome_head_photo.setOnClickListener(new DownClickListener(viewHolder, null, caseLists.get(position), position));

            viewHolder.case_share_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Descriptions longer than 100 characters are cut to their first 100
                    // characters before Html.fromHtml strips the markup. In both branches the
                    // share link built from the case Id is added to the end of the text. Example:
                    // a 250-character description shares characters 0 to 99 plus the link.
                    if (caseLists.get(position).Description.length() > 100) {
                        ShareSdkUtil.share(context, caseLists.get(position).Title, "http://app.example/Share/" + caseLists.get(position).Id, Html.fromHtml(caseLists.get(position).Description.substring(0, 100)).toString() + "http://app.example/Share/" + caseLists.get(position).Id, context.getString(R.string.app_name));
                    } else {
                        ShareSdkUtil.share(context, caseLists.get(position).Title, "http://app.example/Share/" + caseLists.get(position).Id, Html.fromHtml(caseLists.get(position).Description).toString() + "http://app.example/Share/" + caseLists.get(position).Id, context.getString(R.string.app_name));
                    }
                }
            });

            viewHolder.case_sekection_all_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    type = 1;
                    // Case rows pass an empty title and description. StartCase adds the favourite
                    // and head image extras only when neither of those two values is an empty
                    // string.
                    StartCase(caseLists.get(position).Id, position, caseLists.get(position).IsFavorite, caseLists.get(position).AuthorHeadImageUrl, "", "");
                }
            });

        } else if (position >= caseLists.size() && position < caseLists.size() + NewsList.size()) {
            // News rows. The index into NewsList is position minus caseLists.size(), so with 3
            // cases, position 4 binds NewsList.get(1).
            viewHolder.headline_selection.setVisibility(View.VISIBLE);                                    //打开头条总布局
            viewHolder.case_sekection_all_layout.setVisibility(View.GONE);                                //关闭病例的总布局
            viewHolder.video_all_layout.setVisibility(View.GONE);                                         //关闭视频总布局

            // The title bar shows only on the first news row, where position equals
            // caseLists.size(). Case 0 is reached only when there are no cases; it shows the title
            // bar but leaves the gray divider as it was. The default branch sets both.
            switch (position) {
                case 0:
                    viewHolder.ll_adapter_item_newhome_tt_title.setVisibility(View.VISIBLE); //标题栏
                    break;
                default:
                    if (position == caseLists.size()) {
                        viewHolder.ll_adapter_item_newhome_tt_title.setVisibility(View.VISIBLE); //标题栏
                        viewHolder.layout_end_gray_item_line.setVisibility(View.VISIBLE); //视频行结束下面的条行灰色
                    } else {
                        viewHolder.ll_adapter_item_newhome_tt_title.setVisibility(View.GONE); //标题栏
                        viewHolder.layout_end_gray_item_line.setVisibility(View.GONE); //视频行结束下面的条行灰色
                    }
                    break;
            }
            //加载数据文本
            viewHolder.tv_adapter_newhome_common.setText(NewsList.get(position - caseLists.size()).FriendlyComments);
            viewHolder.tv_adapter_costtoms_collect.setText(NewsList.get(position - caseLists.size()).FriendlyFavorites);
            viewHolder.headline_selection_title_text.setText(NewsList.get(position - caseLists.size()).Title);
            viewHolder.headline_selection_click_time.setVisibility(View.INVISIBLE);
            //加载图片
            Ion.with(context).load(NewsList.get(position - caseLists.size()).CoverImage).withBitmap()
                    .placeholder(R.drawable.load_img).error(R.drawable.load_img).intoImageView(viewHolder.headline_selection_img);
            //判断评论的信息的不为空
            if (null != NewsList.get(position - caseLists.size()).FriendlyComments && !"".equals(NewsList.get(position - caseLists.size()).FriendlyComments)) {
                // A null or empty FriendlyComments shows "0" instead of a blank count.
                viewHolder.headline_selection_comment_amount.setText(NewsList.get(position - caseLists.size()).FriendlyComments);
            } else {
                viewHolder.headline_selection_comment_amount.setText("0");
            }

            //判断被收藏的数量不为空
            if (null != NewsList.get(position - caseLists.size()).FriendlyFavorites && !"".equals(NewsList.get(position - caseLists.size()).FriendlyFavorites)) {
                // Same rule for the favourite count: null or empty shows "0".
                viewHolder.headline_selection_collect_amount.setText(NewsList.get(position - caseLists.size()).FriendlyFavorites);
            } else {
                viewHolder.headline_selection_collect_amount.setText("0");
            }

            //判断当前的头条是否被收藏
            if (Integer.valueOf(NewsList.get(position - caseLists.size()).IsFavorite) == 0) {
                // As for cases, "0" means not collected, but here only the icon changes and the
                // count color is left alone.
                viewHolder.headline_selection_collect_img.setImageResource(R.mipmap.collect_before);
            } else {
                viewHolder.headline_selection_collect_img.setImageResource(R.mipmap.collect_pressed_after);
            }

            // Here the listener gets a news entity and a null case entity. position is already the
            // index in NewsList, which SetStatueSuccess and getData rely on.
            viewHolder.headline_selection_comment_layout.setOnClickListener(new DownClickListener(viewHolder, NewsList.get(position - caseLists.size()), null, (position - caseLists.size())));
            viewHolder.headline_selection_collect_layout.setOnClickListener(new DownClickListener(viewHolder, NewsList.get(position - caseLists.size()), null, (position - caseLists.size())));


            viewHolder.headline_click_share_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // News shares the whole Content with the markup stripped, without the
                    // 100-character cut used for cases and without adding the link to the text.
                    ShareSdkUtil.share(context, NewsList.get(position - caseLists.size()).Title, "http://app.example/ShareNews/" + NewsList.get(position - caseLists.size()).NewsId, Html.fromHtml(NewsList.get(position - caseLists.size()).Content).toString(), context.getString(R.string.app_name));
                }
            });

            viewHolder.headline_selection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For news, NewsId is the objectId, and the ID field travels in StartCase's
                    // AuthorHeadimageUrl parameter, where it becomes the "news_id" extra.
                    type = 2;
                    StartCase(NewsList.get(position - caseLists.size()).NewsId, (position - caseLists.size()), NewsList.get(position - caseLists.size()).getIsFavorite(), NewsList.get(position - caseLists.size()).ID, NewsList.get(position - caseLists.size()).Title, NewsList.get(position - caseLists.size()).Content);
                }
            });

        } else {
            // With no videos the trailing row still exists, but its case, news and video sections
            // and the video title bar are all hidden.
            if (VideoList.size() == 0) {
                viewHolder.video_all_layout.setVisibility(View.GONE);
                viewHolder.case_sekection_all_layout.setVisibility(View.GONE);
                viewHolder.headline_selection.setVisibility(View.GONE);
                viewHolder.ll_adapter_item_newhome_video_title.setVisibility(View.GONE);

            } else {
                viewHolder.layout_end_gray_item_line.setVisibility(View.VISIBLE); //视频行结束下面的条行灰色
                viewHolder.video_all_layout.setVisibility(View.VISIBLE);
                viewHolder.case_sekection_all_layout.setVisibility(View.GONE);
                viewHolder.headline_selection.setVisibility(View.GONE);
                viewHolder.ll_adapter_item_newhome_video_title.setVisibility(View.VISIBLE);         //视频标题
                // The whole VideoList goes to the holder's video grid adapter through addrest on
                // each bind of this row.
                viewHolder.video_scrollview_adapter.addrest(VideoList);
            }

        }
        return convertView;
    }

    /**
     * Callback an owner can register through setOnClickListener; it is kept in refreshListData.
     */
    public interface RefreshListData {
        public void RefreshListDataToAdapter();
    }

    public RefreshListData refreshListData;

    /**
     * Despite its name, this registers a RefreshListData, not a view click listener.
     */
    public void setOnClickListener(RefreshListData refreshListData) {
        this.refreshListData = refreshListData;
    }

    /**
     * Caches the views of one inflated row, so findViewById runs only when a row is first
     * inflated. It holds the views of all three sections because every row uses the same layout.
     */
    class ViewHolder {

        //头条滚动的总布局
        LinearLayout headline_selection;
        //头条的整个的标题布局
        LinearLayout ll_adapter_item_newhome_tt_title;
        //头条的标题图片
        ImageView headline_selection_img;
        //头条的文章的标题
        TextView headline_selection_title_text;
        //头条的阅读时间
        TextView headline_selection_click_time;
        //头条收藏的布局
        LinearLayout headline_selection_collect_layout;
        //头条收藏的说明文本内容
        TextView headline_selection_collect_amount;
        //头条收藏的图片
        ImageView headline_selection_collect_img;
        //头条评论的布局
        LinearLayout headline_selection_comment_layout;
        //头条评论说明文本
        TextView headline_selection_comment_amount;
        //头条评论的图片
        ImageView headline_selection_comment_img;
        //头条的分享布局
        LinearLayout headline_click_share_layout;


        //标题的总布局
        LinearLayout ll_adapter_item_newhome_title;
        //病例布局滑动控件
        NoScrollView case_scrollview_view;
        //病例的总的布局
        LinearLayout case_sekection_all_layout;
        //图片布局
        LinearLayout case_selection_img_layout;
        //当前病例头像
        RoundedImageView iv_adapter_newhome_head_photo;


        //当前病例名字及时间
        TextView tv_adapter_newhome_user_name, tv_adapter_newhome_host_name, tv_adapter_newhome_time;

        TextView tv_newhome_item_bl_title;

        //HomeCase标题
        TextView tv_adapter_newhome_head_title;

        //HomeCase首页内容
        TextView tv_adapter_newhome_head_context;


        //评论布局
        LinearLayout case_comment_layout;
        //评论图片
        ImageView iv_adapter_newhome_costtoms_common;
        //评论数量
        TextView tv_adapter_newhome_common;

        //收藏布局
        LinearLayout case_collect_layout;
        //收藏图片
        ImageView iv_adapter_newhome_collect;
        //收藏数量
        TextView tv_adapter_costtoms_collect;
        //分享布局
        RelativeLayout case_share_layout;


        //病例图片滑动空间适配器
        NewHomeCaseGridViewAdapter case_scrollview_adapter;

        //case滚动控件
        ScrollView gridviewCaseSelection;

        //视频滚动适配器
        NewHomeVideoGridViewAdapter video_scrollview_adapter;
        //视频滚动控件
        NoScrollView video_scrollview_view;
        //视频滚动布局
        LinearLayout video_scrollview_layout;
        //视频整个的布局
        LinearLayout video_all_layout;
        //视频标题栏
        LinearLayout ll_adapter_item_newhome_video_title;
        //视频行结束下面的条行灰色
        LinearLayout layout_end_gray_item_line;


    }


    /**
     * Handles the small action areas of case and news rows. At every construction in getView
     * exactly one of newsEntity and caseEntity is non-null, and that choice picks the branch in
     * onClick; inside a branch, the clicked view's id picks the action.
     */
    class DownClickListener implements View.OnClickListener {
        ViewHolder viewHolder;
        NewsEntity newsEntity;
        CaseShareEntity caseEntity;
        int position;

        /**
         * position is an index into caseLists for a case and into NewsList for a news item, never
         * the raw list position.
         */
        public DownClickListener(ViewHolder viewHolder, NewsEntity newsEntity, CaseShareEntity caseEntity, int position) {
            this.viewHolder = viewHolder;
            this.caseEntity = caseEntity;
            this.newsEntity = newsEntity;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The progress dialog is shown for every click handled here. The collect path closes
            // it through getData's callback, and the other paths close it after starting a screen.
            DialogUtil.showProgressDialog(context);
            if (caseEntity != null) {
                // The favourite state is parsed at click time from the entity captured when the
                // row was bound.
                int IsFavorite = Integer.valueOf(caseEntity.IsFavorite);
                String url = "";
                switch (v.getId()) {
                    case R.id.ll_adapter_newhome_costtoms:
                        Intent intent = new Intent(context, SendCommonActivity.class);                                        //评论，进去编辑界面
                        intent.putExtra("send_common_id", caseEntity.Id);
                        // The comment area opens the edit screen with position "2", while a
                        // whole-row click through StartCase sends "0".
                        intent.putExtra("send_current_position", "2");
                        context.startActivity(intent);
                        DialogUtil.closeProgressDialog();

                        break;
                    case R.id.ll_adapter_newhome_collect:
                        // The endpoint follows the state before the click: 0 creates a favourite,
                        // any other value deletes it.
                        if (IsFavorite == 0) {
                            url = "/CaseShare/CreateFavorite";
                        } else {
                            url = "/CaseShare/DelFavorite";
                        }
                        // The icon and color flip before the request is sent, so the change shows
                        // at once; getData later sets the count from the reply. Tag 2 tells
                        // getData this is a case and to send Id.
                        SetStatueSuccess(null, caseEntity, 4, position, IsFavorite, viewHolder.iv_adapter_newhome_collect, viewHolder.tv_adapter_costtoms_collect);
                        getData(2, "", caseEntity.Id, url, IsFavorite, viewHolder.iv_adapter_newhome_collect, viewHolder.tv_adapter_costtoms_collect, position);
                        break;

                    // The avatar opens the author's page, keyed by AuthorCode.
                    case R.id.iv_adapter_newhome_head_photo:
                        Intent it = new Intent(context, MessageDoctorActivity.class);               //点击头像，进入医生界面
                        it.putExtra("workcode", caseEntity.AuthorCode);
                        context.startActivity(it);
                        DialogUtil.closeProgressDialog();

                        break;
                    default:
                        break;
                }
            } else if (newsEntity != null) {
                // Same parsing as for cases, from the news entity captured at bind time.
                int IsFavorite = Integer.valueOf(newsEntity.IsFavorite);
                String url = "";
                switch (v.getId()) {
                    // The news comment area opens the detail screen with both ID and NewsId. A
                    // whole-row click through StartCase also sends the title, content and
                    // favourite state.
                    case R.id.headline_comment_img:
                        Intent intent = new Intent(context, NewsDetailActivity.class);                                        //进入头条详情界面
                        intent.putExtra("news_id", newsEntity.ID);
                        intent.putExtra("news_detail_id", newsEntity.NewsId);
                        context.startActivity(intent);
                        DialogUtil.closeProgressDialog();

                        break;
                    // News uses its own create and delete paths, chosen by the state before the
                    // click.
                    case R.id.headline_collection_img:
                        if (IsFavorite == 0) {
                            url = "/News/CreateFavorite";
                        } else {
                            url = "/News/DelFavorite";
                        }
                        // Tag 4 makes getData send NewsId filled from the entity's ID field.
                        SetStatueSuccess(newsEntity, null, 4, position, IsFavorite, viewHolder.headline_selection_collect_img, viewHolder.headline_selection_collect_amount);
                        getData(4, newsEntity.ID, "", url, IsFavorite, viewHolder.headline_selection_collect_img, viewHolder.headline_selection_collect_amount, position);
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Flips the local favourite state of one row. From 0 it stores "1" and shows the pressed icon
     * with color_zhise text; from 1 it stores "0" and shows the outline icon with grey text. The
     * non-null entity only chooses the list: position indexes NewsList for news and caseLists for
     * cases. Any IsFavorite other than 0 or 1 changes nothing.
     */
    public void SetStatueSuccess(NewsEntity newsEntity, CaseShareEntity caseEntity, int tag, int position, int IsFavorite, ImageView imageView, TextView textView) {
        if (IsFavorite == 0) {
            if (newsEntity != null) {
                NewsList.get(position).setIsFavorite("1");
                imageView.setImageResource(R.mipmap.collect_pressed_after);
                textView.setTextColor(context.getResources().getColor(R.color.color_zhise));
            } else if (caseEntity != null) {
                caseLists.get(position).setIsFavorite("1");
                imageView.setImageResource(R.mipmap.collect_pressed_after);
                textView.setTextColor(context.getResources().getColor(R.color.color_zhise));
            }
        } else if (IsFavorite == 1) {
            if (newsEntity != null) {
                NewsList.get(position).setIsFavorite("0");
                imageView.setImageResource(R.mipmap.collect_before);
                textView.setTextColor(context.getResources().getColor(R.color.color_grey));
            } else if (caseEntity != null) {
                caseLists.get(position).setIsFavorite("0");
                imageView.setImageResource(R.mipmap.collect_before);
                textView.setTextColor(context.getResources().getColor(R.color.color_grey));
            }
        }
    }

    /**
     * Posts a favourite create or delete request. Tag 2 means a case and sends Id; any other tag
     * means news and sends ID under the key NewsId. Iscoloct is the state before the click and
     * decides whether the shown count goes down or up.
     */
    public void getData(final int tag, final String ID, String Id, String url, final int Iscoloct, final ImageView imageView, final TextView textView, final int position) {
        context.initjson();
        // The same key goes into both map and json, and it must be in map before the signature
        // line below reads map.
        if (tag == 2) {
            context.map.put("Id", Id);
        } else {
            context.map.put("NewsId", ID);
        }
        if (tag == 2) {
            context.json.addProperty("Id", Id);
        } else {
            context.json.addProperty("NewsId", ID);
        }

        // The Signature is computed from map, while json is the body that is sent, so both must
        // hold the same key by this point.
        context.json.addProperty("Signature", EncryptUtil.getSign1(context.map));
        // The path chosen in DownClickListener is added to the base API address. Ion posts json as
        // the body and parses the reply as a JSON object.
        Ion.with(context)
                .load("https://openapi.example/1.4.2/api" + url)
                .setJsonObjectBody(context.json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // On a network or parse error, only the progress dialog is closed and
                        // nothing else changes.
                        if (e != null) {
                            DialogUtil.closeProgressDialog();
                            return;
                        }
                        // ErrorCode selects the outcome: 0 is success; -1, 1, 3 and 4 show the
                        // server's ErrorMessage as a toast; 2 only closes the dialog.
                        int code = result.get("ErrorCode").getAsInt();
                        Log.d("result", result + "");
                        switch (code) {
                            case -1:
                                DialogUtil.closeProgressDialog();
                                ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                break;
                            case 0:
                                DialogUtil.closeProgressDialog();
                                if (tag == 2) {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<CaseShareEntity>() {
                                    }.getType();
                                    // The reply is parsed into a CaseShareEntity and its
                                    // FavoriteCount is shown, but the branch below replaces that
                                    // text with a locally computed count whenever Iscoloct is 0 or
                                    // 1.
                                    CaseShareEntity caseEntity = gson.fromJson(result, type);
                                    String favoriteCount = caseEntity.FavoriteCount;
                                    textView.setText(favoriteCount);
                                    // The new count comes from the cached FavoriteCount, minus 1
                                    // when removing and plus 1 when adding, and is written back so
                                    // later binds show it. Example: a cached "7" with Iscoloct 0
                                    // gives 8, stored as "8" and shown.
                                    if (Iscoloct == 1) {
                                        int Count = Integer.valueOf(caseLists.get(position).FavoriteCount) - 1;
                                        caseLists.get(position).setFavoriteCount("" + Count);
                                        textView.setText(Count + "");
                                    } else if (Iscoloct == 0) {
                                        int Count = Integer.valueOf(caseLists.get(position).FavoriteCount) + 1;
                                        caseLists.get(position).setFavoriteCount("" + Count);
                                        textView.setText(Count + "");
                                    }
                                } else {
                                    // For news, the count is not written back to NewsList. Removal
                                    // shows FriendlyFavorites unchanged, and adding shows
                                    // FriendlyFavorites + 1. A null or empty FriendlyFavorites
                                    // counts as 0, as getView shows it.
                                    if (Iscoloct == 1) {
                                        textView.setText(NewsAdapter.parseCount(NewsList.get(position).FriendlyFavorites) + "");
                                    } else if (Iscoloct == 0) {
                                        int Count = NewsAdapter.parseCount(NewsList.get(position).FriendlyFavorites) + 1;
                                        textView.setText(Count + "");
                                    }
                                }
                                DialogUtil.closeProgressDialog();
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
                });

    }

    /**
     * Opens the screen for a whole-row click, choosing it by the type field that the row's click
     * handler set just before this call.
     */
    public void StartCase(String objectId, int position, String IsFavorite, String AuthorHeadimageUrl, String title, String description) {
        if (type == 1) {
            Intent intent = new Intent(context, SendCommonActivity.class);                                        //评论，进去编辑界面
            intent.putExtra("send_common_id", objectId);
            intent.putExtra("send_current_position", "0");
            // "".equals is false for null, so a null favourite state or image URL still passes
            // this check and is put as an extra.
            if (!"".equals(IsFavorite) && !"".equals(AuthorHeadimageUrl)) {
                intent.putExtra("send_common_coloct", IsFavorite);
                intent.putExtra("send_headimage", AuthorHeadimageUrl);
            }
            context.startActivity(intent);
        } else if (type == 2) {
            Intent intent = new Intent(context, NewsDetailActivity.class);                                        //进入头条详情界面
            intent.putExtra("news_detail_id", objectId);
            intent.putExtra("news_detail_title", title);
            intent.putExtra("news_detail_deptionscri", description);
            // For news rows this parameter holds the news ID, not an image URL.
            intent.putExtra("news_id", AuthorHeadimageUrl);
            intent.putExtra("new_is+colloct", IsFavorite);
            context.startActivity(intent);
        }
    }


}
