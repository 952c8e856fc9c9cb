package com.zensarel.itrack.amap3d;

import android.content.Context;

import com.zensarel.itrack.mApplication;

import java.io.File;

public class OffLineMapUtils {

	/** The folder (made if missing, ending in "/") where offline maps are kept: ROOT_PATH/amap/. */
	public static String getSdCacheDir(Context context) {
		File dir = new File(mApplication.ROOT_PATH, "amap");
		dir.mkdirs();
		return dir.getPath() + "/";
	}
}
