// Stand-in for the AMap SDK class com.amap.api.maps.AMapUtils, written for this project; not AMap's code.
package com.amap.api.maps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amap.api.maps.model.NaviPara;

public class AMapUtils {
	/** Starts AMap navigation to the target point when an installed app resolves its intent. */
	public static void openAMapNavi(NaviPara para, Context context) throws AMapException {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://navi?sourceApplication=" + context.getPackageName() + "&lat="
				+ para.targetPoint.latitude + "&lon=" + para.targetPoint.longitude + "&dev=0&style=0"));
		intent.setPackage("com.autonavi.minimap");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			throw new AMapException("移动设备上未安装高德地图或高德地图版本较旧");
		}
		context.startActivity(intent);
	}
}
