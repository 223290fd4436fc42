/*
 * Both constructors pass straight to EditText and nothing is overridden, so it acts as a plain
 * EditText; layout inflation uses the two-argument constructor.
 */
package com.lenovo.mgc.ui.groups.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The search box of the group search.
 */
public class ClearEditText extends EditText {

	public ClearEditText(Context context) {
		super(context);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
