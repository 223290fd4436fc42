/*
 * Shows one downloadable app's version header: resource id, name, size, installed-versus-offered
 * version, and a single action button whose label, colour and progress bar follow the numeric
 * install status held in a shared DownloadInfo. The DownloadInfo comes from the "downloadInfo"
 * argument in onActivityCreated, which runs fillData, then initData, updateButtonStatus and
 * updateProgress. A tap on the button is routed by comparing its current label with cached
 * strings, and onDownload then sends start, continue, stop or install requests to DownloadService
 * through DownloadUtils. Status broadcasts reach onReceive through a receiver registered in
 * onResume and unregistered in onDestroy, and are applied on the main thread by AsynDownloadTask.
 * Taps and broadcasts both mutate the same downloadInfo.
 */
package com.lenovo.mgc.ui.groups.grouptop;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.base.os.MgcAsyncTask;
import com.lenovo.mgc.dialog.DialogOnClickListener;
import com.lenovo.mgc.downloadservice.client.DefaultClientDownloadReceiver;
import com.lenovo.mgc.downloadservice.client.DownloadChangeListener;
import com.lenovo.mgc.downloadservice.client.ResponseDownloadBroadcastData;
import com.lenovo.mgc.downloadservice.service.DownloadService;
import com.lenovo.mgc.ui.versionpublish.DownloadUtils;
import com.lenovo.mgc.ui.versionpublish.dialog.DownloadPromptDialog;
import com.lenovo.mgc.ui.versionpublish.model.DownloadInfo;
import com.lenovo.mgc.utils.FileUtils;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.NetWorkUtils;
import com.lenovo.mgc.utils.SettingPreferences;
import com.lenovo.mgc.utils.SignatureUtil;
import com.lenovo.mgc.utils.StringUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import java.io.File;
import java.io.Serializable;

public class GroupTopicVersionPublishFragment extends BaseFragment implements
		View.OnClickListener, DownloadChangeListener {

	private TextView resourceId;
	private ImageView groupPic;
	private TextView groupName;
	private TextView currVersion;
	private TextView delimiter;
	private TextView newVersion;
	private TextView size;
	private RelativeLayout btnDownloadLayout;
	private ProgressBar downloadPb;
	private TextView downloadTv;
	private ImageView insalledFinish;
	private LinearLayout versionPublishRoot;

	/**
	 * Created once in onResume and cleared in onDestroy; the null check there keeps it from being
	 * registered twice when the fragment resumes again.
	 */
	private DefaultClientDownloadReceiver defaultClientDownloadReceiver;
	/**
	 * Shared by the click handlers, the dialog callback and AsynDownloadTask; set only in
	 * fillData.
	 */
	private DownloadInfo downloadInfo;

	/**
	 * These labels serve two roles: they are drawn on the button, and onClick compares them with
	 * the button text to decide which action a tap means.
	 */
	private String updateStr;
	private String downloadStr;
	private String pausedStr;
	private String appInstall;
	private String installing;
	private String waitDownload;
	private int textColorBlue;
	private int textColorWhite;
	private String continueDownload;

	private SettingPreferences settingPreferences = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mgc_item_group_top_version_header, null);
		initView(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts DownloadService on every onStart, so the service is running before any download
		// intent or broadcast is expected.
		Intent service = new Intent(getActivity(), DownloadService.class);
		getActivity().startService(service);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		LogHelper.d("GroupVersionPublishFragment->onResume");
		// The receiver gets this fragment as its DownloadChangeListener and listens on the client
		// broadcast action below.
		if (defaultClientDownloadReceiver == null) {
			defaultClientDownloadReceiver = new DefaultClientDownloadReceiver(this);
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction("com.sqnc.mgc.download.intent.action.clientBroadcast");
			getActivity().registerReceiver(defaultClientDownloadReceiver, mFilter);
		}
	}

	@Override
	public void onDestroy() {
		
		LogHelper.d("GroupVersionPublishFragment->onDestroy");

		if (defaultClientDownloadReceiver != null) {
			getActivity().unregisterReceiver(defaultClientDownloadReceiver);
			defaultClientDownloadReceiver = null;
		}

		super.onDestroy();
	}

	private void fillData() {
		// If the argument is missing or not a DownloadInfo, nothing below runs and the views keep
		// their layout defaults.
		Serializable resource = getArguments().getSerializable("downloadInfo");
		 
		if(resource!=null && resource instanceof DownloadInfo){
			downloadInfo = (DownloadInfo)resource;
			// The label strings and colours must be loaded before updateButtonStatus, because the
			// set*Btn methods draw them and onClick matches against them.
			downloadStr = getActivity().getString(R.string.app_download);
			pausedStr = getActivity().getString(R.string.app_paused_download);
			updateStr = getActivity().getString(R.string.app_update);
			appInstall = getActivity().getString(R.string.app_install);
			installing = getActivity().getString(R.string.app_installing);
			waitDownload = getActivity().getString(R.string.app_wait_download);
			textColorWhite = getActivity().getResources().getColor(
					R.color.white);
			textColorBlue = getActivity().getResources().getColor(
					R.color.download_btn);
			continueDownload = getActivity().getString(R.string.app_continue_download);
			// An initial status of 2 is kept as given; any other value is recomputed by
			// DownloadUtils against the device before the first draw.
			if (downloadInfo.getInitInstallStatus() != 2) {
				DownloadUtils.setDownLoadInfoStatus(downloadInfo,getActivity());
			}
			initData(downloadInfo);
			// Passes false, so a status of 2 shows the installed icon here without the animation
			// that broadcast updates play.
			updateButtonStatus(downloadInfo, false);
			updateProgress(downloadInfo);
		}
	}
	
	public void initData(final DownloadInfo downloadInfo) { // 显示当前数据
		resourceId.setText(downloadInfo.getResourceId()+"");
		groupName.setText(downloadInfo.getAppName());
		size.setText(FileUtils.transforSize(downloadInfo.getTotalBytes()));
		// Stays empty when the package is not on the device, because NameNotFoundException is
		// caught and ignored; the final else then shows only the offered version.
		String localVersionName = "";
		try {
			PackageInfo info = SignatureUtil.getPackageInfo(getActivity(),
					downloadInfo.getPackageName());
			localVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Delimiter and new-version views are hidden by default and shown only when the installed
		// and offered versions differ.
		delimiter.setVisibility(View.GONE);
		newVersion.setVisibility(View.GONE);
		if (StringUtils.isNotBlank(localVersionName)) {
			if (localVersionName.equals(downloadInfo.getVersionName())) {
				currVersion.setText(downloadInfo.getVersionName());
			} else {
				delimiter.setVisibility(View.VISIBLE);
				newVersion.setVisibility(View.VISIBLE);
				// Long names are clipped to six characters plus an ellipsis; for example
				// "1.2.345678" (10 chars) becomes "1.2.34...", while an 8-char name is left whole.
				if(localVersionName.length()>8){
					localVersionName = localVersionName.substring(0, 6) + "...";
				}
				int textColor = getActivity().getResources().getColor( R.color.btn_green);
				String versionName = downloadInfo.getVersionName();
				if(versionName.length()>8){
					versionName = versionName.substring(0, 6) + "...";
				}
				currVersion.setText(localVersionName);
				newVersion.setText(versionName);
				newVersion.setTextColor(textColor);
			}
		} else {
			currVersion.setText(downloadInfo.getVersionName());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		settingPreferences = new SettingPreferences(getActivity());
		fillData();
	}

	/**
	 * Sets the bar as a whole percentage; for example 512 of 2048 bytes gives 512*100/2048 = 25.
	 * The multiplication is done in long, and a total of zero or less gives 0 instead of dividing
	 * by zero.
	 */
	public void updateProgress(DownloadInfo item) {
		long mCurrentBytes = item.getCurrentBytes();
		long mTotalBytes = item.getTotalBytes();
		if (mTotalBytes <= 0) {
			downloadPb.setProgress(0);
		} else {
			int progress = (int) (mCurrentBytes * 100 / mTotalBytes);
			downloadPb.setProgress(progress);
		}
	}

	/**
	 * Maps the status code to one of the button setters; codes not listed (such as 9, 10 or 12)
	 * leave the button as it was. isInstalledButton only affects whether status 2 plays the check
	 * animation.
	 */
	public void updateButtonStatus(final DownloadInfo downloadInfo,
			final boolean isInstalledButton) {
		// Hidden first so that only status 2 leaves the installed icon visible.
		insalledFinish.setVisibility(View.GONE);
		switch (downloadInfo.getInstallStatus()) {
		case 1:
			setDownloadBtn();
			break;
		case 2: // installed
			setInstalledBtn(isInstalledButton);
			break;
		case 3:
			setUpdateBtn();
			break;
		case 4: // downloading
			setProgressBtn();
			break;
		case 5:
			setInstallBtn();
			break;
		case 6: // waiting download
			setWaitBtn();
			break;
		case 7:// paused download
			setContinueDownloadBtn();
			break;
		case 11:// auto install
			setAutoInstallBtn();
			break;
		case 8:
			setDownloadBtn();
			break;
		case 13: 
			// Status 13 hides the whole header, not just the button.
			versionPublishRoot.setVisibility(View.GONE);
			break;
		}
	}

	private void setDownloadBtn() {
		btnDownloadLayout.setVisibility(View.VISIBLE);
		downloadPb.setVisibility(View.GONE);
		downloadTv.setText(downloadStr);
		downloadTv.setTextColor(textColorWhite);
		btnDownloadLayout
				.setBackgroundResource(R.drawable.download_btn_blue_bg);
	}

	/**
	 * Shows the installed icon and hides the button entirely; any failure while loading or
	 * starting the animation is swallowed so the icon still appears.
	 */
	private void setInstalledBtn(boolean isInstalledButton) {
		insalledFinish.setVisibility(View.VISIBLE);
		if (isInstalledButton) {
			try {
				Animation anim = AnimationUtils.loadAnimation(getActivity(),
						R.anim.on_like);
				insalledFinish.startAnimation(anim);
			} catch (Exception e) {
			}
		}
		btnDownloadLayout.setVisibility(View.GONE);
	}

	private void setWaitBtn() {
		btnDownloadLayout.setVisibility(View.VISIBLE);
		downloadPb.setVisibility(View.GONE);
		downloadTv.setText(waitDownload);
		downloadTv.setTextColor(textColorWhite);
		btnDownloadLayout
				.setBackgroundResource(R.drawable.download_btn_blue_bg);
	}

	private void setContinueDownloadBtn() {
		btnDownloadLayout.setVisibility(View.VISIBLE);
		downloadPb.setVisibility(View.GONE);
		downloadTv.setText(continueDownload);
		downloadTv.setTextColor(textColorWhite);
		btnDownloadLayout
				.setBackgroundResource(R.drawable.download_btn_blue_bg);
	}

	private void setUpdateBtn() {
		btnDownloadLayout.setVisibility(View.VISIBLE);
		downloadPb.setVisibility(View.GONE);
		downloadTv.setText(updateStr);
		downloadTv.setTextColor(textColorWhite);
		btnDownloadLayout
				.setBackgroundResource(R.drawable.download_btn_orange_bg);
	}

	private void setInstallBtn() {
		btnDownloadLayout.setVisibility(View.VISIBLE);
		downloadPb.setVisibility(View.GONE);
		downloadTv.setText(appInstall);
		downloadTv.setTextColor(textColorWhite);
		btnDownloadLayout.setBackgroundResource(R.drawable.btn_green);
	}

	/**
	 * Only this state shows the progress bar; its label is the app_paused_download string in blue
	 * on a stroked background, and onClick maps a tap on that label to action 7.
	 */
	private void setProgressBtn() {
		btnDownloadLayout.setVisibility(View.VISIBLE);
		downloadPb.setVisibility(View.VISIBLE);
		downloadTv.setText(pausedStr);
		downloadTv.setTextColor(textColorBlue);
		btnDownloadLayout
				.setBackgroundResource(R.drawable.download_btn_white_with_blue_stroke_bg);
	}

	private void setAutoInstallBtn() {
		btnDownloadLayout.setVisibility(View.VISIBLE);
		downloadPb.setVisibility(View.GONE);
		downloadTv.setText(installing);
		downloadTv.setTextColor(textColorWhite);
		btnDownloadLayout
				.setBackgroundResource(R.drawable.download_btn_gray_bg);
	}

	private void initView(View view) {
		versionPublishRoot = (LinearLayout) findViewById(view, R.id.version_publish_root);
		resourceId = (TextView) findViewById(view, R.id.resource_id);
		groupPic = (ImageView) findViewById(view, R.id.group_pic);
		groupName = (TextView) findViewById(view, R.id.group_name);
		currVersion = (TextView) findViewById(view, R.id.curr_version_tv);
		delimiter = (TextView) findViewById(view, R.id.delimiter_tv);
		newVersion = (TextView) findViewById(view, R.id.new_version_tv);
		size = (TextView) findViewById(view, R.id.size_tv);
		btnDownloadLayout = (RelativeLayout) findViewById(view, R.id.download_rlayout);
		downloadPb = (ProgressBar) findViewById(view, R.id.download_pb);
		downloadTv = (TextView) findViewById(view, R.id.download_tv);
		insalledFinish = (ImageView) findViewById(view, R.id.insalled_finish_iv);
		
		
		// Both the button and the whole header share this fragment as click listener; onClick
		// tells them apart by view id.
		btnDownloadLayout.setOnClickListener(this);
		versionPublishRoot.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The wifi-only preference and the current connection are read on every click, and the
		// connection flag is pushed into DownloadUtils' shared state even for header taps.
		boolean iswifiDownload = settingPreferences.getValue(SettingPreferences.DOWNLOAD_WIFI_STEP_KEY);
		int netWorkType = DownloadUtils.checkWifi(getActivity());
		// DownloadUtils.checkWifi returning 1 is treated as a wifi connection; any other value
		// counts as not on wifi.
		boolean isConWifi = netWorkType == 1 ? true : false;
		DownloadUtils.getWifiConnState().set(isConWifi);
		switch (id) {
 
			case R.id.download_rlayout:
				String downloadTvStr = downloadTv.getText().toString();
				// Update and download labels share one path: require a network, divert to the
				// prompt dialog when wifi-only is set but wifi is absent, otherwise record the
				// network status and start.
				if (updateStr.equals(downloadTvStr)
						|| downloadStr.equals(downloadTvStr)) {
					if (!NetWorkUtils.isNetworkConnected(getActivity())) {
						UIHelper.toastMessage(getActivity(),
								R.string.network_not_connected);
						return;
					}
					if (iswifiDownload && !isConWifi) {
						downloadNetWorkPrompt(true);
						return;
					}
					// Reaching this point with wifi-only on means wifi is connected, so the stored
					// status is 0 when the setting is off and 1 when it is on.
					int netWorkStatus = 0;
					if(!iswifiDownload){
						netWorkStatus = 0;
					}else{
						netWorkStatus = isConWifi?1:2;
					}
					downloadInfo.setNetWorkStatus(netWorkStatus);
					downloadRequest();
				} else if (continueDownload.equals(downloadTvStr)) {
					if (!NetWorkUtils.isNetworkConnected(getActivity())) {
						UIHelper.toastMessage(getActivity(),
								R.string.network_not_connected);
						return;
					}
					// A status of 1 marks a download started under the wifi-only rule; resuming it
					// off wifi saves the network type and asks first.
					if (!isConWifi&& downloadInfo.getNetWorkStatus() == 1) {
						DownloadUtils.saveNetWorkStatus(netWorkType);
						downloadNetWorkPrompt(false);
						return;
					}
					continueDownloadRequest();
				} else if (pausedStr.equals(downloadTvStr)) {
					// A tap during download, when the button shows the app_paused_download label,
					// sends action 7 to stop the download.
					onDownload(7);
				} else if (appInstall.equals(downloadTvStr)) {
					onDownload(5);
				}
				break;
			// A tap anywhere else on the header opens the resource detail screen for this resource
			// id.
			case R.id.version_publish_root:
				UIHelper.startResourceVersionDetailActivity(getActivity(),
						downloadInfo.getResourceId(),
						"/legc3/notification/getResourceDetail", "");
				break;
		}
	}

	/** 网络状态提示 **/
	private void downloadNetWorkPrompt(final boolean isDownloadRequest) {
		// Builds the prompt text with the formatted download size inserted, then colours the size
		// inside it with a span running from where it is first found to the end of the size.
		String downloadSize = FileUtils.transforSize(downloadInfo.getTotalBytes());
		String content = getString(R.string.download_network_prompt,downloadSize);
		int start = content.indexOf(downloadSize);
		SpannableString sp = new SpannableString(content);
		int colorId = getResources().getColor(R.color.action_bar_bg);
		sp.setSpan(new ForegroundColorSpan(colorId), content.indexOf(downloadSize), start + downloadSize.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		DownloadPromptDialog downloadPromptDialog = new DownloadPromptDialog(
				getActivity(), new DialogOnClickListener() {
					@Override
					public void onClickAlertDialog(View view, Object data) {
						// The dialog hands back its checkbox; when ticked, the wifi-only
						// preference is switched off for later downloads.
						CheckBox cb = (CheckBox) view;
						boolean ischeck = cb.isChecked();
						if (ischeck) {
							settingPreferences.set(
									SettingPreferences.DOWNLOAD_WIFI_STEP_KEY,
									false);
						}
						// Once the user agrees, the download is marked 0 so it is no longer tied
						// to wifi, then the original request goes ahead.
						downloadInfo
								.setNetWorkStatus(0);
						if (isDownloadRequest) {
							downloadRequest();
						} else {
							continueDownloadRequest();
						}
					}
				});
		downloadPromptDialog.show(sp);
	}

	/** 下载请求 **/
	private void downloadRequest() {
		// Sets status 4 and redraws before the service call, so the button shows the progress
		// state right away instead of waiting for a broadcast.
		downloadInfo.setInstallStatus(4);
		updateButtonStatus(downloadInfo, false);
		onDownload(9);
	}

	/** 继续下载请求 **/
	private void continueDownloadRequest() {
		downloadInfo.setInstallStatus(4);
		updateButtonStatus(downloadInfo, false);
		onDownload(12);
	}

	/**
	 * Dispatches action codes: 9 starts, 12 continues, 7 stops through stopOrCancelDownloadService
	 * with true, 5 installs; any other code does nothing.
	 */
	public void onDownload(int action) {
		switch (action) {
			case 9:
				DownloadUtils.startDownloadService(getActivity(), downloadInfo);
				break;
			case 12:
				DownloadUtils.startContinueDownloadService(getActivity(), downloadInfo);
				break;
			case 7:
				DownloadUtils.stopOrCancelDownloadService(getActivity(),downloadInfo, true);
				break;
			case 5:
				install(downloadInfo);
				break;
		}
	}

	private void install(DownloadInfo mcDownloadInfo) {
		// Install proceeds only if the file exists, a PackageManager is available and the file
		// parses as a package archive.
		File file = new File(mcDownloadInfo.getLocalFilePath());
		boolean isinstall = true;
		if (!file.exists()) {
			isinstall = false;
		}
		PackageManager pm =getActivity().getPackageManager();
		if (pm == null) {
			isinstall = false;
		}
		PackageInfo pi = pm.getPackageArchiveInfo(mcDownloadInfo.getLocalFilePath(),PackageManager.GET_ACTIVITIES);
		if (pi == null) {
			isinstall = false;
		}
		if (isinstall) {
			// For this package name, installation is handed to DownloadService with request status
			// 9 and the file path; any other package opens the system package installer through an
			// ACTION_VIEW intent.
			if ("com.lenovonc.mgc".equals(mcDownloadInfo.getPackageName())) {
				Intent nintent = new Intent(getActivity(),DownloadService.class);
				nintent.putExtra("com.sqnc.mgc.intent.recordData_rid",mcDownloadInfo.getResourceId());
				nintent.putExtra("com.sqnc.mgc.intent.requeststatus",9);
				nintent.putExtra("com.sqnc.mgc.intent.packagename",mcDownloadInfo.getPackageName());
				nintent.putExtra("com.sqnc.mgc.intent.myinstallfile",mcDownloadInfo.getLocalFilePath());
				getActivity().startService(nintent);
			} else {
				Uri uri = Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				getActivity().startActivity(intent);
			}
		} else {
			// On failure the service is sent request status 5 for this resource, and a local
			// broadcast with status 8 is fed to onReceive, so the button returns to the download
			// label through updateButtonStatus case 8.
			Toast.makeText(getActivity(), R.string.install_failure,
					Toast.LENGTH_SHORT).show();
			
			Intent downloadIntent = new Intent(getActivity(), DownloadService.class);
			downloadIntent.putExtra("com.sqnc.mgc.intent.recordData_rid",mcDownloadInfo.getResourceId());
			downloadIntent.putExtra("com.sqnc.mgc.intent.requeststatus",5);
			downloadIntent.putExtra("com.sqnc.mgc.intent.packagename",mcDownloadInfo.getPackageName());
			getActivity().startService(downloadIntent);

			ResponseDownloadBroadcastData responseDownloadBroadcastData = new ResponseDownloadBroadcastData();
			responseDownloadBroadcastData.resourceId = mcDownloadInfo.getResourceId();
			responseDownloadBroadcastData.status = 8;
			onReceive(responseDownloadBroadcastData);
		}
	}

	@Override
	public void onReceive(
			ResponseDownloadBroadcastData downloadBroadcastData) {
		// Ignores broadcasts for other resources and any that arrive before fillData has set
		// downloadInfo.
		if (downloadInfo != null
				&& downloadBroadcastData.resourceId == downloadInfo
						.getResourceId()) {
			AsynDownloadTask asynDownloadTask = new AsynDownloadTask();
			asynDownloadTask.execute(downloadBroadcastData);

		}
	}

	/**
	 * The status is updated in onPostExecute on the main thread, and the views are refreshed from
	 * the same DownloadInfo there.
	 */
	private final class AsynDownloadTask extends
			MgcAsyncTask<ResponseDownloadBroadcastData, Integer, ResponseDownloadBroadcastData> {
		/**
		 * Does no work of its own; it returns the first broadcast unchanged so it reaches
		 * onPostExecute, or null when no parameters were passed.
		 */
		@Override
		protected ResponseDownloadBroadcastData doInBackground(ResponseDownloadBroadcastData... params) {
			return params != null ? params[0] : null;
		}

		@Override
		protected void onPostExecute(ResponseDownloadBroadcastData broadcastData) {
			// DownloadUtils.setInstallStatus folds the broadcast's status, size and file path into
			// downloadInfo; with a null broadcast the views are still redrawn from the current
			// values.
			if (broadcastData != null) {
				DownloadUtils.setInstallStatus(getActivity(),
						broadcastData.status, downloadInfo,
						broadcastData.downloadSize,
						broadcastData.localFilePath);
			}
			// Passes true so that a broadcast moving the app to status 2 animates the installed
			// icon.
			updateButtonStatus(downloadInfo, true);
			updateProgress(downloadInfo);
		}
	}

}
