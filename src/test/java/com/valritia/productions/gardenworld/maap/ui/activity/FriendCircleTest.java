/*
 * Exercises the class circle feed, its photo, voice and video composers, the per-sender feed, the
 * picture viewer and the video player under Robolectric against the StandIn server. Posts are
 * seeded straight into the server's store with post. The screens are then driven by clicks and
 * direct onActivityResult calls, while waitFor polls until the asynchronous loads show the
 * expected content. The helpers posts, contents and row read the feed back through its ListView
 * adapter and keep only FriendCircleEntity items. Checks go both to the views and to the server's
 * store and file map, so that what was uploaded matches what the feed shows.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import static com.valritia.productions.gardenworld.maap.StandIn.server;
import static com.valritia.productions.gardenworld.maap.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.StandIn;
import com.valritia.productions.gardenworld.maap.common.AudioManager;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.FriendCircleEntity;
import com.valritia.productions.gardenworld.maap.ui.view.XListView;
import com.valritia.productions.gardenworld.maap.utils.RecorderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FriendCircleTest {

	@Before
	public void signIn() {
		// The feed builds picture addresses from DOWNLOAD_IMG, and the assertions below rebuild
		// the expected URLs from the same field.
		StandIn.signIn("zhanglan");
		// the home screen points the picture address at the file server it is told of
		PssUrlConstants.DOWNLOAD_IMG = Constants.PSSHOST + "/GW_RES/static/";
	}

	/**
	 * Collects the feed's entities in adapter order; a missing adapter gives an empty list, and
	 * items of any other type are skipped.
	 */
	static List<FriendCircleEntity> posts(Activity feed) {
		ListAdapter a = ((ListView) feed.findViewById(R.id.listView)).getAdapter();
		List<FriendCircleEntity> out = new ArrayList<FriendCircleEntity>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof FriendCircleEntity) {
				out.add((FriendCircleEntity) a.getItem(i));
			}
		}
		return out;
	}

	/**
	 * Just the text of each post, in feed order; most waits poll this until a post appears or goes
	 * away.
	 */
	static List<String> contents(Activity feed) {
		List<String> out = new ArrayList<String>();
		for (FriendCircleEntity e : posts(feed)) {
			out.add(e.getContent());
		}
		return out;
	}

	/** The row the feed draws for the post with this text. */
	static View row(Activity feed, String content) {
		ListView list = feed.findViewById(R.id.listView);
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof FriendCircleEntity && content.equals(((FriendCircleEntity) a.getItem(i)).getContent())) {
				// A fresh view with no convertView, so it reflects the adapter's current data each
				// time it is called; no match ends the test with an AssertionError.
				return a.getView(i, null, list);
			}
		}
		throw new AssertionError("no row " + content);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Inserts a post into CircleExchange as sender A001 in class GC001 and returns the stored map.
	 * The tests read exchange_id from that returned map, since it goes in as null.
	 */
	static Map<String, Object> post(String content, long time) throws Exception {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("exchange_id", null);
		p.put("ouid", "OU001");
		p.put("gc_id", "GC001");
		p.put("exchange_sender", "A001");
		p.put("exchange_nickname", "张老师");
		p.put("exchange_imghead", "");
		p.put("sender_exp", "老师");
		p.put("exchange_sendtype", "1");
		p.put("exchange_content", content);
		// The send time is what the feed is ordered by, so callers choose it to place the post
		// among the others.
		p.put("exchange_sendtime", time);
		return server.store().insert("CircleExchange", p);
	}

	@Test
	public void feedShowsPostsWithPicturesCommentsAndLikes() throws Exception {
		FriendCircleActivity feed = Robolectric.setupActivity(FriendCircleActivity.class);
		// The first load is asynchronous, so the checks below read rows only after this post
		// shows.
		waitFor(() -> contents(feed).contains("今天小班一班去春游了"));
		assertTrue(contents(feed).contains("中班二班的手工课作品展示"));
		View row = row(feed, "今天小班一班去春游了");
		assertEquals("张老师", text(row, R.id.tvName));
		// tvAgree shows the likers after a heart sign, and a comment is drawn as the commenter's
		// name, a full-width colon and the text.
		assertEquals("♥ 王园长", text(row, R.id.tvAgree));
		assertEquals("王园长：孩子们玩得很开心", ((TextView) ((android.view.ViewGroup) row.findViewById(R.id.layComments)).getChildAt(0)).getText().toString());
		// The delete button is visible on the first seeded post and gone on the second, whose
		// sender differs.
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnDel).getVisibility());
		assertEquals(View.GONE, row(feed, "中班二班的手工课作品展示").findViewById(R.id.btnDel).getVisibility());

		// a picture opens full screen at that picture
		GridView grid = row.findViewById(R.id.gvImgs);
		// A null view is passed, so this works only while the grid's item listener uses the
		// position alone; position 0 is the first picture.
		grid.performItemClick(null, 0, 0);
		Intent show = shadowOf(feed).getNextStartedActivity();
		// The viewer gets the full URL list as lsUrl, each URL being DOWNLOAD_IMG plus the stored
		// resource path.
		assertEquals(PssUrlConstants.DOWNLOAD_IMG + "circle/spring.jpg", show.getStringArrayListExtra("lsUrl").get(0));
		ShowImageViewOne viewer = Robolectric.buildActivity(ShowImageViewOne.class, show).setup().get();
		// With one picture the index reads as current over total, 1/1.
		assertEquals("1/1", ((TextView) viewer.findViewById(R.id.tvIndex)).getText().toString());

		// the poster's name opens his own posts
		row.findViewById(R.id.tvName).performClick();
		Intent own = shadowOf(feed).getNextStartedActivity();
		assertEquals("A001", own.getStringExtra("sender"));
		// Building the activity from the captured intent carries the sender extra, so its list
		// holds only that sender's posts, as the next two checks show.
		IReleaseFriendCircleActivity mine = Robolectric.buildActivity(IReleaseFriendCircleActivity.class, own).setup().get();
		waitFor(() -> contents(mine).contains("今天小班一班去春游了"));
		assertFalse(contents(mine).contains("中班二班的手工课作品展示"));
		assertEquals("张老师", ((TextView) mine.findViewById(R.id.tvTitle)).getText().toString());

		// a post the composer published shows at the top on return, with no failure told
		String content = (String) post("我的新说说" + System.nanoTime(), System.currentTimeMillis()).get("exchange_content");
		// Request code 2 is the one every test here uses for the composer's return; RESULT_OK
		// makes this screen load again from the server.
		mine.onActivityResult(2, Activity.RESULT_OK, new Intent());
		waitFor(() -> contents(mine).contains(content));
		// Only the absence of the failure toast is checked, since this post was written to the
		// store directly.
		assertFalse("发布说说失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void classFilterAndAllClassesStayOverRefresh() {
		FriendCircleActivity feed = Robolectric.setupActivity(FriendCircleActivity.class);
		waitFor(() -> contents(feed).contains("今天小班一班去春游了"));

		// Picking a class reloads the feed with only that class's posts, so the other class's post
		// must leave the list.
		chooseClass(feed, "中班二班");
		waitFor(() -> !contents(feed).contains("今天小班一班去春游了"));
		assertTrue(contents(feed).contains("中班二班的手工课作品展示"));

		chooseClass(feed, null);
		waitFor(() -> contents(feed).contains("今天小班一班去春游了"));
		// a refresh after "all classes" stays on all classes
		feed.onRefresh();
		// The refresh empties the list before loading again; waiting for empty first makes the
		// next wait see the new load, not the old rows.
		waitFor(() -> contents(feed).isEmpty());
		waitFor(() -> !contents(feed).isEmpty());
		assertTrue(contents(feed).contains("今天小班一班去春游了"));
		assertTrue(contents(feed).contains("中班二班的手工课作品展示"));
	}

	/** Opens the class filter and picks the class, or "all classes" for null. */
	private static void chooseClass(FriendCircleActivity feed, String name) {
		// tv_class opens the class PopupWindow; the wait covers the popup being shown later on the
		// looper.
		feed.findViewById(R.id.tv_class).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (name == null) {
			// tv_qun in the popup's content is the all-classes entry.
			pop.getContentView().findViewById(R.id.tv_qun).performClick();
			return;
		}
		ListView classes = pop.getContentView().findViewById(R.id.listview);
		for (int i = 0; i < classes.getAdapter().getCount(); i++) {
			View item = classes.getAdapter().getView(i, null, classes);
			// Class rows are matched by the text in their text view, with a view built for each
			// position in turn.
			if (name.equals(text(item, R.id.text))) {
				classes.performItemClick(item, i, i);
				return;
			}
		}
		throw new AssertionError("no class " + name);
	}

	@Test
	public void localVideosShowWhereTheyLie() {
		// One video lies under external storage and one outside it; the address column shows the
		// first relative to that root, as DCIM/a.mp4, and the second unchanged.
		String root = android.os.Environment.getExternalStorageDirectory().getPath();
		// allVideoList is static and is set before the activity is built, which is where the list
		// screen picks it up.
		AddRecordActivity.allVideoList = new ArrayList<com.valritia.productions.gardenworld.maap.entity.VideoInfo>(java.util.Arrays.asList(
				new com.valritia.productions.gardenworld.maap.entity.VideoInfo("a.mp4", root + "/DCIM/a.mp4", null),
				new com.valritia.productions.gardenworld.maap.entity.VideoInfo("b.mp4", "/b.mp4", null)));
		FriendsCliceListViewActivity videos = Robolectric.setupActivity(FriendsCliceListViewActivity.class);
		ListView list = videos.findViewById(R.id.listview);
		assertEquals("DCIM/a.mp4", text(list.getAdapter().getView(0, null, list), R.id.address));
		assertEquals("/b.mp4", text(list.getAdapter().getView(1, null, list), R.id.address));
	}

	@Test
	public void loadMoreAfterComingBackFromComposerGoesOnFromFirstPage() throws Exception {
		// Twelve posts, two more than the first page of ten, with times rising from a fixed past
		// instant so they sort after posts made now.
		for (int i = 0; i < 12; i++) {
			post("旧说说" + i, 1600000000000L + i);
		}
		FriendCircleActivity feed = Robolectric.setupActivity(FriendCircleActivity.class);
		waitFor(() -> contents(feed).size() == 10);
		// A one-element array lets the anonymous observer count changes, since an inner class can
		// capture only effectively final locals.
		int[] changes = {0};
		((ListView) feed.findViewById(R.id.listView)).getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// A cancelled return from the composer still reloads the list, seen here as a data change.
		// The following onLoadMore must then continue from that first page and reach the oldest
		// post.
		feed.onActivityResult(2, Activity.RESULT_CANCELED, null);
		waitFor(() -> changes[0] > 0);
		feed.onLoadMore();
		// The earliest seeded post lies beyond the first ten, so it shows only if load-more asks
		// for the right page.
		waitFor(() -> contents(feed).contains("旧说说0"));
	}

	@Test
	public void commentAndDeleteOwnPost() throws Exception {
		Map<String, Object> mine = post("我的说说" + System.nanoTime(), System.currentTimeMillis());
		String content = (String) mine.get("exchange_content");
		// Keying on this post's id keeps the comment and delete checks to its own rows.
		Map<String, Object> key = Map.of("exchange_id", mine.get("exchange_id"));
		FriendCircleActivity feed = Robolectric.setupActivity(FriendCircleActivity.class);
		waitFor(() -> contents(feed).contains(content));

		row(feed, content).findViewById(R.id.btnComment).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("明天继续");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The comment is stored asynchronously, so the store is polled before its text is checked
		// and before the row is expected to show it.
		waitFor(() -> server.store().count("CircleComment", key) == 1);
		assertEquals("明天继续", server.store().first("CircleComment", key).get("exchange_comment_content"));
		waitFor(() -> ((android.view.ViewGroup) row(feed, content).findViewById(R.id.layComments)).getChildCount() == 1);

		row(feed, content).findViewById(R.id.btnDel).performClick();
		// MessageDialog keeps its delete dialog in a static field, and dialog_ok confirms the
		// delete.
		MessageDialog.dialogDel.findViewById(R.id.dialog_ok).performClick();
		waitFor(() -> !contents(feed).contains(content));
		// Deleting the post also removes its comments from the store.
		assertEquals(0, server.store().count("CircleExchange", key));
		assertEquals(0, server.store().count("CircleComment", key));
	}

	@Test
	public void postWithTextAndTwoPhotosAppearsInFeed() throws Exception {
		FriendCircleActivity feed = Robolectric.setupActivity(FriendCircleActivity.class);
		feed.findViewById(R.id.layNewmail).performClick();
		feed.findViewById(R.id.layMessage).performClick();
		// Two clicks lead from the feed to the photo composer, which is started for a result that
		// is later handed back through onActivityResult.
		Intent open = shadowOf(feed).getNextStartedActivityForResult().intent;
		AddCircleInfoActivity composer = Robolectric.buildActivity(AddCircleInfoActivity.class, open).setup().get();

		// the "+" tile, then the album, which hands back two pictures
		GridView grid = composer.findViewById(R.id.gvResource);
		// Position 0 of the empty resource grid is the add tile; it opens a popup whose btn_photo
		// starts ImgGridViewCheckActivity.
		grid.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo).performClick();
		Intent picker = shadowOf(composer).getNextStartedActivityForResult().intent;
		assertEquals(ImgGridViewCheckActivity.class.getName(), picker.getComponent().getClassName());
		ArrayList<String> files = new ArrayList<String>();
		// Two temporary .jpg files with distinct bytes are returned as the album's choice, so the
		// uploads can be told apart by content.
		for (String name : new String[] { "pic", "pid" }) {
			java.io.File f = java.io.File.createTempFile(name, ".jpg");
			java.nio.file.Files.write(f.toPath(), ("photo " + name).getBytes());
			files.add(f.getPath());
		}
		shadowOf(composer).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", files));
		String text = "两张照片" + System.nanoTime();
		((EditText) composer.findViewById(R.id.tvcontent)).setText(text);
		composer.findViewById(R.id.btnOk).performClick();
		waitFor(composer::isFinishing);
		// The composer sets RESULT_OK before finishing, and its result intent is what the feed
		// receives below.
		assertEquals(Activity.RESULT_OK, shadowOf(composer).getResultCode());

		Map<String, Object> stored = server.store().first("CircleExchange", Map.of("exchange_content", text));
		// Resources are listed by resouce_order, so index 0 comes first in the post's stored
		// order.
		List<Map<String, Object>> res = server.store().list("CircleResource", Map.of("exchange_id", stored.get("exchange_id")), "resouce_order");
		assertEquals(2, res.size());
		feed.onActivityResult(2, Activity.RESULT_OK, shadowOf(composer).getResultIntent());
		waitFor(() -> contents(feed).contains(text));
		FriendCircleEntity shown = posts(feed).get(contents(feed).indexOf(text));
		assertEquals(java.util.Arrays.asList(PssUrlConstants.DOWNLOAD_IMG + res.get(0).get("resouce_url"),
				PssUrlConstants.DOWNLOAD_IMG + res.get(1).get("resouce_url")), shown.getImageUrls());
		// The lowest resouce_order holds the bytes of the second file picked, pid, so the stored
		// order differs from the list order the album returned.
		assertEquals("photo pid", new String(server.files.get(res.get(0).get("resouce_url"))));
	}

	/** The title's back button ends a running recording; a camera photo is added even when the app was restarted meanwhile. */
	@Test
	public void composerEndsItsRecordingAndKeepsTheCameraPhotoOverARestart() throws Exception {
		ActivityController<AddCircleInfoActivity> first = Robolectric.buildActivity(AddCircleInfoActivity.class).setup();
		GridView grid = first.get().findViewById(R.id.gvResource);
		grid.performItemClick(null, 0, 0);
		// btn_sound starts a recording, and imgSave is a static view on RecorderView that is
		// clicked directly.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_sound).performClick();
		RecorderView.imgSave.performClick();
		// onBackBtn must stop the recorder, so a later stop finds nothing and returns an empty
		// result.
		first.get().onBackBtn(null);
		assertTrue(AudioManager.stopMediaRecorder().isEmpty());

		grid.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_cameia).performClick();
		Intent camera = shadowOf(first.get()).getNextStartedActivityForResult().intent;
		// image_path is the static path the camera was told to write to; it is read here before it
		// is cleared below.
		String photo = AddCircleInfoActivity.image_path;
		new java.io.File(photo).getParentFile().mkdirs();
		// A real PNG is put at that path so the restarted composer has a file to add.
		java.nio.file.Files.copy(java.nio.file.Paths.get("stubs/backend/placeholder.png"), java.nio.file.Paths.get(photo));
		Bundle state = new Bundle();
		// The saved state must carry the photo path, because image_path is set to null next, as in
		// a fresh process.
		first.saveInstanceState(state);
		AddCircleInfoActivity.image_path = null; // a new process
		AddCircleInfoActivity again = Robolectric.buildActivity(AddCircleInfoActivity.class).setup(state).get();
		// The camera result reaches the new instance with an empty intent, so the path can come
		// only from the restored state.
		shadowOf(again).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The grid adapter's item 0 is the file path itself.
		assertEquals(photo, ((GridView) again.findViewById(R.id.gvResource)).getAdapter().getItem(0));
	}

	@Test
	public void postLocalVideoWithTextAndPlayIt() throws Exception {
		FriendCircleActivity feed = Robolectric.setupActivity(FriendCircleActivity.class);
		feed.findViewById(R.id.layVideo).performClick();
		AddRecordActivity composer = Robolectric.buildActivity(AddRecordActivity.class,
				shadowOf(feed).getNextStartedActivityForResult().intent).setup().get();

		// the local videos' list, opened as the scan's handler opens it when it found videos, gives back the chosen one
		java.io.File clip = java.io.File.createTempFile("clip", ".mp4");
		java.nio.file.Files.write(clip.toPath(), "movie".getBytes());
		AddRecordActivity.allVideoList = new ArrayList<com.valritia.productions.gardenworld.maap.entity.VideoInfo>(java.util.Arrays.asList(
				new com.valritia.productions.gardenworld.maap.entity.VideoInfo("clip.mp4", clip.getPath(), null)));
		composer.startActivityForResult(new Intent(composer, FriendsCliceListViewActivity.class), 1000);
		Intent pick = shadowOf(composer).getNextStartedActivityForResult().intent;
		FriendsCliceListViewActivity videos = Robolectric.buildActivity(FriendsCliceListViewActivity.class, pick).setup().get();
		ListView list = videos.findViewById(R.id.listview);
		// Clicking row 0 sets the list screen's result to the chosen video, and that result intent
		// is then delivered to the composer.
		list.performItemClick(null, 0, 0);
		shadowOf(composer).receiveResult(pick, Activity.RESULT_OK,
				shadowOf(videos).getResultIntent());
		// fraVideo becomes visible once a video is attached.
		assertEquals(View.VISIBLE, composer.findViewById(R.id.fraVideo).getVisibility());

		String text = "短片" + System.nanoTime();
		((EditText) composer.findViewById(R.id.tvcontent)).setText(text);
		composer.findViewById(R.id.btnOk).performClick();
		waitFor(composer::isFinishing);
		feed.onActivityResult(2, Activity.RESULT_OK, shadowOf(composer).getResultIntent());
		waitFor(() -> contents(feed).contains(text));
		FriendCircleEntity shown = posts(feed).get(contents(feed).indexOf(text));
		// The URL is DOWNLOAD_VIDEO plus a stored key ending in .mp4; that key, with the prefix
		// cut off, indexes server.files.
		assertTrue(shown.getVideoUrl().startsWith(Constants.DOWNLOAD_VIDEO) && shown.getVideoUrl().endsWith(".mp4"));
		assertEquals("movie", new String(server.files.get(shown.getVideoUrl().substring(Constants.DOWNLOAD_VIDEO.length()))));

		// a tap on the video plays it
		row(feed, text).findViewById(R.id.fraVideo).performClick();
		org.robolectric.android.controller.ActivityController<com.valritia.productions.gardenworld.maap.ui.exo.PlayerActivity> playing = Robolectric.buildActivity(
				com.valritia.productions.gardenworld.maap.ui.exo.PlayerActivity.class, shadowOf(feed).getNextStartedActivity()).setup();
		// The player points its VideoView at the post's URL.
		assertEquals(shown.getVideoUrl(), shadowOf((android.widget.VideoView) playing.get().findViewById(R.id.video1)).getVideoURIString());
		// left with the back key before the end: its one-second timer ends too
		playing.pause().stop().destroy();
		// Timer.schedule throws IllegalStateException once the timer is cancelled, so this proves
		// the player cancelled it on the way out. The cast needs the player to be a
		// PlayRecordVideoActivity2.
		org.junit.Assert.assertThrows(IllegalStateException.class, () -> ((PlayRecordVideoActivity2) playing.get()).timer.schedule(new java.util.TimerTask() {
			public void run() {
			}
		}, 0));
	}
}
