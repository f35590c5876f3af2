/*
 * Scrolls the given view to the owner's trackInfoScrollY, with the horizontal offset set to 0.
 */
package com.CyleRia.Elissa;

import android.widget.ScrollView;

final class ScrollAudioTask implements Runnable {
	final Audio137355 owner;
final ScrollView scrollView;
	
	ScrollAudioTask(Audio137355 audio,ScrollView scrollView) {
		owner = audio;
		this.scrollView = scrollView;
	}
	public final void run() {
			scrollView.scrollTo(0, owner.trackInfoScrollY);
	}
}
