/*
 * Robolectric tests of the topic detail screen, run against the test backend's Store. Most tests
 * open a topic from a user's main feed with topicFromFeed, take its "content" fragment, and wait
 * for the first load with loaded. loaded returns the fragment's live item list, so later asserts
 * on the same list see pages, refreshes and removals land. Actions are done through rows, buttons
 * and the popup from menuItem. Results are checked both in the Store and in the list items, toasts
 * or started intents.
 */
package com.lenovo.mgc.ui.detail;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.topic.PComment;
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.legc.protocolv3.topic.TopicInexistence;
import com.lenovo.mgc.AppTest;
import com.lenovo.mgc.ui.detail.items.LoadBeforeFlag;
import com.lenovo.mgc.ui.main.MainMenuActivity;
import com.lenovo.mgc.ui.main.MainTopicFragment;
import com.lenovo.mgc.ui.showimage.ImageViewActivity;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends AppTest {

	/**
	 * Request path used as the reference type for topic comments and detail intents.
	 */
	private static final String TOPIC = "/legc3/index/getTopicDetail";

	@Test
	public void topicShowsItsNewestCommentsAndLoadsEarlierNewerAndFresh() {
		DetailFragment detail = content(topicFromFeed("alice", 0));
		// The first page holds the topic, a load-before flag and the ten newest comments, starting
		// at 90003, for 12 items.
		List<IData> items = loaded(detail);
		assertEquals(5003L, ((PTopic) items.get(0)).getId());
		assertTrue(items.get(1) instanceof LoadBeforeFlag);
		assertEquals(90003L, ((PComment) items.get(2)).getId());
		assertEquals(12, items.size());

		// The flag gives way to the two earlier comments, 90001 and 90002: 12 - 1 + 2 = 13 items.
		row(detail.getListView(), 1).findViewById(R.id.loadBeforeButton).performClick();
		await(() -> items.size() == 13 ? true : null);
		assertEquals(90001L, ((PComment) items.get(1)).getId());

		// The server gains a comment, and the pull-up appends it as the 14th item.
		backend.store().addComment(TOPIC, 5003, 1003, "新评论");
		pullUp(detail.getPullToRefreshListView());
		await(() -> items.size() == 14 ? true : null);
		assertEquals("新评论", ((PComment) items.get(13)).getContent());

		// Once the topic is deleted on the server, a refresh replaces every item with a single
		// TopicInexistence.
		backend.store().topics.remove(backend.store().topic(5003));
		detail.getPullToRefreshListView().setRefreshing();
		await(() -> items.size() == 1 && items.get(0) instanceof TopicInexistence ? true : null);
	}

	@Test
	public void likeFollowOnceGuidedAndThankChangeTheTopicHereAndOnTheServer() {
		DetailActivity screen = topicFromFeed("alice", 0);
		DetailFragment detail = content(screen);
		loaded(detail);
		Store.Topic topic = backend.store().topic(5003);
		// The starting like state is read from the store, so the click is checked as a toggle
		// either way.
		boolean liked = topic.likes.contains(1001L);
		screen.findViewById(R.id.supportTopic).performClick();
		// Waits for the server to change and for isLiking to clear before the local isLike is
		// compared.
		await(() -> topic.likes.contains(1001L) != liked && !((PTopic) detail.getItems().get(0)).isLiking() ? true : null);
		assertEquals(!liked, ((PTopic) detail.getItems().get(0)).isLike());

		row(detail.getListView(), 0).findViewById(R.id.followLayout).performClick();
		await(() -> topic.followers.contains(1001L) ? true : null);
		// The first follow shows a guide popup. Following again unfollows, and the dismissed guide
		// does not come back.
		PopupWindow guide = await(() -> shadowOf(app).getLatestPopupWindow());
		assertTrue(guide.isShowing());
		guide.dismiss();
		row(detail.getListView(), 0).findViewById(R.id.followLayout).performClick();
		await(() -> !topic.followers.contains(1001L) && !((PTopic) detail.getItems().get(0)).isFollowing() ? true : null);
		assertFalse(guide.isShowing());

		DetailFragment owners = content(topicFromFeed("bob", 0));
		loaded(owners);
		// For bob, row 2 is comment 90003. Its thank control is visible, and clicking it marks the
		// comment as thanked on the server.
		View row = row(owners.getListView(), 2);
		assertEquals(View.VISIBLE, row.findViewById(R.id.thank_layout).getVisibility());
		row.findViewById(R.id.thank_layout).performClick();
		Store.Comment comment = backend.store().comment(90003);
		await(() -> comment.thanked ? true : null);
	}

	@Test
	public void adminsHandleATopicAndOneNoLongerAdminIsRefused() {
		MainMenuActivity main = mainScreen("bob");
		MainTopicFragment feed = feed(main);
		// Feed item 1 is topic 5002, and bob may administer it.
		PTopic topic = (PTopic) feed.getItems().get(1);
		assertTrue(topic.isHasAdminPermission());
		Intent intent = new Intent(main, DetailActivity.class).putExtra(ConstantUtils.REF_ID_KEY, topic.getId())
				.putExtra(ConstantUtils.REF_TYPE_KEY, TOPIC).putExtra(ConstantUtils.NOTIFY_KEY, "")
				.putExtra(ConstantUtils.COMMENT_ID, -1L).putExtra(ConstantUtils.PTOPIC, DataHelper.toJson(topic))
				.putExtra(ConstantUtils.POSITION, 1);
		DetailActivity screen = open(DetailActivity.class, intent);
		DetailFragment detail = content(screen);
		loaded(detail);

		// The complement action sets the topic's status to 6, both on the server and in the loaded
		// topic.
		menuItem(screen, R.id.complement).performClick();
		await(() -> backend.store().topic(5002).status == 6 ? true : null);
		await(() -> ((PTopic) detail.getItems().get(0)).getStatus() == 6 ? true : null);

		// Once bob is no longer an admin of group 336, the thanks action is refused and the status
		// stays at 6.
		backend.store().group(336).admins.clear();
		menuItem(screen, R.id.thanks).performClick();
		assertEquals(app.getString(R.string.no_permission), await(ShadowToast::getTextOfLatestToast));
		assertEquals(6, backend.store().topic(5002).status);

		screen.findViewById(R.id.actionbar_back).performClick();
		// Going back returns result code 417 with the topic's feed position, 1.
		assertEquals(417, shadowOf(screen).getResultCode());
		assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra(ConstantUtils.POSITION, -1));
	}

	@Test
	public void replyGoesThroughTheReplyEditorToTheListAndTheServer() {
		DetailActivity screen = topicFromFeed("bob", 0);
		DetailFragment detail = content(screen);
		List<IData> items = loaded(detail);
		row(detail.getListView(), 2).findViewById(R.id.comment_comment).performClick();
		Intent reply = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(com.lenovo.mgc.ui.editor.EditorActivity.class.getName(), reply.getComponent().getClassName());
		// The reply editor is addressed to 1001, the author of the comment in row 2.
		assertEquals("1001", reply.getStringExtra("replyTo"));

		Activity editor = open(com.lenovo.mgc.ui.editor.EditorActivity.class, reply);
		editor.findViewById(R.id.submit).performClick();
		// Submitting an empty box adds nothing, so the server still holds its 12 comments.
		assertTrue(backend.store().comments(TOPIC, 5003).size() == 12);

		((TextView) editor.findViewById(R.id.inputbox)).setText("谢谢");
		editor.findViewById(R.id.submit).performClick();
		await(() -> editor.isFinishing() ? true : null);
		Intent result = shadowOf(editor).getResultIntent();
		// The editor's result is passed back under request code 301. The server then holds 13
		// comments, and the list ends with the reply, checked with endsWith.
		screen.onActivityResult(301, shadowOf(editor).getResultCode(), result);
		assertEquals(13, backend.store().comments(TOPIC, 5003).size());
		assertTrue(((PComment) items.get(items.size() - 1)).getContent().endsWith("谢谢"));
	}

	@Test
	public void rowsCopyTextAndOpenPicturesProfilesAndLikers() {
		// Adds a like by user 1003, so the likers list below has a known count to match.
		backend.store().topic(5003).likes.add(1003L);
		DetailActivity screen = topicFromFeed("alice", 0);
		DetailFragment detail = content(screen);
		loaded(detail);
		View comment = row(detail.getListView(), 2);
		comment.findViewById(R.id.root).performLongClick();
		PopupWindow copy = await(() -> shadowOf(app).getLatestPopupWindow());
		// The long-press popup's option copies the comment's text to the clipboard.
		copy.getContentView().findViewById(R.id.del_layout).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("评论 3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		row(detail.getListView(), 0).findViewById(R.id.pics).findViewById(R.id.pic).performClick();
		Intent pictures = shadowOf(screen).getNextStartedActivity();
		ImageViewActivity viewer = open(ImageViewActivity.class, pictures);
		assertEquals("1/1", text(viewer.getWindow().getDecorView(), R.id.page_count));
		// The topic's single picture opens the viewer at page 1 of 1.
		assertTrue(UIHelper.getArrayFromIntent(pictures)[0].endsWith("filename=screenshot.png"));

		comment.findViewById(R.id.avatar).performClick();
		assertEquals(1001L, shadowOf(screen).getNextStartedActivity().getLongExtra("userId", 0));
		row(detail.getListView(), 0).findViewById(R.id.comment_title_layout).performClick();
		Intent users = shadowOf(screen).getNextStartedActivity();
		assertEquals(FollowTopicUsersActivity.class.getName(), users.getComponent().getClassName());
		FollowTopicUsersActivity likers = open(FollowTopicUsersActivity.class, users);
		ListView list = (ListView) likers.findViewById(R.id.listView);
		// The likers screen shows one row for each user in the topic's likes on the server.
		assertEquals(backend.store().topic(5003).likes.size(), list.getCount());
	}

	@Test
	public void systemNoticeShowsWithItsComments() {
		MainMenuActivity main = mainScreen("carol");
		UIHelper.startDetailActivity(main, 8001, "/hunter/notification/getSysNotifyDetail", "", -1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		DetailActivity screen = open(DetailActivity.class, intent);
		DetailFragment detail = content(screen);
		List<IData> items = loaded(detail);
		// A system notice loads as its title row plus its one comment, and the topic operations
		// bar is hidden.
		assertEquals(2, items.size());
		assertEquals("系统维护通知", text(row(detail.getListView(), 0), R.id.title_tv));
		assertEquals("知道了", text(row(detail.getListView(), 1), R.id.comment_content));
		assertEquals(View.GONE, screen.findViewById(R.id.detail_operations).getVisibility());
	}

	@Test
	public void failedRequestsTellTheirMessages() {
		DetailActivity screen = topicFromFeed("alice", 0);
		DetailFragment detail = content(screen);
		loaded(detail);
		// With the backend stopped, each request fails with its own message.
		backend.stop();
		row(detail.getListView(), 0).findViewById(R.id.followLayout).performClick();
		assertEquals("关注/取消关注 失败", await(ShadowToast::getTextOfLatestToast));
		// Reset so that the next await waits for the refresh's toast and not the follow's.
		ShadowToast.reset();
		detail.getPullToRefreshListView().setRefreshing();
		assertEquals(app.getString(R.string.errmsg_network_exception), await(ShadowToast::getTextOfLatestToast));
		// The failed refresh leaves the 12 loaded items in place.
		assertEquals(12, detail.getItems().size());
	}

	/** The detail of a feed topic, opened from its row as the feed does. */
	private DetailActivity topicFromFeed(String user, int position) {
		MainMenuActivity main = mainScreen(user);
		row(feed(main).getListView(), position).findViewById(R.id.root).performClick();
		// The feed starts the detail for a result, so the intent is taken from the
		// started-for-result record.
		return open(DetailActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
	}

	private static DetailFragment content(DetailActivity screen) {
		return (DetailFragment) screen.getSupportFragmentManager().findFragmentByTag("content");
	}

	private static List<IData> loaded(DetailFragment detail) {
		// Returns the fragment's live list once it is non-empty. Callers keep this same object
		// while it is changed.
		return await(() -> detail.getItems().isEmpty() ? null : detail.getItems());
	}

	private View menuItem(DetailActivity screen, int id) {
		// Items live in a popup opened from the handle button, so each call opens it and searches
		// the latest popup.
		screen.findViewById(R.id.handleTopic).performClick();
		PopupWindow menu = await(() -> shadowOf(app).getLatestPopupWindow());
		return menu.getContentView().findViewById(id);
	}
}
