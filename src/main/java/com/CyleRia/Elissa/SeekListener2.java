package com.CyleRia.Elissa;

import android.widget.SeekBar;

final class SeekListener2 implements SeekBar.OnSeekBarChangeListener
{
   final Audio137717 activity;

   SeekListener2(Audio137717 activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
   {
      // fromUser filters out the ticker's own setProgress calls, so those never seek. Seeking
      // happens only for the playing playlist, but the time text follows the drag either way.
      if(fromUser && this.activity.audioService != null)
      {
         if(this.activity.isPlayingPlaylist())
            this.activity.audioService.seekTo(progress);
         this.activity.setCurrentTimeText(TimeFormatter.format(progress));
      }
   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar)
   {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar)
   {
   }
}
