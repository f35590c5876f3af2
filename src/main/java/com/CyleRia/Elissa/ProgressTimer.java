package com.CyleRia.Elissa;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick every BLINK_INTERVAL ms between startBlinking and stopBlinking. The screens use it to
 * make the current time blink while playback is paused.
 */
final class ProgressTimer implements Runnable {
	private static final long BLINK_INTERVAL = 500L;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick;

	ProgressTimer(Runnable tick) {
		this.tick = tick;
	}

	/**
	 * Restarts the ticks; a timer already running is not run twice.
	 */
	final void startBlinking() {
		this.handler.removeCallbacks(this);
		this.handler.postDelayed(this, BLINK_INTERVAL);
	}

	/**
	 * Stops the ticks. The caller makes the blinking view visible again.
	 */
	final void stopBlinking() {
		this.handler.removeCallbacks(this);
	}

	@Override
	public final void run() {
		this.tick.run();
		this.handler.postDelayed(this, BLINK_INTERVAL);
	}
}
