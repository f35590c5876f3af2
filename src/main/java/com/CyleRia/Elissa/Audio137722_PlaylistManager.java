/*
 * Runs playlist work (load from a file, expand with tracks from resource arrays, save to a file,
 * cancel) on the single worker thread of an IntentService and reports each outcome through
 * broadcasts. A loaded or expanded playlist is put in the static currentPlaylist, which clients
 * read through getCurrentPlaylist and which the EXPAND and SAVE actions take as input, so LOAD
 * must normally come first. Every status change is held in a volatile field and also committed to
 * private SharedPreferences, so any ContextWrapper can poll it through readStatus and the is*
 * helpers. A CANCEL intent is caught in onStartCommand on the main thread, where it flags the
 * worker, cancels the store and builder tasks and stops the service.
 */
package com.CyleRia.Elissa;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio137722_PlaylistManager extends IntentService {

    /**
     * Written by the worker thread but read by onDestroy and broadcastError, hence volatile; it
     * mirrors the STATUS preference, which setStatus always writes along with it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by onStartCommand on the main thread and never reset in an instance, so once a
     * CANCEL arrives, later LOAD or EXPAND work in the same instance reports a cancelled status.
     */
    private volatile boolean cancelled;
    /**
     * Static so the loaded or expanded playlist outlives this instance and is shared with clients;
     * LOAD and EXPAND replace it, while EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Each load or save replaces this, and onDestroy and onStartCommand reach through it to cancel
     * the running task.
     */
    private volatile PlaylistStore playlistFile;
    private volatile PlaylistBuilder expander;
    /**
     * Preference file shared by setStatus and the static readStatus, which may be called from
     * other contexts.
     */
    private static final String PLAYLIST_MNGR_PREFS = "com.CyleRia.Elissa.Audio137722.PlaylistManager";

    public Audio137722_PlaylistManager() {

        // IntentService uses this name for its worker thread.
        super("Audio137722_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {

        return currentPlaylist;
    }

    /**
     * Returns a playlist only when the status ends as FRESH; otherwise it returns null and the
     * status written here (STALE, NOT_FOUND, ERROR_LOADING) tells the caller why.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        Playlist playlist = null;
        playlistFile = new PlaylistStore();
        if(playlistFile != null) {

            try {

                // The time is taken before load, so the file's age is measured against the start
                // of the load and a slow read does not push it past maxAge.
                long currentTime = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // A cancelled load sets no status here, so the status stays LOADING. A failed load
                // sets ERROR_LOADING. Both return null.
                if(!playlistFile.isCancelled() && !playlistFile.isFailed()) { // Neither cancelled nor failed

                    long age = currentTime - playlistFile.timestamp;
                    // A maxAge of zero or less turns the age check off. With the 24 hour default
                    // of 86400000 ms, a file stamped 25 hours earlier has an age of 90000000,
                    // which fails the check and gives STALE; a negative age, from a timestamp
                    // ahead of the clock, fails too.
                    if(maxAge <= 0 || (age >= 0 && age <= maxAge)) {

                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {

                        // The stored playlist is too old (or dated in the future)
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if(playlistFile.isFailed()) {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch(FileNotFoundException e) {

                // A missing file gets its own NOT_FOUND status, which onHandleIntent forwards in
                // the STATUS extra of its PLAYLIST_NOT_LOADED broadcast.
                playlist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException e) {

                playlist = null;
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    static void setCurrentPlaylist(Playlist playlist) {

        currentPlaylist = playlist;
    }

    /**
     * Saves, then broadcasts PLAYLIST_SAVED on success or an ERROR broadcast with ERROR_SAVING on
     * any failure.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        boolean error = false;

        // A null playlist (no prior LOAD or EXPAND) or a null or empty filename goes straight to
        // ERROR_SAVING without ever setting SAVING.
        if(playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistStore(playlist);
            if (playlistFile != null) {

                try {

                    playlistFile.save(this, filename);
                    // SAVED is committed before the broadcast goes out, so a receiver that calls
                    // readStatus already sees it.
                    setStatus(PlaylistStatus.SAVED);
                    // Broadcast a success message
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.CyleRia.Elissa.Audio137722.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException e) {

                    e.printStackTrace();
                    error = true;
                }
            }
        }
        else error = true;

        // Broadcast an error message
        if(error) {

            setStatus(PlaylistStatus.ERROR_SAVING);
            // The filename may be null here, in which case broadcastError leaves out the FILENAME
            // extra.
            broadcastError(filename, null);
        }
    }

    /**
     * commit() writes synchronously, so when this returns the new value is visible to readStatus
     * from any context in the process.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;

        SharedPreferences sharedPreferences = getSharedPreferences(PLAYLIST_MNGR_PREFS, MODE_PRIVATE);
        if(sharedPreferences != null) {

            SharedPreferences.Editor editor = sharedPreferences.edit();
            if(editor != null) {

                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }
    /**
     * Reads only the persisted value, so it works from an activity without binding to the service.
     */
    static PlaylistStatus readStatus(ContextWrapper activity) {

        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = activity.getSharedPreferences(PLAYLIST_MNGR_PREFS, MODE_PRIVATE);
        if(sharedPreferences != null) {

            // Until the service has set a status at least once, this returns UNKNOWN.
            if(sharedPreferences.contains("STATUS")) {

                String name = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                currentStatus = PlaylistStatus.valueOf(name);
            }
        }

        return currentStatus;
    }

    /**
     * The STATUS extra is taken from the current field, so every caller sets the status before
     * calling this.
     */
    private void broadcastError(String filename, String id) {

        // Broadcast an error message
        Intent brdIntent = new Intent();
        brdIntent.setAction("com.CyleRia.Elissa.Audio137722.PlaylistManager.broadcast.ERROR");
        brdIntent.addCategory(Intent.CATEGORY_DEFAULT);
        brdIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.STATUS", status.name());
        if(filename != null) brdIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", filename);
        if(id != null) brdIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.PLAYLIST_ID", id);
        sendBroadcast(brdIntent);
    }

    /**
     * These helpers read the persisted status, so they return the last state committed even when
     * this instance is no longer running.
     */
    static boolean isExpanding(ContextWrapper activity) {

        return (readStatus(activity) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper activity) {

        PlaylistStatus status = readStatus(activity);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper activity) {

        PlaylistStatus status = readStatus(activity);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // Stop the playlist file task unless it's saving the file
        if(status != PlaylistStatus.SAVING && playlistFile != null) {

            boolean isBusy = playlistFile.isPending() || playlistFile.isRunning();
            // The store is stopped by setting its state field directly; the builder is stopped
            // through its cancel method below.
            if (isBusy) playlistFile.state = TaskState.CANCELLED;
        }

        // Stop the expanding task if it's still working
        if (expander != null) {

            boolean isBusy = expander.isRunning() || expander.isPending();
            if (isBusy) expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Runs on the worker thread, one intent at a time in arrival order, so LOAD, EXPAND and
        // SAVE never overlap.
        if (intent != null) {

            String action = intent.getAction();
            if ("com.CyleRia.Elissa.Audio137722.PlaylistManager.action.LOAD".equals(action)) { // Load

                // LOADING is set before the filename is checked, so an empty filename moves
                // LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                // Get the filename
                String filename = intent.getStringExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME");
                // Get the file's maximum age, if specified. Otherwise uses 24 hours default.
                long maxAge = intent.getLongExtra("com.CyleRia.Elissa.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                // Load
                if(filename != null && !"".equals(filename)) {

                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // A cancel wins even when a playlist was loaded, and the expander check can be
                    // true from an earlier EXPAND whose builder was cancelled.
                    if(cancelled || (playlistFile != null && playlistFile.isCancelled())
                                 || (expander != null && expander.isCancelled())) { // Cancelled

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if(playlist != null) { // Loaded successfully

                        // Broadcast a success message
                        if (playlist != null) {
                            Intent brdIntent = new Intent();
                            brdIntent.setAction("com.CyleRia.Elissa.Audio137722.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            brdIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Sets the static reference to the loaded Playlist object for all "clients" to share
                            currentPlaylist = playlist;
                            brdIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(brdIntent);
                        }
                    }
                    else { // Didn't cancel, but couldn't load for some other reason

                        // Broadcast an error message
                        Intent brdIntent = new Intent();
                        // Reached for STALE, NOT_FOUND and ERROR_LOADING; the STATUS extra is what
                        // tells receivers which it was.
                        brdIntent.setAction("com.CyleRia.Elissa.Audio137722.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        brdIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        brdIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.STATUS", status.name());
                        brdIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(brdIntent);
                    }
                }
                else {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.CyleRia.Elissa.Audio137722.PlaylistManager.action.EXPAND".equals(action)) { // Expand and save

                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Playlist unexpandedList = currentPlaylist;
                String locatorId = null;
                if (unexpandedList != null) {

                    // Work on a local reference to the static "currentPlaylist" object
                    locatorId = unexpandedList.getId();
                    // All four ids must be supplied: the default 0 is not a valid resource id, so
                    // getStringArray(0) would throw Resources.NotFoundException.
                    int filesId = intent.getIntExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesId = intent.getIntExtra("com.CyleRia.Elissa.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsId = intent.getIntExtra("com.CyleRia.Elissa.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesId = intent.getIntExtra("com.CyleRia.Elissa.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    // Get the filename
                    String filename = intent.getStringExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME");
                    // See if the playlist should also be saved after expanding
                    boolean saveToo = false;
                    // A null filename passes this test too, so saveToo can be true and
                    // savePlaylist then ends in ERROR_SAVING.
                    if(!"".equals(filename)) {

                        saveToo = intent.getBooleanExtra("com.CyleRia.Elissa.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    // Check for being cancelled
                    if (cancelled) { // Expanding has not yet started here

                        // Returning here skips the post-expansion checks below, so only one error
                        // broadcast goes out.
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedList.getId());
                        return;
                    }
                    // Expand
                    else if(unexpandedList != null) {

                        Resources resources = getResources();
                        if(resources != null) {

                            expander = new PlaylistBuilder(unexpandedList.getId(), unexpandedList.getName());
                            if (expander != null) {

                                String[] files = resources.getStringArray(filesId);
                                String[] titles = resources.getStringArray(titlesId);
                                String[] descriptions = resources.getStringArray(descriptionsId);
                                String[] trackTypes = resources.getStringArray(trackTypesId);
                                // The new playlist keeps the unexpanded playlist's id, name,
                                // tracks and settings and gets the tracks from the four resource
                                // arrays, passed in the same order.
                                playlist = expander.withTracks(unexpandedList.getTracks())
                                        .withSettings(unexpandedList.getSettings())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Checked after build, so a cancel that lands mid-expansion throws away the
                    // result instead of publishing it.
                    if(expander != null && expander.isCancelled()) { // Expanding operation was cancelled

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, locatorId);
                    }
                    else if(playlist != null) {

                        setStatus(PlaylistStatus.EXPANDED);
                        // Broadcast a success message
                        if (playlist != null) {
                            Intent brdIntent = new Intent();
                            brdIntent.setAction("com.CyleRia.Elissa.Audio137722.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            brdIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Sets the static reference to the expanded Playlist object for all "clients" to share
                            currentPlaylist = playlist;
                            // Success carries the playlist id rather than a filename, because
                            // expanding works on the in-memory playlist.
                            brdIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(brdIntent);
                        }
                        // See if the playlist should also be saved after expanding
                        if (saveToo && !"".equals(filename)) {

                            // A failed save sets ERROR_SAVING and sends its own ERROR broadcast
                            // after PLAYLIST_EXPANDED has gone out.
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {

                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, locatorId);
                    }
                }
                else {

                    // With no current playlist, locatorId is still null, so the ERROR broadcast
                    // carries no PLAYLIST_ID extra.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, locatorId);
                }
            } else if ("com.CyleRia.Elissa.Audio137722.PlaylistManager.action.SAVE".equals(action)) { // Save

                // SAVING is set before savePlaylist runs so that onDestroy leaves the store alone
                // from this point on.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.CyleRia.Elissa.Audio137722.PlaylistManager.action.CANCEL".equals(action)) { // Cancel or force-stop

                // Handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // If it's a force-stop command, then short-circuit whatever processes we're going through, and then finish up
        if(intent != null) {

            String action = intent.getAction();
            // CANCEL is handled here because onStartCommand runs on the main thread even while the
            // worker is busy inside onHandleIntent; queued behind the current intent, it would
            // come too late.
            if("com.CyleRia.Elissa.Audio137722.PlaylistManager.action.CANCEL".equals(action)) {

                cancelled = true; // Prevents new operations from starting

                if(playlistFile != null) playlistFile.state = TaskState.CANCELLED;
                if(expander != null) expander.cancel();

                // Stopping the IntentService quits its worker looper in onDestroy, so intents
                // still waiting in the queue are dropped.
                stopSelf();
            }
        }

        // The super call queues every intent, CANCEL included, for onHandleIntent, where CANCEL
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
