package com.CyleRia.Elissa;

import android.app.Activity;
import android.view.View;

/**
 * Told by a network that runs as a fallback when the next one should be tried or the order reset.
 */
interface FallbackHandler {
	public void showNextFallback(Activity activity, View view);

	public void resetFallback();
}
