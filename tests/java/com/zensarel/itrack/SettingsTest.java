/*
 * Opens the settings activity afresh for each test, from the intent the main menu gives, and tears
 * it down afterwards. Tests tap preference rows by their string key and answer the dialogs those
 * rows open. They then check the stored preferences, the main activity, the location requests and
 * the screens started from settings. About taps are counted: the tenth in a row asks for a
 * download address, and tapping another setting in between starts the count again.
 */
package com.zensarel.itrack;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zensarel.itrack.amap3d.OfflineMapActivity;
import com.zensarel.itrack.update.VersionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The settings screen (menu Settings), registration, about, version page and offline maps. */
public class SettingsTest extends AppTest {
	/**
	 * Typed into the download-address dialog, and loaded by the version page once saved.
	 */
	private static final String HOST = "http://127.0.0.1:8080/";
	private ActivityController<mSettings> ctl;
	private mSettings set;

	@Before
	public void openSettings() {
		// setup() runs create, start and resume, so the preference list is filled before the first
		// lookup.
		ctl = Robolectric.buildActivity(mSettings.class, menu(main, R.id.action_settings)).setup();
		set = ctl.get();
	}

	@After
	public void closeSettings() {
		// Closes whichever controller is current; reopenedSettingsShowTheSavedValues swaps in a
		// new one, which this then tears down.
		ctl.pause().stop().destroy();
	}

	/** The settings row whose key is the string key, as the screen's list holds it. */
	private int position(int key) {
		ListView list = (ListView) set.findViewById(android.R.id.list);
		// Items that are not Preferences are skipped. A key that is missing fails the test, with
		// its text in the message, instead of giving -1.
		for (int i = 0; i < list.getCount(); i++) {
			Object p = list.getItemAtPosition(i);
			if (p instanceof Preference && str(key).equals(((Preference) p).getKey()))
				return i;
		}
		throw new AssertionError("no setting " + str(key));
	}

	private Preference pref(int key) {
		return (Preference) ((ListView) set.findViewById(android.R.id.list)).getItemAtPosition(position(key));
	}

	/** Taps the settings row whose key is the string key. */
	private Preference tap(int key) {
		// The row position also serves as the item id. The preference is fetched again after the
		// click, for callers that read its new title.
		int i = position(key);
		((ListView) set.findViewById(android.R.id.list)).performItemClick(null, i, i);
		idle();
		return pref(key);
	}

	/** Opens a list setting and picks the entry shown as value. */
	private ListPreference pick(int key, String value) {
		ListPreference p = (ListPreference) tap(key);
		// findIndexOfValue turns a stored value into its entry index, which is also its item in
		// the choice dialog; an unknown value gives -1.
		shadowOf(dialog()).clickOnItem(p.findIndexOfValue(value));
		idle();
		return p;
	}

	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	private void button(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	private void type(String text) {
		((EditText) shadowOf(dialog()).getView()).setText(text);
		// The dialog's view is the EditText, and the positive button submits what was set in it.
		button(BUTTON_POSITIVE);
	}

	/** Taps About n times, leaving each about dialog with the back key. */
	private void about(int n) {
		for (int i = 0; i < n; i++) {
			tap(R.string.menu_setabout);
			assertEquals(str(R.string.action_about), shadowOf(dialog()).getTitle());
			// cancel() leaves as the back key does, pressing neither button.
			dialog().cancel();
			idle();
		}
	}

	private String version() throws Exception {
		return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
	}

	@Test
	public void settingsAreSavedAndTheMapFollows() {
		tap(R.string.menu_setfullscreen);
		tap(R.string.menu_setlandscape);
		assertTrue(app.mPref.getBoolean(app.PREFS_ISFULLSCREEN));
		assertTrue(app.mPref.getBoolean(app.PREFS_ISLANDSCAPE));
		// Both switches act on the main activity at once: its window gets FLAG_FULLSCREEN and its
		// orientation becomes landscape.
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());

		// The title shows the choice with its unit, "… : 10 m". The value is stored as an int and
		// reaches the running GPS service's accuracy field as 10f.
		assertEquals(str(R.string.menu_setaccuracy) + " : 10 m", pick(R.string.menu_setaccuracy, "10").getTitle());
		assertEquals(10, app.mPref.getInt(app.PREFS_ACCURACYGAP));
		assertEquals(10f, (Float) ReflectionHelpers.getField(ReflectionHelpers.getField(main, "gpsService"), "accuracy"), 0);

		assertEquals(str(R.string.menu_setdistancegap) + " : 50 m", pick(R.string.menu_setdistancegap, "50").getTitle());
		assertEquals(50, app.mPref.getInt(app.PREFS_DISTANCEGAP));
		LocationManager lm = app.getSystemService(LocationManager.class);
		List<LocationRequest> req = shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER);
		// Earlier requests stay recorded, so only the last one must carry the 50 m minimum
		// distance.
		assertEquals(50f, req.get(req.size() - 1).getMinUpdateDistanceMeters(), 0);

		assertEquals(str(R.string.menu_setpoimaxnum) + " : 5000", pick(R.string.menu_setpoimaxnum, "5000").getTitle());
		assertEquals(5000, app.mPref.getInt(app.PREFS_TRACKINGPOIMAX));
		assertEquals(str(R.string.menu_setwptmaxnum) + " : 500", pick(R.string.menu_setwptmaxnum, "500").getTitle());
		assertEquals(500, app.mPref.getInt(app.PREFS_SHOWPOIMAX));
	}

	@Test
	public void wrongCodeSavesNothingAndGetCodeMailsSupport() {
		String saved = app.mPref.getString(app.PREFS_REGCODE);
		tap(R.string.menu_setregcode);
		// An 18-digit code that does not match is refused with a toast. The stored code, the
		// application's copy and the code file all stay as they were.
		type("123456789012345678");
		assertEquals(str(R.string.str_regcode_wrong), toast());
		assertEquals(saved, app.mPref.getString(app.PREFS_REGCODE));
		assertEquals(saved, app.REG_CODE);
		assertFalse(new File(mApplication.ROOT_PATH, "regcode.txt").exists());

		tap(R.string.menu_setregcode);
		// Negative opens an information dialog with the IMEI in its message; negative there starts
		// a mailto intent to the app's address.
		button(BUTTON_NEGATIVE);
		assertEquals("本软件有效日期 201606", shadowOf(dialog()).getTitle());
		assertTrue(message().contains("您的手机IMEI号码是：\n" + app.mPhone.IMEI + "\n"));
		button(BUTTON_NEGATIVE);
		Intent mail = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + str(R.string.app_email), mail.getDataString());
		assertEquals("［注册码］" + str(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void aboutShowsTheFactsAndChecksTheVersion() throws Exception {
		tap(R.string.menu_setabout);
		String msg = message();
		// The message opens with the app name and the package's version name, each on its own
		// line.
		assertTrue(msg.startsWith("软件名称：" + str(R.string.app_name) + "\n软件版本：" + version() + "\n"));
		assertTrue(msg.contains("\n有效日期：201606\n"));
		assertTrue(msg.contains("\n\n手机 IMEI：" + app.mPhone.IMEI + "\n手机型号：" + android.os.Build.MODEL + "\n"));
		button(BUTTON_NEGATIVE);
		assertEquals(VersionActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tenthTapOnAboutAsksTheDownloadAddress() {
		// Nine about dialogs are left with back, so the tenth tap in a row shows the address
		// prompt.
		about(9);
		tap(R.string.menu_setabout);
		assertEquals("输入下载服务器地址", shadowOf(dialog()).getTitle());
		type(HOST);
		assertEquals(HOST, app.mPref.getString(app.PREFS_DOWNLOADPATH));
	}

	@Test
	public void versionPageShowsVersionAndLoadsTheAddress() throws Exception {
		// Saved ahead, so the version page can load it.
		app.mPref.putStringAndCommit(app.PREFS_DOWNLOADPATH, HOST);
		tap(R.string.menu_setabout);
		button(BUTTON_NEGATIVE);
		VersionActivity v = open(VersionActivity.class, shadowOf(set).getNextStartedActivity());
		assertEquals(version(), v.getActionBar().getSubtitle());
		assertEquals(HOST, shadowOf((WebView) v.findViewById(R.id.webview_content)).getLastLoadedUrl());
	}

	private View row(ExpandableListView list, String city) {
		// Only children the list has laid out are scanned; those without a name view are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name);
			if (name != null && city.equals(name.getText().toString()))
				return list.getChildAt(i);
		}
		throw new AssertionError("no row " + city);
	}

	private String state(ExpandableListView list, String city) {
		return ((TextView) row(list, city).findViewById(R.id.download_progress_status)).getText().toString();
	}

	@Test
	public void offlineMapDownloadsATappedCity() {
		tap(R.string.menu_setofflinemap);
		OfflineMapActivity off = open(OfflineMapActivity.class, shadowOf(set).getNextStartedActivity());
		ExpandableListView list = (ExpandableListView) off.findViewById(R.id.province_download_list);
		ListView done = (ListView) off.findViewById(R.id.downloaded_map_list);
		// Four groups in all; child 1 of the list is the 广东省 group row.
		assertEquals(4, list.getExpandableListAdapter().getGroupCount());
		assertEquals("广东省", ((TextView) list.getChildAt(1).findViewById(R.id.group_text)).getText().toString());
		// Clicking that group row expands it; a 1 ms idle is enough to see that nothing is
		// downloaded yet.
		list.performItemClick(list.getChildAt(1), 1, 1);
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals(0, done.getCount());

		// Group 1, child 1 is turned into its flat position in the expanded list, which
		// performItemClick needs.
		int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1));
		list.performItemClick(row(list, "深圳市"), pos, 1);
		// Progress follows the main looper's clock: 25% after 700 ms and done 3 s later. 广州市,
		// never tapped, shows no status.
		ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
		assertEquals("下载中 25%", state(list, "深圳市"));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("已下载", state(list, "深圳市"));
		assertEquals("", state(list, "广州市"));
		assertEquals(1, done.getCount());
		// The downloaded entry is the city name, two spaces, then the size.
		assertEquals("深圳市  35.0M", done.getItemAtPosition(0));
	}

	@Test
	public void reopenedSettingsShowTheSavedValues() {
		// Both changes are stored, and then a brand-new settings activity reads them back.
		tap(R.string.menu_setfullscreen);
		pick(R.string.menu_setaccuracy, "50");
		ctl.pause().stop().destroy();
		ctl = Robolectric.buildActivity(mSettings.class, menu(main, R.id.action_settings)).setup();
		set = ctl.get();
		// The reopened settings window is itself fullscreen, and the rows show the saved check
		// state, value and title.
		assertTrue((set.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ListPreference acc = (ListPreference) pref(R.string.menu_setaccuracy);
		assertTrue(((CheckBoxPreference) pref(R.string.menu_setfullscreen)).isChecked());
		assertEquals("50", acc.getValue());
		assertEquals(str(R.string.menu_setaccuracy) + " : 50 m", acc.getTitle());
	}

	@Test
	public void aboutRunBreaksOnAChangeAndAnEmptyAddressKeepsTheOld() {
		String old = app.mPref.getString(app.PREFS_DOWNLOADPATH);
		about(9);
		// Tapping another setting breaks the run, so the nine earlier about taps no longer count;
		// only the tenth after the break asks.
		tap(R.string.menu_setlandscape);
		about(9);
		tap(R.string.menu_setabout);
		assertEquals("输入下载服务器地址", shadowOf(dialog()).getTitle());
		// An empty entry leaves the stored download path unchanged.
		type("");
		assertEquals(old, app.mPref.getString(app.PREFS_DOWNLOADPATH));
	}
}
