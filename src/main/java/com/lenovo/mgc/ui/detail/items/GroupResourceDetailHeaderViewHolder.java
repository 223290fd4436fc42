/*
 * Binds a GroupResourceInfo into a resource detail header and drives a download button whose state
 * comes from the shared DownloadInfo's install status. updateView fills the static details, the
 * comment count and the thank-list avatars, then sets the button and the progress bar. Clicks pick
 * their action by comparing the button's current label with the cached strings. Network checks, an
 * optional mobile-data prompt and a callback to the adapter listener with an action code then
 * follow. changeProgress lets outside code re-render after it changes downloadInfo.
 */
package com.lenovo.mgc.ui.detail.items;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.legc.protocolv4.resource.PResourceExtraInfo;
import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.dialog.DialogOnClickListener;
import com.lenovo.mgc.ui.detail.model.GroupResourceInfo;
import com.lenovo.mgc.ui.groups.ResourceThankMemberActivity;
import com.lenovo.mgc.ui.versionpublish.DownloadUtils;
import com.lenovo.mgc.ui.versionpublish.dialog.DownloadPromptDialog;
import com.lenovo.mgc.ui.versionpublish.model.DownloadInfo;
import com.lenovo.mgc.utils.AndroidSysUtils;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.DateUtil;
import com.lenovo.mgc.utils.FileUtils;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.NetWorkUtils;
import com.lenovo.mgc.utils.SettingPreferences;
import com.lenovo.mgc.utils.SignatureUtil;
import com.lenovo.mgc.utils.StringUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupResourceDetailHeaderViewHolder extends ViewHolder implements View.OnClickListener {

    private TextView sizeTv;
	private TextView dateTv;
	/**
	 * This field is shared by updateView, changeProgress and the click handlers, and
	 * downloadRequest changes its status in place before handing it to the listener.
	 */
	public DownloadInfo downloadInfo;
	private LinearLayout thanksList;
	private TextView commentCount;
	private View thanksLayout;
	private PResourceExtraInfo pResourceExtraInfo;
	private RelativeLayout commentTitleLayout;
	
	private int textColorWhite;
    private int textColorBlue;
    
    /**
     * These cached labels also act as state, because onClick chooses its action by matching
     * downloadTv's text against them. They must stay distinct strings.
     */
    private String downloadStr;
    private String pausedStr;
    private String updateStr;
    private String appInstall;
    private String installing;
    private String waitDownload;
    private String continueDownload;
	
	private LinearLayout versionPublishRoot;
    private RelativeLayout btnDownloadLayout;
    private ImageView groupPic;
    private TextView resourceId;
    private TextView groupName;
    private TextView currVersionTv;
    private TextView delimiterTv;
    private TextView newVersionTv;
    private ProgressBar downloadPb;
    private TextView publishContentTv;

    private TextView downloadTv;
    private ImageView insalledFinish;
    
   
	@Override
	public void onCreate(View view) {
		downloadStr = context.getString(R.string.app_download);
		pausedStr = context.getString(R.string.app_paused_download);
		updateStr = context.getString(R.string.app_update);
		appInstall = context.getString(R.string.app_install);
		installing = context.getString(R.string.app_installing);
		waitDownload = context.getString(R.string.app_wait_download);
		continueDownload = context.getString(R.string.app_continue_download);
		resourceId = (TextView) findViewById(view, R.id.resource_id);
		versionPublishRoot = (LinearLayout) findViewById(view, R.id.version_publish_root);
		groupPic = (ImageView) findViewById(view, R.id.group_pic);
		currVersionTv = (TextView) findViewById(view, R.id.curr_version_tv);
		delimiterTv = (TextView) findViewById(view, R.id.delimiter_tv);
		newVersionTv = (TextView) findViewById(view, R.id.new_version_tv);
		btnDownloadLayout = (RelativeLayout) findViewById(view, R.id.download_rlayout);
		downloadPb = (ProgressBar) findViewById(view, R.id.download_pb);
		downloadTv = (TextView) findViewById(view, R.id.download_tv);
		publishContentTv = (TextView) findViewById(view, R.id.publish_content_tv);
		sizeTv = (TextView) findViewById(view, R.id.size_tv);
		dateTv = (TextView) findViewById(view, R.id.date_tv);
		insalledFinish = (ImageView) findViewById(view, R.id.insalled_finish_iv);
		groupName = (TextView) findViewById(view, R.id.group_name);
		thanksLayout = (View) findViewById(view, R.id.thanks_layout);
		thanksList = (LinearLayout) findViewById(view, R.id.thanks_list);
		commentTitleLayout = (RelativeLayout) findViewById(view, R.id.comment_title_layout);
		commentCount = (TextView) findViewById(view, R.id.comment_count);
		textColorWhite = context.getResources().getColor(R.color.white);
		textColorBlue = context.getResources().getColor(R.color.download_btn);
		// Only the download button and the thank list get click handling, and both go through
		// onClick below.
		btnDownloadLayout.setOnClickListener(this);
		thanksList.setOnClickListener(this);
	}
	
	@Override
	public void updateView(Object iData) {
		
		// Other data types are ignored, so the previous binding stays on screen.
		if (iData instanceof GroupResourceInfo) {
			GroupResourceInfo groupResourceInfo = (GroupResourceInfo) iData;
			downloadInfo = groupResourceInfo.getDownloadInfo();
			pResourceExtraInfo = groupResourceInfo.getpResourceExtraInfo();
			// Static details are filled in first. The button status is then set before the
			// progress, because the status decides whether the progress bar is visible at all.
			initDownloadData();
			initCommentData(pResourceExtraInfo);
			updateButtonStatus(downloadInfo);
			updateProgress(downloadInfo);
		}
	}
	
	public void initCommentData(PResourceExtraInfo pResourceExtraInfo) {
		
		// pResourceExtraInfo is dereferenced without a check, so it must be non-null.
		long replyCount = pResourceExtraInfo.getReplyCount();
		List<PUser> pusers = pResourceExtraInfo.getThankList();
		if (replyCount > 0) {
			commentTitleLayout.setVisibility(View.VISIBLE);
			String commentCountStr = context.getString(R.string.comment_count, replyCount);
			commentCount.setText(commentCountStr);
		} else {
			commentTitleLayout.setVisibility(View.GONE);
		}
		if (pusers != null && pusers.size() > 0) {
			thanksLayout.setVisibility(View.VISIBLE);
			// Old avatar views are cleared first, so rebinding never appends a second set.
			thanksList.removeAllViews();
			int listSize = pusers.size();
			for (int i = 0; i < listSize; i++) {
				PUser pUser = pusers.get(i);
				View picView;
				// Only the first five users (indices 0 to 4) get an avatar view.
				if (i < 5) {
					picView = AndroidSysUtils.getLayoutInflater(context,
							R.layout.mgc_resource_thanks_pic,
							null);
					// The first avatar gets the larger margin_m left padding, and the rest get
					// margin_s as spacing between them.
					if (i == 0) {
						int widthpadding = (int)(context.getResources().getDimension(R.dimen.margin_m));
						picView.setPadding(widthpadding, 0, 0, 0);
					} else {
						int widthpadding = (int)(context.getResources().getDimension(R.dimen.margin_s));
						picView.setPadding(widthpadding, 0, 0, 0);
					}
					ImageView imageView = (ImageView) picView.findViewById(R.id.pic);
					String userIconUrl = MgcContextProxy.getLegcContext(context).getImageUrl(pUser.getAvatar().getFileName(), true);
					ImageUtils.displayImage(userIconUrl, imageView);
					thanksList.addView(picView);
				}
				// Beyond five avatars, show the total count instead
				if (i >= 5) {
					picView = AndroidSysUtils
							.getLayoutInflater(
									context,
									R.layout.mgc_item_my_notification_more_user_pic,
									null);
					TextView textView = (TextView) picView.findViewById(R.id.more_user_pic_tv);
					// The count view shows the full list size, not the number left over, so eight
					// users give five avatars followed by "8".
					textView.setText(new StringBuilder().append(listSize).toString());
					thanksList.addView(picView);
					// The loop stops right after the single count view is added.
					break;
				}
			}
		} else {
			thanksLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Re-renders the button and progress from the current downloadInfo. Callers change that object
	 * first and then call this method.
	 */
	public void changeProgress() {
		updateButtonStatus(downloadInfo);
		updateProgress(downloadInfo);
	}
	
    public void updateProgress(DownloadInfo item) {

        long currentBytes = item.getCurrentBytes();
        long totalBytes = item.getTotalBytes();
        // A zero or negative total is shown as 0 progress, which avoids dividing by zero.
        if (totalBytes <= 0) {
            downloadPb.setProgress(0);
        } else {
        	// The multiplication is done in long before the division, so 512 of 2048 bytes gives
        	// 51200 / 2048 = 25.
        	int progress = (int) (100 * currentBytes / totalBytes);
        	downloadPb.setProgress(progress);
        }
    }
    
    // Maps the install status code to the matching button state
    public void updateButtonStatus(DownloadInfo downloadInfo) {

        // The finished mark is hidden first and shown again only for the installed state. Codes not
        // listed leave the button as it was. Codes 1 and 8 share the download state, and 13 hides
        // the whole section.
        insalledFinish.setVisibility(View.GONE);
        switch (downloadInfo.getInstallStatus()) {
            case 1:
            case 8:
                setDownloadBtn();
                break;
            case 2:
                setInstalledBtn();
                break;
            case 3:
                setUpdateBtn();
                break;
            case 4:
                setProgressBtn();
                break;
            case 5:
                setInstallBtn();
                break;
            case 6:
                setWaitBtn();
                break;
            case 7:
            	setContinueDownloadBtn();
            	break;
            case 11:
                setAutoInstallBtn();
                break;
            case 13:
            	// No branch in this class sets the section visible again, so once code 13 has been
            	// seen, later statuses leave it hidden.
            	versionPublishRoot.setVisibility(View.GONE);
            	break;
        }
    }
	
	private void setDownloadBtn() {

		btnDownloadLayout.setVisibility(View.VISIBLE);
		downloadPb.setVisibility(View.GONE);
		downloadTv.setText(downloadStr);
		downloadTv.setTextColor(textColorWhite);
		btnDownloadLayout.setBackgroundResource(R.drawable.download_btn_blue_bg);
	}

	private void setInstalledBtn() {

		// The finished mark replaces the button entirely, so an installed resource has no
		// clickable download action.
		insalledFinish.setVisibility(View.VISIBLE);
		btnDownloadLayout.setVisibility(View.GONE);
	}

	private void setWaitBtn() {

		btnDownloadLayout.setVisibility(View.VISIBLE);
		downloadPb.setVisibility(View.GONE);
		downloadTv.setText(waitDownload);
		downloadTv.setTextColor(textColorWhite);
		btnDownloadLayout.setBackgroundResource(R.drawable.download_btn_blue_bg);
	}

	private void setContinueDownloadBtn() {

		btnDownloadLayout.setVisibility(View.VISIBLE);
		downloadPb.setVisibility(View.GONE);
		downloadTv.setText(continueDownload);
		downloadTv.setTextColor(textColorWhite);
		btnDownloadLayout.setBackgroundResource(R.drawable.download_btn_blue_bg);
	}

	private void setUpdateBtn() {

		btnDownloadLayout.setVisibility(View.VISIBLE);
		downloadPb.setVisibility(View.GONE);
		downloadTv.setText(updateStr);
		downloadTv.setTextColor(textColorWhite);
		btnDownloadLayout.setBackgroundResource(R.drawable.download_btn_orange_bg);
	}

	private void setInstallBtn() {

		btnDownloadLayout.setVisibility(View.VISIBLE);
		downloadPb.setVisibility(View.GONE);
		downloadTv.setText(appInstall);
		downloadTv.setTextColor(textColorWhite);
		btnDownloadLayout.setBackgroundResource(R.drawable.btn_green);
	}

	private void setProgressBtn() {

		btnDownloadLayout.setVisibility(View.VISIBLE);
		// This is the only state that shows the progress bar. Its pausedStr label is what onClick
		// treats as the pause action.
		downloadPb.setVisibility(View.VISIBLE);
		downloadTv.setText(pausedStr);
		downloadTv.setTextColor(textColorBlue);
		btnDownloadLayout.setBackgroundResource(R.drawable.download_btn_white_with_blue_stroke_bg);
	}

	private void setAutoInstallBtn() {

		btnDownloadLayout.setVisibility(View.VISIBLE);
		downloadPb.setVisibility(View.GONE);
		downloadTv.setText(installing);
		downloadTv.setTextColor(textColorWhite);
		btnDownloadLayout.setBackgroundResource(R.drawable.download_btn_gray_bg);
	}
	
	public void initDownloadData() {
		
		// The resource id is converted to text through a StringBuilder, so a numeric id shows as
		// its decimal digits.
		resourceId.setText(new StringBuilder().append(downloadInfo.getResourceId()).toString());
		ImageLoader.getInstance().displayImage(downloadInfo.getIconUrl(), groupPic);
		groupName.setText(downloadInfo.getAppName());
		sizeTv.setText(FileUtils.transforSize(downloadInfo.getTotalBytes()));
		dateTv.setText(DateUtil.getDateTimeString(downloadInfo.getCreateTime()));
		
		// The name stays empty when the package is not installed, because NameNotFoundException is
		// swallowed.
		String installVersionName = "";
		try {
			PackageInfo packageInfo = SignatureUtil.getPackageInfo(context, downloadInfo.getPackageName());
			installVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Both views are hidden first, and only the installed-version branch below shows the new
		// version again.
		delimiterTv.setVisibility(View.GONE);
		newVersionTv.setVisibility(View.GONE);
		// The installed and new versions are shown only when the initial status is not 2 and an
		// installed version name was found. Otherwise the resource's own version is shown.
		if (downloadInfo.getInitInstallStatus() != 2 && !StringUtils.isBlank(installVersionName)) {
			if (StringUtils.isNotBlank(installVersionName)) {
				newVersionTv.setVisibility(View.VISIBLE);
				// Names longer than 8 characters keep their first 6 plus "...", so "10.2.145-beta"
				// becomes "10.2.1...".
				if(installVersionName.length() > 8){
						installVersionName = new StringBuilder().append(installVersionName.substring(0, 6)).append("...").toString();
				}
				int color = context.getResources().getColor(R.color.btn_green);
				String currVersionName = downloadInfo.getVersionName();
				currVersionTv.setText(installVersionName );
				// In this branch the installed-version view ends up hidden, leaving only the green
				// new version visible.
				if (currVersionTv.getVisibility() == View.VISIBLE) {
					currVersionTv.setVisibility(View.GONE);
				}
				newVersionTv.setText(currVersionName);
				newVersionTv.setTextColor(color);
			}
		} else {
			if (currVersionTv.getVisibility() == View.GONE) {
				currVersionTv.setVisibility(View.VISIBLE);
			}
			currVersionTv.setText(downloadInfo.getVersionName());
		}
		
		publishContentTv.setText(downloadInfo.getContent());
	}
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		Map<String, Object> params = new HashMap<String, Object>();
		SettingPreferences settingPreferences = new SettingPreferences(context);
		// This is the wifi-only download preference, which can be cleared later from the prompt's
		// checkbox.
		boolean iswifiDownload = settingPreferences.getValue(SettingPreferences.DOWNLOAD_WIFI_STEP_KEY);
		int networkType = DownloadUtils.checkWifi(context);
		boolean wifiStatus = false;
		// Only network type 1 counts as wifi here.
		if(networkType == 1){
			wifiStatus = true;
		}
		// The wifi state is recorded in the shared holder on every click, including taps on the
		// thank list.
		DownloadUtils.getWifiConnState().set(wifiStatus);
		switch (id) {
		case R.id.download_rlayout:
			String text = downloadTv.getText().toString();
			// The download and update labels start a new download after checking connectivity and
			// the wifi-only rule.
			if(updateStr.equals(text) || downloadStr.equals(text)){
				if(!NetWorkUtils.isNetworkConnected(context)){
					UIHelper.toastMessage(context, R.string.network_not_connected);
					return;
				}
				if (iswifiDownload && !wifiStatus) {
					downloadNetWorkPrompt(true,settingPreferences);
					return;
				}
				// The stored network status is 1 when wifi-only is on, which means wifi is up at
				// this point, and 0 when wifi-only is off.
				int i = 0;
				if (iswifiDownload) {
					i = wifiStatus ? 1 : 2;
				}
				downloadInfo.setNetWorkStatus(i);
				downloadRequest();
			}else if(continueDownload.equals(text)){
				if(!NetWorkUtils.isNetworkConnected(context)){
					UIHelper.toastMessage(context, R.string.network_not_connected);
					return;
				}
				// Resuming a download that began under wifi-only without wifi present saves the
				// network type and asks before continuing.
				if (!wifiStatus && downloadInfo.getNetWorkStatus() == 1) {
					DownloadUtils.saveNetWorkStatus(networkType);
					downloadNetWorkPrompt(false, settingPreferences);
					return;
				}
				continueDownloadRequest();
			}else if(pausedStr.equals(text)){
				params.put(ConstantUtils.CALLITEMPARAMKEY_1, downloadInfo);
				params.put(ConstantUtils.CALLITEMPARAMKEY_2, 7);
				callbackListener.onCallBackItem(position, versionPublishRoot, params);
			} else if(appInstall.equals(text)) {
				params.put(ConstantUtils.CALLITEMPARAMKEY_1, downloadInfo);
				params.put(ConstantUtils.CALLITEMPARAMKEY_2, 5);
				callbackListener.onCallBackItem(position, versionPublishRoot, params);
			} 
			break;
		case R.id.thanks_list:
			// The thank list is passed to the member screen as a JSON string extra.
			Intent intent = new Intent(context, ResourceThankMemberActivity.class);
			intent.putExtra(ConstantUtils.CALLITEMPARAMKEY_1,
					DataHelper.toJson(pResourceExtraInfo.getThankList()));
			context.startActivity(intent);
			break;
		}
	}
	
	private void downloadNetWorkPrompt(final boolean isDownloadRequest,final SettingPreferences settingPreferences) {
		String fileSize = FileUtils.transforSize(downloadInfo.getTotalBytes());
		String content = context.getString(R.string.download_network_prompt, fileSize);
		// The formatted size is found inside the prompt text so that only that span is coloured.
		int index = content.indexOf(fileSize);
		SpannableString sp = new SpannableString(content);
		int colorId = context.getResources().getColor(R.color.action_bar_bg);
		sp.setSpan(new ForegroundColorSpan(colorId), content.indexOf(fileSize),
				index + fileSize.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		DownloadPromptDialog downloadPromptDialog = new DownloadPromptDialog(
				context,
				new DialogOnClickListener() {

					@Override
					public void onClickAlertDialog(View view, Object value) {
						CheckBox checkBox = (CheckBox) view;
						boolean ischeck = checkBox.isChecked();
						// Ticking the checkbox turns off the wifi-only preference for later
						// clicks.
						if (ischeck) {
							settingPreferences.set(
									SettingPreferences.DOWNLOAD_WIFI_STEP_KEY,
									false);
						}
						// Confirming the prompt sets the network status to 0, then either starts a
						// new download or resumes one, depending on the caller.
						downloadInfo.setNetWorkStatus(0);
						if(isDownloadRequest){
							downloadRequest();
						}else{
							continueDownloadRequest();
						}
					}
				});
		downloadPromptDialog.show(sp);
	}

	private void downloadRequest() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The status is switched to 4 and the button redrawn before the callback, so the progress
		// state and its pause label show at once.
		downloadInfo.setInstallStatus(4);
		updateButtonStatus(downloadInfo);
		params.put(ConstantUtils.CALLITEMPARAMKEY_1, downloadInfo);
		params.put(ConstantUtils.CALLITEMPARAMKEY_2, 9);
		callbackListener.onCallBackItem(position, versionPublishRoot, params);
	}

	private void continueDownloadRequest() {
		Map<String, Object> params = new HashMap<String, Object>();
		downloadInfo.setInstallStatus(4);
		updateButtonStatus(downloadInfo);
		params.put(ConstantUtils.CALLITEMPARAMKEY_1, downloadInfo);
		// This request differs from downloadRequest only in its action code, 12 here instead of 9.
		params.put(ConstantUtils.CALLITEMPARAMKEY_2, 12);
		callbackListener.onCallBackItem(position, versionPublishRoot, params);
	}

}
