package com.zensarel.itrack;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.webkit.WebView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Poi;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.poisearch.PoiSearch;
import com.zensarel.itrack.utils.OziUtils;
import com.zensarel.utils.newMapOfSetUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The start and the main map screen. The app answers "expired"; the work behind the licence check is tried
 * from behind it: the tests set the state the check would let through, or run the steps that lie past it.
 */
@Config(shadows = MainMapTest.Places.class)
public class MainMapTest extends AppTest {
	/** The phone's geocoder service: answers every lookup, by place or by name, with the places a test gives. */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Static because Robolectric makes the shadow instances; noPlaces resets it before each
		 * test.
		 */
		static List<Address> found = new ArrayList<Address>();

		@Implementation
		protected void getFromLocation(double lat, double lon, int max, Geocoder.GeocodeListener l) {
			// Answers at once on the caller's thread and ignores max; the stubs then post to the
			// main looper, so tests call idle.
			l.onGeocode(found);
		}

		@Implementation
		protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener l) {
			l.onGeocode(found);
		}
	}

	static Address place(double lat, double lon, String province, String line) {
		Address a = new Address(Locale.CHINA);
		a.setLatitude(lat);
		a.setLongitude(lon);
		a.setAdminArea(province);
		a.setAddressLine(0, line);
		// The feature name is the line, so the POI search stub titles each result with it.
		a.setFeatureName(line);
		return a;
	}

	long fixTime = 1_700_000_000_000L;

	@Before
	public void noPlaces() {
		Places.found = new ArrayList<Address>();
	}

	/** The action bar's search box, its menu made as the action bar makes it. */
	SearchView searchBox() {
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		return (SearchView) menu.findItem(R.id.action_search).getActionView();
	}

	/** Types text in the search box and submits it. */
	void search(String text) {
		searchBox().setQuery(text, true);
		idle();
	}

	/** A GPS fix as the phone's GPS provider gives it (speed m/s). */
	void fix(double lat, double lon, float speed, float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setSpeed(speed);
		l.setAccuracy(accuracy);
		l.setAltitude(50);
		// Each fix is 2000 ms after the one before; the first is at 1_700_000_002_000 ms.
		l.setTime(fixTime += 2000);
		// Milliseconds × 1000000 gives nanoseconds.
		l.setElapsedRealtimeNanos(fixTime * 1000000L);
		// Delivered to the listeners registered with the GPS provider.
		shadowOf(gps()).simulateLocation(l);
		idle();
	}

	LocationManager gps() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	void tap(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	int image(int id) {
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Taps the map's POI at 45,110 (kcode 54qj44qj4 by newMapOfSetUtils' own example) as the renderer reports it. */
	Marker tapPoi() {
		map.onPOIClickListener.onPOIClick(new Poi("石碑", new LatLng(45, 110), "P1"));
		idle();
		// After a POI tap the geo marker is the only marker.
		return map.markers.get(0);
	}

	void pick(int item) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(item);
		idle();
	}

	static void at(double lat, double lon, LatLng p) {
		// 1e-6 degrees is about 0.11 m of latitude.
		assertEquals(lat, p.latitude, 1e-6);
		assertEquals(lon, p.longitude, 1e-6);
	}

	String title() {
		return main.getActionBar().getTitle().toString();
	}

	@Test
	public void startCopiesFilesAndReopensAtSavedPlace() {
		for (String f : new String[] { "db.db", "轨迹文件示例.plt", "航点文件示例.wpt" })
			assertTrue(f, new File(app.ROOT_PATH, f).isFile());
		assertEquals("爱轨迹", title());
		assertEquals(39.891484, map.camera.target.latitude, 1e-5);
		assertEquals(116.404897, map.camera.target.longitude, 1e-5);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.5, 114.25), 12));
		// The camera move is saved without the first screen being paused: a second screen opens at
		// that place and zoom.
		AMap again = ((MapView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.map)).getMap();
		assertEquals(30.5, again.camera.target.latitude, 1e-5);
		assertEquals(114.25, again.camera.target.longitude, 1e-5);
		assertEquals(12, again.camera.zoom, 0);
	}

	@Test
	public void kcodeSearchPutsGeoMarkerWithAddress() {
		search("8q2a81b2g");
		assertEquals(str(R.string.str_error_nosearchresult), toast());
		// A kcode search with no address found shows no marker.
		assertTrue(map.markers.isEmpty());

		Places.found.add(place(22.5431, 114.0579, "广东省", "广东省深圳市福田区"));
		search("8q2a81b2g");
		assertEquals(1, map.markers.size());
		Marker m = map.markers.get(0);
		// The marker sits on the decoded kcode, 22.5430833, not on the geocoder's 22.5431: the gap
		// of about 1.7e-5 exceeds the 1e-6 tolerance.
		at(22.5430833, 114.0578889, m.position);
		assertEquals("8q2a81b2g", m.title);
		// The snippet is the full address line followed by 附近.
		assertEquals("广东省深圳市福田区附近", m.snippet);
		at(22.5430833, 114.0578889, map.camera.target);
	}

	@Test
	public void expiredAnswers() {
		assertEquals(str(R.string.str_searchkcodehints), searchBox().getQueryHint().toString());
		search("31.2,121.5");
		assertEquals(str(R.string.str_expirednollsearch), toast());
		search("咖啡");
		assertEquals(str(R.string.str_expirednopoisearch), toast());
		// While expired the POI marker cannot be dragged.
		assertFalse(tapPoi().draggable);
		tap(R.id.iv_map_btn_track);
		assertEquals(str(R.string.str_expirednotracking), toast());
		tap(R.id.iv_map_btn_speedlimit);
		assertEquals(str(R.string.str_expirednospeedlimit), toast());
		tap(R.id.iv_map_btn_savepoi);
		assertEquals(str(R.string.str_expirednosavepoi), toast());
		// Saving a position opens no dialog while expired.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The speed panel stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.layout_main_right_tag1).getVisibility());
	}

	@Test
	public void mapPoiTapPutsGeoMarkerWithKcode() {
		Marker m = tapPoi();
		assertEquals(1, map.markers.size());
		at(45, 110, m.position);
		assertEquals("石碑", m.title);
		assertEquals("54qj44qj4", m.snippet);
		assertEquals(m, map.infoWindowMarker);
		map.onPOIClickListener.onPOIClick(new Poi("礁", new LatLng(3, 110), "P2")); // below the codes' latitude 5
		idle();
		// Outside the codes the snippet reads OUT OF CHINA in place of a kcode.
		assertEquals("OUT OF CHINA", map.markers.get(0).snippet);
	}

	@Test
	public void destroyEndsTheTick() throws Exception {
		// The screen's tick thread; destroy must end it, waited for up to 5 s.
		Thread tick = ReflectionHelpers.getField(main, "mThread");
		ActivityController<MainActivity> c = ReflectionHelpers.getField(shadowOf(main), "controller");
		c.pause().stop().destroy();
		tick.join(5000);
		assertFalse(tick.isAlive());
	}

	@Test
	public void infoWindowTapCopiesKcode() {
		tapPoi();
		map.infoWindow.performClick();
		ClipboardManager cb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("54qj44qj4", cb.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制 54qj44qj4 到粘贴板", toast());
	}

	@Test
	public void infoWindowLongPressSavesOrNavigates() {
		tapPoi();
		// The address is given before the long press so the save lookup finds one.
		Places.found.add(place(45, 110, "内蒙古", "内蒙古赛汉路"));
		map.infoWindow.performLongClick();
		pick(0);
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(FavoursEditActivity.class.getName(), edit.getComponent().getClassName());
		FavoursEditActivity e = open(FavoursEditActivity.class, edit);
		assertEquals("54qj44qj4", ((EditText) e.findViewById(R.id.et_favour_kcode)).getText().toString());
		assertEquals("石碑", ((EditText) e.findViewById(R.id.et_favour_name)).getText().toString());

		map.infoWindow.performLongClick();
		// Item 1 asks for navigation; here it only toasts and starts nothing.
		pick(1);
		assertEquals(str(R.string.str_noampnonavi), toast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void mapButtonsSwitchLayers() {
		// Rows written straight into the database, around InsertOrUpdatePOI.
		app.mToDoDB.getWritableDatabase().execSQL("insert into A(C,D,N,O) values ('54qj44qj4','甲',45,110),('5i9154qj4','乙',45,110.5)");
		tap(R.id.iv_map_btn_favourlayout);
		assertEquals(2, map.markers.size());
		// The row inserted second is drawn first.
		Marker b = map.markers.get(0);
		assertEquals("乙", b.title);
		at(45, 110.5, b.position);
		assertEquals(R.drawable.map_btn_favours_on, image(R.id.iv_map_btn_favourlayout));
		tap(R.id.iv_map_btn_favourlayout);
		assertTrue(map.markers.isEmpty());
		assertEquals(R.drawable.map_btn_favours_off, image(R.id.iv_map_btn_favourlayout));

		tap(R.id.iv_map_btn_traffic);
		assertTrue(map.trafficEnabled);
		assertEquals(R.drawable.map_btn_traffic_on, image(R.id.iv_map_btn_traffic));
		tap(R.id.iv_map_btn_locatetype);
		assertEquals(AMap.LOCATION_TYPE_MAP_FOLLOW, map.myLocationType);
		assertEquals(R.drawable.map_btn_locatetype_on, image(R.id.iv_map_btn_locatetype));
		// A second tap returns the location type to LOCATION_TYPE_LOCATE.
		tap(R.id.iv_map_btn_locatetype);
		assertEquals(AMap.LOCATION_TYPE_LOCATE, map.myLocationType);

		tapPoi();
		map.clear(); // as a keyword search's results clear it
		// The geo-marker button redraws the last tapped point after clear removed it.
		tap(R.id.iv_map_btn_geomarker);
		assertEquals(1, map.markers.size());
		at(45, 110, map.markers.get(0).position);
		assertEquals("石碑", map.markers.get(0).title);
	}

	@Test
	public void trackingWritesPltOfAcceptedFixes() throws Exception {
		app.IS_MAP_LAYOUT_TRACKING = true; // as "yes" in the tracking dialog leaves it
		fix(39.90, 116.40, 5, 5);
		fix(39.91, 116.40, 10, 5);
		fix(39.92, 116.40, 12, 80); // worse than the 30 m accuracy setting
		fix(39.93, 116.40, 10, 5);
		// All accepted fixes of one session go to a single PLT file.
		File[] plt = new File(app.ROOT_PATH).listFiles((d, n) -> n.endsWith(".PLT"));
		assertEquals(1, plt.length);
		assertTrue(new String(java.nio.file.Files.readAllBytes(plt[0].toPath())).startsWith("OziExplorer Track Point File"));
		ArrayList<OziUtils> back = main.getOziUtilsFromPLTfile(app.ROOT_PATH, plt[0].getName());
		// Three points: the 80 m fix was dropped.
		assertEquals(3, back.size());
		assertEquals(39.93, back.get(2).latitude, 1e-9);
		// Stored in km/h: 10 m/s × 3.6 = 36.
		assertEquals(36, back.get(2).speed, 1e-6);
		assertEquals(2, map.polylines.size());
		assertEquals(Color.RED, map.polylines.get(1).color);
		// The title shows speed in km/h and the fix's altitude of 50.
		assertEquals(" 速 36.0 高 50", title());
	}

	@Test
	public void trackingStartsNewFilePastMaxPoints() throws Exception {
		// Track points per file, kept in the preferences.
		app.mPref.putIntAndCommit(app.PREFS_TRACKINGPOIMAX, 1);
		app.IS_MAP_LAYOUT_TRACKING = true;
		fix(39.90, 116.40, 10, 5);
		fix(39.91, 116.40, 10, 5);
		fix(39.92, 116.40, 10, 5); // past the maximum: the last fix of this file
		// Closing a file writes the trip summary to app.message; fixes 2 s apart span 4 s, shown
		// as 0小时00分.
		assertTrue(app.message, app.message.contains("行程时间： 0小时00分"));
		Thread.sleep(1100); // files are named by the second
		fix(39.93, 116.40, 10, 5);
		File[] plt = new File(app.ROOT_PATH).listFiles((d, n) -> n.endsWith(".PLT"));
		// Names go by the second, so sorting by name sorts by time.
		Arrays.sort(plt);
		assertEquals(2, plt.length);
		assertEquals(3, main.getOziUtilsFromPLTfile(app.ROOT_PATH, plt[0].getName()).size());
		// The fix after the closed file opens a new one.
		assertEquals(39.93, main.getOziUtilsFromPLTfile(app.ROOT_PATH, plt[1].getName()).get(0).latitude, 1e-9);
	}

	@Test
	public void speedAlarmBuzzesAtLimit() {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every player reports 15000 ms of media, so it can play; created players are collected in
		// order.
		ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(15000, 0));
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		app.isSPDpressed = true; // the speed panel as the speed-limit button opens it
		tap(R.id.iv_spd_80);
		// Tapping 80 sets the limit in km/h.
		assertEquals(80, app.mSpeedLimit);
		assertEquals(R.drawable.map_btn_speedlimit_80, image(R.id.iv_map_btn_speedlimit));
		fix(39.90, 116.40, 20, 5); // 72 km/h
		assertEquals(1, players.size()); // the panel's click sound
		fix(39.91, 116.40, 22.3f, 5); // 80.3 km/h
		// Player 1 is the buzzer, made when 80.3 km/h reached the limit of 80.
		ShadowMediaPlayer buzzer = players.get(1);
		assertEquals(R.raw.buzzer, buzzer.getSourceResId());
		assertTrue(buzzer.isReallyPlaying());
		fix(39.92, 116.40, 21, 5);
		// 21 m/s is 75.6 km/h, under the limit: the buzzer is released.
		assertEquals(ShadowMediaPlayer.State.END, buzzer.getState());
	}

	@Test
	public void savePositionAsWaypoint() {
		app.isPOIpressed = true; // the panel in waypoint mode, as the save-position button opens it
		tap(R.id.iv_spd_none);
		// No fix yet: nothing to save.
		assertEquals(str(R.string.str_error_nopoisave), toast());
		fix(39.90, 116.40, 0, 5);
		tap(R.id.iv_spd_none);
		tap(R.id.iv_spd_60); // the same fix is not saved twice
		assertEquals(str(R.string.str_error_nopoisave), toast());
		try (Cursor c = app.mToDoDB.getReadableDatabase().rawQuery("select D,I,N,O from A", null)) {
			// Only one row, although the panel was tapped twice on the same fix.
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("航点", c.getString(0));
			assertEquals("记录航点", c.getString(1));
			assertEquals(39.90, c.getDouble(2), 1e-9);
			assertEquals(116.40, c.getDouble(3), 1e-9);
		}
	}

	@Test
	public void satellitesShowAsStars() {
		GnssStatus.Builder b = new GnssStatus.Builder();
		for (int i = 1; i <= 3; i++)
			b.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, 90, true, true, true, false, 0, false, 0);
		shadowOf(gps()).sendGnssStatus(b.build());
		idle();
		// One star per satellite.
		assertEquals("***", ((TextView) main.findViewById(R.id.tv_main_notes)).getText().toString());
	}

	@Test
	public void menuClearEmptiesMap() throws Exception {
		app.mOziArrayList = main.getOziUtilsFromPLTfile(app.ROOT_PATH, "轨迹文件示例.plt");
		// The broadcast asks the map screen to draw the track just loaded.
		app.sendBroadcast(new Intent(app.BROADCAST_MESSAGE_SHOWTRACKPLT));
		tapPoi();
		tap(R.id.iv_map_btn_favourlayout);
		menu(main, R.id.action_clear);
		assertTrue(map.markers.isEmpty());
		// Clear also removes the info window and resets the title and the favourites layer.
		assertNull(map.infoWindow);
		assertEquals("爱轨迹", title());
		assertFalse(app.IS_MAP_LAYOUT_FAVOURS);
		assertEquals(R.drawable.map_btn_favours_off, image(R.id.iv_map_btn_favourlayout));
		app.mOziArrayList = main.getOziUtilsFromPLTfile(app.ROOT_PATH, "轨迹文件示例.plt");
		app.sendBroadcast(new Intent(app.BROADCAST_MESSAGE_SHOWTRACKPLT));
		idle();
		assertEquals(2, map.markers.size()); // a track shown after Clear gets its start and end markers again
	}

	@Test
	public void menuHelpOpensHelpPage() {
		Intent i = menu(main, R.id.action_help);
		WebView w = (WebView) open(mWebView.class, i).findViewById(R.id.webview_content);
		// Help is a page in the app's assets.
		assertEquals("file:///android_asset/help.html", shadowOf(w).getLastLoadedUrl());
	}

	/** Runs a private step of the map screen, as the code behind the licence check runs it. */
	Object behind(String method, Class<?>[] types, Object... args) throws Exception {
		// getDeclaredMethod needs the exact parameter types; setAccessible opens the private
		// method.
		java.lang.reflect.Method m = MainActivity.class.getDeclaredMethod(method, types);
		m.setAccessible(true);
		return m.invoke(main, args);
	}

	void setField(String name, Object value) throws Exception {
		java.lang.reflect.Field f = MainActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(main, value);
	}

	@Test
	public void latLonSearchBehindCheckMarksTransformedPoint() throws Exception {
		Places.found.add(place(31.2, 121.5, "上海市", "上海市浦东南路"));
		newMapOfSetUtils.LatLonClass t = app.mMapOfSet.transform("31.2,121.5"); // doSearchLatLon's work past the check
		LatLonPoint p = new LatLonPoint(t.latitude, t.longitude);
		setField("latLonPoint", p);
		// The lookup's answer is posted to the main looper, so idle must follow.
		behind("getAddress", new Class<?>[] { LatLonPoint.class, String.class }, p, GeocodeSearch.AMAP);
		idle();
		assertEquals(1, map.markers.size());
		Marker m = map.markers.get(0);
		at(t.latitude, t.longitude, m.position);
		// transform moves the point by more than 1e-4, so the marker is not at the typed 31.2.
		assertNotEquals(31.2, m.position.latitude, 1e-4);
		assertEquals("上海市浦东南路附近", m.snippet);
	}

	/** doSearchPOI's work past the check: the query, then the search with the map screen listening. */
	void keywordSearch(String keyword) throws Exception {
		// Type and city are empty; the search stub ignores them anyway.
		PoiSearch.Query q = new PoiSearch.Query(keyword, "", "");
		q.setPageSize(20);
		// The screen holds the same Query object that the result carries back.
		setField("query", q);
		PoiSearch search = new PoiSearch(main, q);
		search.setOnPoiSearchListener(main);
		search.searchPOIAsyn();
		idle();
	}

	@Test
	public void keywordSearchBehindCheckMarksEachResult() throws Exception {
		keywordSearch("咖啡");
		// An empty result only toasts.
		assertEquals(str(R.string.str_error_nosearchresult), toast());
		Places.found.addAll(Arrays.asList(place(31.2, 121.5, "上海市", "甲咖啡"), place(31.3, 121.4, "上海市", "乙咖啡")));
		keywordSearch("咖啡");
		assertEquals(2, map.markers.size());
		// Markers follow result order.
		assertEquals("乙咖啡", map.markers.get(1).title);
		at(31.3, 121.4, map.markers.get(1).position);
	}

	@Test
	public void dragEndLooksUpAddress() {
		Marker m = tapPoi();
		m.setPosition(new LatLng(45, 110.5));
		map.onMarkerDragListener.onMarkerDrag(m); // expired: no live kcode
		// While dragging the snippet keeps the kcode of the start point.
		assertEquals("54qj44qj4", m.snippet);
		Places.found.add(place(45, 110.5, "内蒙古", "内蒙古赛汉路"));
		map.onMarkerDragListener.onMarkerDragEnd(m);
		idle();
		// Drag end replaces the dragged marker with one new geo marker.
		assertEquals(1, map.markers.size());
		Marker g = map.markers.get(0);
		at(45, 110.5, g.position);
		// The title is the kcode of the point the marker was dropped on.
		assertEquals("5i9154qj4", g.title);
		assertEquals("内蒙古赛汉路附近", g.snippet);
	}

	@Test
	public void backClosesPanel() {
		View panel = main.findViewById(R.id.layout_main_right_tag1);
		panel.setVisibility(View.VISIBLE); // as the speed-limit button leaves it past the check
		// The first back press closes the panel and is consumed, with no exit toast.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, panel.getVisibility());
		assertNull(toast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // once only: twice exits
		assertEquals(str(R.string.str_presstoexit), toast());
	}
}
