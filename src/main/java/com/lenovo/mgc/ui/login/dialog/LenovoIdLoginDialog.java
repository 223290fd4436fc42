/*
 * Shows a full-screen popup with an account string and four clickable areas. One area opens the
 * account page through PsAuthenServiceL, using the rid read from resources in the constructor.
 * Another calls the registered DialogListener, and the last two only close the popup. The popup is
 * built lazily on the first show call and reused afterwards. Each show first dismisses any visible
 * instance, then sets the account text and places the popup relative to the anchor's root view.
 * Every click path ends in dismiss, and exceptions from the account page, the listener and
 * dismissing are swallowed.
 */
package com.lenovo.mgc.ui.login.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovonc.mgc.R;

/**
 * 登录Dialog
 */
public class LenovoIdLoginDialog {

	private PopupWindow mDialog;

	private TextView vAccount;

	private Context context;

	private String lenovoIdRid;

	private DialogListener listener;

	/**
	 * One listener is shared by all four clickable views. The config and conform branches still
	 * dismiss when their call throws, because the catch blocks only swallow the exception.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.config:
				try {
					PsAuthenServiceL.showAccountPage(context, lenovoIdRid);
				} catch (Exception e) {
					// ignore
				}
				dismiss();
				break;
			case R.id.conform:
				// With no listener set, the conform area simply closes the popup.
				if (listener != null)
					try {
						listener.onConform();
					} catch (Exception e) {
						// ignore
					}
				dismiss();
				break;
			case R.id.cancel:
				dismiss();
				break;
			case R.id.outside:
				dismiss();
				break;
			default:
				break;
			}

		}
	};

	public LenovoIdLoginDialog(Context context) {
		this.context = context;

		lenovoIdRid = context.getString(R.string.lenovo_id_rid);

	}

	public void show(String strAccount, View anchor) {

		// Dismissing first keeps a second show call from stacking on a visible popup; the same
		// PopupWindow is then shown again.
		dismiss();
		if (mDialog == null) {
			createAlertDialog();
		}
		vAccount.setText(strAccount);
		View root = anchor.getRootView();
		// Negative offsets equal to the root's full width and height shift the drop-down from
		// below the root back toward its top-left, instead of below the anchor.
		mDialog.showAsDropDown(root, -root.getWidth(), -root.getHeight());
	}

	public void dismiss() {

		try {
			if (mDialog != null && mDialog.isShowing())
				mDialog.dismiss();
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Runs only from show, when mDialog is null. vAccount is assigned only here, so the popup must
	 * exist before show sets the text.
	 */
	private void createAlertDialog() {

		mDialog = new PopupWindow(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		// 引入窗口配置文件
		View view = inflater.inflate(R.layout.mgc_dialog_lenovoid_login, null);

		vAccount = (TextView) view.findViewById(R.id.account);

		View vConfig = view.findViewById(R.id.config);
		View vConform = view.findViewById(R.id.conform);
		View vCancel = view.findViewById(R.id.cancel);
		View vOutside = view.findViewById(R.id.outside);
		vConfig.setOnClickListener(onClickListener);
		vConform.setOnClickListener(onClickListener);
		vCancel.setOnClickListener(onClickListener);
		vOutside.setOnClickListener(onClickListener);
		mDialog.setContentView(view);
		// Outside touches do not close the popup, so only the four clickable areas dismiss it.
		mDialog.setOutsideTouchable(false);

		mDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mDialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		// Focusable lets the popup receive key and touch input while shown. The ColorDrawable with
		// value 0 gives the window a fully transparent background.
		mDialog.setFocusable(true);
		mDialog.setBackgroundDrawable(new ColorDrawable(0));

		// Both dimensions match the parent, so the popup's content spans the whole window.
		mDialog.setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
	}

	public void setListener(DialogListener listener) {
		this.listener = listener;
	}

	public interface DialogListener {
		void onConform();
	}
}
