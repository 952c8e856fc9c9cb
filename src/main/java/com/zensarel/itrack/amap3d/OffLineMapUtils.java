package com.zensarel.itrack.amap3d;

import android.content.Context;

import com.zensarel.itrack.utils.FileUtils;

import java.io.File;

public class OffLineMapUtils {

	/** The folder (made if missing, ending in "/") where offline maps are kept: amap/ on the storage, beside ROOT_PATH. */
	public static String getSdCacheDir(Context context) {
		File dir = new File(FileUtils.getInnerSDCardPath(), "amap");
		// mkdirs also makes missing parent folders; its result is ignored, so an existing folder
		// is fine.
		dir.mkdirs();
		// The trailing "/" lets callers append a file name directly.
		return dir.getPath() + "/";
	}
}
