package com.CyleRia.Elissa;

/**
 * Dismisses dialog 3, shows the loaded track's details in dialog 2, then updates the item's status
 * by its key.
 */
final class PlayTrackRunnableAlt implements Runnable {
    final AudioItem item;
    final LoadedTrack loadResult;
    final Audio136872 activity;

    PlayTrackRunnableAlt(Audio136872 activity, AudioItem item, LoadedTrack result) {
        super();
        this.activity = activity;
        this.item = item;
        this.loadResult = result;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio136872.loadTrackInfo(this.activity, this.item, this.loadResult);
        Audio136872.refreshTrackInfoView(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio136872.updateItemStatus(this.activity, this.item.getKey());
    }
}
