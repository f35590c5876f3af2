/*
 * Drives a playlist screen. It builds or loads the track list, shows it in a ListView, and sends
 * play, pause, stop and skip requests to AudioService as started-service intents, while it uses
 * the bound instance for direct queries and settings. Loading is asynchronous: onCreate either
 * builds the list from resource arrays or asks Audio137717_PlaylistManager for a saved JSON copy,
 * and the manager's broadcasts finish the work through bindPlaylistToList and syncServicePlaylist.
 * State shared with the receivers and helper listener objects lives in package-private fields such
 * as audioService, playlist, seekBar and statusText. Track info takes two steps: a progress dialog
 * starts a background load, and the load's result comes back through postTrackInfo.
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
 * Playlist screen for one bundled track list. It binds to AudioService from onStart to onStop and
 * registers its three broadcast receivers for the same span. It mirrors the service's state into
 * the play/pause buttons, the seek bar and the now-playing text. Shuffle and repeat modes live in
 * the shared "com.CyleRia.Elissa.AudioActivity" preferences, so they outlast any playlist object.
 */
public class Audio137717 extends SherlockListActivity implements View.OnClickListener
{
	/** True while the track info dialog is showing. */
	boolean						    showingTrackInfo;
	private	boolean				    configurationChanging;
	private CacheRefreshTaskAlt 			trackInfoTask;
	/**
	 * Variables holding info for the track info dialog.
	 */
	int 							trackInfoScrollY;
	String 							trackInfoTitle;
	String 							trackInfoAlbum;
	String 							trackInfoArtist;
	String 							trackInfoYear;
	String 							trackInfoShoutcast;
	String 							trackInfoDescription;
	/**
	 * Compared by isNewErrorHtml with a live stream's URI before its metadata is fetched, and
	 * saved and restored under LastBad7Html. Being volatile, a write from another thread is seen
	 * here at once.
	 */
	volatile String 				lastErrorHtml;
	/**
	 * Filled by onSaveInstanceState and onRestoreInstanceState, then applied to the list and
	 * cleared in onResume.
	 */
	private	Parcelable				listState;	// The state of our scroll position in the list.
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and kept null when no refresh action
	 * is needed.
	 */
	private	MenuItem				refreshMenuItem;
	/**
	 * Set when showRefreshSpinner runs before the menu exists; onCreateOptionsMenu replays it once
	 * the item is available.
	 */
	private	boolean					refreshSpinnerPending;
	/**
	 * True only for an expandable playlist; decides whether onCreateOptionsMenu keeps the refresh
	 * item.
	 */
	private	boolean					refreshActionNeeded;
	/**
	 * The last text passed to setNowPlayingText. It is saved as StatusText, and the receivers
	 * compare it with no_track.
	 */
	String							statusText;
	/** Set when the playlist shown should be handed to a running player once bound. */
	boolean							playlistSyncPending;
	boolean							playerReady;
	PlaylistLoader					pendingRequest;
	
		
	/**
	 * Posts track info onto the UI thread, which shows it and refreshes the list.
	 * 
	 * Clears pendingTrackItem and infoLoadTask.
	 *
	 * @param item the item whose info was loaded.
	 * @param info the loaded info.
	 */
	void postTrackInfo(AudioItem item, LoadedTrack info)
	{
		// Both fields are cleared before the post. From then on no load counts as running, and
		// onSaveInstanceState stops saving the item as GettingTrackInfo.
		infoLoadTask = null;
		pendingTrackItem = null;
		if (uiHandler != null)
		{
			// uiHandler was created on the thread that built the activity, so the display work
			// runs there whatever thread calls this method.
			uiHandler.post(new ShowInfoAndRefreshRunnable(this, item, info));
		}
	}


	/**
	 * Fill the track info fields from the item and its loaded stream metadata.
	 */
	void setTrackInfo(AudioItem item, LoadedTrack info)
	{
		// LoadedTrack.empty() is compared by reference as the "no metadata" marker. Either that
		// marker or null gives only the item title and a blank ShoutCAST section.
		if (info != null && info != LoadedTrack.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0)
			{
				// Example: item title "Radio One" and stream song "Track A" give "Radio One", a
				// blank line, then "Track A", using the platform line separator.
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline (any nonzero status counts as online), current and
			// unique listeners, peak listeners, max listeners, and bitrate.
			trackInfoShoutcast = new StringBuilder()
				.append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
				.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked, so onPrepareDialog hides those three sections
		// for any track filled in here.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		// A null or empty description makes onPrepareDialog hide the description section.
		trackInfoDescription = item.getDescription();
	}

	
	void updateShuffleIndicator(PlaylistMode playlistMode)
	{
		ImageView indicatorShuffle = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicatorShuffle != null)
		{
			// Any mode other than SHUFFLE shows the off icon. A null mode throws a
			// NullPointerException in the enum switch.
			switch (playlistMode)
			{
			case SEQUENTIAL:
				indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	private void setPlaylistMode(PlaylistMode playlistMode, String toastString)
	{		
		// The shown playlist is shuffled again on every switch to SHUFFLE, even when it was
		// already shuffled.
		if (playlist != null)
		{
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		
		Playlist playingPlaylist = null;
		if (audioService != null)
		{
			playingPlaylist = audioService.getPlaylist();
		}
		// The service's playlist can be a separate object from the shown one, so it gets the mode
		// as well.
		if (playingPlaylist != null)
		{
			playingPlaylist.setPlaylistMode(playlistMode);
			
			// Shuffle the playing playlist unless it already matches this one.
			if (playlistMode == PlaylistMode.SHUFFLE && (playlist != null ? !playingPlaylist.hasSameOrder(playlist) : true))
			{
				playingPlaylist.shuffle();
			}
		}
		
		updateShuffleIndicator(playlistMode);
		
		// Written with a synchronous commit under the key that getPlaylistMode reads, so the next
		// toggle and the next playlist load see this mode.
		SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.Elissa.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null)
			{		
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		
		// The options-menu paths pass null so no toast is shown.
		if (toastString != null && toastString.length() > 0)
		{
			showToast(toastString);
		}
	}
	
	void updateRepeatIndicator(RepeatMode repeatMode)
	{
		ImageView indicatorRepeat = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicatorRepeat != null)
		{
			switch (repeatMode)
			{
			case OFF:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	private void setRepeatMode(RepeatMode repeatMode, String toastString)
	{
		// Unlike shuffle, repeat is set on the service itself rather than on the service's
		// playlist object.
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIndicator(repeatMode);
		
		SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.Elissa.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null)
			{		
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (toastString != null && toastString.length() > 0)
		{
			showToast(toastString);
		}
	}

	
	private static	boolean		firstLaunch = true;
	private static HomeAsUpChecker themeSelector = new HomeAsUpChecker();
	/**
	 * -1 means the theme is not yet resolved; onCreate looks it up once per instance.
	 */
	int	themeId = -1;
	

	/**
	 * Get short info about the given track.
	 * @param trackItem the track to describe.
	 * @return the "listening to" text for the track.
	 */
	private String describeNowPlaying(AudioItem trackItem)
	{
		String statusText = "";
		if (trackItem != null)
		{
			statusText = trackItem.getTitle();
			if ( !(statusText == null || statusText.length() == 0) )
			{
				String	title2 = trackItem.getArtist();
				String	album = trackItem.getAlbum();
				String	year = trackItem.getYear();
				boolean hasArtist = !(title2 == null || title2.length() == 0);
				boolean hasAlbum = !(album == null || album.length() == 0);
				boolean hasYear = !(year == null || year.length() == 0);
				// Example: title "Song", no artist, album "LP", year "1999" gives "Song (LP,
				// 1999)". With artist, album and year all empty, no parentheses are added.
				if (hasArtist || hasAlbum || hasYear)
				{
					statusText += " (";
					if (hasArtist)
					{
						statusText += title2;
						if (hasAlbum)
						{
							statusText += ", " + album;
						}
						if (hasYear)
						{
							statusText += ", " + year;
						}
					}
					else if (hasAlbum)
					{
						statusText += album;
						if (hasYear)
						{
							statusText += ", " + year;
						}
					}
					else if (hasYear)
					{
						statusText += year;
					}
					statusText += ")";
				}
				// The URI goes after the title, separated by a space, only when the item allows
				// its URI to be shared.
				if (trackItem.shouldShareUri())
				{
					if (statusText.length() > 0)
					{
						statusText += " ";
					}
					statusText += trackItem.getUri();
				}
			}
			else
			{
				// No title, use the URI instead:
				String	desc = trackItem.getUri();
				// With no title, the URI stands in, or empty text if the item has no URI either.
				if (desc != null && desc.length() > 0)
				{
					statusText = trackItem.getUri();
				}
				else
				{
					statusText = "";
				}
			}
		}
		// Even a null item or empty text goes through listening_to, so the result is that format
		// applied to an empty argument.
		statusText = getString(R.string.listening_to, statusText);
		return statusText;
	}

	
	/**
	 * Kick off copying the given track to external storage as the requested sound type.
	 * 
	 * This method returns immediately, with an error toast or with a service intent launched
	 * for the service to do the copying asynchronously.
	 * 
	 * @param position the position of the item in the playlist.
	 * @param type TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
	 */
	private void setAsSound(int position, int type)
	{
		// Checks run in this order: storage mounted, playlist present, index valid, not a live
		// stream, and telephony present for ringtones only. Each failure shows its own toast.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(position))
				{
					item = playlist.getItem(position);
				}
				if (item != null)
				{
					if (item.getSource().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
							Toast.LENGTH_LONG).show();
					}
					else if (!isPhoneAvailable() && type == TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						// The copying happens in SetRingtoneService. The AudioItem travels as a
						// Parcelable extra, and the outcome comes back as a broadcast to
						// SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} 
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} 
		else
		{
			// External storage not mounted:
			String error = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Ask the playlist manager service to load the saved playlist, accepting a saved copy
	 * no older than maxAgeMillis.
	 * 
	 * <p>This method returns immediately; the service reports the result via broadcast.
	 */
	private void requestPlaylistLoad(long maxAgeMillis)
	{
		Intent intent = new Intent("com.CyleRia.Elissa.Audio137717.PlaylistManager.action.LOAD", null, this, Audio137717_PlaylistManager.class);
		intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", "Audio137717_playlist.json");
		// Example: 1000L * 60 * 60 * 24 = 86,400,000 ms accepts a saved copy up to one day old.
		// The long literal keeps the product from overflowing int arithmetic.
		intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	
	/**
	 * The same instance is passed to every bindService and unbindService, as Android requires for
	 * the unbind to match.
	 */
	private ServiceConnection 	audioConnection = new PlaybackBindConnection(this);
	
	private ServiceConnection 	playerConnection = new CacheBindConnection(this);
	
	private Audio137717$PlaylistManagerReceiver playlistReceiver;
	
	private Audio137717$SetRingtoneReceiver ringtoneReceiver;
	
	private Audio137717$AudioServiceReceiver audioReceiver;
	
	/**
	 * Looked up lazily. onStop and playTrack set it to null, and updateSeekBar treats null as the
	 * cue to reload the now-playing text from the service.
	 */
	private TextView		trackTitleView;
	
	/**
	 * True when the track resources declare expandable types. It is saved across recreation and
	 * decides whether onStop saves and onRestart reloads.
	 */
	private boolean 		playlistExpandable;
	
	/**
	 * Blinks the elapsed-time view while playback is paused; the receivers start and stop it.
	 */
	ProgressTimer 		progressTimer = new ProgressTimer(new ViewBlinkRunnable(this));
	
	private ImageButton 	playButton;
	
	TextView		timeCurrentView;
	
	private TextView 		timeTotalView;
	
	SeekBar			seekBar;
	
	private ImageButton	pauseButton;
	
	/**
	 * Null whenever no service instance is held and set to null in onDestroy. Every use is guarded
	 * by a null check or by isPlayingPlaylist, which requires it non-null.
	 */
	AudioService   	audioService;
	/**
	 * Cache service.
	 */
	AudioCacheService 		audioCacheService;
	
	/**
	 * Can stay null until a load or expand broadcast arrives, so every use checks it first.
	 */
	Playlist 				playlist;
	
	private Toast toast = null;
	
	//  Background image behind the list.
	private ImageView backgroundView;
	
	/** True while bound to the AudioService. */
	boolean			serviceBound = false;
	
	/**
	 * Set as soon as bindService is called, before the connection completes. onStart then skips a
	 * second bind, and onStop still unbinds a bind that is in progress.
	 */
	private boolean	bindRequested = false;
	
	
	/**
	 * Offset added to a position in the list to get the index in the playlist.
	 */
	private	int 			listOffset;
	
	/**
	 * These flags gate the context-menu entries, both when the menu is built and again when a
	 * selection is handled.
	 */
	private boolean		ringtoneMenuEnabled = true;
	
	private boolean     notificationMenuEnabled = true;
	
	private boolean     alarmMenuEnabled = true;

	private boolean     shareMenuEnabled = true;
	
	private boolean		shareActionEnabled = true;
	
	/**
	 * Refreshed from preferences on every onStart.
	 */
	private StreamType	sourceType = StreamType.STREAM;
	
	boolean				stopRequested = false;
	
	private static final int		ABOUT_DIALOG = 0;
	
	protected static final int		TRACK_INFO_DIALOG = 2;
		
	protected static final int		PROGRESS_DIALOG = 3;
	
	/**
	 * Aliases of the RingtoneManager constants. They are sent as the RINGTONE_TYPE extra and,
	 * being compile-time constants, can serve as switch labels.
	 */
	private final static int		TYPE_RINGTONE = RingtoneManager.TYPE_RINGTONE;
	
	private final static int		TYPE_NOTIFICATION = RingtoneManager.TYPE_NOTIFICATION;
	
	private final static int		TYPE_ALARM = RingtoneManager.TYPE_ALARM;
	
    /** The dialog displaying current info about the track. */
    private View 			trackInfoView;
    /** The item whose info we are getting */
    AudioItem			pendingTrackItem;
	/** Task loading track info. */
	CancellableTask 		infoLoadTask;
	/** Our handler used to post things to our thread. */
	private final Handler		uiHandler = new Handler();
	
	
	/** The current display rotation. */
	private int 		lastRotation = -1;
	
	
	/**
	 * Get the string name for one of our ringtone types.
	 * @param type
	 * @return
	 */
	private String getRingtoneTypeName(int type)
	{
		String	name;
		
		// Any value other than the three types throws IllegalArgumentException; setAsSound's
		// callers pass only these three.
		switch (type)
		{
		case TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
			
		case TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
			
		case TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
			
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		} // end switch
		
		return name;
	}


	/**
	 * Show the play or the pause button in the music controls pane.
	 * @param active true to show the pause button while this playlist plays,
	 * false to show the play button.
	 */
	void updatePlayPauseButtons(boolean active)
	{
		// The pause button shows only when active is true and the service holds this playlist. A
		// true argument while another list plays still shows the play button.
		boolean showPause = active && isPlayingPlaylist();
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
	 * Check if the given track is cached by the cache service.
	 * @param uri the track URI.
	 * @return true if the cached file exists.
	 */
	boolean isCached(String uri)
	{
		// getFilePath maps the URI to its cache location; the existence check touches the file
		// system on the caller's thread.
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getFilePath(uri)).exists();
	}


	/**
	 * Check if newHtml differs from the last html that failed.
	 * 
	 * @param newHtml the html string to check.
	 * 
	 * @return true if newHtml is not null and differs from lastErrorHtml.
	 */
	boolean isNewErrorHtml(String newHtml)
	{
		// Null never counts as new. A URI equal to the last failed one returns false, so
		// onPrepareDialog skips refetching it.
		return newHtml != null && !newHtml.equals(lastErrorHtml);
	}


	/**
	 * Show the given message in a toast.  If toast shown previously, change the message.
	 * @param message the message to show.
	 */
	private void showToast(String message)
	{
		// One Toast is reused, so rapid toggles replace the message instead of queuing several
		// toasts.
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


	private void setTotalTimeText(String text)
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
	
	
	final void setCurrentTimeText(String text)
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
	
	
	final void expandPlaylist()
	{
		// The manager expands the playlist from four resource arrays, saves it to the JSON file,
		// and the receiver's PLAYLIST_EXPANDED branch then reads the result back from
		// getCurrentPlaylist.
		Intent intent = new Intent("com.CyleRia.Elissa.Audio137717.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio137717_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist playlist = builder.setName("Audio137717/playlist_597898_499528_137717")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
			.setOwnerClass(this.getClass().getName()).build();
		if (playlist != null)
		{
			// The playlist reaches the manager through this static setter, not the intent, so it
			// must be set before startService.
			Audio137717_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILES_RES_ID", R.array.Audio137717_track_files);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio137717_track_titles);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio137717_track_descriptions);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio137717_track_types);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", "Audio137717_playlist.json");
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// Stays visible until the EXPANDED or ERROR_EXPANDING broadcast calls
			// hideRefreshSpinner.
			showRefreshSpinner();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// If the builder fails, the playlist already held is bound again so the list is not
			// left empty.
			bindPlaylistToList(getListView());
		}
	}
	
	
	final void setNowPlayingText(String trackText)
	{
		// statusText is updated even when the view is missing, so saved state and the receivers'
		// no_track comparisons see the latest text.
		statusText = trackText;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(trackText);
		}
	}
	
	
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;
		SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.Elissa.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null)
		{
			// Preferences come first and default to OFF when the key is missing; valueOf throws if
			// the stored name is not a RepeatMode. The playlist and service fallbacks below apply
			// only when getSharedPreferences returns null.
			repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", 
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
	
	
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode playlistMode = null;
		SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.Elissa.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null)
		{
			// Same lookup as getRepeatMode, with SEQUENTIAL as the default for a missing key.
			playlistMode = PlaylistMode.valueOf(sharedPreferences.getString("PLAYLIST_MODE", 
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
	
	
	private void saveListPosition()
	{
		int	index = getListView().getFirstVisiblePosition();
		View firstListRow = getListView().getChildAt(0);
		// Example: with row 12 first visible and scrolled 30 px up, this stores listIndex 12 and
		// listTop -30, which bindPlaylistToList restores with setSelectionFromTop. With no rows,
		// top is 0.
		int top = (firstListRow == null) ? 0 : firstListRow.getTop();
		// getPreferences is private to this activity, unlike the shared file that holds the
		// shuffle and repeat modes.
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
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
	 * Check if the service is playing our playlist.
	 * @return true if the service's playlist is the one shown here.
	 */
	final boolean isPlayingPlaylist()
	{
		boolean	isCurrent = false;
		if (audioService != null && playlist != null)
		{
			// isSamePlaylist decides identity. The result is false whenever the service or the
			// playlist is missing.
			isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return isCurrent;
	}
	
	
	private boolean isPhoneAvailable()
	{
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null)
		{
			return true;
		}
		else
		{
			// A missing TelephonyManager counts as a phone being present; only PHONE_TYPE_NONE
			// returns false.
			return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
	}
	
	
	/**
	 * Build our Share intent.
	 * 
	 * @return the intent to start the share activity.
	 */
	private Intent buildShareIntent()
	{
		String	statusText = "";
		// The text comes from the first source that applies: the service's now-playing text plus a
		// shareable URI when it has a track, otherwise the shown playlist's current item,
		// otherwise the app name.
		if (audioService != null && audioService.hasTrack())
		{
			String streamTitle = audioService.getNowPlayingText();
			// The no_track placeholder is never shared as a title.
			boolean	playingStream = streamTitle != null && streamTitle.length() > 0 && !streamTitle.equals(getString(R.string.no_track));
			if (playingStream)
			{
				statusText = getString(R.string.listening_to, streamTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri())
			{
				if (statusText.length() > 0)
				{
					statusText += " ";
				}
				statusText += item.getUri();
			}
		}
		else
		{
			if (playlist != null)
			{
				if (playlist.getCurrentIndex() != -1)
				{
					AudioItem item = playlist.getCurrentItem();
					statusText = describeNowPlaying(item);
				}
			}
		}
		if (statusText.length() == 0)
		{
			statusText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, statusText);
		return intent;
	}
	
	
	private void showRefreshSpinner()
	{
		if (refreshMenuItem != null)
		{
			// Replaces the refresh icon with an indeterminate progress view until
			// hideRefreshSpinner clears it.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinnerPending = false;
		}
		else
		{
			// It needs to be set when the options menu gets inflated:
			refreshSpinnerPending = true;
		}
		
	}
	final void hideRefreshSpinner()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		// Clearing the pending flag stops a later onCreateOptionsMenu from showing the spinner
		// again.
		refreshSpinnerPending = false;
	}
	
	
	/**
	 * Set up seekBar according to current play position.
	 */
	final void updateSeekBar()
	{
		// Always looked up again, since onStop sets seekBar to null.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService != null && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) 
				{
					// The max is the service's duration, in the same units as getPosition, so
					// progress and max stay comparable.
					seekBar.setMax(audioService.getDuration());
					
					// A null trackTitleView means playTrack or onStop reset it, so the text is
					// reloaded from the service.
					if (trackTitleView == null)
					{
						setNowPlayingText(audioService.getNowPlayingText());
					}
					
					int seekPosition = audioService.getPosition();
					// -1 means the service has no position yet, and the display resets to 0:00;
					// the same applies to a duration of -1.
					if (seekPosition != -1)
					{
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(TimeFormatter.format(seekPosition));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					
					int duration = audioService.getDuration();
					if (duration != -1)
					{
						setTotalTimeText(TimeFormatter.format(duration));
					}
					else
					{
						setTotalTimeText("0:00");
					}
					
					// Posts the updater once, a second from now; while paused or stopped nothing
					// is scheduled here.
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(positionUpdater, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call.
				seekBar.setOnSeekBarChangeListener(new SeekListener2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				// Seeking is disabled whenever the service is missing or holds a different
				// playlist.
				seekBar.setEnabled(false);
			}
		}
	}
	
	
	Runnable 	positionUpdater = new ProgressTicker(this);
	
	
	/**
	 * Ask the playlist manager service to save our playlist.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.CyleRia.Elissa.Audio137717.PlaylistManager.action.SAVE", null, this, Audio137717_PlaylistManager.class);
		intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", "Audio137717_playlist.json");
		// The playlist is handed to the manager through the same static slot used by
		// expandPlaylist, before the SAVE intent starts.
		Audio137717_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	
	/**
	 * Show the playlist in the list view and restore the saved scroll position.
	 * @param listView the list view; nothing is done if it is null.
	 */
	void bindPlaylistToList(ListView listView)
	{
		if (listView != null)
		{
			// The adapter is created once; later calls swap the playlist inside the existing
			// adapter.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio137717));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			// Restore our scroll position, if it's been saved:
			SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
			if (sharedPreferences != null)
			{
				// Defaults of 0 and 0 put the list at its top when no position was saved.
				int index = sharedPreferences.getInt("listIndex", 0);
				int top = sharedPreferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// This one-shot sync starts track 0 when the service is stopped, or when it is paused
			// on a different list. The flag is then cleared whether or not anything played.
			if (playlistSyncPending && playlist != null && audioService != null)
			{
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist))
				{
					playTrack(0);
				}
				playlistSyncPending = false;
			}
		}
	}


	/**
	 * Hand the given playlist to the audio service, keeping the service's current track
	 * selected in it when both lists are the same.
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null)
			{
				Playlist.checkState();
				if (!currentPlaylist.isIdentical(playlist))
				{
					// A service holding a different playlist is left alone: the method returns
					// without handing newPlaylist over.
					if (!currentPlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}
					// The service's own index is kept while it still points at the item being
					// played. Otherwise newPlaylist is searched by item, then by URI, so a
					// reordered or reloaded list still selects the playing track.
					int trackIndex = currentPlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(trackIndex), audioService.getCurrentItem()))
					{
						AudioItem trackObj = audioService.getCurrentItem();
						if (trackObj != null)
						{
							trackIndex = newPlaylist.indexOf(trackObj);
							if (trackIndex == -1)
							{
								trackIndex = newPlaylist.indexOfUri(trackObj.getUri());
							}
						}
						else
						{
							trackIndex = -1;
						}
					}
					// An index of -1 or one outside newPlaylist leaves newPlaylist's own current
					// index unchanged.
					if (newPlaylist.isValidIndex(trackIndex))
					{
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Copying the service's state lets the rows show the right play or pause state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// When the service had no playlist, newPlaylist is handed over without any index
			// matching.
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public void onBackPressed() 
	{
		// The helper runs before the framework's handling, which may finish the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}


	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// The service's playlist is replaced with this one before the play intent, so
					// Play always plays the shown list from its current index, or from 0 if there
					// is no playlist.
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.CyleRia.Elissa.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					// When the service holds another list, only the highlighted position moves
					// locally; nothing starts playing.
					if (playlist != null)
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
			}
			else if (id == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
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
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Any mode other than SEQUENTIAL counts as on, so the toggle turns it off.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				RepeatMode repeatMode = getRepeatMode();
				// The repeat box cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
				switch (repeatMode)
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
		boolean	selectionHandled = false;
		// onCreateContextMenu stores the list position as the item id and the action as the group
		// id; an id of -1 is left to the framework.
		int 	index = item.getItemId();
		if (index != -1)
		{
			// Work with real track index:
			index += listOffset;
			selectionHandled = true;
			switch (item.getGroupId()) 
			{
			case 1:
				if (ringtoneMenuEnabled)
				{
					// Each enabled flag is checked again here, not only when the menu is built.
					setAsSound(index, TYPE_RINGTONE);
				}
				break;
					 
			case 2:
				if (notificationMenuEnabled)
				{
					setAsSound(index, TYPE_NOTIFICATION);
				}
				break;
					 
			case 3:
				if (alarmMenuEnabled)
				{
					setAsSound(index, TYPE_ALARM);
				}
				break;
					 
			case 4:
				if (shareMenuEnabled)
				{
					Intent	shareIntent = null;
					if (playlist != null)
					{
						AudioItem trackItem = playlist.getItem(index);
						if (trackItem != null)
						{
							String statusText = describeNowPlaying(trackItem);
							if (statusText.length() == 0)
							{
								statusText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, statusText);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else 
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				break;
					 
			case 6:
				if (playlist != null)
				{
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null)
					{
						boolean isLiveStream = item2.getSource().isLiveStream();
						// Records the item and shows the progress dialog; onPrepareDialog then
						// starts the info load for pendingTrackItem.
						pendingTrackItem = item2;
						showDialog(PROGRESS_DIALOG);
					}
				}
				break;
				 
			case 11:
				if (playlist != null)
				{
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null)
					{
						// Only cacheable, non-live items are downloaded. The bound cache service
						// is called directly; otherwise a started service is asked. Group 11 sets
						// autoplay, group 12 does not.
						if (item2.isCacheable())
						{
							if (!item2.getSource().isLiveStream())
							{
								if (audioCacheService != null)
								{
									audioCacheService.download(item2.getUri(), false, true);
								}
								else
								{
									// No bound service, let a started service download it:
									Intent intent = new Intent("com.CyleRia.Elissa.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", item2.getUri());
									intent.putExtra("com.CyleRia.Elissa.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
				}
				break;
					 
			case 12:
				if (playlist != null)
				{
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null)
					{
						if (item2.isCacheable())
						{
							if (!item2.getSource().isLiveStream())
							{
								if (audioCacheService != null)
								{
									audioCacheService.download(item2.getUri(), false, false);
								}
								else
								{
									// No bound service, let a started service download it:
									Intent intent = new Intent("com.CyleRia.Elissa.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", item2.getUri());
									intent.putExtra("com.CyleRia.Elissa.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
				}
				break;
					 
			case 13:
				if (playlist != null && audioCacheService != null)
				{
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null)
					{
						audioCacheService.cancelDownload(item2.getUri());
					}
				}
				break;
				 
			case 14:
			case 15:
				// Groups 14 and 15 both play the track at the index.
				playTrack(index);
				break;
				 
			case 16:
				if (audioService != null)
				{
					if (playlist != null)
					{
						// Pause, stop and restart act only on the row that is the current track of
						// the playlist the service holds. Auto-resume is turned off first so the
						// player stays paused or stopped.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						{
							// Currently playing, pause it:
							audioService.applyPlaylist();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
					 
			case 17:
				if (audioService != null)
				{
					if (playlist != null)
					{
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						{
							// Currently playing, stop it:
							audioService.applyPlaylist();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
					 
			case 18:
				if (audioService != null && playlist != null)
				{
					boolean needsRefresh;
					// Restarting the current track seeks to 0 and resets its cached progress. For
					// any other row only the cached progress is reset, and the list is redrawn
					// only if something changed.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
					{
						// Currently playing, seek to start:
						audioService.applyPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
						needsRefresh = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						needsRefresh = true;
					}
					else
					{
						needsRefresh = false;
					}
					if (needsRefresh)
					{
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
				 
			case 19:
				if (playlist != null)
				{
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null)
					{
						if (audioCacheService != null)
						{
							// Deletion goes to the bound cache service when there is one,
							// otherwise to a started service.
							audioCacheService.deleteCached(item2.getUri());
						}
						else
						{
							// No bound service, let a started service delete it:
							Intent intent = new Intent("com.CyleRia.Elissa.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", item2.getUri());
							startService(intent);
						}
					}
				}
				break;
					 
				 default:
					 selectionHandled = super.onContextItemSelected(item);
			} // end switch
		} // end if
		else
		{
			selectionHandled = super.onContextItemSelected(item);
		}
		return selectionHandled;
	}


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id, so controls such as play, pause and
			// track_title are found by their usual ids.
			stub.setInflatedId(ViewStub.NO_ID);
			View inflatedView = stub.inflate();
			if (inflatedView == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView trackTitleView = (TextView)inflatedView.findViewById(R.id.track_title);
				if (trackTitleView != null)
				{
					try
					{
						// ColorParser.parse can throw IllegalArgumentException, which is caught so
						// the default color stays.
						trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						//  Bad color string; keep the default color.
					}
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
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
		{
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
		{
			repeatBox.setOnClickListener(this);
		}
		
		// The theme is resolved once per instance, before the action bar is themed.
		if (themeId == -1)
		{
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, themeSelector.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		
		registerForContextMenu(listView);
		
		backgroundView = (ImageView)findViewById(R.id.background_image);
		if (backgroundView != null)
		{
			ImageLoader.loadInto(backgroundView, getResources(), 
				R.drawable.audio137717_background_image);
		}
		
		// Get info about our prior incarnation before we possibly show a TrackInfo dialog:
		boolean trackInfoPending;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastErrorHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// The track-info flow counts as pending if an item was mid-load or the dialog was
			// showing.
			trackInfoPending = pendingTrackItem != null ? true : showingTrackInfo;
			// If showing the track info dialog, we'll reshow it with the data saved here:
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setNowPlayingText(statusText);
			}
			refreshSpinnerPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			trackInfoPending = false;
		}
		
		// The one-shot auto-play sync is cleared on every creation.
		playlistSyncPending = false;
		
		// When the manager is already loading or expanding, no new request starts; its result
		// arrives through the playlist receiver registered in onStart.
		if (!Audio137717_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio137717_track_types,
					R.array.Audio137717_track_files);
			// An expandable playlist is first loaded from the saved JSON; a PLAYLIST_NOT_LOADED
			// answer then triggers expansion.
			if (playlistExpandable)
			{
				refreshActionNeeded = true;
				// Reload a saved playlist up to a day old, or at once if track info is pending:
				requestPlaylistLoad(!showingTrackInfo && !trackInfoPending ? 1000L * 60 * 60 * 24 : 0L);
			}
			else
			{
				// A non-expandable playlist is built at once from the four resource arrays and
				// bound without any service round trip.
				playlist = new PlaylistBuilder(this)
					.setName("Audio137717/playlist_597898_499528_137717")
					.setTracks(this, R.array.Audio137717_track_files, R.array.Audio137717_track_titles, 
							R.array.Audio137717_track_descriptions, R.array.Audio137717_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClass(this.getClass().getName())
					.build();
				bindPlaylistToList(listView);
			}
		}
		else
		{
			// On a fresh start with the manager busy, the flags are computed here; after
			// recreation the restored values are kept.
			if (savedInstanceState == null)
			{
				refreshActionNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Audio137717_track_types,
						R.array.Audio137717_track_files);
			}
			if (Audio137717_PlaylistManager.isExpanding(this))
			{	
				// Spinner shown only for a running expansion, not for a plain load.
				showRefreshSpinner();
			}
		}
		
		// This makes the hardware volume controls control the volume in the music stream:
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		ActivityUtils.setup(this);		
		
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			lastRotation = display.getRotation();
		}
	}


	@Override
	public void onCreateContextMenu (ContextMenu menu, View w, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, w, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The stored menu item id is info.position, not index, because onContextItemSelected adds
		// listOffset itself.
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry is left out on devices with no telephony.
			if (ringtoneMenuEnabled && isPhoneAvailable())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationMenuEnabled)
			{
				menu.add(2, info.position, 0, 
					R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmMenuEnabled)
			{
				menu.add(3, info.position, 0, 
					R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareMenuEnabled)
			{
				menu.add(4, info.position, 0, 
					R.string.audio_context_menu_share);
			}
		}
	}

	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Android creates each managed dialog once per id and calls onPrepareDialog before every
		// showing, so content is filled there, not here.
		Dialog dialog = null;
		
        switch (id)
        {
        case ABOUT_DIALOG:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;		
			
		case TRACK_INFO_DIALOG:
			{
				LayoutInflater factory = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child
				// views.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
        			.setTitle(R.string.track_info_dialog_title)
        			.setView(trackInfoView)
        			.setPositiveButton(android.R.string.ok, new InfoOkListener(this))
        			.setOnCancelListener(new InfoCancelListener2(this))
        			.create();
			}
			break;
		
		case PROGRESS_DIALOG:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog)dialog).setIndeterminate(true);
			((ProgressDialog)dialog).setOnCancelListener(new ProgressCancelListener2(this));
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
		if (shareActionEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider sap = (ShareActionProvider)item.getActionProvider();
				if (sap != null)
				{
					sap.setShareHistoryFileName("share_history.xml");
					// The share intent is built when the menu is created, from the service state
					// at that moment.
					sap.setShareIntent(buildShareIntent());
				}				
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (refreshActionNeeded)
		{		
			// The refresh item is captured so a spinner request made before the menu existed can
			// be applied now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			
			if (refreshSpinnerPending)
			{
				showRefreshSpinner();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService audio = audioService;
		// Cancels any info load and drops references to the item and the service as the activity
		// goes away.
		if (infoLoadTask != null)
		{
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		// Release the background image so it is not leaked:
		if (backgroundView != null)
		{
			// Clearing both drawables releases the background bitmap along with the view.
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id)
    {
		int index = position + listOffset;
		// Negative indexes, which could come from a list offset, are ignored.
		if (index >= 0)
		{
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
    }

    
    /**
     * Play the track at the given position of our current playlist.
     * 
     * @param position
     */
    void playTrack(int position)
    {
		if (playlist != null)
		{
			// Sets the current index before the service takes the playlist, so applyPlaylist sees
			// the chosen track.
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			// Auto-resume is turned off, then the play intent carries the chosen index.
			audioService.setAutoResume(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.CyleRia.Elissa.extra.TRACK_INDEX", position);
			startService(intent);
			
			// Resetting the title view makes the next updateSeekBar reload the now-playing text
			// from the service.
			trackTitleView = null;
			
			// If not yet bound, the play intent is reused for the bind; updateSeekBar runs only
			// when already bound.
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateSeekBar();
			}
		}
    }

    
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean	selectionHandled = false;
		// The shuffle items leave selectionHandled false, so they also pass to ActionBarHelper and
		// to the superclass.
		switch (item.getItemId())
		{
		case R.id.stop:
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			selectionHandled = true;
			break;
			
		case R.id.refresh:
			// The scroll position is saved first so the list returns to the same rows when the
			// expanded playlist is bound.
			saveListPosition();
			expandPlaylist();
			selectionHandled = true;
			break;
			
		case R.id.share:
			{
				Intent	shareIntent = buildShareIntent();
				startActivity(shareIntent);
			}
			selectionHandled = true;
			break;
			
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
			
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
			
		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				selectionHandled = true;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				selectionHandled = true;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				selectionHandled = true;
			}
			break;
			
		case R.id.goto_current_track:
			if (playlist != null)
			{
				AudioService service = audioService;
				if (service != null && playlist.isSamePlaylist(service.getPlaylist()) && service.hasTrack())
				{
					// Scrolls to the service's current index and returns at once, skipping the
					// toast below.
					getListView().setSelection(service.getPlaylist().getCurrentIndex());
					return true;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			selectionHandled = true;
			break;
		}
		
		if (!selectionHandled)
		{
			selectionHandled = ActionBarHelper.handleOptionsItem(this, item);
		}
		
		return selectionHandled || super.onOptionsItemSelected(item);
	}
	

	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);
		super.onPause();
		// Save our list view's position so we can return there:
		saveListPosition();
		configurationChanging = false;
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG)
		{
			// The fields are applied only while showingTrackInfo is set and the view exists;
			// otherwise the dialog keeps its earlier contents.
			if (showingTrackInfo && trackInfoView != null)
			{
			TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
			if (titleView != null)
			{
				// An empty title falls back to track_has_no_title. Each section below shows its
				// heading, line and text only when its value is non-empty.
				if (trackInfoTitle != null && trackInfoTitle.length() > 0)
				{
					titleView.setText(trackInfoTitle);
				}
				else
				{
					titleView.setText(getString(R.string.track_has_no_title));
				}
			}
			
			// ID3 tags:
			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
			View artistLine = trackInfoView.findViewById(R.id.artist_line);
			TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
			if (trackInfoArtist != null && trackInfoArtist.length() > 0)
			{
				if (artistHeading != null)
				{
					artistHeading.setVisibility(View.VISIBLE);
				}
				if (artistLine != null)
				{
					artistLine.setVisibility(View.VISIBLE);
				}
				if (artistText != null)
				{
					artistText.setText(trackInfoArtist);
					artistText.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (artistHeading != null)
				{
					artistHeading.setVisibility(View.GONE);
				}
				if (artistLine != null)
				{
					artistLine.setVisibility(View.GONE);
				}
				if (artistText != null)
				{
					artistText.setVisibility(View.GONE);
				}
			}
			
			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
			View albumLine = trackInfoView.findViewById(R.id.album_line);
			TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
			{
				if (albumHeading != null)
				{
					albumHeading.setVisibility(View.VISIBLE);
				}
				if (albumLine != null)
				{
					albumLine.setVisibility(View.VISIBLE);
				}
				if (albumText != null)
				{
					albumText.setText(trackInfoAlbum);
					albumText.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (albumHeading != null)
				{
					albumHeading.setVisibility(View.GONE);
				}
				if (albumLine != null)
				{
					albumLine.setVisibility(View.GONE);
				}
				if (albumText != null)
				{
					albumText.setVisibility(View.GONE);
				}
			}
			
			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
			View yearLine = trackInfoView.findViewById(R.id.year_line);
			TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0)
			{
				if (yearHeading != null)
				{
					yearHeading.setVisibility(View.VISIBLE);
				}
				if (yearLine != null)
				{
					yearLine.setVisibility(View.VISIBLE);
				}
				if (yearText != null)
				{
					yearText.setText(trackInfoYear);
					yearText.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (yearHeading != null)
				{
					yearHeading.setVisibility(View.GONE);
				}
				if (yearLine != null)
				{
					yearLine.setVisibility(View.GONE);
				}
				if (yearText != null)
				{
					yearText.setVisibility(View.GONE);
				}
			}
			
			// ShoutCAST metadata, if any:
			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
			TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
			{
				if (shoutcastHeading != null)
				{
					shoutcastHeading.setVisibility(View.VISIBLE);
				}
				if (shoutcastLine != null)
				{
					shoutcastLine.setVisibility(View.VISIBLE);
				}
				if (shoutcastText != null)
				{
					shoutcastText.setText(trackInfoShoutcast);
					shoutcastText.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (shoutcastHeading != null)
				{
					shoutcastHeading.setVisibility(View.GONE);
				}
				if (shoutcastLine != null)
				{
					shoutcastLine.setVisibility(View.GONE);
				}
				if (shoutcastText != null)
				{
					shoutcastText.setVisibility(View.GONE);
				}
			}
			
			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
			TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0)
			{
				if (descriptionHeading != null)
				{
					descriptionHeading.setVisibility(View.VISIBLE);
				}
				if (descriptionLine != null)
				{
					descriptionLine.setVisibility(View.VISIBLE);
				}
				if (descriptionText != null)
				{
					descriptionText.setText(trackInfoDescription);
					descriptionText.setVisibility(View.VISIBLE);
					
					ScrollView svc = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					if (svc != null)
					{
						// Posted to the scroll view so it runs after the current message, once the
						// new description text is in place.
						svc.post(new ScrollToEndTask(this, svc));
					}
				}
			}
			else
			{
				if (descriptionHeading != null)
				{
					descriptionHeading.setVisibility(View.GONE);
				}
				if (descriptionLine != null)
				{
					descriptionLine.setVisibility(View.GONE);
				}
				if (descriptionText != null)
				{
					descriptionText.setVisibility(View.GONE);
				}
			}
			
			}
		}
		else if (id == PROGRESS_DIALOG)
		{
			// Picks one loader: a live stream fetches stream metadata unless its URI failed last
			// time, a bundled asset is read from its file descriptor, and anything else goes to
			// StreamInfoTask with its URI.
			final AudioItem trackItem = pendingTrackItem;
			if (trackItem != null)
			{
				if (trackItem.getSource().isLiveStream())
				{
					// Live stream, load its stream metadata unless it failed the same way before:
					if (isNewErrorHtml(trackItem.getUri()))
					{
						pendingTrackItem = trackItem;
						ItemTrackListener listener = new ItemTrackListener(this, trackItem);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						infoLoadTask = task;
						String	uri = trackItem.getUri();
						task.execute(uri);
					}
					else
					{
						// A URI that failed last time is not refetched; the empty marker is
						// posted, so the dialog shows only the title.
						postTrackInfo(trackItem, LoadedTrack.empty());
					}
				}
				else
				{
					pendingTrackItem = trackItem;
					TrackInfoHandler infoHandler = new TrackInfoHandler(this, trackItem);
					if (trackItem.isAsset())
					{
						// Read the info from the bundled asset:
						MetadataLoadTask task = new MetadataLoadTask(infoHandler);
						infoLoadTask = task;
						try
						{
							String	fargs = trackItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder))
							{
								// Example: folder "music" and URI "track1.mp3" open the asset
								// "music/track1.mp3"; a null or empty folder leaves the URI as it
								// is.
								fargs = folder + "/" + fargs;
							}
							task.execute(getAssets().openFd(fargs));
						}
						catch (IOException e)
						{
							// Failure to open the asset clears the pending state and reports
							// through IoErrorReporter on the UI thread.
							e.printStackTrace();
							infoLoadTask = null;
							pendingTrackItem = null;
							if (uiHandler != null)
							{
								uiHandler.post(new IoErrorReporter(this, trackItem));
							}
						}
					}
					else
					{
						StreamInfoTask task3 = new StreamInfoTask(infoHandler);
						infoLoadTask = task3;
						String	fargs = trackItem.getUri();
						task3.execute(fargs);
					}
				}
			}
			else
			{
				if (uiHandler != null)
				{
					// With no pending item, MissingItemReporter is posted instead of starting a
					// load.
					uiHandler.post(new MissingItemReporter(this));
				}
			}
		}
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null)
		{
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null)
			{
				// The checked radio item follows the preferences, not the playlist object.
				MenuItem modeItem = subMenu.findItem(
					getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (modeItem != null)
				{
					modeItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null)
		{
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null)
			{
				int repeatItemId = 0;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode)
				{
				case OFF:
					repeatItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatItemId = R.id.repeat_mode_all;
					break;
				default:
					repeatItemId = R.id.repeat_mode_off;
					break;
				}
				MenuItem modeItem = subMenu.findItem(repeatItemId);
				if (modeItem != null)
				{
					modeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			LifecycleHelper.onRestart();
			// Only an expandable playlist checks the manager's status: EXPANDED runs a fresh
			// expansion, SAVED reloads a copy up to a day old, and any other status does nothing.
			PlaylistStatus status = Audio137717_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				requestPlaylistLoad(1000L * 60 * 60 * 24);
			}
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			// Applied once, then cleared so a later resume does not jump back to it.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}


	@Override
	public Object onRetainNonConfigurationInstance()
	{
		configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}


	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The list's state is captured here and restored in onResume after recreation.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null)
		{
			// GettingTrackInfo is written only while a load is pending, so onCreate reads null
			// otherwise.
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastErrorHtml);
		// If showing dialog, show it again when we can put up any dialog:
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo)
		{
			if (trackInfoView != null)
			{
				View view = trackInfoView.findViewById(R.id.scrollview);
				if (view != null)
				{
					// Save how far the user has scrolled:
					trackInfoScrollY = view.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", refreshSpinnerPending);
		
		outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
		
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}
	
	
	@Override
	protected void onStart()
	{
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		
		// The stream type is read again on each start, so a change made elsewhere is picked up.
		sourceType = PodcastPreferences.getStreamType(this);
		
		// Guards against a second bind while one is pending or complete; onStop resets both flags.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("com.CyleRia.Elissa.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Note that we do not keep receivers across our stop/start cycle.
		if (audioReceiver == null)
		{
			// All three receivers are registered on every start and unregistered on every stop, so
			// no broadcast reaches a stopped activity.
			IntentFilter iFilter = new IntentFilter("com.CyleRia.Elissa.broadcast.STATE_CHANGED");
			iFilter.addAction("com.CyleRia.Elissa.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iFilter.addAction("com.CyleRia.Elissa.broadcast.POSITION_CHANGED");
			iFilter.addAction("com.CyleRia.Elissa.broadcast.TRACK_CHANGED");
			iFilter.addAction("com.CyleRia.Elissa.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio137717$AudioServiceReceiver(this);
			if (audioReceiver != null)
			{
				registerReceiver(audioReceiver, iFilter);
			}
		}
		
		if (ringtoneReceiver == null)
		{
			IntentFilter iFilter = new IntentFilter("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_SET");
			iFilter.addAction("com.CyleRia.Elissa.SetRingtoneService.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio137717$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, iFilter);
			}
		}
		
		if (playlistReceiver == null)
		{
			IntentFilter iFilter = new IntentFilter("com.CyleRia.Elissa.Audio137717.PlaylistManager.broadcast.PLAYLIST_LOADED");
			iFilter.addAction("com.CyleRia.Elissa.Audio137717.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			iFilter.addAction("com.CyleRia.Elissa.Audio137717.PlaylistManager.broadcast.PLAYLIST_SAVED");
			iFilter.addAction("com.CyleRia.Elissa.Audio137717.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			iFilter.addAction("com.CyleRia.Elissa.Audio137717.PlaylistManager.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio137717$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, iFilter);
			}
		}
		
		// Runs last, once the receivers are registered, so the controls reflect the service as the
		// activity becomes visible.
		updateSeekBar();
	}
	
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		if (playlistExpandable)
		{
			// The playlist is not saved while the manager is saving or expanding, so no SAVE
			// request is queued over running work.
			if (!Audio137717_PlaylistManager.isSavingOrExpanding(this))
			{
				savePlaylist();
			}
		}
		
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		if (serviceBound || bindRequested)
		{
			// Unbinds even when only a bind request is outstanding, then clears both flags so the
			// next onStart binds again.
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		
        if (audioReceiver != null)
        {
			unregisterReceiver(audioReceiver);
        	audioReceiver = null;
        }
        
        if (ringtoneReceiver != null)
        {
        	unregisterReceiver(ringtoneReceiver);
        	ringtoneReceiver = null;
        }
        
        if (playlistReceiver != null)
        {
        	unregisterReceiver(playlistReceiver);
        	playlistReceiver = null;
        }
		
		// Both views are set to null so they are looked up again after a restart.
		trackTitleView = null;
		
		seekBar = null;
		
		// Hiding the spinner also clears the pending flag, so a restart does not show it again
		// without a new request.
		hideRefreshSpinner();
		
		LifecycleHelper.onStop(this);
	}
	
	
	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}
	
}
