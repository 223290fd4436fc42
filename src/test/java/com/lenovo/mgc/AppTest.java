package com.lenovo.mgc;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatServer;
import com.easemob.chat.EMGroupManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lenovo.mgc.db.manager.LoginManager;
import com.lenovo.mgc.downloadservice.service.DownloadService;
import com.lenovo.mgc.db.table.TLoginInfo;
import com.lenovo.mgc.framework.controller.push.PushHelper;
import com.lenovo.mgc.framework.controller.push.peer.Connections;
import com.lenovo.mgc.framework.controller.push.peer.Entrance;
import com.lenovo.mgc.ui.loading.LoadingActivity;
import com.lenovo.mgc.ui.main.MainMenuActivity;
import com.lenovo.mgc.ui.main.MainTopicFragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Supplier;

import backend.Backend;
import backend.Store;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a backend stand-in of its own, started on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Backend backend;
	protected Broker broker;
	protected Application app;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
		broker = Broker.start();
		app = RuntimeEnvironment.getApplication();
		AppConfig.getSharedPreferences(app).edit().putString(AppConfig.BASE_URL_KEY, backend.baseUrl())
				.putString(AppConfig.PUSH_URI_KEY, broker.uri()).commit();
	}

	/**
	 * Forgets the push singletons and the image loader, which outlive the test's app (and its cache
	 * folders); the push clients go with the broker.
	 */
	@After
	public void stopBackend() throws Exception {
		for (Class<?> type : new Class<?>[] { Entrance.class, Connections.class, EMChatManager.class,
				EMGroupManager.class, EMChatServer.class }) {
			Field field = type.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		if (PushHelper.pushHelper != null) {
			PushHelper.pushHelper.getListeners().clear();
		}
		PushHelper.pushHelper = null;
		ImageLoader.getInstance().destroy();
		broker.stop();
		backend.stop();
	}

	/** Stores a login of the stand-in's user, as a login before would have: a new session. */
	protected void storeLogin(Store.User user, String password, int status) {
		TLoginInfo info = new TLoginInfo();
		info.setUserId(user.id);
		info.setUsername(user.username);
		info.setPassword(password);
		info.setNickname(user.nickname);
		info.setAvatarFilename(user.avatar);
		info.setLevel(user.level);
		info.setSessionId(backend.store().newSession(user));
		info.setStatus(status);
		info.setHasEasemob(user.chatAccount ? 1 : 0);
		info.setSalt(Store.salt(user));
		new LoginManager(app).updateLoginInfo(info);
	}

	/** Adds a topic of the owner to group 336 of the stand-in. */
	protected void addTopic(long id, long owner) {
		Store.Topic topic = new Store.Topic();
		topic.id = id;
		topic.groupId = 336;
		topic.ownerId = owner;
		topic.title = "话题 " + id;
		topic.model = "Lenovo K5";
		topic.version = "2.1.0";
		backend.store().topics.add(topic);
	}

	/** Adds an announcement of bob to group 336 of the stand-in. */
	protected void addAnnouncement(long id) {
		Store.Announcement announcement = new Store.Announcement();
		announcement.id = id;
		announcement.groupId = 336;
		announcement.ownerId = 1002;
		announcement.title = "公告 " + id;
		announcement.content = "内容 " + id;
		backend.store().announcements.add(announcement);
	}

	/** The main screen, opened from the splash with a stored login of the stand-in's user. */
	protected MainMenuActivity mainScreen(String name) {
		Store.User user = backend.store().user(name);
		storeLogin(user, user.password, 1);
		return open(MainMenuActivity.class, splash());
	}

	/** The old main screen, opened with a stored login of the stand-in's user as the start's old path does. */
	protected com.lenovo.mgc.ui.mainold.MainMenuActivity oldMainScreen(String name) {
		Store.User user = backend.store().user(name);
		storeLogin(user, user.password, 1);
		return open(com.lenovo.mgc.ui.mainold.MainMenuActivity.class,
				new Intent(app, com.lenovo.mgc.ui.mainold.MainMenuActivity.class));
	}

	/** The main screen's feed, once its first page has come in. */
	protected static MainTopicFragment feed(MainMenuActivity main) {
		return await(() -> {
			MainTopicFragment feed = (MainTopicFragment) main.getSupportFragmentManager()
					.findFragmentByTag("mainFactoryFragment");
			return feed != null && feed.getListAdapter() != null && !feed.getItems().isEmpty() ? feed : null;
		});
	}

	/** Runs the splash through its animation; answers the screen it hands on to. */
	protected Intent splash() {
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf(splash).getNextStartedActivity();
	}

	/** Runs the download service with the request that the screen sent it. */
	protected static DownloadService startService(android.app.Activity screen) {
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		deliver(screen, service);
		return service;
	}

	/** Hands the screen's next request to the running service. */
	protected static void deliver(android.app.Activity screen, DownloadService service) {
		Intent request = shadowOf(screen).getNextStartedService();
		while (request.getExtras() == null) {
			request = shadowOf(screen).getNextStartedService();
		}
		service.onStartCommand(request, 0, 1);
	}

	/** Opens the screen that the intent names. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next screen that the activity opens, waiting for the backend's answers. */
	protected static Intent nextScreen(final Activity activity) {
		return await(() -> shadowOf(activity).getNextStartedActivity());
	}

	/** The row of a list at a position, after laying the list out. */
	protected static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position + list.getHeaderViewsCount());
	}

	/** Pulls a list up, as a user's pull hands on to its listener. */
	@SuppressWarnings("unchecked")
	protected static void pullUp(PullToRefreshListView list) {
		try {
			Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			field.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener2<ListView>) field.get(list)).onPullUpToRefresh(list);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Runs the main looper, its clock too, until the probe answers, as the backend's answers come in. */
	protected static <T> T await(Supplier<T> probe) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
			T value = probe.get();
			if (value != null) {
				return value;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no answer in time");
	}
}
