/*
 * Grid cell for picking pictures. updateView loads the image through the image loader and shows
 * either a selected or an unselected overlay area, or neither for deleted data. Taps on those
 * areas post select or unselect events that carry the cell's position and data.
 * setCurrEventManager and setItemPostion must be called before a tap, because onClick uses both.
 */
package com.lenovo.mgc.ui.editor3.menuitems;

import android.view.View;
import android.widget.ImageView;

import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.events.EventManager;
import com.lenovo.mgc.framework.ui.list.LeViewHolder;
import com.lenovo.mgc.framework.ui.list.RawData;
import com.lenovo.mgc.ui.editor3.event.SelectedPicEvent;
import com.lenovo.mgc.ui.editor3.event.UnSelectedPicEvent;
import com.lenovo.mgc.utils.GuideFlagUtils;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovonc.mgc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageSelectorItemViewHolder extends LeViewHolder implements
		View.OnClickListener 
{

	private ImageSelectorItemRawData rawData;
	private View vUnselected;
	private View vSeleted;
	private ImageView vImage;
	private EventManager currEventManager;
	/**
	 * Stays 0 until setItemPostion is called, so events from an unpositioned cell report position
	 * 0.
	 */
	private int itemPosition;

	public void onCreate(View v) {
		vImage = (ImageView) v.findViewById(R.id.image);
		vUnselected = v.findViewById(R.id.unselectedArea);
		vSeleted = v.findViewById(R.id.selectedArea);
		vUnselected.setOnClickListener(this);
		vSeleted.setOnClickListener(this);
	}

	public void updateView(RawData rawData) {
		if (!(rawData instanceof ImageSelectorItemRawData)) {
			LogHelper
					.e("ImageSelectorItemViewHolder::updateView unmatch type ["
							+ rawData.getClass().getSimpleName() + "]");
			return;
		}

		ImageSelectorItemRawData newRawData = (ImageSelectorItemRawData) rawData;

		// Reloads the picture only when the image differs. The selected and deleted flags are
		// applied on every bind, so the areas always match the current data.
		if (this.rawData == null
				|| !this.rawData.getImage().equals(newRawData.getImage())) 
		{
			this.rawData = newRawData;
			// The placeholder is set first so a reused cell does not keep the previous picture
			// while the loader fetches the new one.
			vImage.setImageResource(R.drawable.icon_default_image);
			String url = MgcContextProxy.getLegcContext(getContext()).getImageUrlFormFile(this.rawData.getImage());
			ImageLoader.getInstance().displayImage(url, vImage);
		}
		// Assigned again here so the flags below come from the new data even when the image
		// matched and the block above was skipped.
		this.rawData = newRawData;
		boolean seleted = this.rawData.isSelected();

		// A deleted item hides both the unselected and the selected area.
		if (this.rawData.isDeleted())
		{
			vSeleted.setVisibility(View.GONE);
			vUnselected.setVisibility(View.GONE);
		}
		else if (seleted)
		{
			vSeleted.setVisibility(View.VISIBLE);
			vUnselected.setVisibility(View.GONE);
		} 
		else 
		{
			vSeleted.setVisibility(View.GONE);
			vUnselected.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Nothing to do here, because all drawing happens in updateView.
	 */
	public void refresh() {
	
	}

	@Override
	public void onClick(View v) 
	{
		// Read fresh on every tap; it gates only the unselect path below.
		int picturesCount = GuideFlagUtils.LoadIntData(v.getContext(), "PICTURES_COUNT");
		if(rawData != null)
		{
			// A tap here only posts the request with selected set to true; the holder changes no
			// visibility itself, and the areas switch on the next updateView.
			if(v.getId() == R.id.unselectedArea)
			{
				SelectedPicEvent event = new SelectedPicEvent();
				event.setSelected(true);
				event.setPosition(itemPosition);
				event.setRawData(rawData);
				currEventManager.post(event);
			}
			else if(v.getId() == R.id.selectedArea)
			{
				// When the stored count is below 1, for example 0, a tap on the selected area
				// posts nothing.
				if(picturesCount < 1)
					return;
				UnSelectedPicEvent event = new UnSelectedPicEvent();
				event.setRawData(rawData);
				event.setPosition(itemPosition);
				currEventManager.post(event);
			}
		}
	}
	
	public void setCurrEventManager(EventManager eventManager)
	{
		this.currEventManager = eventManager;
	}
	
	public void setItemPostion(int position)
	{
		this.itemPosition = position;
	}
}
