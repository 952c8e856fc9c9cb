package com.zensarel.itrack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as the launcher does (application, then MainActivity) and offers the steps a user takes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected mApplication app;
	protected MainActivity main;
	protected AMap map;

	@Before
	public void startApp() {
		app = (mApplication) RuntimeEnvironment.getApplication();
		// setup() takes the activity through create, start and resume, so the map view exists
		// before it is looked up.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		map = ((MapView) main.findViewById(R.id.map)).getMap();
	}

	/** Taps a menu item of the activity and gives the activity it started, if any. */
	protected Intent menu(Activity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		// Runs what the click posted to the main looper, so a started activity is recorded before
		// it is read.
		idle();
		// null when the item started no activity.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Opens the screen an intent names, the way the system would. */
	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected String str(int id) {
		return app.getString(id);
	}

	protected void idle() {
		// Runs only tasks already due; delayed posts stay queued.
		ShadowLooper.idleMainLooper();
	}
}
