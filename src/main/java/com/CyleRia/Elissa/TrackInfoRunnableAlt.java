package com.CyleRia.Elissa;

/**
 * Opens the track info dialog with only the item's title and description. The other fields are always
 * empty strings.
 */
final class TrackInfoRunnableAlt implements Runnable {
    final AudioItem item;
    final Audio137231 activity;

    TrackInfoRunnableAlt(Audio137231 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        // Runs before the fields are filled, not after the refresh as in TrackInfoCallbackAlt.
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
