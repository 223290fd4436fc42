/*
 * Loads every draft stored under the tag draft, parses each one's JSON into a DraftItemData and
 * shows its text in a list. Tapping a row starts the topic editor through the host activity with
 * request code 801, passing the row's position as the draft to open. The editor looks the draft up
 * by that position in the same stored list, so both must read it in the same order. getItems and
 * getAdapter let the host change the list and redraw it.
 */
package com.lenovo.mgc.ui.drafts;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.db.manager.DraftListManager;
import com.lenovo.mgc.db.table.TDraftList;
import com.lenovo.mgc.ui.editor3.EditorActivity;
import com.lenovonc.mgc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored drafts, oldest first. A long press offers to delete the draft (menu item 1) or all of
 * them (2); the host does the deleting.
 */
public class DraftContent extends BaseFragment {

	/** The drafts' list: their texts, and the drafts themselves. */
	public class DraftAdapter extends ArrayAdapter<DraftItemData> {

		DraftAdapter(List<DraftItemData> drafts) {
			// ArrayAdapter keeps this list as its data, so changes to the fragment's items show
			// once notifyDataSetChanged is called.
			super(getActivity(), android.R.layout.simple_list_item_1, drafts);
		}

		public List<DraftItemData> getItems() {
			return items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super fills the one-TextView row layout with the item's toString, which
			// DraftItemData does not override, so the text is replaced with the draft's content.
			View view = super.getView(position, convertView, parent);
			((android.widget.TextView) view).setText(items.get(position).getContent());
			return view;
		}
	}

	private final List<DraftItemData> items = new ArrayList<DraftItemData>();
	private DraftAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mgc_fragment_drafts, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Gson gson = new Gson();
		for (TDraftList draft : DraftListManager.getInstance(getActivity()).getDraftsData("draft")) {
			items.add(gson.fromJson(draft.getJsonCache(), DraftItemData.class));
		}
		adapter = new DraftAdapter(items);
		ListView list = (ListView) findViewById(getView(), R.id.draft_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), EditorActivity.class)
						.putExtra(EditorActivity.EXTRA_KEY_PROTOCOL, "/legc3/index/submitTopic")
						.putExtra(EditorActivity.EXTRA_DRAFT, position);
				// Started from the activity rather than the fragment, so the result goes to the
				// activity's onActivityResult.
				getActivity().startActivityForResult(intent, 801);
			}
		});
		registerForContextMenu(list);
		// Shown only when no draft was loaded here.
		findViewById(getView(), R.id.draft_empty_tip).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 1, 0, R.string.delete_draft);
		menu.add(0, 2, 0, R.string.delete_all_drafts);
	}

	public List<DraftItemData> getItems() {
		return items;
	}

	public DraftAdapter getAdapter() {
		return adapter;
	}
}
