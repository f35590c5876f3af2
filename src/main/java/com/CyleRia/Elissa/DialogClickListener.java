/*
 * Clears showingTrackInfo on Audio136692 when a dialog button is pressed; the button's identity is
 * ignored, so any button has this effect.
 */
package com.CyleRia.Elissa;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio136692 activity;

    DialogClickListener(final Audio136692 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton) {
        this.activity.showingTrackInfo = false;
    }
}
