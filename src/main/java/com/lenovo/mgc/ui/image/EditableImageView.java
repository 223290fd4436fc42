/*
 * Lets the user draw red strokes over the shown picture. Touches extend one Path, which onDraw
 * paints on top of the image, and getCache renders the picture with its strokes into a new bitmap.
 * The first touch-down posts a single EditBeginEvent, so the event manager must be set before that
 * touch.
 */
package com.lenovo.mgc.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lenovo.mgc.events.EventManager;
import com.lenovo.mgc.ui.editor3.event.EditBeginEvent;

/**
 * A picture that the user draws on with a finger. The first stroke posts EditBeginEvent.
 */
public class EditableImageView extends ImageView {

	private final Path path = new Path();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private EventManager currEventManager;
	private boolean edited;

	public EditableImageView(Context context) {
		super(context);
		init();
	}

	public EditableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		// 6 dp in pixels: at a density of 2.0 the stroke is 12 px wide.
		paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
	}

	public void setCurrEventManager(EventManager currEventManager) {
		this.currEventManager = currEventManager;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// moveTo starts a new subpath, so a new stroke is not joined to the end of the
			// previous one.
			path.moveTo(event.getX(), event.getY());
			if (!edited) {
				edited = true;
				if (currEventManager != null) {
					currEventManager.post(new EditBeginEvent());
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			path.lineTo(event.getX(), event.getY());
			break;
		default:
			break;
		}
		invalidate();
		// Claiming every event keeps the move events coming after the down.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}

	/** The picture with the drawing on it. */
	public Bitmap getCache() {
		// Math.max keeps the bitmap at least 1x1, because createBitmap rejects a zero width or
		// height, as it would be before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		return bitmap;
	}
}
