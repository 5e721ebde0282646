/*
 * Shows one carousel page built from fragment arguments: an image URL, a file name (image_id), a
 * kind and the target's details. When a file of that name in the app's image directory decodes, it
 * is shown directly. Otherwise Ion loads the URL into the view and also writes it to that file, so
 * a later creation of the page can use the saved copy. A tap opens the news, video or case-share
 * screen chosen by the kind string.
 */
package com.quasaria.eggplant.base.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.cottoms.fragment.activity.NewsDetailActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.SendCommonActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.VideoDetailActivity;

import java.io.File;

public class NewHomeViewPagerFragment extends Fragment {
	private String is_news_video;
	private String current_number;
	private String title;
	private String id;
	private String description;
	private String image_id;


	/**
	 * Argument keys that whoever creates this fragment must put in its Bundle; each one is read
	 * back as a String in onActivityCreated.
	 */
	public static final String ID = "id";
	public static final String IMAGE_ID = "image_id";
	private String image;
	public static final String FBI_IMAGE_URL = "fbi_image_url";
	public static final  String CURRENT_NUMBER = "current_number";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String IS_NEWS_VIDEO = "is_news_video";
	public static final String NEWS_INFO_ID = "news_info_id";
	private ImageView iv_fragment_carousel_image;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the container is not used to resolve the root's layout
		// parameters.
		return inflater.inflate(R.layout.fragment_firstpage_title, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Eggplant.getBaseDir();
		// Arguments must have been set before the fragment is shown; with no Bundle, getArguments
		// returns null and this line throws.
		is_news_video = this.getArguments().getString(IS_NEWS_VIDEO);
		image_id = this.getArguments().getString(IMAGE_ID);

		image = this.getArguments().getString(FBI_IMAGE_URL);
		current_number = this.getArguments().getString(CURRENT_NUMBER);

		title = this.getArguments().getString(TITLE);

		id =  this.getArguments().getString(ID);
		description = this.getArguments().getString(DESCRIPTION);
		// getView is only non-null once onCreateView has returned, which is why the image is
		// looked up here.
		iv_fragment_carousel_image = (ImageView) getView().findViewById(R.id.head_viewpager_img_first);
		// A null result means storage is not mounted, the file is absent or it cannot be decoded;
		// the image is then both displayed and saved under image_id, so the next creation takes
		// the else branch.
		if (getBitmap() == null) {
			Ion.with(getActivity()).load(image).withBitmap().placeholder(R.drawable.load_img).error(R.drawable.load_img).intoImageView(iv_fragment_carousel_image);
			File filePath = Eggplant.getImgDir();
			File fileName = new File(filePath, image_id);
			Ion.with(getActivity()).load(image).write(fileName);
		} else {
			iv_fragment_carousel_image.setImageBitmap(getBitmap());
		}
		iv_fragment_carousel_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The kind is matched ignoring case, and any value outside the three handled kinds
				// makes a tap do nothing; IS_NEWS_VIDEO must be present, as a null kind would
				// throw here.
				if (is_news_video.equalsIgnoreCase("News")) {
					Intent newsdetailintent = new Intent(getActivity(), NewsDetailActivity.class);
					newsdetailintent.putExtra("news_detail_id", image_id);
					newsdetailintent.putExtra("news_id", id);
					newsdetailintent.putExtra("news_detail_title", title);
					newsdetailintent.putExtra("news_detail_deptionscri", description);
					getActivity().startActivity(newsdetailintent);
				} else if(is_news_video.equalsIgnoreCase("Video")){
					Intent videodetailintent = new Intent(getActivity(), VideoDetailActivity.class);
					// Only the video path trims the identifier; the news and case-share paths pass
					// image_id as given.
					videodetailintent.putExtra("video_detail_id", image_id.trim());
					videodetailintent.putExtra("video_id", id);
					videodetailintent.putExtra("video_detail_title", title);
					videodetailintent.putExtra("video_detail_deptionscri", description);
					getActivity().startActivity(videodetailintent);
				}else if(is_news_video.equalsIgnoreCase("CaseShare")){
					Intent intent = new Intent(getActivity(), SendCommonActivity.class);
					intent.putExtra("send_common_id", image_id);
					// Case shares always open at their first item, passed as the string "0".
					intent.putExtra("send_current_position", "0");
					getActivity().startActivity(intent);
				}
			}
		});
	}

	/**
	 * @name  用来判断是否下载文件
	 * @return 返回下载图片
	 */
	private Bitmap getBitmap(){
		// 外存sk的绝对路径
		File subForder = Eggplant.getImgDir();
		String subFile = image_id;
		// 将要保存图片的路径
		File myCaptureFile = new File(subForder, subFile);
		Bitmap bm = null;
		// When external storage is not mounted the file is never read and null is returned.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (myCaptureFile.exists()) {
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
				newOpts.inJustDecodeBounds = true;
				// The bounds pass only fills newOpts.outWidth and outHeight; no inSampleSize is
				// derived from them, so the second decode reads the whole image at four bytes per
				// pixel.
				bm = BitmapFactory.decodeFile(myCaptureFile.getPath(), newOpts);// 此时返回bm为空
				newOpts.inJustDecodeBounds = false;
				newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				newOpts.inPurgeable = true;// 同时设置才会有效
				newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
				bm = BitmapFactory.decodeFile(myCaptureFile.getPath(), newOpts);
			}
		}
		// A file that exists but does not decode also yields null, which makes onActivityCreated
		// fetch and write the image again.
		return bm;
	}

}
