/*
 * Binds a user row with an avatar thumbnail, a nickname and a level icon; the icon is hidden when
 * the level has no resource.
 */
package com.lenovo.mgc.ui.detail.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.UserLevel;
import com.lenovonc.mgc.R;

public class FollowTopicUserViewHolder extends ViewHolder {

	private ImageView avatar;
	private TextView userName;
	private PUser user;
	private ImageView level;

	@Override
	public void onCreate(View view) {
		avatar = (ImageView) findViewById(view, R.id.avatar);
		userName = (TextView) findViewById(view, R.id.user_name);
		level = (ImageView) findViewById(view, R.id.level);
	}

	@Override
	public void updateView(Object iData) {
		if (iData instanceof PUser) {
			user = (PUser) iData;
			String fileName = user.getAvatar().getFileName();
			String url = MgcContextProxy.getLegcContext(context).getImageUrl(
					fileName, true);
			ImageUtils.displayImage(url, avatar);
			userName.setText(user.getNickname());
			int resId = UserLevel.getLevelResourceId(user.getLevel());
			// A level with no icon gives -1, which hides the view. Visibility is set back to
			// visible when shown, because a recycled row may have hidden it.
			if(resId != -1){
			  level.setImageResource(resId);
			  level.setVisibility(View.VISIBLE);
			}else {
			level.setVisibility(View.GONE);	
			}
		}
	}
}
