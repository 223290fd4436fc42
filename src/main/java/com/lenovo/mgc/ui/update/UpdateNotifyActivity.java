/*
 * Shows an update prompt for the PUpdateResult passed in the "checkUpdateResult" intent extra,
 * listing its version name, formatted size and description. Accept copies the result into a
 * DownloadInfo, hands it to DownloadUtils.startDownloadService and closes the screen, while cancel
 * only closes it. onStart starts DownloadService every time the screen becomes visible.
 */
package com.lenovo.mgc.ui.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.resource.PUpdateResult;
import com.lenovo.mgc.downloadservice.service.DownloadService;
import com.lenovo.mgc.ui.versionpublish.DownloadUtils;
import com.lenovo.mgc.ui.versionpublish.model.DownloadInfo;
import com.lenovo.mgc.utils.FileUtils;
import com.lenovonc.mgc.R;

public class UpdateNotifyActivity extends Activity {

	private PUpdateResult updateResult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update_notification);

		// The sender must put the result under this exact key, or the lookup returns null.
		updateResult = (PUpdateResult) getIntent().getSerializableExtra("checkUpdateResult");

		// Without a result there is nothing to show, so the activity closes and returns before any
		// view is filled from null.
		if (updateResult == null) {
			finish();
			return;
		}

		TextView vVersion = (TextView) findViewById(R.id.download_notification_version);
		vVersion.setText("升级版本 : " + updateResult.getVersionName());

		TextView vSize = (TextView) findViewById(R.id.download_notification_size);
		vSize.setText("大小 : " + FileUtils.transforSize(updateResult.getSize()));

		TextView vDescription = (TextView) findViewById(R.id.download_notification_description);
		vDescription.setText(updateResult.getDescription());

		View vAcceptButton = findViewById(R.id.download_notification_accept_button);
		vAcceptButton.setOnClickListener(new UpdateButtonListener(this, updateResult.getDownloadUrl()));

		View vCancelButton = findViewById(R.id.download_notification_cancel_button);
		vCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateNotifyActivity.this.finish();
			}
		});
	}

	/**
	 * A non-static inner class, so onClick can read the activity's updateResult directly.
	 */
	private class UpdateButtonListener implements View.OnClickListener {

		private String url;
		private Context context;

		public UpdateButtonListener(Context context, String url) {
			this.url = url;
			this.context = context;
		}

		public void onClick(View v) {
			if (updateResult != null) {
				// Describes a new download: the package name is fixed, progress starts at zero
				// current bytes, and the total bytes come from the update's reported size.
				DownloadInfo mcDownloadInfo = new DownloadInfo();
				mcDownloadInfo.setAppName(updateResult.getAppName());
				mcDownloadInfo.setDownloadUrl(updateResult.getDownloadUrl());
				mcDownloadInfo.setPackageName("com.lenovo.mgc");
				mcDownloadInfo.setResourceId(0L);
				mcDownloadInfo.setNetWorkStatus(0);
				mcDownloadInfo.setCurrentBytes(0L);
				mcDownloadInfo.setTotalBytes(updateResult.getSize());
				mcDownloadInfo.setVersionCode(updateResult.getVersionCode());
				mcDownloadInfo.setVersionName(updateResult.getVersionName());
				DownloadUtils.startDownloadService(UpdateNotifyActivity.this, mcDownloadInfo);
				// The prompt closes once the download is handed to the service.
				UpdateNotifyActivity.this.finish();
			}

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// start the DownloadService
		Intent intent = new Intent(this, DownloadService.class);
		// This runs on every onStart; if the service is already running, Android delivers another
		// start command to the same instance and does not create a second one.
		startService(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
