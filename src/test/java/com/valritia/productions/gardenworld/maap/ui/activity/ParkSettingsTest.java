package com.valritia.productions.gardenworld.maap.ui.activity;

import static com.valritia.productions.gardenworld.maap.StandIn.server;
import static com.valritia.productions.gardenworld.maap.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ParkSettingsTest {

	@Before
	public void signIn() {
		StandIn.signIn("wangfang");
	}

	@Test
	public void settingsShowAndSaveBothSwitches() {
		SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
		RadioButton circleOn = activity.findViewById(R.id.radiobutton);
		RadioButton shareOff = activity.findViewById(R.id.friend_radiobutton1);
		waitFor(() -> circleOn.isChecked() && shareOff.isChecked());

		((RadioButton) activity.findViewById(R.id.radiobutton1)).setChecked(true);
		((RadioButton) activity.findViewById(R.id.friend_radiobutton)).setChecked(true);
		activity.findViewById(R.id.button).performClick();
		waitFor(activity::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0", property("appcircleright"));
		assertEquals("1", property("isshare"));
	}

	@Test
	public void previewSharesThePageLink() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), WebParkActivity.class).putExtra("weburl", "https://park.kindergarten.example/OU001");
		WebParkActivity activity = Robolectric.buildActivity(WebParkActivity.class, start).setup().get();
		activity.findViewById(R.id.mail_new).performClick();
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("园区介绍", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://park.kindergarten.example/OU001"));
	}

	private static Object property(String key) {
		return server.store().first("GlobalProperty", Map.of("param_key", key)).get("param_value");
	}
}
