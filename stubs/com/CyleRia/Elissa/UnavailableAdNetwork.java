package com.CyleRia.Elissa;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the outside ad SDK adapters, which this build does not have: never available, shows
 * nothing. AdNetworkOne..Nine and LeadBoltNetwork are named stand-ins of this one.
 */
abstract class UnavailableAdNetwork extends AdNetwork {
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
