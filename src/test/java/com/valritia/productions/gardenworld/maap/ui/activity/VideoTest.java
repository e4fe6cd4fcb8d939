/*
 * Robolectric tests for the video list, its player and its settings screen, run against the shared
 * server. openVideo waits until the list holds four rows. row renders rows until one has the
 * wanted title, then clicks it. Each test checks what the click led to: a started
 * PlayerHlsActivity intent, a toast or a sign-in prompt. The settings test also reads the
 * VideoArea rows in the server's store through area.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import static com.valritia.productions.gardenworld.maap.StandIn.server;
import static com.valritia.productions.gardenworld.maap.StandIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.StandIn;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.ui.LoginActivity;
import com.valritia.productions.gardenworld.maap.ui.exo.PlayerHlsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	private static VideoActivity openVideo() {
		VideoActivity activity = Robolectric.setupActivity(VideoActivity.class);
		ListView list = activity.findViewById(R.id.lvVideo);
		// The list fills asynchronously; four is the row count every test here expects for the
		// signed-in account.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		return activity;
	}

	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// With a null convertView the adapter builds a fresh row, so the returned view is not
			// the one on screen, but it is the one the click and the later text checks use.
			View v = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) v.findViewById(R.id.tvTitle)).getText().toString())) {
				// Position and id are both passed as i.
				list.performItemClick(v, i, i);
				return v;
			}
		}
		// A missing title fails the test with the row's name.
		throw new AssertionError("no row " + name);
	}

	@Test
	public void playsAnOpenChannelAndRefusesClosedOrOffline() {
		StandIn.signIn("zhanglan");
		VideoActivity activity = openVideo();
		ListView list = activity.findViewById(R.id.lvVideo);
		View front = row(list, "小班一班(前)");
		// The opening hours come as two ranges on two lines.
		assertEquals("开放时间：08:00-11:30\n14:00-17:00", ((TextView) front.findViewById(R.id.tvDate)).getText().toString());
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayerHlsActivity.class.getName(), play.getComponent().getClassName());
		// The single stream URL is built on the server's port, and uri_select_index 0 selects it.
		assertArrayEquals(new String[] {"http://localhost:" + server.port() + "/GW_RES/static/live/vc1.m3u8"}, play.getStringArrayExtra("uri_list"));
		assertEquals(0, play.getIntExtra("uri_select_index", -1));
		// The player is set up by hand from the same intent, since Robolectric only records
		// started intents.
		PlayerHlsActivity player = Robolectric.buildActivity(PlayerHlsActivity.class, play).setup().get();
		assertEquals("小班一班(前)", ((TextView) player.findViewById(R.id.tvName)).getText().toString());
		assertEquals(3, ((ListView) player.findViewById(R.id.lvChannel)).getAdapter().getCount());

		row(list, "操场东");
		// A row outside its opening time shows a toast instead of starting a player.
		assertEquals("未到视频开放时间", ShadowToast.getTextOfLatestToast());
		View gate = row(list, "大门口");
		// An offline device gives its own toast, and its date field then shows the closed text.
		assertEquals("设备离线，请检查设备和客户端", ShadowToast.getTextOfLatestToast());
		assertEquals("视频关闭", ((TextView) gate.findViewById(R.id.tvDate)).getText().toString());
	}

	@Test
	public void withoutSessionAsksToSignInThenLists() {
		// With no session the screen shows a MessageDialog, reached here through the static
		// dialogDel field; its ok button starts the login for a result.
		BaseApplication.setSessionId(null);
		VideoActivity activity = Robolectric.setupActivity(VideoActivity.class);
		MessageDialog.dialogDel.findViewById(R.id.dialog_ok).performClick();
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		StandIn.signIn("zhanglan");
		// The login's RESULT_OK is delivered by hand after signing in, and the list then loads
		// with the new session.
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
		ListView list = activity.findViewById(R.id.lvVideo);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
	}

	@Test
	public void settingsSwitchTheTappedArea() {
		StandIn.signIn("zhanglan");
		VideoActivity video = openVideo();
		video.findViewById(R.id.btnOk).performClick();
		// btnOk opens the settings screen, which is then set up separately because the started
		// intent is only recorded.
		assertEquals(MonitoringActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());

		MonitoringActivity settings = Robolectric.setupActivity(MonitoringActivity.class);
		ListView list = settings.findViewById(R.id.listView1);
		// Row 2 of the settings list is the area that the video list shows under the same name,
		// stored as VA2.
		View playground = list.getAdapter().getView(2, null, list);
		assertEquals("操场东", ((TextView) playground.findViewById(R.id.name)).getText().toString());
		playground.findViewById(R.id.button).performClick();
		waitFor(() -> "1".equals(area("VA2").get("state")));
		// VA1 and VA3 keep state "1", so only the tapped area changed.
		assertEquals("1", area("VA1").get("state"));
		assertEquals("1", area("VA3").get("state"));

		settings.onBackPressed();
		// Leaving settings starts the video list again, and tapping the area it just enabled now
		// opens the player.
		assertEquals(VideoActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		VideoActivity again = openVideo();
		row(again.findViewById(R.id.lvVideo), "操场东");
		assertEquals(PlayerHlsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// the row drawn again shows the state sent, so the next tap turns the area off
		list.getAdapter().getView(2, playground, list);
		playground.findViewById(R.id.button).performClick();
		// The tap after rebinding sends "0", followed by the success toast.
		waitFor(() -> "0".equals(area("VA2").get("state")));
		waitFor(() -> "监控设置成功".equals(ShadowToast.getTextOfLatestToast()));

		// a setting the server does not take is told as failed
		BaseApplication.setSessionId("expired");
		// With the refused session the tap reports failure, and VA2 keeps "0".
		playground.findViewById(R.id.button).performClick();
		waitFor(() -> "监控设置失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", area("VA2").get("state"));
	}

	private static Map<String, Object> area(String id) {
		// Returns the VideoArea row with this id; callers call get on it directly.
		return server.store().first("VideoArea", Map.of("id", id));
	}
}
