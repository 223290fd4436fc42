/*
 * Robolectric tests of the announcement list, announcement detail and share screens, run against
 * the test backend's Store. Each test opens the main screen as a user and then the announcement
 * list, using announcements(). The tests act through views, list rows, web view clients and
 * started intents, then wait with await until the UI or the Store reflects the action. The detail
 * test also fetches the announcement page over HTTP, so it can check the page's text and follow
 * the first link on it. The share test installs fake packages for the share apps and reads toasts
 * from the share screen's own toast view, using toast().
 */
package com.lenovo.mgc.ui.detail;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.productstatus.PAnnouncement;
import com.lenovo.legc.protocolv3.topic.PComment;
import com.lenovo.mgc.AppTest;
import com.lenovo.mgc.ui.announcement.AnnouncementActivity;
import com.lenovo.mgc.ui.announcement.AnnouncementFragment;
import com.lenovo.mgc.ui.announcement.items.CommentCountFlag;
import com.lenovo.mgc.ui.detail.items.LoadBeforeFlag;
import com.lenovo.mgc.ui.share.ShareActivity;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnnouncementTest extends AppTest {

	/**
	 * Request path used as the reference type for comments and for opening an announcement's
	 * detail.
	 */
	private static final String ANNOUNCEMENT = "/legc3/product/getAnnoucementDetail";

	@Test
	public void listPagesLikesAndClearsTheUnreadMarkerOnLeaving() {
		// Ten new announcements, 7100 to 7109. With the two already in the store, the list pages
		// as 10 and then 12, ending with 7000.
		for (long id = 7100; id < 7110; id++) {
			addAnnouncement(id);
		}
		// A nonzero unread count, so that its reset to 0 on leaving can be observed.
		backend.store().user("alice").unreadAnnouncements = 3;
		AnnouncementActivity screen = announcements("alice");
		AnnouncementFragment list = (AnnouncementFragment) screen.getSupportFragmentManager().findFragmentByTag("content");
		// await returns the live item list. It is the same object that grows to 12 after the
		// pull-up below.
		List<IData> items = await(() -> list.getItems().size() == 10 ? list.getItems() : null);
		assertEquals(7109L, ((PAnnouncement) items.get(0)).getId());
		pullUp(list.getPullToRefreshListView());
		await(() -> items.size() == 12 ? true : null);
		assertEquals(7000L, ((PAnnouncement) items.get(11)).getId());

		// Likes the first row, 7109. The test waits for both the server record and the row's count
		// to change.
		row(list.getListView(), 0).findViewById(R.id.support).performClick();
		await(() -> backend.store().announcement(7109).likes.contains(1001L) ? true : null);
		await(() -> "1".equals(text(row(list.getListView(), 0), R.id.support_count)) ? true : null);

		screen.onBackPressed();
		await(() -> backend.store().user("alice").unreadAnnouncements == 0 ? true : null);
	}

	@Test
	public void detailShowsItsPageCommentsLikersAndOpensItsLinks() throws Exception {
		Store store = backend.store();
		// Ten comments by user 1003 on announcement 7001, so that the detail's first page is full.
		for (int i = 0; i < 10; i++) {
			store.addComment(ANNOUNCEMENT, 7001, 1003, "好的 " + i);
		}
		AnnouncementActivity list = announcements("alice");
		AnnouncementFragment listed = (AnnouncementFragment) list.getSupportFragmentManager().findFragmentByTag("content");
		await(() -> listed.getItems().isEmpty() ? null : true);
		ListView rows = listed.getListView();
		row(rows, 0);
		// The position equals the header count, which selects the first announcement row below any
		// headers.
		rows.performItemClick(rows.getChildAt(rows.getHeaderViewsCount()), rows.getHeaderViewsCount(), 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(AnnouncementDetailActivity.class.getName(), intent.getComponent().getClassName());
		AnnouncementDetailActivity screen = open(AnnouncementDetailActivity.class, intent);
		AnnouncementDetailFragment detail = (AnnouncementDetailFragment) screen.getSupportFragmentManager()
				.findFragmentByTag("content");
		List<IData> items = await(() -> detail.getItems().isEmpty() ? null : detail.getItems());
		// The comment-count flag and the load-before flag come first, and the rest of the 12 items
		// are comments.
		assertTrue(items.get(0) instanceof CommentCountFlag);
		assertTrue(items.get(1) instanceof LoadBeforeFlag);
		assertEquals(12, items.size());

		WebView page = (WebView) screen.findViewById(R.id.contentWV);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url.startsWith(backend.baseUrl() + "/hunter/group/getAnnouncementPage?refId=7001"));
		String html;
		// Fetches the loaded page over HTTP, to check its text and to take a link from it below.
		try (InputStream in = new URL(url).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(html.contains("欢迎来到神机工场"));

		row(detail.getListView(), 1).findViewById(R.id.loadBeforeButton).performClick();
		// Loading earlier comments keeps 12 items, because an earlier comment takes the place of
		// the load-before flag.
		await(() -> items.size() == 12 && items.get(1) instanceof PComment ? true : null);
		assertEquals("收到", ((PComment) items.get(1)).getContent());

		Store.Announcement liked = store.announcement(7001);
		// With the announcement gone from the store, the like request fails and shows a failure
		// toast. Putting it back lets the second click succeed.
		store.announcements.remove(liked);
		screen.findViewById(R.id.support).performClick();
		assertEquals("支持/取消支持 失败", await(ShadowToast::getTextOfLatestToast));
		store.announcements.add(liked);
		screen.findViewById(R.id.support).performClick();
		await(() -> store.announcement(7001).likes.contains(1001L) ? true : null);
		// Tapping the comment-count title opens the list of users who liked it.
		row(detail.getListView(), 0).findViewById(R.id.comment_title_layout).performClick();
		Intent likers = shadowOf(screen).getNextStartedActivity();
		assertEquals(FollowTopicUsersActivity.class.getName(), likers.getComponent().getClassName());

		Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
		assertTrue(link.find());
		// The href is relative and HTML-escaped, so it is joined to the base URL and &amp; is
		// turned back into &.
		String linked = backend.baseUrl() + link.group(1).replace("&amp;", "&");
		// Simulates the web view navigating to the link. The detail screen then starts
		// Announcement3GPage, which must load exactly that URL.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, linked);
		Intent next = shadowOf(screen).getNextStartedActivity();
		Announcement3GPage linkedPage = open(Announcement3GPage.class, next);
		WebView shown = (WebView) ((ViewGroup) linkedPage.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(linked, shadowOf(shown).getLastLoadedUrl());
	}

	/** The text of the share screen's last toast, which has a view of its own. */
	private static String toast() {
		// The share screen's toast uses a custom view, so its text is read from toast_text. null
		// while no toast is shown makes await keep waiting.
		android.widget.Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((android.widget.TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	private AnnouncementActivity announcements(String user) {
		mainScreen(user);
		return open(AnnouncementActivity.class, new Intent(app, AnnouncementActivity.class));
	}

	@Test
	public void sharingGoesToTheWeiboOrQqAppWithTheTitleAndLinkOrFailsWithoutThem() {
		AnnouncementActivity list = announcements("alice");
		AnnouncementFragment listed = (AnnouncementFragment) list.getSupportFragmentManager().findFragmentByTag("content");
		await(() -> listed.getItems().isEmpty() ? null : true);
		UIHelper.startDetailActivity(list, 7001, ANNOUNCEMENT, "", -1);
		AnnouncementDetailActivity detail = open(AnnouncementDetailActivity.class, shadowOf(list).getNextStartedActivity());
		AnnouncementDetailFragment loaded = (AnnouncementDetailFragment) detail.getSupportFragmentManager()
				.findFragmentByTag("content");
		await(() -> loaded.getItems().isEmpty() ? null : true);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.share).getVisibility());
		detail.findViewById(R.id.share).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();

		// With neither share app installed, sharing to QQ fails with a toast.
		ShareActivity none = open(ShareActivity.class, share);
		none.findViewById(R.id.share_to_qq).performClick();
		assertEquals("分享失败", await(AnnouncementTest::toast));

		for (String app : new String[] { "com.sina.weibo", "com.tencent.mobileqq" }) {
			PackageInfo installed = new PackageInfo();
			installed.packageName = app;
			// The loop variable app hides the test's field, so the package manager is reached
			// through this.app.
			shadowOf(this.app.getPackageManager()).installPackage(installed);
		}
		// Built through a controller so that the Weibo reply can be delivered later with
		// newIntent.
		ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, share).setup();
		controller.get().findViewById(R.id.share_to_weibo).performClick();
		Intent weibo = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals("com.sina.weibo", weibo.getPackage());
		String text = weibo.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("欢迎来到神机工场"));
		assertTrue(text.contains(backend.baseUrl() + "/hunter/group/getAnnouncementPage?refId=7001"));
		// An error code of 0 in the returned intent makes the screen report success.
		controller.newIntent(new Intent().putExtra("_weibo_resp_errcode", 0));
		assertEquals("分享成功", await(AnnouncementTest::toast));

		ShareActivity qq = open(ShareActivity.class, share);
		qq.findViewById(R.id.share_to_qq).performClick();
		Intent toQq = shadowOf(qq).getNextStartedActivity();
		assertEquals("com.tencent.mobileqq", toQq.getPackage());
		// After handing off to QQ, the share screen finishes.
		await(() -> qq.isFinishing() ? true : null);
	}
}
