/*
 * Robolectric tests for the work report menu and its three report screens: the daily report, the
 * monthly report and the monthly evaluation, all read from the shared server after signIn in
 * @Before. Each report test picks a date through the header's popup date picker with pick and
 * waits until the list holds the expected number of rows. It then compares each row's flattened
 * text from rows. layLeft steps one period back: a day on the daily screen, a month on the others.
 * All three screens share their view ids, which lets one test body run over each of them.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import static com.valritia.productions.gardenworld.maap.StandIn.server;
import static com.valritia.productions.gardenworld.maap.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WorkReportTest {

	@Before
	public void signIn() {
		StandIn.signIn("zhanglan");
	}

	@Test
	public void menuOpensTheThreeReports() {
		WorkReportActivity menu = Robolectric.setupActivity(WorkReportActivity.class);
		// icons and screens are parallel arrays: clicking the parent of the i-th icon must start
		// the i-th screen.
		int[] icons = {R.id.imgAtdaily, R.id.imgAtmonth, R.id.imgAtfindleave};
		Class<?>[] screens = {WorkReportDialyActivity.class, WorkReportMonthActivity.class, WorkEvaluateMonthActivity.class};
		for (int i = 0; i < icons.length; i++) {
			((View) menu.findViewById(icons[i]).getParent()).performClick();
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		// Back finishes the menu itself.
		menu.findViewById(R.id.btnBack).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void dailyReportOpensOnYesterdayAndStepsByDay() {
		WorkReportDialyActivity activity = Robolectric.setupActivity(WorkReportDialyActivity.class);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		// The daily screen starts on yesterday, shown as year, month and day with nothing after
		// the day.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd").format(yesterday.getTime()), text(activity, R.id.tvtd));
		ListView list = activity.findViewById(R.id.listviewDaily);
		// The month is given counting from 1, so 5 is May; pick converts it for the DatePicker.
		pick(activity, 2024, 5, 21);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// A row with no class shows an empty field between the bars.
		assertEquals(Arrays.asList("张兰|小班一班|19|学生出勤 19 / 20", "孙静|中班二班|6|晨检 6"), rows(list));
		activity.findViewById(R.id.layLeft).performClick();
		// One step back from 2024-05-21 gives 2024-05-20, whose list has a third row.
		assertEquals("2024年05月20", text(activity, R.id.tvtd));
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("王芳||5|晨检 5", rows(list).get(2));
	}

	@Test
	public void dailyReportKeepsEachEmployeesItemsApart() {
		WorkReportDialyActivity activity = Robolectric.setupActivity(WorkReportDialyActivity.class);
		ListView list = activity.findViewById(R.id.listviewDaily);
		pick(activity, 2024, 5, 20);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Each employee's items stay in that employee's row, and the total is their sum: 18 + 2 =
		// 20 in the first row, 5 + 4 = 9 in the second.
		assertEquals(Arrays.asList("张兰|小班一班|20|学生出勤 18 / 20,家园联系 2", "孙静|中班二班|9|晨检 5,家园联系 4",
				"王芳||5|晨检 5"), rows(list));
	}

	/** Ids are compared as ids: an employee whose id reads as the total before her is a row of her own. */
	@Test
	public void dailyReportKeepsAnEmployeeWhoseIdIsTheTotalBeforeHer() throws Exception {
		// Two rows dated 2024-06-03: emp_id "5" with 10 and emp_id "10" with 3. The second id
		// equals the first row's total, and they must still come out as two rows, 10 and 3.
		Map<String, Object> first = server.store().insert("PubAssessment", assessment("5", "李梅", 10));
		Map<String, Object> second = server.store().insert("PubAssessment", assessment("10", "赵丽", 3));
		try {
			WorkReportDialyActivity activity = Robolectric.setupActivity(WorkReportDialyActivity.class);
			ListView list = activity.findViewById(R.id.listviewDaily);
			pick(activity, 2024, 6, 3);
			waitFor(() -> list.getAdapter().getCount() > 0);
			assertEquals(Arrays.asList("李梅||10|晨检 10", "赵丽||3|晨检 3"), rows(list));
		} finally {
			// Deleting in finally restores the store to its seeded state for other tests, even
			// when an assertion above fails.
			server.store().delete("PubAssessment", first);
			server.store().delete("PubAssessment", second);
		}
	}

	/** Two steps back before a reply: the list is told at once that its rows are gone, and shows the last step's alone. */
	@Test
	public void steppingBackTwiceShowsTheLastStepAlone() {
		// The same steps run on each report screen, since all of them use listviewDaily and
		// layLeft.
		for (Class<? extends Activity> screen : Arrays.asList(WorkReportDialyActivity.class, WorkReportMonthActivity.class,
				WorkEvaluateMonthActivity.class)) {
			Activity activity = Robolectric.setupActivity(screen);
			ListView list = activity.findViewById(R.id.listviewDaily);
			pick(activity, 2024, 5, 21);
			waitFor(() -> list.getCount() > 0);
			// Toasts are cleared so the wait below sees only a toast shown after the steps.
			ShadowToast.reset();
			activity.findViewById(R.id.layLeft).performClick();
			// The first step must empty the list at once, before its reply arrives.
			assertEquals(0, list.getCount());
			activity.findViewById(R.id.layLeft).performClick();
			// The test takes a toast as the sign that a reply has been handled.
			waitFor(() -> ShadowToast.getLatestToast() != null);
			// Two steps back from 2024-05-21 lands on a period with no rows, so any row here would
			// come from the first step's reply; the screen's name labels a failure.
			assertEquals(screen.getSimpleName(), 0, list.getAdapter().getCount());
		}
	}

	@Test
	public void monthlyReportSumsTheMonth() {
		WorkReportMonthActivity activity = Robolectric.setupActivity(WorkReportMonthActivity.class);
		// The monthly screen opens on the current month.
		assertEquals(new SimpleDateFormat("yyyy年MM").format(Calendar.getInstance().getTime()), text(activity, R.id.tvtd));
		ListView list = activity.findViewById(R.id.listviewDaily);
		pick(activity, 2024, 5, 1);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// May sums its days: 18 on 2024-05-20 plus 19 on 2024-05-21 gives 37 in the first row, and
		// 5 + 6 gives 11 in the second.
		assertEquals(Arrays.asList("张兰|小班一班|39|学生出勤 37,家园联系 2", "孙静|中班二班|15|晨检 11,家园联系 4", "王芳||5|晨检 5"), rows(list));
		activity.findViewById(R.id.layLeft).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		// April holds a single row.
		assertEquals(Arrays.asList("张兰|小班一班|4|晨检 4"), rows(list));
	}

	@Test
	public void monthlyEvaluationSumsTheMonth() {
		WorkEvaluateMonthActivity activity = Robolectric.setupActivity(WorkEvaluateMonthActivity.class);
		ListView list = activity.findViewById(R.id.listviewDaily);
		pick(activity, 2024, 5, 1);
		waitFor(() -> list.getAdapter().getCount() == 2);
		List<String> rows = rows(list);
		assertEquals("张兰|小班一班|9|教学质量 4,家长满意度 5", rows.get(0));
		// The second row is checked only by its leading name and its trailing total and items,
		// leaving its class field unchecked.
		assertTrue(rows.get(1), rows.get(1).startsWith("孙静|") && rows.get(1).endsWith("|7|教学质量 3,家长满意度 4"));
		activity.findViewById(R.id.layLeft).performClick();
		// Stepping back from May shows April in the year and month format.
		assertEquals("2024年04", text(activity, R.id.tvtd));
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(rows(list).get(0).endsWith("|2|教学质量 2"));
	}

	/**
	 * Builds a PubAssessment row dated 2024-06-03 for item I02 with an empty class; pa_id is
	 * derived from the id, so "5" gives PA-5.
	 */
	private static Map<String, Object> assessment(String empId, String name, int number) {
		Map<String, Object> row = new HashMap<>(Map.of("pa_id", "PA-" + empId, "emp_id", empId, "emp_name", name, "emp_img", "",
				"gc_name", "", "item_id", "I02", "item_name", "晨检", "number", number, "count", 0, "date", "2024-06-03"));
		// Map.of takes at most ten pairs, all used above, so ouid goes into the mutable copy
		// afterwards.
		row.put("ouid", "OU001");
		return row;
	}

	/** Picks the date in the header's date window. */
	private static void pick(Activity activity, int year, int month, int day) {
		// The header's center opens the date window as a popup, read back as the application's
		// latest popup window.
		activity.findViewById(R.id.rlayCenter).performClick();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((DatePicker) window.getContentView().findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
		// updateDate above took month - 1 because DatePicker counts months from 0 (May is 4); the
		// ok button then applies the date.
		window.getContentView().findViewById(R.id.btnPickOk).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Every row as "name|class|total|item num,...", read after all rows are bound. */
	private static List<String> rows(ListView list) {
		List<View> views = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a separate view for each row, so no
			// view is reused while the rows are read below.
			views.add(list.getAdapter().getView(i, null, list));
		}
		List<String> rows = new ArrayList<>();
		for (View v : views) {
			GridView grid = v.findViewById(R.id.gridviewItem);
			List<String> items = new ArrayList<>();
			for (int j = 0; j < grid.getAdapter().getCount(); j++) {
				// Each grid item becomes its name and number separated by a space, and the items
				// are joined with commas.
				View item = grid.getAdapter().getView(j, null, grid);
				items.add(((TextView) item.findViewById(R.id.txtItemName)).getText() + " "
						+ ((TextView) item.findViewById(R.id.txtItemNum)).getText());
			}
			// Fields are joined with "|", so an empty class gives two bars in a row.
			rows.add(((TextView) v.findViewById(R.id.txtName)).getText() + "|" + ((TextView) v.findViewById(R.id.txtGcName)).getText()
					+ "|" + ((TextView) v.findViewById(R.id.txtTotal)).getText() + "|" + String.join(",", items));
		}
		return rows;
	}
}
