package com.CyleRia.Elissa;

final class BlinkTask2 implements Runnable {

	final Audio137355 owner;

	BlinkTask2(Audio137355 audio) {
		owner = audio;
	}

	/**
	 * Each run flips the elapsed-time label between visible and invisible. debugEnabled holds the
	 * blink phase.
	 */
	public final void run() {
		if (owner.timeCurrentView != null) {
			owner.timeCurrentView.setVisibility(owner.debugEnabled ? android.view.View.VISIBLE
					: android.view.View.INVISIBLE);
			owner.debugEnabled = !owner.debugEnabled;
		}
	}
}
