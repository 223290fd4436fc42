/*
 * List row that shows the name of a parent item; onCreate must run first to find the text and root
 * views, and updateView then fills the text from the bound data.
 */
package com.lenovo.mgc.ui.editor3.menuitems;

import android.view.View;
import android.widget.TextView;

import com.lenovo.mgc.framework.ui.list.LeViewHolder;
import com.lenovo.mgc.framework.ui.list.RawData;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovonc.mgc.R;

public class AttBackToParentItemViewHolder extends LeViewHolder {

	private TextView vText;
	public View rootView;
	private AttBackToParentItemRawData rawData;

	@Override
	public void onCreate(View v) {
		vText = (TextView) v.findViewById(R.id.text);
		rootView = v.findViewById(R.id.root);
	}

	@Override
	public void updateView(RawData rawData) {
		// Data of any other type is logged and ignored, and the row keeps whatever text it showed
		// before.
		if (!(rawData instanceof AttBackToParentItemRawData)) {
			LogHelper.e("AttBackToParentItemViewHolder::updateView unmatch type ["+rawData.getClass().getSimpleName()+"]");
			return;
		}
		this.rawData = (AttBackToParentItemRawData)rawData;
		vText.setText(this.rawData.getParent().getName());
	}

	@Override
	public void refresh() {
		
	}
	
	

}
