package com.CyleRia.Elissa;

/**
 * Dismisses dialog 3, shows the loaded track's details in dialog 2, then updates the item's status
 * by its key.
 */
final class PlayTrackRunnable implements Runnable {
    final AudioItem item;
    final LoadedTrack loadResult;
    final Audio136696 activity;

    PlayTrackRunnable(final Audio136696 activity, final AudioItem item, final LoadedTrack loadResult) {
        this.activity = activity;
        this.item = item;
        this.loadResult = loadResult;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio136696.loadTrackInfo(this.activity, this.item, this.loadResult);
        Audio136696.refreshTrackInfoView(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio136696.updateItemStatus(this.activity, this.item.getKey());
    }
}
