/*
 * Lists one fixed audio playlist, drives a bound AudioService through intents and keeps the
 * on-screen controls in step with it. An expandable playlist arrives through the playlist manager
 * service, whose broadcasts reach the playlist-manager receiver; any other playlist is built
 * straight from resource arrays. Playback broadcasts reach the audio-service receiver, and both
 * receivers are registered in onStart and removed in onStop. Shuffle and repeat modes are stored
 * in shared preferences and copied onto both the shown playlist and the service's playlist.
 * Context and options menus play, pause, cache, share or set ringtones, and dialogs show metadata
 * fetched by background tasks.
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

public class Audio137355 extends SherlockListActivity implements View.OnClickListener {
    private static boolean autoExpandEnabled = true;
    /**
     * Shared by all instances; onCreate asks it whether the action bar shows the home-as-up
     * affordance for the classic theme.
     */
    private static HomeAsUpChecker themeHelper = new HomeAsUpChecker();
    private Audio137355$AudioServiceReceiver audioServiceReceiver;
    private Audio137355$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio137355$SetRingtoneReceiver setRingtoneReceiver;

    private CacheRefreshTask3 metadataLoadTask;

    PlaylistLoader currentLoader;
    /**
     * The playlist shown in the list. It can be a different object from the service's playlist, so
     * the two are compared with isSamePlaylist rather than ==.
     */
    Playlist playlist;
    /**
     * Result of Playlist.isExpandable on the track arrays. When true, the list goes through the
     * playlist manager: it is loaded or expanded at creation, saved on stop and reloaded on
     * restart.
     */
    private boolean playlistExpandable;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is restored from the saved
     * bundle or recomputed in onCreate.
     */
    private boolean needRefreshAction;
    /**
     * Null whenever no service is known, including after onDestroy clears it, so every use checks
     * it first.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Added to list positions to turn them into playlist indexes, in row clicks and in both
     * context menu methods.
     */
    private int listOffset;
    private boolean configRetained;
    private View trackInfoView;
    private ImageView backgroundImage;
    /**
     * The refresh action item, or null before the menu is built or when the menu has no refresh
     * action. In that case a spinner request is only remembered in refreshProgressPending.
     */
    private MenuItem refreshMenuItem;
    
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and it is later used for
     * theming and for the app name in share text.
     */
    int themeId = -1;
    private StreamType streamMode = StreamType.STREAM;
    private Toast toast = null;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Parcelable listState;
    /**
     * Together with serviceBindRequested, this flag stops onStart and playTrack from binding twice
     * and tells onStop whether unbindService has to be called.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * These switches start true and gate the matching context menu entries and their handlers.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean debugEnabled = false;
    /**
     * Created on the activity's thread, so tasks posted through it for track-info results and
     * errors run on that thread.
     */
    private final Handler uiHandler = new Handler();
    private int displayRotation = -1;
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection2(this);
    private ServiceConnection audioCacheServiceConnection = new AudioCacheServiceConnection(this);

    /**
     * Track-info dialog state: onSaveInstanceState saves these fields, onCreate restores them, and
     * onPrepareDialog shows them in dialog 2.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose metadata is being fetched. onSaveInstanceState saves it while set, and
     * updateTrackInfo or a failed asset open clears it.
     */
    AudioItem trackInfoItem;
    CancellableTask metadataFetchTask;
    /**
     * Volatile, so a write from another thread is seen here. A live-stream URL equal to this value
     * skips a new metadata fetch.
     */
    volatile String lastMetadataHtml;
    int trackInfoScrollY;

    SeekBar seekBar;
    private TextView trackTitleView;
    TextView timeCurrentView;
    private TextView timeTotalView;
    /**
     * The last title passed to setTrackTitle. It is saved across recreation and compared with
     * no_track by the receivers.
     */
    String statusText;
    /**
     * Blinks the current-time label while playback is paused; startTimeBlink and stopTimeBlink
     * drive it.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkTask2(this));
    /**
     * Posted to the seek bar 1000 ms after updateSeekBar while the service is playing.
     */
    Runnable seekBarUpdater = new PlaybackProgressTask(this);
    /**
     * When set, the next bindListAdapter call that has both a playlist and a service may start
     * track 0, and then clears the flag.
     */
    boolean selectionPending;
    boolean bindingPending;
    /**
     * Remembers a spinner request made before the refresh item existed, so that
     * onCreateOptionsMenu can show it later; it is also saved across recreation.
     */
    private boolean refreshProgressPending;

    /**
     * Builds share text for one item. The title comes first, followed by album, artist and year
     * that are present, joined by commas in parentheses, plus the URI if the item asks for it.
     * Without a title only the URI is used. For example, title Song, no album, artist Band and
     * year 1999 give Song (Band, 1999). The result is always passed through the listening_to
     * format, even for a null item.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";

        if (item != null) {
            String title = item.getTitle();

            if (title != null && title.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                
                nowPlaying = title;
    
                if (hasAlbum || hasArtist || hasYear) {
                    nowPlaying += " (";
                    
                    if (hasAlbum) {
                        nowPlaying += album;
                        
                        if (hasArtist) {
                            nowPlaying += ", " + artist;
                        }
                        
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        nowPlaying += artist;
                        
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        nowPlaying += year;
                    }
                    
                    nowPlaying += ")";
                }
    
                // Only titled items get the URI appended; the untitled branch below already uses
                // the URI as the whole text.
                if (item.shouldShareUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
    
                    nowPlaying += item.getUri();
                }
            }
            else {
                String url = item.getUri();

                if (url != null && url.length() > 0) {
                    nowPlaying = item.getUri();
                }
            }
        }

        nowPlaying = getString(R.string.listening_to, nowPlaying);

        return nowPlaying;
    }

    /**
     * Checks each precondition before handing the selected item to SetRingtoneService. External
     * storage must be mounted, a playlist must exist and the index must be valid. Live streams are
     * refused, and phone ringtones are refused on devices without telephony. Each refusal shows a
     * long toast. On success the method only starts the service, which receives the item, the
     * playlist folder and the ringtone type.
     */
    private void setRingtoneFromTrack(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem selected = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                
                if (selected != null) {
                    if (selected.getSource().isLiveStream()) {
                        // getRingtoneTypeName throws for any value other than the three
                        // RingtoneManager types, so only those may be passed here.
                        CharSequence typeName = getRingtoneTypeName(ringtoneType);
                        String cantSetRingtone;
                        
                        cantSetRingtone = getString(R.string.unable_to_set_live_stream, typeName);
                        
                        Toast.makeText(this, cantSetRingtone, Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        
                        intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.AUDIO_ITEM", selected);
                        intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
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
        else {
            CharSequence typeName = getRingtoneTypeName(ringtoneType);
            String cantSetRingtone;
            
            cantSetRingtone = getString(R.string.unable_to_set_no_external_storage, typeName);
            
            Toast.makeText(this, cantSetRingtone, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Call this method to kick off asynchronous loading of the playlist
     * @param maxAgeMillisecs The maximum age of a saved playlist that will
     * be loaded.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        // The outcome is handled by the playlist-manager receiver, which reacts to PLAYLIST_LOADED
        // or PLAYLIST_NOT_LOADED broadcasts for this file name.
        Intent intent = new Intent("com.CyleRia.Elissa.Audio137355.PlaylistManager.action.LOAD", null,
                this, Audio137355_PlaylistManager.class);
        
        intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", "Audio137355_playlist.json");
        intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Creates the PlaylistAdapter the first time and later only gives it the current playlist,
     * then restores the scroll position saved by savePosition, defaulting to row 0 at offset 0. If
     * a selection is pending and a playlist and a service both exist, track 0 starts when the
     * service is stopped, or paused on another playlist; the flag is then cleared. A null ListView
     * skips all of this.
     */
    void bindListAdapter(ListView l) {
        if (l != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio137355));
            }
            else {
                // The cast works because the only adapter this class installs is the
                // PlaylistAdapter created above.
                PlaylistAdapter ad = (PlaylistAdapter) getListAdapter();

                if (ad != null) {
                    ad.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(index, top); 
            }
            
            // The pending flag stays set until a call arrives with both a playlist and a service,
            // so a call made too early does not drop it.
            if (selectionPending && playlist != null && audioService != null) {
                boolean servicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                
                if (audioService.isStopped() || (audioService.isPaused() && !servicePlaylist)) {
                    playTrack(0);
                }

                selectionPending = false;
            }
        }
    }

    /**
     * Fills the track-info fields from an item and optional stream metadata. With real metadata,
     * the title gains the stream's song title after a blank line when there is one. The stream
     * section then lists status, current and unique listeners, peak, maximum and bitrate, one per
     * line. With no metadata, only the item title is used and the stream section is empty. Artist,
     * album and year are always cleared, so the dialog hides those rows.
     */
    void applyTrackInfo(AudioItem item, LoadedTrack info) {
        // LoadedTrack.empty() is compared by identity and serves as the marker for no metadata.
        if (info != null && info != LoadedTrack.empty()) {
            String lineSeparator = System.getProperty("line.separator");

            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }

            // A non-zero status counts as online, and zero as offline.
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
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
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }

        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Completion point for a metadata fetch. It clears the running task and the pending item, then
     * posts TrackInfoReadyTask with the result through uiHandler.
     */
    void updateTrackInfo(AudioItem item, LoadedTrack info) {
        metadataFetchTask = null;
        trackInfoItem = null;

        if (uiHandler != null) {
            uiHandler.post(new TrackInfoReadyTask(this, item, info));
        }
    }

    /**
     * Any mode other than SHUFFLE shows the shuffle-off icon. A layout without the indicator is
     * skipped.
     */
    void updateShuffleIndicator(PlaylistMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);

        if (indicator != null) {
            switch (mode) {
            case SHUFFLE:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;

            case SEQUENTIAL:
            default:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies a shuffle mode to the shown playlist and to the service's playlist, updates the
     * indicator, stores the mode name under PLAYLIST_MODE and toasts the message if one is given.
     * Choosing SHUFFLE reshuffles the shown list every time, even when it was already shuffled.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);

            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;

        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);

            // Shuffle the service's playlist unless it already has the order of the shown one
            if (mode == PlaylistMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        // Both mode keys live in this one preference file, which getPlaylistMode and getRepeatMode
        // read back.
        SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.Elissa.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();

            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", mode.name());
                prefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Maps each repeat mode to its indicator icon; any unknown mode shows repeat-off.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);

        if (indicator != null) {
            switch (mode) {
            case ONE_TRACK:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;

            case ALL_TRACKS:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;

            case OFF:
            default:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Follows the same pattern as setPlaylistMode, for repeat. The mode is set on the service
     * directly and on the shown playlist, then the indicator, the REPEAT_MODE preference and the
     * optional toast follow. Unlike shuffle, the service's playlist is not touched here.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.Elissa.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();

            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", mode.name());
                prefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Exactly one of play and pause is visible at a time. Pause shows only when playing is true
     * and the service holds this activity's playlist, so while another playlist plays, this screen
     * keeps play visible. Both buttons are looked up lazily and then cached.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only when a cache service is known, the URL is non-empty and the file path the service
     * gives for it exists on disk.
     */
    boolean isCached(String url) {
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getFilePath(url)).exists();
    }

    /**
     * A null URL counts as not different, so onPrepareDialog skips fetching for it and reports
     * empty metadata.
     */
    boolean isDifferentFromLastHtml(String url) {
        return url != null && !url.equals(lastMetadataHtml);
    }
    
    /**
     * Hands a newly loaded playlist to the service while keeping playback state. If the service's
     * old list differs from the shown one but has the same tracks, the old current index is kept
     * when it still points at the item the service plays. Otherwise the index is looked up by
     * item, then by URI. If the tracks differ, the method returns without touching the service.
     * Otherwise the player state is copied, when the service had a list, and the service adopts
     * the new playlist.
     */
    void applyServicePlaylist(Playlist playlistFromService) {
        if (audioService != null && playlistFromService != null) {
            Playlist oldServicePlaylist = audioService.getPlaylist();
            
            if (oldServicePlaylist != null) {
                Playlist.checkState();
                
                // Compared with the activity's playlist field, not the argument. When they are
                // identical, the index step is skipped and only the player state is copied.
                if (!oldServicePlaylist.isIdentical(playlist)) {
                    if (oldServicePlaylist.isSamePlaylist(playlistFromService)) {
                        // Try to keep the current item selected
                        int currentIndex = oldServicePlaylist.getCurrentIndex();
                        boolean foundIndex = false;
                        
                        if (currentIndex != -1) {
                            AudioItem oldSelectedItem = oldServicePlaylist.getItem(currentIndex);
                            AudioItem serviceItem = audioService.getCurrentItem();
                            boolean sameItem = AudioItem.isSameItem(oldSelectedItem, serviceItem);
                            
                            foundIndex = sameItem;
                        }
                        
                        // For example, if old index 3 no longer holds the item the service plays,
                        // the item is searched in the new list, giving say 5. If it is missing
                        // there, its URI is searched. A final -1 leaves the new list's current
                        // index unchanged.
                        if (!foundIndex) {
                            AudioItem item = audioService.getCurrentItem();
                            
                            currentIndex = -1;
    
                            if (item != null) {
                                String itemUrl = item.getUri();
                                currentIndex = playlistFromService.indexOf(item);
                                
                                // In case exact track variant changed, try just to find the URLs
                                // match and if so use that selected index
                                if (currentIndex == -1) {
                                    currentIndex = playlistFromService.indexOfUri(itemUrl);
                                }
                            }
                        }
                        
                        if (playlistFromService.isValidIndex(currentIndex)) {
                            playlistFromService.setCurrentIndex(currentIndex);
                        }
                    }
                    else {
                        // List of playlist tracks is different, don't attempt
                        // to reapply service state to new list.
                        return;
                    }
                }
                
                playlistFromService.setPlayerState(audioService.getState());
            }
            
            // Reached for a first list, when the service had none, and for a list of the same
            // tracks; a list of different tracks returned earlier.
            audioService.setPlaylist(playlistFromService);
            audioService.applyPlaylist();
        }
    }

    /**
     * Reuses one Toast, so quick repeated messages replace the text instead of queueing new
     * toasts. Null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Selects the index in the shown playlist, hands the playlist to the service and sends the
     * play action with TRACK_INDEX. Nothing is sent unless the adapter returns an item and a
     * service is known. When the service is not bound, the same intent is also used for
     * bindService; when it is bound, the seek bar is refreshed at once.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        
        // The list adapter must already be set, because its result is used without a null check.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);

        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            audioService.setAutoResume(false);
            
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            
            intent.putExtra("com.CyleRia.Elissa.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes the next updateSeekBar set the title from the
            // service's now-playing text.
            trackTitleView = null;
            
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }
    
    private void setTimeTotal(String timeString) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        
        if (timeTotalView != null) {
            timeTotalView.setText(timeString);
        }
    }

    /**
     * Maps the three RingtoneManager types to display names for refusal toasts. Any other value
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String typeName;
        
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString(R.string.ringtone);
            break;
            
        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString(R.string.notification_sound);
            break;
            
        case RingtoneManager.TYPE_ALARM:
            typeName = getString(R.string.alarm_sound);
            break;
            
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        
        return typeName;
    }

    /**
     * Looks up the current-time label once and caches it; if the layout has no such view, the call
     * does nothing.
     */
    final void setTimeCurrent(String timeString) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeString);
        }
    }
    
    /**
     * Call this method to kick off asynchronous expansion of the playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CyleRia.Elissa.Audio137355.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio137355_PlaylistManager.class);
        // A fresh playlist carrying the current modes is put in the manager's static slot before
        // the request is sent. The intent passes the four resource array ids, the file name and
        // the save-after-expanding flag. The result comes back as PLAYLIST_EXPANDED or an ERROR
        // broadcast to the playlist-manager receiver.
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist newPlaylist = builder
            .setName("Audio137355/playlist_597898_499528_137355")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwnerClass(getClass().getName())
            .build();
        
        if (newPlaylist != null) {
            Audio137355_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio137355_track_files);
            intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio137355_track_titles);
            intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio137355_track_descriptions);
            intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio137355_track_types);
            intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", "Audio137355_playlist.json");
            intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner is stopped by the receiver when PLAYLIST_EXPANDED or ERROR_EXPANDING
            // arrives.
            showProgressIndicator();
        }
        else {
            // When the builder returns nothing, the current playlist field is bound as it is, and
            // no request is sent.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * Stores the title in statusText even when no title view exists, so it can still be saved and
     * compared later.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    /**
     * The stored preference wins, and a missing key reads as OFF. Enum.valueOf never returns null,
     * so the playlist, service and OFF fallbacks run only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.Elissa.AudioActivity", Context.MODE_PRIVATE);
        
        if (prefs != null) {
            String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            
            mode = RepeatMode.valueOf(modeName);
        }
        
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = RepeatMode.OFF;
            }
        }
        
        return mode;
    }
    
    /**
     * Mirrors getRepeatMode for shuffle: the stored name wins, a missing key reads as SEQUENTIAL,
     * and the fallbacks apply only when no preferences object is returned.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode shuffleMode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.Elissa.AudioActivity", Context.MODE_PRIVATE);
        
        if (prefs != null) {
            String modeName = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            
            shuffleMode = PlaylistMode.valueOf(modeName);
        }
        
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                shuffleMode = audioService.getPlaylistMode();
            }
            else {
                shuffleMode = PlaylistMode.SEQUENTIAL;
            }
        }
        
        return shuffleMode;
    }

    /**
     * Records the first visible row and its pixel offset so bindListAdapter can restore the scroll
     * exactly. For example, row 7 scrolled 20 pixels up saves listIndex 7 and listTop -20. With a
     * playlist, the player state name and current index are also written.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child view, so the offset falls back to 0.
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();

            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", index);
                prefsEditor.putInt("listTop", top);
                
                if (playlist != null) {
                    prefsEditor.putString("playerState", playlist.getPlayerState().name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                prefsEditor.commit();
            }
        }
    }

    /**
     * False without a service or a playlist. Most broadcast-driven UI updates and the prev, next
     * and go-to-current-track actions depend on this check.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as no
     * phone.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds a plain-text send intent. A service with a track supplies its now-playing text,
     * unless that equals no_track, plus the item URI when the item is shareable. Otherwise the
     * playlist's current item is described with buildNowPlayingText. If the text is still empty,
     * the app name fills the listening_to format.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            
            if (trackTitle != null && trackTitle.length() > 0 &&
                    !trackTitle.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, trackTitle);
            }
            
            AudioItem item = audioService.getCurrentItem();
    
            if (item != null && item.shouldShareUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                
                nowPlaying += item.getUri();
            }
            
        }
        else if (playlist != null &&
                (playlist.getCurrentIndex() != -1)) {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        return intent;
    }
    
    /**
     * Replaces the refresh item with an indeterminate progress view. Before the menu exists, it
     * only sets refreshProgressPending, which onCreateOptionsMenu later acts on and
     * onSaveInstanceState keeps.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        }
        else {
            refreshProgressPending = true;
        }
    }

    /**
     * Forces the label visible after the blinking stops. Nothing happens until timeCurrentView has
     * been looked up through setTimeCurrent.
     */
    void stopTimeBlink() {
        if (progressTimer != null && timeCurrentView != null) {
            progressTimer.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlink() {
        if (progressTimer != null) {
            progressTimer.startBlinking();
        }
    }

    /**
     * Puts the seek bar at 0 and the label at 0:00; the bar is looked up if it is not cached yet.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setTimeCurrent("0:00");
    }
    
    /**
     * Also clears any pending request, so a spinner asked for before the menu existed never
     * appears.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        
        refreshProgressPending = false;
    }

    /**
     * Looks up the seek bar on every call and syncs it with the service. When the service holds
     * this playlist and has a track, the maximum becomes the duration, and the progress and both
     * labels come from position and duration, with -1 shown as 0:00. A refresh is queued after
     * 1000 ms while playing. The listener is attached again and the buttons updated. Without a
     * matching service playlist, the bar is disabled.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
    
                if (audioService.hasTrack()) {
                    int duration = 0;
    
                    seekBar.setMax(audioService.getDuration());

                    // The title is refreshed from the service only when the cached title view was
                    // dropped, as playTrack and onStop do.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
    
                    int position = audioService.getPosition();
    
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    
                    duration = audioService.getDuration();
    
                    if (duration != -1) {
                        setTimeTotal(TimeFormatter.format(duration));
                    }
                    else {
                        setTimeTotal("0:00");
                    }
                    
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, 1000);
                    }
    
                }
                else {
                    seekBar.setProgress(0);
                }
    
                // A new SeekBarListener2 is attached on each refresh, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
    
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist travels through the manager's static slot, set just before the SAVE request,
     * because the intent carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CyleRia.Elissa.Audio137355.PlaylistManager.action.SAVE", null,
                this, Audio137355_PlaylistManager.class);
        
        intent.putExtra("com.CyleRia.Elissa.PlaylistManager.extra.FILENAME", "Audio137355_playlist.json");
        Audio137355_PlaylistManager.setCurrentPlaylist(playlist);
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
     * Routes control clicks. Play hands the shown playlist to the service and plays its current
     * index, or 0 without a playlist. Pause and stop only send the service's actions. Prev and
     * next go through the service when it plays this playlist; otherwise they move the shown
     * selection and redraw the list. The shuffle box toggles between SEQUENTIAL and SHUFFLE, and
     * the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();
                    
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    
                    intent.putExtra("com.CyleRia.Elissa.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    
                    startService(intent);
                }
                else if (playlist != null) {
                    // A local move only changes the highlighted row; nothing is played.
                    playlist.moveToPrevious();
                    
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any stored mode other than SEQUENTIAL counts as on, so a click turns shuffle
                // off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                RepeatMode rm = getRepeatMode();
                
                switch (rm) {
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
     * Item ids carry the row position and group ids select the action, as set up in
     * onCreateContextMenu. Adding listOffset turns the position into a playlist index. Groups 11
     * to 19 cover download, cancel, play, pause, stop, clearing saved progress and deleting the
     * cached file. Any other group, or an item id of -1, goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int index = item.getItemId();
        
        if (index != -1) {
            index += listOffset;
    
            switch (item.getGroupId()) {
            case 1: // Set Ringtone
                if (ringtoneEnabled) {
                    setRingtoneFromTrack(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
    
            case 2: // Set Notification Sound
                if (notificationSoundEnabled) {
                    setRingtoneFromTrack(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
    
            case 3: // Set Alarm Sound
                if (alarmSoundEnabled) {
                    setRingtoneFromTrack(index, RingtoneManager.TYPE_ALARM);
                }
                break;
    
            case 4: // Share
                if (shareEnabled) {
                    Intent intent = null;
    
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
    
                        if (audioItem != null) {
                            String nowPlaying = buildNowPlayingText(audioItem);
        
                            // Falls back to the app name if the built text is empty.
                            if (nowPlaying.length() == 0) {
                                nowPlaying = getString(R.string.listening_to,
                                        ActionBarHelper.getAppName(this, themeId));
                            }
        
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
    
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
    
            // Only records the item and opens dialog 3; onPrepareDialog then starts the matching
            // metadata task.
            case 6: // Track Info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
    
                    if (audioItem != null) {
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
                
            // With a known cache service the download is requested directly. Otherwise a DOWNLOAD
            // intent starts AudioCacheService with the URI and the autoplay flag. Live streams and
            // items that are not cacheable are skipped without a message.
            case 11: // Download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    
                    if (audioItem != null) {
                        if (!audioItem.getSource().isLiveStream()) {
                            if (audioItem.isCacheable()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, true);
                                }
                                else {
                                    Intent intent = new Intent("com.CyleRia.Elissa.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    
                                    intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.CyleRia.Elissa.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                break;
                
            case 12: // Download without playing
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    
                    if (audioItem != null) {
                        if (!audioItem.getSource().isLiveStream()) {
                            if (audioItem.isCacheable()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, false);
                                }
                                else {
                                    Intent intent = new Intent("com.CyleRia.Elissa.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    
                                    intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.CyleRia.Elissa.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                break;
                
            case 13:
                // Cancelling needs a known cache service; unlike download and delete, there is no
                // intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
                
            // Groups 14 and 15 both play the row.
            case 14:
                playTrack(index);
                break;
    
            case 15: // Play
                playTrack(index);
                break;
    
            case 16: // Pause
                if (audioService != null && playlist != null) {
                    boolean selected = playlist.isSamePlaylist(audioService.getPlaylist());
    
                    // Acts only when the row is the service's current track in this playlist;
                    // other rows are ignored.
                    if (selected && playlist.isCurrentIndex(index)) {
                        audioService.applyPlaylist();
                        audioService.setAutoResume(false);
                        
                        Intent intent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        
                        startService(intent);
                    }
                }
                break;
    
            case 17: // Stop
                if (audioService != null && playlist != null) {
                    boolean selected = playlist.isSamePlaylist(audioService.getPlaylist());
    
                    if (selected && playlist.isCurrentIndex(index)) {
                        audioService.applyPlaylist();
                        audioService.setAutoResume(false);
                        
                        Intent intent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        
                        startService(intent);
                    }
                }
                break;
                
            // Resets the stored progress for the row's URI to 0. For the service's current track
            // it also seeks the service to 0, even without a cache service. The list is redrawn
            // when anything changed, so rows reflect the cleared progress.
            case 18: // Clear Saved Position
                if (audioService != null && playlist != null) {
                    boolean refreshListNeeded = false;
                    boolean selected = playlist.isSamePlaylist(audioService.getPlaylist());
                    
                    if (selected && playlist.isCurrentIndex(index)) {
                        refreshListNeeded = true;
                    }

                    if (refreshListNeeded) {
                        audioService.applyPlaylist();
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);

                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                        }
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(index), 0);
                        refreshListNeeded = true;
                    }

                    if (refreshListNeeded) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
                
            case 19: // Delete cached file
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(audioItem.getUri());
                        }
                        else {
                            Intent intent = new Intent("com.CyleRia.Elissa.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            
                            intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
                
            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the screen: inflates the control bar, connects the buttons to onClick, applies the
     * theme and background, and restores track-info and refresh state from a saved bundle. It then
     * obtains a playlist. When the manager is idle, an expandable list is loaded from the saved
     * file and any other list is built from the resource arrays and bound. When the manager is
     * busy, only the flags and the spinner are restored, and the list comes later through the
     * playlist-manager receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated controls keep the id from their own layout.
            stub.setInflatedId(View.NO_ID);

            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView text = (TextView) controls.findViewById(R.id.track_title);
                if (text != null) {
                    try {
                        // A parse failure leaves the default text colour.
                        text.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // Parsing failed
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

        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }

        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        
        View v = findViewById(R.id.indicator_shuffle_box);
        if (v != null) {
            v.setOnClickListener(this);
        }
        
        v = findViewById(R.id.indicator_repeat_box);
        if (v != null) {
            v.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ActionBarHelper.setupActionBar(ab, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, ab, themeId);
        }

        ListView lv = getListView();
        registerForContextMenu(lv);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        
        if (backgroundImage != null) {
            ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio137355_background_image);
        }

        boolean trackInfoRequested;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
            String debugMessage = "got mLastBad7Html: " + lastMetadataHtml;
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as requested when a fetch was running or the dialog was open,
            // which sets the load age limit to 0 below.
            trackInfoRequested = trackInfoItem != null || showingTrackInfo;
            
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

            refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            trackInfoRequested = false;
        }
        
        selectionPending = false;

        if (!Audio137355_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio137355_track_types,
                R.array.Audio137355_track_files);
    
            // Expandable lists load asynchronously, so binding waits for the PLAYLIST_LOADED or
            // PLAYLIST_EXPANDED broadcast.
            if (playlistExpandable) {
                needRefreshAction = true;
                
                // One day, unless track info is being shown
                long maxAge = (showingTrackInfo || trackInfoRequested) ? 0 : 86400000L;
                
                loadPlaylist(maxAge);
            }
            else {
                PlaylistBuilder builder = new PlaylistBuilder(this);
                
                playlist = builder
                        .setName("Audio137355/playlist_597898_499528_137355")
                        .setTracks(this, R.array.Audio137355_track_files,
                                R.array.Audio137355_track_titles,
                                R.array.Audio137355_track_descriptions,
                                R.array.Audio137355_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClass(getClass().getName())
                        .build();
                
                bindListAdapter(lv);
            }
        }
        else {
            // Without a saved bundle the flags are recomputed here; with one, they were restored
            // above.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio137355_track_types,
                        R.array.Audio137355_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio137355_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        // Makes the hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ActivityUtils.setup(this);

        Display display = ((WindowManager)
                getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Adds one entry per enabled action, each using the row position as its item id, so
     * onContextItemSelected can recover the index. The phone ringtone entry appears only with
     * telephony. Rows whose index is invalid get no entries at all, only the superclass's.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = listOffset + info.position;
        
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
    
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Group 6 opens the track-info progress dialog; it is offered only when the item
                // exists.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
    
            if (notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
    
            if (alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
    
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Dialog 0 is the about box, 2 the track-info view with OK and cancel listeners, and 3 an
     * indeterminate progress dialog shown while metadata loads. Other ids go to the superclass.
     * trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach its views.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
        switch (id) {
        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        
        case 2:
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
    
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new LoadDialogClickListener(this))
                .setOnCancelListener(new LoadDialogCancelListener(this))
                .create();
            break;
        
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new LoadCancelListener(this));
            break;
        
        default:
            dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }

    /**
     * The share provider gets a fresh intent each time the menu is built, so its text reflects the
     * track at that moment. The refresh item is kept only when needRefreshAction is set, and a
     * spinner request made earlier is applied once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            
            if (shareItem != null) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                        
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            
            if (refreshProgressPending) {
                showProgressIndicator();
            }
        }
        else {
            // Clearing the field keeps later spinner requests pending instead of acting on a
            // removed item.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running metadata fetch, clears the pending item and the service reference, and
     * detaches the background image's drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        
        AudioService service = audioService;

        if (metadataFetchTask != null) {
            metadataFetchTask.cancel(true);
            metadataFetchTask = null;
        }

        trackInfoItem = null;
        audioService = null;
        
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Plays the tapped row; a negative combined index is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;
        
        if (index >= 0) {
            playTrack(index);
        }
        
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Returns true for items handled here; anything else goes to ActionBarHelper and then to the
     * superclass. Repeat items are handled here only when a playlist exists. Go to current track
     * scrolls to the service's index only when the service plays this playlist and has a track;
     * otherwise it shows a toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId())
        {
        case R.id.stop:
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                
                startService(intent);
            }
            break;
            
        case R.id.refresh:
            // The scroll position is saved first, so that bindListAdapter can restore it after the
            // expansion rebuilds the list.
            savePosition();
            expandPlaylist();
            break;

        case R.id.share:
            startActivity(createShareIntent());
            break;
            
        // Returns false on purpose, so ActionBarHelper and super also get these items.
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
            }
            else {
                handled = false;
            }
            break;
    
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            }
            else {
                handled = false;
            }
            break;
    
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            }
            else {
                handled = false;
            }
            break;
            
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
                if (service != null && playlist.isSamePlaylist(service.getPlaylist()) && service.hasTrack()) {
                    getListView().setSelection(service.getPlaylist().getCurrentIndex());
                    // Returns early so the no-current-track toast below is skipped.
                    return true;
                }
            }

            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;
            
        default:
            handled = false;
            break;
        }

        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Saves the scroll position on every pause and clears the retained-instance flag.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        savePosition();
        configRetained = false;
    }

    /**
     * Fills dialog 2 from the track-info fields. Artist, album, year, stream and description each
     * show with their heading and divider only when the text is non-empty; otherwise all three
     * views are hidden. For dialog 3 it starts the fetch that fits the item: a live stream uses
     * MetadataFetchTask unless its URL matches lastMetadataHtml, an asset uses MetadataLoadTask on
     * an asset file descriptor, and any other item uses StreamInfoTask. A missing item posts an
     * error task.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
        
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    }
                    else {
                        // A missing or empty title shows track_has_no_title.
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
        
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
        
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
                }
                else {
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
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
        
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
                }
                else {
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
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
        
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
                }
                else {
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
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        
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
                }
                else {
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
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
        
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
    
                        ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        
                        if (scroll != null) {
                            scroll.post(new ScrollAudioTask(this, scroll));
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
        
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            AudioItem item = trackInfoItem;
            
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    if (isDifferentFromLastHtml(item.getUri())) {
                        trackInfoItem = item;
                        AudioTrackLoadListener listener = new AudioTrackLoadListener(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        
                        metadataFetchTask = task;
                        task.execute(item.getUri());
                    }
                    else {
                        // The same URL as before starts no new fetch; LoadedTrack.empty() is
                        // passed as no metadata.
                        updateTrackInfo(item, LoadedTrack.empty());
                    }
                }
                else {
                    trackInfoItem = item;
                    AudioTrackInfoListener listener = new AudioTrackInfoListener(this, item);

                    if (item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(listener);

                        metadataFetchTask = task;
                        
                        try {
                            String fileName = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;

                            // Assets sit under the playlist's folder when it has one. For example,
                            // folder audio and file a.mp3 open audio/a.mp3.
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(fileName);

                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            metadataFetchTask = null;
                            trackInfoItem = null;

                            if (uiHandler != null) {
                                uiHandler.post(new ShowAudioTrackTask(this, item));
                            }
                        }
                    }
                    else {
                        StreamInfoTask task = new StreamInfoTask(listener);

                        metadataFetchTask = task;
                        task.execute(item.getUri());
                    }
                }
            }
            else if (uiHandler != null) {
                uiHandler.post(new ShowTrackInfoErrorTask(this));
            }
        }
    }

    /**
     * Each time the menu opens, checks the submenu items that match the stored shuffle and repeat
     * modes; an unknown repeat mode checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        
        if (shuffleMenu != null) {
            SubMenu subMenu = shuffleMenu.getSubMenu();
            
            if (subMenu != null) {
                MenuItem shuffleToggleItem = subMenu.findItem((getPlaylistMode() == PlaylistMode.SEQUENTIAL) ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                
                if (shuffleToggleItem != null) {
                    shuffleToggleItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        
        if (repeatMenu != null) {
            SubMenu subMenu = repeatMenu.getSubMenu();
            
            if (subMenu != null) {
                RepeatMode rm = getRepeatMode();
                int resId;
                
                switch (rm) {
                case OFF:
                    resId = R.id.repeat_mode_off;
                    break;

                case ONE_TRACK:
                    resId = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    resId = R.id.repeat_mode_all;
                    break;

                default:
                    resId = R.id.repeat_mode_off;
                    break;
                }
                
                MenuItem repeatToggleItem = subMenu.findItem(resId);
                
                if (repeatToggleItem != null) {
                    repeatToggleItem.setChecked(true);
                }
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, acts on the manager's last stored status: an expanded list is
     * expanded again and a saved one is reloaded with a one-day age limit. Any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio137355_PlaylistManager.readStatus(this);
            
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }
    
    /**
     * Keeps the list scroll state until onResume, which applies it once and then clears it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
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
     * Marks the instance as retained; onPause clears the flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state, the track-info fields and the scroll offset of an open info dialog,
     * the spinner and refresh flags and the current title. onCreate and onRestoreInstanceState
     * read the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        
        outState.putString("LastBad7Html", lastMetadataHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null)
        {
            View scroll = trackInfoView.findViewById(R.id.scrollview);

            if (scroll != null) {
                trackInfoScrollY = scroll.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService with a START intent unless a binding already exists or is requested.
     * It then registers each of the three receivers that is still null and refreshes the seek bar.
     * Because a receiver is created only while its field is null, repeated starts without a stop
     * do not register it twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        streamMode = PodcastPreferences.getStreamType(this);

        // Setting the request flag before binding lets onStop unbind even if the connection has
        // not reported yet.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.CyleRia.Elissa.audio.action.START", null,
                    this, AudioService.class);
            
            intent.putExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CyleRia.Elissa.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.CyleRia.Elissa.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.CyleRia.Elissa.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.CyleRia.Elissa.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.CyleRia.Elissa.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio137355$AudioServiceReceiver(this);
    
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.CyleRia.Elissa.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio137355$SetRingtoneReceiver(this);
    
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.CyleRia.Elissa.Audio137355.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.CyleRia.Elissa.Audio137355.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.CyleRia.Elissa.Audio137355.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.CyleRia.Elissa.Audio137355.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.CyleRia.Elissa.Audio137355.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio137355$PlaylistManagerReceiver(this);
    
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        
        updateSeekBar();
    }

    /**
     * Undoes onStart. An expandable playlist is saved unless the manager is already saving or
     * expanding, the metadata load is cancelled, the service is unbound, and all receivers are
     * unregistered and cleared. Cached views are dropped so the next start looks them up again,
     * and the spinner is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Audio137355_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (metadataLoadTask != null) {
            metadataLoadTask.cancel(true);
            metadataLoadTask = null;
        }

        // Unbinding only when bound or requested avoids the exception unbindService throws for an
        // unregistered connection.
        if (serviceBound || serviceBindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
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

        // Dropping these views makes setTrackTitle and the seek bar code look them up again after
        // the next start.
        trackTitleView = null;
        seekBar = null;
        hideProgressIndicator();
        LifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
