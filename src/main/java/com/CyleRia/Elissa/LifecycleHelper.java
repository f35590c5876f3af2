package com.CyleRia.Elissa;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Told of every screen's lifecycle. Start, resume and pause go on to the ad layer; the other
 * calls need nothing more.
 */
final class LifecycleHelper {
	static void onCreate(Activity activity, LinearLayout contentLayout) {
	}

	static void onStart(Activity activity) {
		FallbackNetworkManager.dispatchStart(activity);
	}

	static void onResume(Activity activity) {
		FallbackNetworkManager.dispatchResume(activity);
	}

	static void onPause(Activity activity) {
		FallbackNetworkManager.dispatchPause(activity);
	}

	static void onStop(Activity activity) {
	}

	static void onDestroy(Activity activity) {
	}

	static void onBackPressed(Activity activity) {
	}

	static void onRestart() {
	}

	/**
	 * Called before execute; nothing has to be made ready first.
	 */
	static void prepare() {
	}

	/**
	 * Runs the task on the activity's UI thread.
	 */
	static void execute(Activity activity, Runnable task) {
		activity.runOnUiThread(task);
	}
}
