/*
 * Clears showingTrackInfo on Audio137231 when any dialog button is pressed; the which argument is
 * not checked.
 */
package com.CyleRia.Elissa;

import android.content.DialogInterface;

final class DialogClickListenerAlt implements DialogInterface.OnClickListener {
    final Audio137231 activity;

    DialogClickListenerAlt(Audio137231 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
