/*
 * Runs a background IntentService that loads, expands and saves a single shared playlist on
 * request, publishing its progress as a status in private shared preferences and its outcomes as
 * broadcasts. LOAD, EXPAND and SAVE are handled one at a time on the worker thread in
 * onHandleIntent. A PlaylistStore does the reading and writing through loadPlaylist and
 * savePlaylist, and a PlaylistBuilder does the expansion. onStartCommand handles CANCEL on the
 * main thread by flagging the current task, which the worker checks once the load or build
 * returns. Other components poll readStatus and the is... helpers and read the static playlist,
 * which only LOAD, EXPAND and setCurrentPlaylist replace.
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

public class Audio137717_PlaylistManager extends IntentService {
	
	// Playlist managed by this service, shared through the static accessors.
	private static Playlist              currentPlaylist;
	
	/**
	 * readStatus looks the status name up under this key, in the private preferences file named by
	 * INTERNAL_PREF_FILE, so the status is visible without a binding to the service.
	 */
	private static final String          PREF_STATUS = "STATUS";
	private static final String          INTERNAL_PREF_FILE = "com.CyleRia.Elissa.Audio137717.PlaylistManager";
	/**
	 * These are volatile because the main thread writes them in onStartCommand and onDestroy while
	 * the worker thread reads them; each load or save makes a new store and each expand a new
	 * expander.
	 */
	private volatile PlaylistStore       store;     // SAVE, LOAD
	private volatile PlaylistBuilder     expander;  // EXPAND
	/**
	 * Only a CANCEL in onStartCommand sets this, and nothing resets it, so any LOAD or EXPAND this
	 * instance handles afterwards reports cancellation.
	 */
	private volatile boolean             cancelRequested;
	/**
	 * Tracks the value most recently given to setStatus; the error and not-loaded broadcasts take
	 * their STATUS extra from it.
	 */
	private volatile PlaylistStatus      status;
	
	/**
	 * The string given to super names the worker thread; the status is UNKNOWN until an intent has
	 * been handled.
	 */
	public Audio137717_PlaylistManager() {
		super("Audio137717_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}
	
	/**
	 * Being static, the playlist survives the service instance; it is null until a load, an expand
	 * or setCurrentPlaylist assigns it.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns null unless the file was read and is fresh. A cancelled read leaves the status
	 * unchanged; a failed one sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		store = new PlaylistStore();
		
		if (store != null) {
			try {
				// The clock is read before the load starts, so the measured age runs from the
				// file's timestamp to the start of the read.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				
				if (!(store.isCancelled() || store.isFailed())) {
					long statusAge                    = now - store.timestamp;
					
					// maxAge of zero or below disables the check, and a timestamp later than the
					// clock gives a negative age, treated as stale. Example: maxAge 86,400,000 ms
					// and a timestamp 90,000,000 ms old give STALE and null.
					if (maxAge > 0 && (statusAge < 0 || statusAge > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist            = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				// This catch comes before the general IOException one, so a missing file is
				// reported as NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				e.printStackTrace();
			}
		}
		
		return playlist;
	}

	/**
	 * Returns UNKNOWN when no status has been committed yet; an unrecognised stored name makes
	 * valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper caller) {
		PlaylistStatus status                 = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs               =
				caller.getSharedPreferences(INTERNAL_PREF_FILE, Context.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			status                            =
					PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}

	/**
	 * Swaps the shared playlist in place, without touching the status or sending a broadcast.
	 */
	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}

	/**
	 * Needs a non-null playlist and a non-empty filename; a successful save broadcasts
	 * PLAYLIST_SAVED and returns, and every other path ends at the error tail below.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) { 
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			
			if (store != null) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					Intent response = new Intent();
					
					response.setAction("com.CyleRia.Elissa.Audio137717.PlaylistManager.broadcast.PLAYLIST_SAVED");
					response.addCategory(Intent.CATEGORY_DEFAULT);
					response.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", filename);
					
					sendBroadcast(response);
					
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Reached for a null playlist, a null or empty filename, or an IOException from save; the
		// filename extra is skipped when it is null.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so readStatus sees the new value before any broadcast that
	 * follows.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status                                = newStatus;
		SharedPreferences prefs               =
				getSharedPreferences(INTERNAL_PREF_FILE, Context.MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor                 = prefs.edit();
			
			if (editor != null) {
				editor.putString(PREF_STATUS, newStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The STATUS extra is read from the status field, so setStatus must run before this; the
	 * filename and playlist id extras are included only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent response                       = new Intent();
		response.setAction("com.CyleRia.Elissa.Audio137717.PlaylistManager.broadcast.ERROR");
		response.addCategory(Intent.CATEGORY_DEFAULT);
		response.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.STATUS", status.name());
		
		if (filename != null) response.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null) response.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		
		sendBroadcast(response);
	}

	/**
	 * These helpers check the committed preference rather than the field, so any component holding
	 * a ContextWrapper can call them.
	 */
	static boolean isExpanding(ContextWrapper caller) {
		return readStatus(caller) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper caller) {
		PlaylistStatus status               = readStatus(caller);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper caller) {
		PlaylistStatus status               = readStatus(caller);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * A store still pending or running is cancelled unless the status is SAVING, which lets an
	 * ongoing save finish; an unfinished expansion is always cancelled.
	 */
	@Override
	public void onDestroy() {
		// If we've been interrupted while loading something, try to cancel it
		if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
			store.state = TaskState.CANCELLED;
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService delivers intents to this method one by one on its worker thread, so the
		// three actions never run at the same time here.
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.CyleRia.Elissa.Audio137717.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is committed first so pollers see activity immediately; a missing or
				// empty filename then replaces it with ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename         = intent.getStringExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME");
				// Without the extra, the maximum age is 86,400,000 ms, one day; passing 0 accepts
				// any age.
				final long FRESH_PERIOD       =
						intent.getLongExtra("com.CyleRia.Elissa.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000L);
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist newPlaylist      = loadPlaylist(filename, FRESH_PERIOD);
					
					// Cancellation is checked only after loadPlaylist returns, so a read that
					// finished just before a CANCEL is discarded and CANCELLED_LOADING is
					// reported.
					if (cancelRequested || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (newPlaylist != null) {
						if (newPlaylist != null) {
							// Make the loaded playlist current and send out its filename
							Intent response   = new Intent();
							response.setAction("com.CyleRia.Elissa.Audio137717.PlaylistManager.broadcast.PLAYLIST_LOADED");
							response.addCategory(Intent.CATEGORY_DEFAULT);
							// The new playlist becomes current before the broadcast, so a receiver
							// reading it on notification gets the loaded one.
							currentPlaylist   = newPlaylist;
							response.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(response);
						}
					}
					else {
						// Send out an error response
						Intent response   = new Intent();
						// STALE, NOT_FOUND and ERROR_LOADING all end here; the STATUS extra tells
						// them apart.
						response.setAction("com.CyleRia.Elissa.Audio137717.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						response.addCategory(Intent.CATEGORY_DEFAULT);
						response.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.STATUS", status.name());
						response.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(response);
					}
				}
			}
			else if ("com.CyleRia.Elissa.Audio137717.PlaylistManager.action.EXPAND".equals(action)) {
				// Expansion appends tracks taken from four string-array resources to a copy of the
				// current playlist; the resource ids come as int extras, 0 when absent.
				setStatus(PlaylistStatus.EXPANDING);
				
				// The Playlist expander is essentially the Playlist builder.
				
				Playlist toExpand         = currentPlaylist;
				
				if (toExpand == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else {
					Playlist newPlaylist      = null;
					// The original id is kept so that cancel and error broadcasts can identify the
					// playlist that was to be expanded.
					String oldPlaylistId      = toExpand.getId();
					
					// Get arrays from resources
					final int FILES_RES_ID    = intent.getIntExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILES_RES_ID",
							0);
					final int TITLES_RES_ID   = intent.getIntExtra("com.CyleRia.Elissa.PlaylistManager.extra.TITLES_RES_ID",
							0);
					final int DESCRIPTIONS_RES_ID
					                          = intent.getIntExtra("com.CyleRia.Elissa.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							0);
					final int TRACK_TYPES_RES_ID
					                          = intent.getIntExtra("com.CyleRia.Elissa.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							0);
					final String SAVE_FILENAME
					                          = intent.getStringExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME");
					// Only an empty string is ruled out, so a null filename still passes this
					// test; savePlaylist then reports ERROR_SAVING for it.
					final boolean SAVE_AFTER_EXPANDING =
						!"".equals(SAVE_FILENAME) &&
						intent.getBooleanExtra("com.CyleRia.Elissa.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					// A CANCEL that has already arrived stops the work before any resource is
					// read.
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, toExpand.getId());
						return;
					}
					else if (toExpand != null) {
						final Resources resources
						                      = getResources();
						
						if (resources != null) {
							expander          =
									new PlaylistBuilder(toExpand.getId(), toExpand.getName());
							if (expander != null) {
								final String[] fileNames = resources.getStringArray(FILES_RES_ID);
								final String[] titles = resources.getStringArray(TITLES_RES_ID);
								final String[] descriptions = resources.getStringArray(DESCRIPTIONS_RES_ID);
								final String[] trackTypes = resources.getStringArray(TRACK_TYPES_RES_ID);
								
								// The builder copies the existing settings and tracks, then
								// appends new ones from the arrays given in the order files,
								// titles, descriptions, types.
								newPlaylist = expander
										.withSettings(toExpand.getSettings())
										.withTracks(toExpand.getTracks())
										.addTracks(
												fileNames,
												titles,
												descriptions,
												trackTypes)
										.build();
							}
						}
					}
					
					// If the builder was cancelled, any playlist build returned is discarded.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
					}
					else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						if (newPlaylist != null) {
							// Update the current playlist and notify any interested parties
							Intent response   = new Intent();
							response.setAction("com.CyleRia.Elissa.Audio137717.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							response.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is made current before the broadcast and before an
							// optional save, so the save writes the expanded version.
							currentPlaylist   = newPlaylist;
							response.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
							sendBroadcast(response);
						}
						
						// savePlaylist moves the status on from EXPANDED to SAVING, then to SAVED
						// or ERROR_SAVING, and sends its own broadcast.
						if (SAVE_AFTER_EXPANDING) {
							savePlaylist(newPlaylist, SAVE_FILENAME);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldPlaylistId);
					}
				}
			}
			else if ("com.CyleRia.Elissa.Audio137717.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING is committed here and again inside savePlaylist; with no current playlist
				// or no filename the result is ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.CyleRia.Elissa.Audio137717.PlaylistManager.action.CANCEL".equals(action)) {
				// Ignore: cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a CANCEL reaches the
		// running load or build instead of waiting behind it.
		if (intent != null && "com.CyleRia.Elissa.Audio137717.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelRequested           = true;
			
			if (store != null) {
				store.state = TaskState.CANCELLED;
			}
			
			if (expander != null) expander.cancel();

			// stopSelf leads to onDestroy, which cancels whatever is still pending or running.
			stopSelf();
		}
		
		// The CANCEL intent is still handed to super and queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
