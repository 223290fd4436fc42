/*
 * Hosts the older main screen: a tab pager with its indicator, action-bar buttons, and red dots
 * for resource updates, personal notifications, friend requests and unread chat. onActivityCreated
 * builds the pager, picks the starting tab, registers the chat broadcast receivers and loads
 * notify/resource counts, first from saved rows and then from the server. onResume attaches the
 * push listener and refreshes the dots, onPause detaches it, and onDestroyView unregisters the
 * receivers and clears the application's shared count cache. The HTTP success callback parses the
 * counts on a worker thread, stores them in that cache and the database, then posts back to the
 * handler's thread where showRedDot reads the cache. Tab changes go through
 * TabPageIndicatorListener, which records currentTabIndex (read by the chat receiver), switches
 * sliding-menu touch and refreshes the discover or conversation page.
 */
package com.lenovo.mgc.ui.mainold;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv4.chat.PChatGroup;
import com.lenovo.legc.protocolv4.home.PHomeMessage;
import com.lenovo.legc.protocolv4.home.PResourceMessage;
import com.lenovo.legc.protocolv4.user.PFriendChange;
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
import com.lenovo.mgc.domain.User;
import com.lenovo.mgc.framework.controller.push.PushHelper;
import com.lenovo.mgc.framework.controller.push.PushModel;
import com.lenovo.mgc.framework.controller.push.peer.Entrance;
import com.lenovo.mgc.legcdb.LegcDB;
import com.lenovo.mgc.legcdb.ResultListener;
import com.lenovo.mgc.ui.chat.ChatActivity;
import com.lenovo.mgc.ui.chat.ContactlistActivity;
import com.lenovo.mgc.ui.editor3.EditorActivity;
import com.lenovo.mgc.ui.notification.MyNotificationActivity;
import com.lenovo.mgc.ui.groups.SearchGroupsActivity;
import com.lenovo.mgc.ui.versionpublish.VersionPublishActivity;
import com.lenovo.mgc.utils.Grouphelper;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;
import com.nineoldandroids.view.ViewHelper;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own push, HTTP-response and click listener, so one instance receives all three kinds
 * of callbacks; the push registration is keyed by this class's name rather than by the instance.
 */
public class MainFragment extends BaseFragment implements
		PushHelper.ClientPushListener,
		DefaultMgcAsyncHttpClient.ResponseListener, View.OnClickListener {
	/** UI **/
	private ImageView myNotificationIv;
	private ImageView downloadIv;

	/**
	 * Dot over the download icon; showRedDot shows it while the cached "resource" message count is
	 * above zero.
	 */
	private View downloadDot;
	/**
	 * Dot over the notification icon; showRedDot drives it from the cached "mynotification"
	 * message count.
	 */
	private View myNotificationDot;

	private TabPageIndicator tabPageIndicator;
	private ViewPager viewPager;
	private MainPagerAdapter mainPagerAdapter;
	private ImageView discussionAddIv;
	private ImageView editorButton;// 编辑按钮
	private ImageView searchButton;// 搜索按钮
	private ImageView myAvatar;
	/**
	 * Dot on the avatar, shown when the friend-request lookup reports new friends and hidden when
	 * it reports none.
	 */
	private View myAvatarDot;
	
	/** 消息 **/
	private ProgressDialog progressDialog;
	/**
	 * Created with this fragment as listener, so both the notify GET and the group-creation POST
	 * report back to onSuccess/onFailure, told apart by URL.
	 */
	private DefaultMgcAsyncHttpClient asyncHttpClient;
	private MgcApplication mgcApplication;
	
	/** 相关链接 **/
	private String userId;
	private MainFactoryManager mainFactoryManager;
	private LoginManager loginManager;
	private NewMessageBroadcastReceiver msgReceiver;

	/**
	 * Index of the selected tab, written only by TabPageIndicatorListener; the new-message
	 * receiver reads it to decide whether the conversation page at index 2 needs a refresh.
	 * setCurrentItem in onActivityCreated runs before the listener is attached, so that first
	 * selection does not change it.
	 */
	private int currentTabIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.mgc_fragment_main_old, null);
		
		downloadDot = findViewById(view, R.id.download_dot);
		downloadIv =(ImageView)findViewById(view, R.id.download_iv);
		myNotificationIv = (ImageView)findViewById(view, R.id.my_notification_iv);
		myNotificationDot = findViewById(view, R.id.my_notification_dot);
		
		tabPageIndicator = (TabPageIndicator) findViewById(view, R.id.tab_Page_indicator);
		viewPager = (ViewPager)findViewById(view, R.id.view_pager);
		discussionAddIv = (ImageView)findViewById(view, R.id.discussion_add_iv);
		editorButton = (ImageView)findViewById(view, R.id.editor_button);
		searchButton = (ImageView) findViewById(view, R.id.iv_search);
		
		myAvatar = (ImageView)findViewById(view, R.id.my_avatar);
		myAvatarDot = findViewById(view, R.id.my_avatar_dot);
		
		// 设置监听
		myAvatar.setOnClickListener(this);
		// All six views share this fragment as listener; onClick dispatches on the view id.
		discussionAddIv.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		editorButton.setOnClickListener(this);
		myNotificationIv.setOnClickListener(this);
		downloadIv.setOnClickListener(this);

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Detached here and re-attached in onResume, so push callbacks reach the fragment only
		// while it is resumed.
		PushHelper.getInstance(this.getMgcApplication()).removeListener(
				MainFragment.class.getName());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		progressDialog = new ProgressDialog(getActivity());
		// Appending an empty string turns the numeric login id into the String key used by
		// mainFactoryManager lookups and saves.
		userId = MgcContextProxy.getLegcContext(getActivity()).getLoginUserId()+ "";
		mgcApplication = getMgcApplication();
		mainFactoryManager = MainFactoryManager.getInstance(getActivity().getApplicationContext());
		asyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);
		

		// 初始化发现界面
		mainPagerAdapter = new MainPagerAdapter(getFragmentManager(),getActivity());
		viewPager.setAdapter(mainPagerAdapter);

		// 初始化指示器
		tabPageIndicator.setViewPager(viewPager);
		loginManager = new LoginManager(getActivity());
		TLoginInfo tLoginInfo = loginManager.getLoginInfo();
		// A first launch after login opens tab 1 (the page refreshDiscover handles) and clears the
		// flag, so later launches open tab 0.
		if (tLoginInfo.isNew()) {
			tabPageIndicator.setCurrentItem(1);
			loginManager.setIsNew(false);
		} else {
			tabPageIndicator.setCurrentItem(0);
		}
		// One listener object handles both page changes and re-taps on the current tab, so both
		// paths run the same three updates.
		TabPageIndicatorListener indicatorListener = new TabPageIndicatorListener();
		tabPageIndicator.setOnPageChangeListener(indicatorListener);
		tabPageIndicator.setOnTabReselectedListener(indicatorListener);
		// 初始化环信
		initChat();

		initActionBarData();
		
		// Shows the avatar stored in the login info at once; checkFriendsRequest later replaces it
		// with the avatar the server returns.
		String avatarUrl = MgcContextProxy.getLegcContext(getActivity()).getImageUrl(tLoginInfo.getAvatarFilename(), false);
		ImageUtils.displayImage(avatarUrl, myAvatar);
	}

	/**
	 * 初始化ActionBar数据
	 */
	private String mynotifyAndResourceUrl = "/hunter/index/getMyNotifyAndResourceMsg";

	/**
	 * Passes the rows saved for this user, together with the application, to Grouphelper, then
	 * requests fresh counts; the GET result comes back to onSuccess, matched by
	 * mynotifyAndResourceUrl.
	 */
	private void initActionBarData() {
		List<TMainFactoryCache> factoryCaches = mainFactoryManager.findRmDataByUserId(userId);
		Grouphelper.getResourceAndNotify(factoryCaches, mgcApplication);
		
		Map<String, String> cparams = new HashMap<String, String>();
		cparams.put("mSessionId", MgcContextProxy.getLegcContext(getActivity()).getSessionId());
		asyncHttpClient.get(mynotifyAndResourceUrl, cparams,false);
	}

	/**
	 * 设置数据，展现小红点
	 */
	private synchronized void showRedDot() {
		// MGC消息
		Map<String, PHomeMessage> map = mgcApplication.getResourceAndMyNotifyCache();
		// Called from onResume, from push callbacks and from the handler in onSuccess, and
		// synchronized across them. A missing map entry leaves its dot as it was rather than
		// hiding it; for example msgNum 3 shows the dot and 0 hides it.
		PHomeMessage resourceMsg = map.get("resource");
		if (resourceMsg != null) { // 设置资源更新小红点
			int resourceVisibility = resourceMsg.getMsgNum() > 0L ? View.VISIBLE: View.GONE;
			downloadDot.setVisibility(resourceVisibility);
		}

		PHomeMessage myMsg = map.get("mynotification");
		if (myMsg != null) { // 设置我的通知更新小红点
			int myVisibility = myMsg.getMsgNum() > 0L ? View.VISIBLE: View.GONE;
			myNotificationDot.setVisibility(myVisibility);
		}
	}


	/**
	 * When logo is true, one placeholder character "s" is appended and covered by an ImageSpan of
	 * the dot drawable; for a 4-character title the span covers index 4 to 5, so the tab reads as
	 * the title followed by the dot. setBounds is needed because an ImageSpan draws within the
	 * drawable's bounds, which are empty until set.
	 */
	private void fillTitle(int position, boolean logo) {
		TextView v = (TextView) tabPageIndicator.getTitleView(position);
		CharSequence title = mainPagerAdapter.getPageTitle(position);
		if (logo) {
			Drawable drawable = getResources().getDrawable(
					R.drawable.icon_user_dot);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			SpannableString spannable = new SpannableString(title + "s");
			ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
			spannable.setSpan(span, title.length(),
					title.length() + "s".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			v.setText(spannable);
		} else {
			v.setText(title);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		PushHelper.getInstance(this.getMgcApplication()).setListener(
				MainFragment.class.getName(), this);
		// Runs each time the fragment returns to the foreground, so the unread-chat title, friend
		// data and dots reflect current state.
		updateDisUnread();
		
		checkFriendsChange();
		checkFriendsRequest();
		
		showRedDot();
	}

	/**
	 * Acts only for position 1, and only when the adapter returns a MainDiscoverFragment that is
	 * already added; otherwise nothing is refreshed.
	 */
	private void refreshDiscover(int position) {
		if (position == 1) {
			Fragment fragment = mainPagerAdapter.getItem(position);
			if (fragment instanceof MainDiscoverFragment && fragment.isAdded()) {
				MainDiscoverFragment discoverFragment = (MainDiscoverFragment) fragment;
				discoverFragment.refresh();
			}
		}
	}

	/**
	 * The host must be a MainMenuActivity or the cast fails. Swiping the sliding menu open from
	 * anywhere is allowed only on tab 0; every other tab turns touch opening off.
	 */
	private void changeMenuStatus(int position) {
		MainMenuActivity mainMenuActivity = (MainMenuActivity) getActivity();
		SlidingMenu slidingMenu = mainMenuActivity.getSlidingMenu();
		if(position == 0){ //推荐
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}else {	//其他模块
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	}

	/**
	 * 获取所有好友变动信息
	 */
	private void checkFriendsChange() {
		Map<String, String> map = new HashMap<String, String>();
		// Issues the friend-change lookup with an empty parameter map, bound to the current
		// activity.
		LegcDB.getInstance().findFriendsChangeAsync(map,
				new ResultListener<List<PFriendChange>>() {

					@Override
					public void onResultsSucceded(List<PFriendChange> result) {
					}

					@Override
					public void onResultsFail() {
					}
				}, getActivity());
	}

	/**
	 * 是否有新的友量好变动请求，记录在mgcApplication中
	 */
	private void checkFriendsRequest() {
		Map<String, String> map = new HashMap<String, String>();
		// Called from onResume and whenever a push carries a simple push object.
		LegcDB.getInstance().findFriendsRequestAsync(map,
				new ResultListener<PUserSimpleProfile>() {

					@Override
					public void onResultsSucceded(PUserSimpleProfile result) {
						if (result != null) {
							// Example: newFriendsCount 2 shows the avatar dot and stores "true"; 0
							// hides it and stores "false". A null result changes nothing.
							if (result.getNewFriendsCount() > 0) {
								myAvatarDot.setVisibility(View.VISIBLE);
								MgcApplication.getInstance().setFriendsRequest("true");
							}else {
								myAvatarDot.setVisibility(View.GONE);
								MgcApplication.getInstance().setFriendsRequest("false");
							}
							if (loginManager != null) {
								TLoginInfo loginInfo = loginManager
										.getLoginInfo();
								if (loginInfo != null) {
									// Copies the server's avatar file name and nickname into the
									// stored login info, redisplays the avatar, updates the
									// application's nick and saves the info.
									loginInfo.setAvatarFilename(result.getAvatar().getFileName());
									loginInfo.setNickname(result.getNickname());
									
									String avatarUrl = MgcContextProxy.getLegcContext(getActivity()).getImageUrl(loginInfo.getAvatarFilename(), false);
									ImageUtils.displayImage(avatarUrl, myAvatar);
									MgcApplication.getInstance().setNick(result.getNickname());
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

	/**
	 * 初始化环信
	 */
	private void initChat() {
		// 注册一个接收消息的BroadcastReceiver
		msgReceiver = new NewMessageBroadcastReceiver();
		// Both receivers listen for the chat manager's broadcast actions at priority 3 and call
		// abortBroadcast, so lower-priority receivers of the same ordered broadcast do not get it.
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
						.getNewMessageBroadcastAction());
		intentFilter.setPriority(3);
		getActivity().registerReceiver(msgReceiver, intentFilter);

		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager
				.getInstance().getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(3);
		getActivity().registerReceiver(ackMessageReceiver,
				ackMessageIntentFilter);

		// Called only after both receivers are registered.
		EMChat.getInstance().setAppInited();
	}

	@Override
	public void onDestroyView() {
		// Each unregister has its own try block, so a receiver that was never registered
		// (unregisterReceiver then throws) does not stop the other one or the rest of teardown.
		try {
			getActivity().unregisterReceiver(msgReceiver);
		} catch (Exception e) {
		}
		try {
			getActivity().unregisterReceiver(ackMessageReceiver);
		} catch (Exception e) {
		}

		// Push listener removal and unsubscription happen only when the application holds an
		// Entrance.
		Entrance entrance = getMgcApplication().getEntrance();
		if (entrance != null) {
			getMgcApplication().unRegiestPushListener();
			entrance.unsubscribe();
		}
		// Clears the counts showRedDot reads, so a later view shows none until they are loaded
		// again.
		mgcApplication.removeAllReousrceAndMyNotifyCache();
		super.onDestroyView();

	}

	/**
	 * 消息回执BroadcastReceiver
	 */
	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finds the conversation by sender and marks the message with this msgid as
			// acknowledged; a missing conversation or message is ignored, and the broadcast is
			// aborted either way.
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(from);
			if (conversation != null) {
				// 把message设为已读
				EMMessage msg = conversation.getMessage(msgid);
				if (msg != null) {
					msg.isAcked = true;
				}
			}
			abortBroadcast();
		}
	};

	/**
	 * 更新消息提示
	 */
	public void updateDisUnread() {
		// Tab 2 holds the conversation list; any unread count above zero (for example 1) adds the
		// dot to its title, and zero restores the plain title.
		int count = getUnreadMsgCountTotal();
		if (count > 0) {
			fillTitle(2, true);
		} else {
			fillTitle(2, false);
		}
	}

	/**
	 * 获取未读消息数
	 * 
	 * @return
	 */
	public int getUnreadMsgCountTotal() {
		int unreadMsgCountTotal = 0;
		unreadMsgCountTotal = EMChatManager.getInstance()
				.getUnreadMsgsCount();
		return unreadMsgCountTotal;
	}

	private void showConversation() {
		// Refreshes only when the adapter's item at index 2 is a MainDisFragment; any other type
		// is ignored.
		Fragment f = mainPagerAdapter.getItem(2);
		if (f instanceof MainDisFragment) {
			MainDisFragment maindis = (MainDisFragment) f;
			maindis.refresh();
		}
	}

	/**
	 * Runs for each new chat message: updates the tab-2 title dot and refreshes the conversation
	 * list only while currentTabIndex is 2.
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msgid = intent.getStringExtra("msgid");

			// 中断广播
			abortBroadcast();

			// 刷新bottom bar消息未读数
			updateDisUnread();

			if (currentTabIndex == 2
					&& mainPagerAdapter.getItem(2) != null) {
				// 当前页面如果为聊天历史页面，刷新此页面
				showConversation();
			}
		}
	}

	@Override
	public void onReceiver(PushModel pushModel) {
		if (pushModel != null) {
			if (pushModel.simplePushObject != null) {
				checkFriendsRequest();
			}
			if (pushModel.pHomeMessage != null) {
				showRedDot();
			}
		}
	}
	
	private class TabPageIndicatorListener implements
	TabPageIndicator.OnTabReselectedListener,
	ViewPager.OnPageChangeListener {
		/**
		 * Records the tab for the chat receiver, and refreshes the conversation page when tab 2 is
		 * selected.
		 */
		private void updateActionBar(int position) {
			currentTabIndex = position;
			if (position == 2) {
				// 当前页面如果为聊天历史页面，刷新此页面
				showConversation();
			}
		}

		@Override
		public void onTabReselected(int position) {
			updateActionBar(position);
			changeMenuStatus(position);
			refreshDiscover(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			updateActionBar(position);
			changeMenuStatus(position);
			refreshDiscover(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

	@Override
	public void onSuccess(int statusCode, PDataResponse responseData,String url, DefaultMgcAsyncHttpClient.RequestMode requestMode) {
		// Only the notify/resource GET is handled; any other URL, including the group-creation
		// POST, gets no action.
		if(mynotifyAndResourceUrl.equals(url)){
				//handle data
				final List<IData> datas = responseData.getData();

				// A Handler created without a Looper binds to the thread running onSuccess, so
				// showRedDot runs there after the worker posts.
				final Handler showRedDotHandler=  new Handler(){
					@Override
					public void handleMessage(Message msg) {
						showRedDot();
					}
				};
				// The worker converts each item: resource messages go through Grouphelper, home
				// messages are kept only if isMyNotify, and any other type stays null and is
				// skipped. Kept messages go into the in-memory cache and are saved for this user,
				// then one message tells the handler to redraw the dots.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						for(IData iData:datas){
							PHomeMessage pMessage = null;
							if(iData instanceof PResourceMessage){
								PResourceMessage pResourceMessage=(PResourceMessage)iData;
								pMessage = Grouphelper.getPhomeMessageByResourceMsg(pResourceMessage,mgcApplication );
							}else if(iData instanceof PHomeMessage){
								pMessage = (PHomeMessage)iData;
								if(!pMessage.isMyNotify()){
									continue;
								}
							}
							if(pMessage!=null){
								mgcApplication.setResourceAndMyNotifyCache(pMessage);
								mainFactoryManager.saveOrUpdate(userId, pMessage);
							}
						}
						showRedDotHandler.sendMessage(showRedDotHandler.obtainMessage());
					}
				}).start();
		}
	}

	@Override
	public void onFailure(int errorCode, MgcException exception, String url) {
		// getErrorResId gives a string resource id, with -1 meaning no specific message; the toast
		// is shown only while the fragment is added, because getString needs an attached context.
		int localErrorCode = exception.getErrorResId();
		if (isAdded()) {
			final String msg;
			if (localErrorCode == -1)
				msg = getString(R.string.unknown_code_error);
			else
				msg = getString(localErrorCode);
			UIHelper.toastMessage(getActivity(), msg);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.editor_button:
			Intent intent = new Intent(getActivity(),EditorActivity.class);
			intent.putExtra("protocol", "/legc3/index/submitTopic");
			startActivityForResult(intent, 301);
			break;
		
		case R.id.my_avatar://侧边栏习惯
			// Requires the host to be a MainMenuActivity; the avatar opens or closes its sliding
			// menu.
			MainMenuActivity mainMenuActivity = (MainMenuActivity) getActivity();
			mainMenuActivity.getSlidingMenu().toggle();
			break;
		case R.id.my_notification_iv:
			startActivity(new Intent(getActivity(), MyNotificationActivity.class));
			break;
		case R.id.download_iv:
			startActivity(new Intent(getActivity(), VersionPublishActivity.class));
			break;
		case R.id.iv_search:	//跳转到搜索界面
			startActivity(new Intent(getActivity(), SearchGroupsActivity.class));
			// The custom transition is applied right after starting the search screen so that it
			// replaces the default animation.
			getActivity().overridePendingTransition(R.anim.fade_in_anim, R.anim.head_in);
			break;
		case R.id.discussion_add_iv: //讨论按钮
			// Opens the contact picker with request code 1; its result is handled in the else
			// branch of onActivityResult.
			startActivityForResult(new Intent(getActivity(), ContactlistActivity.class), 1);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 301 forwards the whole result to the adapter's fragment at tab 0.
		if(resultCode == 301){ //编辑按钮的回传
			mainPagerAdapter.getItem(0).onActivityResult(requestCode, resultCode, data);
		} else {
			// Otherwise only RESULT_OK is handled. One picked member opens a single chat carrying
			// that user's name, nick and avatar; any other count starts group creation.
			if (resultCode == getActivity().RESULT_OK) {
				String[] members = data.getStringArrayExtra("newmembers");
				if (members.length == 1) {
					User user = MgcApplication.getInstance()
							.getUserByUserName(members[0]);
					if (user != null) {
						Intent intent = new Intent(getActivity(),
								ChatActivity.class);
						// it is single chat
						intent.putExtra("toUserName", user.getUsername());
						intent.putExtra("toNick", user.getNick());
						intent.putExtra("toAvatarName", user.getAvatarFileName());
						startActivity(intent);
					}
				} else {
					// Shown before the worker starts; the UI-thread runnables dismiss it after
					// creation succeeds or throws.
					progressDialog.setMessage("正在创建群聊...");
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();

					// The activity is captured before the thread starts, because getActivity() can
					// return null if the fragment detaches while the group is being created.
					final Activity activity = getActivity();
					new Thread(new Runnable() {
						public void run() {
							// 创建群
							String[] members = data.getStringArrayExtra("newmembers");
							String[] memberIds = data.getStringArrayExtra("newmemberIds");//特意添加的
							List<Long> userIds =new ArrayList<Long>();
							// Blank ids are skipped, then the current user's id is appended so the
							// posted member list includes the creator; ids {"7","","9"} with own
							// id 3 give [7, 9, 3].
							for(int index=0;index<memberIds.length;index++){
								if(!TextUtils.isEmpty(memberIds[index])){
									userIds.add(Long.parseLong(memberIds[index]));
								}
							}
							userIds.add(Long.parseLong(MgcApplication.getInstance().getUserId_2()));
							if (members.length > 0) {
								StringBuilder sbGroupName = new StringBuilder();
								// The group name is the current nick followed by the nicks of up
								// to three members, skipping names with no known user, then
								// trimmed; with five members only the first three are looked up.
								sbGroupName.append(MgcApplication
										.getInstance().getNick() + " ");
								int length = members.length > 3 ? 3
										: members.length;
								for (int i = 0; i < length; i++) {
									User user = MgcApplication
											.getInstance()
											.getUserByUserName(members[i]);
									if (user != null) {
										sbGroupName.append(user.getNick());
										sbGroupName.append(" ");
									}
								}
								String groupName = sbGroupName.toString()
										.trim();
								try {
									// Created from member user names with an empty description and
									// true as the last argument; an EaseMobException is caught and
									// shown as a long toast.
									final EMGroup group = EMGroupManager
											.getInstance()
											.createPrivateGroup(groupName, "", members, true);
									// Posts the new group id and numeric member ids to
									// createChatGroupUrl; the response reaches onSuccess, which
									// ignores that URL.
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											//创建群到后台
											//在这里被创建
											if (group != null) {
												PChatGroup pChatGroup = new PChatGroup();
												pChatGroup.setGroupId(group.getGroupId());
												pChatGroup.getMembers().addAll(userIds);
												
												Map<String, String> assParams = new HashMap<String, String>();
												assParams.put("mSessionId", MgcContextProxy.getLegcContext(activity).getSessionId());
												assParams.put("json", DataHelper.toJson(pChatGroup));
												asyncHttpClient.post(createChatGroupUrl, assParams, null, false);
											}
										}
									});
									
									activity.runOnUiThread(
											new Runnable() {
												public void run() {
													progressDialog.dismiss();
													// isAdded guards the start because the fragment may
													// have left its activity during creation; chatType 2
													// with groupId opens the group chat.
													if (group != null && isAdded()) {
														Intent intent = new Intent(getActivity(),ChatActivity.class);
														intent.putExtra("chatType", 2);
														intent.putExtra("groupId",group.getGroupId());
														startActivity(intent);
													}
												}
											});
								} catch (final EaseMobException e) {
									activity.runOnUiThread(
											new Runnable() {
												public void run() {
													progressDialog
															.dismiss();
													Toast.makeText(
															activity,
															"创建群组失败:"
																	+ e.getLocalizedMessage(),
															Toast.LENGTH_LONG)
															.show();
												}
											});
								}
							}

						}
					}).start();

				}
			}
		}
	}
	/**
	 * Used only by the group-creation POST in onActivityResult.
	 */
	private String createChatGroupUrl = "/hunter/chat/createChatGroup";
	
	/**
	 * Fades the avatar and its dot together; the null checks let it be called before onCreateView
	 * has bound them.
	 */
	public void setLogoAlpha(float alpha) {
		if(myAvatar != null)
		{
			ViewHelper.setAlpha(myAvatar, alpha);
		}
		if(myAvatarDot != null){
			ViewHelper.setAlpha(myAvatarDot, alpha);
		}
	}
}
