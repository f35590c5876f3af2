/*
 * Restores the saved scroll position of the track info view by moving it to trackInfoScrollY with
 * x fixed at 0.
 */
package com.CyleRia.Elissa;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable {
    final ScrollView scrollView;
    final Audio136692 activity;

    ScrollToEndRunnable(final Audio136692 activity, final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The position is read when run, not when built, so the latest saved value applies.
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
