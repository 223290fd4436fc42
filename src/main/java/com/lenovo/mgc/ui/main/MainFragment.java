/*
 * Hosts the main screen: it places a MainTopicFragment in the main layout, wires the header
 * buttons, and keeps three red dots current. The notification dot reads the application-wide
 * notification cache. When the activity is created, rows stored for this user in the database are
 * loaded, and then a network request refreshes them. Its response is processed on a background
 * thread, which stores each of the user's own notifications in both the cache and the database
 * before posting back to redraw the dot. While resumed, push events trigger a friends-request
 * check for the avatar dot and a notification-dot redraw. The discussion dot changes only when
 * getUnreadMsgCountTotal is called from outside.
 */
package com.lenovo.mgc.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv4.home.PHomeMessage;
import com.lenovo.legc.protocolv4.user.PUserSimpleProfile;
import com.lenovo.mgc.MgcApplication;
import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.db.manager.LoginManager;
import com.lenovo.mgc.db.manager.MainFactoryManager;
import com.lenovo.mgc.db.table.TLoginInfo;
import com.lenovo.mgc.db.table.TMainFactoryCache;
import com.lenovo.mgc.framework.controller.push.PushHelper;
import com.lenovo.mgc.framework.controller.push.PushModel;
import com.lenovo.mgc.framework.controller.push.peer.Entrance;
import com.lenovo.mgc.legcdb.LegcDB;
import com.lenovo.mgc.legcdb.ResultListener;
import com.lenovo.mgc.ui.editor3.EditorActivity;
import com.lenovo.mgc.ui.notification.MyNotificationActivity;
import com.lenovo.mgc.ui.groups.SearchGroupsActivity;
import com.lenovo.mgc.ui.versionpublish.VersionPublishActivity;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.Grouphelper;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragment extends BaseFragment implements
		PushHelper.ClientPushListener, DefaultMgcAsyncHttpClient.ResponseListener, View.OnClickListener {

	private int mainResId = R.id.main_layout;

	private MainTopicFragment mainFactoryFragment;

	private String mainFactoryFragmentTag = "mainFactoryFragment";

	private ImageView myAvatar;
	private View myAvatarDot;

	private ImageView editorButton;

	private View myNotificationDot;

	private MgcApplication mgcApplication;

	private LoginManager loginManager;

	private String userId;

	/**
	 * Used as the request path and also compared against the cacheKey in onSuccess, to pick out
	 * this request's response.
	 */
	private String mynotifyAndResourceUrl = "/hunter/index/getMySpecNotifyAndResourceMsg";

	private DefaultMgcAsyncHttpClient asyncHttpClient;

	private MainFactoryManager mainFactoryManager;

	private ImageView myNotificationIv;

	private View discussionDot;
	private ImageView discussionIv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mgc_fragment_main, null);

		discussionDot = (View) findViewById(view, R.id.discussion_dot);
		discussionIv= (ImageView) findViewById(view, R.id.discussion_iv);
		myNotificationIv = (ImageView) findViewById(view, R.id.my_notification_iv);
		myNotificationDot = findViewById(view, R.id.my_notification_dot);
		editorButton = (ImageView) findViewById(view, R.id.editor_button);
		myAvatar = (ImageView) findViewById(view, R.id.my_avatar);
		myAvatarDot = findViewById(view, R.id.my_avatar_dot);

		myAvatar.setOnClickListener(this);
		editorButton.setOnClickListener(this);
		myNotificationIv.setOnClickListener(this);
		discussionIv.setOnClickListener(this);
		findViewById(view, R.id.iv_search).setOnClickListener(this);
		findViewById(view, R.id.download_iv).setOnClickListener(this);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The fragment is unregistered under the same class-name key used in onResume, so pushes
		// reach it only between onResume and onPause.
		PushHelper.getInstance(getMgcApplication()).removeListener(
				MainFragment.class.getName());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The topic fragment is reused if this instance already created one; replace then swaps it
		// into the main layout under the fixed tag.
		if (mainFactoryFragment == null) {
			mainFactoryFragment = new MainTopicFragment();
		}

		// commitAllowingStateLoss lets the transaction run even after state has been saved,
		// accepting that the change may be lost on restore.
		getFragmentManager()
				.beginTransaction()
				.replace(mainResId, mainFactoryFragment, mainFactoryFragmentTag)
				.commitAllowingStateLoss();

		// Turns the login user id into a string key; the same key is used to load cached rows and
		// to save new ones.
		userId = new StringBuilder().append(
				MgcContextProxy.getLegcContext(getActivity()).getLoginUserId())
				.toString();

		mgcApplication = getMgcApplication();

		mainFactoryManager = MainFactoryManager.getInstance(getActivity()
				.getApplicationContext());

		asyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);

		loginManager = new LoginManager(getActivity());

		TLoginInfo tLoginInfo = loginManager.getLoginInfo();

		// Must run after userId, mainFactoryManager and asyncHttpClient are set above, because it
		// uses all three.
		initActionBarData();

		// 加载自己的头像
		String avatarUrl = MgcContextProxy.getLegcContext(getActivity())
				.getImageUrl(tLoginInfo.getAvatarFilename(), false);
		ImageUtils.displayImage(avatarUrl, myAvatar);

	}

	private void initActionBarData() {

		// 数据库
		List<TMainFactoryCache> factoryCaches = mainFactoryManager
				.findRmDataByUserId(userId);

		// Rows saved by earlier onSuccess runs are handed over first. The network request below
		// then refreshes them asynchronously.
		Grouphelper.getResourceAndNotify(factoryCaches, mgcApplication);

		// 网络
		Map<String, String> cparams = new HashMap<String, String>();
		cparams.put("mSessionId",
				MgcContextProxy.getLegcContext(getActivity()).getSessionId());
		cparams.put("groupId", new StringBuilder()
				.append(ConstantUtils.GROUPID).toString());
		// The response comes back to this fragment as the ResponseListener, through onSuccess or
		// onFailure.
		asyncHttpClient.get(mynotifyAndResourceUrl, cparams, false);
	}

	

	/**
	 * Synchronized, and reads only the cached mynotification entry. With no entry the dot keeps
	 * its current visibility. Otherwise a count of 3 shows it and 0 hides it.
	 */
	private synchronized void showRedDot() {
		//这里只从Map中取
		PHomeMessage myMsg = (PHomeMessage) mgcApplication.getResourceAndMyNotifyCache()
				.get("mynotification");
		if (myMsg != null) {
			// dot
			int dotVisibility = myMsg.getMsgNum() > 0 ? View.VISIBLE : View.GONE;
			myNotificationDot.setVisibility(dotVisibility);
		}

	}

	@Override
	public void onResume() {
		
		super.onResume();
		PushHelper.getInstance(getMgcApplication()).setListener(
				MainFragment.class.getName(),this);

		// Both the avatar dot and the notification dot are refreshed on every resume, in addition
		// to refreshes on pushes.
		checkFriendsRequest();
		showRedDot();

	}

	private void checkFriendsRequest() {
		Map<String, String> map = new HashMap<String, String>();

		map.put(ConstantUtils.GROUP_ID_KEY, String.valueOf(ConstantUtils.GROUPID));

		LegcDB.getInstance().findFriendsRequestAsync(map,
				new ResultListener<PUserSimpleProfile>() {

					@Override
					public void onResultsSucceded(PUserSimpleProfile result) {
						if (result != null) {
							// The avatar dot and the application's friends-request flag are set
							// together, with the flag stored as the string true or false.
							if (result.getNewFriendsCount() > 0) {
								myAvatarDot.setVisibility(View.VISIBLE);
								MgcApplication.getInstance().setFriendsRequest(
										"true");

							} else {
								myAvatarDot.setVisibility(View.GONE);
								MgcApplication.getInstance().setFriendsRequest(
										"false");

							}
							if (loginManager != null) {
								TLoginInfo loginInfo = loginManager
										.getLoginInfo();

								// Copies the server's avatar file name and nickname into the
								// stored login info, redisplays the avatar, and writes the row
								// back so later reads see the new values.
								if (loginInfo != null) {
									loginInfo.setAvatarFilename(result
											.getAvatar().getFileName());
									loginInfo.setNickname(result.getNickname());
									String avatarUrl = MgcContextProxy
											.getLegcContext(getActivity())
											.getImageUrl(
													loginInfo
															.getAvatarFilename(),
													false);
									ImageUtils.displayImage(avatarUrl,
											myAvatar);
									MgcApplication.getInstance().setNick(
											result.getNickname());
									loginManager.updateLoginInfo(loginInfo);

								}

							}

						}

					}

					@Override
					public void onResultsFail() {

					}
				}, getActivity());

	}

	@Override
	public void onDestroyView() {
		// The push listener is unregistered and the entrance unsubscribed only when an entrance
		// exists. This pairs with the subscription in MainMenuActivity.onCreate.
		Entrance entrance = getMgcApplication().getEntrance();
		if (entrance != null) {
			getMgcApplication().unRegiestPushListener();
			entrance.unsubscribe();
		}
		// Clearing the shared cache means the next created view starts from what initActionBarData
		// loads again.
		mgcApplication.removeAllReousrceAndMyNotifyCache();
		super.onDestroyView();
	}

	
	/**
	 * 获取未读消息数，并更新讨论红点
	 */
	public void getUnreadMsgCountTotal() {
		int unreadMsgCountTotal = 0;
		// Any positive unread count from the chat manager shows the discussion dot; zero hides it.
		unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		if(unreadMsgCountTotal > 0){
			discussionDot.setVisibility(View.VISIBLE);
		}else{
			discussionDot.setVisibility(View.GONE);
		}
	}

	@Override
	public void onReceiver(PushModel pushModel) {
		// A simplePushObject triggers a friends-request check, and a pHomeMessage triggers a
		// notification-dot redraw; one push can carry both.
		if(pushModel!= null) {
			if (pushModel.simplePushObject!= null) {
				checkFriendsRequest();
			}

			if (pushModel.pHomeMessage!= null) {
				showRedDot();
			}
		}
	}
	
	@Override
	public void onSuccess(int statusCode, PDataResponse responseData,
			String cacheKey, DefaultMgcAsyncHttpClient.RequestMode requestMode) {

		if (mynotifyAndResourceUrl.equals(cacheKey)) {
			final List<IData> datas = responseData.getData();

			// The Handler is created on the thread that calls onSuccess, so showRedDot runs there
			// rather than on the worker thread. That thread needs a Looper.
			final Handler showRedDotHandler = new Handler() {

				public void handleMessage(Message msg) {
					showRedDot();
				}
			};

			new Thread(new Runnable() {

				@Override
				public void run() {
					// Skips items that are not PHomeMessage, and PHomeMessage items not flagged as
					// the user's own notification. Each remaining item goes to both the cache and
					// the database.
					for (IData iData : datas) {
						PHomeMessage pMessage = null;
						if (iData instanceof PHomeMessage) {
							pMessage = (PHomeMessage) iData;
							if (!pMessage.isMyNotify()) {
								continue;
							}
						}
						if (pMessage != null) {
							// member
							mgcApplication.setResourceAndMyNotifyCache(pMessage);
							// db
							mainFactoryManager.saveOrUpdate(userId, pMessage);
						}
					}
					// Sent once, after the whole list is processed, even when nothing was stored.
					showRedDotHandler
							.sendMessage(showRedDotHandler.obtainMessage());
				}
			}).start();
		}

	}

	@Override
	public void onFailure(int statusCode, MgcException mgcException, String cacheKey) {

		// An error resource id of -1 means no specific message, so the generic unknown-error text
		// is shown instead.
		int resId = mgcException.getErrorResId();
		// 处理错误状态码
		if (isAdded()) {// 为true表示该fragment已被附加到activity中
			String errorDesc;
			if (resId == -1) {
				errorDesc = getString(R.string.unknown_code_error);
			} else {
				errorDesc = getString(resId);
			}
			UIHelper.toastMessage(getActivity(), errorDesc);
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.editor_button:
			final Intent intent = new Intent(getActivity(), EditorActivity.class);
			intent.putExtra("protocol", "/legc3/index/submitTopic");
			// Launches the editor with the submit-topic protocol path under request code 301.
			startActivityForResult(intent, 301);
			break;
		case R.id.my_avatar:
			// Assumes the host activity is MainMenuActivity; tapping the avatar opens or closes
			// its sliding menu.
			MainMenuActivity mainMenuActivity = (MainMenuActivity) getActivity();
			mainMenuActivity.getSlidingMenu().toggle();
			break;
		case R.id.discussion_iv:
			UIHelper.startDiscussionActivity(getActivity());
			break;
		case R.id.my_notification_iv:
			startActivity(new Intent(getActivity(),
					MyNotificationActivity.class));
			break;
		case R.id.download_iv:
			startActivity(new Intent(getActivity(),
					VersionPublishActivity.class));
			break;
		case R.id.iv_search:
			// 跳转到搜索界面
			startActivity(new Intent(getActivity(), SearchGroupsActivity.class));
			// 仿导航动画
			getActivity().overridePendingTransition(R.anim.fade_in_anim, R.anim.head_in);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checks the result code, not the request code: only results 301, 302 or 417 are passed to
		// the topic fragment, whichever request started them.
		if (resultCode == 301
				|| resultCode == 302
				|| resultCode == 417) {
			if (mainFactoryFragment != null)
				mainFactoryFragment.onActivityResult(requestCode, resultCode,
						data);
		}
	}

	/**
	 * Called while the sliding menu scrolls, so the avatar and its dot fade. The null checks cover
	 * calls made before onCreateView has run.
	 */
	public void setLogoAlpha(float alpha) {
		if (myAvatar != null) {
			ViewHelper.setAlpha(myAvatar, alpha);
		}
		if (myAvatarDot != null) {
			ViewHelper.setAlpha(myAvatarDot, alpha);
		}
	}
}
