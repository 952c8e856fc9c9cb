// Stand-in for the AMap SDK class com.amap.api.maps.model.BitmapDescriptor, written for this project; not AMap's code.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/** A marker icon: a bitmap, a drawable resource id, or a default pin of the given hue. */
public class BitmapDescriptor {
	public final Bitmap bitmap;
	public final int resId;
	public final float hue;

	BitmapDescriptor(Bitmap bitmap, int resId, float hue) {
		this.bitmap = bitmap;
		this.resId = resId;
		this.hue = hue;
	}
}
