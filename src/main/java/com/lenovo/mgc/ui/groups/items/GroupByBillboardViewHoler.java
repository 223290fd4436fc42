/*
 * Binds one group to a ranked billboard row: logo, name, member count, description, a joined
 * marker and a rank badge. updateView drops any item that is not a PGroup with a warning and
 * leaves the views as they were. Otherwise it builds the logo URL from the logo file name through
 * the app context and sets the texts. It picks the badge image through setRankImage only after
 * checking that the rank is in range.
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
import com.lenovo.mgc.utils.StringUtils;
import com.lenovonc.mgc.R;

public class GroupByBillboardViewHoler extends ViewHolder {
	private ImageView groupLogo;
	private TextView groupName;
	private TextView groupFollowersCount;
	private TextView groupDescription;
	private ImageView rank;
	private TextView joined;
	private PGroup pGroup;

	@Override
	public void onCreate(View v) {
		groupLogo = (ImageView) findViewById(v, R.id.group_logo);
		groupName = (TextView) findViewById(v, R.id.group_name);
		groupFollowersCount = (TextView) findViewById(v, R.id.followers_count);
		groupDescription = (TextView) findViewById(v, R.id.group_description);
		rank = (ImageView) findViewById(v, R.id.billboard_rank);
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
		// The member count is shown as the number followed by " 人", e.g. 120 gives "120 人".
		groupFollowersCount
				.setText(new StringBuilder().append(pGroup.getUserCount())
						.append(" 人").toString());
		// removeSpace strips whitespace from the description before it is displayed.
		groupDescription.setText(StringUtils.removeSpace(pGroup
				.getDescription()));
		// Only status 2 shows the is_joined marker. Every other status hides it, which also resets
		// reused rows.
		if (pGroup.getStatus() == 2) {
			joined.setVisibility(View.VISIBLE);
		} else {
			joined.setVisibility(View.GONE);
		}
		// Ranks above 9 or below 0 hide the badge, so setRankImage only sees ranks it has an
		// image for.
		if (pGroup.getRand() > 9 || pGroup.getRand() < 0) {
			rank.setVisibility(View.GONE);
		}else {
			rank.setVisibility(View.VISIBLE);
			setRankImage(pGroup.getRand());
		}

	}

	/**
	 * Maps a zero-based rank to a one-based drawable: rank 0 shows billboard_1 and rank 9 shows
	 * billboard_10. Values outside 0–9 fall to default and leave the current image in place, which
	 * is why the caller hides the badge for them first.
	 */
	private void setRankImage(int position) {
		switch (position) {
		case 0:
			rank.setImageResource(R.drawable.billboard_1);
			break;
		case 1:
			rank.setImageResource(R.drawable.billboard_2);
			break;
		case 2:
			rank.setImageResource(R.drawable.billboard_3);
			break;
		case 3:
			rank.setImageResource(R.drawable.billboard_4);
			break;
		case 4:
			rank.setImageResource(R.drawable.billboard_5);
			break;
		case 5:
			rank.setImageResource(R.drawable.billboard_6);
			break;
		case 6:
			rank.setImageResource(R.drawable.billboard_7);
			break;
		case 7:
			rank.setImageResource(R.drawable.billboard_8);
			break;
		case 8:
			rank.setImageResource(R.drawable.billboard_9);
			break;
		case 9:
			rank.setImageResource(R.drawable.billboard_10);
			break;
		default:
			break;
		}
	}

}
