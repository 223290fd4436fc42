/*
 * Shows one user in a thank list. updateView accepts only a PUser, stores it and fills in the
 * avatar, nickname and level icon through initData. A tap anywhere on the root view opens that
 * user's detail screen.
 */
package com.lenovo.mgc.ui.groups.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovo.mgc.utils.UserLevel;
import com.lenovonc.mgc.R;

public class ResourceThankMemberViewHolder extends ViewHolder implements View.OnClickListener {


	/**
	 * Set only by updateView; onClick reads it without a check, so a row must be bound before it
	 * is tapped.
	 */
	private PUser user;
	private ImageView avatar;
	private TextView userName;
	private ImageView level;
	private RelativeLayout root;

	@Override
	public void onCreate(View view) {
		root = (RelativeLayout) findViewById(view, R.id.root);
		avatar = (ImageView) findViewById(view, R.id.avatar);
		userName = (TextView) findViewById(view, R.id.user_name);
		level = (ImageView) findViewById(view,R.id.level);
		root.setOnClickListener(this);
	}

	@Override
	public void updateView(Object iData) {
		// Anything that is not a PUser, null included, is only logged, so the views keep whatever
		// the previous item put in them.
		if(!(iData instanceof PUser)){
			LogHelper.w("ResourceThankMemberViewHolder->idata is null");
		}else{
			user = (PUser) iData;
			initData() ;
		}
	}

	private void initData() {
		// The avatar URL is resolved before the name is set, but the image loader is started only
		// after the nickname is shown.
		String avatarUrl = MgcContextProxy.getLegcContext(context).getImageUrl(user.getAvatar().getFileName(), true);
		userName.setText(user.getNickname());
		ImageUtils.displayImage(avatarUrl, avatar);
		
		int levelResId = UserLevel.getLevelResourceId(user.getLevel()) ;
		// -1 marks a level with no icon, so the image is cleared.
		if(levelResId != -1){
			level.setImageResource(levelResId) ;
		}else{
			level.setImageDrawable(null) ;
		}
	}

	@Override
	public void onClick(View v) {
		// There is no id check here because root is the only view given this listener.
		UIHelper.startPersonalDetailActivity(context, user.getUserId());
	}
}
