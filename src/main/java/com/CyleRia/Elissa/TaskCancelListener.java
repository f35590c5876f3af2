/*
 * When the dialog is cancelled, stops the running metadata task with interruption allowed, resets
 * the activity's track info state and removes dialog 3.
 */
package com.CyleRia.Elissa;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio136692 activity;

    TaskCancelListener(final Audio136692 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface di) {
        // With no task there is nothing to stop, and dialog 3 is left in place.
        if (this.activity.metadataTask != null) {
            this.activity.metadataTask.cancel(true);
            // State is updated after the cancel so it no longer reflects a running lookup.
            Audio136692.updateTrackInfoState(this.activity);
            Audio136692.resetTrackInfo(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
