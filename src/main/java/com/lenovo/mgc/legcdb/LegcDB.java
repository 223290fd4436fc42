/*
 * Fetches contacts, friend changes, single users and friend-request profiles from server endpoints
 * and turns the protocol objects into local User records. Each find method sends its parameter map
 * through ConnectionHandler and turns a known error status into a thrown MgcException via
 * getExcption. It then walks the response data, keeping only items of the expected type. Each
 * ...Async method wraps the matching find method in an inner Command and runs it on an
 * MgcAsyncTask, so the network call happens in the background and the ResultListener gets the
 * result or a failure. Contact-list and friend-change results also update the contacts held by
 * MgcApplication.
 */
package com.lenovo.mgc.legcdb;

import android.content.Context;
import android.text.TextUtils;

import com.easemob.util.HanziToPinyin;
import com.lenovo.legc.protocolv3.DataDeserializeException;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.legc.protocolv4.user.PFriendChange;
import com.lenovo.legc.protocolv4.user.PUserSimpleProfile;
import com.lenovo.mgc.MgcApplication;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.db.manager.UserManager;
import com.lenovo.mgc.domain.User;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.MD5Util;
import com.lenovo.mgc.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class LegcDB {
	/**
	 * Created lazily on the first getInstance call; the class holds no instance fields, so the
	 * instance mainly serves as the outer object the inner Command classes need.
	 */
	private static LegcDB instance = null;
	
	public static LegcDB getInstance(){
		if(instance==null){
			instance = new LegcDB();
		}
		return instance;
	}
	
	/**
	 * Only statuses 400, 401, 500 and 900 produce an exception, each with a fixed message; any
	 * other code returns null, and the callers go on to read the data.
	 */
	private static MgcException getExcption(PDataResponse response){
		MgcException exception = null;
		switch (response.getStatusCode()) {
		case 400:
			exception = new MgcException("请求错误");
			break;
		case 401:
			exception = new MgcException("身份认证错误");
			break;
		case 500:
			exception = new MgcException("服务端有错误");
			break;
		case 900:
			exception = new MgcException("无效协议");
			break;
		}
		return exception;
	}

	public List<User> findContactList(Map<String,String> map) throws ClientProtocolException, IOException,MgcException, IllegalStateException, MgcForbiddenException, DataDeserializeException{
		PDataResponse response = ConnectionHandler.getPDataResponse("/hunter/group/getUsersInGroup",map);
		MgcException exception = getExcption(response);
		if(exception!=null){
			throw exception;
		}
		
		// Keyed by the hashed username, so when two PUser items share a user name, only the last
		// one stays in the map and in the returned list.
		Map<String, User> userlist = new HashMap<String, User>();
		List<IData> result = response.getData();
		for(IData item:result){
			if(item instanceof PUser){
				PUser p = (PUser)item;
				User user = translatePUser(p);
				userlist.put(user.getUsername(), user);
			}
		}
		// 存入内存
		MgcApplication.getInstance().setContactList(userlist);
		
		
		// 存入db
		List<User> users = new ArrayList<User>(userlist.values());
		// The list that is saved here and returned is built from the map values, so its order
		// follows HashMap iteration rather than server order. Both the in-memory copy and the
		// database copy are written before the caller receives it.
		UserManager.getInstance(MgcApplication.getInstance().getApplicationContext()).saveContactList(users);
		return users;
	}
	
	/**
	 * Returns at once; the fetch runs on an MgcAsyncTask, and resultListener receives the list, or
	 * onResultsFail when there is no network or an exception was caught.
	 */
	public void findContactListAsync(Map<String,String> map,ResultListener<List<User>> resultListener,Context context){
		FindContactList find = new FindContactList(map);
		MgcAsyncTask<Void, Void, List<User>> task = new MgcAsyncTask<Void, Void, List<User>>(find,resultListener,context);
		task.execute();
		
	}
	
	public class FindContactList implements Command<List<User>>{
		private Map<String, String> map;
		public FindContactList(Map<String, String> map) {
			this.map = map;
		}

		public List<User> execute() throws IOException,
		MgcException, IllegalStateException,
		MgcForbiddenException,
		DataDeserializeException {
			return findContactList(map);
		}
	}
	
	/**
	 * Sets the index letter used to group a contact. It takes the trimmed nick, or the trimmed
	 * username when the nick is null or empty, and leaves the header untouched when that text is
	 * blank. The username "item_new_friends" gets an empty header, and a leading digit gives "#".
	 * Otherwise the first character goes through HanziToPinyin, and the first letter of its first
	 * token, upper-cased, becomes the header. Example: nick "3rd" gives "#"; a token target
	 * starting with "z" gives "Z".
	 */
	protected static void setUserHearder(String username, User user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick().trim();
		} else {
			headerName = user.getUsername().trim();
		}
		if(!StringUtils.isBlank(headerName)){
			if (username.equals("item_new_friends")) {
				user.setHeader("");
			} else if (Character.isDigit(headerName.charAt(0))) {
				user.setHeader("#");
			} else {
				if(TextUtils.isEmpty(headerName)){
					LogHelper.e(headerName);
					user.setHeader("#");
				}else{
					List<HanziToPinyin.Token> headerList = HanziToPinyin.getInstance().get(headerName.substring(0, 1));
					if(headerList.size() <= 0){
						user.setHeader("#");
					}else{
						HanziToPinyin.Token headerToken = headerList.get(0);
						String header = headerToken.target.substring(0, 1).toUpperCase();
						user.setHeader(header);
						// A first letter outside a to z after lower-casing, such as a symbol or a
						// character the converter left as is, is replaced by "#", so headers set
						// on this path end up as A to Z or "#".
						char headerAvi = user.getHeader().toLowerCase().charAt(0);
                        if (headerAvi < 'a' || headerAvi > 'z') {
                            user.setHeader("#");
                        }
					}
				}
		
			}
		}
	}
	
	
	public void findFriendsChangeAsync(Map<String,String> map,ResultListener<List<PFriendChange>> resultListener,Context context){
		FindFriendsChangeList find = new FindFriendsChangeList(map);
		MgcAsyncTask<Void, Void, List<PFriendChange>> task = new MgcAsyncTask<Void, Void, List<PFriendChange>>(find,resultListener,context);
		task.execute();
		
	}

	public class FindFriendsChangeList implements Command<List<PFriendChange>>{
		private Map<String, String> map;
		public FindFriendsChangeList(Map<String, String> map) {
			this.map = map;
		}

		public List<PFriendChange> execute() throws IOException,
		MgcException, IllegalStateException,
		MgcForbiddenException,
		DataDeserializeException {
			return findFriendsChangeList(map);
		}
	}
	
	public List<PFriendChange> findFriendsChangeList(Map<String,String> map) throws ClientProtocolException, IOException,MgcException, IllegalStateException, MgcForbiddenException, DataDeserializeException{
		PDataResponse response = ConnectionHandler.getPDataResponse("/hunter/profile/getFriendsChange",map);
		MgcException exception = getExcption(response);
		if(exception!=null){
			throw exception;
		}
		// Every PFriendChange is returned, including those without a user; only those carrying a
		// user also change the local contacts.
		List<PFriendChange> friends = new ArrayList<PFriendChange>();
		List<IData> result = response.getData();
		for(IData item:result){
			if(item instanceof PFriendChange){
				PFriendChange p = (PFriendChange)item;
				friends.add(p);
				PUser syncUser = p.getpUser();
				if(syncUser!=null){
					
					// Uses the same hashing as translatePUser, so the key matches contacts saved
					// by findContactList; level is not copied on this path.
					String username = MD5Util.getStringMD5(syncUser.getUserName()).toLowerCase();
					// 保存增量
					User user = new User();
					user.setUsername(username);
					user.setNick(syncUser.getNickname());
					user.setEid(syncUser.getUserId()+"");
					user.setAvatarFileName(syncUser.getAvatar().getFileName());
					setUserHearder(username,user);
					
					// isAdd decides whether this User is added to MgcApplication's contacts or
					// deleted from them; the same User is built either way.
					if(p.isAdd()){
						// 更新本地好友
						MgcApplication.getInstance().saveContact(user);
					}else{
						// 更新本地好友
						MgcApplication.getInstance().deletContact(user);
					}
					
					
				}
			}
		}
		return friends;
	}
	
	
	
	/**
	 * The username becomes the lower-case MD5 of the server user name, and eid becomes the numeric
	 * user id as a decimal string, e.g. id 42 becomes "42". The avatar must be non-null, because
	 * its file name is read directly.
	 */
	public static User translatePUser(PUser puser){
		String username = MD5Util.getStringMD5(puser.getUserName()).toLowerCase();
		User user = new User();
		user.setUsername(username);
		user.setNick(puser.getNickname());
		user.setEid(puser.getUserId()+"");
		user.setLevel(puser.getLevel());
		user.setAvatarFileName(puser.getAvatar().getFileName());
		//设置索引首字母
		setUserHearder(username,user);
		return user;
	}
	
	public void findUserAsync(Map<String,String> map,ResultListener<User> resultListener,Context context){
		FindUser find = new FindUser(map);
		MgcAsyncTask<Void, Void, User> task = new MgcAsyncTask<Void, Void, User>(find,resultListener,context);
		task.execute();
		
	}
	public class FindUser implements Command<User>{
		private Map<String, String> map;
		public FindUser(Map<String, String> map) {
			this.map = map;
		}

		public User execute() throws IOException,
		MgcException, IllegalStateException,
		MgcForbiddenException,
		DataDeserializeException {
			return findUser(map);
		}
	}
	
	/**
	 * Returns a User for the first PUser item only, without level or header, or null when the
	 * response holds none; a null result still reaches the listener as a success through
	 * MgcAsyncTask.
	 */
	public User findUser(Map<String,String> map) throws ClientProtocolException, IOException,MgcException, IllegalStateException, MgcForbiddenException, DataDeserializeException{
		PDataResponse response = ConnectionHandler.getPDataResponse("/hunter/profile/getUserForEasemob",map);
		MgcException exception = getExcption(response);
		if(exception!=null){
			throw exception;
		}
		List<User> friends = new ArrayList<User>();
		List<IData> result = response.getData();
		for(IData item:result){
			if(item instanceof PUser){
				PUser user = (PUser)item;
				if(user==null){
					continue;
				}
				String username = MD5Util.getStringMD5(user.getUserName()).toLowerCase();
				User friedn = new User();
				friedn.setUsername(username);
				friedn.setNick(user.getNickname());
				friedn.setEid(user.getUserId()+"");
				friedn.setAvatarFileName(user.getAvatar().getFileName());
				return friedn;
			}
		}
		return null;
	}
	

public void findFriendsRequestAsync(Map<String,String> map,ResultListener<PUserSimpleProfile> resultListener,Context context){
		FindFriendsRequest find = new FindFriendsRequest(map);
		MgcAsyncTask<Void, Void, PUserSimpleProfile> task = new MgcAsyncTask<Void, Void, PUserSimpleProfile>(find,resultListener,context);
		task.execute();
		
	}
	public class FindFriendsRequest implements Command<PUserSimpleProfile>{
		private Map<String, String> map;
		public FindFriendsRequest(Map<String, String> map) {
			this.map = map;
		}

		public PUserSimpleProfile execute() throws IOException,
		MgcException, IllegalStateException,
		MgcForbiddenException,
		DataDeserializeException {
			return findFriendsRequest(map);
		}
	}
	
	/**
	 * Each PUserSimpleProfile item overwrites the previous one, so the last such item is returned,
	 * or null when there is none.
	 */
	public PUserSimpleProfile findFriendsRequest(Map<String, String> map) throws ClientProtocolException, IOException, MgcException,
	IllegalStateException, MgcForbiddenException, DataDeserializeException{
		PDataResponse response = ConnectionHandler.getPDataResponse("/shenqineice/profile",map);
		MgcException exception = getExcption(response);
		if(exception!=null){
			throw exception;
		}
		PUserSimpleProfile profile = null;
		List<IData> result = response.getData();
		for(IData item:result){
			if(item instanceof PUserSimpleProfile){
				profile = (PUserSimpleProfile)item;
			}
		}
		return  profile;
	
	}

}
