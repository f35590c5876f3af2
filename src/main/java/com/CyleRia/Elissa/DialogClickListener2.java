package com.CyleRia.Elissa;

import android.content.DialogInterface;

/**
 * Any button click clears infoDialogShown. Which button was pressed is not checked.
 */
final class DialogClickListener2 implements DialogInterface.OnClickListener {
    
    final Audio136872 player;
    
    /*package*/ DialogClickListener2(final Audio136872 player) {
        this.player = player;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        player.infoDialogShown = false;
    }
    
}
