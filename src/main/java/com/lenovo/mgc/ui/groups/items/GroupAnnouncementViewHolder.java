/*
 * Binds one announcement to a list row and routes its taps. updateView accepts only PAnnouncement
 * items, stores the item and calls updateData, which fills the title, relative time, group name
 * and cover image. onClick then reads that stored item, so it relies on updateView having run
 * first. Actions are reported to the adapter through callbackListener as a map holding the item
 * under CALLITEMPARAMKEY_1 and an action code under CALLITEMPARAMKEY_2.
 */
package com.lenovo.mgc.ui.groups.items;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.productstatus.PAnnouncement;
import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.DateUtil;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 公告项对应的 ViewHolder
 */
public class GroupAnnouncementViewHolder extends ViewHolder implements
		View.OnClickListener {

	private View root;
	private ImageView announcementPic;
	private TextView titleTv;
	private TextView dateTv;
	private TextView groupNameTv;
	private PAnnouncement announcement;

	@Override
	public void onCreate(View v) {
		root = v;
		announcementPic = (ImageView) findViewById(v,R.id.announcement_pic);
		titleTv = (TextView) findViewById(v,R.id.title_tv);
		dateTv = (TextView) findViewById(v,R.id.date_tv);
		groupNameTv = (TextView) findViewById(v,R.id.group_name_tv);
	}


	@Override
	public void updateView(Object iData) {
		if (iData instanceof PAnnouncement) {
			// Other data types are ignored, leaving the previous item and views unchanged.
			announcement = (PAnnouncement) iData;
			updateData();
		}
	}

	public void updateData() {
		announcement.getContent();
		String title = announcement.getTitle();
		String lastTime = DateUtil.friendlyTime2(announcement.getCreateTime());
		dateTv.setText(lastTime);
		titleTv.setText(title);
		
		// The group name is inserted into the announcement_group_name format string rather than
		// shown bare.
		String groupNameText = context.getString(R.string.announcement_group_name,announcement.getGroupName());
		groupNameTv.setText(groupNameText);
		
		// A null or empty cover URL collapses the image with GONE, so the row takes no space for
		// it. The else branch sets VISIBLE again because a reused row may have been hidden
		// earlier.
		if (TextUtils.isEmpty(announcement.getCoverUrl())) {
			announcementPic.setVisibility(View.GONE);
		} else {
			announcementPic.setVisibility(View.VISIBLE);
			ImageUtils.displayImage(announcement.getCoverUrl(),announcementPic);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.support:
			// The isLiking flag blocks a second tap while a like request is pending. It is set
			// before the callback, and the like state is flipped locally so the row can show the
			// new state at once.
			if (callbackListener != null&&!announcement.isLiking()) {
				announcement.setLiking(true);
				if (announcement.isLike()) {
					announcement.setLike(false);
				}else {
					announcement.setLike(true);
				}
				Map<String,Object> params = new HashMap<String,Object>();
				params.put(ConstantUtils.CALLITEMPARAMKEY_1, announcement);
				params.put(ConstantUtils.CALLITEMPARAMKEY_2, 9);
				callbackListener.onCallBackItem(position, root,params);
			}
			break;
		case R.id.comment:
			// With zero comments the adapter gets action code 8 and a null view; otherwise the
			// detail screen opens straight away.
			if (announcement.getCommentsCount() == 0) {
				if (callbackListener != null) {
					Map<String,Object> params = new HashMap<String,Object>();
					params.put(ConstantUtils.CALLITEMPARAMKEY_1, announcement);
					params.put(ConstantUtils.CALLITEMPARAMKEY_2, 8);
					callbackListener.onCallBackItem(position,null,params);
				}
			} else {
				UIHelper.startDetailActivity(context, announcement.getId(),
						"/legc3/product/getAnnoucementDetail", "", -1L);
			}
			break;
		default:
			break;
		}
	}
}
