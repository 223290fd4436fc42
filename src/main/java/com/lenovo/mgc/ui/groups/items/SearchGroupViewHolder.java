/*
 * Renders one group search result. After onCreate finds the logo and name views, updateView
 * accepts only a PGroup. It resolves the group's logo file name to an image URL through the shared
 * context, loads it, and then shows the group name.
 */
package com.lenovo.mgc.ui.groups.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovonc.mgc.R;

public class SearchGroupViewHolder extends ViewHolder{
	
	private ImageView groupLogo;	
	private TextView  groupName;
	
	private PGroup pGroup;	
	
	@Override
	public void onCreate(View view) {
		groupLogo = (ImageView) findViewById(view, R.id.group_logo);
		groupName = (TextView) findViewById(view, R.id.group_name);
	}

	@Override
	public void updateView(Object iData) {
		// Other types, null included, are only logged and leave the previous row content in place.
		if(!(iData instanceof PGroup)){
			LogHelper.w("SearchGroupViewHolder:unmatch type PGroup");
		}else{
			pGroup = (PGroup) iData;
			String groupLogoFileName = pGroup.getLogo().getFileName();
			String groupLogoUrl = MgcContextProxy.getLegcContext(context).getImageUrl(groupLogoFileName,true);
			ImageUtils.displayImage(groupLogoUrl, groupLogo);
						
			groupName.setText(pGroup.getName());
		}
	}
}
