package com.CyleRia.Elissa;

import android.content.DialogInterface;

/**
 * Clears infoDialogShown when the dialog it is attached to is cancelled.
 */
final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    
    final Audio136872 player;
    
    /*package*/ DialogCancelListener2(final Audio136872 player) {
        this.player = player;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        player.infoDialogShown = false;
    }
    
}
