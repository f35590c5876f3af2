/*
 * Removes dialog 3 on Audio137231 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.CyleRia.Elissa;

import android.widget.Toast;

final class ToastErrorRunnableAlt implements Runnable {
    final Audio137231 activity;

    ToastErrorRunnableAlt(Audio137231 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
