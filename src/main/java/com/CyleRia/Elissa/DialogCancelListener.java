/*
 * Clears showingTrackInfo on Audio136692 when the dialog is cancelled, for example with the back
 * key, so the activity no longer treats it as showing.
 */
package com.CyleRia.Elissa;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio136692 activity;

    DialogCancelListener(final Audio136692 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface di) {
        this.activity.showingTrackInfo = false;
    }
}
