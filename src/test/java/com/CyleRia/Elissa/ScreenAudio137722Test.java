package com.CyleRia.Elissa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What Audio137722 does beyond the jobs ScreenJobsTest runs for every screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreenAudio137722Test {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void gettingTrackInfoWithNoItemToDescribeEndsInTheToast() {
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
		Audio137722 activity = Robolectric.buildActivity(Audio137722.class).setup().get();
		ShadowLooper.idleMainLooper();
		// The "getting track info" dialog shown with no item (infoItem cleared by a finished request).
		activity.showDialog(3);
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
	}
}
