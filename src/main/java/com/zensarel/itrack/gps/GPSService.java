package com.zensarel.itrack.gps;

import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixes and satellite status from Android's GPS provider, handed to a GPSServiceCallback.
 * Every fix reaches gpsCallback: the caller applies its own accuracy limit.
 */
public class GPSService {

	private GPSServiceCallback callback;
	private LocationManager lm;
	private boolean isOnce; // true: stop after the first fix
	private int outTime = 0; // seconds without a good fix before ERROR_OUTTIME; 0: no time-out
	private Float accuracy = null; // a fix within this many metres counts as good for the time-out
	private float minDistance = 0, minTime = 1; // metres, seconds
	private Handler handler = new Handler(Looper.getMainLooper());

	public GPSService(GPSServiceCallback callback, Context context, boolean isOnce) {
		this.callback = callback;
		this.isOnce = isOnce;
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setOutTime(int seconds) {
		outTime = seconds;
	}

	public void setAccuracy(Float metres) {
		accuracy = metres;
	}

	public void setminDistance(float metres) {
		minDistance = metres;
	}

	public void setminTime(float seconds) {
		minTime = seconds;
	}

	public void start() {
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
			callback.failCallBack(GPSServiceCallback.ERROR_CLOSE);
		// The interval is in milliseconds and is truncated to a long. For example, minTime 1 gives
		// 1000 ms and minTime 0.25 gives 250 ms.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, (long) (minTime * 1000), minDistance, locationListener);
		// Status updates run on the main looper through handler, the same thread that runs the
		// time-out task.
		lm.registerGnssStatusCallback(statusCallback, handler);
		restartOutTime();
	}

	public void stop() {
		// The pending time-out is removed first so it cannot fire and report ERROR_OUTTIME after
		// stop.
		handler.removeCallbacks(outTimeTask);
		lm.removeUpdates(locationListener);
		lm.unregisterGnssStatusCallback(statusCallback);
	}

	/**
	 * Each call cancels the pending time-out and starts a new one only when outTime > 0. For
	 * example, outTime 30 gives a 30000 ms delay. The long literal keeps the product from
	 * overflowing int.
	 */
	private void restartOutTime() {
		handler.removeCallbacks(outTimeTask);
		if (outTime > 0)
			handler.postDelayed(outTimeTask, outTime * 1000L);
	}

	private Runnable outTimeTask = new Runnable() {
		@Override
		public void run() {
			// Updates end before the failure is reported, so no fix follows ERROR_OUTTIME.
			stop();
			callback.failCallBack(GPSServiceCallback.ERROR_OUTTIME);
		}
	};

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location loc) {
			// Only a fix within accuracy resets the time-out, and a null accuracy lets every fix
			// count. The fix is passed on either way.
			if (accuracy == null || loc.getAccuracy() <= accuracy)
				restartOutTime();
			callback.gpsCallback(loc);
			// In one-shot mode stop runs after the callback, so the first fix is still delivered.
			if (isOnce)
				stop();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
			callback.failCallBack(GPSServiceCallback.ERROR_CLOSE);
		}
	};

	// The callback takes GpsSatellite objects; the framework's own GnssStatus-to-GpsStatus
	// conversion gives them.
	private GnssStatus.Callback statusCallback = new GnssStatus.Callback() {
		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
			List<GpsSatellite> list = new ArrayList<GpsSatellite>();
			for (GpsSatellite s : GpsStatus.create(status, 0).getSatellites())
				list.add(s);
			callback.gpsStatusCallback(list);
		}
	};
}
