/*
 * Each run flips the current-time view between visible and hidden, so repeated runs make it blink.
 */
package com.CyleRia.Elissa;

final class BlinkTask implements java.lang.Runnable {
	
	final Audio137359 owner;
	
	BlinkTask(Audio137359 audio) {
		owner = audio;
	}
	
	public final void run() {
	    if (owner.timeCurrentView != null) {
	        if (owner.ignoreSeek) {
	            owner.timeCurrentView.setVisibility(android.view.View.VISIBLE);
	        } else {
	            owner.timeCurrentView.setVisibility(android.view.View.INVISIBLE);
	        }
	        // ignoreSeek holds the blink phase: true means the next run shows the view.
	        owner.ignoreSeek = !owner.ignoreSeek;
	    }
	}
}
