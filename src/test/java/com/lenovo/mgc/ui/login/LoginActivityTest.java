/*
 * Drives the login screen through account login, first-password setting, three device-account
 * logins and registration. Each test checks the next screen, the stored login record and the
 * requests the backend has counted. Every test reaches the screen through loginScreen() and types
 * into the username and password fields with submit(). Backend answers arrive later than the
 * click, so results are read through await. Helpers such as message() answer null until the
 * request has been counted and a text popup is showing.
 */
package com.lenovo.mgc.ui.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.mgc.AppTest;
import com.lenovo.mgc.ui.main.MainMenuActivity;
import com.lenovo.mgc.db.manager.LoginManager;
import com.lenovo.mgc.db.table.TLoginInfo;
import com.lenovonc.mgc.R;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

	private static final String MAIN = MainMenuActivity.class.getName();
	/**
	 * Path of the account-login request; counting it tells whether a submit reached the backend at
	 * all.
	 */
	private static final String LOGIN_URL = "/legc3/login/loginWithItcode";

	@Test
	public void accountLoginStoresLoginJoinsAndOpensMainOrPasswordScreen() {
		LoginActivity login = loginScreen();
		submit(login, R.id.login_submit, "alice", "alice123");
		assertEquals(MAIN, screenAfter(login));
		TLoginInfo info = storedLogin();
		assertEquals(backend.store().user("alice").id, info.getUserId());
		// A plain account login is stored with account type mgc and status 1, and then sends one
		// join request.
		assertEquals("mgc", info.getAccountType());
		assertEquals(1, info.getStatus());
		await(() -> backend.count("/k9/index/joinGroup") == 1 ? true : null);

		login = loginScreen();
		// The password 000000 leads to the password-setting screen instead of main.
		submit(login, R.id.login_submit, "carol", "000000");
		assertEquals(LoginPwdSettingActivity.class.getName(), screenAfter(login));
	}

	@Test
	public void accountLoginRefusesEmptyFieldsAndWrongPassword() {
		LoginActivity login = loginScreen();
		// An empty username and a password of only a space are both refused on the field itself,
		// and the zero count below shows that neither was sent.
		submit(login, R.id.login_submit, "", "alice123");
		assertEquals(login.getString(R.string.login_null_username), field(login, R.id.login_qq_input).getError().toString());
		submit(login, R.id.login_submit, "alice", " ");
		assertEquals(login.getString(R.string.login_null_password), field(login, R.id.login_password).getError().toString());
		assertEquals(0, backend.count(LOGIN_URL));

		submit(login, R.id.login_submit, "alice", "wrong");
		// A wrong password does reach the backend; message() waits for that request and the
		// failure popup, and afterwards nothing is started or stored.
		assertEquals(login.getString(R.string.login_fail), await(() -> message(LOGIN_URL)));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(storedLogin());
	}

	@Test
	public void firstPasswordIsCheckedSavedAndReplacesTheOldOne() {
		LoginActivity login = loginScreen();
		submit(login, R.id.login_submit, "carol", "000000");
		LoginPwdSettingActivity setting = open(LoginPwdSettingActivity.class, nextScreen(login));
		// prompt() maps the shown text back to its string id, so each refusal is compared by id:
		// empty, 000000 reused, empty confirmation, and a mismatch.
		assertEquals(R.string.new_pwd_is_null, prompt(setting, "", ""));
		assertEquals(R.string.no_init_password, prompt(setting, "000000", "000000"));
		assertEquals(R.string.confirm_new_pwd_is_null, prompt(setting, "carol456", ""));
		assertEquals(R.string.entered_passwords_differ, prompt(setting, "carol456", "carol789"));
		// None of the refused pairs sends the save request.
		assertEquals(0, backend.count("/hunter/profile/savepwd"));

		prompt(setting, "carol456", "carol456");
		assertEquals(MAIN, screenAfter(setting));
		assertEquals("carol456", storedLogin().getPassword());

		// After the change the old password fails and the new one opens main, which shows that the
		// backend record was replaced.
		login = loginScreen();
		submit(login, R.id.login_submit, "carol", "000000");
		assertEquals(login.getString(R.string.login_fail), await(() -> message(LOGIN_URL)));
		submit(login, R.id.login_submit, "carol", "carol456");
		assertEquals(MAIN, screenAfter(login));
	}

	@Test
	public void qqLoginSignsInTheDevicesQQAccountOrTellsOfTheError() {
		LoginActivity login = loginScreen();
		// With no device account of that provider's type, the click shows an error toast.
		login.findViewById(R.id.tencent).performClick();
		assertEquals("出错了！", await(ShadowToast::getTextOfLatestToast));

		addAccount("qqfriend", Tencent.ACCOUNT_TYPE);
		login.findViewById(R.id.tencent).performClick();
		assertEquals(MAIN, screenAfter(login));
		assertEquals("qq", storedLogin().getAccountType());
		// The new backend user is the last one in the store, and it takes the device account's
		// name as its nickname.
		assertEquals("qqfriend", backend.store().users.get(backend.store().users.size() - 1).nickname);
	}

	@Test
	public void lenovoIdLoginConfirmsTheDeviceAccountOrFails() {
		LoginActivity login = loginScreen();
		// Without a device account this button fails before any request, so the message is awaited
		// with a null path.
		login.findViewById(R.id.lenovoid_login).performClick();
		assertEquals(login.getString(R.string.login_fail), await(() -> message(null)));
		assertEquals(0, backend.count("/legc3/login/loginWithLenovoId"));

		addAccount("lenovofan", PsAuthenServiceL.ACCOUNT_TYPE);
		login.findViewById(R.id.lenovoid_login).performClick();
		// With an account present, a popup shows its name and the login waits for the confirm
		// click.
		PopupWindow dialog = shadowOf(app).getLatestPopupWindow();
		assertEquals("lenovofan", ((TextView) dialog.getContentView().findViewById(R.id.account)).getText().toString());
		dialog.getContentView().findViewById(R.id.conform).performClick();
		assertEquals(MAIN, screenAfter(login));
		assertEquals("lenovoId", storedLogin().getAccountType());
		assertEquals("lenovofan", storedLogin().getNickname());
	}

	@Test
	public void weiboLoginSignsInTheDevicesWeiboAccountOrTellsOfTheError() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.weibo_login).performClick();
		assertEquals("出错了！", await(ShadowToast::getTextOfLatestToast));

		addAccount("1234567", WeiboAuth.ACCOUNT_TYPE);
		login.findViewById(R.id.weibo_login).performClick();
		assertEquals(MAIN, screenAfter(login));
		assertEquals("weibo", storedLogin().getAccountType());
	}

	@Test
	public void registerCreatesTheAccountOrRefusesATakenName() {
		LoginActivity login = loginScreen();
		// A name that is already taken is refused with register_fail. A fresh name logs straight
		// in and can then log in again with the same password.
		submit(login, R.id.login_register, "alice", "secret1");
		assertEquals(login.getString(R.string.register_fail), await(() -> message("/legc3/login/accountRegister")));

		submit(login, R.id.login_register, "dave", "secret1");
		assertEquals(MAIN, screenAfter(login));
		assertEquals("dave", storedLogin().getUsername());
		assertEquals(backend.store().user("dave").id, storedLogin().getUserId());

		login = loginScreen();
		submit(login, R.id.login_submit, "dave", "secret1");
		assertEquals(MAIN, screenAfter(login));
	}

	/** The app's start on a fresh install, then the login screen that it hands on to. */
	private LoginActivity loginScreen() {
		return open(LoginActivity.class, splash());
	}

	/**
	 * Fills both fields and clicks the given button, so the same helper serves both login and
	 * register.
	 */
	private static void submit(LoginActivity login, int button, String username, String password) {
		field(login, R.id.login_qq_input).setText(username);
		field(login, R.id.login_password).setText(password);
		login.findViewById(button).performClick();
	}

	private static EditText field(android.app.Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	/**
	 * Reads the class name from the intent that nextScreen answers for the activity.
	 */
	private static String screenAfter(android.app.Activity activity) {
		return nextScreen(activity).getComponent().getClassName();
	}

	/** The message popup's text, once the backend has answered the path (if any). */
	private String message(String path) {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// A null path skips the request check, which suits failures raised before any request. The
		// popup must also be showing and be a plain TextView; otherwise null keeps await waiting.
		if ((path != null && backend.count(path) == 0) || popup == null || !popup.isShowing()
				|| !(popup.getContentView() instanceof TextView)) {
			return null;
		}
		return ((TextView) popup.getContentView()).getText().toString();
	}

	/**
	 * Answers 0 when the shown prompt matches none of the four refusal strings, as with the
	 * accepted pair, whose result is ignored.
	 */
	private static int prompt(LoginPwdSettingActivity setting, String password, String confirmation) {
		field(setting, R.id.new_password_et).setText(password);
		field(setting, R.id.confirm_new_password_et).setText(confirmation);
		setting.findViewById(R.id.finish).performClick();
		String shown = ((TextView) setting.findViewById(R.id.prompt_msg)).getText().toString();
		for (int id : new int[] { R.string.new_pwd_is_null, R.string.no_init_password,
				R.string.confirm_new_pwd_is_null, R.string.entered_passwords_differ }) {
			if (setting.getString(id).equals(shown)) {
				return id;
			}
		}
		return 0;
	}

	/**
	 * Reads the stored login record; the tests expect null when nothing was stored, as after a
	 * failed login.
	 */
	private TLoginInfo storedLogin() {
		return new LoginManager(app).getLoginInfo();
	}

	/**
	 * Adds the account to Robolectric's shadow AccountManager, where the device-account buttons
	 * find it by type.
	 */
	private void addAccount(String name, String type) {
		shadowOf(AccountManager.get(app)).addAccount(new Account(name, type));
	}
}
