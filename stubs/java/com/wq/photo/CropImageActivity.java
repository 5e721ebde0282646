// Stand-in for com.wq.photo.CropImageActivity (the wq photo picker's cropper), only what the app uses. It shows the
// centre of the image named by the intent's data Uri, cut to the "crop_image_w" x "crop_image_h" aspect and scaled to
// that size; OK writes it to the MediaStore.EXTRA_OUTPUT path (a String) and returns RESULT_OK with "crop_path", and
// "list1": the "list" extra with the source path replaced by the output path (added if absent).
package com.wq.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CropImageActivity extends Activity {

	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int w = getIntent().getIntExtra("crop_image_w", 720);
		int h = getIntent().getIntExtra("crop_image_h", 720);
		if (getIntent().getData() != null) {
			cropped = crop(getIntent().getData().getPath(), w, h);
		}
		if (cropped == null) {
			Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(this);
		image.setImageBitmap(cropped);
		root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		bar.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar);
		setContentView(root);
	}

	private static Bitmap crop(String path, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// Source pixels per output pixel in the largest centred area of the w:h aspect.
		float scale = Math.min((float) options.outWidth / w, (float) options.outHeight / h);
		options.inSampleSize = 1;
		while (scale / (options.inSampleSize * 2) >= 1) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap source = BitmapFactory.decodeFile(path, options);
		if (source == null) {
			return null;
		}
		scale = Math.min((float) source.getWidth() / w, (float) source.getHeight() / h);
		int cw = Math.max(1, Math.min(source.getWidth(), Math.round(w * scale)));
		int ch = Math.max(1, Math.min(source.getHeight(), Math.round(h * scale)));
		Bitmap part = Bitmap.createBitmap(source, (source.getWidth() - cw) / 2, (source.getHeight() - ch) / 2, cw, ch);
		return Bitmap.createScaledBitmap(part, w, h, true);
	}

	private void save() {
		String out = getIntent().getStringExtra(MediaStore.EXTRA_OUTPUT);
		if (out == null) {
			out = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
		}
		try {
			new File(out).getAbsoluteFile().getParentFile().mkdirs();
			FileOutputStream stream = new FileOutputStream(out);
			cropped.compress(out.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, stream);
			stream.close();
		} catch (IOException e) {
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<String> list = new ArrayList<String>();
		if (getIntent().getStringArrayListExtra("list") != null) {
			list.addAll(getIntent().getStringArrayListExtra("list"));
		}
		int index = list.indexOf(getIntent().getData().getPath());
		if (index >= 0) {
			list.set(index, out);
		} else if (!list.contains(out)) {
			list.add(out);
		}
		Intent data = new Intent();
		data.putExtra("crop_path", out);
		data.putStringArrayListExtra("list1", list);
		setResult(RESULT_OK, data);
		finish();
	}
}
