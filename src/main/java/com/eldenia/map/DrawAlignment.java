/*
 * A custom view that plots a road as a plan (east across, north up), or as a profile or template
 * (north across, height up). Plotting maps world coordinates to pixels through one shared scale
 * and a world center that sits at the middle of the view. onDraw clears the background and
 * dispatches on _alignmentType. Each draw routine first fits the view through zoomAll if no
 * boundary is cached, then fetches its points from the road once. A one-finger drag pans and a
 * two-finger pinch zooms; both commit their change only on release.
 */
package com.eldenia.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.alignements.Road;
import com.eldenia.utils.map.Boundary;

public class DrawAlignment extends View implements View.OnTouchListener {
	public static enum AlignmentType {HORISONTAL, VERTICAL, TEMPLATE}
	
	public Context _context;
	public Paint _paint = new Paint();
	public Rect _rcBounds = new Rect();
	public Rect _rcTextBounds = new Rect();
	/**
	 * Pointer positions at gesture start: the first pointer, then the second pointer used as the
	 * pinch origin.
	 */
	public float _x0, _y0, _x20, _y20;
	/**
	 * Pixel offset of the drag from its start, updated while moving and again on release.
	 */
	public float _screenshot_dx, _screenshot_dy;
	public AlignmentType _alignmentType = AlignmentType.HORISONTAL;
	public boolean _isInMove = false, _isInZoom = false, _hasX2Y2 = false;

	public Road _road;
	/**
	 * _scale is pixels per world unit; _scale0 holds its value at ACTION_DOWN so a pinch scales
	 * from the gesture's starting zoom.
	 */
	public double _scale, _scale0;
	/**
	 * Signed pinch factor computed during a move and applied to _scale0 only on ACTION_UP.
	 */
	public double _zoomPercent;
	public Bitmap _screenshot;
	/**
	 * World coordinate drawn at the view center; which two of the three are used depends on the
	 * alignment type.
	 */
	public double _centerN, _centerE, _centerH;
	public Boundary _boundary;
	
	/**
	 * Cached polylines, filled lazily by the draw routines; _pointsDash is only filled for the
	 * profile.
	 */
	public Coordinate[] _points;
	public Coordinate[] _pointsDash;
	
	public DrawAlignment(Context context) {
		super(context);
		init(context);
	}

	public DrawAlignment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DrawAlignment(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public float dpToPx(final float dp) {
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by the horizontal physical dpi over the 160 baseline and rounds, e.g. xdpi 320
		// gives 15 dp as 30 px.
		float px = dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT);
		return Math.round(px);
	}
	
	public void drawCenterline(Canvas canvas) {
		drawNEAxis(canvas);
		
		if (_boundary == null)
			zoomAll();
		if (_boundary == null)
			return;
		
		if (_points == null) {
			_points = _road.getHPoints();
			_pointsDash = null; // parameter use in profile
		}
		if (_points == null)
			return;
		
		// The paint is shared, and the axis routine leaves it in FILL_AND_STROKE with a text size,
		// so stroke settings are restored before the polyline.
		_paint.setColor(ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK);
		_paint.setStrokeWidth(5);
		_paint.setStyle(Style.STROKE);
		
		float dx = _rcBounds.centerX();
		float dy = _rcBounds.centerY();
		boolean isFirst = false;
		float x1 = 0, y1 = 0;
		for (Coordinate pt : _points) {
			// Screen y is flipped because it grows downward; e.g. center 500, _centerE 100, scale
			// 2 and e 110 give x = 520.
			float x2 = dx + (float)((pt.e() - _centerE) * _scale);
			float y2 = dy - (float)((pt.n() - _centerN) * _scale);

			// isFirst actually means a previous point exists, so the first pass only records a
			// start and n points give n-1 segments.
			if (isFirst)
				canvas.drawLine(x1, y1, x2, y2, _paint);
			isFirst = true;
			
			x1 = x2;
			y1 = y2;
		}
	}
	
	public void drawNEAxis(Canvas canvas) {
		_paint.setColor(ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK);
		_paint.setStrokeWidth(5);
		_paint.setStyle(Style.STROKE);
		
		// Both arrows start 15 dp in from the lower-left corner and are 40 dp long, with 5 dp
		// arrowhead strokes.
		float x = _rcBounds.left + dpToPx(15);
		float y = _rcBounds.bottom - dpToPx(15);
		float x2 = x, y2 = y - dpToPx(40);
		canvas.drawLine(x, y, x2, y2, _paint);
		canvas.drawLine(x2, y2, x2 - dpToPx(5), y2 + dpToPx(5), _paint);
		canvas.drawLine(x2, y2, x2 + dpToPx(5), y2 + dpToPx(5), _paint);
		
		float x3 = x + dpToPx(40), y3 = y;
		canvas.drawLine(x, y, x3, y3, _paint);
		canvas.drawLine(x3, y3, x3 - dpToPx(5), y3 - dpToPx(5), _paint);
		canvas.drawLine(x3, y3, x3 - dpToPx(5), y3 + dpToPx(5), _paint);
		
		_paint.setStyle(Style.FILL_AND_STROKE);
		_paint.setTextSize(dpToPx(15));
		_paint.getTextBounds("N", 0, 1, _rcTextBounds);
		canvas.drawText("N", x - _rcTextBounds.width() / 2, y - dpToPx(5) - _rcTextBounds.height(), _paint);
		_paint.getTextBounds("E", 0, 1, _rcTextBounds);
		canvas.drawText("E", x + dpToPx(10), y + _rcTextBounds.height() / 2, _paint);
	}
	
	public void drawProfile(Canvas canvas) {
		drawZAxis(canvas);
		
		if (_boundary == null)
			zoomAll();
		if (_boundary == null)
			return;
		
		if (_points == null) {
			_points = _road.getVPoints();
			_pointsDash = _road.getVPointsDash();
		}
		if (_points == null)
			return;
		
		_paint.setColor(ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK);
		_paint.setStrokeWidth(5);
		_paint.setStyle(Style.STROKE);
		
		float dx = _rcBounds.centerX();
		float dy = _rcBounds.centerY();
		boolean isFirst = false;
		float x1 = 0, y1 = 0;
		
		if (_pointsDash != null) {
			// Intervals alternate on and off in pixels: 5 drawn, 10 gap, 15 drawn, 20 gap, then
			// repeat.
			_paint.setPathEffect(new DashPathEffect(new float[] { 5, 10, 15, 20 }, 0));
			Path path = new Path();
			isFirst = false;
			for (Coordinate pt : _pointsDash) {
				float x = dx + (float)((pt.n() - _centerN) * _scale);
				float y = dy - (float)((pt.h() - _centerH) * _scale);
				if (isFirst)
					path.lineTo(x, y);
				else
					path.moveTo(x, y);
				isFirst = true;
			}
			canvas.drawPath(path, _paint);
			// Cleared at once because the paint is a shared field; otherwise every later stroke,
			// including the next frame's axes, would be dashed.
			_paint.setPathEffect(null);
		}
		
		_paint.setColor(ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK);
		_paint.setStrokeWidth(5);
		_paint.setStyle(Style.STROKE);
		
		isFirst = false;
		x1 = 0;
		y1 = 0;
		for (Coordinate pt : _points) {
			float x2 = dx + (float)((pt.n() - _centerN) * _scale);
			float y2 = dy - (float)((pt.h() - _centerH) * _scale);

			if (isFirst)
				canvas.drawLine(x1, y1, x2, y2, _paint);
			isFirst = true;
			
			x1 = x2;
			y1 = y2;
		}
	}
	
	public void drawTemplate(Canvas canvas) {
		drawZAxis(canvas);
		
		if (_boundary == null)
			zoomAll();
		if (_boundary == null)
			return;
		
		if (_points == null)
			_points = _road.getTPoints();
		if (_points == null)
			return;
		
		_paint.setColor(ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK);
		_paint.setStrokeWidth(5);
		_paint.setStyle(Style.STROKE);
		
		float dx = _rcBounds.centerX();
		float dy = _rcBounds.centerY();
		boolean isFirst = false;
		float x1 = 0, y1 = 0;
		for (Coordinate pt : _points) {
			float x2 = dx + (float)((pt.n() - _centerN) * _scale);
			float y2 = dy - (float)((pt.h() - _centerH) * _scale);

			if (isFirst)
				canvas.drawLine(x1, y1, x2, y2, _paint);
			isFirst = true;
			
			x1 = x2;
			y1 = y2;
		}
		
		_paint.setStyle(Style.FILL_AND_STROKE);
		Coordinate centerPt = _road.getTPointCenter();
		// dx and dy still hold the view center here, so the marker uses the same mapping as the
		// polyline.
		dx = dx + (float)((centerPt.n() - _centerN) * _scale);
		dy = dy - (float)((centerPt.h() - _centerH) * _scale);
		float r = dpToPx(5);
		canvas.drawCircle(dx, dy, r, _paint);
	}
	
	public void drawZAxis(Canvas canvas) {
		_paint.setColor(ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK);
		_paint.setStrokeWidth(5);
		_paint.setStyle(Style.STROKE);
		
		float x = _rcBounds.left + dpToPx(15);
		float y = _rcBounds.bottom - dpToPx(15);
		float x2 = x, y2 = y - dpToPx(40);
		canvas.drawLine(x, y, x2, y2, _paint);
		canvas.drawLine(x2, y2, x2 - dpToPx(5), y2 + dpToPx(5), _paint);
		canvas.drawLine(x2, y2, x2 + dpToPx(5), y2 + dpToPx(5), _paint);
		
		_paint.setStyle(Style.FILL_AND_STROKE);
		_paint.setTextSize(dpToPx(15));
		_paint.getTextBounds("Z", 0, 1, _rcTextBounds);
		canvas.drawText("Z", x - _rcTextBounds.width() / 2, y - dpToPx(5) - _rcTextBounds.height(), _paint);
	}

	public void init(Context context) {
		_context = context;
		setOnTouchListener(this);
	}
	
	public void invalidateDrawView() {
		this.invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// The clip bounds become the plotting rectangle; zoomAll also reads _rcBounds, so fitting
		// uses the size from the latest draw.
		canvas.getClipBounds(_rcBounds);
		
		_paint.setColor(ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE);
		_paint.setStyle(Style.FILL);
		canvas.drawRect(_rcBounds, _paint);
		
		if (_road != null) {
			if (_alignmentType == AlignmentType.HORISONTAL)
				drawCenterline(canvas);
			else if (_alignmentType == AlignmentType.VERTICAL)
				drawProfile(canvas);
			else if (_alignmentType == AlignmentType.TEMPLATE)
				drawTemplate(canvas);
		}
	}
	
	public void updateActiveActionUp(final float actionUp_x, final float actionUp_y) {
		// nothing here
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A new down during a pan is ignored so the pan keeps its original anchor.
			if (_isInMove)
				return true;
			
			_x0 = event.getX();
			_y0 = event.getY();
			// When only one pointer is down, _hasX2Y2 is cleared so the first two-pointer move
			// records the pinch origin.
			if (event.getPointerCount() == 2) {
				_x20 = event.getX(1);
				_y20 = event.getY(1);
			} else
				_hasX2Y2 = false;
			_screenshot_dx = 0;
			_screenshot_dy = 0;
			_scale0 = this._scale;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float x1 = event.getX();
			float y1 = event.getY();
			int pCount = event.getPointerCount();
			if (!_hasX2Y2 && pCount == 2) {
				_x20 = event.getX(1);
				_y20 = event.getY(1);
				_hasX2Y2 = true;
			}
			// Movement of more than 10 px on either axis starts a gesture; the bitmap is captured
			// once, and the pointer count at that moment picks pan or zoom.
			if (Math.abs(x1 - _x0) > 10 || Math.abs(y1 - _y0) > 10) {
				if (!_isInMove && !_isInZoom) {
					this.setDrawingCacheEnabled(true);
					_screenshot = Bitmap.createBitmap(this.getDrawingCache());
					this.setDrawingCacheEnabled(false);
					if (pCount == 1)
						_isInMove = true;
					else if (pCount == 2)
						_isInZoom = true;
				}
			}

			if (pCount == 1) {
				// Moves before the threshold, or with a pointer count that differs from the
				// started mode, are consumed without redrawing.
				if (!_isInMove)
					return true;
				
				_screenshot_dx = x1 - _x0;
				_screenshot_dy = y1 - _y0;
			} else if (pCount == 2) {
				if (!_isInZoom)
					return true;
				
				float x2 = event.getX(1);
				float y2 = event.getY(1);
				double dist1 = Math.sqrt((_x0 - _x20) * (_x0 - _x20) + (_y0 - _y20) * (_y0 - _y20));
				double dist2 = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
				double dist_diff = (dist1 - dist2);
				double R = Math.sqrt(_rcBounds.width() * _rcBounds.width() + 
						_rcBounds.height() * _rcBounds.height());
				// pinch change relative to the view diagonal; the sign tells the zoom direction
				_zoomPercent = 1 - Math.abs(dist_diff) / R;
				_zoomPercent = dist_diff > 0 ? _zoomPercent : -_zoomPercent;
			} else
				return true;
			
			invalidateDrawView();
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float x1 = event.getX();
			float y1 = event.getY();
			int pCount = event.getPointerCount();

			if (!_isInMove) {
				if (_isInZoom) {
					// e.g. diagonal 1000 and fingers closing from 300 to 100 apart give 0.8, so
					// scale becomes 0.8 times _scale0; spreading from 100 to 300 gives -0.8, so
					// scale becomes _scale0 / 0.8.
					_scale = _zoomPercent > 0 ? _scale0 * _zoomPercent : _scale0 / -_zoomPercent;
					_isInZoom = false;
					invalidateDrawView();
					invalidate();
					updateGrips();
					return true;
				}
				
				// A release that never passed the move threshold is treated as a tap.
				updateActiveActionUp(x1, y1);
				return true;
			}
			
			_screenshot_dx = x1 - _x0;
			_screenshot_dy = y1 - _y0;
			
			// Pixel drag is turned into world units; a near-zero scale yields no pan instead of a
			// division blow-up.
			double dN = Math.abs(_scale) > 1e-8 ? _screenshot_dy / _scale : 0;
			double dE = Math.abs(_scale) > 1e-8 ? _screenshot_dx / _scale : 0;
			
			// Signs make content follow the finger: with scale 2, a 40 px drag right subtracts 20
			// from _centerE, moving every point 40 px right. In profile and template, horizontal
			// drag moves _centerN and vertical drag moves _centerH.
			if (_alignmentType == AlignmentType.HORISONTAL) {
				_centerN += dN;
				_centerE -= dE;
			} else {
				_centerN -= dE;
				_centerH += dN;
			}
			
			_isInMove = false;
			_screenshot = null;
			updateGrips();
			invalidate();
		}
		
		return true;
	}
	
	public void setAlignmentType(AlignmentType value) {
		_alignmentType = value;
		// Clearing both caches makes the next draw fetch the points for the new type and refit the
		// view.
		_points = null;
		_boundary = null;
	}
	
	public void setRoad(Road road) {
		// Only the reference is stored; cached points and boundary stay as they are until
		// setAlignmentType clears them.
		_road = road;
	}
	
	public void updateGrips() {
		// nothing
	}
	
	public void zoomAll() {
		if (_boundary == null) {
			if (_alignmentType == AlignmentType.HORISONTAL)
				_boundary = _road.computeHBoundary();
			else if (_alignmentType == AlignmentType.VERTICAL)
				_boundary = _road.computeVBoundary();
			else if (_alignmentType == AlignmentType.TEMPLATE)
				_boundary = _road.computeTBoundary();
		}
			
		if (_boundary == null)
			return;

		double W = _boundary.getMaxLon() - _boundary.getMinLon();
		double H_latitude = _boundary.getMaxLat() - _boundary.getMinLat();
		double H_altitude = _boundary.getMaxAlt() - _boundary.getMinAlt();
		
		// The smaller per-axis scale is chosen so the whole extent fits; e.g. plan extents 200 by
		// 100 in a 1000 by 800 view give 5 and 8, so 5 is used.
		double scale1 = _alignmentType == AlignmentType.HORISONTAL ? _rcBounds.width() / W : 
			_rcBounds.width() / H_latitude;
		double scale2 = _alignmentType == AlignmentType.HORISONTAL ? _rcBounds.height() / H_latitude : 
			_rcBounds.height() / H_altitude;
		
		_scale = scale1 > scale2 ? scale2 : scale1;
		// All three centers are reset to the boundary midpoints whatever the type.
		_centerN = (_boundary.getMinLat() + _boundary.getMaxLat()) / 2;
		_centerE = (_boundary.getMinLon() + _boundary.getMaxLon()) / 2;
		_centerH = (_boundary.getMinAlt() + _boundary.getMaxAlt()) / 2;
	}
	
	public void zoomIn() {
		// The view is fitted first so the 1.3 step applies to a fitted scale, e.g. 5 becomes 6.5;
		// zoomOut divides in the same way.
		if (_boundary == null)
			zoomAll();
		_scale *= 1.3;
	}
	
	public void zoomOut() {
		if (_boundary == null)
			zoomAll();
		_scale /= 1.3;
	}
}
