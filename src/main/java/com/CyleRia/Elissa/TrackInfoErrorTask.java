/*
 * Closes dialog 3 and shows a long toast saying track info could not be obtained, with the player
 * screen as the toast's context.
 */
package com.CyleRia.Elissa;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    
    final Audio137722 player;
    
    /*package*/ TrackInfoErrorTask(final Audio137722 player) {
        this.player = player;
    }
    
    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    
}
