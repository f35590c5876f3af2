/*
 * Keeps the activities that can handle a share intent, plus a history of past choices. It sorts
 * the activities by that history through a SortingPolicy and notifies registered observers.
 * getInstance returns one model per history file name and queues a HistoryLoadTask on first use.
 * Each added choice trims the history and queues a HistoryPersistTask. Both tasks run on one
 * shared single-thread executor, so loads and saves run one at a time in submission order.
 */
package com.CyleRia.Elissa;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ShareTargetModel extends DataSetObservable {
    final Object lock;
    private final List activities;
    private Intent intent;
    final List historyRecords;
    private SelectionGuard selectionGuard;
    private SortingPolicy sortingPolicy;
    /**
     * Cap on history records, set to 50; trimHistory drops the earliest-added records beyond it.
     */
    private int historySize;
    /**
     * Cleared when a load is queued and set again when a save is queued; with needsPersist it
     * decides whether getInstance queues another load.
     */
    private boolean canReadHistory;
    /**
     * Set when getInstance queues the load; addHistoryRecord throws while it is still false.
     */
    private boolean historyLoaded;
    /**
     * Starts true so the first getInstance queues a load. It is set again whenever the history
     * changes and cleared when a save is queued.
     */
    boolean needsPersist;
    final String historyFileName;
    final Context context;
    final Handler handler;
    static final String LOG_TAG = ShareTargetModel.class.getSimpleName();
    private static final Object instanceLock = new Object();
    /**
     * Models keyed by the file name given to getInstance; this class never removes an entry, and a
     * null key is allowed by HashMap.
     */
    private static final Map instances = new HashMap();
    private static final Executor executor = Executors.newSingleThreadExecutor();

    private ShareTargetModel(Context context, String fileName) {
        super();
        this.lock = new Object();
        this.activities = new ArrayList();
        this.sortingPolicy = new DefaultSortingPolicy(this, (byte) 0);
        this.historySize = 50;
        this.historyRecords = new ArrayList();
        this.canReadHistory = true;
        this.historyLoaded = false;
        this.needsPersist = true;
        this.handler = new Handler();
        // The model is cached statically, so it keeps the application context rather than the
        // context passed in.
        this.context = context.getApplicationContext();
        // Example: "history" becomes "history.xml" and "history.xml" stays as it is. An empty or
        // null name is kept, and the load and save steps are then skipped.
        if (TextUtils.isEmpty(fileName) || fileName.endsWith(".xml")) {
            this.historyFileName = fileName;
        }
        else {
            this.historyFileName = fileName + ".xml";
        }
    }

    private boolean addHistoryRecord(HistoryRecord record) {
        boolean added;
        synchronized (this.lock) {
            added = this.historyRecords.add(record);
            if (added) {
                this.needsPersist = true;
                // Trimming happens before the save is queued, so the save is queued for a list
                // already within historySize.
                this.trimHistory();
                synchronized (this.lock) {
                    if (!this.historyLoaded) {
                        // The record has already been added when this throws, so it stays in the
                        // list unsaved.
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }

                    if (this.needsPersist) {
                        this.needsPersist = false;
                        this.canReadHistory = true;
                        // With an empty file name the flags are still reset, but no save is
                        // queued.
                        if (!TextUtils.isEmpty(this.historyFileName)) {
                            executor.execute(new HistoryPersistTask(this, (byte) 0));
                        }
                    }
                }

                // Re-sorting lets the new record affect the activity order before observers are
                // told.
                this.sortAndNotify();
            }
        }

        return added;
    }

    public final int getActivityCount() {
        int count;
        synchronized (this.lock) {
            count = this.activities.size();
        }

        return count;
    }

    public final ResolveInfo getActivity(int index) {
        ResolveInfo info;
        synchronized (this.lock) {
            // get throws IndexOutOfBoundsException for an index outside 0 to count - 1.
            info = ((ActivityEntry) this.activities.get(index)).resolveInfo;
        }

        return info;
    }

    public final int indexOfActivity(ResolveInfo info) {
        List entries = this.activities;
        int count = entries.size();
        for (int i = 0; i < count; i++) {
            // Matches by reference, so an equal but distinct ResolveInfo object gives -1.
            if (((ActivityEntry) entries.get(i)).resolveInfo == info) {
                return i;
            }
        }

        return -1;
    }

    public static ShareTargetModel getInstance(Context context, String fileName) {
        ShareTargetModel model;
        synchronized (instanceLock) {
            model = (ShareTargetModel) instances.get(fileName);
            if (model == null) {
                model = new ShareTargetModel(context, fileName);
                instances.put(fileName, model);
            }

            synchronized (model.lock) {
                // On the first call both flags start true, so a load is queued once. A later call
                // queues another only after a save has set canReadHistory and something has set
                // needsPersist again.
                if (model.canReadHistory && model.needsPersist) {
                    model.canReadHistory = false;
                    model.historyLoaded = true;
                    if (!TextUtils.isEmpty(model.historyFileName)) {
                        executor.execute(new HistoryLoadTask(model, (byte) 0));
                    }
                }
            }
        }

        return model;
    }

    public final ResolveInfo getDefaultActivity() {
        ResolveInfo info;
        synchronized (this.lock) {
            if (!this.activities.isEmpty()) {
                info = ((ActivityEntry) this.activities.get(0)).resolveInfo;
            }
            else {
                info = null;
            }
        }

        return info;
    }

    final void sortAndNotify() {
        synchronized (this.lock) {
            // With no policy or no activities, nothing is sorted and observers are not notified.
            if (this.sortingPolicy != null && !this.activities.isEmpty()) {
                SortingPolicy policy = this.sortingPolicy;
                Intent currentIntent = this.intent;
                // The policy receives the live activity list and a read-only view of the history.
                policy.sort(this.activities, Collections.unmodifiableList(this.historyRecords));
                this.notifyChanged();
            }
        }
    }

    final void trimHistory() {
        List records = this.historyRecords;
        // Example: 53 records against a cap of 50 give excess 3, so the three records at the
        // front, the earliest added, are removed.
        int excess = records.size() - this.historySize;
        if (excess <= 0) {
            return;
        }

        this.needsPersist = true;
        int i = 0;
        while (i < excess) {
            records.remove(0);
            ++i;
        }
    }

    /**
     * Static hook that marks the history as needing a save; it always returns true.
     */
    static boolean setNeedsPersist(ShareTargetModel model) {
        model.needsPersist = true;
        return true;
    }

    public final void setIntent(Intent newIntent) {
        synchronized (this.lock) {
            // Passing the same intent object does nothing. A new intent rebuilds the list from the
            // package manager with query flags 0.
            if (this.intent != newIntent) {
                this.intent = newIntent;
                this.activities.clear();
                if (this.intent != null) {
                    List<ResolveInfo> resolved = this.context.getPackageManager().queryIntentActivities(this.intent, 0);
                    int count = resolved.size();
                    for (int i = 0; i < count; i++) {
                        ResolveInfo info = resolved.get(i);
                        this.activities.add(new ActivityEntry(this, info));
                    }

                    this.sortAndNotify();
                }
                else {
                    // A null intent leaves the list empty and still notifies observers, because
                    // sortAndNotify skips an empty list.
                    this.notifyChanged();
                }
            }
        }
    }

    public final void setSelectionGuard(SelectionGuard selectionGuard) {
        this.selectionGuard = selectionGuard;
    }

    public final Intent chooseActivity(int index) {
        ActivityEntry entry = (ActivityEntry) this.activities.get(index);
        ComponentName component = new ComponentName(entry.resolveInfo.activityInfo.packageName, entry.resolveInfo.activityInfo.name);
        // The chosen intent is a copy of the current intent with an explicit component, so it
        // targets just that activity.
        Intent chosen = new Intent(this.intent);
        chosen.setComponent(component);
        if (this.selectionGuard != null) {
            new Intent(chosen);
            // When the guard reports the selection as handled, null is returned and no history is
            // recorded.
            if (this.selectionGuard.handleSelection()) {
                return null;
            }
        }

        // An ordinary choice is recorded with weight 1.0 and the current time.
        this.addHistoryRecord(new HistoryRecord(component, System.currentTimeMillis(), 1.0F));
        return chosen;
    }

    public final void setDefaultActivity(int index) {
        ActivityEntry entry = (ActivityEntry) this.activities.get(index);
        ActivityEntry first = (ActivityEntry) this.activities.get(0);
        // Weight the chosen entry relative to the current first entry
        float weight = first != null ? first.weight - entry.weight + 5.0F : 1.0F;
        ComponentName component = new ComponentName(entry.resolveInfo.activityInfo.packageName, entry.resolveInfo.activityInfo.name);
        this.addHistoryRecord(new HistoryRecord(component, System.currentTimeMillis(), weight));
    }
}
