/*
 * Splash screen that fades in a loading image and, 200 ms after the animation ends, routes the
 * user onward. goHome sends the user to login when AppConfig reports the session invalid, or when
 * the stored login is missing, has status 2 or has the password "000000". Otherwise
 * startMainActivity opens the main screen. Before that, if this user's join flag in shared
 * preferences is not yet set, it sends a join-group GET whose success sets the flag. The activity
 * finishes itself on every route.
 */
package com.lenovo.mgc.ui.loading;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.mgc.AppConfig;
import com.lenovo.mgc.base.app.BaseFragmentActivity;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.db.manager.LoginManager;
import com.lenovo.mgc.db.table.TLoginInfo;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.Map;

public class LoadingActivity extends BaseFragmentActivity {

	ImageView imageView;
	private DefaultMgcAsyncHttpClient asyncHttpClient;

	private String joinGroupUrl = "/k9/index/joinGroup";

	/**
	 * Created with the activity on the main thread, so the delayed goHome runs there too.
	 */
	private Handler mHandler = new Handler();
	private LoginManager loginMapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.mgc_activity_loading, null);
		setContentView(view);
		asyncHttpClient = new DefaultMgcAsyncHttpClient();
		asyncHttpClient.setContext(this);
		loginMapper = new LoginManager(this);
		imageView = (ImageView) view.findViewById(R.id.loading_iv);
		imageView.setImageResource(R.drawable.loading);
		Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_01);
		imageView.startAnimation(inAnim);
		// Attached after startAnimation; this is fine because the animation only begins on a later
		// frame, so onAnimationEnd still arrives.
		inAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Waits 200 ms after the fade finishes before deciding where to go.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						goHome();
					}
				}, 200);

			}
		});
	}

	@Override
	protected void onDestroy() {
		// Drops the drawable so the view no longer holds the loading image once the activity is
		// destroyed.
		imageView.setImageDrawable(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void goHome() {
		// false is passed here; the login screen passes true just before it opens the main screen.
		boolean sessionInvalid = AppConfig.isSessionInvalid(this, false);
		if (sessionInvalid) {
			startLoginActivity();
			finish();
		} else {
			TLoginInfo userInfo = loginMapper.getLoginInfo();
			// The null test comes first, so getStatus and getPassword are only called on a stored
			// login; getPassword must not return null, or equals throws.
			if (userInfo == null || userInfo.getStatus()==2 ||userInfo.getPassword().equals("000000")) {
				startLoginActivity();
			} else {
				startMainActivity(userInfo);
			}
			// Finished in both branches so the splash screen does not stay on the back stack.
			finish();				
		}
	}

	private void startLoginActivity() {
		UIHelper.startLoginActivity(this);
	}

	private void startMainActivity(TLoginInfo userInfo) {
		// Joins the group id and user id as strings, so each user gets a separate flag; e.g. group
		// 5 and user 42 give "542".
		String key=String.valueOf(ConstantUtils.GROUPID)+userInfo.getUserId();
		SharedPreferences joinGroupSP=AppConfig.getSharedPreferences(this);
		boolean groupJoine = joinGroupSP.getBoolean(key, false);
		if(!groupJoine){
		    Map<String, String> params = new HashMap<String, String>();
		    int versionCode=getMgcApplication().getPackageInfo().versionCode;
		    params.put("legcVersionCode", versionCode+"");
		    String sessionIdStr = userInfo.getSessionId();
		    params.put("mSessionId", sessionIdStr);
		    params.put(ConstantUtils.GROUP_ID_KEY, ConstantUtils.GROUPID+"");
			// The flag is set once the server has answered the join; a failed join is sent again at
			// the next start.
			asyncHttpClient.setHttpResponseListener(new DefaultMgcAsyncHttpClient.ResponseListener() {
				@Override
				public void onSuccess(int code, PDataResponse dataResponse, String url,
						DefaultMgcAsyncHttpClient.RequestMode requestMode) {
					SharedPreferences.Editor editor=joinGroupSP.edit();
					editor.putBoolean(key, true);
					editor.commit();
				}

				@Override
				public void onFailure(int code, MgcException mgcException, String url) {
				}
			});
			// The main screen is started after the pause below whether or not this request has
			// answered.
			asyncHttpClient.get(joinGroupUrl, params, false);
			try {
				// Pauses 500 ms after issuing the request.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
		// Reached both when the flag was already set and after the join request has been sent.
		UIHelper.startMainActivity(this);
	}
}
