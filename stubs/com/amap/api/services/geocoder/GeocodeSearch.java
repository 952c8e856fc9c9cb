// Stand-in for the AMap SDK class com.amap.api.services.geocoder.GeocodeSearch, written for this project; not AMap's code.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;
import java.util.Locale;

/** Reverse lookup through android.location.Geocoder; the answer comes on the main thread with rCode 0. */
public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	public final Geocoder geocoder;
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		geocoder = new Geocoder(context, Locale.CHINA);
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		LatLonPoint p = query.getPoint();
		geocoder.getFromLocation(p.getLatitude(), p.getLongitude(), 1, new Geocoder.GeocodeListener() {
			public void onGeocode(List<Address> list) {
				answer(list.isEmpty() ? null : new RegeocodeAddress(list.get(0)));
			}

			// A lookup error still reports rCode 0 with a null address, where the SDK gives a
			// nonzero error code.
			public void onError(String message) {
				answer(null);
			}
		});
	}

	private void answer(RegeocodeAddress address) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onRegeocodeSearched(new RegeocodeResult(address), 0));
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
