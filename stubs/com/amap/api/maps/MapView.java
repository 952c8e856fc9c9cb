// Stand-in for the AMap SDK class com.amap.api.maps.MapView, written for this project; not AMap's code.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A plain map area holding one AMap; the marker info window is shown as a child view. */
public class MapView extends FrameLayout {
	private final AMap map = new AMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8E4D8);
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * The lifecycle calls do nothing here; AMap's MapView needs them.
	 */
	public void onCreate(Bundle state) {
	}

	public void onSaveInstanceState(Bundle state) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
