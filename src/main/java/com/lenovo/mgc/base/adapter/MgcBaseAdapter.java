package com.lenovo.mgc.base.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the adapters of a list of one kind of item.
 */
public abstract class MgcBaseAdapter<T> extends BaseAdapter {

	protected List<T> iDatas = new ArrayList<T>();
	protected Context context;
	protected ListView listView;

	public MgcBaseAdapter(Context context, ListView listView) {
		this.context = context;
		this.listView = listView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
