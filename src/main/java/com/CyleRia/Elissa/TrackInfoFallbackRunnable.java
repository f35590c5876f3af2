package com.CyleRia.Elissa;

/**
 * Shows dialog 2 with only title and path. It empties every other field, so no earlier values
 * remain.
 */
final class TrackInfoFallbackRunnable implements Runnable {
    final Audio137600 activity;
    final AudioItem item;

    TrackInfoFallbackRunnable(Audio137600 activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio137600.clearTrackInfo(this.activity);
        Audio137600.resetLoadState(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoPath = this.item.getPath();
        Audio137600.refreshDialog(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
