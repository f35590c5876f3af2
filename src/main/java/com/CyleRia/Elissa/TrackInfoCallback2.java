/*
 * Receives the result of a track info lookup, fills the activity's track info fields and replaces
 * dialog 3 with dialog 2. A null result leaves artist, album and year empty. Title and description
 * always come from the item, and the shoutcast field is always empty.
 */
package com.CyleRia.Elissa;

final class TrackInfoCallback2 implements InfoCallback {
    final Audio137600 activity;
    final AudioItem item;

    TrackInfoCallback2(Audio137600 activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        // Clearing trackInfoTask and trackInfoItem marks the lookup finished, so
        // CancelTaskListener finds no task to cancel afterwards.
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        if (info != null) {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }

        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // Scroll offset 0 makes ScrollRunnable open the details at the top; showingTrackInfo is
        // set before showDialog(2).
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoItem = null;
        this.activity.showDialog(2);
    }
}
