/*
 * Clears showingTrackInfo on Audio137231 when the dialog is cancelled, so the activity no longer
 * treats the details as showing.
 */
package com.CyleRia.Elissa;

import android.content.DialogInterface;

final class DialogCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio137231 activity;

    DialogCancelListenerAlt(Audio137231 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
