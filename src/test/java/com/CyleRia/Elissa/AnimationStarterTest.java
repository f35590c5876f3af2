/*
 * Under Robolectric, checks that AnimationStarter gives its animation to a visible view and leaves
 * a view set to GONE without one.
 */
package com.CyleRia.Elissa;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.animation.AlphaAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimationStarterTest {
	@Test
	public void startsOnShownViewsAndSkipsGoneOnes() {
		View shown = new View(RuntimeEnvironment.getApplication());
		View gone = new View(RuntimeEnvironment.getApplication());
		// The two views differ only in visibility, so GONE alone decides whether the animation is
		// set.
		gone.setVisibility(View.GONE);
		new AnimationStarter(shown, new AlphaAnimation(0f, 1f)).run();
		new AnimationStarter(gone, new AlphaAnimation(0f, 1f)).run();
		assertNotNull(shown.getAnimation());
		assertNull(gone.getAnimation());
	}
}
