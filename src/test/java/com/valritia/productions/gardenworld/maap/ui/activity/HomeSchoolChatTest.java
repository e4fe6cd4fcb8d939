/*
 * Checks the home-school chat lists under Robolectric: a class's parents list and the teachers tab
 * each open a RongIM chat with the person tapped. Lists fill asynchronously, so each step waits
 * for an adapter before reading rows. rows reads the name text of every row through freshly built
 * views. The opened chat is read back from the RongIM instance to check the target id and title
 * that the tap passed.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import static com.valritia.productions.gardenworld.maap.StandIn.server;
import static com.valritia.productions.gardenworld.maap.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.StandIn;
import com.valritia.productions.gardenworld.maap.entity.GradeGroupInfo;
import com.valritia.productions.gardenworld.maap.entity.GradeTeacherInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

@RunWith(RobolectricTestRunner.class)
public class HomeSchoolChatTest {

	@Before
	public void signIn() {
		StandIn.signIn("zhanglan");
	}

	@Test
	public void parentsOfAClassOpenTheChatWithTheTappedParent() {
		HomeSchoolCommunicationActivity home = Robolectric.setupActivity(HomeSchoolCommunicationActivity.class);
		ListView classes = home.findViewById(R.id.listview);
		waitFor(() -> classes.getAdapter() != null);
		assertTrue(rows(classes).contains("小班一班"));
		// One class known to the server must be left off this account's list.
		assertFalse(rows(classes).contains("大班一班"));
		int gc001 = 0;
		while (!"GC001".equals(((GradeGroupInfo) classes.getAdapter().getItem(gc001)).getGc_id())) gc001++;
		// The shadow's click goes through the list's item listener, which starts the class screen
		// with gc_id in the intent.
		shadowOf(classes).performItemClick(gc001);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("GC001", intent.getStringExtra("gc_id"));

		GradeGroupActivity activity = Robolectric.buildActivity(GradeGroupActivity.class, intent).setup().get();
		ListView parents = activity.findViewById(R.id.listview);
		waitFor(() -> parents.getAdapter() != null);
		// Parent rows show the parent's name followed by the child in brackets.
		assertTrue(rows(parents).containsAll(List.of("刘敏(李小明的家长)", "李建国(李小明的家长)", "赵强(赵欣怡的家长)")));
		shadowOf(parents).performItemClick(rows(parents).indexOf("刘敏(李小明的家长)"));
		Conversation chat = RongIM.getInstance().getOpenedChat();
		// The chat targets the parent's id and is titled with the name alone, without the
		// bracketed child.
		assertEquals("10002", chat.getTargetId());
		assertEquals("刘敏", chat.getConversationTitle());
	}

	@Test
	public void teachersTabOpensTheChatWithTheTappedTeacher() {
		HomeSchoolCommunicationActivity home = Robolectric.setupActivity(HomeSchoolCommunicationActivity.class);
		home.findViewById(R.id.tabTeacher).performClick();
		// After the tab switch the same ListView gets a new adapter, so the wait checks item 0's
		// type and skips the class adapter still in place.
		waitFor(() -> ((ListView) home.findViewById(R.id.listview)).getAdapter() != null
				&& ((ListView) home.findViewById(R.id.listview)).getAdapter().getItem(0) instanceof GradeTeacherInfo);
		ListView teachers = home.findViewById(R.id.listview);
		assertTrue(rows(teachers).containsAll(List.of("张兰", "王芳", "孙静")));
		shadowOf(teachers).performItemClick(rows(teachers).indexOf("孙静"));
		Conversation chat = RongIM.getInstance().getOpenedChat();
		assertEquals("E003", chat.getTargetId());
		assertEquals("孙静", chat.getConversationTitle());
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
		}
		return rows;
	}
}
