/*
 * Drives the profile, friends and notification screens end to end under Robolectric against an
 * in-memory backend store, acting as alice (user 1001) or bob (1002). Each test reaches a screen
 * by clicking through from the main menu or by opening an intent directly. It reads the intent the
 * shadow recorded and opens that with the inherited open helper. Server-side effects are checked
 * in backend.store(), and some tests seed the store before a screen opens so its first load sees
 * the data. Asynchronous loads are waited for with suppliers that yield null until the expected
 * state appears.
 */
package com.lenovo.mgc.ui.personal;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.legc.protocolv4.notification.PNotification;
import com.lenovo.legc.protocolv4.topic.PHandleTopic;
import com.lenovo.mgc.AppTest;
import com.lenovo.mgc.MgcApplication;
import com.lenovo.mgc.domain.User;
import com.lenovo.mgc.ui.chat.ChatActivity;
import com.lenovo.mgc.ui.detail.DetailActivity;
import com.lenovo.mgc.ui.main.MainMenuActivity;
import com.lenovo.mgc.ui.main.MainTopicFragment;
import com.lenovo.mgc.ui.notification.MyNotificationActivity;
import com.lenovo.mgc.ui.notification.MyNotificationFragment;
import com.lenovo.mgc.ui.notification.SysNotificationActivity;
import com.lenovo.mgc.ui.notification.SysNotificationFragment;
import com.lenovo.mgc.utils.MD5Util;
import com.lenovonc.mgc.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalTest extends AppTest {

	/**
	 * Follows one visit to bob's profile through what it hands on to: text me starts a chat, and
	 * the topics and groups buttons open lists. The follow written into the store before the
	 * following list opens is what makes that list hold exactly topic 5001.
	 */
	@Test
	public void profilesShowTheUserAndHandOnToChatTopicsAndGroups() {
		MainMenuActivity main = mainScreen("alice");
		// Row 0 of alice's feed is expected to be bob's, and the opened profile is checked by its
		// username.
		row(feed(main).getListView(), 0).findViewById(R.id.avatar).performClick();
		PersonalDetailActivity bobs = open(PersonalDetailActivity.class, shadowOf(main).getNextStartedActivity());
		await(() -> "Bob".equals(text(bobs.getWindow().getDecorView(), R.id.username)) ? true : null);
		bobs.findViewById(R.id.text_me).performClick();
		Intent chat = shadowOf(bobs).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat peer is addressed by the lowercase MD5 hex of the username, not by user id; the
		// friends test checks the contact list with the same key.
		assertEquals(MD5Util.getStringMD5("bob").toLowerCase(), chat.getStringExtra("toUserName"));

		bobs.findViewById(R.id.my_topics).performClick();
		MyTopicsActivity topics = open(MyTopicsActivity.class, shadowOf(bobs).getNextStartedActivity());
		MyTopicsFragment written = (MyTopicsFragment) topics.getMgcContent();
		// Bob's topics list holds two items with topic 5003 first; items are PHandleTopic
		// wrappers, so the id is read through getTopic().
		List<IData> items = await(() -> written.getItems().size() == 2 ? written.getItems() : null);
		assertEquals(5003L, ((PHandleTopic) items.get(0)).getTopic().getId());

		// Adding 1001 (alice) as a follower of 5001 before the click is what puts one topic in her
		// following list, which is opened from the main menu, not from bob's profile.
		backend.store().topic(5001).followers.add(1001L);
		main.findViewById(R.id.my_following_topic_layout).performClick();
		// This screen is started for a result, so its intent comes from
		// getNextStartedActivityForResult rather than getNextStartedActivity.
		MyFollowingTopicsActivity followed = open(MyFollowingTopicsActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent);
		MyFollowingTopicsFragment following = (MyFollowingTopicsFragment) followed.getMgcContent();
		await(() -> following.getItems().size() == 1 ? true : null);
		assertEquals(5001L, ((PTopic) following.getItems().get(0)).getId());

		bobs.findViewById(R.id.groups_joined).performClick();
		MyGroupsActivity groups = open(MyGroupsActivity.class, shadowOf(bobs).getNextStartedActivity());
		ListView joined = (ListView) groups.findViewById(R.id.listView);
		// The groups screen is a plain ListView, so loading is detected by the adapter count
		// rather than by fragment items.
		await(() -> joined.getCount() == 2 ? true : null);
	}

	/**
	 * An empty nickname must leave the stored nickname unchanged. A valid save finishes the
	 * editor, and a freshly opened profile for 1001 must show both new values, so they came back
	 * from the server.
	 */
	@Test
	public void ownProfileIsEditedOnTheServerAndAnEmptyNicknameIsRefused() {
		ProfileEditActivity edit = editOwnProfile();
		EditText nick = (EditText) edit.findViewById(R.id.nickName);
		assertEquals("Alice", nick.getText().toString());

		nick.setText("");
		edit.findViewById(R.id.save_profile).performClick();
		assertEquals("保存失败", await(ShadowToast::getTextOfLatestToast));
		// Checked in the store rather than the field, to show nothing reached the server.
		assertEquals("Alice", backend.store().user("alice").nickname);

		nick.setText("爱丽丝");
		((EditText) edit.findViewById(R.id.userDesc)).setText("喜欢玩机");
		edit.findViewById(R.id.save_profile).performClick();
		// The editor finishing is what this test waits on as the sign that the save round trip
		// completed.
		await(() -> edit.isFinishing() ? true : null);
		assertEquals("爱丽丝", backend.store().user("alice").nickname);
		PersonalDetailActivity after = open(PersonalDetailActivity.class,
				new Intent(app, PersonalDetailActivity.class).putExtra("userId", 1001L));
		await(() -> "爱丽丝".equals(text(after.getWindow().getDecorView(), R.id.username)) ? true : null);
		assertEquals("喜欢玩机", text(after.getWindow().getDecorView(), R.id.introduction));
	}

	/**
	 * Sex is chosen from a list dialog and the other three fields from text dialogs. The store
	 * keeps all four as strings, and the profile page joins province and city with a space.
	 */
	@Test
	public void sexIndustryAndRegionAreSavedAndShownAgain() {
		ProfileEditActivity edit = editOwnProfile();
		edit.findViewById(R.id.sexLayout).performClick();
		// clickOnItem(1) picks the second entry, whose stored code is "2" as asserted below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		edit.findViewById(R.id.industryLayout).performClick();
		answer("互联网");
		edit.findViewById(R.id.locationLayout).performClick();
		// The region dialog has two fields, so answer fills province then city by child index.
		answer("北京", "海淀");
		edit.findViewById(R.id.save_profile).performClick();
		await(() -> edit.isFinishing() ? true : null);
		com.google.gson.JsonObject saved = backend.store().user("alice").profile;
		assertEquals(Arrays.asList("2", "互联网", "北京", "海淀"), Arrays.asList(saved.get("sex").getAsString(),
				saved.get("industry").getAsString(), saved.get("province").getAsString(), saved.get("city").getAsString()));
		PersonalDetailActivity page = open(PersonalDetailActivity.class,
				new Intent(app, PersonalDetailActivity.class).putExtra("userId", 1001L));
		await(() -> "北京 海淀".equals(text(page.getWindow().getDecorView(), R.id.city)) ? true : null);
		assertEquals("互联网", text(page.getWindow().getDecorView(), R.id.job));
	}

	/**
	 * Picks a gallery image that cannot be cropped: the app must report it by toast and still let
	 * the profile be saved without the avatar. The picture is an empty temporary PNG.
	 */
	@Test
	public void anAvatarThatCannotBeCroppedIsNotSent() throws Exception {
		ProfileEditActivity edit = editOwnProfile();
		edit.findViewById(R.id.avatarLayout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
		java.io.File picture = java.io.File.createTempFile("picture", ".png");
		// With checkActivities(true), starting an intent that no declared activity resolves
		// throws, so the crop step the app attempts cannot start.
		shadowOf(app).checkActivities(true);
		// Feeds the gallery result back with RESULT_OK and the temp file's URI as its data.
		shadowOf(edit).receiveResult(gallery, android.app.Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.fromFile(picture)));
		assertEquals("无法裁剪图片", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.save_profile).performClick();
		// Saving must still finish the editor although no avatar is sent.
		await(() -> edit.isFinishing() ? true : null);
	}

	/**
	 * The friends list starts with a synthetic new-friends row and filters by the query. The
	 * new-friends screen deletes requests by long press and accepts one, after which the contact
	 * list and the store both hold that friend.
	 */
	@Test
	public void friendsAreSearchedAndANewFriendAcceptedJoinsTheList() {
		MainMenuActivity main = mainScreen("alice");
		// The friends list reads the application's contact list, so the test waits until it has
		// more than one entry before opening the screen.
		await(() -> MgcApplication.getInstance().getContactList().size() > 1 ? true : null);
		main.findViewById(R.id.my_followings_layout).performClick();
		MyFriendsActivity friends = open(MyFriendsActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
		ListView list = (ListView) friends.findViewById(R.id.listView);
		// Position 0 is the pseudo-user named item_new_friends, not a real friend.
		assertEquals("item_new_friends", ((User) list.getItemAtPosition(0)).getUsername());
		((TextView) friends.findViewById(R.id.query)).setText("bo");
		// The query "bo" leaves only Bob, so the synthetic row is hidden while filtering; clearing
		// the query brings it back for the click below.
		assertEquals(1, list.getCount());
		assertEquals("Bob", ((User) list.getItemAtPosition(0)).getNick());
		((TextView) friends.findViewById(R.id.query)).setText("");

		// Clicking the synthetic row opens the requests screen for the logged-in user, 1001.
		list.performItemClick(row(list, 0), 0, 0);
		Intent requests = shadowOf(friends).getNextStartedActivityForResult().intent;
		assertEquals(1001L, requests.getLongExtra("userId", 0));
		// Requests from 1002 and 1004 are added after the intent is captured but before the screen
		// opens, so its first load shows three requests.
		backend.store().user("alice").friendRequests.add(1002L);
		backend.store().user("alice").friendRequests.add(1004L);
		MyNewFriendsActivity newFriends = open(MyNewFriendsActivity.class, requests);
		ListView asked = (ListView) newFriends.findViewById(R.id.listView);
		await(() -> asked.getCount() == 3 ? true : null);
		// A volume key press must leave the screen open.
		newFriends.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(newFriends.isFinishing());
		// Every request except the one from 1003 is deleted by long press and confirming the
		// dialog's positive button.
		for (int i = 0; i < 3; i++) {
			if (((com.lenovo.legc.protocolv3.user.PUser) asked.getItemAtPosition(i)).getUserId() != 1003L) {
				row(asked, i).findViewById(R.id.root).performLongClick();
				((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
						.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			}
		}
		await(() -> asked.getCount() == 1 ? true : null);
		assertEquals(1003L, ((com.lenovo.legc.protocolv3.user.PUser) asked.getItemAtPosition(0)).getUserId());
		// After the two deletions the store must keep exactly the 1003 request.
		assertTrue(backend.store().user("alice").friendRequests.equals(java.util.Collections.singleton(1003L)));
		// The relation button accepts 1003; success shows as carol's lowercase MD5 key in the
		// contact list and 1003 in alice's stored friends.
		row(asked, 0).findViewById(R.id.relation).performClick();
		await(() -> MgcApplication.getInstance().getContactList()
				.containsKey(MD5Util.getStringMD5("carol").toLowerCase()) ? true : null);
		assertTrue(backend.store().user("alice").friends.contains(1003L));
	}

	/**
	 * Bob likes a topic owned by alice. Alice's list must then show the notification from Bob with
	 * her unread count at zero, and tapping it opens the liked topic. A system notification opens
	 * its own reference too.
	 */
	@Test
	public void notificationsHoldWhatOthersDidAndOpenIt() {
		MainMenuActivity bobs = mainScreen("bob");
		MainTopicFragment feed = feed(bobs);
		// mine keeps the last feed position whose PTopic owner is 1001; the instanceof check skips
		// items that are not topics.
		int mine = -1;
		for (int i = 0; i < feed.getItems().size(); i++) {
			if (feed.getItems().get(i) instanceof PTopic && ((PTopic) feed.getItems().get(i)).getOwner().getUserId() == 1001L) {
				mine = i;
			}
		}
		row(feed.getListView(), mine).findViewById(R.id.support).performClick();
		// The like is confirmed on topic 5002, the refId the notification later opens.
		await(() -> backend.store().topic(5002).likes.contains(1002L) ? true : null);

		MainMenuActivity main = mainScreen("alice");
		main.findViewById(R.id.my_notification_iv).performClick();
		MyNotificationActivity screen = open(MyNotificationActivity.class, shadowOf(main).getNextStartedActivity());
		MyNotificationFragment list = (MyNotificationFragment) screen.getMgcContent();
		List<IData> items = await(() -> list.getItems().isEmpty() ? null : list.getItems());
		PNotification liked = (PNotification) items.get(0);
		assertEquals("Bob", liked.getFromUserList().get(0).getNickname());
		// Read from the store once the list has loaded, the unread count must be zero.
		assertEquals(0, backend.store().user("alice").unreadNotifications);
		row(list.getListView(), 0).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(5002L, detail.getLongExtra("refId", 0));

		// Opened directly by intent; its single notification must open reference 8001.
		SysNotificationActivity notices = open(SysNotificationActivity.class, new Intent(app, SysNotificationActivity.class));
		SysNotificationFragment system = (SysNotificationFragment) notices.getMgcContent();
		await(() -> system.getItems().size() == 1 ? true : null);
		row(system.getListView(), 0).findViewById(R.id.system_notification_root).performClick();
		assertEquals(8001L, shadowOf(notices).getNextStartedActivity().getLongExtra("refId", 0));
	}

	/**
	 * Seeds two friend-request notifications for alice, from 1002 and 1004. Bob's opens a chat
	 * addressed by his MD5 name, and 1004's opens that user's profile, the case the test name
	 * gives as no chat account on both sides.
	 */
	@Test
	public void aUsersNotificationOpensAChatWhenBothHaveChatAccountsElseTheProfile() {
		backend.store().notify(1001, 1002, "请求加你为好友", "user", 1002, 0);
		backend.store().notify(1001, 1004, "请求加你为好友", "user", 1004, 0);
		MyNotificationActivity screen = notifications("alice");
		MyNotificationFragment list = (MyNotificationFragment) screen.getMgcContent();
		List<IData> items = await(() -> list.getItems().size() == 2 ? list.getItems() : null);
		// Row order is not relied on: bob is the row whose first sender is 1002 and 1 - bob is the
		// other, so bob at 1 puts the other at 0.
		int bob = ((PNotification) items.get(0)).getFromUserList().get(0).getUserId() == 1002L ? 0 : 1;
		row(list.getListView(), bob).performClick();
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(MD5Util.getStringMD5("bob").toLowerCase(), chat.getStringExtra("toUserName"));
		row(list.getListView(), 1 - bob).performClick();
		Intent profile = shadowOf(screen).getNextStartedActivity();
		assertEquals(PersonalDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(1004L, profile.getLongExtra("userId", 0));
	}

	/**
	 * Seeded announcement first and release second, yet row 0 must open release 6002 and row 1
	 * announcement 7001, so the later notification is listed first.
	 */
	@Test
	public void repliesUnderAnAnnouncementOrAReleaseOpenIt() {
		backend.store().notify(1001, 1002, "回复了你的评论", "announcement", 7001, 0);
		backend.store().notify(1001, 1002, "回复了你的评论", "resource", 6002, 0);
		MyNotificationActivity screen = notifications("alice");
		MyNotificationFragment list = (MyNotificationFragment) screen.getMgcContent();
		await(() -> list.getItems().size() == 2 ? true : null);
		row(list.getListView(), 0).performClick();
		Intent release = shadowOf(screen).getNextStartedActivity();
		assertEquals(6002L, release.getLongExtra("refId", 0));
		com.lenovo.mgc.ui.detail.GroupResourceDetailActivity shown = open(
				com.lenovo.mgc.ui.detail.GroupResourceDetailActivity.class, release);
		// The view is null-checked before its text is read, and the wait ends once the release's
		// group name appears.
		await(() -> shown.findViewById(R.id.group_name) != null
				&& "乐檬游戏".equals(text(shown.getWindow().getDecorView(), R.id.group_name)) ? true : null);
		row(list.getListView(), 1).performClick();
		Intent announcement = shadowOf(screen).getNextStartedActivity();
		assertEquals(com.lenovo.mgc.ui.detail.AnnouncementDetailActivity.class.getName(), announcement.getComponent().getClassName());
		assertEquals(7001L, announcement.getLongExtra("refId", 0));
	}

	/** The own profile's editor, from the side menu's avatar and the profile. */
	private ProfileEditActivity editOwnProfile() {
		// The side-menu avatar starts the profile for a result. Waiting for Alice before the
		// second avatar click means the editor opens from a loaded profile.
		MainMenuActivity main = mainScreen("alice");
		main.findViewById(R.id.avatar).performClick();
		PersonalDetailActivity own = open(PersonalDetailActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
		await(() -> "Alice".equals(text(own.getWindow().getDecorView(), R.id.username)) ? true : null);
		own.findViewById(R.id.avatar).performClick();
		return open(ProfileEditActivity.class, shadowOf(own).getNextStartedActivity());
	}

	/**
	 * Opens the notification list for the given user from a fresh main screen via the notification
	 * icon.
	 */
	private MyNotificationActivity notifications(String user) {
		MainMenuActivity main = mainScreen(user);
		main.findViewById(R.id.my_notification_iv).performClick();
		return open(MyNotificationActivity.class, shadowOf(main).getNextStartedActivity());
	}

	/** Types the texts into the latest editor dialog's fields and confirms. */
	private static void answer(String... texts) {
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is either one EditText or a ViewGroup whose i-th child is the i-th
		// field, so texts must not outnumber its children.
		View view = shadowOf(dialog).getView();
		for (int i = 0; i < texts.length; i++) {
			((EditText) (view instanceof EditText ? view : ((android.view.ViewGroup) view).getChildAt(i))).setText(texts[i]);
		}
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the positive button posted before the caller's next
		// step.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
