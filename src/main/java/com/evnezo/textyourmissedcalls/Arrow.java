/*
 * Pairs an arrow drawable and its left-or-right flag with a bounding Rect that both places the
 * image and hit-tests touches.
 */
package com.evnezo.textyourmissedcalls;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class Arrow {
	// --- membres -------------------------------
	private static final String TAG = "Arrow";
	public boolean isLeft =true;
	public Drawable image = null;
	int dx;
	int dy;
	
	 /**
	  * Starts null; assign it before calling hitTest or setBounds, since both dereference it.
	  */
	 public Rect mBound=null;
	

	// --- constructeurs -------------------------
	public Arrow() {
		this.isLeft = true;
		this.image = null;
	}	

	public Arrow(Drawable i, boolean isLeft) {
		this.isLeft = isLeft;
		this.image = i;
	}

	protected void draw(Canvas canvas) {
		image.draw(canvas);
	}
	
	public boolean hitTest(int x, int y){
		return mBound.contains(x, y);
	}
	
	public Rect getBound(){
		return mBound;
	}
	
	public void setBounds(){
		image.setBounds(mBound);
	}
}
