/*
 * Exercises the staff-recruiting and student-recruiting screens: the post list with resume counts,
 * sharing, adding, editing and deleting posts, the resume list, the brochure editor, activity
 * signup and paging. Tests chain screens by building the next activity from the intent the
 * previous one started, and they pass results back with receiveResult so the first screen reloads.
 * Checks read both the visible views and the rows in the server store. The helpers at the end find
 * rows by post name or article title inside the list adapters.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import static com.valritia.productions.gardenworld.maap.StandIn.server;
import static com.valritia.productions.gardenworld.maap.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.StandIn;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.entity.RecruitWorkersEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecruitingTest {

	/**
	 * Both calls run before every test, so each screen starts with the same account and the same
	 * application-wide unique id.
	 */
	@Before
	public void signIn() {
		StandIn.signIn("zhanglan");
		BaseApplication.setUniqueId("YG20160001");
	}

	@Test
	public void listsPostsWithResumeCountsAndSharesTheSelectedOne() {
		RecruitWorkersActivity activity = Robolectric.setupActivity(RecruitWorkersActivity.class);
		ListView list = activity.findViewById(R.id.recruitWorkersList);
		// position counts the list header, so a loaded post sits at 1 or more; -1 means it is
		// absent.
		waitFor(() -> position(list, "幼儿教师") > 0);
		// The counts load separately from the list, so they get their own wait; the total is read
		// only after the new count has shown.
		waitFor(() -> "新简历：2".equals(text(activity, R.id.textNewResume)));
		assertEquals("总简历：3", text(activity, R.id.textTotalResume));

		activity.findViewById(R.id.imageShareRecruit).performClick();
		// Sharing before any row is selected is refused with a toast.
		assertEquals("请先选择招聘信息", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, position(list, "幼儿教师"), 0);
		activity.findViewById(R.id.imageShareRecruit).performClick();
		// The text is a fixed heading, a newline and the post page link with ouid and postid query
		// parameters, where postid is the selected row's id.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("招聘简章\nhttp://localhost:8686/GW_RES/static/html/md/recruit/Post.htm?ouid=WUcyMDE2MDAwMQ==&postid=RP001",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void addsEditsAndDeletesAPost() {
		RecruitWorkersActivity activity = Robolectric.setupActivity(RecruitWorkersActivity.class);
		ListView list = activity.findViewById(R.id.recruitWorkersList);
		// layNewmail opens the editor for a new post; the same started intent is used both to
		// build the editor and, later, as the request passed to receiveResult.
		activity.findViewById(R.id.layNewmail).performClick();
		Intent add = shadowOf(activity).getNextStartedActivity();
		RecruitWorkersEditActivity edit = Robolectric.buildActivity(RecruitWorkersEditActivity.class, add).setup().get();
		// Saving with an empty post name only toasts, and the editor remains usable for the second
		// try below.
		edit.findViewById(R.id.btnOk).performClick();
		assertEquals("岗位名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.editPostName)).setText("厨师");
		((EditText) edit.findViewById(R.id.editPostDescription)).setText("有健康证");
		edit.findViewById(R.id.btnOk).performClick();
		waitFor(edit::isFinishing);
		// Hands RESULT_OK back to the list screen as the editor would, and the wait below shows
		// the screen reloading with the new post.
		shadowOf(activity).receiveResult(add, Activity.RESULT_OK, null);
		waitFor(() -> position(list, "厨师") > 0);
		// The new row is stored under the signed-in account's ouid, OU001.
		Map<String, Object> row = server.store().first("ad_recruit_post", Map.of("name", "厨师"));
		assertEquals("OU001", row.get("ouid"));

		list.performItemClick(null, position(list, "厨师"), 0);
		// Edit acts on the selected row, so the click above must come first; the editor opens
		// prefilled with that post's description.
		activity.findViewById(R.id.imageEditRecruit).performClick();
		Intent change = shadowOf(activity).getNextStartedActivity();
		edit = Robolectric.buildActivity(RecruitWorkersEditActivity.class, change).setup().get();
		assertEquals("有健康证", ((EditText) edit.findViewById(R.id.editPostDescription)).getText().toString());
		((EditText) edit.findViewById(R.id.editPostName)).setText("厨师长");
		edit.findViewById(R.id.btnOk).performClick();
		waitFor(edit::isFinishing);
		shadowOf(activity).receiveResult(change, Activity.RESULT_OK, null);
		waitFor(() -> position(list, "厨师长") > 0);
		// Looking the row up by the same id shows the edit renamed it in place rather than adding
		// a second row.
		assertEquals("厨师长", server.store().first("ad_recruit_post", Map.of("id", row.get("id"))).get("name"));

		list.performItemClick(null, position(list, "厨师长"), 0);
		activity.findViewById(R.id.imageDelRecruit).performClick();
		// Delete asks for confirmation through the static MessageDialog.dialogDel; the row leaves
		// the list and the store only after its ok button is pressed.
		MessageDialog.dialogDel.findViewById(R.id.dialog_ok).performClick();
		waitFor(() -> position(list, "厨师长") < 0);
		assertNull(server.store().first("ad_recruit_post", Map.of("id", row.get("id"))));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	/** Deleting a kindergarten's last post leaves its list empty. */
	@Test
	public void deletingTheLastPostEmptiesTheList() throws Exception {
		// Switches to a second account and seeds its only post, so deleting that post leaves the
		// account with no posts; the test passes once the row disappears from the list.
		StandIn.signIn("zhanglan_ch");
		// The row is wrapped in a HashMap so the store receives a mutable map rather than an
		// immutable Map.of.
		server.store().insert("ad_recruit_post", new HashMap<>(Map.of("id", "RP-last", "ouid", "OU002", "name", "园丁", "note", "")));
		RecruitWorkersActivity activity = Robolectric.setupActivity(RecruitWorkersActivity.class);
		ListView list = activity.findViewById(R.id.recruitWorkersList);
		waitFor(() -> position(list, "园丁") > 0);
		list.performItemClick(null, position(list, "园丁"), 0);
		activity.findViewById(R.id.imageDelRecruit).performClick();
		MessageDialog.dialogDel.findViewById(R.id.dialog_ok).performClick();
		waitFor(() -> position(list, "园丁") < 0);
	}

	@Test
	public void listsTheReceivedResumes() {
		RecruitWorkersActivity activity = Robolectric.setupActivity(RecruitWorkersActivity.class);
		activity.findViewById(R.id.linearResumeDetail).performClick();
		ResumeDetailActivity resumes = Robolectric.buildActivity(ResumeDetailActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView list = resumes.findViewById(R.id.listview);
		// The resume list fills asynchronously; three rows are expected, matching the total of 3
		// that the main screen shows.
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Building row 0 through the adapter reads its bound name and phone without waiting for
		// the ListView to lay out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("陈静", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("13800000001", ((TextView) row.findViewById(R.id.phone)).getText().toString());
	}

	@Test
	public void editsTheBrochureAndRefusesBlankText() {
		RecruitStudentsActivity menu = Robolectric.setupActivity(RecruitStudentsActivity.class);
		// The menu's click handler is called directly, and the activity it started is then built
		// from the recorded intent.
		menu.onBrochure(null);
		RecruitStudentsEditActivity activity = Robolectric.buildActivity(RecruitStudentsEditActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		EditText content = activity.findViewById(R.id.editcontent);
		waitFor(() -> content.getText().toString().startsWith("阳光幼儿园"));
		// Two spaces are refused just like empty text.
		content.setText("  ");
		activity.findViewById(R.id.btnOk).performClick();
		assertEquals("招生简章不能为空", ShadowToast.getTextOfLatestToast());
		content.setText("2027年春季招生");
		activity.findViewById(R.id.btnOk).performClick();
		waitFor(activity::isFinishing);
		// The saved brochure text lands in the GlobalProperty row whose param_id is 2028.
		assertEquals("2027年春季招生", server.store().first("GlobalProperty", Map.of("param_id", "2028")).get("param_value"));
	}

	@Test
	public void signsUpForAnActivityAndRaisesItsReadCount() {
		RecruitStudentsActivity menu = Robolectric.setupActivity(RecruitStudentsActivity.class);
		menu.onSignup(null);
		LeaderSignupActivity activity = Robolectric.buildActivity(LeaderSignupActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		ListView list = activity.findViewById(R.id.list_consult);
		// articlePosition also counts the header, so a value above 0 means the article has loaded.
		waitFor(() -> articlePosition(list, "亲子运动会") > 0);
		assertEquals("12阅读", readnum(list, "亲子运动会"));
		list.performItemClick(null, articlePosition(list, "亲子运动会"), 0);
		LeadersingupContentActivity content = Robolectric.buildActivity(LeadersingupContentActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		Button sign = content.findViewById(R.id.btnSign);
		// The sign button becomes visible only after the detail has loaded; lsMain is then
		// expected to hold three entries.
		waitFor(() -> sign.getVisibility() == View.VISIBLE);
		assertEquals(3, ((ListView) content.findViewById(R.id.lsMain)).getAdapter().getCount());

		sign.performClick();
		LeadernewsignupActivity form = Robolectric.buildActivity(LeadernewsignupActivity.class,
				shadowOf(content).getNextStartedActivity()).setup().get();
		// onConfirm checks the fields in order, number of people first and then the phone, so each
		// missing field gives its own toast before anything is saved.
		form.onConfirm(null);
		assertEquals("请填写报名人数", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.etparentnum)).setText("3");
		form.onConfirm(null);
		assertEquals("请填写联系方式", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.etphone)).setText("13900000009");
		form.onConfirm(null);
		waitFor(form::isFinishing);
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		// The signup row links the phone to article INF001 and stores the count as the string "3".
		Map<String, Object> signup = server.store().first("Signup", Map.of("phone", "13900000009"));
		assertEquals("INF001", signup.get("title_id"));
		assertEquals("3", signup.get("number"));

		// Refreshing reloads the read counts; opening the detail earlier raised this article's
		// count from 12 to 13.
		activity.onRefresh();
		waitFor(() -> "13阅读".equals(readnum(list, "亲子运动会")));
	}

	@Test
	public void anEndedActivityShowsItsSignupClosed() {
		// Opens the detail directly for an ended activity; the button then shows the closed label
		// and is disabled.
		Intent intent = new Intent().putExtra("titleId", "INF002").putExtra("titlename", "秋季亲子游园");
		LeadersingupContentActivity content = Robolectric.buildActivity(LeadersingupContentActivity.class, intent).setup().get();
		Button sign = content.findViewById(R.id.btnSign);
		waitFor(() -> "报名结束".equals(sign.getText().toString()));
		assertFalse(sign.isEnabled());
	}

	@Test
	public void loadMoreAppendsTheNextPage() {
		// Seeds ten articles in category 20021, one day (86400000 ms) apart; with the three
		// articles already there that makes 13, so the first page shows 10 and onLoadMore appends
		// the other 3.
		for (int i = 0; i < 10; i++) {
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("id", "INFX" + i);
			row.put("cate_id", "20021");
			row.put("title", "往期活动" + i);
			row.put("updateTime", String.valueOf(1420070400000L + i * 86400000L));
			row.put("readnum", 0);
			row.put("signup", 0);
			// insert throws a checked exception, and the lambda-free loop wraps it so any failure
			// still fails the test.
			try {
				server.store().insert("Information", row);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		LeaderSignupActivity activity = Robolectric.setupActivity(LeaderSignupActivity.class);
		ListView list = activity.findViewById(R.id.list_consult);
		waitFor(() -> articles(list).getCount() == 10);
		activity.onLoadMore();
		waitFor(() -> articles(list).getCount() == 13);
		assertTrue(articlePosition(list, "亲子运动会") > 0);
		assertTrue(articlePosition(list, "往期活动0") > 0);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The list position (after XListView's header) of the post with that name, or -1. */
	private static int position(ListView list, String name) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Header rows and items of other types fail the instanceof test and are skipped, so a
			// header never matches a name.
			if (item instanceof RecruitWorkersEntity && name.equals(((RecruitWorkersEntity) item).getPostName())) {
				return i;
			}
		}
		return -1;
	}

	private static ListAdapter articles(ListView list) {
		// The article list wraps its adapter in a HeaderViewListAdapter; unwrapping it gives
		// indices that do not count the header.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static int articlePosition(ListView list, String title) {
		for (int i = 0; i < articles(list).getCount(); i++) {
			if (title.equals(((JSONObject) articles(list).getItem(i)).getString("title"))) {
				// Adds one so the result matches the ListView position, where the header takes 0;
				// for example the first article gives 1.
				return i + 1;
			}
		}
		return -1;
	}

	private static String readnum(ListView list, String title) {
		// Undoes articlePosition's +1 to index the wrapped adapter; a missing title gives -2,
		// which the check turns into null.
		int i = articlePosition(list, title) - 1;
		return i < 0 ? null : ((TextView) articles(list).getView(i, null, list).findViewById(R.id.tvreadnum)).getText().toString();
	}
}
