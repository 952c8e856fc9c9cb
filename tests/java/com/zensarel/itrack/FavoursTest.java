/*
 * Drives the favourites screens through the real activities under Robolectric. fav() stores rows
 * straight into the app's database, and openList() reaches the list from the main menu. Each test
 * then taps rows, dialogs and buttons, and checks the list, the fake map and the database. The
 * main activity's controller is kept in a field, so the main screen can be stopped while the list
 * is in front and resumed when a test goes back to the map. Deleting goes through two dialogs, and
 * on the second one the negative button is the one that confirms.
 */
package com.zensarel.itrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Poi;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.zensarel.itrack.db.PoiClass;
import com.zensarel.itrack.db.mDBProvider;
import com.zensarel.itrack.flowtaglayout.categorySelectActivity;
import com.zensarel.itrack.flowtaglayout.sortoutSelectActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The favourites list, show in map, sort-out, the edit screen and the category picker. */
public class FavoursTest extends AppTest {

	/**
	 * A new provider on each call, over the application's own database handle, so the test reads
	 * and writes the same tables the screens use.
	 */
	private mDBProvider db() {
		return new mDBProvider(app, app.mToDoDB);
	}

	/** A favourite as the map's "add to favourites" saves it: the point's kcode, the point in latitudeX/longitudeX. */
	private PoiClass fav(String name, String category, String province, String city, double lat, double lon, boolean usual, boolean alert) {
		PoiClass p = new PoiClass();
		p.latitudeX = lat;
		p.longitudeX = lon;
		// The kcode is made from the same point with the flag false;
		// storedCoordinatesBeforeFallback passes true for a point kept in latitude/longitude
		// instead.
		p.kcode = app.mMapOfSet.LatitudeLongitudeToKcode(lat, lon, false);
		p.name = name;
		p.category = category;
		p.province = province;
		p.city = city;
		p.address = "中山路";
		p.isusual = usual;
		p.isalert = alert;
		// The suffix is the number of rows already stored, so the first favourite ends in 0 and
		// the second in 1. The tests expect the list newest first: inserting 甲, 乙, 丙 shows 丙店, 乙店,
		// 甲店.
		p.createtime = "2024010112000" + db().getPOIArrayList().size();
		db().InsertOrUpdatePOI(p);
		return p;
	}

	/**
	 * Set by openList() and null before it, so backToMain() must follow an openList() call.
	 */
	private ActivityController<MainActivity> back;

	/** Opens the screen the intent starts, after checking it is that screen. */
	private <T extends Activity> T go(Class<T> screen, Intent intent) {
		// A wrong screen fails at the tap that started it. A null intent, which menu() gives when
		// nothing opens, ends in a NullPointerException.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	/** Opens the list from the main menu; the main screen goes to the back. */
	private FavoursList openList() {
		FavoursList list = go(FavoursList.class, menu(main, R.id.action_favours));
		back = ReflectionHelpers.getField(shadowOf(main), "controller");
		// Pausing and stopping the main screen gives the real stack, with the list in front;
		// backToMain() later restarts and resumes it.
		back.pause().stop();
		return list;
	}

	/** The main screen comes back to the front after the list closed. */
	private void backToMain() {
		back.restart().resume();
	}

	private ListView listView(Activity list) {
		return (ListView) list.findViewById(R.id.lv_listview);
	}

	private View row(Activity list, int i) {
		ListView lv = listView(list);
		// A null convertView makes the adapter build a new row from its current data, not the view
		// on screen; a filter's result shows up at once.
		return lv.getAdapter().getView(i, null, lv);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The names the list shows, top down. */
	private List<String> names(Activity list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < listView(list).getAdapter().getCount(); i++) {
			out.add(text(row(list, i), R.id.poi_items_name));
		}
		return out;
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private AlertDialog dialog() {
		// This is the last dialog shown, dismissed or not, so callers use it right after the step
		// that opens the dialog they mean.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void button(int which) {
		// which is a DialogInterface button constant. A button the dialog lacks comes back null,
		// and the click then throws.
		dialog().getButton(which).performClick();
		idle();
	}

	/** Types into the list's search box (the action view of its options menu). */
	private void type(Activity list, String text) {
		// A fresh RoboMenu is filled by the list's own onCreateOptionsMenu, so the SearchView
		// reached is one that activity created; setQuery with submit true sends the query.
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery(text, true);
	}

	private Marker marker(String title) {
		// The first marker with that title wins; null means none, which showInMap expects for 丙店.
		for (Marker m : map.markers) {
			if (title.equals(m.title)) {
				return m;
			}
		}
		return null;
	}

	private void at(LatLng p, double lat, double lon) {
		// Favourites are expected exactly on their stored coordinates; 1e-4 degrees is about 11 m
		// of latitude.
		assertEquals(lat, p.latitude, 1e-4);
		assertEquals(lon, p.longitude, 1e-4);
	}

	/** Row 0's edit menu, item "delete": the first confirmation shows. */
	private void deleteRow(Activity list) {
		row(list, 0).findViewById(R.id.items_favours_layout_edit).performClick();
		// In the edit menu, item 1 is delete and item 0, used by editRow, is edit.
		shadowOf(dialog()).clickOnItem(1);
		idle();
	}

	@Test
	public void favouritesList() {
		// With no favourites, the menu item starts nothing and toasts the title and content
		// strings joined by a newline.
		assertNull(menu(main, R.id.action_favours));
		assertEquals(str(R.string.str_error_nofavours_title) + "\n" + str(R.string.str_error_nofavours_content), toast());
		// The toast's view is itself a TextView holding the same text.
		assertEquals(toast(), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

		fav("甲店", "美食", "北京市", "北京市", 39.91, 116.40, true, false);
		PoiClass b = fav("乙店", "酒店", "上海市", "上海市", 31.23, 121.47, false, true);
		fav("丙店", "书店", "广东省", "广州市", 23.13, 113.26, false, false);
		FavoursList list = openList();
		assertEquals(Arrays.asList("丙店", "乙店", "甲店"), names(list));
		View r = row(list, 1);
		// The summary joins province, city and address with no separator: 上海市 + 上海市 + 中山路.
		assertEquals("上海市上海市中山路", text(r, R.id.poi_items_summary));
		// The 酒店 category gives the poi_009 icon, checked through the resource the drawable was
		// created from.
		assertEquals(R.drawable.poi_009, shadowOf(((ImageView) r.findViewById(R.id.poi_items_icon)).getDrawable()).getCreatedFromResId());

		// Usual keeps only 甲店 and alert only 乙店. History stays empty until 乙店 has been shown on
		// the map, after which it lists 乙店.
		click(list, R.id.tv_favours_btn_usual);
		assertEquals(Arrays.asList("甲店"), names(list));
		click(list, R.id.tv_favours_btn_alert);
		assertEquals(Arrays.asList("乙店"), names(list));
		click(list, R.id.tv_favours_btn_history);
		assertEquals(0, names(list).size());
		// Normal brings all three back, and the query 上海 then leaves 乙店, the only one whose
		// province and city hold that text.
		click(list, R.id.tv_favours_btn_normal);
		type(list, "上海");
		assertEquals(Arrays.asList("乙店"), names(list));

		// Tapping the summary asks whether to show the point; confirming closes the list.
		row(list, 0).findViewById(R.id.items_favours_layout_summary).performClick();
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(list.isFinishing());
		backToMain();
		// Once the main screen is back, the info-window marker carries the name, the stored point,
		// and the kcode plus a newline plus the address.
		Marker geo = map.infoWindowMarker;
		assertEquals("乙店", geo.title);
		at(geo.position, 31.23, 121.47);
		assertEquals(b.kcode + "\n中山路", geo.snippet);

		list = openList();
		click(list, R.id.tv_favours_btn_history);
		assertEquals(Arrays.asList("乙店"), names(list));
		deleteRow(list);
		// Positive on the first dialog, then negative on the second: this pair deletes, and the
		// kcode is gone from the table.
		button(DialogInterface.BUTTON_POSITIVE);
		button(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, names(list).size());
		assertFalse(db().isExistKcode(b.kcode));
	}

	@Test
	public void showInMap() {
		// 测速点 and the alert flag drive the icons checked below. 甲店 and 乙店 are usual and 丙店 is not,
		// so the usual filter leaves two.
		PoiClass a = fav("甲店", "测速点", "北京市", "北京市", 39.91, 116.40, true, false);
		PoiClass b = fav("乙店", "酒店", "上海市", "上海市", 31.23, 121.47, true, true);
		fav("丙店", "书店", "广东省", "广州市", 23.13, 113.26, false, false);
		FavoursList list = openList();
		click(list, R.id.tv_favours_btn_usual);
		click(list, R.id.iv_favours_btn_showinmap);
		assertTrue(list.isFinishing());
		Marker mb = marker("乙店"), ma = marker("甲店");
		at(mb.position, 31.23, 121.47);
		// The alerting 乙店 gets a trailing * on its kcode and the isalert icon, while 甲店's 测速点
		// category gives it the speed-limit icon.
		assertEquals(b.kcode + "*", mb.snippet);
		assertEquals(R.drawable.poi_tag_isalert, mb.icon.resId);
		at(ma.position, 39.91, 116.40);
		assertEquals(a.kcode, ma.snippet);
		assertEquals(R.drawable.poi_tag_speedlimit, ma.icon.resId);
		assertNull(marker("丙店"));
		// The camera ends on 乙店, the first row of the filtered list.
		at(map.camera.target, 31.23, 121.47);
	}

	private List<String> tags(Activity a, int id) {
		ViewGroup layout = (ViewGroup) a.findViewById(id);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			out.add(text(layout.getChildAt(i), R.id.tv_tag));
		}
		return out;
	}

	private void tap(Activity a, int id, int i) {
		((ViewGroup) a.findViewById(id)).getChildAt(i).performClick();
		idle();
	}

	@Test
	public void sortOut() {
		fav("甲店", "美食", "北京市", "北京市", 39.91, 116.40, false, false);
		fav("乙店", "酒店", "上海市", "上海市", 31.23, 121.47, false, false);
		fav("丙店", "美食", "广东省", "广州市", 23.13, 113.26, false, false);
		FavoursList list = openList();
		Activity sort = go(sortoutSelectActivity.class, menu(list, R.id.action_sortout));
		// Tags are deduplicated, so 美食 twice gives one tag. They come in ascending character-code
		// order: 上 (U+4E0A), then 北 (U+5317), then 广 (U+5E7F), and 美 (U+7F8E) before 酒 (U+9152).
		assertEquals(Arrays.asList("美食", "酒店"), tags(sort, R.id.sortoutselect_listview_category));
		assertEquals(Arrays.asList("上海市", "北京市", "广东省"), tags(sort, R.id.sortoutselect_listview_province));
		assertEquals(Arrays.asList("上海市", "北京市", "广州市"), tags(sort, R.id.sortoutselect_listview_city));
		// Tapping city 2, 广州市, closes the picker at once and leaves only 丙店 in the still open
		// list.
		tap(sort, R.id.sortoutselect_listview_city, 2);
		assertTrue(sort.isFinishing());
		assertEquals(Arrays.asList("丙店"), names(list));
	}

	private String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	/** Row i's edit menu, item "edit": the list opens the edit screen. */
	private FavoursEditActivity editRow(FavoursList list, int i) {
		// The list itself starts the edit screen, so the intent is taken from the list's shadow; i
		// counts in newest-first order.
		row(list, i).findViewById(R.id.items_favours_layout_edit).performClick();
		shadowOf(dialog()).clickOnItem(0);
		idle();
		return go(FavoursEditActivity.class, shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void editSave() {
		Address a = new Address(Locale.CHINA);
		a.setAdminArea("浙江省");
		a.setLocality("杭州市");
		a.setSubLocality("西湖区");
		a.setThoroughfare("北山街");
		a.setAddressLine(0, "浙江省杭州市西湖区北山街84号");
		// The main activity's geocoder is reached by reflection and given one address. The add
		// step reads province, city and address from it.
		GeocodeSearch search = ReflectionHelpers.getField(main, "geocoderSearch");
		shadowOf(search.geocoder).setFromLocation(Arrays.asList(a));
		// A POI click, a long press on its info window, and menu item 0 add the point to
		// favourites.
		map.onPOIClickListener.onPOIClick(new Poi("断桥", new LatLng(30.26, 120.15), "B1"));
		map.infoWindow.performLongClick();
		shadowOf(dialog()).clickOnItem(0);
		idle();
		FavoursEditActivity edit = go(FavoursEditActivity.class, shadowOf(main).getNextStartedActivity());
		String kcode = app.mMapOfSet.LatitudeLongitudeToKcode(30.26, 120.15, false);
		assertEquals(kcode, text(edit, R.id.et_favour_kcode));
		assertEquals("断桥", text(edit, R.id.et_favour_name));
		// A new favourite gets 默认 as category, with province and city from the address's admin
		// area and locality.
		assertEquals("默认", text(edit, R.id.et_favour_category));
		assertEquals("浙江省", text(edit, R.id.et_favour_province));
		assertEquals("杭州市", text(edit, R.id.et_favour_city));
		// Expected: the address line without its 浙江省 and 杭州市 text, followed by 附近.
		assertEquals("西湖区北山街84号附近", text(edit, R.id.et_favour_address));
		set(edit, R.id.et_favour_name, "断桥残雪");
		set(edit, R.id.et_favour_notes, "看雪");
		click(edit, R.id.cb_favour_isusual);
		click(edit, R.id.btn_favour_save);
		assertTrue(edit.isFinishing());
		PoiClass p = db().getPOIArrayList(mDBProvider.PAGE_USUAL).get(0);
		// One assert covers kcode, edited name and notes by joining them.
		assertEquals(kcode + "断桥残雪看雪", p.kcode + p.name + p.notes);

		FavoursList list = openList();
		assertEquals(Arrays.asList("断桥残雪"), names(list));
		// Row 0 reopens the favourite, and the notes and usual flag come back from the table.
		edit = editRow(list, 0);
		assertEquals("看雪", text(edit, R.id.et_favour_notes));
		assertTrue(checked(edit, R.id.cb_favour_isusual));
		set(edit, R.id.et_favour_name, "断桥");
		click(edit, R.id.cb_favour_isusual);
		click(edit, R.id.cb_favour_isalert);
		// Saving with the list still open updates it in place. The table holds one row, not two;
		// the usual page is empty and the alert page has the new name.
		click(edit, R.id.btn_favour_save);
		assertEquals(Arrays.asList("断桥"), names(list));
		assertEquals(1, db().getPOIArrayList().size());
		assertEquals(0, db().getPOIArrayList(mDBProvider.PAGE_USUAL).size());
		assertEquals("断桥", db().getPOIArrayList(mDBProvider.PAGE_ALERT).get(0).name);
	}

	@Test
	public void editCopyCancelDelete() {
		PoiClass p = fav("甲店", "美食", "北京市", "北京市", 39.91, 116.40, false, false);
		FavoursList list = openList();
		FavoursEditActivity edit = editRow(list, 0);
		click(edit, R.id.tv_favour_kcode);
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(p.kcode, clip.getPrimaryClip().getItemAt(0).getText().toString());
		// Long-pressing the time label toasts "latitude, longitude", with 116.40 shown as 116.4.
		edit.findViewById(R.id.tv_favour_time).performLongClick();
		assertEquals("39.91, 116.4", toast());
		set(edit, R.id.et_favour_name, "乙店");
		// Cancel closes without saving, so the typed 乙店 never reaches the table.
		click(edit, R.id.btn_favour_cancel);
		assertTrue(edit.isFinishing());
		assertEquals("甲店", db().getPOIArrayList().get(0).name);

		edit = editRow(list, 0);
		click(edit, R.id.btn_favour_delete);
		// Positive, then negative, deletes from the edit screen: it closes, and the list, still
		// open behind it, empties too.
		button(DialogInterface.BUTTON_POSITIVE);
		button(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(edit.isFinishing());
		assertEquals(0, db().getPOIArrayList().size());
		assertEquals(0, names(list).size());
	}

	@Test
	public void categoryPicker() {
		// 我的店 is not a default tag, so it is the only custom one; 美食 does not appear among them.
		fav("甲店", "我的店", "北京市", "北京市", 39.91, 116.40, false, false);
		fav("乙店", "美食", "上海市", "上海市", 31.23, 121.47, false, false);
		FavoursList list = openList();
		// Row 1 is 甲店, the older of the two.
		FavoursEditActivity edit = editRow(list, 1);
		click(edit, R.id.iv_favour_categoryselect);
		Activity pick = go(categorySelectActivity.class, shadowOf(edit).getNextStartedActivity());
		assertEquals(Arrays.asList(app.POI_TAGS), tags(pick, R.id.categoryselect_listview_default));
		assertEquals(Arrays.asList("我的店"), tags(pick, R.id.categoryselect_listview_DIY));
		assertEquals("我的店", text(pick, R.id.et_categoryselect_input));
		set(pick, R.id.et_categoryselect_input, "");
		// After the input is cleared, tapping a custom tag fills it back in.
		tap(pick, R.id.categoryselect_listview_DIY, 0);
		assertEquals("我的店", text(pick, R.id.et_categoryselect_input));
		// Default tags follow app.POI_TAGS in order, so 酒店's child index equals its index there.
		int hotel = Arrays.asList(app.POI_TAGS).indexOf("酒店");
		tap(pick, R.id.categoryselect_listview_default, hotel);
		assertEquals("酒店", text(pick, R.id.et_categoryselect_input));
		assertTrue(((ViewGroup) pick.findViewById(R.id.categoryselect_listview_default)).getChildAt(hotel).isSelected());
		// The picker hands the category back to the open edit screen; only the edit screen's save
		// writes it to the table.
		click(pick, R.id.tv_categoryselect_save);
		assertTrue(pick.isFinishing());
		assertEquals("酒店", text(edit, R.id.et_favour_category));
		click(edit, R.id.btn_favour_save);
		assertEquals("酒店", db().getPOIArrayList(0, "甲店").get(0).category);
	}

	@Test
	public void deleteNeedsBothConfirmations() {
		fav("甲店", "美食", "北京市", "北京市", 39.91, 116.40, false, false);
		FavoursList list = openList();
		deleteRow(list);
		// Negative on the first dialog stops the delete before a second question.
		button(DialogInterface.BUTTON_NEGATIVE);
		deleteRow(list);
		button(DialogInterface.BUTTON_POSITIVE);
		// On the second dialog, the positive button carries the str_no label, so pressing it
		// declines.
		assertEquals(str(R.string.str_no), dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		button(DialogInterface.BUTTON_POSITIVE);
		FavoursEditActivity edit = editRow(list, 0);
		// From the edit screen, positive twice also declines: the screen stays open and the row
		// stays.
		click(edit, R.id.btn_favour_delete);
		button(DialogInterface.BUTTON_POSITIVE);
		button(DialogInterface.BUTTON_POSITIVE);
		assertFalse(edit.isFinishing());
		assertEquals(Arrays.asList("甲店"), names(list));
		assertEquals(1, db().getPOIArrayList().size());
	}

	/** A point saved from a GPS fix keeps its own latitude/longitude; the map and the edit screen use them. */
	@Test
	public void storedCoordinatesBeforeFallback() {
		// Only latitude and longitude are set, not the latitudeX/longitudeX fields fav() fills,
		// and the kcode uses the flag true.
		PoiClass p = new PoiClass();
		p.latitude = 39.91;
		p.longitude = 116.40;
		p.kcode = app.mMapOfSet.LatitudeLongitudeToKcode(p.latitude, p.longitude, true);
		p.name = "航点1";
		p.category = "记录航点";
		db().InsertOrUpdatePOI(p);
		FavoursList list = openList();
		FavoursEditActivity edit = editRow(list, 0);
		edit.findViewById(R.id.tv_favour_time).performLongClick();
		assertEquals("39.91, 116.4", toast());
		click(edit, R.id.btn_favour_cancel);
		click(list, R.id.iv_favours_btn_showinmap);
		at(marker("航点1").position, 39.91, 116.40);
		at(map.camera.target, 39.91, 116.40);
	}

	/** Places within 1 km of a point at latitude 30: the longitude window is taken at that latitude. */
	@Test
	public void nearbyPlaces() {
		fav("近", "默认", "湖北省", "武汉市", 30.0, 110.01, false, false);
		fav("远", "默认", "湖北省", "武汉市", 30.0, 110.05, false, false);
		// At latitude 30, a degree of longitude is about 111.3 km × cos 30° ≈ 96.4 km. So 110.01
		// lies about 964 m away, inside 1000 m, and 110.05 about 4.8 km away. Taken at the
		// equator, 0.01° would be about 1113 m and would drop 近 too.
		List<PoiClass> near = db().getPOIArrayList(30.0, 110.0, 1000);
		assertEquals(1, near.size());
		assertEquals("近", near.get(0).name);
	}

	/** No address for the point: a no-result toast, and the edit screen still opens once the wait is over. */
	@Test
	public void addWithoutAddress() throws InterruptedException {
		// This is the same add path as editSave, but the geocoder shadow holds no address, so the
		// search finds nothing.
		map.onPOIClickListener.onPOIClick(new Poi("断桥", new LatLng(30.26, 120.15), "B1"));
		map.infoWindow.performLongClick();
		shadowOf(dialog()).clickOnItem(0);
		idle();
		assertEquals(str(R.string.str_error_nosearchresult), toast());
		// No screen has started yet: the add is still waiting.
		assertNull(shadowOf(main).getNextStartedActivity());
		Thread.sleep(6000); // the app waits on the wall clock (System.currentTimeMillis), polling every 200 ms
		// Idling 200 ms lets the next poll run. That poll sees the wait is over and starts the
		// edit screen.
		shadowMainLooper().idleFor(Duration.ofMillis(200));
		FavoursEditActivity edit = go(FavoursEditActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals("断桥", text(edit, R.id.et_favour_name));
		click(edit, R.id.btn_favour_save);
		assertEquals("断桥", db().getPOIArrayList().get(0).name);
	}
}
