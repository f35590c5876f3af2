package com.CyleRia.Elissa;

/**
 * Runs after a track has loaded. It swaps dialog 3 for dialog 2 with the metadata, then starts the
 * download.
 */
final class PrepareTrackRunnableAlt implements Runnable {
    final Audio137716 activity;
    final AudioItem item;
    final LoadedTrack source;

    PrepareTrackRunnableAlt(Audio137716 activity, AudioItem item, LoadedTrack source) {
        super();
        this.activity = activity;
        this.item = item;
        this.source = source;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown, so they never appear together.
        this.activity.removeDialog(3);
        Audio137716.showMetadata(this.activity, this.item, this.source);
        Audio137716.refreshDialog(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio137716.startDownload(this.activity, this.item.getId());
    }
}
