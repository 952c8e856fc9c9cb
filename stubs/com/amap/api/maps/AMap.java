// Stand-in for the AMap SDK class com.amap.api.maps.AMap, written for this project; not AMap's code.
package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;

public class AMap {
	public static final int LOCATION_TYPE_LOCATE = 1;
	public static final int LOCATION_TYPE_MAP_FOLLOW = 2;

	public final MapView mapView;
	public final ArrayList<Marker> markers = new ArrayList<Marker>();
	public final ArrayList<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	public CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
	public final UiSettings uiSettings = new UiSettings();
	public int myLocationType = LOCATION_TYPE_LOCATE;
	public boolean trafficEnabled;
	public LocationSource locationSource;
	public Location myLocation;
	public View infoWindow;
	public Marker infoWindowMarker;
	public InfoWindowAdapter infoWindowAdapter;
	public OnMarkerDragListener onMarkerDragListener;
	public OnMarkerClickListener onMarkerClickListener;
	public OnMapLoadedListener onMapLoadedListener;
	public OnPOIClickListener onPOIClickListener;
	public OnCameraChangeListener onCameraChangeListener;

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled && locationSource != null) {
			// Only enabling has any effect here, and each fix is just stored in myLocation.
			// Passing false does nothing in this stub, whereas the SDK deactivates the location
			// source.
			locationSource.activate(location -> myLocation = location);
		}
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener l) {
		onMarkerDragListener = l;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		onMarkerClickListener = l;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener l) {
		onMapLoadedListener = l;
	}

	public void setOnPOIClickListener(OnPOIClickListener l) {
		onPOIClickListener = l;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener l) {
		onCameraChangeListener = l;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = new CameraPosition(update.target, Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChangeFinish(camera);
		}
	}

	/**
	 * The camera jumps at once through moveCamera, with no animation as in the SDK.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	/**
	 * moveToCenter is ignored here; in the SDK, true also moves the camera to show the added
	 * markers.
	 */
	public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
		ArrayList<Marker> list = new ArrayList<Marker>();
		for (MarkerOptions o : options) {
			list.add(addMarker(o));
		}
		return list;
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		mapView.removeView(infoWindow);
		infoWindow = null;
		infoWindowMarker = null;
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnPOIClickListener {
		void onPOIClick(Poi poi);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}
}
