package com.CyleRia.Elissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.widget.ListView;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Where Audio137716 differs from the other screens: a live stream whose status page can't be read
 * ends the wait with the unable_to_get_track_info toast.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenAudio137716Test {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aFailingStatusPageEndsTheWaitWithTheToast() throws Exception {
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
		Audio137716 activity = Robolectric.buildActivity(Audio137716.class).setup().get();
		ShadowLooper.idleMainLooper();
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		String[] files = {"http://127.0.0.1:" + closedPort + "/"};
		activity.playlist = new PlaylistBuilder(activity.playlist.getId(), activity.playlist.getName())
				.addTracks(files, new String[] {"Live"}, new String[] {""}, new String[] {"stream"}).build();

		ListView list = activity.getListView();
		shadowOf(list).populateItems();
		list.showContextMenuForChild(list.getChildAt(0));
		ShadowLooper.idleMainLooper();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		((MetadataFetchTask) activity.trackInfoTask).get(10, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(activity).getDialogById(3));
		assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
		assertEquals(files[0], activity.lastPageHtml);
	}
}
