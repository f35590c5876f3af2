/*
 * Relays playback broadcasts from the audio service into the owning activity's widgets. State
 * changes switch the play/pause buttons, the blinking elapsed time, the seek bar and the title.
 * Position updates move the seek bar, and text or error updates replace the title. The receiver
 * reads and writes the activity's package-visible fields directly, null-checking most of them. The
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

public class Audio137716$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose fields and UI methods this receiver updates; set once in the constructor.
	 */
	final Audio137716 activity;
	
	public Audio137716$AudioServiceReceiver(Audio137716 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
       	String  action = intent.getAction();
        
        // Every action, errors included, is dropped while the service is playing a playlist other
        // than this screen's, or while no service is bound.
        if (activity.isPlayingPlaylist()) {
            if ("com.CyleRia.Elissa.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.CyleRia.Elissa.extra.STATE");
                intent.getIntExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
                
                // valueOf throws IllegalArgumentException for a name that is not a PlayerState
                // constant and NullPointerException when the STATE extra is missing, so the sender
                // must always include a valid name.
                switch (PlayerState.valueOf(state)) {
                // Paused: show the play button and make the elapsed time blink.
                case Paused:
	    	           	activity.updatePlayPauseButtons(false);
	    	    		if (activity.progressTimer != null)
	    	    			activity.progressTimer.startBlinking();
                   break;
                // Playing: refresh seek bar and times from the service before showing the pause
                // button. The time view is set visible after the blink stops so it does not keep
                // whatever visibility the blink left it in.
                case Playing:
        	    		activity.updatePlaybackUi();
	    	           	activity.updatePlayPauseButtons(true);
	    	    		if (activity.progressTimer != null && activity.currentTimeView != null) {
	    	    			activity.progressTimer.stopBlinking();
	        					activity.currentTimeView.setVisibility(View.VISIBLE);
	    	    		}
                    break;
                // Stopped: onStop clears the cached seek bar, so it is looked up again before
                // being reset to zero.
                case Stopped:
                	if (activity.seekBar == null)
            			activity.seekBar = (android.widget.SeekBar)activity.findViewById(R.id.seekbar);
                	if (activity.seekBar != null)
                		activity.seekBar.setProgress(0);

					activity.setCurrentTime("0:00");

					activity.updatePlayPauseButtons(false);
                	if (activity.progressTimer != null && activity.currentTimeView != null) {
                		activity.progressTimer.stopBlinking();
    					activity.currentTimeView.setVisibility(View.VISIBLE);
                	}
                	
                	// The title is cleared only when it shows something other than the no-track
                	// string, so that placeholder survives a stop.
                	if (activity.statusText != null &&
                		!activity.statusText.equals(activity.getString(R.string.no_track))) {
                		activity.setTrackTitle("");
                	}
                    break;
                // Preparing: the title becomes the service's now-playing text, the pause button
                // shows because playback is starting, and the position resets to 0:00 for the new
                // track.
                case Preparing:
                	if (activity.audioService != null)
                		activity.setTrackTitle(activity.audioService.getNowPlayingText());
	    	           	activity.updatePlayPauseButtons(true);
	    	    		if (activity.progressTimer != null && activity.currentTimeView != null) {
	    	    			activity.progressTimer.stopBlinking();
	        					activity.currentTimeView.setVisibility(View.VISIBLE);
	    	    		}
                		if (activity.seekBar != null)
                    		activity.seekBar.setProgress(0);
                		activity.setCurrentTime("0:00");
        				break;
                default:
                    break;
                }
                // Every state change redraws the list so rows can reflect the new player state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                
                if (adapter != null)
                	adapter.notifyDataSetChanged();
            }
            else if ("com.CyleRia.Elissa.broadcast.POSITION_CHANGED".equals(action)) {
            	// Position updates are skipped until the seek bar has been looked up. A missing
            	// extra gives 0, and the same value drives both the seek bar and the elapsed-time
            	// label.
            	if (activity.seekBar != null) {
	                int seekPos = intent.getIntExtra("com.CyleRia.Elissa.extra.SEEK_POSITION", 0);
	            	
	                activity.seekBar.setProgress(seekPos);
	    			activity.setCurrentTime(TimeFormatter.format(seekPos));
            	}
            }
            else if ("com.CyleRia.Elissa.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String status = intent.getStringExtra("com.CyleRia.Elissa.extra.NOW_PLAYING_TEXT");
                
            	// Missing or empty text falls back to the no-track string. Non-empty text is
            	// blanked when the service is stopped and the title is not already the
            	// placeholder, which matches what the Stopped branch leaves on screen.
            	if (status == null || status.length() == 0) {
            		status = activity.getString(R.string.no_track);
            	}
            	else {
        			if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
        				activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
	 					status = "";
            	}
            	activity.setTrackTitle(status);
            } else if ("com.CyleRia.Elissa.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.CyleRia.Elissa.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.CyleRia.Elissa.extra.ERROR_MESSAGE");
                
            	// An error replaces the title only when it carries a message.
            	if (status != null)
            		activity.setTrackTitle(status);
            }
        }
	}
}
