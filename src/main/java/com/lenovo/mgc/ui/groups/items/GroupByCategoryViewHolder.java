/*
 * Binds one group to a category list row and opens the group's detail screen when the row is
 * tapped. onCreate wires the tap once, and the listener reads the pGroup field at tap time, so it
 * opens whatever group updateView bound last. updateView ignores non-PGroup items with a warning.
 * Otherwise it builds the logo URL through the app context and fills the name, member count,
 * trimmed description and joined marker.
 */
package com.lenovo.mgc.ui.groups.items;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

public class GroupByCategoryViewHolder extends ViewHolder {
	private ImageView groupLogo;
	private TextView groupName;
	private TextView groupFollowersCount;
	private TextView groupDescription;
	private TextView joined;
	private RelativeLayout root;
	private PGroup pGroup;

	@Override
	public void onCreate(View v) {
		root = (RelativeLayout) findViewById(v, R.id.root);
		// The listener is registered once here rather than on each bind. pGroup is null until the
		// first updateView, so the tap depends on a bind having happened.
		root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.startGroupDetailActivity(context, pGroup);
			}
		});

		groupLogo = (ImageView) findViewById(v, R.id.group_logo);
		groupName = (TextView) findViewById(v, R.id.group_name);
		groupFollowersCount = (TextView) findViewById(v, R.id.followers_count);
		groupDescription = (TextView) findViewById(v, R.id.group_description);
		joined = (TextView) findViewById(v, R.id.is_joined);
	}

	@Override
	public void updateView(Object iData) {
		if (!(iData instanceof PGroup)) {
			LogHelper.w("RecommendGroupViewHolder:unmatch type PGroup");
			return;
		}
		pGroup = (PGroup) iData;

		String groupLogoFileName = pGroup.getLogo().getFileName();
		String groupLogoUrl = MgcContextProxy.getLegcContext(context)
				.getImageUrl(groupLogoFileName, true);
		ImageUtils.displayImage(groupLogoUrl, groupLogo);
		groupName.setText(pGroup.getName());
		// The count is shown followed by " 人", e.g. 7 gives "7 人".
		groupFollowersCount
				.setText(new StringBuilder().append(pGroup.getUserCount())
						.append(" 人").toString());
		// A null or empty description clears the view's current text.
		if (!TextUtils.isEmpty(pGroup.getDescription())) {
			groupDescription.setText(pGroup.getDescription().trim());
		} else {
			groupDescription.setText("");
		}

		// is_joined is visible only for status 2. It is hidden otherwise, so reused rows don't
		// keep the marker.
		if (pGroup.getStatus() == 2) {
			joined.setVisibility(View.VISIBLE);
		} else {
			joined.setVisibility(View.GONE);
		}
	}

}
