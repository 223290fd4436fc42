/*
 * Covers the older main screen: chat sign-in, its three tabs and red dots, the group message home
 * with set-to-top and cached reloads, and the discover tab. It also covers contact picking that
 * opens single or group chats, and how unread messages are counted. Tests open it through
 * oldMainScreen(user) and reach each tab's fragment by the tag that ViewPager's
 * FragmentPagerAdapter gives it, waiting in tab() until it has a view. Chat traffic goes through
 * the chat SDK's manager and a server object that can inject messages or a login elsewhere. Chat
 * user names are the digests from chatName. started() picks screens out of the shadow's started
 * queue by class and drops the others.
 */
package com.lenovo.mgc.ui.mainold;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatServer;
import com.easemob.chat.EMMessage;
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.legc.protocolv4.home.PHomeMessage;
import com.lenovo.mgc.AppTest;
import com.lenovo.mgc.MgcApplication;
import com.lenovo.mgc.db.manager.LoginManager;
import com.lenovo.mgc.db.table.TLoginInfo;
import com.lenovo.mgc.ui.chat.ChatActivity;
import com.lenovo.mgc.ui.chat.ContactlistActivity;
import com.lenovo.mgc.ui.groups.GroupTopicActivity;
import com.lenovo.mgc.ui.groups.GroupsByCategoryActivity;
import com.lenovo.mgc.ui.groups.SearchGroupsActivity;
import com.lenovo.mgc.ui.login.LoginActivity;
import com.lenovo.mgc.ui.personal.PersonalDetailActivity;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.Grouphelper;
import com.lenovo.mgc.utils.MD5Util;
import com.lenovonc.mgc.R;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OldMainTest extends AppTest {

	@Test
	public void theOldShellLogsInToChatShowsThreeTabsAndRedDotsAndLeavesOnAnAccountConflict() {
		MainMenuActivity main = oldMainScreen("alice");
		// getChatLogin answers the string "true" once chat sign-in has finished, and the current
		// chat user is the digest of the login name.
		await(() -> "true".equals(MgcApplication.getInstance().getChatLogin()) ? true : null);
		assertEquals(chatName("alice"), EMChatManager.getInstance().getCurrentUser());
		TabPageIndicator tabs = (TabPageIndicator) main.findViewById(R.id.tab_Page_indicator);
		// The three tab titles are checked in pager order, positions 0 to 2.
		assertEquals(Arrays.asList("群组", "发现", "讨论"), Arrays.asList(title(tabs, 0), title(tabs, 1), title(tabs, 2)));
		await(() -> main.findViewById(R.id.download_dot).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.my_notification_dot).getVisibility() == View.VISIBLE ? true : null);

		// A login of the same chat user elsewhere, followed by a new intent to main, brings up a
		// dialog. Its positive button sends the user to login and finishes main.
		EMChatServer.getInstance().loginElsewhere(chatName("alice"));
		main.onNewIntent(started(main, MainMenuActivity.class));
		((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
				.performClick();
		// Idling the main looper lets the work posted by the button run before the started screens
		// are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		started(main, LoginActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void aChatLoginWithAnotherPasswordIsRefused() {
		storeLogin(backend.store().user("alice"), "alice123", 1);
		LoginManager logins = new LoginManager(app);
		TLoginInfo info = logins.getLoginInfo();
		// With the stored salt replaced, chat sign-in answers "false" and leaves no current chat
		// user.
		info.setSalt("another");
		logins.updateLoginInfo(info);
		open(MainMenuActivity.class, new Intent(app, MainMenuActivity.class));
		await(() -> "false".equals(MgcApplication.getInstance().getChatLogin()) ? true : null);
		assertEquals(null, EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void theMessageHomeListsTheGroupsOpensOneAndSetsAndCancelsTop() {
		MainMenuActivity main = oldMainScreen("bob");
		MainFactoryFragmentNew home = tab(main, 0);
		// Bob's home lists group 336 and then 337, and the first row shows the home group's name.
		await(() -> groups(home).equals(Arrays.asList(336L, 337L)) ? true : null);
		View first = row(home.getListView(), 0);
		assertEquals("神机工场", text(first, R.id.group_name));

		// A long press on row 1 followed by the top option moves 337 first and records it in bob's
		// tops. The same on row 0 restores the order and empties the tops.
		row(home.getListView(), 1).findViewById(R.id.mgc_root).performLongClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.top_linelayout).performClick();
		await(() -> groups(home).equals(Arrays.asList(337L, 336L)) ? true : null);
		await(() -> backend.store().user("bob").tops.containsKey("337") ? true : null);

		row(home.getListView(), 0).findViewById(R.id.mgc_root).performLongClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.top_linelayout).performClick();
		await(() -> groups(home).equals(Arrays.asList(336L, 337L)) ? true : null);
		await(() -> backend.store().user("bob").tops.isEmpty() ? true : null);

		row(home.getListView(), 0).findViewById(R.id.mgc_root).performClick();
		Intent group = shadowOf(main).getNextStartedActivity();
		assertEquals(GroupTopicActivity.class.getName(), group.getComponent().getClassName());
		assertTrue(group.getStringExtra("group").contains("神机工场"));

		// A second old main for bob shows the same order while the message-list request count
		// stays at 1, so the list is not requested again.
		MainFactoryFragmentNew cached = tab(oldMainScreen("bob"), 0);
		await(() -> groups(cached).equals(Arrays.asList(336L, 337L)) ? true : null);
		assertEquals(1, backend.count("/hunter/index/getMessageListV4"));
	}

	@Test
	public void aGroupJustPostedInMovesToTheTop() {
		MainMenuActivity main = oldMainScreen("bob");
		MainFactoryFragmentNew home = tab(main, 0);
		await(() -> groups(home).equals(Arrays.asList(336L, 337L)) ? true : null);
		main.findViewById(R.id.editor_button).performClick();
		Intent editor = shadowOf(main).getNextStartedActivityForResult().intent;
		// Returning from the editor with MAINREF_KEY set and group 337 moves that group to the top
		// once the home fragment resumes.
		shadowOf(main).receiveResult(editor, 301,
				new Intent().putExtra(ConstantUtils.MAINREF_KEY, true).putExtra(ConstantUtils.GROUP_ID_KEY, 337L));
		home.onResume();
		await(() -> groups(home).equals(Arrays.asList(337L, 336L)) ? true : null);
	}

	@Test
	public void theHomeOrderPutsTopsFirstByRankThenTheLatest() {
		// Expected order, traced: the tops come first by ascending rank, so 4 (rank 2) precedes 2
		// (rank 5). The rest follow by descending last time, so 3 (400) precedes 1 (300), giving
		// 4, 2, 3, 1.
		List<com.lenovo.legc.protocolv3.IData> messages = new ArrayList<com.lenovo.legc.protocolv3.IData>(Arrays.asList(
				message(1, false, 0, 300), message(2, true, 5, 100), message(3, false, 0, 400), message(4, true, 2, 50)));
		Grouphelper.order(messages);
		List<Long> order = new ArrayList<Long>();
		for (com.lenovo.legc.protocolv3.IData message : messages) {
			order.add(((PHomeMessage) message).getGroupId());
		}
		assertEquals(Arrays.asList(4L, 2L, 3L, 1L), order);
	}

	@Test
	public void theDiscoverTabShowsCategoriesAllTopicsAndRecommendationsAndTheHomeSearches() {
		MainMenuActivity main = oldMainScreen("alice");
		((android.support.v4.view.ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
		MainDiscoverFragment discover = tab(main, 1);
		ListView categories = (ListView) discover.getView().findViewById(R.id.recommend_group_list);
		await(() -> categories.getAdapter().getCount() == 2 ? true : null);
		assertEquals("手机", text(row(categories, 0), R.id.group_name));
		row(categories, 0).performClick();
		// The category is opened with performItemClick and leads to the groups-by-category screen.
		categories.performItemClick(row(categories, 0), 1, 0);
		assertEquals(GroupsByCategoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		discover.getView().findViewById(R.id.recommend_title).performClick();
		MainGroupCategoryActivity recommended = open(MainGroupCategoryActivity.class, shadowOf(main).getNextStartedActivity());
		ListView recommendedList = (ListView) recommended.findViewById(R.id.list);
		assertEquals("手机", text(row(recommendedList, 0), R.id.group_name));

		// The all-topics screen lists three topics from followed groups, newest 5003 first. Its
		// like, comment and deletion of alice's 5002 act as they do in the new feed.
		discover.getView().findViewById(R.id.all_topics_title).performClick();
		FollowedGroupsTopicActivity all = open(FollowedGroupsTopicActivity.class, shadowOf(main).getNextStartedActivity());
		FollowedGroupsTopicFragment topics = (FollowedGroupsTopicFragment) all.getMgcContent();
		await(() -> topics.getItems().size() == 3 ? true : null);
		assertEquals(5003L, ((PTopic) topics.getItems().get(0)).getId());
		row(topics.getListView(), 0).findViewById(R.id.support).performClick();
		await(() -> ((PTopic) topics.getItems().get(0)).isLike() ? true : null);
		assertTrue(backend.store().topic(5003).likes.contains(1001L));
		row(topics.getListView(), 2).findViewById(R.id.comment).performClick();
		assertEquals("/legc3/comment/submitComment",
				shadowOf(all).getNextStartedActivityForResult().intent.getStringExtra("protocol"));
		row(topics.getListView(), 1).findViewById(R.id.root).performLongClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.del_layout).performClick();
		await(() -> topics.getItems().size() == 2 ? true : null);
		assertEquals(null, backend.store().topic(5002));

		MainFactoryFragmentNew home = tab(main, 0);
		// The search entry is found among the home list's views and opens group search.
		home.getListView().findViewById(R.id.search_layout).performClick();
		assertEquals(SearchGroupsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void contactsPickedStartAChatOrAChatGroupWhoseMessagesShowInTheDiscussionTab() {
		// Bob befriends carol (1003), so she becomes a contact. The test waits until the chat user
		// list knows her and chat sign-in has finished.
		backend.store().user("bob").friends.add(1003L);
		MainMenuActivity main = oldMainScreen("bob");
		await(() -> MgcApplication.getInstance().getUserByUserName(chatName("carol")) != null
				&& "true".equals(MgcApplication.getInstance().getChatLogin()) ? true : null);

		main.findViewById(R.id.discussion_add_iv).performClick();
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		// Picking one person opens a single chat addressed to her chat name. A message sent there
		// shows as "nickname: text".
		shadowOf(main).receiveResult(picker, android.app.Activity.RESULT_OK, pick(picker, "alice"));
		Intent single = started(main, ChatActivity.class);
		assertEquals(chatName("alice"), single.getStringExtra("toUserName"));
		ChatActivity chat = open(ChatActivity.class, single);
		send(chat, "你好");
		assertEquals(backend.store().user("bob").nickname + ": 你好", lastMessage(chat));

		// Picking two people opens a group chat (chatType 2) and creates one backend group with
		// the same groupId. Its members are alice, carol, then bob.
		shadowOf(main).receiveResult(picker, android.app.Activity.RESULT_OK, pick(picker, "alice", "carol"));
		Intent groupChat = started(main, ChatActivity.class);
		assertEquals(2, groupChat.getIntExtra("chatType", 1));
		String groupId = groupChat.getStringExtra("groupId");
		await(() -> backend.store().chatGroups.size() == 1 ? true : null);
		// The stored group's id is read through Gson's JSON tree of the stored object.
		assertEquals(groupId, new com.google.gson.Gson().toJsonTree(backend.store().chatGroups.get(0))
				.getAsJsonObject().get("groupId").getAsString());
		assertEquals(Arrays.asList(1001L, 1003L, 1002L), backend.store().chatGroups.get(0).getMembers());

		// Carol's message into the group makes the discussion tab title longer than its two
		// characters. The discussion list then shows two conversations, the newest with one unread
		// message.
		EMChatServer.getInstance().send(new EMMessage(chatName("carol"), groupId, true, "大家好"));
		TabPageIndicator tabs = (TabPageIndicator) main.findViewById(R.id.tab_Page_indicator);
		await(() -> title(tabs, 2).length() > 2 ? true : null);
		((android.support.v4.view.ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
		MainDisFragment discussions = tab(main, 2);
		ListView list = findList(discussions.getView());
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 ? true : null);
		String latest = text(row(list, 0), android.R.id.text1);
		assertTrue(latest, latest.contains("1 条未读消息") && latest.contains("大家好"));
		list.performItemClick(row(list, 0), 0, 0);
		ChatActivity group = open(ChatActivity.class, shadowOf(main).getNextStartedActivity());
		// Opening the conversation reads it, so the unread total drops to 0.
		assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());
		assertEquals(groupId, group.getIntent().getStringExtra("groupId"));
	}

	@Test
	public void thePickerOffersPeopleOnlyAndAnswersNoChoiceWhenNobodyIsPicked() {
		MainMenuActivity main = oldMainScreen("bob");
		await(() -> MgcApplication.getInstance().getUserByUserName(chatName("alice")) != null ? true : null);
		main.findViewById(R.id.discussion_add_iv).performClick();
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		ContactlistActivity contacts = open(ContactlistActivity.class, picker);
		ListView people = people(contacts);
		assertEquals(1, people.getAdapter().getCount());
		assertEquals(backend.store().user("alice").nickname, people.getAdapter().getItem(0));
		((android.view.ViewGroup) people.getParent()).getChildAt(1).performClick();
		shadowOf(main).receiveResult(picker, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
	}

	@Test
	public void anOpenChatShowsAndReadsItsNewMessagesAndLeavesOthersUnread() {
		backend.store().user("bob").friends.add(1003L);
		TabPageIndicator tabs = (TabPageIndicator) oldMainScreen("bob").findViewById(R.id.tab_Page_indicator);
		await(() -> EMChatManager.getInstance().getCurrentUser());
		ChatActivity chat = open(ChatActivity.class, new Intent(app, ChatActivity.class)
				.putExtra("toUserName", chatName("alice")).putExtra("toNick", "Alice"));
		EMChatServer.getInstance().send(new EMMessage(chatName("alice"), chatName("bob"), false, "在吗"));
		await(() -> lastMessage(chat).endsWith(": 在吗") ? true : null);
		assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());
		assertEquals("讨论", title(tabs, 2));
		EMChatServer.getInstance().send(new EMMessage(chatName("carol"), chatName("bob"), false, "你好"));
		await(() -> title(tabs, 2).length() > 2 ? true : null);
		assertEquals(1, EMChatManager.getInstance().getUnreadMsgsCount());
		assertTrue(lastMessage(chat).endsWith(": 在吗"));
	}

	@Test
	public void aChatFromAProfileOpensTheSameConversation() {
		// A message received before the profile is opened shows in the chat that the profile's
		// text-me button opens, and it is read there.
		oldMainScreen("bob");
		await(() -> EMChatManager.getInstance().getCurrentUser());
		EMChatServer.getInstance().send(new EMMessage(chatName("alice"), chatName("bob"), false, "在吗"));
		PersonalDetailActivity profile = open(PersonalDetailActivity.class,
				new Intent(app, PersonalDetailActivity.class).putExtra("userId", 1001L));
		await(() -> profile.findViewById(R.id.text_me).hasOnClickListeners() ? true : null);
		profile.findViewById(R.id.text_me).performClick();
		ChatActivity chat = open(ChatActivity.class, shadowOf(profile).getNextStartedActivity());
		assertEquals("Alice: 在吗".replace("Alice", backend.store().user("alice").nickname), lastMessage(chat));
		assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());
	}

	@Test
	public void theNewHeadersDiscussionIconOpensTheConversations() {
		// The discussion icon of the new main opens the conversations screen, which lists the
		// message bob received under the old one.
		oldMainScreen("bob");
		await(() -> EMChatManager.getInstance().getCurrentUser());
		EMChatServer.getInstance().send(new EMMessage(chatName("alice"), chatName("bob"), false, "在吗"));
		com.lenovo.mgc.ui.main.MainMenuActivity main = mainScreen("bob");
		main.findViewById(R.id.discussion_iv).performClick();
		android.app.Activity discussions = open(com.lenovo.mgc.ui.chat.DiscussionActivity.class,
				started(main, com.lenovo.mgc.ui.chat.DiscussionActivity.class));
		assertTrue(text(row(findList(discussions.findViewById(R.id.mgc_content_frame)), 0), android.R.id.text1)
				.contains("在吗"));
	}

	/** The screen of that type that the activity starts, skipping the others (such as the update offer) it starts before. */
	private static Intent started(android.app.Activity activity, Class<?> type) {
		return await(() -> {
			Intent next = shadowOf(activity).getNextStartedActivity();
			// Intents of any other class are consumed and dropped. next is null when none of that
			// class has been started yet, which keeps await polling.
			while (next != null && !next.getComponent().getClassName().equals(type.getName())) {
				next = shadowOf(activity).getNextStartedActivity();
			}
			return next;
		});
	}

	/**
	 * Depth-first search that returns the first ListView at or under the view, or null if there is
	 * none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	/** Picks contacts by their nickname in the contact picker; answers what it returns. */
	private Intent pick(Intent picker, String... nicknames) {
		ContactlistActivity contacts = open(ContactlistActivity.class, picker);
		ListView people = people(contacts);
		// Checks every row whose text equals a wanted user's nickname; wanted names with no row
		// are skipped.
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			for (String nickname : nicknames) {
				if (people.getAdapter().getItem(i).equals(backend.store().user(nickname).nickname)) {
					people.setItemChecked(i, true);
				}
			}
		}
		((android.view.ViewGroup) people.getParent()).getChildAt(1).performClick();
		return shadowOf(contacts).getResultIntent();
	}

	private static ListView people(ContactlistActivity contacts) {
		// The picker's people list is the first ListView under its content frame.
		return findList(contacts.findViewById(R.id.mgc_content_frame));
	}

	private static void send(ChatActivity chat, String text) {
		((TextView) chat.findViewById(R.id.chat_text)).setText(text);
		chat.findViewById(R.id.chat_send).performClick();
	}

	private static String lastMessage(ChatActivity chat) {
		ListView messages = findList(chat.findViewById(R.id.mgc_content_frame));
		// The last adapter item's text, which the tests compare in the form "nickname: text".
		return messages.getAdapter().getItem(messages.getAdapter().getCount() - 1).toString();
	}

	/**
	 * Builds a group-type home message holding only the group id, top flag, top rank and last time
	 * that the expected order is traced from.
	 */
	private static PHomeMessage message(long groupId, boolean top, long rank, long lastTime) {
		PHomeMessage message = new PHomeMessage();
		message.setType(PHomeMessage.TYPE_GROUP);
		message.setGroupId(groupId);
		message.setSetToTop(top);
		message.setSetToTopRank(rank);
		message.setLastTime(lastTime);
		return message;
	}

	/**
	 * Group ids of the home list in display order; every item is cast to PHomeMessage.
	 */
	private static List<Long> groups(MainFactoryFragmentNew home) {
		List<Long> groups = new ArrayList<Long>();
		for (Object item : home.getItems()) {
			groups.add(((PHomeMessage) item).getGroupId());
		}
		return groups;
	}

	/**
	 * Waits until the pager fragment at that position exists and has a view; the unchecked cast
	 * relies on the caller naming the right fragment type.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T tab(MainMenuActivity main, int position) {
		return await(() -> {
			Fragment tab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
			return tab != null && tab.getView() != null ? (T) tab : null;
		});
	}

	/**
	 * Text of the tab title at that position in the indicator.
	 */
	private static String title(TabPageIndicator tabs, int position) {
		return ((TextView) tabs.getTitleView(position)).getText().toString();
	}

	/**
	 * Chat user name for a login name: MD5Util's digest string in lower case, matching what the
	 * chat manager reports as the current user.
	 */
	private static String chatName(String name) {
		return MD5Util.getStringMD5(name).toLowerCase();
	}
}
