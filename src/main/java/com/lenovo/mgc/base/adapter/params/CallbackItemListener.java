package com.lenovo.mgc.base.adapter.params;

import android.view.View;

import java.util.Map;

/**
 * Hears the actions of a list row: the row's position, the view acted on, and the item and action
 * code under ConstantUtils.CALLITEMPARAMKEY_1 and CALLITEMPARAMKEY_2.
 */
public interface CallbackItemListener {

	void onCallBackItem(int position, View view, Map<String, Object> params);
}
