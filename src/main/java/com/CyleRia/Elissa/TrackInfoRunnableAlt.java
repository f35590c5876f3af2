package com.CyleRia.Elissa;

/**
 * Opens the track info dialog with only the item's title and genre. The other fields are always
 * empty strings.
 */
final class TrackInfoRunnableAlt implements Runnable {
    final AudioItem item;
    final Audio136696 activity;

    TrackInfoRunnableAlt(Audio136696 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio136696.resetTrackInfo(activity);
        // Runs before the fields are filled, not after the refresh as in TrackInfoCallbackAlt.
        Audio136696.updateTrackInfoState(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoGenre = item.getGenre();
        Audio136696.refreshTrackInfoView(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
