package com.lenovo.mgc.dialog;

import android.view.View;

/**
 * Hears a dialog's confirmation: the view that confirmed and the dialog's data, if any.
 */
public interface DialogOnClickListener {

	void onClickAlertDialog(View view, Object data);
}
