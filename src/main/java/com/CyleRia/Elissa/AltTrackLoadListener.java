/*
 * Passes a loaded track for its item to the screen's showTrackInfo. On a load failure it records
 * the failing URL, but only for codes -3 and -1.
 */
package com.CyleRia.Elissa;

final class AltTrackLoadListener implements LoadCallback {
    
    final Audio136882 player;
    final AudioItem item;
    
    /*package*/ AltTrackLoadListener(final Audio136882 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public final void onLoaded(final LoadedTrack track) {
        // The item given at construction goes along with the track, so the screen knows which
        // entry the track belongs to.
        player.showTrackInfo(item, track);
    }
    
    @Override
    public final void onError(final String url, int errorCode) {
        String errorStatusMessage = "onError: " + errorCode + " for: " + url;
        switch(errorCode) {
            // Only codes -3 and -1 record the URL in lastHtml. Other codes leave it unchanged.
            case -3:
            case -1: {
                player.lastHtml = url;
                break;
            }
        }
    }
    
}
