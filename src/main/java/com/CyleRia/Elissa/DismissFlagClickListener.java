/*
 * Clears showingTrackInfo on any dialog button click; which is ignored, so every button has the
 * same effect.
 */
package com.CyleRia.Elissa;

import android.content.DialogInterface;

final class DismissFlagClickListener implements DialogInterface.OnClickListener {
    final Audio137600 activity;

    DismissFlagClickListener(Audio137600 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
