/*
 * Base activity whose onCreate caches the application object in the static mApp and applies the
 * fullscreen and orientation preferences, plus parsers that turn comma-separated track (.plt) and
 * waypoint (.wpt) files into OziUtils records or map MarkerOptions. Every parser follows the same
 * path: join directory and file name, read the file as GBK text line by line, strip spaces, split
 * on commas, parse the fields, convert the coordinates with mApp.mMapOfSet.transform and fold the
 * point into summary fields held on mApp. Those shared fields (mBound, mDistance, mSpeedmax,
 * mAltitudemax, mPoints, mTime, mOziLast, mOzi and the start and end markers) are rewritten by the
 * parsers, so callers read them right after the parse they care about. Since the parsers go
 * through mApp, they only work after some BaseActivity has run onCreate.
 */
package com.zensarel.itrack;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.zensarel.itrack.utils.DataFormatUtils;
import com.zensarel.itrack.utils.FileUtils;
import com.zensarel.itrack.utils.OziUtils;
import com.zensarel.utils.newMapOfSetUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class BaseActivity extends Activity {
	/**
	 * Set from the application context in every onCreate; being static, the parsers and any other
	 * class see the same application object and the summary fields it carries.
	 */
	public static mApplication mApp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first: the preference reads below and every parser go through mApp.
		mApp = ((mApplication) getApplicationContext());
		// Both preferences are read on each creation, so a change to them only shows in activities
		// created afterwards.
		setFullScreen(mApp.mPref.getBoolean(mApp.PREFS_ISFULLSCREEN));		
		setLandscape(mApp.mPref.getBoolean(mApp.PREFS_ISLANDSCAPE));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * plt文件转换为OziUtils列表
	 * 
	 * @param path  目录路径
	 * @param filename 文件名
	 * @return OziUtils列表
	 * @throws Exception
	 */
	public ArrayList<OziUtils> getOziUtilsFromPLTfile(String path,
			String filename) throws Exception {
		// Returns one OziUtils per accepted line, in file order; a missing file, a path that is
		// not a file, or a read error gives an empty or partial list rather than an exception,
		// since the outer catch only logs.
		ArrayList<OziUtils> results = new ArrayList<OziUtils>();
		String apath, afile;
		// Adds a slash only when the path lacks one, so "/sd/tracks" and "/sd/tracks/" both give
		// "/sd/tracks/a.plt"; an empty path makes substring(-1) throw outside the try, so that
		// exception reaches the caller.
		if ("/".equals(path.substring(path.length() - 1))) {
			apath = path;
		} else {
			apath = path + "/";
		}
		afile = apath + filename;
		// sn, i and the time range live outside the try so mTime can still be set at the end; with
		// no accepted point both times stay 0 and mTime becomes 0.
		long sn = 0;
		int i;
		Long dTimeMin = 0l, dTimeMax = 0l;
		try {
			File f = new File(afile);
			if (f.isFile() && f.exists()) {
				// sn is the file's modification time formatted with df6 and read back as a number,
				// so it is the same for every record of one file; if parseLong cannot read that
				// text, the whole file is skipped by the outer catch.
				sn = Long.parseLong(DataFormatUtils.df6.format(f
						.lastModified()));
				InputStreamReader read = new InputStreamReader(
						new FileInputStream(f), "GBK");// 考虑到编码格式
				BufferedReader reader = new BufferedReader(read);
				OziUtils ozi;
				String line;
				i = 0;
				newMapOfSetUtils mMap = new newMapOfSetUtils();
				while ((line = reader.readLine()) != null) {
					// All spaces are removed before splitting, so padded fields such as " 31.2"
					// parse cleanly.
					line = line.replace(" ", "");
					String[] ss = line.split(",");
					// Only lines with at least seven fields whose third field is exactly 0 or 1
					// are taken as points; lines failing this test are passed over without a log
					// entry.
					if ((ss.length >= 7) && ((ss[2].equals("0")) || (ss[2].equals("1")))) {
						// A line that passes the filter but holds a bad number is logged and
						// skipped; i is not advanced, so it neither counts as a point nor becomes
						// the first point.
						try {
							ozi = new OziUtils();
							ozi.sn = sn;
							ozi.trackname = filename;
							ozi.poiname = "N/A";
							// Fields used: 0 latitude, 1 longitude, 3 altitude, 4 day-count time,
							// then optional 7 speed, 8 accuracy, 9 bearing and 10 satellite count;
							// fields 5 and 6 are not read.
							ozi.latitude = Double.parseDouble(ss[0]);
							ozi.longitude = Double.parseDouble(ss[1]);
							ozi.kcode = mMap.LatitudeLongitudeToKcode(
									ozi.latitude, ozi.longitude, true);
							ozi.ozitime = Double.parseDouble(ss[4]);
							// Subtracts 25569 days in total and scales days to milliseconds; for
							// example ozitime 25570.5 gives (25570.5 - 25569) * 86400000 =
							// 129600000. The cast truncates toward zero.
							ozi.loctime = (long) ((ozi.ozitime - 1 - 25568)
									* 24 * 60 * 60 * 1000);
							// Divides by the number of feet in a metre, so a field of 1000 becomes
							// about 304.8 and altitude is kept in metres, matching the "m" in the
							// marker text.
							ozi.altitude = Double.parseDouble(ss[3]) / 3.2808398950131;
							// Missing optional fields leave speed, accuracy, bearing and satellite
							// count at whatever a new OziUtils holds.
							if (ss.length >= 8) {
								ozi.speed = Double.parseDouble(ss[7]);
							}
							if (ss.length >= 9) {
								ozi.accuracy = Double.parseDouble(ss[8]);
							}
							if (ss.length >= 10) {
								ozi.bearing = Double.parseDouble(ss[9]);
							}
							if (ss.length >= 11) {
								ozi.satellitenum = Integer.parseInt(ss[10]);
							}
							// The record is added before the map transform, so its stored latitude
							// and longitude stay untransformed while the bounds use the
							// transformed ones.
							results.add(ozi);
							// The transformed point is parked in the shared mMapOfSet.latlon,
							// which the next transform call replaces, so it is read straight away.
							mApp.mMapOfSet.latlon = mApp.mMapOfSet.transform(
									ozi.latitude, ozi.longitude);
							// The first accepted point seeds the bounds, running maxima, last
							// point and time range; later points widen or add to them, so none of
							// these fields keeps a value from an earlier file once a point is
							// read.
							if (i == 0) {// 第一个点
								mApp.mBound[0] = mApp.mMapOfSet.latlon.latitude;// minlatitude
								mApp.mBound[1] = mApp.mMapOfSet.latlon.longitude;// minlongitude
								mApp.mBound[2] = mApp.mMapOfSet.latlon.latitude;// maxlatitude
								mApp.mBound[3] = mApp.mMapOfSet.latlon.longitude;// maxlongitude
								mApp.mDistance = 0;
								mApp.mSpeedmax = ozi.speed;
								mApp.mAltitudemax = ozi.altitude;
								// mPoints starts at 0 here and rises once per later point, so it
								// ends one below the number of parsed points, e.g. 5 points give
								// 4.
								mApp.mPoints = 0;
								mApp.mOziLast.setOZI(ozi);
								dTimeMin = ozi.loctime;
								dTimeMax = ozi.loctime;
							} else {
								mApp.mBound[0] = Math.min(mApp.mBound[0],
										mApp.mMapOfSet.latlon.latitude);// minlatitude
								mApp.mBound[1] = Math.min(mApp.mBound[1],
										mApp.mMapOfSet.latlon.longitude);// minlongitude
								mApp.mBound[2] = Math.max(mApp.mBound[2],
										mApp.mMapOfSet.latlon.latitude);// maxlatitude
								mApp.mBound[3] = Math.max(mApp.mBound[3],
										mApp.mMapOfSet.latlon.longitude);// maxlongitude
								// Distance is summed between consecutive points using the raw
								// coordinates, not the transformed ones used for the bounds.
								mApp.mDistance += mApp.mMapOfSet.getDistance(
										ozi.latitude, ozi.longitude,
										mApp.mOziLast.latitude,
										mApp.mOziLast.longitude);
								// mOziLast must be updated after getDistance, since the distance
								// is measured from the previous point.
								mApp.mOziLast.setOZI(ozi);
								mApp.mSpeedmax = Math.max(mApp.mSpeedmax,
										ozi.speed);
								mApp.mAltitudemax = Math.max(
										mApp.mAltitudemax, ozi.altitude);
								mApp.mPoints += 1;
								// Min and max rather than first and last, so out-of-order
								// timestamps still give the full span.
								dTimeMin = Math.min(dTimeMin, ozi.loctime);
								dTimeMax = Math.max(dTimeMax, ozi.loctime);
							}
							i++;
						} catch (Exception ex) {
							Log.e("ok", "Invalid format in line '" + line + "'");
						}
					}
				}
				read.close();
			}
		} catch (Exception e) {
			System.out.println("读取文件内容操作出错");
			e.printStackTrace();
		}
		// mTime is the span in milliseconds between the earliest and latest point, e.g. 129600000
		// and 133200000 give 3600000.
		mApp.mTime = dTimeMax - dTimeMin;
		return results;
	}

	public ArrayList<MarkerOptions> getMarkerOptionsFromPLTfile(String path,
			String filename) throws Exception {
		// maxP comes from the PREFS_SHOWPOIMAX preference.
		return getMarkerOptionsFromPLTfile(path, filename,
				mApp.mPref.getInt(mApp.PREFS_SHOWPOIMAX));
	}

	/**
	 * plt文件转换为markeroptions列表,性能优化
	 * 
	 * @param path
	 *            目录路径
	 * @param filename
	 *            文件名
	 * @param maxP 文件最大点个数限制
	 * @return markeroptions列表
	 * @throws Exception
	 */
	public ArrayList<MarkerOptions> getMarkerOptionsFromPLTfile(String path,
			String filename, int maxP) throws Exception {
		// Returns a start marker, a thinned set of intermediate markers and an end marker, and
		// fills the same mApp summary fields as getOziUtilsFromPLTfile.
		ArrayList<MarkerOptions> results = new ArrayList<MarkerOptions>();
		MarkerOptions markerOpt;
		String apath, afile;
		if ("/".equals(path.substring(path.length() - 1))) {
			apath = path;
		} else {
			apath = path + "/";
		}
		afile = apath + filename;

		// Counts every line of the file, not only point lines, to size the thinning step before
		// parsing.
		int fileP = FileUtils.getFileLineCount(afile);
		// filePd is lines per kept marker and id lists the point indices to keep. For 1000 lines
		// and maxP 100, filePd is 10 and id holds 0, 10, 20 ... 990, so points 10, 20 and so on
		// get markers. A negative maxP throws NegativeArraySizeException on the next line, before
		// the try.
		float filePd = (float) fileP / maxP;
		int[] id = new int[maxP];
		int i;
		for (i = 0; i < maxP; i++) {
			id[i] = (int) (i * filePd);
		}
		long sn = 0;

		Long dTimeMin = 0l, dTimeMax = 0l;
		try {
			File f = new File(afile);
			if (f.isFile() && f.exists()) {
				sn = Long.parseLong(DataFormatUtils.df6.format(f
						.lastModified()));
				InputStreamReader read = new InputStreamReader(
						new FileInputStream(f), "GBK");// 考虑到编码格式
				BufferedReader reader = new BufferedReader(read);
				// ozi and latlng are declared outside the loop so the end marker after it can use
				// the last point read.
				OziUtils ozi = new OziUtils();
				LatLng latlng = null;
				String line;
				i = 0;
				newMapOfSetUtils mMap = new newMapOfSetUtils();

				while ((line = reader.readLine()) != null) {
					line = line.replace(" ", "");
					String[] ss = line.split(",");
					if ((ss.length >= 7) && ((ss[2].equals("0")) || (ss[2].equals("1")))) {
						try {
							ozi = new OziUtils();
							ozi.sn = sn;
							ozi.trackname = filename;
							ozi.poiname = "N/A";
							ozi.latitude = Double.parseDouble(ss[0]);
							ozi.longitude = Double.parseDouble(ss[1]);
							ozi.kcode = mMap.LatitudeLongitudeToKcode(
									ozi.latitude, ozi.longitude, true);
							ozi.ozitime = Double.parseDouble(ss[4]);
							ozi.loctime = (long) ((ozi.ozitime - 1 - 25568)
									* 24 * 60 * 60 * 1000);
							ozi.altitude = Double.parseDouble(ss[3]) / 3.2808398950131;
							if (ss.length >= 8) {
								ozi.speed = Double.parseDouble(ss[7]);
							}
							if (ss.length >= 9) {
								ozi.accuracy = Double.parseDouble(ss[8]);
							}
							if (ss.length >= 10) {
								ozi.bearing = Double.parseDouble(ss[9]);
							}
							if (ss.length >= 11) {
								ozi.satellitenum = Integer.parseInt(ss[10]);
							}
							mApp.mMapOfSet.latlon = mApp.mMapOfSet.transform(
									ozi.latitude, ozi.longitude);
							// Marker positions use the transformed coordinates.
							latlng = new LatLng(mApp.mMapOfSet.latlon.latitude,
									mApp.mMapOfSet.latlon.longitude);
							// The first point becomes the start marker with icon 0 and is always
							// in the list, whatever the thinning.
							if (i == 0) {
								// 第一个点
								mApp.mBound[0] = mApp.mMapOfSet.latlon.latitude;// minlatitude
								mApp.mBound[1] = mApp.mMapOfSet.latlon.longitude;// minlongitude
								mApp.mBound[2] = mApp.mMapOfSet.latlon.latitude;// maxlatitude
								mApp.mBound[3] = mApp.mMapOfSet.latlon.longitude;// maxlongitude
								mApp.mDistance = 0;
								mApp.mSpeedmax = ozi.speed;
								mApp.mAltitudemax = ozi.altitude;
								mApp.mPoints = 0;
								mApp.mOziLast.setOZI(ozi);
								dTimeMin = ozi.loctime;
								dTimeMax = ozi.loctime;

								// Start点
								mApp.StartMarkerOptions = new MarkerOptions()
										.anchor(0.5f, 0.5f)
										.icon(mApp.mPOIicon[0]).draggable(false)
										.position(latlng)
										.title(DataFormatUtils.df5
												.format(ozi.loctime))
										.snippet(
												"速度:"
														+ DataFormatUtils.nf1
																.format(ozi.speed)
														+ "Km/h 高度:"
														+ DataFormatUtils.nfn
																.format(ozi.altitude)
														+ "m 精度:"
														+ (int) ozi.accuracy
														+ "m");
								// Also stored on mApp, so the start marker of the last track
								// parsed stays reachable after this call returns.
								results.add(mApp.StartMarkerOptions);
							} else {
								mApp.mBound[0] = Math.min(mApp.mBound[0],
										mApp.mMapOfSet.latlon.latitude);// minlatitude
								mApp.mBound[1] = Math.min(mApp.mBound[1],
										mApp.mMapOfSet.latlon.longitude);// minlongitude
								mApp.mBound[2] = Math.max(mApp.mBound[2],
										mApp.mMapOfSet.latlon.latitude);// maxlatitude
								mApp.mBound[3] = Math.max(mApp.mBound[3],
										mApp.mMapOfSet.latlon.longitude);// maxlongitude
								mApp.mDistance += mApp.mMapOfSet.getDistance(
										ozi.latitude, ozi.longitude,
										mApp.mOziLast.latitude,
										mApp.mOziLast.longitude);
								mApp.mOziLast.setOZI(ozi);
								mApp.mSpeedmax = Math.max(mApp.mSpeedmax,
										ozi.speed);
								mApp.mAltitudemax = Math.max(
										mApp.mAltitudemax, ozi.altitude);
								mApp.mPoints += 1;
								dTimeMin = Math.min(dTimeMin, ozi.loctime);
								dTimeMax = Math.max(dTimeMax, ozi.loctime);

								// Points 1 to 10 use icons 1 to 10 and every later point uses icon
								// 10; e.g. point 25 uses icon 10.
								markerOpt = new MarkerOptions()
										.anchor(0.5f, 0.5f)
										.icon(mApp.mPOIicon[(i <= 10) ? i : 10])
										.draggable(false)
										.position(latlng)
										.title(DataFormatUtils.df5
												.format(ozi.loctime))
										.snippet(
												"速度:"
														+ DataFormatUtils.nf1
																.format(ozi.speed)
														+ "Km/h 高度:"
														+ DataFormatUtils.nfn
																.format(ozi.altitude)
														+ "m 精度:"
														+ (int) ozi.accuracy
														+ "m");

								// When the file has fewer lines than maxP, filePd is below 1 and
								// every point gets a marker; otherwise only points whose index is
								// in id do. With maxP 0, id is empty and filePd is infinite or
								// NaN, so only the start and end markers appear.
								if ((filePd < 1.0f) || isInArray(i, id)) {
									results.add(markerOpt);
								}
							}
							i++;
						} catch (Exception ex) {
							Log.e("ok", "Invalid format in line '" + line + "'");
						}
					}
				}
				read.close();

				// The end marker uses the last point that parsed, and it is added even when that
				// point was not kept by the thinning. A file with no point gets none.
				if (latlng != null) {
					mApp.EndMarkerOptions = new MarkerOptions()
							.anchor(0.5f, 0.5f).icon(mApp.mPOIicon[19])
							.draggable(false)
							.position(latlng)
							.title(DataFormatUtils.df5.format(ozi.loctime))
							.snippet(
									"速度:"
											+ DataFormatUtils.nf1.format(ozi.speed)
											+ "Km/h 高度:"
											+ DataFormatUtils.nfn
													.format(ozi.altitude) + "m 精度:"
											+ (int) ozi.accuracy + "m");
					results.add(mApp.EndMarkerOptions);
				}
				// Logs the number of points parsed, not the number of markers kept.
				Log.i("OK", "ShowTrackPoint(File) = " + i);
			}
		} catch (Exception e) {
			System.out.println("读取文件内容操作出错");
			e.printStackTrace();
		}

		mApp.mTime = dTimeMax - dTimeMin;
		return results;
	}

	/**
	 * Linear scan, so each call costs up to maxP comparisons; an empty array gives false.
	 */
	private Boolean isInArray(int data, int[] array) {
		if (array.length > 0) {
			for (int i = 0; i < array.length; i++) {
				if (data == array[i]) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * 速度或海拔MAX值
	 * 
	 * @param path  目录路径
	 * @param filename 文件名
	 * @param value 速度或海拔值范围
	 * @param isSpd true速度，false 海拔
	 * @return markeroptions列表
	 * @throws Exception
	 */
	public ArrayList<MarkerOptions> getMAXpointDataFromPLTfile(String path,
			String filename, double value, Boolean isSpd) throws Exception {
		// With a non-zero value, returns a marker for each point whose speed (isSpd true) or
		// altitude exceeds value; with value 0, returns one marker at the point holding the
		// maximum. mBound and both maxima on mApp are set either way.
		ArrayList<MarkerOptions> results = new ArrayList<MarkerOptions>();
		MarkerOptions markerOpt;
		String apath, afile;
		if ("/".equals(path.substring(path.length() - 1))) {
			apath = path;
		} else {
			apath = path + "/";
		}
		afile = apath + filename;

		long sn = 0;
		try {
			File f = new File(afile);
			if (f.isFile() && f.exists()) {
				sn = Long.parseLong(DataFormatUtils.df6.format(f
						.lastModified()));
				InputStreamReader read = new InputStreamReader(
						new FileInputStream(f), "GBK");// 考虑到编码格式
				BufferedReader reader = new BufferedReader(read);
				OziUtils ozi = new OziUtils();
				LatLng latlng;
				String line;
				int i = 0;
				newMapOfSetUtils mMap = new newMapOfSetUtils();

				while ((line = reader.readLine()) != null) {
					line = line.replace(" ", "");
					String[] ss = line.split(",");
					if ((ss.length >= 7) && ((ss[2].equals("0")) || (ss[2].equals("1")))) {
						try {
							ozi = new OziUtils();
							ozi.sn = sn;
							ozi.trackname = filename;
							ozi.poiname = "N/A";
							ozi.latitude = Double.parseDouble(ss[0]);
							ozi.longitude = Double.parseDouble(ss[1]);
							ozi.kcode = mMap.LatitudeLongitudeToKcode(
									ozi.latitude, ozi.longitude, true);
							ozi.ozitime = Double.parseDouble(ss[4]);
							ozi.loctime = (long) ((ozi.ozitime - 1 - 25568)
									* 24 * 60 * 60 * 1000);
							ozi.altitude = Double.parseDouble(ss[3]) / 3.2808398950131;
							if (ss.length >= 8) {
								ozi.speed = Double.parseDouble(ss[7]);
							}
							if (ss.length >= 9) {
								ozi.accuracy = Double.parseDouble(ss[8]);
							}
							if (ss.length >= 10) {
								ozi.bearing = Double.parseDouble(ss[9]);
							}
							if (ss.length >= 11) {
								ozi.satellitenum = Integer.parseInt(ss[10]);
							}
							mApp.mMapOfSet.latlon = mApp.mMapOfSet.transform(
									ozi.latitude, ozi.longitude);
							latlng = new LatLng(mApp.mMapOfSet.latlon.latitude,
									mApp.mMapOfSet.latlon.longitude);
							// The first point seeds the bounds and both maxima; unlike the other
							// track parsers, later points widen the bounds only when they pass the
							// value test, so the bounds frame the first point plus the points
							// shown.
							if (i == 0) {// 第一个点
								mApp.mBound[0] = mApp.mMapOfSet.latlon.latitude;// minlatitude
								mApp.mBound[1] = mApp.mMapOfSet.latlon.longitude;// minlongitude
								mApp.mBound[2] = mApp.mMapOfSet.latlon.latitude;// maxlatitude
								mApp.mBound[3] = mApp.mMapOfSet.latlon.longitude;// maxlongitude
								mApp.mSpeedmax = ozi.speed;
								mApp.mAltitudemax = ozi.altitude;
							}
							// Running maxima are updated before the comparison below, so a point
							// that sets a new maximum matches it at once.
							mApp.mSpeedmax = Math.max(mApp.mSpeedmax,
									ozi.speed);
							mApp.mAltitudemax = Math.max(mApp.mAltitudemax,
									ozi.altitude);

							markerOpt = new MarkerOptions()
									.anchor(0.5f, 0.5f)
									.icon(mApp.mPOIicon[isSpd ? 18 : 17])
									.draggable(false)
									.position(latlng)
									.title(DataFormatUtils.df5
											.format(ozi.loctime))
									.snippet(
											"速度:"
													+ DataFormatUtils.nf1
															.format(ozi.speed)
													+ "Km/h 高度:"
													+ DataFormatUtils.nfn
															.format(ozi.altitude)
													+ "m 精度:"
													+ (int) ozi.accuracy + "m");

							if (isSpd) {
								// mOzi ends at the last point equal to the final maximum: for
								// speeds 5, 10, 7, 10 it is set at the first, second and fourth
								// points and keeps the fourth.
								if (mApp.mSpeedmax == ozi.speed) {
									mApp.mOzi.setOZI(ozi);
								}
								// Strictly greater: with value 60, a speed of 60 is left out and
								// 60.5 is kept. A value of 0 gives no threshold markers at all.
								if ((value != 0.0) && (ozi.speed > value)) {
									mApp.mBound[0] = Math.min(mApp.mBound[0],
											mApp.mMapOfSet.latlon.latitude);// minlatitude
									mApp.mBound[1] = Math.min(mApp.mBound[1],
											mApp.mMapOfSet.latlon.longitude);// minlongitude
									mApp.mBound[2] = Math.max(mApp.mBound[2],
											mApp.mMapOfSet.latlon.latitude);// maxlatitude
									mApp.mBound[3] = Math.max(mApp.mBound[3],
											mApp.mMapOfSet.latlon.longitude);// maxlongitude
									results.add(markerOpt);
								}
							} else {
								// Same rule for altitude, in metres after the conversion above.
								if (mApp.mAltitudemax == ozi.altitude) {
									mApp.mOzi.setOZI(ozi);
								}
								if ((value != 0.0) && (ozi.altitude > value)) {
									mApp.mBound[0] = Math.min(mApp.mBound[0],
											mApp.mMapOfSet.latlon.latitude);// minlatitude
									mApp.mBound[1] = Math.min(mApp.mBound[1],
											mApp.mMapOfSet.latlon.longitude);// minlongitude
									mApp.mBound[2] = Math.max(mApp.mBound[2],
											mApp.mMapOfSet.latlon.latitude);// maxlatitude
									mApp.mBound[3] = Math.max(mApp.mBound[3],
											mApp.mMapOfSet.latlon.longitude);// maxlongitude
									results.add(markerOpt);
								}
							}
							i++;
						} catch (Exception ex) {
							Log.e("ok", "Invalid format in line '" + line + "'");
						}
					}
				}
				read.close();

				// With no threshold, the single marker is built from mOzi, the maximum point
				// chosen during the loop, using the icon for the chosen measure.
				if (value == 0.0) {
					// The raw coordinates in mOzi are transformed again, since mMapOfSet.latlon
					// now holds the last point's position.
					mApp.mMapOfSet.latlon = mApp.mMapOfSet.transform(
							mApp.mOzi.latitude, mApp.mOzi.longitude);
					latlng = new LatLng(mApp.mMapOfSet.latlon.latitude,
							mApp.mMapOfSet.latlon.longitude);

					markerOpt = new MarkerOptions()
							.anchor(0.5f, 0.5f)
							.icon(mApp.mPOIicon[isSpd ? 18 : 17])
							.draggable(false)
							.position(latlng)
							.title(DataFormatUtils.df5.format(mApp.mOzi.loctime))
							.snippet(
									"速度:"
											+ DataFormatUtils.nf1
													.format(mApp.mOzi.speed)
											+ "Km/h 高度:"
											+ DataFormatUtils.nfn
													.format(mApp.mOzi.altitude)
											+ "m 精度:" + (int) mApp.mOzi.accuracy
											+ "m");
					results.add(markerOpt);// 最大值点
				}
			}
		} catch (Exception e) {
			System.out.println("读取文件内容操作出错");
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * 时分、日分
	 * 
	 * @param path  目录路径
	 * @param filename 文件名
	 * @param time 时分、日分
	 * @return markeroptions列表
	 * @throws Exception
	 */
	public ArrayList<MarkerOptions> getTimePointDataFromPLTfile(String path,
			String filename, String time) throws Exception {
		// Returns a marker with icon 8 for each point whose time, formatted by df7 for a
		// 5-character time or by df2 for an 8-character one, equals time exactly; a time of any
		// other length matches nothing.
		ArrayList<MarkerOptions> results = new ArrayList<MarkerOptions>();
		MarkerOptions markerOpt;
		String apath, afile;
		if ("/".equals(path.substring(path.length() - 1))) {
			apath = path;
		} else {
			apath = path + "/";
		}
		afile = apath + filename;

		long sn = 0;
		try {
			File f = new File(afile);
			if (f.isFile() && f.exists()) {
				sn = Long.parseLong(DataFormatUtils.df6.format(f
						.lastModified()));
				InputStreamReader read = new InputStreamReader(
						new FileInputStream(f), "GBK");// 考虑到编码格式
				BufferedReader reader = new BufferedReader(read);
				OziUtils ozi = new OziUtils();
				LatLng latlng;
				String line;
				int i = 0;
				newMapOfSetUtils mMap = new newMapOfSetUtils();
				
				while ((line = reader.readLine()) != null) {
					line = line.replace(" ", "");
					String[] ss = line.split(",");
					if ((ss.length >= 7) && ((ss[2].equals("0")) || (ss[2].equals("1")))) {
						try {
							ozi = new OziUtils();
							ozi.sn = sn;
							ozi.trackname = filename;
							ozi.poiname = "N/A";
							ozi.latitude = Double.parseDouble(ss[0]);
							ozi.longitude = Double.parseDouble(ss[1]);
							ozi.kcode = mMap.LatitudeLongitudeToKcode(
									ozi.latitude, ozi.longitude, true);
							ozi.ozitime = Double.parseDouble(ss[4]);
							ozi.loctime = (long) ((ozi.ozitime - 1 - 25568)
									* 24 * 60 * 60 * 1000);
							ozi.altitude = Double.parseDouble(ss[3]) / 3.2808398950131;
							if (ss.length >= 8) {
								ozi.speed = Double.parseDouble(ss[7]);
							}
							if (ss.length >= 9) {
								ozi.accuracy = Double.parseDouble(ss[8]);
							}
							if (ss.length >= 10) {
								ozi.bearing = Double.parseDouble(ss[9]);
							}
							if (ss.length >= 11) {
								ozi.satellitenum = Integer.parseInt(ss[10]);
							}
							mApp.mMapOfSet.latlon = mApp.mMapOfSet.transform(
									ozi.latitude, ozi.longitude);
							latlng = new LatLng(mApp.mMapOfSet.latlon.latitude,
									mApp.mMapOfSet.latlon.longitude);
							if (i == 0) {// 第一个点
								mApp.mBound[0] = mApp.mMapOfSet.latlon.latitude;// minlatitude
								mApp.mBound[1] = mApp.mMapOfSet.latlon.longitude;// minlongitude
								mApp.mBound[2] = mApp.mMapOfSet.latlon.latitude;// maxlatitude
								mApp.mBound[3] = mApp.mMapOfSet.latlon.longitude;// maxlongitude
								// Here the maxima start from 0, not from the first point, so a
								// track whose altitudes are all negative reports an altitude
								// maximum of 0.
								mApp.mSpeedmax = 0;
								mApp.mAltitudemax = 0;
							}
							mApp.mSpeedmax = Math.max(mApp.mSpeedmax,
									ozi.speed);
							mApp.mAltitudemax = Math.max(mApp.mAltitudemax,
									ozi.altitude);

							markerOpt = new MarkerOptions()
									.anchor(0.5f, 0.5f)
									.icon(mApp.mPOIicon[8])
									.draggable(false)
									.position(latlng)
									.title(DataFormatUtils.df5
											.format(ozi.loctime))
									.snippet(
											"速度:"
													+ DataFormatUtils.nf1
															.format(ozi.speed)
													+ "Km/h 高度:"
													+ DataFormatUtils.nfn
															.format(ozi.altitude)
													+ "m 精度:"
													+ (int) ozi.accuracy + "m");

							// Matching is on formatted text, so time must be written exactly as
							// df7 or df2 print it.
							if (((time.length() == 5) && DataFormatUtils.df7
									.format(ozi.loctime).equals(time))
									|| ((time.length() == 8) && DataFormatUtils.df2
											.format(ozi.loctime).equals(time))) {
								// Bounds start at the first point and widen only with matching
								// points.
								mApp.mBound[0] = Math.min(mApp.mBound[0],
										mApp.mMapOfSet.latlon.latitude);// minlatitude
								mApp.mBound[1] = Math.min(mApp.mBound[1],
										mApp.mMapOfSet.latlon.longitude);// minlongitude
								mApp.mBound[2] = Math.max(mApp.mBound[2],
										mApp.mMapOfSet.latlon.latitude);// maxlatitude
								mApp.mBound[3] = Math.max(mApp.mBound[3],
										mApp.mMapOfSet.latlon.longitude);// maxlongitude
								results.add(markerOpt);
							}
							i++;
						} catch (Exception ex) {
							Log.e("ok", "Invalid format in line '" + line + "'");
						}
					}
				}
				read.close();
			}
		} catch (Exception e) {
			System.out.println("读取文件内容操作出错");
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * wpt文件转换为markeroptions列表
	 * 
	 * @param path  目录路径
	 * @param filename 文件名
	 * @return markeroptions列表
	 * @throws Exception
	 */
	public ArrayList<MarkerOptions> getMarkerOptionsFromWPTfile(String path,
			String filename) throws Exception {
		// Reads waypoint lines of at least 18 fields: field 1 names the point, 2 and 3 give
		// latitude and longitude, 4 the day-count time and 14 the altitude. Returns start,
		// per-point and end markers, updating mBound and mPoints but not distance, maxima or
		// mTime.
		ArrayList<MarkerOptions> results = new ArrayList<MarkerOptions>();
		MarkerOptions markerOpt;
		String apath, afile;
		if ("/".equals(path.substring(path.length() - 1))) {
			apath = path;
		} else {
			apath = path + "/";
		}
		afile = apath + filename;

		long sn = 0;
		int i;
		try {
			File f = new File(afile);
			if (f.isFile() && f.exists()) {
				sn = Long.parseLong(DataFormatUtils.df6.format(f
						.lastModified()));
				InputStreamReader read = new InputStreamReader(
						new FileInputStream(f), "GBK");// 考虑到编码格式
				BufferedReader reader = new BufferedReader(read);
				OziUtils ozi = new OziUtils();
				LatLng latlng = null;
				String line;
				i = 0;
				newMapOfSetUtils mMap = new newMapOfSetUtils();

				while ((line = reader.readLine()) != null) {
					line = line.replace(" ", "");
					String[] ss = line.split(",");
					if (ss.length >= 18) {
						try {
							ozi = new OziUtils();
							ozi.sn = sn;
							ozi.trackname = filename;
							// The name is kept as written minus the spaces removed above, so "Camp
							// One" becomes "CampOne".
							ozi.poiname = ss[1];
							ozi.latitude = Double.parseDouble(ss[2]);
							ozi.longitude = Double.parseDouble(ss[3]);
							ozi.kcode = mMap.LatitudeLongitudeToKcode(
									ozi.latitude, ozi.longitude, true);
							ozi.ozitime = Double.parseDouble(ss[4]);
							ozi.loctime = (long) ((ozi.ozitime - 1 - 25568)
									* 24 * 60 * 60 * 1000);
							// Altitude comes from field 14 here, converted from feet to metres as
							// for tracks.
							ozi.altitude = Double.parseDouble(ss[14]) / 3.2808398950131;
							mApp.mMapOfSet.latlon = mApp.mMapOfSet.transform(
									ozi.latitude, ozi.longitude);
							latlng = new LatLng(mApp.mMapOfSet.latlon.latitude,
									mApp.mMapOfSet.latlon.longitude);

							if (i == 0) {
								// 第一个点
								mApp.mBound[0] = mApp.mMapOfSet.latlon.latitude;// minlatitude
								mApp.mBound[1] = mApp.mMapOfSet.latlon.longitude;// minlongitude
								mApp.mBound[2] = mApp.mMapOfSet.latlon.latitude;// maxlatitude
								mApp.mBound[3] = mApp.mMapOfSet.latlon.longitude;// maxlongitude
								mApp.mPoints = 0;

								// Start点
								mApp.StartMarkerOptions = new MarkerOptions()
										.anchor(0.5f, 0.5f)
										.icon(mApp.mPOIicon[0]).draggable(false)
										.position(latlng)
										.title(DataFormatUtils.df5
												.format(ozi.loctime))
										.snippet(
												"速度:"
														+ DataFormatUtils.nf1
																.format(ozi.speed)
														+ "Km/h 高度:"
														+ DataFormatUtils.nfn
																.format(ozi.altitude)
														+ "m 精度:"
														+ (int) ozi.accuracy
														+ "m");
								// Speed and accuracy are never read from a waypoint line, so the
								// snippet shows whatever a new OziUtils holds.
								results.add(mApp.StartMarkerOptions);
							} else {
								mApp.mBound[0] = Math.min(mApp.mBound[0],
										mApp.mMapOfSet.latlon.latitude);// minlatitude
								mApp.mBound[1] = Math.min(mApp.mBound[1],
										mApp.mMapOfSet.latlon.longitude);// minlongitude
								mApp.mBound[2] = Math.max(mApp.mBound[2],
										mApp.mMapOfSet.latlon.latitude);// maxlatitude
								mApp.mBound[3] = Math.max(mApp.mBound[3],
										mApp.mMapOfSet.latlon.longitude);// maxlongitude
								mApp.mPoints += 1;
								// Unlike tracks, every waypoint after the first gets a marker;
								// there is no thinning.
								markerOpt = new MarkerOptions()
										.anchor(0.5f, 0.5f)
										.icon(mApp.mPOIicon[(i <= 10) ? i : 10])
										.draggable(false)
										.position(latlng)
										.title(DataFormatUtils.df5
												.format(ozi.loctime))
										.snippet(
												"速度:"
														+ DataFormatUtils.nf1
																.format(ozi.speed)
														+ "Km/h 高度:"
														+ DataFormatUtils.nfn
																.format(ozi.altitude)
														+ "m 精度:"
														+ (int) ozi.accuracy
														+ "m");
								results.add(markerOpt);
							}
							i++;
						} catch (Exception ex) {
							Log.e("ok", "Invalid format in line '" + line + "'");
						}
					}
				}
				read.close();

				// As with tracks, the last parsed waypoint gets both an end marker and, if it is
				// not the first, a regular marker. A file with no waypoint gets none.
				if (latlng != null) {
					mApp.EndMarkerOptions = new MarkerOptions()
							.anchor(0.5f, 0.5f).icon(mApp.mPOIicon[19])
							.draggable(false)
							.position(latlng)
							.title(DataFormatUtils.df5.format(ozi.loctime))
							.snippet(
									"速度:"
											+ DataFormatUtils.nf1.format(ozi.speed)
											+ "Km/h 高度:"
											+ DataFormatUtils.nfn
													.format(ozi.altitude) + "m 精度:"
											+ (int) ozi.accuracy + "m");
					results.add(mApp.EndMarkerOptions);
				}
			}
		} catch (Exception e) {
			System.out.println("读取文件内容操作出错");
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * Toggles both the fullscreen flag, through the window attributes, and FLAG_LAYOUT_NO_LIMITS,
	 * so in fullscreen the layout may also extend past the screen decorations; turning it off
	 * clears both.
	 */
	public void setFullScreen(boolean is) {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if (is) {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			// Clears only the fullscreen bit and keeps every other flag.
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	/**
	 * Forces either landscape or portrait; neither branch hands orientation back to the sensor.
	 */
	public void setLandscape(boolean is) {
		if (is){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Starts this package's launch activity with FLAG_ACTIVITY_CLEAR_TOP, which finishes the
	 * activities above it when it is already in the task; the current activity is not finished
	 * here.
	 */
	public void restartApplication() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Distances of 1000 or more are shown in km through nf1; smaller ones print the raw double,
	 * e.g. 250.5 gives "250.5 m" and 250 gives "250.0 m".
	 */
	public String getDistanceStr(double dist) {
		if (dist >= 1000) {// 以KM为单位
			return DataFormatUtils.nf1.format(dist / 1000) + " km";
		} else {
			return dist + " m";
		}
	}
}
