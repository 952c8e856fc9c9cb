// Stand-in for the AMap SDK class com.amap.api.maps.offlinemap.OfflineMapManager, written for this project; not AMap's code.
// A small fixed catalogue. A download reports WAITING, LOADING 0..100 and SUCCESS to the listener on the
// main thread, 300 ms apart, and leaves a marker file <city>.dat in MapsInitializer.sdcardDir (when set),
// by which a later manager knows the city as downloaded. No map data are fetched.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.MapsInitializer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class OfflineMapManager {
	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String name);
	}

	private static final String[][] NAMES = {{"北京市", "北京市"}, {"广东省", "广州市", "深圳市", "珠海市"},
			{"江苏省", "南京市", "苏州市"}, {"浙江省", "杭州市", "宁波市"}};
	private static final long[][] MEGABYTES = {{61}, {38, 35, 12}, {27, 31}, {30, 22}};

	private final OfflineMapDownloadListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<OfflineMapProvince> provinces = new ArrayList<>();

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.listener = listener;
		for (int p = 0; p < NAMES.length; p++) {
			OfflineMapProvince province = new OfflineMapProvince(NAMES[p][0]);
			for (int c = 1; c < NAMES[p].length; c++) {
				OfflineMapCity city = new OfflineMapCity(NAMES[p][c], MEGABYTES[p][c - 1] << 20);
				File marker = marker(city);
				if (marker != null && marker.exists()) {
					city.state = OfflineMapStatus.SUCCESS;
					city.completeCode = 100;
				}
				province.cityList.add(city);
			}
			provinces.add(province);
		}
	}

	public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
		return provinces;
	}

	public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
		ArrayList<OfflineMapCity> list = new ArrayList<>();
		for (OfflineMapProvince province : provinces)
			for (OfflineMapCity city : province.cityList)
				if (city.state == OfflineMapStatus.SUCCESS)
					list.add(city);
		return list;
	}

	/** Starts the download of a catalogue city; one queued, loading or done is left as it is. */
	public void downloadByCityName(String name) throws AMapException {
		OfflineMapCity found = null;
		for (OfflineMapProvince province : provinces)
			for (OfflineMapCity city : province.cityList)
				if (city.getCity().equals(name))
					found = city;
		if (found == null)
			throw new AMapException("无效的参数 - IllegalArgumentException");
		if (found.state != OfflineMapStatus.CHECKUPDATES)
			return;
		final OfflineMapCity city = found;
		city.state = OfflineMapStatus.WAITING;
		handler.post(() -> report(city, OfflineMapStatus.WAITING, 0));
		for (int i = 0; i <= 4; i++) {
			final int code = i * 25;
			handler.postDelayed(() -> report(city, OfflineMapStatus.LOADING, code), 300L * (i + 1));
		}
		handler.postDelayed(() -> {
			try {
				File marker = marker(city);
				if (marker != null)
					marker.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			report(city, OfflineMapStatus.SUCCESS, 100);
		}, 1800);
	}

	/** Stops the downloads under way; their cities stay not downloaded for later managers. */
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}

	private void report(OfflineMapCity city, int state, int completeCode) {
		city.state = state;
		city.completeCode = completeCode;
		listener.onDownload(state, completeCode, city.getCity());
	}

	private static File marker(OfflineMapCity city) {
		return MapsInitializer.sdcardDir == null ? null : new File(MapsInitializer.sdcardDir, city.getCity() + ".dat");
	}
}
