package com.quasaria.eggplant.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HeadPhotoUtils {

	// A camera photo file name from the current time, e.g. IMG_20150601_093000.jpg
	public static String getPhotoFileName() {
		// 'IMG' is quoted so it is literal text; two photos taken in the same second get the same
		// name.
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	}
}
