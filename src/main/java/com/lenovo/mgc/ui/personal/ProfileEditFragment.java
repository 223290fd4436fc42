/*
 * Shows the signed-in user's profile for editing and collects the edits back into the same profile
 * object. The host activity's intent carries the profile as a serialized string under
 * "userProfile". onActivityCreated deserializes it, copies it into the views and only then builds
 * the helper that handles taps on the avatar, sex, industry, location and SIM rows. For the
 * avatar, a camera result (300) or gallery result (350) starts the system crop activity (400),
 * which writes to a timestamped file that getAvatarFile exposes. A caller reads the edited text
 * fields back through getUserProfile.
 */
package com.lenovo.mgc.ui.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.legc.protocolv3.DataDeserializeException;
import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv4.user.PUserHomeProfile;
import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.ui.personal.dialog.EditableWindow;
import com.lenovo.mgc.utils.FileUtils;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.StringUtils;
import com.lenovonc.mgc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileEditFragment extends BaseFragment implements View.OnClickListener {

	public static final String EXTRA_USER_ID = "userId";
	/**
	 * Sub-folder of external storage that holds both the camera temp photo and the cropped avatar
	 * files; onCreateView spells the same name as a literal.
	 */
	public static final String DOWLOAD_DIR = "download";

	/** 正在编辑的用户资料 */
	private PUserHomeProfile userProfile;

	private EditUserInfoContentHelp contentHelp = null;

	/** 头像布局 */
	private View avatarLayout;

	/** 二级布局里的相关控件 */
	private ImageView avatar;
	private EditableWindow avatarEditor;

	private EditText nickName;

	private EditText userDesc;

	/** 判断是否需要保存，在相应资料有改动时该值为true */
	private boolean needSave = false;

	/** 性别布局 */
	private View sexLayout;

	/** 二级布局里的相关控件 */
	private TextView sex;
	private EditableWindow sexEditor;

	private EditText age;

	/** 行业信息布局 */
	private View industryLayout;

	/** 二级布局里的相关控件 */
	private TextView industry;
	private EditableWindow industryEditor;

	/** 地区布局 */
	private View locationLayout;

	/** 二级布局里的相关控件 */
	private TextView province;
	private TextView city;
	private EditableWindow locationEditor;

	/** 机型 */
	private EditText phoneModel;

	/** 真实姓名 */
	private EditText realName;

	/** QQ */
	private EditText commonQq;

	/** 移动电话 */
	private EditText phoneNum;

	/** sim卡运营商信息 */
	private TextView simCard;

	/** 二级布局里的相关控件 */
	private TextView simOthers;
	private EditableWindow simEditor;

	/**
	 * Absolute path of the crop output file, set by getUploadTempFile and read back when the crop
	 * result (400) arrives.
	 */
	private String protraitPath;

	/** 系统相机拍摄的图片,保存的临时文件 */
	private File tempTakePhotoAvatar;

	/** 头像本地缓存临时文件 */
	private File tempAvatar;

	/**
	 * Assigned only in getUploadTempFile; onCreateView uses a local variable of the same name, so
	 * this field stays null until the first crop is prepared.
	 */
	private File rootDir;

	/**
	 * Camera output location supplied through setOrigUri; the camera result (300) crops this URI
	 * because that result is handled without reading its intent.
	 */
	private Uri origUri;

	private Uri cropUri;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the fragment framework attaches the returned view itself.
		View v = inflater.inflate(R.layout.mgc_fragment_edit_profile, null);
		avatarLayout = findViewById(v, R.id.avatarLayout);

		avatar = (ImageView) findViewById(v, R.id.avatar);

		nickName = (EditText) findViewById(v, R.id.nickName);
		userDesc = (EditText) findViewById(v, R.id.userDesc);
		sexLayout = findViewById(v, R.id.sexLayout);

		sex = (TextView) findViewById(v, R.id.sex);

		age = (EditText) findViewById(v, R.id.age);

		industryLayout = findViewById(v, R.id.industryLayout);

		industry = (TextView) findViewById(v, R.id.industry);

		locationLayout = findViewById(v, R.id.locationLayout);

		province = (TextView) findViewById(v, R.id.province);

		city = (TextView) findViewById(v, R.id.city);

		phoneModel = (EditText) findViewById(v, R.id.phoneModel);

		realName = (EditText) findViewById(v, R.id.realName);

		commonQq = (EditText) findViewById(v, R.id.commonQq);

		phoneNum = (EditText) findViewById(v, R.id.phoneNum);

		simCard = (TextView) findViewById(v, R.id.simCardInfo);
		simOthers = (TextView) findViewById(v, R.id.simOthers);

		avatarLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		industryLayout.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		simCard.setOnClickListener(this);
		// The camera temp file is defined only when external storage is mounted; otherwise
		// tempTakePhotoAvatar stays null and that null is what the avatar menu receives.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
			File rootDir = new File(sdCardRoot + File.separator + "download"); 
			if (!rootDir.exists()) {
				rootDir.mkdirs(); 
			} 
			tempTakePhotoAvatar = new File(rootDir, "tempTakePhotoAvatar.png");
			
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initView reads the userProfile that initData sets, and the click helper
		// is built last.
		initData();
		initView();
		contentHelp = new EditUserInfoContentHelp(this);
	}

	private void initData() {

		String userProfileJson = getActivity().getIntent().getStringExtra(
				"userProfile");

		PUserHomeProfile pUserProfile = null;
		try {
			pUserProfile = (PUserHomeProfile) DataHelper
					.fromData(userProfileJson);
		} catch (DataDeserializeException e) {
			LogHelper.e(e.getMessage());
		}
		userProfile = pUserProfile;

	}

	private void initView() {

		if (userProfile != null) {

			// The stored avatar file name is turned into a loadable URL by the app context before
			// the image is displayed.
			String avatarFileName = userProfile.getAvatar().getFileName();
			String avatarUrl = MgcContextProxy.getLegcContext(getActivity())
					.getImageUrl(avatarFileName, false);
			ImageUtils.displayImage(avatarUrl, avatar);

			nickName.setText(userProfile.getNickname());

			if (!TextUtils.isEmpty(userProfile.getUserDesc())) {
				userDesc.setText(userProfile.getUserDesc());
				userDesc.setTextColor(getResources().getColor(
						R.color.text_color_dark));
			}

			String sexStr = null;
			// Sex codes: 1 maps to male, 2 to female, 3 to undisclosed; any other value leaves the
			// sex view unchanged.
			if (userProfile.getSex() == 2) {
				sexStr = "女";
			} else if (userProfile.getSex() == 1) {
				sexStr = "男";
			} else if (userProfile.getSex() == 3) {
				sexStr = "保密";
			}

			if (!TextUtils.isEmpty(sexStr)) {
				sex.setText(sexStr);
				sex.setTextColor(getResources()
						.getColor(R.color.text_color_dark));
			}
			
			// An age of 0 counts as unset, so the field keeps its layout text; getUserProfile
			// writes 0 back when the field is empty.
			if (userProfile.getAge() != 0) {
				age.setText(userProfile.getAge() + "");
				age.setTextColor(getResources()
						.getColor(R.color.text_color_dark));
			}

			if (!TextUtils.isEmpty(userProfile.getIndustry())) {
				industry.setText(userProfile.getIndustry());
				industry.setTextColor(getResources().getColor(
						R.color.text_color_dark));
			}

			if (!TextUtils.isEmpty(userProfile.getProvince())) {
				province.setText(userProfile.getProvince());
				province.setTextColor(getResources().getColor(
						R.color.text_color_dark));
			}

			if (!TextUtils.isEmpty(userProfile.getCity())) {
				city.setText(userProfile.getCity());
				city.setTextColor(getResources().getColor(
						R.color.text_color_dark));
			}

			if (!TextUtils.isEmpty(userProfile.getPhoneModel())) {
				phoneModel.setText(userProfile.getPhoneModel());
				phoneModel.setTextColor(getResources().getColor(
						R.color.text_color_dark));
			}

			if (!TextUtils.isEmpty(userProfile.getRealName())) {
				realName.setText(userProfile.getRealName());
				realName.setTextColor(getResources().getColor(
						R.color.text_color_dark));
			}

			if (!TextUtils.isEmpty(userProfile.getCommonQq())) {
				commonQq.setText(userProfile.getCommonQq());
				commonQq.setTextColor(getResources().getColor(
						R.color.text_color_dark));
			}

			if (!TextUtils.isEmpty(userProfile.getPhoneNum())) {
				phoneNum.setText(userProfile.getPhoneNum());
				phoneNum.setTextColor(getResources().getColor(
						R.color.text_color_dark));
			}

			if (!TextUtils.isEmpty(userProfile.getSimOperators())) {
				// Operators are stored comma-separated but shown one per line, so "A,B" appears as
				// "A\r\nB"; getUserProfile turns it back into "A,B".
				simCard.setText(userProfile.getSimOperators().replaceAll(",",
						"\r\n"));
				simCard.setTextColor(getResources().getColor(
						R.color.text_color_dark));
			}

			if (!TextUtils.isEmpty(userProfile.getSimOthers())) {
				// The secondary SIM view is made visible only when there is stored content for it.
				simOthers.setVisibility(View.VISIBLE);
				simOthers.setText(userProfile.getSimOthers().replaceAll(",",
						"\r\n"));
				simOthers.setTextColor(getResources().getColor(
						R.color.text_color_dark));
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatarLayout:
			// Each row's click passes its editor and the views it should update to the helper,
			// which handles the popup logic.
			contentHelp.showAvatarMenu(avatarEditor, tempTakePhotoAvatar);
			break;
		case R.id.sexLayout:
			contentHelp.showSexEditor(sexEditor, sex);
			break;
		case R.id.industryLayout:
			contentHelp.showIndustryEditor(industryEditor, industry);
			break;
		case R.id.locationLayout:
			contentHelp.showLocationEditor(locationEditor, province, city);
			break;
		case R.id.simCardInfo:
			contentHelp.showSimEditor(simEditor, simCard);
			break;
		default:
			break;
		}

	}

	/**
	 * Writes the current view contents into the loaded profile object and returns that same
	 * object, so it needs a successfully deserialized profile.
	 */
	public PUserHomeProfile getUserProfile() {

		userProfile.setNickname(nickName.getText().toString().trim());
		userProfile.setUserDesc(userDesc.getText().toString().trim());

		// The age text is parsed untrimmed, so any non-numeric content makes Integer.parseInt
		// throw NumberFormatException to the caller.
		if(!TextUtils.isEmpty(age.getText().toString())){
			userProfile.setAge(Integer.parseInt(age.getText().toString()));
		}else{
			userProfile.setAge(0);
		}
		
		userProfile.setPhoneModel(phoneModel.getText().toString().trim());
		userProfile.setRealName(realName.getText().toString().trim());
		userProfile.setCommonQq(commonQq.getText().toString().trim());
		userProfile.setPhoneNum(phoneNum.getText().toString().trim());

		// Reverses the line-per-operator display format back into comma-separated storage.
		userProfile.setSimOperators(simCard.getText().toString().replaceAll(
				"\r\n", ","));
		userProfile.setSimOthers(simOthers.getText().toString().trim().replaceAll(
				"\r\n", ","));

		return userProfile;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored entirely.
		if (resultCode == Activity.RESULT_OK) {
			needSave = true;
			// 300: 拍照, 350: 相册选图, 400: 裁剪完成
			if (requestCode == 300) {
				cropImage(origUri);

			} else if (requestCode == 350) {
				// A gallery pick returns the chosen image's URI in the result intent.
				cropImage(data.getData());

            } else if (requestCode == 400 && data != null) {
            	
            	// Loads a 150x150 thumbnail of the crop output, matching the outputX and outputY
            	// requested in cropImage.
            	Bitmap avatarBitMap = ImageUtils.loadImgThumbnail(protraitPath, 150, 150);
            	avatar.setImageBitmap(avatarBitMap);
            	
            	try {
            		// tempAvatar points to the same file as protraitPath, so this re-encodes the
            		// thumbnail as PNG at quality 100 over the crop output.
            		FileOutputStream out = new FileOutputStream(tempAvatar);
            		try {
            			avatarBitMap.compress(Bitmap.CompressFormat.PNG, 100, out);
            		} finally {
            			out.close();
            		}
				} catch (Exception e) {
					// Write failures are only logged; the avatar view still shows the thumbnail.
					LogHelper.e("onActivityResult ::ACTIVITY_REQUEST_CROP_IMAGE ", e);
				}
            }
		}

	}

	// 系统裁剪图片的方法
	private void cropImage(Uri data) {
		// Asks the system crop activity for a 1:1, 150x150 result written to a file that
		// getUploadTempFile prepares. Preparing that file also sets tempAvatar and protraitPath.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("output", this.getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// aspectX , aspectY :宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// When no activity handles the crop action, tempAvatar is cleared, so getAvatarFile
		// returns null and there is no avatar to send.
		try {
			startActivityForResult(intent, 400);
		} catch (Exception e) {
			// no crop, so no avatar to send
			tempAvatar = null;
			// The fragment may already be detached here, so the toast is shown only while an
			// activity is attached.
			if (getActivity() != null) {
				Toast.makeText(getActivity(), getString(R.string.no_cut_image), Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Returns null until a crop has been prepared, and null again after a crop launch fails.
	 */
	public File getAvatarFile() {
		return tempAvatar;
	}

	/**
	 * Builds the crop output file as "mgc_" plus a 14-digit yyyyMMddHHmmss timestamp plus the
	 * source image's extension. For example, a source "photo.png" gives "mgc_<timestamp>.png".
	 */
	private Uri getUploadTempFile(Uri uri) {

		// When storage is not mounted, only a toast is shown and rootDir keeps whatever value it
		// already had.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String sdCardRoot = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			rootDir = new File(sdCardRoot + File.separator + DOWLOAD_DIR);
			if (!rootDir.exists()) {
				rootDir.mkdirs();
			}
		} else {
			Toast.makeText(getMgcApplication().getApplicationContext(),"无法保存上传的头像，请检查SD卡是否挂载",Toast.LENGTH_SHORT).show(); 
		}

		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		String timeStamp = timeStampFormat.format(new Date());
		String fileName = "mgc_";

		// 获取原图片的实际路径
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
		if (StringUtils.isEmpty(thePath)) {// 如果是标准Uri
			thePath = ImageUtils.getAbsoluteImagePath(getActivity(), uri);
		}
		String ext = FileUtils.getFileFormat(thePath);
		// With no detectable extension, for instance when neither lookup finds a path, the file is
		// named with "jpg".
		if(StringUtils.isEmpty(ext))
			ext = "jpg";

		String cropFileName = fileName + timeStamp + "." + ext;
		// 获取图片路径
		protraitPath = rootDir + File.separator + cropFileName;
		tempAvatar = new File(protraitPath);

		cropUri = Uri.fromFile(tempAvatar);
		return cropUri;
	}

	/**
	 * Must be called with the camera's output URI before a capture is started with request code
	 * 300.
	 */
	public void setOrigUri(Uri data) {
		this.origUri = data;

	}

}
