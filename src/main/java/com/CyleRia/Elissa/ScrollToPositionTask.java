package com.CyleRia.Elissa;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset infoScrollY. The horizontal offset is always set to zero.
 */
final class ScrollToPositionTask implements Runnable {
    
    final Audio136872 player;
    final ScrollView scrollView;
    
    /*package*/ ScrollToPositionTask(final Audio136872 player, final ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        scrollView.scrollTo(0, player.infoScrollY);
    }
    
}
