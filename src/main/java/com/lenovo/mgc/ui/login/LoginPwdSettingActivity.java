/*
 * Lets a logged-in user set a new password. onClick runs check(), which validates the two fields
 * and shows a prompt that hides itself one second later. It then sends the MD5 hash of the new
 * password with the stored session id as a GET request. The HTTP client calls back into onSuccess
 * or onFailure. A PLoginResult as the first item stores the new session id and the typed password
 * in the login table, closes all activities and opens the main screen. isSuccess stays true while
 * a request is pending, so check() refuses further submits until a callback clears it.
 */
package com.lenovo.mgc.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.login.PLoginResult;
import com.lenovo.mgc.AppManager;
import com.lenovo.mgc.base.app.BaseFragmentActivity;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.db.manager.LoginManager;
import com.lenovo.mgc.db.table.TLoginInfo;
import com.lenovo.mgc.dialog.WaitingDialog;
import com.lenovo.mgc.utils.MD5Util;
import com.lenovo.mgc.utils.StringUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置新密码 界面
 * 
 */
public class LoginPwdSettingActivity extends BaseFragmentActivity implements
		View.OnClickListener, DefaultMgcAsyncHttpClient.ResponseListener {

	/** 新密码 */
	private EditText newPassword;

	/** 确认 新密码 */
	private EditText confirmNewPassword;

	/** 提示信息 */
	private LinearLayout promptMsgLayout;

	/** 提示信息 */
	private TextView promptMsg;

	/** 完成 */
	private Button finish;

	/** 异步请求 */
	private DefaultMgcAsyncHttpClient asyncHttpClient;

	/** 登录信息 */
	private TLoginInfo loginInfo;

	/** 登录表操作 */
	private LoginManager loginMapper;

	private String url = "/hunter/profile/savepwd";

	/** 提示框 */
	private WaitingDialog waitingDialog;

	/**
	 * Filled by check() from the first field and read again in onSuccess, so it must still hold
	 * the submitted value when the response arrives.
	 */
	private String newPwd = "";

	/** 是否正在处理数据 */
	private boolean isSuccess = false;

	private Handler handler = new Handler();
	/**
	 * Hides the prompt. promptMsg posts it with a one-second delay, and onDestroy removes it so it
	 * does not touch views after the activity is gone.
	 */
	private Runnable removeMsgRun = new Runnable() {

		@Override
		public void run() {
			promptMsgLayout.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_pwd_setting);
		loginMapper = new LoginManager(this);
		loginInfo = loginMapper.getLoginInfo();
		waitingDialog = new WaitingDialog(this);

		newPassword = (EditText) findViewByResId(R.id.new_password_et);
		confirmNewPassword = (EditText) findViewByResId(R.id.confirm_new_password_et);
		promptMsgLayout = (LinearLayout) findViewByResId(R.id.prompt_msg_layout);
		promptMsg = (TextView) findViewByResId(R.id.prompt_msg);

		finish = (Button) findViewByResId(R.id.finish);
		finish.setOnClickListener(this);
		asyncHttpClient = new DefaultMgcAsyncHttpClient(this, this);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(removeMsgRun);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// check() returns false while a request is pending, so repeated taps send only one
		// request.
		if (check()) {
			isSuccess = true;
			waitingDialog.showAsFullScreen(this);
			Map<String, String> params = new HashMap<String, String>();
			// Only the hash goes to the server; the plain text stays in newPwd for onSuccess to
			// store.
			params.put("newpwd", MD5Util.getStringMD5(newPwd));
			params.put("mSessionId", loginInfo.getSessionId());
			asyncHttpClient.get(url, params, false);
		}
	}

	private boolean check() {
		boolean flag = false;
		newPwd = newPassword.getText().toString();
		if (StringUtils.isEmpty(newPwd)) {
			promptMsg(R.string.new_pwd_is_null);
		} else {
			if ("000000".equals(newPwd)) {// 密码不能为初始密码000000
				promptMsg(R.string.no_init_password);
				return flag;
			}

			String confirmPwd = confirmNewPassword.getText().toString();
			if (StringUtils.isEmpty(confirmPwd)) {
				promptMsg(R.string.confirm_new_pwd_is_null);
			} else if (!newPwd.equals(confirmPwd)) {// 密码不一致
				promptMsg(R.string.entered_passwords_differ);
			} else {// 密码框匹配成功
				// A matching pair is still rejected while isSuccess is true, and in that case no
				// prompt is shown.
				if (!isSuccess) {
					promptMsgLayout.setVisibility(View.INVISIBLE);
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * 提示信息
	 * 
	 * @param strResourseId
	 */
	private void promptMsg(int strResourseId) {
		promptMsgLayout.setVisibility(View.VISIBLE);
		promptMsg.setText(strResourseId);
		// removeMsgRun hides the layout again 1000 ms after each message.
		handler.postDelayed(removeMsgRun, 1000);
	}

	@Override
	public void onSuccess(int statusCode, PDataResponse responseData, String url,
			DefaultMgcAsyncHttpClient.RequestMode requestMode) {
		// Only the first item is checked; a null or empty list, or a first item of another type,
		// falls through to the error toast below.
		List<IData> idatas = responseData.getData();
		if (idatas != null && idatas.size() > 0) {
			IData data = idatas.get(0);
			if (data instanceof PLoginResult) {
				PLoginResult result = (PLoginResult) data;
				String sessionId = result.getSessionId();
				loginInfo.setSessionId(sessionId);
				loginInfo.setPassword(newPwd);
				// 修改密码成功，更新db
				loginMapper.updateLoginInfo(loginInfo);
				// 关闭所有界面
				AppManager.getAppManager().finishAllActivity();
				// 进主界面
				UIHelper.startMainActivity(this);
				waitingDialog.dismiss();
				// The flag is cleared on every callback path so the button works again after any
				// response.
				isSuccess = false;
				this.finish();
				return;
			}
		}
		isSuccess = false;
		waitingDialog.dismiss();
		UIHelper.toastMessage(this, R.string.update_password_error);
	}

	@Override
	public void onFailure(int errorCode, MgcException exception, String url) {
		// The toast is skipped when the activity is already finishing, but the dialog and flag are
		// still reset.
		if (!isFinishing()) {
			exception.makeToast(this);
		}
		waitingDialog.dismiss();
		isSuccess = false;
	}
}
