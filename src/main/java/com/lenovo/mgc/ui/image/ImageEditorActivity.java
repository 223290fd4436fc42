package com.lenovo.mgc.ui.image;

import android.os.Bundle;

import com.lenovo.mgc.base.app.MgcFragmentActivity;

/**
 * Draws on a picture picked for a topic; the editor has its own back and confirm.
 */
public class ImageEditorActivity extends MgcFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMgcContent(new ImageEditorContent());
		updateFragment();
	}
}
