/*
 * Holds a single map position. Every coordinate given to addCoordinate or setCoordinate is
 * appended to the inherited list, and the newest entry answers getPosition and getScrPosition for
 * any grip index. addCompletion runs after each append.
 */
package com.eldenia.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.eldenia.cs.Coordinate;

public class  ScrPoint extends BaseAction implements PosGripInterface {
	public MapComponent map=null;
	public Runnable addCompletion=null;
	public Context mContext=null;


	public ScrPoint(MapComponent p, Context context,Runnable addComplation)
	{
		super();
		addCompletion=addComplation;
		mContext=context;
		map=p;
		FrameLayout drawView = (FrameLayout)((Activity)context).findViewById(R.id.drawView);

	}

	@Override
	public void Draw(Canvas c) {
		super.Draw(c);
	}

	@Override
	public void addCoordinate(Coordinate pt){
		coordList.add(pt);
		// A null screen point returns early, so the callback is skipped in that case.
		if(map != null) {
			Point sp = map.convertToScreen(pt);
			if(sp == null) return;
			FrameLayout.LayoutParams pr=new FrameLayout.LayoutParams(60,60);
			float pxHighPlus = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
					mContext!=null?mContext.getResources().getDisplayMetrics():new DisplayMetrics());
			pr.leftMargin = sp.x-30+(int)(50*pxHighPlus);
			pr.topMargin = sp.y-30-(int)(50*pxHighPlus);
		}
		if(addCompletion!=null)
			addCompletion.run();
	}
	@Override
	public void freeResource(){
		super.freeResource();
	}
	/**
	 * Returns the newest coordinate, or null while the list is empty.
	 */
	public Coordinate getPosition() {
		if(this.coordList.size() > 0){
			return (Coordinate)this.coordList.get(this.coordList.size()-1);
		}
		return null;
	}
	@Override
	public Coordinate getPosition(int index) {
		return getPosition();
	}
	@Override
	public void setCoordinate(Coordinate point,int index){
		// Appends rather than replaces, so the list keeps every earlier position and the index is
		// ignored.
		addCoordinate(point);
	}
	@Override
	public Point getScrPosition(int index) {
		if(map!=null){
			return map.convertToScreen(getPosition());
		}
		return null;
	}

}
