package com.CyleRia.Elissa;

import android.app.Activity;

final class ActivityUtils {
	/**
	 * Called in onCreate right after LifecycleHelper.onCreate. Nothing else has to be set up.
	 */
	static void setup(Activity activity) {
	}
}
