/*
 * Finishes a track info lookup for an item without fetched metadata.
 */
package com.CyleRia.Elissa;

/**
 * Shows dialog 2 with only title and description. It empties every other field, so no earlier values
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
        // Dropping trackInfoTask and trackInfoItem first means CancelTaskListener finds no task if
        // a dialog is cancelled later.
        this.activity.trackInfoTask = null;
        this.activity.trackInfoItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // A zero scroll offset makes ScrollRunnable show the details from the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
