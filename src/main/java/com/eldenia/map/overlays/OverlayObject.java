/*
 * Base for map overlays: a visibility flag, off by default, and a Draw hook that does nothing
 * until overridden.
 */
package com.eldenia.map.overlays;

import android.graphics.Canvas;

import com.eldenia.map.MapComponent;

public abstract class OverlayObject
{
	public boolean visible = false;
	
	public OverlayObject() {
		
	}	
	
	public void Draw(MapComponent mapView, Canvas canvas)    {
		
	}	
}
