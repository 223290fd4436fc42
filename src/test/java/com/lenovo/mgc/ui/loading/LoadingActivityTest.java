package com.lenovo.mgc.ui.loading;

import android.content.Context;

import com.lenovo.mgc.AppConfig;
import com.lenovo.mgc.db.manager.LoginManager;
import com.lenovo.mgc.db.table.TLoginInfo;
import com.lenovo.mgc.utils.ConstantUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.Backend;
import backend.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	private static final String LOGIN = "com.lenovo.mgc.ui.login.LoginActivity";
	private static final String MAIN = "com.lenovo.mgc.ui.main.MainMenuActivity";

	private Backend backend;
	private Context app;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		app = RuntimeEnvironment.getApplication();
		AppConfig.getSharedPreferences(app).edit().putString(AppConfig.BASE_URL_KEY, backend.baseUrl()).commit();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void freshInstallGoesToLoginAndStoredLoginJoinsOnceThenGoesToMain() throws Exception {
		assertEquals(LOGIN, launch());
		assertEquals(0, backend.count("/k9/index/joinGroup"));

		Store.User alice = backend.store().user("alice");
		store(alice, alice.password, 1);
		assertEquals(MAIN, launch());
		assertEquals(MAIN, launch());
		assertEquals(1, backend.count("/k9/index/joinGroup"));
		assertTrue(backend.store().group(ConstantUtils.GROUPID).members.contains(alice.id));
	}

	@Test
	public void loggedOutInitialPasswordOrInvalidSessionGoToLogin() {
		Store.User alice = backend.store().user("alice");
		store(alice, alice.password, 2);
		assertEquals(LOGIN, launch());
		store(alice, "000000", 1);
		assertEquals(LOGIN, launch());
		store(alice, alice.password, 1);
		AppConfig.getSharedPreferences(app).edit().putBoolean(ConstantUtils.sessionInvalid, true).commit();
		assertEquals(LOGIN, launch());
		assertEquals(0, backend.count("/k9/index/joinGroup"));
	}

	private void store(Store.User user, String password, int status) {
		TLoginInfo info = new TLoginInfo();
		info.setUserId(user.id);
		info.setPassword(password);
		info.setSessionId(backend.store().newSession(user));
		info.setStatus(status);
		new LoginManager(app).updateLoginInfo(info);
	}

	/** Runs the splash through its animation; answers the screen it handed on to. */
	private String launch() {
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}
}
