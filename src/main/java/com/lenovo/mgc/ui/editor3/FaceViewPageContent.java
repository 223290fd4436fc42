/*
 * One page of a face picker grid. The host injects the adapter and the EventManager before the
 * view is built. A tap on any cell but position 29 posts a FaceEvent whose text, the cell's tag,
 * is covered by an image span of that face. Position 29 posts a FaceDeleteEvent instead.
 */
package com.lenovo.mgc.ui.editor3;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.events.EventManager;
import com.lenovo.mgc.ui.editor3.apapter.GridViewFaceAdapter;
import com.lenovo.mgc.ui.editor3.event.FaceDeleteEvent;
import com.lenovo.mgc.ui.editor3.event.FaceEvent;
import com.lenovonc.mgc.R;

public class FaceViewPageContent extends BaseFragment {
	private GridView mGridView;
	/**
	 * Set through setAdapter; if it has not been set before onActivityCreated, the grid gets null.
	 */
	private GridViewFaceAdapter mGVFaceAdapter;
	/**
	 * Supplied by the host through setCurrEventManager; taps post on it.
	 */
	private EventManager currEventManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.card_face_page, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		mGridView = (GridView) findViewById(view, R.id.editor_faces);
		mGridView.setAdapter(mGVFaceAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                // 第29项是删除按钮
                if(position != 29){
				// The cell's tag gives the text, and the adapter's item id is used as the drawable
				// resource id.
				SpannableString ss = new SpannableString(view.getTag()
						.toString());
				Drawable d = getResources().getDrawable(
						(int) mGVFaceAdapter.getItemId(position));
				float scale = view.getContext().getResources()
						.getDisplayMetrics().density;
				// The face is sized 18 dp plus 5 px, e.g. at density 2.0 it is 18 * 2 + 5 = 41 px
				// square; intValue drops any fraction.
				Float imageSize = (float) (18 * scale) + 5;
				d.setBounds(0, 0, imageSize.intValue(), imageSize.intValue());
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
				// The span covers the whole tag text, so the text is drawn as the image.
				ss.setSpan(span, 0, view.getTag().toString().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			
					currEventManager.post(new FaceEvent(ss));
                }else{
                	// The delete cell sends no text, only the delete event.
                	currEventManager.post(new FaceDeleteEvent());
                }

			}

		});

	}


	public void setCurrEventManager(EventManager currEventManager) {
		this.currEventManager = currEventManager;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (currEventManager != null) {
			currEventManager.unregister(this);

		}
	}

	/**
	 * Must be called before onActivityCreated, where the grid takes this adapter.
	 */
	public void setAdapter(GridViewFaceAdapter mGVFaceAdapter) {

		this.mGVFaceAdapter = mGVFaceAdapter;
	}

}
