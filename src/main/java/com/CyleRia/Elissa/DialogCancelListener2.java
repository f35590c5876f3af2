package com.CyleRia.Elissa;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog it is attached to is cancelled.
 */
final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    
    final Audio137722 player;
    
    /*package*/ DialogCancelListener2(final Audio137722 player) {
        this.player = player;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        player.showingTrackInfo = false;
    }
    
}
