/*
 * Backs a photo grid for a publish-case screen: it shows the picked images plus a trailing add
 * tile, and DownClickListener handles every click in the grid and its popup. addrest copies the
 * image paths and bitmaps into the adapter's own lists. The delete action edits
 * PulishCaseActivity's static lists first and then copies them back in, so the adapter mirrors
 * those lists. Tapping the add tile hides the keyboard and opens a bottom popup that dims the
 * window. Its camera and gallery entries start activities for result, and the results go back to
 * the hosting activity under BACK_CAMERA and BACK_IMG.
 */
package com.quasaria.eggplant.cottoms.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.cottoms.fragment.activity.PulishCaseActivity;
import com.quasaria.eggplant.login.activity.LookBigImage;
import com.quasaria.eggplant.login.activity.entity.Image;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.wq.photo.MediaChoseActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Pulish_Adapter extends BaseAdapter {

	/**
	 * Image paths or URLs loaded by Ion and handed to the big-image viewer; they are kept
	 * index-aligned with bmplist, whose size alone sets the tile count and the positions.
	 */
	List<String> imagelist = new ArrayList<String>();
	List<Bitmap> bmplist = new ArrayList<Bitmap>();
	Activity context;
	EditText tv_pulish_case_title;
	EditText tv_pulish_case_describe;
	int with;
	int heigh;
	
	public Pulish_Adapter(Activity context) {
		super();
		this.context = context;
	}
	
	/**
	 * The two edit texts are used only for their window tokens, to hide the soft keyboard before
	 * the add popup opens.
	 */
	public Pulish_Adapter(Activity context, EditText tv_pulish_case_title,
			EditText tv_pulish_case_describe, int with) {
		super();
		this.context = context;
		this.tv_pulish_case_title = tv_pulish_case_title;
		this.tv_pulish_case_describe = tv_pulish_case_describe;
		this.with = with;
	}

	/**
	 * Clears and then copies both lists instead of keeping the caller's references, so later
	 * changes to the caller's lists show only after another addrest call; notifyDataSetChanged
	 * redraws the grid.
	 */
	public void addrest(List<String> imagelist,List<Bitmap> bmplist){
		this.imagelist.clear();
		this.bmplist.clear();
		this.imagelist.addAll(imagelist);
		this.bmplist.addAll(bmplist);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra cell for the add tile: 3 bitmaps give 4 cells, with the add tile at position
		// 3.
		return bmplist.size()+1;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.adapter_pulish_case, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_gridview = (ImageView) view
					.findViewById(R.id.iv_adapter_pulish_gridview);
			viewHolder.iv_adapter_pulish_delete = (ImageView) view
					.findViewById(R.id.iv_adapter_pulish_delete);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Visibility is reset because a recycled view may have been hidden by the last branch.
		viewHolder.iv_gridview.setVisibility(View.VISIBLE);
		// The cell right after the last image is the add tile while fewer than nine images are
		// picked; with nine images, position 9 falls to the last branch and is hidden, which caps
		// the grid at nine.
		if (position==bmplist.size() && bmplist.size()<9) {
			viewHolder.iv_gridview.setImageResource(R.mipmap.add_photo);
			viewHolder.iv_adapter_pulish_delete.setVisibility(View.GONE);
		} else if(position<bmplist.size() && bmplist.size()<=9) {
			Ion.with(context)
				.load(imagelist.get(position))
				.withBitmap()
				.placeholder(R.drawable.load_img)
				.error(R.drawable.load_img)
				.intoImageView(viewHolder.iv_gridview);
			viewHolder.iv_adapter_pulish_delete.setVisibility(View.VISIBLE);
		}else{
			viewHolder.iv_adapter_pulish_delete.setVisibility(View.GONE);
			viewHolder.iv_gridview.setVisibility(View.GONE);
		}
		// Both views get a listener carrying this holder and position, and DownClickListener tells
		// them apart by view id.
		viewHolder.iv_gridview
				.setOnClickListener(new DownClickListener(viewHolder, position));
		viewHolder.iv_adapter_pulish_delete
		.setOnClickListener(new DownClickListener(viewHolder, position));
		return view;
	}
	private class ViewHolder {
		ImageView iv_gridview;
		ImageView iv_adapter_pulish_delete;
	}

	private PopupWindow menu;
	private View sex_layout;
	private TextView tv_view_boy, tv_view_girl, tv_view_close;

	/**
	 * Builds a fresh popup on every call and reuses the view_sex layout with its first two entries
	 * relabelled for the camera and gallery actions; all three entries share a listener carrying
	 * the add tile's holder and position.
	 */
	public void sexMenu(ViewHolder viewHolder, int position) {
		sex_layout = LayoutInflater.from(context).inflate(
				R.layout.view_sex, null);
		tv_view_boy = (TextView) sex_layout.findViewById(R.id.tv_view_boy);
		tv_view_girl = (TextView) sex_layout.findViewById(R.id.tv_view_girl);
		tv_view_close = (TextView) sex_layout.findViewById(R.id.tv_view_close);
		tv_view_boy.setText("拍照");
		tv_view_girl.setText("相册");
		tv_view_boy.setOnClickListener(new DownClickListener(viewHolder,
				position));
		tv_view_girl.setOnClickListener(new DownClickListener(viewHolder,
				position));
		tv_view_close.setOnClickListener(new DownClickListener(viewHolder,
				position));
		menu = new PopupWindow(sex_layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable lets a tap outside the popup dismiss it, which
		// fires poponDismissListener.
		menu.setFocusable(true);
		menu.setOutsideTouchable(true);
		menu.setBackgroundDrawable(new BitmapDrawable());
		// 设置menu的宽度
		menu.setWidth(LayoutParams.MATCH_PARENT);
		menu.setHeight(LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// Replaces the BitmapDrawable set above, so this color is the background actually used.
		menu.setBackgroundDrawable(dw);
		// Dims the activity window while the popup shows; the dismiss listener sets the opacity
		// back to 1.
		backgroundAlpha(0.5f);
		menu.setOnDismissListener(new poponDismissListener());
		menu.showAtLocation((View) context.findViewById(R.id.ll_pulish_main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bg
	 */
	public void backgroundAlpha(float bg) {
		WindowManager.LayoutParams lp = context.getWindow()
				.getAttributes();
		lp.alpha = bg;
		context.getWindow().setAttributes(lp);
	}

	class poponDismissListener implements OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}
	
	
	public class DownClickListener implements OnClickListener {
		ViewHolder viewHolder;
		int position;

		public DownClickListener(ViewHolder viewHolder, int position) {
			super();
			this.viewHolder = viewHolder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_adapter_pulish_gridview:
				// A position equal to bmplist.size() is the add tile; any smaller position is an
				// existing image.
				if (position == bmplist.size()) {
					InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(tv_pulish_case_title.getWindowToken(), 0);
					InputMethodManager imm1 = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm1.hideSoftInputFromWindow(tv_pulish_case_describe.getWindowToken(), 0);
					viewHolder.iv_gridview.setImageResource(R.mipmap.add_photo);
					viewHolder.iv_adapter_pulish_delete.setVisibility(View.GONE);
					sexMenu(viewHolder, position);
				} else {
					viewHolder.iv_adapter_pulish_delete.setVisibility(View.VISIBLE);
					// Wraps every path as an Image with an empty title and starts the viewer once
					// the last one is added, opening it at the tapped position.
					List<Image> mImage = new ArrayList<Image>();
					for (int i = 0; i < imagelist.size(); i++) {
						Image image = new Image();
						image.setImageurl(imagelist.get(i));
						image.setTitle("");
						mImage.add(image);
						if (i == imagelist.size() - 1) {
							Intent intent = new Intent(context, LookBigImage.class);
							intent.putExtra("look_big_image_list",
									(Serializable) mImage);
							intent.putExtra("look_big_image_current_position",
									position);
							context.startActivity(intent);
						}
					}
					
				}
				break;
			case R.id.iv_adapter_pulish_delete:
				// Deletes the committed file, then removes the same index from the activity's
				// three lists before addrest copies the shortened lists back, so all the lists
				// stay index-aligned.
				new File(PulishCaseActivity.imagelistcommit.get(position)).delete();
				PulishCaseActivity.imagelist.remove(position);
				PulishCaseActivity.bmplist.remove(position);
				PulishCaseActivity.imagelistcommit.remove(position);
				addrest(PulishCaseActivity.imagelist,PulishCaseActivity.bmplist);
				break;
			case R.id.tv_view_boy:
				File dirfile = new File(Eggplant.getImgDir()+"pulish_photo");
				dirfile.mkdirs();
				// The file is named by the add tile position, which equals the current image
				// count: with 3 images, the photo goes to pulish_photo/3.png.
				String fileName = dirfile + "/"+ position + ".png";;
				// The path is saved in preferences under pilish_case_cammer, and EXTRA_OUTPUT
				// tells the camera app to write the picture to that same file.
				PreferencesUtil.putPreferences("pilish_case_cammer", fileName, context);
				Log.d("fileName5", fileName);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
				context.startActivityForResult(intent, PulishCaseActivity.BACK_CAMERA);
				menu.dismiss();
				break;
			case R.id.tv_view_girl:
				morePhoto();
				menu.dismiss();
				break;
			case R.id.tv_view_close:
				menu.dismiss();
				break;
			}
		}
	}
	public void morePhoto() {
		Intent intent = new Intent(context, MediaChoseActivity.class);
		intent.putExtra("chose_mode", 1);
		intent.putExtra("crop", false);
		// Limits the chooser to the free slots: with 4 images already picked, at most 5 more can
		// be chosen.
		intent.putExtra("max_chose_count", 9-bmplist.size());
		context.startActivityForResult(intent, PulishCaseActivity.BACK_IMG);
	}
}
