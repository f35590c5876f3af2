/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one intent at a
 * time, and reports each outcome as a broadcast. Each request moves a status along through
 * setStatus, which keeps it in a field and also writes it to private shared preferences, so
 * readStatus and the is... checks can be called from elsewhere with any ContextWrapper. The loaded
 * or expanded playlist is kept in the static currentPlaylist, which EXPAND and SAVE then read as
 * their input. A CANCEL intent is handled in onStartCommand, ahead of the queue, and flags the
 * running store or builder.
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

public class Audio137600_PlaylistManager extends IntentService {
	
	/**
	 * Preference file and key that hold the name of the last status; readStatus turns the stored
	 * name back into a constant with PlaylistStatus.valueOf.
	 */
	private static final String SHARED_PREFS_NAME    = "com.CyleRia.Elissa.Audio137600.PlaylistManager";
	private static final String PREF_KEY_STATUS      = "STATUS";
	

	/**
	 * Shared by the whole class: loads and expansions set it just before their broadcast,
	 * setCurrentPlaylist can replace it, and EXPAND and SAVE read it as their input.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * writes these fields on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set only by a CANCEL intent and never cleared, so every later LOAD or EXPAND handled by this
	 * instance ends in a cancelled status.
	 */
	private volatile boolean cancelled;
	
	private volatile PlaylistStore   playlistFile;
	private volatile PlaylistBuilder expander;
	
	
	/**
	 * Returns UNKNOWN when nothing has been stored yet; a stored name that matches no constant
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = contextWrapper.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS, 
					PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	/**
	 * All three checks reread the preferences on each call, so they reflect the last committed
	 * status rather than this instance's field.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		
		return (status == PlaylistStatus.EXPANDING);
	}
	

	public Audio137600_PlaylistManager() {
		super("Audio137600_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// While the status is SAVING the store is not marked cancelled, so a write in progress
		// runs on; a pending or running builder is cancelled in any status.
		if (status != PlaylistStatus.SAVING ) {
			if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
				playlistFile.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		
		final String action = intent.getAction();
		
		if ("com.CyleRia.Elissa.Audio137600.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			
			final String fileName = 
					intent.getStringExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME");
			// Defaults to 86400000 ms, one day, when the extra is absent; a value of zero or less
			// turns off the age check in loadPlaylist.
			final long maxAge = 
					intent.getLongExtra("com.CyleRia.Elissa.PlaylistManager.extra.MAX_AGE_MILLISECS",
							86400000L);
			
			if (fileName != null && !"".equals(fileName)) {
				final Playlist playlist = loadPlaylist(fileName, maxAge);
				
				// Cancellation takes priority over the result: a CANCEL that arrived at any
				// earlier point, or a store flagged cancelled, reports CANCELLED_LOADING even if a
				// playlist was read.
				if (cancelled || 
						(playlistFile != null && playlistFile.isCancelled()) || 
							(expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					
					broadcastError(fileName, null);
				}
				else if (playlist == null) {
					// Reached with no playlist and no cancellation; the STATUS extra carries
					// whatever loadPlaylist set, such as STALE, NOT_FOUND or ERROR_LOADING.
					final Intent localIntent = new Intent();
					
					localIntent.setAction("com.CyleRia.Elissa.Audio137600.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					localIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.STATUS", 
							status.name());
					localIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", 
							fileName);
					
					sendBroadcast(localIntent);
				}
				else if (playlist != null) {
					broadcastPlaylistLoaded(playlist, fileName);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_LOADING);
				
				broadcastError(fileName, null);
			}
		}
		else if ("com.CyleRia.Elissa.Audio137600.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			
			// Read once so the expansion works from a single playlist even if currentPlaylist is
			// replaced during the build.
			final Playlist initialPlaylist = currentPlaylist;
			
			if (initialPlaylist != null) {
				Resources resources = null;
				
				Playlist playlist = null;
				
				String playlistId = initialPlaylist.getId();
				
				final int fileNamesResId = intent.getIntExtra(
						"com.CyleRia.Elissa.PlaylistManager.extra.FILES_RES_ID", 
								0);
				final int titlesResId = intent.getIntExtra(
						"com.CyleRia.Elissa.PlaylistManager.extra.TITLES_RES_ID", 
								0);
				final int descriptionsResId = intent.getIntExtra(
						"com.CyleRia.Elissa.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
								0);
				final int trackTypesResId = intent.getIntExtra(
						"com.CyleRia.Elissa.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
								0);
				
				String saveFileName = intent.getStringExtra(
						"com.CyleRia.Elissa.PlaylistManager.extra.FILENAME");
				// A missing FILENAME extra still gives true when the flag is set, since
				// "".equals(null) is false; savePlaylist then rejects the null name and reports
				// ERROR_SAVING.
				final boolean doSave = 
						(!"".equals(saveFileName) &&
								intent.getBooleanExtra(
										"com.CyleRia.Elissa.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
												false));
				
				// Checked before any resources are read, so a CANCEL that came in earlier skips
				// the expansion entirely.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					
					broadcastError(null, initialPlaylist.getId());
					return;
				}
				else if (initialPlaylist != null) {
      // Do the expansion.
  					resources = getResources();
					if (resources != null) {
						expander = new PlaylistBuilder(initialPlaylist.getId(), initialPlaylist.getName());
       if (expander != null) {
						String[] fileNames = resources.getStringArray(fileNamesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descriptions = resources.getStringArray(descriptionsResId);
						String[] trackTypes = resources.getStringArray(trackTypesResId);
						
						// The result keeps the initial id, name, settings and tracks, then appends
						// the tracks described by the four resource arrays.
						playlist = expander.withSettings(initialPlaylist.getSettings()).
								withTracks(initialPlaylist.getTracks()).
								addTracks(fileNames, titles, descriptions, trackTypes).
								build();
       }
					}
				}
				
				// A builder cancelled from onStartCommand during the build is reported as
				// CANCELLED_EXPANDING, ahead of any result it returned.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					
					broadcastError(null, playlistId);
				}
				else if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, playlistId);
				}
				else {
					setStatus(PlaylistStatus.EXPANDED);
					
					if (playlist != null) {
						broadcastPlaylistExpanded(playlist);
					}
					
					// Runs after the EXPANDED broadcast, so receivers learn of the expansion
					// before the save status and its own broadcast follow.
					if (doSave)
						savePlaylist(playlist, saveFileName);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				
				broadcastError(null, null);
			}
		}
		else if ("com.CyleRia.Elissa.Audio137600.PlaylistManager.action.SAVE".equals(action)) {
			// Saves whatever currentPlaylist holds at this moment; a null playlist or an empty
			// name ends in ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			
			final Playlist initialPlaylist = currentPlaylist;
			final String fileName = 
					intent.getStringExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME");
			
			savePlaylist(initialPlaylist, fileName);
		}
		else if ("com.CyleRia.Elissa.Audio137600.PlaylistManager.action.CANCEL".equals(action)) {
			// Cancellation is handled in onStartCommand().
		}
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL reaches the store and
	 * builder while an earlier intent is still being handled.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.CyleRia.Elissa.Audio137600.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				
				if (playlistFile != null)
					playlistFile.state = TaskState.CANCELLED;
				
				if (expander != null)
					expander.cancel();
				
				stopSelf();
			}
		}
		
		// The CANCEL intent is still queued here; onHandleIntent receives it later and does
		// nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	
 /**
  * Returns a playlist only when the store loaded without failing or being cancelled and its
  * timestamp is within maxAgeMillis; every other path returns null and leaves the matching status.
  * The store is kept in playlistFile so onStartCommand and onDestroy can cancel it.
  */
 private Playlist loadPlaylist(final String fileName, final long maxAgeMillis) {
  Playlist playlist = null;
 
  playlistFile = new PlaylistStore();
  
  if (playlistFile != null) {
   try {
    // Taken before load, so the time spent loading does not add to the measured age.
    final long now = System.currentTimeMillis();
    
    playlistFile.load(this, fileName);
    if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
     final long age = (now - playlistFile.timestamp);
   
     // With maxAgeMillis 86400000 and a timestamp 90000000 ms before now, the age exceeds the
     // limit and the status is STALE; a timestamp later than now gives a negative age and is also
     // STALE.
     if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) 
      setStatus(PlaylistStatus.STALE);
     else { 
      playlist = playlistFile.getPlaylist(this);
     
      setStatus(PlaylistStatus.FRESH);
     }
    }
    else if (playlistFile.isFailed())
     setStatus(PlaylistStatus.ERROR_LOADING);
   
   } catch (FileNotFoundException e) {
    
    // A missing file gets its own NOT_FOUND status instead of ERROR_LOADING; this catch must stay
    // ahead of the IOException one, of which it is a subclass.
    setStatus(PlaylistStatus.NOT_FOUND);
    
   } catch (IOException e) {
    e.printStackTrace();
    
    setStatus(PlaylistStatus.ERROR_LOADING);
   }
  }
 
  return playlist;
 }
	
	/**
	 * Writes the playlist through a new PlaylistStore, ending in SAVED plus a PLAYLIST_SAVED
	 * broadcast; a null playlist, a null or empty name, or an IOException falls through to
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			// Set again because the EXPAND path arrives here in EXPANDED, and onDestroy spares the
			// store only while the status is SAVING.
			setStatus(PlaylistStatus.SAVING);
			
			playlistFile = new PlaylistStore(playlist);
			
			if (playlistFile == null)
				return;
			
			try {
				playlistFile.save(this, fileName);
				
				setStatus(PlaylistStatus.SAVED);
				
				broadcastPlaylistSaved(fileName);
				
				return;
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		
		broadcastError(fileName, null);
	}
	
	/**
	 * commit writes synchronously, so the new status is stored before any broadcast that follows
	 * and receivers that call readStatus see it.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_KEY_STATUS, newStatus.name());
				
				editor.commit();
			}
		}
	}
	
	private void broadcastPlaylistSaved(String fileName) {
		final Intent localIntent = new Intent();
		
		localIntent.setAction("com.CyleRia.Elissa.Audio137600.PlaylistManager.broadcast.PLAYLIST_SAVED");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", fileName);
		
		sendBroadcast(localIntent);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlistExpanded) {
		final Intent localIntent = new Intent();
		
		localIntent.setAction("com.CyleRia.Elissa.Audio137600.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
  // Set before sending so a receiver calling getCurrentPlaylist gets the expanded playlist; the
  // intent carries only its id.
  currentPlaylist = playlistExpanded;
		
		localIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.PLAYLIST_ID", 
				playlistExpanded.getId());
		
		sendBroadcast(localIntent);
	}

 private void broadcastPlaylistLoaded(final Playlist playlist, final String fileName) {
  final Intent localIntent = new Intent();
 
  localIntent.setAction("com.CyleRia.Elissa.Audio137600.PlaylistManager.broadcast.PLAYLIST_LOADED");
  localIntent.addCategory(Intent.CATEGORY_DEFAULT);
  // As with expansion, the playlist itself is published through currentPlaylist; the intent
  // carries only the file name.
  currentPlaylist = playlist;
  
  localIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", fileName);
  
  sendBroadcast(localIntent);
 }

	
	/**
	 * STATUS always carries the current status name; FILENAME and PLAYLIST_ID are added only when
	 * given, so receivers must allow either to be absent.
	 */
	private void broadcastError(String fileName, String playlistId) {
		final Intent errorIntent = new Intent();
		
		errorIntent.setAction("com.CyleRia.Elissa.Audio137600.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(
				"com.CyleRia.Elissa.PlaylistManager.extra.STATUS", 
				status.name());
		
		if (fileName != null)
			errorIntent.putExtra(
					"com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", 
					fileName);
		
		if (playlistId != null)
			errorIntent.putExtra(
					"com.CyleRia.Elissa.PlaylistManager.extra.PLAYLIST_ID", 
					playlistId);
		
		sendBroadcast(errorIntent);
	}
	
}
