/*
 * Reads from the intent whether the chat is with a group and who the peer is. It builds a list, a
 * text field and a send button in code inside the base activity's content frame. showMessages
 * rebuilds the whole list from the conversation and clears its unread count. It runs on every
 * resume, after each send and whenever the receiver takes a broadcast. The receiver is registered
 * only between onResume and onPause.
 */
package com.lenovo.mgc.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.lenovo.mgc.MgcApplication;
import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovo.mgc.domain.User;
import com.lenovonc.mgc.R;

/**
 * A chat with a user ("toUserName", "toNick") or, with "chatType" 2, with the group "groupId": its
 * messages, oldest first, and a text to send. Opening it reads the conversation's unread messages; while
 * it is open, it takes the new-message broadcast first and shows (and reads) its own conversation's.
 */
public class ChatActivity extends MgcFragmentActivity {

	/**
	 * Set once in onCreate: "chatType" 2 means a group, and any other value, or none (default 1),
	 * means one user.
	 */
	private boolean group;
	private String to;
	private ArrayAdapter<String> messages;
	private final BroadcastReceiver newMessages = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A single chat matches the broadcast's "from" extra. A group chat compares counts
			// instead and takes the broadcast whenever its own conversation has grown past the
			// list, for example 12 stored messages against 11 shown.
			if (group ? hasUnshownMessages() : to.equals(intent.getStringExtra("from"))) {
				// Only an ordered broadcast can be aborted; this keeps receivers of lower priority
				// from getting this message.
				abortBroadcast();
				showMessages();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = getIntent().getIntExtra("chatType", 1) == 2;
		to = group ? getIntent().getStringExtra("groupId") : getIntent().getStringExtra(ChatConstant.TO_USER_NAME);
		// If the group is not known locally, the title falls back to the group id itself.
		EMGroup chatGroup = EMGroupManager.getInstance().getGroup(to);
		BaseActionBar actionBar = new BaseActionBar();
		actionBar.setBackClickEnabled(true);
		actionBar.setShowBackEnabled(true);
		actionBar.setShowTitleNameEnabled(true);
		actionBar.setActionBarTitle(!group ? getIntent().getStringExtra(ChatConstant.TO_NICK)
				: chatGroup != null ? chatGroup.getGroupName() : to);
		setMgcActionBar(actionBar);

		ListView list = new ListView(this);
		messages = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(messages);
		final EditText text = new EditText(this);
		text.setId(R.id.chat_text);
		Button send = new Button(this);
		send.setId(R.id.chat_send);
		send.setText(R.string.chat_send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only text is not sent; otherwise the text is sent untrimmed.
				if (text.getText().toString().trim().length() > 0) {
					EMChatManager.getInstance().sendMessage(to, group, text.getText().toString());
					text.setText("");
					// Rebuilds the list so that the sent message shows at once.
					showMessages();
				}
			}
		});
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		content.addView(text);
		content.addView(send);
		((android.view.ViewGroup) findViewById(R.id.mgc_content_frame)).addView(content);
		updateFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority 4 puts this receiver ahead of receivers of lower priority, which get the
		// broadcast only if it is not aborted here.
		filter.setPriority(4);
		registerReceiver(newMessages, filter);
		// Picks up messages that arrived while the screen was paused and no receiver was
		// registered.
		showMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume; unregistering a receiver that is not
		// registered would throw.
		unregisterReceiver(newMessages);
	}

	/** Whether the conversation now holds more messages than are shown. */
	private boolean hasUnshownMessages() {
		return EMChatManager.getInstance().getConversation(to).getAllMessages().size() > messages.getCount();
	}

	/** The conversation's messages as "sender: text", its unread ones now read. */
	private void showMessages() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(to);
		// Every refresh marks the whole conversation as read, including messages added since the
		// last refresh.
		conversation.resetUnreadMsgCount();
		messages.clear();
		for (EMMessage message : conversation.getAllMessages()) {
			String from = message.getFrom();
			User sender = MgcApplication.getInstance().getUserByUserName(from);
			// The current user is shown with their own nick and a known user with theirs. Any
			// other sender is shown by raw id in a group chat, or by the intent's "toNick" in a
			// single chat.
			String name = from.equals(EMChatManager.getInstance().getCurrentUser()) ? MgcApplication.getInstance()
					.getNick() : sender != null ? sender.getNick() : group ? from : getIntent().getStringExtra(
					ChatConstant.TO_NICK);
			messages.add(name + ": " + message.getText());
		}
	}
}
