/*
 * Robolectric tests cover the community feature: the category list, a feed with likes and
 * deletion, a post's comment page, and posting with a photo. feed(cateid) opens a feed and waits
 * for its first rows. row() finds a post by its title and binds a fresh view from the adapter
 * wrapped in the list's HeaderViewListAdapter, so each check reads the adapter's current data.
 * Tests check both the screen and the backend store, and some force failures, with an expired
 * session or a throwing rest handler, to check that a rejected comment or reply is taken off the
 * page.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import static com.valritia.productions.gardenworld.maap.StandIn.server;
import static com.valritia.productions.gardenworld.maap.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.StandIn;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommunityAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.UnlsCommunityCommentAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	@Before
	public void signIn() {
		StandIn.signIn("zhanglan");
		// This account id is the sender the store lookups below expect, and the nickname appears
		// in the reply label.
		BaseApplication.getInstance().setAccountId("A001");
		BaseApplication.getInstance().setUserNickName("张老师");
		BaseApplication.getInstance().setUserHeadImg("");
		// the home page sets it from the server's reply
		PssUrlConstants.DOWNLOAD_IMG = Constants.PSSHOST + "/GW_RES/static/";
	}

	private static BaseAdapter adapter(ListView list) {
		// The feed lists carry header views, so their adapter is a HeaderViewListAdapter; the post
		// adapter is the one it wraps.
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static CommunityActivity feed(String cateid) {
		CommunityActivity feed = Robolectric.buildActivity(CommunityActivity.class,
				new Intent().putExtra("cateid", cateid)).setup().get();
		waitFor(() -> adapter(feed.findViewById(R.id.listView)).getCount() > 0);
		return feed;
	}

	/** The feed's row showing the post with this text, bound fresh. */
	private static View row(CommunityActivity feed, String text) {
		ListView list = feed.findViewById(R.id.listView);
		CommunityAdapter a = (CommunityAdapter) adapter(list);
		for (int i = 0; i < a.getCount(); i++)
			if (text.equals(a.getListViewData().getJSONObject(i).getString("titlename"))) return a.getView(i, null, list);
		return null;
	}

	private static String shown(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void categoriesOpenTheirFeed() {
		CommunityCateActivity cates = Robolectric.setupActivity(CommunityCateActivity.class);
		ListView list = cates.findViewById(R.id.lsCate);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("园所风采", shown(list.getAdapter().getView(1, null, list), R.id.tvName));
		// Position 1 is the second category, whose id CC02 must reach the feed it opens.
		list.performItemClick(null, 1, 1);
		Intent started = shadowOf(cates).getNextStartedActivity();
		assertEquals(CommunityActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("CC02", started.getStringExtra("cateid"));
	}

	@Test
	public void feedLikesAPostAndDeletesOnlyOnesOwn() {
		CommunityActivity feed = feed("CC02");
		View others = row(feed, "新建的沙池开放了");
		// The delete icon is hidden on a post from another account.
		assertEquals(View.GONE, others.findViewById(R.id.imgDelete).getVisibility());
		others.findViewById(R.id.layAgree).performClick();
		// The like count is updated on screen before the server records it; the like is stored
		// with type "2".
		assertEquals("1", shown(row(feed, "新建的沙池开放了"), R.id.tvLikesnumber));
		waitFor(() -> server.store().first("CommunityComment", Map.of("titleid", "T0004", "sender", "A001", "type", "2")) != null);

		feed.onRefresh();
		waitFor(() -> row(feed, "新建的沙池开放了") != null);
		// After a refresh the count comes from the server and still reads 1.
		assertEquals("1", shown(row(feed, "新建的沙池开放了"), R.id.tvLikesnumber));

		row(feed, "小班的手工作品展").findViewById(R.id.imgDelete).performClick();
		// The delete asks for confirmation through a dialog held in a static field of
		// MessageDialog.
		MessageDialog.dialogDel.findViewById(R.id.dialog_ok).performClick();
		waitFor(() -> row(feed, "小班的手工作品展") == null);
		assertNull(server.store().first("Community", Map.of("titleid", "T0003")));
	}

	@Test
	public void postPageCommentsRepliesAndCountsTheVisit() {
		CommunityActivity feed = feed("CC01");
		// Reads the stored browse count before the page opens, so the visit's increment can be
		// checked.
		int browsed = Integer.parseInt(String.valueOf(server.store().first("Community", Map.of("titleid", "T0002")).get("browsenum")));
		String before = shown(row(feed, "如何培养孩子的阅读习惯"), R.id.tvBrowsenumber);
		row(feed, "如何培养孩子的阅读习惯").findViewById(R.id.layComment).performClick();
		// The page is opened for a result; the same intent builds the page here and delivers its
		// result later.
		ShadowActivity.IntentForResult open = shadowOf(feed).getNextStartedActivityForResult();
		CommunityItemActivity page = Robolectric.buildActivity(CommunityItemActivity.class, open.intent).setup().get();
		ListView list = page.findViewById(R.id.unlsComments);
		UnlsCommunityCommentAdapter comments = (UnlsCommunityCommentAdapter) adapter(list);
		waitFor(() -> comments.getCount() == 2);
		assertEquals(browsed + 1, Integer.parseInt(String.valueOf(server.store().first("Community", Map.of("titleid", "T0002")).get("browsenum"))));

		EditText input = page.findViewById(R.id.etComment);
		input.setText("谢谢分享");
		page.findViewById(R.id.btnSendComment).performClick();
		waitFor(() -> server.store().first("CommunityComment", Map.of("titleid", "T0002", "sender", "A001", "content", "谢谢分享")) != null);
		// one's own comment, sent with the page's own button, can be tapped (and is not replied to)
		comments.getView(2, null, list).findViewById(R.id.layccomment).performClick();
		assertEquals("谢谢分享", shown(comments.getView(2, null, list), R.id.tvBodyComment));

		// a comment the server does not take leaves the page again, and its count with it
		String count = shown(comments.getView(0, null, list), R.id.tvCommentnumber);
		// An unknown session makes the backend reject the next comment.
		BaseApplication.setSessionId("expired");
		input.setText("没发出去");
		page.findViewById(R.id.btnSendComment).performClick();
		waitFor(() -> "评论发送失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(count, shown(comments.getView(0, null, list), R.id.tvCommentnumber));
		// Still three comments: the two loaded plus the one sent earlier, so the rejected one is
		// not kept.
		assertEquals(3, comments.getCount());
		// Signs in again so the reply below goes through.
		StandIn.signIn("zhanglan");

		comments.getView(1, null, list).findViewById(R.id.layccomment).performClick();
		// Tapping another author's comment makes the next send a reply to that author, shown in
		// the hint.
		assertEquals("@王园长", input.getHint().toString());
		input.setText("好办法");
		page.findViewById(R.id.btnSendComment).performClick();
		assertEquals("张老师回复王园长", shown(comments.getView(2, null, list), R.id.tvBodyName));
		// A reply is stored with type "1", the receiver's account and the parent comment's id.
		waitFor(() -> server.store().first("CommunityComment", Map.of("content", "好办法", "type", "1", "receiver", "A002", "parentid", "CM001")) != null);
		// so does a reply the server does not take
		String replied = shown(comments.getView(0, null, list), R.id.tvCommentnumber);
		// Clears the earlier failure toast so the wait below can only pass on a new one.
		ShadowToast.reset();
		standin.BackendServer.Rest save = server.rests.get("/rest/community/save/comment1");
		server.rests.put("/rest/community/save/comment1", (s, f) -> {
			throw new standin.ApiError("服务器忙");
		});
		try {
			comments.getView(1, null, list).findViewById(R.id.layccomment).performClick();
			input.setText("没回成");
			page.findViewById(R.id.btnSendComment).performClick();
			waitFor(() -> "评论发送失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server.rests.put("/rest/community/save/comment1", save);
		}
		assertEquals(replied, shown(comments.getView(0, null, list), R.id.tvCommentnumber));
		// Four comments: the three from before plus the accepted reply, without the rejected one.
		assertEquals(4, comments.getCount());

		page.onBackBtn(null);
		// Robolectric does not pass the result back by itself, so the page's result intent is
		// delivered to the feed by hand.
		shadowOf(feed).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
		// The feed raises the post's browse count by one from the page's result.
		assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(shown(row(feed, "如何培养孩子的阅读习惯"), R.id.tvBrowsenumber)));
	}

	@Test
	public void aPostWithAPhotoIsUploadedAndShowsInTheFeed() throws Exception {
		CommunityActivity feed = feed("CC01");
		feed.findViewById(R.id.btnOk).performClick();
		Intent compose = shadowOf(feed).getNextStartedActivity();
		assertEquals(AddCommunityActivity.class.getName(), compose.getComponent().getClassName());
		// A three-byte temp file stands for the photo; its length is checked at both ends of the
		// upload.
		File photo = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] {1, 2, 3});
		}
		ArrayList<String> files = new ArrayList<>();
		files.add(photo.getPath());
		shadowOf(feed).receiveResult(compose, Activity.RESULT_OK, new Intent().putExtra("content", "开学典礼").putStringArrayListExtra("imgFiles", files));
		// The new post is at the top of the feed before the upload finishes.
		assertEquals("开学典礼", shown(adapter(feed.findViewById(R.id.listView)).getView(0, null, feed.findViewById(R.id.listView)), R.id.tvContent));

		waitFor(() -> server.store().first("Community", Map.of("content", "开学典礼")) != null);
		String url = String.valueOf(server.store().first("Community", Map.of("content", "开学典礼")).get("url"));
		assertTrue(url, url.startsWith("img:"));
		// The stored url has the form "img:" plus a key, and the four-character prefix is dropped
		// to find the uploaded bytes.
		assertEquals(3, server.files.get(url.substring(4)).length);

		feed.onRefresh();
		waitFor(() -> row(feed, "开学典礼") != null);
		JSONArray rows = ((CommunityAdapter) adapter(feed.findViewById(R.id.listView))).getListViewData();
		assertEquals("开学典礼", rows.getJSONObject(0).getString("titlename"));
		assertTrue(rows.getJSONObject(0).getString("titleid").length() > 0);
		// After a refresh, the post's first resource holds a URL that serves the same three bytes.
		URL served = new URL(rows.getJSONObject(0).getJSONArray("resource").getJSONObject(0).getString("content"));
		assertEquals(3, served.openStream().readAllBytes().length);

		// its photo opens full screen, and the view counts as a browse
		row(feed, "开学典礼").findViewById(R.id.imgSingle).performClick();
		Intent full = shadowOf(feed).getNextStartedActivity();
		assertEquals(ShowImageViewOne.class.getName(), full.getComponent().getClassName());
		assertEquals(served.toString(), full.getStringArrayListExtra("lsUrl").get(0));
		// Opening the photo counts as a browse, both on screen and in the store.
		waitFor(() -> "1".equals(shown(row(feed, "开学典礼"), R.id.tvBrowsenumber)));
		assertEquals("1", String.valueOf(server.store().first("Community", Map.of("content", "开学典礼")).get("browsenum")));
	}
}
