/*
 * Login screen with four ways in: account name and password, QQ through the Tencent SDK, Weibo
 * through the Weibo SDK, and the lenovoId path. It also offers registration from the same two
 * fields. Click handlers check the input or start the third-party flow, show a waiting dialog and
 * hand off to LoginController. Results arrive at the @Subscribe methods because the activity
 * registers itself with the EventManager that is also given to the controller. Every success
 * handler calls startMainActivity, which sends a join-group request and then opens either the
 * password-setting screen or the main screen. Every failure shows a drop-down message under the
 * username field.
 */
package com.lenovo.mgc.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lenovo.legc.protocolv3.login.PQQLoginInfo;
import com.lenovo.legc.protocolv3.login.PWeiBoLoginInfo;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.mgc.AppConfig;
import com.lenovo.mgc.AppManager;
import com.lenovo.mgc.MgcApplication;
import com.lenovo.mgc.base.app.BaseFragmentActivity;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.db.manager.LoginManager;
import com.lenovo.mgc.db.table.TLoginInfo;
import com.lenovo.mgc.dialog.MsgDialog;
import com.lenovo.mgc.dialog.WaitingDialog;
import com.lenovo.mgc.events.EventManager;
import com.lenovo.mgc.framework.controller.event.RequestFailEvent;
import com.lenovo.mgc.ui.login.controller.LoginController;
import com.lenovo.mgc.ui.login.dialog.LenovoIdLoginDialog;
import com.lenovo.mgc.ui.login.event.LenovoIdLoginEvent;
import com.lenovo.mgc.ui.login.event.LoginEvent;
import com.lenovo.mgc.ui.login.event.QQLoginEvent;
import com.lenovo.mgc.ui.login.event.RegisterEvent;
import com.lenovo.mgc.ui.login.event.WeiBoLoginEvent;
import com.lenovo.mgc.ui.login.model.NewUser;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.StringUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovo.mgc.utils.Util;
import com.lenovonc.mgc.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.squareup.otto.Subscribe;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseFragmentActivity {
	public static final String EXTRA_KEY_LOGINMODE = "login_mode";
	public static final int EXTRA_MODE_GUIDE_PAGE = 0;
	public static final int EXTRA_MODE_INPUT_PAGE = 2;

	public static final String BOOT_REGISTED_KEY = "LenovoID_Boot_Registered";
	public static final String BOOT_REGISTED_TIMES = "com.lenovo.lsf.LenovoID_boot_registered_times";
	public static final String NEXT_BOOT_REGISTED_TIME = "com.lenovo.lsf.LenovoID_next_boot_registered_time";

	private String joinGroupUrl = "/k9/index/joinGroup";
	/**
	 * Static, so it outlives this activity. It is created only in the QQ click handler, before
	 * onClickQQLogin, which depends on it.
	 */
	public static Tencent mTencent;
	private UserInfo mInfo;
	public static String mQQAppid;

	/**
	 * Filled in two steps: the openid from the QQ login callback, then the nickname from the
	 * profile callback, before it is sent to the controller.
	 */
	public PQQLoginInfo qqLoginInfo = new PQQLoginInfo();
	/**
	 * Set from the QQ profile response and cleared again in onResume.
	 */
	public NewUser newUser = null;
	private View tencentLogin;

	/**
	 * Changed only in loginSubmit, which sets legcAccount.
	 */
	private LoginType loginType = LoginType.blank;
	/** Lenovo ID login **/
	private View vLenovoIdLogin;
	private String strNullUsername;
	private String strNullPassword;
	private String strWrongUsername;
	private String strLoginFail;

	/** MGC account login **/
	private EditText vUsername;
	private EditText vPassword;
	private Button vSubmit;
	private View vToRegisterPage;

	private WeiboAuth weiboAuth;
	/**
	 * On success the SDK bundle is parsed into uid and token and sent on through loginWithWeibo.
	 * Cancel and error only show a toast.
	 */
	private WeiboAuthListener weiboAuthListener = new WeiboAuthListener() {
		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
			PWeiBoLoginInfo info = new PWeiBoLoginInfo();
			info.setUid(token.getUid());
			info.setAccessToken(token.getToken());
			showWaitingDialog();
			loginWithWeibo(info);
		}

		@Override
		public void onCancel() {
			Util.toastMessage(LoginActivity.this, "已取消！");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Util.toastMessage(LoginActivity.this, "出错了！");
		}
	};

	private LoginController loginController;
	private EventManager eventManager;
	private LoginManager loginManager;
	private MsgDialog alertDialog;
	private WaitingDialog waitingDialog;
	private LenovoIdLoginDialog lenovoIdLoginDialog;
	private DefaultMgcAsyncHttpClient asyncHttpClient;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// mgc 账号登录
			case R.id.login_submit:
				loginSubmit();
				// Each login button also records an analytics event and sets the chat-login flag
				// to "false".
				MobclickAgent.onEvent(LoginActivity.this, "user_login");
				MgcApplication.getInstance().setChatLogin("false");
				break;
			// qq 账号登录
			case R.id.tencent:
				// The Tencent instance is recreated on every QQ click, before onClickQQLogin uses
				// it.
				mQQAppid = "YOUR_QQ_APP_ID";
				mTencent = Tencent.createInstance(mQQAppid, getApplicationContext());
				onClickQQLogin();
				MobclickAgent.onEvent(LoginActivity.this, "login_qq");
				MgcApplication.getInstance().setChatLogin("false");
				break;
			// 联想 ID 登录
			case R.id.lenovoid_login:
				lenovoidLogin();
				MobclickAgent.onEvent(LoginActivity.this, "lenovoId_login");
				MgcApplication.getInstance().setChatLogin("false");
				break;
			case R.id.login_register:
				if (checkQQNum() && checkPassword()) {
					String name = vUsername.getText().toString();
					// Registration reuses the login fields, and the username is passed as both the
					// first and third argument.
					loginController.register(name, vPassword.getText().toString(), name);
					showWaitingDialog();
				}
				break;
			case R.id.weibo_login:
				weiboAuth.anthorize(weiboAuthListener);
				break;
			}
		}
	};
	/**
	 * Runs when the user confirms the lenovoId dialog; it makes the same controller call as when
	 * no name is stored.
	 */
	private LenovoIdLoginDialog.DialogListener dialogListener = new LenovoIdLoginDialog.DialogListener() {
		@Override
		public void onConform() {
			showWaitingDialog();
			loginController.lenovoIdLogin();
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mgc_activity_login);
		asyncHttpClient = new DefaultMgcAsyncHttpClient();
		asyncHttpClient.setContext(this);
		eventManager = new EventManager(this);
		// Pairs with unregister in onDestroy; the @Subscribe handlers only receive events while
		// the activity is registered.
		eventManager.register(this);
		loginController = new LoginController(this);
		loginController.setEventManager(eventManager);
		loginManager = new LoginManager(this);
		// Tracked by AppManager and removed again in onDestroy.
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears any QQ profile left from an earlier attempt each time the screen returns.
		newUser = null;
	}

	private void initView() {
		vUsername = (EditText) findViewByResId(R.id.login_qq_input);
		vPassword = (EditText) findViewByResId(R.id.login_password);
		vSubmit = (Button) findViewByResId(R.id.login_submit);
		tencentLogin = findViewByResId(R.id.tencent);
		vLenovoIdLogin = findViewByResId(R.id.lenovoid_login);
		vToRegisterPage = findViewByResId(R.id.login_register);
		strLoginFail = getString(R.string.login_fail);
		strWrongUsername = getString(R.string.login_wrong_username);
		strNullUsername = getString(R.string.login_null_username);
		strNullPassword = getString(R.string.login_null_password);
		initView2();
	}

	@Override
	public void onDestroy() {
		AppManager.getAppManager().finishActivity(this);
		if (eventManager != null) {
			eventManager.unregister(this);
		}
		super.onDestroy();
	}

	private void initView2() {
		//mgc登录信息
		TLoginInfo mgcLoginInfo = loginController.getLoginInfo();
		// Only an account of type "mgc" prefills the fields; other stored logins leave them empty.
		if (mgcLoginInfo != null && "mgc".equals(mgcLoginInfo.getAccountType())) {
			vUsername.setText(mgcLoginInfo.getUsername());
			vPassword.setText(mgcLoginInfo.getPassword());
		}

		// Each dialog is created once and reused on later calls.
		if (lenovoIdLoginDialog == null) {
			lenovoIdLoginDialog = new LenovoIdLoginDialog(this);
			lenovoIdLoginDialog.setListener(dialogListener);
		}

		if (alertDialog == null) {
			alertDialog = new MsgDialog(this);
		}

		// The Weibo and QQ buttons get the same listener further down; onClick dispatches on the
		// view id.
		vSubmit.setOnClickListener(onClickListener);		
		vLenovoIdLogin.setOnClickListener(onClickListener);
		vToRegisterPage.setOnClickListener(onClickListener);

		/** weibo login **/
		weiboAuth = new WeiboAuth(this, new WeiboAuth.AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read," +
						"direct_messages_write," +
						"friendships_groups_read," +
						"friendships_groups_write," +
				        "statuses_to_me_read," +
						"follow_app_official_microblog," + "invitation_write"));
		findViewByResId(R.id.weibo_login).setOnClickListener(onClickListener);

		tencentLogin.setOnClickListener(onClickListener);
	}

	/** login by  QQ    **/
	private void onClickQQLogin() {
		// With no valid session, it logs in and fetches the profile in the callback. With a valid
		// session, it logs out first and then calls updateUserInfo.
		if (!mTencent.isSessionValid()) {
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					// If openid is missing it is skipped, and the profile is still requested.
					if (values.has("openid")) {
						try {
							String openIdString = values.getString("openid");
							qqLoginInfo.setOpenId(openIdString);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					updateUserInfo();
				}
			};
			showWaitingDialog();
			// The error and cancel paths of BaseUiListener close the waiting dialog shown above.
			mTencent.login(this, "all", listener);
		} else {
			mTencent.logout(this);
			updateUserInfo();
		}
	}

	/**
	 * 当自定义的监听器实现IUiListener接口后，必须要实现接口的三个方法， onComplete (数据获取OK)， onError (出错)，onCancel
	 * (操作取消)
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			// Casts the response to JSONObject and passes it to doComplete, which subclasses
			// override; the base version does nothing.
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			dismissWaitingDialog();
			Util.toastMessage(LoginActivity.this, "出错了！");
			Util.dismissDialog();
		}

		@Override
		public void onCancel() {
			dismissWaitingDialog();
			Util.toastMessage(LoginActivity.this, "已取消！");
			Util.dismissDialog();
		}
	}

	private void updateUserInfo() {
		// Does nothing unless a Tencent instance exists and its session is valid.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
					// On error only the waiting dialog is closed; no message is shown.
					dismissWaitingDialog();
				}

				@Override
				public void onComplete(final Object response) {
					String nickName = "";
					int sex = -1;
					newUser = new NewUser();
					String avatarUrl = "";
					JSONObject json = (JSONObject) response;
					try {
						if (json.has("nickname")) {
							nickName = json.getString("nickname");
						}
						if (json.has("gender")) {
							String sexString = json.getString("gender");
							// "男" maps to 1 and "女" to 2. Any other value, or no gender field,
							// leaves -1.
							if ("男".equals(sexString)) {
								sex = 1;
							} else if ("女".equals(sexString)) {
								sex = 2;
							}
						}
						if (json.has("figureurl_qq_2")) {
							avatarUrl = json.getString("figureurl_qq_2");
						}
						newUser.setNickName(nickName);
						newUser.setSex(sex);
						newUser.setAvatarUrl(avatarUrl);
						newUser.setLoginStatus(1);

					} catch (JSONException e) {
					}
					// nickName starts as "", so a response without a nickname still goes on to the
					// controller with an empty name. A JSONException part-way through also still
					// reaches this point.
					if (nickName != null) {
						qqLoginInfo.setNickName(nickName);
					} else {
						return;
					}
					if (qqLoginInfo != null) {
						loginController.loginQQ(qqLoginInfo);
					}
				}

				@Override
				public void onCancel() {
				}
			};
			// The profile request uses the token of the current Tencent session.
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}

	private void lenovoidLogin() {
		// With no stored name the controller login starts at once. Otherwise the dialog shows the
		// name next to the username field and waits for confirmation through dialogListener.
		String userName = PsAuthenServiceL.getUserName(this);
		if (userName == null) {
			showWaitingDialog();
			loginController.lenovoIdLogin();
		} else {
			lenovoIdLoginDialog.show(userName, vUsername);
		}
	}

	@Subscribe
	public void onLoginEvent(LoginEvent event) {
		dismissWaitingDialog();
		LogHelper.d("on login event " + event.isSuccess() + " " + event.getInfo());
		if (event.isSuccess()) {
			// Only account login stores the user id, taken from the stored login.
			MgcApplication.getInstance().setUserId(event.getLoginInfo().getUserId() + "");
			startMainActivity(event.getLoginInfo());
		} else {
			alertDialog.showAsDropDown(strLoginFail, vUsername, 0, 0);
		}
	}

	@Subscribe
	public void onLenovoIdLoginEvent(LenovoIdLoginEvent event) {
		dismissWaitingDialog();
		LogHelper.d("on lenovoId login event " + event.isSuccess() + " " + event.getInfo());
		if (event.isSuccess()) {
			startMainActivity(event.getLoginInfo());
		} else {
			alertDialog.showAsDropDown(strLoginFail, vUsername, 0, 0);
		}
	}

	@Subscribe
	public void onQQLoginEvent(QQLoginEvent event) {
		dismissWaitingDialog();
		LogHelper.d("on QQ login event " + event.isSuccess() + " " + event.getInfo());
		if (event.isSuccess()) {
			startMainActivity(event.getLoginInfo());
		} else {
			alertDialog.showAsDropDown(strLoginFail, vUsername, 0, 0);
		}
	}

	@Subscribe
	public void onWeiBoLoginEvent(WeiBoLoginEvent event) {
		dismissWaitingDialog();
		LogHelper.d("on WeiBo login event " + event.isSuccess() + " " + event.getInfo());
		if (event.isSuccess()) {
			startMainActivity(event.getLoginInfo());
		} else {
			alertDialog.showAsDropDown(strLoginFail, vUsername, 0, 0);
		}
	}

	private void startMainActivity(TLoginInfo tLoginInfo) {
		// Called with true before the next screen opens, where the loading screen passes false.
		AppConfig.isSessionInvalid(this, true);
		Map<String, String> params = new HashMap<String, String>();
		int versionCode=getMgcApplication().getPackageInfo().versionCode;
		params.put("legcVersionCode", versionCode + "");
		String sessionIdStr = tLoginInfo.getSessionId();
		params.put("mSessionId", sessionIdStr);
		params.put(ConstantUtils.GROUP_ID_KEY, ConstantUtils.GROUPID + "");
		// No response listener is set on this client, so nothing is recorded when the join
		// succeeds, unlike the loading screen's shared-preferences flag.
		asyncHttpClient.get(joinGroupUrl, params, false);
		try {
			// Pauses the calling thread for 500 ms after sending the request.
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}

		// Comparing from the literal keeps a null password from throwing. "000000" leads to the
		// password-setting screen and leaves this activity open beneath it.
		if ("000000".equals(tLoginInfo.getPassword())) {
			Intent rePswdIntent = new Intent(this, LoginPwdSettingActivity.class);
			startActivity(rePswdIntent);
		} else {
			UIHelper.startMainActivity(this);
			finish();
		}
	}

	@Subscribe
	public void onRequestFailEvent(RequestFailEvent event) {
		// Shows the event's own message rather than the generic failure text.
		dismissWaitingDialog();
		alertDialog.showAsDropDown(event.getMessage(), vUsername, 0, 0);
	}

	@Subscribe
	public void onRegisterEvent(RegisterEvent event) {
		dismissWaitingDialog();
		if (event.isSuccess()) {
			// A successful registration goes on, logged in, as a login does.
			startMainActivity(loginController.getLoginInfo());
		} else {
			alertDialog.showAsDropDown(event.getInfo(), vUsername, 0, 0);
		}
	}

	private void loginSubmit() {

		// || short-circuits, so an empty name skips checkPassword and leaves the password field's
		// error as it was.
		if (!checkQQNum() || !checkPassword()) {
			return;
		}
		String userName = vUsername.getText().toString();
		String password = vPassword.getText().toString();
		loginController.loginSubmit(userName, password);
		loginType = LoginType.legcAccount;
		showWaitingDialog();

	}


	private boolean checkPassword() {
		boolean passwordValid = false;
		String password = vPassword.getText().toString();
		// getText().toString() returns a string, so the real test is whether it is blank after
		// trimming; spaces alone count as empty.
		if (password == null || password.trim().equals("")) {
			vPassword.setError(strNullPassword);
		} else {
			passwordValid = true;
			vPassword.setError(null);
		}
		return passwordValid;
	}

	private boolean checkQQNum() {
		boolean qqValid = false;
		String qq = vUsername.getText().toString();
		// Uses StringUtils.isEmpty, where checkPassword uses a trimmed comparison.
		if (StringUtils.isEmpty(qq)) {
			vUsername.setError(strNullUsername);
		} else {
			qqValid = true;
			vUsername.setError(null);
		}
		return qqValid;
	}

	public void showWaitingDialog() {
		// Created on first use and reused after that, always anchored under the username field.
		if (waitingDialog == null) {
			waitingDialog = new WaitingDialog(this);
		}
		waitingDialog.showAsDropDown(vUsername, 0, 0);
	}

	private void dismissWaitingDialog() {
		// Does nothing if no waiting dialog has been created yet.
		if (waitingDialog != null) {
			waitingDialog.dismiss();
		}
	}

	private enum LoginType {
		blank, legcAccount, lenovoId, qq, weibo
	}

	/**
	 * Hands the uid and token to the controller; the result comes back as a WeiBoLoginEvent.
	 */
	public void loginWithWeibo(PWeiBoLoginInfo weiboLoginInfo) {
		loginController.loginWeiBo(weiboLoginInfo);
	}
}
