package com.lenovo.mgc.ui.chat;

import android.os.Bundle;
import android.widget.TextView;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

/**
 * A chat with a user ("toUserName", "toNick") or, with "chatType" 2, with the group "groupId".
 * The chat service is a stand-in that carries no messages, so the conversation shows none.
 */
public class ChatActivity extends MgcFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String with = getIntent().getIntExtra("chatType", 1) == 2 ? getIntent().getStringExtra("groupId")
				: getIntent().getStringExtra("toNick");
		BaseActionBar actionBar = new BaseActionBar();
		actionBar.setBackClickEnabled(true);
		actionBar.setShowBackEnabled(true);
		actionBar.setShowTitleNameEnabled(true);
		actionBar.setActionBarTitle(with);
		setMgcActionBar(actionBar);
		TextView empty = new TextView(this);
		empty.setText(R.string.chat_no_message);
		((android.view.ViewGroup) findViewById(R.id.mgc_content_frame)).addView(empty);
		updateFragment();
	}
}
