/*
 * A ViewGroup that puts its children into cells of one fixed size, left to right and then row
 * after row. The cell size comes from setmCellWidth and setmCellHeight, each of which asks for a
 * new layout. onMeasure sizes every child exactly to the cell and takes its own height from the
 * row count. onLayout places the children with the same columns() helper, so the two passes agree
 * on the grid.
 */
package com.lenovo.mgc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in cells of one size, as many to a row as fit, row after row.
 */
public class FixGridLayout extends ViewGroup {

	/**
	 * Both sizes are 0 until set; columns() then falls back to one column.
	 */
	private int mCellWidth;
	private int mCellHeight;

	public FixGridLayout(Context context) {
		super(context);
	}

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmCellWidth(int cellWidth) {
		mCellWidth = cellWidth;
		requestLayout();
	}

	public void setmCellHeight(int cellHeight) {
		mCellHeight = cellHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// EXACTLY forces every child to the cell size, whatever its own layout params ask.
		int cellSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellSpec, cellHeightSpec);
		}
		int columns = columns(width);
		// Ceiling division: 7 children in 3 columns give 3 rows. No children give 0 rows and a
		// height of 0.
		int rows = (getChildCount() + columns - 1) / columns;
		// resolveSize caps the rows' height under an AT_MOST parent and gives way to an EXACTLY
		// one.
		setMeasuredDimension(width, resolveSize(rows * mCellHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columns = columns(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child 4 in 3 columns sits in column 1, row 1, at (cellWidth, cellHeight). Positions
			// are relative to this view and ignore padding.
			int left = (i % columns) * mCellWidth;
			int top = (i / columns) * mCellHeight;
			child.layout(left, top, left + mCellWidth, top + mCellHeight);
		}
	}

	private int columns(int width) {
		// At least one column, so the row math never divides by zero: a width of 250 with 80-pixel
		// cells gives 3 columns.
		return mCellWidth <= 0 ? 1 : Math.max(1, width / mCellWidth);
	}
}
