package com.CyleRia.Elissa;

import android.content.DialogInterface;

/**
 * Every button clears showingTrackInfo. The which argument is ignored.
 */
final class DialogClickListenerAlt implements DialogInterface.OnClickListener {
    final Audio136696 activity;

    DialogClickListenerAlt(Audio136696 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
