/*
 * Robolectric tests drive the attendance screens against the backend `server`: the daily per-slot
 * summary, the per-slot list of people, one person's records, the day list of arrivals, the
 * monthly class list and the food menu. Each test signs in first, starts an activity, waits for
 * its load to fill the views, then asserts on text read through the text(...) helpers or on
 * intents caught by shadowOf. Two tests put a delegating wrapper in place of a backend entry and
 * restore the saved entry in a finally block, so later tests see the server unchanged. Dates are
 * built by day(offset), so every expectation follows the current date.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import static com.valritia.productions.gardenworld.maap.StandIn.server;
import static com.valritia.productions.gardenworld.maap.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

	/**
	 * Runs before every test; the user id set here is the one the slot list later passes on in the
	 * "JSONObject" extra.
	 */
	@Before
	public void signIn() {
		StandIn.signIn("zhanglan");
		((BaseApplication) RuntimeEnvironment.getApplication()).setUserId("E001");
	}

	@Test
	public void dailyCountsPerSlotFollowTheDay() {
		AttendanceDailyActivity activity = Robolectric.setupActivity(AttendanceDailyActivity.class);
		// The first count reaching its expected value marks the first load as done, so the counts
		// read next cannot belong to an earlier state.
		waitFor(() -> "3/3".equals(text(activity, R.id.tvma)));
		assertEquals("1/3", text(activity, R.id.tvml));
		assertEquals("0/3", text(activity, R.id.tval));
		// Steps the shown day back one; the date asserted on the detail intent below, day(-1),
		// proves which day is shown.
		activity.clicklayLeft(null);
		waitFor(() -> "2/3".equals(text(activity, R.id.tvma)));
		assertEquals("1/3", text(activity, R.id.tvml));
		// Tapping this slot starts the detail screen with timeslot 2 and the day currently shown,
		// not today.
		activity.findViewById(R.id.layml).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AttendanceDailyDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("timeslot", 0));
		assertEquals(day(-1), intent.getStringExtra("date"));
		activity.button_check(null);
		assertEquals(TeacherDayattendanceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void slotListShowsEachPersonsLatestPunchAndOpensTheirRecords() throws Exception {
		// Builds the same extras the summary screen sends, so the detail screen can be tested
		// alone for timeslot 2 today.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), AttendanceDailyDetailActivity.class)
				.putExtra("title", "上午放学").putExtra("timeslot", 2).putExtra("date", day(0));
		AttendanceDailyDetailActivity activity = Robolectric.buildActivity(AttendanceDailyDetailActivity.class, start).setup().get();
		ListView list = activity.findViewById(R.id.listView);
		// rows() leaves out the pull header and footer, so 3 means three people; positions given
		// to getView are adapter positions.
		waitFor(() -> rows(list) == 3);
		assertEquals("最新打卡时间：11:30:44", text(list.getAdapter().getView(1, null, list), R.id.tvDate));
		assertEquals("王芳", text(list.getAdapter().getView(2, null, list), R.id.tvName));
		// A person with no punch that day is shown with a placeholder time rather than left out.
		assertEquals("最新打卡时间：--:--:--", text(list.getAdapter().getView(2, null, list), R.id.tvDate));
		activity.onRefresh();
		// Waits until the refresh dialog has been shown and closed; the row count still being 3
		// shows that a refresh replaces the rows rather than appending them.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing() && rows(list) == 3);

		shadowOf(list).performItemClick(1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("E001", intent.getStringExtra("JSONObject"));
		// The records screen is built from the captured intent, so it gets exactly the id the list
		// sent.
		TeacherDailyActivity records = Robolectric.buildActivity(TeacherDailyActivity.class, intent).setup().get();
		// The leave view becoming visible marks the records as loaded.
		waitFor(() -> records.findViewById(R.id.leave).getVisibility() == View.VISIBLE);
		assertEquals("张兰", text(records, R.id.tv_arrive));
		assertEquals("打卡时间：" + day(0) + " 07:55:12", text(records, R.id.tv_arrive_));
		assertEquals(View.GONE, records.findViewById(R.id.affarrive).getVisibility());

		// left before the records come: their reply is dropped
		BackendServer.Service day = server.services.get("174");
		CompletableFuture<Void> left = new CompletableFuture<>();
		// The wrapped service blocks on `left` until the test completes it, so the screen can be
		// destroyed while its request is still pending.
		server.services.put("174", (s, p) -> {
			left.join();
			return day.call(s, p);
		});
		try {
			ActivityController<TeacherDailyActivity> again = Robolectric.buildActivity(TeacherDailyActivity.class, intent).setup();
			// The handler is private, so it is read by reflection; it is the only place the late
			// reply can be seen.
			Field handler = TeacherDailyActivity.class.getDeclaredField("handler");
			handler.setAccessible(true);
			Handler replies = (Handler) handler.get(again.get());
			again.pause().stop().destroy();
			left.complete(null);
			// Polls for at most 1000 × 10 ms, about ten seconds, for message 1 to be queued after
			// the blocked call is released.
			for (int i = 0; i < 1000 && !replies.hasMessages(1); i++) Thread.sleep(10);
			assertTrue(replies.hasMessages(1));
			// Running the main looper delivers the queued reply to the destroyed screen; the test
			// passes only if this does not throw.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			left.complete(null);
			server.services.put("174", day);
		}
	}

	@Test
	public void anEmptyDayShowsNoOneAndStillRefreshes() {
		AttendanceDailyActivity daily = Robolectric.setupActivity(AttendanceDailyActivity.class);
		waitFor(() -> "3/3".equals(text(daily, R.id.tvma)));
		// Steps the day forward one; that day has no punches, so the count falls to 0/3.
		daily.clicklayRight(null);
		waitFor(() -> "0/3".equals(text(daily, R.id.tvma)));

		Intent start = new Intent(RuntimeEnvironment.getApplication(), AttendanceDailyDetailActivity.class)
				.putExtra("title", "早起点名").putExtra("timeslot", 1).putExtra("date", day(1));
		AttendanceDailyDetailActivity activity = Robolectric.buildActivity(AttendanceDailyDetailActivity.class, start).setup().get();
		// With no rows, the row count cannot show when the load is done, so the closed dialog is
		// awaited instead.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		activity.onRefresh();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, rows(activity.findViewById(R.id.listView)));
	}

	@Test
	public void dayListShowsArrivalsAndStepsTheDay() {
		TeacherDayattendanceActivity activity = Robolectric.setupActivity(TeacherDayattendanceActivity.class);
		ListView list = activity.findViewById(R.id.listview);
		waitFor(() -> rows(list) == 3);
		assertEquals("张兰", text(list.getAdapter().getView(1, null, list), R.id.tv_name));
		assertEquals(day(0) + " 07:55:12", text(list.getAdapter().getView(1, null, list), R.id.tv_record));
		// Steps the day list back one day; the earlier day has two people with arrivals.
		activity.turnleft(null);
		waitFor(() -> rows(list) == 2);
		assertEquals("孙静", text(list.getAdapter().getView(2, null, list), R.id.tv_name));
	}

	@Test
	public void dayListTellsOfAFailedRefreshOrLoadMore() {
		TeacherDayattendanceActivity activity = Robolectric.setupActivity(TeacherDayattendanceActivity.class);
		ListView list = activity.findViewById(R.id.listview);
		waitFor(() -> rows(list) == 3);
		// An unknown session id makes the backend reject both the refresh and the load-more call
		// below.
		BaseApplication.setSessionId("expired");
		activity.onRefresh();
		waitFor(() -> "获取数据失败，请重新获取".equals(ShadowToast.getTextOfLatestToast()));
		// Clears the first toast so the next wait can only pass on a toast from the load-more
		// call.
		ShadowToast.reset();
		activity.onLoadMore();
		waitFor(() -> "获取数据失败，请重新获取".equals(ShadowToast.getTextOfLatestToast()));
		// A failed refresh or load-more keeps the rows that were already loaded.
		assertEquals(3, rows(list));
	}

	@Test
	public void monthListShowsEachClassAndThePickedMonth() throws Exception {
		ChildAttendanceMonthActivity activity = Robolectric.setupActivity(ChildAttendanceMonthActivity.class);
		ListView list = activity.findViewById(R.id.list_month_atten);
		waitFor(() -> list.getCount() > 0);
		String month = new SimpleDateFormat("yyyy-MM").format(Calendar.getInstance().getTime());
		// A set, so several records on the same date count as one day; the expected count is the
		// number of distinct dates this month for class GC001.
		Set<Object> days = new HashSet<>();
		for (Map<String, Object> a : server.store().list("ChildAttendance", Map.of("gc_id", "GC001")))
			if (a.get("date").toString().startsWith(month)) days.add(a.get("date"));
		View row = null;
		for (int i = 0; i < list.getCount(); i++)
			if ("张兰".equals(text(list.getAdapter().getView(i, null, list), R.id.isattendance))) row = list.getAdapter().getView(i, null, list);
		assertEquals("小班一班", text(row, R.id.datetime));
		assertEquals(String.valueOf(days.size()), text(row, R.id.arrivetime));
		assertTrue(text(row, R.id.leavetime).endsWith("%"));

		activity.findViewById(R.id.rlayCenter).performClick();
		// Clicking the month title opens a popup whose content view holds the picker and its OK
		// button.
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2000, 0, 1);
		// while the month is asked for, the rows shown stay the adapter's
		BackendServer.View months = server.views.get("GradeAttendanceMonth");
		CountDownLatch asked = new CountDownLatch(1);
		// The wrapper counts down the latch when the month is asked for and then delegates to the
		// saved view.
		server.views.put("GradeAttendanceMonth", (s, conds) -> {
			asked.countDown();
			return months.rows(s, conds);
		});
		try {
			picker.findViewById(R.id.btnPickOk).performClick();
			// Waits at most ten seconds; the assertion runs after the request has been made.
			asked.await(10, TimeUnit.SECONDS);
			assertEquals(list.getAdapter().getCount(), list.getCount());
		} finally {
			server.views.put("GradeAttendanceMonth", months);
		}
		waitFor(() -> "没有查到数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2000年01月", text(activity, R.id.tvtd));
		assertEquals(0, list.getCount());
		activity.findViewById(R.id.layRight).performClick();
		// Stepping the month forward updates the title at once, without waiting for data.
		assertEquals("2000年02月", text(activity, R.id.tvtd));
	}

	@Test
	public void foodMenuShowsTodaysMeals() {
		FoodDtlActivity activity = Robolectric.setupActivity(FoodDtlActivity.class);
		ListView list = activity.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(day(0), text(activity, R.id.tvDate));
		// The count is the adapter's own, so no header or footer is subtracted here.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("午餐", text(list.getAdapter().getView(1, null, list), R.id.tvMeal));
		assertEquals("红烧鸡块、西兰花、米饭", text(list.getAdapter().getView(1, null, list), R.id.tvDishes));
	}

	/**
	 * Adds offset days to today and formats the result as yyyy-MM-dd; Calendar.add rolls the month
	 * and year, so offset -1 on the first of a month gives the last day of the month before.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Rows the list itself counts (told by its adapter), without the pull header and the footer. */
	private static int rows(ListView list) {
		// For example, a count of 5 with one header and one footer gives 3 rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * The view must be a TextView; any other view type fails the cast.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
