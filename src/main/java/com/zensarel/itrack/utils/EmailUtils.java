/*
 * Sends an ACTION_SENDTO intent with a mailto URI, so only apps that handle mailto are offered.
 */
package com.zensarel.itrack.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class EmailUtils {

	/** Opens the e-mail app with the address, subject and body filled in. */
	public static void SendEmail(Context context, String to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		// Starting an activity from a context that is not an Activity needs a new task.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// With no e-mail app the error is only printed, and the caller is not told.
			e.printStackTrace();
		}
	}
}
