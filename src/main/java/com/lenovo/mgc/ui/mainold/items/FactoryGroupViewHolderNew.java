/*
 * Binds a PHomeMessage to a list row showing the group avatar, name, last activity time,
 * announcement title and last topic user's picture. Rows that are set to top get a distinct
 * background. A tap reports code 6 through callbackListener. A long press opens MainFactoryDialog,
 * whose chosen code is passed on with the message through the same callback. updateView must run
 * before any tap, since both handlers read pHomeMessage.
 */
package com.lenovo.mgc.ui.mainold.items;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.legc.protocolv4.home.PHomeMessage;
import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.dialog.DialogOnClickListener;
import com.lenovo.mgc.ui.mainold.dialog.MainFactoryDialog;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.DateUtil;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.Map;

public class FactoryGroupViewHolderNew extends ViewHolder implements
		OnLongClickListener, OnClickListener {

	private LinearLayout mgcRoot;
	private ImageView groupPic;
	private TextView groupName;
	private TextView topicLastTime;
	private TextView announcementTitle;
	private ImageView topicUserPic;

	private PHomeMessage pHomeMessage;

	/**
	 * Both the click and the long-click listeners go on the root view, so the whole row responds.
	 */
	@Override
	public void onCreate(View view) {
		mgcRoot = (LinearLayout) findViewById(view, R.id.mgc_root);
		groupPic = (ImageView) findViewById(view, R.id.group_pic);
		groupName = (TextView) findViewById(view, R.id.group_name);
		topicLastTime = (TextView) findViewById(view, R.id.topic_last_time);
		announcementTitle = (TextView) findViewById(view,
				R.id.announcement_title);
		topicUserPic = (ImageView) findViewById(view, R.id.topic_user_pic);

		mgcRoot.setOnClickListener(this);
		mgcRoot.setOnLongClickListener(this);
	}

	@Override
	public void updateView(Object iData) {
		// Any other data type leaves the row showing whatever it was last bound to.
		if (!(iData instanceof PHomeMessage)) {
			LogHelper.w("FactoryGroupViewHolderNew:unmatch type PHomeMessage");
			return;
		}
		this.pHomeMessage = (PHomeMessage) iData;
		initData();
	}

	private void initData() {
		// Without an avatar, groupPic is cleared so it does not keep the image from an earlier bind.
		if (null != pHomeMessage.getAvatar()) {
			String groupPicName = pHomeMessage.getAvatar().getFileName();
			String avatarUrl = MgcContextProxy.getLegcContext(context)
					.getImageUrl(groupPicName, false);
			ImageUtils.displayImage(avatarUrl, groupPic);
		} else {
			groupPic.setImageDrawable(null);
		}
		// The last topic user's picture is passed through without a null check, unlike the group
		// avatar above.
		String avatarUrl = MgcContextProxy
				.getLegcContext(context)
				.getImageUrl(pHomeMessage.getLastTopicUserPic(), true);
		ImageUtils.displayImage(avatarUrl, topicUserPic);
		groupName.setText(pHomeMessage.getName());
		String lastTime = DateUtil.friendlyTime2(pHomeMessage.getLastTime());
		topicLastTime.setText(lastTime);
		announcementTitle.setText(pHomeMessage.getAnnouncementTitle());
		// The normal background is set first so that a recycled row does not keep the top
		// background from an earlier item.
		mgcRoot.setBackgroundResource(R.drawable.bg_list_selector_item);
		if (pHomeMessage.isSetToTop()) {
			mgcRoot.setBackgroundResource(R.drawable.bg_list_selector_top_item);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// The assistant title is built, but showAssistant stays false, so the dialog hides that
		// row.
		String groupAssistantTitle = context
				.getString(R.string.group_assistant_add);
		String title = pHomeMessage.getName();
		boolean showAssistant = false;
		MainFactoryDialog mainFactoryDialog = new MainFactoryDialog(context,
				new DialogOnClickListener() {

					@Override
					public void onClickAlertDialog(View view, Object value) {
						// The callback receives the message under key 1 and the dialog's code
						// under key 2, e.g. 3 to set top or 4 to cancel it.
						if (null != callbackListener) {
							Map<String, Object> params = new HashMap<String, Object>();
							params.put(ConstantUtils.CALLITEMPARAMKEY_1,
									pHomeMessage);
							params.put(ConstantUtils.CALLITEMPARAMKEY_2, value);
							callbackListener.onCallBackItem(position, mgcRoot,
									params);
						}
					}
				});

		// Type 1 asks the dialog for the top action, and type 2 asks it to cancel top for rows
		// already on top.
		int type = 1;
		if (pHomeMessage.isSetToTop()) {
			type = 2;
		}
		mainFactoryDialog.show(type, title, groupAssistantTitle,
				showAssistant);

		// Returning true consumes the long press, so Android does not also deliver onClick
		// and report code 6.
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.mgc_root:
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(ConstantUtils.CALLITEMPARAMKEY_1, pHomeMessage);
			params.put(ConstantUtils.CALLITEMPARAMKEY_2, 6);
			// callbackListener is called without a null check here, unlike the long-press path.
			callbackListener.onCallBackItem(position, mgcRoot, params);
			break;

		default:
			break;
		}
	}

}
