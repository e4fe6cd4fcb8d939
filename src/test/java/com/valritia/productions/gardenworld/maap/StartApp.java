package com.valritia.productions.gardenworld.maap;

import static com.valritia.productions.gardenworld.maap.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.ui.LoginActivity;
import com.valritia.productions.gardenworld.maap.ui.MainActivity;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The program as its users run it here (README): the backend stand-in, then the launcher activity
 * signing in with -Dmaap.account / -Dmaap.password; leaves a picture of the home screen
 * (-Dmaap.shot, default target/home.png) and prints its texts. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void run() throws Exception {
		System.out.println("Backend stand-in on http://localhost:" + StandIn.server.port());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
		// setup runs create, start and resume and makes the activity visible.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		((EditText) login.findViewById(R.id.etAccount)).setText(System.getProperty("maap.account", ""));
		((EditText) login.findViewById(R.id.etPassword)).setText(System.getProperty("maap.password", ""));
		login.findViewById(R.id.btnLogin).performClick();
		// A sign-in ends either with the login screen finishing or with a toast. The toast text is
		// the reason for failure.
		waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		if (!login.isFinishing()) {
			Assert.fail("登录失败: " + ShadowToast.getTextOfLatestToast());
		}
		// Built from the intent the login screen started, so MainActivity gets the same extras.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		TextView count = main.findViewById(R.id.dotask_count);
		// The task count starts with "[+" once the home data has arrived.
		waitFor(() -> count.getText().toString().startsWith("[+"));
		// One more second of looper time for late pictures and popups before the shot.
		long settle = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > settle);

		View screen = main.getWindow().getDecorView();
		// Native graphics mode makes draw give real pixels. 360 by 640 dp at xhdpi is 720 by 1280
		// px.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		String shot = System.getProperty("maap.shot", "target/home.png");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Home screen (" + shot + "):");
		printTexts(screen);
		// A popup is only marked here, because its texts are not in the activity's view tree.
		if (shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null) {
			System.out.println("  [公告弹窗]");
		}
	}

	private static void printTexts(View view) {
		// Hidden or off-screen views are skipped with their children, so only what the shot shows
		// is printed.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
