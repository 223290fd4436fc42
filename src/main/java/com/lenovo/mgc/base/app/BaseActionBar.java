/*
 * Holds a top bar whose setters only store values. onActivityCreated applies those values once, to
 * whichever of the back, logo and title views the layout contains, and skips any id that is
 * missing. After that point, the visibility, enabled state, logo and title setters no longer
 * change the views on screen. The back listener is the one exception, because it is read at click
 * time.
 */
package com.lenovo.mgc.base.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovonc.mgc.R;

/**
 * The bar at the top of an MgcFragmentActivity: back, logo and title. A subclass may bring its own
 * layout; whichever of R.id.actionbar_back, actionbar_logo and actionbar_title it holds get the
 * settings. Back closes the activity unless a listener takes it.
 */
public class BaseActionBar extends Fragment {

	public interface BackOnClickListener {
		void onBackClick();
	}

	private boolean backClickEnabled;
	private boolean showBackEnabled;
	private boolean showTitleNameEnabled;
	private String actionBarTitle;
	private int actionBarLogo;
	/**
	 * Read when back is clicked rather than at setup, so it can be set or replaced at any time.
	 */
	private BackOnClickListener backOnClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mgc_actionbar, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View root = getView();
		View back = findViewById(root, R.id.actionbar_back);
		if (back != null) {
			// Both flags default to false, so back stays hidden and disabled unless both setters
			// are called first.
			back.setVisibility(showBackEnabled ? View.VISIBLE : View.GONE);
			back.setEnabled(backClickEnabled);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (backOnClickListener != null) {
						backOnClickListener.onBackClick();
					} else {
						// With no listener set, back closes the hosting activity.
						getActivity().finish();
					}
				}
			});
		}
		ImageView logo = (ImageView) findViewById(root, R.id.actionbar_logo);
		// A logo of 0 means no resource, so the layout keeps its own image.
		if (logo != null && actionBarLogo != 0) {
			logo.setImageResource(actionBarLogo);
		}
		TextView title = (TextView) findViewById(root, R.id.actionbar_title);
		if (title != null) {
			title.setVisibility(showTitleNameEnabled ? View.VISIBLE : View.GONE);
			// A title that was never set is null here, which leaves the text empty.
			title.setText(actionBarTitle);
		}
	}

	public void setBackClickEnabled(boolean backClickEnabled) {
		this.backClickEnabled = backClickEnabled;
	}

	public void setShowBackEnabled(boolean showBackEnabled) {
		this.showBackEnabled = showBackEnabled;
	}

	public void setShowTitleNameEnabled(boolean showTitleNameEnabled) {
		this.showTitleNameEnabled = showTitleNameEnabled;
	}

	public void setActionBarTitle(String actionBarTitle) {
		this.actionBarTitle = actionBarTitle;
	}

	public void setActionBarLogo(int actionBarLogo) {
		this.actionBarLogo = actionBarLogo;
	}

	public void setBackOnClickListener(BackOnClickListener backOnClickListener) {
		this.backOnClickListener = backOnClickListener;
	}

	public View findViewById(View root, int id) {
		return root.findViewById(id);
	}
}
