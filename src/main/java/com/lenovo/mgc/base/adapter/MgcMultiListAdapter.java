/*
 * Shows items of mixed classes in one ListView. It looks up each item's runtime class name in the
 * mapping table to choose the row's view type, layout and holder class. getView inflates a row and
 * builds its holder by reflection only when no recycled view is passed in, and it rebinds the
 * holder to the current position and item on every call. The item list is shared by reference
 * through getItems and setItems, so anyone who changes it must then call notifyDataSetChanged for
 * the list to redraw.
 */
package com.lenovo.mgc.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.mgc.base.adapter.params.CallbackItemListener;
import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list of items of several classes: each class name maps to its view type, row layout and row
 * holder. The holder is kept as the row view's tag.
 */
public class MgcMultiListAdapter extends BaseAdapter {

	private final Context context;
	private final Map<String, ViewTypeMapping> viewTypeMappings;
	private final CallbackItemListener callbackListener;
	private List<IData> items = new ArrayList<IData>();

	public MgcMultiListAdapter(Context context, Map<String, ViewTypeMapping> viewTypeMappings,
			CallbackItemListener callbackListener) {
		this.context = context;
		this.viewTypeMappings = viewTypeMappings;
		this.callbackListener = callbackListener;
	}

	/** The live list of items. */
	public List<IData> getItems() {
		return items;
	}

	public void setItems(List<IData> items) {
		this.items = items;
	}

	public void addAll(List<IData> newItems) {
		items.addAll(newItems);
	}

	public void add(IData item) {
		items.add(item);
	}

	public void remove(int position) {
		items.remove(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	public Object getData(int position) {
		return getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Starts at 1 because a ListView needs at least one view type, even when the map is empty.
		// The result is the highest mapped type plus one, so every type must lie in 0..count-1;
		// types 0, 2 and 5 give a count of 6.
		int count = 1;
		for (ViewTypeMapping mapping : viewTypeMappings.values()) {
			count = Math.max(count, mapping.getViewType() + 1);
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// Every item's class must have an entry in the map, because an unmapped class gives a null
		// mapping here.
		return mapping(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewTypeMapping mapping = mapping(position);
		ViewHolder holder;
		if (convertView == null) {
			// Passing attachToRoot false applies the parent's layout params but leaves adding the
			// row to the ListView.
			convertView = LayoutInflater.from(context).inflate(mapping.getLayoutResId(), parent, false);
			try {
				// The holder class needs an accessible no-argument constructor; any reflection
				// failure is rethrown as IllegalStateException naming the class.
				holder = mapping.getHolderClass().newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("cannot make " + mapping.getHolderClass(), e);
			}
			// These fields are set before onCreate so that onCreate can already use the context
			// and the listener.
			holder.context = context;
			holder.position = position;
			holder.callbackListener = callbackListener;
			holder.onCreate(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may last have shown another position, so the position is reset before
		// every bind; the holder reports it back through its callbacks.
		holder.position = position;
		holder.updateView(items.get(position));
		return convertView;
	}

	/**
	 * The key is the exact runtime class name, so a subclass of a mapped class needs its own
	 * entry.
	 */
	private ViewTypeMapping mapping(int position) {
		return viewTypeMappings.get(items.get(position).getClass().getName());
	}
}
