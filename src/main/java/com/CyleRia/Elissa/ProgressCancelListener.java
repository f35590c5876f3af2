package com.CyleRia.Elissa;

import android.content.DialogInterface;

/**
 * Cancels a running info task and clears the task and its item. Without a task, nothing happens.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    
    final Audio136882 player;
    
    /*package*/ ProgressCancelListener(final Audio136882 player) {
        this.player = player;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (player.infoTask != null) {
            player.infoTask.cancel(true);
            player.trackInfoItem = null;
            player.infoTask = null;
            player.removeDialog(3);
        }
    }
    
}
