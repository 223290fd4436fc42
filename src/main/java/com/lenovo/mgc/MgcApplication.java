package com.lenovo.mgc;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.google.gson.Gson;
import com.lenovo.legc.protocolv3.DataDeserializeException;
import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.legc.protocolv4.home.PHomeMessage;
import com.lenovo.legc.protocolv4.push.PushObject;
import com.lenovo.mgc.framework.controller.push.PushHelper;
import com.lenovo.mgc.framework.controller.push.PushModel;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.framework.controller.push.listener.FreshGroupsAsyncHttpClient;
import com.lenovo.mgc.framework.controller.push.listener.MetaPushListener;
import com.lenovo.mgc.framework.controller.push.peer.Entrance;
import com.lenovo.mgc.db.manager.AtUserHistoryManager;
import com.lenovo.mgc.db.manager.ProductMenuManager;
import com.lenovo.mgc.db.table.TEditorProductMenu;
import com.lenovo.mgc.db.table.TAtUserHistory;
import com.lenovo.mgc.db.table.TLoginInfo;
import com.lenovo.mgc.domain.User;
import com.lenovo.mgc.utils.PreferenceUtils;
import com.lenovonc.mgc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: keeps the one instance that the screens and services reach through
 * {@link #getInstance()}, the logged-in user's globals, the contacts and the home list caches.
 */
public class MgcApplication extends Application {

	private static MgcApplication instance;

	private String userId;
	private String nick;
	private String userToken;
	private String userName;
	private String password;
	private String chatLogin = "";
	private String friendsRequest = "false";
	private List<PGroup> myGroups = new ArrayList<PGroup>();
	private Map<String, User> contactList = new HashMap<String, User>();
	/** The home list's group entries, and its release and notification entries, by key. */
	private final Map<String, PHomeMessage> mainPhomeMessages = new LinkedHashMap<String, PHomeMessage>();
	private final Map<String, PHomeMessage> resourceAndMyNotifyCache = new LinkedHashMap<String, PHomeMessage>();

	private Entrance entrance;
	private MetaPushListener metaPushListener;
	private final PropertyChangeListener pushListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if (!"message".equals(event.getPropertyName())) {
				return;
			}
			IData data;
			try {
				data = DataHelper.fromData(event.getNewValue().toString());
			} catch (DataDeserializeException e) {
				return;
			}
			if (data instanceof PushObject) {
				PushHelper pushHelper = PushHelper.getInstance(MgcApplication.this);
				PushModel model = pushHelper.pushParser((PushObject) data);
				if (model != null) {
					pushHelper.send(model);
				}
			}
		}
	};

	public static MgcApplication getInstance() {
		return instance;
	}

	public static boolean hasNetworkConnection() {
		ConnectivityManager manager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// the chat notification options as the settings saved them
		EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();
		PreferenceUtils preferences = PreferenceUtils.getInstance(this);
		chatOptions.setNoticeBySound(preferences.getSettingMsgSound());
		chatOptions.setNoticedByVibrate(preferences.getSettingMsgVibrate());
		chatOptions.setUseSpeaker(preferences.getSettingMsgSpeaker());
		// the folder where the editors keep compressed and drawn copies of pictures
		new File(Environment.getExternalStorageDirectory(), "legc").mkdirs();
		TLoginInfo loginInfo = MgcContextProxy.getLegcContext(this).getLoginInfo();
		if (loginInfo != null && loginInfo.getStatus() == 1) {
			getEntrance();
		}
	}

	/**
	 * The push connection, connected when first asked for: once a login is stored.
	 */
	public Entrance getEntrance() {
		if (entrance == null) {
			entrance = Entrance.getInstance(this);
			entrance.connect();
		}
		return entrance;
	}

	/**
	 * Hands the pushed messages on: subscription changes to the push connection, the others
	 * through PushHelper to the screens that listen; and asks for the user's own groups, to
	 * subscribe to them.
	 */
	public void regiestPushListener() {
		new FreshGroupsAsyncHttpClient(this).fresh();
		if (metaPushListener == null) {
			metaPushListener = new MetaPushListener(this);
		}
		getEntrance().addChangeListener(metaPushListener);
		getEntrance().addChangeListener(pushListener);
	}

	public void unRegiestPushListener() {
		getEntrance().removeChangeListener(metaPushListener);
		getEntrance().removeChangeListener(pushListener);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId_2() {
		return userId;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** "true" once the chat service has logged in, "false" when a new login must redo it. */
	public String getChatLogin() {
		return chatLogin;
	}

	public void setChatLogin(String chatLogin) {
		this.chatLogin = chatLogin;
	}

	/** "true" while the user has friend requests to answer. */
	public String getFriendsRequest() {
		return friendsRequest;
	}

	public void setFriendsRequest(String friendsRequest) {
		this.friendsRequest = friendsRequest;
	}

	/** A value kept in the app's settings. */
	public String getProperty(String key) {
		return AppConfig.getSharedPreferences(this).getString(key, null);
	}

	public void setProperty(String key, String value) {
		AppConfig.getSharedPreferences(this).edit().putString(key, value).commit();
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	/** The contacts, led by the entry that opens the new friend requests. */
	public void setContactList(Map<String, User> contactList) {
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		newFriends.setNick(getString(R.string.new_followings));
		newFriends.setHeader("");
		newFriends.setSortLetters("");
		contactList.put(newFriends.getUsername(), newFriends);
		this.contactList = contactList;
	}

	public void saveContact(User user) {
		contactList.put(user.getUsername(), user);
	}

	public void deletContact(User user) {
		contactList.remove(user.getUsername());
	}

	/** Keeps a user among the lately @-mentioned, the newest last. */
	public void saveOneAtHistory(User user) {
		TAtUserHistory history = new TAtUserHistory();
		history.setTag("user");
		history.setJson(new Gson().toJson(user));
		AtUserHistoryManager.getInstance(this).updateHistoryData(history);
	}

	public User getUserByUserName(String username) {
		return contactList.get(username);
	}

	/** The user's groups, as last read from the stored group menu. */
	public List<PGroup> getMyPgroups() {
		return myGroups;
	}

	/** Reads the user's groups from the stored group menu. */
	public List<PGroup> getMyPgroups(Context context) {
		TEditorProductMenu menu = ProductMenuManager.getInstance(context).getProductMenu();
		List<PGroup> groups = new ArrayList<PGroup>();
		if (menu != null) {
			try {
				IData data = DataHelper.fromData(menu.getJson());
				if (data instanceof PDataResponse) {
					for (IData item : ((PDataResponse) data).getData()) {
						if (item instanceof PGroup) {
							groups.add((PGroup) item);
						}
					}
				}
			} catch (DataDeserializeException e) {
				// an unreadable menu gives no groups
			}
		}
		myGroups = groups;
		return groups;
	}

	public Map<String, PHomeMessage> getMainPhomeMessaes() {
		return mainPhomeMessages;
	}

	public void setMainPhomeMessaes(PHomeMessage message) {
		mainPhomeMessages.put(message.getSetToTopKey(), message);
	}

	public void removeAllMainPhomeMessages() {
		mainPhomeMessages.clear();
	}

	public Map<String, PHomeMessage> getResourceAndMyNotifyCache() {
		return resourceAndMyNotifyCache;
	}

	public void setResourceAndMyNotifyCache(PHomeMessage message) {
		resourceAndMyNotifyCache.put(message.getSetToTopKey(), message);
	}

	public void removeAllReousrceAndMyNotifyCache() {
		resourceAndMyNotifyCache.clear();
	}

	/** Forgets the logged-in user's globals and contacts. */
	public void logout() {
		userId = null;
		nick = null;
		userToken = null;
		userName = null;
		password = null;
		chatLogin = "false";
		friendsRequest = "false";
		contactList.clear();
	}

	public PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
