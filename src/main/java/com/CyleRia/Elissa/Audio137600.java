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
 * List screen for a single playlist, with now-playing controls underneath. It binds AudioService
 * in onStart and unbinds it in onStop, and it registers and unregisters its three broadcast
 * receivers in the same pair of methods. The playlist is either built at once from the resource
 * arrays or delivered later by Audio137600_PlaylistManager through a broadcast.
 */
public class Audio137600 extends SherlockListActivity implements View.OnClickListener {
	/** Decides whether the action bar uses "Up" navigation. */
	private static HomeAsUpChecker sThemeResolver = new HomeAsUpChecker();

	/**
	 * Stays null while an expandable playlist is still being loaded or expanded, so every user of
	 * it checks for null first. The playlist manager receiver replaces it whenever a load or an
	 * expansion finishes.
	 */
	Playlist playlist;

	PlaylistLoader itemLoader;

	/**
	 * -1 means the theme has not been looked up yet. onCreate fills it in once, and later code
	 * reuses that value.
	 */
	int themeId = -1;

	private static boolean sFirstLaunch = true;

	/** Streaming mode. */
	private StreamType streamMode = StreamType.STREAM;

	/**
	 * Used for optionally showing a text notification via the Toast mechanism.
	 */
	private Toast toast = null;

	/** Represents status of binding to the audio service. */
	boolean serviceBound = false;

	/**
	 * Set when bindService is called and cleared in onStop only if the service was bound. Together
	 * with serviceBound it keeps onStart from issuing a second bind while one is still pending.
	 */
	private boolean serviceBinding = false;

	/** Indicates if cache service is ready. */
	boolean serviceReady;

	/** Used for updating the progress readout. */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable3(this));

	/** Used for updating the progress readout. */
	Runnable progressRunnable = new ProgressUpdater3(this);

	/** Represents our interface to the audio service. */
	AudioService audioService;

	/** Represents our interface to the audio cache service. */
	AudioCacheService audioCacheService;

	/** Current playback position readout. */
	TextView timeCurrentView;

	/** Total time of track currently loaded by audio service. */
	private TextView timeTotalView;

	/** Title of track currently loaded by the audio service. */
	private TextView trackTitleView;

	/** The seek bar. */
	SeekBar seekBar;

	/** The button used for playback control. */
	private ImageButton playButton;

	/** The button used for playback control. */
	private ImageButton pauseButton;

	/** Text shown as the track title. */
	String statusText;

	/** The background image view. */
	private ImageView backgroundImage;

	/** List state. */
	private Parcelable listState;

	/** Audio service receiver. */
	private Audio137600$AudioServiceReceiver audioServiceReceiver;

	/** Set ringtone receiver. */
	private Audio137600$SetRingtoneReceiver ringtoneReceiver;

	/** Playlist manager receiver. */
	private Audio137600$PlaylistManagerReceiver playlistManagerReceiver;

	/** Background task cancelled when the activity stops. */
	private CacheStateRefreshTask backgroundTask;

	/** Connection to the audio service. */
	private ServiceConnection audioConnection = new AudioServiceConnection3(this);

	/** Connection to the audio cache service. */
	private ServiceConnection cacheConnection = new CacheServiceConnection5(this);

	/** Indicates if we are in the process of retaining our non-configuration instance. */
	private boolean retainingInstance;

	/** Offset of the displayed list. */
	private int listOffset;

	/** Indicator for setting ringtone. */
	private boolean ringtoneEnabled = true;

	/** Indicator for setting notification sound. */
	private boolean notificationEnabled = true;

	/** Indicator for setting alarm sound. */
	private boolean alarmEnabled = true;

	/** Indicator for using sharing feature. */
	private boolean shareEnabled = true;

	/** Indicator for using the share menu. */
	private boolean shareMenuEnabled = true;

	/** Indicates if the playlist can be expanded. */
	private boolean playlistExpandable;

	/** Indicates if the refresh action is shown. */
	private boolean needRefreshAction;

	/** Indicates if refresh progress should be shown once the action is ready. */
	private boolean refreshPending;

	/** Indicates that playback may start once the list is set up. */
	boolean pendingScrollToTrack;

	/** Refresh menu item. */
	private MenuItem refreshMenuItem;

	/** Identifies the dialog to use for showing track information. */
	private static final int TRACK_INFO_DIALOG = 2;

	/** Identifies the dialog to use while waiting for metadata. */
	private static final int GETTING_METADATA_DIALOG = 3;

	/** Context menu groups. */
	private static final int GROUP_RINGTONE = 1;
	/**
	 * Group IDs are how onContextItemSelected tells the actions apart, because every menu item's
	 * ID is the row position. The values must stay distinct from one another.
	 */
	private static final int GROUP_NOTIFICATION = 2;
	private static final int GROUP_ALARM = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_INFO = 6;
	private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int GROUP_DOWNLOAD = 12;
	private static final int GROUP_STOP_DOWNLOAD = 13;
	private static final int GROUP_PLAY = 14;
	private static final int GROUP_LOAD = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_START_OVER = 18;
	private static final int GROUP_DELETE = 19;

	/** View used to display track info. */
	private View trackInfoView;

	/** Metadata retriever task. */
	CancellableTask trackInfoTask;

	/** The last stream address checked for track information. */
	volatile String lastHtml;

	/** Indicates if track information is available and the dialog should be shown. */
	boolean showingTrackInfo;

	/** Title for the selected track. */
	String trackInfoTitle;

	/** Album for the selected track. */
	String trackInfoAlbum;

	/** Artist for the selected track. */
	String trackInfoArtist;

	/** Year for the selected track. */
	String trackInfoYear;

	/** Shout cast for the selected track. */
	String trackInfoShoutcast;

	/** Description for the selected track. */
	String trackInfoDescription;

	/** Y coordinate of the scroll position. */
	int trackInfoScrollY;

	/** Blink phase of the current time readout while paused. */
	boolean autoAdvance = false;

	/** Seed item for track information request. */
	AudioItem trackInfoItem;

	/** Handler to run code in UI thread. */
	private final Handler uiHandler = new Handler();

	/** Display rotation noted when the activity was created. */
	private int lastRotation = -1;

	/**
	 * Called when the activity is created.
	 *
	 * @param savedInstanceState  Most recent state of activity's persisted data.
	 */
	@SuppressWarnings("deprecation")
	@Override
		public void onCreate(Bundle savedInstanceState) {
		// The content view has to be set before any findViewById call below. The music controls
		// stub is inflated before the play and pause buttons are looked up.
		super.onCreate(savedInstanceState);

		// Indicates if track info is being shown or fetched.
		boolean trackInfoDisplayed = false;

		setContentView(R.layout.audio_list);

		// Inflate the music controls from the view stub.
		ViewStub nowPlayingViewStub = (ViewStub) findViewById(R.id.music_controls);
		// Null when the layout has no stub with this ID. inflate() replaces the stub in the view
		// tree, so this step can happen only once per content view.
		if (nowPlayingViewStub != null) {
			nowPlayingViewStub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated layout keeps the ID declared on its own root view.
			nowPlayingViewStub.setInflatedId(View.NO_ID);
			View nowPlayingBar = nowPlayingViewStub.inflate();
			if (nowPlayingBar == null) {
				nowPlayingViewStub.setVisibility(View.GONE);
			} else {
				// Set the track title color.
				TextView trackTitle = (TextView) nowPlayingBar.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// If the color fails to parse, the text keeps the color from the layout.
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Ignore invalid color format.
					}
				}
			}
		}

		// Initialize play/pause button.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorBox != null) {
			shuffleIndicatorBox.setOnClickListener(this);
		}
		View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorBox != null) {
			repeatIndicatorBox.setOnClickListener(this);
		}

		// Look up the theme ID once.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, sThemeResolver.shouldUseHomeAsUp(this,
				"classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		// Register for context menu.
		ListView list = getListView();
		// Without this registration, a long press on a row would never reach onCreateContextMenu.
		registerForContextMenu(list);

		// Fill in background image.
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio137600_background_image);
		}

		// Check for incoming state.
		if (savedInstanceState != null) {
			// These keys must match the ones written in onSaveInstanceState.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoDisplayed = showingTrackInfo;
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastHtml;

			// Check if we were fetching track info.
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch that was still pending when state was saved counts as displayed, so the
			// playlist load below asks for a fresh copy.
			if (trackInfoItem != null) {
				trackInfoDisplayed = true;
			}

			// Restore dialog data.
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			// Defaults to 0 when the dialog was not showing at save time, because the key is
			// written only then.
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// Restore status text.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
				
			// Restore state of play list refresh button.
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Setup the screen.
		pendingScrollToTrack = false;
		// While the manager is still loading, the playlist arrives later by broadcast. With saved
		// state, the restored flags are kept as they are instead of being evaluated again.
		if (Audio137600_PlaylistManager.isLoadingOrExpanding(this)) {
			// We are still loading a previous play list. When the load
			// completes, a broadcast will be received.

			if (savedInstanceState == null) {
				// No saved state, so evaluate the expandable flag.
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio137600_track_types, R.array.Audio137600_track_files);
				needRefreshAction = playlistExpandable;
			}

			// The spinner is requested only while an expansion is running. If the menu does not
			// exist yet, refreshPending holds the request.
			if (Audio137600_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Audio137600_track_types, R.array.Audio137600_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// Try to load a recent copy of the play list.
				// Subsequent BroadcastReceiver will fetch it.
				long maxAgeMilliseconds = 1000L * 60 * 60 * 24;

				// Accept only a fresh copy while track info is shown or fetched.
				if (showingTrackInfo) {
					maxAgeMilliseconds = 0L;
				} else if (trackInfoDisplayed) {
					maxAgeMilliseconds = 0L;
				}

				// The maximum age is 1000 * 60 * 60 * 24 = 86,400,000 ms (one day), or 0 when
				// track info was showing or being fetched. No adapter is set here. The playlist
				// comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which leads to an
				// expansion.
				loadPlaylist(maxAgeMilliseconds);
			} else {
				// Playlist expansion is not possible; use static playlist.
				playlist = new PlaylistBuilder(this)
					.setName("Audio137600/playlist_597898_499528_137600")
					.setTracks(this, R.array.Audio137600_track_files, R.array.Audio137600_track_titles,
						R.array.Audio137600_track_descriptions, R.array.Audio137600_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClass(getClass().getName())
					.build();

				// A static playlist is complete right away, so the adapter can be set in onCreate.
				setupListAdapter(list);
			}
		}

		// Volume keys control the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		ActivityUtils.setup(this);

		// Note the current display rotation.
		Display display = ((WindowManager) getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Builds the text describing the specified track.
	 *
	 * @param item  Track to describe. May be null.
	 * @return  The "listening to" text.
	 */
	private String getNowPlayingText(AudioItem item) {
		// Builds text like "Song (A, B, Y)" from title, artist, album and year, leaving out the
		// empty parts. For example, with only a year it gives "Song (Y)". Podcasts have their URI
		// appended after a space. With no title the URI is used, or "" if there is none. The
		// result is always run through R.string.listening_to, even when the text is empty.
		String text;
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					// Append the details in parentheses.
					String details = text + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					text = details + ")";
				}
				if (item.shouldShareUri()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Asks the set ringtone service to use the specified track.
	 *
	 * @param trackIndex  Index of the track in the playlist.
	 * @param ringtoneType  Ringtone, notification or alarm type.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) {
		// Needs mounted external storage and a valid index. Stream items are refused, and so is
		// the ringtone type on a device without telephony. Otherwise SetRingtoneService does the
		// work, and its result comes back through SetRingtoneReceiver.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)),
							Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// Only the ringtone type depends on telephony; notification and alarm
						// sounds are still allowed on such a device.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)),
				Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist.
	 *
	 * @param maxAgeMilliseconds  Maximum age of the saved copy.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		// The filename must match the one used by savePlaylist and expandPlaylist, so that all
		// three refer to the same saved copy.
		Intent intent = new Intent("com.CyleRia.Elissa.Audio137600.PlaylistManager.action.LOAD", null,
			this, Audio137600_PlaylistManager.class);
		intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", "Audio137600_playlist.json");
		intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}

	/**
	 * Updates list display with playlist changes.
	 *
	 * @param list  List used for display.
	 */
	void setupListAdapter(ListView list) {
		if (list != null) {
			// The first call creates the adapter. Later calls swap the new playlist into the
			// existing adapter.
			if (getListAdapter() == null) {
				int layoutId = R.layout.audio_list_row_audio137600;

				PlaylistAdapter listAdapter =	new PlaylistAdapter(this, playlist, layoutId);
				setListAdapter(listAdapter);
			} else {
				// Update the adapter with the new playlist.
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}

			// Restore the list position.
			SharedPreferences settings = getPreferences(0);
			if (settings != null) {
				// These values are written by savePosition. When none are stored, the defaults of
				// 0 and 0 put the list at the top.
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// Start the first track if the service is stopped, or paused
			// on another playlist.
			if (pendingScrollToTrack && this.playlist != null && audioService != null) {
				// This runs at most once for each time the flag is set, because it is cleared
				// below. It needs both a playlist and a bound service.
				boolean playingOurPlaylist =
					this.playlist.isSamePlaylist(audioService.getPlaylist());

				// Track 0 starts only if the service is stopped, or is paused on a different
				// playlist. A paused playlist of our own is left paused, and a playing one is left
				// playing.
				if (audioService.isStopped()) {
					playTrack(0);
				} else if (audioService.isPaused() && !playingOurPlaylist) {
					playTrack(0);
				}
				pendingScrollToTrack = false;
			}
		}
	}

	/**
	 * Applies the specified playlist and preserves current position.
	 *
	 * @param newPlaylist  The new playlist.
	 */
	void applyPlaylist(Playlist newPlaylist) {
		// Does nothing without a bound service or a new playlist. When the service holds no
		// playlist, newPlaylist is installed without any position or state carried over.
		if (audioService == null || newPlaylist == null) {
			return;
		}

		// Use position in current service playlist as position for new playlist.
		Playlist currentPlaylist = audioService.getPlaylist();
		if (currentPlaylist != null) {

			Playlist.checkState();

			// When the service playlist is sameAs the activity's playlist, the position lookup is
			// skipped and only the player state is copied.
			if (!currentPlaylist.isIdentical(this.playlist)) {

				// Leave everything alone unless the service playlist matches the new one.
				if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
					return;
				}

				// Keep the current position if it still holds the service's
				// current track; otherwise look that track up in the new playlist.
				int newPosition = currentPlaylist.getCurrentIndex();
				// The index comes from the service playlist but is applied to newPlaylist as it
				// is. The URI lookup is tried only when indexOf returns -1.
				if (newPosition == -1 ||
					!AudioItem.isSameItem(currentPlaylist.getItem(newPosition), audioService.getCurrentItem())) {
					AudioItem track = audioService.getCurrentItem();
					if (track != null) {
						newPosition = newPlaylist.indexOf(track);
						if (newPosition == -1) {
							String uri = track.getUri();
							newPosition = newPlaylist.indexOfUri(uri);
						}
					} else {
						newPosition = -1;
					}
				}

				// If no valid position was found, newPlaylist keeps its own current index.
				if (newPlaylist.isValidIndex(newPosition)) {
					newPlaylist.setCurrentIndex(newPosition);
				}
			}

			// Carry over the player state.
			newPlaylist.setPlayerState(audioService.getState());
		}

		// The playlist is set first and synced second; every caller in this class keeps that
		// order.
		audioService.setPlaylist(newPlaylist);
		audioService.applyPlaylist();
	}

	/**
	 * Fills in the track info fields from the fetched metadata.
	 *
	 * @param item  Track for which information was sought.
	 * @param track  Metadata for the track. May be null.
	 */
	void populateTrackInfo(AudioItem item, LoadedTrack track) {
		// LoadedTrack.empty() is compared by identity and serves as the "no metadata" value.
		// Either null or that value gives the title alone with an empty stream block. A non-zero
		// status counts as online. Artist, album and year are always cleared, and the description
		// always comes from the item.
		if (track != null && track != LoadedTrack.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (track.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + track.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
				.append(track.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
					track.getCurrentListeners(), track.getUniqueListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, track.getPeakListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, track.getMaxListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, track.getBitrate()))
				.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Shows the track information once it has been fetched.
	 *
	 * @param item  Track for which information is sought.
	 * @param track  Metadata for requested track.
	 */
	void showTrackInfo(AudioItem item, LoadedTrack track) {
		// Both fields are cleared first, so that onSaveInstanceState no longer records a pending
		// fetch.
		trackInfoTask = null;
		trackInfoItem = null;

		// Ensure dialogs are updated in the UI thread.
		if (uiHandler != null) {
			Runnable r = new PrepareTrackRunnable(this, item, track);
			// Callers may run off the UI thread. The handler was created together with the
			// activity, so the runnable runs on the UI thread.
			uiHandler.post(r);
		}
	}

	/**
	 * Gives user feedback regarding current playlist mode.
	 *
	 * @param mode  The new mode.
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// A null mode would throw here. With a preferences file available, getPlaylistMode
			// never returns null.
			switch (mode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	/**
	 * Sets the play list mode across all relevant objects, updates any
	 * user interface elements, and optionally alerts the user.
	 *
	 * @param mode  New playlist mode.
	 * @param message  Message for optionally alerting user. May be null.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		// The activity playlist is shuffled first, so the service playlist can be compared with
		// its new order. The second shuffle is skipped when the two orders already match.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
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
			if (mode == PlaylistMode.SHUFFLE) {
				boolean shuffleNeeded = true;
				if (playlist != null) {
					// Don't shuffle if the service playlist already has our order.
					shuffleNeeded = !servicePlaylist.hasSameOrder(playlist);
				}
				if (shuffleNeeded) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		// Write the playlist mode to user preferences.
		SharedPreferences settings = getSharedPreferences(
			"com.CyleRia.Elissa.AudioActivity", MODE_PRIVATE);
		// This file and its keys are shared with getPlaylistMode and getRepeatMode. Values are
		// stored as name() and read back with valueOf, so renaming an enum constant makes a stored
		// value unreadable.
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Gives user feedback regarding current repeat mode.
	 * @param mode  The new mode.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Sets the repeat mode across all relevant objects and updates any
	 * user interface elements and optionally alerts the user.
	 *
	 * @param mode  New repeat mode.
	 * @param message  Message for optionally alerting user.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			// The repeat mode goes to the service itself, while the playlist mode goes to the
			// service's playlist.
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		// Write the repeat mode to user preferences.
		SharedPreferences settings = getSharedPreferences(
			"com.CyleRia.Elissa.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Updates the shuffle and repeat indicators from the stored modes.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Shows appropriate button for playback controls based on current state.
	 *
	 * @param playing  Indicates if audio is playing.
	 */
	void updatePlayPauseButtons(boolean playing) {
		// If audio service is not currently playing our play list, always
		// leave the play button visible.
		boolean audioServicePlaying = playing;
		// Pause is shown only when the service is playing and holds our playlist; in every other
		// case play is shown.
		if (audioServicePlaying && this.isPlayingPlaylist()) {
			audioServicePlaying = true;
		} else {
			audioServicePlaying = false;
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (audioServicePlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (audioServicePlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Determines if the specified track is in the audio cache.
	 *
	 * @param uri  Address of the track.
	 */
	boolean isCached(String uri) {
		// False without a bound cache service or a URI. Otherwise it checks whether a file exists
		// at the cache path.
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Determines if the specified address differs from the last one checked.
	 *
	 * @param html  Address for testing.
	 */
	boolean isDifferentFromLast(String html) {
		// A null address is never counted as different. A non-null address counts as different
		// whenever lastHtml is null.
		boolean result = false;
		if (html != null) {
			result = !html.equals(lastHtml);
		}
		return result;
	}

	/**
	 * Starts playback.
	 */
	void playTrack(int trackIndex) {
		// The current index is set even when the service is not bound. getListAdapter() is
		// dereferenced before that check, so an adapter must already be set.
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
		if (audioItem == null || audioService == null) {
			return;
		}

		// The service takes this playlist and is marked not persistent before the play intent
		// carries the index.
		audioService.setPlaylist(playlist);
		audioService.applyPlaylist();
		audioService.setAutoResume(false);
		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		intent.putExtra("com.CyleRia.Elissa.extra.TRACK_INDEX", trackIndex);
		startService(intent);

		// Clearing the reference makes updateSeekBar fetch the now-playing title again.
		trackTitleView = null;
		if (!serviceBound) {
			// Bind the audio service.
			serviceBinding = true;
			// Binds with the play intent. serviceBinding stops onStart from binding a second time.
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			// Begin updating title and progress.
			updateSeekBar();
		}
	}

	/**
	 * Shows a message to the user.
	 *
	 * @param message  String to display.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused, so each new message replaces the previous one instead of
			// waiting in a queue.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Create a localized label that describes the specified ringtone type.
	 *
	 * @param ringtoneType  Type whose label is needed.
	 */
	private String getTypeLabel(int ringtoneType) {
		// Any type other than ringtone, notification or alarm throws IllegalArgumentException.
		String typeLabel = "";
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeLabel = this.getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeLabel = this.getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeLabel = this.getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeLabel;
	}

	/**
	 * Displays total time readout.
	 *
	 * @param msg  String representing time.
	 */
	private void setTimeTotal(String msg) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(msg);
		}
	}

	/**
	 * Displays current time readout.
	 *
	 * @param msg  String representing time.
	 */
	final void setTimeCurrent(String msg) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(msg);
		}
	}

	/**
	 * Expand play list to full length.
	 */
	final void expandPlaylist() {
		// The manager is started with an action and this context. The expansion result comes back
		// as PLAYLIST_EXPANDED or ERROR.
		Intent intent = new Intent("com.CyleRia.Elissa.Audio137600.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Audio137600_PlaylistManager.class);

		// A name-only playlist, with no tracks, is handed to the manager, which fills it from the
		// resource IDs below. The name must match the static playlist built in onCreate. This
		// local hides the field, so this.playlist stays unchanged until the broadcast arrives.
		Playlist playlist = new PlaylistBuilder(this)
			.setName("Audio137600/playlist_597898_499528_137600")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerClass(getClass().getName())
			.build();

		if (playlist != null) {
			// The manager reads the playlist from this static slot, so it must be set before
			// startService.
			Audio137600_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILES_RES_ID", R.array.Audio137600_track_files);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio137600_track_titles);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio137600_track_descriptions);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio137600_track_types);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", "Audio137600_playlist.json");
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			this.showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			setupListAdapter(getListView());
		}
	}

	/**
	 * Displays current title.
	 *
	 * @param msg  Current title.
	 */
	final void setTrackTitle(String msg) {
		// Stored so the title survives recreation through onSaveInstanceState.
		statusText = msg;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(msg);
		}
	}

	/**
	 * Gets the current repeat mode.
	 *
	 * @return The current repeat mode.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;

		// Read the repeat mode from user preferences.
		SharedPreferences settings = this.getSharedPreferences(
				"com.CyleRia.Elissa.AudioActivity",
				MODE_PRIVATE);
		if (settings != null) {
			String defaultModeString = RepeatMode.OFF.name();
			String modeString = settings.getString(
					"REPEAT_MODE", defaultModeString);
			// valueOf throws IllegalArgumentException for an unknown stored name instead of
			// returning null. The fallback below therefore applies only when no preferences file
			// is returned.
			mode = RepeatMode.valueOf(modeString);
		}

		// If we're unable to obtain the repeat mode from preferences for some reason,
		// first check the play list. If its null, then check the audio service.
		// If its also null, then use a default.
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * Gets the current playlist mode.
	 *
	 * @return The current playlist mode.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;

		// Read the playlist mode from user preferences.
		SharedPreferences settings = this.getSharedPreferences(
			"com.CyleRia.Elissa.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			String defaultPlaylistModeString = PlaylistMode.SEQUENTIAL.name();
			String modeString = settings.getString("PLAYLIST_MODE",
				defaultPlaylistModeString);
			// The same valueOf rule applies as in getRepeatMode.
			mode = PlaylistMode.valueOf(modeString);
		}

		// If we're unable to obtain the playlist mode from preferences for some reason,
		// first check the play list. If its null, then check the audio service.
		// If its also null, then use a default.
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Saves the current view layout to user preferences.
	 */
	private void savePosition() {
		// Obtain current list position.
		int index = getListView().getFirstVisiblePosition();
		// The top offset of the first visible row restores a partly scrolled list. For example,
		// index 5 with top -12 brings back row 5 shifted 12 px upward. An empty list stores 0.
		View childAt = getListView().getChildAt(0);
		int top = (childAt == null) ? 0 : childAt.getTop();

		// Write the list position and playlist state to user preferences.
		SharedPreferences settings = getPreferences(0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// These go to this activity's own preferences (getPreferences), which is a
					// different file from the one that holds the modes.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Determines if audio service is currently playing our play list.
	 *
	 * @return  True if audio service is playing our play list, false otherwise.
	 */
	final boolean isPlayingPlaylist() {
		// Checks only that the service holds our playlist, not that it is playing; it is also true
		// while the service is paused or stopped.
		return (audioService != null &&
			playlist != null &&
			playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Stops the time blinking and shows the time readout.
	 */
	void stopTimeBlink() {
		// timeCurrentView is looked up lazily in setTimeCurrent, so blinking is stopped only after
		// a time has been shown once.
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Determines if the device can function as a phone.
	 */
	private boolean hasTelephony() {
		// When no TelephonyManager is available, the device is assumed to have telephony.
		boolean hasTelephony = true;
		TelephonyManager telephonyManager =	(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				hasTelephony = false;
			}
		}
		return hasTelephony;
	}

	/**
	 * Creates the share intent.
	 *
	 * @return  An intent for sharing the current track as text.
	 */
	private Intent createShareIntent() {
		// Text priority: the service's now-playing text (unless it is the default no_track text)
		// plus a podcast URI, then the playlist's current item, then the app name. The result is
		// never empty.
		String html = "";

		// Create text message indicating the title of the current track.
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0) {
				// The default title is recognised by string equality with R.string.no_track, the
				// same text the service receiver sets.
				boolean isDefaultTitle = trackTitle.equals(this.getString(R.string.no_track));
				if (!isDefaultTitle) {
					html = this.getString(R.string.listening_to,
						trackTitle);
				}
			}

			// Get information that may be available for podcasts.
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				boolean isPodcast = item.shouldShareUri();
				if (isPodcast) {
					// Include the episode address.
					String episodeTitle = item.getUri();
					if (html.length() > 0) { html += " "; }
					html += episodeTitle;
				}
			}
		} else if (this.playlist != null) {
			int index = playlist.getCurrentIndex();
			// -1 means the playlist has no current track.
			if (index != -1) {
				String trackTitle = this.getNowPlayingText(
					playlist.getCurrentItem());
				html = trackTitle;
			}
		}
		if (html.length() == 0) {
			// Create text message with app name.
			String appName = ActionBarHelper.getAppName(this, themeId);
			html = getString(R.string.listening_to, appName);
		}

		// Create the share intent object.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, html);
		return intent;
	}

	/**
	 * Shows the refresh progress bar.
	 */
	private void showRefreshProgress() {
		// Before the menu exists the request is only recorded. onCreateOptionsMenu calls this
		// again once refreshMenuItem has been found.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	/**
	 * Resets the seek bar and the current time readout.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	/**
	 * Hides the refresh progress bar.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			// Clearing the action view brings back the plain menu icon.
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * Updates progress of seek bar based on current track.
	 */
	final void updateSeekBar() {

		// Get the seek bar widget from the inflated layout.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		// The seek bar is looked up again on every call, because onStop drops the reference.
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				// If a track is loaded, update the title and progress.
				if (audioService.hasTrack()) {
					// Duration becomes the maximum and position the progress, in the same units
					// TimeFormatter formats.
					seekBar.setMax(audioService.getDuration());

					// The title is set only after onStop or playTrack has cleared the view
					// reference.
					if (trackTitleView == null) {
						String title = audioService.getNowPlayingText();
						setTrackTitle(title);
					}

					// Update current position.
					int position = audioService.getPosition();
					// -1 means the service does not know the position.
					if (position != -1) {
						seekBar.setProgress(position);
						String current = TimeFormatter.format(position);
						setTimeCurrent(current);
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}

					// Update the total time readout.
					int duration = audioService.getDuration();
					if (duration != -1) {
						String total = TimeFormatter.format(duration);
						setTimeTotal(total);
					} else {
						setTimeTotal("0:00");
					}

					// If already playing, start periodic updates.
					if (audioService.isPlaying()) {
						// Only the first refresh is posted here, 1000 ms later.
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					// No track is loaded, so reset the seek bar.
					seekBar.setProgress(0);
				}

				// Listen for the user moving the seek bar.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));

				// Update button visibility.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// Disabled while the service is unbound or holds another playlist. Each enabled
				// call replaces the seek listener.
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Asks the playlist manager to save the current playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.Elissa.Audio137600.PlaylistManager.action.SAVE", null,
			this, Audio137600_PlaylistManager.class);
		intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", "Audio137600_playlist.json");
		// Set before startService, because the manager saves whatever is in this static slot.
		Audio137600_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	/**
	 * Makes the time readout blink.
	 */
	void startTimeBlink() {
		if (progressTimer != null) {
			progressTimer.startBlinking();
		}
	}

	/**
	 * Called when an activity launched exits, giving the requestCode it was
	 * started with, the resultCode it returned, and any additional data from
	 * it.
	 *
	 * @param requestCode  Code supplied in startSubactivityForResult().
	 * @param resultCode  Result code from the subactivity.
	 * @param data  Data, if any, returned from the subactivity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called when user presses the back button.
	 */
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Called when one of our buttons is clicked.
	 *
	 * @param view  The view that was clicked.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}

		int id = view.getId();
		if (id == R.id.play) {
			// The playlist's current index is used, or 0 without a playlist. PLAYER_TYPE 0 matches
			// the bind intent in onStart.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.applyPlaylist();

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int trackIndex = 0;
				if (playlist != null) {
					trackIndex = playlist.getCurrentIndex();
				}
				intent.putExtra("com.CyleRia.Elissa.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
				startService(intent);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.prev) {
			// When the service holds our playlist, the service moves. Otherwise only the local
			// current index moves, with no playback, and the list is redrawn to show the change.
			if (isPlayingPlaylist()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				// no playlist available then display message
				Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.moveToNext(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				// no playlist available then display message
				Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Every mode other than SEQUENTIAL counts as shuffle on.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			RepeatMode mode = getRepeatMode();
			// The cycle is OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again.
			switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Called when a menu item is selected from a context menu (shown when
	 * the user long presses an item).
	 *
	 * @param item  The selected item.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int itemId = item.getItemId();
		// Item IDs are row positions set in onCreateContextMenu. Adding listOffset turns them into
		// playlist indexes. An ID of -1 goes to the parent.
		if (itemId != -1) {
			// The item ID is the list position; add the list offset.
			int listIndex = itemId;
			listIndex += listOffset;

			switch (item.getGroupId()) {
				case GROUP_RINGTONE:   // Set as ringtone.
					if (ringtoneEnabled) {
						setAsRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case GROUP_NOTIFICATION:   // Set as notification sound.
					if (notificationEnabled) {
						setAsRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case GROUP_ALARM:   // Set as alarm sound.
					if (alarmEnabled) {
						setAsRingtone(listIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				case GROUP_SHARE:   // Share this item.
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem sharedItem = playlist.getItem(listIndex);
							if (sharedItem != null) {
								String shareText = getNowPlayingText(sharedItem);
								if (shareText.length() == 0) {
									String appName = ActionBarHelper.getAppName(this, themeId);
									shareText = getString(R.string.listening_to, appName);
								}
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							}
						} else {
							// No playlist available.
							Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case GROUP_INFO:   // Show track information.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							audioItem.getSource().isLiveStream();
							// Must be set before showDialog, because onPrepareDialog reads it to
							// start the fetch.
							trackInfoItem = audioItem;
							showDialog(GETTING_METADATA_DIALOG);
						}
					}
					break;
				case GROUP_DOWNLOAD_AND_PLAY:   // Download and play.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						// Only cacheable, non-stream items are downloaded. A bound cache service
						// is called directly; otherwise an intent starts it. AUTOPLAY is true here
						// and false for download-only, and the last call argument differs the same
						// way.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent(
									"com.CyleRia.Elissa.AudioCache.action.DOWNLOAD",
									null,
									this.getApplicationContext(),
									AudioCacheService.class);
								intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.CyleRia.Elissa.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case GROUP_DOWNLOAD:   // Download only.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent(
									"com.CyleRia.Elissa.AudioCache.action.DOWNLOAD",
									null,
									this.getApplicationContext(),
									AudioCacheService.class);
								intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.CyleRia.Elissa.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case GROUP_STOP_DOWNLOAD:    // Cancel download.
					// Cancelling needs a bound cache service; there is no intent fallback.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				// Play and load both start the track at this index.
				case GROUP_PLAY:
					playTrack(listIndex);
					break;
				case GROUP_LOAD:
					playTrack(listIndex);
					break;
				case GROUP_PAUSE:
					if (audioService != null && playlist != null) {
						// Pause, stop and start-over affect the service only when it holds our
						// playlist and this row is the current track.
						boolean tracksMatch =
							playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(listIndex);
						if (tracksMatch) {
							audioService.applyPlaylist();
							audioService.setAutoResume(false);

							Intent intent = new Intent(
									audioService.getPauseAction(),
									null,
									this,
									audioService.getClass());
							startService(intent);
						}
					}
					break;
				case GROUP_STOP:
					if (audioService != null && playlist != null) {
						boolean tracksMatch =
							playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(listIndex);
						if (tracksMatch) {
							audioService.applyPlaylist();
							audioService.setAutoResume(false);

							Intent intent = new Intent(
									audioService.getStopAction(),
									null,
									this,
									audioService.getClass());
							startService(intent);
						}
					}
					break;
				case GROUP_START_OVER:
					if (audioService != null && playlist != null) {
						// On the current track, start-over seeks to 0 and resets the cached
						// progress. On any other row it only resets the cached progress, and only
						// with a bound cache service. The list is redrawn when something changed.
						boolean updateList = false;
						boolean tracksMatch =
							playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(listIndex);
						if (tracksMatch) {
							audioService.applyPlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							updateList = true;
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(listIndex), 0);
							}
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(listIndex), 0);
							updateList = true;
						}
						if (updateList) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
							   adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case GROUP_DELETE:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCached(audioItem.getUri());
							} else {
								Intent intent = new Intent(
									"com.CyleRia.Elissa.AudioCache.action.DELETE",
									null,
									this.getApplicationContext(),
									AudioCacheService.class);
								intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					// The parent's result is returned directly, so handled is never set to true
					// for unknown groups.
					return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			// Parent implements item selection.
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Builds the context menu for a list item.
	 *
	 * @param menu  The context menu.
	 * @param view  The view for which the menu is built.
	 * @param menuInfo  Information about the selected item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// The cast relies on the list view being the only view registered for a context menu.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackIndex = info.position;
		trackIndex += listOffset;
		// An out-of-range index produces a menu with no items and no header.
		if (playlist == null || !playlist.isValidIndex(trackIndex)) {
			return;
		}

		AudioItem item = playlist.getItem(trackIndex);
		if (item != null) {
			// Items carry info.position, not the playlist index, and onContextItemSelected adds
			// listOffset back.
			menu.setHeaderTitle(item.getTitle());

			// Add option for showing track metadata.
			menu.add(GROUP_INFO, info.position, 0,
					R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// Add items for setting ringtone, notification, and alarm sounds.
		if (ringtoneEnabled && hasTelephony()) {
			// Hidden on devices without telephony; setAsRingtone checks the same thing again.
			menu.add(GROUP_RINGTONE, info.position, 0,
				R.string.audio_context_menu_ringtone);
		}
		if (notificationEnabled) {
			menu.add(GROUP_NOTIFICATION, info.position, 0,
					R.string.audio_context_menu_notification_sound);
		}
		if (alarmEnabled) {
			menu.add(GROUP_ALARM, info.position, 0,
					R.string.audio_context_menu_alarm_sound);
		}

		// Add item for sharing track.
		if (shareEnabled) {
			menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Called to obtain dialog that will be managed by the activity.
	 *
	 * @param id  Identifies the dialog to use.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			// Dialog 0 is the about dialog. IDs must stay distinct from TRACK_INFO_DIALOG and
			// GETTING_METADATA_DIALOG.
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case TRACK_INFO_DIALOG:
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept for onPrepareDialog and onSaveInstanceState, and inflated again each time
				// the dialog is created.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DismissFlagClickListener(this))
					.setOnCancelListener(new DismissFlagCancelListener(this))
					.create();
				break;
			case GETTING_METADATA_DIALOG:
				ProgressDialog pdialog = new ProgressDialog(this);
				dialog = pdialog;
				pdialog.setMessage(getString(R.string.getting_track_info));
				pdialog.setIndeterminate(true);
				pdialog.setOnCancelListener(new CancelTaskListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Initializes default options menu.
	 *
	 * @param theMenu      Default options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu theMenu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, theMenu);

		if (shareMenuEnabled) {
			MenuItem item = theMenu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					// The shared text reflects the state when the menu was created. The share
					// action in onOptionsItemSelected builds a new intent.
					Intent intent = createShareIntent();
					actionProvider.setShareIntent(intent);
				}
			}
		} else {
			theMenu.removeItem(R.id.share);
		}

		// Add the default menu items.
		inflater.inflate(R.menu.default_options_menu, theMenu);

		// Capture a reference to the refresh menu item for later use.
		if (needRefreshAction) {
			// The pending flag is replayed here, because showRefreshProgress may have run before
			// the menu existed.
			refreshMenuItem = theMenu.findItem(R.id.refresh);
			if (this.refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			theMenu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(theMenu);
	}

	/**
	 * Performs final cleanup before activity is terminated.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		AudioService audioService = this.audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		// The service reference is dropped here; unbinding already happened in onStop.
		this.audioService = null;

		if (backgroundImage != null) {
			// Releases the drawables, so the loaded background image is no longer held by the
			// view.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Invoked when the user selects an item from the ListView.
	 *
	 * @param l         The ListView containing the clicked item.
	 * @param v         The View (row) being clicked.
	 * @param position  Position of the view in the list.
	 * @param id      Row id of the item being clicked.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position;
		trackIndex += listOffset;
		// The row position plus listOffset gives the playlist index; negative values are skipped.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Called when an options menu item is selected.
	 *
	 * @param item  The selected menu item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int itemId = item.getItemId();
		if (itemId == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(
					audioService.getStopAction(),
					null,
					this,
					audioService.getClass());
				startService(intent);
			}
			handled = true;
		} else if (itemId == R.id.refresh) {
			// The position is saved first, so setupListAdapter can restore it when the expanded
			// playlist arrives.
			savePosition();
			expandPlaylist();
			handled = true;
		} else if (itemId == R.id.share) {
			Intent intent = createShareIntent();
			startActivity(intent);
			handled = true;
		} else if (itemId == R.id.shuffle_mode_on) {
			// handled stays false here, so the item is also passed to ActionBarHelper and then the
			// parent.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
		} else if (itemId == R.id.shuffle_mode_off) {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
		} else if (itemId == R.id.repeat_mode_off) {
			// Without a playlist, repeat choices are passed on unhandled.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
		} else if (itemId == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
		} else if (itemId == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
		} else if (itemId == R.id.goto_current_track) {
			if (playlist != null) {
				AudioService audioService = this.audioService;
				if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.hasTrack()) {
					getListView().setSelection(audioService.getPlaylist().getCurrentIndex());
					return true;
				}
			}
			Toast.makeText(this, R.string.no_current_track,
				Toast.LENGTH_LONG).show();
			handled = true;
		}

		// Otherwise let the helper or the parent handle the item.
		if (!handled) {
			// ActionBarHelper gets the first chance, the parent the second.
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		// Return the result.
		return handled;
	}

	/**
	 * Called when activity loses focus.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);

		super.onPause();

		// Saved on every pause, so setupListAdapter can restore the scroll position.
		savePosition();

		// True only from onRetainNonConfigurationInstance until the next onPause.
		retainingInstance = false;
	}

	/**
	 * Prepares a dialog for display.
	 *
	 * @param id  Identifies the dialog that will be shown.
	 * @param dialog  The dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			// Populate track info dialog.
			if (showingTrackInfo && trackInfoView != null) {
				// Filled only while showingTrackInfo is set. An empty title falls back to
				// track_has_no_title.
				TextView titleText =
					(TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(
							R.string.track_has_no_title));
					}
				}
				// All five sections follow one rule: heading, line and text are shown together for
				// a non-empty value; otherwise all three are GONE.
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText =
					(TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText =
					(TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText =
					(TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText =
					(TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText =
					(TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// Post a scroll update once the view is laid out.
						ScrollView scrollView = (ScrollView)
							trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							Runnable r = new ScrollRunnable(this, scrollView);
							// Posted, because scrolling before layout has no effect.
							scrollView.post(r);
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == GETTING_METADATA_DIALOG) {
			// Obtain metadata for track.
			AudioItem item = trackInfoItem;
			if (item != null) {
				// Streams are fetched only when the address differs from the last one checked.
				// Assets are read through a file descriptor. Other non-stream items use
				// StreamInfoTask. Only the latest task is kept in trackInfoTask.
				boolean isStream = item.getSource().isLiveStream();
				if (isStream) {
					// Fetch stream information only if the address differs
					// from the last one checked.
					String audioUri = item.getUri();
					if (isDifferentFromLast(audioUri)) {
						trackInfoItem = item;

						TrackPlaybackListener listener = new TrackPlaybackListener(this, item);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						trackInfoTask = task;
						task.execute(new String[] {item.getUri()});
					} else {
						// Show what is known without fetching.
						showTrackInfo(item, LoadedTrack.empty());
					}
				} else {
					// Prepare to fetch track information.
					trackInfoItem = item;
					TrackInfoCallback2 listener = new TrackInfoCallback2(this, item);
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						trackInfoTask = task;
						try {
							String audioUri = item.getUri();
							// Folder "sounds" with URI "a.mp3" gives "sounds/a.mp3". A null or
							// empty folder uses the URI unchanged.
							String playlistFolder = (playlist != null) ? playlist.getFolder() : null;
							// If playlist is in a nested path, construct correct path/file combination.
							String pathAndFile = audioUri;
							if (playlistFolder != null && !"".equals(playlistFolder)) {
								pathAndFile = playlistFolder + "/" + audioUri;
							}
							// openFd works only for assets stored uncompressed in the package; for
							// any other asset it throws.
							AssetFileDescriptor afd =
								getAssets().openFd(pathAndFile);
							task.execute(new AssetFileDescriptor[] {afd});
						} catch (IOException e) {
							e.printStackTrace();
							// Clearing state and posting a fallback means the progress dialog does
							// not wait for a task that never started.
							trackInfoTask = null;
							trackInfoItem = null;
							// Ensure UI is updated in the UI thread.
							if (uiHandler != null) {
								Runnable r = new TrackInfoFallbackRunnable(this, item);
								uiHandler.post(r);
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(listener);
						trackInfoTask = task;
						task.execute(new String[] {item.getUri()});
					}
				}
			} else {
				// Ensure UI is updated in the UI thread.
				if (uiHandler != null) {
					// No pending item means there is nothing to fetch, so the user is told no
					// information is available.
					Runnable r = new UnableToGetInfoRunnable(this);
					uiHandler.post(r);
				}
			}
		}
	}
/**
	 * Prepares options menu before it is shown.
	 *
	 * @param theMenu  The options menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu theMenu) {
		// Checked items are set again from the stored modes every time the menu is shown.
		MenuItem shuffleModeItem = theMenu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu shuffleMenu = shuffleModeItem.getSubMenu();
			if (shuffleMenu != null) {
				MenuItem selectedItem = null;
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					selectedItem = shuffleMenu.findItem(R.id.shuffle_mode_off);
				} else {
					selectedItem = shuffleMenu.findItem(R.id.shuffle_mode_on);
				}
				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}

		MenuItem repeatModeItem = theMenu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatMenu = repeatModeItem.getSubMenu();
			if (repeatMenu != null) {
				MenuItem selectedItem = null;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
					case OFF:
						selectedItem = repeatMenu.findItem(R.id.repeat_mode_off);
						break;
					case ONE_TRACK:
						selectedItem = repeatMenu.findItem(R.id.repeat_mode_single);
						break;
					case ALL_TRACKS:
						selectedItem = repeatMenu.findItem(R.id.repeat_mode_all);
						break;
					default:
						selectedItem = repeatMenu.findItem(R.id.repeat_mode_off);
						break;
				}
				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(theMenu);
	}

	/**
	 * Called when activity is restarted.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed. EXPANDED leads to another expansion, SAVED to a
		// load with a one-day (86,400,000 ms) maximum age, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio137600_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMilliseconds = 1000L * 60 * 60 * 24;
				this.loadPlaylist(maxAgeMilliseconds);
			}
		}
	}

	/**
	 * Restores the instance state when re-instantiating activity after rotating.
	 *
	 * @param savedInstanceState  State that was persisted.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which applies it once and then clears it.
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Called when activity is resumed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	/**
	 * Notes that the instance is being retained across a configuration change.
	 *
	 * @return  The retained instance from the parent.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks the retention for the window that ends at the next onPause.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Persists current view layout to maintain it across rotations.
	 *
	 * @param outState  Map to which state is persisted.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Capture list position.
		listState = getListView().onSaveInstanceState();
		// Read back in onRestoreInstanceState and applied in onResume.
		outState.putParcelable("listState", listState);

		// Capture other state.
		if (trackInfoItem != null) {
			// Written only while a fetch is pending, so onCreate treats the key's presence as a
			// fetch in progress.
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// Capture scroll position of track info.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// Stored only while the dialog is showing; otherwise onCreate falls back to 0.
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		// Capture track info.
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// Capture state of refresh action.
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		// Saved along with refreshPending, so a refresh spinner requested before the menu existed
		// survives recreation.
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// Capture status text.
		outState.putString("StatusText", statusText);
	}

	/**
	 * Initializes broadcast receivers and binds to audio service.
	 */
	@Override
	protected void onStart() {
		// Receivers are registered only while their field is null, which pairs each registration
		// with the unregister-and-clear in onStop. updateSeekBar runs last and uses whatever state
		// exists at that point.
		super.onStart();
		LifecycleHelper.onStart(this);

		// Apply the theme to the action bar.
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		// Update stream mode.
		streamMode = PodcastPreferences.getStreamType(this);

		// Bind the audio service.
		if (!serviceBound && !serviceBinding) {
			// Binds only if neither bound nor binding. PLAYER_TYPE 0 matches the play button
			// intent.
			serviceBinding = true;
			Intent intent = new Intent(
				"com.CyleRia.Elissa.audio.action.START",
				null,
				this,
				AudioService.class);
			intent.putExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Create receiver to receive messages from audio service.
		if (audioServiceReceiver == null) {
			// Each action here must match a branch in AudioServiceReceiver.
			IntentFilter filter = new IntentFilter("com.CyleRia.Elissa.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.Elissa.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.Elissa.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.Elissa.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.Elissa.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio137600$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		// Create set ringtone receiver.
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.Elissa.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio137600$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		// Create play list manager receiver.
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.Elissa.Audio137600.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.Elissa.Audio137600.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.Elissa.Audio137600.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.Elissa.Audio137600.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.Elissa.Audio137600.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio137600$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Update the seek bar, time readouts and buttons.
		updateSeekBar();
	}

	/**
	 * Called when activity stops.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// If the play list is expandable (not hard coded) and it is not
		// being saved, then save it now.
		if (playlistExpandable) {
			// Avoids starting a second save while one is already running.
			if (!Audio137600_PlaylistManager.isSavingOrExpanding(this)) {
				this.savePlaylist();
			}
		}

		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}

		// Unbind the audio service.
		if (serviceBound || serviceBinding) {
			// Unbinding comes before the service receiver is unregistered.
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		// Deregister from receiving updates from the audio service.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		// Deregister from receiving updates from the ringtone service.
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		// Deregister from receiving updates from the play list manager.
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Remove references to UI elements whose values we will not restore.
		trackTitleView = null;
		// Both views are looked up again by updateSeekBar. hideRefreshProgress below also clears
		// refreshPending.
		seekBar = null;

		// Safely hide our menu item, if appropriate.
		hideRefreshProgress();

		// The lifecycle helper is told last, after all cleanup.
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

}
