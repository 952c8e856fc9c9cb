/*
 * The constructor fills every public field once, and nothing refreshes them, so the RAM and
 * storage figures are those at construction. The IMEI and version lookups are wrapped so that a
 * failure leaves the field at its default instead of throwing.
 */
package com.zensarel.itrack.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

/**
 * Device and app facts read once from the Context. Storage pairs are {available, total}. IMEI
 * stays "" where Android does not give it to this app.
 */
public class PhoneUtils {

	/**
	 * IMEI and APPLICATION_VERSION start as "" so a failed lookup below leaves them empty rather
	 * than null.
	 */
	public String IMEI = "", MODEL = Build.MODEL, MEMORY_RAM, APPLICATION_NAME, APPLICATION_VERSION = "";
	public String[] MEMORY_INTERNAL, MEMORY_SDCARD_EXTERNAL;
	public int SCREEN_WIDTH;

	@SuppressWarnings("deprecation")
	public PhoneUtils(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Reading the device id can throw SecurityException without phone permission; that and
			// a null id both keep IMEI empty.
			String id = tm.getDeviceId();
			if (id != null)
				IMEI = id;
		} catch (SecurityException e) {
		}

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
		// Total RAM, formatted as readable size text by the platform Formatter.
		MEMORY_RAM = Formatter.formatFileSize(context, mi.totalMem);

		MEMORY_INTERNAL = storage(context, Environment.getDataDirectory().getPath());
		// When external storage is not mounted, both available and total are the formatted size of
		// 0 bytes.
		MEMORY_SDCARD_EXTERNAL = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? storage(context, Environment.getExternalStorageDirectory().getPath())
				: new String[] { Formatter.formatFileSize(context, 0), Formatter.formatFileSize(context, 0) };

		PackageManager pm = context.getPackageManager();
		APPLICATION_NAME = pm.getApplicationLabel(context.getApplicationInfo()).toString();
		try {
			APPLICATION_VERSION = pm.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Screen width in pixels, from the current display metrics.
		SCREEN_WIDTH = context.getResources().getDisplayMetrics().widthPixels;
	}

	private static String[] storage(Context context, String path) {
		// StatFs on the path gives the free and total bytes of its file system.
		StatFs fs = new StatFs(path);
		return new String[] { Formatter.formatFileSize(context, fs.getAvailableBytes()),
				Formatter.formatFileSize(context, fs.getTotalBytes()) };
	}
}
