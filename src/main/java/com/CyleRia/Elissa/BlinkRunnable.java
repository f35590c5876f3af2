/*
 * Toggles the activity's current-time label between visible and invisible on each run, giving a
 * blink.
 */
package com.CyleRia.Elissa;

import android.view.View;

final class BlinkRunnable implements Runnable {
	final Audio136692 activity;

	BlinkRunnable(Audio136692 audio) {
		this.activity = audio;
	}

	@Override
	public final void run() {
		if (this.activity.currentTimeView != null) {
			// A true blinkState shows the label and flips to false, so the next run hides it. With
			// no label, the state is left unflipped.
			if (this.activity.blinkState) {
				this.activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			this.activity.blinkState = !this.activity.blinkState;
		}
	}
}
