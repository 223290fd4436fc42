/*
 * Serves one page of the face array as 30 image cells: 29 faces, then the delete key.
 * setPagePosition picks which slice of the array the faces come from. getView builds or reuses a
 * square ImageView, shows the item id as its image and stores getItem as its tag.
 */
package com.lenovo.mgc.ui.editor3.apapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

/**
 * One page of the face keyboard: PAGE_FACES faces, then the delete key. Each cell's tag is its
 * face's code, and its item id is the face's drawable.
 */
public class GridViewFaceAdapter extends BaseAdapter {

	public static final int PAGE_FACES = 29;

	private final Context context;
	private final TypedArray faces;
	private int pagePosition;

	public GridViewFaceAdapter(Context context) {
		this.context = context;
		faces = context.getResources().obtainTypedArray(R.array.faces);
	}

	public void setPagePosition(int pagePosition) {
		this.pagePosition = pagePosition;
	}

	@Override
	public int getCount() {
		return PAGE_FACES + 1;
	}

	@Override
	public Object getItem(int position) {
		return position == PAGE_FACES ? "" : UIHelper.faceCode(face(position));
	}

	@Override
	public long getItemId(int position) {
		return position == PAGE_FACES ? R.drawable.face_delete : faces.getResourceId(face(position), 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView == null ? new ImageView(context) : (ImageView) convertView;
		// The display density turns 32 dp into pixels, so density 2 gives 64 px.
		int size = (int) (32 * context.getResources().getDisplayMetrics().density);
		view.setLayoutParams(new AbsListView.LayoutParams(size, size));
		view.setImageResource((int) getItemId(position));
		view.setTag(getItem(position));
		return view;
	}

	private int face(int position) {
		// Maps a cell to its index in the whole array; page 2, cell 3 gives 2 * 29 + 3 = 61.
		return pagePosition * PAGE_FACES + position;
	}
}
