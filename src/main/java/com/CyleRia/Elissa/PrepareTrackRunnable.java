package com.CyleRia.Elissa;

/**
 * Runs after a track has loaded. It swaps dialog 3 for dialog 2 with the track details.
 */
final class PrepareTrackRunnable implements Runnable {
    final Audio137600 activity;
    final AudioItem item;
    final LoadedTrack source;

    PrepareTrackRunnable(Audio137600 activity, AudioItem item, LoadedTrack source) {
        super();
        this.activity = activity;
        this.item = item;
        this.source = source;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown, so the two never appear together.
        this.activity.removeDialog(3);
        this.activity.populateTrackInfo(this.item, this.source);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
