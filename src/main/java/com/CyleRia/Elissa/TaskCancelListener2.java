/*
 * When its dialog is cancelled, cancels any pending info task with interruption allowed, clears
 * the task and item references, and removes dialog 3. With no task pending, it does nothing.
 */
package com.CyleRia.Elissa;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener {
    
    final Audio137722 player;
    
    /*package*/ TaskCancelListener2(final Audio137722 player) {
        this.player = player;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (player.infoTask != null) {
            player.infoTask.cancel(true);
            player.infoItem = null;
            player.infoTask = null;
            player.removeDialog(3);
        }
    }
    
}
