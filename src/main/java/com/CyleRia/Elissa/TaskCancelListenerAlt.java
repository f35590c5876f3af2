/*
 * When the dialog is cancelled, stops the running track info task with interruption allowed,
 * clears its bookkeeping and removes dialog 3.
 */
package com.CyleRia.Elissa;

import android.content.DialogInterface;

final class TaskCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio137231 activity;

    TaskCancelListenerAlt(Audio137231 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            // Cleared so neither the item nor the task is seen as pending after cancel.
            activity.pendingItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
    }
}
