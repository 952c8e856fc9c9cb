// Stand-in for the AMap SDK class com.amap.api.services.poisearch.PoiSearch, written for this project; not AMap's code.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Keyword lookup through android.location.Geocoder (up to the page size); the answer comes on the main thread with rCode 0. */
public class PoiSearch {
	public final Geocoder geocoder;
	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		geocoder = new Geocoder(context, Locale.CHINA);
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		// Only the keyword and page size are used, and the type, city and page number are ignored,
		// unlike the SDK, which filters and pages by them.
		geocoder.getFromLocationName(query.keyword, query.pageSize, new Geocoder.GeocodeListener() {
			public void onGeocode(List<Address> list) {
				answer(list);
			}

			public void onError(String message) {
				// An error gives an empty item list with rCode 0, where the SDK reports a nonzero
				// error code.
				answer(new ArrayList<Address>());
			}
		});
	}

	private void answer(List<Address> list) {
		ArrayList<PoiItem> items = new ArrayList<PoiItem>();
		for (Address a : list) {
			String line = s(a.getAddressLine(0));
			items.add(new PoiItem(new LatLonPoint(a.getLatitude(), a.getLongitude()), a.getFeatureName() != null ? a.getFeatureName() : line, line,
					s(a.getAdminArea()), s(a.getLocality())));
		}
		new Handler(Looper.getMainLooper()).post(() -> listener.onPoiSearched(new PoiResult(query, items), 0));
	}

	private static String s(String v) {
		return v == null ? "" : v;
	}

	public static class Query {
		public final String keyword, type, city;
		public int pageSize = 20, pageNum;

		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
			this.type = type;
			this.city = city;
		}

		public void setPageSize(int size) {
			pageSize = size;
		}

		public void setPageNum(int num) {
			pageNum = num;
		}
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}
}
