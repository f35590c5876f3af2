package com.CyleRia.Elissa;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;

/**
 * Plays the tracks of the playlist the screens hand over through the binder. It takes the PLAY,
 * PAUSE, STOP, NEXT and PREVIOUS actions its getters return, and reports every change as a
 * broadcast the screens' AudioServiceReceivers read. Assets are opened under the playlist folder,
 * other tracks from the cached file when AudioCacheService has one, else from their URI.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	public static final String ACTION_PLAY = "com.CyleRia.Elissa.audio.action.PLAY";
	public static final String ACTION_PAUSE = "com.CyleRia.Elissa.audio.action.PAUSE";
	public static final String ACTION_STOP = "com.CyleRia.Elissa.audio.action.STOP";
	public static final String ACTION_NEXT = "com.CyleRia.Elissa.audio.action.NEXT";
	public static final String ACTION_PREVIOUS = "com.CyleRia.Elissa.audio.action.PREVIOUS";

	public static final String STATE_CHANGED = "com.CyleRia.Elissa.broadcast.STATE_CHANGED";
	public static final String NOW_PLAYING_TEXT_CHANGED = "com.CyleRia.Elissa.broadcast.NOW_PLAYING_TEXT_CHANGED";
	public static final String POSITION_CHANGED = "com.CyleRia.Elissa.broadcast.POSITION_CHANGED";
	public static final String TRACK_CHANGED = "com.CyleRia.Elissa.broadcast.TRACK_CHANGED";
	public static final String ERROR = "com.CyleRia.Elissa.broadcast.ERROR";

	public static final String EXTRA_TRACK_INDEX = "com.CyleRia.Elissa.extra.TRACK_INDEX";
	public static final String EXTRA_PLAYER_TYPE = "com.CyleRia.Elissa.extra.PLAYER_TYPE";
	public static final String EXTRA_STATE = "com.CyleRia.Elissa.extra.STATE";
	public static final String EXTRA_NOW_PLAYING_TEXT = "com.CyleRia.Elissa.extra.NOW_PLAYING_TEXT";
	public static final String EXTRA_SEEK_POSITION = "com.CyleRia.Elissa.extra.SEEK_POSITION";
	public static final String EXTRA_ERROR_MESSAGE = "com.CyleRia.Elissa.extra.ERROR_MESSAGE";

	/**
	 * Read from the screens' AsyncTasks as well, hence volatile.
	 */
	private volatile Playlist playlist;
	private volatile AudioItem currentItem;
	private volatile PlayerState state = PlayerState.Stopped;
	private volatile boolean streaming;
	private MediaPlayer player;
	private boolean prepared;
	private String nowPlayingText = "";
	private RepeatMode repeatMode = RepeatMode.OFF;
	private int playerType;
	private boolean autoResume;
	private boolean options;

	private volatile AudioCacheService cacheService;
	private final ServiceConnection cacheConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			if (binder instanceof ServiceBinder) {
				cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			cacheService = null;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The cache is asked for a downloaded copy of each track before it is streamed.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		release();
		unbindService(cacheConnection);
		super.onDestroy();
	}

	/**
	 * bindService does not run onStartCommand, so the bind intent's action is ignored here.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action)) {
			playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
			play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
		} else if (ACTION_PAUSE.equals(action)) {
			if (state == PlayerState.Playing) {
				player.pause();
				setState(PlayerState.Paused);
			}
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_NEXT.equals(action)) {
			if (playlist != null) {
				playlist.moveToNext(AdvanceReason.MANUAL);
				playIndex(playlist.getCurrentIndex());
			}
		} else if (ACTION_PREVIOUS.equals(action)) {
			if (playlist != null) {
				playlist.moveToPrevious();
				playIndex(playlist.getCurrentIndex());
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * An invalid index falls back to the playlist's current index, then to 0. The track the
	 * player is paused on resumes; any other track starts from the beginning.
	 */
	private void play(int index) {
		if (playlist == null) {
			return;
		}
		if (!playlist.isValidIndex(index)) {
			index = playlist.isValidIndex(playlist.getCurrentIndex()) ? playlist.getCurrentIndex() : 0;
		}
		if (state == PlayerState.Paused && AudioItem.isSameItem(playlist.getItem(index), currentItem)) {
			playlist.setCurrentIndex(index);
			player.start();
			setState(PlayerState.Playing);
		} else {
			playIndex(index);
		}
	}

	/**
	 * Opens the track at index and prepares it; onPrepared starts it. A track that can't be
	 * opened is reported as Stopped, then ERROR.
	 */
	private void playIndex(int index) {
		if (playlist == null || !playlist.isValidIndex(index)) {
			stop();
			return;
		}
		release();
		AudioItem item = playlist.getItem(index);
		boolean changed = !AudioItem.isSameItem(item, currentItem);
		playlist.setCurrentIndex(index);
		currentItem = item;
		String title = item.getTitle();
		setNowPlayingText(title != null && title.length() > 0 ? title : item.getUri());
		setState(PlayerState.Preparing);
		if (changed) {
			broadcast(new Intent(TRACK_CHANGED));
		}
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			String uri = item.getUri();
			String cachedPath = cacheService != null && cacheService.isCached(uri) ? cacheService.getFilePath(uri) : null;
			streaming = false;
			if (item.isAsset()) {
				String folder = playlist.getFolder();
				AssetFileDescriptor afd = getAssets().openFd(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
				try {
					player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally {
					afd.close();
				}
			} else if (cachedPath != null && new File(cachedPath).exists()) {
				player.setDataSource(cachedPath);
			} else {
				streaming = true;
				player.setDataSource(uri);
			}
			player.prepareAsync();
		} catch (Exception e) {
			fail(getString(R.string.unable_to_play_track, nowPlayingText));
		}
	}

	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		mp.start();
		setState(PlayerState.Playing);
	}

	/**
	 * The playlist moves on in its own order, shuffled or not: ONE_TRACK stays on the track,
	 * ALL_TRACKS wraps from the last track to the first and OFF stops after the last.
	 */
	public void onCompletion(MediaPlayer mp) {
		if (playlist != null && playlist.moveToNext(AdvanceReason.AUTOMATIC)) {
			playIndex(playlist.getCurrentIndex());
		} else {
			stop();
		}
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail(getString(R.string.unable_to_play_track, nowPlayingText));
		return true;
	}

	private void fail(String message) {
		stop();
		Intent intent = new Intent(ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		broadcast(intent);
	}

	private void stop() {
		release();
		setState(PlayerState.Stopped);
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
		streaming = false;
	}

	private void setState(PlayerState newState) {
		state = newState;
		if (playlist != null) {
			playlist.setPlayerState(newState);
		}
		Intent intent = new Intent(STATE_CHANGED);
		intent.putExtra(EXTRA_STATE, newState.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
		broadcast(intent);
	}

	private void setNowPlayingText(String text) {
		nowPlayingText = text != null ? text : "";
		Intent intent = new Intent(NOW_PLAYING_TEXT_CHANGED);
		intent.putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText);
		broadcast(intent);
	}

	private void broadcast(Intent intent) {
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * Keeps the screen's own object: screens compare it by identity and change its modes in place.
	 */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Takes over the playlist's repeat mode and writes the player state back into it, so the rows
	 * show the real state. Playback itself is left as it is.
	 */
	public void applyPlaylist() {
		if (playlist != null) {
			repeatMode = playlist.getRepeatMode();
			playlist.setPlayerState(state);
		}
	}

	/**
	 * Cleared by every user command on a row; nothing in the service resumes on its own.
	 */
	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public void setOptions(boolean options) {
		this.options = options;
	}

	public PlayerState getState() {
		return state;
	}

	public boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	public boolean isPaused() {
		return state == PlayerState.Paused;
	}

	public boolean isStopped() {
		return state == PlayerState.Stopped;
	}

	/**
	 * True while the current track plays from its URI rather than from an asset or cached file.
	 */
	public boolean isStreaming() {
		return streaming;
	}

	public boolean hasTrack() {
		return prepared;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public String getNowPlayingText() {
		return nowPlayingText;
	}

	/**
	 * In ms; -1 while no track is loaded.
	 */
	public int getPosition() {
		return prepared ? player.getCurrentPosition() : -1;
	}

	public int getDuration() {
		return prepared ? player.getDuration() : -1;
	}

	public void seekTo(int position) {
		if (prepared) {
			player.seekTo(position);
			Intent intent = new Intent(POSITION_CHANGED);
			intent.putExtra(EXTRA_SEEK_POSITION, position);
			broadcast(intent);
		}
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	/**
	 * The playlist carries the mode too, since it decides where it moves at the end of a track.
	 */
	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	public PlaylistMode getPlaylistMode() {
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}
}
