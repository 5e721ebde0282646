/*
 * Shows a swipeable list of full-size pictures passed in the intent. Each page loads its picture
 * with Ion and closes the viewer when tapped. The title line follows the selected page's Image
 * title.
 */
package com.quasaria.eggplant.login.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.login.activity.entity.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图：look_big_image_list 为图片列表(网址或本地路径)，look_big_image_current_position 为起始下标；点击关闭
 */
public class LookBigImage extends Activity implements View.OnClickListener {
	private List<Image> list;
	private TextView tv_look_big_image_title;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_big_image);
		// A missing list becomes empty, so the pager shows no pages instead of failing.
		list = (List<Image>) getIntent().getSerializableExtra("look_big_image_list");
		if (list == null) {
			list = new ArrayList<Image>();
		}
		int position = getIntent().getIntExtra("look_big_image_current_position", 0);
		tv_look_big_image_title = (TextView) findViewById(R.id.tv_look_big_image_title);
		ViewPager vp_look_big_image = (ViewPager) findViewById(R.id.vp_look_big_image);
		vp_look_big_image.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A fresh ImageView is made per page and removed in destroyItem. isViewFromObject
				// matches a page by that same view.
				ImageView imageView = new ImageView(LookBigImage.this);
				imageView.setOnClickListener(LookBigImage.this);
				String url = list.get(position).getImageurl();
				// 本地图片路径
				if (url != null && url.startsWith("/")) {
					url = "file://" + url;
				}
				Ion.with(LookBigImage.this).load(url).withBitmap().placeholder(R.drawable.load_img)
						.error(R.drawable.load_img).intoImageView(imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		vp_look_big_image.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		// An out-of-range start position leaves page 0 showing. Its title is not set until the
		// first page change.
		if (position >= 0 && position < list.size()) {
			vp_look_big_image.setCurrentItem(position);
			showTitle(position);
		}
	}

	private void showTitle(int position) {
		tv_look_big_image_title.setText(list.get(position).getTitle());
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
