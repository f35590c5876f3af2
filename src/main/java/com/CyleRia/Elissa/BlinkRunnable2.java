package com.CyleRia.Elissa;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible, so repeated runs make it blink.
 */
final class BlinkRunnable2 implements Runnable {
    final Audio137231 activity;

    BlinkRunnable2(final Audio137231 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.resumeFlag) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // resumeFlag holds the visibility for the next run. It is flipped only when the view
            // exists.
            this.activity.resumeFlag = !this.activity.resumeFlag;
        }
    }
}
