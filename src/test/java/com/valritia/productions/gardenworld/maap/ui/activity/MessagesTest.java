/*
 * Covers notices: the teacher log with its class and month filters, the sent history with
 * deletion, and sending to one class or to the whole school. notice seeds a notice and its
 * receivers straight into the StandIn store. send fills in the subject and content on a send
 * screen, taps OK and waits for the screen to finish. find returns the row whose title matches.
 * Results are checked both in the rows' counts and in the server's Notice and NoticeReceiver
 * tables.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import static com.valritia.productions.gardenworld.maap.StandIn.server;
import static com.valritia.productions.gardenworld.maap.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Before
	public void signIn() {
		StandIn.signIn("zhanglan");
	}

	/**
	 * A notice sent to one class shows this month with its counts, goes when another class is picked, and opens its
	 * detail; one sent through the app to a class without children, with its teachers, is listed under that class.
	 */
	@Test
	public void teachersLogFiltersByClassAndOpensDetail() throws Exception {
		// nanoTime suffixes keep subjects unique, so find cannot match a notice left by an earlier
		// test.
		String subject = "消息记录" + System.nanoTime(), other = "其他班" + System.nanoTime();
		// Three receivers in GC001 with one marked read, so its row should show 3 in all and 1
		// read.
		notice(other, "GC001", "1", "0", "0");
		SelectNotificePersonActivity send = Robolectric.buildActivity(SelectNotificePersonActivity.class,
				new Intent().putExtra("flag", "child")).setup().get();
		ListView classes = (ListView) send.findViewById(R.id.listView);
		waitFor(() -> classes.getAdapter() != null);
		// Checking position 1 together with the teachers box sends to that class and its teachers.
		assertEquals("中班二班", classes.getAdapter().getItem(1));
		classes.setItemChecked(1, true);
		send.cbTeacher.setChecked(true);
		send(send, subject, "明天带画笔");

		TeacherMsgActivity log = Robolectric.setupActivity(TeacherMsgActivity.class);
		ListView list = (ListView) log.findViewById(R.id.msg_listview);
		waitFor(() -> find(list, subject) >= 0 && find(list, other) >= 0);
		View row = list.getAdapter().getView(find(list, other), null, list);
		// The counts are trimmed because the text views may hold padding around the number.
		assertEquals("3", ((TextView) row.findViewById(R.id.tvAllcount)).getText().toString().trim());
		assertEquals("1", ((TextView) row.findViewById(R.id.tvReadCount)).getText().toString().trim());

		log.findViewById(R.id.btnOk).performClick();
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, picker.getListView().getAdapter().getCount()); // all, 小班一班, 中班二班: the graduated class is left out
		// Item 1, the first class after the all entry, keeps only the notice seeded for GC001.
		shadowOf(picker).clickOnItem(1);
		waitFor(() -> find(list, subject) < 0 && find(list, other) >= 0);

		log.findViewById(R.id.btnOk).performClick();
		// Item 2 is the class the sent notice went to, so the two notices swap places.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitFor(() -> find(list, subject) >= 0 && find(list, other) < 0);
		// A null view is passed; the item listener opens the detail from the position alone.
		list.performItemClick(null, find(list, subject), 0);
		Intent open = shadowOf(log).getNextStartedActivity();
		MsgDetailActivity detail = Robolectric.buildActivity(MsgDetailActivity.class, open).setup().get();
		assertEquals(subject, ((TextView) detail.findViewById(R.id.tvSubject)).getText().toString());
		assertEquals("明天带画笔", ((TextView) detail.findViewById(R.id.tvContent)).getText().toString());

		// a month step empties the list and tells it so at once
		log.findViewById(R.id.layLeft).performClick();
		// Right after the click, the adapter's count already matches the list's count, so the
		// adapter has told the list of the change at once.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		waitFor(() -> find(list, subject) < 0);
	}

	/** The history lists a sent notice with its receiver count; a long press and OK deletes it from the list and the stand-in. */
	@Test
	public void historyListsSentNoticesAndDeletesOne() throws Exception {
		String subject = "历史" + System.nanoTime();
		// Two receivers, one of them read, so the row's total reads 2.
		String id = notice(subject, "GC001", "0", "1");
		MsgMainActivity main = Robolectric.setupActivity(MsgMainActivity.class);
		ListView list = (ListView) main.findViewById(R.id.listView);
		waitFor(() -> find(list, subject) >= 0);
		int pos = find(list, subject);
		assertEquals("2", ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.tvAllcount)).getText().toString().trim());
		// The long-click listener is called directly with no view, and the looper is idled so the
		// confirm dialog exists before its OK button is pressed.
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> find(list, subject) < 0);
		// Deleting removes the Notice row in the store as well as the list item.
		assertEquals(null, server.store().first("Notice", Map.of("id", id)));
	}

	/** A notice sent from the history to the parents of one class shows in the history with that class's receiver count. */
	@Test
	public void noticeSentToOneClassShowsInHistory() throws Exception {
		String subject = "家长会" + System.nanoTime();
		MsgMainActivity main = Robolectric.setupActivity(MsgMainActivity.class);
		main.findViewById(R.id.btnOk).performClick();
		PhoneBookManagerActivity mode = Robolectric.buildActivity(PhoneBookManagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("通知家长", ((TextView) mode.findViewById(R.id.tvParent)).getText().toString());
		((View) mode.findViewById(R.id.tvParent).getParent()).performClick();
		SelectNotificePersonActivity send = Robolectric.buildActivity(SelectNotificePersonActivity.class, shadowOf(mode).getNextStartedActivity()).setup().get();
		ListView classes = (ListView) send.findViewById(R.id.listView);
		waitFor(() -> classes.getAdapter() != null);
		assertEquals("小班一班", classes.getAdapter().getItem(0));
		classes.setItemChecked(0, true);
		send(send, subject, "周五下午开家长会");

		// The expected total is every parent of every GC001 child, counted from the store so the
		// check follows the seed data.
		int parents = 0;
		for (Map<String, Object> c : server.store().list("Child", Map.of("gc_id", "GC001")))
			parents += server.store().count("Parent", Map.of("child_id", String.valueOf(c.get("child_id"))));
		MsgMainActivity history = Robolectric.setupActivity(MsgMainActivity.class);
		ListView list = (ListView) history.findViewById(R.id.listView);
		waitFor(() -> find(list, subject) >= 0);
		assertEquals(String.valueOf(parents), ((TextView) list.getAdapter().getView(find(list, subject), null, list).findViewById(R.id.tvAllcount)).getText().toString().trim());
	}

	@Test
	public void wholeSchoolNoticeGoesToEveryClassInSchool() {
		String subject = "全园通知" + System.nanoTime();
		Intent start = new Intent(RuntimeEnvironment.getApplication(), InFromSchoolActivity.class).putExtra("flag", "dd");
		// The shared send helper takes this screen, so InFromSchoolActivity is a
		// SelectNotificePersonActivity and is driven the same way.
		InFromSchoolActivity send = Robolectric.buildActivity(InFromSchoolActivity.class, start).setup().get();
		ListView classes = (ListView) send.findViewById(R.id.listView);
		waitFor(() -> classes.getAdapter() != null);
		send(send, subject, "下周一放假");
		Object id = server.store().first("Notice", Map.of("subject", subject)).get("id");
		Set<Object> reached = new HashSet<>();
		for (Map<String, Object> r : server.store().list("NoticeReceiver", Map.of("notice_id", String.valueOf(id))))
			reached.add(r.get("gc_id"));
		assertTrue(reached.contains("GC001"));
		// GC003 must get no receiver row even though the notice went to the whole school.
		assertFalse(reached.contains("GC003"));
	}

	/** Writes the notice on the send screen and sends it. */
	private static void send(SelectNotificePersonActivity send, String subject, String content) {
		((TextView) send.findViewById(R.id.etSubject)).setText(subject);
		((TextView) send.findViewById(R.id.etContent)).setText(content);
		send.findViewById(R.id.btnOk).performClick();
		waitFor(send::isFinishing);
	}

	/**
	 * Seeds a notice from A001 and one NoticeReceiver per reads entry, with receivers R0, R1 and
	 * so on, whose read flag is that entry. It returns the id as a string, the form the receiver
	 * rows store.
	 */
	private static String notice(String subject, String gcId, String... reads) throws Exception {
		Map<String, Object> n = new HashMap<>(Map.of("ouid", "OU001", "acc_id", "A001", "subject", subject, "content", "明天带画笔",
				"senttime", System.currentTimeMillis(), "sender", "张兰", "imtype", "tz"));
		String id = String.valueOf(server.store().insert("Notice", n).get("id"));
		for (int i = 0; i < reads.length; i++)
			server.store().insert("NoticeReceiver", new HashMap<>(Map.of("notice_id", id, "gc_id", gcId, "receiver", "R" + i, "read", reads[i])));
		return id;
	}

	private static int find(ListView list, String subject) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			// A null view or a row without tvTitle is skipped rather than failing the search.
			TextView t = v == null ? null : (TextView) v.findViewById(R.id.tvTitle);
			if (t != null && subject.equals(t.getText().toString())) return i;
		}
		return -1;
	}
}
