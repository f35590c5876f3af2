/*
 * An IntentService that loads a playlist from a file, expands the process-wide current playlist
 * with tracks from string-array resources, and saves it back, reporting each outcome as a
 * broadcast. Requests arrive as LOAD, EXPAND, SAVE or CANCEL actions. onHandleIntent handles the
 * first three one at a time on the worker thread, while CANCEL is acted on in onStartCommand so
 * that it can reach a task that is already running. Each step records a PlaylistStatus through
 * setStatus, which also writes it to a private preferences file so that the static helpers can
 * read it from any context. The loaded or expanded playlist lives in a static field that
 * getCurrentPlaylist and setCurrentPlaylist share with other code in the process.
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

public class Audio136877_PlaylistManager extends IntentService {

    /**
     * Shared by every instance in the process. It is replaced only after a successful load or
     * expansion, or through setCurrentPlaylist, and it is the input that EXPAND and SAVE read.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and mark these tasks
     * cancelled while onHandleIntent uses them on the worker thread. It holds the task from the
     * latest load or save.
     */
    private volatile PlaylistFile fileStore = null;
    private volatile PlaylistBuilder expander = null;
    /**
     * Set by a CANCEL request. Nothing here resets it, so later LOAD and EXPAND requests handled
     * by the same instance take their cancelled branches.
     */
    private volatile boolean cancelled = false;
    /**
     * Mirrors the value that setStatus persists. broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast read this field, so setStatus has to run before them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    @SuppressWarnings("unused")
    public Audio136877_PlaylistManager() {
        // IntentService uses this string to name its worker thread.
        super("Audio136877_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return Audio136877_PlaylistManager.currentPlaylist;
    }

    /**
     * Returns the playlist only when the file opens without failure or cancellation and is fresh
     * enough. Every other path returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(final String filename, final long maximumAgeMillis) {
        Playlist loadedPlaylist = null;

        fileStore = new PlaylistFile();

        if (fileStore != null) {
            try {
                // now is taken before opening, so the time spent reading does not count toward the
                // file's age.
                long now = System.currentTimeMillis();

                // A missing file throws FileNotFoundException and maps to NOT_FOUND. Any other
                // IOException maps to ERROR_LOADING.
                fileStore.open(this, filename);

                if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
                    long fileAge = now - fileStore.timestampMillis;

                    // A limit of zero or less disables the age check. A negative age, meaning the
                    // timestamp lies in the future, counts as stale. Example with the default of
                    // 86,400,000 ms: a file stamped 90,000,000 ms before now gives fileAge
                    // 90,000,000, which is above the limit, so the status becomes STALE and null
                    // is returned.
                    if (maximumAgeMillis > 0 && (fileAge < 0 || fileAge > maximumAgeMillis)) {
                        // File is too old.

                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Load playlist from file.

                        loadedPlaylist = fileStore.readPlaylist(this);
                        // The status is FRESH even if readPlaylist returned null. In that case
                        // onHandleIntent sends PLAYLIST_NOT_LOADED with STATUS FRESH.
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (fileStore.hasFailed()) {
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
     * Reads the status persisted by setStatus, so callers need only a context, not the service. It
     * returns UNKNOWN when the key is absent. valueOf throws IllegalArgumentException for a stored
     * string that is not a constant name, but setStatus only ever writes name() values.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = cw.getSharedPreferences(
                "com.CyleRia.Elissa.Audio136877.PlaylistManager",
                Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio136877_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Writes the playlist and broadcasts PLAYLIST_SAVED. A null playlist, a null or empty
     * filename, or an IOException all fall through to ERROR_SAVING plus an ERROR broadcast, which
     * carries the filename when it is not null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            fileStore = new PlaylistFile(playlist);

            if (fileStore == null) {
                return;
            }

            try {
                fileStore.writePlaylist(this, filename);

                setStatus(PlaylistStatus.SAVED);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.CyleRia.Elissa.Audio136877.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * commit writes synchronously, so a readStatus call made after this returns sees the new
     * value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(
            "com.CyleRia.Elissa.Audio136877.PlaylistManager",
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
     * Sends the current status field rather than a parameter, so callers set the failure status
     * first. The FILENAME and PLAYLIST_ID extras are added only when not null, so receivers must
     * treat them as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.CyleRia.Elissa.Audio136877.PlaylistManager.broadcast.ERROR");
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
     * These checks read the persisted status. They reflect the last value written, not whether the
     * worker thread is still busy.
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
        // A save under way is left alone, so stopping the service does not mark it cancelled. A
        // load task that is still pending or running is marked cancelled.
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

            if ("com.CyleRia.Elissa.Audio136877.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME");
                final long maximumAgeMillis = intent.getLongExtra("com.CyleRia.Elissa.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);  // default: 24 hours

                if (filename != null && !"".equals(filename)) {
                    Playlist playlistFromFile = loadPlaylist(filename, maximumAgeMillis);

                    // Checked first, so a load that finishes after a CANCEL reports
                    // CANCELLED_LOADING instead of delivering the playlist. A builder cancelled
                    // during an earlier EXPAND also sends this load down the cancelled branch.
                    if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlistFromFile != null) {
                        if (playlistFromFile != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.Elissa.Audio136877.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Assigned before sending, so receivers that call getCurrentPlaylist
                            // see the new playlist.
                            Audio136877_PlaylistManager.currentPlaylist = playlistFromFile;

                            broadcastIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", filename);

                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Covers STALE, NOT_FOUND, ERROR_LOADING and a FRESH read that gave null.
                        // Receivers tell these apart by the STATUS extra.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.CyleRia.Elissa.Audio136877.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        broadcastIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", filename);

                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.CyleRia.Elissa.Audio136877.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Read once, so the whole expansion works from the same playlist even if the
                // static field changes meanwhile.
                final Playlist existingPlaylist = Audio136877_PlaylistManager.currentPlaylist;

                if (existingPlaylist != null) {
                    final String playlistId = existingPlaylist.getId();
                    // Missing resource ids default to 0. getStringArray throws
                    // Resources.NotFoundException for an id that does not exist.
                    final int filesResId = intent.getIntExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.CyleRia.Elissa.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.CyleRia.Elissa.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.CyleRia.Elissa.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME");
                    // A null filename passes the empty-string check, so this can be true with no
                    // filename. savePlaylist then records ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.CyleRia.Elissa.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist newPlaylist = null;

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, existingPlaylist.getId());
                    } else if (existingPlaylist != null) {
                        final Resources resources = getResources();

                        if (resources != null) {
                            // The builder starts from the existing id and name, then copies
                            // tracks, settings, position and history before the new tracks are
                            // appended, so the result keeps the existing state with the additions
                            // after it.
                            expander = new PlaylistBuilder(existingPlaylist.getId(), existingPlaylist.getName());

                            if (expander != null) {
                                final String[] audioFiles = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                newPlaylist = expander
                                        .withTracks(existingPlaylist.getTracks())
                                        .with(existingPlaylist.getSettings())
                                        .with(existingPlaylist.getPosition())
                                        .with(existingPlaylist.getHistory())
                                        .addTracks(audioFiles, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Checked before newPlaylist, so a cancel from onStartCommand during build
                    // takes precedence even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        // Expansion is cancelled.

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (newPlaylist != null) {
                        // Playlist expansion is complete.

                        setStatus(PlaylistStatus.EXPANDED);

                        if (newPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.Elissa.Audio136877.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            Audio136877_PlaylistManager.currentPlaylist = newPlaylist;

                            broadcastIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());

                            sendBroadcast(broadcastIntent);
                        }

                        // The save runs after the EXPANDED broadcast, so receivers see
                        // PLAYLIST_EXPANDED before PLAYLIST_SAVED or an ERROR.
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
            } else if ("com.CyleRia.Elissa.Audio136877.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again. This earlier call makes isSavingOrExpanding true
                // even before the argument checks.
                setStatus(PlaylistStatus.SAVING);

                final Playlist existingPlaylist = Audio136877_PlaylistManager.currentPlaylist;
                final String filename = intent.getStringExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME");

                savePlaylist(existingPlaylist, filename);
            } else if ("com.CyleRia.Elissa.Audio136877.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.CyleRia.Elissa.Audio136877.PlaylistManager.action.CANCEL".equals(action)) {
                // onStartCommand runs on the main thread before the intent is queued, so this
                // reaches whatever task onHandleIntent is running now.
                cancelled = true;

                if (fileStore != null) {
                    fileStore.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf with no id stops the service regardless of other pending start
                // requests, which leads to onDestroy.
                stopSelf();
            }
        }

        // The CANCEL intent is still queued by the superclass. onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
