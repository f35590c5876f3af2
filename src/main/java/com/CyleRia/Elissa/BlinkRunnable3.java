/*
 * Toggles the current-time view between visible and invisible on each run, using the activity's
 * autoAdvance field as the blink phase.
 */
package com.CyleRia.Elissa;

final class BlinkRunnable3 implements Runnable {
    final Audio137600 activity;

    BlinkRunnable3(Audio137600 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        // 4 is View.INVISIBLE and 0 is View.VISIBLE. The view is shown when autoAdvance is true,
        // then the flag flips so the next run hides it.
        int visibility = 4;
        if (this.activity.timeCurrentView != null) {
            if (this.activity.autoAdvance) {
                visibility = 0;
            }

            this.activity.timeCurrentView.setVisibility(visibility);
            this.activity.autoAdvance = !this.activity.autoAdvance ? true : false;
        }
    }
}
