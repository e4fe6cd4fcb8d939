/*
 * Runs the resource-tab screens end to end: health articles and their read counts, story
 * categories, search and playback, the story player's lifecycle on Robolectric's media player, the
 * points ranking and task list, and the points mall page. Screens are chained with next, which
 * checks the class the started intent targets and then builds that activity from the same intent.
 * A test can swap a server endpoint in server.rests and put it back in finally. Store rows are
 * read before and after an action to check counters such as readnum, playertimes and points.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import static com.valritia.productions.gardenworld.maap.StandIn.server;
import static com.valritia.productions.gardenworld.maap.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.StandIn;
import com.valritia.productions.gardenworld.maap.entity.InteractionInfo;
import com.valritia.productions.gardenworld.maap.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResourceTabTest {

	/**
	 * Besides signing in, sets the account id and nickname on the application; the ranking test
	 * expects the points and the name of this account.
	 */
	@Before
	public void signIn() {
		StandIn.signIn("zhanglan");
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		app.setAccountId("A001");
		app.setUserNickName("张老师");
	}

	/**
	 * Fails at once when the last started activity is not the expected class, then sets it up from
	 * that same intent so its extras reach it.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Passes the stored value through String.valueOf before parsing, so it works whatever type the
	 * store holds for readnum.
	 */
	private static int readnum(String id) {
		return Integer.parseInt(String.valueOf(server.store().first("Information", Map.of("id", id)).get("readnum")));
	}

	@Test
	public void articleOpensFromItsCategoryAndFromTheResourcesTab() {
		// Starts the category list with tag yezs; two categories are expected.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), HealthInformationFragment.class).putExtra("tag", "yezs");
		HealthInformationFragment cates = Robolectric.buildActivity(HealthInformationFragment.class, start).setup().get();
		AdapterView<?> lvCate = cates.findViewById(R.id.lvCate);
		waitFor(() -> lvCate.getCount() == 2);
		lvCate.performItemClick(null, 0, 0);
		HealthInfomationActivity list = next(cates, HealthInfomationActivity.class);
		assertEquals("健康饮食", text(list, R.id.cate_name));
		AdapterView<?> articles = list.findViewById(R.id.list_consult);
		waitFor(() -> articles.getCount() > 3);
		assertEquals("宝宝挑食怎么办", ((Map<?, ?>) articles.getItemAtPosition(1)).get("title"));
		// The count is read before the tap because opening the article raises it by one; for
		// example, a stored 5 shows as "6阅读".
		int before = readnum("IN02");
		articles.performItemClick(null, 1, 0);
		HealthInfomationContentActivity article = next(list, HealthInfomationContentActivity.class);
		waitFor(() -> text(article, R.id.tv_readnum).equals((before + 1) + "阅读"));
		assertEquals("宝宝挑食怎么办", text(article, R.id.tv_name));
		assertTrue(text(article, R.id.tv_content).contains("一起准备饭菜"));

		int before3 = readnum("IN03");
		// Opens the content screen the way the resources tab does, with flag huayuan and the
		// article id passed as title; this path counts a read too.
		Intent huayuan = new Intent(RuntimeEnvironment.getApplication(), HealthInfomationContentActivity.class)
				.putExtra("flag", "huayuan").putExtra("title_name", "培养按时睡觉的习惯")
				.putExtra("date", "2024-03-15 08:00:00").putExtra("title", "IN03");
		HealthInfomationContentActivity fromTab = Robolectric.buildActivity(HealthInfomationContentActivity.class, huayuan).setup().get();
		waitFor(() -> text(fromTab, R.id.tv_readnum).equals((before3 + 1) + "阅读"));
		assertTrue(text(fromTab, R.id.tv_content).contains("固定时间"));
	}

	@Test
	public void storySearchPlaysTheStoryAndCountsIt() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), StoryCateActivity.class).putExtra("tag", "zscb");
		StoryCateActivity cates = Robolectric.buildActivity(StoryCateActivity.class, start).setup().get();
		AdapterView<?> grid = cates.findViewById(R.id.gvStorycate);
		waitFor(() -> grid.getCount() == 2);
		grid.performItemClick(null, 0, 0);
		StoryListActivity stories = next(cates, StoryListActivity.class);
		AdapterView<?> lvStory = stories.findViewById(R.id.lvStory);
		waitFor(() -> lvStory.getCount() == 2);
		assertEquals("语言", text(stories, R.id.tvTitle));

		cates.findViewById(R.id.layNewmail).performClick();
		StoryLabelActivity search = next(cates, StoryLabelActivity.class);
		AdapterView<?> labels = search.findViewById(R.id.gvLabel);
		AdapterView<?> found = search.findViewById(R.id.lvStory);
		waitFor(() -> labels.getCount() == 2);
		// Choosing the second label filters the list to two stories, and the name search then
		// narrows it to one.
		labels.performItemClick(null, 1, 0);
		waitFor(() -> found.getCount() == 2);
		((EditText) search.findViewById(R.id.etName)).setText("蝌蚪");
		search.onSearch(null);
		waitFor(() -> found.getCount() == 1);
		// Reads the play count before the tap; the tap starts the player with the story url and
		// type sp, and the wait checks that playertimes rose by one.
		int before = ((Number) server.store().first("StoryInfo", Map.of("id", "ST03")).get("playertimes")).intValue();
		found.performItemClick(null, 0, 0);
		Intent play = shadowOf(search).getNextStartedActivity();
		assertEquals(VideoNetworkActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getStringExtra("url").endsWith("/GW_RES/static/story/xkd.mp4"));
		assertEquals("sp", play.getStringExtra("type"));
		waitFor(() -> ((Number) server.store().first("StoryInfo", Map.of("id", "ST03")).get("playertimes")).intValue() == before + 1);
	}

	@Test
	public void storyCategoriesStayOnAReplyWithoutContent() {
		// Keeps the registered storycate handler, swaps in one that returns null, and restores it
		// in finally so later tests get the usual categories.
		standin.BackendServer.Rest cates = server.rests.get("/rest/story/query/storycate");
		server.rests.put("/rest/story/query/storycate", (s, f) -> null);
		try {
			Intent start = new Intent(RuntimeEnvironment.getApplication(), StoryCateActivity.class).putExtra("tag", "zscb");
			StoryCateActivity activity = Robolectric.buildActivity(StoryCateActivity.class, start).setup().get();
			// A dismissed progress dialog marks the end of the request; idling the main looper
			// then runs queued UI work before the count is read.
			waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
			shadowOf(Looper.getMainLooper()).idle();
			// A reply with no content leaves the grid with zero items.
			assertEquals(0, ((AdapterView<?>) activity.findViewById(R.id.gvStorycate)).getCount());
		} finally {
			server.rests.put("/rest/story/query/storycate", cates);
		}
	}

	/** The story player hands back a failure on a player error, plays on through an info update or a new surface, and lets go of its player when destroyed. */
	@Test
	public void storyPlayerEndsOnlyOnFailureAndLetsGoOfItsPlayer() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every MediaPlayer created gets EMULATE for invalid states, so wrong-state calls behave
		// as on a device; shadows are kept in creation order, index 0 for this player and index 1
		// for the one built at the end.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(shadow);
		});
		String url = com.valritia.productions.gardenworld.maap.config.Constants.DOWNLOAD_VIDEO + "story/xkd.mp4";
		// Registers the url as 60000 ms long with a 0 ms preparation delay so the shadow player
		// can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Intent play = new Intent(RuntimeEnvironment.getApplication(), VideoNetworkActivity.class).putExtra("type", "sp").putExtra("url", url);
		VideoNetworkActivity player = Robolectric.buildActivity(VideoNetworkActivity.class, play).setup().get();
		SurfaceHolder holder = ((SurfaceView) player.findViewById(R.id.svPlayer)).getHolder();
		// Calling surfaceCreated by hand starts playback, which the wait confirms.
		player.surfaceCreated(holder);
		waitFor(() -> players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		// Neither an info event nor a second surfaceCreated may finish the activity; only the
		// error below does, and it sets result flag "0".
		players.get(0).invokeInfoListener(MediaPlayer.MEDIA_INFO_METADATA_UPDATE, 0);
		player.surfaceCreated(holder); // back on the screen
		assertFalse(player.isFinishing());
		players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		assertTrue(player.isFinishing());
		assertEquals("0", shadowOf(player).getResultIntent().getStringExtra("flag"));

		// Builds and destroys a second player; destroying must release its MediaPlayer, which
		// leaves that shadow in END.
		Robolectric.buildActivity(VideoNetworkActivity.class, play).setup().destroy(); // as on turning the screen
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}

	/**
	 * Sums curintergral over all IntergralRecord rows of the account; the ranking and the total
	 * score are expected to show this value.
	 */
	private static int total(String accId) {
		int total = 0;
		for (Map<String, Object> r : server.store().list("IntergralRecord", Map.of("acc_id", accId)))
			total += ((Number) r.get("curintergral")).intValue();
		return total;
	}

	/**
	 * Builds one task row through the adapter and reads its progress label.
	 */
	private static String progress(AdapterView<?> tasks, int row) {
		return ((TextView) tasks.getAdapter().getView(row, null, tasks).findViewById(R.id.cur_intergral)).getText().toString();
	}

	/** The ranking and the user's tasks follow the points; a class-circle post opened from its task row earns them. */
	@Test
	public void rankingFollowsThePointsAndOpensTheUsersTasks() throws Exception {
		// Deletes today's T01 records for A001 so the daily post task reads 0/10 and can be earned
		// again; the date uses the device's default time zone.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (Map<String, Object> r : server.store().list("IntergralRecord", Map.of("acc_id", "A001", "taskid", "T01", "date", today)))
			server.store().delete("IntergralRecord", r); // the daily post not done yet today
		RanklistActivity rank = Robolectric.setupActivity(RanklistActivity.class);
		AdapterView<?> lvRank = rank.findViewById(R.id.lvRank);
		waitFor(() -> lvRank.getCount() == 2);
		List<Integer> shown = new ArrayList<>();
		// The ranking must list the higher total first.
		for (int i = 0; i < 2; i++) shown.add(((InteractionInfo) lvRank.getItemAtPosition(i)).getTotalintergral());
		int a1 = total("A001"), a2 = total("A002");
		assertEquals(List.of(Math.max(a1, a2), Math.min(a1, a2)), shown);
		if (a1 != a2) // a tie may come in either order
			assertEquals(a1 > a2 ? "张老师" : "王园长", ((InteractionInfo) lvRank.getItemAtPosition(0)).getAccname());

		rank.onMine(null);
		IntergralManagerActivity mine = next(rank, IntergralManagerActivity.class);
		AdapterView<?> tasks = mine.findViewById(R.id.list_task);
		// Four task rows: row 0 is the daily post at 0/10, row 2 opens the class manager with data
		// INTERGRAL, and row 3 is the finished one-time task.
		waitFor(() -> tasks.getCount() == 4);
		assertEquals(a1 + "分", text(mine, R.id.jf_totalscore));
		assertEquals("0/10积分", progress(tasks, 0));
		assertEquals("已获取积分", progress(tasks, 3)); // the one-time task, done on another day
		// Today's points are read before posting so the +10 can be checked against them.
		int day = Integer.parseInt(text(mine, R.id.jf_dayscore).replace("分", ""));
		tasks.performItemClick(null, 2, 0);
		Intent task = shadowOf(mine).getNextStartedActivity();
		assertEquals(ClassManagerAvtivity_.class.getName(), task.getComponent().getClassName());
		assertEquals("INTERGRAL", task.getDataString());

		tasks.performItemClick(null, 0, 0);
		task = shadowOf(mine).getNextStartedActivity();
		// Row 0 opens the circle feed; its menu (layNewmail, then layMessage) opens the composer
		// for a result.
		FriendCircleActivity feed = Robolectric.buildActivity(FriendCircleActivity.class, task).setup().get();
		feed.findViewById(R.id.layNewmail).performClick();
		feed.findViewById(R.id.layMessage).performClick();
		AddCircleInfoActivity composer = Robolectric.buildActivity(AddCircleInfoActivity.class,
				shadowOf(feed).getNextStartedActivityForResult().intent).setup().get();
		((EditText) composer.findViewById(R.id.tvcontent)).setText("积分" + System.nanoTime());
		composer.findViewById(R.id.btnOk).performClick();
		waitFor(composer::isFinishing);
		// The task screen reloads even on RESULT_CANCELED, and the new total then shows; for
		// example, a total of 30 becomes "40分".
		shadowOf(mine).receiveResult(task, Activity.RESULT_CANCELED, null);
		waitFor(() -> text(mine, R.id.jf_totalscore).equals((a1 + 10) + "分"));
		assertEquals((day + 10) + "分", text(mine, R.id.jf_dayscore));
		assertEquals("今日已获取", progress(tasks, 0));
	}

	@Test
	public void mallLoadsTheShopWithTheUsersPoints() {
		// The mall reads the user name and password from these preferences, so they are stored
		// before the activity starts.
		SharedPreferencesUtil prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
		prefs.setValue("user_no", "zhanglan");
		prefs.setValue("user_pass", "123456");
		IntegralMallActivity mall = Robolectric.setupActivity(IntegralMallActivity.class);
		WebView web = mall.findViewById(R.id.webview);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The last query parameter is the account's point total taken from the store.
		assertEquals("http://shop.mall.example/mobile/exchange.php?usr=zhanglan&pwd=123456&point=" + total("A001"),
				shadowOf(web).getLastLoadedUrl());
	}
}
