/*
 * Binds one member row from a PUserFollowInfo. It keeps the followed user, shows the avatar,
 * nickname and level icon, and opens that user's profile when the row is tapped. updateView
 * ignores other types with a warning and keeps the previous user. onClick reads the stored user,
 * so a bind must come first.
 */
package com.lenovo.mgc.ui.groups.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.timeline.PUserFollowInfo;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovo.mgc.utils.UserLevel;
import com.lenovonc.mgc.R;

public class GroupMemberViewHolder extends ViewHolder implements
		View.OnClickListener {
	private RelativeLayout root;
	private ImageView avatar;
	private TextView userName;
	private ImageView level;
	private PUser user;

	@Override
	public void onCreate(View v) {
		root = (RelativeLayout) findViewById(v, R.id.root);
		avatar = (ImageView) findViewById(v, R.id.avatar);
		userName = (TextView) findViewById(v, R.id.user_name);
		level = (ImageView) findViewById(v, R.id.level);
		// The holder itself handles row taps through onClick below.
		root.setOnClickListener(this);
	}

	@Override
	public void updateView(Object iData) {
		if (!(iData instanceof PUserFollowInfo)) {
			LogHelper.w("GroupMemberViewHolder->idata is null");
			return;
		}
		PUserFollowInfo userfollow=(PUserFollowInfo)iData;
		user = userfollow.getFollowUser();
		initData();
	}

	private void initData() {
		// The app context turns the avatar file name into a full image URL before it is loaded.
		String avatarUrl = MgcContextProxy.getLegcContext(context)
				.getImageUrl(user.getAvatar().getFileName(), true);
		userName.setText(user.getNickname());
		ImageUtils.displayImage(avatarUrl, avatar);
		int levelResId = UserLevel.getLevelResourceId(user.getLevel());
		// -1 means there is no level icon. The level image is then cleared.
		if (levelResId != -1) {
			level.setImageResource(levelResId);
		} else {
			level.setImageDrawable(null);
		}
	}

	@Override
	public void onClick(View v) {
		// Opens the profile of the user set by the last updateView.
		UIHelper.startPersonalDetailActivity(context, user.getUserId());
	}

}
