package com.CyleRia.Elissa;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset trackInfoScrollY. The horizontal offset is always set to zero.
 */
final class ScrollToEndRunnable2 implements Runnable {
    
    final Audio136882 player;
    final ScrollView scrollView;
    
    /*package*/ ScrollToEndRunnable2(final Audio136882 player, final ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
    
}
