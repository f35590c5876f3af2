package com.CyleRia.Elissa;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache entries by uri. A setter makes the entry it needs, and a change of an entry's
 * state is told to the listener. The entries travel as a parcel between AudioCacheService and its
 * saver and loader, and AudioCacheSaver/AudioCacheLoader store them with writeTo/readFrom. The
 * listener does neither.
 */
public class AudioCacheMap implements TrackInfoLoader, Parcelable {
	/**
	 * Stands for "no map": AudioCacheService replaces it with a new one.
	 */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		public AudioCacheMap createFromParcel(Parcel source) {
			AudioCacheMap map = new AudioCacheMap();
			for (int count = source.readInt(); count > 0; count--) {
				CacheItem item = map.itemFor(source.readString());
				item.filePath = source.readString();
				item.cached = source.readInt() != 0;
				item.state = CacheState.valueOf(source.readString());
				item.progress = source.readInt();
			}
			return map;
		}

		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private AudioCacheListener listener;

	public AudioCacheMap() {
	}

	private CacheItem itemFor(String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	@Override
	public synchronized CacheItem getItem(String uri) {
		CacheItem item = items.get(uri);
		return (item != null ? item : CacheItem.empty());
	}

	/**
	 * The app's folder on external storage, the storage AudioUtils.isStorageAvailable checks.
	 */
	@Override
	public String getCacheDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.CyleRia.Elissa/cache/audio";
	}

	@Override
	public synchronized boolean hasItem(String uri) {
		return items.containsKey(uri);
	}

	@Override
	public boolean isCached(String uri) {
		return getItem(uri).cached;
	}

	@Override
	public CacheState getStatus(String uri) {
		return getItem(uri).state;
	}

	@Override
	public String getFilePath(String uri) {
		return getItem(uri).filePath;
	}

	/**
	 * The cache folder path under the file name the uri itself ends in.
	 */
	@Override
	public String getAlternatePath(String uri) {
		return getCacheDirectory() + "/" + Uri.parse(uri).getLastPathSegment();
	}

	/**
	 * The same path for the same uri: its hash in the cache folder, with the extension the uri
	 * ends in.
	 */
	@Override
	public String createFileName(String uri) {
		String name = Uri.parse(uri).getLastPathSegment();
		int dot = (name != null ? name.lastIndexOf('.') : -1);
		return getCacheDirectory() + "/" + Integer.toHexString(uri.hashCode()) + (dot >= 0 ? name.substring(dot) : "");
	}

	@Override
	public void setListener(AudioCacheListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void setProgress(String uri, int progress) {
		itemFor(uri).progress = progress;
	}

	@Override
	public void setStatusWithProgress(String uri, int progress, CacheState status) {
		setProgress(uri, progress);
		setStatus(uri, status);
	}

	@Override
	public void setStatus(String uri, CacheState status) {
		boolean changed;
		synchronized (this) {
			CacheItem item = itemFor(uri);
			changed = item.state != status;
			item.state = status;
		}
		AudioCacheListener current = listener;
		if (changed && current != null) {
			current.onStatusChanged(uri, status);
		}
	}

	@Override
	public synchronized void setFilePath(String uri, String filePath) {
		itemFor(uri).filePath = filePath;
	}

	@Override
	public synchronized void setCached(String uri, boolean cached) {
		itemFor(uri).cached = cached;
	}

	synchronized void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.filePath);
			out.writeBoolean(item.cached);
			out.writeUTF(item.state.name());
			out.writeInt(item.progress);
		}
	}

	static AudioCacheMap readFrom(DataInputStream in) throws IOException {
		AudioCacheMap map = new AudioCacheMap();
		for (int count = in.readInt(); count > 0; count--) {
			CacheItem item = map.itemFor(in.readUTF());
			item.filePath = in.readUTF();
			item.cached = in.readBoolean();
			item.state = CacheState.valueOf(in.readUTF());
			item.progress = in.readInt();
		}
		return map;
	}

	public int describeContents() {
		return 0;
	}

	public synchronized void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			dest.writeString(entry.getKey());
			dest.writeString(item.filePath);
			dest.writeInt(item.cached ? 1 : 0);
			dest.writeString(item.state.name());
			dest.writeInt(item.progress);
		}
	}
}
