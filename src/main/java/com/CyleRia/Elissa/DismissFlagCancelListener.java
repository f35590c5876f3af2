/*
 * Clears the activity's showingTrackInfo flag when a dialog is cancelled, as
 * DismissFlagClickListener does for a click.
 */
package com.CyleRia.Elissa;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements DialogInterface.OnCancelListener {
    final Audio137600 activity;

    DismissFlagCancelListener(Audio137600 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
