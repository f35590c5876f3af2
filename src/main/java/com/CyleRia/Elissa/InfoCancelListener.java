package com.CyleRia.Elissa;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track-info dialog is cancelled.
 */
final class InfoCancelListener implements DialogInterface.OnCancelListener {
    
    final Audio136882 player;
    
    /*package*/ InfoCancelListener(final Audio136882 player) {
        this.player = player;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        player.showingTrackInfo = false;
    }
    
}
