/*
 * Sets the seek bar and the time label from the service position. It posts seekUpdater again after
 * 1000 ms while playing.
 */
package com.CyleRia.Elissa;

final class ProgressTask implements java.lang.Runnable {
	
	final Audio137359 owner;
	
	ProgressTask(Audio137359 audio) {
		owner = audio;
	}
	
	public final void run() {

	    if (owner.audioService != null) {
	        if (owner.seekBar != null) {
	            final int t = owner.audioService.getPosition();
	            // For -1 the bar still gets -1, but the label shows 0:00.
	            if (t != -1) {
	                owner.seekBar.setProgress(t);
	                owner.setTimeCurrent(TimeFormatter.format(t));

	            } else {
	                owner.seekBar.setProgress(t);
	                owner.setTimeCurrent("0:00");
	            }
	            // When not playing, no post is made, so updates stop here.
	            if (owner.audioService.isPlaying()) {

	                owner.seekBar.postDelayed(owner.seekUpdater, 1000);
	            }
	        }
	    }
	}
}
