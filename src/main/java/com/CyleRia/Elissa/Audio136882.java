/*
 * Runs a list screen for one fixed playlist and drives a separate AudioService, sending commands
 * as start intents while reading its state directly. onStart binds the service and registers three
 * receivers; onStop saves, unbinds and unregisters them, and the receivers call back into the
 * package-visible fields and methods here. An expandable playlist is loaded or expanded through
 * Audio136882_PlaylistManager, whose static current playlist is the hand-off point in both
 * directions; otherwise the playlist is built straight from resource arrays. Shuffle and repeat
 * modes live in one shared preferences file and are pushed to both this activity's playlist and
 * the service's. Track info is fetched when dialog 3 is prepared and rendered when dialog 2 is
 * prepared.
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
 * Lists the tracks of the Audio136882 playlist and controls their playback through AudioService.
 */
public class Audio136882
	extends SherlockListActivity
	implements View.OnClickListener
	{
		private static boolean debugFlag = true;

		/**
		 * Shared by all instances; onCreate asks it whether the action bar should use home-as-up,
		 * passing "classic".
		 */
		private static HomeAsUpChecker styler = new HomeAsUpChecker();

		// PlaylistManager broadcast-receiver instance variable
		private Audio136882$PlaylistManagerReceiver playlistReceiver;

		/**
		 * Cancelled with interruption and cleared in onStop.
		 */
		private CancellableTask metadataTask;

		// content view of the track-info dialog
		private View trackInfoView;

		// scroll position of the track-info dialog's content
		int trackInfoScrollY;

		// Variables for track-info dialog's contents.
		String trackInfoTitle;
		String trackInfoAlbum;
		String trackInfoArtist;
		String trackInfoYear;
		String trackInfoShoutcast;
		String trackInfoDescription;

		// item whose track info is being fetched, and the task fetching it
		AudioItem trackInfoItem;
		/**
		 * Set by onPrepareDialog for dialog 3 to the running fetch; cleared by showTrackInfo or a
		 * failed asset open, and cancelled in onDestroy.
		 */
		CancellableTask infoTask;

		/**
		 * Compared by hasTrackChanged against a live stream's URI and carried across recreation in
		 * the saved state; volatile, so a write from any thread is visible to the UI thread's
		 * reads.
		 */
		volatile String lastHtml;

		/**
		 * Chooses where the playlist comes from: the playlist manager (load or expand, saved in
		 * onStop, re-read in onRestart) or a direct build from resource arrays in onCreate.
		 */
		private boolean playlistExpandable;

		/**
		 * When true, the next refreshList with a playlist and a service may start track 0 and then
		 * clears the flag; onCreate resets it to false.
		 */
		boolean pendingSync;

		// Was this activity retained across a configuration change?
		private boolean retaining;

		// current view position in list
		private Parcelable listState;

		// refresh item in the action bar, shown while a playlist is expanding
		private MenuItem refreshItem;

		// show the refresh spinner as soon as the refresh item is available
		private boolean refreshPending;

		/**
		 * Keeps the refresh item in the options menu; when false, onCreateOptionsMenu removes the
		 * item and refreshItem stays null.
		 */
		private boolean needRefreshAction;

		/**
		 * Saved across recreation; when set, onPrepareDialog fills the info view and onCreate
		 * loads the playlist with a max age of 0.
		 */
		boolean showingTrackInfo;

		// offset added to list positions to get playlist indexes
		private int listOffset;

		// The playlist that this activity is using for playback and queueing.
		Playlist playlist;

		PlaylistLoader listHelper;

		/**
		 * Looked up lazily and reset to null in onStop so the next lookup finds the current
		 * layout's view; the service receiver writes to it directly.
		 */
		SeekBar seekBar;

		// Time text widgets.
		TextView timeCurrentView;
		private TextView timeTotalView;

		/**
		 * Cached lookup; playAt and onStop reset it to null, and updateSeekBar rewrites the title
		 * only while it is null.
		 */
		private TextView trackTitleView;

		private ImageView backgroundImage;

		private ImageButton playButton;
		private ImageButton pauseButton;

		/**
		 * The last text given to setTrackTitle. Receivers compare it with the no_track string
		 * before clearing the title, and it is saved so the title survives recreation.
		 */
		String statusText;

		AudioService audioService;

		// For responding to broadcasts from the audio service.
		private Audio136882$AudioServiceReceiver audioReceiver;

		boolean cacheServiceBound;

		/**
		 * When null, the cache actions in the context menu start AudioCacheService with DOWNLOAD
		 * or DELETE intents instead of calling it directly.
		 */
		AudioCacheService cacheService;

		private Audio136882$SetRingtoneReceiver ringtoneReceiver;

		// index for theme & accompanying palette
		int themeIndex = -1;

		// audio stream type
		private StreamType streamType = StreamType.STREAM;

		/**
		 * Created on the first showToast and reused after that, so every message goes through the
		 * same Toast instance.
		 */
		private Toast toast = null;

		// set true while bound to the audio service
		boolean serviceBound = false;

		// set true when binding to the audio service has been requested
		private boolean bindRequested = false;

		/**
		 * These gate both the matching context-menu entries and their handlers; they start true
		 * and no code in this class changes them.
		 */
		private boolean ringtoneEnabled = true;
		private boolean notificationEnabled = true;
		private boolean alarmEnabled = true;
		private boolean shareEnabled = true;
		/**
		 * Chooses between a share action provider in the options menu and removing the share item.
		 */
		private boolean shareMenuEnabled = true;

		boolean blinkOn = false;

		// UI thread's handler
		private final Handler handler = new Handler();

		// last known rotation
		private int rotation = -1;

		/**
		 * The same connection is used by both bind calls (onStart and playAt) and by the unbind in
		 * onStop.
		 */
		private ServiceConnection audioConnection = new AltAudioServiceConnection(this);

		private ServiceConnection cacheConnection = new AltCacheServiceConnection(this);

		/**
		 * Drives the blinking of the current-time text through startBlinking and stopBlinking.
		 */
		ProgressTimer progressTimer = new ProgressTimer(new AltVisibilityToggleTask(this));

		/**
		 * Posted on the seek bar one second ahead by updateSeekBar whenever the service is
		 * playing.
		 */
		Runnable trackTitleUpdater = new AltProgressUpdater(this);



	// Builds the "listening to" text for an item from its title, details and, if allowed, its path.
	private String describeItem(AudioItem item)
		{
			// Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)",
			// followed by a space and the URI if the item shares its URI. An item without a title
			// falls back to its bare URI or "", and a null item gives "". The result is always
			// passed through the listening_to format string.
			String text;
			if (item != null)
				{
					text = item.getTitle();
					if (text != null && text.length() > 0)
						{
							String artist = item.getArtist();
							String album = item.getAlbum();
							String year = item.getYear();
							boolean hasArtist = artist != null && artist.length() > 0;
							boolean hasAlbum = album != null && album.length() > 0;
							boolean hasYear = year != null && year.length() > 0;
							if (hasArtist || hasAlbum || hasYear)
								{
									String details = text + " (";
									if (hasArtist)
										{
											details = details + artist;
											if (hasAlbum)
												{
													details = details + ", " + album;
												}
											if (hasYear)
												{
													details = details + ", " + year;
												}
										}
									else if (hasAlbum)
										{
											details = details + album;
											if (hasYear)
												{
													details = details + ", " + year;
												}
										}
									else if (hasYear)
										{
											details = details + year;
										}
									text = details + ")";
								}
							if (item.shouldShareUri())
								{
									if (text.length() > 0)
										{
											text = text + " ";
										}
									text = text + item.getUri();
								}
						}
					else
						{
							String path = item.getUri();
							if (path != null && path.length() > 0)
								{
									text = item.getUri();
								}
							else
								{
									text = "";
								}
						}
				}
			else
				{
					text = "";
				}
			return getString(R.string.listening_to, text);
		}



	/**
	 * The checks run in order: external storage mounted, a playlist present, a valid index, not a
	 * live stream, and, for TYPE_RINGTONE only, isPhoneIdle(). Each failure shows a long toast. On
	 * success the work goes to SetRingtoneService with the item, the playlist folder and the type.
	 */
	private void setRingtone(int playlistIndex, int ringtoneType)
		{
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				{
					if (playlist != null)
						{
							AudioItem item;
							if (playlist.isValidIndex(playlistIndex))
								{
									item = playlist.getItem(playlistIndex);
								}
							else
								{
									item = null;
								}
							if (item != null)
								{
									// A live stream is refused for all three ringtone types before
									// the phone check runs.
									if (item.getSource().isLiveStream())
										{
											Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
											  getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
										}
									else if (!isPhoneIdle() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
										{
											Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
											  Toast.LENGTH_LONG).show();
										}
									else
										{
											Intent intent = new Intent(this, SetRingtoneService.class);
											intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.AUDIO_ITEM", item);
											intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.AUDIO_FOLDER",
											  playlist.getFolder());
											intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_TYPE",
											  ringtoneType);
											startService(intent);
										}
								}
							else
								{
									Toast.makeText(this, R.string.error_could_not_get_selected_item,
									  Toast.LENGTH_LONG).show();
								}
						}
					else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
				}
			else
				{
					Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					  getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
				}
		}



	/**
	 * Asks Audio136882_PlaylistManager to read the saved JSON playlist, passing maxAge through as
	 * MAX_AGE_MILLISECS. playlistReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
	 * broadcasts, and the latter triggers expandPlaylist.
	 */
	private void loadPlaylist(long maxAge)
		{
			Intent intent = new Intent("com.CyleRia.Elissa.Audio136882.PlaylistManager.action.LOAD", null, this,
			  Audio136882_PlaylistManager.class);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", "Audio136882_playlist.json");
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
			startService(intent);
		}



	/**
	 * Creates the PlaylistAdapter on the first call; after that it only swaps the adapter's
	 * playlist. Does nothing when listView is null.
	 */
	void refreshList(ListView listView)
		{
			if (listView != null)
				{
					if (getListAdapter() == null)
						{
							setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio136882));
						}
					else
						{
							PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
							if (adapter != null)
								{
									adapter.setPlaylist(playlist);
								}
						}
					// Restores the row and pixel offset that savePosition stored; with nothing
					// stored the list jumps to row 0, offset 0.
					SharedPreferences preferences = getPreferences(MODE_PRIVATE);
					if (preferences != null)
						{
							int listIndex = preferences.getInt("listIndex", 0);
							int listTop = preferences.getInt("listTop", 0);
							getListView().setSelectionFromTop(listIndex, listTop);
						}
					// One-shot start: track 0 plays if the service is stopped, or is paused on a
					// different playlist (&& binds before ||). A service paused on this playlist
					// is left alone, and the flag is cleared whenever this block runs.
					if (pendingSync && playlist != null && audioService != null)
						{
							boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
							if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
								{
									playAt(0);
								}
							pendingSync = false;
						}
				}
		}



	// Fills the track-info fields from an item and, for streams, its server metadata.
	void applyTrackInfo(AudioItem item, LoadedTrack loadedTrack)
		{
			// LoadedTrack.empty() is compared by identity, so only that shared instance counts as
			// having no metadata. The item must be non-null, since its title is read in both
			// branches.
			if (loadedTrack != null && loadedTrack != LoadedTrack.empty())
				{
					String lineSeparator = System.getProperty("line.separator");
					// A non-empty song title is placed two line separators below the item title.
					if (loadedTrack.getSongTitle().length() > 0)
						{
							trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + loadedTrack.getSongTitle();
						}
					else
						{
							trackInfoTitle = item.getTitle();
						}
					// Five lines: online or offline (any status other than 0 counts as online),
					// current and unique listeners, peak, max and bitrate.
					trackInfoShoutcast = new StringBuilder()
					  .append(loadedTrack.getStatus() != 0 ? getString(R.string.metadata_status_online)
					  : getString(R.string.metadata_status_offline)).append(lineSeparator)
					  .append(getString(R.string.metadata_current_listeners,
					  Integer.valueOf(loadedTrack.getCurrentListeners()),
					  Integer.valueOf(loadedTrack.getUniqueListeners()))).append(lineSeparator)
					  .append(getString(R.string.metadata_peak_listeners,
					  Integer.valueOf(loadedTrack.getPeakListeners()))).append(lineSeparator)
					  .append(getString(R.string.metadata_max_listeners,
					  Integer.valueOf(loadedTrack.getMaxListeners()))).append(lineSeparator)
					  .append(getString(R.string.metadata_bitrate, Integer.valueOf(loadedTrack.getBitrate())))
					  .toString();
				}
			else
				{
					trackInfoTitle = item.getTitle();
					trackInfoShoutcast = "";
				}
			// Artist, album and year are always blanked, so onPrepareDialog hides those sections.
			trackInfoArtist = "";
			trackInfoAlbum = "";
			trackInfoYear = "";
			trackInfoDescription = item.getDescription();
		}



	/**
	 * Clears the fetch state first, so a later onSaveInstanceState no longer records a fetch in
	 * progress, then posts ShowLoadedTrackTask to the handler instead of running it inline.
	 */
	void showTrackInfo(AudioItem item, LoadedTrack loadedTrack)
		{
			infoTask = null;
			trackInfoItem = null;
			if (handler != null)
				{
					handler.post(new ShowLoadedTrackTask(this, item, loadedTrack));
				}
		}



	private void updateShuffleIcon(PlaylistMode mode)
		{
			ImageView view = (ImageView)findViewById(R.id.indicator_shuffle);
			if (view != null)
				{
					switch (mode)
						{
							case SEQUENTIAL:
								view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
								break;
							case SHUFFLE:
								view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
								break;
							default:
								view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
								break;
						}
				}
		}



	/**
	 * Applies the mode to both playlists, updates the icon, persists PLAYLIST_MODE for
	 * getShuffleMode and toasts a non-empty message; the menu callers pass null to skip the toast.
	 */
	private void setShuffleMode(PlaylistMode mode, String message)
		{
			if (playlist != null)
				{
					playlist.setPlaylistMode(mode);
					if (mode == PlaylistMode.SHUFFLE)
						{
							playlist.shuffle();
						}
				}
			Playlist servicePlaylist;
			if (audioService != null)
				{
					servicePlaylist = audioService.getPlaylist();
				}
			else
				{
					servicePlaylist = null;
				}
			if (servicePlaylist != null)
				{
					servicePlaylist.setPlaylistMode(mode);
					// This activity's playlist is always reshuffled on SHUFFLE, but the service's
					// is reshuffled only when hasSameOrder(playlist) is false or there is no
					// activity playlist.
					if (mode == PlaylistMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true))
						{
							servicePlaylist.shuffle();
						}
				}
			updateShuffleIcon(mode);
			SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.Elissa.AudioActivity", MODE_PRIVATE);
			if (sharedPreferences != null)
				{
					SharedPreferences.Editor editor = sharedPreferences.edit();
					if (editor != null)
						{
							editor.putString("PLAYLIST_MODE", mode.name());
							editor.commit();
						}
				}
			if (message != null && message.length() > 0)
				{
					showToast(message);
				}
		}



	private void updateRepeatIcon(RepeatMode mode)
		{
			ImageView view = (ImageView)findViewById(R.id.indicator_repeat);
			if (view != null)
				{
					switch (mode)
						{
							case OFF:
								view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
								break;
							case ONE_TRACK:
								view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
								break;
							case ALL_TRACKS:
								view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
								break;
							default:
								view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
								break;
						}
				}
		}



	/**
	 * Same steps as setShuffleMode for repeat: service, playlist, icon, REPEAT_MODE preference,
	 * then an optional toast. The preference written here is what getRepeatMode reads first.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
		{
			if (audioService != null)
				{
					audioService.setRepeatMode(mode);
				}
			if (playlist != null)
				{
					playlist.setRepeatMode(mode);
				}
			updateRepeatIcon(mode);
			SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.Elissa.AudioActivity", MODE_PRIVATE);
			if (sharedPreferences != null)
				{
					SharedPreferences.Editor editor = sharedPreferences.edit();
					if (editor != null)
						{
							editor.putString("REPEAT_MODE", mode.name());
							editor.commit();
						}
				}
			if (message != null && message.length() > 0)
				{
					showToast(message);
				}
		}



	// Shows the pause button while this playlist is playing, the play button otherwise.
	void updatePlayPause(boolean playing)
		{
			// Even with playing true, the play button stays visible unless the service is on this
			// activity's playlist. Both buttons are looked up lazily and cached.
			boolean showPause = playing && isPlayingPlaylist();
			if (playButton == null)
				{
					playButton = (ImageButton)findViewById(R.id.play);
				}
			if (playButton != null)
				{
					if (showPause)
						{
							playButton.setVisibility(View.GONE);
						}
					else
						{
							playButton.setVisibility(View.VISIBLE);
						}
				}
			if (pauseButton == null)
				{
					pauseButton = (ImageButton)findViewById(R.id.pause);
				}
			if (pauseButton != null)
				{
					if (showPause)
						{
							pauseButton.setVisibility(View.VISIBLE);
						}
					else
						{
							pauseButton.setVisibility(View.GONE);
						}
				}
		}



	/**
	 * True only with a cache service, a non-empty path, and an existing file at the path the cache
	 * service maps it to.
	 */
	boolean isCached(String path)
		{
			return cacheService != null && path != null && path.length() > 0
			  && new File(cacheService.getFilePath(path)).exists();
		}



	/**
	 * A null html never counts as changed; a non-null one counts whenever it differs from
	 * lastHtml, including while lastHtml is still null.
	 */
	boolean hasTrackChanged(String html)
		{
			return html != null && !html.equals(lastHtml);
		}



	/**
	 * Marks the index as current in this playlist. If the adapter has an item at that position and
	 * a service exists, it hands the playlist to the service and sends its play action with
	 * TRACK_INDEX.
	 */
	void playAt(int playlistIndex)
		{
			if (playlist != null)
				{
					playlist.setCurrentIndex(playlistIndex);
				}
			// Needs a list adapter, and uses the playlist index directly as the adapter position;
			// callers have already added listOffset.
			if ((AudioItem)getListAdapter().getItem(playlistIndex) != null && audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					audioService.setAutoResume(false);
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.CyleRia.Elissa.extra.TRACK_INDEX", playlistIndex);
					startService(intent);
					// Cleared so that the following updateSeekBar rewrites the title from the
					// service's now-playing text.
					trackTitleView = null;
					// When not yet bound, the play intent itself is used to bind; the seek bar
					// refresh then waits for the connection.
					if (!serviceBound)
						{
							bindRequested = true;
							bindService(intent, audioConnection, BIND_AUTO_CREATE);
						}
					else
						{
							updateSeekBar();
						}
				}
		}



	// Hands a newly loaded playlist to the audio service, keeping the service's current track selected in it.
	void syncServicePlaylist(Playlist newPlaylist)
		{
			// Carries the service's current track over into a newly loaded playlist. Example: the
			// service's index is 2, but the playing track sits at index 5 of the new list, so
			// newPlaylist's current index becomes 5. When no match is found (-1), the new
			// playlist's own current index is kept. A service with no playlist simply receives
			// newPlaylist.
			if (audioService != null && newPlaylist != null)
				{
					Playlist servicePlaylist = audioService.getPlaylist();
					if (servicePlaylist != null)
						{
							Playlist.checkState();
							// The callers assign the new list to playlist before calling, so this
							// skips the index search when the service already holds that very
							// list.
							if (!servicePlaylist.isIdentical(playlist))
								{
									// A service playing some other playlist keeps it; neither the
									// index nor the state is copied, and nothing is handed over.
									if (!servicePlaylist.isSamePlaylist(newPlaylist))
										{
											return;
										}
									int playIndex = servicePlaylist.getCurrentIndex();
									// The service's index is reused as-is when the item at that
									// index is still the one playing; otherwise the playing item
									// is searched by item, then by URI.
									if (playIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(playIndex),
									  audioService.getCurrentItem()))
										{
											AudioItem playing = audioService.getCurrentItem();
											if (playing != null)
												{
													playIndex = newPlaylist.indexOf(playing);
													if (playIndex == -1)
														{
															playIndex = newPlaylist.indexOfUri(playing.getUri());
														}
												}
											else
												{
													playIndex = -1;
												}
										}
									if (newPlaylist.isValidIndex(playIndex))
										{
											newPlaylist.setCurrentIndex(playIndex);
										}
								}
							// The player state is copied before the hand-off, so the service gets
							// a playlist whose state matches its own.
							newPlaylist.setPlayerState(audioService.getState());
						}
					audioService.setPlaylist(newPlaylist);
					audioService.applyPlaylist();
				}
		}



	private void showToast(String message)
		{
			if (message != null && message.length() > 0)
				{
					if (toast == null)
						{
							toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
						}
					if (toast != null)
						{
							toast.setText(message);
							toast.show();
						}
				}
		}



	/**
	 * Maps the three RingtoneManager types to labels; any other value throws
	 * IllegalArgumentException. The callers here pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
	 * TYPE_ALARM.
	 */
	private String getRingtoneTypeLabel(int ringtoneType)
		{
			String label;
			switch (ringtoneType)
				{
					case RingtoneManager.TYPE_RINGTONE:
						label = getString(R.string.ringtone);
						break;
					case RingtoneManager.TYPE_NOTIFICATION:
						label = getString(R.string.notification_sound);
						break;
					case RingtoneManager.TYPE_ALARM:
						label = getString(R.string.alarm_sound);
						break;
					default:
						throw new IllegalArgumentException("Invalid type: " + ringtoneType);
				}
			return label;
		}



	private void setTotalTime(String text)
		{
			if (timeTotalView == null)
				{
					timeTotalView = (TextView)findViewById(R.id.time_total);
				}
			if (timeTotalView != null)
				{
					timeTotalView.setText(text);
				}
		}



	final void setCurrentTime(String text)
		{
			if (timeCurrentView == null)
				{
					timeCurrentView = (TextView)findViewById(R.id.time_current);
				}
			if (timeCurrentView != null)
				{
					timeCurrentView.setText(text);
				}
		}



	/**
	 * Builds a base playlist without tracks, carrying the name, load mode, current modes and owner
	 * class. It then starts EXPAND with the four track resource arrays and SAVE_AFTER_EXPANDING.
	 * The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
	 */
	final void expandPlaylist()
		{
			Intent intent = new Intent("com.CyleRia.Elissa.Audio136882.PlaylistManager.action.EXPAND", null,
			  getApplicationContext(), Audio136882_PlaylistManager.class);
			Playlist basePlaylist = new PlaylistBuilder(this).setName("Audio136882/playlist_597898_499528_136882")
			  .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode())
			  .setOwnerClass(getClass().getName()).build();
			if (basePlaylist != null)
				{
					// The base playlist reaches the manager through its static current playlist,
					// not the intent, so it is published before the service is started.
					Audio136882_PlaylistManager.setCurrentPlaylist(basePlaylist);
					intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILES_RES_ID",
					  R.array.Audio136882_track_files);
					intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.TITLES_RES_ID",
					  R.array.Audio136882_track_titles);
					intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					  R.array.Audio136882_track_descriptions);
					intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					  R.array.Audio136882_track_types);
					intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", "Audio136882_playlist.json");
					intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
					startService(intent);
					showRefreshSpinner();
				}
			else
				{
					// When the builder yields null, the list is refreshed with whatever playlist
					// is already held.
					Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
					refreshList(getListView());
				}
		}



	/**
	 * statusText is updated even when the view can't be found yet, so the saved title stays
	 * correct before the layout exists.
	 */
	final void setTrackTitle(String text)
		{
			this.statusText = text;
			if (trackTitleView == null)
				{
					trackTitleView = (TextView)findViewById(R.id.track_title);
				}
			if (trackTitleView != null)
				{
					trackTitleView.setText(text);
				}
		}



	/**
	 * Whenever a preferences object exists, the stored value wins (default OFF), so the playlist
	 * and service fallback runs only if getSharedPreferences returns null. A stored name that is
	 * not a RepeatMode constant makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode()
		{
			RepeatMode mode = null;
			SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.Elissa.AudioActivity", MODE_PRIVATE);
			if (sharedPreferences != null)
				{
					mode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				}
			if (mode == null)
				{
					if (playlist != null)
						{
							mode = playlist.getRepeatMode();
						}
					else if (audioService != null)
						{
							mode = audioService.getRepeatMode();
						}
					else
						{
							mode = RepeatMode.OFF;
						}
				}
			return mode;
		}



	/**
	 * Same precedence as getRepeatMode, with SEQUENTIAL as the default and the last resort.
	 */
	final PlaylistMode getShuffleMode()
		{
			PlaylistMode mode = null;
			SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.Elissa.AudioActivity", MODE_PRIVATE);
			if (sharedPreferences != null)
				{
					mode = PlaylistMode.valueOf(sharedPreferences.getString("PLAYLIST_MODE",
					  PlaylistMode.SEQUENTIAL.name()));
				}
			if (mode == null)
				{
					if (playlist != null)
						{
							mode = playlist.getPlaylistMode();
						}
					else if (audioService != null)
						{
							mode = audioService.getPlaylistMode();
						}
					else
						{
							mode = PlaylistMode.SEQUENTIAL;
						}
				}
			return mode;
		}



	// Stores the list's scroll position and the playlist's state.
	private void savePosition()
		{
			// Records the first visible row and its pixel offset for refreshList's
			// setSelectionFromTop; with no rows on screen the offset is 0.
			int firstVisiblePosition = getListView().getFirstVisiblePosition();
			View firstChild = getListView().getChildAt(0);
			int top = firstChild == null ? 0 : firstChild.getTop();
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null)
				{
					SharedPreferences.Editor editor = preferences.edit();
					if (editor != null)
						{
							editor.putInt("listIndex", firstVisiblePosition);
							editor.putInt("listTop", top);
							// playerState and currentTrack are written only when a playlist
							// exists; the list position is written either way.
							if (playlist != null)
								{
									editor.putString("playerState", playlist.getPlayerState().name());
									editor.putInt("currentTrack", playlist.getCurrentIndex());
								}
							editor.commit();
						}
				}
		}



	/**
	 * Compares with isSamePlaylist rather than object identity. It gates the receivers' handling,
	 * the pause button and the routing of prev and next.
	 */
	final boolean isPlayingPlaylist()
		{
			return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
		}



	/**
	 * Without a looked-up timeCurrentView nothing is stopped; otherwise, after stopping the timer,
	 * the view is explicitly set VISIBLE.
	 */
	void stopTimeBlink()
		{
			if (progressTimer != null && timeCurrentView != null)
				{
					progressTimer.stopBlinking();
					timeCurrentView.setVisibility(View.VISIBLE);
				}
		}



	/**
	 * True when there is no TelephonyManager or the device reports a phone type other than
	 * PHONE_TYPE_NONE, so it is false only on a device without a phone radio. A false result hides
	 * and blocks the ringtone action.
	 */
	private boolean isPhoneIdle()
		{
			TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}



	/**
	 * Example: the service is playing "X" and its item shares its URI, so the text is
	 * listening_to("X"), a space and the URI. With no service track, the current playlist item is
	 * described instead. The app-name fallback applies when the service path produced no text or
	 * the playlist has no current index.
	 */
	private Intent createShareIntent()
		{
			String text = "";
			if (audioService != null && audioService.hasTrack())
				{
					String nowPlaying = audioService.getNowPlayingText();
					if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
						{
							text = getString(R.string.listening_to, nowPlaying);
						}
					AudioItem item = audioService.getCurrentItem();
					if (item != null && item.shouldShareUri())
						{
							if (text.length() > 0)
								{
									text = text + " ";
								}
							text = text + item.getUri();
						}
				}
			else if (playlist != null && playlist.getCurrentIndex() != -1)
				{
					text = describeItem(playlist.getCurrentItem());
				}
			String shareText = text.length() == 0
			  ? getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex)) : text;
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			return shareIntent;
		}



	/**
	 * If the menu doesn't exist yet, it sets refreshPending so onCreateOptionsMenu applies the
	 * spinner once refreshItem is found; the flag is also carried through saved state.
	 */
	private void showRefreshSpinner()
		{
			if (refreshItem != null)
				{
					refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
					refreshPending = false;
				}
			else
				{
					refreshPending = true;
				}
		}



	void resetSeekBar()
		{
			if (seekBar == null)
				{
					seekBar = (SeekBar)findViewById(R.id.seekbar);
				}
			if (seekBar != null)
				{
					seekBar.setProgress(0);
				}
			setCurrentTime("0:00");
		}



	/**
	 * Also clears refreshPending, so a spinner requested before the menu existed won't appear
	 * later.
	 */
	final void hideRefreshSpinner()
		{
			if (refreshItem != null)
				{
					refreshItem.setActionView(null);
				}
			refreshPending = false;
		}



	/**
	 * Always looks the seek bar up again. While the service plays this playlist, the bar is
	 * enabled, its max is set to the duration, and the position (0 when -1) and total time (0:00
	 * when -1) are shown. Otherwise the bar is only disabled.
	 */
	final void updateSeekBar()
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
			if (seekBar != null)
				{
					if (audioService != null && isPlayingPlaylist())
						{
							seekBar.setEnabled(true);
							if (audioService.hasTrack())
								{
									seekBar.setMax(audioService.getDuration());
									// The title is rewritten only after playAt or onStop cleared
									// the cached view, not on every update.
									if (trackTitleView == null)
										{
											setTrackTitle(audioService.getNowPlayingText());
										}
									int position = audioService.getPosition();
									if (position != -1)
										{
											seekBar.setProgress(position);
											setCurrentTime(TimeFormatter.format(position));
										}
									else
										{
											seekBar.setProgress(0);
											setCurrentTime("0:00");
										}
									int duration = audioService.getDuration();
									if (duration != -1)
										{
											setTotalTime(TimeFormatter.format(duration));
										}
									else
										{
											setTotalTime("0:00");
										}
									// The updater is posted on the seek bar, so it runs on the UI
									// thread one second later; a paused or stopped service
									// schedules nothing.
									if (audioService.isPlaying())
										{
											seekBar.postDelayed(trackTitleUpdater, 1000L);
										}
								}
							else
								{
									seekBar.setProgress(0);
								}
							// A fresh listener is attached on each call, replacing the previous
							// one.
							seekBar.setOnSeekBarChangeListener(new AltAudioSeekBarListener(this));
							updatePlayPause(audioService.isPlaying());
						}
					else
						{
							seekBar.setEnabled(false);
						}
				}
		}



	/**
	 * The playlist travels through the manager's static current playlist, since the intent carries
	 * only the file name; it is published before the service is started.
	 */
	final void savePlaylist()
		{
			Intent intent = new Intent("com.CyleRia.Elissa.Audio136882.PlaylistManager.action.SAVE", null, this,
			  Audio136882_PlaylistManager.class);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", "Audio136882_playlist.json");
			Audio136882_PlaylistManager.setCurrentPlaylist(playlist);
			startService(intent);
		}



	void startTimeBlink()
		{
			if (progressTimer != null)
				{
					progressTimer.startBlinking();
				}
		}



	void updateModeIcons()
		{
			updateShuffleIcon(getShuffleMode());
			updateRepeatIcon(getRepeatMode());
		}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
		{
			super.onActivityResult(requestCode, resultCode, intent);
		}



	@Override
	public void onBackPressed()
		{
			// LifecycleHelper sees the back press before the default handling finishes the
			// activity.
			LifecycleHelper.onBackPressed(this);
			super.onBackPressed();
		}



	/**
	 * Play hands this playlist to the service and starts at its current index, whether or not
	 * isPlayingPlaylist holds. Pause and stop only send the service's actions. Prev and next go
	 * through the service only while it plays this playlist; otherwise they move this playlist's
	 * selection and rebind the rows.
	 */
	@Override
	public void onClick(View view)
		{
			if (view != null)
				{
					int viewId = view.getId();

					if (viewId == R.id.play)
						{
							if (audioService != null)
								{
									audioService.setPlaylist(this.playlist);
									audioService.applyPlaylist();

									Intent startIntent = new Intent(audioService.getPlayAction(), null,
									  this, audioService.getClass());

									// Falls back to index 0 only when there is no playlist; the
									// PLAYER_TYPE value of 0 matches the one onStart binds with.
									int playIndex = (playlist != null)? playlist.getCurrentIndex(): 0;
									startIntent.putExtra("com.CyleRia.Elissa.extra.TRACK_INDEX", playIndex);
									startIntent.putExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
									startService(startIntent);
								}
						}

					else if (viewId == R.id.pause)
						{
							if (audioService != null)
								{
									Intent pauseTrackIntent = new Intent(audioService.getPauseAction(), null, this,
									  audioService.getClass());
									startService(pauseTrackIntent);
								}
						}

					else if (viewId == R.id.stop)
						{
							if (audioService != null)
								{
									Intent stopTrackIntent = new Intent(audioService.getStopAction(), null, this,
									  audioService.getClass());
									startService(stopTrackIntent);
								}
						}

					else if (viewId == R.id.prev)
						{
							// while the service plays this playlist, it moves to the previous track and broadcasts the change
							if (isPlayingPlaylist())
								{
									// isPlayingPlaylist being true guarantees audioService is
									// non-null here.
									Intent prevTrackIntent = new Intent(audioService.getPreviousAction(), null,
									  this, audioService.getClass());
									startService(prevTrackIntent);
								}

							// otherwise only the list's selection moves
							else if (playlist != null)
								{
									playlist.moveToPrevious();
									BaseAdapter adapter = (BaseAdapter)getListAdapter();
									if (adapter != null)
										{
											adapter.notifyDataSetChanged();
										}
								}
							else
								{
									Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
								}
						}
					else if (viewId == R.id.next)
						{
							if (isPlayingPlaylist())
								{
									Intent nextTrackIntent = new Intent(audioService.getNextAction(), null,
									  this, audioService.getClass());
									startService(nextTrackIntent);
								}

							else if (playlist != null)
								{
									playlist.moveToNext(AdvanceReason.MANUAL);
									BaseAdapter adapter = (BaseAdapter)getListAdapter();
									if (adapter != null)
										{
											adapter.notifyDataSetChanged();
										}
								}
							else
								{
									Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
								}
						}
					else if (viewId == R.id.indicator_shuffle_box)
						{
							// The shuffle box flips between SEQUENTIAL and SHUFFLE based on the
							// stored mode, and toasts the new state.
							if (getShuffleMode() == PlaylistMode.SEQUENTIAL)
								{
									setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
								}
							else
								{
									setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
								}
						}

					else if (viewId == R.id.indicator_repeat_box)
						{
							// each click cycles to the next repeat mode
							RepeatMode mode = getRepeatMode();
							switch (mode)
								{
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



	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
		{
			boolean result;
			// The item id is the list row position (onCreateContextMenu adds entries with
			// acmi.position), and an id of -1 goes straight to the superclass.
			int itemIndex = item.getItemId();
			if (itemIndex != -1)
				{
					// Example: row 3 with listOffset 0 gives playlist index 3. Each handled group
					// returns true even when its guard skips the action.
					int playlistIndex = listOffset + itemIndex;
					switch (item.getGroupId())
						{
							case 1: // ringtone
								if (ringtoneEnabled)
									{
										setRingtone(playlistIndex, RingtoneManager.TYPE_RINGTONE);
									}
								break;
							case 2: // notification sound
								if (notificationEnabled)
									{
										setRingtone(playlistIndex, RingtoneManager.TYPE_NOTIFICATION);
									}
								break;
							case 3: // alarm sound
								if (alarmEnabled)
									{
										setRingtone(playlistIndex, RingtoneManager.TYPE_ALARM);
									}
								break;
							case 4: // share
								if (shareEnabled)
									{
										Intent shareIntent;
										if (playlist != null)
											{
												AudioItem selected = playlist.getItem(playlistIndex);
												if (selected != null)
													{
														String listeningTo = describeItem(selected);
														String shareText = listeningTo.length() == 0
														  ? getString(R.string.listening_to,
														  ActionBarHelper.getAppName(this, this.themeIndex))
														  : listeningTo;
														shareIntent = new Intent(Intent.ACTION_SEND);
														shareIntent.setType("text/plain");
														shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
													}
												else
													{
														Toast.makeText(this, R.string.error_could_not_get_selected_item,
														  Toast.LENGTH_LONG).show();
														shareIntent = null;
													}
											}
										else
											{
												Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
												shareIntent = null;
											}
										if (shareIntent != null)
											{
												startActivity(shareIntent);
											}
									}
								break;
							// Stores the item and opens dialog 3, whose onPrepareDialog starts the
							// fetch for trackInfoItem.
							case 6: // track info
								if (playlist != null)
									{
										AudioItem selected = playlist.getItem(playlistIndex);
										if (selected != null)
											{
												selected.getSource().isLiveStream();
												trackInfoItem = selected;
												showDialog(3);
											}
									}
								break;
							// Live streams and non-cacheable items are skipped. The last download
							// argument is true here and false for cache-only, matching the
							// AUTOPLAY extra on the intent path.
							case 11: // cache and play
								if (playlist != null)
									{
										AudioItem track = playlist.getItem(playlistIndex);
										if (track != null && track.isCacheable() && !track.getSource().isLiveStream())
											{
												if (cacheService != null)
													{
														cacheService.download(track.getUri(), false, true);
													}
												else
													{
														Intent downloadIntent = new Intent(
														  "com.CyleRia.Elissa.AudioCache.action.DOWNLOAD", null,
														  getApplicationContext(), AudioCacheService.class);
														downloadIntent.putExtra("com.CyleRia.Elissa.extra.FROM_URI",
														  track.getUri());
														downloadIntent.putExtra("com.CyleRia.Elissa.extra.AUTOPLAY", true);
														startService(downloadIntent);
													}
											}
									}
								break;

							case 12: // cache only
								if (playlist != null)
									{
										AudioItem track = playlist.getItem(playlistIndex);
										if (track != null && track.isCacheable() && !track.getSource().isLiveStream())
											{
												if (cacheService != null)
													{
														cacheService.download(track.getUri(), false, false);
													}
												else
													{
														Intent downloadIntent = new Intent(
														  "com.CyleRia.Elissa.AudioCache.action.DOWNLOAD", null,
														  getApplicationContext(), AudioCacheService.class);
														downloadIntent.putExtra("com.CyleRia.Elissa.extra.FROM_URI",
														  track.getUri());
														downloadIntent.putExtra("com.CyleRia.Elissa.extra.AUTOPLAY", false);
														startService(downloadIntent);
													}
											}
									}
								break;

							case 13: // cancel download
								if (playlist != null && cacheService != null)
									{
										AudioItem selection = playlist.getItem(playlistIndex);
										if (selection != null)
											{
												cacheService.cancelDownload(selection.getUri());
											}
									}
								break;

							// Groups 14 and 15 both start playback at the chosen index.
							case 14:
								playAt(playlistIndex);
								break;

							case 15:
								playAt(playlistIndex);
								break;

							case 16: // pause
								// Acts only when the service plays this playlist and the chosen
								// row is its current track; the same guard applies to stop.
								if (audioService != null && playlist != null
								  && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex))
									{
										audioService.applyPlaylist();
										audioService.setAutoResume(false);
										Intent pauseTrackIntent = new Intent(audioService.getPauseAction(),
										  null, this, audioService.getClass());
										startService(pauseTrackIntent);
									}
								break;

							case 17: // stop
								if (audioService != null && playlist != null
								  && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex))
									{
										audioService.applyPlaylist();
										audioService.setAutoResume(false);
										Intent stopTrackIntent = new Intent(audioService.getStopAction(),
										  null, this, audioService.getClass());
										startService(stopTrackIntent);
									}
								break;

							// On the playing track, this seeks to 0 and also clears stored
							// progress; on any other track, only the cache service's stored
							// progress is reset, which needs a cache service. The rows are
							// notified only when something changed.
							case 18: // rewind
								if (audioService != null && playlist != null)
									{
										boolean changed;
										if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex))
											{
												audioService.applyPlaylist();
												audioService.setAutoResume(false);
												audioService.seekTo(0);
												if (cacheService != null)
													{
														cacheService.setProgress(playlist.getItemUri(playlistIndex), 0);
													}
												changed = true;
											}
										else if (cacheService != null)
											{
												cacheService.setProgress(playlist.getItemUri(playlistIndex), 0);
												changed = true;
											}
										else
											{
												changed = false;
											}
										if (changed)
											{
												BaseAdapter adapter = (BaseAdapter)getListAdapter();
												if (adapter != null)
													{
														adapter.notifyDataSetChanged();
													}
											}
									}
								break;

							// Like the download cases, this uses the cache service directly when
							// present and a DELETE intent otherwise; live streams are not excluded
							// here.
							case 19: // delete from cache
								if (playlist != null)
									{
										AudioItem selected = playlist.getItem(playlistIndex);
										if (selected != null)
											{
												if (cacheService != null)
													{
														cacheService.deleteCached(selected.getUri());
													}
												else
													{
														Intent deleteIntent = new Intent(
														  "com.CyleRia.Elissa.AudioCache.action.DELETE", null,
														  getApplicationContext(), AudioCacheService.class);
														deleteIntent.putExtra("com.CyleRia.Elissa.extra.FROM_URI",
														  selected.getUri());
														startService(deleteIntent);
													}
											}
									}
								break;

							// Unknown groups return the superclass result directly instead of the
							// shared true below.
							default:
								return super.onContextItemSelected(item);
						}
					result = true;
				}
			else
				{
					result = super.onContextItemSelected(item);
				}
			return result;
		}



	@Override
	public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			// The content view and music controls come first, so the findViewById lookups below
			// and the later cached lookups can find their views.
			setContentView(R.layout.audio_list);

			// Inflate the music controls into their stub; hide the stub if nothing was inflated.
			ViewStub musicControlsStub = (ViewStub)this.findViewById(R.id.music_controls);
			if (musicControlsStub != null)
				{
					musicControlsStub.setLayoutResource(R.layout.music_controls);
					musicControlsStub.setInflatedId(View.NO_ID);

					View musicControlsView = musicControlsStub.inflate();

					if (musicControlsView == null)
						{
							musicControlsStub.setVisibility(View.GONE);
						}
					else
						{
							TextView trackTitleView = (TextView)musicControlsView.findViewById(R.id.track_title);
							if (trackTitleView != null)
								{
									try
										{
											trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
										}
									// keep the default color if the value can't be parsed
									catch (IllegalArgumentException iae) {}
								}
						}
				}

			if (playButton == null)
				{
					playButton = (ImageButton)findViewById(R.id.play);
				}
			if (playButton != null)
				{
					playButton.setOnClickListener(this);
				}

			if (pauseButton == null)
				{
					pauseButton = (ImageButton)findViewById(R.id.pause);
				}
			if (pauseButton != null)
				{
					pauseButton.setOnClickListener(this);
				}

			ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
			if (prevButton != null)
				{
					prevButton.setOnClickListener(this);
				}

			ImageButton nextButton = (ImageButton)findViewById(R.id.next);
			if (nextButton != null)
				{
					nextButton.setOnClickListener(this);
				}

			View shuffleButton = findViewById(R.id.indicator_shuffle_box);
			if (shuffleButton != null)
				{
					shuffleButton.setOnClickListener(this);
				}

			View repeatButton = findViewById(R.id.indicator_repeat_box);
			if (repeatButton != null)
				{
					repeatButton.setOnClickListener(this);
				}

			// -1 marks a theme not yet resolved; once set, the value is kept for onStart's
			// updateTheme.
			if (themeIndex == -1)
				{
					themeIndex = ActionBarHelper.getThemeId(this);
				}

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null)
				{
					ActionBarHelper.setupActionBar(actionBar, false, styler.shouldUseHomeAsUp(this, "classic"));

					ActionBarHelper.applyTheme(this, actionBar, themeIndex);
				}

			ListView listView = getListView();
			registerForContextMenu(listView);

			backgroundImage = (ImageView)findViewById(R.id.background_image);
			if (backgroundImage != null)
				{
					ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio136882_background_image);
				}

			// true if the track-info dialog was showing or being prepared
			boolean restoringTrackInfo;
			if (savedInstanceState != null)
				{
					this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
					this.lastHtml = savedInstanceState.getString("LastBad7Html");

					String dbgMsg = "got mLastBad7Html: " + this.lastHtml;

					this.trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
					// Restoring means a fetch was in progress or the dialog was showing, which
					// makes the load below skip the 24-hour max age.
					restoringTrackInfo = this.trackInfoItem != null || this.showingTrackInfo;

					this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
					this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
					this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
					this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
					this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
					this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
					this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

					this.statusText = savedInstanceState.getString("StatusText");
					if (statusText != null)
						{
							setTrackTitle(statusText);
						}

					this.refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
					this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
					this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
				}
			else
				{
					restoringTrackInfo = false;
				}

			this.pendingSync = false;

			// While the manager is already loading or expanding, no new request is sent;
			// playlistReceiver, registered in onStart, handles the result broadcasts.
			if (!Audio136882_PlaylistManager.isLoadingOrExpanding(this))
				{
					this.playlistExpandable = Playlist.isExpandable(this,
					  R.array.Audio136882_track_types, R.array.Audio136882_track_files);
					if (this.playlistExpandable)
						{
							this.needRefreshAction = true;

							// a saved playlist up to 24 hours old is reused unless track info is being restored
							long maxAge = 0;
							if (!this.showingTrackInfo && !restoringTrackInfo)
								{
									// 24 × 3,600,000 ms = 86,400,000 ms; a restore uses 0 instead.
									maxAge = 24 * 3600000L;
								}

							loadPlaylist(maxAge);
						}

					else
						{
							// A non-expandable playlist is built fully from resource arrays with
							// the stored modes and is shown at once, without involving the
							// manager.
							this.playlist = new PlaylistBuilder(this).setName("Audio136882/playlist_597898_499528_136882")
							  .setTracks(this,
							  R.array.Audio136882_track_files,
							  R.array.Audio136882_track_titles, R.array.Audio136882_track_descriptions,
							  R.array.Audio136882_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC)
							  .setPlaylistMode(getShuffleMode())
							  .setRepeatMode(getRepeatMode()).setOwnerClass(this.getClass().getName()).build();
							this.refreshList(listView);
						}
				}
			else
				{
					// Only a fresh start recomputes expandability here; after recreation the saved
					// flags are kept.
					if (savedInstanceState == null)
						{
							this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this,
							  R.array.Audio136882_track_types, R.array.Audio136882_track_files);
						}
					// show progress while the playlist manager is expanding the playlist
					if (Audio136882_PlaylistManager.isExpanding(this))
						{
							showRefreshSpinner();
						}
				}

			// Volume keys then adjust the music stream while this screen is shown.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

			ActivityUtils.setup(this);

			Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			if (display != null)
				{
					this.rotation = display.getRotation();
				}
		}



	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
		{
			super.onCreateContextMenu(menu, view, menuInfo);

			// Each entry's item id is the row position, which onContextItemSelected turns back
			// into a playlist index. Rows outside the playlist get no entries.
			AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
			int playlistIndex = acmi.position + listOffset;

			boolean hasItem = (playlist != null && playlist.isValidIndex(playlistIndex));

			if (hasItem)
				{
					AudioItem selectedItem = playlist.getItem(playlistIndex);
					if (selectedItem != null)
						{
							menu.setHeaderTitle(selectedItem.getTitle());
							menu.add(6, acmi.position, 0, R.string.audio_context_menu_track_info);
						}
					else
						{
							menu.setHeaderTitle(R.string.audio_context_menu_title);
						}

					// The ringtone entry also requires isPhoneIdle(), matching the check
					// setRingtone repeats.
					if (ringtoneEnabled && isPhoneIdle())
						{
							menu.add(1, acmi.position, 0, R.string.audio_context_menu_ringtone);
						}

					if (notificationEnabled)
						{
							menu.add(2, acmi.position, 0, R.string.audio_context_menu_notification_sound);
						}

					if (alarmEnabled)
						{
							menu.add(3, acmi.position, 0, R.string.audio_context_menu_alarm_sound);
						}

					if (shareEnabled)
						{
							menu.add(4, acmi.position, 0, R.string.audio_context_menu_share);
						}
				}
		}



	@Override
	protected Dialog onCreateDialog(int id)
		{
			Dialog result;

			switch (id)
				{
					case 0: // about
						result = AboutDialogFactory.createAboutDialog(this);
						break;

					case 2: // track info
						// The inflated view is kept in trackInfoView for onPrepareDialog to fill
						// and for onSaveInstanceState to read the scroll position.
						this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						AlertDialog infoDialog = builder.setTitle(R.string.track_info_dialog_title)
							.setView(this.trackInfoView)
							.setPositiveButton(android.R.string.ok, new OkClickListener(this))
							.setOnCancelListener(new InfoCancelListener(this))
							.create();

						result = infoDialog;

						break;

					case 3: // fetching track info
						ProgressDialog progressDialog = new ProgressDialog(this);
						result = progressDialog;

						progressDialog.setMessage(getString(R.string.getting_track_info));

						progressDialog.setIndeterminate(true);

						progressDialog.setOnCancelListener(new ProgressCancelListener(this));

						break;

					default:
						result = super.onCreateDialog(id);
						break;
				}

			return result;
		}



	@Override
	public boolean onCreateOptionsMenu(Menu menu)
		{
			// The audio menu is inflated before the default menu; the refresh item is then kept or
			// removed.
			MenuInflater menuInflater = getSupportMenuInflater();

			menuInflater.inflate(R.menu.audio_list_options_menu, menu);

			if (shareMenuEnabled)
				{
					MenuItem shareItem = menu.findItem(R.id.share);
					if (shareItem != null)
						{
							ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
							if (shareProvider != null)
								{
									shareProvider.setShareHistoryFileName("share_history.xml");

									// The share intent is built once, when the menu is created,
									// from the playback state at that moment.
									shareProvider.setShareIntent(createShareIntent());
								}
						}
				}
			else
				{
					menu.removeItem(R.id.share);
				}

			menuInflater.inflate(R.menu.default_options_menu, menu);

			// The refresh item shows progress while an expandable playlist loads.
			if (this.needRefreshAction)
				{
					this.refreshItem = menu.findItem(R.id.refresh);
					if (this.refreshPending)
						{
							showRefreshSpinner();
						}
				}
			else
				{
					this.refreshItem = null;
					menu.removeItem(R.id.refresh);
				}

			return super.onCreateOptionsMenu(menu);
		}



	@Override
	protected void onDestroy()
		{
			LifecycleHelper.onDestroy(this);
			super.onDestroy();

			AudioService serviceToDestroy = this.audioService;

			if (infoTask != null)
				{
					infoTask.cancel(true);
					infoTask = null;
				}

			trackInfoItem = null;

			this.audioService = null;

			// Releases the drawables held by the background view before dropping the reference.
			if (backgroundImage != null)
				{
					backgroundImage.setImageDrawable(null);
					backgroundImage.setBackgroundDrawable(null);
					backgroundImage = null;
				}
		}



	@Override
	protected void onListItemClick(ListView lv, View rowView, int position, long id)
		{
			// list positions are offset from playlist indexes
			int playlistIndex = position + listOffset;

			// A negative index, possible when listOffset is negative, starts nothing; the
			// superclass is still called.
			if (playlistIndex >= 0)
				{
					playAt(playlistIndex);
				}

			super.onListItemClick(lv, rowView, position, id);
		}



	@Override
	public boolean onOptionsItemSelected(MenuItem item)
		{
			boolean result = false;

			switch (item.getItemId())
				{
					case R.id.stop:
						if (audioService != null)
							{
								Intent stopIntent = new Intent(audioService.getStopAction(),
								  null, this, audioService.getClass());
								startService(stopIntent);
							}
						result = true;
						break;

					case R.id.refresh:
						this.savePosition();

						expandPlaylist();

						result = true;
						break;

					case R.id.share:
						Intent shareIntent = this.createShareIntent();
						startActivity(shareIntent);
						result = true;
						break;

					// The shuffle items leave result false, so they also pass through
					// ActionBarHelper.handleOptionsItem and then the superclass.
					case R.id.shuffle_mode_on:
						setShuffleMode(PlaylistMode.SHUFFLE, null);
						break;

					case R.id.shuffle_mode_off:
						setShuffleMode(PlaylistMode.SEQUENTIAL, null);
						break;

					case R.id.repeat_mode_off:
						if (playlist != null)
							{
								setRepeatMode(RepeatMode.OFF, null);
								result = true;
							}
						break;

					case R.id.repeat_mode_single:
						if (playlist != null)
							{
								setRepeatMode(RepeatMode.ONE_TRACK, null);
								result = true;
							}
						break;

					case R.id.repeat_mode_all:
						if (playlist != null)
							{
								setRepeatMode(RepeatMode.ALL_TRACKS, null);
								result = true;
							}
						break;

					// Success returns at once after selecting the service's current row; every
					// other path toasts no_current_track.
					case R.id.goto_current_track:
						if (playlist != null)
							{
								AudioService currentService = this.audioService;
								if (currentService != null && playlist.isSamePlaylist(currentService.getPlaylist()) && currentService.hasTrack())
								{
									getListView().setSelection(currentService.getPlaylist().getCurrentIndex());
									return true;
								}
							}
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
						result = true;
						break;

					default:
						break;
				}

			// handleOptionsItem runs only for items not handled above, and the superclass runs
			// only when it also returns false.
			if (!result && (result = ActionBarHelper.handleOptionsItem(this, item)) == false)
				{
					result = super.onOptionsItemSelected(item);
				}

			return result;
		}



	@Override
	protected void onPause()
		{
			LifecycleHelper.onPause(this);
			super.onPause();

			// The list position is saved on every pause, so refreshList can restore it after
			// recreation.
			this.savePosition();

			retaining = false;
		}



	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
		{
			super.onPrepareDialog(id, dialog);

			// Dialog 2 is filled only when showingTrackInfo is set and the view exists; each of
			// the five sections is shown with its heading and rule, or all three are hidden when
			// its text is empty.
			if (id == 2)
				{
					// fill the track-info view; sections without data are hidden
					if (this.showingTrackInfo && this.trackInfoView != null)
						{
							TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
							if (titleText != null)
								{
									// An empty or null title shows the track_has_no_title text
									// rather than hiding the section.
									if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0)
										{
											titleText.setText(this.trackInfoTitle);
										}
									else
										{
											titleText.setText(getString(R.string.track_has_no_title));
										}
								}

							View artistHeadingView = this.trackInfoView.findViewById(R.id.artist_heading);
							View artistLineView = this.trackInfoView.findViewById(R.id.artist_line);
							TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
							if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0)
								{
									if (artistHeadingView != null)
										{
											artistHeadingView.setVisibility(View.VISIBLE);
										}
									if (artistLineView != null)
										{
											artistLineView.setVisibility(View.VISIBLE);
										}
									if (artistText != null)
										{
											artistText.setText(this.trackInfoArtist);
											artistText.setVisibility(View.VISIBLE);
										}
								}
							else
								{
									if (artistHeadingView != null)
										{
											artistHeadingView.setVisibility(View.GONE);
										}
									if (artistLineView != null)
										{
											artistLineView.setVisibility(View.GONE);
										}
									if (artistText != null)
										{
											artistText.setVisibility(View.GONE);
										}
								}

							View albumHeadingView = this.trackInfoView.findViewById(R.id.album_heading);
							View albumLineView = this.trackInfoView.findViewById(R.id.album_line);
							TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
							if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0)
								{
									if (albumHeadingView != null)
										{
											albumHeadingView.setVisibility(View.VISIBLE);
										}
									if (albumLineView != null)
										{
											albumLineView.setVisibility(View.VISIBLE);
										}
									if (albumText != null)
										{
											albumText.setText(this.trackInfoAlbum);
											albumText.setVisibility(View.VISIBLE);
										}
								}
							else
								{
									if (albumHeadingView != null)
										{
											albumHeadingView.setVisibility(View.GONE);
										}
									if (albumLineView != null)
										{
											albumLineView.setVisibility(View.GONE);
										}
									if (albumText != null)
										{
											albumText.setVisibility(View.GONE);
										}
								}

							View yearHeadingView = this.trackInfoView.findViewById(R.id.year_heading);
							View yearLineView = this.trackInfoView.findViewById(R.id.year_line);
							TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
							if (this.trackInfoYear != null && this.trackInfoYear.length() > 0)
								{
									if (yearHeadingView != null)
										{
											yearHeadingView.setVisibility(View.VISIBLE);
										}
									if (yearLineView != null)
										{
											yearLineView.setVisibility(View.VISIBLE);
										}
									if (yearText != null)
										{
											yearText.setText(this.trackInfoYear);
											yearText.setVisibility(View.VISIBLE);
										}
								}
							else
								{
									if (yearHeadingView != null)
										{
											yearHeadingView.setVisibility(View.GONE);
										}
									if (yearLineView != null)
										{
											yearLineView.setVisibility(View.GONE);
										}
									if (yearText != null)
										{
											yearText.setVisibility(View.GONE);
										}
								}

							View shoutcastHeadingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
							View shoutcastLineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
							TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
							if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0)
								{
									if (shoutcastHeadingView != null)
										{
											shoutcastHeadingView.setVisibility(View.VISIBLE);
										}
									if (shoutcastLineView != null)
										{
											shoutcastLineView.setVisibility(View.VISIBLE);
										}
									if (shoutcastText != null)
										{
											shoutcastText.setText(this.trackInfoShoutcast);
											shoutcastText.setVisibility(View.VISIBLE);
										}
								}
							else
								{
									if (shoutcastHeadingView != null)
										{
											shoutcastHeadingView.setVisibility(View.GONE);
										}
									if (shoutcastLineView != null)
										{
											shoutcastLineView.setVisibility(View.GONE);
										}
									if (shoutcastText != null)
										{
											shoutcastText.setVisibility(View.GONE);
										}
								}

							View descriptionHeadingView = this.trackInfoView.findViewById(R.id.description_heading);
							View descriptionLineView = this.trackInfoView.findViewById(R.id.description_line);
							TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
							if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0)
								{
									if (descriptionHeadingView != null)
										{
											descriptionHeadingView.setVisibility(View.VISIBLE);
										}
									if (descriptionLineView != null)
										{
											descriptionLineView.setVisibility(View.VISIBLE);
										}
									if (descriptionText != null)
										{
											descriptionText.setText(this.trackInfoDescription);
											descriptionText.setVisibility(View.VISIBLE);

											ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
											if (scrollView != null)
												{
													// Posted to the scroll view's queue, so
													// ScrollToEndRunnable2 runs after the current pass
													// rather than inline.
													scrollView.post(new ScrollToEndRunnable2(this, scrollView));
												}
										}
								}
							else
								{
									if (descriptionHeadingView != null)
										{
											descriptionHeadingView.setVisibility(View.GONE);
										}
									if (descriptionLineView != null)
										{
											descriptionLineView.setVisibility(View.GONE);
										}
									if (descriptionText != null)
										{
											descriptionText.setVisibility(View.GONE);
										}
								}
						}
				}

			else if (id == 3)
				{
					// start a task that fetches the track info of the selected item
					AudioItem item = trackInfoItem;

					if (item != null)
						{
							if (item.getSource().isLiveStream())
								{
									// Live streams are fetched only when the URI differs from
									// lastHtml; otherwise empty metadata is shown at once through
									// showTrackInfo.
									if (hasTrackChanged(item.getUri()))
										{
											this.trackInfoItem = item;
											AltTrackLoadListener taskCallback = new AltTrackLoadListener(this, item);
											MetadataFetchTask task = new MetadataFetchTask(taskCallback);
											this.infoTask = task;
											task.execute(item.getUri());
										}
									else
										{
											this.showTrackInfo(item, LoadedTrack.empty());
										}
								}

							else
								{
									this.trackInfoItem = item;
									AltTrackInfoLoadedHandler callback = new AltTrackInfoLoadedHandler(this, item);

									// Assets are opened with AssetManager.openFd under the
									// playlist folder, while other items are read by
									// StreamInfoTask from their URI.
									if (item.isAsset())
										{
											MetadataLoadTask task = new MetadataLoadTask(callback);
											this.infoTask = task;
											try
												{
													String assetPath = item.getUri();
													String root = playlist != null ? playlist.getFolder() : null;
													// Example: folder "a" and URI "b.mp3" give
													// "a/b.mp3"; a null or empty folder uses the URI
													// alone.
													String fullPath = root != null && !"".equals(root)
													  ? root + "/" + assetPath : assetPath;
													task.execute(getAssets().openFd(fullPath));
												}
											catch (IOException e)
												{
													// A failed open clears the fetch state before
													// posting AltShowTrackInfoTask, matching what
													// showTrackInfo does on success.
													e.printStackTrace();
													this.infoTask = null;
													this.trackInfoItem = null;
													if (handler != null)
														{
															handler.post(new AltShowTrackInfoTask(this, item));
														}
												}
										}
									else
										{
											StreamInfoTask task = new StreamInfoTask(callback);
											this.infoTask = task;
											task.execute(item.getUri());
										}
								}
						}
					else if (handler != null)
						{
							handler.post(new NoTrackRunnable(this));
						}
				}
		}



	/**
	 * Checks the submenu items that match the current shuffle and repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
		{
			// SEQUENTIAL checks "off", and any other shuffle mode checks "on"; an unexpected
			// repeat mode falls back to "off".
			MenuItem modeMenuItem = menu.findItem(R.id.shuffle_mode);
			if (modeMenuItem != null)
				{
					SubMenu modeSubMenu = modeMenuItem.getSubMenu();
					if (modeSubMenu != null)
						{
							int itemId = (getShuffleMode() == PlaylistMode.SEQUENTIAL)
							  ? R.id.shuffle_mode_off: R.id.shuffle_mode_on;
							MenuItem item = modeSubMenu.findItem(itemId);
							if (item != null)
								{
									item.setChecked(true);
								}
						}
				}

			MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
			if (repeatMenuItem != null)
				{
					SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
					if (repeatSubMenu != null)
						{
							RepeatMode modeAtStart = getRepeatMode();
							int itemId;
							switch (modeAtStart)
								{
									case OFF:
										itemId = R.id.repeat_mode_off;
										break;

									case ONE_TRACK:
										itemId = R.id.repeat_mode_single;
										break;

									case ALL_TRACKS:
										itemId = R.id.repeat_mode_all;
										break;

									default:
										itemId = R.id.repeat_mode_off;
										break;
								}
							MenuItem item = repeatSubMenu.findItem(itemId);
							if (item != null)
								{
									item.setChecked(true);
								}
						}
				}

			return super.onPrepareOptionsMenu(menu);
		}



	@Override
	protected void onRestart()
		{
			super.onRestart();

			// Only expandable playlists react. An EXPANDED status re-expands and a SAVED status
			// reloads with a 24-hour max age; any other status does nothing.
			if (this.playlistExpandable)
				{
					LifecycleHelper.onRestart();
					PlaylistStatus status = Audio136882_PlaylistManager.readStatus(this);
					if (status == PlaylistStatus.EXPANDED)
						{
							expandPlaylist();
						}
					else if (status == PlaylistStatus.SAVED)
						{
							final long staleThreshold = 24 * 3600000L; // 24 hr in msec
							loadPlaylist(staleThreshold);
						}
				}
		}



	@Override
	protected void onRestoreInstanceState(Bundle inState)
		{
			super.onRestoreInstanceState(inState);

			// Held until onResume, because the list may not have its adapter yet at this point.
			this.listState = inState.getParcelable("listState");
		}



	@Override
	protected void onResume()
		{
			super.onResume();

			// Applied once and then cleared, so later resumes keep the user's current scroll
			// position.
			if (this.listState != null)
				{
					getListView().onRestoreInstanceState(this.listState);
					this.listState = null;
				}

			LifecycleHelper.onResume(this);
		}



	@Override
	public Object onRetainNonConfigurationInstance()
		{
			// Set true when the instance is retained for a configuration change, and reset in
			// onPause.
			this.retaining = true;
			return super.onRetainNonConfigurationInstance();
		}



	@Override
	public void onSaveInstanceState(Bundle outState)
		{
			super.onSaveInstanceState(outState);

			// The keys written here are the ones onCreate and onRestoreInstanceState read back.
			this.listState = getListView().onSaveInstanceState();
			outState.putParcelable("listState", this.listState);

			if (this.trackInfoItem != null)
				{
					outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
				}
			outState.putString("LastBad7Html", this.lastHtml);

			outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

			// The scroll position is refreshed only while the dialog is showing; otherwise the
			// last recorded value is saved.
			if (this.showingTrackInfo && this.trackInfoView != null)
				{
					View view = this.trackInfoView.findViewById(R.id.scrollview);
					if (view != null)
						{
							this.trackInfoScrollY = view.getScrollY();
							outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
						}
				}

			outState.putString("TrackInfoTitle", this.trackInfoTitle);
			outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
			outState.putString("TrackInfoArtist", this.trackInfoArtist);
			outState.putString("TrackInfoYear", this.trackInfoYear);
			outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
			outState.putString("TrackInfoDescription", this.trackInfoDescription);

			outState.putBoolean("StartProgressWhenActionReady", this.refreshPending);

			outState.putBoolean("NeedRefreshAction", this.needRefreshAction);

			outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

			outState.putString("StatusText", this.statusText);
		}



	@Override
	protected void onStart()
		{
			super.onStart();

			LifecycleHelper.onStart(this);

			ActionBarHelper.updateTheme(this.getSupportActionBar(), themeIndex);

			this.streamType = PodcastPreferences.getStreamType(this);

			// bindRequested prevents a second bind while one is pending; playAt and onStop keep
			// the same pair of flags.
			if (!this.serviceBound && !this.bindRequested)
				{
					this.bindRequested = true;

					Intent startServiceIntent = new Intent("com.CyleRia.Elissa.audio.action.START", null,
					  this, AudioService.class);
					startServiceIntent.putExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
					bindService(startServiceIntent, this.audioConnection, BIND_AUTO_CREATE);
				}
			// register receivers
			if (this.audioReceiver == null)
				{
					// Each receiver is registered only if it is null, and onStop unregisters it
					// and sets it back to null, so each start registers exactly one of each.
					IntentFilter filter = new IntentFilter("com.CyleRia.Elissa.broadcast.STATE_CHANGED");
					filter.addAction("com.CyleRia.Elissa.broadcast.NOW_PLAYING_TEXT_CHANGED");
					filter.addAction("com.CyleRia.Elissa.broadcast.POSITION_CHANGED");
					filter.addAction("com.CyleRia.Elissa.broadcast.TRACK_CHANGED");
					filter.addAction("com.CyleRia.Elissa.broadcast.ERROR");

					filter.addCategory(Intent.CATEGORY_DEFAULT);

					this.audioReceiver = new Audio136882$AudioServiceReceiver(this);
					if (this.audioReceiver != null)
						{
							registerReceiver(this.audioReceiver, filter);
						}
				}
			if (this.ringtoneReceiver == null)
				{
					IntentFilter filter = new IntentFilter("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_SET");
					filter.addAction("com.CyleRia.Elissa.SetRingtoneService.ERROR");
					filter.addCategory(Intent.CATEGORY_DEFAULT);
					this.ringtoneReceiver = new Audio136882$SetRingtoneReceiver(Audio136882.this);
					if (this.ringtoneReceiver != null)
						{
							registerReceiver(this.ringtoneReceiver, filter);
						}
				}
			if (this.playlistReceiver == null)
				{
					IntentFilter filter = new IntentFilter(
					  "com.CyleRia.Elissa.Audio136882.PlaylistManager.broadcast.PLAYLIST_LOADED");
					filter.addAction("com.CyleRia.Elissa.Audio136882.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					filter.addAction("com.CyleRia.Elissa.Audio136882.PlaylistManager.broadcast.PLAYLIST_SAVED");
					filter.addAction("com.CyleRia.Elissa.Audio136882.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					filter.addAction("com.CyleRia.Elissa.Audio136882.PlaylistManager.broadcast.ERROR");
					filter.addCategory(Intent.CATEGORY_DEFAULT);

					this.playlistReceiver = new Audio136882$PlaylistManagerReceiver(Audio136882.this);
					if (this.playlistReceiver != null)
						{
							registerReceiver(this.playlistReceiver, filter);
						}
				}

			// Runs after binding is requested, so before the connection completes it usually just
			// disables the bar.
			this.updateSeekBar();
		}



	@Override
	protected void onStop()
		{
			super.onStop();

			// save an expandable playlist unless the playlist manager is already saving or expanding it
			if (this.playlistExpandable && !Audio136882_PlaylistManager.isSavingOrExpanding(this))
				{
					// The save runs first, while the playlist is still held.
					savePlaylist();
				}

			// The fetch is cancelled before the service is unbound and the receivers are removed.
			if (this.metadataTask != null)
				{
					this.metadataTask.cancel(true);
					this.metadataTask = null;
				}

			// unbind audio service
			if (this.serviceBound || this.bindRequested)
				{
					// Unbinding happens only when bound or a bind was requested, since unbinding a
					// connection that isn't bound throws IllegalArgumentException.
					unbindService(this.audioConnection);

					this.serviceBound = false;
					this.bindRequested = false;
				}

			if (this.audioReceiver != null)
				{
					unregisterReceiver(this.audioReceiver);
					this.audioReceiver = null;
				}

			if (this.ringtoneReceiver != null)
				{
					unregisterReceiver(this.ringtoneReceiver);
					this.ringtoneReceiver = null;
				}

			if (this.playlistReceiver != null)
				{
					unregisterReceiver(this.playlistReceiver);
					this.playlistReceiver = null;
				}

			// The cached views are dropped so the next start looks them up again in the current
			// layout.
			this.trackTitleView = null;
			this.seekBar = null;

			hideRefreshSpinner();

			LifecycleHelper.onStop(this);
		}



	@Override
	protected void onUserLeaveHint()
		{
			AudioService aService = this.audioService;
		}
	}
