// Stand-in for the AMap SDK class com.amap.api.maps.model.PolylineOptions, written for this project; not AMap's code.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Arrays;

public class PolylineOptions {
	public final ArrayList<LatLng> points = new ArrayList<LatLng>();
	public float width = 10;
	public int color = 0xFF000000;

	public PolylineOptions add(LatLng... p) {
		points.addAll(Arrays.asList(p));
		return this;
	}

	/**
	 * This is ignored here, as is setDottedLine, while the SDK draws geodesic or dotted lines.
	 */
	public PolylineOptions geodesic(boolean geodesic) {
		return this;
	}

	public PolylineOptions setDottedLine(boolean dotted) {
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}
}
