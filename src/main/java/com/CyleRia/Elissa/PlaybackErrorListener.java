/*
 * Holds the item a track lookup was started for, so the result reaches Audio137231 together with
 * that item.
 */
package com.CyleRia.Elissa;

/**
 * Passes loaded tracks to postTrackInfoLoaded. On error, only codes -1 and -3 keep the returned page
 * in lastBadHtml.
 */
final class PlaybackErrorListener implements LoadCallback {
    final AudioItem item;
    final Audio137231 activity;

    PlaybackErrorListener(final Audio137231 activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(final LoadedTrack loadResult) {
        // The stored item is handed over with the result.
        this.activity.postTrackInfoLoaded(this.item, loadResult);
    }

    @Override
    public final void onError(final String html, final int responseCode) {
        final String message = "onError: " + responseCode + " for: " + html;

        // Any other code leaves lastBadHtml at its previous value.
        switch (responseCode) {
            case -3:
            case -1: {
                // The latest page replaces any earlier one.
                this.activity.lastBadHtml = html;
                break;
            }
            default:
                break;
        }
    }
}
