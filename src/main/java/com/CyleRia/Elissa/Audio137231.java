/*
 * Drives a playlist screen whose tracks come from string-array resources. A fixed playlist is
 * built from the arrays at once, and an expandable one is loaded from, or expanded into, a saved
 * JSON file by a separate manager service. Playback itself is delegated to AudioService through
 * start-service intents, and the screen mirrors service state only while isPlayingPlaylist holds.
 * Track metadata for the info dialog is fetched asynchronously when the progress dialog is
 * prepared, then posted back through postTrackInfoLoaded and applied by onTrackInfoLoaded. Shuffle
 * and repeat changes are pushed to the local playlist, the service and preferences together.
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
 * Playlist screen with the transport controls. While started it binds to AudioService and
 * registers three receivers: audio-service state, ringtone results and playlist-manager results.
 * onStop undoes all of them. The shared preferences file "com.CyleRia.Elissa.AudioActivity"
 * holds the shuffle and repeat modes, and getPlaylistMode and getRepeatMode read it before any
 * playlist or service value.
 */
public class Audio137231 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sFirstRun = true;
	private static HomeAsUpChecker sStyleHelper = new HomeAsUpChecker();

	/**
	 * The playlist shown in the list. The playlist-manager receiver may replace it, and
	 * isSamePlaylist against the service's playlist decides whether this screen controls playback.
	 */
	Playlist playlist;
	/**
	 * -1 means not yet read. onCreate fills it once, and it is then reused for action-bar theming
	 * and the app name in share text.
	 */
	int lastSeenTheme = -1;
	/**
	 * Refreshed from podcast preferences in every onStart. It is separate from the shuffle mode
	 * that getPlaylistMode returns.
	 */
	private StreamType playlistMode = StreamType.STREAM;

	/**
	 * Null until the service connection supplies it, and null again after onDestroy. Nearly every
	 * use checks for null first.
	 */
	AudioService audioService;
	/**
	 * When this is null, the cache menu actions fall back to start-service intents to
	 * AudioCacheService.
	 */
	AudioCacheService cacheService;
	boolean serviceBound;
	/**
	 * When true, the next updateList with a playlist and a service may start track 0. The check
	 * runs once, and the flag is cleared whether or not a track was started.
	 */
	boolean needsSelectionRestore;

	/**
	 * The last text passed to setTrackTitle. It is saved across recreation and compared with the
	 * no-track string by the service receiver.
	 */
	String statusText;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set only for expandable
	 * playlists.
	 */
	private boolean needsRefreshAction;
	private CancellableTask refreshTask;
	/**
	 * Set when showRefreshProgress runs before the refresh menu item exists, so that
	 * onCreateOptionsMenu can start the spinner once it does.
	 */
	private boolean refreshSpinning;
	/**
	 * This is never assigned in this class, so it stays 0 and list positions equal playlist
	 * indexes.
	 */
	private int listOffset;
	private boolean playlistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configChanging;

	private ImageView backgroundImage;

	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable listState;

	/**
	 * Null when the refresh action was removed or the menu is not yet created. showRefreshProgress
	 * and hideRefreshProgress swap its action view.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * These fields hold the track-info dialog contents. onTrackInfoLoaded fills them and
	 * onSaveInstanceState stores them, so a recreated screen can show the same dialog.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose track info is being fetched. It is set before the progress dialog is shown
	 * and cleared by postTrackInfoLoaded or on an asset-open failure.
	 */
	AudioItem pendingItem;

	/**
	 * The running metadata task, if any. onDestroy cancels it.
	 */
	CancellableTask trackInfoTask;

	/**
	 * A live stream whose URL equals this gets an empty track-info result instead of a fetch; see
	 * isNewBadHtml.
	 */
	volatile String lastBadHtml;
	TrackInfoLoader trackInfoLoader;

	/**
	 * Context-menu group ids. Each entry's item id is the list position, and onContextItemSelected
	 * turns it back into a playlist index with listOffset.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int MENU_GROUP_ALARM_SOUND = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_CACHE_AND_PLAY = 11;
	private static final int MENU_GROUP_CACHE = 12;
	private static final int MENU_GROUP_UNCACHE = 13;
	private static final int MENU_GROUP_PLAY = 14;
	private static final int MENU_GROUP_JUMP_TO = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_RESET = 18;
	private static final int MENU_GROUP_DELETE = 19;

	/**
	 * Feature switches for context-menu entries and the share action provider. All start true and
	 * nothing in this class changes them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = true;

	/**
	 * While this is set, or while a track-info fetch was pending, onCreate loads the saved
	 * playlist with a max age of 0 instead of one day.
	 */
	boolean showingTrackInfo;
	boolean resumeFlag = false;

	/**
	 * Created with the activity on the main thread. Track-info results and error runnables are
	 * posted through it so they run there.
	 */
	private final Handler handler = new Handler();

	/**
	 * The display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;

	/**
	 * Ids for showDialog. onCreateDialog builds each dialog once and onPrepareDialog refreshes it
	 * on every show.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	private ServiceConnection audioConnection = new AudioServiceConnection(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);

	/**
	 * Started by startTimeBlink when playback pauses. stopTimeBlink stops it and forces the time
	 * view visible.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable2(this));

	/**
	 * onStart binds only when bindPending and connected are both false. onStop unbinds when either
	 * is true and then clears both.
	 */
	private boolean bindPending = false;
	boolean connected = false;
	/**
	 * Posted on the seek bar one second after updateSeekBar runs while the service is playing.
	 */
	Runnable timeUpdater = new ProgressUpdateRunnable2(this);
	private Audio137231$AudioServiceReceiver audioServiceReceiver;
	private Audio137231$SetRingtoneReceiver ringtoneReceiver;
	private View trackInfoView;
	private Audio137231$PlaylistManagerReceiver playlistManagerReceiver;
	SeekBar seekBar;
	/**
	 * showToast replaces the text of this one Toast instead of creating a new one for each
	 * message.
	 */
	private Toast toast = null;

	/**
	 * Views are looked up lazily and cached. onStop clears trackTitleView and seekBar, and
	 * playTrack also clears trackTitleView, so the next update looks them up again; updateSeekBar
	 * then rewrites the title from the service.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play first hands this screen's playlist to the service, so pressing play moves playback to
	 * this playlist at its current index. Pause and stop act on whatever the service plays.
	 * Previous and next go to the service only when it plays this playlist; otherwise they move
	 * the local selection without playing.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, Audio137231.this,
							audioService.getClass());
					intent.putExtra("com.CyleRia.Elissa.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, Audio137231.this,
							audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Audio137231.this,
							audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, Audio137231.this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, Audio137231.this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as shuffle on, so a press turns it off.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
				// step.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps the playlist into it. It
	 * then restores the scroll position that saveListPosition stored in the activity's
	 * preferences. A null list does nothing.
	 */
	void updateList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(Audio137231.this, playlist, R.layout.audio_list_row_audio137231));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences state = getPreferences(Context.MODE_PRIVATE);
			if (state != null) {
				int listIndex = state.getInt("listIndex", 0);
				int listTop = state.getInt("listTop", 0);
				// With nothing saved, the defaults 0 and 0 scroll to the top.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (needsSelectionRestore && (playlist != null) && (audioService != null)) {
				boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				// Example: a stopped service, or one paused on another playlist, gives
				// playTrack(0). A service paused on this playlist, or playing anything, is left
				// alone.
				if (audioService.isStopped() || (audioService.isPaused() && !playlistPlaying)) {
					playTrack(0);
				}
				needsSelectionRestore = false;
			}
		}

	}

	/**
	 * Fills the track-info fields from a metadata result. With a null or empty result, only the
	 * item's title and description are kept and the shoutcast section is empty. Otherwise the
	 * listener statistics, one per line, become the shoutcast section. Artist, album and year are
	 * always blanked, so onPrepareDialog hides those rows.
	 */
	void onTrackInfoLoaded(AudioItem pendingItem, LoadedTrack loadedTrack) {
		// != compares references, so only the exact instance returned by LoadedTrack.empty()
		// counts as empty.
		if ((loadedTrack != null) && (loadedTrack != LoadedTrack.empty())) {
			String lineFeedMarker = System.getProperty("line.separator");
			// Example: item title "Show" and song title "Song" give "Show", a blank line, then
			// "Song". An empty song title leaves just "Show".
			if (loadedTrack.getSongTitle().length() > 0) {
				trackInfoTitle = pendingItem.getTitle() + lineFeedMarker + lineFeedMarker
						+ loadedTrack.getSongTitle();
			} else {
				trackInfoTitle = pendingItem.getTitle();
			}
			// Shown as online whenever getStatus() is non-zero.
			trackInfoShoutcast = (loadedTrack.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
					+ lineFeedMarker
					+ getString(R.string.metadata_current_listeners, loadedTrack.getCurrentListeners(),
							loadedTrack.getUniqueListeners())
					+ lineFeedMarker
					+ getString(R.string.metadata_peak_listeners, loadedTrack.getPeakListeners())
					+ lineFeedMarker
					+ getString(R.string.metadata_max_listeners, loadedTrack.getMaxListeners())
					+ lineFeedMarker
					+ getString(R.string.metadata_bitrate, loadedTrack.getBitrate());
		} else {
			trackInfoTitle = pendingItem.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = pendingItem.getDescription();
	}

	/**
	 * Clears the pending-task state first, then queues the result on the main-thread handler, so
	 * onTrackInfoLoaded work runs after the current callback returns.
	 */
	void postTrackInfoLoaded(AudioItem item, LoadedTrack loadedTrack) {
		trackInfoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable(this, item, loadedTrack));
		}
	}

	/** Whether the given URL has already been downloaded to the audio cache. */
	boolean isCached(String url) {
		// False without a bound cache service, or with a null or empty URL. Otherwise it asks the
		// cache service for the file path and checks that the file exists.
		return (cacheService != null) && (url != null) && (url.length() > 0)
				&& new File(cacheService.getFilePath(url)).exists();
	}

	/**
	 * The view is looked up on first use and cached. If the layout lacks it, the call does
	 * nothing.
	 */
	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	/**
	 * currentTimeView is also used by stopTimeBlink, which does nothing until this method has
	 * cached the view.
	 */
	final void setCurrentTime(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * Anything other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playlistMode) {
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Any value not listed shows the repeat-off icon.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Called after a new playlist arrives, so that both icons match the stored modes that were
	 * just copied onto it.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Sets the shuffle mode on the local playlist and on the service's playlist, persists it under
	 * PLAYLIST_MODE, and shows the toast if there is one. The local playlist is reshuffled on
	 * every switch to SHUFFLE. The service's playlist is reshuffled only when there is no local
	 * playlist or when hasSameOrder reports a different order.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist localPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (localPlaylist != null) {
			localPlaylist.setPlaylistMode(playlistMode);
			if ((playlistMode == PlaylistMode.SHUFFLE)
					&& ((playlist != null) ? !localPlaylist.hasSameOrder(playlist) : true)) {
				// Only need to re-shuffle if the playlists do not contain the
				// same items
				localPlaylist.shuffle();
			}
		}
		updateShuffleIndicator(playlistMode);
		SharedPreferences preferences = getSharedPreferences("com.CyleRia.Elissa.AudioActivity",
				Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit stores the value before returning, so a getPlaylistMode call made
				// afterwards reads the new mode.
				editor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * Unlike shuffle, repeat is set on the service itself rather than on its playlist. It is then
	 * set on the local playlist and persisted under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences preferences = getSharedPreferences("com.CyleRia.Elissa.AudioActivity",
				Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Wires the controls, then chooses the playlist source. If the manager is idle, an
		// expandable playlist is requested from the saved file and a fixed one is built from the
		// resource arrays at once. If the manager is still loading or expanding, only the refresh
		// state is prepared, and the result arrives by broadcast once onStart registers the
		// receiver.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// setInflatedId(View.NO_ID) keeps the inflated root's own id, so the controls can be found
		// by their layout ids.
		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			musicControlsStub.setInflatedId(View.NO_ID);
			View commonInflated = musicControlsStub.inflate();
			if (commonInflated == null) {
				musicControlsStub.setVisibility(View.GONE);
			} else {
				TextView nowPlaying = ((TextView) commonInflated.findViewById(R.id.track_title));
				if (nowPlaying != null) {
					// If parsing fails, the text keeps the layout's own colour.
					try {
						nowPlaying.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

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

		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		if (lastSeenTheme == -1) {
			lastSeenTheme = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, sStyleHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, lastSeenTheme);
		}

		// A long press on a row opens the menu built in onCreateContextMenu.
		final ListView list = getListView();
		registerForContextMenu(list);

		backgroundImage = ((ImageView) findViewById(R.id.background_image));
		if (backgroundImage != null) {
			ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio137231_background_image);
		}

		boolean trackInfoPending;
		// Restores what onSaveInstanceState wrote. A saved pending item counts as track info in
		// progress even when the dialog flag is false.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String badHtmlMessage = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = (pendingItem != null) ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Re-shows the last title right away instead of waiting for a broadcast.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		needsSelectionRestore = false;
		// No new request is sent while the manager is busy, because its pending result will reach
		// this instance through the playlist-manager receiver.
		if (!Audio137231_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio137231_track_types,
					R.array.Audio137231_track_files);
			if (playlistExpandable) {
				needsRefreshAction = true;
				// After a recreation with track info showing or pending, the max age is 0 instead
				// of one day.
				boolean mightNeedToExpand = !showingTrackInfo && !trackInfoPending;
				// Maximum age of the saved playlist: one day
				loadPlaylist(mightNeedToExpand ? 86400000L : 0L);
			} else {
				// A non-expandable playlist is built synchronously with the stored modes and shown
				// at once.
				playlist = new PlaylistBuilder(this).setName("Audio137231/playlist_597898_499528_137231")
						.setTracks(this, R.array.Audio137231_track_files, R.array.Audio137231_track_titles,
								R.array.Audio137231_track_descriptions, R.array.Audio137231_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
				updateList(list);
			}
		} else {
			// On a fresh start the refresh action follows expandability. After recreation the
			// restored flags are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio137231_track_types,
						R.array.Audio137231_track_files);
				needsRefreshAction = playlistExpandable;
			}
			// If the menu does not exist yet, showRefreshProgress only records the request in
			// refreshSpinning.
			if (Audio137231_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityUtils.setup(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * True for any non-null URL other than lastBadHtml, so a null URL never triggers a fetch.
	 */
	boolean isNewBadHtml(String url) {
		boolean isNewBadHtml;
		isNewBadHtml = (url != null) && (!url.equals(lastBadHtml));
		return isNewBadHtml;
	}

	/**
	 * Runs every time the menu is shown and checks the submenu entries that match the stored
	 * shuffle and repeat modes. Any mode other than SEQUENTIAL checks the shuffle-on entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				PlaylistMode playlistMode = getPlaylistMode();
				int shuffleOption = playlistMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem shuffleModeChosen = shuffleMenu.findItem(shuffleOption);
				if (shuffleModeChosen != null) {
					shuffleModeChosen.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int repeatOption;
				switch (repeatMode) {
				case OFF:
					repeatOption = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatOption = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatOption = R.id.repeat_mode_all;
					break;
				default:
					repeatOption = R.id.repeat_mode_off;
					break;
				}
				MenuItem repeatModeChosen = repeatMenu.findItem(repeatOption);
				if (repeatModeChosen != null) {
					repeatModeChosen.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Inflates this screen's menu, then the default menu. The share provider gets an intent built
	 * from what plays at this moment. The refresh item is kept only when needsRefreshAction is
	 * set, and a spinner requested earlier through refreshSpinning starts now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		if (needsRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Each dialog is built once per id. The inflated track-info layout is kept in trackInfoView so
	 * that onPrepareDialog can fill it on every show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater li = LayoutInflater.from(this);
			trackInfoView = li.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder infoBuilder = new AlertDialog.Builder(this);
			infoBuilder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListenerAlt(this))
					.setOnCancelListener(new DialogCancelListenerAlt(this));
			dialog = infoBuilder.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog p = new ProgressDialog(Audio137231.this);
			p.setMessage(getString(R.string.getting_track_info));
			p.setIndeterminate(true);
			p.setOnCancelListener(new TaskCancelListenerAlt(this));
			dialog = p;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * For the info dialog, fills each section from the trackInfo fields when showingTrackInfo is
	 * set, and hides the heading, divider and text of any empty section. For the progress dialog,
	 * this is where the metadata fetch starts. Live streams use a stream-metadata task, assets are
	 * read through an asset file descriptor, and other items use a remote stream-info task.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (tv != null) {
						// An empty title shows the no-title string instead of hiding the row.
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
							tv.setText(trackInfoTitle);
						} else {
							tv.setText(getString(R.string.track_has_no_title));
						}
					}
					View lineVew = trackInfoView.findViewById(R.id.artist_heading);
					View lineView = trackInfoView.findViewById(R.id.artist_line);
					tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
						if (lineVew != null) {
							lineVew.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoArtist);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (lineVew != null) {
							lineVew.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					lineVew = trackInfoView.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					tv = (TextView) trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
						if (lineVew != null) {
							lineVew.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoAlbum);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (lineVew != null) {
							lineVew.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					lineVew = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					tv = (TextView) trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
						if (lineVew != null) {
							lineVew.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoYear);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (lineVew != null) {
							lineVew.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					lineVew = trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
						if (lineVew != null) {
							lineVew.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoShoutcast);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (lineVew != null) {
							lineVew.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					lineVew = trackInfoView.findViewById(R.id.description_heading);
					lineView = trackInfoView.findViewById(R.id.description_line);
					tv = (TextView) trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
						if (lineVew != null) {
							lineVew.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoDescription);
							tv.setVisibility(View.VISIBLE);
							ScrollView scrollview = ((ScrollView) trackInfoView.findViewById(R.id.scrollview));
							if (scrollview != null) {
								scrollview.post(new ScrollToEndRunnableAlt(this, scrollview));
							}
						}
					} else {
						if (lineVew != null) {
							lineVew.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem workingPendingItem = pendingItem;
			if (workingPendingItem != null) {
				// A live stream whose URL equals lastBadHtml gets an empty result at once instead
				// of a network fetch.
				if (workingPendingItem.getSource().isLiveStream()) {
					if (isNewBadHtml(workingPendingItem.getUri())) {
						pendingItem = workingPendingItem;
						PlaybackErrorListener listener = new PlaybackErrorListener(this, workingPendingItem);
						MetadataFetchTask streamInfoTask = new MetadataFetchTask(listener);
						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(new String[] { workingPendingItem.getUri() });
					} else {
						postTrackInfoLoaded(workingPendingItem, LoadedTrack.empty());
					}
				} else {
					pendingItem = workingPendingItem;
					TrackInfoCallbackAlt listener = new TrackInfoCallbackAlt(this, workingPendingItem);
					if (workingPendingItem.isAsset()) {
						MetadataLoadTask metadataLoadTask = new MetadataLoadTask(listener);
						trackInfoTask = metadataLoadTask;
						try {
							String downloadPath = workingPendingItem.getUri();
							// Example: folder "audio" and URI "a.mp3" open the asset
							// "audio/a.mp3". A null or empty folder uses the URI as it is.
							String dir = (playlist != null) ? playlist.getFolder() : null;
							if ((dir != null) && (!"".equals(dir))) {
								downloadPath = dir + "/" + downloadPath;
							}
							AssetFileDescriptor fd = this.getAssets().openFd(downloadPath);
							metadataLoadTask.execute(new AssetFileDescriptor[] { fd });
						} catch (IOException e) {
							e.printStackTrace();

							trackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnableAlt(this, workingPendingItem));
							}
						}
					} else {
						StreamInfoTask remoteMetadataTask = new StreamInfoTask(listener);
						trackInfoTask = remoteMetadataTask;
						remoteMetadataTask.execute(new String[] { workingPendingItem.getUri() });
					}
				}
			} else {
				if (handler != null) {
					handler.post(new ToastErrorRunnableAlt(this));
				}
			}
		}

	}

	/**
	 * Saves the first visible row and its pixel offset, which updateList passes to
	 * setSelectionFromTop. It also saves the playlist's player state and current index. An empty
	 * list saves an offset of 0.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();

		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", index);
				ed.putInt("listTop", top);
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	/**
	 * Entries are added only for a valid playlist index. The track-info entry also needs a
	 * non-null item, and the ringtone entry needs a phone type other than none. Every entry's item
	 * id is the list position, not the playlist index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int itemPosition = info.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(itemPosition)) {
			AudioItem item = playlist.getItem(itemPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled) {
				if (isPhone()) {
					menu.add(MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationEnabled) {
				menu.add(MENU_GROUP_NOTIFICATION_SOUND, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(MENU_GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dispatches on group id, rebuilding the playlist index from the item id. An item id of -1 and
	 * unknown groups go to the default handler. Cache actions use the bound cache service when
	 * there is one and otherwise start AudioCacheService with an intent. Pause, stop and reset act
	 * on the service only when it plays this playlist and the chosen row is its current track.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		int selectedPosition = item.getItemId();
		if (selectedPosition != -1) {
			int itemPosition = listOffset + selectedPosition;
			switch (item.getGroupId()) {
			case MENU_GROUP_RINGTONE:
				if (ringtoneEnabled) {
					setAsRingtone(itemPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case MENU_GROUP_NOTIFICATION_SOUND:
				if (notificationEnabled) {
					setAsRingtone(itemPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case MENU_GROUP_ALARM_SOUND:
				if (alarmEnabled) {
					setAsRingtone(itemPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			case MENU_GROUP_SHARE:
				if (shareEnabled) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(itemPosition);
						if (selectedItem != null) {
							String selectedItemText = buildNowPlayingText(selectedItem);
							if (selectedItemText.length() == 0) {
								// Failsafe to ensure something is always being
								// shared
								selectedItemText = getString(R.string.listening_to,
										ActionBarHelper.getAppName(this, lastSeenTheme));
							}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, selectedItemText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			case MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(itemPosition);
					if (selectedItem != null) {
						selectedItem.getSource().isLiveStream();
						// The fetch itself starts in onPrepareDialog for the progress dialog.
						pendingItem = selectedItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case MENU_GROUP_CACHE_AND_PLAY:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(itemPosition);
					if ((selectedItem != null) && (selectedItem.isCacheable())
							&& (!selectedItem.getSource().isLiveStream())) {
						if (cacheService != null) {
							// The last argument matches the AUTOPLAY extra sent when no cache
							// service is bound: true here, false for the plain cache entry.
							cacheService.download(selectedItem.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.CyleRia.Elissa.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("com.CyleRia.Elissa.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case MENU_GROUP_CACHE:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(itemPosition);
					if ((selectedItem != null) && (selectedItem.isCacheable())
							&& (!selectedItem.getSource().isLiveStream())) {
						if (cacheService != null) {
							cacheService.download(selectedItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.CyleRia.Elissa.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("com.CyleRia.Elissa.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case MENU_GROUP_UNCACHE:
				if ((playlist != null) && (cacheService != null)) {
					AudioItem selectedItem = playlist.getItem(itemPosition);
					if (selectedItem != null) {
						cacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			case MENU_GROUP_PLAY:
				playTrack(itemPosition);
				break;
			case MENU_GROUP_JUMP_TO:
				playTrack(itemPosition);
				break;
			case MENU_GROUP_PAUSE:
				if ((audioService != null) && (playlist != null)) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition)) {
						audioService.applyPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, Audio137231.this,
								audioService.getClass());
						startService(intent);
					}
				}
				break;
			case MENU_GROUP_STOP:
				if ((audioService != null) && (playlist != null)) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition)) {
						audioService.applyPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, Audio137231.this,
								audioService.getClass());
						startService(intent);
					}
				}
				break;
			case MENU_GROUP_RESET:
				if ((audioService != null) && (playlist != null)) {
					// Reset rewinds the service only for its current track of this playlist. Any
					// other row just has its stored cache progress set to 0. The list redraws when
					// either happened.
					boolean positionReset;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition)) {
						audioService.applyPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(itemPosition), 0);
						}
						positionReset = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(itemPosition), 0);
						positionReset = true;
					} else {
						positionReset = false;
					}
					if (positionReset) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case MENU_GROUP_DELETE:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(itemPosition);
					if (selectedItem != null) {
						if (cacheService != null) {
							cacheService.deleteCached(selectedItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.CyleRia.Elissa.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", selectedItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Anything this switch does not fully handle goes to ActionBarHelper and then to the default
	 * handler. The shuffle items always report unhandled after applying the mode, and the repeat
	 * items do so when there is no playlist, so these also reach the later handlers.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, Audio137231.this,
						audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.refresh:
			// The scroll position is saved first, so updateList can restore it when the expanded
			// playlist arrives.
			saveListPosition();
			expandPlaylist();
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
				// Jumps only when the service plays this playlist and has a track. Every other
				// case shows the no-current-track toast.
				if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.hasTrack()) {
					getListView().setSelection(audioService.getPlaylist().getCurrentIndex());
					return true;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		default:
			handled = false;
			break;
		}

		handled = handled ? handled : ActionBarHelper.handleOptionsItem(this, item);
		handled = handled ? handled : super.onOptionsItemSelected(item);

		return handled;
	}

	/**
	 * Tapping a row plays it, which moves playback to this playlist.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int itemPosition = listOffset + position;
		if (itemPosition >= 0) {
			playTrack(itemPosition);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Selects the index locally. If the service is bound, it gets this playlist and the track
	 * starts with auto-resume off. Nothing is started when the adapter returns no item or the
	 * service is missing. trackTitleView is cleared so the next updateSeekBar reads the title from
	 * the service.
	 */
	void playTrack(int itemPosition) {
		if (playlist != null) {
			playlist.setCurrentIndex(itemPosition);
		}
		AudioItem selectedItem = (AudioItem) getListAdapter().getItem(itemPosition);
		if (selectedItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.applyPlaylist();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, Audio137231.this,
						audioService.getClass());
				intent.putExtra("com.CyleRia.Elissa.extra.TRACK_INDEX", itemPosition);
				startService(intent);
				trackTitleView = null;
				// While not connected, a bind is requested with the same play intent. Otherwise
				// the seek bar is refreshed at once.
				if (!connected) {
					bindPending = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track selected in it when the service plays the same playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Returns without touching the service when its playlist is neither identical to this
		// screen's current playlist nor the same playlist as the new one. If the service has no
		// playlist, the new one is handed over directly. In every other case the service's state
		// is copied onto the new playlist before the handover.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int newPosition = servicePlaylist.getCurrentIndex();
					// Example: service index 3 still holding the current item keeps 3. If row 3
					// now holds something else, the current item is found in newPlaylist by
					// indexOf, say at 5, or failing that by URI. An invalid result leaves
					// newPlaylist's own index unchanged.
					if ((newPosition == -1)
							|| (!AudioItem.isSameItem(servicePlaylist.getItem(newPosition),
									audioService.getCurrentItem()))) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							newPosition = newPlaylist.indexOf(currentItem);
							if (newPosition == -1) {
								newPosition = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							newPosition = -1;
						}
					}
					if (newPlaylist.isValidIndex(newPosition)) {
						newPlaylist.setCurrentIndex(newPosition);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each receiver is created only while its field is null, and onStop nulls each field after
	 * unregistering. So each start cycle registers each receiver once.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), lastSeenTheme);
		playlistMode = PodcastPreferences.getStreamType(this);

		// bindPending stops a second bind while the first connection is still outstanding.
		if (!connected) {
			if (!bindPending) {
				bindPending = true;
				Intent intent = new Intent("com.CyleRia.Elissa.audio.action.START", null,
						Audio137231.this, AudioService.class);
				intent.putExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.Elissa.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.Elissa.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.Elissa.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.Elissa.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.Elissa.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio137231$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.Elissa.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.Elissa.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio137231$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.Elissa.Audio137231.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.Elissa.Audio137231.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.Elissa.Audio137231.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.Elissa.Audio137231.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.Elissa.Audio137231.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio137231$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// This also runs before the connection arrives, in which case the seek bar is simply
		// disabled.
		updateSeekBar();
	}

	/**
	 * Re-fetches the seek bar on every call and enables it only while the service plays this
	 * playlist. With a track loaded, max and progress come from the service's duration and
	 * position, and -1 for either shows 0:00. While playing, timeUpdater is posted for one second
	 * later. The change listener is reattached and the buttons are updated each time the bar is
	 * enabled.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			boolean enableSeekbar = ((audioService != null) && isPlayingPlaylist());
			if (enableSeekbar) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					int totalTime = audioService.getDuration();
					seekBar.setMax(totalTime);
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int playTime = audioService.getPosition();
					if (playTime != -1) {
						seekBar.setProgress(playTime);
						setCurrentTime(TimeFormatter.format(playTime));
					} else {
						String startTime = "0:00";
						seekBar.setProgress(0);
						setCurrentTime(startTime);
					}
					totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTime(TimeFormatter.format(totalTime));
					} else {
						String endTime = "0:00";
						setTotalTime(endTime);
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(timeUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}

		}

	}

	/**
	 * Unlike updateSeekBar, this keeps an already cached seek bar reference.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Needs currentTimeView. Before setCurrentTime has cached it, neither the timer nor the view
	 * is touched.
	 */
	void stopTimeBlink() {
		if ((progressTimer != null) && (currentTimeView != null)) {
			progressTimer.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		if (progressTimer != null) {
			progressTimer.startBlinking();
		}
	}

	/**
	 * Play and pause swap visibility. Pause shows only while playing and while the service plays
	 * this playlist. Example: another playlist playing gives play visible and pause gone.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean playing = (isPlaying) && (isPlayingPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Saves the scroll position and current track every time the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		configChanging = false;
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
	 * any refresh task. The cached title view and seek bar are dropped so they are looked up again
	 * after a restart.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio137231_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}

		// Unbinds whenever a bind was requested, even if the connection has not arrived yet.
		// bindPending is cleared so the next onStart binds again.
		if (connected || bindPending) {
			unbindService(audioConnection);
			connected = false;
			bindPending = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Cancels a running track-info task and clears the pending item and the service reference. The
	 * background image's drawables are removed before the view reference is dropped.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService recycledService = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Runs after onStart. The list state is applied later, once, in onResume.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	/**
	 * Writes the keys that onCreate and onRestoreInstanceState read back. The pending item is
	 * stored only when non-null. The info dialog's scroll offset is stored only while it is
	 * showing and its view exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		listState = getListView().onSaveInstanceState();
		out.putParcelable("listState", listState);
		if (pendingItem != null) {
			out.putParcelable("GettingTrackInfo", pendingItem);
		}
		out.putString("LastBad7Html", lastBadHtml);
		out.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollview = trackInfoView.findViewById(R.id.scrollview);
				if (scrollview != null) {
					trackInfoScrollY = scrollview.getScrollY();
					out.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		out.putString("TrackInfoTitle", trackInfoTitle);
		out.putString("TrackInfoAlbum", trackInfoAlbum);
		out.putString("TrackInfoArtist", trackInfoArtist);
		out.putString("TrackInfoYear", trackInfoYear);
		out.putString("TrackInfoShoutcast", trackInfoShoutcast);
		out.putString("TrackInfoDescription", trackInfoDescription);
		out.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		out.putBoolean("NeedRefreshAction", needsRefreshAction);
		out.putBoolean("PlaylistIsExpandable", playlistExpandable);
		out.putString("StatusText", statusText);
	}

	/**
	 * For expandable playlists, rereads the manager's stored status. EXPANDED expands again, SAVED
	 * reloads the file with the one-day age limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio137231_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Maximum age of the saved playlist: one day
				long maxAgeMillis = 86400000L;
				loadPlaylist(maxAgeMillis);
			}
		}
	}

	/**
	 * Asks the manager service to load the JSON playlist with the given max age. The
	 * playlist-manager receiver's loaded and not-loaded branches pick up the result.
	 */
	private void loadPlaylist(long loadedTooLongAgoMillis) {
		Intent loadIntent = new Intent(
				"com.CyleRia.Elissa.Audio137231.PlaylistManager.action.LOAD", null, this,
				Audio137231_PlaylistManager.class);
		loadIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME",
				"Audio137231_playlist.json");
		loadIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.MAX_AGE_MILLISECS",
				loadedTooLongAgoMillis);
		startService(loadIntent);
	}

	/**
	 * Builds a playlist without tracks, using the stored modes, and parks it as the manager's
	 * current playlist. It then sends the track resource ids with a save-after-expanding flag. The
	 * spinner stays until the expanded or error branch of the receiver hides it.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.CyleRia.Elissa.Audio137231.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio137231_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(Audio137231.this)
				.setName("Audio137231/playlist_597898_499528_137231").setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName()).build();

		if (playlist != null) {
			Audio137231_PlaylistManager.setCurrentPlaylist(playlist);
			expandIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio137231_track_files);
			expandIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio137231_track_titles);
			expandIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio137231_track_descriptions);
			expandIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio137231_track_types);
			expandIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME",
					"Audio137231_playlist.json");
			expandIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * statusText is updated even when the view is missing, so the text still reaches saved state.
	 */
	final void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences preferences = getSharedPreferences("com.CyleRia.Elissa.AudioActivity",
				Context.MODE_PRIVATE);
		if (preferences != null) {
			String modeString = preferences.getString("REPEAT_MODE", RepeatMode.OFF.name());
			// valueOf throws if the stored string is not a RepeatMode name. getString falls back
			// to OFF when the key is absent, so the fallbacks below run only when
			// getSharedPreferences returns null.
			repeatMode = RepeatMode.valueOf(modeString);
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences preferences = getSharedPreferences("com.CyleRia.Elissa.AudioActivity",
				Context.MODE_PRIVATE);
		if (preferences != null) {
			String modeString = preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
			// As in getRepeatMode, the fallbacks below run only when there are no preferences, and
			// an unknown stored name throws.
			playlistMode = PlaylistMode.valueOf(modeString);
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * The playlist is handed to the manager before the save starts, so the save writes whatever
	 * playlist this screen holds at call time.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent(
				"com.CyleRia.Elissa.Audio137231.PlaylistManager.action.SAVE", null, this,
				Audio137231_PlaylistManager.class);
		saveIntent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME",
				"Audio137231_playlist.json");
		Audio137231_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * False until the service is bound, without a local playlist, or while the service holds a
	 * different playlist.
	 */
	final boolean isPlayingPlaylist() {
		return ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * The device counts as a phone unless the telephony service reports PHONE_TYPE_NONE, so a
	 * missing telephony service also counts as a phone.
	 */
	private boolean isPhone() {
		boolean phone = true;
		TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if ((tMgr != null) && (tMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
			phone = false;
		}
		return phone;
	}

	/**
	 * Prefers the service's current track: the listening_to text with the now-playing title, which
	 * is skipped when empty or equal to the no-track string, plus the URI when the item allows
	 * sharing it. Without a service track, it describes the playlist's current item. If the text
	 * is still empty, it shares the app name.
	 */
	private Intent createShareIntent() {
		String sharedText = "";
		if ((audioService != null) && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if ((trackTitle != null) && (trackTitle.length() > 0)
					&& (!trackTitle.equals(getString(R.string.no_track)))) {
				sharedText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && (item.shouldShareUri())) {
				if (sharedText.length() > 0) {
					sharedText += " ";
				}
				sharedText += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			sharedText = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (sharedText.length() == 0) {
			sharedText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, lastSeenTheme));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, sharedText);
		return intent;
	}

	/**
	 * If the menu item does not exist yet, the request is only recorded in refreshSpinning, for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		} else {
			refreshSpinning = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshSpinning = false;
	}

	/**
	 * Example: title "Talk", artist "Ann", album "Series", year "1999" gives "Talk
	 * (Ann, Series, 1999)". Without an artist it gives "Talk (Series, 1999)". Without a title the
	 * URL is used alone. The result is always wrapped in the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem selectedItem) {
		String selectedItemText = "";
		if (selectedItem != null) {
			selectedItemText = selectedItem.getTitle();
			if ((selectedItemText != null) && (selectedItemText.length() > 0)) {

				String itemLabel = selectedItem.getArtist();
				String itemLanguage = selectedItem.getAlbum();
				String itemSpeaker = selectedItem.getYear();

				boolean hasLabel = (itemLabel != null) && (itemLabel.length() > 0);
				boolean hasLanguage = (itemLanguage != null) && (itemLanguage.length() > 0);
				boolean hasSpeaker = (itemSpeaker != null) && (itemSpeaker.length() > 0);

				if ((hasLabel) || (hasLanguage) || (hasSpeaker)) {
					selectedItemText += " (";
					if (hasLabel) {
						selectedItemText += itemLabel;
						if (hasLanguage) {
							selectedItemText += ", " + itemLanguage;
						}
						if (hasSpeaker) {
							selectedItemText += ", " + itemSpeaker;
						}
					} else if (hasLanguage) {
						selectedItemText += itemLanguage;
						if (hasSpeaker) {
							selectedItemText += ", " + itemSpeaker;
						}
					} else if (hasSpeaker) {
						selectedItemText += itemSpeaker;
					}
					selectedItemText += ")";
				}
				// Example: title "Talk" with no artist, album or year and URI "u" gives "Talk u"
				// before wrapping.
				if (selectedItem.shouldShareUri()) {
					if (selectedItemText.length() > 0) {
						selectedItemText += " ";
					}
					selectedItemText += selectedItem.getUri();
				}
			} else {
				// With neither a title nor a URI, the wrapped text is empty.
				selectedItemText = selectedItem.getUri();
				if ((selectedItemText == null) || (selectedItemText.length() <= 0)) {
					selectedItemText = "";
				} else {
					selectedItemText = selectedItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, selectedItemText);
	}

	/**
	 * Needs mounted external storage, a playlist, a valid index and an item that is not a live
	 * stream. The ringtone type also needs a phone, while notification and alarm sounds do not.
	 * The work itself is done by SetRingtoneService.
	 */
	private void setAsRingtone(int itemPosition, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem selectedItem = (playlist.isValidIndex(itemPosition)) ? playlist
						.getItem(itemPosition) : null;
				if (selectedItem != null) {
					if (selectedItem.getSource().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						if ((isPhone()) || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
							Intent intent = new Intent(Audio137231.this, SetRingtoneService.class);
							intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.AUDIO_ITEM", selectedItem);
							intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
									.show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Null or empty messages are ignored. The single Toast is created with empty text and then
	 * reused.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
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
	 * Only the three RingtoneManager types are accepted, and any other value throws
	 * IllegalArgumentException. Callers in this class pass only these three.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String ringtoneTypeName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}
}
