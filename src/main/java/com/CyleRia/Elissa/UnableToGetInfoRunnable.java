/*
 * Ends a failed track info lookup by removing dialog 3 and showing a long toast with the
 * unable_to_get_track_info text.
 */
package com.CyleRia.Elissa;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
    final Audio137600 activity;

    UnableToGetInfoRunnable(Audio137600 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
