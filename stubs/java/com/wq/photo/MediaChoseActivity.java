// Stand-in for com.wq.photo.MediaChoseActivity (the wq photo picker), only what the app uses: a grid of the image
// files (.jpg/.jpeg/.png) found under external storage, tapped to check or uncheck, up to "max_chose_count".
// "chose_mode" 1 (images) is the only mode the app sends and the only one served. With "crop" true one image is
// chosen and passed through CropImageActivity. OK returns RESULT_OK with the paths in the "data" extra.
package com.wq.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class MediaChoseActivity extends Activity {

	private static final int REQUEST_CROP = 1;

	private final ArrayList<String> files = new ArrayList<String>();
	private final ArrayList<String> chosen = new ArrayList<String>();
	private int max;
	private boolean crop;
	private Button ok;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		crop = getIntent().getBooleanExtra("crop", false);
		max = crop ? 1 : getIntent().getIntExtra("max_chose_count", 9);
		scan(Environment.getExternalStorageDirectory());

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		bar.addView(cancel);
		TextView title = new TextView(this);
		title.setText(files.isEmpty() ? "没有图片" : "选择图片");
		title.setGravity(Gravity.CENTER);
		bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		ok = new Button(this);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		bar.addView(ok);
		root.addView(bar);

		final int size = getResources().getDisplayMetrics().widthPixels / 3;
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return files.size();
			}

			@Override
			public Object getItem(int position) {
				return files.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				FrameLayout cell = new FrameLayout(MediaChoseActivity.this);
				ImageView image = new ImageView(MediaChoseActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setImageBitmap(thumbnail(files.get(position), size));
				cell.addView(image, new FrameLayout.LayoutParams(size, size));
				if (chosen.contains(files.get(position))) {
					TextView check = new TextView(MediaChoseActivity.this);
					check.setText("✓");
					check.setTextColor(Color.WHITE);
					check.setBackgroundColor(0xFF9A6EB5);
					check.setGravity(Gravity.CENTER);
					cell.addView(check, new FrameLayout.LayoutParams(size / 4, size / 4, Gravity.TOP | Gravity.RIGHT));
				}
				return cell;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = files.get(position);
				if (chosen.contains(path)) {
					chosen.remove(path);
				} else if (max == 1) {
					chosen.clear();
					chosen.add(path);
				} else if (chosen.size() < max) {
					chosen.add(path);
				} else {
					Toast.makeText(MediaChoseActivity.this, "最多只能选择" + max + "张", Toast.LENGTH_SHORT).show();
				}
				showCount();
				adapter.notifyDataSetChanged();
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		showCount();
		setContentView(root);
	}

	private void scan(File dir) {
		File[] list = dir == null ? null : dir.listFiles();
		if (list == null) {
			return;
		}
		for (File f : list) {
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				if (!name.startsWith(".")) {
					scan(f);
				}
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				files.add(f.getAbsolutePath());
			}
		}
	}

	private static Bitmap thumbnail(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private void showCount() {
		ok.setText("确定(" + chosen.size() + "/" + max + ")");
		ok.setEnabled(!chosen.isEmpty());
	}

	private void done() {
		if (crop) {
			File out = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.setData(Uri.fromFile(new File(chosen.get(0))));
			intent.putExtra("crop_image_w", getIntent().getIntExtra("crop_image_w", 720));
			intent.putExtra("crop_image_h", getIntent().getIntExtra("crop_image_h", 720));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, out.getAbsolutePath());
			startActivityForResult(intent, REQUEST_CROP);
			return;
		}
		Intent data = new Intent();
		data.putStringArrayListExtra("data", chosen);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CROP && resultCode == RESULT_OK) {
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(data.getStringExtra("crop_path"));
			Intent result = new Intent();
			result.putStringArrayListExtra("data", paths);
			setResult(RESULT_OK, result);
			finish();
		}
	}
}
