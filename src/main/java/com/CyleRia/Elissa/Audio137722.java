/*
 * Shows one fixed playlist in a list and controls an AudioService by sending it start intents,
 * while three broadcast receivers feed service and playlist-manager events back into this
 * activity's fields and views. The playlist is either built at once from resource arrays or, when
 * Playlist.isExpandable says so, loaded, expanded and saved by Audio137722_PlaylistManager, which
 * hands it over through its static current playlist. Play, skip, mode and context-menu actions
 * update the local Playlist and pass it to the service before sending an action. onStart binds the
 * service and registers the receivers; onStop saves, unbinds and unregisters.
 */
package com.CyleRia.Elissa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Shows the tracks of a playlist and controls their playback.
 */

public class Audio137722 extends SherlockListActivity implements View.OnClickListener {

	private static boolean sFirstRunFlag = true;

	/**
	 * Static, so one checker is shared by every instance of this activity; onCreate asks it
	 * whether the action bar uses home-as-up.
	 */
	private static HomeAsUpChecker actionBarThemer = new HomeAsUpChecker();

	// set when playback should start once the playlist is bound and the service is stopped, or paused
	// on another playlist
	boolean pendingInitialSeek;

	// playlist is downloadable
	private boolean playlistExpandable;
	// refresh action item needs to be added to the Action Bar
	private boolean needRefreshAction;
	// set when the refresh progress should be shown as soon as the action item is ready
	private boolean progressPending;

	/**
	 * Playlist shown in the list; the playlist-manager receiver replaces it wholesale, and
	 * playTrackAt, onClick and updateServicePlaylist hand it to the service.
	 */
	Playlist playlist;
	/**
	 * Content of the track info dialog, inflated once in onCreateDialog, filled in
	 * onPrepareDialog, and read for its scroll position in onSaveInstanceState.
	 */
	private View trackInfoView;

	/**
	 * Dialog ids for showDialog; onCreateDialog builds each dialog once per id and onPrepareDialog
	 * refills it each time it is shown.
	 */
	private static final int REQUEST_ABOUT = 0;
	private static final int REQUEST_TRACK_INFO = 2;
	private static final int REQUEST_LOADING_TRACK_INFO = 3;

	/**
	 * Bundle keys written in onSaveInstanceState and read in onCreate or onRestoreInstanceState;
	 * each key must stay paired with the same field on both sides, or the value comes back as
	 * null, false or 0.
	 */
	private static final String SAVE_KEY_GETTING_TRACK_INFO_ITEM = "GettingTrackInfo";
	private static final String SAVE_KEY_LAST_BAD_HTML = "LastBad7Html";
	private static final String SAVE_KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String SAVE_KEY_TRACK_INFO_TITLE_TEXT = "TrackInfoTitle";
	private static final String SAVE_KEY_TRACK_INFO_ALBUM_TEXT = "TrackInfoAlbum";
	private static final String SAVE_KEY_TRACK_INFO_ARTIST_TEXT = "TrackInfoArtist";
	private static final String SAVE_KEY_TRACK_INFO_YEAR_TEXT = "TrackInfoYear";
	private static final String SAVE_KEY_TRACK_INFO_SHOUTCAST_TEXT = "TrackInfoShoutcast";
	private static final String SAVE_KEY_TRACK_INFO_DESCRIPTION_TEXT = "TrackInfoDescription";
	private static final String SAVE_KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String SAVE_KEY_START_PROGRESS_OBTAINING_PLAYLIST = "StartProgressWhenActionReady";
	private static final String SAVE_KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String SAVE_KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String SAVE_KEY_LIST_STATE = "listState";
	private static final String SAVE_KEY_STATUS_TEXT = "StatusText";

	/**
	 * Preferences file for the shuffle and repeat modes; it is separate from getPreferences, which
	 * holds the list position and player state written by savePlaybackState.
	 */
	private static final String PREFS_NAME = "com.CyleRia.Elissa.AudioActivity";
	private static final String PREF_KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREF_KEY_REPEAT_MODE = "REPEAT_MODE";

	/**
	 * The same file name goes with the load, expand and save requests, so all three act on one
	 * saved playlist.
	 */
	private static final String PLAYLIST_FILE_NAME = "Audio137722_playlist.json";

	// scroll position of the track info dialog
	int trackInfoScrollY;
	/**
	 * Texts for the track info dialog, filled by showTrackInfo, carried across recreation through
	 * the bundle, and shown by onPrepareDialog only when non-empty.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	// kept so getting the track data can be cancelled if necessary
	AudioItem infoItem;
	/**
	 * Metadata task started in onPrepareDialog; onTrackInfoLoaded clears it and onDestroy cancels
	 * it.
	 */
	CancellableTask infoTask;
	// prevents re-requesting the HTML for a page already known to have no metadata
	volatile String lastBadHtml;

	/**
	 * Refresh action item, set only while onCreateOptionsMenu keeps the refresh entry; while it is
	 * null, showRefreshSpinner defers through progressPending.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Receivers created and registered in onStart, unregistered and nulled in onStop; the null
	 * checks keep each from being registered twice.
	 */
	private Audio137722$SetRingtoneReceiver ringtoneReceiver;
	private Audio137722$AudioServiceReceiver audioReceiver;
	private Audio137722$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Cancelled with interruption and dropped in onStop.
	 */
	private CacheRefreshTask2 pendingTask;

	/**
	 * Added to a list position to get the playlist index in onListItemClick and in both context
	 * menu methods.
	 */
	private int listOffset;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume, then
	 * dropped.
	 */
	private Parcelable listState;
	boolean showingTrackInfo;

	AudioService audioService;
	/**
	 * Last text passed to setTrackTitle; the receivers compare it with the no-track string, and it
	 * is saved and restored with the instance state.
	 */
	String statusText;
	boolean cacheServiceBound;

	/**
	 * -1 means not yet read; onCreate reads the theme once and later calls reuse it.
	 */
	int themeId = -1;

	private StreamType streamType = StreamType.STREAM;

	/**
	 * One Toast reused by showToast, so quick repeated mode changes replace the message instead of
	 * queueing new toasts.
	 */
	private Toast toast = null;

	/**
	 * Together with bindPending this gates binding: onStart binds only when both are false,
	 * playTrackAt binds when not bound, and onStop unbinds when either is true, then clears both.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;

	/**
	 * Feature switches: each one both decides whether its context menu entry is added and blocks
	 * the matching action in onContextItemSelected.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;

	/**
	 * shareEnabled covers the context menu share; shareMenuEnabled decides whether
	 * onCreateOptionsMenu wires the share action provider or removes the share item.
	 */
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Created with the activity, so it posts to the looper of the thread that constructs the
	 * activity; used to deliver track info results and errors.
	 */
	private final Handler handler = new Handler();

	boolean blinkOn = false;
	/**
	 * Display rotation read at the end of onCreate; -1 until then or when no display is returned.
	 */
	private int displayRotation = -1;

	/**
	 * The one connection passed to every bindService and unbindService call for the audio service.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnection2(this);

	private ImageView backgroundImage;

	private ImageButton playButton;
	private ImageButton pauseButton;

	TextView currentTimeView;
	private TextView totalTimeView;

	private TextView trackTitleView;
	SeekBar seekBar;
	CancellableTask trackInfoLoader;

	private ServiceConnection cacheConnection = new CacheServiceConnection3(this);
	AudioCacheService cacheService;

	/**
	 * The timer receives a VisibilityToggleTask and is switched by startTimeBlink and
	 * stopTimeBlink; progressUpdater is posted on the seek bar one second after
	 * refreshPlaybackControls finds the service playing.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new VisibilityToggleTask(this));
	Runnable progressUpdater = new ProgressUpdater(this);

	/**
	 * Constructs the text to share for an audio item.
	 * 
	 * @param item
	 *           audio item
	 * @return text that describes the audio
	 */
	private String buildNowPlayingText(AudioItem item) {
		// Stays empty when the item is null or has neither title nor URI; the listening_to format
		// at the end is applied in every case.
		String nowText = "";
		if (item != null) {
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				String s1 = item.getArtist();
				String s2 = item.getAlbum();
				String s3 = item.getYear();
				// Each of these three flags is true when its field holds text.
				boolean artistEmpty = (s1 != null) && (s1.length() > 0);
				boolean albumEmpty = (s2 != null) && (s2.length() > 0);
				boolean yearEmpty = (s3 != null) && (s3.length() > 0);
				// Fields join inside parentheses with ", " in artist, album, year order, skipping
				// empty ones: title Song, artist A, no album, year Y gives "Song (A, Y)"; all
				// three empty leaves "Song".
				if (artistEmpty || albumEmpty || yearEmpty) {
					title = title + " (";
					if (artistEmpty) {
						title = title + s1;

						if (albumEmpty) title = title + ", " + s2;
						if (yearEmpty) title = title + ", " + s3;
					}
					else if (albumEmpty) {
						title = title + s2;
						if (yearEmpty) {
							title = title + ", " + s3;
						}
					}
					else if (yearEmpty) {
						title = title + s3;
					}
					title = title + ")";
				}
				// When the item asks for its URI to be shared, the URI follows a space, e.g. "Song
				// (A) uri".
				if (item.shouldShareUri()) {
					if (title.length() > 0) title = title + " ";
					title = title + item.getUri();
				}
				nowText = title;
			}
			else {
				// Without a title the URI alone is used, if it is non-empty.
				title = item.getUri();
				if ((title != null) && (title.length() > 0)) {
					nowText = item.getUri();
				}
			}
		}
		String postingText = getString(R.string.listening_to, nowText);
		return postingText;
	}

	/**
	 * Sets audio item at the given index as the ringtone, notification sound, or alarm sound.
	 * 
	 * @param index
	 *           audio item index
	 * @param type
	 *           one of {@link RingtoneManager#TYPE_RINGTONE}, {@link RingtoneManager#TYPE_NOTIFICATION}, or
	 *           {@link RingtoneManager#TYPE_ALARM}
	 */
	private void setAsRingtone(int index, int type) {
		// Checks run in order: external storage mounted, playlist present, index valid, item not a
		// live stream, then the phone check for ringtones; each failure shows a long toast and
		// stops.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				boolean hasValidIndex = playlist.isValidIndex(index);
				if (hasValidIndex) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						String typeString = ringtoneTypeLabel(type);
						String msg = getString(R.string.unable_to_set_live_stream, typeString);
						Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
						toast.show();
					}
					else {
						// Only TYPE_RINGTONE depends on isPhoneIdle; notification and alarm sounds
						// pass regardless.
						boolean canSetRingtone = (isPhoneIdle()) || (type != RingtoneManager.TYPE_RINGTONE);
						if (canSetRingtone) {
							// SetRingtoneService does the work from the item, the playlist folder
							// and the type; its RINGTONE_SET and ERROR action names match the
							// filter registered in onStart.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
						else {
							Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG);
							toast.show();
						}
					}
				}
				else {
					Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG);
					toast.show();
				}
			}
			else {
				Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
				toast.show();
			}
		}
		else {
			String typeString = ringtoneTypeLabel(type);
			String msg = getString(R.string.unable_to_set_no_external_storage, typeString);
			Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Initiates parsing and loading of a saved playlist file
	 * 
	 * @param maxAgeMillis
	 *           the maximum age a parse-able playlist file can be without parsing a fresh list from
	 *           resources
	 */
	private void loadPlaylistFile(long maxAgeMillis) {
		// Replies with the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED actions are handled by
		// Audio137722$PlaylistManagerReceiver, where NOT_LOADED leads to expandPlaylist.
		Intent intent = new Intent("com.CyleRia.Elissa.Audio137722.PlaylistManager.action.LOAD", null, this,
				Audio137722_PlaylistManager.class);
		intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
		intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Adapts the current playlist to a view adapter
	 * 
	 * @param list
	 */
	void bindPlaylistAdapter(ListView list) {
		if (list != null) {
			// The first call creates the adapter; later calls require the existing adapter to be a
			// PlaylistAdapter and only swap in the current playlist.
			ListAdapter currentAdapter = getListAdapter();
			if (currentAdapter == null) {
				PlaylistAdapter audioAdapter = new PlaylistAdapter(this, playlist,
					R.layout.audio_list_row_audio137722);
				setListAdapter(audioAdapter);
			}
			else {
				PlaylistAdapter audioAdapter = (PlaylistAdapter) currentAdapter;
				if (audioAdapter != null) {
					audioAdapter.setPlaylist(playlist);
				}
			}
			// Reads the row and pixel offset that savePlaybackState wrote to the activity's own
			// preferences, defaulting to row 0 at offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				// Restore previous view (row and offset) of list
				ListView netList = getListView();
				netList.setSelectionFromTop(listIndex, listTop);
			}
			// start playing if the service is stopped, or paused on another playlist
			if ((this.pendingInitialSeek) && (this.playlist != null) && (this.audioService != null)) {
				// A paused service on this same playlist is left untouched; the flag is cleared
				// after this one attempt whatever happened, so a later bind does not start
				// playback again.
				boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				if (this.audioService.isStopped()) {
					playTrackAt(0);
				}
				else if ((this.audioService.isPaused()) && (!samePlaylist)) {
					playTrackAt(0);
				}
				this.pendingInitialSeek = false;
			}
		}
	}

	/**
	 * Stores the track information shown in the track info dialog.
	 * 
	 * @param item
	 *           the item
	 * @param loadedTrack
	 *           stream metadata, or {@link LoadedTrack#empty()} if none
	 */
	void showTrackInfo(AudioItem item, LoadedTrack loadedTrack) {
		// LoadedTrack.empty() is compared by reference, so only that shared instance counts as no
		// metadata.
		if ((loadedTrack != null) && (loadedTrack != LoadedTrack.empty())) {
			String separator = System.getProperty("line.separator");
			String titleString = "";
			// With a song title the dialog title becomes the item title, two line separators and
			// the song: "Radio" and "Tune" give "Radio", a blank line, then "Tune".
			if (loadedTrack.getSongTitle().length() > 0) {
				titleString = item.getTitle() + separator + separator + loadedTrack.getSongTitle();
			}
			else {
				titleString = item.getTitle();
			}
			this.trackInfoTitle = titleString;
			StringBuilder shoutcastBuilder = new StringBuilder();
			// Any non-zero status counts as online. The text has five lines joined by the line
			// separator, none after the last: status, current and unique listeners, peak, maximum
			// and bit rate.
			boolean isOnline = loadedTrack.getStatus() != 0;
			String onlineString;
			if (isOnline) {
				onlineString = getString(R.string.metadata_status_online);
			}
			else {
				onlineString = getString(R.string.metadata_status_offline);
			}
			shoutcastBuilder.append(onlineString);
			shoutcastBuilder.append(separator);
			int currentCount = loadedTrack.getCurrentListeners();
			int listenerLimit = loadedTrack.getUniqueListeners();
			String currentListenerString = getString(R.string.metadata_current_listeners, new Object[] {
			        Integer.valueOf(currentCount), Integer.valueOf(listenerLimit) });
			shoutcastBuilder.append(currentListenerString);
			shoutcastBuilder.append(separator);
			int peakCount = loadedTrack.getPeakListeners();
			String peakString = getString(R.string.metadata_peak_listeners, new Object[] { Integer
			        .valueOf(peakCount) });
			shoutcastBuilder.append(peakString);
			shoutcastBuilder.append(separator);
			int maxCount = loadedTrack.getMaxListeners();
			String maxString = getString(R.string.metadata_max_listeners, new Object[] { Integer
			        .valueOf(maxCount) });
			shoutcastBuilder.append(maxString);
			shoutcastBuilder.append(separator);
			int bitRate = loadedTrack.getBitrate();
			String bitRateString = getString(R.string.metadata_bitrate,
				new Object[] { Integer.valueOf(bitRate) });
			shoutcastBuilder.append(bitRateString);
			this.trackInfoShoutcast = shoutcastBuilder.toString();
		}
		else {
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides those three
		// sections for any track shown through this method; the description comes from the item.
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending track info request and posts the result to the main thread.
	 * 
	 * @param item
	 * @param loadedTrack
	 */
	void onTrackInfoLoaded(AudioItem item, LoadedTrack loadedTrack) {
		// Clearing the item first means onSaveInstanceState no longer saves it, so a recreated
		// activity does not reopen the loading dialog for a finished fetch.
		this.infoTask = null;
		this.infoItem = null;
		if (this.handler != null) {
			this.handler.post(new PlayTrackRunnableAlt(this, item, loadedTrack));
		}
	}

	/**
	 * Updates the shuffle mode indicator from the playlist.
	 * 
	 * @param mode
	 */
	private void updateShuffleIcon(PlaylistMode mode) {
		// A missing indicator view makes this a no-op.
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// Only SHUFFLE shows the on icon; SEQUENTIAL and any other mode show the off icon.
			switch (mode) {
				case SEQUENTIAL: {
					Drawable inactiveShuffleIcon = getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off);
					shuffleIndicator.setImageDrawable(inactiveShuffleIcon);
				}
					break;
				case SHUFFLE: {
					Drawable activeShuffleIcon = getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on);
					shuffleIndicator.setImageDrawable(activeShuffleIcon);
				}
					break;
				default: {
					Drawable inactiveShuffleIcon = getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off);
					shuffleIndicator.setImageDrawable(inactiveShuffleIcon);
				}
			}
		}
	}

	/**
	 * Sets the playlist mode in all of my playlists and saves the mode for use as a default the next time this activity is
	 * started.
	 * 
	 * @param mode
	 *           is typically {@link PlaylistMode#SEQUENTIAL SEQUENTIAL} or {@link PlaylistMode#SHUFFLE SHUFFLE}
	 * @param onText
	 *           is a Toast to display when the mode is applied, or null of none
	 */
	private void applyPlaylistMode(PlaylistMode mode, String onText) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			// Shuffling runs on every switch to SHUFFLE, even when the list is already in shuffle
			// mode.
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			// The service's list gets the new mode in every case but is reshuffled only when there
			// is no local list or hasSameOrder reports that the two orders differ.
			if ((mode == PlaylistMode.SHUFFLE)
					&& ((playlist == null) || (!servicePlaylist.hasSameOrder(playlist)))) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIcon(mode);

		// save the user's choice as the default setting for the next time I start up
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Written with commit, which saves synchronously, so loadPlaylistMode and the next
		// onCreate read the new mode.
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				String s = mode.name();
				editor.putString(PREF_KEY_PLAYLIST_MODE, s);
				editor.commit();
			}

		}

		// Menu-driven calls pass null and show no toast.
		if ((onText != null) && (onText.length() > 0)) {
			showToast(onText);
		}
	}

	/**
	 * Updates the repeat mode indicator from the playlist.
	 * 
	 * @param mode
	 *           the mode
	 */
	private void updateRepeatIcon(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			// ONE_TRACK and ALL_TRACKS each have their own icon; OFF and any other mode show the
			// off icon.
			switch (mode) {
				case OFF: {
					Drawable inactiveRepeatIcon = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off);
					repeatIndicator.setImageDrawable(inactiveRepeatIcon);
				}
					break;
				case ONE_TRACK: {
					Drawable activeRepeatIcon = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one);
					repeatIndicator.setImageDrawable(activeRepeatIcon);
				}
					break;
				case ALL_TRACKS: {
					Drawable activeRepeatIcon = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all);
					repeatIndicator.setImageDrawable(activeRepeatIcon);
				}
					break;
				default: {
					Drawable inactiveRepeatIcon = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off);
					repeatIndicator.setImageDrawable(inactiveRepeatIcon);
				}
			}
		}
	}

	/**
	 * Sets the repeat mode in the service and in the currently loaded playlist and saves the mode for use as a default the
	 * next time this activity is started.
	 * 
	 * @param mode
	 *           is a value of {@link RepeatMode }
	 * @param onText
	 *           is a Toast to display when the mode is applied, or null of none
	 */
	private void applyRepeatMode(RepeatMode mode, String onText) {
		// The mode goes to the service whatever playlist it holds, and to the local playlist if
		// one is loaded.
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_KEY_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if ((onText != null) && (onText.length() > 0)) {
			showToast(onText);
		}
	}

	/**
	 * Updates both mode indicators from the saved modes.
	 */
	void updateModeIndicators() {
		// Reads the saved preferences rather than the playlist fields, so the icons show the
		// persisted modes.
		updateShuffleIcon(loadPlaylistMode());
		updateRepeatIcon(loadRepeatMode());
	}

	/**
	 * Sets visibility of playback controls
	 * 
	 * @param playing
	 *           {@code true} of playing or appears to be
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean playVisible = true;
		// The pause button shows only when playing is true and the service holds this playlist; in
		// every other case play shows, so playback of another playlist still leaves play visible
		// here.
		if ((playing) && (isPlayingThisPlaylist())) {
			playVisible = false;
		}
		// Buttons are looked up on first use and cached in their fields.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playVisible == false) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playVisible == false) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Indicates whether the audio at the given URI has a cached file.
	 * 
	 * @param uri
	 * @return {@code true} if the cache service knows a file for it that exists
	 */
	boolean isCached(String uri) {
		// False for a missing cache service or a null or empty URI; otherwise true only when a
		// file exists on disk at the path the cache service gives for the URI.
		return (this.cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(this.cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Indicates whether the string is different from the last one found to have no metadata
	 * 
	 * @param newHtml
	 * @return {@code true} if I've not yet seen this string
	 */
	boolean isDifferentFromLastHtml(String newHtml) {
		// Returns true when newHtml is non-null and not equal to lastBadHtml; null input gives
		// false, and while lastBadHtml is null every non-null string counts as new.
		boolean recentlySeen = false;
		boolean hasContent = newHtml != null;
		if (hasContent) {
			boolean wasLast = newHtml.equals(lastBadHtml);
			recentlySeen = !wasLast;
		}
		return recentlySeen;
	}

	/**
	 * @param index
	 */
	void playTrackAt(int index) {
		if (this.playlist != null) {
			// The local cursor moves before the row is read, so the list and the playlist handed
			// to the service agree on the current track.
			this.playlist.setCurrentIndex(index);
		}
		ListAdapter listAdapter = getListAdapter();
		// Needs a bound list adapter and an index valid for it; the item comes from the adapter,
		// not from the playlist.
		AudioItem item = (AudioItem) listAdapter.getItem(index);
		if ((item != null) && (this.audioService != null)) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.applyPlaylist();
			// Auto-resume is turned off before the play intent, which carries the index as
			// TRACK_INDEX.
			this.audioService.setAutoResume(false);
			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.CyleRia.Elissa.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the cached title view makes refreshPlaybackControls look it up again and
			// reset the title from the service's now-playing text when the service has a track.
			this.trackTitleView = null;
			// Without a binding yet, the same intent is used to bind and bindPending keeps onStart
			// from binding again; once bound, the controls refresh at once.
			if (!this.serviceBound) {
				this.bindPending = true;
				bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				refreshPlaybackControls();
			}
		}
	}

	/**
	 * Hands the given playlist to the service, keeping the service's current track selected in it.
	 * 
	 * @param newPlaylist
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		// Does nothing without a service or a new playlist.
		if ((this.audioService != null) && (newPlaylist != null)) {
			Playlist playerPlaylist = this.audioService.getPlaylist();
			if (playerPlaylist != null) {
				Playlist.checkState();
				// When the service's playlist is not identical to the current one and is a
				// different playlist altogether, the method returns early and the service keeps
				// its own list.
				if (!playerPlaylist.isIdentical(this.playlist)) {
					if (!playerPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Keeps the service's track: the service list's current index is used when
					// that entry still matches the service's current item; otherwise the new list
					// is searched for the item, then for its URI, giving -1 when absent. Example:
					// index 3 holds something other than the playing item, which sits at 5 in the
					// new list, so 5 is used.
					int currentIndex = playerPlaylist.getCurrentIndex();
					if ((currentIndex == -1)
							|| (!AudioItem.isSameItem(playerPlaylist.getItem(currentIndex),
								this.audioService.getCurrentItem()))) {
						AudioItem serviceItem = this.audioService.getCurrentItem();
						if (serviceItem != null) {
							currentIndex = newPlaylist.indexOf(serviceItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(serviceItem.getUri());
							}
						}
						else {
							currentIndex = -1;
						}
					}
					// An index that is not valid for the new list leaves the list's own current
					// index unchanged.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The service's player state is copied into the new list before it is handed over.
				newPlaylist.setPlayerState(this.audioService.getState());
			}
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.applyPlaylist();
		}
	}

	/**
	 * Reuses or creates a Toast view to display a message.
	 * 
	 * @param msg
	 */
	private void showToast(String msg) {
		// Null or empty messages are ignored.
		if ((msg != null) && (msg.length() > 0)) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(msg);
				this.toast.show();
			}
		}
	}

	/**
	 * Gets text describing a ringtone type.
	 * 
	 * @param type
	 * @return the string representing the type
	 */
	private String ringtoneTypeLabel(int type) {
		String description;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				description = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				description = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				description = getString(R.string.alarm_sound);
				break;
			default:
				// Any other type throws IllegalArgumentException; setAsRingtone is only reached
				// from onContextItemSelected with the three RingtoneManager constants.
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return description;
	}

	/**
	 * Sets the total time label.
	 * 
	 * @param total
	 *           formated duration string
	 */
	private void setTotalTimeText(String total) {
		if (this.totalTimeView == null) {
			this.totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (this.totalTimeView != null) {
			this.totalTimeView.setText(total);
		}
	}

	/**
	 * Sets the current time label.
	 * 
	 * @param current
	 *           formated duration string
	 */
	final void setCurrentTimeText(String current) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (this.currentTimeView != null) {
			this.currentTimeView.setText(current);
		}
	}

	/**
	 * Stops the progress timer and shows the current time label.
	 */
	void stopTimeBlink() {
		// Without the time view, the timer is not stopped either.
		if ((this.progressTimer != null) && (this.currentTimeView != null)) {
			this.progressTimer.stopBlinking();
			this.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the progress timer.
	 */
	void startTimeBlink() {
		// Unlike stopTimeBlink, this does not depend on the time view being found.
		if (this.progressTimer != null) {
			this.progressTimer.startBlinking();
		}
	}

	/**
	 * Moves the seek bar and the current time label back to the start.
	 */
	void resetSeekBar() {
		// Looks the seek bar up again when onStop has cleared it.
		if (this.seekBar == null) {
			this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Sends the downloadable tracks to the playlist manager for expansion.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CyleRia.Elissa.Audio137722.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio137722_PlaylistManager.class);
		// The new playlist carries only the name, modes and owner class, and is published as the
		// manager's current playlist before the request starts; the tracks come from the resource
		// arrays sent as extras.
		PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
		PlaylistMode playlistMode = loadPlaylistMode();
		RepeatMode repeatMode = loadRepeatMode();
		String tag = this.getClass().getName();
		String folder = "Audio137722/playlist_597898_499528_137722";
		Playlist deportedPlaylist = new PlaylistBuilder(this).setName(folder).setLoadMode(loadMode)
				.setPlaylistMode(playlistMode).setRepeatMode(repeatMode).setOwnerClass(tag).build();
		if (deportedPlaylist != null) {
			Audio137722_PlaylistManager.setCurrentPlaylist(deportedPlaylist);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio137722_track_files);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio137722_track_titles);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio137722_track_descriptions);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio137722_track_types);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
			// Asks the manager to write PLAYLIST_FILE_NAME after expanding; the receiver's
			// PLAYLIST_EXPANDED branch makes no save call of its own.
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The receiver hides the spinner again on PLAYLIST_EXPANDED or an ERROR_EXPANDING
			// status, and onStop hides it too.
			showRefreshSpinner();
		}
		else {
			// If building fails, the current playlist is rebound as it is.
			Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
			toast.show();
			bindPlaylistAdapter(getListView());
		}
	}

	/**
	 * Sets the text of the track title in the control section of the view.
	 * 
	 * @param title
	 *           the title
	 */
	final void setTrackTitle(String title) {
		// statusText changes even when the view is missing, so the receivers' comparisons and the
		// saved state follow the last requested title.
		this.statusText = title;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(title);
		}
	}

	/**
	 * @return the saved repeat mode
	 */
	final RepeatMode loadRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			// The stored name goes through RepeatMode.valueOf, which throws on a string that is
			// not a constant name. The fallbacks below run only when getSharedPreferences returned
			// null: the playlist's mode, then the service's, then OFF.
			String s = prefs.getString(PREF_KEY_REPEAT_MODE, RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(s);
		}
		if (mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.getRepeatMode();
			}
			else if (this.audioService != null) {
				mode = this.audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * @return the saved playlist mode
	 */
	final PlaylistMode loadPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			// Same scheme as loadRepeatMode, with SEQUENTIAL as both the stored default and the
			// last fallback.
			String s = prefs.getString(PREF_KEY_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name());
			mode = PlaylistMode.valueOf(s);
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (this.audioService != null) {
				mode = this.audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Saves the list position and the playlist state.
	 */
	private void savePlaybackState() {
		// save position in list
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// Pixel offset of the first visible row, 0 when the list has no children; row 12 scrolled
		// 30 pixels up stores 12 and -30, which bindPlaylistAdapter restores with
		// setSelectionFromTop.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", index);
				edit.putInt("listTop", top);
				// Player state and current track are stored only when a playlist exists.
				if (playlist != null) {
					String stateString = playlist.getPlayerState().name();
					edit.putString("playerState", stateString);
					int currentIndex = playlist.getCurrentIndex();
					edit.putInt("currentTrack", currentIndex);
				}
				edit.commit();
			}
		}
	}

	/**
	 * Gets an indication as to whether the current media player has started this playlist
	 * 
	 * @return
	 *         {@code true} if the current playlist is the same as the one last passed to the service
	 */
	final boolean isPlayingThisPlaylist() {
		// False when either the service or the local playlist is missing; otherwise isSamePlaylist
		// decides.
		boolean is = false;
		if (this.audioService != null) {
			if (this.playlist != null) {
				Playlist servicePlaylist = this.audioService.getPlaylist();
				is = this.playlist.isSamePlaylist(servicePlaylist);
			}
		}
		return is;
	}

	// true unless the device is known to have no phone
	private boolean isPhoneIdle() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * @return an intent sharing what is playing
	 */
	private Intent buildShareIntent() {
		String postingText = "";
		// Text priority: the service's now-playing text when it has a track, else the playlist's
		// current item, and the app name when the text is still empty.
		if ((this.audioService != null) && (this.audioService.hasTrack())) {
			String title = this.audioService.getNowPlayingText();
			String noSong = getString(R.string.no_track);
			// The no-track placeholder is never shared as a title.
			if ((title != null) && (title.length() > 0) && (!title.equals(noSong))) {
				postingText = getString(R.string.listening_to, title);
			}
			AudioItem item = this.audioService.getCurrentItem();
			// The URI follows a space when there is already text.
			if ((item != null) && (item.shouldShareUri())) {
				if (postingText.length() > 0) {
					postingText = postingText + " ";
				}
				postingText = postingText + item.getUri();
			}
		}
		else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
			AudioItem item = this.playlist.getCurrentItem();
			postingText = buildNowPlayingText(item);
		}
		if (postingText.length() == 0) {
			postingText = getString(R.string.listening_to,
				new Object[] { ActionBarHelper.getAppName(this, this.themeId) });
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, postingText);
		return shareIntent;
	}

	/**
	 * Shows the progress spinner in the refresh action, or remembers to do so once it exists.
	 */
	private void showRefreshSpinner() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// progressPending records a request made before the menu exists; onCreateOptionsMenu
			// replays it and onSaveInstanceState keeps it across recreation.
			this.progressPending = false;
		}
		else {
			this.progressPending = true;
		}
	}

	/**
	 * Stops displaying the progress spinner, if necessary.
	 */
	final void hideRefreshSpinner() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		// Clears the pending request too, so a later menu creation does not bring the spinner
		// back.
		this.progressPending = false;
	}

	/**
	 * Binds controls to the state of the audio service.
	 */
	final void refreshPlaybackControls() {
		// Looks the seek bar up on every call, since onStop nulls it.
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			boolean isPlayingThisPlaylist = isPlayingThisPlaylist();
			// The seek bar is enabled only while the service holds this playlist; otherwise it is
			// disabled and nothing else here changes.
			if (this.audioService != null && isPlayingThisPlaylist) {
				this.seekBar.setEnabled(true);
				boolean mediaPrepared = this.audioService.hasTrack();
				if (mediaPrepared) {
					// The maximum is the service's duration, so positions from POSITION_CHANGED
					// broadcasts share its units.
					int duration = this.audioService.getDuration();
					this.seekBar.setMax(duration);
					if (this.trackTitleView == null) {
						String title = this.audioService.getNowPlayingText();
						setTrackTitle(title);
					}
					int currentPosition = this.audioService.getPosition();
					// A position or duration of -1 is shown as 0:00.
					if (currentPosition != -1) {
						this.seekBar.setProgress(currentPosition);
						String current = TimeFormatter.format(currentPosition);
						setCurrentTimeText(current);
					}
					else {
						this.seekBar.setProgress(0);
						String current = "0:00";
						setCurrentTimeText(current);
					}
					duration = this.audioService.getDuration();
					String total;
					if (duration != -1) {
						total = TimeFormatter.format(duration);
					}
					else {
						total = "0:00";
					}
					setTotalTimeText(total);
					boolean isPlaying = this.audioService.isPlaying();
					// progressUpdater runs one second later, and only while playing; each such
					// call posts it again.
					if (isPlaying) {
						SeekBar intermedialetSeekBar = this.seekBar;
						intermedialetSeekBar.postDelayed(this.progressUpdater, 1000L);
					}
				}
				else {
					this.seekBar.setProgress(0);
				}
				// A new seek bar listener replaces the previous one on every refresh.
				this.seekBar.setOnSeekBarChangeListener(new AudioSeekBarListener(this));
				boolean playing = this.audioService.isPlaying();
				updatePlayPauseButtons(playing);
			}
			else {
				this.seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * sends current playlist for saving
	 */
	final void savePlaylistFile() {
		Intent playlistIntent = new Intent("com.CyleRia.Elissa.Audio137722.PlaylistManager.action.SAVE", null, this,
				Audio137722_PlaylistManager.class);
		playlistIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
		// the manager saves the playlist handed to it here
		Audio137722_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(playlistIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper is told before the default back handling runs.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				// Play hands the whole playlist to the service and starts at the playlist's
				// current index, 0 only when there is no playlist; PLAYER_TYPE is 0, as in
				// onStart.
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.applyPlaylist();
					Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this,
							this.audioService.getClass());
					int playItem = 0;
					if (this.playlist != null) {
						playItem = this.playlist.getCurrentIndex();
					}
					playIntent.putExtra("com.CyleRia.Elissa.extra.TRACK_INDEX", playItem);
					playIntent.putExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			}
			else if (id == R.id.pause) {
				// Pause and stop only forward the service's own action intents, and only while a
				// service is bound.
				if (this.audioService != null) {
					Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this,
							this.audioService.getClass());
					startService(pauseIntent);
				}
			}
			else if (id == R.id.stop) {
				if (this.audioService != null) {
					Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this,
							this.audioService.getClass());
					startService(stopIntent);
				}
			}
			else if (id == R.id.prev) {
				// only send the skip to the service if this playlist is playing
				if (isPlayingThisPlaylist()) {
					Intent prevIntent = new Intent(this.audioService.getPreviousAction(), null, this,
							this.audioService.getClass());
					startService(prevIntent);
				}
				else if (this.playlist != null) {
					this.playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			}
			else if (id == R.id.next) {
				// only send the skip to the service if this playlist is playing
				if (isPlayingThisPlaylist()) {
					Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this,
							this.audioService.getClass());
					startService(nextIntent);
				}
				else if (this.playlist != null) {
					this.playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode currentMode = loadPlaylistMode();
				// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
				if (currentMode == PlaylistMode.SEQUENTIAL) {
					String onText = getString(R.string.audio_shuffle_is_on);
					applyPlaylistMode(PlaylistMode.SHUFFLE, onText);
				}
				else {
					String offText = getString(R.string.audio_shuffle_is_off);
					applyPlaylistMode(PlaylistMode.SEQUENTIAL, offText);
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				RepeatMode currentMode = loadRepeatMode();
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting the new mode.
				switch (currentMode) {
					case OFF: {
						String singleText = getString(R.string.repeating_current_song);
						applyRepeatMode(RepeatMode.ONE_TRACK, singleText);
					}
						break;
					case ONE_TRACK: {
						String allText = getString(R.string.repeating_all_songs);
						applyRepeatMode(RepeatMode.ALL_TRACKS, allText);
					}
						break;
					case ALL_TRACKS: {
						String offText = getString(R.string.repeat_is_off);
						applyRepeatMode(RepeatMode.OFF, offText);
					}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * @param item
	 * @return
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed;
		// The item id holds the list row and the group id the action; the row plus listOffset
		// gives the playlist index. An id of -1 goes straight to the superclass.
		int index = item.getItemId();
		if (index != -1) {
			index += this.listOffset;
			int parentID = item.getGroupId();
			switch (parentID) {
				// Groups 1 to 3 set the ringtone, notification and alarm sounds; each is reported
				// as handled even when its feature flag is off.
				case 1: {
					if (this.ringtoneEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					processed = true;
				}
					break;
				case 2: {
					if (this.notificationEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					processed = true;
				}
					break;
				case 3: {
					if (this.alarmEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					processed = true;
				}
					break;
				// Share builds a plain-text SEND intent for that row's item; buildNowPlayingText
				// already wraps the text in listening_to.
				case 4: {
					if (this.shareEnabled) {
						String postingText = "";
						Intent shareIntent = null;
						if (this.playlist != null) {
							AudioItem songItem = this.playlist.getItem(index);
							if (songItem != null) {
								postingText = buildNowPlayingText(songItem);
								if (postingText.length() == 0) {
									postingText = getString(R.string.listening_to, new Object[] { ActionBarHelper
											.getAppName(this, this.themeId) });
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra("android.intent.extra.TEXT", postingText);
							}
							else {
								Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG);
								toast.show();
							}
						}
						else {
							Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
							toast.show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					processed = true;
				}
					break;
				// Stores the item and opens the loading dialog; onPrepareDialog for that id then
				// starts the metadata fetch for infoItem.
				case 6: {
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if (audioItem != null) {
							audioItem.getSource().isLiveStream();
							this.infoItem = audioItem;
							showDialog(REQUEST_LOADING_TRACK_INFO);
						}
					}
					processed = true;
				}
					break;
				// Groups 11 and 12 queue a download of a cacheable, non-live item and differ only
				// in the last download argument or the AUTOPLAY extra; without a bound cache
				// service the request goes out as a DOWNLOAD intent.
				case 11: {
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
							// if cache service is connected, tell it to queue a download
							if (this.cacheService != null) {
								this.cacheService.download(audioItem.getUri(), false, true);
							}
							else {
								Intent downloadIntent = new Intent("com.CyleRia.Elissa.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.CyleRia.Elissa.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
					processed = true;
				}
					break;
				case 12: {
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
							if (this.cacheService != null) {
								this.cacheService.download(audioItem.getUri(), false, false);
							}
							else {
								Intent downloadIntent = new Intent("com.CyleRia.Elissa.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.CyleRia.Elissa.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					processed = true;
				}
					break;
				case 13: {
					// Cancelling needs a bound cache service; there is no intent path for it.
					if ((this.playlist != null) && (this.cacheService != null)) {
						AudioItem audioItem = this.playlist.getItem(index);
						if (audioItem != null) {
							this.cacheService.cancelDownload(audioItem.getUri());
						}
					}
					processed = true;
				}
					break;
				case 14: {
					// Groups 14 and 15 both start playback at the row.
					playTrackAt(index);
					processed = true;
				}
					break;
				case 15: {
					playTrackAt(index);
					processed = true;
				}
					break;
				case 16: {
					// Pause and stop act only when the service holds this playlist and the row is
					// its current track; auto-resume is turned off first.
					if ((this.audioService != null) && (this.playlist != null)
							&& this.playlist.isSamePlaylist(this.audioService.getPlaylist())
							&& this.playlist.isCurrentIndex(index)) {
						this.audioService.applyPlaylist();
						this.audioService.setAutoResume(false);
						Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this,
								this.audioService.getClass());
						startService(pauseIntent);
					}
					processed = true;
				}
					break;
				case 17: {
					if ((this.audioService != null) && (this.playlist != null)
							&& this.playlist.isSamePlaylist(this.audioService.getPlaylist())
							&& this.playlist.isCurrentIndex(index)) {
						this.audioService.applyPlaylist();
						this.audioService.setAutoResume(false);
						Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this,
								this.audioService.getClass());
						startService(stopIntent);
					}
					processed = true;
				}
					break;
				case 18: {
					// Resets the cache's saved progress for the row's URI to 0; when the row is
					// the current track of this playlist in the service, the service also seeks to
					// 0. The list redraws only if something was reset.
					if ((this.audioService != null) && (this.playlist != null)) {
						boolean reloadCache = false;
						boolean serviceRunning = this.playlist.isSamePlaylist(this.audioService.getPlaylist())
								&& this.playlist.isCurrentIndex(index);
						// stop the service if the item to reload is the one currently playing
						if (serviceRunning) {
							this.audioService.applyPlaylist();
							this.audioService.setAutoResume(false);
							this.audioService.seekTo(0);
							if (this.cacheService != null) {
								this.cacheService.setProgress(playlist.getItemUri(index), 0);
							}
							reloadCache = true;
						}
						else if (this.cacheService != null) {
							this.cacheService.setProgress(this.playlist.getItemUri(index), 0);
							reloadCache = true;
						}
						if (reloadCache) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					processed = true;
				}
					break;
				case 19: {
					// Deletes the cached file, through the bound cache service or else through a
					// DELETE intent.
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if (audioItem != null) {
							if (this.cacheService != null) {
								this.cacheService.deleteCached(audioItem.getUri());
							}
							else {
								Intent deleteIntent = new Intent("com.CyleRia.Elissa.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", audioItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					processed = true;
				}
					break;
				default:
					processed = super.onContextItemSelected(item);
			}
		}
		else {
			processed = super.onContextItemSelected(item);
		}
		return processed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls stub is inflated with its inflated id set to NO_ID, so the new view keeps
		// the id from its own layout.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// stubs can only be inflated once
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) inflatedView.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						textView.setTextColor(ColorParser.parse("#bebebe"));
					} catch(IllegalArgumentException iae) {
						// bad color constant, keep the default color
					}
				}
			}
		}
		// set watchers for the playback controls
		if (this.playButton == null) {
			// Every playback and mode control sends its clicks to onClick.
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, actionBarThemer.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, this.themeId);
		}
		ListView lv = this.getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		this.registerForContextMenu(lv);
		this.backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			ImageLoader.loadInto(this.backgroundImage, getResources(),
				R.drawable.audio137722_background_image);
		}

		boolean showingTrackDialog = false;
		if (savedInstanceState != null) {
			// showingTrackDialog becomes true when an info fetch was in progress or the info
			// dialog was open, which decides the playlist file's maximum age below.
			this.showingTrackInfo = savedInstanceState.getBoolean(SAVE_KEY_SHOWING_TRACK_INFO);
			this.lastBadHtml = savedInstanceState.getString(SAVE_KEY_LAST_BAD_HTML);
			String s = "got mLastBad7Html: " + lastBadHtml;
			this.infoItem = (AudioItem) savedInstanceState.getParcelable(SAVE_KEY_GETTING_TRACK_INFO_ITEM);
			showingTrackDialog = (this.infoItem != null) || this.showingTrackInfo;
			this.trackInfoTitle = savedInstanceState.getString(SAVE_KEY_TRACK_INFO_TITLE_TEXT);
			this.trackInfoAlbum = savedInstanceState.getString(SAVE_KEY_TRACK_INFO_ALBUM_TEXT);
			this.trackInfoArtist = savedInstanceState.getString(SAVE_KEY_TRACK_INFO_ARTIST_TEXT);
			this.trackInfoYear = savedInstanceState.getString(SAVE_KEY_TRACK_INFO_YEAR_TEXT);
			this.trackInfoShoutcast = savedInstanceState.getString(SAVE_KEY_TRACK_INFO_SHOUTCAST_TEXT);
			this.trackInfoDescription = savedInstanceState
					.getString(SAVE_KEY_TRACK_INFO_DESCRIPTION_TEXT);
			this.trackInfoScrollY = savedInstanceState.getInt(SAVE_KEY_TRACK_INFO_SCROLL_Y, 0);
			this.statusText = savedInstanceState.getString(SAVE_KEY_STATUS_TEXT);
			if (this.statusText != null) {
				setTrackTitle(statusText);
			}
			this.progressPending = savedInstanceState
					.getBoolean(SAVE_KEY_START_PROGRESS_OBTAINING_PLAYLIST);
			this.needRefreshAction = savedInstanceState.getBoolean(SAVE_KEY_NEED_REFRESH_ACTION);
			this.playlistExpandable = savedInstanceState.getBoolean(SAVE_KEY_PLAYLIST_IS_EXPANDABLE);
		}

		this.pendingInitialSeek = false;

		// The playlist source is chosen only while the manager is idle; while it is loading or
		// expanding, the playlist arrives later through the receiver.
		if (Audio137722_PlaylistManager.isLoadingOrExpanding(this) == false) {
			boolean imAllThere = Playlist.isExpandable(this, R.array.Audio137722_track_types, R.array.Audio137722_track_files);
			this.playlistExpandable = imAllThere;

			if (this.playlistExpandable) {
				// needRefreshAction makes onCreateOptionsMenu keep the refresh item.
				this.needRefreshAction = true;
				// reload from resources after a day, or right away while track info is being shown
				long maxAge = ((!this.showingTrackInfo) && (!showingTrackDialog)) ? 86400000L : 0L;
				loadPlaylistFile(maxAge);
			}
			else {
				// A non-expandable playlist is built directly from the four resource arrays with
				// the saved modes and bound at once.
				String folder = "Audio137722/playlist_597898_499528_137722";
				int typesResId = R.array.Audio137722_track_types;
				int filesResId = R.array.Audio137722_track_files;
				int titlesResId = R.array.Audio137722_track_titles;
				int descriptionsResId = R.array.Audio137722_track_descriptions;
				PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
				Playlist newPlaylist = playlistBuilder.setName(folder).setTracks(this, filesResId,
					titlesResId, descriptionsResId, typesResId).setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(loadPlaylistMode()).setRepeatMode(loadRepeatMode())
						.setOwnerClass(getClass().getName()).build();
				this.playlist = newPlaylist;
				this.bindPlaylistAdapter(lv);
			}
		}
		else {
			// A fresh start still works out whether the refresh action is needed; after recreation
			// the restored flags already hold it.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio137722_track_types, R.array.Audio137722_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			if (Audio137722_PlaylistManager.isExpanding(this)) {
				this.showRefreshSpinner();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityUtils.setup(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int listIndex = info.position;
		// Item ids carry the list row, not the playlist index; onContextItemSelected adds
		// listOffset again. An invalid index adds no entries, and the ringtone entry also needs
		// isPhoneIdle, like setAsRingtone.
		int index = listIndex + this.listOffset;
		if ((this.playlist != null) && (this.playlist.isValidIndex(index))) {
			AudioItem songItem = this.playlist.getItem(index);
			if (songItem != null) {
				menu.setHeaderTitle(songItem.getTitle());
				menu.add(6, listIndex, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if ((this.ringtoneEnabled) && (isPhoneIdle())) {
				menu.add(1, listIndex, 0, R.string.audio_context_menu_ringtone);
			}
			if (this.notificationEnabled) {
				menu.add(2, listIndex, 0, R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmEnabled) {
				menu.add(3, listIndex, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareEnabled) {
				menu.add(4, listIndex, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater inflater;
		switch (id) {
			case REQUEST_ABOUT:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case REQUEST_TRACK_INFO:
				inflater = LayoutInflater.from(this);
				this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(
					this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
						.setOnCancelListener(new DialogCancelListener2(this)).create();
				break;
			case REQUEST_LOADING_TRACK_INFO:
				// Indeterminate progress shown while infoTask runs; its cancel listener receives
				// the activity.
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new TaskCancelListener2(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		int topMenuRes = R.menu.audio_list_options_menu;
		inflater.inflate(topMenuRes, menu);
		if (this.shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					// The share provider keeps its history in this file and gets an intent built
					// now, so it shares what was playing when the menu was created.
					String historyFileName = "share_history.xml";
					shareActionProvider.setShareHistoryFileName(historyFileName);
					Intent shareIntent = buildShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		topMenuRes = R.menu.default_options_menu;
		inflater.inflate(topMenuRes, menu);
		// The refresh item is kept only when needRefreshAction is set; a spinner requested earlier
		// is shown now that the item exists.
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.progressPending) {
				showRefreshSpinner();
			}
		}
		else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		boolean actionBarReady = super.onCreateOptionsMenu(menu);
		return actionBarReady;
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService trackedAudioService = this.audioService;
		// Cancels any running metadata task, then drops the service and background image
		// references.
		if (this.infoTask != null) {
			this.infoTask.cancel(true);
			this.infoTask = null;
		}
		this.infoItem = null;
		this.audioService = null;
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView parent, View v, int position, long id) {
		int index = position + this.listOffset;
		// Negative indices are ignored.
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(parent, v, position, id);
	}

	/**
	 * @param item
	 * @return
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.stop:
				if (this.audioService != null) {
					Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this,
							this.audioService.getClass());
					startService(stopIntent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// Refresh saves the list position, then rebuilds the playlist through the manager.
				savePlaybackState();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				applyPlaylistMode(PlaylistMode.SHUFFLE, null);
				// Leaving handled false lets ActionBarHelper and the superclass see the shuffle
				// items as well.
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				// Repeat items need a loaded playlist; without one they fall through to
				// ActionBarHelper and the superclass.
				if (this.playlist != null) {
					applyRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (this.playlist != null) {
					applyRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (this.playlist != null) {
					applyRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				else {
					handled = false;
				}
				break;
			case R.id.goto_current_track:
				if (this.playlist != null) {
					AudioService currentService = this.audioService;
					// Scrolls to the service's current index only when it plays this playlist and
					// has a track; otherwise a toast says there is no current track.
					if (currentService != null && this.playlist.isSamePlaylist(currentService.getPlaylist()) && currentService.hasTrack()) {
						this.getListView().setSelection(currentService.getPlaylist().getCurrentIndex());
						return true;
					}
				}
				Toast gotoToast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
				gotoToast.show();
				handled = true;
				break;
			default:
				handled = false;
				break;
		}
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// List position and playlist state are saved each time the activity leaves the foreground.
		savePlaybackState();
		this.retainingConfig = false;
	}

	/**
	 * @param id
	 * @param dialog
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == REQUEST_TRACK_INFO) {
			// Fills the info dialog from the stored strings; each section's heading, divider and
			// text show only when its string is non-empty and are hidden otherwise.
			if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
				TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					// An empty title shows the no-title text instead of hiding the title.
					if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0)) {
						titleView.setText(this.trackInfoTitle);
					}
					else {
						String emptyTitle = getString(R.string.track_has_no_title);
						titleView.setText(emptyTitle);
					}
				}
				View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(this.trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(this.trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(this.trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
				if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(this.trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
				if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(this.trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						ScrollView layoutParent = (ScrollView) this.trackInfoView
								.findViewById(R.id.scrollview);
						if (layoutParent != null) {
							// Restoring the scroll position is posted to the scroll view instead
							// of being done immediately.
							layoutParent.post(new ScrollToPositionTask(this, layoutParent));
						}
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == REQUEST_LOADING_TRACK_INFO) {
			// Three fetch paths: live streams by URI through MetadataFetchTask, assets through
			// MetadataLoadTask on an opened asset descriptor, and other items through
			// StreamInfoTask; each becomes infoTask.
			AudioItem loadedItem = this.infoItem;
			if (loadedItem != null) {
				if (loadedItem.getSource().isLiveStream()) {
					String html = loadedItem.getUri();
					// A URI equal to lastBadHtml skips the fetch and reports empty metadata
					// through onTrackInfoLoaded.
					boolean isNewHtml = isDifferentFromLastHtml(html);
					if (isNewHtml) {
						this.infoItem = loadedItem;
						TrackLoadListener callback = new TrackLoadListener(this, loadedItem);
						MetadataFetchTask infoFetching = new MetadataFetchTask(callback);
						this.infoTask = infoFetching;
						infoFetching.execute(new String[] { loadedItem.getUri() });
					} else {
						onTrackInfoLoaded(loadedItem, LoadedTrack.empty());
					}
				} else {
					this.infoItem = loadedItem;
					TrackInfoLoadedHandler callback = new TrackInfoLoadedHandler(this, loadedItem);
					boolean isLocal = loadedItem.isAsset();
					if (isLocal) {
						MetadataLoadTask infoFetching = new MetadataLoadTask(callback);
						this.infoTask = infoFetching;
						try {
							String itemPath = loadedItem.getUri();
							if (this.playlist == null) {
								throw new IOException("Playlist not loaded");
							}
							String assetsFolder = this.playlist.getFolder();
							// The asset path is the playlist folder, a slash and the item URI, or
							// the URI alone when the folder is null or empty: folder F and a.mp3
							// give F/a.mp3.
							String assetPath = ( assetsFolder != null && !"".equals(assetsFolder) )
									? assetsFolder + "/" + itemPath : itemPath;
							infoFetching.execute(new AssetFileDescriptor[] { this.getAssets().openFd( assetPath ) });
						} catch (IOException ioe) {
							// A missing playlist or an asset that cannot be opened clears the task
							// and item and posts ShowTrackInfoTask.
							ioe.printStackTrace();
							infoTask = null;
							infoItem = null;
							if( handler != null ) {
								handler.post(new ShowTrackInfoTask(this, loadedItem));
							}
						}
					} else {
						StreamInfoTask infoFetching = new StreamInfoTask(callback);
						this.infoTask = infoFetching;
						infoFetching.execute(new String[] { loadedItem.getUri() });
					}
				}
			} else {
				// Without an item, an error task is posted.
				if( handler != null ) {
					handler.post(new TrackInfoErrorTask(this));
				}
			}
		}
	}

	/**
	 * @param menu
	 * @return
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem submenuItem;
		SubMenu subMenu;
		// Checks the submenu entries matching the saved modes; any mode other than SEQUENTIAL
		// checks shuffle on, and an unknown repeat mode checks off.
		submenuItem = menu.findItem(R.id.shuffle_mode);
		if (submenuItem != null) {
			subMenu = submenuItem.getSubMenu();
			if (subMenu != null) {
				PlaylistMode playlistMode = loadPlaylistMode();
				int modeId;
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					modeId = R.id.shuffle_mode_off;
				}
				else {
					modeId = R.id.shuffle_mode_on;
				}
				MenuItem modeItem = subMenu.findItem(modeId);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		submenuItem = menu.findItem(R.id.repeat_mode);
		if (submenuItem != null) {
			subMenu = submenuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = loadRepeatMode();
				int repeatId;
				switch (repeatMode) {
					case OFF:
						repeatId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatId = R.id.repeat_mode_all;
						break;
					default:
						repeatId = R.id.repeat_mode_off;
						break;
				}
				MenuItem modeItem = subMenu.findItem(repeatId);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {

			LifecycleHelper.onRestart();
			// Only expandable playlists react: an EXPANDED status expands again, SAVED reloads the
			// file with a one-day maximum age, and any other status does nothing.
			PlaylistStatus status = Audio137722_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				long oneDay = 86400000L;
				loadPlaylistFile(oneDay);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Only held here; onResume applies it once the list exists.
		this.listState = state.getParcelable(SAVE_KEY_LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once, then cleared.
		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// The list state is both written to the bundle and kept in listState.
		this.listState = getListView().onSaveInstanceState();
		state.putParcelable(SAVE_KEY_LIST_STATE, listState);
		View layoutParent;
		if (this.infoItem != null) {
			state.putParcelable(SAVE_KEY_GETTING_TRACK_INFO_ITEM, this.infoItem);
		}
		state.putString(SAVE_KEY_LAST_BAD_HTML, this.lastBadHtml);
		state.putBoolean(SAVE_KEY_SHOWING_TRACK_INFO, this.showingTrackInfo);
		// The dialog's scroll position is read from the live view only while the info dialog is
		// shown; otherwise no scroll key is written and onCreate falls back to 0.
		if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
			layoutParent = this.trackInfoView.findViewById(R.id.scrollview);
			if (layoutParent != null) {
				this.trackInfoScrollY = layoutParent.getScrollY();
				state.putInt(SAVE_KEY_TRACK_INFO_SCROLL_Y, this.trackInfoScrollY);
			}
		}
		state.putString(SAVE_KEY_TRACK_INFO_TITLE_TEXT, this.trackInfoTitle);
		state.putString(SAVE_KEY_TRACK_INFO_ALBUM_TEXT, this.trackInfoAlbum);
		state.putString(SAVE_KEY_TRACK_INFO_ARTIST_TEXT, this.trackInfoArtist);
		state.putString(SAVE_KEY_TRACK_INFO_YEAR_TEXT, this.trackInfoYear);
		state.putString(SAVE_KEY_TRACK_INFO_SHOUTCAST_TEXT, this.trackInfoShoutcast);
		state.putString(SAVE_KEY_TRACK_INFO_DESCRIPTION_TEXT, this.trackInfoDescription);
		state.putBoolean(SAVE_KEY_START_PROGRESS_OBTAINING_PLAYLIST, this.progressPending);
		state.putBoolean(SAVE_KEY_NEED_REFRESH_ACTION, this.needRefreshAction);
		state.putBoolean(SAVE_KEY_PLAYLIST_IS_EXPANDABLE, this.playlistExpandable);
		state.putString(SAVE_KEY_STATUS_TEXT, this.statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, this.themeId);
		this.streamType = PodcastPreferences.getStreamType(this);
		// Binds once per start: bindPending blocks a second bind until onStop clears it.
		if ((this.serviceBound == false) && (this.bindPending == false)) {
			this.bindPending = true;
			Intent playingIntent = new Intent("com.CyleRia.Elissa.audio.action.START", null, this, AudioService.class);
			playingIntent.putExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
			bindService(playingIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only if missing, pairing with its removal in
		// onStop.
		if (this.audioReceiver == null) {
			// listen for player state, text, position, track and error broadcasts
			IntentFilter intentFilter = new IntentFilter("com.CyleRia.Elissa.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CyleRia.Elissa.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CyleRia.Elissa.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CyleRia.Elissa.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CyleRia.Elissa.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioReceiver = new Audio137722$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(this.audioReceiver, intentFilter);
			}
		}

		if (this.ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.Elissa.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Audio137722$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				this.registerReceiver(this.ringtoneReceiver, filter);
			}
		}
		if (this.playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.Elissa.Audio137722.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.Elissa.Audio137722.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.Elissa.Audio137722.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.Elissa.Audio137722.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.Elissa.Audio137722.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistReceiver = new Audio137722$PlaylistManagerReceiver(this);
			if (this.playlistReceiver != null) {
				this.registerReceiver(this.playlistReceiver, filter);
			}
		}
		// Runs after binding and registration; if audioService is still null here, this only
		// disables the seek bar.
		refreshPlaybackControls();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the playlist only for expandable lists, and only while the manager is neither
		// loading nor expanding.
		if (playlistExpandable) {
			if (!Audio137722_PlaylistManager.isLoadingOrExpanding(this)) {
				savePlaylistFile();
			}
		}
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		// Unbinds when a bind is done or still pending, then clears both flags so the next onStart
		// binds again.
		if (this.serviceBound || this.bindPending) {
			unbindService(playerConnection);
			this.serviceBound = false;
			this.bindPending = false;
		}
		if (this.audioReceiver != null) {
			unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistReceiver != null) {
			unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}
		// Cached views are dropped; setTrackTitle and refreshPlaybackControls look them up again.
		this.trackTitleView = null;
		this.seekBar = null;
		// Also clears progressPending, so a spinner is not replayed on the next menu creation.
		hideRefreshSpinner();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		// Reads the service reference into a local and takes no further action.
		AudioService currentService = this.audioService;
	}
}
