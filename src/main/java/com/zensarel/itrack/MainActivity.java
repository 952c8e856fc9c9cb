/*
 * Runs the main map screen: an AMap map, live GPS tracking, search, favourites and track display.
 * GPSService fixes reach gpsCallback. While tracking is on and accuracy is good enough, it draws a
 * red segment from the previous kept fix, updates running totals on mApp, appends the fix to a PLT
 * file and drives the overspeed sound. A daemon thread posts a message every second to the
 * handler, which stops the sound after TIME_GAP and resets the title when fixes stop. Searches go
 * through doSearch; results come back asynchronously and replace the single geoMarker. Other
 * screens share state through mApp and request drawing here by broadcasts registered in onCreate
 * and unregistered in onDestroy.
 */
package com.zensarel.itrack;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.GpsSatellite;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.NaviPara;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zensarel.itrack.amap3d.AMapUtil;
import com.zensarel.itrack.amap3d.OffLineMapUtils;
import com.zensarel.itrack.db.PoiClass;
import com.zensarel.itrack.db.mDBProvider;
import com.zensarel.itrack.gps.GPSService;
import com.zensarel.itrack.gps.GPSServiceCallback;
import com.zensarel.itrack.utils.DataFormatUtils;
import com.zensarel.itrack.utils.DateUtils;
import com.zensarel.itrack.utils.OziUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * One object serves as location source, listener for marker, drag, info window, POI, camera and
 * map-loaded events, geocode and POI search listener, search-box listener, and the Runnable of the
 * ticker thread; initMap, onCreate and onCreateOptionsMenu register it in those roles.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, LocationSource, AMapLocationListener,
		PoiSearch.OnPoiSearchListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, GeocodeSearch.OnGeocodeSearchListener,
		AMap.OnMarkerDragListener, AMap.OnPOIClickListener, AMap.OnMapLoadedListener, AMap.OnCameraChangeListener, Runnable,
		SearchView.OnQueryTextListener {

	private MapView mapView = null;
	/**
	 * Stays null until initMap takes it from mapView; initMap configures the map only while this
	 * is still null, so the setup runs once.
	 */
	private AMap aMap = null;

	/**
	 * Set by activate and cleared by deactivate; onLocationChanged forwards AMap fixes only while
	 * it is non-null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate and destroyed and nulled in deactivate, so a later activate
	 * builds a fresh client.
	 */
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;

	/**
	 * Created in initMap; getAddress sends reverse-geocode queries through it and the answers
	 * arrive in onRegeocodeSearched.
	 */
	private GeocodeSearch geocoderSearch;
	/**
	 * The single search/POI marker; onPOIClick, onRegeocodeSearched and showFavours each remove
	 * the previous one before adding a new one.
	 */
	private Marker geoMarker;
	/**
	 * Start and end markers of a drawn track are reused between draws; whenever aMap.clear() wipes
	 * the map they are set to null, so the next draw adds new markers rather than moving cleared
	 * ones.
	 */
	private Marker StartMarker;
	private Marker EndMarker;
	/**
	 * Built once in initMap with a blue and a red default icon anchored at bottom centre, and
	 * reused for every geoMarker.
	 */
	private static MarkerOptions geoMarkerOptions = null;
	/**
	 * Last point sent for reverse geocoding; onRegeocodeSearched reads this field, not the query,
	 * to place its marker, so callers set it before calling getAddress.
	 */
	private LatLonPoint latLonPoint;
	private GPSService gpsService = null;
	private mDBProvider mDB = null;

	// 地图上显示的收藏点
	private ArrayList<PoiClass> items = new ArrayList<PoiClass>();
	/**
	 * The nine iv_60 to iv_130 and iv_none buttons inside rl_tag1 serve two modes: setting the
	 * speed limit, or saving a named waypoint, chosen by isSPDpressed and isPOIpressed.
	 */
	private ImageView iv_map_locatetype, iv_map_favours, iv_map_traffic, iv_map_track, iv_map_geomarker, iv_map_speedlimit, iv_map_savepoi,
			iv_none, iv_60, iv_70, iv_80, iv_90, iv_100, iv_110, iv_120, iv_130;
	/**
	 * Shows one asterisk per satellite reported by gpsStatusCallback.
	 */
	private TextView tv_main_title;
	/**
	 * Panel holding the nine mode buttons; shown by the speed-limit or save-point button and
	 * hidden after a choice or by the back key.
	 */
	private RelativeLayout rl_tag1;
	private ActionBar actionBar = null;
	/**
	 * Ticker thread that runs this activity's run(); interrupted in onDestroy.
	 */
	private Thread mThread = null;

	// gps即时位置监听后的事件处理
	GPSServiceCallback gpsCallback = new GPSServiceCallback() {
		@Override
		public void failCallBack(String err) {
		}

		// Handles each GPS fix. It stores the fix, and if tracking is on and accuracy is within
		// the preference, it either starts a new segment or draws and counts the step from the
		// previous kept fix. It then writes the fix to the current PLT file. Overspeed is checked
		// on every fix, whether tracking or not.
		@Override
		public void gpsCallback(Location location) {
			// run() compares lastTime_location with TIME_GAP each second; refreshing it here keeps
			// the tracking title from being reset.
			mApp.IS_ONLOCATIONCHANGED = true;
			mApp.lastTime_location = System.currentTimeMillis();

			// mOzi feeds tracking; mOziPOIsave holds the latest position for savePOIoziutils.
			mApp.mOzi.setOZI(location);
			mApp.mOziPOIsave.setOZI(location);
			if (!mApp.IS_MAP_LAYOUT_TRACKING && mApp.IS_MAP_LAYOUT_MAPFOLLOW.booleanValue()) {
			}

			// Accuracy is treated as a bound in the same units as the preference: with a gap of 20
			// and a fix of accuracy 35, the fix is neither drawn, counted nor written.
			if (mApp.IS_MAP_LAYOUT_TRACKING && mApp.mOzi.accuracy <= mApp.mPref.getInt(mApp.PREFS_ACCURACYGAP)) {
				// A non-zero start time together with a file name means a segment is open;
				// otherwise this fix opens one instead of drawing.
				if (mApp.timer_Start != 0 && mApp.mOziFile.fileName_PLT != null) {
					// 绘制轨迹
					ShowTrackLine(mApp.mOziTracking, mApp.mOzi);
					mApp.mTracking_speedmax = Math.max(mApp.mTracking_speedmax, mApp.mOzi.speed);
					mApp.mTracking_altitudemax = Math.max(mApp.mTracking_altitudemax, mApp.mOzi.altitude);
					// Distance adds the step from the previous kept fix (mOziTracking) to this
					// one, so points dropped for poor accuracy add no distance of their own.
					mApp.mTracking_distance += mApp.mMapOfSet.getDistance(mApp.mOzi.latitude, mApp.mOzi.longitude, mApp.mOziTracking.latitude,
							mApp.mOziTracking.longitude);
					mApp.mTracking_points += 1;
					// Average speed is kilometres over hours: 5000 m after 600000 ms gives 5 /
					// (600000 / 3600000) = 30 km/h.
					mApp.message = "记录航点： " + mApp.mTracking_points + "\n行程距离： " + getDistanceStr(mApp.mTracking_distance) + "\n行程时间： "
							+ DateUtils.str2date(System.currentTimeMillis() - mApp.timer_Start) + "\n平均速度： "
							+ DataFormatUtils.nf1.format((mApp.mTracking_distance / 1000.0) / ((System.currentTimeMillis() - mApp.timer_Start) / 3600000f))
							+ "\n最大速度： " + DataFormatUtils.nf1.format(mApp.mTracking_speedmax) + "\n最大高度： "
							+ DataFormatUtils.nf1.format(mApp.mTracking_altitudemax);

					String title = " 速 " + DataFormatUtils.nf1.format(mApp.mOzi.speed) + " 高 " + DataFormatUtils.nfn.format(mApp.mOzi.altitude);
					if (!mApp.IS_MAP_LAYOUT_TRACKING) {
						title = mApp.mPhone.APPLICATION_NAME;
					}
					actionBar.setTitle(title);

					// The current fix becomes the start of the next drawn segment.
					mApp.mOziTracking.setOZI(mApp.mOzi);
				} else {
					// Opens a segment: the PLT file name is the start time formatted by df8 plus
					// ".PLT". Totals are zeroed, and this fix is stored as the previous point
					// without drawing a line.
					mApp.timer_Start = System.currentTimeMillis();
					mApp.mOziFile.fileName_PLT = DataFormatUtils.df8.format(mApp.timer_Start) + ".PLT";
					mApp.mTracking_distance = 0;
					mApp.mTracking_speedmax = 0;
					mApp.mTracking_altitudemax = 0;
					mApp.mTracking_points = 0;
					mApp.mOziTracking.setOZI(mApp.mOzi);
				}

				// write plt
				mApp.mOziFile.WriteOzi2PLT(mApp.ROOT_PATH, mApp.mOziFile.fileName_PLT, mApp.mOzi);
				// Once the point count passes the configured maximum, this fix ends the file: the start
				// time and file name are cleared, so the next accepted fix opens a new PLT file with
				// fresh totals.
				if (mApp.mTracking_points > mApp.mPref.getInt(mApp.PREFS_TRACKINGPOIMAX)) {
					mApp.timer_Start = 0;
					mApp.mOziFile.fileName_PLT = null;
				}
			}

			// 超速报警
			if (mApp.mSpeedLimit > 0 && mApp.mOzi.speed >= mApp.mSpeedLimit) {
				// The limit triggers at equality: limit 100 and speed 100 sounds the alarm. A
				// limit of 0 disables it. The sound starts only while soundstarttime is 0; once
				// the handler stops it after TIME_GAP and clears that time, the next fix still
				// over the limit starts it again.
				if (mApp.soundstarttime == 0) {
					mApp.mPlay.playSound(R.raw.buzzer); // play sound
					mApp.soundstarttime = System.currentTimeMillis();
				}
			} else {
				// Any fix under the limit, or with the limit off, silences the alarm and clears
				// the start time.
				mApp.mPlay.stopSound();
				mApp.soundstarttime = 0;
			}
		}

		@Override
		public void gpsStatusCallback(List<GpsSatellite> numSatelliteList) {
			// Builds the title text from the satellite count: seven satellites give seven
			// asterisks, and an empty list clears the text.
			String txtgps = "";
			for (int gpsindex = 0; gpsindex < numSatelliteList.size(); gpsindex++) {
				txtgps += '*';
			}
			tv_main_title.setText(txtgps);
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 100 means tracking is on and no fix has arrived for TIME_GAP. It clears the
			// stats message and title, then falls through into case 0 so the sound timeout is
			// still checked.
			case 100:
				mApp.message = null;
				actionBar.setTitle(mApp.mPhone.APPLICATION_NAME);
			case 0:
				// 15s sound stop
				if (mApp.soundstarttime != 0) {
					if (System.currentTimeMillis() - mApp.soundstarttime >= mApp.TIME_GAP) {
						mApp.mPlay.stopSound();
						mApp.soundstarttime = 0;
					}
				}
			default:
				break;
			}
		}
	};
	/**
	 * Holds the latest keyword query; onPoiSearched compares results with it and ignores replies
	 * to older queries.
	 */
	private PoiSearch.Query query = null;// poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	private ProgressDialog progDialog = null;// 搜索时进度条
	/**
	 * Time of the last back press that showed the exit toast; onKeyDown compares against it.
	 */
	private long mExitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// 强制显示溢出菜单
		setOverflowShowingAlways();

		// actionbar
		actionBar = getActionBar();
		// Enables the home-as-up icon; its click reaches onOptionsItemSelected as
		// android.R.id.home and shows the stats message.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
		mApp.message = null;
		actionBar.setTitle(mApp.mPhone.APPLICATION_NAME);

		mDB = new mDBProvider(mApp, mApp.mToDoDB);

		tv_main_title = (TextView) findViewById(R.id.tv_main_notes);
		// Alpha runs 0 to 255, so 10 leaves the background about 4% opaque.
		tv_main_title.getBackground().setAlpha(10);

		// 显示地图控制区按钮
		iv_map_locatetype = (ImageView) findViewById(R.id.iv_map_btn_locatetype);
		iv_map_favours = (ImageView) findViewById(R.id.iv_map_btn_favourlayout);
		iv_map_traffic = (ImageView) findViewById(R.id.iv_map_btn_traffic);
		iv_map_geomarker = (ImageView) findViewById(R.id.iv_map_btn_geomarker);
		iv_map_track = (ImageView) findViewById(R.id.iv_map_btn_track);

		// button click
		iv_map_locatetype.setOnClickListener(this);
		iv_map_favours.setOnClickListener(this);
		iv_map_traffic.setOnClickListener(this);
		iv_map_geomarker.setOnClickListener(this);
		iv_map_track.setOnClickListener(this);

		// 显示测速与航点按钮群
		rl_tag1 = (RelativeLayout) findViewById(R.id.layout_main_right_tag1);
		iv_map_speedlimit = (ImageView) findViewById(R.id.iv_map_btn_speedlimit);
		iv_map_savepoi = (ImageView) findViewById(R.id.iv_map_btn_savepoi);
		iv_130 = (ImageView) findViewById(R.id.iv_spd_130);
		iv_120 = (ImageView) findViewById(R.id.iv_spd_120);
		iv_110 = (ImageView) findViewById(R.id.iv_spd_110);
		iv_100 = (ImageView) findViewById(R.id.iv_spd_100);
		iv_90 = (ImageView) findViewById(R.id.iv_spd_90);
		iv_80 = (ImageView) findViewById(R.id.iv_spd_80);
		iv_70 = (ImageView) findViewById(R.id.iv_spd_70);
		iv_60 = (ImageView) findViewById(R.id.iv_spd_60);
		iv_none = (ImageView) findViewById(R.id.iv_spd_none);
		// button click
		iv_map_speedlimit.setOnClickListener(this);
		iv_map_savepoi.setOnClickListener(this);
		iv_130.setOnClickListener(this);
		iv_120.setOnClickListener(this);
		iv_110.setOnClickListener(this);
		iv_100.setOnClickListener(this);
		iv_90.setOnClickListener(this);
		iv_80.setOnClickListener(this);
		iv_70.setOnClickListener(this);
		iv_60.setOnClickListener(this);
		iv_none.setOnClickListener(this);

		// 设置离线地图缓冲目录
		MapsInitializer.sdcardDir = OffLineMapUtils.getSdCacheDir(this);

		mapView = (MapView) findViewById(R.id.map);
		// The saved bundle must reach the MapView before getMap is used in initMap.
		mapView.onCreate(savedInstanceState);
		initMap();

		// GPS监听服务
		gpsService = new GPSService(gpsCallback, this, false);
		// Accuracy and minimum distance come from preferences; myBroadcastReceiver sets them again
		// when those preferences change.
		gpsService.setOutTime(0);
		gpsService.setAccuracy(Float.valueOf(mApp.mPref.getInt(mApp.PREFS_ACCURACYGAP)));
		gpsService.setminDistance(mApp.mPref.getInt(mApp.PREFS_DISTANCEGAP));
		gpsService.setminTime(1f);
		gpsService.start();

		registerMyReceiver();

		// Daemon, so the thread does not keep the process alive; it ends when onDestroy interrupts
		// it.
		mThread = new Thread(this, "mThread");
		mThread.setDaemon(true);
		mThread.start();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Forwards the bundle so the MapView can restore its own state on recreation.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so button icons and the geoMarker reflect mApp state that other
		// screens may have changed.
		mInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView lifecycle calls are forwarded from each matching activity callback.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// Teardown stops both location sources (the AMap client through deactivate, then
		// GPSService), ends the ticker loop, and unregisters the receiver registered in onCreate.
		super.onDestroy();
		mapView.onDestroy();
		deactivate();
		gpsService.stop();
		mThread.interrupt();

		unregisterIntentReceivers();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		mSearchView.setSubmitButtonEnabled(true);
		// The hint depends on whether isValidDate accepts REG_CODE, matching doSearch, where
		// keyword and lat/lon search need a valid registration and KCODE search does not.
		mSearchView.setQueryHint(mApp.isValidDate(mApp.REG_CODE) ? getResources().getString(R.string.str_searchallhints) : getResources().getString(
				R.string.str_searchkcodehints));
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setSubmitButtonEnabled(false);

		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Calls the hidden setOptionalIconsVisible on the framework MenuBuilder by reflection so
		// overflow items show their icons. Any failure is swallowed and the menu opens unchanged.
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (Exception e) {
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		mApp.mToast.cancel();
		int id = item.getItemId();
		switch (id) {
		// 系统的小图标
		case android.R.id.home:
			// The home icon shows the current stats text, which gpsCallback or setValues fill, and
			// does nothing when it is null.
			if (mApp.message != null) {
				mApp.mToast.showToast(this, "", mApp.message);
			}
			break;

		case R.id.action_settings: {
			Intent intent = new Intent();
			intent.setClass(this, mSettings.class);
			this.startActivity(intent);
		}
			break;
		case R.id.action_favours:
			// Reloads favourites from the database on each press; the list screen opens only when
			// at least one exists.
			mApp.mFavoursArray = new mDBProvider(mApp, mApp.mToDoDB).getPOIArrayList();
			if (mApp.mFavoursArray != null && mApp.mFavoursArray.size() != 0) {
				Intent intent = new Intent();
				intent.setClass(this, FavoursList.class);
				this.startActivity(intent);
			} else {
				mApp.mToast.showToast(this, R.string.str_error_nofavours_title, R.string.str_error_nofavours_content, R.drawable.marker_infowindow);
			}
			break;

		case R.id.action_track: {
			Intent intent = new Intent();
			intent.setClass(this, FileListTrackPLT.class);
			this.startActivity(intent);
		}
			break;

		case R.id.action_waypoint: {
			Intent intent = new Intent();
			intent.setClass(this, FileListPointWPT.class);
			this.startActivity(intent);
		}
			break;
		case R.id.action_clear:
			// Clears the whole map and the shared marker state through ResetValues.
			ResetValues();
			break;

		case R.id.action_help: {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("TITLE", getResources().getString(R.string.action_help));
			intent.putExtra("FILENAME", "file:///android_asset/help.html");
			intent.setClass(this, mWebView.class);
			this.startActivity(intent);
		}
			break;
		default:
			break;
		}

		// Every item, handled or not, also goes to the superclass, and its result is returned.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 设置菜单一直显示
	 */
	private void setOverflowShowingAlways() {
		// Forces the private sHasPermanentMenuKey flag to false by reflection so the action bar
		// shows an overflow button even on devices with a menu key; on failure the stack trace is
		// printed and the default remains.
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		// Guarded so repeated calls do not re-register listeners or move the camera again.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setLocationSource(this);// 设置定位监听
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，默认是false
			// The same flag drives the locate-type button; setLayout_locationtype changes the mode
			// later.
			aMap.setMyLocationType(mApp.IS_MAP_LAYOUT_MAPFOLLOW.booleanValue() ? AMap.LOCATION_TYPE_MAP_FOLLOW : AMap.LOCATION_TYPE_LOCATE);
			aMap.setTrafficEnabled(mApp.IS_MAP_LAYOUT_TRAFFIC);

			// 定位按钮显示
			aMap.getUiSettings().setMyLocationButtonEnabled(true);
			// 比例尺控件显示
			aMap.getUiSettings().setScaleControlsEnabled(true);
			// 指南针显示
			aMap.getUiSettings().setCompassEnabled(true);
			// 缩放按钮位置
			aMap.getUiSettings().setZoomPosition(2);
			// 地图倾斜手势
			aMap.getUiSettings().setTiltGesturesEnabled(false);

			// 自定义infowindow样式
			aMap.setInfoWindowAdapter(this);
			// 设置GeoMarker释放事件
			aMap.setOnMarkerDragListener(this);
			// 设置Marker点击事件
			aMap.setOnMarkerClickListener(this);
			// 设置地图加载完成事件
			aMap.setOnMapLoadedListener(this);
			// 设置地图上POI点击事件
			aMap.setOnPOIClickListener(this);
			// 设置位置改变事件
			aMap.setOnCameraChangeListener(this);

			// 恢复上次退出时的地图显示状态
			double[] LATLON_BEIJING = { 39.891484, 116.404897 };
			// Restores the camera saved by onCameraChangeFinish. Without a saved value it uses the
			// fixed fallback coordinates and the map's current zoom. Preferences hold floats, so
			// coordinates keep only float precision.
			LatLonPoint latLonP = new LatLonPoint(mApp.mPref.getFloat(mApp.PREFS_AMAP_LAST_LATITUDE, (float) LATLON_BEIJING[0]), mApp.mPref.getFloat(
					mApp.PREFS_AMAP_LAST_LONGITUDE, (float) LATLON_BEIJING[1]));
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(latLonP), mApp.mPref.getFloat(mApp.PREFS_AMAP_LAST_ZOOMLEVEL,
					aMap.getCameraPosition().zoom)));

			// 初始化地址搜索对象
			geocoderSearch = new GeocodeSearch(this);
			// 设置地址搜索事件
			geocoderSearch.setOnGeocodeSearchListener(this);
			// amap geo searcher经纬度标记
			ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
			icons.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
			icons.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
			// Reused by onPOIClick, onRegeocodeSearched and showFavours for every geoMarker.
			geoMarkerOptions = new MarkerOptions().anchor(0.5f, 1f).icons(icons);
		}
	}

	// 初始化控制按钮图标及行车记录轨迹
	private void mInit() {
		// Icons are redrawn from mApp flags because settings may have changed while the activity
		// was stopped.
		iv_map_favours.setImageResource(mApp.IS_MAP_LAYOUT_FAVOURS.booleanValue() ? R.drawable.map_btn_favours_on : R.drawable.map_btn_favours_off);
		iv_map_traffic.setImageResource(mApp.IS_MAP_LAYOUT_TRAFFIC.booleanValue() ? R.drawable.map_btn_traffic_on : R.drawable.map_btn_traffic_off);
		iv_map_locatetype.setImageResource(mApp.IS_MAP_LAYOUT_MAPFOLLOW.booleanValue() ? R.drawable.map_btn_locatetype_on : R.drawable.map_btn_locatetype_off);
		setLayout_track(mApp.IS_MAP_LAYOUT_TRACKING);
		// Re-shows the last search marker; showFavours does nothing when its kcode is null.
		showFavours(mApp.geoMarkerPOI);

		setSPDlimitImage(mApp.mSpeedLimit);

	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returns false, so the SearchView still runs its default submit handling after doSearch.
		doSearch(query);
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public void run() {
		// Wakes once a second. An interrupt during sleep restores the interrupt flag so the while
		// condition ends the loop, which is how onDestroy stops the thread.
		synchronized (this) {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					Thread.sleep(1000L);
					Message msg = new Message();
					msg.what = 0;
					// Message 100 is only chosen while tracking; otherwise the tick is 0 and only
					// checks the sound timeout.
					if (mApp.IS_MAP_LAYOUT_TRACKING) {
						// 15s内无定位则重置标题
						if ((System.currentTimeMillis() - mApp.lastTime_location) > mApp.TIME_GAP) {
							msg.what = 100;
						}
					}

					// A new Message each tick; delivery happens on the main thread.
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
		// 保存位置信息
		mApp.mPref.putFloatAndCommit(mApp.PREFS_AMAP_LAST_LATITUDE, (float) aMap.getCameraPosition().target.latitude);
		mApp.mPref.putFloatAndCommit(mApp.PREFS_AMAP_LAST_LONGITUDE, (float) aMap.getCameraPosition().target.longitude);
		mApp.mPref.putFloatAndCommit(mApp.PREFS_AMAP_LAST_ZOOMLEVEL, aMap.getCameraPosition().zoom);
	}

	@Override
	public void onMapLoaded() {

	}

	/**
	 * 地图上POI点击事件
	 */
	@Override
	public void onPOIClick(Poi poi) {
		// Replaces the geoMarker with the tapped map POI, titled with its name and with its KCODE
		// as snippet. It is draggable only when registration is valid.
		String title = poi.getName();
		LatLng latlng = poi.getCoordinate();
		String kcode = mApp.mMapOfSet.LatitudeLongitudeToKcode(latlng.latitude, latlng.longitude, false);
		if (geoMarker != null) {
			geoMarker.remove();
		}
		geoMarker = aMap.addMarker(geoMarkerOptions);
		geoMarker.setDraggable(mApp.isValidDate(mApp.REG_CODE));
		geoMarker.setPosition(latlng);
		geoMarker.setTitle(title);
		geoMarker.setSnippet(kcode);
		geoMarker.showInfoWindow();

		// geoMarkerPOI is reset and refilled so mInit and the geomarker button can re-show this
		// point through its kcode.
		mApp.geoMarkerPOI.resetPOI();
		mApp.geoMarkerPOI.kcode = kcode;
		mApp.geoMarkerPOI.name = title;
		mApp.geoMarkerPOI.latitudeX = latlng.latitude;
		mApp.geoMarkerPOI.longitudeX = latlng.longitude;

	}

	/**
	 * 拖动时实时更新 KCODE
	 */
	@Override
	public void onMarkerDrag(Marker marker) {
		// While dragging, the snippet shows the KCODE of the current position; the title is nulled
		// so getInfoWindow hides it.
		if (mApp.isValidDate(mApp.REG_CODE)) {
			LatLng latlng = marker.getPosition();
			String kcode = mApp.mMapOfSet.LatitudeLongitudeToKcode(latlng.latitude, latlng.longitude, false);
			marker.setTitle(null);
			marker.setSnippet(kcode);
			marker.showInfoWindow();
		}
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		// Resetting nulls kcode and name so onRegeocodeSearched fills both from the dropped
		// position rather than keeping the old point's values.
		mApp.geoMarkerPOI.resetPOI();
		LatLng latlng = marker.getPosition();
		latLonPoint = new LatLonPoint(latlng.latitude, latlng.longitude);
		getAddress(latLonPoint, GeocodeSearch.AMAP);
	}

	@Override
	public void onMarkerDragStart(Marker arg0) {

	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	// 地址或经纬度搜索
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Handles every reverse geocode started by getAddress; the progress dialog from getAddress
		// is closed first in all cases. Only rCode 0 with a formatted address counts as success.
		dismissProgressDialog();
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {

				RegeocodeAddress radd = result.getRegeocodeAddress();
				String address = result.getRegeocodeAddress().getFormatAddress();
				// Stripping the province, city, district and township names from the formatted
				// address leaves only the street part.
				address = address.replace(radd.getProvince(), "");
				address = address.replace(radd.getCity(), "");
				address = address.replace(radd.getDistrict(), "");
				address = address.replace(radd.getTownship(), "");
				// 记录地址到mApp
				mApp.mPOI.province = radd.getProvince();
				mApp.mPOI.city = radd.getCity();
				mApp.mPOI.address = radd.getDistrict() + radd.getTownship() + address + "附近";
				// Setting createtime is the signal that the long-click poll in getInfoWindow waits
				// for before opening the edit screen.
				mApp.mPOI.createtime = DataFormatUtils.df6.format(System.currentTimeMillis());
				// 数字格式化返回地址信息
				int pn = radd.getProvince().length();
				int cn = radd.getCity().length();
				int dn = radd.getDistrict().length();
				int tn = radd.getTownship().length();
				// an为通知中地址长度
				int an = address.length() + 2;
				// 行政区域地址
				String address1 = radd.getProvince() + radd.getCity() + radd.getDistrict() + radd.getTownship() + address + "附近";
				// Lengths pick the layout. If all four region names are empty, the place is shown
				// as unknown. Up to 20 characters stay on one line. Example: 3+3+3+5 plus a street
				// of 8 (an 10) is 24; the first nine fit under 20 and 5+10 does too, so the line
				// breaks after the district.
				if ((pn + cn + dn + tn) == 0) {
					// 地址无法解析提示
					address1 = "未知地点";
				} else if ((pn + cn + dn + tn + an) > 20) {
					if ((pn + cn + dn) < 20 && (tn + an) < 20) {
						// 省市区换行
						address1 = radd.getProvince() + radd.getCity() + radd.getDistrict() + "\n\r" + radd.getTownship() + address + "附近";
					} else if ((pn + cn + dn + tn) < 20 && an < 20) {
						// 街道换行
						address1 = radd.getProvince() + radd.getCity() + radd.getDistrict() + radd.getTownship() + "\n\r" + address + "附近";
					}
				}

				LatLng latlng = AMapUtil.convertToLatLng(latLonPoint);
				String kcode = mApp.mMapOfSet.LatitudeLongitudeToKcode(latlng.latitude, latlng.longitude, false);
				// kcode and name already set by the caller (for example doSearchKcode) are kept;
				// only missing ones are filled from this position.
				if ((mApp.geoMarkerPOI.kcode == null)) {
					mApp.geoMarkerPOI.kcode = kcode;
				}
				if ((mApp.geoMarkerPOI.name == null)) {
					mApp.geoMarkerPOI.name = kcode;
				}
				mApp.geoMarkerPOI.latitudeX = latlng.latitude;
				mApp.geoMarkerPOI.longitudeX = latlng.longitude;
				mApp.geoMarkerPOI.address = address1;
				// 地图标注记录
				if (geoMarker != null) {
					geoMarker.remove();
				}
				geoMarker = aMap.addMarker(geoMarkerOptions);
				geoMarker.setDraggable(mApp.isValidDate(mApp.REG_CODE));
				geoMarker.setPosition(latlng);
				geoMarker.setTitle(kcode);
				geoMarker.setSnippet(address1);
				geoMarker.showInfoWindow();
				// 以当前缩放级别移动到该位置
				CameraPosition camera = aMap.getCameraPosition();
				// Centres on the result without changing the zoom.
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, camera.zoom));
			} else {
				mApp.mToast.showToast(this, R.string.str_error_nosearchresult);
			}
		} else {
			mApp.mToast.showToast(this, R.string.str_error_nosearchresult);
		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here leaves getInfoWindow in charge of the full window.
		return null;
	}

	// 自定义样式
	@SuppressLint("InflateParams")
	@Override
	public View getInfoWindow(final Marker marker) {
		// Inflates a fresh view on each call and hides the title or snippet when it is null or
		// empty.
		View infoWindow = getLayoutInflater().inflate(R.layout.marker_infowindow, null);
		String title = marker.getTitle();
		String snippet = marker.getSnippet();

		TextView tv_title = ((TextView) infoWindow.findViewById(R.id.title));
		tv_title.setVisibility(title != null && !title.isEmpty() ? View.VISIBLE : View.GONE);
		tv_title.setText(title);

		TextView tv_snippet = ((TextView) infoWindow.findViewById(R.id.snippet));
		tv_snippet.setVisibility(snippet == null || snippet.isEmpty() ? View.GONE : View.VISIBLE);
		tv_snippet.setText(snippet);

		// 记录KCODE信息单击
		infoWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The copied KCODE is computed again from the marker's current position, not taken
				// from the snippet, so a dragged marker copies its new code.
				LatLng latlng = marker.getPosition();
				String copyText = mApp.mMapOfSet.LatitudeLongitudeToKcode(latlng.latitude, latlng.longitude, false);

				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("copypaste", copyText);
				clipboard.setPrimaryClip(clip);
				mApp.mToast.showToast(MainActivity.this, "已复制 " + copyText + " 到粘贴板");
			}
		});

		// 长按弹出选择菜单
		infoWindow.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Choices are found by comparing the picked string with entries 0, 1 and 2 of
				// MarkerInfo_longclick. Entry 0 edits or creates a favourite, entry 1 starts
				// navigation, and entry 2 does nothing.
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle(getResources().getString(R.string.str_please_select)).setItems(R.array.MarkerInfo_longclick,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The 'which' argument contains the index
								// position of the selected item
								String[] items = getResources().getStringArray(R.array.MarkerInfo_longclick);
								if (items[which].equals(getResources().getStringArray(R.array.MarkerInfo_longclick)[0])) {
									mApp.mPOI.resetPOI();
									mApp.mPOI.latitudeX = marker.getPosition().latitude;
									mApp.mPOI.longitudeX = marker.getPosition().longitude;
									mApp.mPOI.kcode = mApp.mMapOfSet.LatitudeLongitudeToKcode(mApp.mPOI.latitudeX, mApp.mPOI.longitudeX, false);
									// A KCODE already in the database opens the editor at once.
									// Otherwise mPOI is prefilled, a reverse geocode is started,
									// and the editor opens once the address arrives.
									if (mDB.isExistKcode(mApp.mPOI.kcode, true)) {
										Intent intent = new Intent();
										intent.setClass(MainActivity.this, FavoursEditActivity.class);
										MainActivity.this.startActivity(intent);
									} else {
										mApp.mPOI.name = marker.getTitle();
										mApp.mPOI.category = "默认";
										// createtime is nulled so that its reappearance, set by
										// onRegeocodeSearched, marks that the address has arrived.
										mApp.mPOI.createtime = null;
										doSearchMarker(marker);
										final long stime = System.currentTimeMillis();
										// A local main-thread Handler, separate from the
										// activity's ticker handler.
										final Handler handler = new Handler();
										// 等待地址查询结果（最多6秒）后打开编辑界面
										handler.post(new Runnable() {
											@Override
											public void run() {
												// Polls every 200 ms for up to 6000 ms. If the
												// address arrives after 1.3 s, the 1.4 s poll opens
												// the editor; if it never arrives, the editor opens
												// after about 6 s without it.
												if ((mApp.mPOI.createtime == null) && ((System.currentTimeMillis() - stime) < 6000)) {
													handler.postDelayed(this, 200);
												} else {
													handler.removeCallbacks(this);
													Intent intent = new Intent();
													intent.setClass(MainActivity.this, FavoursEditActivity.class);
													MainActivity.this.startActivity(intent);
												}
											}
										});
									}
								} else if (items[which].equals(getResources().getStringArray(R.array.MarkerInfo_longclick)[1])) {
									gotoAMAPnavi(marker);
								} else if (items[which].equals(getResources().getStringArray(R.array.MarkerInfo_longclick)[2])) {
								}
							}
						}).show();
				// Consumes the long press.
				return true;
			}
		});
		return infoWindow;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves marker taps to the map's default handling.
		return false;
	}

	/**
	 * POI搜索回调方法
	 */
	@Override
	public void onPoiItemSearched(PoiItem arg0, int arg1) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// The dialog is closed and geoMarkerPOI reset before the result is checked, so even a
		// failed search clears the remembered point.
		dismissProgressDialog();
		mApp.geoMarkerPOI.resetPOI();
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Results for an older query are dropped with no toast.
				if (result.getQuery().equals(query)) {// 是否是同一条
					List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = result.getSearchSuggestionCitys();

					if (poiItems != null && poiItems.size() > 0) {
						for (int i = 0; i < poiItems.size(); i++) {
							PoiItem poiItem = poiItems.get(i);
							String address = poiItem.getSnippet();
							address = address.replace(poiItem.getProvinceName(), "");
							address = address.replace(poiItem.getCityName(), "");
							String address1 = poiItem.getProvinceName() + poiItem.getCityName() + address;
							if (address1.length() > 20) {
								address1 = poiItem.getProvinceName() + poiItem.getCityName() + "\n\r" + address;
							}
						}

						if (aMap != null) {
							// clear() removes every overlay, including tracks and favourites, so
							// the start and end references are nulled to match.
							aMap.clear();
							StartMarker = null;
							EndMarker = null;
						}
						// Draws the first page of results, at most 20 items, and zooms so that all
						// of them fit.
						PoiOverlay poiOverlay = new PoiOverlay(aMap, poiItems);
						poiOverlay.removeFromMap();
						poiOverlay.addToMap();
						poiOverlay.zoomToSpan();
						// The return skips the no-result toast. A response for another query ends
						// silently.
						return;
					} else if (suggestionCities != null) {
						int size = suggestionCities.size();
					}
					mApp.mToast.showToast(this, R.string.str_error_nosearchresult);
				}
			} else {
				mApp.mToast.showToast(this, R.string.str_error_nosearchresult);
			}
		} else {
			mApp.mToast.showToast(this, R.string.str_error_nosearchresult);
		}
	}

	// *****************************随位置变化监听*****************************///
	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only fixes with error code 0 reach the map's listener; failed fixes are dropped with no
		// notice.
		if (mListener != null && amapLocation != null) {
			switch (amapLocation.getErrorCode()) {
			case 0:
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The map calls this once location display is enabled in initMap. The client is built only
		// if none exists, set to continuous high-accuracy fixes every 1000 ms without address
		// lookup, WiFi active scan or mock locations.
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mlocationClient.setLocationListener(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位模式为高精度模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mLocationOption.setNeedAddress(false);
			mLocationOption.setOnceLocation(false);
			mLocationOption.setWifiActiveScan(false);
			mLocationOption.setMockEnable(false);
			mLocationOption.setInterval(1000);
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Stops and destroys the client and nulls it so a later activate starts over.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by identity against the bound ImageViews.
		if (v.equals(iv_map_locatetype)) {
			mApp.IS_MAP_LAYOUT_MAPFOLLOW = !mApp.IS_MAP_LAYOUT_MAPFOLLOW.booleanValue();
			setLayout_locationtype(mApp.IS_MAP_LAYOUT_MAPFOLLOW);
		} else if (v.equals(iv_map_speedlimit)) {
			if (!mApp.isValidDate(mApp.REG_CODE)) {
				mApp.mToast.showToast(MainActivity.this, R.string.str_expirednospeedlimit);
			} else {
				// Speed mode: the nine buttons show plain limit images and a tap sets mSpeedLimit.
				mApp.isSPDpressed = true;
				mApp.isPOIpressed = false;

				iv_130.setImageResource(R.drawable.speed_130);
				iv_120.setImageResource(R.drawable.speed_120);
				iv_110.setImageResource(R.drawable.speed_110);
				iv_100.setImageResource(R.drawable.speed_100);
				iv_90.setImageResource(R.drawable.speed_90);
				iv_80.setImageResource(R.drawable.speed_80);
				iv_70.setImageResource(R.drawable.speed_70);
				iv_60.setImageResource(R.drawable.speed_60);
				iv_none.setImageResource(R.drawable.speed_none);
				rl_tag1.setVisibility(View.VISIBLE);
			}
		} else if (v.equals(iv_map_savepoi)) {
			if (!mApp.isValidDate(mApp.REG_CODE)) {
				mApp.mToast.showToast(MainActivity.this, R.string.str_expirednosavepoi);
			} else {
				// Waypoint mode: the same buttons show alternate images and a tap saves the
				// current position under the button's label.
				mApp.isSPDpressed = false;
				mApp.isPOIpressed = true;

				iv_130.setImageResource(R.drawable.speed_flag);
				iv_120.setImageResource(R.drawable.speed_120b);
				iv_110.setImageResource(R.drawable.speed_110b);
				iv_100.setImageResource(R.drawable.speed_100b);
				iv_90.setImageResource(R.drawable.speed_90b);
				iv_80.setImageResource(R.drawable.speed_80b);
				iv_70.setImageResource(R.drawable.speed_70b);
				iv_60.setImageResource(R.drawable.speed_60b);
				iv_none.setImageResource(R.drawable.speed_poi);
				rl_tag1.setVisibility(View.VISIBLE);
			}
		} else if (v.equals(iv_130)) {
			// In speed mode, tapping 90 sets the limit to 90, updates the button icon, and
			// gpsCallback then alarms from 90 upward. The panel closes and a lock sound plays in
			// either mode.
			if (mApp.isSPDpressed) {
				mApp.mSpeedLimit = 130;
				setSPDlimitImage(mApp.mSpeedLimit);
			}
			if (mApp.isPOIpressed) {
				savePOIoziutils("标记");
			}
			rl_tag1.setVisibility(View.GONE);
			mApp.mPlay.playSound(R.raw.lock);
		} else if (v.equals(iv_120)) {
			if (mApp.isSPDpressed) {
				mApp.mSpeedLimit = 120;
				setSPDlimitImage(mApp.mSpeedLimit);
			}
			if (mApp.isPOIpressed) {
				savePOIoziutils("限速120");
			}
			rl_tag1.setVisibility(View.GONE);
			mApp.mPlay.playSound(R.raw.lock);
		} else if (v.equals(iv_110)) {
			if (mApp.isSPDpressed) {
				mApp.mSpeedLimit = 110;
				setSPDlimitImage(mApp.mSpeedLimit);
			}
			if (mApp.isPOIpressed) {
				savePOIoziutils("限速110");
			}
			rl_tag1.setVisibility(View.GONE);
			mApp.mPlay.playSound(R.raw.lock);
		} else if (v.equals(iv_100)) {
			if (mApp.isSPDpressed) {
				mApp.mSpeedLimit = 100;
				setSPDlimitImage(mApp.mSpeedLimit);
			}
			if (mApp.isPOIpressed) {
				savePOIoziutils("限速100");
			}
			rl_tag1.setVisibility(View.GONE);
			mApp.mPlay.playSound(R.raw.lock);
		} else if (v.equals(iv_90)) {
			if (mApp.isSPDpressed) {
				mApp.mSpeedLimit = 90;
				setSPDlimitImage(mApp.mSpeedLimit);
			}
			if (mApp.isPOIpressed) {
				savePOIoziutils("限速90");
			}
			rl_tag1.setVisibility(View.GONE);
			mApp.mPlay.playSound(R.raw.lock);
		} else if (v.equals(iv_80)) {
			if (mApp.isSPDpressed) {
				mApp.mSpeedLimit = 80;
				setSPDlimitImage(mApp.mSpeedLimit);
			}
			if (mApp.isPOIpressed) {
				savePOIoziutils("限速80");
			}
			rl_tag1.setVisibility(View.GONE);
			mApp.mPlay.playSound(R.raw.lock);
		} else if (v.equals(iv_70)) {
			if (mApp.isSPDpressed) {
				mApp.mSpeedLimit = 70;
				setSPDlimitImage(mApp.mSpeedLimit);
			}
			if (mApp.isPOIpressed) {
				savePOIoziutils("限速70");
			}
			rl_tag1.setVisibility(View.GONE);
			mApp.mPlay.playSound(R.raw.lock);
		} else if (v.equals(iv_60)) {
			if (mApp.isSPDpressed) {
				mApp.mSpeedLimit = 60;
				setSPDlimitImage(mApp.mSpeedLimit);
			}
			if (mApp.isPOIpressed) {
				savePOIoziutils("限速60");
			}
			rl_tag1.setVisibility(View.GONE);
			mApp.mPlay.playSound(R.raw.lock);
		} else if (v.equals(iv_none)) {
			if (mApp.isSPDpressed) {
				// A limit of 0 turns the alarm off, and setSPDlimitImage shows the off icon for
				// it.
				mApp.mSpeedLimit = 0;
				setSPDlimitImage(mApp.mSpeedLimit);
			}
			if (mApp.isPOIpressed) {
				savePOIoziutils("航点");
			}
			rl_tag1.setVisibility(View.GONE);
			mApp.mPlay.playSound(R.raw.lock);
		} else if (v.equals(iv_map_favours)) {
			// Turning favourites on reloads them from the database, re-shows the last search
			// marker and adds every favourite marker. Turning them off runs ResetValues, which
			// clears the entire map, tracks included.
			mApp.IS_MAP_LAYOUT_FAVOURS = !mApp.IS_MAP_LAYOUT_FAVOURS.booleanValue();
			mApp.mFavoursArray = new mDBProvider(mApp, mApp.mToDoDB).getPOIArrayList();
			if (mApp.IS_MAP_LAYOUT_FAVOURS) {
				mApp.mFavoursArray = new mDBProvider(mApp, mApp.mToDoDB).getPOIArrayList();
				showFavours(mApp.geoMarkerPOI);
			} else {
				ResetValues();
			}
			setLayout_favours(mApp.IS_MAP_LAYOUT_FAVOURS, mApp.mFavoursArray);
		} else if (v.equals(iv_map_traffic)) {
			mApp.IS_MAP_LAYOUT_TRAFFIC = !mApp.IS_MAP_LAYOUT_TRAFFIC.booleanValue();
			setLayout_traffic(mApp.IS_MAP_LAYOUT_TRAFFIC);
		} else if (v.equals(iv_map_geomarker)) {
			// Re-centres on the last search marker remembered in geoMarkerPOI.
			showFavours(mApp.geoMarkerPOI);
		} else if (v.equals(iv_map_track)) {
			// Without valid registration tracking is forced off. Otherwise the open segment is
			// closed before the dialog appears, so the next accepted fix starts a new PLT file
			// whichever answer is chosen; only the first yesorno entry toggles tracking.
			if (!mApp.isValidDate(mApp.REG_CODE)) {
				mApp.IS_MAP_LAYOUT_TRACKING = false;
				mApp.mToast.showToast(this, R.string.str_expirednotracking);
			} else {
				// 重置轨迹时间及消息项
				mApp.timer_Start = 0;
				mApp.mOziFile.fileName_PLT = null;
				mApp.message = null;
				actionBar.setTitle(mApp.mPhone.APPLICATION_NAME);

				// 选择事件
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(
						getResources().getString(mApp.IS_MAP_LAYOUT_TRACKING.booleanValue() ? R.string.str_tracking_stop : R.string.str_tracking_start))
						.setItems(R.array.yesorno, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The 'which' argument contains the index
								// position
								// of the selected item
								String[] items = getResources().getStringArray(R.array.yesorno);
								if (items[which].equals(getResources().getStringArray(R.array.yesorno)[0])) {
									// yes
									mApp.IS_MAP_LAYOUT_TRACKING = !mApp.IS_MAP_LAYOUT_TRACKING.booleanValue();
									setLayout_track(mApp.IS_MAP_LAYOUT_TRACKING);
								}
							}
						}).show();

			}
		}
	}

	/**
	 * 设置限速标志
	 * 
	 * @param spd
	 */
	private void setSPDlimitImage(int spd) {
		// Only the eight listed limits have their own icon; 0 and any other value show the off
		// icon.
		switch (spd) {
		case 60:
			iv_map_speedlimit.setImageResource(R.drawable.map_btn_speedlimit_60);
			break;
		case 70:
			iv_map_speedlimit.setImageResource(R.drawable.map_btn_speedlimit_70);
			break;
		case 80:
			iv_map_speedlimit.setImageResource(R.drawable.map_btn_speedlimit_80);
			break;
		case 90:
			iv_map_speedlimit.setImageResource(R.drawable.map_btn_speedlimit_90);
			break;
		case 100:
			iv_map_speedlimit.setImageResource(R.drawable.map_btn_speedlimit_100);
			break;
		case 110:
			iv_map_speedlimit.setImageResource(R.drawable.map_btn_speedlimit_110);
			break;
		case 120:
			iv_map_speedlimit.setImageResource(R.drawable.map_btn_speedlimit_120);
			break;
		case 130:
			iv_map_speedlimit.setImageResource(R.drawable.map_btn_speedlimit_130);
			break;
		default:
			iv_map_speedlimit.setImageResource(R.drawable.map_btn_speedlimit_off);
			break;
		}
	}

	/**
	 * 保存当前位置为航点, flag 为航点名称
	 */
	private void savePOIoziutils(String flag) {
		// Latitude and longitude both 0 count as no position, and nothing is saved.
		if (mApp.mOziPOIsave.latitude == 0 && mApp.mOziPOIsave.longitude == 0) {
			mApp.mToast.showToast(this, R.string.str_error_nopoisave);
		} else {
			PoiClass poi = new PoiClass();
			poi.latitude = mApp.mOziPOIsave.latitude;
			poi.longitude = mApp.mOziPOIsave.longitude;
			// The waypoint is stored with its creation time and the button label as name, under a
			// fixed category, through InsertOrUpdateAddnamePOI.
			poi.kcode = mApp.mMapOfSet.LatitudeLongitudeToKcode(poi.latitude, poi.longitude, true);
			poi.createtime = DataFormatUtils.df6.format(System.currentTimeMillis());
			poi.name = flag;
			poi.category = "记录航点";
			mDB.InsertOrUpdateAddnamePOI(poi);
			mApp.mOziPOIsave.resetOZI();
		}
	}

	/**
	 * 查询搜索
	 */
	private void doSearch(String searchStr) {
		// 检查是否是KCODE
		if (mApp.mMapOfSet.isvalidKcode(searchStr)) {
			doSearchKcode(searchStr);
		} else if (mApp.mMapOfSet.isvalidLatLon(searchStr)) {
			doSearchLatLon(searchStr);
		} else {
			doSearchPOI(searchStr);
		}

	}

	/**
	 * 按KCODE查询地址信息
	 */
	private void doSearchKcode(String kcode) {
		// Decodes the KCODE to a point and reverse geocodes it. This is the one search path with
		// no registration check.
		mApp.mMapOfSet.latlon = mApp.mMapOfSet.KcodeToLatitudeLongitude(kcode, false);
		latLonPoint = new LatLonPoint(mApp.mMapOfSet.latlon.latitude, mApp.mMapOfSet.latlon.longitude); // GCJ
		getAddress(latLonPoint, GeocodeSearch.AMAP);
		// onRegeocodeSearched keeps the kcode and name set here because it fills them only when
		// they are null.
		mApp.geoMarkerPOI.resetPOI();
		mApp.geoMarkerPOI.kcode = kcode;
		mApp.geoMarkerPOI.name = kcode;

	}

	/**
	 * 按经纬度查询地址信息
	 */
	private void doSearchLatLon(String latlon) {
		if (!mApp.isValidDate(mApp.REG_CODE)) {
			mApp.mToast.showToast(this, R.string.str_expirednollsearch);
		} else {
			// The coordinates as entered are kept in geoMarkerPOI.latitude and longitude, while
			// the transformed ones are used for geocoding and the marker.
			mApp.mMapOfSet.latlon = mApp.mMapOfSet.getLatLon(latlon);
			mApp.geoMarkerPOI.resetPOI();
			mApp.geoMarkerPOI.latitude = mApp.mMapOfSet.latlon.latitude;
			mApp.geoMarkerPOI.longitude = mApp.mMapOfSet.latlon.longitude;
			mApp.mMapOfSet.latlon = mApp.mMapOfSet.transform(latlon);// gcj
			latLonPoint = new LatLonPoint(mApp.mMapOfSet.latlon.latitude, mApp.mMapOfSet.latlon.longitude);
			getAddress(latLonPoint, GeocodeSearch.AMAP);
		}
	}

	/**
	 * 按关键词查询POI
	 * 
	 */
	protected void doSearchPOI(String keyWord) {
		if (!mApp.isValidDate(mApp.REG_CODE)) {
			mApp.mToast.showToast(this, R.string.str_expirednopoisearch);
		} else {
			// Requests page 0 with up to 20 items and empty type and city strings; storing the
			// query lets onPoiSearched recognise its own reply.
			showProgressDialog(R.string.str_searching);
			int currentPage = 0;
			query = new PoiSearch.Query(keyWord, "", "");
			query.setPageSize(20);// 设置每页最多返回多少条poiitem
			query.setPageNum(currentPage);// 设置查第一页

			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
		}
	}

	/**
	 * 查询标记所在位置的地址
	 * 
	 * @param marker
	 */
	private void doSearchMarker(Marker marker) {
		// Reverse geocodes the marker's current position; the result also replaces geoMarker
		// through onRegeocodeSearched.
		latLonPoint = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude); // GCJ
		getAddress(latLonPoint, GeocodeSearch.AMAP);

	}

	/**
	 * 响应地理编码
	 */
	private void getAddress(final LatLonPoint latLonPoint, String coord) {
		// Opens the progress dialog that onRegeocodeSearched closes, and searches within 200 m of
		// the point in the coordinate type passed in.
		showProgressDialog(R.string.str_searching);
		// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, coord);
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * 设置地图上点标记
	 */
	private void setLayout_favours(Boolean is, ArrayList<PoiClass> aitems) {
		// A null list only shows a toast and leaves the flag and map unchanged. When the flag is
		// on, the list is copied into items and a marker is added for each entry; existing markers
		// are not removed first.
		if (aitems == null) {
			mApp.mToast.showToast(MainActivity.this, R.string.str_error_nofavours_title);
		} else {
			mApp.IS_MAP_LAYOUT_FAVOURS = is;
			iv_map_favours.setImageResource(mApp.IS_MAP_LAYOUT_FAVOURS.booleanValue() ? R.drawable.map_btn_favours_on : R.drawable.map_btn_favours_off);

			if (mApp.IS_MAP_LAYOUT_FAVOURS) {
				items.clear();
				items.addAll(aitems);
				for (int i = 0; i < items.size(); i++) {
					MarkerOptions option = new MarkerOptions();
					// Icon precedence: category "测速点" gets a two-icon marker, then alert, then
					// usual, then the default icon.
					if (items.get(i).category.equals("测速点")) {
						ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
						icons.add(BitmapDescriptorFactory.fromResource(R.drawable.poi_tag_speedlimit));
						icons.add(BitmapDescriptorFactory.fromResource(R.drawable.poi_tag_default));
						option.icons(icons);
					} else if (items.get(i).isalert) {
						option.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_tag_isalert));
					} else if (items.get(i).isusual) {
						option.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_tag_isusual));
					} else {
						option.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_tag_default));
					}
					// A stored latitude or longitude of exactly 0.0 falls back to the X field:
					// latitude 0.0 with latitudeX 31.2 places the marker at 31.2.
					double lat = (items.get(i).latitude == 0.0) ? items.get(i).latitudeX : items.get(i).latitude;
					double lon = (items.get(i).longitude == 0.0) ? items.get(i).longitudeX : items.get(i).longitude;
					// Alert entries get an asterisk after their KCODE in the snippet.
					option.anchor(0.5f, 0.5f).title(items.get(i).name).snippet(items.get(i).kcode + (items.get(i).isalert ? "*" : "")).position(new LatLng(lat, lon));
					aMap.addMarker(option);
				}
			}
		}
	}

	/**
	 * 设置地图上实时交通
	 */
	private void setLayout_traffic(Boolean is) {
		iv_map_traffic.setImageResource(is.booleanValue() ? R.drawable.map_btn_traffic_on : R.drawable.map_btn_traffic_off);
		// The traffic layer follows the flag, which initMap also applies at startup.
		aMap.setTrafficEnabled(is);
	}

	/**
	 * 设置地图上地图模式
	 */
	private void setLayout_locationtype(Boolean is) {
		iv_map_locatetype.setImageResource(is.booleanValue() ? R.drawable.map_btn_locatetype_on : R.drawable.map_btn_locatetype_off);
		aMap.setMyLocationType(is.booleanValue() ? AMap.LOCATION_TYPE_MAP_FOLLOW : AMap.LOCATION_TYPE_LOCATE);
	}

	/**
	 * 实时场景记录设置
	 * 
	 * @param is
	 */
	private void setLayout_track(Boolean is) {
		// Only updates the icon; gpsCallback reads the tracking flag directly.
		iv_map_track.setImageResource(is.booleanValue() ? R.drawable.map_btn_track_on : R.drawable.map_btn_track_off);
	}

	/**
	 * 在地图上显示指定航点标记
	 */
	private void showFavours(PoiClass poi) {
		// Nothing happens without a kcode; the position is decoded from the kcode, not taken from
		// stored coordinates.
		if (poi.kcode != null) {
			mApp.mMapOfSet.latlon = mApp.mMapOfSet.KcodeToLatitudeLongitude(poi.kcode, false);
			LatLng latlng = new LatLng(mApp.mMapOfSet.latlon.latitude, mApp.mMapOfSet.latlon.longitude);
			// When the name is the KCODE itself, the snippet shows only the address. Otherwise it
			// shows the KCODE, with the address on a second line when present.
			String snippetText = (poi.name.equals(poi.kcode)) ? poi.address : (poi.address == null ? poi.kcode : poi.kcode + "\n" + poi.address);

			if (geoMarker != null) {
				geoMarker.remove();
			}
			geoMarker = aMap.addMarker(geoMarkerOptions);
			geoMarker.setDraggable(mApp.isValidDate(mApp.REG_CODE) ? true : false);
			geoMarker.setPosition(latlng);
			geoMarker.setTitle(poi.name);
			geoMarker.setSnippet(snippetText);
			geoMarker.showInfoWindow();
			// Zooms to the last saved zoom, or the current zoom if none was saved.
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, mApp.mPref.getFloat(mApp.PREFS_AMAP_LAST_ZOOMLEVEL, aMap.getCameraPosition().zoom)));
		}
	}

	/**
	 * 调起高德地图导航到标记位置
	 */
	public void gotoAMAPnavi(Marker marker) {
		NaviPara naviPara = new NaviPara();

		naviPara.setTargetPoint(marker.getPosition());
		try {
			// Asks the AMap library to open navigation to the marker; an AMapException is shown as
			// a toast.
			AMapUtils.openAMapNavi(naviPara, getApplicationContext());
		} catch (AMapException e) {
			mApp.mToast.showToast(this, R.string.str_noampnonavi);
		}

	}

	/**
	 * 画轨迹
	 * 
	 * @param mOzi
	 */
	private void ShowTrackLine(ArrayList<OziUtils> mOzi) {
		ShowTrackLine(mOzi, Color.BLUE);
	}

	private void ShowTrackLine(ArrayList<OziUtils> mOzi, int color) {
		// Fewer than two points only shows a no-data toast. Otherwise every point is transformed,
		// start and end markers are set, a blue polyline is drawn, the camera fits mApp.mBound,
		// and the stats message is rebuilt.
		if (mOzi != null && mOzi.size() >= 2) {
			LatLng[] latlng = new LatLng[mOzi.size()];
			for (int i = 0; i < mOzi.size(); i++) {
				final OziUtils ozi = mOzi.get(i);
				mApp.mMapOfSet.latlon = mApp.mMapOfSet.transform(ozi.latitude, ozi.longitude);
				latlng[i] = new LatLng(mApp.mMapOfSet.latlon.latitude, mApp.mMapOfSet.latlon.longitude);
			}
			setStartMarker(latlng[0]);
			setEndMarker(latlng[mOzi.size() - 1]);

			aMap.addPolyline(new PolylineOptions().add(latlng).geodesic(true).setDottedLine(false).width(10).color(color));
			showBound(mApp.mBound);
			setValues();
		} else {
			mApp.mToast.showToast(this, R.string.str_error_nodata);
		}
	}

	/**
	 * 轨迹画线
	 * 
	 * @param ozi1
	 * @param ozi2
	 */
	private void ShowTrackLine(OziUtils ozi1, OziUtils ozi2) {
		// Live tracking draws each step as a red two-point segment, unlike the blue full-track
		// draw.
		ShowTrackLine(ozi1, ozi2, Color.RED);
	}

	private void ShowTrackLine(OziUtils ozi1, OziUtils ozi2, int color) {
		// mMapOfSet.latlon is a shared field overwritten by each transform, so each result is
		// copied into a LatLng before the next call.
		mApp.mMapOfSet.latlon = mApp.mMapOfSet.transform(ozi1.latitude, ozi1.longitude);
		final LatLng latlng1 = new LatLng(mApp.mMapOfSet.latlon.latitude, mApp.mMapOfSet.latlon.longitude);
		mApp.mMapOfSet.latlon = mApp.mMapOfSet.transform(ozi2.latitude, ozi2.longitude);
		final LatLng latlng2 = new LatLng(mApp.mMapOfSet.latlon.latitude, mApp.mMapOfSet.latlon.longitude);

		aMap.addPolyline(new PolylineOptions().add(latlng1, latlng2).geodesic(true).setDottedLine(false).width(10).color(color));
	}

	private void ShowTrackPoint(ArrayList<MarkerOptions> list) {
		// An empty or null list only shows a no-data toast.
		if (list != null && list.size() > 0) {
			aMap.addMarkers(list, true);
			showBound(mApp.mBound);
			setValues();
		} else {
			mApp.mToast.showToast(this, R.string.str_error_nodata);
		}
	}

	private void setValues() {
		// Builds the stats text from mApp track totals for the home icon toast. Average speed is
		// kilometres over hours, as in gpsCallback, and distances over 1000 m are shown in km.
		mApp.IS_HIDE_TIME = true;
		String points = DataFormatUtils.nfn.format(mApp.mPoints);
		String speedAvg = DataFormatUtils.nf1.format(((mApp.mDistance / 1000.0) / (mApp.mTime / 3600000f)));
		String speedMax = DataFormatUtils.nf1.format(mApp.mSpeedmax);
		String altitudeMax = DataFormatUtils.nfn.format(mApp.mAltitudemax);
		String distance = mApp.mDistance > 1000 ? DataFormatUtils.nf1.format(mApp.mDistance / 1000.0) + " km" : mApp.mDistance + " m";
		String time = DateUtils.str2date(mApp.mTime);

		mApp.message = "记录航点： " + points + "\n行程距离： " + distance + "\n行程时间： " + time + "\n平均速度： " + speedAvg + " km/h " + "\n最大速度： " + speedMax
				+ " km/h " + "\n最大高度： " + altitudeMax + " m";
	}

	private void ResetValues() {
		// Clears the map, the marker references, the stats message, the title, the remembered
		// search point and the favourites flag, so the screen returns to an empty map.
		mApp.message = null;
		mApp.IS_HIDE_TIME = false;
		if (aMap != null) {
			aMap.clear();
		}
		StartMarker = null;
		EndMarker = null;
		actionBar.setTitle(mApp.mPhone.APPLICATION_NAME);

		mApp.mToast.cancel();
		mApp.geoMarkerPOI.resetPOI();
		mApp.IS_MAP_LAYOUT_FAVOURS = false;
		iv_map_favours.setImageResource(mApp.IS_MAP_LAYOUT_FAVOURS.booleanValue() ? R.drawable.map_btn_favours_on : R.drawable.map_btn_favours_off);
	}

	/**
	 * 设置start标记
	 * 
	 * @param latlng
	 */
	private void setStartMarker(LatLng latlng) {
		if (latlng != null) {
			// The options are rebuilt on each call and kept on mApp. The marker is added only when
			// none exists; later calls just move it.
			mApp.StartMarkerOptions = new MarkerOptions().anchor(0.5f, 0.5f).icon(
					BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker_start)));
			if (StartMarker == null) {
				StartMarker = aMap.addMarker(mApp.StartMarkerOptions);
				StartMarker.showInfoWindow();
				StartMarker.setDraggable(false);
			}
			StartMarker.setPosition(latlng);
		}

	}

	/**
	 * 设置end标记
	 * 
	 * @param latlng
	 */
	private void setEndMarker(LatLng latlng) {
		if (latlng != null) {
			mApp.EndMarkerOptions = new MarkerOptions().anchor(0.5f, 0.5f).icon(
					BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker_end)));
			if (EndMarker == null) {
				EndMarker = aMap.addMarker(mApp.EndMarkerOptions);
				EndMarker.showInfoWindow();
				EndMarker.setDraggable(false);
			}
			EndMarker.setPosition(latlng);
		}
	}

	/**
	 * 显示地图范围
	 */
	private void showBound(double[] mBound) {
		// mBound holds latitudes at indices 0 and 2 and longitudes at 1 and 3; the four corners
		// form the bounds, fitted with 100 pixels of padding.
		LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(mBound[0], mBound[1])).include(new LatLng(mBound[0], mBound[3]))
				.include(new LatLng(mBound[2], mBound[1])).include(new LatLng(mBound[2], mBound[3])).build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
	}

	/**
	 * 极端航点范围展示
	 * 
	 * @param list
	 */
	private void ShowMaxPoints(ArrayList<MarkerOptions> list) {
		if (list != null && list.size() > 0) {
			aMap.addMarkers(list, true);
			// A single marker is added without fitting the camera to mBound.
			if (list.size() != 1)
				showBound(mApp.mBound);
		} else {
			mApp.mToast.showToast(this, R.string.str_error_nodata);
		}
	}

	/**
	 * 航点显示
	 * 
	 * @param list
	 */
	private void ShowWayPointWPT(ArrayList<MarkerOptions> list) {
		if (list != null && list.size() > 0) {
			// Adds the waypoints and fits the camera to mBound; an empty list shows a toast.
			aMap.addMarkers(list, true);
			showBound(mApp.mBound);
		} else {
			mApp.mToast.showToast(this, R.string.str_error_nodata);
		}
	}

	/**
	 * 处理返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the button panel. Otherwise a second press within 1000 ms exits:
			// pressing at t and again at t+600 ms calls System.exit; at t+1500 ms the toast shows
			// again and the timer restarts.
			if (rl_tag1.getVisibility() == View.VISIBLE) {
				rl_tag1.setVisibility(View.GONE);
			} else if ((System.currentTimeMillis() - mExitTime) > 1000) {
				mApp.mToast.showToast(MainActivity.this, R.string.str_presstoexit);
				mExitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 注册接听器
	 */
	private void registerMyReceiver() {
		// Each action added here is handled in myBroadcastReceiver; the registration is removed in
		// onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(mApp.BROADCAST_MESSAGE_SHOWTRACKPLT);
		intentFilter.addAction(mApp.BROADCAST_MESSAGE_SHOWTRACKPOINT);
		intentFilter.addAction(mApp.BROADCAST_MESSAGE_SHOWMAXPOINTS);
		intentFilter.addAction(mApp.BROADCAST_MESSAGE_SHOWWAYPOINTWPT);
		intentFilter.addAction(mApp.BROADCAST_MESSAGE_SHOWINMAP);
		intentFilter.addAction(mApp.BROADCAST_MESSAGE_RELOCATE);
		intentFilter.addAction(mApp.BROADCAST_MESSAGE_UPDATE_ACCURACYGAP);
		intentFilter.addAction(mApp.BROADCAST_MESSAGE_UPDATE_DISTANCEGAP);
		intentFilter.addAction(mApp.BROADCAST_MESSAGE_UPDATE_ISFULLSCREEN);
		intentFilter.addAction(mApp.BROADCAST_MESSAGE_UPDATE_ISLANDSCAPE);
		registerReceiver(myBroadcastReceiver, intentFilter);
	}

	private final BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Draws the favourites and centres on the first entry, so senders must leave
			// mFavoursArray non-empty. The first entry's 0.0 coordinates fall back to the X
			// fields, as in setLayout_favours.
			if (mApp.BROADCAST_MESSAGE_SHOWINMAP.equals(action)) {
				setLayout_favours(true, mApp.mFavoursArray);
				CameraPosition camera = aMap.getCameraPosition();
				PoiClass first = mApp.mFavoursArray.get(0);
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(first.latitude == 0.0 ? first.latitudeX : first.latitude,
						first.longitude == 0.0 ? first.longitudeX : first.longitude), camera.zoom));
			} else if (mApp.BROADCAST_MESSAGE_RELOCATE.equals(action)) {
				// 不做处理
			} else if (mApp.BROADCAST_MESSAGE_SHOWTRACKPLT.equals(action)) {
				// Each track or point action draws data that the sending screen left on mApp.
				ShowTrackLine(mApp.mOziArrayList);
			} else if (mApp.BROADCAST_MESSAGE_SHOWTRACKPOINT.equals(action)) {
				ShowTrackPoint(mApp.mMarkerOptionsArrayList);
			} else if (mApp.BROADCAST_MESSAGE_SHOWMAXPOINTS.equals(action)) {
				ShowMaxPoints(mApp.mMarkerOptionsArrayList);
			} else if (mApp.BROADCAST_MESSAGE_SHOWWAYPOINTWPT.equals(action)) {
				ShowWayPointWPT(mApp.mMarkerOptionsArrayList);
			} else if (mApp.BROADCAST_MESSAGE_UPDATE_ISFULLSCREEN.equals(action)) {
				setFullScreen(mApp.mPref.getBoolean(mApp.PREFS_ISFULLSCREEN));
			} else if (mApp.BROADCAST_MESSAGE_UPDATE_ISLANDSCAPE.equals(action)) {
				setLandscape(mApp.mPref.getBoolean(mApp.PREFS_ISLANDSCAPE));
			} else if (mApp.BROADCAST_MESSAGE_UPDATE_ACCURACYGAP.equals(action)) {
				// Accuracy is updated in place, while a new minimum distance takes effect only
				// through a stop and start of gpsService.
				gpsService.setAccuracy(Float.valueOf(mApp.mPref.getInt(mApp.PREFS_ACCURACYGAP)));
			} else if (mApp.BROADCAST_MESSAGE_UPDATE_DISTANCEGAP.equals(action)) {
				gpsService.stop();
				gpsService.setminDistance(Float.valueOf(mApp.mPref.getInt(mApp.PREFS_DISTANCEGAP)));
				gpsService.start();
			}
		}
	};

	private void unregisterIntentReceivers() {
		unregisterReceiver(myBroadcastReceiver);
	}

	/**
	 * 显示进度框
	 */
	private void showProgressDialog(int resID) {
		// Both overloads share one dialog: it is created if absent, reconfigured and shown. It
		// cannot be cancelled, so it stays until dismissProgressDialog runs.
		showProgressDialog(getResources().getString(resID));
	}

	private void showProgressDialog(String msg) {
		if (progDialog == null) {
			progDialog = new ProgressDialog(this);
		}
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(false);
		progDialog.setMessage(msg);
		progDialog.show();
	}

	/**
	 * 隐藏进度框
	 */
	private void dismissProgressDialog() {
		// Nulling the field makes the next showProgressDialog build a new dialog.
		if (progDialog != null) {
			progDialog.dismiss();
			progDialog = null;
		}
	}

}
