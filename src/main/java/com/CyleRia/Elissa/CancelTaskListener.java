/*
 * When its dialog is cancelled, cancels the running track-info task, clears the task and item
 * references, and removes dialog 3; with no task it does nothing.
 */
package com.CyleRia.Elissa;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio137600 activity;

    CancelTaskListener(Audio137600 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.trackInfoTask != null) {
            // cancel(true) allows the task's thread to be interrupted. Clearing the references
            // afterwards means a second cancel does nothing.
            this.activity.trackInfoTask.cancel(true);
            this.activity.trackInfoItem = null;
            this.activity.trackInfoTask = null;
            this.activity.removeDialog(3);
        }
    }
}
