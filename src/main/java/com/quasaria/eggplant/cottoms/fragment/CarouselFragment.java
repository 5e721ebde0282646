/*
 * Shows one slide of a carousel: a title, a position counter and an image, all read from the
 * fragment's arguments. Tapping the image opens a detail screen that matches the slide's type. The
 * creator must supply an argument bundle with the keys defined below, because onActivityCreated
 * reads it without a null check.
 */
package com.quasaria.eggplant.cottoms.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.cottoms.fragment.activity.NewsDetailActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.SendCommonActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.VideoDetailActivity;

/**
 * 轮播图
 * A simple {@link Fragment} subclass.
 */
public class CarouselFragment extends Fragment {


    /**
     * These are the argument keys the creating code must use when building this fragment's bundle;
     * each value is read as a String.
     */
    public static final String FBI_DESCRIBLE = "fbi_describle";
    public static final String FBI_IMAGE_URL = "fbi_image_url";
    public static final String IMAGE_ID = "image_id";
    public static final String COUNT = "count";
    public static final String IS_NEWS_VIDEO = "is_news_video";
    public static final String CURRENT_NUMBER = "current_number";
    public static final String NEWS_INFO_ID = "news_info_id";


    private TextView tv_fragment_carousel_title;
    private TextView tv_fragment_carousel_count;
    private ImageView iv_fragment_carousel_image;
    private String title;
    private String image;
    private String is_news_video;
    private String current_number;
    private String count;
    private String image_id;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout_* attributes on the layout's root view are
        // not applied from a parent.
        return inflater.inflate(R.layout.fragment_carousel,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        title = getArguments().getString(FBI_DESCRIBLE);
        image = getArguments().getString(FBI_IMAGE_URL);
        image_id = getArguments().getString(IMAGE_ID);
        count = getArguments().getString(COUNT);
        is_news_video = getArguments().getString(IS_NEWS_VIDEO);
        current_number = getArguments().getString(CURRENT_NUMBER);


        // The views are looked up here rather than in onCreateView because getView() returns the
        // inflated layout only after onCreateView has returned.
        iv_fragment_carousel_image = (ImageView) getView().findViewById(R.id.iv_fragment_carousel_image);
        tv_fragment_carousel_title = (TextView) getView().findViewById(R.id.tv_fragment_carousel_title);
        tv_fragment_carousel_count = (TextView) getView().findViewById(R.id.tv_fragment_carousel_count);
        tv_fragment_carousel_title.setText(title);
        // An alpha of 200 out of 255 leaves the title background about 78% opaque, so the image
        // shows through behind the text.
        tv_fragment_carousel_title.getBackground().setAlpha(200);
        // The counter joins the two strings, e.g. current 2 and count 5 give "2/5"; a missing
        // value shows as "null".
        tv_fragment_carousel_count.setText(current_number+"/"+count);
        // The load_img drawable is shown while the image loads and also when loading fails.
        Ion.with(getActivity())
                .load(image)
                .withBitmap()
                .placeholder(R.drawable.load_img)
                .error(R.drawable.load_img)
                .intoImageView(iv_fragment_carousel_image);
        iv_fragment_carousel_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type match ignores case, so "news" and "NEWS" both open NewsDetailActivity.
                // A type that matches none of the three does nothing, and a missing type throws
                // NullPointerException on tap.
                if (is_news_video.equalsIgnoreCase("News")){
                    Intent intent = new Intent(getActivity(),NewsDetailActivity.class);
                    intent.putExtra("news_detail_id",image_id);
                    intent.putExtra("news_detail_title",title);
                    getActivity().startActivity(intent);
                }else if (is_news_video.equalsIgnoreCase("Video")){
                    Intent intent = new Intent(getActivity(),VideoDetailActivity.class);
                    intent.putExtra("video_detail_id",image_id);
                    intent.putExtra("video_detail_title",title);
                    getActivity().startActivity(intent);
                }else if (is_news_video.equalsIgnoreCase("CaseShare")){
                    Intent intent = new Intent(getActivity(),SendCommonActivity.class);
                    intent.putExtra("send_common_id",image_id);
                    // Case shares always open at position "0".
                    intent.putExtra("send_current_position","0");
                    getActivity().startActivity(intent);
                }

            }
        });

    }
}
