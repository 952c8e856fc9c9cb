/*
 * Builds track and waypoint files from fixed points, writes them to the app's root folder, then
 * drives the file lists and their dialogs. It checks the rows, the files on disk, and what the
 * fake main map receives. Point k always has the same coordinates, time, speed and altitude, so
 * expected markers, lines and statistics come from the formulas that built the files. Loading runs
 * on its own thread: await() polls in real time until the list closes. Map positions are compared
 * after p()'s transform, within 1e-9.
 */
package com.zensarel.itrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolylineOptions;
import com.zensarel.itrack.utils.DataFormatUtils;
import com.zensarel.itrack.utils.OziFileUtils;
import com.zensarel.itrack.utils.OziUtils;
import com.zensarel.utils.newMapOfSetUtils;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Track (.plt) and waypoint (.wpt) files, listed, changed and shown on the main map. */
public class TrackFilesTest extends AppTest {
	static final long T0 = 1462060800000L; // 2016-05-01 00:00:00 UTC
	/**
	 * Speed per point, and altitude in feet as the header states. The fastest is point 2 at 55.5,
	 * and the highest is point 3 at 500 ft.
	 */
	static final double[] SPD = { 10, 30, 55.5, 20, 40, 5 }, ALT = { 100, 300, 250, 500, 200, 150 };

	static double lat(int k) {
		return 39.9 + k * 0.002;
	}

	static double lon(int k) {
		return 116.39 + k * 0.003;
	}

	/** Point k's time, half a second past a 20 s step so the day fraction never rounds across a second. */
	static long time(int k) {
		// Points lie 20 s apart, so point 5 is 100 s after point 0, shown as 0小时01分40秒.
		return T0 + k * 20000 + 500;
	}

	/** An OziExplorer track of the first n points, as the app writes one. */
	static String plt(int n) {
		return plt(SPD, ALT, n);
	}

	static String plt(double[] spd, double[] alt, int n) {
		// The header ends with the point count, so plt(0) gives a count of 0 and no point lines.
		StringBuilder s = new StringBuilder("OziExplorer Track Point File Version 2.1\r\nWGS 84\r\n"
				+ "Altitude is in Feet\r\nReserved 3\r\n0,2,255,步行,0,0,2,8421376\r\n" + n + "\r\n");
		// The time field is milliseconds over 8.64e7 per day, plus a fixed day offset. The date
		// and time text after it is the same on every line.
		for (int k = 0; k < n; k++)
			s.append(lat(k) + "," + lon(k) + ",0," + alt[k] + "," + (time(k) / 8.64e7 + 25569) + ",01-May-16,00:00:00,"
					+ spd[k] + ",5.0,90.0,8\r\n");
		return s.toString();
	}

	File write(String name, String text, long modified) throws Exception {
		File f = new File(mApplication.ROOT_PATH, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Written as GBK; the modification time set afterwards is the date the list shows.
			out.write(text.getBytes("GBK"));
		}
		f.setLastModified(modified);
		return f;
	}

	/** Where the map shows file point k. */
	static LatLng p(int k) {
		newMapOfSetUtils.LatLonClass c = new newMapOfSetUtils().transform(lat(k), lon(k));
		return new LatLng(c.latitude, c.longitude);
	}

	static void at(LatLng expected, LatLng actual) {
		assertEquals(expected.latitude, actual.latitude, 1e-9);
		assertEquals(expected.longitude, actual.longitude, 1e-9);
	}

	static void at(List<Marker> markers, int... ks) {
		// Count and order must both match.
		assertEquals(ks.length, markers.size());
		for (int i = 0; i < ks.length; i++)
			at(p(ks[i]), markers.get(i).position);
	}

	<T extends Activity> T screen(Class<T> type, int menuItem) {
		return open(type, menu(main, menuItem));
	}

	ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.file_listview);
	}

	/** The rows as shown: name|size|date|#n. */
	List<String> rows(Activity a) {
		ListView lv = list(a);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter, so it reflects the current filter and
			// files.
			View v = lv.getAdapter().getView(i, null, lv);
			rows.add(text(v, R.id.items_name) + "|" + text(v, R.id.items_fileinfo) + "|" + text(v, R.id.items_date) + "|"
					+ text(v, R.id.items_filesn));
		}
		return rows;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	int row(Activity a, String name) {
		List<String> rows = rows(a);
		// Rows are matched by name plus "|", so "walk" does not match "walkway".
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).startsWith(name + "|"))
				return i;
		throw new AssertionError(name + " not listed: " + rows);
	}

	void tap(Activity a, String name) {
		ListView lv = list(a);
		int i = row(a, name);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	void longPress(Activity a, String name) {
		ListView lv = list(a);
		int i = row(a, name);
		// The long-click listener is called directly with a freshly built row.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(i, null, lv), i, i);
	}

	void pick(int item) {
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		idle();
	}

	void type(String text) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Waits for the loader thread's answer (the list closes on it), then lets the map take the broadcast. */
	void await(Activity a) throws InterruptedException {
		// At most 1000 waits of 10 ms, about 10 s, idling between them so the loader's reply can
		// be handled.
		for (int i = 0; i < 1000 && !a.isFinishing(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(a.isFinishing());
		// One more idle after the list closes lets the map take the broadcast.
		idle();
	}

	/** Runs a long-press choice on walk.plt and gives the markers it added to the map. */
	List<Marker> longPress(int item, String typed) throws Exception {
		FileListTrackPLT a = screen(FileListTrackPLT.class, R.id.action_track);
		// Markers already present are counted first. The copied sublist past that count holds only
		// the new ones and stays fixed as the map's list grows.
		int before = map.markers.size();
		longPress(a, "walk");
		pick(item);
		if (typed != null)
			type(typed);
		await(a);
		return new ArrayList<Marker>(map.markers.subList(before, map.markers.size()));
	}

	@Test
	public void trackListFilterRenameViewDelete() throws Exception {
		File walk = write("walk.plt", plt(6), 1577836800000L);
		write("RUN.PLT", plt(3), 1609459200000L);
		write("notes.txt", "x", 1612137600000L);
		FileListTrackPLT a = screen(FileListTrackPLT.class, R.id.action_track);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		List<String> rows = rows(a);
		assertEquals(rows.toString(), 3, rows.size()); // the sample, RUN, walk: no folder, no .txt
		assertTrue(rows.get(0).startsWith("轨迹文件示例|") && rows.get(0).endsWith("|#3"));
		// Size is in bytes, and #n counts down from the top: the sample is #3, RUN (modified
		// later) is #2, and walk is #1.
		assertEquals("RUN|" + new File(mApplication.ROOT_PATH, "RUN.PLT").length() + " B|" + df.format(1609459200000L) + "|#2",
				rows.get(1));
		assertEquals("walk|" + walk.length() + " B|" + df.format(1577836800000L) + "|#1", rows.get(2));

		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
		// A query that is not submitted still filters: RU leaves only RUN, and clearing it brings
		// all rows back.
		search.setQuery("RU", false);
		assertEquals(1, rows(a).size());
		assertTrue(rows(a).get(0).startsWith("RUN|"));
		search.setQuery("", false);

		tap(a, "walk");
		pick(0);
		// Item 0 renames: typing trip moves walk.plt to trip.plt, keeping the extension.
		type("trip");
		assertFalse(walk.exists());
		File trip = new File(mApplication.ROOT_PATH, "trip.plt");
		assertTrue(trip.exists());
		row(a, "trip");

		tap(a, "trip");
		// Item 3 opens a web view whose page data includes the last point's coordinates.
		pick(3);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(mWebView.class.getName(), view.getComponent().getClassName());
		WebView web = (WebView) open(mWebView.class, view).findViewById(R.id.webview_content);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(lat(5) + "," + lon(5)));

		tap(a, "trip");
		pick(4);
		pick(0);
		pick(1); // no at the second question
		assertTrue(trip.exists());
		// Item 4 then yes to both questions deletes the file and its row, leaving two rows.
		tap(a, "trip");
		pick(4);
		pick(0);
		pick(0);
		assertFalse(trip.exists());
		assertEquals(2, rows(a).size());
	}

	@Test
	public void trackShownAsLineAndAsThinnedPoints() throws Exception {
		write("walk.plt", plt(6), 1577836800000L);
		FileListTrackPLT a = screen(FileListTrackPLT.class, R.id.action_track);
		tap(a, "walk");
		pick(1);
		await(a);
		// Item 1 draws a line, and the newest polyline holds all six points in file order.
		PolylineOptions line = map.polylines.get(map.polylines.size() - 1);
		assertEquals(6, line.points.size());
		for (int k = 0; k < 6; k++)
			at(p(k), line.points.get(k));
		int n = map.markers.size();
		// The last two markers added are the start and the end.
		at(p(0), map.markers.get(n - 2).position);
		at(p(5), map.markers.get(n - 1).position);
		// The camera is expected at the midpoint of the start and the end.
		at(new LatLng((p(0).latitude + p(5).latitude) / 2, (p(0).longitude + p(5).longitude) / 2), map.camera.target);

		long d = 0;
		float[] leg = new float[1];
		for (int k = 1; k < 6; k++) {
			// Each leg is cut to whole metres before adding. The toast's one-decimal km figure is
			// checked against that sum, and the average is that distance over 100 s, i.e. 100/3600
			// h.
			Location.distanceBetween(lat(k), lon(k), lat(k - 1), lon(k - 1), leg);
			d += (long) leg[0];
		}
		menu(main, android.R.id.home);
		String msg = toast();
		assertTrue(msg, msg.contains("行程距离： " + String.format(Locale.US, "%.1f km", d / 1000.0)));
		assertTrue(msg, msg.contains("行程时间： 0小时01分40秒"));
		assertTrue(msg, msg.contains("平均速度： " + String.format(Locale.US, "%.1f", d / 1000.0 / (100 / 3600.0)) + " km/h"));
		assertTrue(msg, msg.contains("最大速度： 55.5 km/h"));
		// The highest point is 500 ft, 152.4 m, shown as 152 m.
		assertTrue(msg, msg.contains("最大高度： 152 m"));

		// With a limit of 4, item 2 thins the six points to between 2 and 4, keeping the start
		// (icon 0) and the end (icon 19).
		app.mPref.putIntAndCommit(app.PREFS_SHOWPOIMAX, 4);
		a = screen(FileListTrackPLT.class, R.id.action_track);
		n = map.markers.size();
		tap(a, "walk");
		pick(2);
		await(a);
		List<Marker> points = map.markers.subList(n, map.markers.size());
		assertTrue(points.size() > 1 && points.size() <= 4);
		assertEquals(app.mPOIicon[0], points.get(0).icon);
		at(p(0), points.get(0).position);
		assertEquals(app.mPOIicon[19], points.get(points.size() - 1).icon);
		at(p(5), points.get(points.size() - 1).position);
	}

	@Test
	public void longPressMarksFastestHighestAndMatchingPoints() throws Exception {
		write("walk.plt", plt(6), 1577836800000L);
		List<Marker> m = longPress(0, null);
		at(m, 2);
		// Item 0 marks the fastest point, 2, with icon 18, and item 1 marks the highest, 3, with
		// icon 17.
		assertEquals(app.mPOIicon[18], m.get(0).icon);
		m = longPress(1, null);
		at(m, 3);
		assertEquals(app.mPOIicon[17], m.get(0).icon);
		// The speeds over 25 are 30, 55.5 and 40, at points 1, 2 and 4.
		at(longPress(2, "25"), 1, 2, 4); // km/h
		// 70 m lies between 200 ft (61 m) and 250 ft (76 m).
		at(longPress(3, "70"), 1, 2, 3); // metres: 300, 250 and 500 ft
		// typed as the app shows times (its formats' zone, the device's)
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.US), hms = new SimpleDateFormat("HH:mm:ss", Locale.US);
		hm.setTimeZone(DataFormatUtils.df5.getTimeZone());
		hms.setTimeZone(DataFormatUtils.df5.getTimeZone());
		// Points 3, 4 and 5 fall 60.5, 80.5 and 100.5 s after T0, all in the minute after T0's, so
		// HH:mm picks those three. HH:mm:ss of time(4) picks point 4 alone.
		at(longPress(4, hm.format(time(3))), 3, 4, 5);
		at(longPress(4, hms.format(time(4))), 4);
	}

	@Test
	public void waypointsListedAndShownOnMap() throws Exception {
		StringBuilder s = new StringBuilder("OziExplorer Waypoint File Version 1.1\r\nWGS 84\r\nReserved 2\r\ngarmin\r\n");
		// Each waypoint line carries an index, a name, the coordinates, a fixed day value and an
		// altitude from ALT.
		for (int k = 0; k < 3; k++)
			s.append(k + 1 + ",点" + k + "," + lat(k) + "," + lon(k) + ",42491.5,0,1,3,0,65535,描述,0,0,0," + ALT[k]
					+ ",6,0,17,0,10.0,2,,,\r\n");
		write("home.wpt", s.toString(), 1577836800000L);
		write("walk.plt", plt(6), 1577836800000L);
		FileListPointWPT a = screen(FileListPointWPT.class, R.id.action_waypoint);
		List<String> rows = rows(a);
		// Only the sample and home are listed; walk.plt is not a waypoint file.
		assertEquals(2, rows.size());
		assertTrue(rows.get(0).startsWith("航点文件示例|"));
		assertTrue(rows.get(1).startsWith("home|") && rows.get(1).endsWith("|#1"));

		int n = map.markers.size();
		tap(a, "home");
		pick(1);
		await(a);
		List<Marker> m = map.markers.subList(n, map.markers.size());
		// Three waypoints plus an end marker on the last give 0, 1, 2, 2, with icon 0 first and
		// icon 19 last.
		at(m, 0, 1, 2, 2);
		assertEquals(app.mPOIicon[0], m.get(0).icon);
		assertEquals(app.mPOIicon[19], m.get(3).icon);
		at(new LatLng((p(0).latitude + p(2).latitude) / 2, (p(0).longitude + p(2).longitude) / 2), map.camera.target);

		OziUtils fix = new OziUtils();
		fix.latitude = lat(1);
		fix.longitude = lon(1);
		fix.loctime = time(1);
		new OziFileUtils().WriteOzi2WPT(mApplication.ROOT_PATH, "saved", fix); // a new file: header and waypoint
		a = screen(FileListPointWPT.class, R.id.action_waypoint);
		n = map.markers.size();
		tap(a, "saved");
		pick(1);
		await(a);
		// A single waypoint gives its marker plus an end marker on the same spot.
		at(map.markers.subList(n, map.markers.size()), 1, 1);
	}

	@Test
	public void brokenLinesSkippedAndEmptyResultsSaidSo() throws Exception {
		String[] lines = plt(3).split("\r\n");
		// Point k is line k + 6, so index 7 is point 1, and its first field, the latitude, is
		// replaced.
		lines[7] = lines[7].replaceFirst("^[^,]*", "39.9x"); // point 1 unreadable
		// Joined without a final CRLF, so the last point has no line ending and must still be
		// read.
		write("bad.plt", String.join("\r\n", lines), 1577836800000L);
		write("empty.plt", plt(0), 1577836800000L);
		FileListTrackPLT a = screen(FileListTrackPLT.class, R.id.action_track);
		tap(a, "bad");
		pick(1);
		await(a);
		PolylineOptions line = map.polylines.get(map.polylines.size() - 1);
		// Only the bad line is skipped, so points 0 and 2 remain in the line.
		assertEquals(2, line.points.size());
		at(p(0), line.points.get(0));
		at(p(2), line.points.get(1));

		a = screen(FileListTrackPLT.class, R.id.action_track);
		int n = map.polylines.size();
		tap(a, "empty");
		pick(1);
		await(a);
		// A track with no points adds no line and toasts no data.
		assertEquals(n, map.polylines.size());
		assertEquals(str(R.string.str_error_nodata), toast());

		a = screen(FileListTrackPLT.class, R.id.action_track);
		n = map.markers.size();
		tap(a, "empty");
		pick(2); // as points: no end marker without a point
		await(a);
		assertEquals(n, map.markers.size());
		assertEquals(str(R.string.str_error_nodata), toast());

		write("walk.plt", plt(6), 1577836800000L);
		a = screen(FileListTrackPLT.class, R.id.action_track);
		longPress(a, "walk");
		pick(2);
		type(""); // no speed typed
		assertEquals(str(R.string.str_error_nodata), toast());
		// An empty or non-numeric threshold toasts no data and leaves the list open.
		assertFalse(a.isFinishing());
		longPress(a, "walk");
		pick(3);
		type("高");
		assertEquals(str(R.string.str_error_nodata), toast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void firstPointCountsInTheMaxima() throws Exception {
		// fastest and highest at the start, all below sea level (feet)
		write("low.plt", plt(new double[] { 60, 20, 10 }, new double[] { -50, -100, -200 }, 3), 1577836800000L);
		FileListTrackPLT a = screen(FileListTrackPLT.class, R.id.action_track);
		tap(a, "low");
		pick(1);
		await(a);
		menu(main, android.R.id.home);
		// The maxima start from the first point even though every altitude is below zero: speed 60
		// there, and -50 ft is -15.24 m, shown as -15 m.
		assertTrue(toast(), toast().contains("最大速度： 60.0 km/h") && toast().contains("最大高度： -15 m"));
		a = screen(FileListTrackPLT.class, R.id.action_track);
		int n = map.markers.size();
		longPress(a, "low");
		pick(1);
		await(a);
		// The highest point, marked by long-press item 1, is point 0.
		at(map.markers.subList(n, map.markers.size()), 0);
	}
}
