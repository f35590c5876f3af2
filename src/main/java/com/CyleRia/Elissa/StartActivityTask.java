/*
 * Defers one startActivity call: the activity and intent are captured at construction, and the
 * same intent is started each time run is called.
 */
package com.CyleRia.Elissa;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts one intent from the activity when run.
 */
final class StartActivityTask implements Runnable {
	private final Activity activity;
	private final Intent intent;

	StartActivityTask(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public final void run() {
		this.activity.startActivity(this.intent);
	}
}
