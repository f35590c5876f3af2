package com.CyleRia.Elissa;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An Intent service for managing <i>Playlist</i> objects. It can perform the following actions:
 * <ul>
 *     <li><code>ACTION_LOAD</code>: Loads a Playlist from storage.</li>
 *     <li><code>ACTION_EXPAND</code>: Uses a previously loaded Playlist as a template to create a
 *     new, expanded Playlist by adding arrays of text strings read from the app's resources.</li>
 *     <li><code>ACTION_SAVE</code>: Saves the currently loaded Playlist to a file.</li>
 *     <li><code>ACTION_CANCEL</code>: This is an asynchronous action that can interrupt and cancel
 *     any of the other actions.</li>
 * </ul>
 */
@SuppressWarnings("WeakerAccess")
public class Audio137355_PlaylistManager extends IntentService {
    //=========================//
    // Private Class Variables //
    //=========================//
    private volatile boolean cancelled; // Can be used to cancel asynchronous actions
    /**
     * Written on the worker thread and read from onStartCommand and onDestroy on the main thread,
     * hence volatile.
     */
    private volatile PlaylistStore fileStore; // The PlaylistStore component that handles file IO
    private volatile PlaylistBuilder expander; // The PlaylistBuilder component that handles Playlist expansion

    /**
     * Mirrors the value last written by setStatus. broadcastError reads this field, so it must be
     * set before an error is broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static so the playlist survives between intents. An IntentService stops once its queue
     * drains, so a later EXPAND or SAVE may run on a new instance that must still see the playlist
     * loaded earlier.
     */
    private static Playlist loadedPlaylist; // The currently loaded Playlist.

    //=========================//
    // Public Static Variables //
    //=========================//
    public static final String ACTION_LOAD =
            "com.CyleRia.Elissa.Audio137355.PlaylistManager.action.LOAD";
    public static final String ACTION_CANCEL =
            "com.CyleRia.Elissa.Audio137355.PlaylistManager.action.CANCEL";
    public static final String ACTION_EXPAND =
            "com.CyleRia.Elissa.Audio137355.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            "com.CyleRia.Elissa.Audio137355.PlaylistManager.action.SAVE";

    public static final String ERROR =
            "com.CyleRia.Elissa.Audio137355.PlaylistManager.broadcast.ERROR";
    public static final String PLAYLIST_EXPANDED =
            "com.CyleRia.Elissa.Audio137355.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String PLAYLIST_LOADED =
            "com.CyleRia.Elissa.Audio137355.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String PLAYLIST_NOT_LOADED =
            "com.CyleRia.Elissa.Audio137355.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_SAVED =
            "com.CyleRia.Elissa.Audio137355.PlaylistManager.broadcast.PLAYLIST_SAVED";


    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.CyleRia.Elissa.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILENAME =
            "com.CyleRia.Elissa.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID =
            "com.CyleRia.Elissa.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.CyleRia.Elissa.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID =
            "com.CyleRia.Elissa.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.CyleRia.Elissa.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS =
            "com.CyleRia.Elissa.PlaylistManager.extra.STATUS";
    public static final String EXTRA_TITLES_RES_ID =
            "com.CyleRia.Elissa.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.CyleRia.Elissa.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A store task is left running while the status is SAVING, so tearing the service down does
     * not interrupt a write in progress. Expansion is cancelled whatever the status.
     */
    @Override
    public void onDestroy() {
        // Clean up on store task
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
                fileStore.state = TaskState.CANCELLED;
            }
        }
        // Clean up on expand task
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        // Destroy the service
        super.onDestroy();
    }

    /**
     * Runs on the single worker thread, one intent at a time in arrival order. CANCEL is acted on
     * in onStartCommand, because a queued CANCEL would only run after the work it should stop.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            //********************//
            // Handle ACTION_LOAD //
            //********************//
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default maximum age is 86400000 ms (24 × 60 × 60 × 1000), one day.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                // A null or empty filename skips loading and reports ERROR_LOADING. The error has
                // no filename extra when the filename was null.
                if (filename != null && !filename.equals("")) {
                    Playlist freshPlaylist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after the load, so a CANCEL arriving mid-load
                    // discards even a successfully read playlist.
                    if (!cancelled && (fileStore == null || !fileStore.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        if (freshPlaylist != null) {
                            if (freshPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                //noinspection SpellCheckingInspection
                                broadcastIntent.setAction(PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast so a receiver calling
                                // getCurrentPlaylist sees the new playlist.
                                loadedPlaylist = freshPlaylist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else { // Playlist stale, not found or failed to load
                            Intent broadcastIntent = new Intent();
                            //noinspection SpellCheckingInspection
                            broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // EXTRA_STATUS lets receivers tell STALE, NOT_FOUND and ERROR_LOADING
                            // apart. If the store reports failure without throwing, the status is
                            // still LOADING here.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else { // Cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else { // ERROR_LOADING
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            /*
            ************************
            * Handle ACTION_EXPAND *
            ************************

            This action uses a previously loaded Playlist as a template to construct an expanded
            Playlist. The files, titles, descriptions and track types are read from string array
            resources whose IDs are passed in as extras. PLAYLIST_EXPANDED will be broadcast if
            successful, and the expanded Playlist is saved afterwards if requested.
            */
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist base = loadedPlaylist;
                if (base != null) {
                    // Kept separately so error broadcasts name the template's ID.
                    String playlistId = base.getId();
                    // Each resource ID must be supplied. 0 is not a valid resource ID, and
                    // getStringArray throws Resources.NotFoundException for it.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename (null) still passes this empty-string test. savePlaylist
                    // then rejects it and reports ERROR_SAVING.
                    boolean saveAfterExpansion = !"".equals(filename) && intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expanded = null;
                    // Handle cancellation
                    if (cancelled) {
                        // The flag is never cleared, so after a CANCEL every later LOAD or EXPAND
                        // handled by this instance ends as cancelled.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, base.getId());
                    } else {
                        // Expand the loaded playlist
                        if (base != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Assigned to the field before building so onStartCommand and
                                // onDestroy can cancel this build from the main thread.
                                expander = new PlaylistBuilder(base.getId(),
                                        base.getName());
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.
                                            getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // Tracks are added in a fixed order. The template's tracks
                                    // come first, then those from the four resource arrays.
                                    expanded = expander.withSettings(base.getSettings())
                                            .withTracks(base.getTracks()).addTracks(files, titles,
                                                    descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    // Handle the cancelled or broadcast expanded Playlist
                    if (expander != null && expander.isCancelled()) { // CANCELLED_EXPANDING
                        // Checked after build, because a cancel from the main thread can land
                        // while build runs. A cancelled result is dropped.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) { //EXPANDED
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {
                            // Broadcast the result
                            Intent broadcastIntent = new Intent();
                            //noinspection SpellCheckingInspection
                            broadcastIntent.setAction(PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the template so a following SAVE writes the expanded
                            // playlist.
                            loadedPlaylist = expanded;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Saving follows the PLAYLIST_EXPANDED broadcast, so receivers get that
                        // before PLAYLIST_SAVED or ERROR.
                        if (saveAfterExpansion) {
                            savePlaylist(expanded, filename);
                        }
                    } else if (!cancelled) { // ERROR_EXPANDING
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else { // ERROR_EXPANDING
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // This is dealt with when onStartCommand is called.
            }
        }
    }

    /**
     * This method reads the status member variable of the PlaylistManager from its
     * shared preferences file. If the file exists, and the status member variable was set, the
     * method returns the status. Otherwise, it returns <code>PlaylistStatus.UNKNOWN</code>.
     * @return PlaylistStatus stored in the shared preferences, or <code>PlaylistStatus.UNKNOWN</code>.
     */
    /*package*/ static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus returnValue = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(
                //noinspection SpellCheckingInspection
                "com.CyleRia.Elissa.Audio137355.PlaylistManager",
                Context.MODE_PRIVATE);
        // The file name and key must match setStatus. The file name carries this class's segment,
        // so each manager keeps its own status.
        if (preferences != null && preferences.contains("STATUS")) {
            // Restore preferences
            returnValue = PlaylistStatus.valueOf(preferences.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return returnValue;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Responding to CANCEL is given priority.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // onStartCommand runs on the main thread while onHandleIntent may be busy on the
            // worker, so the flag and task states are set directly here.
            cancelled = true;
            if (fileStore != null) {
                fileStore.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Ending the service also drops intents still waiting in the IntentService queue.
            stopSelf(); // Cease processing other commands
        }
        // Still called, so the CANCEL intent is queued like any other. onHandleIntent then ignores
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    public Audio137355_PlaylistManager() {
        super("Audio137355_PlaylistManager");
        // The name given here will be the name of the worker thread
    }

    /**
     * These helpers read the persisted status, not a live instance, so they answer even when no
     * service is running.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * This method attempts to load a Playlist. Reasons for failure to load include cancellation,
     * an exception being thrown by PlaylistStore, and/or the file in storage being older than
     * the given maximum age.
     * @param filename Filename (without any file path)
     * @param milliSecond Maximum age in milliseconds; zero or less accepts any age
     * @return <code>Playlist</code> object or <code>null</code> if errors are encountered.
     */
    @SuppressWarnings("SameParameterValue")
    private Playlist loadPlaylist(String filename, long milliSecond) {
        Playlist returnValue = null;
        fileStore = new PlaylistStore();
        if (fileStore != null) {
            try {
                // The time is taken before opening, so age counts from when the load began. For
                // example, a timestamp 90000000 ms before now against the default 86400000 limit
                // gives STALE.
                long now = System.currentTimeMillis();
                fileStore.load(this, filename);
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    long age = now - fileStore.timestamp;
                    // A limit of zero or less accepts any age. A negative age, from a timestamp
                    // later than now, counts as stale.
                    if (milliSecond <= 0L || (age >= 0L && age <= milliSecond)) {
                        returnValue = fileStore.getPlaylist(this);
                        // FRESH is set only after getPlaylist returns. If it throws, the
                        // IOException branch sets ERROR_LOADING instead.
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (fileStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (
                    FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must stay
                // first.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (
                    IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return returnValue;
    }

    static Playlist getCurrentPlaylist() {
        return loadedPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException from the store ends as
     * ERROR_SAVING with an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Set again because the EXPAND path calls this directly, and onDestroy relies on
            // SAVING to leave the write running.
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistStore(playlist);
            if (fileStore == null) {
                return;
            }
            try {
                fileStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction(PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(intent);
                return;
            } catch (
                    IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously, so readStatus called after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences(
                "com.CyleRia.Elissa.Audio137355.PlaylistManager",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            // Save preferences
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the status field as it stands, so callers set the failure status first. Filename and
     * playlist ID extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        //noinspection SpellCheckingInspection
        broadcastIntent.setAction(ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }
}
