package com.CyleRia.Elissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection implements ServiceConnection
{
   final Audio137716 activity;

   PlaybackConnection(Audio137716 activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder)
   {
      this.activity.audioService = (AudioService)((ServiceBinder) binder).getService();
      this.activity.serviceBound = true;
      this.activity.updatePlaybackUi();
      if(this.activity.audioService.getState() == PlayerState.Paused)
         this.activity.progressTimer.startBlinking();
      Playlist servicePlaylist;
      if(this.activity.playlist != null && this.activity.audioService != null)
      {
         servicePlaylist = this.activity.audioService.getPlaylist();
         // A non-empty service playlist that is unrelated or already identical stays as it is on
         // both sides.
         if(servicePlaylist != null && servicePlaylist.size() != 0)
         {
            // take over the playlist the service is already playing
            if(this.activity.playlist.isSamePlaylist(servicePlaylist) && !this.activity.playlist.isIdentical(servicePlaylist))
            {
               this.activity.playlist = servicePlaylist;
               this.activity.audioService.applyPlaylist();
               this.activity.audioService.setOptions(false);
               PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
               if(adapter != null)
                  adapter.setPlaylist(servicePlaylist);
            }
         }
         else
         {
            // This happens before playTrack(0) below, so a pending start comes only after the
            // service holds this playlist.
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.applyPlaylist();
            this.activity.audioService.setOptions(false);
         }

         // needsSync is cleared only after playTrack(0) and only when a playlist exists; otherwise
         // it stays set.
         if(this.activity.needsSync)
         {
            this.activity.playTrack(0);
            this.activity.needsSync = false;
         }
      }
      this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
      this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
   }

   @Override
   public final void onServiceDisconnected(ComponentName name)
   {
      // Only the flag changes; audioService keeps its reference.
      this.activity.serviceBound = false;
   }
}
