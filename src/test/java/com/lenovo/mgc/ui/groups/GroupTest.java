/*
 * Robolectric tests of the group screens: searching groups, a group's topic list with its header
 * pages, writing and deleting topics there, and the ranking, announcement, category, detail,
 * member and thanks lists. Topics and announcements are added to the backend store before a screen
 * opens, so the screen loads them with its first request. search opens the search screen only
 * after the joined groups have been fetched, and group opens a group by typing its name into that
 * screen. Several checks hold a list returned once by getItems and wait for its size to change, so
 * they depend on the fragment updating that same list.
 */
package com.lenovo.mgc.ui.groups;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.legc.protocolv4.group.PGroupBoard;
import com.lenovo.mgc.AppTest;
import com.lenovo.mgc.ui.detail.AnnouncementDetailActivity;
import com.lenovo.mgc.ui.detail.DetailActivity;
import com.lenovo.mgc.ui.editor3.EditorActivity;
import com.lenovo.mgc.ui.main.MainMenuActivity;
import com.lenovo.mgc.ui.main.MainTopicFragment;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupTest extends AppTest {

	@Test
	public void searchFindsJoinedGroupsByNameOrPinyinThenAsksTheServerAndKeepsTheHistory() {
		SearchGroupsActivity search = search("alice");
		// The baseline count lets the test show that an empty query and a pinyin match against
		// joined groups send no search request.
		int asked = backend.count("/legc3/search/group");
		type(search, "");
		assertEquals(asked, backend.count("/legc3/search/group"));
		type(search, "wanjia");
		ListView results = (ListView) search.findViewById(R.id.result_list);
		assertEquals(1, results.getCount());
		assertEquals("乐檬玩家", ((PGroup) results.getItemAtPosition(0)).getName());
		assertEquals(asked, backend.count("/legc3/search/group"));

		// A name that no joined group matches must send exactly one request and show the
		// empty-result view.
		type(search, "没有的群");
		await(() -> backend.count("/legc3/search/group") == asked + 1 ? true : null);
		await(() -> search.findViewById(R.id.empty_result).getVisibility() == View.VISIBLE ? true : null);

		// Picking a result starts the group screen and finishes the search. The group then appears
		// at position 1 of the history list on a new search screen.
		type(search, "神机");
		results.performItemClick(row(results, 0), 0, 0);
		Intent group = shadowOf(search).getNextStartedActivity();
		assertEquals(GroupTopicActivity.class.getName(), group.getComponent().getClassName());
		assertTrue(search.isFinishing());
		SearchGroupsActivity again = search("alice");
		ListView history = (ListView) again.findViewById(R.id.history_list);
		await(() -> history.getCount() > 1 ? true : null);
		assertEquals("神机工场", ((PGroup) history.getItemAtPosition(1)).getName());
	}

	@Test
	public void groupListFiltersPagesAndItsHeaderOpensTheAnnouncement() {
		// Ten topics are added before the screen opens, so the first page holds exactly ten,
		// starting with the highest id. Pulling up loads three more, for 13 in all.
		for (long id = 5100; id < 5110; id++) {
			addTopic(id, 1002);
		}
		GroupTopicActivity screen = group("alice", "神机");
		assertEquals("神机工场", text(screen.findViewById(R.id.mgc_actionbar_frame), R.id.actionbar_title));
		GroupTopicFragment list = (GroupTopicFragment) screen.getMgcContent();
		List<IData> items = await(() -> list.getItems().size() == 10 ? list.getItems() : null);
		assertEquals(5109L, ((PTopic) items.get(0)).getId());
		pullUp(list.getPullToRefreshListView());
		await(() -> items.size() == 13 ? true : null);

		// The header pager must hold two pages here, and the announcement page's root opens the
		// announcement detail.
		ViewPager pages = (ViewPager) screen.findViewById(R.id.header_pager);
		await(() -> pages.getAdapter().getCount() == 2 ? true : null);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.show_announcement).getVisibility());
		View page = await(() -> pages.findViewById(R.id.announcement_root));
		page.performClick();
		Intent announcement = shadowOf(screen).getNextStartedActivity();
		assertEquals(AnnouncementDetailActivity.class.getName(), announcement.getComponent().getClassName());

		// Adding the user to topic 5001's followers before using the title popup's filter leaves
		// that topic as the only item in the list.
		backend.store().topic(5001).followers.add(1001L);
		screen.findViewById(R.id.title).performClick();
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.filter).performClick();
		await(() -> items.size() == 1 ? true : null);
		assertEquals(5001L, ((PTopic) items.get(0)).getId());
	}

	@Test
	public void theHeaderShowsTheThreeNewestAnnouncements() {
		// Three announcements are added, and page 0 must hold the one with the highest id.
		for (long id = 7100; id < 7103; id++) {
			addAnnouncement(id);
		}
		ViewPager pages = (ViewPager) group("alice", "神机").findViewById(R.id.header_pager);
		await(() -> pages.getAdapter().getCount() == 3 ? true : null);
		android.support.v4.app.Fragment newest = ((com.lenovo.mgc.base.adapter.ListFragmentPagerAdapter) pages.getAdapter()).getItem(0);
		assertEquals("公告 7102", ((com.lenovo.legc.protocolv3.productstatus.PAnnouncement) newest.getArguments()
				.getSerializable("pAnnouncements")).getTitle());
		// Writing the page's arguments to a Parcel and reading them back must keep the
		// announcement and its owner's nickname.
		android.os.Parcel saved = android.os.Parcel.obtain();
		saved.writeBundle(newest.getArguments());
		saved.setDataPosition(0);
		assertEquals("Bob", ((com.lenovo.legc.protocolv3.productstatus.PAnnouncement) saved.readBundle(getClass()
				.getClassLoader()).getSerializable("pAnnouncements")).getOwner().getNickname());
	}

	@Test
	public void anAppGroupsHeaderOffersItsNewestVersionWhoseDownloadPausesAndResumes() throws Exception {
		// The latch with count 1 is released only after the second click and the delivered intent.
		// The final check then expects a Range header starting above zero, so the last request
		// resumes rather than starting over.
		backend.releaseHold = new java.util.concurrent.CountDownLatch(1);
		GroupTopicActivity screen = group("alice", "乐檬");
		ViewPager pages = (ViewPager) screen.findViewById(R.id.header_pager);
		// await returns the pager once the version view exists, and later label checks search the
		// whole pager.
		View version = await(() -> pages.findViewById(R.id.version_publish_root) != null ? pages : null);
		assertEquals("1.5", text(version, R.id.curr_version_tv));
		version.findViewById(R.id.download_rlayout).performClick();
		com.lenovo.mgc.downloadservice.service.DownloadService service = startService(screen);
		assertEquals(app.getString(R.string.app_paused_download), text(version, R.id.download_tv));
		version.findViewById(R.id.download_rlayout).performClick();
		deliver(screen, service);
		// The sleep runs before the latch is released.
		Thread.sleep(300);
		backend.releaseHold.countDown();
		await(() -> app.getString(R.string.app_continue_download).equals(text(version, R.id.download_tv)) ? true : null);
		version.findViewById(R.id.download_rlayout).performClick();
		deliver(screen, service);
		await(() -> app.getString(R.string.app_install).equals(text(version, R.id.download_tv)) ? true : null);
		assertTrue(backend.lastRange, backend.lastRange.matches("bytes=[1-9][0-9]*-[0-9]+"));
	}

	@Test
	public void groupListWritesOpensAndDeletesTopics() {
		// Unlike the main screen's editor, no group is picked here: a post started from a group
		// screen is submitted with its text alone.
		GroupTopicActivity screen = group("alice", "神机");
		GroupTopicFragment list = (GroupTopicFragment) screen.getMgcContent();
		List<IData> items = await(() -> list.getItems().isEmpty() ? null : list.getItems());

		screen.findViewById(R.id.editor_button).performClick();
		Intent write = shadowOf(screen).getNextStartedActivityForResult().intent;
		EditorActivity editor = open(EditorActivity.class, write);
		((TextView) editor.findViewById(R.id.inputbox)).setText("群里的新话题");
		editor.findViewById(R.id.submit).performClick();
		await(() -> editor.isFinishing() ? true : null);
		shadowOf(screen).receiveResult(write, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		await(() -> "群里的新话题".equals(((PTopic) items.get(0)).getTitle()) ? true : null);
		long id = ((PTopic) items.get(0)).getId();

		View own = row(list.getListView(), 0);
		// A long click on the user's own topic opens a popup whose delete entry removes it from
		// the store and from the top of the list.
		own.findViewById(R.id.root).performLongClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.del_layout).performClick();
		await(() -> backend.store().topic(id) == null ? true : null);
		await(() -> ((PTopic) items.get(0)).getId() != id ? true : null);

		row(list.getListView(), 0).findViewById(R.id.root).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent must carry the id of the topic now at the top in its refId extra.
		assertEquals(((PTopic) items.get(0)).getId(), detail.getLongExtra("refId", 0));
	}

	@Test
	public void boardAnnouncementsDetailFollowersCategoryAndThanksShowTheirGroups() {
		MainMenuActivity main = mainScreen("bob");
		main.findViewById(R.id.billbaord_layout).performClick();
		GroupRankActivity board = open(GroupRankActivity.class, shadowOf(main).getNextStartedActivity());
		ListView ranks = (ListView) board.findViewById(R.id.listView);
		await(() -> ranks.getCount() == 2 ? true : null);
		assertEquals("Bob", ((PGroupBoard) ranks.getItemAtPosition(0)).getpUser().getNickname());
		assertEquals(View.VISIBLE, board.findViewById(R.id.rankIv).getVisibility());

		row(((MainTopicFragment) main.getSupportFragmentManager().findFragmentByTag("mainFactoryFragment"))
				.getListView(), -1).performClick();
		GroupAnnouncementActivity announcements = open(GroupAnnouncementActivity.class, shadowOf(main).getNextStartedActivity());
		GroupAnnouncementFragment listed = (GroupAnnouncementFragment) announcements.getMgcContent();
		await(() -> listed.getItems().size() == 2 ? true : null);
		ListView rows = listed.getListView();
		// The first data row is at the position after the header rows, so getHeaderViewsCount() is
		// passed as the click position.
		rows.performItemClick(row(rows, 0), rows.getHeaderViewsCount(), 0);
		assertEquals(AnnouncementDetailActivity.class.getName(),
				shadowOf(announcements).getNextStartedActivity().getComponent().getClassName());

		// The category screen is started through the helper, and its intent is then captured from
		// the main activity.
		UIHelper.startGroupsByCategoryActivity(main, 1, "热门", false);
		GroupsByCategoryActivity category = open(GroupsByCategoryActivity.class, shadowOf(main).getNextStartedActivity());
		GroupsByCategoryFragment groups = (GroupsByCategoryFragment) category.getMgcContent();
		await(() -> groups.getItems().size() == 2 ? true : null);
		row(groups.getListView(), 1).findViewById(R.id.root).performClick();
		Intent detail = shadowOf(category).getNextStartedActivity();
		GroupDetailActivity group = open(GroupDetailActivity.class, detail);
		assertEquals("乐檬玩家", text(group.getWindow().getDecorView(), R.id.group_detail_name));
		group.findViewById(R.id.group_detail_versions).performClick();
		com.lenovo.mgc.ui.versionpublish.GroupHisVersionActivity versions = open(
				com.lenovo.mgc.ui.versionpublish.GroupHisVersionActivity.class, shadowOf(group).getNextStartedActivity());
		com.lenovo.mgc.ui.versionpublish.GroupHisVersionFragment history =
				(com.lenovo.mgc.ui.versionpublish.GroupHisVersionFragment) versions.getMgcContent();
		await(() -> history.getItems().size() == 3 ? true : null);
		group.findViewById(R.id.group_detail_users).performClick();
		GroupMemberActivity members = open(GroupMemberActivity.class, shadowOf(group).getNextStartedActivity());
		GroupMemberFragment followers = (GroupMemberFragment) members.getMgcContent();
		await(() -> followers.getItems().size() == 2 ? true : null);

		// The thanks screen takes its users as a JSON list in an extra, here one user from the
		// ranking.
		List<PUser> thankers = new ArrayList<PUser>();
		thankers.add(((PGroupBoard) ranks.getItemAtPosition(0)).getpUser());
		ResourceThankMemberActivity thanks = open(ResourceThankMemberActivity.class, new Intent(app,
				ResourceThankMemberActivity.class).putExtra(ConstantUtils.CALLITEMPARAMKEY_1, DataHelper.toJson(thankers)));
		ResourceThankMemberFragment thanked = (ResourceThankMemberFragment) thanks.getMgcContent();
		await(() -> thanked.getItems().size() == 1 ? true : null);
	}

	private SearchGroupsActivity search(String user) {
		MainMenuActivity main = mainScreen(user);
		// Waiting for the joined-groups request means that local matching by name or pinyin has
		// data to search when the screen opens.
		await(() -> backend.count("/legc3/group/getMyGroups") > 0 ? true : null);
		main.findViewById(R.id.iv_search).performClick();
		return open(SearchGroupsActivity.class, shadowOf(main).getNextStartedActivity());
	}

	/** The topic list of a joined group, found by the search as the main screen opens it. */
	private GroupTopicActivity group(String user, String name) {
		SearchGroupsActivity search = search(user);
		type(search, name);
		ListView results = (ListView) search.findViewById(R.id.result_list);
		// The first result is opened, so the given name must match the intended group before any
		// other.
		results.performItemClick(row(results, 0), 0, 0);
		return open(GroupTopicActivity.class, shadowOf(search).getNextStartedActivity());
	}

	/**
	 * Only the text is set, with no key press, so the search screen must act on text changes
	 * alone.
	 */
	private static void type(SearchGroupsActivity search, String text) {
		((TextView) search.findViewById(R.id.input_search)).setText(text);
	}
}
