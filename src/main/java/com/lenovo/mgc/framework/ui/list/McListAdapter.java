/*
 * Backs a ListView with LeListItems. Each row's layout and holder class come from the ViewType
 * that ViewTypes returns for the item's view type id. A new row is inflated and gets a new holder:
 * first its context, then its event bus, then onCreate with the row view. The holder is then
 * stored as the row's tag. A recycled row reuses the holder from its tag, and on every call the
 * position is set and the item's data is bound.
 */
package com.lenovo.mgc.framework.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lenovo.mgc.events.EventManager;

import java.util.List;

/**
 * A menu list of items of the kinds that ViewTypes names; the holder is kept as the row's tag.
 */
public class McListAdapter extends BaseAdapter {

	private final Context context;
	private final EventManager eventManager;
	private final List<LeListItem> items;

	public McListAdapter(Context context, EventManager eventManager, List<LeListItem> items) {
		this.context = context;
		this.eventManager = eventManager;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so an item's id changes when items are inserted or removed
		// before it.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return ViewTypes.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		// ListView needs a value from 0 to getViewTypeCount() - 1. It only passes back a
		// convertView made for the same type, so the holder in the tag fits the item.
		return items.get(position).getViewTypeId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LeListItem item = items.get(position);
		LeViewHolder holder;
		if (convertView == null) {
			ViewType viewType = ViewTypes.getViewType(item.getViewTypeId());
			convertView = LayoutInflater.from(context).inflate(viewType.getLayoutResId(), parent, false);
			try {
				// newInstance needs an accessible no-argument constructor in the holder class; if
				// there is none, the row fails with IllegalStateException.
				holder = viewType.getHolderClass().newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("cannot make " + viewType.getHolderClass(), e);
			}
			// The context and the bus are set before onCreate, so onCreate can already use them.
			holder.setContext(context);
			holder.setCurrEventManager(eventManager);
			holder.onCreate(convertView);
			convertView.setTag(holder);
		} else {
			holder = (LeViewHolder) convertView.getTag();
		}
		// The position is set on every call, because a recycled holder may last have shown another
		// row.
		holder.setItemPostion(position);
		holder.updateView(item.getRawData());
		return convertView;
	}
}
