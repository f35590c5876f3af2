package com.CyleRia.Elissa;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for an outside ad SDK adapter, which this build does not have: it is never available
 * and shows nothing.
 */
public class AdNetworkEight extends AdNetwork {
	@Override
	protected boolean isAvailable() {
		return false;
	}

	@Override
	protected int getContainerId() {
		return 0;
	}

	@Override
	public boolean showBanner(Activity activity, ViewGroup viewGroup, BannerListener listener) {
		return false;
	}

	@Override
	protected boolean show(Activity activity, View view) {
		return false;
	}
}
