package com.CyleRia.Elissa;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast when there is no track to get info for.
 */
final class NoTrackRunnable implements Runnable {
    
    final Audio136882 player;
    
    /*package*/ NoTrackRunnable(final Audio136882 player) {
        this.player = player;
    }
    
    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    
}
