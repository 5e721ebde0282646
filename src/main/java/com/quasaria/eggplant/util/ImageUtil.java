/*
 * Loads and reshapes bitmaps: a size-bounded decode of an image file, and a rounded-corner copy of
 * a bitmap.
 */
package com.quasaria.eggplant.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageUtil {

	/**
	 * Decodes an image file so that its longer side is at most maxSize pixels; null when the file
	 * can't be decoded.
	 */
	public static Bitmap convertBitmap(String path, float maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Doubles the sample size while the halved side still reaches maxSize. A 4000 px side with
		// maxSize 800 stops at 4, which decodes about 1000 px.
		while (longer / (options.inSampleSize * 2) >= maxSize) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// The power-of-two decode can still exceed maxSize, so it is scaled exactly, for example
		// 1000 px to 800 with a scale of 0.8. Math.max keeps each side at least 1 px.
		float scale = maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	// The bitmap with rounded corners; null stays null (a failed load)
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the photo only where the rounded rectangle was drawn, so the corners stay
		// transparent in the ARGB_8888 output.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
