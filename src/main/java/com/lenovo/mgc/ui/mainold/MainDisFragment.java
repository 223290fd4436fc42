/*
 * Lists the chat SDK's conversations as plain text rows. refresh runs on every resume: it keeps
 * only conversations that have a last message, sorts them newest first and builds one row each in
 * the same order, so a tapped position maps straight to the conversation that opens in
 * ChatActivity. Names come from the group, a contact or a cached stranger. An unknown name is
 * looked up on the server, and refresh runs again once it is found.
 */
package com.lenovo.mgc.ui.mainold;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.lenovo.mgc.MgcApplication;
import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.domain.User;
import com.lenovo.mgc.legcdb.LegcDB;
import com.lenovo.mgc.legcdb.ResultListener;
import com.lenovo.mgc.ui.chat.ChatActivity;
import com.lenovo.mgc.ui.chat.ChatConstant;
import com.lenovonc.mgc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The discussions: the chat conversations, the latest first, each with its unread count; a tap
 * opens the chat. A user who is no contact is looked up by chat name.
 */
public class MainDisFragment extends BaseFragment {

	private ListView list;
	/**
	 * Kept in the same order as the adapter's rows and rebuilt together with them.
	 */
	private final List<EMConversation> conversations = new ArrayList<EMConversation>();
	/**
	 * Users found by lookUp, keyed by chat name; in user() contacts take precedence over these.
	 */
	private final Map<String, User> strangers = new HashMap<String, User>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		list = new ListView(getActivity());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMConversation conversation = conversations.get(position);
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				if (conversation.isGroup()) {
					// Group chats pass chat type 2 and the group id; one-to-one chats pass the
					// peer's name, nick and avatar.
					intent.putExtra("chatType", 2).putExtra("groupId", conversation.getUserName());
				} else {
					User user = user(conversation.getUserName());
					intent.putExtra(ChatConstant.TO_USER_NAME, conversation.getUserName());
					// Falls back to the chat name, and to no avatar, while the user is still
					// unknown.
					intent.putExtra(ChatConstant.TO_NICK, user != null ? user.getNick() : conversation.getUserName());
					intent.putExtra(ChatConstant.TO_AVATAR_NAME, user != null ? user.getAvatarFileName() : null);
				}
				startActivity(intent);
			}
		});
		return list;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	public void refresh() {
		// Guards against a call made before the view exists or after detach, such as a late lookup
		// result.
		if (list == null || getActivity() == null) {
			return;
		}
		conversations.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			if (conversation.getLastMessage() != null) {
				conversations.add(conversation);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				// Sorts by last message time, descending: times 100 and 200 put the 200 one first.
				// The earlier filter ensures getLastMessage is non-null here.
				return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
			}
		});
		List<String> rows = new ArrayList<String>();
		for (EMConversation conversation : conversations) {
			String name = conversation.getUserName();
			if (conversation.isGroup()) {
				EMGroup group = EMGroupManager.getInstance().getGroup(name);
				name = group != null ? group.getGroupName() : name;
			} else if (user(name) != null) {
				name = user(name).getNick();
			} else {
				lookUp(name);
			}
			int unread = conversation.getUnreadMsgCount();
			// Each row holds the name, an unread note only when the count is above 0, and then the
			// last message text on a second line.
			rows.add(name + (unread > 0 ? " (" + getString(R.string.unread_messages, unread) + ")" : "") + "\n"
					+ conversation.getLastMessage().getText());
		}
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
	}

	private User user(String chatName) {
		User contact = MgcApplication.getInstance().getUserByUserName(chatName);
		return contact != null ? contact : strangers.get(chatName);
	}

	/** Asks the server who a chat name is, and shows the conversation again with the answer. */
	private void lookUp(final String chatName) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", chatName);
		LegcDB.getInstance().findUserAsync(map, new ResultListener<User>() {
			@Override
			public void onResultsSucceded(User result) {
				if (result != null) {
					strangers.put(chatName, result);
					refresh();
				}
			}

			@Override
			public void onResultsFail() {
			}
		}, getActivity());
	}
}
