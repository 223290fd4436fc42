/*
 * List row for a product group. onCreate finds the logo, name and root views, and updateView
 * stores matching data and calls refresh. refresh loads the logo image, sets the name and attaches
 * a ProductItemListener to the root view. setCurrEventManager must be called before refresh,
 * because the listener keeps the manager it is given at that moment.
 */
package com.lenovo.mgc.ui.editor3.menuitems;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.events.EventManager;
import com.lenovo.mgc.framework.ui.list.LeViewHolder;
import com.lenovo.mgc.framework.ui.list.RawData;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovonc.mgc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ProductItemViewHolder extends LeViewHolder {
	public ImageView vLogo;
	public TextView vName;
	public View rootView;

	private ProductItemRawData rawData;
	private EventManager currEventManager;

	@Override
	public void onCreate(View v) {
		vLogo = (ImageView) v.findViewById(R.id.logo);
		vName = (TextView) v.findViewById(R.id.name);
		rootView = v.findViewById(R.id.root);
	}

	public void updateView(RawData rawData) {
		if (!(rawData instanceof ProductItemRawData)) {
			LogHelper
					.e("ProductItemViewHolder::updateView rawdata class type unmacth ="
							+ rawData.getClass().getSimpleName());
			return;
		}
		this.rawData = (ProductItemRawData) rawData;
		refresh();
	}

	public void refresh() {
		if (rawData != null) {
			PGroup group = rawData.getGroup();
			// The logo's file name is passed to the context's getImageUrl, which builds the
			// address that the image loader fetches.
			String url = group.getLogo().getFileName();
			String imageUrl = MgcContextProxy.getLegcContext(getContext()).getImageUrl(url, true);
			ImageLoader.getInstance().displayImage(imageUrl, vLogo);
			vName.setText(group.getName());
			// A new listener is made on every refresh, so a click carries this row's current data
			// and manager.
			rootView.setOnClickListener(new ProductItemListener(currEventManager, rawData));
		}
	}

	@Override
	public void setCurrEventManager(EventManager eventManager) {
		currEventManager = eventManager;
	}

}
