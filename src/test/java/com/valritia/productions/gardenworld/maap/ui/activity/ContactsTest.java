/*
 * Drives the teacher and parent phone-book screens under Robolectric against the StandIn server,
 * with the same account signed in before each test. Each test builds the activity and polls with
 * waitFor until the asynchronous load has filled the adapter. It then reads row views that the
 * adapter builds on demand and checks their text. The parent-book tests expand a child's group by
 * clicking it, which fetches that child's family members. One test makes that fetch throw on the
 * server and checks that, once the failing view is removed, the groups can be fetched again and
 * each child keeps its own family.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import static com.valritia.productions.gardenworld.maap.StandIn.server;
import static com.valritia.productions.gardenworld.maap.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * Runs before every test, so each activity starts with a signed-in session on the StandIn
	 * server.
	 */
	@Before
	public void signIn() {
		StandIn.signIn("zhanglan");
	}

	@Test
	public void teacherPhoneBookListsStaffNumbers() {
		PhoneBookActivity book = Robolectric.setupActivity(PhoneBookActivity.class);
		ListView list = (ListView) book.findViewById(R.id.listview_teacher);
		// The list fills after a load that finishes later, so without this wait the lookup below
		// would see an empty adapter.
		waitFor(() -> list.getAdapter().getCount() > 0);
		// The row is located by the name it shows rather than by a fixed position, so the order
		// the server returns does not matter.
		View row = list.getAdapter().getView(indexOf(list, "张兰"), null, list);
		assertEquals("13912340001", ((TextView) row.findViewById(R.id.phone)).getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // draws for real: a recycled head picture fails here
	public void parentPhoneBookExpandsAChildAndTellsOfAMissingNumber() {
		PhoneBookParActivity book = Robolectric.setupActivity(PhoneBookParActivity.class);
		ExpandableListView list = (ExpandableListView) book.findViewById(R.id.expandlist_contact);
		waitFor(() -> !book.childfmlist.isEmpty()); // the children are in and each has its family slot
		// The group view is built fresh from the adapter with no convertView, so the text read is
		// what the adapter sets for group 0 now.
		View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		assertEquals("李小明的家长", ((TextView) group.findViewById(R.id.gradeclassname)).getText().toString());
		// Clicking the header at flat position 0 expands group 0 and starts the fetch of that
		// child's family, whose two members become the group's children.
		list.performItemClick(group, 0, 0);
		waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 2);
		for (int i = 0; i < 2; i++) {
			View child = list.getExpandableListAdapter().getChildView(0, i, false, null, list);
			String name = ((TextView) child.findViewById(R.id.teacher_name)).getText().toString();
			String phone = ((TextView) child.findViewById(R.id.phone)).getText().toString();
			// Only one of the two family members has a number; the other member's phone field
			// stays empty.
			assertEquals(name.equals("李建国") ? "13812340001" : "", phone);
			// With group 0 expanded at flat position 0, child i sits at flat position 1 + i.
			list.performItemClick(child, 1 + i, i);
			// A member with no number raises a toast instead of starting an activity; the other
			// member starts one whose data is a tel: URI.
			if (name.equals("刘敏")) {
				assertEquals("该家长未预留电话", ShadowToast.getTextOfLatestToast());
			} else {
				assertEquals("tel:13812340001", shadowOf(book).getNextStartedActivity().getDataString());
			}
		}
	}

	@Test
	public void parentPhoneBookKeepsEachChildsFamilyAndFetchesAgainAfterAFailure() {
		PhoneBookParActivity book = Robolectric.setupActivity(PhoneBookParActivity.class);
		ExpandableListView list = (ExpandableListView) book.findViewById(R.id.expandlist_contact);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		waitFor(() -> !book.childfmlist.isEmpty());
		// Replaces the server's FamilyMember view with one that always throws, so the expand
		// click's fetch fails and the activity shows its retry toast.
		server.views.put("FamilyMember", (s, conds) -> {
			throw new standin.ApiError("服务器忙");
		});
		try {
			list.performItemClick(adapter.getGroupView(0, false, null, list), 0, 0);
			waitFor(() -> "获取数据失败，请重新获取".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server.views.remove("FamilyMember");
		}
		list.performItemClick(adapter.getGroupView(0, true, null, list), 0, 0); // closes it
		// the first child again, and the second before the first one's family is in
		list.performItemClick(adapter.getGroupView(0, false, null, list), 0, 0);
		// Group 0's family has not arrived yet, so it has no child rows and group 1 is still at
		// flat position 1.
		list.performItemClick(adapter.getGroupView(1, false, null, list), 1, 1);
		// Each answer must land in its own group: two members for the first child and one for the
		// second. This fails if a late answer is stored under the group clicked last.
		waitFor(() -> adapter.getChildrenCount(0) == 2 && adapter.getChildrenCount(1) == 1);
	}

	/**
	 * Returns the position whose row shows the name in teacher_name, or -1 if no row does; each
	 * check inflates a new row view.
	 */
	private static int indexOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.teacher_name)).getText().toString())) return i;
		}
		return -1;
	}
}
