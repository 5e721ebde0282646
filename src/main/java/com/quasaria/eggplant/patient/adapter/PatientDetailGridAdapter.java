/*
 * Shows up to four thumbnails of a patient's images in a grid and opens a full-screen viewer when
 * one is tapped. The URL list is copied in through the constructor or addrest, and getView loads
 * each thumbnail with Ion. The click handler it sets downloads the first URL to a local file, then
 * starts LookBigImage with every URL (the first replaced by that file) and the tapped position.
 * SaveSd builds the same viewer list from a Bitmap written to disk, and ImageThead runs SaveSd on
 * its own thread.
 */
package com.quasaria.eggplant.patient.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.login.activity.LookBigImage;
import com.quasaria.eggplant.login.activity.entity.Image;
import com.quasaria.eggplant.util.DialogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PatientDetailGridAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Filled only by addAll, so later changes to a caller's list do not reach the grid.
	 */
	private List<String> urlList = new ArrayList<String>();
	int width, heigh;

	public PatientDetailGridAdapter(Context context)
	{
		this.context = context;
	}

	public PatientDetailGridAdapter(Context context, List<String> list)
	{
		this.context = context;
		urlList.addAll(list);
		notifyDataSetChanged();
	}

	public void addrest(List<String> urlList)
	{

		this.urlList.clear();
		this.urlList.addAll(urlList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{

		// Caps the grid at four cells: six URLs give 4 and two give 2. The viewer opened from a
		// cell still receives the whole list.
		return urlList.size() < 4 ? urlList.size() : 4;
	}

	@Override
	public Object getItem(int position)
	{
		return urlList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_patient_details_grid_item, null);
			viewHolder = new ViewHolder();
			viewHolder.patient_grid_img = (ImageView) convertView
					.findViewById(R.id.patient_grid_img);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The same drawable is used while loading and on error, so a failed thumbnail looks like
		// one still loading.
		Ion.with(context).load(urlList.get(position)).withBitmap()
				.placeholder(R.drawable.load_img).error(R.drawable.load_img)
				.intoImageView(viewHolder.patient_grid_img);
		viewHolder.patient_grid_img.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// getImgDir() is joined to the folder name by plain string concatenation, so it
				// has to end with a separator for this to be a subfolder.
				File dirFirstFolder = new File(Eggplant.getImgDir()
						+ "pulish_photo_cut");
				dirFirstFolder.mkdirs();// 创建文件夹
				// A fixed file name that is deleted first, so each tap writes into an empty target
				// and replaces the previous download.
				String fileName = dirFirstFolder + "/100.png";
				if (new File(fileName).exists())
				{
					new File(fileName).delete();
				}
				DialogUtil.showProgressDialog(context);
				// Always downloads urlList.get(0), whichever cell was tapped; only the first entry
				// is served from local storage.
				Ion.with(context).load(urlList.get(0))
						.write(new File(fileName))
						.setCallback(new FutureCallback<File>()
						{
							@Override
							public void onCompleted(Exception e,
									File file)
							{
								// Runs whether or not the download failed. On failure, the
								// viewer is not opened.
								DialogUtil.closeProgressDialog();
								if (e != null || file == null)
								{
									return;
								}
								// With three URLs, entry 0 points at the downloaded file and
								// entries 1 and 2 at their URLs, titled "1/3 …", "2/3 …" and "3/3
								// …". The viewer starts once, on the last pass, with the tapped
								// position as its start index.
								List<Image> mImage = new ArrayList<Image>();
								for (int i = 0; i < urlList.size(); i++)
								{
									Image image = new Image();
									if (i == 0)
									{
										image.setImageurl(file.toString());
									} else
									{
										image.setImageurl(urlList.get(i));
									}
									image.setTitle((i + 1) + "/"
											+ urlList.size() + " 患者牙病状图");
									mImage.add(image);
									if (i == urlList.size() - 1)
									{
										Intent intent = new Intent(
												context,
												LookBigImage.class);
										intent.putExtra(
												"look_big_image_list",
												(Serializable) mImage);
										intent.putExtra(
												"look_big_image_current_position",
												position);
										context.startActivity(intent);
									}
								}
							}
						});
			}
		});
		return convertView;
	}

	private static class ViewHolder
	{
		ImageView patient_grid_img;
	}

	/**
	 * Writes b as a PNG at quality 100 over strFileName, then builds the same viewer list as the
	 * click handler with the file standing in for the first URL, and starts LookBigImage. The
	 * stream is flushed and closed only after the activity has been started.
	 */
	public void SaveSd(Bitmap b, File strFileName, List<String> urlList,
			int position)
	{
		FileOutputStream fileOutputStream = null;
		if (strFileName.exists())
		{
			strFileName.delete();
		}
		try
		{
			fileOutputStream = new FileOutputStream(strFileName);
			b.compress(Bitmap.CompressFormat.PNG, 100,
					fileOutputStream);
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		List<Image> mImage = new ArrayList<Image>();
		for (int i = 0; i < urlList.size(); i++)
		{
			Image image = new Image();
			if (i == 0)
			{
				image.setImageurl(strFileName.toString());
			} else
			{
				image.setImageurl(urlList.get(i));
			}
			image.setTitle((i + 1) + "/" + urlList.size() + " 患者牙病状图");
			mImage.add(image);
			if (i == urlList.size() - 1)
			{
				Intent intent = new Intent(context, LookBigImage.class);
				intent.putExtra("look_big_image_list", (Serializable) mImage);
				intent.putExtra("look_big_image_current_position", position);
				context.startActivity(intent);
			}
		}
		try
		{
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Once start() is called, calls SaveSd with its stored arguments on this thread instead of the
	 * caller's.
	 */
	class ImageThead extends Thread
	{
		Bitmap b;
		File strFileName;
		List<String> urlList;
		int position;

		public ImageThead(Bitmap b, File strFileName, List<String> urlList,
				int position)
		{
			this.b = b;
			this.strFileName = strFileName;
			this.urlList = urlList;
			this.position = position;
		}

		@Override
		public void run()
		{
			super.run();
			SaveSd(b, strFileName, urlList, position);
		}
	}
}
