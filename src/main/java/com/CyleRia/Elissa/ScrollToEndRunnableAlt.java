/*
 * Restores the track info view's saved scroll position on Audio137231, using trackInfoScrollY and
 * x fixed at 0.
 */
package com.CyleRia.Elissa;

import android.widget.ScrollView;

final class ScrollToEndRunnableAlt implements Runnable {
    final Audio137231 activity;
    final ScrollView scrollView;

    ScrollToEndRunnableAlt(Audio137231 activity, ScrollView trackInfoScrollView) {
        this.activity = activity;
        this.scrollView = trackInfoScrollView;
    }

    @Override
    public final void run() {
        // Reads trackInfoScrollY at run time, so later saves are honoured.
        this.scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
