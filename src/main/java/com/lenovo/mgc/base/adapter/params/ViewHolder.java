package com.lenovo.mgc.base.adapter.params;

import android.content.Context;
import android.view.View;

/**
 * Binds one list row. The adapter sets context, position and callbackListener before onCreate and
 * before each updateView.
 */
public abstract class ViewHolder {

	public Context context;
	public int position;
	public CallbackItemListener callbackListener;

	public abstract void onCreate(View itemView);

	public abstract void updateView(Object item);

	public View findViewById(View root, int id) {
		return root.findViewById(id);
	}
}
