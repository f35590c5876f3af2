/*
 * Restores the track info scroll view to the activity's saved trackInfoScrollY, keeping x at 0; an
 * offset of 0 scrolls to the top.
 */
package com.CyleRia.Elissa;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Audio137600 activity;
    final ScrollView scrollView;

    ScrollRunnable(Audio137600 activity, ScrollView scrollView) {
        super();
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
