/*
 * Runs LOAD, EXPAND and SAVE requests for a playlist one at a time on the IntentService worker
 * thread, keeping the working playlist in a static field that the three actions and outside
 * callers share. LOAD reads a stored playlist and accepts it only if it is not older than a
 * maximum age. EXPAND builds a new playlist from the current one's metadata plus tracks from four
 * string-array resources, and may save it. SAVE writes the current playlist to a file. Every step
 * persists a PlaylistStatus in private shared preferences, read back through getStatus and its
 * predicates, and announces its outcome by broadcast, while CANCEL is acted on in onStartCommand
 * as soon as it arrives.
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

public class Audio136872_PlaylistManager
       extends IntentService {

    // -----------------------------------------------------------------------------------------------------------------
    // Intent actions.
    // -----------------------------------------------------------------------------------------------------------------
    private static final String ACTION_LOAD = "com.CyleRia.Elissa.Audio136872.PlaylistManager.action.LOAD";
    /**
     * Action strings carry the Audio136872 prefix; an intent whose action matches none of the four
     * passes through onHandleIntent without effect.
     */
    private static final String ACTION_EXPAND = "com.CyleRia.Elissa.Audio136872.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.CyleRia.Elissa.Audio136872.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.CyleRia.Elissa.Audio136872.PlaylistManager.action.CANCEL";


    // -----------------------------------------------------------------------------------------------------------------
    // Intent extras.
    // -----------------------------------------------------------------------------------------------------------------
    private static final String EXTRA_FILENAME = "com.CyleRia.Elissa.PlaylistManager.extra.FILENAME";
    /**
     * The extra keys have no Audio136872 prefix, unlike the actions and broadcasts.
     */
    private static final String EXTRA_FILES_RES_ID = "com.CyleRia.Elissa.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.CyleRia.Elissa.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.Elissa.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.Elissa.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.Elissa.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.CyleRia.Elissa.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Carries the name of the status field in NOT_LOADED and ERROR broadcasts.
     */
    private static final String EXTRA_STATUS = "com.CyleRia.Elissa.PlaylistManager.extra.STATUS";
    /**
     * Only EXPAND reads it, and an empty filename extra overrides it to false.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.Elissa.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // -----------------------------------------------------------------------------------------------------------------
    // Extras default values.
    // -----------------------------------------------------------------------------------------------------------------
    private static final int EXTRA_FILES_RES_ID_DEFAULT_VALUE = 0;
    /**
     * Zero is the fallback for a missing resource-id extra; Android assigns no resource that id.
     */
    private static final int EXTRA_TITLES_RES_ID_DEFAULT_VALUE = 0;
    private static final int EXTRA_DESCRIPTIONS_RES_ID_DEFAULT_VALUE = 0;
    private static final int EXTRA_TRACK_TYPES_RES_ID_DEFAULT_VALUE = 0;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, computed in int (it fits) and widened to long.
     * Passing 0 or less disables the age limit.
     */
    private static final long EXTRA_MAX_AGE_MILLISECS_DEFAULT_VALUE = 24 * 60 *  60 * 1000/*ms*/;
    private static final boolean EXTRA_SAVE_AFTER_EXPANSION_DEFAULT_VALUE = false;



    // -----------------------------------------------------------------------------------------------------------------
    // This service's broadcasts, data members and member methods.
    // -----------------------------------------------------------------------------------------------------------------
    private static final String BROADCAST_PLAYLIST_LOADED = "com.CyleRia.Elissa.Audio136872.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * All are sent with CATEGORY_DEFAULT; LOADED and SAVED add the filename, EXPANDED adds the
     * playlist id.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CyleRia.Elissa.Audio136872.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.CyleRia.Elissa.Audio136872.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.CyleRia.Elissa.Audio136872.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.CyleRia.Elissa.Audio136872.PlaylistManager.broadcast.ERROR";

    /**
     * setStatus writes and getStatus reads this same preferences file in MODE_PRIVATE; changing it
     * on one side alone leaves getStatus returning UNKNOWN.
     */
    private static final String PREF_ID = "com.CyleRia.Elissa.Audio136872.PlaylistManager";
    /**
     * Stores PlaylistStatus.name(); getStatus converts it back with valueOf.
     */
    private static final String PREF_STATUS = "STATUS";

    /**
     * Volatile because the worker thread assigns these and the main thread reads them in
     * onStartCommand and onDestroy. The builder from an earlier EXPAND stays here and is still
     * consulted by LOAD's cancellation test.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Last status in memory; broadcasts send it and onDestroy reads it to spare a running save.
     */
    private volatile PlaylistStatus status;
    /**
     * Reassigned by every load and save, so it refers to the most recent store task.
     */
    private volatile PlaylistStore playlistStore;

    /**
     * Static, so it is shared by all instances and survives the service's destruction while the
     * class stays loaded.
     */
    private static Playlist currentPlaylist = null;





    // -----------------------------------------------------------------------------------------------------------------
    // Accessor for the playlist shared between the service's operations.
    //
    static Playlist getCurrentPlaylist()
    {
        // Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
        return currentPlaylist;
    }








    // -----------------------------------------------------------------------------------------------------------------
    // This service's standardly named constructor and life-cycle methods.
    // -----------------------------------------------------------------------------------------------------------------
    public Audio136872_PlaylistManager()
    {
        // Names the IntentService worker thread.
        super("Audio136872_PlaylistManager");

        // The preferences are not reset here, so until the first setStatus, getStatus can still
        // return a status persisted by an earlier run.
        status = PlaylistStatus.UNKNOWN;
    }



    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * Called once the queue is empty or after stopSelf from a CANCEL. The store is cancelled only
     * if it is running or pending and the status is not SAVING, so an active save can finish; a
     * running or pending builder is always cancelled.
     */
    @Override
    public void onDestroy()
    {
        // Stop currently active objects.
        if (status != PlaylistStatus.SAVING &&
            playlistStore != null &&
            (playlistStore.isRunning() || playlistStore.isPending()))
            playlistStore.state = TaskState.CANCELLED;

        if (playlistExpander != null &&
            (playlistExpander.isRunning() || playlistExpander.isPending()))
            playlistExpander.cancel();

        super.onDestroy();
    }

    /**
     * Each branch persists its in-progress status before doing any work, so polling components see
     * it immediately.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null) return;
        final String action = intent.getAction();



        // -------------------------------------------------------------------------------------------------------------
        // Load playlist action.
        // -------------------------------------------------------------------------------------------------------------
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // One day is used when the max-age extra is missing.
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, EXTRA_MAX_AGE_MILLISECS_DEFAULT_VALUE);

            // Fails at once on a null or empty filename; broadcastError includes an empty filename
            // but omits a null one.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            // loadPlaylist leaves FRESH, STALE, NOT_FOUND or ERROR_LOADING in status and returns
            // non-null only on the FRESH path.
            Playlist p = loadPlaylist(filename, maxAge);
            // Any cancellation wins over the load result: the service flag, a cancelled store, or
            // a builder cancelled during a previous EXPAND gives CANCELLED_LOADING, even if p was
            // loaded, and the shared playlist stays as it was.
            if (isCancelled() ||
                (playlistStore != null && playlistStore.isCancelled()) ||
                (playlistExpander != null && playlistExpander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            }
            else if (p != null) {
                if (p != null) {
                    // Notify the interested parties.
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Set before sending, so PLAYLIST_LOADED receivers find the new playlist
                    // through getCurrentPlaylist.
                    setCurrentPlaylist(p);
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast);
                }
            }
            else {
                // Notify the interested parties.
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // For example STALE when the file was older than maxAge, or NOT_FOUND when it was
                // missing.
                broadcast.putExtra(EXTRA_STATUS, status.name());
                broadcast.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcast);
            }
        }



        // -------------------------------------------------------------------------------------------------------------
        // Expand playlist action.
        // -------------------------------------------------------------------------------------------------------------
        else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            final Playlist p = getCurrentPlaylist();
            Playlist result = null;

            // Get a valid playlist reference or report the error.
            if (p == null) {
                // EXPAND needs a playlist from a previous LOAD or setCurrentPlaylist; the error
                // broadcast here has no filename or id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }

            // Get the raw data required for expansion.
            else {
                final String id = p.getId();
                final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, EXTRA_FILES_RES_ID_DEFAULT_VALUE);
                final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, EXTRA_TITLES_RES_ID_DEFAULT_VALUE);
                final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, EXTRA_DESCRIPTIONS_RES_ID_DEFAULT_VALUE);
                final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, EXTRA_TRACK_TYPES_RES_ID_DEFAULT_VALUE);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Only an empty filename forces save off; with a null filename and the flag set,
                // savePlaylist is reached and reports ERROR_SAVING.
                final boolean save = "".equals(filename) ? false :
                                     intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                                         EXTRA_SAVE_AFTER_EXPANSION_DEFAULT_VALUE);

                // Expand the playlist.
                if (isCancelled()) {
                    // With no return here, control continues to the later cancellation test, where
                    // the status check keeps a second error broadcast from being sent.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, p.getId());
                }
                else if (p != null) {
                    // Get a reference to resources required in playlist expansion.
                    Resources res = getResources();
                    if (res != null) {

                        // Expand the playlist.
                        playlistExpander = new PlaylistBuilder(p.getId(), p.getTitle());
                        if (playlistExpander != null) {
                            // Each id must refer to a string-array resource; getStringArray throws
                            // Resources.NotFoundException for an unknown id such as the default 0.
                            final String[] files = res.getStringArray(filesId);
                            final String[] titles = res.getStringArray(titlesId);
                            final String[] descriptions = res.getStringArray(descriptionsId);
                            final String[] trackTypes = res.getStringArray(trackTypesId);

                            // The builder gets p's id, title, description, artist, artwork and
                            // genre, but not p's tracks; the tracks it is handed come from the
                            // four resource arrays.
                            result = playlistExpander.
                                     withDescription(p.getDescription()).
                                     with(p.getArtist()).
                                     with(p.getArtwork()).
                                     with(p.getGenre()).
                                     addTracks(files, titles, descriptions, trackTypes).
                                     build();
                        }
                    }
                }

                // Broadcast a message if the task was cancelled or succeeded.
                if (isCancelled() ||
                    (playlistExpander != null && playlistExpander.isCancelled())) {
                    // Prevents a duplicate CANCELLED_EXPANDING broadcast when the early
                    // cancellation branch above already sent one.
                    if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    }
                }

                else if (result != null) {
                    // Persisted before the broadcast and any chained save, which moves the status
                    // on to SAVING and then SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    if (result != null) {
                        // Notify the interested parties.
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the shared one, so a later SAVE writes
                        // it.
                        setCurrentPlaylist(result);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, result.getId());
                        sendBroadcast(broadcast);
                    }

                    // Save the newly available playlist.
                    if (save) savePlaylist(result, filename);
                }

                // Something failed (vs. being intentionally cancelled).
                else {
                    // Reached when resources were null or build() returned null; the id is the one
                    // taken from p before expansion.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            }
        }



        // -------------------------------------------------------------------------------------------------------------
        // Save playlist action.
        // -------------------------------------------------------------------------------------------------------------
        else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Null if nothing has been loaded or expanded, in which case savePlaylist reports
            // ERROR_SAVING.
            final Playlist p = getCurrentPlaylist();
            final String filename = intent.getStringExtra(EXTRA_FILENAME);

            savePlaylist(p, filename);
        }
        
        
        
        // -------------------------------------------------------------------------------------------------------------
        // Cancel request; handled in onStartCommand.
        // -------------------------------------------------------------------------------------------------------------
        else if (ACTION_CANCEL.equals(action)) {
        }
    }

    /**
     * Written on the main thread by onStartCommand and read on the worker thread. After a CANCEL
     * sets it, it stays true for this instance, so later LOAD and EXPAND requests on the same
     * instance report cancellation.
     */
    private volatile boolean isCancelled;

    /**
     * Runs on the main thread for each start request, so CANCEL acts without waiting for the
     * current intent. The store is flagged through its state field, the builder through cancel(),
     * and stopSelf asks the service to end; super still queues the intent, and onHandleIntent
     * ignores CANCEL.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                isCancelled = true;
                if (playlistStore != null)
                    playlistStore.state = TaskState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean isCancelled()
    {
        return isCancelled;
    }








    // -----------------------------------------------------------------------------------------------------------------
    // Internal state management convenience functions.
    // -----------------------------------------------------------------------------------------------------------------
    static PlaylistStatus getStatus(final ContextWrapper svc)
    {
        // Returns UNKNOWN when no status has been stored; a stored value that is not a
        // PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = svc.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS))
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    /**
     * Reflects only the last persisted value; after EXPAND chains a save, the status is SAVED or
     * ERROR_SAVING and this returns false.
     */
    static boolean isExpanding(final ContextWrapper svc)
    {
        return getStatus(svc) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper svc)
    {
        PlaylistStatus status = getStatus(svc);
        return status == PlaylistStatus.LOADING ||
               status == PlaylistStatus.EXPANDING;
    }

    /**
     * Also true while a save chained from EXPAND runs, since savePlaylist persists SAVING itself.
     */
    static boolean isSavingOrExpanding(final ContextWrapper svc)
    {
        PlaylistStatus status = getStatus(svc);
        return status == PlaylistStatus.SAVING ||
               status == PlaylistStatus.EXPANDING;
    }

    /**
     * Lets callers seed or clear the playlist read by EXPAND and SAVE; the reference is stored
     * without checks.
     */
    static void setCurrentPlaylist(Playlist p)
    {
        currentPlaylist = p;
    }




    






    // -----------------------------------------------------------------------------------------------------------------
    // Playlist loading and writing convenience functions.
    // -----------------------------------------------------------------------------------------------------------------
    private void setStatus(final PlaylistStatus status)
    {
        // Updating the field first means the broadcast that follows carries the new value.
        // commit() blocks until the write completes, so the status is stored before the next step.
        this.status = status;

        // Store the status for clients that query it through getStatus().
        SharedPreferences prefs = getSharedPreferences(Audio136872_PlaylistManager.PREF_ID, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    private Playlist loadPlaylist(final String filename, final long maxAge)
    {
        // A new store is made for each load so its flags describe this load only, and
        // onStartCommand can reach it through playlistStore.
        Playlist p = null;

        // Load the playlist store.
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            // FileNotFoundException is caught before its superclass IOException, so a missing file
            // yields NOT_FOUND quietly while other I/O errors print a trace and yield
            // ERROR_LOADING.
            try {
                // Taken before load, so the age counts from the start of the read.
                final long ageMark = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A cancelled store also lands in the else branch as ERROR_LOADING; onHandleIntent
                // then overwrites that with CANCELLED_LOADING.
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    // Kept when maxAge <= 0 or 0 <= age <= maxAge. Example: maxAge 86,400,000 and
                    // a timestamp 90,000,000 ms before ageMark give age 90,000,000 > maxAge, so
                    // STALE and null; a negative age, from a timestamp after ageMark, is also
                    // stale.
                    final long age = ageMark - playlistStore.timestamp;

                    // Construct a playlist from the playlist store.
                    if (!(maxAge > 0 && (age < 0 || age > maxAge))) {
                        p = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }

                    // The stored playlist is older than the allowed age.
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                // File was not found so fail silently.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // Non-null only on the FRESH path; status tells callers why otherwise.
        return p;
    }

    private void savePlaylist(final Playlist p, final String filename)
    {
        // No point in proceeding with an invalid playlist or filename.
        if (p == null || filename == null || "".equals(filename)) {
            // Rejects a null playlist or a null or empty filename without touching playlistStore.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }


        // Matters when called from EXPAND, whose status was EXPANDED; from SAVE it repeats the
        // current value.
        setStatus(PlaylistStatus.SAVING);

        // The new store replaces the load's store; onDestroy spares it while status is SAVING, but
        // a CANCEL still flags it.
        playlistStore = new PlaylistStore(p);
        if (playlistStore == null) return;
        try {
            // SAVED is set and broadcast only if save completes without an IOException.
            playlistStore.save(this, filename);
            setStatus(PlaylistStatus.SAVED);

            // Notify the interested parties.
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra(EXTRA_FILENAME, filename);

            sendBroadcast(broadcast);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * One ERROR action covers every failure and cancellation, told apart by the status extra, so
     * callers set the status before calling this. Filename and id are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId)
    {
        // Notify the interested parties no matter what the nature of the error.
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(broadcast);
    }
}
