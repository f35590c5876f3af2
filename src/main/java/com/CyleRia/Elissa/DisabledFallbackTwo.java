/*
 * An AdNetwork that answers every call with false or 0, so it never displays anything.
 */
package com.CyleRia.Elissa;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledFallbackTwo extends AdNetwork {
    @Override
    protected final boolean isAvailable() {
        // Unavailable on every call.
        return false;
    }

    @Override
    protected final int getContainerId() {
        // Returns 0 as its container id.
        return 0;
    }

    @Override
    public final boolean showBanner(Activity activity, ViewGroup viewGroup, BannerListener listener) {
        // The banner request is refused and the view group left untouched.
        return false;
    }

    @Override
    protected final boolean show(Activity activity, View view) {
        return false;
    }
}
