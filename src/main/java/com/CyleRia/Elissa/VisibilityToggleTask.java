package com.CyleRia.Elissa;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible. It does nothing while the view is null.
 */
final class VisibilityToggleTask implements Runnable {
    
    final Audio137722 player;
    
    /*package*/ VisibilityToggleTask(final Audio137722 player) {
        this.player = player;
    }
    
    @Override
    public final void run() {
        if (player.currentTimeView != null) {
            if (player.blinkOn) {
                player.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            
            // The flag holds the state the next run applies.
            player.blinkOn = !player.blinkOn;
        }
    }
    
}
