package com.CyleRia.Elissa;

/**
 * Same flow as TrackInfoCallback for Audio136696. Title and genre come from the item, and the
 * lookup supplies the rest.
 */
final class TrackInfoCallbackAlt implements InfoCallback {
    final Audio136696 activity;
    final AudioItem item;

    TrackInfoCallbackAlt(Audio136696 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audio136696.resetTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens dialog 2, with artist, album and year empty.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        activity.trackInfoShoutcast = "";
        activity.trackInfoGenre = item.getGenre();
        Audio136696.refreshTrackInfoView(activity);
        activity.showingTrackInfo = true;
        Audio136696.updateTrackInfoState(activity);
        activity.showDialog(2);
    }
}
