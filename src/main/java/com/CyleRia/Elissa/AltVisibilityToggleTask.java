package com.CyleRia.Elissa;

import android.view.View;

/**
 * Each run flips timeCurrentView between visible and invisible. It does nothing while the view is null.
 */
final class AltVisibilityToggleTask implements Runnable {
    
    final Audio136882 player;
    
    /*package*/ AltVisibilityToggleTask(final Audio136882 player) {
        this.player = player;
    }
    
    @Override
    public final void run() {
        if (player.timeCurrentView != null) {
            if (player.blinkOn) {
                player.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                player.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            
            // The flag holds the state the next run applies.
            player.blinkOn = !player.blinkOn;
        }
    }
    
}
