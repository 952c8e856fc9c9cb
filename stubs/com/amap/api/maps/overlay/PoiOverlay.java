// Stand-in for the AMap SDK class com.amap.api.maps.overlay.PoiOverlay, written for this project; not AMap's code.
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/** One default marker per PoiItem. */
public class PoiOverlay {
	private final AMap map;
	private final List<PoiItem> pois;
	public final ArrayList<Marker> markers = new ArrayList<Marker>();

	public PoiOverlay(AMap map, List<PoiItem> pois) {
		this.map = map;
		this.pois = pois;
	}

	private static LatLng at(PoiItem p) {
		return new LatLng(p.getLatLonPoint().getLatitude(), p.getLatLonPoint().getLongitude());
	}

	public void addToMap() {
		for (PoiItem p : pois) {
			markers.add(map.addMarker(new MarkerOptions().position(at(p)).title(p.getTitle()).snippet(p.getSnippet())
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))));
		}
	}

	public void removeFromMap() {
		for (Marker m : markers) {
			m.remove();
		}
		markers.clear();
	}

	/** Moves the camera to span the items; a single item is shown at street zoom. */
	public void zoomToSpan() {
		if (pois.size() == 1) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(at(pois.get(0)), 18));
		} else if (pois.size() > 1) {
			LatLngBounds.Builder b = new LatLngBounds.Builder();
			for (PoiItem p : pois) {
				b.include(at(p));
			}
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 5));
		}
	}
}
