package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Sina Weibo SDK (a sign-in and social service, not rebuilt). The share API sees whether the Weibo app is installed, hands a share's text to it, and
 * reads its answer (the extra "_weibo_resp_errcode") back.
 */
public class WeiboShareSDK {

	private static final String WEIBO_PACKAGE = "com.sina.weibo";
	private static final String RESPONSE_CODE = "_weibo_resp_errcode";

	public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean isWeiboAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean registerApp() {
				return isWeiboAppInstalled();
			}

			@Override
			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
			}

			@Override
			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				if (!isWeiboAppInstalled()) {
					return false;
				}
				Intent share = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).setType("text/plain")
						.putExtra(Intent.EXTRA_TEXT, request.multiMessage.textObject.text)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(share);
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
				if (intent == null || !intent.hasExtra(RESPONSE_CODE)) {
					return false;
				}
				response.onResponse(new BaseResponse(intent.getIntExtra(RESPONSE_CODE, 0)));
				return true;
			}
		};
	}
}
