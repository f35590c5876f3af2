/*
 * A background service that reads a saved playlist, grows the shared in-memory playlist with
 * tracks from string-array resources, and writes it to a file, announcing every result by
 * broadcast. Callers send LOAD, EXPAND, SAVE or CANCEL intents. The worker thread runs LOAD,
 * EXPAND and SAVE sequentially in onHandleIntent, while CANCEL takes effect in onStartCommand on
 * the main thread so that it can interrupt the running task. setStatus keeps the current
 * PlaylistStatus both in a field and in this class's own preferences file, which the static query
 * helpers read. The static currentPlaylist field links a LOAD or EXPAND to later EXPAND and SAVE
 * requests and to other code in the process.
 */
package com.CyleRia.Elissa;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio136882_PlaylistManager extends IntentService {

    /**
     * Shared across the process. It changes only after a successful load or expansion, or through
     * setCurrentPlaylist, and it supplies the input for EXPAND and SAVE.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because the main thread marks this store and the builder cancelled while the worker
     * thread is using them. It holds the store from the most recent load or save.
     */
    private volatile PlaylistStore fileStore = null;
    private volatile PlaylistBuilder expander = null;
    /**
     * Raised by CANCEL and never lowered in this class, so later LOAD and EXPAND requests on the
     * same instance report cancellation.
     */
    private volatile boolean cancelled = false;
    /**
     * Read by broadcastError and by the PLAYLIST_NOT_LOADED broadcast, so the matching setStatus
     * call must come before either of them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    @SuppressWarnings("unused")
    public Audio136882_PlaylistManager() {
        // This name is given to the worker thread that IntentService starts.
        super("Audio136882_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return Audio136882_PlaylistManager.currentPlaylist;
    }

    /**
     * Yields a playlist only when the store loads without being cancelled or failing and its age
     * is within the limit. Otherwise it returns null, and status says why.
     */
    private Playlist loadPlaylist(final String filename, final long maximumAgeMillis) {
        Playlist loadedPlaylist = null;

        fileStore = new PlaylistStore();

        if (fileStore != null) {
            try {
                // Sampled before load, so reading time is not added to the computed age.
                long now = System.currentTimeMillis();

                // A FileNotFoundException from load or getPlaylist maps to NOT_FOUND. Any other
                // IOException maps to ERROR_LOADING.
                fileStore.load(this, filename);

                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    long fileAge = now - fileStore.timestamp;

                    // Age checks run only for a positive limit. A timestamp ahead of now gives a
                    // negative age and is treated as stale. Example with a limit of 3,600,000 ms:
                    // a file saved 1,800,000 ms ago passes and gives FRESH, while one saved
                    // 4,000,000 ms ago gives STALE and null.
                    if (maximumAgeMillis > 0 && (fileAge < 0 || fileAge > maximumAgeMillis)) {
                        // File is too old.

                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Load playlist from file.

                        loadedPlaylist = fileStore.getPlaylist(this);
                        // FRESH is recorded even when getPlaylist returns null.
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (fileStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // No saved playlist file.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    /**
     * Lets any context query the last status without binding to the service, and gives UNKNOWN
     * when nothing was stored yet. valueOf would throw IllegalArgumentException for a string that
     * is not a constant name, but only name() values are ever written here.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = cw.getSharedPreferences(
                "com.CyleRia.Elissa.Audio136882.PlaylistManager",
                Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio136882_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Succeeds only with a non-null playlist and a non-empty filename, ending in SAVED and a
     * PLAYLIST_SAVED broadcast. Invalid arguments and a save that throws IOException both end in
     * ERROR_SAVING and an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            fileStore = new PlaylistStore(playlist);

            if (fileStore == null) {
                return;
            }

            try {
                fileStore.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.CyleRia.Elissa.Audio136882.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", filename);

                sendBroadcast(broadcastIntent);

                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Uses a preferences file separate from the other manager classes, so their statuses do not
     * overwrite each other. commit is synchronous, so the value is readable once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(
            "com.CyleRia.Elissa.Audio136882.PlaylistManager",
            Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();

            if (prefsEdit != null) {
                prefsEdit.putString("STATUS", status.name());
                prefsEdit.commit();
            }
        }
    }

    /**
     * Reports whatever status was set last, not an argument, so it must follow the relevant
     * setStatus. Null filename or id values are left out of the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.CyleRia.Elissa.Audio136882.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            broadcastIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(broadcastIntent);
    }

    /**
     * Based on the stored status only. A status left at EXPANDING by an interrupted run keeps this
     * true until the next setStatus.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    @SuppressWarnings("unused")
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    @SuppressWarnings("unused")
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store whose status is SAVING is not cancelled, so tearing down the service does not
        // interrupt a write. A pending or running load is flagged cancelled.
        if (this.status != PlaylistStatus.SAVING && this.fileStore != null && (this.fileStore.isPending() || this.fileStore.isRunning())) {
            this.fileStore.state = TaskState.CANCELLED;
        }

        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.CyleRia.Elissa.Audio136882.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME");
                final long maximumAgeMillis = intent.getLongExtra("com.CyleRia.Elissa.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);  // default: 24 hours

                if (filename != null && !"".equals(filename)) {
                    Playlist playlistFromFile = loadPlaylist(filename, maximumAgeMillis);

                    // Any cancel signal wins over a result, so a playlist read after CANCEL is
                    // discarded. A builder still flagged cancelled from a previous EXPAND also
                    // triggers this branch.
                    if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlistFromFile != null) {
                        if (playlistFromFile != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.Elissa.Audio136882.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Published before the broadcast, so a receiver calling
                            // getCurrentPlaylist gets the loaded playlist.
                            Audio136882_PlaylistManager.currentPlaylist = playlistFromFile;

                            broadcastIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", filename);

                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Reached for STALE, NOT_FOUND and ERROR_LOADING, and for FRESH when
                        // getPlaylist returned null. The STATUS extra distinguishes these cases.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.CyleRia.Elissa.Audio136882.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        broadcastIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", filename);

                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // A null or empty filename never reaches the store.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.CyleRia.Elissa.Audio136882.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Captured once, so the id, name, tracks and settings all come from a single
                // playlist.
                final Playlist existingPlaylist = Audio136882_PlaylistManager.currentPlaylist;

                if (existingPlaylist != null) {
                    final String playlistId = existingPlaylist.getId();
                    // An absent resource id reads as 0, and getStringArray throws
                    // Resources.NotFoundException for an id that is not defined.
                    final int filesResId = intent.getIntExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.CyleRia.Elissa.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.CyleRia.Elissa.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.CyleRia.Elissa.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME");
                    // "".equals(null) is false, so a null filename with the flag set makes this
                    // true, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.CyleRia.Elissa.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist newPlaylist = null;

                    // A cancel that arrived before this point skips the build entirely, and
                    // newPlaylist stays null.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, existingPlaylist.getId());
                    } else if (existingPlaylist != null) {
                        final Resources resources = getResources();

                        if (resources != null) {
                            expander = new PlaylistBuilder(existingPlaylist.getId(), existingPlaylist.getName());

                            if (expander != null) {
                                final String[] audioFiles = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // The builder takes the existing id, name, tracks and settings
                                // before the new tracks are added.
                                newPlaylist = expander
                                        .withTracks(existingPlaylist.getTracks())
                                        .withSettings(existingPlaylist.getSettings())
                                        .addTracks(audioFiles, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Examined ahead of newPlaylist, so a cancel during build suppresses the
                    // EXPANDED result even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        // Expansion is cancelled.

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (newPlaylist != null) {
                        // Playlist expansion is complete.

                        setStatus(PlaylistStatus.EXPANDED);

                        if (newPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.Elissa.Audio136882.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Stored before the broadcast, so receivers reading getCurrentPlaylist
                            // see the expanded playlist.
                            Audio136882_PlaylistManager.currentPlaylist = newPlaylist;

                            broadcastIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());

                            sendBroadcast(broadcastIntent);
                        }

                        // Runs after PLAYLIST_EXPANDED has been sent, and overwrites EXPANDED with
                        // SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CyleRia.Elissa.Audio136882.PlaylistManager.action.SAVE".equals(action)) {
                // Set here as well as in savePlaylist, so the stored status shows SAVING even when
                // the arguments turn out to be invalid.
                setStatus(PlaylistStatus.SAVING);

                final Playlist existingPlaylist = Audio136882_PlaylistManager.currentPlaylist;
                final String filename = intent.getStringExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME");

                savePlaylist(existingPlaylist, filename);
            } else if ("com.CyleRia.Elissa.Audio136882.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.CyleRia.Elissa.Audio136882.PlaylistManager.action.CANCEL".equals(action)) {
                // Runs on the main thread before the intent joins the queue, so it can flag a load
                // or expansion that the worker thread is running now.
                cancelled = true;

                if (fileStore != null) {
                    fileStore.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf with no start id stops the service even with requests still pending,
                // which triggers onDestroy.
                stopSelf();
            }
        }

        // The superclass still queues the CANCEL intent, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

}
