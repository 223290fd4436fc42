package com.lenovo.mgc.ui.mainold;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovonc.mgc.R;

/**
 * The discussions: how many chat messages are unread.
 */
public class MainDisFragment extends BaseFragment {

	private TextView unread;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		unread = new TextView(getActivity());
		return unread;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	public void refresh() {
		if (unread != null) {
			unread.setText(getString(R.string.unread_messages, EMChatManager.getInstance().getUnreadMsgsCount()));
		}
	}
}
