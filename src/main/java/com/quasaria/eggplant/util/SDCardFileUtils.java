package com.quasaria.eggplant.util;

import android.os.Environment;

public class SDCardFileUtils {

	// The external-storage root, ending with "/"
	public static String getSDCardPath() {
		// The trailing slash lets callers append a file name directly.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}
}
