/*
 * Holds one item and its load result until run, then switches Audio137722 from dialog 3 to dialog
 * 2.
 */
package com.CyleRia.Elissa;

/**
 * Dismisses dialog 3 and shows the loaded track's details in dialog 2.
 */
final class PlayTrackRunnableAlt implements Runnable {
    final AudioItem item;
    final LoadedTrack loadResult;
    final Audio137722 activity;

    PlayTrackRunnableAlt(Audio137722 activity, AudioItem item, LoadedTrack result) {
        super();
        this.activity = activity;
        this.item = item;
        this.loadResult = result;
    }

    @Override
    public final void run() {
        // removeDialog discards dialog 3, so a later showDialog(3) recreates it.
        this.activity.removeDialog(3);
        // Fills the details before dialog 2 is shown.
        this.activity.showTrackInfo(this.item, this.loadResult);
        // Reset so the new details open at the top rather than the previous scroll.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
