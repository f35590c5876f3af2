package com.CyleRia.Elissa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Sets up every screen's action bar and handles the items of default_options_menu.
 */
final class ActionBarHelper {
	/**
	 * The theme the screens run under; onCreate keeps it in place of -1.
	 */
	static int getThemeId(Context context) {
		return context.getApplicationInfo().theme;
	}

	static void setupActionBar(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
		actionBar.setDisplayUseLogoEnabled(useLogo);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
		actionBar.setTitle(getAppName(activity, themeId));
	}

	/**
	 * Called in onStart; the bar set up in onCreate needs no change.
	 */
	static void updateTheme(ActionBar actionBar, int themeId) {
	}

	static String getAppName(Activity activity, int themeId) {
		return activity.getString(R.string.app_name);
	}

	/**
	 * Home goes up to the declared parent, or back when there is none. About shows dialog 0, which
	 * every screen builds with AboutDialogFactory.
	 */
	static boolean handleOptionsItem(Activity activity, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Intent parent = ThemeHelper.getParent(activity);
			if (parent != null) {
				ActivityLauncher.launchIntent(activity, parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			} else {
				activity.onBackPressed();
			}
			return true;
		}
		if (item.getItemId() == R.id.about) {
			activity.showDialog(0);
			return true;
		}
		return false;
	}
}
