/*
 * List row that shows a folder's name; onCreate must run first to find the text and root views,
 * and updateView then fills the text from the bound data.
 */
package com.lenovo.mgc.ui.editor3.menuitems;

import android.view.View;
import android.widget.TextView;

import com.lenovo.mgc.framework.ui.list.LeViewHolder;
import com.lenovo.mgc.framework.ui.list.RawData;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovonc.mgc.R;

public class AttFolderItemViewHolder extends LeViewHolder {

	private TextView vText;
	public View rootView;
	private AttFolderItemRawData rawData;

	@Override
	public void onCreate(View v) {
		vText = (TextView) v.findViewById(R.id.text);
		rootView = v.findViewById(R.id.root);
	}

	@Override
	public void updateView(RawData rawData) {
		// Data of any other type is logged and ignored, and the row keeps its previous text.
		if (!(rawData instanceof AttFolderItemRawData)) {
			LogHelper.e("AttFolderItemViewHolder::updateView unmatch type ["+rawData.getClass().getSimpleName()+"]");
			return;
		}
		this.rawData = (AttFolderItemRawData)rawData;
		vText.setText(this.rawData.getFolder().getName());
	}

	@Override
	public void refresh() {
		
	}
	
	

}
