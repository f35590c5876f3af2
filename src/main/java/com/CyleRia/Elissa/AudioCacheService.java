/*
 * Manages a map of audio items and their downloaded files, and hands the slow work to other
 * services and tasks: saving and loading the map, downloading files and deleting them. Requests
 * arrive as start-command actions or as direct calls on the service. Results come back as
 * broadcasts to three receivers registered for this app only; they update the shared saving and
 * loading fields and the cache, then broadcast again under this service's own actions. Before a
 * different file is loaded, the currently loaded one is saved, and one last save is started when
 * the service is destroyed. The TrackInfoLoader calls are forwarded to the cache map.
 */
package com.CyleRia.Elissa;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements TrackInfoLoader {
	AudioCacheListener listener;
	/**
	 * savingFile and loadingFile name the file whose save or load is under way, or are empty; the
	 * receivers compare each incoming result against them and clear them when the operation ends.
	 */
	String savingFile;
	boolean saving;
	String loadingFile;
	boolean loading;
	/**
	 * The loader receiver sets this to each file it loads successfully; requestLoad and onDestroy
	 * save the cache back to this name.
	 */
	String pendingSaveFile = "";
	/**
	 * Holds a load that must wait for the current save to end; the saver receiver starts it.
	 */
	String pendingLoadFile = "";
	private final Handler handler = new Handler();
	/**
	 * Replaced by the map received from each successful load, and set to null in onDestroy, after
	 * which the forwarding getters return defaults.
	 */
	TrackInfoLoader cache = new AudioCacheMap();
	
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	
	public void onCreate() {
		// A missing cache, or the shared EMPTY instance, is replaced with a new map before the
		// change listener is attached.
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		cache.setListener(new CacheChangeListener(this));
		
		// Each receiver is created and registered only while its field is null, so a repeated
		// onCreate does not register it twice; onDestroy sets the fields back to null.
		if (downloaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CyleRia.Elissa.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.CyleRia.Elissa.FileDownloader.broadcast.DOWNLOADING");
			intentFilter.addAction("com.CyleRia.Elissa.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.CyleRia.Elissa.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
	        if (downloaderReceiver != null) {
	        	this.registerAppReceiver(downloaderReceiver, intentFilter);
	        }
		}
		if (saverReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CyleRia.Elissa.AudioCacheSaver.broadcast.SAVED");
			intentFilter.addAction("com.CyleRia.Elissa.AudioCacheSaver.broadcast.CANCELLED");
			intentFilter.addAction("com.CyleRia.Elissa.AudioCacheSaver.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
	        if (saverReceiver != null) {
	        	this.registerAppReceiver(saverReceiver, intentFilter);
	        	this.saving = false;
	        	this.savingFile = "";
	        }
		}
		if (loaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CyleRia.Elissa.AudioCacheLoader.broadcast.LOADED");
			intentFilter.addAction("com.CyleRia.Elissa.AudioCacheLoader.broadcast.CANCELLED");
			intentFilter.addAction("com.CyleRia.Elissa.AudioCacheLoader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
	        if (loaderReceiver != null) {
	        	this.registerAppReceiver(loaderReceiver, intentFilter);
	        	this.loading = false;
	        	this.loadingFile = "";
	        }
		}
	}
	
	/**
	 * From API 33 on, the receiver is registered with RECEIVER_NOT_EXPORTED so broadcasts from
	 * other apps cannot reach it; older releases lack that flag and use the plain call.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * The receivers are unregistered and the in-progress state cleared before the final save, so
	 * that save's result broadcast is not handled here. Clearing savingFile also lets startSave
	 * accept pendingSaveFile even if a save of that file was still running.
	 */
	public void onDestroy() {
		if (downloaderReceiver != null) {
			this.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			this.unregisterReceiver(saverReceiver);
			saverReceiver = null;
			this.saving = false;
			this.savingFile = "";
		}
		if (loaderReceiver != null) {
			this.unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			this.loading = false;
			this.loadingFile = "";
		}
		// This must run before cache is set to null below, because startSave does nothing without
		// a cache; an empty pendingSaveFile means nothing was loaded, so no save starts.
		startSave(pendingSaveFile);
		if (cache != null) {
			// Removing the listener stops the map from calling back into this service once it is
			// destroyed.
			cache.setListener(null);
		}
		cache = null;
	}
	
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);	
    }
	
	public boolean onUnbind(Intent intent) {
		return true;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (action.equals("com.CyleRia.Elissa.AudioCache.action.START")) {
			;
		} else if (action.equals("com.CyleRia.Elissa.AudioCache.action.SAVE_CACHE")) {
			String fileName = intent.getStringExtra("com.CyleRia.Elissa.extra.FILENAME");
			// A missing or empty file name falls back to the default cache file, for saving and
			// loading alike.
			if (fileName == null || fileName.length() == 0) {
				fileName = "com.CyleRia.Elissa_cache.dat";
			}
			startSave(fileName);
		} else if (action.equals("com.CyleRia.Elissa.AudioCache.action.LOAD_CACHE")) {
			String fileName = intent.getStringExtra("com.CyleRia.Elissa.extra.FILENAME");
			if (fileName == null || fileName.length() == 0) {
				fileName = "com.CyleRia.Elissa_cache.dat";
			}
			startLoad(fileName);
		} else if (action.equals("com.CyleRia.Elissa.AudioCache.action.SET_ITEM")) {
			// ignored
		} else if (action.equals("com.CyleRia.Elissa.AudioCache.action.DOWNLOAD")) {
			String uri = intent.getStringExtra("com.CyleRia.Elissa.extra.FROM_URI");
			download(uri,
					intent.getBooleanExtra("com.CyleRia.Elissa.extra.OVERWRITE", false),
					intent.getBooleanExtra("com.CyleRia.Elissa.extra.AUTOPLAY", false));
		} else if (action.equals("com.CyleRia.Elissa.AudioCache.action.DELETE")) {
			String uri = intent.getStringExtra("com.CyleRia.Elissa.extra.FROM_URI");
			deleteCached(uri);
		}
	    
		return Service.START_NOT_STICKY;
	}
	
	/**
	 * Sends the cache map and the target name to AudioCacheSaver and records the file as being
	 * saved; the saver receiver clears that record on any outcome. A request for the file already
	 * being saved is dropped: a second save of a.dat while a.dat is under way does nothing. A
	 * different file starts another save and replaces savingFile, so results for the earlier file
	 * are then ignored.
	 */
	private void startSave(String fileName) {
		if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(savingFile)) {
			Intent intent = new Intent(this, AudioCacheSaver.class);
			// The cast needs cache to be an AudioCacheMap, which is the type that the field
			// initializer, onCreate and the loader receiver all assign.
			intent.putExtra("com.CyleRia.Elissa.extra.AUDIO_CACHE", (AudioCacheMap)cache);
			intent.putExtra("com.CyleRia.Elissa.extra.FILENAME", fileName);
			saving = true;
			savingFile = fileName;
			startService(intent);
		}
	}
	
	/**
	 * Asks AudioCacheLoader to read the named file, with the same duplicate check against
	 * loadingFile that startSave makes against savingFile; the loader receiver swaps in the result
	 * only if the name still matches.
	 */
	void startLoad(String fileName) {
		if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(loadingFile)) {
			Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra("com.CyleRia.Elissa.extra.FILENAME", fileName);
			loading = true;
			loadingFile = fileName;
			startService(intent);
			// Starting a load that was held back uses it up, so it is not started a second time.
			if (fileName.equals(pendingLoadFile)) {
				pendingLoadFile = "";
			}
		}
	}
	
	/**
	 * Loads at once when no file has been loaded yet. Otherwise it saves the loaded file first and
	 * holds the load in pendingLoadFile; the saver receiver starts it once the save reports saved,
	 * cancelled or error.
	 */
	public void requestLoad(String fileName) {
		if (fileName == null || fileName.length() <= 0) {
			return;
		}
		if (pendingSaveFile == null || pendingSaveFile.length() == 0) {
			startLoad(fileName);
		} else {
			if (!fileName.equals(pendingSaveFile)) {	//so we don't lose data, we save before loading
				pendingLoadFile = fileName;
				startSave(pendingSaveFile);
			} else { //but the file that we are trying to load *is* the same as the currently loaded file, so don't bother with the load request
				pendingLoadFile = "";
			}
		}
	}
	
	/**
	 * Only a DOWNLOADING item leads to a cancel request to FileDownloader; any other status, or a
	 * missing cache or URI, changes nothing.
	 */
	public void cancelDownload(String uri) {
		if (cache == null || uri == null || uri.length() <= 0) { return; }
		CacheState status = cache.getStatus(uri);
		if (status == CacheState.QUEUED) {
			// a queued download is left as it is
	    } else if (status == CacheState.DOWNLOADING) {
			Intent intent = new Intent("com.CyleRia.Elissa.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
			intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", uri);
			startService(intent);
	    }
	}
	
	/**
	 * Returns true whenever the URI is marked cached, even if its path is empty and nothing is
	 * deleted. A file that exists is removed in the background by DeleteTask, with DeleteCallback
	 * given the URI and path; a file that is already gone is just marked uncached and READY.
	 */
	public boolean deleteCached(String uri) {
		if (cache == null || uri == null || uri.length() <= 0 || !AudioUtils.isStorageAvailable()) {
			return false;
		}
		if (cache.isCached(uri)) {
			String path = cache.getFilePath(uri);
			if (path != null && path.length() > 0) {
				if (new File(path).exists()) {
					DeleteTask task = new DeleteTask(new DeleteCallback(this, uri, path));
					task.execute(new String[] {path});
				} else {
					cache.setCached(uri, false);
					cache.setStatus(uri, CacheState.READY);
				}
			}
			return true;
		} else {
			return false;
		}
	}
	
	public boolean download(String uri, boolean overwriteExisting, boolean autoplay) {
		if (cache == null || uri == null || uri.length() <= 0) {
			return false;
		}
		// A cached file is reused only while it still exists; a cached entry whose file has
		// vanished falls through and is downloaded again.
		if (!overwriteExisting && cache.isCached(uri)) {
			String path = cache.getFilePath(uri);
			File f = new File(path);
			if (f.exists()) {
				// Instead of downloading, the item is reset to READY and listeners get
				// ALREADY_IN_CACHE with the path and the autoplay flag.
				cache.setStatus(uri, CacheState.READY);
				Intent intent = new Intent();
				intent.setAction("com.CyleRia.Elissa.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", uri);
				intent.putExtra("com.CyleRia.Elissa.extra.TO_PATH", path);
				intent.putExtra("com.CyleRia.Elissa.extra.AUTOPLAY", autoplay);
				sendBroadcast(intent);
				return true;
			}
		}
		if (!AudioUtils.isStorageAvailable()) {
			return false;
		}
		
		// QUEUED is set before the downloader starts; the downloader receiver later moves the item
		// to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
		cache.setStatus(uri, CacheState.QUEUED);
	    new File(cache.getCacheDirectory()).mkdirs();
	    String filePath = cache.createFileName(uri);
	    cache.setFilePath(uri, filePath);
	    Intent intent = new Intent(this, FileDownloader.class);
	    intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", uri);
	    intent.putExtra("com.CyleRia.Elissa.extra.TO_PATH", cache.getFilePath(uri));
	    intent.putExtra("com.CyleRia.Elissa.extra.ACCEPT_HEADER", "audio/*");
	    intent.putExtra("com.CyleRia.Elissa.extra.AUTOPLAY", autoplay);
	    intent.putExtra("com.CyleRia.Elissa.extra.OVERWRITE", false);
	    ArrayList<String> unacceptables = new ArrayList<String>();
	    unacceptables.add("text/html");
	    intent.putStringArrayListExtra("com.CyleRia.Elissa.extra.UNACCEPTABLE_MIME_TYPES", unacceptables);
        startService(intent);
	    return true;
	}
	
	/**
	 * Each broadcast helper below sends an implicit intent with an AudioCache action and
	 * CATEGORY_DEFAULT; the receivers and the download code call them to report results to
	 * listeners.
	 */
	void broadcastDownloaded(String uri, String path, boolean playAfterDownload) {
		Intent intent = new Intent();
    	intent.setAction("com.CyleRia.Elissa.AudioCache.broadcast.DOWNLOADED");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", uri);
    	intent.putExtra("com.CyleRia.Elissa.extra.TO_PATH", path);
    	intent.putExtra("com.CyleRia.Elissa.extra.AUTOPLAY", playAfterDownload);
    	sendBroadcast(intent);
	}
	
	void broadcastErrorMessage(String uri, String errorMessage) {
		Intent intent = new Intent();
    	intent.setAction("com.CyleRia.Elissa.AudioCache.broadcast.ERROR");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.CyleRia.Elissa.extra.ERROR_MESSAGE", errorMessage);
    	intent.putExtra("com.CyleRia.Elissa.extra.FILE", uri);
    	sendBroadcast(intent);
	}
	
	void broadcastError() {
		Intent intent = new Intent();
    	intent.setAction("com.CyleRia.Elissa.AudioCache.broadcast.ERROR");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.CyleRia.Elissa.extra.FILE", "");
    	sendBroadcast(intent);
	}
	
	void broadcastDownloading(String uri, String path) {
		Intent intent = new Intent();
    	intent.setAction("com.CyleRia.Elissa.AudioCache.broadcast.DOWNLOADING");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", uri);
    	intent.putExtra("com.CyleRia.Elissa.extra.TO_PATH", path);
    	sendBroadcast(intent);
	}
	
	void broadcastDeleted(String uri, String path) {
		Intent intent = new Intent();
    	intent.setAction("com.CyleRia.Elissa.AudioCache.broadcast.DELETED");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", uri);
    	intent.putExtra("com.CyleRia.Elissa.extra.TO_PATH", path);
    	sendBroadcast(intent);
	}
	
	void broadcastStatusChange(String uri, CacheState status) {
		Intent intent = new Intent();
    	intent.setAction("com.CyleRia.Elissa.AudioCache.broadcast.STATUS_CHANGE");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.CyleRia.Elissa.extra.STATUS", status.name());
    	intent.putExtra("com.CyleRia.Elissa.extra.FILE", uri);
    	sendBroadcast(intent);
	}
	
	void broadcastSaved(String filePath) {
		Intent intent = new Intent();
    	intent.setAction("com.CyleRia.Elissa.AudioCache.broadcast.SAVED");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.CyleRia.Elissa.extra.FILENAME", filePath);
    	sendBroadcast(intent);
	}
	
	void broadcastLoaded(String filePath) {
		Intent intent = new Intent();
    	intent.setAction("com.CyleRia.Elissa.AudioCache.broadcast.LOADED");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.CyleRia.Elissa.extra.FILENAME", filePath);
    	sendBroadcast(intent);
	}
	
	void broadcastCancelled(String filePath) {
		Intent intent = new Intent();
    	intent.setAction("com.CyleRia.Elissa.AudioCache.broadcast.CANCELLED");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.CyleRia.Elissa.extra.FILENAME", filePath);
    	sendBroadcast(intent);
	}
	
	/**
	 * The message travels in the FILE extra, whereas broadcastErrorMessage puts its message in
	 * ERROR_MESSAGE.
	 */
	void broadcastFileError(String errorMessage) {
		Intent intent = new Intent();
    	intent.setAction("com.CyleRia.Elissa.AudioCache.broadcast.ERROR");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.CyleRia.Elissa.extra.FILE", errorMessage);
    	sendBroadcast(intent);
	}

	/**
	 * The TrackInfoLoader methods below forward to the cache map. Once onDestroy has set it to
	 * null, the getters return empty values or NONE and the setters do nothing.
	 */
	@Override
	public CacheItem getItem(String uri) {
		return (cache != null? cache.getItem(uri) : CacheItem.empty());
	}

	@Override
	public String getCacheDirectory() {
		return (cache != null? cache.getCacheDirectory() : "");
	}

	@Override
	public boolean hasItem(String uri) {
		return (cache != null? cache.hasItem(uri) : false);
	}

	@Override
	public boolean isCached(String uri) {
		return (cache != null? cache.isCached(uri) : false);
	}

	@Override
	public CacheState getStatus(String uri) {
		return (cache != null? cache.getStatus(uri) : CacheState.NONE);
	}

	@Override
	public String getFilePath(String uri) {
		return (cache != null? cache.getFilePath(uri) : "");
	}

	@Override
	public String getAlternatePath(String uri) {
		return (cache != null? cache.getAlternatePath(uri) : "");
	}

	@Override
	public String createFileName(String uri) {
		return (cache != null? cache.createFileName(uri): "");
	}

	@Override
	public void setListener(AudioCacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void setProgress(String uri, int progress) {
		if (cache != null) {
			cache.setProgress(uri, progress);
		}
	}

	@Override
	public void setStatusWithProgress(String uri, int progress,
			CacheState status) {
		if (cache != null) {
			cache.setStatusWithProgress(uri, progress, status);
		}
	}

	@Override
	public void setStatus(String uri, CacheState newStatus) {
		if (cache != null) {
			cache.setStatus(uri, newStatus);
		}
	}

	@Override
	public void setFilePath(String uri, String newFilePath) {
		if (cache != null) {
			cache.setFilePath(uri, newFilePath);
		}
	}

	@Override
	public void setCached(String uri, boolean newCachedStatus) {
		if (cache != null) {
			cache.setCached(uri, newCachedStatus);
		}
	}
}
