package com.CyleRia.Elissa;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Makes a track the default ringtone, notification or alarm sound (RINGTONE_TYPE 1, 2 or 4). The
 * track, an asset under AUDIO_FOLDER or a cached or local file, is copied into the public
 * Ringtones, Notifications or Alarms folder and registered with MediaStore. It reports back by
 * broadcasting RINGTONE_SET, or ERROR when the source can't be read or the copy fails.
 */
public class SetRingtoneService extends IntentService {
	public static final String EXTRA_AUDIO_ITEM = "com.CyleRia.Elissa.SetRingtoneService.AUDIO_ITEM";
	public static final String EXTRA_AUDIO_FOLDER = "com.CyleRia.Elissa.SetRingtoneService.AUDIO_FOLDER";
	public static final String EXTRA_RINGTONE_TYPE = "com.CyleRia.Elissa.SetRingtoneService.RINGTONE_TYPE";
	public static final String RINGTONE_SET = "com.CyleRia.Elissa.SetRingtoneService.RINGTONE_SET";
	public static final String ERROR = "com.CyleRia.Elissa.SetRingtoneService.ERROR";

	private volatile AudioCacheService cacheService;
	private final CountDownLatch cacheBound = new CountDownLatch(1);
	private final ServiceConnection cacheConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			if (binder instanceof ServiceBinder) {
				cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
			}
			cacheBound.countDown();
		}

		public void onServiceDisconnected(ComponentName name) {
			cacheService = null;
		}
	};

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		unbindService(cacheConnection);
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		String action = ERROR;
		if (item != null) {
			try {
				File file = copy(item, folder, type);
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
				values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(
						MimeTypeMap.getFileExtensionFromUrl(file.getName())));
				values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
				values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
				values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
				values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
				Uri uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
				if (uri != null) {
					RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
					action = RINGTONE_SET;
				}
			} catch (Exception e) {
				// An unreadable source or a failed copy is reported as ERROR.
				e.printStackTrace();
			}
		}
		Intent result = new Intent(action);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.setPackage(getPackageName());
		sendBroadcast(result);
	}

	/**
	 * Copies the track into the public folder of its type, under the last part of its URI.
	 */
	private File copy(AudioItem item, String folder, int type) throws IOException {
		String uri = item.getUri();
		String dirName = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
		File dir = Environment.getExternalStoragePublicDirectory(dirName);
		dir.mkdirs();
		File file = new File(dir, new File(Uri.parse(uri).getPath()).getName());
		InputStream in = open(item, folder);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return file;
	}

	/**
	 * Assets are opened under the playlist folder; other tracks from their cached file, else
	 * from their URI (file or content only).
	 */
	private InputStream open(AudioItem item, String folder) throws IOException {
		String uri = item.getUri();
		if (item.isAsset()) {
			return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
		}
		try {
			cacheBound.await(2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		AudioCacheService cache = cacheService;
		if (cache != null && cache.isCached(uri) && new File(cache.getFilePath(uri)).exists()) {
			return new FileInputStream(cache.getFilePath(uri));
		}
		InputStream in = getContentResolver().openInputStream(Uri.parse(uri));
		if (in == null) {
			throw new IOException("Can't read " + uri);
		}
		return in;
	}
}
