package com.quasaria.eggplant.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class CommonUtils {

	// The bitmap turned clockwise by the EXIF angle; null stays null
	public static Bitmap adjustPhotoRotation(Bitmap bitmap, int degrees) {
		// Any multiple of 360, 0 and -360 included, returns the same bitmap rather than a copy.
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// filter true smooths the turned pixels; the result is a new bitmap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
