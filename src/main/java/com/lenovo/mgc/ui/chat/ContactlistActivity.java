/*
 * Builds a multiple-choice list of the app's contacts in code. When OK is pressed, it turns the
 * checked rows back into contacts and returns them to the caller. Two parallel lists, the contacts
 * and their nicknames, are filled in the same order. A row's position is therefore also the index
 * of its contact, and the click handler relies on that to map checked positions back.
 */
package com.lenovo.mgc.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lenovo.mgc.MgcApplication;
import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovo.mgc.domain.User;
import com.lenovonc.mgc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks contacts to chat with, people only: answers RESULT_OK with their chat names ("newmembers") and
 * user ids ("newmemberIds"), or RESULT_CANCELED when nobody is picked.
 */
public class ContactlistActivity extends MgcFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActionBar actionBar = new BaseActionBar();
		actionBar.setBackClickEnabled(true);
		actionBar.setShowBackEnabled(true);
		actionBar.setShowTitleNameEnabled(true);
		actionBar.setActionBarTitle(getString(R.string.pick_contacts));
		setMgcActionBar(actionBar);

		final List<User> contacts = new ArrayList<User>();
		List<String> names = new ArrayList<String>();
		for (User contact : MgcApplication.getInstance().getContactList().values()) {
			// The entry whose username is item_new_friends is left out of both lists, so the two
			// stay aligned.
			if (!"item_new_friends".equals(contact.getUsername())) {
				contacts.add(contact);
				names.add(contact.getNick());
			}
		}
		final ListView list = new ListView(this);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		Button done = new Button(this);
		done.setText(R.string.ok);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> members = new ArrayList<String>();
				List<String> ids = new ArrayList<String>();
				SparseBooleanArray checked = list.getCheckedItemPositions();
				for (int i = 0; i < contacts.size(); i++) {
					if (checked.get(i)) {
						members.add(contacts.get(i).getUsername());
						ids.add(contacts.get(i).getEid());
					}
				}
				// The extras are set even when nothing is checked, so a cancelled result still
				// carries two empty arrays; checking rows 0 and 2, for example, returns those two
				// contacts' usernames and eids in list order.
				setResult(members.isEmpty() ? RESULT_CANCELED : RESULT_OK, new Intent().putExtra("newmembers", members.toArray(new String[0]))
						.putExtra("newmemberIds", ids.toArray(new String[0])));
				finish();
			}
		});
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		// A height of 0 with weight 1 lets the list take all the space left above the button.
		content.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		content.addView(done);
		((android.view.ViewGroup) findViewById(R.id.mgc_content_frame)).addView(content);
		updateFragment();
	}
}
