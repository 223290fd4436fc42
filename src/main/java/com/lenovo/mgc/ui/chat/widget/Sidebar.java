/*
 * Draws 27 index letters spread evenly down its height and maps the y position of a touch to one
 * of them. The letter's index is passed as a section to the list adapter's SectionIndexer, and the
 * list is scrolled to the position it returns. setListView must be called before touches can
 * scroll anything, and setFlag tells it whether to step over the list's header rows.
 */
package com.lenovo.mgc.ui.chat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The letter index beside a contact list: touching a letter scrolls the list to its first
 * contact. The list's adapter must be a SectionIndexer of these letters.
 */
public class Sidebar extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView listView;
	/** Whether the list has a header row before the contacts. */
	private boolean headerBefore;

	public Sidebar(Context context) {
		super(context);
		init();
	}

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setFlag(boolean headerBefore) {
		this.headerBefore = headerBefore;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal slot, with its baseline a quarter slot above the slot's
		// bottom; a height of 540 gives slots of 20 and a first baseline at 15.
		float step = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, step * (i + 1) - step / 4, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = (int) (event.getY() / (getHeight() / (float) LETTERS.length));
		// Clamped so that a drag past either end still picks # or Z; with a height of 540, y 45
		// gives index 2, which is B.
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		ListAdapter adapter = listView == null ? null : listView.getAdapter();
		// A list with header or footer views wraps its adapter, so the indexer is looked for in
		// the wrapped one.
		if (adapter instanceof android.widget.HeaderViewListAdapter) {
			adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof SectionIndexer) {
			int position = ((SectionIndexer) adapter).getPositionForSection(index);
			if (position >= 0) {
				listView.setSelection(position + (headerBefore ? listView.getHeaderViewsCount() : 0));
			}
		}
		return true;
	}
}
