package com.CyleRia.Elissa;

/**
 * Runs after a track has loaded. It swaps dialog 3 for dialog 2 with the track details, then
 * starts the download.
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
        Audio137600.showTrackInfo(this.activity, this.item, this.source);
        Audio137600.refreshDialog(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio137600.startDownload(this.activity, this.item.getId());
    }
}
