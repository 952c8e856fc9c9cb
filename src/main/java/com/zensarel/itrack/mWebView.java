package com.zensarel.itrack;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zensarel.itrack.utils.FileUtils;

import java.io.File;

/**
 * Shows the extra FILENAME: a URL (the help page) is loaded as it is, a plain path (a .plt or .wpt
 * file) is read as GBK text and shown unchanged. The extra TITLE is the action bar title.
 */
public class mWebView extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		getActionBar().setTitle(getIntent().getStringExtra("TITLE"));

		WebView webview = (WebView) findViewById(R.id.webview_content);
		String filename = getIntent().getStringExtra("FILENAME");
		// Any value containing "://" is loaded as a URL; every other value is read as a file path,
		// relative or absolute.
		if (filename.contains("://")) {
			webview.loadUrl(filename);
		} else {
			File f = new File(filename);
			String text = FileUtils.readPathFile(f.getParent(), f.getName());
			// The text is HTML-escaped inside <pre>, so markup in a file shows literally and line
			// breaks are kept. A missing file or a directory gives an empty page.
			webview.loadDataWithBaseURL(null, "<pre>" + TextUtils.htmlEncode(text == null ? "" : text) + "</pre>",
					"text/html", "utf-8", null);
		}
	}
}
