/*
 * Receives the lookup result for one item and moves Audio137231 from dialog 3 to dialog 2 with the
 * fields filled in.
 */
package com.CyleRia.Elissa;

/**
 * Same flow as TrackInfoCallback for Audio137231. Title and description come from the item, and the
 * lookup supplies the rest.
 */
final class TrackInfoCallbackAlt implements InfoCallback {
    final Audio137231 activity;
    final AudioItem item;

    TrackInfoCallbackAlt(Audio137231 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        // Cleared so TaskCancelListenerAlt finds no running task to cancel after the result
        // arrived.
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result gives empty strings for artist, album and year.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        // Always empty after a lookup.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Reset so the details open at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // The lookup is finished, so no item is pending.
        activity.pendingItem = null;
        activity.showDialog(2);
    }
}
