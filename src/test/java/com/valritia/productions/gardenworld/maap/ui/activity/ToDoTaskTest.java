package com.valritia.productions.gardenworld.maap.ui.activity;

import static com.valritia.productions.gardenworld.maap.StandIn.server;
import static com.valritia.productions.gardenworld.maap.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.StandIn;
import com.valritia.productions.gardenworld.maap.entity.ToDoTaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ToDoTaskTest {

	/** A class teacher's post waits in the leader's to-do list; approving it removes the item and lowers the count. */
	@Test
	public void approvingAPostRemovesItsToDoItem() throws Exception {
		// The nanoTime suffix keeps the content unique, so find cannot match a post that another
		// test or run left in the store.
		String content = "待审核" + System.nanoTime();
		StandIn.signIn("zhanglan");
		// The post is created with the first account's session; the returned map supplies the
		// exchange_id used for the store check at the end.
		Map<?, ?> post = (Map<?, ?>) server.rests.get("/rest/circle/create/leader/exchange")
				.call(server.session(BaseApplication.getSessionId()), Map.of("content", content, "urls", ""));
		StandIn.signIn("wangfang");
		// The count is read after switching accounts and before the screen opens, so the final
		// check compares the reviewing account's counter with itself and expects exactly one less.
		int count = pending();

		ToDoTaskActivity todo = Robolectric.setupActivity(ToDoTaskActivity.class);
		ListView list = (ListView) todo.findViewById(R.id.listview);
		// The list fills asynchronously, so the position is looked up only once the row is there.
		waitFor(() -> find(list, content) >= 0);
		// The position comes from find, which counts header rows the way performItemClick does
		// through the wrapped adapter; the view argument is null.
		list.performItemClick(null, find(list, content), 0);
		// The intent is kept because receiveResult below must be given the same intent to reach
		// the list's result handling.
		Intent open = shadowOf(todo).getNextStartedActivity();
		ToDoTaskFriendActivity review = Robolectric.buildActivity(ToDoTaskFriendActivity.class, open).setup().get();
		// Waiting for the content text proves the detail screen loaded the post that the clicked
		// row pointed to.
		waitFor(() -> content.equals(((TextView) review.findViewById(R.id.tvContent)).getText().toString()));
		review.findViewById(R.id.right).performClick();
		waitFor(review::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());

		// Robolectric does not hand a finished child's result back by itself, so the RESULT_OK is
		// delivered to the list by hand, and the list is then expected to drop the item.
		shadowOf(todo).receiveResult(open, Activity.RESULT_OK, new Intent());
		waitFor(() -> find(list, content) < 0);
		assertEquals(count - 1, pending());
		// The store is queried with the id turned into a string; exchange_state "1" is what the
		// approval must leave on the post.
		assertEquals("1", server.store().first("CircleExchange", Map.of("exchange_id", String.valueOf(post.get("exchange_id")))).get("exchange_state"));
	}

	/** A notice sent to a teacher is her to-do: it opens on the notice, and confirming it marks it read and ends the task. */
	@Test
	public void confirmingANoticeDoesItsTask() throws Exception {
		String subject = "通知老师" + System.nanoTime();
		StandIn.signIn("zhanglan");
		// Service 161 is called with a single recipient in empid; the HashMap copy hands the
		// handler a mutable map, which Map.of alone would not be.
		server.services.get("161").call(server.session(BaseApplication.getSessionId()),
				new java.util.HashMap<>(Map.of("msgsubject", subject, "msgcontent", "下午开会", "empid", java.util.List.of("E002"))));
		// Switches to the account whose to-do list should now hold the notice.
		StandIn.signIn("wangfang");

		ToDoTaskActivity todo = Robolectric.setupActivity(ToDoTaskActivity.class);
		ListView list = (ListView) todo.findViewById(R.id.listview);
		waitFor(() -> find(list, subject) >= 0);
		// find also compares titles, which is how the notice row is found by its subject.
		list.performItemClick(null, find(list, subject), 0);
		ToDoTaskMsgActivity msg = Robolectric.buildActivity(ToDoTaskMsgActivity.class, shadowOf(todo).getNextStartedActivity()).setup().get();
		waitFor(() -> subject.equals(((TextView) msg.findViewById(R.id.tvSubject)).getText().toString()));
		msg.findViewById(R.id.btnConfirm).performClick();
		waitFor(msg::isFinishing);
		Map<String, Object> n = server.store().first("Notice", Map.of("subject", subject));
		// The notice row supplies the id that links its receiver row and its task; the receiver's
		// read flag must now be "1".
		assertEquals("1", server.store().first("NoticeReceiver", Map.of("notice_id", String.valueOf(n.get("id")))).get("read"));
		// No task for this notice may still have state "0" once it is confirmed.
		assertEquals(0, server.store().count("Task", Map.of("itemid", String.valueOf(n.get("id")), "state", "0")));
	}

	/** A refresh or load-more the backend refuses (the session ended) puts its header or footer back. */
	@Test
	public void failedRefreshAndLoadMoreEndTheirIndicators() {
		StandIn.signIn("wangfang");
		ToDoTaskActivity todo = Robolectric.setupActivity(ToDoTaskActivity.class);
		ListView list = (ListView) todo.findViewById(R.id.listview);
		TextView header = (TextView) todo.findViewById(R.id.xlistview_header_hint), footer = (TextView) todo.findViewById(R.id.xlistview_footer_hint);
		// A fixed half-second wait instead of a condition: the first page must be requested while
		// the session is still valid, before it is replaced below.
		long loaded = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > loaded); // the first page, asked with the session
		// An id the backend refuses, so every later request fails.
		BaseApplication.setSessionId("ended");
		// Failures show up only as new toasts, so the count taken before them is the baseline.
		int toasts = ShadowToast.shownToastCount();
		((View) footer.getParent()).performClick();
		// The loading text is set on the click itself, before any reply.
		assertEquals("正在加载...", footer.getText().toString());
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("加载更多", footer.getText().toString());

		// A long pull from y 0 to y 2000 at x 10 that should start a refresh on release;
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 2000, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 2000, 0));
		assertEquals("正在刷新...", header.getText().toString());
		// toasts + 1, because the failed load-more has already shown one toast.
		waitFor(() -> ShadowToast.shownToastCount() > toasts + 1);
		assertEquals("下拉刷新", header.getText().toString());
	}

	/** A post's voice plays one tap at a time: a second tap releases the first player, and leaving the screen the second. */
	@Test
	public void voicePlaysOneTapAtATimeAndStopsWithTheScreen() throws Exception {
		StandIn.signIn("zhanglan");
		Map<?, ?> post = (Map<?, ?>) server.rests.get("/rest/circle/create/leader/exchange").call(server.session(BaseApplication.getSessionId()),
				Map.of("content", "语音" + System.nanoTime(), "urls", "mp3:voice.mp3"));
		// Every data source gets a 60000 ms clip with no preparation delay, so the shadow player
		// can prepare whatever source the screen sets.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The detail screen is opened directly from an itemid extra, and the controller is kept so
		// the lifecycle can be ended at the end of the test.
		ActivityController<ToDoTaskFriendActivity> review = Robolectric.buildActivity(ToDoTaskFriendActivity.class,
				new Intent().putExtra("itemid", String.valueOf(post.get("exchange_id")))).setup();
		View voice = review.get().findViewById(R.id.layAudio);
		// The voice row becomes visible only once the post with its voice url has loaded.
		waitFor(() -> voice.getVisibility() == View.VISIBLE);
		voice.performClick();
		// The field is read after each tap, so first and second are the players the screen holds
		// after each one.
		MediaPlayer first = player(review.get());
		voice.performClick();
		MediaPlayer second = player(review.get());
		// Running the main looper's queued work lets pending steps, such as the second player's
		// preparation, finish before the states are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(second).getState());
		// Pausing, stopping and destroying the screen must release the player that is still
		// playing.
		review.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
	}

	private static MediaPlayer player(ToDoTaskFriendActivity review) throws ReflectiveOperationException {
		// Reads the private mediaPlayer field by reflection; getDeclaredField throws
		// NoSuchFieldException if the field is renamed, and the value is whatever the screen holds
		// at that moment, possibly null.
		Field f = ToDoTaskFriendActivity.class.getDeclaredField("mediaPlayer");
		f.setAccessible(true);
		return (MediaPlayer) f.get(review);
	}

	/** The home counter's number (TASKCOUNT) for the signed-in account. */
	private static int pending() throws Exception {
		// The handler's result is cast to Integer, so any other type fails the test with a
		// ClassCastException.
		return (Integer) server.rests.get("/rest/tasklist/query/taskcount").call(server.session(BaseApplication.getSessionId()), Map.of());
	}

	/** The list position (header included) of the task with this text. */
	static int find(ListView list, String text) {
		// The adapter is null before the list is first set up, and the loop condition treats that
		// as no match.
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof ToDoTaskInfo && (text.equals(((ToDoTaskInfo) a.getItem(i)).getContent())
					|| text.equals(((ToDoTaskInfo) a.getItem(i)).getTitle()))) return i;
		}
		// -1 means no row matched, which the waits above read as absent.
		return -1;
	}
}
