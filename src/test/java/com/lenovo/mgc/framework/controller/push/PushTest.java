/*
 * Robolectric tests that drive the app's push client against a live broker and the test backend.
 * Tests log a user in, open the main screen, then call listen(), which records each "message"
 * payload into heard and each "monitor" value into monitors. Subscriptions are checked only
 * through delivery: assertArrives republishes a probe until it comes back, and heard(topic) uses a
 * marker on the always-subscribed world topic to decide that a probe did not come. The parser
 * tests skip the broker and feed JSON from meta, notification and release straight to
 * PushHelper.pushParser, after loggedInParser seeds the home-message cache at time 10000.
 */
package com.lenovo.mgc.framework.controller.push;

import android.view.View;

import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.legc.protocolv4.home.PHomeMessage;
import com.lenovo.legc.protocolv4.push.PushObject;
import com.lenovo.mgc.AppTest;
import com.lenovo.mgc.MgcApplication;
import com.lenovo.mgc.framework.controller.push.listener.ReconnectPushListener;
import com.lenovo.mgc.framework.controller.push.peer.Connections;
import com.lenovo.mgc.framework.controller.push.peer.Entrance;
import com.lenovo.mgc.framework.controller.push.para.PushServerNode;
import com.lenovo.mgc.ui.main.MainMenuActivity;
import com.lenovo.mgc.ui.versionpublish.DownloadNumPreferences;
import com.lenovo.mgc.ui.versionpublish.model.DownloadInfo;
import com.lenovonc.mgc.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Push against mosquitto: what the app subscribes to, as the broker delivers it, and what the
 * pushes do.
 */
public class PushTest extends AppTest {

	/**
	 * Package prefix joined to the simple class names in the className field of the JSON that the
	 * helpers build.
	 */
	private static final String PUSH = "com.lenovo.legc.protocolv4.push.";

	/**
	 * A copy-on-write list, so the listener can append while the test thread runs contains on it
	 * without locking.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<String>();
	/**
	 * New values of "monitor" events, such as the ReconnectPushListener.Status values awaited
	 * below.
	 */
	private final List<Object> monitors = new CopyOnWriteArrayList<Object>();
	/**
	 * Counter that makes each probe and marker from heard() unique, so a probe left over from an
	 * earlier check can't pass a later one; the first call sends "probe <topic> 1" and "marker 1".
	 */
	private int probes;

	@Test
	public void loginSubscribesTheUsersTopicsAndLeavingTheMainScreenKeepsTheWorldOnly() throws Exception {
		Store.User alice = backend.store().user("alice");
		storeLogin(alice, alice.password, 1);
		ActivityController<MainMenuActivity> main = Robolectric.buildActivity(MainMenuActivity.class, splash()).setup();
		// Listening starts after setup, which is fine because assertArrives keeps republishing
		// until its probe is heard.
		listen();
		assertArrives("mgc/world");
		assertArrives("mgc/user/1001");
		assertArrives("mgc/group/336");

		// Cleared so that the UNSUBSCRIBED awaited next can only come from leaving the main
		// screen.
		monitors.clear();
		main.pause().stop().destroy();
		// The probes below run only after the unsubscribe has happened, so a false result is not
		// just an unsubscribe that is still in progress.
		await(() -> monitors.contains(ReconnectPushListener.Status.UNSUBSCRIBED) ? true : null);
		assertFalse(heard("mgc/user/1001"));
		assertFalse(heard("mgc/group/336"));
		assertEquals(Arrays.asList("mgc/world"), Entrance.getInstance(app).getTopicList());
	}

	@Test
	public void metaPushesSubscribeAndUnsubscribeAndModeOneReplacesTheGroups() throws Exception {
		connectedMainScreen("alice");
		// Waits for group 337 to be subscribed first, so its absence after the mode-1 push shows
		// that the push removed it.
		assertArrives("mgc/group/337");
		// Mode 0 adds the listed subscription and drops the listed unsubscription, leaving the
		// other groups in place.
		broker.publish("mgc/user/1001", meta(0, "mgc/group/500", "mgc/group/336"));
		assertArrives("mgc/group/500");
		assertFalse(heard("mgc/group/336"));

		// Mode 1 with an empty unsubscription list still drops groups 500 and 337, but the user's
		// own topic stays subscribed.
		broker.publish("mgc/user/1001", meta(1, "mgc/group/600", null));
		assertArrives("mgc/group/600");
		assertFalse(heard("mgc/group/500"));
		assertFalse(heard("mgc/group/337"));
		assertTrue(heard("mgc/user/1001"));
	}

	@Test
	public void theUsersOwnGroupsAreSubscribedAndMakeTheProductMenu() throws Exception {
		connectedMainScreen("alice");
		assertArrives("mgc/group/337");
		Set<String> menu = new HashSet<String>();
		for (PGroup group : ((MgcApplication) app).getMyPgroups(app)) {
			menu.add(group.getName());
		}
		Set<String> own = new HashSet<String>();
		for (Store.Group group : backend.store().groups) {
			// 1001 is alice's id, as her topic mgc/user/1001 shows.
			if (group.members.contains(1001L)) {
				own.add(group.name);
			}
		}
		assertEquals(own, menu);
		// Keeps the test from passing when both sets are empty, by requiring one known group.
		assertTrue(menu.contains("乐檬玩家"));
	}

	@Test
	public void aNewerNotificationPushShowsTheDotAndAnOlderOneChangesNothing() throws Exception {
		MainMenuActivity main = connectedMainScreen("bob");
		// await returns the first non-null value, here the cached notification entry once the main
		// screen has filled it.
		PHomeMessage cached = await(() -> ((MgcApplication) app).getResourceAndMyNotifyCache().get("mynotification"));
		await(() -> main.findViewById(R.id.my_notification_dot).getVisibility() == View.GONE ? true : null);
		long time = cached.getLastTime();

		// 1000 ms newer than the cached time, so the push is taken: the dot appears and the cached
		// entry now holds 3 messages.
		broker.publish("mgc/user/1002", notification(time + 1000, 3));
		await(() -> main.findViewById(R.id.my_notification_dot).getVisibility() == View.VISIBLE ? true : null);
		assertEquals(3, cached.getMsgNum());

		// The cache now holds time+1000, so time+1999 is only 999 ms newer and the push is
		// dropped, like 10999 against 10000 in the parser test.
		broker.publish("mgc/user/1002", notification(time + 1999, 0));
		// Waits for messages published after the notification before the checks below confirm that
		// nothing changed.
		assertTrue(heard("mgc/user/1002"));
		assertEquals(3, cached.getMsgNum());
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_notification_dot).getVisibility());
	}

	@Test
	public void aBrokerThatComesBackIsConnectedAndSubscribedAgain() throws Exception {
		connectedMainScreen("bob");
		assertArrives("mgc/user/1002");
		broker.stop();
		// The broker's loss must show up as CONNECT_ERROR before the restart, so the test covers
		// an actual reconnect and not a connection that never dropped.
		await(() -> monitors.contains(ReconnectPushListener.Status.CONNECT_ERROR) ? true : null);
		broker.restart();
		assertArrives("mgc/user/1002");
		assertArrives("mgc/group/336");
	}

	@Test
	public void parserTakesNotificationsNewerBySecondAndDropsOtherTypes() throws Exception {
		PushHelper parser = loggedInParser();
		// Meta pushes (type -1), plain type 1, announcements (type 2) and unknown type 5 all yield
		// no model.
		assertNull(parse(parser, "{className:'" + PUSH + "PushMetaObject',type:-1,subscriptions:['mgc/group/9']}"));
		assertNull(parse(parser, "{className:'" + PUSH + "PushObject',type:1}"));
		assertNull(parse(parser, "{className:'" + PUSH + "PushAnnouncement',type:2}"));
		assertNull(parse(parser, "{className:'" + PUSH + "PushObject',type:5}"));
		// 10999 is 999 ms after the seeded 10000 and is dropped; 11000 is a full second later and
		// is taken.
		assertNull(parse(parser, notification(10999, 4)));

		PushModel model = parse(parser, notification(11000, 4));
		assertEquals(4, model.pHomeMessage.getMsgNum());
		assertEquals(0, model.pHomeMessage.getAnnouncementNum());
		// A notification that is taken also moves the cached last time forward to its own time.
		assertEquals(11000, ((MgcApplication) app).getResourceAndMyNotifyCache().get("mynotification").getLastTime());
	}

	@Test
	public void parserTakesReleasesNewerBySecondUnlessThatVersionWasIgnored() throws Exception {
		PushHelper parser = loggedInParser();
		assertNull(parse(parser, release(5, 10999)));
		assertEquals(1, parse(parser, release(5, 11000)).pHomeMessage.getMsgNum());
		// The cached resource content is the quoted app name and version followed by the release
		// content: 'Game', '1.5' and 'new' give "Game1.5"new.
		assertEquals("\"Game1.5\"new", ((MgcApplication) app).getResourceAndMyNotifyCache().get("resource").getLastContent());

		// Storing a DownloadInfo with versionCode 6 under the package name marks that version as
		// ignored, so 6 is dropped even at time 30000, while 7 is taken.
		DownloadInfo ignored = new DownloadInfo();
		ignored.setVersionCode(6);
		new DownloadNumPreferences(app).set("com.example.game", DataHelper.toJson(ignored));
		assertNull(parse(parser, release(6, 30000)));
		assertEquals(1, parse(parser, release(7, 30000)).pHomeMessage.getMsgNum());
	}

	/** The main screen of a user whose login connected the push before the screen opened. */
	private MainMenuActivity connectedMainScreen(String name) {
		Store.User user = backend.store().user(name);
		storeLogin(user, user.password, 1);
		// Polls the connection kept for the push node's client handle until it reports connected.
		await(() -> Connections.getInstance(app).getConnection(PushServerNode.getInstance(app).getClientHandle())
				.isConnected() ? true : null);
		MainMenuActivity main = open(MainMenuActivity.class, splash());
		listen();
		return main;
	}

	/** Hears what the push connection hears: its messages and what happened to it. */
	private void listen() {
		// Property names other than "message" and "monitor" are ignored.
		Entrance.getInstance(app).addChangeListener(event -> {
			if ("message".equals(event.getPropertyName())) {
				heard.add(event.getNewValue().toString());
			} else if ("monitor".equals(event.getPropertyName())) {
				monitors.add(event.getNewValue());
			}
		});
	}

	/** Publishes to the topic until a message arrives. */
	private void assertArrives(String topic) {
		String probe = "probe " + topic;
		// Each await attempt publishes again. A publish that throws, for example while the broker
		// is still coming back, returns null so that the attempt is retried.
		await(() -> {
			try {
				broker.publish(topic, probe);
			} catch (Exception e) {
				return null;
			}
			// Uses contains, because other messages may arrive in between.
			return heard.contains(probe) ? true : null;
		});
	}

	/** Whether a message to the topic arrives before one published after it to the world. */
	private boolean heard(String topic) throws Exception {
		// A false result means the probe did not arrive ahead of the marker, and that is taken to
		// mean the topic is not subscribed.
		String probe = "probe " + topic + " " + ++probes;
		String marker = "marker " + probes;
		broker.publish(topic, probe);
		broker.publish("mgc/world", marker);
		await(() -> heard.contains(marker) ? true : null);
		return heard.contains(probe);
	}

	/** The parser of a logged-in user whose home list holds notifications and releases of time 10000. */
	private PushHelper loggedInParser() {
		Store.User alice = backend.store().user("alice");
		storeLogin(alice, alice.password, 1);
		MgcApplication application = (MgcApplication) app;
		// Seeds both cache entries at time 10000. The tests read them back under the keys
		// "resource" and "mynotification".
		for (int type : new int[] { PHomeMessage.TYPE_RESOURCE, PHomeMessage.TYPE_MY_NOTIFY }) {
			PHomeMessage message = new PHomeMessage();
			message.setType(type);
			message.setLastTime(10000);
			application.setResourceAndMyNotifyCache(message);
		}
		return PushHelper.getInstance(application);
	}

	private static PushModel parse(PushHelper parser, String json) throws Exception {
		return parser.pushParser((PushObject) DataHelper.fromData(json));
	}

	private static String meta(int mode, String subscription, String unsubscription) {
		// A null unsubscription gives an empty array; meta(1, "mgc/group/600", null) yields
		// subscriptions:['mgc/group/600'],unsubscriptions:[].
		return "{className:'" + PUSH + "PushMetaObject',type:-1,mode:" + mode + ",subscriptions:['" + subscription
				+ "'],unsubscriptions:[" + (unsubscription == null ? "" : "'" + unsubscription + "'") + "]}";
	}

	private static String notification(long lastTime, int msgNum) {
		// Type 4 is the user's own notification; lastTime and msgNum are the values the tests
		// compare.
		return "{className:'" + PUSH + "PushMyNotification',type:4,lastTime:" + lastTime + ",msgNum:" + msgNum
				+ ",lastContent:'有人评论了你的话题'}";
	}

	/** A release for every level, device and ROM. */
	private static String release(int versionCode, long createTime) {
		// Type 3 wraps a resource distribution in its body; packageName is the key that the
		// ignored-version check looks up.
		return "{className:'" + PUSH + "SimplePushObject',type:3,body:{className:"
				+ "'com.lenovo.legc.protocolv4.resource.PResourceDistribute',packageName:'com.example.game',"
				+ "versionCode:" + versionCode + ",appName:'Game',appVersion:'1.5',content:'new',createTime:"
				+ createTime + ",deviceDescription:'',vibeRomVersion:15}}";
	}
}
