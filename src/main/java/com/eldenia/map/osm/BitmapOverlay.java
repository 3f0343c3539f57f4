/*
 * Draws one icon at a geographic position, sized in ground meters so it grows and shrinks with
 * zoom. Anchor, alpha, flat mode and bearing come from the IconOverlay base, and setBearing and
 * setPosition change them between redraws.
 */
package com.eldenia.map.osm;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.IconOverlay;
import org.osmdroid.views.overlay.Overlay;

public class BitmapOverlay extends IconOverlay {

	public double bScale;
	
	public BitmapOverlay(final IGeoPoint position, final double scale, final Drawable icon) {
		super(position, icon);
		bScale = scale;
	}

	@Override
	public void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {
		if (shadow) {
			return;
		}

		if (mIcon == null) {
			return;
		}

		if (mPosition == null) {
			return;
		}

		final Projection pj = mapView.getProjection();
		pj.toPixels(mPosition, mPositionPixels);

		// The icon's intrinsic pixel size is read as meters, converted to screen pixels at the
		// current zoom, then scaled by bScale; a 100-pixel-wide icon with bScale 0.5 spans 50 m.
		final int w = (int) (pj.metersToPixels(mIcon.getIntrinsicWidth()) * bScale);
		final int h = (int) (pj.metersToPixels(mIcon.getIntrinsicHeight()) * bScale);
		Rect target = new Rect(0, 0, w, h);
		target.offset(-(int) (w * mAnchorU), -(int) (h * mAnchorV));
		mIcon.setBounds(target);
		mIcon.setAlpha((int) (mAlpha * 255));
		final float rotation = mFlat ? -mBearing : mapView.getMapOrientation() - mBearing;
		Overlay.drawAt(canvas, mIcon, mPositionPixels.x, mPositionPixels.y, false, rotation);

	}

	public void setBearing(float b){
		mBearing = b;
	}
	
	public void setPosition(IGeoPoint pos){
		mPosition = pos;
	}
}
