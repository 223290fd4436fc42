/*
 * Shows a share panel that posts a prepared message about a group to Weibo or QQ, then closes
 * itself once a handled result arrives. onCreate reads the link, title and group name from the
 * launching Intent and builds separate Weibo and QQ texts. With the Weibo client installed, a
 * text-plus-icon message goes to the client, and its reply returns through onNewIntent or onCreate
 * into onResponse. Without the client, OAuth runs and is followed by a direct HTTP upload, whose
 * result goes from MyRequestListener to the main-thread handler. QQ shares go through the QQ SDK
 * to MyIUiListener, and each Weibo success path deletes the icon file recorded in shareImage.
 */
package com.lenovo.mgc.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.mgc.dialog.WaitingDialog;
import com.lenovo.mgc.ui.login.AccessTokenKeeper;
import com.lenovo.mgc.ui.login.LoginActivity;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovonc.mgc.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Implements IWeiboHandler.Response so the Weibo SDK can deliver share results to onResponse.
 */
public class ShareActivity extends Activity implements OnClickListener,
		IWeiboHandler.Response {
	public final static int SHARE_TOPIC = 1;
	public final static int SHARE_ANNOUNCEMENT = 2;
	public final static int SHARE_RESOURCE = 3;
	/**
	 * Keys under which callers must put the extras that onCreate reads from the launching Intent.
	 */
	public static String SHARE_TEXT_CONTENT = "SHARE_TEXT_CONTENT";
	public static String SHARE_3G_URL = "SHARE_3G_URL";
	public static String SHARE_IMAGE = "SHARE_IMAGE";
	public static String SHARE_TITLE = "SHARE_TITLE";
	public static String GROUP_NAME = "GROUP_NAME";
	private View shareToWeibo;
	private View shareToQQ;
	private View root;
	private String share3gUrl;
	/**
	 * Set by every getMgcIcon call, so the Weibo success handlers know which local icon file to
	 * delete.
	 */
	private String shareImage;
	private String shareWeiboTextContent;
	private String shareQQTitle;
	private String shareQQTextContent;
	private String groupName;
	private WaitingDialog waitingDialog;
	private Oauth2AccessToken mAccessToken;
	private IWeiboShareAPI mWeiboShareAPI = null;
	public Tencent mTencent;
	private QQShare mQQShare = null;
	private int shareType = SHARE_TOPIC;
	private WeiboAuth mWeiboAuth;
	private RequestListener mListener;
	/**
	 * Passed unchanged as the QQ extra-int share parameter; this class never changes it from 0.
	 */
	private int mExtarFlag = 0x00;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		root = findViewById(R.id.root);
		// Tapping the background dismisses the panel, since the back key is disabled.
		root.setOnClickListener(this);
		shareToWeibo = findViewById(R.id.share_to_weibo);
		shareToQQ = findViewById(R.id.share_to_qq);
		Intent intent = getIntent();
		share3gUrl = intent.getStringExtra(SHARE_3G_URL);
		title = intent.getStringExtra(SHARE_TITLE);
		// Read by a literal key rather than a constant; true selects the "latest version" wording,
		// false the "latest topic" wording that quotes the title.
		boolean flag =intent.getBooleanExtra("flag", false); 
		groupName = intent.getStringExtra(GROUP_NAME);
		if(flag){
			// Only the Weibo text embeds share3gUrl, appended with no separator after the closing
			// sentence; QQ receives the link as a separate target URL instead. A null group name
			// or title is concatenated as the text "null".
			shareWeiboTextContent = "我分享了【"+groupName+"】的最新版本快来 @神机工场 看看吧。"
					   + share3gUrl;
			shareQQTextContent = "快来 " 
					   + " @神机工场 看看吧。";
			shareQQTitle = "我分享了【"+groupName+"】的最新版本 ";
		}else{
			shareWeiboTextContent = "我分享了【"+groupName+"】的最新动态 ："+ "“"+title+"”" + "，快来 @神机工场 看看吧。"
					+ share3gUrl;
			shareQQTextContent = "“"+title+"”" + "，快来 @神机工场看看吧。";
			shareQQTitle = "我分享了【"+groupName+"】的最新话题 ";
		}

		shareToWeibo.setOnClickListener(this);
		shareToQQ.setOnClickListener(this);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
				"YOUR_WEIBO_APP_KEY");
		// A token saved by an earlier authorization; AuthListener replaces it after a fresh OAuth
		// login.
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		// On re-creation, the Weibo reply carried by the original Intent is passed to onResponse
		// through the SDK.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		// Every result handler dismisses this dialog before showing its toast.
		waitingDialog = new WaitingDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.root:
			finish();
			break;
		case R.id.share_to_weibo:
			if (isInstalledWeiBo()) {
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				weiboMessage.textObject = getWeiBoTextObj();
				weiboMessage.imageObject = getImageObj();
				mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				// The current time in milliseconds serves as the transaction id for this request.
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = weiboMessage;
				mWeiboShareAPI.registerWeiboDownloadListener(null);
				mWeiboShareAPI.sendRequest(request);
			} else {
				// Without the client, falls back to web OAuth; AuthListener continues to the HTTP
				// upload only after a valid token.
				mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
						"https://api.weibo.com/oauth2/default.html",
						"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
				mWeiboAuth.anthorize(new AuthListener());
			}
			break;
		case R.id.share_to_qq:
				// Reuses the Tencent instance that LoginActivity created, if any, so the QQ token
				// from login is used; otherwise creates a fresh instance.
				if (LoginActivity.mTencent != null) {
					mTencent = LoginActivity.mTencent;
				} else {
					mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
				}
				mQQShare = new QQShare(this, mTencent.getQQToken());
				Bundle params = new Bundle();
				params.putString(QQShare.SHARE_TO_QQ_TITLE, shareQQTitle);
				params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, getTargetUrl());
				params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareQQTextContent);
				// QQ gets a fixed remote logo URL, while Weibo sends the local icon file.
				params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,"http://static.example/factory/staticContent?type=pic&filename=mslogo.jpg");
				params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "神机工场");
				params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
				params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag);
				mQQShare.shareToQQ(this, params, new MyIUiListener());
			break;
		default:
			break;
		}
	}

	private boolean isInstalledWeiBo() {
		return mWeiboShareAPI.isWeiboAppInstalled();
	}

	/**
	 * Every outcome except a valid token shows a toast and ends the activity.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken != null && mAccessToken.isSessionValid()) {
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(getApplicationContext(),
						mAccessToken);
				// The token is stored first, so onCreate's readAccessToken returns it on later
				// launches.
				shareToWeiBoByHttp();

			} else {
				Toast.makeText(ShareActivity.this, "授权失败", Toast.LENGTH_LONG).show();
				finish();

			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(ShareActivity.this, "取消授权", Toast.LENGTH_LONG).show();
			finish();

		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(ShareActivity.this,
					"出错了！", Toast.LENGTH_LONG).show();
			finish();

		}

	}

	/**
	 * The Weibo client returns to this activity with a new Intent that carries the share result.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * Error codes other than these three leave the activity open and the dialog as it was.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			waitingDialog.dismiss();
			showToast(true, "分享成功");
			// Removes the local icon only after success, and only if getMgcIcon has set a path.
			if (shareImage != null) {
				if (new File(shareImage).exists()) {
					new File(shareImage).delete();
				}
			}
			finish();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			waitingDialog.dismiss();
			showToast(false, "取消分享");
			finish();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			waitingDialog.dismiss();
			showToast(false, "认证失败");
			finish();
			break;
		}
	}

	/**
	 * Encodes the status as UTF-8; if encoding throws, the status parameter is left out. "pic"
	 * receives the file path from getMgcIcon. The request runs asynchronously, and its result
	 * comes back through MyRequestListener.
	 */
	private void shareToWeiBoByHttp() {
		WeiboParameters params = new WeiboParameters();
		try {
			params.add("status", URLEncoder.encode(getWeiBoString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String filePath = getMgcIcon();
		params.add("pic", filePath);
		params.add("access_token", mAccessToken.getToken());
		mListener = new MyRequestListener(handler);
		AsyncWeiboRunner.request("https://upload.api.weibo.com/2/statuses/upload.json", params, "POST",
				mListener);

	}

	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		String filePath = getMgcIcon();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at half width and height; for example, a 1000x800 icon becomes 500x400, a
		// quarter of the pixels.
		options.inSampleSize = 2;
		Bitmap bm = BitmapFactory.decodeFile(filePath, options);
		imageObject.setImageObject(bm);
		return imageObject;
	}

	private String getMgcIcon() {
		String filePath = ImageUtils.getMgcIconFilePath(this);
		shareImage = filePath;
		return filePath;
	}

	private TextObject getWeiBoTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = shareWeiboTextContent;
		return textObject;
	}

	private String getWeiBoString() {
		return shareWeiboTextContent;
	}

	private String getTargetUrl() {
		return share3gUrl;
	}

	/**
	 * A success toast shows the check icon, and a failure toast removes it with GONE so the text
	 * takes its space. The toast is centered and short.
	 */
	private void showToast(boolean success, String content) {
		Toast toast = new Toast(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.topic_succeed_toast, null);
		ImageView checkIcon = (ImageView) view.findViewById(R.id.check_icon);
		if (success) {
			checkIcon.setVisibility(View.VISIBLE);
		} else {
			checkIcon.setVisibility(View.GONE);
		}
		TextView toastText = (TextView) view.findViewById(R.id.toast_text);
		toastText.setText(content);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Back is ignored, so only a background tap or a share result closes the activity.
	 */
	@Override
	public void onBackPressed() {
		// 屏蔽返回键
	}

private class MyIUiListener implements IUiListener {
	
		@Override
		public void onCancel() {
			// shareType is only ever SHARE_TOPIC (1) in this class, so a cancel always shows the
			// toast and finishes.
			if (shareType != 5) {
				showToast(false, "取消分享");
				finish();
			}
		}

		@Override
		public void onComplete(Object result) {
			showToast(true, "分享成功");
			finish();

		}

		@Override
		public void onError(UiError e) {
			showToast(false, "分享失败");
			finish();
		}

	}
	
	/**
	 * Maps upload callbacks to message codes: 0 for success (text or binary reply), 1 for an IO
	 * error, 2 for a Weibo error. It only posts messages, leaving all view work to the handler.
	 */
	private class MyRequestListener implements RequestListener {
		private Handler handler;

		public MyRequestListener(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onComplete(String response) {
			handler.sendEmptyMessage(0);

		}

		@Override
		public void onComplete4binary(ByteArrayOutputStream responseOS) {
			handler.sendEmptyMessage(0);

		}

		@Override
		public void onIOException(IOException e) {
			handler.sendEmptyMessage(1);

		}

		@Override
		public void onError(WeiboException e) {
			handler.sendEmptyMessage(2);

		}

	}

	/**
	 * Created during field initialization on the main thread, so handleMessage runs there and may
	 * touch views and the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				waitingDialog.dismiss();
				showToast(true, "分享成功");
				// After a successful upload, the icon file that getMgcIcon recorded is deleted.
				if (new File(shareImage).exists()) {
					new File(shareImage).delete();
				}
				finish();
				break;
			case 1:
				waitingDialog.dismiss();
				showToast(false, "分享出错");
				finish();
				break;
			case 2:
				waitingDialog.dismiss();
				showToast(false, "分享失败");
				finish();
				break;
			}
		}
	};
}
