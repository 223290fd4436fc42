/*
 * Provides the group topic screen's action bar. Tapping the title or the drop icon opens a popup
 * menu whose two entries switch the content GroupTopicFragment between the "all" and "follow"
 * filters and start a refresh. The detail icon opens the group detail screen for the activity's
 * PGroup. The announcement icon toggles the fragment's header view and swaps its own image. The
 * filter field remembers the last choice so showMenu can tick the matching entry. The popup is
 * built in onActivityCreated, after onCreateView has bound the views it uses.
 */
package com.lenovo.mgc.ui.groups;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

public class GroupTopicActionBar extends BaseActionBar implements View.OnClickListener{
	private TextView title;
	private LinearLayout titleLayout;
	private LinearLayout actionBarLogo;
	private RelativeLayout dropUpIconLayout;
	private PopupWindow menu;
	private ImageView groupDetail;
	private ImageView showAnnouncement;
	/**
	 * Holds either "all" or "follow"; it only drives which check mark showMenu displays.
	 */
	private String filter = "all";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mgc_group_actionbar,null);
		title=(TextView) findViewById(view, R.id.action_bar_title_name);
		titleLayout=(LinearLayout)findViewById(view, R.id.title);
		dropUpIconLayout=(RelativeLayout)findViewById(view, R.id.dropup_icon_layout);
		actionBarLogo=(LinearLayout)findViewById(view, R.id.action_bar_logo_layout);
		groupDetail=(ImageView) findViewById(view, R.id.group_detail);
		showAnnouncement=(ImageView) findViewById(view, R.id.show_announcement);
		// The announcement icon starts hidden; the activity side reveals it through
		// hiddenOrShowAnnouncement.
		showAnnouncement.setVisibility(View.GONE);
		showAnnouncement.setOnClickListener(this);
		groupDetail.setOnClickListener(this);
		titleLayout.setOnClickListener(this);
		dropUpIconLayout.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initMenu();
	}
	
	
	
	/**
	 * The popup is built once, and its two entries send their clicks to the same onClick as the
	 * bar's own views.
	 */
	private void initMenu() {
		menu = new PopupWindow(getActivity());
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.menu_for_group_detail,null);
		menu.setContentView(contentView);
		// Outside-touchable together with focusable lets a tap outside the popup close it.
		menu.setOutsideTouchable(true);
		menu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		menu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		menu.setFocusable(true);
		menu.setBackgroundDrawable(new ColorDrawable(0));// transparent
		menu.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.findViewById(R.id.all).setOnClickListener(this);
		contentView.findViewById(R.id.filter).setOnClickListener(this);
		
	}

	public void hiddenOrShowAnnouncement(int visibility){
		showAnnouncement.setVisibility(visibility);
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The fragment is looked up by the "content" tag; only the announcement case uses this
		// reference.
		GroupTopicFragment groupFragment=(GroupTopicFragment)getActivity().getSupportFragmentManager().findFragmentByTag("content");
		
		switch (viewId) {
		case R.id.title:
			showMenu();
			break;
		case R.id.all:
			// The instanceof check guards the cast, and a null content fragment skips the refresh.
			if(getActivity() != null && getActivity() instanceof GroupTopicActivity){
			    GroupTopicActivity activity = (GroupTopicActivity)getActivity();
			    GroupTopicFragment fragment = (GroupTopicFragment)activity.getMgcContent();
			    if(fragment != null){
			    	fragment.setFilter("all");
			    	// In the pull-to-refresh library, setRefreshing(true) enters the refreshing
			    	// state and calls the list's refresh listener, so the list reloads with the
			    	// new filter.
			    	fragment.getPullToRefreshListView().setRefreshing(true);
			    }
			}
			// The filter is recorded even when no fragment was found, so the check mark follows
			// the tap.
			filter = "all";
			dismissMenu();
			break;
		case R.id.filter:
			if(getActivity() != null && getActivity() instanceof GroupTopicActivity){
				GroupTopicActivity activity = (GroupTopicActivity)getActivity();
				GroupTopicFragment fragment = (GroupTopicFragment)activity.getMgcContent();
				if(fragment != null){
					fragment.setFilter("follow");
					fragment.getPullToRefreshListView().setRefreshing(true);
				}
			}
			filter = "follow";
			dismissMenu();
			break;
		case R.id.dropup_icon_layout:
			showMenu();
			break;
		case R.id.group_detail:
			// Unlike the menu cases, this cast has no type check.
			GroupTopicActivity groupActivity=(GroupTopicActivity)getActivity();
			PGroup pGroup=groupActivity.getpGroup();
			UIHelper.startGroupDetailActivity(getActivity(), pGroup);
			break;
		case R.id.show_announcement://隐藏或显示公告栏
			// A returned value of 8 selects icon_group_message, and any other value selects
			// icon_group_message_zk.
			int flag=groupFragment.hidderOrShowHeaderView();
			if(8==flag){
				showAnnouncement.setImageResource(R.drawable.icon_group_message);
			}else{
				showAnnouncement.setImageResource(R.drawable.icon_group_message_zk);
			}
			
		default:
			break;
		}
	}

	/**
	 * The popup drops down below the logo layout; check marks are set after showing, and a filter
	 * other than the two known values leaves them unchanged.
	 */
	public void showMenu(){
		
			if (menu != null) {
				menu.showAsDropDown(actionBarLogo);
			    View contentView = menu.getContentView();
				ImageView allCheck = (ImageView) contentView.findViewById(R.id.all_check);
				ImageView filterCheck = (ImageView) contentView.findViewById(R.id.filter_check);
				if(filter.equals("all")){
					allCheck.setVisibility(View.VISIBLE);
					filterCheck.setVisibility(View.GONE);
				}else if(filter.equals("follow")){
					allCheck.setVisibility(View.GONE);
					filterCheck.setVisibility(View.VISIBLE);
				}
			}
	}
	/**
	 * Does nothing if initMenu has not run yet.
	 */
	public void dismissMenu(){
		if(menu != null){
			menu.dismiss();
		}
		
	}
}
