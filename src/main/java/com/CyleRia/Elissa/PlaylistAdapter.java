package com.CyleRia.Elissa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist's tracks in order, one row of the given layout each: the title in row_title
 * and the description in row_description. The current track's row is shown activated.
 */
final class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int rowLayoutId;
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutId = rowLayoutId;
	}

	/** Shows another playlist (or the same one changed). */
	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.playlist != null ? this.playlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.playlist != null ? this.playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : this.inflater.inflate(this.rowLayoutId, parent, false);
		AudioItem item = this.playlist.getItem(position);
		((TextView)row.findViewById(R.id.row_title)).setText(item.getTitle());
		((TextView)row.findViewById(R.id.row_description)).setText(item.getDescription());
		row.setActivated(this.playlist.isCurrentIndex(position));
		return row;
	}
}
