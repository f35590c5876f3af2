/*
 * Starts an animation on a view later, from a posted Runnable, without keeping the view itself
 * alive.
 */
package com.CyleRia.Elissa;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
	/**
	 * Held weakly, so a pending runnable does not keep a discarded view in memory.
	 */
	private final WeakReference viewRef;
	private final Animation animation;

	public AnimationStarter(View view, Animation animation) {
		this.viewRef = new WeakReference(view);
		this.animation = animation;
	}

	@Override
	public final void run() {
		View view = (View) this.viewRef.get();
		Animation anim = this.animation;
		// Nothing happens if the view was collected, no animation was given, or the view is GONE
		// (8).
		if (view != null && anim != null && view.getVisibility() != 8) {
			view.startAnimation(anim);
		}
	}
}
