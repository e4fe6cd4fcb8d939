/*
 * Drives the settings, park-profile and park-preview screens under Robolectric for a signed-in
 * account, clicking their views and then checking toasts, started intents and the rows held in the
 * server store. Each test first uses waitFor until the screen's asynchronous load shows the
 * expected state, and only then acts on it.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import static com.valritia.productions.gardenworld.maap.StandIn.server;
import static com.valritia.productions.gardenworld.maap.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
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

	/**
	 * Runs before every test, so each screen that loads per-account data has an account to load
	 * for.
	 */
	@Before
	public void signIn() {
		StandIn.signIn("wangfang");
	}

	@Test
	public void settingsShowAndSaveBothSwitches() {
		SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
		RadioButton circleOn = activity.findViewById(R.id.radiobutton);
		RadioButton shareOff = activity.findViewById(R.id.friend_radiobutton1);
		// The asserted starting state is circle on and share off; the two clicks below flip both,
		// and the saved values are then checked as appcircleright 0 and isshare 1.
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
	public void parkPageSavedWithNoServerPhotoKept() {
		ParkActivity activity = Robolectric.setupActivity(ParkActivity.class);
		EditText contacts = activity.findViewById(R.id.ed_contacts);
		GridView photos = activity.findViewById(R.id.gvResource);
		// Three grid items are expected once the park has loaded; the loop below takes two away,
		// leaving a count of 1.
		waitFor(() -> photos.getAdapter().getCount() == 3);
		assertEquals("王芳", contacts.getText().toString());
		for (int i = 0; i < 2; i++) {
			// Clicking position 0 opens the single-image editor for a result; replying with
			// isCanle true removes that photo, so two passes drop the count from 3 to 1.
			photos.performItemClick(null, 0, 0);
			Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
			assertEquals(ImageSingleEditActivity.class.getName(), edit.getComponent().getClassName());
			shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("isCanle", true));
		}
		assertEquals(1, photos.getAdapter().getCount());
		contacts.setText("李园长");
		activity.findViewById(R.id.btnOk).performClick();
		waitFor(activity::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// With the photos removed, the saved row holds an empty img value, yet the reopened page
		// below still shows one grid item.
		Map<String, Object> park = server.store().first("Kindergarten", Map.of("ouid", "OU001"));
		assertEquals("李园长", park.get("contacts"));
		assertEquals("", park.get("img"));

		// A fresh activity loads from the store again, so the contact name it shows must have been
		// saved and not just kept on the old screen.
		ParkActivity again = Robolectric.setupActivity(ParkActivity.class);
		EditText savedContacts = again.findViewById(R.id.ed_contacts);
		waitFor(() -> "李园长".equals(savedContacts.getText().toString()));
		assertEquals(1, ((GridView) again.findViewById(R.id.gvResource)).getAdapter().getCount());
	}

	@Test
	public void previewSharesThePageLink() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), WebParkActivity.class).putExtra("weburl", "https://park.kindergarten.example/OU001");
		WebParkActivity activity = Robolectric.buildActivity(WebParkActivity.class, start).setup().get();
		activity.findViewById(R.id.mail_new).performClick();
		// The share goes through a chooser, so the send intent is read from the chooser's
		// EXTRA_INTENT extra.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("园区介绍", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://park.kindergarten.example/OU001"));
	}

	/**
	 * Reads param_value of the GlobalProperty row keyed by param_key; first returns null when no
	 * row matches, and then get would throw.
	 */
	private static Object property(String key) {
		return server.store().first("GlobalProperty", Map.of("param_key", key)).get("param_value");
	}
}
