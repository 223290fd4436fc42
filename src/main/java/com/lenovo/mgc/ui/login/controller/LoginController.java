/*
 * Runs the account flows: password login, registration, the PsAuthenServiceL token login and the
 * two social logins. Each sends JSON through the inherited doPost or doSubmit and reports its
 * outcome as events through post(). Responses arrive at onReponseOk, which dispatches by URL to a
 * handler. The handler reads the first item of the data list, writes a new TLoginInfo row through
 * LoginManager on success, and posts a success, failure or RequestFailEvent. The username and
 * password fields are set when a request starts and read by saveData when its response arrives, so
 * a second request started before the first response overwrites them.
 */
package com.lenovo.mgc.ui.login.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.login.PLenovoIdLoginInfo;
import com.lenovo.legc.protocolv3.login.PLoginInfo;
import com.lenovo.legc.protocolv3.login.PLoginResult;
import com.lenovo.legc.protocolv3.login.PQQLoginInfo;
import com.lenovo.legc.protocolv3.login.PRegisterInfo;
import com.lenovo.legc.protocolv3.login.PRegisterResult;
import com.lenovo.legc.protocolv3.login.PWeiBoLoginInfo;
import com.lenovo.legc.protocolv3.resource.PAppInfo;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.mgc.base.http.ListCacheManager;
import com.lenovo.mgc.db.manager.LoginManager;
import com.lenovo.mgc.db.table.TLoginInfo;
import com.lenovo.mgc.framework.controller.HandleResposeHttpController;
import com.lenovo.mgc.framework.controller.event.RequestFailEvent;
import com.lenovo.mgc.ui.login.event.LenovoIdLoginEvent;
import com.lenovo.mgc.ui.login.event.LoginEvent;
import com.lenovo.mgc.ui.login.event.QQLoginEvent;
import com.lenovo.mgc.ui.login.event.RegisterEvent;
import com.lenovo.mgc.ui.login.event.WeiBoLoginEvent;
import com.lenovo.mgc.utils.AESCodec;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.MD5Util;
import com.lenovo.mgc.utils.PackageInfoUtils;
import com.lenovonc.mgc.R;

import java.util.List;

public class LoginController extends HandleResposeHttpController {
	private LoginManager loginManager;
	private Gson gson = new Gson();
	/**
	 * Set by loginSubmit and register, or replaced with the server's user name by the token and
	 * social handlers; saveData copies it and password into the stored row.
	 */
	private String username;
	private String password;

	private String strLoginFail;
	private String strRegisterFail;
	private String strServerException;

	/**
	 * Loaded from resources in init and passed as the second argument of
	 * PsAuthenServiceL.getStData.
	 */
	private String lenovoIdRid;

	public LoginController() {
	}

	public LoginController(Context context) {
		super(context);
		init();
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		init();
	}

	/**
	 * Needs the superclass context to be set. It is called from both the Context constructor and
	 * setContext, so either path loads the manager and messages; the no-argument constructor
	 * leaves them null until setContext runs.
	 */
	private void init() {
		loginManager = new LoginManager(context);
		strLoginFail = getStringMsg(R.string.login_fail);
		strRegisterFail = getStringMsg(R.string.register_fail);
		strServerException = getStringMsg(R.string.errmsg_server_exception);

		lenovoIdRid = getStringMsg(R.string.lenovo_id_rid);
	}

	public TLoginInfo getLoginInfo() {
		return loginManager.getLoginInfo();
	}

	public void loginSubmit(String username, String password) {
		// The trimmed name is kept in this.username for saving, while the request uses the
		// stripped one. A trimmed name with the seven-character prefix followed by Bob is sent as
		// bob, because the whole name is lowercased, but it is saved with its prefix and original
		// case.
		username = username.trim();
		this.username = username;
		this.password = password;
		// 去掉 "lenovo\" 或 "lenovo/" 域前缀
		if (username.toLowerCase().startsWith("lenovo\\")
				|| username.toLowerCase().startsWith("lenovo/")) {
			username = username.toLowerCase().substring(7);
		}
		PLoginInfo info = new PLoginInfo();
		try {

			String uncryptedPwdText = password;
			String cryptedPwdText = AESCodec.encrypt(uncryptedPwdText,
					"AES_KEY_PLACEHOLDER");
			info.setUsername(username);
			info.setPassword(cryptedPwdText);
			doPost(0, "/legc3/login/loginWithItcode", null, gson.toJson(info));
		} catch (Exception e) {
			// If encryption or doPost throws, a RequestFailEvent with code 7 and a fixed message
			// is posted instead of propagating.
			RequestFailEvent event = new RequestFailEvent("/legc3/login/loginWithItcode", 0,
					7,
					"错误的密码");
			post(event);
		}
	}

	/**
	 * Marks the stored row with status 2 (saveData writes 1) and clears all list caches; no
	 * request is sent, and a missing row only skips the update.
	 */
	public void logout() {
		TLoginInfo info = loginManager.getLoginInfo();
		if (info != null) {
			info.setStatus(2);
			loginManager.updateLoginInfo(info);
		}

		ListCacheManager.getInstance(context).clearAllCache();
	}

	public void register(String username, String password, String nickname) {
		this.username = username;
		this.password = password;
		PRegisterInfo info = new PRegisterInfo();
		info.setUsername(username);
		// Registration sends an MD5 hash, unlike loginSubmit's AES ciphertext, while the plain
		// password stays in this.password for saveData.
		info.setPassword(MD5Util.getStringMD5(password));
		info.setNickname(nickname);
		String umentChannelCode = PackageInfoUtils.getUmentChannelCode(context);
		info.setChannelCode(umentChannelCode);
		// A failed version lookup is only printed, so the request still goes out without a version
		// code.
		try {
			PAppInfo appInfo = PackageInfoUtils.getAppInfo(context, context.getPackageName());
			int versionCode = appInfo.getVersionCode();
			info.setVersionCode(versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		doSubmit(0, "/legc3/login/accountRegister",null,null,
				new String[] { gson.toJson(info) },null,null);
	}

	/**
	 * Gets a token from PsAuthenServiceL and sends it to loginWithLenovoId with tag 2. A known
	 * user name is passed to the SDK; otherwise the auto one-key options are turned off in the
	 * bundle.
	 */
	public void lenovoIdLogin() {
		Bundle bundle = new Bundle();
		String username = PsAuthenServiceL.getUserName(context);
		if (username != null) {
			bundle.putString("username", username);
		} else {
			bundle.putBoolean("auto_onekey_login", false);
			bundle.putLong("auto_onekey_login_time_out", 0);
			bundle.putBoolean("auto_onekey_login_handle_by_self", false);
		}
		PsAuthenServiceL.getStData(context, lenovoIdRid,
				new PsAuthenServiceL.OnAuthenListener() {
					@Override
					public void onFinished(boolean isSuccess,
							final String data) {
						if (isSuccess) {
							// 以USS开头的返回值按失败处理
							if (data.startsWith("USS")) {
								post(new LenovoIdLoginEvent(false, data, null));
							} else {
								// The request is sent from a Handler bound to the main looper, so
								// doPost runs on the main thread whichever thread calls
								// onFinished.
								Handler handler = new Handler(
										context.getMainLooper()) {
									@Override
									public void handleMessage(Message msg) {
										PLenovoIdLoginInfo info = new PLenovoIdLoginInfo();
										info.setToken(data);
										doPost(2, "/legc3/login/loginWithLenovoId",null,
												gson.toJson(info));
									};
								};
								handler.sendMessage(handler.obtainMessage());
							}
						} else if (!"cancel".equals(data)) {
							post(new LenovoIdLoginEvent(false, data, null));
						}
					}
				}, false, bundle);
	}

	/**
	 * A null info sends nothing and posts no event; the same holds in loginWeiBo.
	 */
	public void loginQQ(PQQLoginInfo qqLoginInfo) {
		if (qqLoginInfo != null) {
			doSubmit(0, "/legc3/login/loginWithQQ",null,null,
					new String[] { gson.toJson(qqLoginInfo) },null,null);
		}
	}

	public void loginWeiBo(PWeiBoLoginInfo weiboLoginInfo) {
		if (weiboLoginInfo != null) {
			doSubmit(0, "/legc3/login/loginWithWeibo",null,null,
					new String[] { gson.toJson(weiboLoginInfo) },null,null);
		}
	}

	@Override
	public void onReponseOk(final String url, final long tag,
			PDataResponse responseData) {
		// Routing is by URL only, and a URL that matches none of these branches is ignored.
		if ("/legc3/login/login".equals(url)
				|| "/legc3/login/loginWithItcode".equals(url)) {// 登录
			handleLoginResponse(url, tag, responseData);
		} else if ("/legc3/login/accountRegister".equals(url)) {
			handleRegisterResponse(url, tag, responseData);
		} else if ("/legc3/login/loginWithLenovoId".equals(url)) {
			handleLenovoIdLoginResponse(url, tag, responseData);
		} else if("/legc3/login/loginWithQQ".equals(url)){
			handleQQLoginResponse(url,tag, responseData);
		} else if("/legc3/login/loginWithWeibo".equals(url)){
			handWeiBoLoginResponse(url,tag, responseData);
		}
	}

	/**
	 * 登录结果
	 * 
	 * @param url
	 * @param tag
	 * @param responseData
	 */
	private void handleLoginResponse(String url, long tag, PDataResponse responseData) {
		List<IData> datas = responseData.getData();
		// Only the first item is read. An empty list, or a first item that is not a PLoginResult,
		// becomes a RequestFailEvent with code 3 and the server-exception message.
		if (!datas.isEmpty()) {
			IData data = datas.get(0);
			if (data instanceof PLoginResult) {
				if (((PLoginResult) data).isSuccess()) {
					// saveData uses the username and password stored by loginSubmit, so the row
					// keeps the prefixed, original-case name and the unencrypted password.
					TLoginInfo tLoginInfo = saveData((PLoginResult) data,"mgc");
					post(new LoginEvent(true, "", tLoginInfo));
				} else {
					post(new LoginEvent(false, strLoginFail, null));
				}
			} else {
				post(new RequestFailEvent(url, tag,
						3,
						strServerException));
				LogHelper.d("LoginController::handleLoginResponse unmacth type ["
						+ data.getClass().getSimpleName() + "]");
			}
		} else {
			post(new RequestFailEvent(url, tag,
					3, strServerException));
			LogHelper.d("LoginController::handleLoginResponse null data list");
		}
	}

	/**
	 * 注册结果
	 * 
	 * @param url
	 * @param tag
	 * @param responseData
	 */
	private void handleRegisterResponse(String url, long tag,
			PDataResponse responseData) {
		List<IData> datas = responseData.getData();
		if (!datas.isEmpty()) {
			IData data = datas.get(0);
			if (data instanceof PRegisterResult) {
				if (((PRegisterResult) data).isSuccess()) {
					// The saved row uses the values stored by register: the unhashed password and
					// the name as passed in, with no trimming.
					saveData((PRegisterResult) data);
					post(new RegisterEvent(true, ""));
				} else {
					post(new RegisterEvent(false, strRegisterFail));
				}
			} else {
				post(new RequestFailEvent(url, tag,
						3,
						strServerException));
				LogHelper
						.d("LoginController::handleRegisterResponse unmacth type ["
								+ data.getClass().getSimpleName() + "]");
			}
		} else {
			post(new RequestFailEvent(url, tag,
					3, strServerException));
			LogHelper
					.d("LoginController::handleRegisterResponse null data list");
		}
	}

	/**
	 * 联想一站式登录结果
	 * 
	 * @param url
	 * @param tag
	 * @param responseData
	 */
	private void handleLenovoIdLoginResponse(String url, long tag,
			PDataResponse responseData) {
		List<IData> datas = responseData.getData();
		if (!datas.isEmpty()) {
			IData data = datas.get(0);
			if (data instanceof PLoginResult) {
				if (((PLoginResult) data).isSuccess()) {
					// Token logins have no local password, so the server's user name is stored and
					// password is cleared before saveData copies them.
					username = ((PLoginResult) data).getUser().getUserName();
					password = "";
					TLoginInfo loginInfo = saveData((PLoginResult) data,"lenovoId");
					post(new LenovoIdLoginEvent(true, "", loginInfo));
				} else {
					post(new LenovoIdLoginEvent(false, strLoginFail, null));
				}
			} else {
				post(new RequestFailEvent(url, tag,
						3,
						strServerException));
				LogHelper
						.d("LoginController::handleLenovoIdLoginResponse unmacth type ["
								+ data.getClass().getSimpleName() + "]");
			}
		} else {
			post(new RequestFailEvent(url, tag,
					3, strServerException));
			LogHelper
					.d("LoginController::handleLenovoIdLoginResponse null data list");
		}
	}

	private void handWeiBoLoginResponse(String url, long tag,
			PDataResponse responseData) {
		// Only responses with tag 0, the tag loginWeiBo uses, are handled; any other tag posts no
		// event.
		if(tag == 0){
		List<IData> datas = responseData.getData();
		if(!datas.isEmpty()){
			IData data = datas.get(0);
			if(data instanceof PLoginResult){
				if (((PLoginResult) data).isSuccess()) {
					username = ((PLoginResult) data).getUser().getUserName();
					password = "";
					TLoginInfo loginInfo = saveData((PLoginResult) data,"weibo");
					post(new WeiBoLoginEvent(true, "", loginInfo));
				} else {
					post(new WeiBoLoginEvent(false, strLoginFail, null));
				}
			}else {
				post(new RequestFailEvent(url, tag,
						3,
						strServerException));
				LogHelper
						.d("LoginController::handleWeiBoLoginResponse unmacth type ["
								+ data.getClass().getSimpleName() + "]");
			}
		}else {
			post(new RequestFailEvent(url, tag,
					3, strServerException));
			LogHelper
					.d("LoginController::handleWeiBoLoginResponse null data list");
		}
		}
		
	}
	
	private void handleQQLoginResponse(String url, long tag,
			PDataResponse responseData) {
		// Same tag-0 filter as the Weibo handler, matching the tag loginQQ sends.
		if(tag == 0){
			List<IData> datas = responseData.getData();
			if(!datas.isEmpty()){
				IData data = datas.get(0);
				if(data instanceof PLoginResult){
					if (((PLoginResult) data).isSuccess()) {
						username = ((PLoginResult) data).getUser().getUserName();
						password = "";
						TLoginInfo loginInfo = saveData((PLoginResult) data,"qq");
						post(new QQLoginEvent(true, "", loginInfo));
					} else {
						post(new QQLoginEvent(false, strLoginFail, null));
					}
				}else {
					post(new RequestFailEvent(url, tag,
							3,
							strServerException));
					LogHelper
							.d("LoginController::handleQQLoginResponse unmacth type ["
									+ data.getClass().getSimpleName() + "]");
				}
			}else {
				post(new RequestFailEvent(url, tag,
						3, strServerException));
				LogHelper
						.d("LoginController::handleQQLoginResponse null data list");
			}
		}
		
	}
	/**
	 * 保存登录结果
	 * 
	 * @param loginResult
	 */
	private TLoginInfo saveData(PLoginResult loginResult,String loginType) {
		// Builds a new row rather than editing the stored one, and sets status 1. The user and its
		// avatar must be non-null or this throws. upItcodeFlag falls back to "0" when the server
		// omits it.
		String sessionId = loginResult.getSessionId();
		PUser user = loginResult.getUser();
		TLoginInfo info = new TLoginInfo();
		boolean newUser = loginResult.isNewUser();
		info.setIsNew(newUser);
		info.setSessionId(sessionId);
		info.setUsername(username);
		info.setPassword(password);
		info.setStatus(1);
		info.setAvatarFilename(user.getAvatar()
				.getFileName());
		info.setLevel(user.getLevel());
		info.setNickname(user.getNickname());
		info.setUserId(user.getUserId());
		info.setAccountType(loginType);
		info.setUpMessage(loginResult.getUpMessage());
		info.setUpItcodeFlag(loginResult.getUpItcodeFlag() != null ?loginResult.getUpItcodeFlag():"0");
		info.setHasEasemob(loginResult.getHasEasemob());
		info.setSalt(loginResult.getSalt());
		loginManager.updateLoginInfo(info);
		return info;
	}

	/**
	 * 保存注册结果
	 * 
	 * @param registerResult
	 */
	private void saveData(PRegisterResult registerResult) {
		// Like the login version, but it never sets isNew, account type, message, flag, easemob or
		// salt on the new row, and it returns nothing.
		String sessionId = registerResult.getSessionId();
		PUser user = registerResult.getUser();

		TLoginInfo info = new TLoginInfo();
		info.setSessionId(sessionId);
		info.setUsername(username);
		info.setPassword(password);
		info.setStatus(1);
		info.setAvatarFilename(user.getAvatar()
				.getFileName());
		info.setLevel(user.getLevel());
		info.setNickname(user.getNickname());
		info.setUserId(user.getUserId());
		loginManager.updateLoginInfo(info);
	}

}
