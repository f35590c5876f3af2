/*
 * A list screen for one audio playlist that builds or loads the playlist, shows it, and drives a
 * bound AudioService by sending it play, pause, stop, previous and next intents. The seek bar,
 * time labels, play/pause buttons and shuffle/repeat indicators mirror the service's state.
 * Expandable playlists go through Audio137716_PlaylistManager, whose results arrive on
 * PlaylistManagerReceiver, while playback updates arrive on AudioServiceReceiver; both are
 * registered in onStart and removed in onStop. Those receivers and helper callbacks reach into the
 * package-visible fields, so audioService, playlist, seekBar, progressTimer and statusText are
 * shared state. Shuffle and repeat modes persist in shared preferences and override each
 * playlist's own values.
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

public class Audio137716 extends SherlockListActivity implements View.OnClickListener {
	static private boolean isFirstLaunch = true;
	static private HomeAsUpChecker themeHelper = new HomeAsUpChecker();
	
	private View trackInfoView;
	private TextView trackTitleView,totalTimeView;
	/**
	 * Shared with AudioServiceReceiver, which makes it visible again after blinking stops;
	 * setCurrentTime looks it up lazily.
	 */
	TextView currentTimeView;

	private CacheSyncTask metadataTask;
	private Parcelable listState;
	private MenuItem refreshItem;
	private ImageView backgroundImage;
	private ImageButton playButton,pauseButton;
	/**
	 * needRefreshAction decides whether onCreateOptionsMenu keeps the refresh item.
	 * playlistExpandable marks a playlist handled by the manager rather than built from fixed
	 * arrays. Both survive restarts through the saved instance state.
	 */
	private boolean needRefreshAction,
		playlistExpandable,
		showShareAction = true,
		retainingConfig;
	/**
	 * listOffset is added to list row positions to get playlist indices. lastRotation holds the
	 * display rotation captured in onCreate.
	 */
	private int listOffset,
		lastRotation = -1;
	/**
	 * Scroll offset of the track-info dialog, saved in onSaveInstanceState and read back in
	 * onCreate.
	 */
	int trackInfoScrollY;
	private Audio137716$SetRingtoneReceiver setRingtoneReceiver;
	private Audio137716$PlaylistManagerReceiver playlistManagerReceiver;
	private ServiceConnection serviceConnection,playlistServiceConnection;
	 
	
	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper.
	 */
	int themeStyle=-1;
	/**
	 * needsSync asks refreshListAdapter for a one-shot playback start. serviceBound and
	 * bindRequested together keep onStart from binding twice and let onStop unbind only when a
	 * bind was made or requested.
	 */
	boolean showingTrackInfo,needsSync=false,serviceBound=false,playlistLoading=false;
	private boolean bindRequested=false;
	/**
	 * Each flag gates one context-menu action; all start enabled.
	 */
	private boolean ringtoneEnabled=true,notificationEnabled=true,alarmEnabled=true,shareEnabled=true;
	String trackInfoTitle,trackInfoAlbum,trackInfoArtist,trackInfoYear,trackInfoShoutcast;
	String trackInfoDescription,statusText;
	/**
	 * hasNewHtml compares a live item's URI against this value. It is volatile so a write from
	 * another thread is seen by the main thread.
	 */
	volatile String lastPageHtml;
	/**
	 * Item whose info the track-info dialog is fetching. It is kept across restarts and cleared
	 * when metadata arrives or the asset load fails.
	 */
	AudioItem pendingTrackItem;
	AudioService audioService;
	private Audio137716$AudioServiceReceiver audioServiceReceiver;
	Playlist playlist;
	PlaylistLoader pendingRequest;
	/**
	 * Set when the spinner is requested before the refresh menu item exists; onCreateOptionsMenu
	 * shows the spinner once the item is created.
	 */
	private boolean startProgressWhenReady;
	boolean audioReady;
	private StreamType audioSource = StreamType.STREAM;
	private Toast toast = null;
	AudioCacheService audioCacheService;
	CancellableTask trackInfoTask;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from task
	 * callbacks run on the main thread.
	 */
	private final Handler mainHandler = new Handler();
	ProgressTimer progressTimer;
	SeekBar seekBar;

	/**
	 * The connections and the blink timer are created before onCreate, so onStart can bind with
	 * serviceConnection immediately.
	 */
	public Audio137716() {
		serviceConnection = new PlaybackConnection(this);
		playlistServiceConnection = new CacheConnection2(this);
		progressTimer=new ProgressTimer(new BlinkRunnable4(this));
	}
	
	
	
	/**
	 * updatePlaybackUi posts this on the seek bar one second later while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater4(this);
	
	/**
	 * Builds the listening-to text: the title, then any available album, artist and year in
	 * parentheses, then the URI when the item allows sharing it. Example: title "Song", empty
	 * album, artist "Band", year "1999" gives "Song (Band, 1999)". Without a title, the URI alone
	 * is used. A null item, or one with an empty title and URI, gives the listening-to format
	 * applied to an empty string.
	 */
	private String nowPlayingText(AudioItem track) {
		String titleInfo = "";
		boolean hasAlbum,hasArtist,hasYear;
		
		String title = track != null ? track.getTitle() : null;
		if (title != null && title.length() > 0) {
			String album = track.getAlbum(),
					artist = track.getArtist(),
					year = track.getYear();
			hasAlbum = album != null && album.length() > 0;
			hasArtist = artist != null && artist.length() > 0;
			hasYear = year != null && year.length() > 0;
			titleInfo = title;
			if (hasAlbum || hasArtist || hasYear) {
                titleInfo += " (";
                if (hasAlbum) {
                    titleInfo += album;
                    if (hasArtist)
                        titleInfo += ", " + artist;
                    if (hasYear)
                        titleInfo += ", " + year;
                }
                else if (hasArtist) {
                    titleInfo += artist;
                    if (hasYear)
                        titleInfo += ", " + year;
                }
                else if (hasYear) {
                    titleInfo += year;
                }
                titleInfo += ")";
                }
			// URI sharing is only considered for titled items; untitled items already show their
			// URI.
			if (track.shouldShareUri()) {
			    if (titleInfo.length() > 0)
			    	titleInfo += " ";
				titleInfo += track.getUri();
				
			}
		}
		else {
			title = track != null ? track.getUri() : null;
			if (title != null && title.length() > 0)
                titleInfo = track.getUri();
		}
		
		return getString(R.string.listening_to, titleInfo);
	}

	/**
	 * Checks in order that external storage is mounted, that a playlist exists, that the position
	 * is valid and that the item is not a live stream, then starts SetRingtoneService with the
	 * item, the playlist folder and the type. Each failed check shows its own toast. The ringtone
	 * type is refused on devices without telephony, while notification and alarm sounds are still
	 * allowed. The storage and live-stream toasts call getRingtoneTypeName, which throws for any
	 * other type value.
	 */
	private void setAsRingtone(int position,int which) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				
				if (item != null) {
					if (!item.getSource().isLiveStream()) {
						if (hasPhoneFeature() || which != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							
							intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_TYPE", which);
							
							startService(intent);
						}
						else
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Toast.makeText(this,
							getString(
								R.string.unable_to_set_live_stream,
								getRingtoneTypeName(which)),
							Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
			Toast.makeText(this,
				getString(
					R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(which)),
				Toast.LENGTH_LONG).show();
	}

    /**
     * Asks the playlist manager to load the saved JSON playlist, with maxAge sent as the maximum
     * age in milliseconds. onCreate passes 0 when the track-info dialog was showing or a
     * track-info fetch was pending.
     */
    private void loadPlaylist(long maxAge) {

 	   	Intent intent = new Intent(
			"com.CyleRia.Elissa.Audio137716.PlaylistManager.action.LOAD",
			null, this, Audio137716_PlaylistManager.class);
		
		intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", "Audio137716_playlist.json");
		intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				  
		startService(intent);
    }
    
    /**
     * Creates the adapter on the first call; later calls swap the current playlist into the
     * existing adapter. It then restores the saved list position from the activity preferences,
     * defaulting to row 0 at offset 0. Nothing happens when listView is null.
     */
    void refreshListAdapter(ListView listView) {
    	if (listView != null) {
	        PlaylistAdapter adapter;
	        
	        if (getListAdapter() == null) {
		        adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio137716);
		        
		        setListAdapter(adapter);
	        }
	        else {
	        	adapter = (PlaylistAdapter)getListAdapter();
		        if (adapter != null)
		        	adapter.setPlaylist(playlist);
	        }
	        
	        SharedPreferences settings = getPreferences(MODE_PRIVATE);
	        
            if (settings != null) {
            	int pos = settings.getInt("listIndex", 0),
            		top = settings.getInt("listTop", 0);
            	
                getListView().setSelectionFromTop(pos, top);
            }
            
            // One-shot sync. The flag is cleared after use so later refreshes do not restart
            // playback. Track 0 starts when the service is stopped, or when it is paused on a
            // different playlist.
            if (needsSync && playlist != null && audioService != null) {
        		boolean needStart = false,
        			servicePlaylistIsOurs = playlist.isSamePlaylist(audioService.getPlaylist());

        		if (audioService.isStopped())
        			needStart = true;
        		else if (audioService.isPaused())
        			needStart = !servicePlaylistIsOurs;
        		
        		if (needStart)
        			playTrack(0);
        		
        		needsSync = false;
            }
    	}
    }
    
    // Fills the track info fields from the item and, if there is any, its stream metadata.
    void setTrackInfo(AudioItem item, LoadedTrack metadata) {
    	// LoadedTrack.empty() is compared by identity, so only that shared instance counts as no
    	// metadata. The item must not be null.
    	if (metadata != null && metadata != LoadedTrack.empty()) {
    		String newline = System.getProperty("line.separator");
    		
    		// Example: item title "Radio" and song title "Tune" give "Radio", two line separators,
    		// then "Tune".
    		if (metadata.getSongTitle().length() > 0)
    			trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
    		else
    			trackInfoTitle = item.getTitle();
    		
    		// A status of 0 reads as offline and any other value as online. Listener counts, peak,
    		// maximum and bitrate each follow on their own line.
    		trackInfoShoutcast = new StringBuilder()
    			.append(metadata.getStatus() != 0 ?
    				getString(R.string.metadata_status_online) :
    				getString(R.string.metadata_status_offline))
    			.append(newline)
    			.append(getString(R.string.metadata_current_listeners,
    				Integer.valueOf(metadata.getCurrentListeners()),
    				Integer.valueOf(metadata.getUniqueListeners())))
    			.append(newline)
    			.append(getString(R.string.metadata_peak_listeners,
    				Integer.valueOf(metadata.getPeakListeners())))
    			.append(newline)
    			.append(getString(R.string.metadata_max_listeners,
    				Integer.valueOf(metadata.getMaxListeners())))
    			.append(newline)
    			.append(getString(R.string.metadata_bitrate,
    				Integer.valueOf(metadata.getBitrate())))
    			.toString();
    	}
    	else {
    		trackInfoTitle = item.getTitle();
    		trackInfoShoutcast = "";
    	}
    	// Artist, album and year are always cleared, so onPrepareDialog hides those rows.
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	trackInfoDescription = item.getDescription();
    }
    
    /**
     * Clears the task and the pending item at once, then defers the dialog update to the main
     * handler so it runs on the main thread whatever thread calls this.
     */
    void showMetadata(AudioItem item, LoadedTrack metadata) {
		trackInfoTask = null;
		pendingTrackItem = null;
		if (mainHandler != null)
    		mainHandler.post(new PrepareTrackRunnableAlt(this, item, metadata));
    }
	
	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIndicator(PlaylistMode newState) {
        ImageView imgIndicator = (ImageView)findViewById(R.id.indicator_shuffle);

        if (imgIndicator != null) {
			switch (newState) {
			case SEQUENTIAL:
		        imgIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
		        imgIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
		        imgIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
        }
    }
	
    /**
     * Applies the mode to the local playlist and to the service's playlist, stores it under
     * PLAYLIST_MODE, and shows the optional toast. Switching to SHUFFLE reshuffles the local list.
     * The service list is shuffled only when there is no local playlist or its order differs from
     * the local one after that shuffle.
     */
    private void setPlaylistMode(PlaylistMode newState,String toast) {
    	if (playlist != null) {
    		playlist.setPlaylistMode(newState);
    		if (newState == PlaylistMode.SHUFFLE)
    			playlist.shuffle();
    	}
    	Playlist servicePlaylist;
    	
    	if (audioService != null && (servicePlaylist = audioService.getPlaylist()) != null) {
    		servicePlaylist.setPlaylistMode(newState);
    		if (newState == PlaylistMode.SHUFFLE &&
    			(playlist == null || !servicePlaylist.hasSameOrder(playlist)
    			)) {
    			servicePlaylist.shuffle();
    		}
    	}
    	updateShuffleIndicator(newState);
    	
    	SharedPreferences sharedPrefs = getSharedPreferences(
    		"com.CyleRia.Elissa.AudioActivity",
    		MODE_PRIVATE);
    	
    	if (sharedPrefs != null) {
    		SharedPreferences.Editor edit = sharedPrefs.edit();
    		
    		if (edit != null) {
    			// The enum name is stored so getPlaylistMode can rebuild the mode with valueOf.
    			edit.putString("PLAYLIST_MODE", newState.name());
    			edit.commit();
    		}
    	}
    	
    	if (toast != null && toast.length() > 0)
    		showToast(toast);
    }
		
	/**
	 * Maps each repeat mode to its icon; any other value shows repeat off.
	 */
	void updateRepeatIndicator(RepeatMode newState) {
        ImageView imgIndicator = (ImageView)findViewById(R.id.indicator_repeat);

        if (imgIndicator != null) {
			switch (newState) {
			case OFF:
		        imgIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
		        imgIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
		        imgIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
		        imgIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
        }
    }
	
    /**
     * Sets the mode on the service and on the local playlist separately, so either one may be
     * missing, then stores it under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode newState,String toast) {
    	if (audioService != null)
    		audioService.setRepeatMode(newState);
    	if (playlist != null)
    		playlist.setRepeatMode(newState);
    		
    	updateRepeatIndicator(newState);
    	
    	SharedPreferences sharedPrefs = getSharedPreferences(
    		"com.CyleRia.Elissa.AudioActivity",
    		MODE_PRIVATE);
    	
    	if (sharedPrefs != null) {
    		SharedPreferences.Editor edit = sharedPrefs.edit();
    		
    		if (edit != null) {
    			edit.putString("REPEAT_MODE", newState.name());
    			edit.commit();
    		}
    	}
    	
    	if (toast != null && toast.length() > 0)
    		showToast(toast);
	}

    /**
     * The pause button shows only when playing is true and the service is playing this screen's
     * playlist; otherwise the play button shows. Example: playing=true while the service plays
     * another playlist still shows play. Both buttons are looked up lazily and cached.
     */
    void updatePlayPauseButtons(boolean playing) {
    	boolean activeTrack = playing && isPlayingPlaylist();
    	
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        
        if (playButton != null) {
        	if (activeTrack) {
        		playButton.setVisibility(View.GONE);
            } else {
        		playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        
        if (pauseButton != null) {
        	if (activeTrack) {
        		pauseButton.setVisibility(View.VISIBLE);
            } else {
        		pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and the file at the cache
     * path for that URI exists.
     */
    boolean isCached(String uri) {
    	return audioCacheService != null && uri != null && uri.length() > 0 &&
    		new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Null never counts as new. Any other value differing from lastPageHtml does, including when
     * lastPageHtml is null.
     */
    boolean hasNewHtml(String html) {
    	return html != null && !html.equals(lastPageHtml);
    }
    
    /**
     * Moves the local selection, hands the playlist to the service, and starts the service's play
     * action with the index. If the service is not yet bound it also binds with the same intent;
     * otherwise the UI refreshes at once. The adapter must already be set. When the item or
     * service is null nothing is sent, although the playlist index has already moved.
     */
    void playTrack(int which) {
        Intent intent;
        
        if (playlist != null)
        	playlist.setCurrentIndex(which);
        
        AudioItem item = (AudioItem)getListAdapter().getItem(which);
        
        if (item != null && audioService != null) {
            boolean needStart;
        	
        	audioService.setPlaylist(playlist);
        	audioService.applyPlaylist();
        	audioService.setAutoResume(false);
        	intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        	needStart = serviceBound;
        	intent.putExtra("com.CyleRia.Elissa.extra.TRACK_INDEX", which);

    		startService(intent);
    		
            // Clearing the cached title view makes updatePlaybackUi set the title from the
            // service's now-playing text.
            trackTitleView = null;
    
            if (!needStart) {
        		bindRequested = true;
            	bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            }
            else {
            	updatePlaybackUi();
            }
        }
    }
    
    // Hands the new playlist to the service, keeping the service's current track where it can be found.
    void syncServicePlaylist(Playlist newPlaylist) {
    	if (audioService != null && newPlaylist != null) {
    		Playlist servicePlaylist = audioService.getPlaylist();
    		
    		// Without a service playlist, the new one is handed over directly and no index or
    		// state is copied.
    		if (servicePlaylist != null) {
    			Playlist.checkState();
    			// Compares against the screen's current playlist field, not newPlaylist; when they
    			// are identical the index search is skipped.
    			if (!servicePlaylist.isIdentical(playlist)) {
    				// A service playing a different playlist is left untouched.
    				if (!servicePlaylist.isSamePlaylist(newPlaylist))
    					return;
    				
    				int oldIndex = servicePlaylist.getCurrentIndex();
    				
    				// The service's stored index is used only if it still points at the item the
    				// service is playing; otherwise that item is searched for in newPlaylist,
    				// first as an item and then by URI. Example: the service's item at index 3 no
    				// longer matches the playing "b.mp3", which sits at index 1 in newPlaylist, so
    				// newPlaylist moves to 1. An index that stays -1 or out of range leaves
    				// newPlaylist's index as it was.
    				if (oldIndex == -1 ||
    					!AudioItem.isSameItem(servicePlaylist.getItem(oldIndex), audioService.getCurrentItem())) {
    					AudioItem item = audioService.getCurrentItem();
    					
    					if (item != null) {
    						oldIndex = newPlaylist.indexOf(item);
    						if (oldIndex == -1)
    							oldIndex = newPlaylist.indexOfUri(item.getUri());
    					}
    					else
    						oldIndex = -1;
    				}
    				if (newPlaylist.isValidIndex(oldIndex))
    					newPlaylist.setCurrentIndex(oldIndex);
    			}
    			// The service's player state is copied so the new list shows the current play
    			// state.
    			newPlaylist.setPlayerState(audioService.getState());
    		}
    		audioService.setPlaylist(newPlaylist);
    		audioService.applyPlaylist();
    	}
    }
    
  	/**
  	 * Keeps one Toast and updates its text, so repeated calls reuse one toast; null or empty text
  	 * shows nothing.
  	 */
  	private void showToast(String text) {
  		if (text != null && text.length() > 0) {
  			if (toast == null)
  				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
  			if (toast != null) {
  				toast.setText(text);
  				toast.show();
  			}
  		}
  	}
  	
  	/**
  	 * Throws IllegalArgumentException for any type other than alarm, notification or ringtone.
  	 */
  	private String getRingtoneTypeName(int type) {
  		String actionName = null;
  		
  		switch (type) {
  		case RingtoneManager.TYPE_ALARM:
  			actionName = getString(R.string.alarm_sound);
  			break;
  		case RingtoneManager.TYPE_NOTIFICATION:
  			actionName = getString(R.string.notification_sound);
  			break;
  		case RingtoneManager.TYPE_RINGTONE:
  			actionName = getString(R.string.ringtone);
  			break;
  		default:
  			throw new IllegalArgumentException("Invalid type: " + type);
  		}
  		
  		return actionName;
  	}
  	
   	/**
   	 * Looks up and caches the view lazily; when the layout lacks it, nothing happens.
   	 */
   	private void setTotalTime(String text) {
    	if (totalTimeView == null) {
    		totalTimeView = (TextView)findViewById(R.id.time_total);
    	}
    	
    	if (totalTimeView != null) {
    		totalTimeView.setText(text);
    	}
    }
    
   	/**
   	 * Looks up and caches the view lazily; AudioServiceReceiver also reads the cached field.
   	 */
   	final void setCurrentTime(String text) {
    	if (currentTimeView == null) {
    		currentTimeView = (TextView)findViewById(R.id.time_current);
    	}
    	
    	if (currentTimeView != null) {
    		currentTimeView.setText(text);
    	}
    }
   	
  	/**
  	 * Builds a playlist without tracks using the stored modes, makes it the manager's current
  	 * playlist, and asks the manager to fill it from the track resource arrays and save it
  	 * afterwards, showing the refresh spinner meanwhile. If the builder returns null, the user is
  	 * told and the list refreshes with the existing playlist.
  	 */
  	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.CyleRia.Elissa.Audio137716.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio137716_PlaylistManager.class);
		Playlist newPl = new PlaylistBuilder(this)
		.setName("Audio137716/playlist_597898_499528_" + "137716")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setOwnerClass(getClass().getName())
		.build()
		 ;
		
		if (newPl != null) {
			Audio137716_PlaylistManager.setCurrentPlaylist(newPl);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio137716_track_files);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio137716_track_titles);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio137716_track_descriptions);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio137716_track_types);
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", "Audio137716_playlist.json");
			intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
					
			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
    }
  	
  	/**
  	 * statusText is updated even when the view is missing, because the receivers compare it with
  	 * the no-track string.
  	 */
  	final void setTrackTitle(String title) {
  		statusText = title;
  		
    	if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}

  		if (trackTitleView != null) {
  			trackTitleView.setText(title);
  	    }
    }
  	
	/**
	 * Preferences take priority. When getSharedPreferences returns an object, the stored name is
	 * used, or OFF when none is stored, so the playlist and service fallbacks apply only when it
	 * returns null. valueOf throws if a stored name is not a RepeatMode constant.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode value = null;
    	SharedPreferences sharedPrefs = getSharedPreferences(
    			"com.CyleRia.Elissa.AudioActivity",
			    MODE_PRIVATE);
    	
    	if (sharedPrefs != null) {
    		value = RepeatMode.valueOf(sharedPrefs.getString(
    			"REPEAT_MODE",
    			RepeatMode.OFF.name()));
    	}
    	if (value == null) {
    		if (playlist != null)
    			value = playlist.getRepeatMode();
    		else if (audioService != null)
    			value = audioService.getRepeatMode();
    		else
    			value = RepeatMode.OFF;
    	}
    	
		return value;
    }

	/**
	 * Same priority as getRepeatMode: the stored name, or SEQUENTIAL when none is stored; the
	 * fallbacks apply only when no preferences object is returned.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode value = null;
    	SharedPreferences sharedPrefs = getSharedPreferences(
			"com.CyleRia.Elissa.AudioActivity",
			MODE_PRIVATE);
    	
    	if (sharedPrefs != null) {
    		value = PlaylistMode.valueOf(sharedPrefs.getString(
    			"PLAYLIST_MODE",
    			PlaylistMode.SEQUENTIAL.name()));
    	}
    	if (value == null) {
    		if (playlist != null)
    			value = playlist.getPlaylistMode();
    		else if (audioService != null)
    			value = audioService.getPlaylistMode();
    		else
    			value = PlaylistMode.SEQUENTIAL;
    	}
    	
		return value;
    }
  	
    /**
     * Saves the first visible row and its pixel offset, which refreshListAdapter restores with
     * setSelectionFromTop; with no rows visible the offset is 0. When a playlist exists, the
     * player state and current track are stored too.
     */
    private void saveListPosition() {
		int top, idx = getListView().getFirstVisiblePosition();
		View listChild = getListView().getChildAt(0);
		
		top = listChild == null ? 0 : listChild.getTop();
		
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);

        if (preferences != null) {
        	SharedPreferences.Editor editor = preferences.edit();
            
            if (editor != null) {
            	editor.putInt("listIndex", idx);
            	editor.putInt("listTop", top);
            	if (playlist != null) {
            		editor.putString("playerState", playlist.getPlayerState().name());
            		editor.putInt("currentTrack", playlist.getCurrentIndex());
            	}
            	editor.commit();
            }
        }
    }

	/**
	 * True only when a service is bound and its playlist is the same playlist as this screen's.
	 * Button state, receivers and the seek bar all depend on it.
	 */
	final boolean isPlayingPlaylist() {
		boolean result = audioService != null && playlist != null	&& playlist.isSamePlaylist(audioService.getPlaylist());
			
		return result;
	}
	
 	/**
 	 * A missing telephony service counts as having a phone; only PHONE_TYPE_NONE counts as having
 	 * none.
 	 */
 	private boolean hasPhoneFeature() {
 		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
 		
 		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
 	}
 	
    /**
     * Builds a plain-text send intent. When the service has a track, the text is the service's
     * now-playing text (skipped if it is the no-track placeholder), followed by the item's URI
     * when it may be shared. Otherwise the text comes from this playlist's current item. In both
     * cases, empty text falls back to listening-to with the app name.
     */
    private Intent createShareIntent() {
   		Intent intent;

    	if(audioService != null && audioService.hasTrack()) {
    		String text = "";
    		String currentTitle = audioService.getNowPlayingText();
    		
    		boolean hasTitle = currentTitle != null && currentTitle.length() > 0;
	
			if (hasTitle && !currentTitle.equals(getString(R.string.no_track)))
				text += getString(R.string.listening_to, currentTitle);
    		
   			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
			    if (text.length() > 0)
			    	text += " ";
				text += item.getUri();
				
			}
	   		
	   		intent = new Intent(android.content.Intent.ACTION_SEND);
	   		
	   		if (text.length() == 0) {
	   			text = getString(
	   				R.string.listening_to,
	   				ActionBarHelper.getAppName(this, themeStyle));
	   		}
	   		intent.setType("text/plain");
    		intent.putExtra(Intent.EXTRA_TEXT, text);
    	}
    	else {
    		String text = "";

    		if (playlist != null && playlist.getCurrentIndex() != -1) {
    			text = nowPlayingText(playlist.getCurrentItem());
       		}
    		
    		if (text.length() == 0) {
	   			text = getString(
  	   				R.string.listening_to,
   					ActionBarHelper.getAppName(this, themeStyle));
    		}
    		
    		intent = new Intent(android.content.Intent.ACTION_SEND);
    		intent.setType("text/plain");
    		intent.putExtra(Intent.EXTRA_TEXT, text);
    	}
    	
    	return intent;
    }
    
	/**
	 * Before the menu exists refreshItem is null, so the request is stored in
	 * startProgressWhenReady and replayed by onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else
			startProgressWhenReady = true;
	}

	/**
	 * Also clears any pending request, so a later menu creation does not show the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	
    /**
     * Looks up the seek bar on every call because onStop clears the cached one. When the service
     * plays this playlist and has a track, it sets the max to the duration and fills in the
     * position and both times, showing 0:00 when the service returns -1. While playing it posts
     * progressUpdater one second later, then attaches a seek listener and syncs the buttons.
     * Otherwise the seek bar is disabled.
     */
    final void updatePlaybackUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        
        if (seekBar != null) {
        	if (audioService != null && isPlayingPlaylist()) {
        		seekBar.setEnabled(true);
	        	if (audioService.hasTrack()) {
	        		int pos, len = audioService.getDuration();
	        		
	        		seekBar.setMax(len);
	        		// The title is taken from the service only when the cached title view has been
	        		// cleared, for example by playTrack or onStop.
	        		if (trackTitleView == null)
	            		setTrackTitle(audioService.getNowPlayingText());
	        		pos = audioService.getPosition();
	            	if (pos != -1) {
	            		seekBar.setProgress(pos);
	    				setCurrentTime(TimeFormatter.format(pos));
	            	}
	            	else {
	            		seekBar.setProgress(0);
	                	setCurrentTime("0:00");
	            	}
	            	
	            	len = audioService.getDuration();
	    			if (len != -1)
	    				setTotalTime(TimeFormatter.format(len));
	    			else
	    				setTotalTime("0:00");

	    			if (audioService.isPlaying()) {
	                	seekBar.postDelayed(progressUpdater, 1000);
	            	}
	        	}
	        	else
	        		seekBar.setProgress(0);

	            seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerAlt(this));
	
	            updatePlayPauseButtons(audioService.isPlaying());
        	}
        	else {
        		seekBar.setEnabled(false);
        	}
        }
    }

    /**
     * The intent carries only the file name, so the playlist itself goes through the manager's
     * current-playlist slot, set before the service starts.
     */
    final void savePlaylist() {
	   	Intent intent = new Intent(
			"com.CyleRia.Elissa.Audio137716.PlaylistManager.action.SAVE",
			null, this, Audio137716_PlaylistManager.class);

		intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", "Audio137716_playlist.json");
		Audio137716_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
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
	 * Play hands the playlist to the service and plays its current index, or 0 without a playlist;
	 * pause and stop just send their actions. Previous and next go through the service only while
	 * it plays this playlist; otherwise they move the local selection and redraw the list. Shuffle
	 * toggles between its two modes, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
				    audioService.applyPlaylist();

			    	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			    	
			    	intent.putExtra("com.CyleRia.Elissa.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
					
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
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
	            if (isPlayingPlaylist()) {
	            	Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
	            	
					startService(intent);
	            }
	            else                	
	            	if (playlist != null) {
	            		playlist.moveToPrevious();
	            		BaseAdapter adapter = (BaseAdapter)getListAdapter();

	            		if (adapter != null)
	            			adapter.notifyDataSetChanged();
	            	}
	            	else
	            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        } else if (id == R.id.next) {
	            if (isPlayingPlaylist()) {
	            	Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
	            	
					startService(intent);
	            }
	            else                	
	            	if (playlist != null) {
	            		playlist.moveToNext(AdvanceReason.MANUAL);
	            		BaseAdapter adapter = (BaseAdapter)getListAdapter();

	            		if (adapter != null)
	            			adapter.notifyDataSetChanged();
	            	}
	            	else
	            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        } else if (id == R.id.indicator_shuffle_box) {
	            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
	        		setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	            else
	        		setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	        } else if (id == R.id.indicator_repeat_box) {
	        	switch (getRepeatMode()) {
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
	 * Item ids carry the list row position and group ids pick the action; adding listOffset turns
	 * the row into a playlist index. Example: row 2 with offset 0 targets playlist item 2.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int position = item.getItemId();
		boolean result = false;
		
		// -1 is not a row position, so such items go to the base class.
		if (position == -1)
			return super.onContextItemSelected(item);
		
		position += listOffset;
		
		switch (item.getGroupId()) {
		case 0:
			result = super.onContextItemSelected(item);
			break;
		// Groups 1 to 3 set the item as ringtone, notification or alarm sound when that action is
		// enabled; the event counts as handled either way.
		case 1:
			if (ringtoneEnabled)
				setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
			result = true;
			break;
		case 2:
			if (notificationEnabled)
				setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
			result = true;
			break;
		case 3:
			if (alarmEnabled)
				setAsRingtone(position, RingtoneManager.TYPE_ALARM);
			result = true;
			break;
		// Group 4 shares the selected row's listening-to text instead of the current track's.
		case 4:
			if (shareEnabled) {
		    	String text = null;
		    	Intent intent = null;
		    	AudioItem activeItem = null;
		    	
		        if (playlist != null) {
		        	activeItem = playlist.getItem(position);
		        	
		        	if (activeItem != null) {
			    		text = nowPlayingText(activeItem);
			    	
			    		if (text.length() == 0) {
				   			text = getString(
			  	   				R.string.listening_to,
			   					ActionBarHelper.getAppName(this, themeStyle));
			    		}
			    		
			    		intent = new Intent(android.content.Intent.ACTION_SEND);
			    		intent.setType("text/plain");
			    		intent.putExtra(Intent.EXTRA_TEXT, text);
			    	}
			        else
			        	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		        }
		        else
		        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	
		    	if (intent != null)
		    		startActivity(intent);
			}
			result = true;
			break;
		// Group 6 stores the item and opens dialog 3; onPrepareDialog then starts the metadata
		// fetch for it.
		case 6:
            if (playlist != null) {
            	AudioItem audioItem = playlist.getItem(position);
        		
        		if (audioItem != null) {
        			audioItem.getSource().isLiveStream();
        			
        			pendingTrackItem = audioItem;
        			showDialog(3);
        		}
            }
			result = true;
			break;
		// Groups 11 and 12 download a cacheable, non-live item, with and without autoplay. When no
		// cache service is bound, the download is requested by an intent to AudioCacheService.
		case 11:
            if (playlist != null) {
            	AudioItem audioItem = playlist.getItem(position);
        		
        		if (audioItem != null && 
    				audioItem.isCacheable() &&
    				!audioItem.getSource().isLiveStream()) {
    				if (audioCacheService != null)
    					audioCacheService.download(audioItem.getUri(), false, true);
    				else {
	       				Intent intent = new Intent("com.CyleRia.Elissa.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		
	       				intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", audioItem.getUri());
	       				intent.putExtra("com.CyleRia.Elissa.extra.AUTOPLAY", true);
	    		  
	    				startService(intent);
	    			}
        		}
            }
			result = true;
			break;
		case 12:
            if (playlist != null) {
            	AudioItem audioItem = playlist.getItem(position);
        		
        		if (audioItem != null && 
    				audioItem.isCacheable() &&
    				!audioItem.getSource().isLiveStream()) {
    				if (audioCacheService != null)
    					audioCacheService.download(audioItem.getUri(), false, false);
    				else {
	       				Intent intent = new Intent("com.CyleRia.Elissa.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	       				
	       				intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", audioItem.getUri());
	       				intent.putExtra("com.CyleRia.Elissa.extra.AUTOPLAY", false);
	    		  
	    				startService(intent);
	    			}
        		}
            }
			result = true;
			break;
		// Group 13 cancels a download only through a bound cache service.
		case 13:
	        if (playlist != null && audioCacheService != null) {
	        	AudioItem audioItem = playlist.getItem(position);
	        	
	        	if (audioItem != null)
					audioCacheService.cancelDownload(audioItem.getUri());
	        }
			result = true;
			break;
		// Groups 14 and 15 both play the selected track.
		case 14:
			playTrack(position);
			
			result = true;
			break;
		case 15:
			playTrack(position);
			
			result = true;
			break;
		// Groups 16 and 17 pause or stop only when the row is the current track of the playlist
		// the service is playing.
		case 16:
			if (audioService != null && playlist != null) {
				if (playlist.isSamePlaylist(audioService.getPlaylist())) {
					if (playlist.isCurrentIndex(position)) {
						audioService.applyPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
			        	
						startService(intent);
					}
				}
			} 
			result = true;
			break;
		case 17:
			if (audioService != null && playlist != null) {
				if (playlist.isSamePlaylist(audioService.getPlaylist())) {
					if (playlist.isCurrentIndex(position)) {
						audioService.applyPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			        	
						startService(intent);
					}
				}
			} 
			result = true;
			break;
		// Group 18 restarts a track. The current track of the playing playlist seeks to 0 and its
		// cached progress resets; any other row only has its cached progress reset, which needs
		// the cache service. The list redraws only when something changed.
		case 18:
            if (audioService != null && playlist != null) {
            	boolean needRefresh = false;

            	if (playlist.isSamePlaylist(audioService.getPlaylist())) {
					if (playlist.isCurrentIndex(position)) {
						audioService.applyPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						needRefresh = true;
						
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
						}
					}
					else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
							needRefresh = true;
						}
					}
            	}
            	else {
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(position), 0);
						needRefresh = true;
					}
           		}
            	if (needRefresh) {
             		BaseAdapter adapter = (BaseAdapter)getListAdapter();
        		
            		if (adapter != null)
    					adapter.notifyDataSetChanged();
            	}
            }
			result = true;
			break;
		// Group 19 deletes the cached file, either directly or by an intent when the cache service
		// is not bound.
		case 19:
            if (playlist != null) {
            	AudioItem audioItem = playlist.getItem(position);
        		
        		if (audioItem != null) {
        			if (audioCacheService != null)
        				audioCacheService.deleteCached(audioItem.getUri());
        			else {
       	    			Intent intent = new Intent("com.CyleRia.Elissa.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				
       	    			intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", audioItem.getUri());
				 
        				startService(intent);
        			}
        		}
            }
			result = true;
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		
		return result;
	}
	
    /**
     * Inflates the controls, wires the click listeners and the action bar, and restores track-info
     * and spinner state. It then picks the playlist source: a manager operation already in
     * progress is left to finish, an expandable playlist is loaded through the manager, and any
     * other playlist is built from the resource arrays and shown at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
        
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		
		if (stub != null) {
	        stub.setLayoutResource(R.layout.music_controls);
	        // INVALID_POSITION equals View.NO_ID (-1), so the inflated root keeps the id from its
	        // own layout.
	        stub.setInflatedId(AdapterView.INVALID_POSITION);
	        // inflate ViewStub.
	        View inflated = stub.inflate();
	        
	        if (inflated == null) {
	        	// Make sure it doesn't take space when inactive.
	        	stub.setVisibility(View.GONE);
	        } else if (inflated != null) {
	        	TextView title = (TextView)inflated.findViewById(R.id.track_title);
	        	
	        	if (title != null) {
		        	try {
		        		// A parse failure leaves the default text color.
		        		title.setTextColor(ColorParser.parse("#bebebe"));
		        	} catch (IllegalArgumentException ex) {}
	        	}
	        }
		}
		if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
		}
        if (playButton != null)
        	playButton.setOnClickListener(this);
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        	pauseButton.setOnClickListener(this);
		
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null)
        	nextButton.setOnClickListener(this);
        
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null)
        	shuffleBox.setOnClickListener(this);
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null)
        	repeatBox.setOnClickListener(this);
		
		if (themeStyle == -1)
	        themeStyle = ActionBarHelper.getThemeId(this);
		
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
	        ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }
        
        
     	ListView listView = getListView();
     	
     	registerForContextMenu(listView);
     	
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        
        if (backgroundImage != null)
        	ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio137716_background_image);

        // Set when a track-info fetch was in progress before the restart; it then forces
        // loadPlaylist to pass 0.
        boolean hadPendingTrack = false;
        
        
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	lastPageHtml = savedInstanceState.getString("LastBad7Html");
        	String message = "got mLastBad7Html: " + lastPageHtml;
        	pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            
            if (pendingTrackItem != null) {
                hadPendingTrack = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Reset so no one-shot playback start is pending from a previous state.
        needsSync = false;
		// While the manager is still loading or expanding, no new request is made; the screen only
		// restores its refresh state and spinner.
		if (!Audio137716_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio137716_track_types, R.array.Audio137716_track_files);
            
            if (playlistExpandable) {
    			// Load the saved playlist, accepting it if it is younger than a day.
        		needRefreshAction = true;
             	loadPlaylist(
     				!showingTrackInfo && !hadPendingTrack ? 86400000L : 0L);
             }
             else {  // Not dynamic.     		
		        playlist = new PlaylistBuilder(this)
		        	.setName("Audio137716/playlist_597898_499528_" + "137716")
		        	.setTracks(this,
		        	R.array.Audio137716_track_files,
		        	R.array.Audio137716_track_titles,
		        	R.array.Audio137716_track_descriptions,
		        	R.array.Audio137716_track_types
		        	)
		        	.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		        	.setPlaylistMode(getPlaylistMode())
		        	.setRepeatMode(getRepeatMode())
		        	.setOwnerClass(getClass().getName())
		        	.build();
                            
                refreshListAdapter(listView);
            }
		} else {
        	// Without saved state the expandable flag is recomputed; with saved state it was
        	// already read from the bundle.
        	if (savedInstanceState == null) {
        		playlistExpandable = Playlist.isExpandable(this, R.array.Audio137716_track_types, R.array.Audio137716_track_files);
                this.needRefreshAction = playlistExpandable;
        	}
        	
        	if (Audio137716_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
        	}
		}
		// volume keys will control music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ActivityUtils.setup(this);
		{
			// Captures the display rotation once, at creation.
			Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		    if (display != null)
		    	lastRotation = display.getRotation();
		}
	}
	
	/**
	 * For a valid index, adds a track-info item and, when enabled, ringtone, notification, alarm
	 * and share items. Each item's id is the row position rather than the playlist index, so
	 * onContextItemSelected adds listOffset again. The ringtone item appears only on devices with
	 * telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
	    int position = adapterInfo.position + listOffset;
	    
		if (playlist != null && playlist.isValidIndex(position)) {
	        AudioItem item = playlist.getItem(position);
        	
        	if (item != null) {
	        	menu.setHeaderTitle(item.getTitle());
	        	menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
			}
        	else
	        	menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			if (ringtoneEnabled && hasPhoneFeature())
				menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
		}
	}
	
	/**
	 * Dialog ids: 0 is the about dialog, 2 the track-info dialog built around trackInfoView, and 3
	 * an indeterminate progress dialog whose cancellation goes to CancelTaskListener2.
	 */
	@Override
	protected Dialog onCreateDialog(int which) {
		Dialog dialog = null;
		
		switch (which) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(Audio137716.this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DismissClickListener(this))
				.setOnCancelListener(new DismissCancelListener(this))
				.create();
	        break;
		case 3:
			ProgressDialog progDialog = new ProgressDialog(this);
			
			progDialog.setMessage(getString(R.string.getting_track_info));
			progDialog.setIndeterminate(true);
			progDialog.setOnCancelListener(new CancelTaskListener2(this));				
	        dialog = progDialog;
			break;
		default:
			dialog = super.onCreateDialog(which);
			break;
		}
		
		return dialog;
	}

	/**
	 * The share intent is built when the menu is created, so it reflects the track at that moment.
	 * The refresh item is kept only when needRefreshAction is set, and a pending spinner request
	 * is replayed once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
    	
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem menuItem = menu.findItem(R.id.share);
			
			if (menuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)menuItem.getActionProvider();
				
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		
        inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			
			if (startProgressWhenReady)
				showRefreshProgress();
		}
		else {
			refreshItem = null;
			// remove it to prevent any attempts to show it
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels any track-info fetch and drops the service reference and the background drawables.
	 */
	@Override
    protected void onDestroy() {
 		LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService tmp = audioService;

        if (trackInfoTask != null) {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }
        pendingTrackItem = null;
        this.audioService = null;
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
    }
    
	
	/**
	 * Row position plus listOffset gives the playlist index; negative results are ignored.
	 */
	@Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = position + listOffset;
        
        if (index >= 0) {
        	playTrack(index);
        }
        
        super.onListItemClick(listView, view, position, id);
    }

	/**
	 * Handled items set result to true. The shuffle items leave it false, so after changing the
	 * mode they also reach ActionBarHelper and the base class. The repeat items do nothing without
	 * a playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
    	
		switch (item.getItemId()) {
		case R.id.stop:
	        if (audioService != null) {
            	Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            	
				startService(intent);
	        }
			result = true;
			break;
		// The scroll position is saved before expanding, so the refreshed list can return to it.
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
    		startActivity(createShareIntent());
			result = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
            if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
            }
			break;
		case R.id.repeat_mode_single:
            if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
            }
			break;
		case R.id.repeat_mode_all:
            if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
            }
			break;
		// Scrolls to the service's current index only when the service plays this playlist and has
		// a track; otherwise a toast is shown.
		case R.id.goto_current_track:
            if (playlist != null) {
            	AudioService tmp = audioService;
            	if (tmp != null && playlist.isSamePlaylist(tmp.getPlaylist()) && tmp.hasTrack()) {
            		getListView().setSelection(tmp.getPlaylist().getCurrentIndex());
            		return true;
            	}
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    		result = true;
			break;
		}
		if (!result)
			result = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		
		return result;
	}
	
	/**
	 * Saves the list position on every pause. retainingConfig is reset here and set by
	 * onRetainNonConfigurationInstance.
	 */
	@Override
	protected void onPause() {
 		LifecycleHelper.onPause(this);
		super.onPause();

		saveListPosition();
		retainingConfig = false;
	}
	
	/**
	 * Dialog 2 fills the track-info view: each optional field shows its heading, divider line and
	 * text only when non-empty, and all three are hidden otherwise; an empty title shows a
	 * placeholder. Dialog 3 starts the fetch for pendingTrackItem.
	 */
	@Override
	protected void onPrepareDialog(int which, Dialog dialog) {
		super.onPrepareDialog(which, dialog);
		switch (which) {
		case 2:
			if (showingTrackInfo && trackInfoView != null) {
				TextView textField = (TextView)trackInfoView.findViewById(R.id.title_text);
				
				if (textField != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						textField.setText(trackInfoTitle);
					else
						textField.setText(getString(R.string.track_has_no_title));
				}
    			View heading = trackInfoView.findViewById(R.id.artist_heading),
    				line = trackInfoView.findViewById(R.id.artist_line);
    			TextView artistField = (TextView)trackInfoView.findViewById(R.id.artist_text);
				
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	    			if (heading != null)
	    				heading.setVisibility(View.VISIBLE);
	    			if (line != null)
	    				line.setVisibility(View.VISIBLE);
	    			if (artistField != null) {
						artistField.setText(trackInfoArtist);
						artistField.setVisibility(View.VISIBLE);
					}
				}
				else {
	     			if (heading != null)
	    				heading.setVisibility(View.GONE);
	    			if (line != null)
	    				line.setVisibility(View.GONE);
	    			if (artistField != null)
	    				artistField.setVisibility(View.GONE);
				}
    			
    			heading = trackInfoView.findViewById(R.id.album_heading);
    			line = trackInfoView.findViewById(R.id.album_line);
    			TextView albumField = (TextView)trackInfoView.findViewById(R.id.album_text);
				
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	    			if (heading != null)
	    				heading.setVisibility(View.VISIBLE);
	    			if (line != null)
	    				line.setVisibility(View.VISIBLE);
					if (albumField != null) {
						albumField.setText(trackInfoAlbum);
						albumField.setVisibility(View.VISIBLE);
					}
				}
				else {
	    			if (heading != null)
	    				heading.setVisibility(View.GONE);
	    			if (line != null)
	    				line.setVisibility(View.GONE);
	    			if (albumField != null)
	    				albumField.setVisibility(View.GONE);
				}
    			
    			heading = trackInfoView.findViewById(R.id.year_heading);
    			line = trackInfoView.findViewById(R.id.year_line);
    			TextView yearField = (TextView)trackInfoView.findViewById(R.id.year_text);
				
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
	    			if (heading != null)
	    				heading.setVisibility(View.VISIBLE);
	    			if (line != null)
	    				line.setVisibility(View.VISIBLE);
					if (yearField != null) {
						yearField.setText(trackInfoYear);
						yearField.setVisibility(View.VISIBLE);
					}
				}
				else {
	    			if (heading != null)
	    				heading.setVisibility(View.GONE);
	    			if (line != null)
	    				line.setVisibility(View.GONE);
					if (yearField != null)
						yearField.setVisibility(View.GONE);
				}
    			
    			heading = trackInfoView.findViewById(R.id.shoutcast_heading);
    			line = trackInfoView.findViewById(R.id.shoutcast_line);
    			TextView shoutcastField = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	    			if (heading != null)
	    				heading.setVisibility(View.VISIBLE);
	    			if (line != null)
	    				line.setVisibility(View.VISIBLE);
					if (shoutcastField != null) {
						shoutcastField.setText(trackInfoShoutcast);
						shoutcastField.setVisibility(View.VISIBLE);
					}
				}
				else {
	    			if (heading != null)
	    				heading.setVisibility(View.GONE);
	    			if (line != null)
	    				line.setVisibility(View.GONE);
					if (shoutcastField != null)
						shoutcastField.setVisibility(View.GONE);
				}
    			
    			heading = trackInfoView.findViewById(R.id.description_heading);
    			line = trackInfoView.findViewById(R.id.description_line);
    			TextView descriptionField = (TextView)trackInfoView.findViewById(R.id.description_text);
				
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
	    			if (heading != null)
	    				heading.setVisibility(View.VISIBLE);
	    			if (line != null)
	    				line.setVisibility(View.VISIBLE);
					if (descriptionField != null) {
						descriptionField.setText(trackInfoDescription);
						descriptionField.setVisibility(View.VISIBLE);

						// The scroll runnable is posted, so it runs after the current layout pass.
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						
						if (scrollView != null)
							scrollView.post(
								new ScrollRunnable2(
									this,
									scrollView));
					}
				}
				else {
	    			if (heading != null)
		    			heading.setVisibility(View.GONE);
	    			if (line != null)
	    				line.setVisibility(View.GONE);
					if (descriptionField != null)
						descriptionField.setVisibility(View.GONE);
				}
			}
			break;
		case 3:
			if (pendingTrackItem != null) {
				AudioItem item = pendingTrackItem;
				
				// A live stream is fetched only when hasNewHtml reports its URI differs from
				// lastPageHtml; otherwise the dialog gets empty metadata.
				if (item.getSource().isLiveStream()) {
					boolean hasNewHtml = hasNewHtml(item.getUri());
					
					if (hasNewHtml) {
						pendingTrackItem = item;
						
						TrackItemListener xmlCatcher = new TrackItemListener(this, item);
						MetadataFetchTask bad7Task = new MetadataFetchTask(xmlCatcher);
						
						trackInfoTask = bad7Task;
						bad7Task.execute(item.getUri());
					}
					else {
						showMetadata(item, LoadedTrack.empty());
					}
				}
				else {
					pendingTrackItem = item;

					TrackInfoCallback3 callback = new TrackInfoCallback3(this, item);

					// Asset items are opened from the app's assets through a file descriptor; all
					// other items are fetched by URI.
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						
						trackInfoTask = task;
						try {
							// Asset paths are relative to the playlist folder. Example: folder
							// "audio" and URI "a.mp3" open "audio/a.mp3". Without a playlist
							// the URI is used as is.
							String src = item.getUri(), parent = playlist != null ? playlist.getFolder() : null;
							if (parent != null && "".equals(parent) == false)
								src = parent + '/' + src;
						    task.execute(getAssets().openFd(src));
						} catch (IOException ex) {
							// When the asset cannot be opened, the task and the pending item are
							// cleared and ShowInfoRunnable is posted with the item.
							ex.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (mainHandler != null) {
								mainHandler.post(new ShowInfoRunnable(this, item));
							}
						}
					}
					else {
						StreamInfoTask task = new StreamInfoTask(callback);
						
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else {
				// With no pending item, the error runnable is posted instead.
				if (mainHandler != null)
					mainHandler.post(new TrackInfoErrorRunnable(this));
			}
			break;
		}
	}
	
	/**
	 * Each time the menu opens, checks the submenu entries that match the stored shuffle and
	 * repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
		
		if (shuffleMode != null) {
			SubMenu subMenu = shuffleMode.getSubMenu();
			
			if (subMenu != null) {
				int id = getPlaylistMode() == PlaylistMode.SEQUENTIAL ?
						R.id.shuffle_mode_off :
						R.id.shuffle_mode_on;
				MenuItem menuItem = subMenu.findItem(id);
				
				if (menuItem != null)
					menuItem.setChecked(true);
			}
		}
		
		MenuItem repeatMode = menu.findItem(R.id.repeat_mode);

		if (repeatMode != null) {
			SubMenu subMenu = repeatMode.getSubMenu();
			
			if (subMenu != null) {
				int id;
				MenuItem menuItem = null;
				
				switch (getRepeatMode()) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				default:
					id = R.id.repeat_mode_off;
					break;
				}
				menuItem = subMenu.findItem(id);
				if (menuItem != null)
					menuItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * For expandable playlists, rereads the manager status: an expanded playlist is expanded again
	 * and a saved one is reloaded if younger than a day. Any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
        if (playlistExpandable) {
			LifecycleHelper.onRestart();
			
        	PlaylistStatus status = Audio137716_PlaylistManager.readStatus(this);
			
        	if (status == PlaylistStatus.EXPANDED)
        		expandPlaylist();
        	else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
        }
	}

	/**
	 * The list scroll state is held until onResume applies it and clears it.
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

	@Override
	public Object onRetainNonConfigurationInstance() {
	    retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves list scroll, the pending track-info item, the track-info fields, the dialog scroll
	 * offset (only while the dialog shows), the spinner and refresh flags, and the title text.
	 * onCreate and onRestoreInstanceState read the same keys back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null)
        	outState.putParcelable("GettingTrackInfo", pendingTrackItem);

        outState.putString("LastBad7Html", lastPageHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
       		View scrollView = trackInfoView.findViewById(R.id.scrollview);
            
            if (scrollView != null) {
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
       outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds to the audio service at most once, guarded by serviceBound and bindRequested. Each of
	 * the three receivers is registered only when it is not already registered, and onStop undoes
	 * each step. The final updatePlaybackUi disables the seek bar while audioService is still
	 * null.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);
        audioSource = PodcastPreferences.getStreamType(this);
        if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.CyleRia.Elissa.audio.action.START", null, this, AudioService.class);
			
			intent.putExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
    		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
        
        if (audioServiceReceiver == null) {
	        IntentFilter statusIntentFilter = new IntentFilter("com.CyleRia.Elissa.broadcast.STATE_CHANGED");
	        
	        statusIntentFilter.addAction("com.CyleRia.Elissa.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        statusIntentFilter.addAction("com.CyleRia.Elissa.broadcast.POSITION_CHANGED");
	        statusIntentFilter.addAction("com.CyleRia.Elissa.broadcast.TRACK_CHANGED");
	        statusIntentFilter.addAction("com.CyleRia.Elissa.broadcast.ERROR");
	        statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Audio137716$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null)
	        	registerReceiver(audioServiceReceiver, statusIntentFilter);
        }
        
        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneIntentFilter = new IntentFilter("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_SET");
            
            ringtoneIntentFilter.addAction("com.CyleRia.Elissa.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio137716$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            	registerReceiver(setRingtoneReceiver, ringtoneIntentFilter);
        }
        
        if (playlistManagerReceiver == null) {
	        IntentFilter pmIntentFilter = new IntentFilter("com.CyleRia.Elissa.Audio137716.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        
	        pmIntentFilter.addAction("com.CyleRia.Elissa.Audio137716.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        pmIntentFilter.addAction("com.CyleRia.Elissa.Audio137716.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        pmIntentFilter.addAction("com.CyleRia.Elissa.Audio137716.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        pmIntentFilter.addAction("com.CyleRia.Elissa.Audio137716.PlaylistManager.broadcast.ERROR");
	        pmIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Audio137716$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null)
	        	registerReceiver(playlistManagerReceiver, pmIntentFilter);
        }
        
        updatePlaybackUi();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels
	 * metadataTask, and unbinds when a bind was made or requested. It then unregisters the
	 * receivers and clears the cached views, so updatePlaybackUi and setTrackTitle look them up
	 * again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Audio137716_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
    	if (serviceBound || bindRequested) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
	    }
        if (setRingtoneReceiver != null) {
        	unregisterReceiver(setRingtoneReceiver);
        	setRingtoneReceiver = null;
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
		AudioService tmp = audioService;
    }
}
