/*
 * Shows one fixed audio playlist with transport buttons, a seek bar, shuffle and repeat
 * indicators, per-track context actions and a track-info dialog, while playback itself runs in
 * AudioService. The playlist is either built directly from resource arrays or, when those arrays
 * need expanding, loaded or expanded by the Audio136692_PlaylistManager service, whose broadcasts
 * return through Audio136692$PlaylistManagerReceiver. AudioService is bound in onStart and
 * commanded with startService intents; its broadcasts return through
 * Audio136692$AudioServiceReceiver, which updates the views through the package-private fields and
 * static helpers here. Shuffle and repeat modes live in shared preferences and are reread on each
 * use. The receivers and the binding exist only between onStart and onStop.
 */
package com.CyleRia.Elissa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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

public class Audio136692 extends SherlockListActivity implements OnClickListener {
	/**
	 * -1 means not yet resolved. onCreate fills it once from ActionBarHelper.getThemeId, and
	 * the share fallbacks reuse it.
	 */
	int themeStyle = -1;
	private int lastRotation = -1;
	/**
	 * Read from the podcast preferences on every onStart.
	 */
	private StreamType streamMode = StreamType.STREAM;
	/**
	 * Feature switches for the ringtone, notification, alarm and share context entries and the
	 * share action; they are private and never reassigned here, so each one stays on.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareContextEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Binding completes asynchronously and onDestroy sets this to null, so code here tests it
	 * before use.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * Single reused Toast, so showToast replaces the message on screen instead of queuing a new
	 * toast for each call.
	 */
	private Toast toast = null;
	/**
	 * Together with bindingPending, stops onStart and playTrack from binding twice; onStop unbinds
	 * when either flag is set and resets both.
	 */
	boolean serviceBound = false;
	private boolean configChanging;
	private boolean bindingPending = false;
	boolean cacheServiceBound;
	/**
	 * When set, refreshList starts track 0 once a playlist and a service are both present;
	 * onCreate clears it.
	 */
	boolean pendingStart;
	/**
	 * True when the resource arrays need expanding; such a playlist comes from the manager
	 * service, is reloaded or re-expanded in onRestart and is saved in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * fulfils it. Saved and restored with the instance state.
	 */
	private boolean progressRequested;
	/**
	 * Whether the options menu keeps its refresh item; set for expandable playlists.
	 */
	private boolean needRefreshAction;
	boolean blinkState = false;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheRefreshTask pendingTask;
	Playlist playlist;
	PlaylistLoader playlistLoader;
	TextView currentTimeView;
	private TextView totalTimeView;
	SeekBar seekBar;
	String statusText;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private Audio136692$AudioServiceReceiver audioServiceReceiver;
	private Audio136692$SetRingtoneReceiver setRingtoneReceiver;
	private Audio136692$PlaylistManagerReceiver playlistManagerReceiver;
	private ServiceConnection bindConnection = new PlayerServiceConnection(this);
	private ServiceConnection startConnection = new CacheServiceConnection(this);
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
	 * and then cleared.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	private ImageView backgroundImage;
	/**
	 * Added to list positions to get playlist indices; it is private and never assigned, so it
	 * stays 0 and rows map one to one onto playlist items.
	 */
	private int positionOffset;
	/**
	 * Created while the activity is constructed, so the runnables posted to it run on the
	 * activity's main thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Compared with a live stream's URI in onPrepareDialog; an equal value skips the metadata
	 * fetch. Saved and restored with the instance state.
	 */
	volatile String lastHtml;
	/**
	 * This flag and trackInfoItem, the track whose metadata is being fetched, are saved in the
	 * bundle; onCreate uses either one to load the playlist with a zero age limit.
	 */
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	/**
	 * Running metadata task; cancelled in onDestroy and cleared when its result is posted.
	 */
	CancellableTask metadataTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info text, taken from the dialog's scroll view in
	 * onSaveInstanceState.
	 */
	int trackInfoScrollY;
	/**
	 * Texts shown in dialog 2, where an empty or null one hides its whole section; all are saved
	 * with the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private static boolean firstRun = true;
	private static HomeAsUpChecker themeHelper = new HomeAsUpChecker();

	/**
	 * Blinks the current-time view while playback is paused; the receivers and static helpers call
	 * startBlinking and stopBlinking on it.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable(this));
	/**
	 * First posted on the seek bar one second after updatePlaybackControls sees the service
	 * playing.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable(this);

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * Builds the text for sharing a track: the title, then the non-empty artist, album and year in
	 * parentheses joined by ", ", then the URI when the item allows sharing it, all wrapped in the
	 * listening_to string. Example: title "Song", empty artist, album "LP" and year "1999" give
	 * "Song (LP, 1999)". Without a title only the URI is used; with neither, or for a null item,
	 * an empty description goes into the string.
	 */
	private String describeTrack(AudioItem audioItem) {
		String description = "";
		if(audioItem != null) {
			description = audioItem.getTitle();
			if(description != null && description.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if(hasArtist || hasAlbum || hasYear) {
					description = description + " (";
					if(hasArtist) {
						description = description + artist;
						if(hasAlbum) {
							description = description + ", " + album;
						}
						if(hasYear) {
							description = description + ", " + year;
						}
					} else if(hasAlbum) {
						description = description + album;
						if(hasYear) {
							description = description + ", " + year;
						}
					} else if(hasYear) {
						description = description + year;
					}
					description = description + ")";
				}
				// The URI is appended only on the titled path; an untitled item already uses the
				// URI as its whole description.
				if(audioItem.shouldShareUri()) {
					if(description.length() > 0) {
						description = description + " ";
					}
					description = description + audioItem.getUri();
				}
			} else {
				description = audioItem.getUri();
				if(description != null && description.length() > 0) {
					description = audioItem.getUri();
				} else {
					description = "";
				}
			}
		}
		return this.getString(R.string.listening_to, new Object[]{description});
	}

	/**
	 * Hands a playlist item to SetRingtoneService after checking, in order, that external storage
	 * is mounted, a playlist exists, the index is valid, the item is not a live stream and, for
	 * ringtones, the device is a phone. The first failed check shows a long toast and stops.
	 * ringtoneType uses the RingtoneManager values; getRingtoneTypeName throws for any other.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		if("mounted".equals(Environment.getExternalStorageState())) {
			if(this.playlist != null) {
				AudioItem audioItem = null;
				if(this.playlist.isValidIndex(index)) {
					audioItem = this.playlist.getItem(index);
				}

				if(audioItem != null) {
					if(audioItem.getSource().isLiveStream()) {
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getRingtoneTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
					} else if(!this.isCellularDevice() && ringtoneType == 1) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						this.startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getRingtoneTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMillis as
	 * the age extra; the outcome returns as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 * Callers pass 86400000 (24 hours) or 0.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.CyleRia.Elissa.Audio136692.PlaylistManager.action.LOAD", null, this, Audio136692_PlaylistManager.class);
		intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", "Audio136692_playlist.json");
		intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		this.startService(intent);
	}

	/**
	 * Shows the current playlist in the list, creating the adapter on first use and otherwise
	 * swapping its playlist, restores the scroll position that saveListPosition stored, then
	 * serves a pending start request. A null list does nothing.
	 */
	private void refreshList(ListView list) {
		if(list != null) {
			if(this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio136692));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}

			SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
			if(settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				// listTop is the first visible row's pixel offset, so e.g. index 7 and top -12 put
				// row 7 back at the top, scrolled 12 pixels up.
				this.getListView().setSelectionFromTop(listIndex, listTop);
			}

			if(this.pendingStart && this.playlist != null && this.audioService != null) {
				boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				// This parses as stopped OR (paused AND different playlist): playback restarts at
				// track 0 unless the service is already active on this same playlist.
				if(this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
					this.playTrack(0);
				}

				// Cleared only when playlist and service are both present; otherwise the request
				// waits for a later refresh.
				this.pendingStart = false;
			}
		}

	}

	/**
	 * Static bridge so the receiver classes, which are separate classes, can reach the private
	 * method.
	 */
	static void callRefreshList(Audio136692 activity, ListView list) {
		activity.refreshList(list);
	}

	/**
	 * Fills the track-info fields from a metadata result. A non-empty result, compared by
	 * reference with LoadedTrack.empty(), appends its song title to the item title after two line
	 * separators, e.g. "Radio X" and "Tune" give "Radio X", a blank line, then "Tune", and builds
	 * a summary of online state, listener counts and bitrate; otherwise only the item title is
	 * kept. Artist, album and year are always cleared, and the description comes from the item.
	 */
	static void fillTrackInfo(Audio136692 activity, AudioItem audioItem, LoadedTrack trackInfo) {
		if(trackInfo != null && trackInfo != LoadedTrack.empty()) {
			String nl = System.getProperty("line.separator");
			if(trackInfo.getSongTitle().length() > 0) {
				activity.trackInfoTitle = audioItem.getTitle() + nl + nl + trackInfo.getSongTitle();
			} else {
				activity.trackInfoTitle = audioItem.getTitle();
			}
			StringBuilder shoutcast = new StringBuilder();
			// A status of 0 reads as offline, any other value as online.
			shoutcast.append(trackInfo.getStatus() != 0?activity.getString(R.string.metadata_status_online):activity.getString(R.string.metadata_status_offline));
			shoutcast.append(nl).append(activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(trackInfo.getCurrentListeners()), Integer.valueOf(trackInfo.getUniqueListeners())})).append(nl).append(activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(trackInfo.getPeakListeners())})).append(nl).append(activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(trackInfo.getMaxListeners())})).append(nl).append(activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(trackInfo.getBitrate())}));
			activity.trackInfoShoutcast = shoutcast.toString();
		} else {
			activity.trackInfoTitle = audioItem.getTitle();
			activity.trackInfoShoutcast = "";
		}

		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Marks the fetch as finished by clearing the task and the pending item, so neither is saved
	 * with the instance state, then posts the result to the main thread.
	 */
	private void postTrackInfo(AudioItem audioItem, LoadedTrack trackInfo) {
		this.metadataTask = null;
		this.trackInfoItem = null;
		if(this.handler != null) {
			this.handler.post(new TrackLoadRunnable(this, audioItem, trackInfo));
		}
	}

	private void updateShuffleIcon(PlaylistMode playlistMode) {
		ImageView shuffleIndicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
		if(shuffleIndicator != null) {
			switch(playlistMode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}

	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, shuffling on
	 * SHUFFLE, updates the icon, stores the mode for getPlaylistMode and toasts a non-empty
	 * message. The activity's playlist is reshuffled each time SHUFFLE is set.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if(this.playlist != null) {
			this.playlist.setPlaylistMode(playlistMode);
			if(playlistMode == PlaylistMode.SHUFFLE) {
				this.playlist.shuffle();
			}
		}

		Playlist activePlaylist = null;
		if(this.audioService != null) {
			activePlaylist = this.audioService.getPlaylist();
		}

		if(activePlaylist != null) {
			activePlaylist.setPlaylistMode(playlistMode);
			if(playlistMode == PlaylistMode.SHUFFLE) {
				// The service's playlist is reshuffled only when hasSameOrder says it differs
				// from the activity's playlist. With no activity playlist it is always reshuffled.
				boolean samePlaylist = this.playlist != null?activePlaylist.hasSameOrder(this.playlist):false;
				if(!samePlaylist) {
					activePlaylist.shuffle();
				}
			}
		}

		this.updateShuffleIcon(playlistMode);
		SharedPreferences settings = this.getSharedPreferences("com.CyleRia.Elissa.AudioActivity", MODE_PRIVATE);
		if(settings != null) {
			Editor editor = settings.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		if(message != null && message.length() > 0) {
			this.showToast(message);
		}

	}

	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView)this.findViewById(R.id.indicator_repeat);
		if(repeatIndicator != null) {
			switch(repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}

	}

	/**
	 * Applies the repeat mode to the service and the activity's playlist, updates the icon and
	 * stores the mode for getRepeatMode; a non-empty message is toasted.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if(this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}

		if(this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}

		this.updateRepeatIcon(repeatMode);
		SharedPreferences settings = this.getSharedPreferences("com.CyleRia.Elissa.AudioActivity", MODE_PRIVATE);
		if(settings != null) {
			Editor editor = settings.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if(message != null && message.length() > 0) {
			this.showToast(message);
		}

	}

	/**
	 * The pause button shows only while playing and while the service plays this activity's
	 * playlist; in every other case the play button shows. Both buttons are looked up on first
	 * use.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && this.isPlayingPlaylist();
		if(this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}

		if(this.playButton != null) {
			if(showPause) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if(this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}

		if(this.pauseButton != null) {
			if(showPause) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}

	}

	static boolean isPlaybackTraceOn() {
		return true;
	}

	/**
	 * True only when the cache service is connected, the URI is non-empty and the cache file for
	 * that URI exists.
	 */
	static boolean isCached(Audio136692 activity, String uri) {
		return activity.cacheService != null && uri != null && uri.length() > 0 && new File(activity.cacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null html never counts as new; any non-null value counts as new while lastHtml is still
	 * null.
	 */
	private boolean isNewHtml(String html) {
		return html != null && !html.equals(this.lastHtml);
	}

	/**
	 * Starts one playlist index: it is selected, the playlist goes to the service with auto-resume
	 * off, and the play action is sent with the index. The list adapter must already be set, since
	 * its getItem is called without a check. Nothing is sent if that item is null or no service is
	 * bound.
	 */
	private void playTrack(int index) {
		if(this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}

		AudioItem audioItem = (AudioItem)this.getListAdapter().getItem(index);
		if(audioItem != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.applyPlaylist();
			this.audioService.setAutoResume(false);
			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.CyleRia.Elissa.extra.TRACK_INDEX", index);
			this.startService(intent);
			// Dropping the cached title view makes updatePlaybackControls, which sets the title
			// only while this is null, take the new track's title from the service.
			this.trackTitleView = null;
			if(!this.serviceBound) {
				this.bindingPending = true;
				// When not yet bound, the bind callback takes over refreshing the controls.
				this.bindService(intent, this.bindConnection, BIND_AUTO_CREATE);
			} else {
				this.updatePlaybackControls();
			}
		}

	}

	static void callPostTrackInfo(Audio136692 activity, AudioItem audioItem, LoadedTrack trackInfo) {
		activity.postTrackInfo(audioItem, trackInfo);
	}

	// Hands the freshly loaded playlist to the service, keeping the track it is playing selected
	static void syncServicePlaylist(Audio136692 activity, Playlist newPlaylist) {
		// A service without a playlist simply gets the new one. If the service's playlist is
		// neither identical to the activity's nor the same playlist as the new one, nothing is
		// handed over. Otherwise the selected index is the old one while it still points at the
		// service's current item, or else that item's position in the new list, searched by item
		// and then by URI; e.g. a current item now at index 5 selects 5, and one not found selects
		// nothing.
		if(activity.audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = activity.audioService.getPlaylist();
			if(oldPlaylist != null) {
				Playlist.checkState();
				if(!oldPlaylist.isIdentical(activity.playlist)) {
					if(!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int trackIndex = oldPlaylist.getCurrentIndex();
					if(trackIndex == -1 || !AudioItem.isSameItem(oldPlaylist.getItem(trackIndex), activity.audioService.getCurrentItem())) {
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if(currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if(trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					if(newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The service's player state is copied into the new playlist whether or not a
				// track was re-selected.
				newPlaylist.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.applyPlaylist();
		}
	}

	static void callUpdatePlayPauseButtons(Audio136692 activity, boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}

	private void showToast(String message) {
		if(message != null && message.length() > 0) {
			if(this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if(this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}

	}

	static boolean isPositionTraceOn() {
		return false;
	}

	static boolean callIsNewHtml(Audio136692 activity, String html) {
		return activity.isNewHtml(html);
	}

	/**
	 * Maps the RingtoneManager type values (1 ringtone, 2 notification, 4 alarm) to display names;
	 * any other value throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		switch(ringtoneType) {
		case 1:
			return this.getString(R.string.ringtone);
		case 2:
			return this.getString(R.string.notification_sound);
		case 4:
			return this.getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	private void setTotalTimeText(String totalTime) {
		if(this.totalTimeView == null) {
			this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
		}

		if(this.totalTimeView != null) {
			this.totalTimeView.setText(totalTime);
		}

	}

	static boolean isNowPlayingTraceOn() {
		return true;
	}

	static int refreshTrackInfoView(Audio136692 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	final void setCurrentTimeText(String currentTime) {
		if(this.currentTimeView == null) {
			this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
		}

		if(this.currentTimeView != null) {
			this.currentTimeView.setText(currentTime);
		}

	}

	static boolean isCacheTraceOn() {
		return false;
	}

	static AudioItem updateTrackInfoState(Audio136692 activity) {
		activity.trackInfoItem = null;
		return null;
	}

	/**
	 * Asks the playlist manager to rebuild the playlist from the resource arrays. A fresh playlist
	 * carrying the current modes and this class as owner is published as the manager's current
	 * playlist, the array resource ids are sent with a request to save afterwards, and the refresh
	 * spinner starts. The result returns as PLAYLIST_EXPANDED or ERROR. If the builder yields
	 * null, a toast is shown and the list is redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CyleRia.Elissa.Audio136692.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio136692_PlaylistManager.class);
		Playlist newPlaylist = (new PlaylistBuilder(this)).setName("Audio136692/playlist_597898_499528_136692").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwnerClass(this.getClass().getName()).build();
		if(newPlaylist != null) {
			Audio136692_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILES_RES_ID", R.array.Audio136692_track_files);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio136692_track_titles);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio136692_track_descriptions);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio136692_track_types);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", "Audio136692_playlist.json");
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			this.showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.refreshList(this.getListView());
		}

	}

	/**
	 * statusText is updated even when the view is missing, because the receivers compare it with
	 * the no-track text and it is saved with the instance state.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		if(this.trackTitleView == null) {
			this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
		}

		if(this.trackTitleView != null) {
			this.trackTitleView.setText(title);
		}

	}

	static CancellableTask resetTrackInfo(Audio136692 activity) {
		activity.metadataTask = null;
		return null;
	}

	/**
	 * The stored preference comes first, defaulting to OFF when nothing is stored; valueOf throws
	 * if the stored text is not a RepeatMode name. The playlist, service and OFF fallbacks are
	 * reached only if getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = this.getSharedPreferences("com.CyleRia.Elissa.AudioActivity", MODE_PRIVATE);
		if(settings != null) {
			String repeatModeStr = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatModeStr);
		}

		if(repeatMode == null) {
			if(this.playlist != null) {
				repeatMode = this.playlist.getRepeatMode();
			} else if(this.audioService != null) {
				repeatMode = this.audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode for the shuffle setting, with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences settings = this.getSharedPreferences("com.CyleRia.Elissa.AudioActivity", MODE_PRIVATE);
		if(settings != null) {
			String playlistModeStr = settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
			playlistMode = PlaylistMode.valueOf(playlistModeStr);
		}

		if(playlistMode == null) {
			if(this.playlist != null) {
				playlistMode = this.playlist.getPlaylistMode();
			} else if(this.audioService != null) {
				playlistMode = this.audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	/**
	 * Stores the first visible row and its pixel offset for refreshList, plus the playlist's
	 * player state and current index; a list with no child rows stores an offset of 0.
	 */
	private void saveListPosition() {
		int index = this.getListView().getFirstVisiblePosition();
		View v = this.getListView().getChildAt(0);
		int top = v == null?0:v.getTop();
		SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
		if(settings != null) {
			Editor editor = settings.edit();
			if(editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if(this.playlist != null) {
					PlayerState playerState = this.playlist.getPlayerState();
					editor.putString("playerState", playerState.name());
					int currentTrack = this.playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentTrack);
				}

				editor.commit();
			}
		}

	}

	/**
	 * True only when a service is bound, a playlist exists and isSamePlaylist matches the
	 * service's playlist; prev, next, the play/pause buttons and the receivers depend on it.
	 */
	final boolean isPlayingPlaylist() {
		return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}

	static void showCurrentTime(Audio136692 activity) {
		if(activity.progressTimer != null && activity.currentTimeView != null) {
			activity.progressTimer.stopBlinking();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Assumes a phone when TelephonyManager is unavailable; phone type 0 is
	 * TelephonyManager.PHONE_TYPE_NONE.
	 */
	private boolean isCellularDevice() {
		boolean cellularDevice = true;
		TelephonyManager tm = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		if(tm != null) {
			cellularDevice = tm.getPhoneType() != 0;
		}

		return cellularDevice;
	}

	/**
	 * Builds the plain-text share intent. The service's now-playing text, unless it is the
	 * no-track text, takes priority, with the current item's URI added when it may be shared. With
	 * no service track, the playlist's current item is described instead; if the text is still
	 * empty, the app name is shared.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if(this.audioService != null && this.audioService.hasTrack()) {
			String trackTitle = this.audioService.getNowPlayingText();
			if(trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(this.getString(R.string.no_track))) {
				shareText = this.getString(R.string.listening_to, new Object[]{trackTitle});
			}

			AudioItem item = this.audioService.getCurrentItem();
			if(item != null && item.shouldShareUri()) {
				if(shareText.length() > 0) {
					shareText = shareText + " ";
				}

				shareText = shareText + item.getUri();
			}
		} else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			AudioItem item = this.playlist.getCurrentItem();
			shareText = this.describeTrack(item);
		}

		if(shareText.length() == 0) {
			String str = ActionBarHelper.getAppName(this, this.themeStyle);
			shareText = this.getString(R.string.listening_to, new Object[]{str});
		}

		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", shareText);
		return intent;
	}

	/**
	 * Before onCreateOptionsMenu has found the refresh item, only progressRequested is set, and
	 * the menu applies the spinner when it is created.
	 */
	private void showRefreshProgress() {
		if(this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressRequested = false;
		} else {
			this.progressRequested = true;
		}

	}

	static void resetSeekBar(Audio136692 activity) {
		if(activity.seekBar == null) {
			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		}

		if(activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}

		activity.setCurrentTimeText("0:00");
	}

	final void hideRefreshProgress() {
		if(this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView((View)null);
		}

		this.progressRequested = false;
	}

	/**
	 * Refreshes the seek bar from the service, looking it up again on each call since onStop
	 * clears it. When the service plays this playlist and has a track, max is its duration and
	 * progress its position, with -1 from either treated as unknown and shown as 0:00; the change
	 * listener and the play/pause buttons are set on each call. In all other cases the seek bar is
	 * disabled.
	 */
	final void updatePlaybackControls() {
		this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if(this.seekBar != null) {
			if(this.audioService != null && this.isPlayingPlaylist()) {
				this.seekBar.setEnabled(true);
				if(this.audioService.hasTrack()) {
					this.seekBar.setMax(this.audioService.getDuration());
					if(this.trackTitleView == null) {
						this.setTrackTitle(this.audioService.getNowPlayingText());
					}

					int seekPosition = this.audioService.getPosition();
					if(seekPosition != -1) {
						this.seekBar.setProgress(seekPosition);
						this.setCurrentTimeText(TimeFormatter.format(seekPosition));
					} else {
						this.seekBar.setProgress(0);
						this.setCurrentTimeText("0:00");
					}

					int maxPosition = this.audioService.getDuration();
					if(maxPosition != -1) {
						this.setTotalTimeText(TimeFormatter.format(maxPosition));
					} else {
						this.setTotalTimeText("0:00");
					}

					if(this.audioService.isPlaying()) {
						// The position updates start one second later, and only while the service
						// is playing.
						this.seekBar.postDelayed(this.positionUpdater, 1000L);
					}
				} else {
					this.seekBar.setProgress(0);
				}

				OnSeekBarChangeListener seekChangedListener = new ProgressChangeListener(this);
				this.seekBar.setOnSeekBarChangeListener(seekChangedListener);
				this.updatePlayPauseButtons(this.audioService.isPlaying());
			} else {
				this.seekBar.setEnabled(false);
			}
		}

	}

	/**
	 * The activity's playlist is published as the manager's current playlist before the save
	 * request is sent; the result returns as PLAYLIST_SAVED.
	 */
	final void savePlaylistFile() {
		Intent intent = new Intent("com.CyleRia.Elissa.Audio136692.PlaylistManager.action.SAVE", null, this, Audio136692_PlaylistManager.class);
		intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", "Audio136692_playlist.json");
		Audio136692_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}

	static void blinkCurrentTime(Audio136692 activity) {
		if(activity.progressTimer != null) {
			activity.progressTimer.startBlinking();
		}
	}

	/**
	 * Both icons follow the stored preferences, not the playlist's own modes.
	 */
	static void updateModeIcons(Audio136692 activity) {
		activity.updateShuffleIcon(activity.getPlaylistMode());
		activity.updateRepeatIcon(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio136692 activity) {
		activity.playTrack(0);
	}

	static boolean clearPendingStart(Audio136692 activity) {
		activity.pendingStart = false;
		return false;
	}

	static PlaylistLoader clearPlaylistLoader(Audio136692 activity) {
		activity.playlistLoader = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches the control buttons. Play pushes the playlist to the service and starts the
	 * playlist's current index; pause and stop send their actions. Prev and next go to the service
	 * when it plays this playlist; otherwise they only move the selection in the local playlist
	 * and redraw the rows.
	 */
	@Override
	public void onClick(View v) {
		if(v != null) {
			int id = v.getId();
			if(id == R.id.play) {
				if(this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.applyPlaylist();
					Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					// Without a playlist, index 0 is requested.
					int playTrackIndex = this.playlist != null?this.playlist.getCurrentIndex():0;
					intent.putExtra("com.CyleRia.Elissa.extra.TRACK_INDEX", playTrackIndex);
					intent.putExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
					this.startService(intent);
				}
			} else if(id == R.id.pause) {
				if(this.audioService != null) {
					this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				}
			} else if(id == R.id.stop) {
				if(this.audioService != null) {
					this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
			} else if(id == R.id.prev) {
				if(this.isPlayingPlaylist()) {
					this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
				} else if(this.playlist != null) {
					this.playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if(id == R.id.next) {
				if(this.isPlayingPlaylist()) {
					this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
				} else if(this.playlist != null) {
					this.playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if(id == R.id.indicator_shuffle_box) {
				PlaylistMode newPlaylistMode;
				// Shuffle toggles between SEQUENTIAL and SHUFFLE; repeat cycles OFF, ONE_TRACK,
				// ALL_TRACKS and back to OFF.
				if(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					newPlaylistMode = PlaylistMode.SHUFFLE;
					this.setPlaylistMode(newPlaylistMode, this.getString(R.string.audio_shuffle_is_on));
				} else {
					newPlaylistMode = PlaylistMode.SEQUENTIAL;
					this.setPlaylistMode(newPlaylistMode, this.getString(R.string.audio_shuffle_is_off));
				}
			} else if(id == R.id.indicator_repeat_box) {
				RepeatMode newRepeatMode = this.getRepeatMode();
				switch(newRepeatMode) {
				case OFF:
					newRepeatMode = RepeatMode.ONE_TRACK;
					this.setRepeatMode(newRepeatMode, this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					newRepeatMode = RepeatMode.ALL_TRACKS;
					this.setRepeatMode(newRepeatMode, this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					newRepeatMode = RepeatMode.OFF;
					this.setRepeatMode(newRepeatMode, this.getString(R.string.repeat_is_off));
				}
			}
		}

	}

	/**
	 * Context items carry the list position as their id and the action as their group;
	 * onCreateContextMenu adds groups 1 to 4 and 6, and the groups below also cover playback,
	 * cache and info actions for a row. An id of -1 goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int position = item.getItemId();
		if(position != -1) {
			position += this.positionOffset;
			int groupId = item.getGroupId();
			switch(groupId) {
			case 1:
				if(this.ringtoneEnabled) {
					this.setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				// Consumed even when the feature is off, so the event does not reach the
				// superclass.
				handled = true;
				break;
			case 2:
				if(this.notificationEnabled) {
					this.setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				if(this.alarmEnabled) {
					this.setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4:
				if(this.shareContextEnabled) {
					Intent shareIntent = null;
					if(this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(position);
						if(audioItem != null) {
							String shareText = this.describeTrack(audioItem);
							if(shareText.length() == 0) {
								String str = ActionBarHelper.getAppName(this, this.themeStyle);
								shareText = this.getString(R.string.listening_to, new Object[]{str});
							}

							shareIntent = new Intent("android.intent.action.SEND");
							shareIntent.setType("text/plain");
							shareIntent.putExtra("android.intent.extra.TEXT", shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if(shareIntent != null) {
						this.startActivity(shareIntent);
					}
				}
				handled = true;
				break;
			case 5:
			case 7:
			case 8:
			case 9:
			case 10:
			case 20:
			case 21:
			default:
				return super.onContextItemSelected(item);
			case 6:
				if(this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(position);
					if(audioItem != null) {
						audioItem.getSource().isLiveStream();
						this.trackInfoItem = audioItem;
						// Dialog 3 is the progress dialog; its onPrepareDialog step starts
						// fetching metadata for trackInfoItem.
						this.showDialog(3);
					}
				}

				handled = true;
				break;
			case 11:
				if(this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(position);
					// Only cacheable, non-live items are downloaded, through a connected cache
					// service or else by starting it with a download intent; group 11 asks for
					// autoplay and group 12 does not.
					if(audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
						if(this.cacheService != null) {
							this.cacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.CyleRia.Elissa.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CyleRia.Elissa.extra.AUTOPLAY", true);
							this.startService(intent);
						}
					}
				}

				handled = true;
				break;
			case 12:
				if(this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(position);
					if(audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
						if(this.cacheService != null) {
							this.cacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.CyleRia.Elissa.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CyleRia.Elissa.extra.AUTOPLAY", false);
							this.startService(intent);
						}
					}
				}

				handled = true;
				break;
			case 13:
				if(this.playlist != null && this.cacheService != null) {
					AudioItem audioItem = this.playlist.getItem(position);
					if(audioItem != null) {
						this.cacheService.cancelDownload(audioItem.getUri());
					}
				}

				handled = true;
				break;
			case 14:
			case 15:
				this.playTrack(position);
				handled = true;
				break;
			case 16:
				if(this.audioService != null && this.playlist != null) {
					boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
					// Pause, stop and rewind act only when the row is the current track of the
					// playlist the service is playing.
					boolean sameTrackIndex = samePlaylist?this.playlist.isCurrentIndex(position):false;
					if(sameTrackIndex) {
						this.audioService.applyPlaylist();
						this.audioService.setAutoResume(false);
						this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
					}
				}

				handled = true;
				break;
			case 17:
				if(this.audioService != null && this.playlist != null) {
					boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
					boolean sameTrackIndex = samePlaylist?this.playlist.isCurrentIndex(position):false;
					if(sameTrackIndex) {
						this.audioService.applyPlaylist();
						this.audioService.setAutoResume(false);
						this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
					}
				}

				handled = true;
				break;
			case 18:
				if(this.audioService != null && this.playlist != null) {
					boolean listUpdateRequired = false;
					boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
					boolean sameTrackIndex = samePlaylist?this.playlist.isCurrentIndex(position):false;
					// The current track is also rewound in the service; for any other row only its
					// stored cache progress is reset, which needs the cache service.
					if(sameTrackIndex) {
						this.audioService.applyPlaylist();
						this.audioService.setAutoResume(false);
						this.audioService.seekTo(0);
						if(this.cacheService != null) {
							this.cacheService.setProgress(this.playlist.getItemUri(position), 0);
						}
						listUpdateRequired = true;
					} else if(this.cacheService != null) {
						this.cacheService.setProgress(this.playlist.getItemUri(position), 0);
						listUpdateRequired = true;
					}

					if(listUpdateRequired) {
						BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}

				handled = true;
				break;
			case 19:
				if(this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(position);
					if(audioItem != null) {
						if(this.cacheService != null) {
							this.cacheService.deleteCached(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.CyleRia.Elissa.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", audioItem.getUri());
							this.startService(intent);
						}
					}
				}

				handled = true;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Builds the screen, restores track-info and menu state from the bundle and chooses the
	 * playlist source. If the manager is idle, an expandable playlist is loaded from its saved
	 * file, and a plain one is built from the resource arrays and shown at once. If the manager is
	 * busy, its broadcast delivers the playlist, so only the flags are set on a fresh start, and
	 * the spinner is shown during an expansion.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);
		ViewStub controlsStub = (ViewStub)this.findViewById(R.id.music_controls);
		if(controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id, so its views stay findable by their ids.
			controlsStub.setInflatedId(View.NO_ID);
			View controls = controlsStub.inflate();
			if(controls == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView)controls.findViewById(R.id.track_title);
				if(trackTitleView != null) {
					try {
						// A parse failure leaves the default text colour.
						trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						;
					}
				}
			}
		}

		if(this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}

		if(this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}

		if(this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}

		if(this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
		if(prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
		if(nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffleContainer = this.findViewById(R.id.indicator_shuffle_box);
		if(shuffleContainer != null) {
			shuffleContainer.setOnClickListener(this);
		}

		shuffleContainer = this.findViewById(R.id.indicator_repeat_box);
		if(shuffleContainer != null) {
			shuffleContainer.setOnClickListener(this);
		}

		if(this.themeStyle == -1) {
			this.themeStyle = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = this.getSupportActionBar();
		if(actionBar != null) {
			boolean homeAsUpEnabled = themeHelper.shouldUseHomeAsUp(this, "classic");
			ActionBarHelper.setupActionBar(actionBar, false, homeAsUpEnabled);
			ActionBarHelper.applyTheme(this, actionBar, this.themeStyle);
		}

		ListView list = this.getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		this.registerForContextMenu(list);
		this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
		if(this.backgroundImage != null) {
			ImageLoader.loadInto(this.backgroundImage, this.getResources(), R.drawable.audio136692_background_image);
		}

		String message = null;
		boolean showTrackInfo = false;
		if(savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastHtml = savedInstanceState.getString("LastBad7Html");
			message = "got mLastBad7Html: " + this.lastHtml;
			this.trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending metadata fetch counts as showing track info.
			showTrackInfo = this.trackInfoItem != null?true:this.showingTrackInfo;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if(this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}

			this.progressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		this.pendingStart = false;
		if(!Audio136692_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio136692_track_types, R.array.Audio136692_track_files);
			if(this.playlistExpandable) {
				this.needRefreshAction = true;
				// 86400000 ms is 24 hours; with track info showing or being fetched, 0 is passed
				// instead.
				long maxAgeMillis = 86400000L;
				if(this.showingTrackInfo || showTrackInfo) {
					maxAgeMillis = 0L;
				}

				this.loadPlaylist(maxAgeMillis);
			} else {
				this.playlist = (new PlaylistBuilder(this)).setName("Audio136692/playlist_597898_499528_136692").setTracks(this, R.array.Audio136692_track_files, R.array.Audio136692_track_titles, R.array.Audio136692_track_descriptions, R.array.Audio136692_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwnerClass(this.getClass().getName()).build();
				this.refreshList(list);
			}
		} else {
			if(savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio136692_track_types, R.array.Audio136692_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}

			if(Audio136692_PlaylistManager.isExpanding(this)) {
				this.showRefreshProgress();
			}
		}

		// The hardware volume keys adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
		ActivityUtils.setup(this);
		WindowManager wm = (WindowManager)this.getSystemService(WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		if(d != null) {
			this.lastRotation = d.getRotation();
		}

	}

	/**
	 * Adds the row's actions with the list position as item id and the action as group, matched
	 * later in onContextItemSelected. Nothing is added without a playlist or when the offset
	 * position is not a valid index, and the ringtone entry also needs a phone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;
		int position = info.position + this.positionOffset;
		if(this.playlist != null && this.playlist.isValidIndex(position)) {
			AudioItem audioItem = this.playlist.getItem(position);
			if(audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if(this.ringtoneEnabled && this.isCellularDevice()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if(this.notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if(this.alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if(this.shareContextEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}

	}

	/**
	 * Dialog 0 is the about dialog, 2 the track-info dialog whose view is kept in trackInfoView
	 * for onPrepareDialog, and 3 an indeterminate progress dialog with a cancel listener; any
	 * other id goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 1:
		default:
			dialog = super.onCreateDialog(id);
			break;
		case 2: {
			this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			String titleStr = this.getString(R.string.track_info_dialog_title);
			DialogClickListener listener = new DialogClickListener(this);
			DialogCancelListener cancelListener = new DialogCancelListener(this);
			dialog = (new AlertDialog.Builder(this)).setTitle(titleStr).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, listener).setOnCancelListener(cancelListener).create();
			break;
		}
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(this.getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelListener(this));
		}

		return dialog;
	}

	/**
	 * The share intent is built when the menu is created, from the track known at that moment. The
	 * refresh item is kept only when needRefreshAction is set, and a spinner requested earlier is
	 * applied now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if(this.shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if(shareMenuItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				if(actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = this.createShareIntent();
					actionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		if(this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if(this.progressRequested) {
				this.showRefreshProgress();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running metadata task, then drops the service reference and the background image's
	 * drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = this.audioService;
		if(this.metadataTask != null) {
			this.metadataTask.cancel(true);
			this.metadataTask = null;
		}

		this.trackInfoItem = null;
		this.audioService = null;
		if(this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}

	}

	/**
	 * Tapping a row starts that track.
	 */
	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		int index = position + this.positionOffset;
		if(index >= 0) {
			this.playTrack(index);
		}

		super.onListItemClick(listView, v, position, id);
	}

	/**
	 * Handles the options menu; anything left unhandled goes to ActionBarHelper and then to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch(item.getItemId()) {
		case R.id.stop:
			if(this.audioService != null) {
				this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
			}

			handled = true;
			break;
		case R.id.refresh:
			this.saveListPosition();
			this.expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = this.createShareIntent();
			this.startActivity(shareIntent);
			// There is no break here: control falls into the shared break below, which ends the
			// switch.
			handled = true;
		case R.id.shuffle_mode:
		case R.id.repeat_mode:
		default:
			break;
		case R.id.shuffle_mode_on:
			// The shuffle items leave handled false, so the item also goes on to ActionBarHelper
			// and the superclass.
			this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat items need a playlist; without one they count as unhandled.
			if(this.playlist != null) {
				this.setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if(this.playlist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if(this.playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if(this.playlist != null) {
				AudioService service = this.audioService;
				// Scrolls to the service's current index only when it plays this playlist and has
				// a track; otherwise a toast says there is no current track.
				if(service != null && this.playlist.isSamePlaylist(service.getPlaylist()) && service.hasTrack()) {
					this.getListView().setSelection(service.getPlaylist().getCurrentIndex());
					return true;
				}
			}

			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
		}

		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saves the scroll position so refreshList can restore it.
		this.saveListPosition();
		this.configChanging = false;
	}

	/**
	 * Fills dialog 2 from the track-info fields and starts the metadata fetch for dialog 3.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if(id == 2) {
			// Each section below shows its heading, line and text only for a non-empty value, and
			// hides all three otherwise.
			if(this.showingTrackInfo && this.trackInfoView != null) {
				TextView titleView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if(titleView != null) {
					if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						titleView.setText(this.trackInfoTitle);
					} else {
						titleView.setText(this.getString(R.string.track_has_no_title));
					}
				}

				View headingView = this.trackInfoView.findViewById(R.id.artist_heading);
				View subheadingView = this.trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if(headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}

					if(subheadingView != null) {
						subheadingView.setVisibility(View.VISIBLE);
					}

					if(textView != null) {
						textView.setText(this.trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if(headingView != null) {
						headingView.setVisibility(View.GONE);
					}

					if(subheadingView != null) {
						subheadingView.setVisibility(View.GONE);
					}

					if(textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = this.trackInfoView.findViewById(R.id.album_heading);
				subheadingView = this.trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if(headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}

					if(subheadingView != null) {
						subheadingView.setVisibility(View.VISIBLE);
					}

					if(textView != null) {
						textView.setText(this.trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if(headingView != null) {
						headingView.setVisibility(View.GONE);
					}

					if(subheadingView != null) {
						subheadingView.setVisibility(View.GONE);
					}

					if(textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = this.trackInfoView.findViewById(R.id.year_heading);
				subheadingView = this.trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if(headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}

					if(subheadingView != null) {
						subheadingView.setVisibility(View.VISIBLE);
					}

					if(textView != null) {
						textView.setText(this.trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if(headingView != null) {
						headingView.setVisibility(View.GONE);
					}

					if(subheadingView != null) {
						subheadingView.setVisibility(View.GONE);
					}

					if(textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				subheadingView = this.trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if(headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}

					if(subheadingView != null) {
						subheadingView.setVisibility(View.VISIBLE);
					}

					if(textView != null) {
						textView.setText(this.trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if(headingView != null) {
						headingView.setVisibility(View.GONE);
					}

					if(subheadingView != null) {
						subheadingView.setVisibility(View.GONE);
					}

					if(textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = this.trackInfoView.findViewById(R.id.description_heading);
				subheadingView = this.trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if(headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}

					if(subheadingView != null) {
						subheadingView.setVisibility(View.VISIBLE);
					}

					if(textView != null) {
						textView.setText(this.trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							// Posted to the scroll view so it runs after the new text has been
							// laid out.
							ScrollToEndRunnable runnable = new ScrollToEndRunnable(this, scrollView);
							scrollView.post(runnable);
						}
					}
				} else {
					if(headingView != null) {
						headingView.setVisibility(View.GONE);
					}

					if(subheadingView != null) {
						subheadingView.setVisibility(View.GONE);
					}

					if(textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if(id == 3) {
			AudioItem audioItem = this.trackInfoItem;
			if(audioItem != null) {
				// Live streams are fetched only when their URI differs from lastHtml; an equal URI
				// posts an empty result at once.
				if(audioItem.getSource().isLiveStream()) {
					if(this.isNewHtml(audioItem.getUri())) {
						this.trackInfoItem = audioItem;
						PlaybackCallback callback = new PlaybackCallback(this, audioItem);
						MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
						this.metadataTask = fetchTask;
						fetchTask.execute(new String[]{audioItem.getUri()});
					} else {
						this.postTrackInfo(audioItem, LoadedTrack.empty());
					}
				} else {
					this.trackInfoItem = audioItem;
					TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);
					// Assets are opened through a file descriptor under the playlist folder; any
					// other source is read by StreamInfoTask from its URI.
					if(audioItem.isAsset()) {
						MetadataLoadTask loadTask = new MetadataLoadTask(callback);
						this.metadataTask = loadTask;

						try {
							String filename = audioItem.getUri();
							String audioFolder = this.playlist != null ? this.playlist.getFolder() : null;
							// Example: folder "audio" and URI "a.mp3" open asset "audio/a.mp3"; a
							// null or empty folder uses the URI alone.
							if(audioFolder != null && !"".equals(audioFolder)) {
								filename = audioFolder + "/" + filename;
							}

							AssetFileDescriptor fd = this.getAssets().openFd(filename);
							loadTask.execute(new AssetFileDescriptor[]{fd});
						} catch(IOException e) {
							e.printStackTrace();
							this.metadataTask = null;
							this.trackInfoItem = null;
							if(this.handler != null) {
								TrackInfoRunnable runnable = new TrackInfoRunnable(this, audioItem);
								this.handler.post(runnable);
							}
						}
					} else {
						StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
						this.metadataTask = streamInfoTask;
						streamInfoTask.execute(new String[]{audioItem.getUri()});
					}
				}
			} else if(this.handler != null) {
				ToastErrorRunnable runnable = new ToastErrorRunnable(this);
				this.handler.post(runnable);
			}
		}

	}

	/**
	 * Checks the shuffle and repeat sub-items that match the stored modes each time the menu is
	 * shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem subMenuItem = menu.findItem(R.id.shuffle_mode);
		MenuItem subItem;
		if(subMenuItem != null) {
			SubMenu shuffleMenu = subMenuItem.getSubMenu();
			if(shuffleMenu != null) {
				subItem = shuffleMenu.findItem(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL?R.id.shuffle_mode_off:R.id.shuffle_mode_on);
				if(subItem != null) {
					subItem.setChecked(true);
				}
			}
		}

		subMenuItem = menu.findItem(R.id.repeat_mode);
		if(subMenuItem != null) {
			SubMenu subMenu = subMenuItem.getSubMenu();
			if(subMenu != null) {
				RepeatMode repeatMode = this.getRepeatMode();
				int subItemId;
				switch(repeatMode) {
				case OFF:
					subItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					subItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					subItemId = R.id.repeat_mode_all;
					break;
				default:
					subItemId = R.id.repeat_mode_off;
				}

				subItem = subMenu.findItem(subItemId);
				if(subItem != null) {
					subItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, the manager's last status decides: after an expansion the
	 * playlist is expanded again, and after a save it is reloaded with the 24-hour age; other
	 * statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(this.playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus playlistStatus = Audio136692_PlaylistManager.readStatus(this);
			if(playlistStatus == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if(playlistStatus == PlaylistStatus.SAVED) {
				this.loadPlaylist(86400000L);
			}
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so a later resume keeps the current scroll.
		if(this.listState != null) {
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set here and reset in onPause.
		this.configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll state and the track-info and menu flags under the keys that onCreate
	 * reads back; the scroll offset is taken from the dialog only while it is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		this.listState = this.getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", this.listState);
		if(this.trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", this.trackInfoItem);
		}

		savedInstanceState.putString("LastBad7Html", this.lastHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if(this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", this.progressRequested);
		savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		savedInstanceState.putString("StatusText", this.statusText);
	}

	/**
	 * Binds to AudioService unless a binding exists or is under way, registers each of the three
	 * receivers once (a non-null field means it is already registered) and refreshes the controls.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(this.getSupportActionBar(), this.themeStyle);
		this.streamMode = PodcastPreferences.getStreamType(this);
		if(!this.serviceBound && !this.bindingPending) {
			this.bindingPending = true;
			Intent intent = new Intent("com.CyleRia.Elissa.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
			this.bindService(intent, this.bindConnection, BIND_AUTO_CREATE);
		}

		if(this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.Elissa.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.Elissa.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.Elissa.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.Elissa.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.Elissa.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new Audio136692$AudioServiceReceiver(this);
			if(this.audioServiceReceiver != null) {
				this.registerReceiver(this.audioServiceReceiver, filter);
			}
		}

		if(this.setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.Elissa.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.setRingtoneReceiver = new Audio136692$SetRingtoneReceiver(this);
			if(this.setRingtoneReceiver != null) {
				this.registerReceiver(this.setRingtoneReceiver, filter);
			}
		}

		if(this.playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.Elissa.Audio136692.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.Elissa.Audio136692.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.Elissa.Audio136692.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.Elissa.Audio136692.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.Elissa.Audio136692.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.playlistManagerReceiver = new Audio136692$PlaylistManagerReceiver(this);
			if(this.playlistManagerReceiver != null) {
				this.registerReceiver(this.playlistManagerReceiver, filter);
			}
		}

		this.updatePlaybackControls();
	}

	/**
	 * Undoes onStart: saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the pending task, unbinds, unregisters the receivers and drops the cached
	 * views.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(this.playlistExpandable && !Audio136692_PlaylistManager.isSavingOrExpanding(this)) {
			this.savePlaylistFile();
		}

		if(this.pendingTask != null) {
			this.pendingTask.cancel(true);
			this.pendingTask = null;
		}

		if(this.serviceBound || this.bindingPending) {
			this.unbindService(this.bindConnection);
			this.serviceBound = false;
			this.bindingPending = false;
		}

		if(this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if(this.setRingtoneReceiver != null) {
			this.unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}

		if(this.playlistManagerReceiver != null) {
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}

		// Forces fresh view lookups on the next start, since setTrackTitle and
		// updatePlaybackControls look these up again when they are null.
		this.trackTitleView = null;
		this.seekBar = null;
		this.hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}
}
