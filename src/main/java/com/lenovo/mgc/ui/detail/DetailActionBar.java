/*
 * Builds the action bar for detail screens and picks its buttons from the REF_TYPE_KEY intent
 * extra. Announcement, system-notification and resource details get a share button that passes the
 * displayed item to ShareActivity. Topic details get a status menu, shown only to a user with
 * admin permission who is not the topic's owner. onCreateView parses the PTOPIC extra into pTopic
 * and reads refType, onActivityCreated builds the popup menu, and showMenu wires the menu items to
 * onClick according to the topic's current status. A menu choice writes status 1, 3 or 6 to both
 * pTopic and the hosting DetailFragment.
 */
package com.lenovo.mgc.ui.detail;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.DataDeserializeException;
import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.productstatus.PAnnouncement;
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.legc.protocolv4.notification.PSystemNotify;
import com.lenovo.legc.protocolv4.resource.PResource;
import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.ui.share.ShareActivity;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovonc.mgc.R;

public class DetailActionBar extends BaseActionBar implements View.OnClickListener {

	/**
	 * handleTopic opens the status menu and shareButton starts sharing. Both stay hidden unless
	 * refType selects them.
	 */
	private RelativeLayout handleTopic, shareButton;// actionbar处理BUTTON

	/**
	 * Created by initMenu only for topic details whose topic parsed. Otherwise it stays null,
	 * which is why showMenu and dismissMenu check it.
	 */
	private PopupWindow menu;

	/**
	 * Null when the PTOPIC extra is missing or empty, fails to parse, or parses to something other
	 * than a PTopic.
	 */
	private PTopic pTopic;
	/**
	 * Read from the intent in onCreateView. The equals calls in onCreateView and onActivityCreated
	 * require the extra to be present.
	 */
	private String refType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mgc_actionbar_detail, null);
		handleTopic = (RelativeLayout) findViewById(view, R.id.handleTopic);

		// A deserialization failure is only logged and leaves pTopic null, so the topic menu
		// button never appears.
		try {
			String topic = getActivity().getIntent().getStringExtra(
					ConstantUtils.PTOPIC);
			if (!TextUtils.isEmpty(topic)) {
				IData idata = DataHelper.fromData(topic);
				if (idata != null && idata instanceof PTopic) {
					pTopic = (PTopic) idata;
				}
			}
		} catch (DataDeserializeException e) {
			e.printStackTrace();
		}

		refType = getActivity().getIntent().getStringExtra(
				ConstantUtils.REF_TYPE_KEY);

		// These three request paths mark the item kinds that can be shared.
		if (refType.equals("/legc3/product/getAnnoucementDetail")
				|| refType.equals("/hunter/notification/getSysNotifyDetail")
				|| refType.equals("/legc3/notification/getResourceDetail")) {
			
			shareButton = (RelativeLayout) findViewById(view, R.id.share);
			shareButton.setVisibility(View.VISIBLE);
			shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ShareActivity.class);
					FragmentActivity activity = getActivity();
					IData iData = null;
					// The item comes from the host activity's content fragment, so sharing works
					// only inside these two activities. In any other host the tap does nothing.
					if (activity instanceof DetailActivity
							|| activity instanceof GroupResourceDetailActivity) {
						if (activity instanceof DetailActivity) {
							iData = ((DetailActivity) activity).getContent()
									.getIData();
						} else {
							iData = ((GroupResourceDetailActivity) activity)
									.getContent().getIData();
						}
						
						// Each branch fills the same extras. "flag" is false for announcements and
						// notifications and true for resources. Resources send an empty title and
						// use the app name as the group name, and system notifications use a fixed
						// group name. An item of any other type starts nothing.
						if (iData instanceof PAnnouncement){
							PAnnouncement pAnnouncement = (PAnnouncement) iData;
							if (pAnnouncement != null) {
								intent.putExtra("flag", false);
								intent.putExtra(ShareActivity.SHARE_3G_URL, pAnnouncement.getExternalPageUrl());
								intent.putExtra(ShareActivity.SHARE_TITLE, pAnnouncement.getTitle());
								intent.putExtra(ShareActivity.GROUP_NAME, pAnnouncement.getGroupName());
								getActivity().startActivity(intent);
							}
						} else if (iData instanceof PSystemNotify){
							PSystemNotify pSystemNotify = (PSystemNotify) iData;
							if (pSystemNotify != null) {
								intent.putExtra("flag", false);
								intent.putExtra(ShareActivity.SHARE_3G_URL, pSystemNotify.getExternalPageUrl());
								intent.putExtra(ShareActivity.SHARE_TITLE, pSystemNotify.getTitle());
								intent.putExtra(ShareActivity.GROUP_NAME, "神机工场");
								getActivity().startActivity(intent);
							}
						} else if (iData instanceof PResource){
							PResource pResource = (PResource) iData;
				    		if (pResource != null) {
								intent.putExtra("flag", true);
								intent.putExtra(ShareActivity.SHARE_3G_URL, pResource.getExternalPageUrl());
								intent.putExtra(ShareActivity.SHARE_TITLE, "");
								intent.putExtra(ShareActivity.GROUP_NAME, pResource.getAppName());
								getActivity().startActivity(intent);
				    		}
						}
					}
				}
			});
		} else if (refType.equals("/legc3/index/getTopicDetail")) {
			// The button appears only when the user has admin permission and the login user id
			// differs from the owner's id, so an admin who owns the topic sees nothing.
			long currUserId = MgcContextProxy.getLegcContext(getActivity())
					.getLoginUserId();
			if (pTopic != null && pTopic.isHasAdminPermission()
					&& currUserId != pTopic.getOwner().getUserId()) {
				handleTopic.setVisibility(View.VISIBLE);
				handleTopic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showMenu();
					}
				});
			}
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Uses the same condition that gates the menu button. Without this call menu stays null
		// and showMenu silently does nothing.
		if (refType.equals("/legc3/index/getTopicDetail") && pTopic != null) {
			initMenu();
		}
	}

	private void initMenu() {
		if (menu == null) {
			menu = new PopupWindow(getActivity());
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.menu_for_topic_detail, null);
			menu.setContentView(view);
			menu.setOutsideTouchable(true);
			menu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			menu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			menu.setFocusable(true);
			// A ColorDrawable with colour 0 is fully transparent, so only the menu layout itself
			// is visible.
			menu.setBackgroundDrawable(new ColorDrawable(0));
			menu.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}

	}

	@Override
	public void onClick(View v) {
		// The host fragment is updated only when the host is a DetailActivity, but pTopic is
		// always updated. The next showMenu therefore sees the new status and
		// DetailActivity.onBackClick can report it.
		int viewId = v.getId();

		// 话题状态: 1 确认, 3 感谢, 6 补充
		switch (viewId) {
		case R.id.confirm:
			if (getActivity() != null && getActivity() instanceof DetailActivity) {
				DetailActivity activity = (DetailActivity) getActivity();
				DetailFragment fragment = (DetailFragment) activity
						.getMgcContent();
				if (fragment != null) {
					fragment.setHandleTopicStatus(1);
				}
			}
			// Once the status is 1, the next showMenu removes every item's listener. Confirming
			// therefore cannot be repeated or followed by another choice.
			pTopic.setStatus(1);
			dismissMenu();
			break;

		case R.id.thanks:
			if (getActivity() != null && getActivity() instanceof DetailActivity) {
				DetailActivity activity = (DetailActivity) getActivity();
				DetailFragment fragment = (DetailFragment) activity
						.getMgcContent();
				if (fragment != null) {
					fragment.setHandleTopicStatus(3);
				}
			}
			pTopic.setStatus(3);
			dismissMenu();
			break;
		case R.id.complement:
			if (getActivity() != null && getActivity() instanceof DetailActivity) {
				DetailActivity activity = (DetailActivity) getActivity();
				DetailFragment fragment = (DetailFragment) activity
						.getMgcContent();
				if (fragment != null) {
					fragment.setHandleTopicStatus(6);
				}
			}
			pTopic.setStatus(6);
			dismissMenu();
			break;

		}

	}

	/**
	 * 关闭菜单
	 */
	public void dismissMenu() {
		if (menu != null) {
			menu.dismiss();
		}
	}

	/**
	 * 显示菜单
	 */
	public void showMenu() {
		if (menu != null) {
			// Listeners are reassigned on every showing because which items respond depends on the
			// status at that moment.
			menu.showAsDropDown(handleTopic);
			View view = menu.getContentView();
			// Status 6 leaves confirm and thanks active but disables and greys complement. Status
			// 0 enables all three items. Status 1 or 3 disables all three and greys every label
			// and score. Any other status keeps whatever listeners earlier calls set.
			if (6 == pTopic.getStatus()) {
				view.findViewById(R.id.confirm).setOnClickListener(this);
				view.findViewById(R.id.thanks).setOnClickListener(this);
				// 中间环节操作都不可用
				view.findViewById(R.id.complement).setOnClickListener(null);
				TextView complementsTv = (TextView) view.findViewById(R.id.complementsTv);
				TextView complementsScoreTv = (TextView) view.findViewById(R.id.complementsScoreTv);
				// Greys the complement label and its score text to show the item is unavailable.
				if (complementsTv != null) {
					complementsTv.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
					complementsScoreTv.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
				}
			} else if (pTopic.getStatus() == 0) {
				view.findViewById(R.id.confirm).setOnClickListener(this);
				view.findViewById(R.id.thanks).setOnClickListener(this);
				view.findViewById(R.id.complement).setOnClickListener(this);
			} else if (3 == pTopic.getStatus() || 1 == pTopic.getStatus()) {
				// 所有操作不可用
				view.findViewById(R.id.confirm).setOnClickListener(null);
				view.findViewById(R.id.thanks).setOnClickListener(null);
				view.findViewById(R.id.complement).setOnClickListener(null);
				TextView complementTv = (TextView) view.findViewById(R.id.complementsTv);
				TextView complementScoreTv = (TextView) view.findViewById(R.id.complementsScoreTv);
				if (complementTv != null && complementScoreTv != null) {
					complementTv.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
					complementScoreTv.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
				}
				TextView thanksTv = (TextView) view.findViewById(R.id.thanksTv);
				TextView thanksScoreTv = (TextView) view.findViewById(R.id.thanksScoreTv);
				if (thanksTv != null && thanksScoreTv != null) {
					thanksTv.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
					thanksScoreTv.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
				}
				TextView confirmTv = (TextView) view.findViewById(R.id.confirmTv);
				TextView confirmScoreTv = (TextView) view.findViewById(R.id.confirmScoreTv);
				if (confirmTv != null && confirmScoreTv != null) {
					confirmTv.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
					confirmScoreTv.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
				}
			}

		}

	}
	
}
