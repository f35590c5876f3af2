package com.CyleRia.Elissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.widget.ListView;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Where Audio136692 differs from the other screens (ScreenJobsTest runs its common jobs). */
@RunWith(RobolectricTestRunner.class)
public class ScreenAudio136692Test {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aFailedLiveStreamFetchEndsTheWaitWithTheUnableToGetTrackInfoToast() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
		Audio136692 screen = Robolectric.buildActivity(Audio136692.class).setup().get();
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		String[] stream = {"http://127.0.0.1:" + closedPort + "/"};
		screen.playlist = new PlaylistBuilder("Audio136692/playlist_597898_499528_136692", "Radio").addTracks(stream, stream, stream, new String[] {"stream"}).build();
		screen.setListAdapter(new PlaylistAdapter(screen, screen.playlist, R.layout.audio_list_row_audio136692));
		ListView list = screen.getListView();
		shadowOf(list).populateItems();
		list.showContextMenuForChild(list.getChildAt(0));
		ShadowLooper.idleMainLooper();
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		ShadowLooper.idleMainLooper();

		assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getDialogById(3));
		assertNull(screen.trackInfoItem);
		assertEquals(stream[0], screen.lastHtml);
	}
}
