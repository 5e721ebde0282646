/*
 * Backs a grid of up to three certification photos plus a trailing add tile. The hosting
 * DoctorActivity owns the photo lists and pushes them in through addrest. Tapping the add tile
 * opens a bottom popup offering camera, album or close. The camera saves to a per-position file
 * whose path is stored in preferences, and the album opens a picker limited to the free slots;
 * both return through DoctorActivity's request codes. Tapping a photo opens a full-size viewer
 * over all photos. Delete removes from DoctorActivity's static list and reloads from it. The popup
 * dims the window, and its dismiss listener restores full opacity.
 */
package com.quasaria.eggplant.my.adapter;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.login.activity.LookBigImage;
import com.quasaria.eggplant.login.activity.entity.Image;
import com.quasaria.eggplant.my.activity.DoctorActivity;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.wq.photo.MediaChoseActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RenZhengAddPhotoAdapter extends BaseAdapter {

	/**
	 * Adapter-side copies refilled by addrest; positions below imagelist.size() are photo cells.
	 */
	List<String> imagelist = new ArrayList<String>();
	List<Bitmap> bmplist = new ArrayList<Bitmap>();
	Activity context;
	private PopupWindow menu;
	private TextView tv_view_boy;
	private TextView tv_view_girl;
	private TextView tv_view_close;
	private View sex_layout;
	/**
	 * When this is "0", tapping a photo shows its delete badge; any other value hides it.
	 */
	private String type;

	public RenZhengAddPhotoAdapter(Activity context) {
		this.context = context;
	}

	/**
	 * Clears both lists before copying, so each call fully replaces the grid contents.
	 */
	public void addrest(List<String> image1, List<Bitmap> bmp1, String type) {
		imagelist.clear();
		bmplist.clear();
		this.type = type;
		imagelist.addAll(image1);
		bmplist.addAll(bmp1);
		Log.i("集合大小", "" + image1.size());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// One extra cell is kept for the add tile. Two photos give three cells, with positions 0–1
		// for photos and 2 for the add tile. Three photos give four cells, and the last is hidden.
		return imagelist.size() + 1;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.add_renzheng_img_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_gridview = (ImageView) convertView
					.findViewById(R.id.iv_adapter_Addcase_gridview);
			viewHolder.iv_adapter_pulish_delete = (ImageView) convertView
					.findViewById(R.id.iv_adapter_addcase_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.iv_gridview.setVisibility(View.VISIBLE);
		// Clearing imageUrl on every bind lets a load started for this recycled view's earlier
		// photo detect that the view has moved on.
		viewHolder.imageUrl = null;
		// The add tile appears only in the trailing cell and only while fewer than three photos
		// exist.
		if (position == imagelist.size() && imagelist.size() < 3) {
			viewHolder.iv_gridview.setImageResource(R.mipmap.add_case_app);
			viewHolder.iv_adapter_pulish_delete.setVisibility(View.GONE);
		} else {
			if (position < imagelist.size() && imagelist.size() <= 3) {
				viewHolder.iv_gridview.setImageResource(R.drawable.load_img);
				final ViewHolder holder = viewHolder;
				final String image = imagelist.get(position);
				holder.imageUrl = image;
				Ion.with(context).load(imagelist.get(position)).asBitmap()
						.setCallback(new FutureCallback<Bitmap>() {

							@Override
							public void onCompleted(Exception e,
									Bitmap bitmap) {

								// The bitmap is applied only if the holder still points to the URL
								// this load was started for, so a late result cannot land on a
								// reused cell.
								if (bitmap != null && image.equals(holder.imageUrl)) {// 根据url获图取片

									holder.iv_gridview.setImageBitmap(bitmap);
								}
							}
						});

				viewHolder.iv_adapter_pulish_delete.setVisibility(View.VISIBLE);
			} else {
				// With three photos, the trailing cell and its delete badge are hidden entirely.
				viewHolder.iv_adapter_pulish_delete.setVisibility(View.GONE);
				viewHolder.iv_gridview.setVisibility(View.GONE);
			}
		}

		viewHolder.iv_gridview
				.setOnClickListener(new DownClickListener(viewHolder, position));
		viewHolder.iv_adapter_pulish_delete
				.setOnClickListener(new DownClickListener(viewHolder, position));
		return convertView;
	}

	/**
	 * Builds a new popup on each call, relabelling the first two entries of the reused layout as
	 * camera and album. All three entries share this cell's holder and position.
	 */
	public void sexMenu(ViewHolder viewHolder, int position) {
		sex_layout = LayoutInflater.from(context).inflate(R.layout.view_sex,
				null);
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
		menu.setFocusable(true);
		menu.setOutsideTouchable(true);
		menu.setBackgroundDrawable(new BitmapDrawable());
		menu.setWidth(LayoutParams.MATCH_PARENT);
		menu.setHeight(LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		menu.setBackgroundDrawable(dw);
		// Dims the window to half opacity while the popup is shown; poponDismissListener sets it
		// back to 1.
		backgroundAlpha(0.5f);// 设置屏幕透明度
		menu.setOnDismissListener(new poponDismissListener());

		// The popup is anchored to the view with id doctor, so the hosting activity's layout must
		// contain it.
		menu.showAtLocation((View) context.findViewById(R.id.doctor),
				Gravity.BOTTOM | Gravity.CENTER, 0, 0);
	}

	/**
	 * 设置添加屏幕的背景透明度
	 *
	 * @param bg
	 *            屏幕透明度0.0-1.0 1表示完全不透明
	 */
	public void backgroundAlpha(float bg) {
		// Changes the alpha of the whole activity window, not of the popup.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bg;
		context.getWindow().setAttributes(lp);
	}

	/**
	 * popupwindow消失监听
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	public class DownClickListener implements View.OnClickListener {
		ViewHolder viewHolder;
		int position;

		public DownClickListener(ViewHolder viewHolder, int position) {
			this.viewHolder = viewHolder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_adapter_Addcase_gridview:
				// A tap on the trailing cell re-applies the add icon and opens the camera or album
				// menu.
				if (position == imagelist.size()) {
					viewHolder.iv_gridview
							.setImageResource(R.mipmap.add_case_app);
					viewHolder.iv_adapter_pulish_delete
							.setVisibility(View.GONE);
					sexMenu(viewHolder, position);
				} else {
					if ("0".equals(type)) {
						viewHolder.iv_adapter_pulish_delete
								.setVisibility(View.VISIBLE);
					} else {
						viewHolder.iv_adapter_pulish_delete
								.setVisibility(View.GONE);
					}

					List<Image> mImage = new ArrayList<Image>();
					// The viewer is started once, on the last pass, after every URL has been
					// wrapped, and opens at the tapped position.
					for (int i = 0; i < imagelist.size(); i++) {
						Image image = new Image();
						image.setImageurl(imagelist.get(i));
						image.setTitle("");
						mImage.add(image);
						if (i == imagelist.size() - 1) {
							Intent intent = new Intent(context,
									LookBigImage.class);
							intent.putExtra("look_big_image_list",
									(Serializable) mImage);
							intent.putExtra("look_big_image_current_position",
									position);
							context.startActivity(intent);
						}
					}
				}

				break;
			// 删除发布案例图片
			case R.id.iv_adapter_addcase_delete:
				// Deletes from DoctorActivity's static list, not this adapter's copy, then reloads
				// from it with type "0".
				DoctorActivity.imagelist.remove(position);
				addrest(DoctorActivity.imagelist, DoctorActivity.bmplist, "0");
				break;
			case R.id.tv_view_boy:
				// The file is named by cell position, so position 2 gives pulish_photo/2.png under
				// the image directory. The path is saved in preferences and any existing file at
				// it is deleted before the camera starts.
				File file = new File(Eggplant.getImgDir() + "pulish_photo");
				file.mkdirs();
				String fileName = file + "/" + position + ".png"; // 照片命名
				PreferencesUtil.putPreferences("pilish_case_cammer", fileName,
						context);
				if (new File(fileName).exists()) {
					new File(fileName).delete();
				}
				Log.d("fileName5", fileName);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后照片的储存路径
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(fileName)));
				// The photo comes back to the hosting activity under BACK_DOCTOR_CAMERA, not to
				// this adapter.
				context.startActivityForResult(intent, DoctorActivity.BACK_DOCTOR_CAMERA);
				menu.dismiss();
				break;
			case R.id.tv_view_girl:
				// 跳到图片选择类里面
				morePhoto();
				menu.dismiss();
				break;
			case R.id.tv_view_close:
				menu.dismiss();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 跳到图片选择类里面
	 */
	public void morePhoto() {
		Intent intent = new Intent(context, MediaChoseActivity.class);
		intent.putExtra("chose_mode", 1);// 图片还是视频
		intent.putExtra("crop", false);// 是否剪裁
		// Limits picking to the free slots: with one photo, up to two more may be chosen.
		intent.putExtra("max_chose_count", 3 - imagelist.size());// 最大可选择图片数量
		context.startActivityForResult(intent, DoctorActivity.BACK_DOCTOR_IMG);
	}

	/**
	 * imageUrl records which URL the cell is currently bound to, for matching async bitmap
	 * results.
	 */
	private class ViewHolder {

		ImageView iv_gridview;
		ImageView iv_adapter_pulish_delete;
		String imageUrl;
	}

}
