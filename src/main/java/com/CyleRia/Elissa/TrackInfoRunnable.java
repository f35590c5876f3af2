package com.CyleRia.Elissa;

/**
 * Opens the track info dialog with only the item's title and description. Artist, album, year and
 * shoutcast are always empty here.
 */
final class TrackInfoRunnable implements Runnable {
    final Audio136692 audio;
    final AudioItem item;

    TrackInfoRunnable(final Audio136692 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio136692.resetTrackInfo(this.audio);
        // Here the state update runs before the fields are filled, not after the view refresh as
        // in TrackInfoCallback.
        Audio136692.updateTrackInfoState(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio136692.refreshTrackInfoView(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
