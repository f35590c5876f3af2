package com.CyleRia.Elissa;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network. FallbackNetworkManager passes it the lifecycle and, when it runs as a fallback,
 * sets fallbackHandler and isFallback before show.
 */
abstract class AdNetwork {
	FallbackHandler fallbackHandler;
	boolean isFallback;

	protected abstract boolean isAvailable();

	protected abstract int getContainerId();

	public abstract boolean showBanner(Activity activity, ViewGroup viewGroup, BannerListener listener);

	protected abstract boolean show(Activity activity, View view);

	void onStart(Activity activity) {
	}

	void onResume(Activity activity) {
	}

	void onPause(Activity activity) {
	}
}
