/*
 * Checks where the splash screen hands the user on to, depending on the stored login, and how many
 * group-join requests the backend receives. Each screen() call runs splash() and reads the class
 * name of the screen it hands on to. Repeated calls within one test therefore act as repeated
 * starts against the same stored state.
 */
package com.lenovo.mgc.ui.loading;

import com.lenovo.mgc.AppConfig;
import com.lenovo.mgc.AppTest;
import com.lenovo.mgc.ui.main.MainMenuActivity;
import com.lenovo.mgc.ui.login.LoginActivity;
import com.lenovo.mgc.utils.ConstantUtils;

import org.junit.Test;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoadingActivityTest extends AppTest {

	private static final String LOGIN = LoginActivity.class.getName();
	private static final String MAIN = MainMenuActivity.class.getName();

	@Test
	public void freshInstallGoesToLoginAndStoredLoginJoinsOnceThenGoesToMain() {
		assertEquals(LOGIN, screen());
		assertEquals(0, backend.count("/k9/index/joinGroup"));

		Store.User alice = backend.store().user("alice");
		storeLogin(alice, alice.password, 1);
		assertEquals(MAIN, screen());
		// The join finishes after the hand-off, so the test waits for it; the next start must not
		// send a second one.
		await(() -> backend.count("/k9/index/joinGroup") > 0 ? true : null);
		assertEquals(MAIN, screen());
		assertEquals(1, backend.count("/k9/index/joinGroup"));
		assertTrue(backend.store().group(ConstantUtils.GROUPID).members.contains(alice.id));
	}

	@Test
	public void aJoinThatFailsIsSentAgainAtTheNextStartUntilOneSucceeds() {
		Store.Group home = backend.store().group(ConstantUtils.GROUPID);
		// Without the home group every join fails, so two starts give two requests; once the group
		// is back, the next start joins and sets the stored flag.
		backend.store().groups.remove(home);
		Store.User alice = backend.store().user("alice");
		storeLogin(alice, alice.password, 1);
		assertEquals(MAIN, screen());
		assertEquals(MAIN, screen());
		await(() -> backend.count("/k9/index/joinGroup") == 2 ? true : null);

		backend.store().groups.add(home);
		assertEquals(MAIN, screen());
		// The flag key is the group id followed by the user id; for example, group 7 and user 1001
		// would give "71001".
		String joined = String.valueOf(ConstantUtils.GROUPID) + alice.id;
		await(() -> AppConfig.getSharedPreferences(app).getBoolean(joined, false) ? true : null);
		assertTrue(home.members.contains(alice.id));
	}

	@Test
	public void loggedOutInitialPasswordOrInvalidSessionGoToLogin() {
		Store.User alice = backend.store().user("alice");
		// Status 2, the password 000000 and the sessionInvalid flag each lead to login, and none
		// of these starts sends a join.
		storeLogin(alice, alice.password, 2);
		assertEquals(LOGIN, screen());
		storeLogin(alice, "000000", 1);
		assertEquals(LOGIN, screen());
		storeLogin(alice, alice.password, 1);
		AppConfig.getSharedPreferences(app).edit().putBoolean(ConstantUtils.sessionInvalid, true).commit();
		assertEquals(LOGIN, screen());
		assertEquals(0, backend.count("/k9/index/joinGroup"));
	}

	private String screen() {
		return splash().getComponent().getClassName();
	}
}
