/*
 * Click handler bound to one product row. A click on the view with id root posts a
 * SelectProductEvent carrying that row's group to the event manager given at construction. Clicks
 * on views with any other id, and any click while the data is null, are ignored.
 */
package com.lenovo.mgc.ui.editor3.menuitems;

import android.view.View;

import com.lenovo.mgc.events.EventManager;
import com.lenovo.mgc.ui.editor3.event.SelectProductEvent;
import com.lenovonc.mgc.R;

public class ProductItemListener implements View.OnClickListener {
	private EventManager currEventManager;
	private ProductItemRawData rawData;

	public ProductItemListener(EventManager eventManager, ProductItemRawData rawData) 
	{
		this.currEventManager = eventManager;
		this.rawData = rawData;
	}

	@Override
	public void onClick(View v) 
	{
		
		if (rawData != null)
		{
			switch (v.getId())
			{
			case R.id.root:
				// 选择产品 单击事件
				SelectProductEvent selectProductEvent = new SelectProductEvent(
						rawData.getGroup());
				currEventManager.post(selectProductEvent);
				break;

			default:
				break;
			}
		}

	}
}
