/*
 * Draws a round status icon sized to the view's smaller side; setStatus and setProgress store a
 * value and redraw. Any code other than 2 to 5, including the starting value 1, gets the pending
 * circle.
 */
package com.ixlelio.openbible.theword2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The status icon of a download row, by DownloadListAdapter's codes: 1 pending (grey circle), 2
 * waiting (amber ring), 3 downloading (blue arc with the percent), 4 paused (amber bars), 5
 * finished (green disc).
 */
public class DownloadPercentView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int status = 1;
	private int progress;

	public DownloadPercentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStatus(int status) {
		this.status = status;
		invalidate();
	}

	public void setProgress(int percent) {
		this.progress = percent;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		// For a 100 by 80 view: size 80, stroke 8 and radius 32 around (50, 40), so the stroke
		// stays inside the view.
		float stroke = size / 10;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = size / 2 - stroke;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setStrokeWidth(stroke);
		// Reset on every draw, because cases 3 to 5 leave the shared paint set to fill.
		paint.setStyle(Paint.Style.STROKE);
		switch (status) {
		case 2:
			paint.setColor(0xFFFFA000);
			canvas.drawCircle(cx, cy, r, paint);
			break;
		case 3:
			paint.setColor(0xFFBDBDBD);
			canvas.drawCircle(cx, cy, r, paint);
			paint.setColor(0xFF1E88E5);
			// Starts at the top and runs clockwise: 25 percent sweeps 90 degrees.
			canvas.drawArc(oval, -90, progress * 360 / 100f, false, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(size / 3.5f);
			paint.setTextAlign(Paint.Align.CENTER);
			// Shifting by half of descent plus ascent centres the text's glyph height on cy.
			canvas.drawText(progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
			break;
		case 4:
			paint.setColor(0xFFFFA000);
			paint.setStyle(Paint.Style.FILL);
			// Two bars r/3 wide with a gap of r/3 between them; at r 32 they cover about cx-16 to
			// cx-5 and cx+5 to cx+16.
			canvas.drawRect(cx - r / 2, cy - r / 2, cx - r / 6, cy + r / 2, paint);
			canvas.drawRect(cx + r / 6, cy - r / 2, cx + r / 2, cy + r / 2, paint);
			break;
		case 5:
			paint.setColor(0xFF43A047);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(cx, cy, r, paint);
			break;
		default:
			paint.setColor(0xFF9E9E9E);
			canvas.drawCircle(cx, cy, r, paint);
			break;
		}
	}
}
