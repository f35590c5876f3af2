/*
 * Handles a track load. A loaded track goes to the activity's showTrackInfo with this item. Errors
 * with code -1 or -3 record the source string in lastHtml, and other codes are ignored.
 */
package com.CyleRia.Elissa;

final class TrackPlaybackListener implements LoadCallback {
    final Audio137600 activity;
    final AudioItem item;

    TrackPlaybackListener(Audio137600 activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onError(String source, int code) {
        String message = "onError: " + code + " for: " + source;
        switch (code) {
            // Codes -1 and -3 share one branch, so lastHtml always holds the source of the latest
            // such error.
            case -3:
            case -1: {
                this.activity.lastHtml = source;
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public final void onLoaded(LoadedTrack track) {
        this.activity.showTrackInfo(this.item, track);
    }
}
