/*
 * Receives the lookup result for one item and moves Audio136692 from dialog 3 to dialog 2 with the
 * fields filled in.
 */
package com.CyleRia.Elissa;

/**
 * Fills the track info fields from a lookup result and shows dialog 2. Title and description always come
 * from the item, whatever the lookup returned.
 */
final class TrackInfoCallback implements InfoCallback {
    final Audio136692 audio;
    final AudioItem item;

    TrackInfoCallback(final Audio136692 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        // Cleared first so no field from an earlier track survives.
        Audio136692.resetTrackInfo(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();

        // A null result leaves artist, album and year as empty strings rather than null.
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }

        // Always empty here, whatever the lookup returned.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();

        // The view is refreshed before showDialog so dialog 2 opens with these values.
        Audio136692.refreshTrackInfoView(this.audio);
        this.audio.showingTrackInfo = true;
        // Runs after showingTrackInfo is set, so the stored state records the dialog as showing.
        Audio136692.updateTrackInfoState(this.audio);
        this.audio.showDialog(2);
    }
}
