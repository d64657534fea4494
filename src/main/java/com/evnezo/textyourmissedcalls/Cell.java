package com.evnezo.textyourmissedcalls;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * One day of the month grid: its day number and the rectangle it is drawn in and hit in.
 */
public class Cell {
	protected int mDayOfMonth = 1;
	protected Rect mBound = null;

	public Cell(int dayOfMonth, Rect bound) {
		mDayOfMonth = dayOfMonth;
		mBound = bound;
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	public boolean hitTest(int x, int y) {
		return mBound.contains(x, y);
	}

	/**
	 * The number is centred in the cell; the paint must be centre-aligned.
	 */
	protected void draw(Canvas canvas, Paint paint) {
		float y = mBound.centerY() - (paint.ascent() + paint.descent()) / 2;
		canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX(), y, paint);
	}
}
