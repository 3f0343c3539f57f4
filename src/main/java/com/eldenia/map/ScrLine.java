/*
 * Measures the distance between the two most recent coordinates. The constructor creates two
 * hidden ScrGrip views in drawView: grip 0 follows the last coordinate and grip 1 the one before
 * it. Each addCoordinate or setCoordinate calls updateLine, which recomputes the CWS grid distance
 * into textString, places and shows both grips, and then runs addCompletion. Draw paints the
 * segment with its length along it, or only dots while fewer than two coordinates exist.
 */
package com.eldenia.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;

/**
 * Line segment between the last two coordinates, with a grip point at each end
 * @see ScrGrip
 */
public class  ScrLine extends BaseAction implements PosGripInterface {
	
	public MapComponent map=null;
	public Runnable addCompletion=null;
	public String textString=null;
	public ScrGrip fGrip=null;
	public ScrGrip sGrip=null;
	public Context mContext=null;
	public ScrLine(MapComponent p, Context context,Runnable addComplation)
	{
		super();
		
		addCompletion=addComplation;
		map=p;
		mContext=context;
		// Grips stay invisible until updateLine has two coordinates to place them at; the context
		// must be a FragmentActivity with R.id.drawView.
		fGrip=new ScrGrip(context,this,0);
		fGrip.setVisibility(View.INVISIBLE);
		sGrip=new ScrGrip(context,this,1);
		sGrip.setVisibility(View.INVISIBLE);
		FrameLayout drawView = (FrameLayout)((Activity)context).findViewById(R.id.drawView);
		FrameLayout.LayoutParams pr1=new FrameLayout.LayoutParams(60,60);
		FrameLayout.LayoutParams pr2=new FrameLayout.LayoutParams(60,60);
		drawView.addView(fGrip,pr1);
		drawView.addView(sGrip,pr2);
		Fragment fragment= ((FragmentActivity)context).getSupportFragmentManager().findFragmentByTag("maptools");
		if(fragment!= null) {
			fGrip.setOnTouchListener((View.OnTouchListener) fragment);
			sGrip.setOnTouchListener((View.OnTouchListener) fragment);
		}
	}

	@Override
	public void Draw(Canvas c)
	{
		super.Draw(c);
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				mContext!=null?mContext.getResources().getDisplayMetrics():new DisplayMetrics());
		int lPointCount = coordList.size();
		Point p[]=new Point[5];
		if(lPointCount > 1 && map != null){
			// Only the last two coordinates form the line; earlier ones are kept but not drawn.
			Coordinate pt1 = (Coordinate)coordList.get(lPointCount-2);
			Coordinate pt2 = (Coordinate)coordList.get(lPointCount-1);
			Coordinate ptm = new Coordinate(pt1.csid,(pt1.lat()+pt2.lat())/ 2,
					(pt1.lon()+pt2.lon())/2,(pt1.alt()+pt2.alt())/2);
			Point ptTemp = map.convertToScreen(pt1);
			p[0] = ptTemp;
			ptTemp = map.convertToScreen(pt2);
			p[1] = ptTemp;
			double vx = p[1].x-p[0].x;
			double vy = p[1].y-p[0].y;
			double ll = Math.sqrt(vx*vx+vy*vy);
			p[3] = map.convertToScreen(ptm);
			Paint nPaint=new Paint();
			nPaint.setAntiAlias(true);
			nPaint.setColor(Color.RED);
			nPaint.setStrokeWidth(5);
			nPaint.setTextSize(50);
			c.drawLine(p[0].x, p[0].y, p[1].x,p[1].y, nPaint);
			if(textString != null){
				double lTextLen = nPaint.measureText(textString);
				// Text is drawn only when the on-screen segment is longer than the text. It is
				// centred along the path from the older to the newer point, 20 px above it. For
				// example, a 400 px line with 150 px of text starts the text at (400 - 150) / 2 =
				// 125 px.
				if(ll > lTextLen){
					Path p1=new Path();
					p1.moveTo(p[0].x, p[0].y);
					p1.lineTo(p[1].x, p[1].y);
					nPaint.setStrokeWidth(0);
					lTextLen = (double)(ll - lTextLen)/2;
					c.drawTextOnPath(textString, p1,(float)lTextLen, -20, nPaint);
				}
			}
		}
		else{
			ConvertAndFormat cf = ConvertAndFormat.getInstance();
			Paint nPaint=new Paint();
			nPaint.setAntiAlias(true);
			nPaint.setColor(Color.BLUE);
			nPaint.setStrokeWidth(5);
			nPaint.setTextSize(50);
			// With fewer than two coordinates, each one is converted to WGS84 on a clone and
			// marked with a blue dot.
			for(Object obj:coordList){
				if(obj!= null) {
					Coordinate c0 = ((Coordinate)obj).clone();
					cf.toWGS84(c0);
					Point p1 = map.convertToScreen(c0);
					c.drawPoint(p1.x, p1.y, nPaint);
				}
			}			
		}
	}

	@Override
	public void addCoordinate(Coordinate pt){
        coordList.add(pt);
		updateLine();
		if(addCompletion!=null)
			addCompletion.run();
	}
	@Override
	public void  freeResource(){
		super.freeResource();
		FrameLayout drawView = (FrameLayout)((Activity)mContext).findViewById(R.id.drawView);
		drawView.removeView(fGrip);
		drawView.removeView(sGrip);
	}
	public Coordinate[] getLineCoordinates(){
		int lCoordCount=coordList.size();
		if(lCoordCount > 1){
			Coordinate c[] = new Coordinate[2];
			// Returns clones of the second-to-last and last coordinates, so callers can change
			// them without affecting the line; returns null with fewer than two.
			c[0]=((Coordinate)coordList.get(lCoordCount-2)).clone();
			c[1]=((Coordinate)coordList.get(lCoordCount-1)).clone();
			return c;
		}
		return null;
	}
	@Override
	public Coordinate getPosition(int index) {
		// Grip index 0 maps to the newest coordinate and 1 to the one before it; any other index,
		// or a list too short, gives null.
		if(index==0){
			if(this.coordList.size()>0){
				return (Coordinate)this.coordList.get(this.coordList.size()-1);	
			}			
		}
		else if(index==1){
			if(this.coordList.size()>1){
				return (Coordinate)this.coordList.get(this.coordList.size()-2);	
			}
			
		}
		return null;
	}
	@Override
	public Point getScrPosition(int index) {
		Coordinate c0=getPosition(index);
		if(c0!=null){
			return map.convertToScreen(c0);
		}
		return null;
	}
	
	@Override
	public void setCoordinate(Coordinate point,int index){
		// Any other index changes nothing, but the distance and grips are still refreshed and the
		// callback still runs.
		if(index==0 ){
			if(this.coordList.size()>0)
				this.coordList.set(this.coordList.size()-1,point);
		}
		if(index==1 ){
			if(this.coordList.size() > 1)
				this.coordList.set(this.coordList.size()-2,point);
		}
		updateLine();
		if(addCompletion!=null)
			addCompletion.run();
	}
	
	public void updateLine(){
		if(coordList.size() > 1){
			int n = coordList.size();
			ConvertAndFormat cf = ConvertAndFormat.getInstance();
			Coordinate c0 = ((Coordinate)coordList.get(n-1)).clone();
			Coordinate c1 = ((Coordinate)coordList.get(n-2)).clone();
			// If either point fails to convert to the grid, textString keeps its previous value.
			if(cf.toCWSGrid(c0) && cf.toCWSGrid(c1)){
				double l1 = c0.e() - c1.e();
				double l2 = c0.n() - c1.n();
				double l = Math.sqrt(l1*l1+l2*l2);
				textString = cf.heightToStringWithUnits(l); 
			}
			if(map!= null){
				Point sp = getScrPosition(0);
				// A null screen point ends the method, so grip 1 is then not repositioned either.
				if(sp == null) return;
				FrameLayout.LayoutParams pr=new FrameLayout.LayoutParams(60,60);
				float pxHighPlus = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
						mContext!=null?mContext.getResources().getDisplayMetrics():new DisplayMetrics());
				// Same placement as the area grips: centred on the point, then moved 50 dp right
				// and up.
				pr.leftMargin = sp.x-30+(int)(50*pxHighPlus);
				pr.topMargin = sp.y-30-(int)(50*pxHighPlus);
				fGrip.setLayoutParams(pr);
				fGrip.setVisibility(View.VISIBLE);
			}
			if(map!= null){
				Point sp = getScrPosition(1);
				if(sp == null) return;
				FrameLayout.LayoutParams pr=new FrameLayout.LayoutParams(60,60);
				float pxHighPlus = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
						mContext!=null?mContext.getResources().getDisplayMetrics():new DisplayMetrics());
				pr.leftMargin = sp.x-30+(int)(50*pxHighPlus);
				pr.topMargin = sp.y-30-(int)(50*pxHighPlus);
				sGrip.setLayoutParams(pr);
				sGrip.setVisibility(View.VISIBLE);
				
			}
		}
	}

}
