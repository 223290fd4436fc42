package com.lenovo.mgc.base.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.lenovonc.mgc.R;

/**
 * A screen of an action bar above a content fragment; the content is tagged "content".
 */
public class MgcFragmentActivity extends BaseFragmentActivity {

	private static final String CONTENT = "content";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mgc_activity_fragment);
	}

	public void setMgcActionBar(BaseActionBar actionBar) {
		getSupportFragmentManager().beginTransaction().replace(R.id.mgc_actionbar_frame, actionBar).commit();
	}

	public void setMgcContent(Fragment content) {
		getSupportFragmentManager().beginTransaction().replace(R.id.mgc_content_frame, content, CONTENT).commit();
	}

	public Fragment getMgcContent() {
		return getSupportFragmentManager().findFragmentByTag(CONTENT);
	}

	/** Shows the bar and the content set so far at once. */
	public void updateFragment() {
		getSupportFragmentManager().executePendingTransactions();
	}

	public void setFullScreen(boolean fullScreen) {
		if (fullScreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
