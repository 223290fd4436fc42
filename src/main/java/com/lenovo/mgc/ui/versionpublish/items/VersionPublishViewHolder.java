/*
 * Binds one app-update record (a DownloadInfo) into a list row and turns its numeric install
 * status into an action button with its own label, colour and background. updateView fills the
 * row's text, icon and version fields and then draws the button and progress bar. changeProgress
 * redraws only the button and progress bar for the record already bound. A tap on the button picks
 * its action by matching the button's current label text, not by reading the status. The row then
 * reports the request to callbackListener, with the record under CALLITEMPARAMKEY_1 and an action
 * code under CALLITEMPARAMKEY_2: 9 to download, 12 to continue, 7 to pause, 5 to install and 13
 * from the long-press dialog.
 */
package com.lenovo.mgc.ui.versionpublish.items;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.dialog.DialogOnClickListener;
import com.lenovo.mgc.ui.versionpublish.DownloadUtils;
import com.lenovo.mgc.ui.versionpublish.dialog.DownloadPromptDialog;
import com.lenovo.mgc.ui.versionpublish.dialog.VersionPublishDialog;
import com.lenovo.mgc.ui.versionpublish.model.DownloadInfo;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.DateUtil;
import com.lenovo.mgc.utils.FileUtils;
import com.lenovo.mgc.utils.NetWorkUtils;
import com.lenovo.mgc.utils.SettingPreferences;
import com.lenovo.mgc.utils.SignatureUtil;
import com.lenovo.mgc.utils.StringUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 版本更新View
 */
public class VersionPublishViewHolder extends ViewHolder implements View.OnLongClickListener, View.OnClickListener {
	
	// 按钮状态
	private String downloadStr;
	/**
	 * These button labels are loaded once in onCreate. onClick works out the button's state by
	 * comparing downloadTv's text with them, so each state's label must stay distinct for its tap
	 * to be recognised.
	 */
	private String pausedStr;
	private String updateStr;
	private String appInstall;
	private String installing;
	private String waitDownload;
	private String continueDownload;

	/**
	 * Resolved colour values, not resource ids, so they can be passed straight to setTextColor.
	 */
	private int textColorBlue;
	private int textColorWhite;

	private TextView resourceId;  //资源ID
	private LinearLayout insalledTitleLayout;
	private ImageView insalledFinish;
	private ImageView insalledTitleImageView;
	private TextView firstLoadShow; //标题提示语
	private LinearLayout versionPublishRoot;  //根节点
	private ImageView groupPic;  //应用大图标
	private TextView groupName;  //应用名称
	private TextView currVersionTv;  //当前版本
	private TextView delimiterTv;   
	private TextView newVersionTv;  //新版本
	private TextView publishContentTv;  //更新内容
	private TextView dateTv;  //更新日期
	private TextView sizeTv;  //安装包大小
	
	private RelativeLayout btnDownloadLayout;  //下载按钮布局
	private TextView downloadTv;  //下载按钮上面的文本（下载，暂停下载，更新）
	private ProgressBar downloadPb;
	
	/**
	 * Set by updateView and read by every handler and dialog callback, so the handlers assume a
	 * record has already been bound.
	 */
	public DownloadInfo downloadInfo;
	
	/**
	 * This must run before updateView, because it fills the label strings and view references that
	 * the binding methods use. Both the row root and the button use this object as their click
	 * listener, and onClick tells them apart by view id.
	 */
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
		insalledTitleLayout = (LinearLayout) findViewById(view, R.id.insalled_title_layout);
		insalledFinish = (ImageView) findViewById(view, R.id.insalled_finish_iv);
		insalledTitleImageView = (ImageView) findViewById(view, R.id.insalled_title_iv);
		firstLoadShow = (TextView) findViewById(view, R.id.first_load_show_tv);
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
		groupName = (TextView) findViewById(view, R.id.group_name);

		textColorWhite = context.getResources().getColor(R.color.white);
		textColorBlue = context.getResources().getColor(R.color.download_btn);
		
		
		versionPublishRoot.setOnLongClickListener(this);
		versionPublishRoot.setOnClickListener(this);
		btnDownloadLayout.setOnClickListener(this);
	}

	/**
	 * Data of any other type is ignored, so the row keeps its previous binding. The text fields
	 * are filled before the button and progress bar are drawn.
	 */
	@Override
	public void updateView(Object iData) {
		if (iData instanceof DownloadInfo) {
			this.downloadInfo = (DownloadInfo) iData;
			initData();
			updateButtonStatus(downloadInfo);
			updateProgress(downloadInfo);
		}

	}

	/**
	 * Redraws the button and progress for the current record without rebinding text or reloading
	 * the icon. It relies on downloadInfo having been updated in place.
	 */
	public void changeProgress() {
		updateButtonStatus(downloadInfo);
		updateProgress(downloadInfo);
	}

	/**
	 * 更新下载百分比
	 * @param item
	 */
	public void updateProgress(DownloadInfo item) {
		final long currentBytes = item.getCurrentBytes();
		final long totalBytes = item.getTotalBytes();
		// A total of zero or below (unknown size) shows an empty bar and avoids a division by
		// zero.
		if (totalBytes <= 0) {
			downloadPb.setProgress(0);
		} else {
			// The multiply happens before the divide in long arithmetic, so the result is not cut
			// to zero. For example, 3,500,000 of 10,000,000 bytes gives 350,000,000 / 10,000,000 =
			// 35.
			final int progress = (int) (100 * currentBytes / totalBytes);
			downloadPb.setProgress(progress);
		}
	}

	/**
	 * 根据安装状态显示对应状态的按钮
	 * @param downloadInfo
	 */
	public void updateButtonStatus(DownloadInfo downloadInfo) {
		// The installed marker and the row's visibility are reset on every call because the row
		// view is reused. A row hidden by status 13 would otherwise stay hidden for the next
		// record.
		insalledFinish.setVisibility(View.GONE);
		versionPublishRoot.setVisibility(View.VISIBLE);
		// Status codes 1 and 8 show Download, 2 installed, 3 Update, 4 in progress, 5 Install, 6
		// waiting, 7 continue, 11 installing and 13 hide the row. Any other code leaves the button
		// as it was last drawn.
		switch (downloadInfo.getInstallStatus()) {
		case 1:  // 下载
		case 8:
			setDownloadBtn();
			break;
		case 2:        // 安装完成
			setInstalledBtn(downloadInfo.isCurrFinishStatus());
			break;
		case 3:    // 更新
			setUpdateBtn();
			break;
		case 4:           // 下载中
			setProgressBtn();
			break;
		case 5:            // 下载完成，准备安装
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
			versionPublishRoot.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 下载按钮
	 */
	private void setDownloadBtn() {
		btnDownloadLayout.setVisibility(View.VISIBLE);
		downloadPb.setVisibility(View.GONE);
		downloadTv.setText(downloadStr);
		downloadTv.setTextColor(textColorWhite);
		btnDownloadLayout.setBackgroundResource(R.drawable.download_btn_blue_bg);
	}

	/**
	 * 版本更新——已安装按钮
	 */
	private void setInstalledBtn(boolean installedShowStatus) {
		// The check mark appears for every installed record, but only plays its animation when the
		// record is flagged as having just finished. If loading the animation fails, the exception
		// is dropped and the mark stays static.
		insalledFinish.setVisibility(View.VISIBLE);
		
		if (installedShowStatus) {
			try {
				Animation likeAnim = AnimationUtils.loadAnimation(context, R.anim.on_like);
				insalledFinish.startAnimation(likeAnim);
			} catch (Exception e) {
			}
		}
		btnDownloadLayout.setVisibility(View.GONE);
	}

	/**
	 * 版本更新——等待中按钮
	 */
	private void setWaitBtn() {
		btnDownloadLayout.setVisibility(View.VISIBLE);
		downloadPb.setVisibility(View.GONE);
		downloadTv.setText(waitDownload);
		downloadTv.setTextColor(textColorWhite);
		btnDownloadLayout.setBackgroundResource(R.drawable.download_btn_blue_bg);
	}

	/**
	 * 版本更新——继续下载按钮
	 */
	private void setContinueDownloadBtn() {
		btnDownloadLayout.setVisibility(View.VISIBLE);
		downloadPb.setVisibility(View.GONE);
		downloadTv.setText(continueDownload);
		downloadTv.setTextColor(textColorWhite);
		btnDownloadLayout.setBackgroundResource(R.drawable.download_btn_blue_bg);
	}

	/**
	 * 版本更新——更新按钮
	 */
	private void setUpdateBtn() {
		btnDownloadLayout.setVisibility(View.VISIBLE);
		downloadPb.setVisibility(View.GONE);
		downloadTv.setText(updateStr);
		downloadTv.setTextColor(textColorWhite);
		btnDownloadLayout.setBackgroundResource(R.drawable.download_btn_orange_bg);
	}

	/**
	 * 版本更新——安装按钮
	 */
	private void setInstallBtn() {
		btnDownloadLayout.setVisibility(View.VISIBLE);
		downloadPb.setVisibility(View.GONE);
		downloadTv.setText(appInstall);
		downloadTv.setTextColor(textColorWhite);
		btnDownloadLayout.setBackgroundResource(R.drawable.btn_green);
	}

	/**
	 * 版本更新——进度百分比按钮
	 */
	private void setProgressBtn() {
		btnDownloadLayout.setVisibility(View.VISIBLE);
		downloadPb.setVisibility(View.VISIBLE);
		// While a download runs, the label shows the pause text, so onClick reads a tap on it as a
		// pause request.
		downloadTv.setText(pausedStr);
		downloadTv.setTextColor(textColorBlue);
		btnDownloadLayout.setBackgroundResource(R.drawable.download_btn_white_with_blue_stroke_bg);
	}

	/**
	 * 版本更新——安装中按钮
	 */
	private void setAutoInstallBtn() {
		btnDownloadLayout.setVisibility(View.VISIBLE);
		downloadPb.setVisibility(View.GONE);
		downloadTv.setText(installing);
		downloadTv.setTextColor(textColorWhite);
		btnDownloadLayout.setBackgroundResource(R.drawable.download_btn_gray_bg);
	}

	/**
	 * 首次进入的title提示
	 */
	public void showTitle() {
		// The header appears only on the row flagged as the first record. Its text comes from the
		// record's initial install status and the record count.
		if (downloadInfo.isFirstRecord()) {
			insalledTitleLayout.setVisibility(View.VISIBLE);
			String maxCount = downloadInfo.getMaxCount() + "";
			String title = "";
			insalledTitleImageView.setVisibility(View.GONE);
			// Initial statuses 2, 3 and 1 each pick their own template, and only 2 shows the
			// header image. Any other value leaves the title empty.
			if (downloadInfo.getInitInstallStatus() == 2) {
				title = context.getString(R.string.donwload_finish, maxCount);
				insalledTitleImageView.setVisibility(View.VISIBLE);
			} else if (downloadInfo.getInitInstallStatus() == 3) {
				title = context.getString(R.string.donwload_update, maxCount);
			} else if (downloadInfo.getInitInstallStatus() == 1) {
				title = context.getString(R.string.uninstall_title, maxCount);
			}
			final ColorStateList csl = context.getResources().getColorStateList(R.color.text_color_blue);
			final int defaultColor = csl.getDefaultColor();
			final SpannableString sp = new SpannableString(title);
			// Colours the first maxCount.length() characters, which matches the count only when
			// the template puts it at the start. For example, a count of 12 colours characters 0
			// to 2.
			sp.setSpan(new ForegroundColorSpan(defaultColor), 0, maxCount.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			
			firstLoadShow.setText(sp);
		} else {
			insalledTitleLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化VersionPublish数据
	 */
	private void initData() {
		// Called from updateView before the button is drawn. It shows the header, icon, name,
		// size, date, versions and release notes.
		resourceId.setText(downloadInfo.getResourceId() +"");
		showTitle();
		ImageLoader.getInstance().displayImage(downloadInfo.getIconUrl(), groupPic);
		groupName.setText(downloadInfo.getAppName());
		sizeTv.setText(FileUtils.transforSize(downloadInfo.getTotalBytes()));
		dateTv.setText(DateUtil.getDateTimeString(downloadInfo.getCreateTime()));
		String installVersionName = "";
		// If the package is not installed, the lookup throws and installVersionName stays empty,
		// so the last branch below shows the record's version on its own.
		try {
			PackageInfo packageInfo = SignatureUtil.getPackageInfo(context, downloadInfo.getPackageName());
			installVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Hidden by default on each bind, so a reused row does not keep the two-version layout
		// from an earlier record.
		delimiterTv.setVisibility(View.GONE);
		newVersionTv.setVisibility(View.GONE);
		// For statuses 2 and 1, or when no installed version is known, only the record's version
		// is shown. Otherwise the installed version is shown followed by the new one.
		if (downloadInfo.getInitInstallStatus() == 2 || downloadInfo.getInitInstallStatus() == 1) {
			currVersionTv.setText(downloadInfo.getVersionName());
		} else if (StringUtils.isNotBlank(installVersionName)) {
			delimiterTv.setVisibility(View.VISIBLE);
			newVersionTv.setVisibility(View.VISIBLE);
			// An installed version longer than 10 characters is cut to 8 plus "...". For example,
			// "1.2.3.4567890" (13 characters) becomes "1.2.3.45...".
			if (installVersionName.length() > 10) {
				installVersionName = installVersionName.substring(0, 8) + "...";
			}
			int color = context.getResources().getColor(R.color.btn_green);
			String currVersionName = downloadInfo.getVersionName();
			// The new version has a larger limit: over 13 characters, it keeps 11 plus "...".
			if (currVersionName.length() > 13) {
				currVersionName = currVersionName.substring(0, 11) + "...";
			}
			currVersionTv.setText(installVersionName);
			newVersionTv.setText(currVersionName);
			newVersionTv.setTextColor(color);
		} else {
			currVersionTv.setText(downloadInfo.getVersionName());
		}
		publishContentTv.setText(downloadInfo.getContent());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The preference and the network type are read on every click, including row taps that do
		// not need them.
		SettingPreferences settingPreferences = new SettingPreferences(context);
		boolean iswifiDownload = settingPreferences.getValue(SettingPreferences.DOWNLOAD_WIFI_STEP_KEY);
		int networkType = DownloadUtils.checkWifi(context);
		boolean wifiStatus = (networkType == ConnectivityManager.TYPE_WIFI) ? true : false;
		Map<String, Object> params = new HashMap<String, Object>();
		switch (id) {
		case R.id.version_publish_root:
			// A tap on the row body opens the resource detail screen for this record's resource
			// id.
			UIHelper.startResourceVersionDetailActivity(context, downloadInfo.getResourceId(), "/legc3/notification/getResourceDetail", "");
			break;
		case R.id.download_rlayout:
			String text = downloadTv.getText().toString();
			// Download and Update share one path. With no network, the user gets a toast and
			// nothing is requested.
			if (updateStr.equals(text) || downloadStr.equals(text)) {
				if (!NetWorkUtils.isNetworkConnected(context)) {
					UIHelper.toastMessage(context, R.string.network_not_connected);
				} else {
					// If the Wi-Fi-only setting is on and the device is not on Wi-Fi, the user is
					// asked to confirm before anything starts.
					if (iswifiDownload && !wifiStatus) {
						downloadNetWorkPrompt(true, settingPreferences);
					} else {
						// The network mode stored on the record is 0 when Wi-Fi-only is off and 1
						// when it is on and the device is on Wi-Fi.
						int i = !iswifiDownload ? 0 : wifiStatus ? 1 : 2;
						downloadInfo.setNetWorkStatus(i);
						downloadRequest();
					}
				}
			} else if (continueDownload.equals(text)) { //点击继续下载
				if (!NetWorkUtils.isNetworkConnected(context)) {
					UIHelper.toastMessage(context, R.string.network_not_connected);
				} else {
					// A download started in Wi-Fi-only mode (mode 1) that is resumed off Wi-Fi
					// saves the current network type and asks for confirmation first. In every
					// other case, it resumes at once.
					if (!wifiStatus && downloadInfo.getNetWorkStatus() == 1) {
						DownloadUtils.saveNetWorkStatus(networkType);
						downloadNetWorkPrompt(false, settingPreferences);
					} else {
						continueDownloadRequest();
					}
				}
			} else if (pausedStr.equals(text)) {
				// A tap on the pause label reports code 7, and a tap on Install reports code 5.
				// Waiting and installing labels match no branch, so a tap on them does nothing.
				params.put(ConstantUtils.CALLITEMPARAMKEY_1, downloadInfo);
				params.put(ConstantUtils.CALLITEMPARAMKEY_2, 7);
				callbackListener.onCallBackItem(position, versionPublishRoot, params);
			} else if (appInstall.equals(text)) {
				params.put(ConstantUtils.CALLITEMPARAMKEY_1, downloadInfo);
				params.put(ConstantUtils.CALLITEMPARAMKEY_2, 5);
				callbackListener.onCallBackItem(position, versionPublishRoot, params);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 非Wifi下下载
	 * @param isDownloadRequest  true为下载，false为继续下载
	 * @param settingPreferences
	 */
	private void downloadNetWorkPrompt(final boolean isDownloadRequest, final SettingPreferences settingPreferences) {
		// Builds the confirmation text around the formatted file size and colours the first place
		// that size appears in the text.
		String fileSize = FileUtils.transforSize(downloadInfo.getTotalBytes());
		String content = context.getString(R.string.download_network_prompt, fileSize);
		int index = content.indexOf(fileSize);
		SpannableString sp = new SpannableString(content);
		int colorId = context.getResources().getColor(R.color.action_bar_bg);
		sp.setSpan(new ForegroundColorSpan(colorId), content.indexOf(fileSize), index + fileSize.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		DownloadPromptDialog downloadPromptDialog = new DownloadPromptDialog(context, new DialogOnClickListener() {
			@Override
			public void onClickAlertDialog(View view, Object value) {
				// The dialog passes its checkbox. When it is ticked, the Wi-Fi-only setting is
				// turned off for later downloads.
				boolean ischeck = ((CheckBox) view).isChecked();
				if (ischeck) {
					settingPreferences.set(SettingPreferences.DOWNLOAD_WIFI_STEP_KEY, false);
				}
				// Mode 0 marks this download as cleared for any network, so a later resume off
				// Wi-Fi skips the prompt.
				downloadInfo.setNetWorkStatus(0);
				if (isDownloadRequest) {
					downloadRequest();
				} else {
					continueDownloadRequest();
				}
			}
		});
		downloadPromptDialog.show(sp);
	}

	/**
	 * 下载
	 */
	private void downloadRequest() {
		// Sets status 4 and redraws before reporting code 9, so the button shows progress and the
		// pause label at once. A second tap then matches the pause label instead of starting a
		// second download.
		Map<String, Object> params = new HashMap<String, Object>();
		downloadInfo.setInstallStatus(4);
		updateButtonStatus(downloadInfo);
		params.put(ConstantUtils.CALLITEMPARAMKEY_1, downloadInfo);
		params.put(ConstantUtils.CALLITEMPARAMKEY_2, 9);
		callbackListener.onCallBackItem(position, versionPublishRoot, params);
	}

	/**
	 * 继续下载
	 */
	private void continueDownloadRequest() {
		// Works like downloadRequest but reports code 12, so the listener can resume instead of
		// starting over.
		Map<String, Object> params = new HashMap<String, Object>();
		downloadInfo.setInstallStatus(4);
		updateButtonStatus(downloadInfo);
		params.put(ConstantUtils.CALLITEMPARAMKEY_1, downloadInfo);
		params.put(ConstantUtils.CALLITEMPARAMKEY_2, 12);
		callbackListener.onCallBackItem(position, versionPublishRoot, params);
	}

	@Override
	public boolean onLongClick(View v) {
		// In the installing state (11), a long press returns false, is not consumed and opens no
		// dialog. Otherwise the press is consumed.
		boolean returnValue = true;
		if (downloadInfo.getInstallStatus() == 11) {
			return false;
		}
		int id = v.getId();
		switch (id) {
		case R.id.version_publish_root:
			// Confirming the dialog reports code 13 for this record. Code 13 is also the status
			// that updateButtonStatus uses to hide the row.
			VersionPublishDialog versionPublishDialog = new VersionPublishDialog(context, new DialogOnClickListener() {
				@Override
				public void onClickAlertDialog(View view, Object value) {
					if (callbackListener != null) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put(ConstantUtils.CALLITEMPARAMKEY_1, downloadInfo);
						params.put(ConstantUtils.CALLITEMPARAMKEY_2, 13);
						callbackListener.onCallBackItem(position, versionPublishRoot, params);
					}
				}
			});
			versionPublishDialog.show(downloadInfo.getAppName());
			break;
		default:
			break;
		}
		return returnValue;
	}

}
