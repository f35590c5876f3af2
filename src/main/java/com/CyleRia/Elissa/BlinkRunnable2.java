package com.CyleRia.Elissa;

import android.view.View;

/**
 * Each run flips timeCurrentView between visible and invisible, so repeated runs make it blink.
 */
final class BlinkRunnable2 implements Runnable {
    final Audio136696 activity;

    BlinkRunnable2(final Audio136696 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.timeCurrentView != null) {
            if (this.activity.resumeFlag) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // resumeFlag holds the visibility for the next run. It is flipped only when the view
            // exists.
            this.activity.resumeFlag = !this.activity.resumeFlag;
        }
    }
}
