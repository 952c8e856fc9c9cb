// Replacement for the support library class android.support.v4.view.MenuItemCompat, written for this project.
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {
	public static View getActionView(MenuItem item) {
		return item.getActionView();
	}
}
