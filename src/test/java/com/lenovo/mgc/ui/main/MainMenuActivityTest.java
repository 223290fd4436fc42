/*
 * Exercises the new main screen: the sliding menu and back-to-exit, the header's avatar and red
 * dots, the topic feed with its announcement and paging, the liked-topics card, likes and
 * deletion. It also checks the screens that rows, header and menu open, with their extras. Tests
 * seed the backend store first, then open main through mainScreen(user) and compare what the feed
 * fragment and its row views show with what the store holds. Loads and likes finish after the
 * click, so most checks go through await. row(feed, position) maps a feed position to its list row
 * view, and topicIn tells which topic a card row opens.
 */
package com.lenovo.mgc.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.resource.PUpdateResult;
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.mgc.AppTest;
import com.lenovo.mgc.ui.detail.DetailActivity;
import com.lenovo.mgc.ui.editor3.EditorActivity;
import com.lenovo.mgc.ui.groups.GroupAnnouncementActivity;
import com.lenovo.mgc.ui.notification.MyNotificationActivity;
import com.lenovo.mgc.ui.personal.MyFollowingTopicsActivity;
import com.lenovo.mgc.ui.personal.PersonalDetailActivity;
import com.lenovo.mgc.ui.update.UpdateNotifyActivity;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovonc.mgc.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuActivityTest extends AppTest {

	@Test
	public void avatarOpensAndClosesTheMenuAndBackTwiceExits() {
		MainMenuActivity main = mainScreen("alice");
		main.findViewById(R.id.my_avatar).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		main.findViewById(R.id.my_avatar).performClick();
		assertFalse(main.getSlidingMenu().isMenuShowing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void headerShowsTheUsersAvatarAndDotsOfNotificationsAndFriendRequests() {
		MainMenuActivity main = mainScreen("alice");
		await(() -> ((android.widget.ImageView) main.findViewById(R.id.my_avatar)).getDrawable());
		await(() -> main.findViewById(R.id.my_notification_dot).getVisibility() == View.VISIBLE ? true : null);
		await(() -> main.findViewById(R.id.my_avatar_dot).getVisibility() == View.VISIBLE ? true : null);
		// The username is empty until the profile arrives, so the empty text is mapped to null to
		// keep waiting.
		assertEquals("Alice", await(() -> text(main, R.id.username).isEmpty() ? null : text(main, R.id.username)));

		MainMenuActivity bobs = mainScreen("bob");
		// Bob's dots are read only after at least four profile requests in all and after his feed
		// has loaded, so that his header answers have arrived.
		await(() -> backend.count("/shenqineice/profile") >= 4 ? true : null);
		feed(bobs);
		await(() -> bobs.findViewById(R.id.my_notification_dot).getVisibility() == View.GONE ? true : null);
		assertEquals(View.GONE, bobs.findViewById(R.id.my_avatar_dot).getVisibility());
	}

	@Test
	public void feedShowsTheGroupsTopicsUnderItsAnnouncementAndPagesOn() {
		// Ten more topics, 5100 to 5109 by user 1002, are added to the seeded ones. The first page
		// then holds 11 items, with the newest, 5109, first.
		for (long id = 5100; id < 5110; id++) {
			addTopic(id, 1002);
		}
		MainMenuActivity main = mainScreen("alice");
		MainTopicFragment feed = feed(main);
		assertEquals(11, feed.getItems().size());
		assertEquals(5109L, ((PTopic) feed.getItems().get(0)).getId());
		assertEquals("欢迎来到神机工场", text(main, R.id.announcement_title));

		// The id bounds are updated from the loaded items before onLoadMore. The next page brings
		// the list to 14 items, ending with 5001.
		feed.updateMinIdAndMaxId();
		feed.onLoadMore();
		await(() -> feed.getItems().size() == 14 ? true : null);
		assertEquals(5001L, ((PTopic) feed.getItems().get(13)).getId());
	}

	@Test
	public void theLikedTopicsCardShowsTheMostLikedTopicsThatOpenLikeAndComment() {
		// 5003 gets two likes, while 5100 and 5002 get one each. The card in row 2 lists 5003,
		// 5001 and 5002, so the newly added 5100 is not among its three.
		addTopic(5100, 1003);
		backend.store().topic(5100).likes.add(1002L);
		backend.store().topic(5003).likes.addAll(java.util.Arrays.asList(1002L, 1003L));
		backend.store().topic(5002).likes.add(1003L);
		MainMenuActivity main = mainScreen("alice");
		MainTopicFragment feed = feed(main);
		View card = row(feed, 2);
		assertEquals(java.util.Arrays.asList(5003L, 5001L, 5002L), java.util.Arrays.asList(topicIn(card, R.id.topic_one),
				topicIn(card, R.id.topic_two), topicIn(card, R.id.topic_three)));
		assertEquals(View.VISIBLE, card.findViewById(R.id.seeAllLayout).getVisibility());

		// A like in the card adds alice (1001) to 5003's two likes, so the card count becomes 3.
		card.findViewById(R.id.support).performClick();
		await(() -> backend.store().topic(5003).likes.contains(1001L) ? true : null);
		await(() -> "3".equals(text(card, R.id.support_count)) ? true : null);
		// Card rows open the detail with the topic id as REF_ID_KEY, while comment rows pass the
		// id as a string refId.
		card.findViewById(R.id.topic_two).performClick();
		assertEquals(5001L, shadowOf(main).getNextStartedActivityForResult().intent.getLongExtra(ConstantUtils.REF_ID_KEY, 0));
		card.findViewById(R.id.comment_three).performClick();
		Intent comment = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("5002", comment.getStringExtra("refId"));
	}

	@Test
	public void aLikeInTheCardOfATopicPastTheFeedsPageLeavesTheFeedsRowsAlone() {
		for (long id = 5100; id < 5110; id++) {
			addTopic(id, 1002);
		}
		// 5001 gets exactly one like and 5100 gets one. With ten newer topics, 5001 lies beyond
		// the loaded page yet heads the card, while 5100 is the feed's last loaded item.
		backend.store().topic(5001).likes.clear();
		backend.store().topic(5001).likes.add(1002L);
		backend.store().topic(5100).likes.add(1003L);
		MainMenuActivity main = mainScreen("alice");
		MainTopicFragment feed = feed(main);
		View card = row(feed, 2);
		assertEquals(5001L, topicIn(card, R.id.topic_one));

		card.findViewById(R.id.support).performClick();
		// After the like the card shows 2 for 5001, and the feed's last item, 5100, still reports
		// its single like.
		await(() -> "2".equals(text(row(feed, 2), R.id.support_count)) ? true : null);
		PTopic last = (PTopic) feed.getItems().get(10);
		assertEquals(5100L, last.getId());
		assertEquals(1, last.getLikeCount());
	}

	@Test
	public void aFaceCodeThatNamesNoFaceStaysText() {
		// Face codes that match no face are left as written in the row's content.
		backend.store().topic(5003).title = "[f000]好[f999]";
		MainTopicFragment feed = feed(mainScreen("alice"));
		assertEquals("[f000]好[f999]", text(row(feed, 0), R.id.content));
	}

	@Test
	public void emptyFeedShowsNoRows() {
		// With no topics the feed request is still sent. The main looper is idled ten times so
		// that late callbacks run; the list stays empty and the activity does not finish.
		backend.store().topics.clear();
		MainMenuActivity main = mainScreen("alice");
		await(() -> backend.count("/k9/group/getTopicWithScore") > 0 ? true : null);
		MainTopicFragment feed = await(() -> feedFragment(main));
		for (int i = 0; i < 10; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertTrue(feed.getItems().isEmpty());
		assertFalse(main.isFinishing());
	}

	@Test
	public void feedThatTheBackendRefusesTellsOfTheError() {
		MainMenuActivity main = mainScreen("alice");
		MainTopicFragment feed = feed(main);
		// Clearing the groups makes the refresh fail. The server-exception toast appears, and the
		// four rows already loaded stay.
		backend.store().groups.clear();
		feed.getPullToRefreshListView().setRefreshing();
		assertEquals(main.getString(R.string.errmsg_server_exception), await(() -> {
			String toast = ShadowToast.getTextOfLatestToast();
			return main.getString(R.string.errmsg_server_exception).equals(toast) ? toast : null;
		}));
		assertEquals(4, feed.getItems().size());
	}

	@Test
	public void likeAndUnlikeChangeTheCountOnScreenAndOnTheBackend() {
		MainMenuActivity main = mainScreen("alice");
		MainTopicFragment feed = feed(main);
		View row = row(feed, 0);
		Store.Topic topic = backend.store().topic(5003);

		row.findViewById(R.id.support).performClick();
		// The first click likes the topic: the row shows 1 and the store holds alice's id.
		assertEquals("1", await(() -> "1".equals(text(row, R.id.support_count)) ? "1" : null));
		assertTrue(topic.likes.contains(backend.store().user("alice").id));

		// The second click unlikes it: the store's likes empty and the count falls back to the
		// plain support label.
		row.findViewById(R.id.support).performClick();
		await(() -> topic.likes.isEmpty() ? true : null);
		assertEquals(main.getString(R.string.support), await(() -> {
			String shown = text(row, R.id.support_count);
			return shown.equals(main.getString(R.string.support)) ? shown : null;
		}));

		// Liking a row whose topic is gone from the store shows the already-deleted toast.
		backend.store().topics.remove(backend.store().topic(5001));
		row(feed, 3).findViewById(R.id.support).performClick();
		assertEquals(main.getString(R.string.topic_already_del_nolike), await(ShadowToast::getTextOfLatestToast));
	}

	@Test
	public void ownTopicIsDeletedAfterConfirmingAndOthersCannotBe() {
		MainMenuActivity main = mainScreen("alice");
		MainTopicFragment feed = feed(main);
		// Row 0 is another user's topic, so its long press is not handled and nothing is removed;
		// row 1 is alice's own 5002.
		assertFalse(row(feed, 0).findViewById(R.id.root).performLongClick());
		assertEquals(4, feed.getItems().size());

		View own = row(feed, 1);
		assertTrue(own.findViewById(R.id.root).performLongClick());
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// The delete option in the popup removes the row and the topic from the store.
		popup.getContentView().findViewById(R.id.del_layout).performClick();
		await(() -> feed.getItems().size() == 3 ? true : null);
		assertNull(backend.store().topic(5002));
	}

	@Test
	public void feedAndHeaderHandOnToTheirScreensWithTheExtrasTheyRead() {
		MainMenuActivity main = mainScreen("alice");
		// Main first starts the update offer, carrying a result that reports an update.
		Intent update = nextScreen(main);
		assertEquals(UpdateNotifyActivity.class.getName(), update.getComponent().getClassName());
		assertTrue(((PUpdateResult) update.getSerializableExtra("checkUpdateResult")).isHaveUpdate());

		MainTopicFragment feed = feed(main);
		row(feed, 0).findViewById(R.id.root).performClick();
		Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(5003L, detail.getLongExtra(ConstantUtils.REF_ID_KEY, 0));
		assertEquals("/legc3/index/getTopicDetail", detail.getStringExtra(ConstantUtils.REF_TYPE_KEY));

		// A result with POSITION 0 and TOPIC_STATUS 4 sets item 0's status to 4 in place.
		main.onActivityResult(416, 417, new Intent().putExtra(ConstantUtils.POSITION, 0).putExtra(ConstantUtils.TOPIC_STATUS, 4));
		assertEquals(4, ((PTopic) feed.getItems().get(0)).getStatus());

		// The header opens the announcements of the home group, whose id is passed in
		// GROUP_ID_KEY.
		main.findViewById(R.id.header_root).performClick();
		Intent announcements = shadowOf(main).getNextStartedActivity();
		assertEquals(GroupAnnouncementActivity.class.getName(), announcements.getComponent().getClassName());
		assertEquals(ConstantUtils.GROUPID, announcements.getLongExtra(ConstantUtils.GROUP_ID_KEY, 0));

		row(feed, 1).findViewById(R.id.comment).performClick();
		Intent comment = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(EditorActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals("/legc3/comment/submitComment", comment.getStringExtra("protocol"));
		assertEquals("5002", comment.getStringExtra("refId"));

		// The editor button opens the editor for a new topic, which the submitTopic protocol extra
		// tells apart from a comment.
		main.findViewById(R.id.editor_button).performClick();
		Intent topic = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("/legc3/index/submitTopic", topic.getStringExtra("protocol"));

		main.findViewById(R.id.my_notification_iv).performClick();
		assertEquals(MyNotificationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sideMenuShowsTheProfileAndOpensItsScreens() {
		MainMenuActivity main = mainScreen("alice");
		// The side-menu counts come from alice's profile: one topic, two groups and no drafts.
		await(() -> "(1)".equals(text(main, R.id.my_topics_count)) ? true : null);
		assertEquals("(2)", text(main, R.id.my_groups_count));
		assertEquals("(0)", text(main, R.id.my_drafts_count));

		main.findViewById(R.id.avatar).performClick();
		Intent personal = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(PersonalDetailActivity.class.getName(), personal.getComponent().getClassName());
		assertEquals(backend.store().user("alice").id, personal.getLongExtra("userId", 0));

		int[] rows = { R.id.my_groups_layout, R.id.my_followings_layout, R.id.my_topics_layout,
				R.id.my_following_topic_layout, R.id.my_drafts_layout, R.id.settings_layout, R.id.billbaord_layout };
		// Each of the seven menu rows must start a screen and all seven must differ. The
		// followed-topics screen is matched by either its short or its full class name.
		List<String> opened = new ArrayList<String>();
		for (int id : rows) {
			main.findViewById(id).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			opened.add(next == null ? null : next.getComponent().getShortClassName());
		}
		assertFalse(opened.contains(null));
		assertEquals(7, new java.util.HashSet<String>(opened).size());
		assertTrue(opened.contains(".ui.personal.MyFollowingTopicsActivity") || opened.contains(MyFollowingTopicsActivity.class.getName()));
	}

	private static MainTopicFragment feedFragment(MainMenuActivity main) {
		// Answers null until main has added the fragment under this tag; emptyFeedShowsNoRows
		// waits on that.
		return (MainTopicFragment) main.getSupportFragmentManager().findFragmentByTag("mainFactoryFragment");
	}

	/** The topic that a row of the liked-topics card opens. */
	private long topicIn(View card, int row) {
		card.findViewById(row).performClick();
		return shadowOf((Activity) card.getContext()).getNextStartedActivityForResult().intent.getLongExtra(ConstantUtils.REF_ID_KEY, 0);
	}

	/** The row view of the feed's item at this position. */
	private static View row(MainTopicFragment feed, int position) {
		// Delegates to the list-view form of row on the fragment's list.
		return row(feed.getListView(), position);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

}
