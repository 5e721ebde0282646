/*
 * Drives a grid of up to 20 image thumbnails followed by an add tile, for a screen that holds
 * ll_add_case. addrest reloads the paths and bitmaps and redraws the grid. One click listener
 * class handles every action. The add tile opens a bottom popup. Its camera option saves a target
 * path in preferences and starts a capture with request code 2000. Its album option starts the
 * picker with request code 2001. A thumbnail opens the full-size viewer over all paths. The delete
 * icon edits the activity's static list and reloads the adapter from it.
 */
package com.quasaria.eggplant.cottoms.fragment.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.login.activity.LookBigImage;
import com.quasaria.eggplant.login.activity.entity.Image;
import com.quasaria.eggplant.patient.activity.AddCaseActivity;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.wq.photo.MediaChoseActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddCase_Adapter extends BaseAdapter

{
	Activity context;
	/**
	 * These lists are filled only by addrest, which copies from the given lists. The cell count
	 * and the add-tile position both depend on imagelist.
	 */
	List<String> imagelist = new ArrayList<String>();
	List<Bitmap> bmplist = new ArrayList<Bitmap>();

	public AddCase_Adapter(Activity context)
	{
		this.context = context;
	}

	public void addrest(List<String> imagelist, List<Bitmap> bmplist, String type)
	{
		this.imagelist.clear();
		this.bmplist.clear();
		this.type = type;
		this.imagelist.addAll(imagelist);
		this.bmplist.addAll(bmplist);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// The extra cell is the add tile after the images. With 3 images the count is 4 and
		// position 3 is the tile.
		return imagelist.size() + 1;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_add_case, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_gridview = (ImageView) convertView
					.findViewById(R.id.iv_adapter_Addcase_gridview);
			viewHolder.iv_adapter_pulish_delete = (ImageView) convertView
					.findViewById(R.id.iv_adapter_addcase_delete);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.iv_gridview.setVisibility(View.VISIBLE);
		// The add tile appears only while there are fewer than 20 images. With 20 images, position
		// 20 still exists because the count is 21, and it falls to the last branch, which hides
		// it.
		if (position == imagelist.size() && imagelist.size() < 20)
		{
			viewHolder.iv_gridview.setImageResource(R.mipmap.add_case_app);
			viewHolder.iv_adapter_pulish_delete.setVisibility(View.GONE);
		} else if (position < imagelist.size() && imagelist.size() <= 20)
		{

			// The placeholder is set directly first, so a reused cell does not keep showing its
			// previous picture while Ion loads the new path.
			viewHolder.iv_gridview.setImageResource(R.drawable.load_img);
			Ion.with(context).load(imagelist.get(position)).withBitmap()
					.placeholder(R.drawable.load_img).error(R.drawable.load_img)
					.intoImageView(viewHolder.iv_gridview);
			viewHolder.iv_adapter_pulish_delete.setVisibility(View.VISIBLE);
		} else
		{
			// The image is made visible again at the start of each bind, so a recycled view that
			// reached this branch is shown when reused.
			viewHolder.iv_adapter_pulish_delete.setVisibility(View.GONE);
			viewHolder.iv_gridview.setVisibility(View.GONE);
		}

		// The listeners are replaced on every bind, so each one carries the position this cell
		// currently shows.
		viewHolder.iv_gridview.setOnClickListener(new DownClickListener(viewHolder, position));
		viewHolder.iv_adapter_pulish_delete.setOnClickListener(new DownClickListener(viewHolder,
				position));
		return convertView;
	}

	private class ViewHolder
	{
		ImageView iv_gridview;
		ImageView iv_adapter_pulish_delete;
	}

	private View sex_layout;
	private TextView tv_view_boy;
	private TextView tv_view_girl;
	private TextView tv_view_close;
	private PopupWindow menu;
	private String type;

	/**
	 * Builds a full-width bottom popup with camera, album and close options, and dims the window
	 * until the popup is dismissed. The popup is kept in menu, which the option clicks later
	 * dismiss, so those clicks depend on this method having run first.
	 */
	public void sexMenu(final ViewHolder viewHolder, final int position)
	{
		sex_layout = LayoutInflater.from(context).inflate(R.layout.view_sex, null);
		tv_view_boy = (TextView) sex_layout.findViewById(R.id.tv_view_boy);
		tv_view_girl = (TextView) sex_layout.findViewById(R.id.tv_view_girl);
		tv_view_close = (TextView) sex_layout.findViewById(R.id.tv_view_close);
		tv_view_boy.setText("拍照");
		tv_view_girl.setText("相册");
		tv_view_boy.setOnClickListener(new DownClickListener(viewHolder, position));
		tv_view_girl.setOnClickListener(new DownClickListener(viewHolder, position));
		tv_view_close.setOnClickListener(new DownClickListener(viewHolder, position));
		menu = new PopupWindow(sex_layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		menu.setFocusable(true);
		menu.setOutsideTouchable(true);
		menu.setBackgroundDrawable(new BitmapDrawable());
		menu.setWidth(LayoutParams.MATCH_PARENT);
		menu.setHeight(LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// This translucent colour drawable replaces the background set a few lines above.
		menu.setBackgroundDrawable(dw);
		backgroundAlpha(0.5f);
		menu.setOnDismissListener(new poponDismissListener());
		menu.showAtLocation((View) context.findViewById(R.id.ll_add_case),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void backgroundAlpha(float bg)
	{
		// The alpha applies to the whole activity window: 0.5 while the popup is open and 1 after
		// it is dismissed.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bg;
		context.getWindow().setAttributes(lp);
	}

	/**
	 * 添加监听器
	 */
	class poponDismissListener implements OnDismissListener
	{

		@Override
		public void onDismiss()
		{
			backgroundAlpha(1f);
		}
	}

	/**
	 * Handles clicks from the cells and from the popup, choosing the action by view id. position
	 * is the cell position captured when the cell was bound.
	 */
	public class DownClickListener implements OnClickListener
	{
		ViewHolder viewHolder;
		int position;

		public DownClickListener(ViewHolder viewHolder, int position)
		{
			this.viewHolder = viewHolder;
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.iv_adapter_Addcase_gridview:
				// A click on the add tile opens the source menu instead of the viewer.
				if (position == imagelist.size())
				{
					viewHolder.iv_gridview.setImageResource(R.mipmap.add_case_app);
					viewHolder.iv_adapter_pulish_delete.setVisibility(View.GONE);
					sexMenu(viewHolder, position);
				} else
				{
					viewHolder.iv_adapter_pulish_delete.setVisibility(View.VISIBLE);
					List<Image> mlist = new ArrayList<Image>();
					// The viewer starts only once, on the last pass, after every path has been
					// wrapped as an Image with an empty title. The clicked cell's position becomes
					// the viewer's starting index.
					for (int i = 0; i < imagelist.size(); i++)
					{
						Image image = new Image();
						image.setImageurl(imagelist.get(i));
						image.setTitle("");
						mlist.add(image);

						if (i == imagelist.size() - 1)
						{
							Intent intent2 = new Intent(context, LookBigImage.class);// 查看图片的放大图
							intent2.putExtra("look_big_image_list", (Serializable) mlist);
							intent2.putExtra("look_big_image_current_position", position);
							context.startActivity(intent2);
						}
					}
				}
				break;
			case R.id.iv_adapter_addcase_delete:
				// Removes the entry from the activity's static list, then reloads this adapter
				// from that list so the two stay in step. bmplist is passed on unchanged.
				AddCaseActivity.imagelist.remove(position);
				addrest(AddCaseActivity.imagelist, AddCaseActivity.bmplist, "0");
				break;
			case R.id.tv_view_boy:
				ToastUtils.show(context, "拍照");
				// The capture target is pulish_photo/<position>.png under the app image directory.
				// For example, position 3 gives .../pulish_photo/3.png.
				File mfile = new File(Eggplant.getImgDir() + "pulish_photo");
				mfile.mkdirs();
				String fileName = mfile + "/" + position + ".png";
				// Any earlier file at this path is deleted, so a leftover image is not taken for
				// the new capture.
				if (new File(fileName).exists())
				{

					new File(fileName).delete();

				}
				// 保存拍照输出文件路径
				PreferencesUtil.putPreferences("pilish_case_cammer", fileName, context);
				if (new File(fileName).exists())
				{

					new File(fileName).delete();

				}

				Log.d("fileName5", fileName);
				Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
				context.startActivityForResult(intent2, 2000);
				menu.dismiss();
				break;
			case R.id.tv_view_girl:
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
	 * Opens the picker in its multi-choice mode without cropping, limited to the slots left out of
	 * 20. For example, 5 bitmaps leave room for 15 more. The result comes back to the host
	 * activity under request code 2001.
	 */
	public void morePhoto()
	{

		Intent intent2 = new Intent(context, MediaChoseActivity.class);

		intent2.putExtra("chose_mode", 1);

		intent2.putExtra("crop", false);

		intent2.putExtra("max_chose_count", 20 - bmplist.size());

		context.startActivityForResult(intent2, 2001);
	}

	/**
	 * Shows the image at position in a dialog sized to the full screen width and height. Ion loads
	 * it with the same placeholder and error image used by the cells.
	 */
	public void Dialog(Activity context, int position)
	{
		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.test_dialog, null);

		dialog.setContentView(view, new LayoutParams(screenWidth, screenHeight));

		ImageView iv_activity_dialog = (ImageView) view
				.findViewById(R.id.iv_activity_dialog);

		Ion.with(context).load(imagelist.get(position)).withBitmap()
				.placeholder(R.drawable.load_img).error(R.drawable.load_img)
				.intoImageView(iv_activity_dialog);

		dialog.show();
	}
}
