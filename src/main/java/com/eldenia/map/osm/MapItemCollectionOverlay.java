/*
 * Itemized icon overlay that writes a text label under each item's icon. During each redraw it
 * thins the labels: it skips off-screen points, points within 30 pixels of an earlier label, and
 * all points once the label list grows past 50. For a MapOverlayItem that carries a MapItem, the
 * flags can add the item code, its height and its comment on further rows. The list of drawn label
 * points is shared state, reset at the start of every draw pass.
 */
package com.eldenia.map.osm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.eldenia.utils.map.MapItem;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class MapItemCollectionOverlay extends ItemizedIconOverlay {

	/**
	 * Read only by the constructor, so setTextColor changes the label color only for overlays
	 * created afterwards.
	 */
	public static int _textColor;

	static {
		_textColor = -12303292;
	}

	public static void setTextColor(int c) {
		MapItemCollectionOverlay._textColor = c;
	}

	public boolean showCode;
	public boolean showDescription;
	public boolean showHeight;
	public Paint textPaint;
	// screen positions of the labels already drawn in the current pass
	public ArrayList mPntArray;
	
	public MapItemCollectionOverlay(List adList, ItemizedIconOverlay.OnItemGestureListener gestureHanlder, Context adContext) {
		super(adList, gestureHanlder, adContext);

		this.showCode = false;
		this.showHeight = false;
		this.showDescription = false;
		this.textPaint = null;
		
		mPntArray = new ArrayList();
		
		this.textPaint = new Paint();
		this.textPaint.setColor(_textColor);
		this.textPaint.setTextSize(40.0f);
		this.textPaint.setAntiAlias(true);
		this.textPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	@Override
	public void draw(Canvas canvas, Projection pj) {
		// Emptied before every pass, so the spacing and count checks compare only labels placed
		// during this redraw.
		mPntArray.clear();
		super.draw(canvas, pj);
	}
	
	@Override
	public boolean onDrawItem(Canvas canvas, final OverlayItem item, Point curScreenCoords, Projection pj) {
		
		// Checks x against the canvas width; the next line checks y against the height. Points
		// exactly on an edge count as on screen.
		boolean isWithinScreenVertically = (curScreenCoords.x >= 0) && (curScreenCoords.x <= canvas.getWidth()) ? true: false;
		boolean isWithinScreenHorizontally = (curScreenCoords.y >= 0) && (curScreenCoords.y <= canvas.getHeight()) ? true: false;
		
		boolean isWithinScreenAndIsLoaded = isWithinScreenVertically && isWithinScreenHorizontally;
		
		// at most 50 labels, and none closer than 30 pixels to an earlier one
		if( (mPntArray.size() > 50) ) {
			isWithinScreenAndIsLoaded = false;
		} else {		
			for( int i=0; i < mPntArray.size(); i++ ) {
				// Both distances must be under 30 for the label to be hidden. Against (100,100), a
				// point at (120,125) is hidden, but one at (135,105) is drawn.
				if( ( Math.abs( curScreenCoords.x - ((Point)mPntArray.get(i)).x ) < 30 ) && 
					( Math.abs( curScreenCoords.y - ((Point)mPntArray.get(i)).y ) < 30 ) ) {
					isWithinScreenAndIsLoaded = false;
				}
			}
		}
		
		if (isWithinScreenAndIsLoaded) {
			
			mPntArray.add(new Point( curScreenCoords.x, curScreenCoords.y ));
			
			if(item instanceof MapOverlayItem){
				MapOverlayItem top = (MapOverlayItem)item;
				if(top.pointItem != null){
				
					String str = "";
					str = item.getTitle();
					
					// The code is appended only when the flag is set and the code is non-empty,
					// for example "Base (B1)".
					if(showCode && !top.pointItem.getCode().equals("")){
						
						str = String.format("%s (%s)", item.getTitle(), top.pointItem.getCode());
					}
					
					// Rows sit 55, 95 and 135 pixels below the point, each 40 apart to match the
					// 40-pixel text size.
					canvas.drawText(str, curScreenCoords.x, curScreenCoords.y + 55, this.textPaint);
					
					if(showHeight){
						
						canvas.drawText(String.format("%.3f", top.pointItem.getCoordinateClone().h()), curScreenCoords.x, 
								curScreenCoords.y + 95, this.textPaint);
					}
					
					
					if(showDescription){
						
						str = String.format("%s", top.pointItem.getComment());
						canvas.drawText(str, curScreenCoords.x, curScreenCoords.y + 135, this.textPaint);
					}
				}
				else{

					canvas.drawText(item.getTitle(), curScreenCoords.x, curScreenCoords.y + 55, this.textPaint);
				}
			}
			else{

				canvas.drawText(item.getTitle(), curScreenCoords.x, curScreenCoords.y + 55, this.textPaint);
			}
		}
		// The icon is still drawn by the base class when its label is suppressed.
		return super.onDrawItem(canvas, item, curScreenCoords, pj);
	}
}
