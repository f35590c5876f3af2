package com.CyleRia.Elissa;

import android.content.DialogInterface;

/**
 * Any button click clears showingTrackInfo. Which button was pressed is not checked.
 */
final class DialogClickListener2 implements DialogInterface.OnClickListener {
    
    final Audio137722 player;
    
    /*package*/ DialogClickListener2(final Audio137722 player) {
        this.player = player;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        player.showingTrackInfo = false;
    }
    
}
