/*
 * Drives one audio playlist screen: a track list built from resource arrays or restored from a
 * saved JSON file, with play, pause, previous, next, shuffle and repeat controls, a seek bar, and
 * per-track context actions for ringtones, sharing, caching and track info. Playback runs in a
 * bound AudioService; onStart binds and registers the three broadcast receivers, and onStop undoes
 * both, so service and playlist-manager broadcasts update these views only while the screen is
 * started. Playlists flow from the playlist manager's static slot through the receivers and
 * syncPlaylist into both the list adapter and the service. Shuffle and repeat modes live in shared
 * preferences and are copied into whichever playlist is current. Many fields are package-visible
 * so the receivers, listeners and tasks built here can read and change them.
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

public class Audio137359 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Shared by every instance; onCreate uses it only to decide the action bar's home-as-up
	 * setting.
	 */
	private static HomeAsUpChecker themeHelper =
		new HomeAsUpChecker();
	
	/**
	 * -1 means not yet resolved; onCreate fills it, and the action bar theme and the fallback
	 * share text read it.
	 */
	int themeIndex = -1;

	private static boolean lazyEnabled = true;

	/**
	 * Refreshed from preferences on every onStart.
	 */
	private StreamType audioMode = StreamType.STREAM;
	
	/**
	 * The playlist shown in the list; null until built in onCreate or delivered by the playlist
	 * manager, so most methods test it first.
	 */
	Playlist playlist;
	PlaylistLoader playlistRestorer;
	/**
	 * Added to every list position before it is used as a playlist index.
	 */
	private int playlistOffset;
	
	/**
	 * One toast is reused so quick repeated mode changes replace its text rather than queueing new
	 * toasts.
	 */
	private Toast toast = null;
	
	/**
	 * bindRequested keeps onStart and playTrack from binding a second time while a bind is
	 * pending. onStop resets both flags together after unbinding a connected or pending service.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * Each receiver is created and registered in onStart only while null, and unregistered and
	 * nulled in onStop, so none is registered twice.
	 */
	private Audio137359$AudioServiceReceiver audioServiceReceiver;
	private Audio137359$SetRingtoneReceiver setRingtoneReceiver;
	private Audio137359$PlaylistManagerReceiver playlistManagerReceiver;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * These switches gate the context menu entries and the share action; all start true.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Null-checked before each use; onDestroy clears it, and isPlayingPlaylist is false while it
	 * is null.
	 */
	AudioService audioService;
	boolean bound;
	/**
	 * When null, cache actions fall back to starting AudioCacheService with an intent.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Set while the track info dialog is meant to be shown; onPrepareDialog fills the dialog only
	 * when it is true, and it is saved across restarts.
	 */
	boolean showingTrackInfo;
	private PlaylistStateRefreshTask reloadTrackTask;
	/**
	 * The running metadata task, kept so onDestroy can cancel it; loadTrackInfo and the asset
	 * failure path clear it.
	 */
	CancellableTask infoLoadTask;
	/**
	 * The item whose info is being fetched; set before showDialog(3), read by onPrepareDialog and
	 * saved across restarts so a recreated screen can start the fetch again.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The track info strings are filled by setTrackInfo, shown by onPrepareDialog and saved in
	 * onSaveInstanceState so the dialog survives recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	private ImageView backgroundImage;
	private View trackInfoView;

	/**
	 * volatile so a write from another thread is seen here; isNewHtml compares a stream URI with
	 * it to skip a fetch, and it is saved under LastBad7Html.
	 */
	volatile String lastBadHtml;
	
	/**
	 * True when the track arrays describe a playlist the manager must build; such playlists are
	 * loaded or expanded through the manager and saved on stop.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next updatePlaylistView with a bound service starts track 0 if the service is
	 * stopped, or paused on another playlist; onCreate starts it false.
	 */
	boolean pendingPlaylistSync;
	/**
	 * True between onRetainNonConfigurationInstance and the following onPause.
	 */
	private boolean retainingInstance;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
	
	/**
	 * Whether the options menu keeps its refresh item; set for expandable playlists and saved
	 * across restarts.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a spinner request made before the refresh item exists; onCreateOptionsMenu replays
	 * it once the item is found.
	 */
	private boolean progressWhenReady;
	private MenuItem refreshMenuItem;

	boolean ignoreSeek = false;

	/**
	 * Created on the thread that builds the activity, so tasks posted to it, such as the track
	 * info results, run on that thread.
	 */
	private final Handler mainHandler = new Handler();

	/**
	 * Both connections are built with this activity so their callbacks can reach it.
	 */
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection(this);
	
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection4(this);
	
	private int lastRotation = -1;

	/**
	 * The blink task is built with this activity; the receivers and state handlers call
	 * startBlinking and stopBlinking on the timer.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkTask(this));
	
	/**
	 * Posted to the seek bar one second after refreshSeekBar while the service is playing.
	 */
	Runnable seekUpdater = new ProgressTask(this);
	
	// Moves the service over to a newly loaded playlist, keeping its current track where possible.
	static void syncPlaylist(Audio137359 activity, Playlist newPlaylist)
	{
		// Without a bound service or a new playlist nothing changes.
		if (activity.audioService != null && newPlaylist != null)
		{
			Playlist prevPlaylist = activity.audioService.getPlaylist();
			
			// With no previous playlist the new one is handed over as is, keeping its own index
			// and player state.
			if (prevPlaylist != null)
			{
				Playlist.checkState();
				// When the service holds exactly this activity's current playlist, the index
				// search is skipped and only the player state is copied.
				if (!prevPlaylist.isIdentical(activity.playlist))
				{
					// A service playing some other playlist is left untouched, and the new
					// playlist is not given to it.
					if (!prevPlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}
					
					// The player's index is trusted only while it still points at the item the
					// service is playing; otherwise that item is looked up in the new playlist,
					// first as the same item, then by URI. For example, if the service plays index
					// 3 but the new list holds that track at 7, the new playlist's index becomes
					// 7.
					int playerPosition = prevPlaylist.getCurrentIndex();
					
					if (playerPosition == -1 || !AudioItem.isSameItem(
						prevPlaylist.getItem(playerPosition), activity.audioService.getCurrentItem()))
					{
						AudioItem selection = activity.audioService.getCurrentItem();
						
						if (selection != null)
						{
							playerPosition = newPlaylist.indexOf(selection);
							if (playerPosition == -1)
							{
								playerPosition = newPlaylist.indexOfUri(selection.getUri());
							}
						}
						else
						{
							playerPosition = -1;
						}
					}
					
					// -1 or an out-of-range index leaves the new playlist's own current index in
					// place.
					if (newPlaylist.isValidIndex(playerPosition))
					{
						newPlaylist.setCurrentIndex(playerPosition);
					}
				}
				// The new playlist takes over the service's current player state.
				newPlaylist.setPlayerState(activity.audioService.getState());
			}

			// setPlaylist followed by applyPlaylist is the order used everywhere the service is
			// given a playlist.
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.applyPlaylist();
		}
	}
	
	/**
	 * Builds share text as the title followed by the non-empty getArtist, getAlbum and getYear
	 * values in parentheses, plus the URI when the item asks for it; an untitled item falls back
	 * to its URI. For example, title Song, artist A, empty album and year 1999 give Song (A,
	 * 1999). The result is always wrapped in the listening_to string, including for a null item.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String nowPlayingText = "";
		
		if (item != null)
		{
			String title = item.getTitle();
			String section;
			String subsection;
			String shoutcast;
			boolean hasSection;
			boolean hasSubsection;
			boolean hasShoutcast;
			
			if (title != null && title.length() > 0)
			{
				section = item.getArtist();
				subsection = item.getAlbum();
				shoutcast = item.getYear();
				
				hasSection = (section != null && section.length() > 0);
				hasSubsection = (subsection != null && subsection.length() > 0);
				hasShoutcast = (shoutcast != null && shoutcast.length() > 0);

				if (hasSection || hasSubsection || hasShoutcast)
				{
					title += " (";
					if (hasSection)
					{
						title += section;
						if (hasSubsection)
						{
							title += ", " + subsection;
						}
						if (hasShoutcast)
						{
							title += ", " + shoutcast;
						}					
					}
					else if (hasSubsection)
					{
						title += subsection;
						if (hasShoutcast)
						{
							title += ", " + shoutcast;
						}					
					}
					else if (hasShoutcast)
					{
						title += shoutcast;
					}
					title += ")";
				}
				
				if (item.shouldShareUri())
				{
					if (title.length() > 0)
					{
						title += " ";
					}
					title += item.getUri();
				}
				nowPlayingText = title;
			}
			else
			{
				title = item.getUri();
				if (title != null && title.length() > 0)
				{
					nowPlayingText = item.getUri();
				}
			}
		}
		
		return getString(R.string.listening_to, nowPlayingText);
	}
	
	/**
	 * Checks storage, playlist, item and device, then passes the item, the playlist's folder and
	 * the ringtone type to SetRingtoneService; each failed check shows a long toast instead. Live
	 * streams are refused, and a phone ringtone is refused without telephony while notification
	 * and alarm sounds are still allowed. ringtoneType must be one of the three RingtoneManager
	 * types, or ringtoneTypeName throws when a toast needs the name.
	 */
	private void setRingtone(int position, int ringtoneType)
	{
		String storageState = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(storageState))
		{
			if (playlist != null)
			{
				AudioItem item;
			
				// An out-of-range position gives a null item and the could-not-get-item toast.
				item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;

				if (item != null)
				{	
					if (item.getSource().isLiveStream())
					{
						Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream,
							ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE)
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						
						intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						
						startService(intent);
					}
					else
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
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
				Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
				ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist, with the age limit in
	 * milliseconds: onCreate passes 0 while track info is shown or pending and 86400000, one day,
	 * otherwise. The answer arrives as a broadcast to the playlist manager receiver.
	 */
	private void loadPlaylist(long maxPlaylistAgeMilliseconds)
	{
		Intent intent = new Intent("com.CyleRia.Elissa.Audio137359.PlaylistManager.action.LOAD",
			null, this, Audio137359_PlaylistManager.class);
		
		intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME",
			"Audio137359_playlist.json");
		intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.MAX_AGE_MILLISECS",
			maxPlaylistAgeMilliseconds);
		
		startService(intent);
	}
	
	/**
	 * Puts the current playlist into the list, creating the PlaylistAdapter on first use and
	 * swapping its playlist afterwards, then restores the scroll position written by savePosition.
	 * When pendingPlaylistSync is set and a service is bound, it starts track 0 if the service is
	 * stopped or paused on a different playlist.
	 */
	void updatePlaylistView(ListView listView)
	{
		if (listView != null)
		{
			PlaylistAdapter adapter;
			
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio137359));
			}
			else
			{
				adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			
			{
				SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);

				if (settings != null)
				{
					// listIndex and listTop are the keys savePosition writes; both default to 0,
					// the top of the list.
					int listIndex = settings.getInt("listIndex", 0);
					int listTop = settings.getInt("listTop", 0);
			        
					getListView().setSelectionFromTop(listIndex, listTop);
				}
			}
			
			if (pendingPlaylistSync && playlist != null && audioService != null)
			{
				boolean curItemDifferent = !playlist.isSamePlaylist(audioService.getPlaylist());
				
				if (audioService.isStopped() || (audioService.isPaused() &&
					curItemDifferent))
				{
					playTrack(0);
				}
				
				// The flag is cleared only once the sync check has actually run with a playlist
				// and a service.
				pendingPlaylistSync = false;
			}
		}
	}
	
	// Fills the track info fields from the item and, when available, its stream metadata.
	final void setTrackInfo(AudioItem item, LoadedTrack track)
	{
		// LoadedTrack.empty() is compared by reference and treated like null, giving the plain
		// title and no stream metadata.
		if (track != null && track != LoadedTrack.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			
			if (track.getSongTitle().length() > 0)
			{
				// A non-empty song title is placed below the item title after one blank line.
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + track.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			
			// A non-zero status reads as online; current and unique listeners, peak, maximum and
			// bitrate follow, one per line.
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
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked, so those sections stay hidden in the info
		// dialog.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Called with a finished metadata result: clears the task and pending item, then posts
	 * ShowPlaylistTrackTask so the dialog update runs on the handler's thread.
	 */
	void loadTrackInfo(AudioItem item, LoadedTrack track)
	{
		infoLoadTask = null;
		pendingTrackItem = null;
		
		if (mainHandler != null)
		{
			mainHandler.post(new ShowPlaylistTrackTask(this, item, track));
		}
	}
	
	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon.
	 */
	void updateShuffleIndicator(PlaylistMode playlistMode)
	{
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		
		if (shuffleIndicator != null)
		{
			switch (playlistMode)
			{
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
				
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
				
			default:
				shuffleIndicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the mode to the local playlist and the service's playlist, stores it under
	 * PLAYLIST_MODE, updates the indicator, and shows statusText when it is non-empty; menu
	 * callers pass null for no toast.
	 */
	private void setShuffleMode(PlaylistMode playlistMode, String statusText)
	{	
		Playlist servicePlaylist;
		
		if (playlist != null)
		{
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		
		servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(playlistMode);
			// The service's playlist is shuffled on its own only when its order differs from the
			// freshly shuffled local one, so a shared order is not shuffled a second time.
			if (playlistMode == PlaylistMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist)))
			{
				servicePlaylist.shuffle();
			}
		}
		
		updateShuffleIndicator(playlistMode);
		
		SharedPreferences settings = getSharedPreferences("com.CyleRia.Elissa.AudioActivity",
			Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			
			if (editor != null)
			{
				// The stored name is read back by getPlaylistMode through PlaylistMode.valueOf, so
				// it must stay an enum constant name.
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		
		if (statusText != null && statusText.length() > 0)
		{
			showToast(statusText);
		}
	}
	
	/**
	 * Maps each repeat mode to its icon; an unmatched mode shows the off icon.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode)
	{
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		
		if (repeatIndicator != null)
		{
			switch (repeatMode)
			{
			case OFF:
				repeatIndicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
				
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
				
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
				
			default:
				repeatIndicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}
	
	/**
	 * Sets the mode on the service and the local playlist, stores it under REPEAT_MODE, updates
	 * the icon and shows statusText when non-empty.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String statusText)
	{	
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIndicator(repeatMode);
		
		SharedPreferences settings = getSharedPreferences("com.CyleRia.Elissa.AudioActivity",
			Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (statusText != null && statusText.length() > 0)
		{
			showToast(statusText);
		}
	}
	
	/**
	 * Shows pause and hides play only when show is true and the service holds this screen's
	 * playlist; otherwise the reverse. The buttons are looked up lazily because callers may run
	 * before onCreate has cached them.
	 */
	void updatePlayPauseButtons(boolean show)
	{
		boolean showPause = show && isPlayingPlaylist();
		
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
	 * True only when the cache service is bound and its file for a non-empty URI exists on disk;
	 * false while unbound.
	 */
	boolean isCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0 &&
			new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * False for null and for the value in lastBadHtml; onPrepareDialog uses it to skip fetching
	 * metadata for that stream.
	 */
	boolean isNewHtml(String html)
	{
		return (html != null && !html.equals(lastBadHtml));
	}
	
	/**
	 * Selects position in the local playlist, hands that playlist to the service and sends the
	 * play action with TRACK_INDEX. The item is taken from the list adapter, so an adapter must be
	 * set and position must be one of its indexes. Without a service only the local selection
	 * changes.
	 */
	void playTrack(int position)
	{
		AudioItem item;

		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}
		
		item = (AudioItem)(getListAdapter()).getItem(position);
		
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			audioService.setAutoResume(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null,
				this, audioService.getClass());
			
			intent.putExtra("com.CyleRia.Elissa.extra.TRACK_INDEX", position);
			
			startService(intent);
			
			// Dropping the cached title view makes refreshSeekBar set the title from the service
			// again.
			titleView = null;
			
			// bindRequested stops onStart from issuing a second bind while this one is pending.
			if (!serviceConnected)
			{
				bindRequested = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}
			else 
			{
				refreshSeekBar();
			}
		}
	}
	
	private void showToast(String notice)
	{
		if (notice != null && notice.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null)
			{
				toast.setText(notice);
				toast.show();
			}
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to their display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType)
	{
		String ringtoneTypeName;
		
		switch (ringtoneType)
		{
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;
			
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = getString(R.string.notification_sound);
			break;
			
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = getString(R.string.ringtone);
			break;
			
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return ringtoneTypeName;
	}
	
	/**
	 * The time views are cached on first use; onStop clears titleView and seekBar but not these
	 * two.
	 */
	private TextView timeTotalView;
	TextView timeCurrentView;
	
	private void setTimeTotal(String time)
	{
		if (timeTotalView == null)
		{
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null)
		{
			timeTotalView.setText(time);
		}
	}
	
	final void setTimeCurrent(String time)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(time);
		}
	}
	
	/**
	 * Builds a playlist without tracks, carrying the screen's name, stored modes and owner class,
	 * publishes it as the manager's current playlist, and asks the manager to fill it from the
	 * four resource arrays and save the result to the JSON file. The refresh spinner stays up
	 * until the expanded broadcast or an expansion error hides it. If the builder returns null, an
	 * error toast is shown and the existing playlist is redrawn.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.CyleRia.Elissa.Audio137359.PlaylistManager.action.EXPAND",
			null, getApplicationContext(), Audio137359_PlaylistManager.class);
		
		Playlist loadPlaylist = new PlaylistBuilder(this)
			.setName("Audio137359/playlist_597898_499528_137359")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerClass(getClass().getName())
			.build();
    
		if (loadPlaylist != null)
		{
			// The shell is published before startService, and the receiver later reads the filled
			// playlist from this same slot.
			Audio137359_PlaylistManager.setCurrentPlaylist(loadPlaylist);
	    	
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio137359_track_files);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio137359_track_titles);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio137359_track_descriptions);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio137359_track_types);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME",
				"Audio137359_playlist.json");
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
		
			startService(intent);
		
			// Shows the spinner at once or, if the menu is not built yet, after
			// onCreateOptionsMenu.
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this,
				R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
			updatePlaylistView(getListView());
		}
	}
	
	/**
	 * Mirrors the shown title so the receivers can compare it with the no-track string, and
	 * onSaveInstanceState can keep it.
	 */
	String statusText;
	
	final void setTrackTitle(String title)
	{
		statusText = title;
		
		if (titleView == null)
		{
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null)
		{
			titleView.setText(title);
		}
	}
	/**
	 * Cleared by playTrack and onStop so the next setTrackTitle looks the view up again.
	 */
	private TextView titleView;
	
	/**
	 * Reads REPEAT_MODE from shared preferences, defaulting to OFF when absent; valueOf throws if
	 * the stored text is not a RepeatMode name. With no preferences object it falls back to the
	 * playlist, then the service, then OFF.
	 */
	final RepeatMode getRepeatMode()
	{
		SharedPreferences settings = getSharedPreferences("com.CyleRia.Elissa.AudioActivity",
			Context.MODE_PRIVATE);
		RepeatMode repeatMode = null;
		
		if (settings != null)
		{
			repeatMode = RepeatMode.valueOf(
				settings.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		
		if (repeatMode == null)
		{
			if (playlist != null)
			{
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				repeatMode = audioService.getRepeatMode();
			}
			else
			{
				repeatMode = RepeatMode.OFF;
			}
		}
		
		return repeatMode;
	}
	
	/**
	 * Reads PLAYLIST_MODE the same way, defaulting to SEQUENTIAL, with the same playlist, service
	 * and SEQUENTIAL fallback.
	 */
	final PlaylistMode getPlaylistMode()
	{
		SharedPreferences settings = getSharedPreferences("com.CyleRia.Elissa.AudioActivity",
			Context.MODE_PRIVATE);
		PlaylistMode playlistMode = null;
		
		if (settings != null)
		{
			playlistMode = PlaylistMode.valueOf(
				settings.getString("PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));
		}
		
		if (playlistMode == null)
		{
			if (playlist != null)
			{
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				playlistMode = audioService.getPlaylistMode();
			}
			else
			{
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return playlistMode;
	}
	
	/**
	 * Stores the first visible row and its pixel offset for updatePlaylistView, plus the
	 * playlist's player state and current index. For example, with row 12 at the top and scrolled
	 * 30 pixels past its top edge, it writes listIndex 12 and listTop -30. These go to the
	 * activity's own preferences, not the shared file holding the modes.
	 */
	private void savePosition()
	{
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View item = getListView().getChildAt(0);
		int top = (item == null) ? 0 : item.getTop();

		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);

		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();

			if (editor != null)
			{
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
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
	 * True only while the service holds the same playlist as this one. The controls use it to choose
	 * between sending service actions and only moving the local selection.
	 */
	final boolean isPlayingPlaylist()
	{
		return (audioService != null && this.playlist != null &&
			this.playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	/**
	 * A missing TelephonyManager counts as telephony present; only a reported PHONE_TYPE_NONE
	 * means the device has none.
	 */
	private boolean hasTelephony()
	{
		boolean hasTelephony = false;

		TelephonyManager telephonyManager =
			(TelephonyManager)getSystemService(
				Context.TELEPHONY_SERVICE);
        
		hasTelephony = (telephonyManager == null || telephonyManager.getPhoneType() !=
			TelephonyManager.PHONE_TYPE_NONE);

		return hasTelephony;
	}
	
	/**
	 * With a service track, the share text is its now-playing text inside listening_to, plus the
	 * URI when the item allows it; a no-track text contributes nothing. Otherwise a selected
	 * playlist item goes through buildNowPlayingText. Empty text falls back to listening_to with
	 * the app name, and the result is a plain-text ACTION_SEND intent.
	 */
	private Intent buildShareIntent()
	{
		Intent shareIntent;
		String shareText = "";
		
		if (audioService != null && audioService.hasTrack())
		{		
			String nowPlayingText = audioService.getNowPlayingText();
			
			if (nowPlayingText == null || nowPlayingText.length() == 0 ||
				nowPlayingText.equals(getString(R.string.no_track)))
			{
				nowPlayingText = "";
			}
			else
			{
				nowPlayingText = getString(R.string.listening_to, nowPlayingText);
			}
			shareText = nowPlayingText;
			
			AudioItem currentTrack = audioService.getCurrentItem();
			
			if (currentTrack != null && currentTrack.shouldShareUri())
			{
				if (shareText.length() > 0)
				{
					shareText += " ";
				}
				shareText += currentTrack.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			AudioItem selectedItem = playlist.getCurrentItem();
			
			shareText = buildNowPlayingText(selectedItem);
		}
		
		if (shareText.length() == 0)
		{
			shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this,
				themeIndex));
		}
		
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

		return shareIntent;
	}
	
	/**
	 * With no refresh item yet, the request is kept in progressWhenReady and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(
				R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else
		{
			progressWhenReady = true;
		}
	}
	
	/**
	 * Also drops a remembered spinner request, so a later menu build shows no spinner.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}
	
	SeekBar seekBar;

	/**
	 * Looks the seek bar up afresh and, when the service holds this playlist and has a track, sets
	 * its range to the duration and its progress and labels to the position; -1 from the service
	 * shows 0:00. While playing, seekUpdater is posted to run in 1000 ms. A playlist the service
	 * does not hold disables the bar.
	 */
	final void refreshSeekBar()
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
					// The title is only set here when playTrack or onStop has cleared the cached
					// title view.
					if (titleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPos = audioService.getPosition();
					if (seekPos != -1)
					{
						seekBar.setProgress(seekPos);
						setTimeCurrent(TimeFormatter.format(seekPos));
					}
					else
					{
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1)
					{
						setTimeTotal(TimeFormatter.format(duration));
					}
					else
					{
						setTimeTotal("0:00");
					}
					
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(seekUpdater, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
			
				// A new listener is attached on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Publishes this playlist as the manager's current one, then asks the manager to write the
	 * JSON file; the saved broadcast triggers nothing.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.CyleRia.Elissa.Audio137359.PlaylistManager.action.SAVE",
			null, this, Audio137359_PlaylistManager.class);
		
		intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME",
			"Audio137359_playlist.json");
		Audio137359_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed()
	{		
		LifecycleHelper.onBackPressed(this);
		
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		if (v == null)
		{
			return;
		}
		
		switch (v.getId())
		{
		// Play re-sends the local playlist before the play action, so it starts this screen's
		// playlist at its current index, or index 0 without a playlist.
		case R.id.play:
			if (audioService != null)
			{	
				audioService.setPlaylist(playlist);
				audioService.applyPlaylist();
				
				Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
				
				intent.putExtra("com.CyleRia.Elissa.extra.TRACK_INDEX",
					(playlist != null ? playlist.getCurrentIndex() : 0));
				intent.putExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);

				startService(intent);
			}
			break;
			
		case R.id.pause:
			if (audioService != null)
			{
				startService(new Intent(audioService.getPauseAction(), null,
					this, audioService.getClass()));
			}
			break;
			
		case R.id.stop:
			if (audioService != null)
			{
				startService(new Intent(audioService.getStopAction(), null,
					this, audioService.getClass()));
			}
			break;
			
		// When the service plays this playlist, previous and next go to the service; otherwise
		// only the local selection moves and the rows are redrawn.
		case R.id.prev:
			if (isPlayingPlaylist())
			{
				startService(new Intent(audioService.getPreviousAction(), null,
					this, audioService.getClass()));
			}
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
				Toast.makeText(this,
					R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
			break;
			
		case R.id.next:
			if (isPlayingPlaylist())
			{
				startService(new Intent(audioService.getNextAction(), null,
					this, audioService.getClass()));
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
				Toast.makeText(this,
					R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
			break;
			
		case R.id.indicator_shuffle_box:
			// Toggles between SEQUENTIAL and SHUFFLE based on the stored mode.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
			{
				setShuffleMode(PlaylistMode.SHUFFLE,
					getString(R.string.audio_shuffle_is_on));
			}
			else
			{
				setShuffleMode(PlaylistMode.SEQUENTIAL,
					getString(R.string.audio_shuffle_is_off));
			}
			break;

		case R.id.indicator_repeat_box:
			{
				RepeatMode repeatMode = getRepeatMode();
				
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
				switch (repeatMode)
				{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
					break;
					
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs));
					break;
					
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
						getString(R.string.repeat_is_off));
					break;
				}
			}
			break;
		}
	}
	
	/**
	 * The item's group id selects the action and its item id carries the list row;
	 * onCreateContextMenu adds groups 1 to 4 and 6, and the other groups are handled here too.
	 * Every handled group returns true even when its guard stops the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int groupId = item.getGroupId();
		int position = item.getItemId();
		Intent intent;
		AudioItem audioItem;
		
		// -1 is not a row, so the item goes to the superclass.
		if (position == -1)
		{
			return super.onContextItemSelected(item);
		}
		
		// The offset is added here because the menu stored the raw list position.
		position += playlistOffset;
		
		switch (groupId)
		{
		// Groups 1 to 3 set the item as ringtone, notification or alarm sound while their switches
		// are on.
		case 1:
			if (ringtoneEnabled)
			{
				setRingtone(position, RingtoneManager.TYPE_RINGTONE);
			}
			return true;
			
		case 2:
			if (notificationEnabled)
			{
				setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
			}
			return true;
			
		case 3:
			if (alarmEnabled)
			{
				setRingtone(position, RingtoneManager.TYPE_ALARM);
			}
			return true;
			
		// Shares one row's text; an unknown row or missing playlist gives an error toast and
		// starts nothing.
		case 4:
			if (shareEnabled)
			{
				intent = null;
				if (playlist != null)
				{
					audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						String shareText = buildNowPlayingText(audioItem);
						if (shareText.length() == 0)
						{
							shareText = getString(R.string.listening_to,
								ActionBarHelper.getAppName(this,
								themeIndex));
						}
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, shareText);
					}
					else
					{
						Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
		        
				if (intent != null)
				{
					startActivity(intent);
				}
			}
			return true;

		// Records the item and opens the progress dialog; onPrepareDialog then starts fetching its
		// info.
		case 6:
			if (playlist != null)
			{
				audioItem = playlist.getItem(position);
				if (audioItem != null)
				{
					audioItem.getSource().isLiveStream();
					pendingTrackItem = audioItem;
					showDialog(3);
				}
			}
			return true;

		// Groups 11 and 12 download a cacheable, non-live item and differ only in the last
		// download argument and the AUTOPLAY extra; without a bound cache service the request is
		// sent as an intent.
		case 11:
			if (playlist != null)
			{
				AudioItem loadItem = playlist.getItem(position);
		    	
				if (loadItem != null)
				{
					if (loadItem.isCacheable() && !loadItem.getSource().isLiveStream())
					{
						if (audioCacheService != null)
						{
							audioCacheService.download(loadItem.getUri(), false, true);
						}
						else
						{
							intent = new Intent("com.CyleRia.Elissa.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", loadItem.getUri());
							intent.putExtra("com.CyleRia.Elissa.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
			}
			return true;

		case 12:
			if (playlist != null)
			{
				AudioItem loadItem = playlist.getItem(position);
		    	
				if (loadItem != null)
				{
					if (loadItem.isCacheable() && !loadItem.getSource().isLiveStream())
					{
						if (audioCacheService != null)
						{
							audioCacheService.download(loadItem.getUri(), false, false);
						}
						else
						{
							intent = new Intent("com.CyleRia.Elissa.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", loadItem.getUri());
							intent.putExtra("com.CyleRia.Elissa.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
			}
			return true;
			
		// Cancelling needs a bound cache service; without one nothing happens.
		case 13:
			if (playlist != null && audioCacheService != null)
			{
				audioItem = playlist.getItem(position);
				if (audioItem != null)
				{
					audioCacheService.cancelDownload(audioItem.getUri());
				}
			}
			return true;
			
		// Groups 14 and 15 both play the row.
		case 14:
			playTrack(position);
			
			return true;

		case 15:
			playTrack(position);
			
			return true;

		// Pause and stop act only on the row that is the service's current track in this same
		// playlist.
		case 16:
			if (audioService != null && playlist != null && playlist.isSamePlaylist(
				audioService.getPlaylist()) && playlist.isCurrentIndex(position))
			{
				audioService.applyPlaylist();
				audioService.setAutoResume(false);
				startService(new Intent(audioService.getPauseAction(), null,
					this, audioService.getClass()));
			}
			return true;

		case 17:
			if (audioService != null && playlist != null && playlist.isSamePlaylist(
				audioService.getPlaylist()) && playlist.isCurrentIndex(position))
			{
				audioService.applyPlaylist();
				audioService.setAutoResume(false);
				startService(new Intent(audioService.getStopAction(), null,
					this, audioService.getClass()));
			}
			return true;

		// Resets the row's stored progress to 0; for the service's current track it also seeks the
		// player to the start. Rows are redrawn only when something was reset.
		case 18:
		{
			if (audioService != null && playlist != null)
			{
				boolean refresh = false;
				
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
				{
					audioService.applyPlaylist();
					audioService.setAutoResume(false);
					audioService.seekTo(0);
					if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getItemUri(position), 0);
					}
					refresh = true;
				}
				else if (audioCacheService != null)
				{
					audioCacheService.setProgress(playlist.getItemUri(position), 0);
					refresh = true;
				}
				
				if (refresh)
				{
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
				       
			return true;
		}

		// Deletes the cached file through the bound service, or through an intent when unbound.
		case 19:
			if (playlist != null)
			{
				AudioItem loadItem = playlist.getItem(position);
		    	
				if (loadItem != null)
				{
					if (audioCacheService != null)
					{
						audioCacheService.deleteCached(loadItem.getUri());
					}
					else
					{
						intent = new Intent("com.CyleRia.Elissa.AudioCache.action.DELETE", null,
							getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", loadItem.getUri());
						startService(intent);
					}
				}
			}
			return true;
			
		default:
			return super.onContextItemSelected(item);
		}
	}
	
	/**
	 * menuInfo is cast to AdapterContextMenuInfo, so the menu must come from the list registered
	 * in onCreate. The raw list position becomes each item's id and onContextItemSelected adds the
	 * offset again. The ringtone entry appears only on devices with telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
			
		AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + playlistOffset;
	        	        
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				
				menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony())
			{
				menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Dialog ids are 0 for about, 2 for track info and 3 for the loading progress. The inflated
	 * info view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can fill and
	 * read it.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		
		switch (id)
		{
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
			
		case 2:
			AlertDialog.Builder alertBuilder;
			LayoutInflater factory = LayoutInflater.from(this);
	    
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);

			alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new PlaylistDialogClickListener(this))
				.setOnCancelListener(new PlaylistDialogCancelListener(this));
	    	
			dialog = alertBuilder.create();
			break;
	    	
		case 3:
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new PlaylistLoadCancelListener(this));
			
			dialog = progressDialog;
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled)
		{
			MenuItem itemWantingShareActionProvider = menu.findItem(R.id.share);
			
			if (itemWantingShareActionProvider != null)
			{
				ShareActionProvider actionProvider =
					(ShareActionProvider)itemWantingShareActionProvider.getActionProvider();

				if (actionProvider != null)
				{
					actionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built when the menu is created, so it reflects the track
					// at that moment.
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		// Without a refresh action the item is removed and refreshMenuItem nulled, so spinner
		// calls only record their request.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any metadata fetch and drops the service and background image references; unbinding
	 * already happened in onStop.
	 */
	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);
	
		super.onDestroy();
		
		AudioService prevAudioService = this.audioService;
		
		if (infoLoadTask != null)
		{
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
		pendingTrackItem = null;
		
		this.audioService = null;

		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Negative positions after adding the offset are ignored.
		int trackPosition = position + playlistOffset;
		if (trackPosition >= 0)
		{
			playTrack(trackPosition);
		}
	    
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		
		switch (item.getItemId())
		{
		case R.id.stop:
			if (audioService != null)
			{
				startService(new Intent(audioService.getStopAction(), null,
					this, audioService.getClass()));
			}
			handled = true;
			break;
			
		case R.id.refresh:
			{
				// Saving the scroll position first lets updatePlaylistView restore it after
				// expansion.
				savePosition();
				
				expandPlaylist();
				handled = true;
			}
			break;
	
		case R.id.share:
			{
				startActivity(buildShareIntent());
				handled = true;
			}
			break;
			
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
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
			
		// Scrolls to the service's current index only when it plays this playlist and has a track;
		// otherwise a toast.
		case R.id.goto_current_track:
			if (playlist != null)
			{
				AudioService audioService = this.audioService;
				if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.hasTrack())
				{
					getListView().setSelection(audioService.getPlaylist().getCurrentIndex());
					return true;
				}
			}
			Toast.makeText(this, R.string.no_current_track,
				Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		
		// Items not handled above go to ActionBarHelper, then to the superclass.
		if (handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item))
		{
			return true;
		}
		
		return false;
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);
	
		super.onPause();
		
		// Scroll position and playback index are saved each time the screen leaves the foreground.
		savePosition();
		
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{		
		super.onPrepareDialog(id, dialog);
		
		switch (id)
		{
		// Fills the info dialog only while showingTrackInfo is set; each section (artist, album,
		// year, stream metadata, description) shows its heading, divider and value together only
		// when its text is non-empty.
		case 2:
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleText = (TextView)trackInfoView.findViewById(
					R.id.title_text);

				if (titleText != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						titleText.setText(trackInfoTitle);
					}
					else
					{
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView valueText = (TextView)trackInfoView.findViewById(
					R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (valueText != null)
					{
						valueText.setText(trackInfoArtist);
						valueText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (valueText != null)
					{
						valueText.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				valueText = (TextView)trackInfoView.findViewById(
					R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (valueText != null)
					{
						valueText.setText(trackInfoAlbum);
						valueText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (valueText != null)
					{
						valueText.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				valueText = (TextView)trackInfoView.findViewById(
					R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (valueText != null)
					{
						valueText.setText(trackInfoYear);
						valueText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (valueText != null)
					{
						valueText.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				valueText = (TextView)trackInfoView.findViewById(
					R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (valueText != null)
					{
						valueText.setText(trackInfoShoutcast);
						valueText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (valueText != null)
					{
						valueText.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				valueText = (TextView)trackInfoView.findViewById(
					R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (valueText != null)
					{
						valueText.setText(trackInfoDescription);
						valueText.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(
							R.id.scrollview);
					
						if (scrollView != null)
						{
							// Posting runs the scroll task after the current message, once the
							// description text has been set.
							scrollView.post(new ScrollPlaylistTask(this, scrollView));
						}
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (valueText != null)
					{
						valueText.setVisibility(View.GONE);
					}
				}
			}
			break;
			
		// Starts the metadata load for pendingTrackItem: live streams fetch stream metadata unless
		// their URI matches lastBadHtml, assets are read from the APK through a file descriptor,
		// and other items use StreamInfoTask. A missing item posts the error task instead.
		case 3:
			{
				final AudioItem item = pendingTrackItem;
				
				if (item != null)
				{
					if (item.getSource().isLiveStream())
					{
						if (isNewHtml(item.getUri()))
						{
							pendingTrackItem = item;

							PlaylistTrackLoadListener listener = new PlaylistTrackLoadListener(this,
								item);

							MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
							infoLoadTask = fetchTask;

							fetchTask.execute(item.getUri());
						}
						else
						{
							// A stream matching lastBadHtml skips the fetch and shows the dialog
							// with no metadata.
							loadTrackInfo(item, LoadedTrack.empty());
						}
					}
					else
					{
						pendingTrackItem = item;
						PlaylistTrackInfoListener listener = new PlaylistTrackInfoListener(this, item);
						
						if (item.isAsset())
						{
							MetadataLoadTask loadTask = new MetadataLoadTask(listener);
							infoLoadTask = loadTask;
							
							try
							{
								String filename = item.getUri();
								String foldername = (playlist != null) ? playlist.getFolder() : null;
								
								// The asset path is folder/uri when the playlist has a folder; for
								// example, folder audio and uri a.mp3 give audio/a.mp3.
								if (foldername != null && !"".equals(foldername))
								{
									filename = foldername + "/" + filename;
								}
								AssetFileDescriptor assetFd = getAssets().openFd(filename);
								loadTask.execute(assetFd);
							}
							catch (IOException e)
							{
								// A failed asset open clears the task and pending item and posts
								// the fallback task so the dialog still updates.
								e.printStackTrace();
								infoLoadTask = null;
								pendingTrackItem = null;
							
								if (mainHandler != null)
								{
									mainHandler.post(new ShowPlaylistTrackTaskB(this, item));
								}
							}
						}
						else
						{
							StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
							infoLoadTask = streamInfoTask;
							streamInfoTask.execute(item.getUri());
						}
					}
				}
				else if (mainHandler != null)
				{
					mainHandler.post(new ShowPlaylistTrackInfoErrorTask(this));
				}
			}
			break;
		}
	}

	/**
	 * Checks the submenu items that match the stored shuffle and repeat modes each time the menu
	 * is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		
		if (shuffleItem != null)
		{
			SubMenu subMenu = shuffleItem.getSubMenu();
			
			if (subMenu != null)
			{
				MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ?
					R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				
				if (checkedItem != null)
				{
					checkedItem.setChecked(true);
				}
			}
		}
		
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		
		if (repeatItem != null)
		{
			SubMenu subMenu = repeatItem.getSubMenu();
			
			if (subMenu != null)
			{
				RepeatMode repeatMode = getRepeatMode();
				int checkedId;
				
				switch (repeatMode)
				{
				case OFF:
					checkedId = R.id.repeat_mode_off;
					break;
					
				case ONE_TRACK:
					checkedId = R.id.repeat_mode_single;
					break;
					
				case ALL_TRACKS:
					checkedId = R.id.repeat_mode_all;
					break;
					
				default:
					checkedId = R.id.repeat_mode_off;
					break;
				}
				
				MenuItem checkedItem = subMenu.findItem(checkedId);
				
				if (checkedItem != null)
				{
					checkedItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// Picks up where the manager left off: an EXPANDED status runs expansion again, SAVED
		// reloads the file with a one-day age limit.
		if (playlistExpandable)
		{
			LifecycleHelper.onRestart();
			
			PlaylistStatus status = Audio137359_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED)
			{	    	
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}		
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The saved list state is applied once, then dropped, so later resumes keep the current
		// scroll.
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingInstance = true;
		
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Every key written here is read back in onCreate or onRestoreInstanceState, so renaming one
	 * breaks restore. TrackInfoScrollY is only written while the info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingTrackItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(
				R.id.scrollview);
		
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
			
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds to AudioService unless connected or a bind is pending, registers the three receivers
	 * while null, then refreshes the seek bar; onStop undoes each step.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		
		LifecycleHelper.onStart(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

		audioMode = PodcastPreferences.getStreamType(this);
		
		if (!serviceConnected && !bindRequested)
		{
			bindRequested = true;
			
			Intent intent = new Intent("com.CyleRia.Elissa.audio.action.START", null, this,
				AudioService.class);
			
			intent.putExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CyleRia.Elissa.broadcast.STATE_CHANGED");
			
			filter.addAction("com.CyleRia.Elissa.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.Elissa.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.Elissa.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.Elissa.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio137359$AudioServiceReceiver(this);
			
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_SET");
			
			filter.addAction("com.CyleRia.Elissa.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new Audio137359$SetRingtoneReceiver(this);
			
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CyleRia.Elissa.Audio137359.PlaylistManager.broadcast.PLAYLIST_LOADED");
			
			filter.addAction("com.CyleRia.Elissa.Audio137359.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.Elissa.Audio137359.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.Elissa.Audio137359.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.Elissa.Audio137359.PlaylistManager.broadcast.ERROR");
			
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Audio137359$PlaylistManagerReceiver(this);
			
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		refreshSeekBar();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, so no save
	 * is started over one in progress.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		if (playlistExpandable && !Audio137359_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		
		if (reloadTrackTask != null)
		{
			reloadTrackTask.cancel(true);
			reloadTrackTask = null;
		}
		// A connected service and a bind that is still pending are both unbound.
		if (serviceConnected || bindRequested)
		{
			unbindService(audioServiceConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Cleared so these views are looked up again after the screen restarts.
		titleView = null;
		seekBar = null;
		
		hideRefreshProgress();
				
		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		AudioService audioService = this.audioService;
	}
	
	/**
	 * Inflates the controls, wires their click handlers, sets up the action bar and background,
	 * restores the dialog and title state, then asks the manager to load or expand the playlist,
	 * or builds it directly from the resource arrays.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated controls keep the id from their own layout.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView textView = (TextView)inflated.findViewById(R.id.track_title);
				
				if (textView != null)
				{
					try
					{
						// A parse failure is caught and the title keeps its layout color.
						int color = ColorParser.parse("#bebebe");
			
						textView.setTextColor(color);
					}
					catch (IllegalArgumentException e) {}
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
		
		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null)
		{
			button.setOnClickListener(this);
		}

		button = (ImageButton)findViewById(R.id.next);
		if (button != null)
		{
			button.setOnClickListener(this);
		}

		View imageButton = findViewById(R.id.indicator_shuffle_box);
		if (imageButton != null)
		{
			imageButton.setOnClickListener(this);
		}

		imageButton = findViewById(R.id.indicator_repeat_box);
		if (imageButton != null)
		{
			imageButton.setOnClickListener(this);
		}
		
		if (themeIndex == -1)
		{
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this,
				"classic"));

			ActionBarHelper.applyTheme(this, actionBar, themeIndex);	
		}
			
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadInto(backgroundImage, getResources(),
				R.drawable.audio137359_background_image);
		}
		
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean(
				"ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString(
				"LastBad7Html");
			String debug1 = "got mLastBad7Html: " + lastBadHtml;
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable(
				"GettingTrackInfo");
			trackInfoTitle = savedInstanceState.getString(
				"TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString(
				"TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString(
				"TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString(
				"TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString(
				"TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString(
				"TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt(
				"TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString(
				"StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean(
				"StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean(
				"NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean(
				"PlaylistIsExpandable");
		}
		pendingPlaylistSync = false;
        
		// While the manager is still loading or expanding, no new request is sent; the flags are
		// recomputed only on a fresh start because a restored state already carries them.
		if (Audio137359_PlaylistManager.isLoadingOrExpanding(this))
		{
			if (savedInstanceState == null)
			{
				// needRefreshAction and playlistExpandable both receive the same result.
				needRefreshAction =
					playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio137359_track_types, R.array.Audio137359_track_files);
			}
			if (Audio137359_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		else
		{
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Audio137359_track_types, R.array.Audio137359_track_files);
    	
			if (playlistExpandable)
			{
				needRefreshAction = true;
        	
				// Reload right away while track info is being shown or fetched.
				loadPlaylist(
					(showingTrackInfo || pendingTrackItem != null) ?
					0 : 86400000);
			}
			else
			{
				// A non-expandable playlist is built at once from the arrays and shown without a
				// manager round trip.
				playlist = new PlaylistBuilder(this)
					.setName("Audio137359/playlist_597898_499528_137359")
					.setTracks(this,
						R.array.Audio137359_track_files,
						R.array.Audio137359_track_titles,
						R.array.Audio137359_track_descriptions,
						R.array.Audio137359_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClass(getClass().getName())
					.build();
        	
				updatePlaylistView(listView);
			}
		}
                        
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		ActivityUtils.setup(this);
		
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null)
		{
			lastRotation = display.getRotation();
		}
	}
}
