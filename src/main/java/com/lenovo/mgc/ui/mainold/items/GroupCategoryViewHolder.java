/*
 * Binds a PGroupClazz to a row with a logo, a name and a description. Data of any other type is
 * logged and skipped. The view holds no listener, even though it implements onClick.
 */
package com.lenovo.mgc.ui.mainold.items;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.group.PGroupClazz;
import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.StringUtils;
import com.lenovonc.mgc.R;

public class GroupCategoryViewHolder extends ViewHolder implements
		OnClickListener {

	private ImageView groupCategoryLogo;
	private TextView groupCategoryName;
	private TextView groupCategoryDescription;

	private PGroupClazz pGroupClazz;

	@Override
	public void onCreate(View view) {
		groupCategoryLogo = (ImageView) findViewById(view, R.id.group_logo);
		groupCategoryName = (TextView) findViewById(view, R.id.group_name);
		groupCategoryDescription = (TextView) findViewById(view,
				R.id.group_category_description);
	}

	@Override
	public void updateView(Object iData) {
		if (!(iData instanceof PGroupClazz)) {
			// The warning text names another holder and type, though the check is for PGroupClazz.
			LogHelper.w("RecommendGroupViewHolder:unmatch type PGroup");
			return;
		}
		pGroupClazz = (PGroupClazz) iData;

		// The logo is read without a null check, so every bound PGroupClazz must have one.
		String groupLogoFileName = pGroupClazz.getLogo().getFileName();
		String groupLogoUrl = MgcContextProxy.getLegcContext(context)
				.getImageUrl(groupLogoFileName, false);
		ImageUtils.displayImage(groupLogoUrl, groupCategoryLogo);

		groupCategoryName.setText(pGroupClazz.getName());

		// An empty description clears the text from the previously bound item, since the view is
		// recycled.
		if (!StringUtils.isEmpty(pGroupClazz.getDesc())) {
			groupCategoryDescription.setText(pGroupClazz.getDesc());
		} else {
			groupCategoryDescription.setText("");
		}
	}

	@Override
	public void onClick(View v) {

	}

}
