package com.CyleRia.Elissa;

import android.content.DialogInterface;

/**
 * Any button click clears showingTrackInfo. Which button was pressed is not checked.
 */
final class OkClickListener implements DialogInterface.OnClickListener {
    
    final Audio136882 player;
    
    /*package*/ OkClickListener(final Audio136882 player) {
        this.player = player;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        player.showingTrackInfo = false;
    }
    
}
