/*
 * Action bar for the editor whose submit button posts a SubmitStartEvent on the host activity's
 * EventManager. The manager is looked up lazily, on resume and again on each click, and this bar
 * is unregistered from it on destroy.
 */
package com.lenovo.mgc.ui.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.events.EventManager;
import com.lenovo.mgc.ui.editor3.event.SubmitStartEvent;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovonc.mgc.R;

public class SubmitActionBar extends BaseActionBar {
	
    private View vSubmit;
	/**
	 * Borrowed from the host; stays null until the host has created its manager.
	 */
	private EventManager currEventManager;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The lookup is retried on every click in case it was still null when onResume ran.
			initCurrEventManager();
			
			switch (id) {
			case R.id.submit:
				try {
					currEventManager.post(new SubmitStartEvent());
				} catch (Exception e) {
					// Failures, including a null manager, are logged with a flag that tells
					// whether the manager was null.
					LogHelper.e("SubmitActionBar error print currEventManager:"+ (currEventManager == null),e);
				}
				
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mgc_editor_actionbar, null);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		initCurrEventManager();
	}

	private void initCurrEventManager() {
		if (currEventManager == null) {
			currEventManager = hostEventManager();
		}
	}

	/** The event bus of the host, this package's EditorActivity. */
	protected EventManager hostEventManager() {
		// The cast only works inside editor.EditorActivity; any other host throws
		// ClassCastException.
		return ((EditorActivity) getActivity()).getEventManager();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		// The submit view can only be looked up once the view exists, so the listener is attached
		// here.
		vSubmit = findViewById(view, R.id.submit);
		vSubmit.setOnClickListener(clickListener);
	}

	@Override
	public void onDestroy() {		
		super.onDestroy();
		if(currEventManager != null)
		{
			// Removes this bar from the host's bus if the manager was ever obtained.
			currEventManager.unregister(this);
		}
	}

	
}
