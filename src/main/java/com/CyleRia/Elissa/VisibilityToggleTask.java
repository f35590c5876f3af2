package com.CyleRia.Elissa;

import android.view.View;

/**
 * Each run flips blinkView between visible and invisible. It does nothing while the view is null.
 */
final class VisibilityToggleTask implements Runnable {
    
    final Audio136872 player;
    
    /*package*/ VisibilityToggleTask(final Audio136872 player) {
        this.player = player;
    }
    
    @Override
    public final void run() {
        if (player.blinkView != null) {
            if (player.blinkOn) {
                player.blinkView.setVisibility(View.VISIBLE);
            }
            else {
                player.blinkView.setVisibility(View.INVISIBLE);
            }
            
            // The flag holds the state the next run applies.
            player.blinkOn = !player.blinkOn;
        }
    }
    
}
