/*
 * Holds one item and its load result until run, then switches Audio137231 from dialog 3 to dialog
 * 2.
 */
package com.CyleRia.Elissa;

/**
 * Dismisses dialog 3 and shows the loaded track's details in dialog 2.
 */
final class PlayTrackRunnable implements Runnable {
    final AudioItem item;
    final LoadedTrack loadResult;
    final Audio137231 activity;

    PlayTrackRunnable(final Audio137231 activity, final AudioItem item, final LoadedTrack loadResult) {
        this.activity = activity;
        this.item = item;
        this.loadResult = loadResult;
    }

    @Override
    public final void run() {
        // removeDialog discards dialog 3 rather than hiding it, so the next showDialog(3) builds
        // it afresh.
        this.activity.removeDialog(3);
        // Fields are filled first so dialog 2 shows this track's data.
        this.activity.onTrackInfoLoaded(this.item, this.loadResult);
        // Reset before showDialog so the details open scrolled to the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
