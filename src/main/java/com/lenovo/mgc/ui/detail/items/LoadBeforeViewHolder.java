/*
 * Shows a load-before button. Tapping it sends the adapter listener action code 13 with a null
 * payload and the holder's position. updateView binds nothing.
 */
package com.lenovo.mgc.ui.detail.items;

import android.view.View;
import android.widget.TextView;

import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.Map;

public class LoadBeforeViewHolder extends ViewHolder implements View.OnClickListener {

	private TextView loadBefore;

	@Override
	public void onCreate(View view) {
		loadBefore = (TextView)findViewById(view, R.id.loadBeforeButton);
		loadBefore.setOnClickListener(this);
		
	}

	@Override
	public void updateView(Object iData) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadBeforeButton:
			// Nothing is sent when no listener has been set.
			if(callbackListener != null){
				Map<String, Object> params = new HashMap<String, Object>();
				params.put(ConstantUtils.CALLITEMPARAMKEY_1 , null);
				params.put(ConstantUtils.CALLITEMPARAMKEY_2, 13);
				callbackListener.onCallBackItem(position, v, params);
			}
			break;
		}
	}

}
