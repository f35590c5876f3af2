package com.CyleRia.Elissa;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset trackInfoScrollY. The horizontal offset is always set to zero.
 */
final class ScrollToPositionTask implements Runnable {
    
    final Audio137722 player;
    final ScrollView scrollView;
    
    /*package*/ ScrollToPositionTask(final Audio137722 player, final ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
    
}
