package com.zensarel.itrack.update;

import android.app.ActionBar;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zensarel.itrack.BaseActivity;
import com.zensarel.itrack.R;

/**
 * Version check: the installed version in the action bar, and the download address's page, where
 * the download server lists the app's builds.
 */
public class VersionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(getResources().getString(R.string.str_checkversion));
		actionBar.setSubtitle(mApp.mPhone.APPLICATION_VERSION);

		WebView webview = (WebView) findViewById(R.id.webview_content);
		// Links of the listing open in this view, not in a browser.
		webview.setWebViewClient(new WebViewClient());
		// The address is read from preferences every time this screen opens, so a changed download
		// path applies the next time it is shown.
		webview.loadUrl(mApp.mPref.getString(mApp.PREFS_DOWNLOADPATH));
	}
}
