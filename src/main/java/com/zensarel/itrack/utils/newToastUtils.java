package com.zensarel.itrack.utils;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/** Shows one toast at a time: a new toast cancels the last, and cancel() hides it. */
public class newToastUtils {

	private Toast mToast = null;

	public void showToast(Context context, int resId) {
		show(Toast.makeText(context, resId, Toast.LENGTH_SHORT));
	}

	public void showToast(Context context, String text) {
		show(Toast.makeText(context, text, Toast.LENGTH_SHORT));
	}

	/** Title above text; an empty title shows the text alone. */
	public void showToast(Context context, String title, String text) {
		show(Toast.makeText(context, StringUtils.isEmpty(title) ? text : title + "\n" + text, Toast.LENGTH_LONG));
	}

	/** Title above text with the icon on the left. */
	public void showToast(Context context, int title, int text, int icon) {
		String s = context.getString(title) + "\n" + context.getString(text);
		Toast toast = Toast.makeText(context, s, Toast.LENGTH_LONG);
		TextView tv = new TextView(context);
		tv.setText(s);
		// The custom view replaces the toast's own layout, so the frame and text colour are set
		// here. The icon sits left of the text with 10 px padding.
		tv.setBackgroundResource(android.R.drawable.toast_frame);
		tv.setTextColor(0xffffffff);
		tv.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		tv.setCompoundDrawablePadding(10);
		toast.setView(tv);
		show(toast);
	}

	public void cancel() {
		if (mToast != null)
			mToast.cancel();
	}

	private void show(Toast toast) {
		// Cancelling first keeps toasts from queueing behind one another.
		cancel();
		mToast = toast;
		mToast.show();
	}
}
