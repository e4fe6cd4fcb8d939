package com.valritia.productions.gardenworld.maap.ui;

import static com.valritia.productions.gardenworld.maap.StandIn.server;
import static com.valritia.productions.gardenworld.maap.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.StandIn;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.activity.VideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void signedOut() {
		assertNotNull(StandIn.server);
		// Each test starts signed out. The server is shared, so a test that changes its store
		// undoes the change in finally.
		BaseApplication.setSessionId(null);
	}

	/** Glide outlives a test: a picture still loading when one ends would never arrive for the next. */
	@After
	public void stopLoadingTheAnnouncement() {
		View picture = popup() == null ? null : popup().getContentView().findViewById(R.id.image);
		if (picture != null) Glide.clear(picture);
	}

	private static LoginActivity login(String account, String password) {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		((EditText) activity.findViewById(R.id.etAccount)).setText(account);
		((EditText) activity.findViewById(R.id.etPassword)).setText(password);
		activity.findViewById(R.id.btnLogin).performClick();
		return activity;
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Signs in as the account and opens the main window the way the login screen does. */
	static MainActivity home(String account, String password) {
		LoginActivity activity = login(account, password);
		// The login screen finishes itself after a successful sign-in.
		waitFor(activity::isFinishing);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TextView count = main.findViewById(R.id.dotask_count);
		// Home counts as ready once the task count shows its "[+n]" text.
		waitFor(() -> count.getText().toString().startsWith("[+"));
		return main;
	}

	@Test
	public void refusesAnEmptyFieldAndAWrongPassword() {
		// An empty field is refused before any request, so the toast is there at once. The wrong
		// password needs waitFor for the server's answer.
		login("zhanglan", "");
		assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
		LoginActivity activity = login("zhanglan", "000000");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(BaseApplication.getSessionId());
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void signInShowsTheHomeScreenOfTheUser() throws Exception {
		// One extra task for the account, so the count reads [+1].
		Map<String, Object> task = Map.of("id", "T-start", "ouid", "OU001", "acc_id", "A001", "funcId", "1006", "state", "0");
		server.store().insert("Task", task);
		MainActivity main;
		try {
			main = home("zhanglan", "123456");
		} finally {
			// Deleted once home() has returned, by which time the count already includes it.
			server.store().delete("Task", task);
		}
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		assertNotNull(server.session(BaseApplication.getSessionId()));
		assertEquals("A001", app.getAccountId());
		assertEquals("张老师", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
		assertEquals("阳光幼儿园", ((TextView) main.findViewById(R.id.tvNurseryName)).getText().toString());
		assertEquals("[+1]", ((TextView) main.findViewById(R.id.dotask_count)).getText().toString());
		View root = main.findViewById(R.id.viewpager).getRootView();
		waitFor(() -> root.findViewById(R.id.tvFlag05).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, root.findViewById(R.id.tvMsgFlag).getVisibility());
		// The picture address prefix comes from the server and points at this server's port.
		waitFor(() -> PssUrlConstants.DOWNLOAD_IMG.equals("http://localhost:" + server.port() + "/GW_RES/static/"));

		// Pairs of a view id and the short class name of the activity its click starts.
		Object[] icons = {R.id.dotask_count, "ToDoTaskActivity", R.id.ivHead, "SettingActivity", R.id.ivNotice, "MsgMainActivity",
				R.id.ivPh, "TeacherMsgActivity", R.id.ivVideo, "FriendCircleActivity", R.id.ivShop, "FoodDtlActivity",
				R.id.ivAtt, "ChildAttendanceMonthActivity", R.id.ivTatt, "AttendanceDailyActivity", R.id.ivCir, "VideoActivity",
				R.id.classmanager, "ClassManagerAvtivity_", R.id.Park, "ParkActivity", R.id.ivKnow1, "PhoneBookManagerActivity",
				R.id.ivNotice1, "WorkReportActivity", R.id.ivPh1, "RecruitWorkersActivity", R.id.ivAtt1, "RecruitStudentsActivity",
				R.id.car_busgps1, "SchoolBusPositionActivity", R.id.home_school, "HomeSchoolCommunicationActivity"};
		// the chat opens once the backend has issued the IM token of the signed-in user
		waitFor(() -> server.store().first("ImToken", Map.of("user_id", "E001")) != null);
		// getNextStartedActivity removes each intent from the queue, so every pair checks only its
		// own click.
		for (int i = 0; i < icons.length; i += 2) {
			root.findViewById((Integer) icons[i]).performClick();
			assertEquals(icons[i + 1], shadowOf(main).getNextStartedActivity().getComponent().getShortClassName().replace(".ui.activity.", ""));
		}
		// One back press only shows a warning.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void announcementIsDismissedAndOpensItsScreenOnce() {
		MainActivity main = home("zhanglan", "123456");
		waitFor(() -> popup() != null);
		PopupWindow popup = popup();
		ImageView picture = popup.getContentView().findViewById(R.id.image);
		waitFor(() -> picture.getDrawable() != null && !(picture.getDrawable() instanceof ColorDrawable)); // the picture, not the white
		picture.performClick();
		// The click is recorded on the server, then the popup closes and the video screen opens.
		waitFor(() -> server.store().first("NoticeRecord", Map.of("acc_id", "E001", "notice_id", "N001")) != null);
		waitFor(() -> !popup.isShowing() && shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(VideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Half a second more, to show the picture opened the screen only once.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(shadowOf(main).getNextStartedActivity());
		server.store().delete("NoticeRecord", Map.of("acc_id", "E001", "notice_id", "N001"));
	}

	@Test
	public void switchesKindergartenOnlyWhenThereIsAnother() {
		// This account has no other kindergarten, so the switch is refused with a toast.
		MainActivity main = home("wangfang", "654321");
		main.findViewById(R.id.tvReplace).performClick();
		waitFor(() -> "没有幼儿园切换信息".equals(ShadowToast.getTextOfLatestToast()));

		main = home("zhanglan", "123456");
		main.findViewById(R.id.tvReplace).performClick();
		waitFor(() -> popup() != null
				&& popup().getContentView().findViewById(R.id.listview) != null);
		ListView list = popup().getContentView().findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		// Item 1 is the other kindergarten. Switching changes the account id, the user id and the
		// name on screen.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		assertEquals("切换成功", ShadowToast.getTextOfLatestToast());
		assertEquals("A003", app.getAccountId());
		assertEquals("E101", app.getCurrentUserId());
		assertEquals("彩虹幼儿园", ((TextView) main.findViewById(R.id.tvNurseryName)).getText().toString());

		// The second popup is a new window, told apart from the first by identity.
		PopupWindow first = popup(); // and back
		main.findViewById(R.id.tvReplace).performClick();
		waitFor(() -> popup() != first);
		ListView back = popup().getContentView().findViewById(R.id.listview);
		assertEquals(2, back.getAdapter().getCount());
		back.performItemClick(back.getAdapter().getView(1, null, back), 1, 1);
		assertEquals("A001", app.getAccountId());
		assertEquals("阳光幼儿园", ((TextView) main.findViewById(R.id.tvNurseryName)).getText().toString());
	}

	@Test
	public void resourcesTabShowsTheCarouselAndTheNewestArticles() throws Exception {
		MainActivity main = home("wangfang", "654321");
		main.findViewById(R.id.rb1).performClick();
		waitFor(() -> main.findViewById(R.id.lv_yuer) != null);
		ListView articles = main.findViewById(R.id.lv_yuer);
		waitFor(() -> articles.getAdapter() != null);
		assertEquals(3, articles.getAdapter().getCount()); // the parenting articles (tag yezs), at most five
		ViewPager carousel = main.findViewById(R.id.viewPager);
		waitFor(() -> carousel.getAdapter() != null);
		assertEquals(4, carousel.getAdapter().getCount());
		waitFor(() -> ((ImageView) carousel.getChildAt(0)).getDrawable() != null); // the advertisement's picture

		articles.performItemClick(articles.getAdapter().getView(0, null, articles), 0, 0);
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals("培养按时睡觉的习惯", article.getStringExtra("title_name"));
		assertEquals("IN03", article.getStringExtra("title"));
		main.findViewById(R.id.lay_zy).performClick();
		assertEquals("zscb", shadowOf(main).getNextStartedActivity().getStringExtra("tag"));
	}

	/** With no advertisement the carousel shows the four bundled pictures; an article without a read count shows none, in a reused row too. */
	@Test
	public void resourcesTabWithoutAdvertisementsOrReadCount() throws Exception {
		// The ads of cate maaply are removed here and restored in finally.
		List<Map<String, Object>> ads = server.store().list("Shuffling", Map.of("cate", "maaply"));
		for (Map<String, Object> ad : ads) server.store().delete("Shuffling", ad);
		Map<String, Object> uncounted = Map.of("id", "IN-uncounted", "cate_id", "IC01", "title", "未计数", "img", "", "updateTime", "1700000000000", "readnum", "");
		server.store().insert("Information", uncounted);
		try {
			MainActivity main = home("wangfang", "654321");
			main.findViewById(R.id.rb1).performClick();
			waitFor(() -> main.findViewById(R.id.lv_yuer) != null && ((ListView) main.findViewById(R.id.lv_yuer)).getAdapter() != null);
			ListView articles = main.findViewById(R.id.lv_yuer);
			View row = articles.getAdapter().getView(0, null, articles);
			// The first row shows a read count.
			assertTrue(((TextView) row.findViewById(R.id.tvreadnum)).getText().toString().endsWith("阅读"));
			// The first row is passed back as convertView, so the adapter must clear the count it
			// set there.
			row = articles.getAdapter().getView(articles.getAdapter().getCount() - 1, row, articles);
			assertEquals("", ((TextView) row.findViewById(R.id.tvreadnum)).getText().toString());
			ViewPager carousel = main.findViewById(R.id.viewPager);
			waitFor(() -> carousel.getAdapter() != null);
			// Four bundled pictures plus the two cycling copies make six pages.
			assertEquals(6, carousel.getAdapter().getCount());
		} finally {
			for (Map<String, Object> ad : ads) server.store().insert("Shuffling", ad);
			server.store().delete("Information", uncounted);
		}
	}

	@Test
	public void offersANewerVersion() throws Exception {
		// A version entry the test expects the app to offer as newer. It is removed in finally.
		Map<String, Object> v2 = Map.of("versionCode", 2, "versionName", "2.0", "url", "app/maap-2.0.apk", "note", "新版本");
		server.store().insert("AppVersion", v2);
		try {
			home("zhanglan", "123456");
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertEquals("发现新版本 2.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		} finally {
			server.store().delete("AppVersion", v2);
		}
	}
}
