/*
 * Shows a grip view tied by index to one position of a PosGripInterface. On each invalidate it
 * moves to that position's screen point. The point is centred by subtracting half the 60 px size,
 * then shifted right and up by offset in dp.
 */
package com.eldenia.map;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class ScrGrip extends GripPoint {
	public int posIndex=0;
	public Point offset=new Point(0,0);
	public PosGripInterface posObject=null;
	public Context mContext=null;
	public ScrGrip(Context c,PosGripInterface posO,int index) {
		super(c);
		posObject=posO;
		mContext=c;
		posIndex=index;
		
	}
	public ScrGrip(Context c,ScrPos scrPos) {
		super(c);
		posObject=scrPos;
		mContext=c;
		posIndex=0;
		// Grips made for a ScrPos sit 50 dp right of and above their point.
		offset=new Point(50,50);
	}

	public int getIndex(){
		return  posIndex;
	}
	public Point getOffset() {
		float pxHighPlus = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				mContext!=null?mContext.getResources().getDisplayMetrics():new DisplayMetrics());
		// Returns offset in pixels with x negated; (50, 50) at density 2 gives (-100, 100).
		return new Point(-(int)(offset.x*pxHighPlus),(int)(offset.y*pxHighPlus));
	}
	@Override
	public void invalidate(){
		super.invalidate();
		if(posObject.getPosition(posIndex)!=null) {
			Point sp = posObject.getScrPosition(posIndex);
			if(sp == null) return;
			FrameLayout.LayoutParams pr=new FrameLayout.LayoutParams(60,60);
			float pxHighPlus = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
					mContext!=null?mContext.getResources().getDisplayMetrics():new DisplayMetrics());
	        pr.leftMargin = sp.x-30+(int)(offset.x*pxHighPlus);
	        pr.topMargin = sp.y-30-(int)(offset.y*pxHighPlus);
	        this.setLayoutParams(pr);
		}
	}


}
