/*
 * Robolectric tests cover the class management screens: the menu, the class list with delete, the
 * add-class screen and the per-class parent login statistics. Tests seed or read the backend store
 * directly, then check the lists, the toasts and whether the screen has finished. Changes that
 * would outlast a test, such as an added class or a replaced doc_grade view, are undone in finally
 * blocks so the shared store stays as other tests expect.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import static com.valritia.productions.gardenworld.maap.StandIn.server;
import static com.valritia.productions.gardenworld.maap.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ClassManagementTest {

	@Before
	public void signIn() {
		StandIn.signIn("zhanglan");
	}

	@Test
	public void menuOpensClassListAndStatistics() {
		ClassManagerAvtivity_ menu = Robolectric.setupActivity(ClassManagerAvtivity_.class);
		// Despite their names, phoneTeacher opens the class list and phoneParent opens the
		// statistics screen.
		menu.phoneTeacher(null);
		assertEquals(ClassManagerActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.phoneParent(null);
		assertEquals(StatisticsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.onBackBtn(null);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void listsClassesAndDeletesOnlyAnEmptyOne() throws Exception {
		// Seeds a class with no pupils, so that it is the one a delete may remove; the HashMap
		// makes the record mutable.
		server.store().insert("GradeClass", new HashMap<>(Map.of("gc_id", "GC-empty", "gc_name", "大班二班", "grade_id", "G3",
				"class_id", "C2", "gc_year", "2020", "gc_gradua", "0", "ouid", "OU001")));
		ClassManagerActivity activity = Robolectric.setupActivity(ClassManagerActivity.class);
		ListView list = activity.findViewById(R.id.listview);
		waitFor(() -> names(list).contains("大班二班"));
		assertTrue(names(list).contains("小班一班"));
		assertFalse(names(list).contains("大班一班"));

		// A class with pupils is refused with a toast and stays listed.
		delete(list, "小班一班");
		waitFor(() -> "删除失败，该班级已有学生".equals(ShadowToast.getTextOfLatestToast()));

		delete(list, "大班二班");
		waitFor(() -> !names(list).contains("大班二班"));
		// The empty class leaves both the list and the store.
		assertNull(server.store().first("GradeClass", Map.of("gc_id", "GC-empty")));
	}

	@Test
	public void addsAClassOnceAndRefusesItTwice() {
		// The expected record is looked up under the current year, the same key used for cleanup.
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		try {
			// Two passes with the expected toast for each: the first add succeeds, the second is
			// refused, and after each pass exactly one such class exists, so a repeated add does
			// not insert a duplicate.
			for (String toast : new String[] {"增加班级成功", "不要重复添加班级！"}) {
				AddClassManagerActivity activity = Robolectric.setupActivity(AddClassManagerActivity.class);
				TextView name = activity.findViewById(R.id.pass);
				// OK is tapped only once the grade data has filled in the name field.
				waitFor(() -> "小班一班".equals(name.getText().toString()));
				activity.findViewById(R.id.btnOk).performClick();
				waitFor(activity::isFinishing);
				assertEquals(toast, ShadowToast.getTextOfLatestToast());
				assertEquals(1, server.store().list("GradeClass", Map.of("gc_name", "小班一班", "gc_year", year)).size());
			}
		} finally {
			// Removes the added class so a rerun or a later test starts without it.
			Map<String, Object> added = server.store().first("GradeClass", Map.of("gc_name", "小班一班", "gc_year", year));
			if (added != null) {
				server.store().delete("GradeClass", added);
			}
		}
	}

	@Test
	public void addClassClosesWhenTheGradesFailToLoad() {
		// A doc_grade view that throws makes the grade load fail, so the screen should show the
		// failure toast and finish.
		server.views.put("doc_grade", (s, conds) -> {
			throw new standin.ApiError("服务器忙");
		});
		try {
			AddClassManagerActivity activity = Robolectric.setupActivity(AddClassManagerActivity.class);
			waitFor(activity::isFinishing);
			assertEquals("获取数据失败，请重新获取", ShadowToast.getTextOfLatestToast());
		} finally {
			// Removes the throwing entry even if the test fails.
			server.views.remove("doc_grade");
		}
	}

	@Test
	public void statisticsListClassesAndTheLoginCountOfTheirParents() {
		StatisticsActivity activity = Robolectric.setupActivity(StatisticsActivity.class);
		ListView list = activity.findViewById(R.id.Statistics_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals("小班一班", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tt)).getText().toString());
		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The item click passes the class id, GC001, for the first class.
		assertEquals("GC001", intent.getStringExtra("gcid"));

		StatisticClassActivity classActivity = Robolectric.buildActivity(StatisticClassActivity.class, intent).setup().get();
		ListView parents = classActivity.findViewById(R.id.sta_listivew);
		waitFor(() -> parents.getAdapter() != null);
		assertEquals(3, parents.getAdapter().getCount());
		android.view.View row = parents.getAdapter().getView(0, null, parents);
		assertEquals("刘敏", ((TextView) row.findViewById(R.id.sta_name)).getText().toString());
		assertEquals("李小明", ((TextView) row.findViewById(R.id.sta_childname)).getText().toString());
		// The first parent row shows the login count read from the server.
		assertEquals("2", ((TextView) row.findViewById(R.id.sta_count)).getText().toString());
	}

	/**
	 * Reads tvName from a freshly bound view for each adapter position, so the names reflect the
	 * adapter's current data.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvName)).getText().toString());
		}
		return names;
	}

	private static void delete(ListView list, String name) {
		// The name must be listed: otherwise indexOf returns -1 and the lookup fails.
		list.getAdapter().getView(names(list).indexOf(name), null, list).findViewById(R.id.btnDelete).performClick();
	}
}
