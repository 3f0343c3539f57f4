/*
 * Renders survey map data on an Android view and turns touch input into panning, pinch zoom, point
 * picking and coordinates for the active overlay action. Geometry is held in grid coordinates
 * (north, east) and mapped to pixels by convertCoordinateToScreen and convertScreenToCoordinate
 * from _centerN, _centerE and _scale, which the zoom, pan and fit methods change. onDraw paints in
 * a fixed order: grid, points, area labels, complex items and selection, each under a 600 ms
 * budget counted from _startDrawingTime, then stakeout marks and position markers. Grid-converted
 * coordinates are cached in _pointCoordinates, _complexVertices and _triangleCoordinates until a
 * data change clears them. During a gesture only a bitmap captured at gesture start is drawn,
 * shifted or scaled, and the real center or scale is set when the finger lifts.
 */
package com.eldenia.map.canvas;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.BaseAction;
import com.eldenia.map.GripManager;
import com.eldenia.map.GripPoint;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.ObjectIndexPair;
import com.eldenia.map.PolyAction;
import com.eldenia.map.R;
import com.eldenia.map.SideGripPoint;
import com.eldenia.map.SnapLine;
import com.eldenia.map.SnapPoint;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.map.overlays.OverlayManager;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.__;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.map.AreaMapItem;
import com.eldenia.utils.map.Boundary;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapRegion;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TrajectoryMapItem;
import com.eldenia.utils.map.TriangleMesh;
import com.eldenia.utils.map.UpdateMapAfterUserInteraction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Registers itself as its own touch listener in initMap, so every touch on the view goes through
 * onTouch below.
 */
public class DrawMap extends View implements View.OnTouchListener
{
	/**
	 * Map orientation. Only NORTH_UP and COURSE_UP are assigned in this class; COURSE_UP rotates
	 * the projection by the heading from the latest position update.
	 */
	public enum NorthType { NORTH_UP, COURSE_UP, SUN_UP }

	public Context _context;
	/**
	 * Complex items (ComplexMapItem) set through setPoints; item i owns slots 2*i and 2*i+1 of
	 * _complexVerticesBeginsAndCounts.
	 */
	public List _mapcomplex;


	/**
	 * One Paint shared by every draw method. Each method draws with whatever color, style, stroke
	 * width and path effect was set last, so a method that changes stroke width or path effect has
	 * to restore it or the next layer inherits it.
	 */
	public Paint _paint = new Paint();
	/**
	 * Refreshed from the canvas clip bounds at the start of each onDraw. Coordinate conversion,
	 * fitting and grips all read it, so before the first draw it is an empty rectangle and sizes
	 * derived from it are zero.
	 */
	public Rect _rcBounds = new Rect();
	public Rect _rcTextBounds = new Rect();
	public float _centerX;
	public float _centerY;
	/**
	 * Set in onTouch once a finger has moved more than 10 px; while either flag is true onDraw
	 * draws only the screenshot and the position setters skip invalidate.
	 */
	public boolean _isInMove;
	public boolean _isInZoom;
	public boolean _hasX2Y2 = false;
	/**
	 * Touch-down position of the first pointer and, for a pinch, of the second; the pan offset and
	 * the starting pinch distance are measured from these.
	 */
	public float _x0, _x20;
	public float _y0, _y20;
	/**
	 * Copy of the view's drawing cache taken when a gesture starts. It is set to null when a pan
	 * ends and by zoomAll, zoomIn and zoomOut.
	 */
	public Bitmap _screenshot;
	public float _screenshot_dx, _screenshot_dy;
	/**
	 * Pixels per grid unit: a point d units from the center is drawn d * _scale pixels from the
	 * view center. With _scale 10, a point 5 units east of _centerE lands 50 px right of center.
	 */
	public double _scale = 10;
	/**
	 * Scale at touch-down; a pinch result is computed from it, not from the current _scale.
	 */
	public double _scale0;
	/**
	 * Grid coordinate drawn at the center of the view.
	 */
	public double _centerN = 0, _centerE = 0;

	public List _points;
	/**
	 * Grid coordinates of _points by the same index, built on the first drawPoints pass after a
	 * reset. A null entry stands for a non-point item or a point that failed conversion.
	 * clearPointCache, updateItem and deletePoint set it back to null.
	 */
	public Coordinate[] _pointCoordinates = null;
	/**
	 * All complex-item vertices converted to the grid and stored end to end in list order; a
	 * vertex that failed conversion is stored as null and skipped when drawing.
	 */
	public ArrayList<Coordinate> _complexVertices = null;
	public int[] _complexVerticesBeginsAndCounts = null;
	public TriangleMesh _triangles;
	/**
	 * Nine doubles per triangle (three components for each of three vertices) after grid
	 * conversion, filled by the first drawTriangles call that has a mesh.
	 */
	public double[] _triangleCoordinates = null;

	/**
	 * Circle fitted through three screen points by fitCircleToPoints, all values in pixels.
	 */
	public class ArcInfo
	{
		public float x;
		public float y;
		public float radius;
		public boolean CCW;
	}

	public List<?> getSelectedObjects() { return _selectedObjects; }

	/**
	 * Complex items toggled in by taps or addToSelection; drawn in gray by
	 * drawSelectedComplexObjects and handed to GripManager to build grips.
	 */
	public ArrayList _selectedObjects;

	// Map listener that provide acces to data base objects
	public MapEventListener _component;

	/**
	 * Cleared at the start of every setPositionAndDirection call and set again only when the new
	 * position converts to the grid; setLocationHidden also writes it.
	 */
	public boolean _isShowCurrentPosition = true;
	public void showCurrentLocation(boolean showPosition) { this._isShowCurrentPosition = showPosition; }

	/**
	 * Latest device position in grid coordinates; it keeps its last good value when a later update
	 * fails conversion.
	 */
	public Coordinate _currentPosition;
	/**
	 * Mean of the last five headings in degrees, or NaN when the most recent orientation was NaN;
	 * NaN selects the marker without direction and turns off course-up rotation.
	 */
	public double _currentDirection = Double.NaN;
	public Bitmap _bmpCurrentPosition = null;
	public Bitmap _bmpCurrentPositionWithDirection = null;
	public Bitmap _bmpTSStation;
	/**
	 * Cosine and sine of the most recent raw orientation, not the mean; convertCoordinateToScreen
	 * uses the GPS pair for course-up rotation.
	 */
	public double _courseCos;
	public double _courseCosTS;
	public double _courseSin;
	public double _courseSinTS;
	/**
	 * 0 leaves the view where it is in north-up, 1 recenters on each position update in north-up,
	 * 2 recenters in course-up.
	 */
	public int mPositionTracking;
	/**
	 * Sliding window of the last five headings stored as Float.
	 */
	public ArrayList _directionValues = new ArrayList();

	/**
	 * 0 point, 1 line, 2 surface, as branched on by drawStakeout; any other value draws no
	 * stakeout.
	 */
	public void setStakeTargetType(int stakeoutType)
	{
		_stakeoutType = stakeoutType;
	}

	public void setStakeoutMode(boolean toStakeout) {
		_isStakeout = toStakeout;
	}

	public int _backgroundColor = Color.WHITE;
	public int _textColor = Color.BLACK;
	/**
	 * Dash patterns in pixels for complex-item line types 1, 2 and 3 in drawComplexObjects.
	 */
	public PathEffect _dotPathEffect = new DashPathEffect(new float[] { 5, 5 }, 1);
	public PathEffect _dashPathEffect = new DashPathEffect(new float[] { 5, 3 }, 50);
	public PathEffect _dashDotPathEffect = new DashPathEffect(new float[] { 2, 4, 2 }, 50);

	public OverlayManager overlays = OverlayManager.getInstance();

	// Occupancy grid for point labels, one cell per 4x4 pixels
	public int _textBits_DX = 0, _textBits_DY = 0;
	/**
	 * One byte per 4x4 px cell, row by row with _textBits_DX cells in each row; a nonzero cell is
	 * covered by a label already drawn in this frame. The array is allocated once from the first
	 * bounds drawPoints sees, so its size does not follow later size changes of the view.
	 */
	public byte[] _textBits;

	/**
	 * Up to four label lines for the point being drawn, filled in the order names, codes,
	 * descriptions, heights for whichever flags are on.
	 */
	public String[] _texts = new String[4];
	public boolean _drawNames = true;
	public boolean _drawCodes = false;
	public boolean _drawHeights = false;
	public boolean _drawDescription = false;

	public boolean _isStakeout = false;

	public int _stakeoutType = 0; // Point, Line, Surface

	/**
	 * Set to 1 or 2 by setStakeLine, 4 by setStakeArc2 and 5 by setStakeArc3; drawLineStakeout
	 * branches on it.
	 */
	public int _stakeoutLineMethod = 0; // No target
	public Coordinate _target_arc3_p1;
	public Coordinate _target_arc3_p2;
	public Coordinate _target_arc3_p3;
	public Coordinate _target_arc2_pc;
	public Coordinate _target_arc2_pt;
	public Coordinate _target;
	public Coordinate _target_line_c1, _target_line_c2;
	public boolean _target_show_second = true;
	/**
	 * Index into _triangles for drawCurrenTriangle; -1 until setCurrentSurfaceTriangle is called.
	 */
	public int _target_curent_triangle = -1;

	public ConvertAndFormat _cws;

	/**
	 * Frame start time in milliseconds; every time-budget check in the draw methods compares
	 * against it.
	 */
	public long _startDrawingTime;

	public MapComponent _mapComponent;

	public void setConvertAndFormat(ConvertAndFormat cws)
	{
		_cws = cws;
	}

	public double getMapScale() {
		return _scale;
	}

	public DrawMap(Context c) {
		super(c);
		initMap(c);
	}

	public AttributeSet _attrs;

	public DrawMap(Context c, AttributeSet attrs)
	{
		super(c, attrs);
		_attrs = attrs;
		initMap(c);
	}

	public DrawMap(Context c, AttributeSet attrs, int defStyle)
	{
		super(c, attrs, defStyle);
		_attrs = attrs;
		initMap(c);
	}

	/**
	 * Decodes the three marker bitmaps only when they are still null, registers the view as its
	 * own touch listener and takes the shared ConvertAndFormat instance used for every grid
	 * conversion.
	 */
	public void initMap(Context c) {
		_context = c;
		if (_bmpCurrentPosition == null)
			_bmpCurrentPosition = BitmapFactory.decodeResource(_context.getResources(), R.drawable.loc_pos);
		if (_bmpCurrentPositionWithDirection == null)
			_bmpCurrentPositionWithDirection = BitmapFactory.decodeResource(_context.getResources(), R.drawable.loc_posdir);
		if (_bmpTSStation == null)
			_bmpTSStation = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ts_station);
		this.setOnTouchListener(this);
		_cws = ConvertAndFormat.getInstance();
	}

	public TriangleMesh getTriangles() {
		return _triangles;
	}
	/**
	 * Updates the TS marker like setPositionAndDirection updates the device marker, with its own
	 * five-sample heading window. When tsIsTargeted is false only the TS marker is hidden and the
	 * method stops. The marker is placed from tsLatitude/tsLongitude; the station is placed from
	 * meanLatitude/meanLongitude and kept only when tsPositionIsInListOfPoints is true and it
	 * converts. The tracking modes recenter through moveToCurrentLocation, which uses the device
	 * position _currentPosition.
	 */
	public void setTsPositionAndDirection(double meanLatitude, double meanLongitude, double meanOrientation, boolean tsIsTargeted, double tsLatitude, double tsLongitude, boolean tsPositionIsInListOfPoints)
	{
		_isShowCurrentPositionTS = false;
		if (!tsIsTargeted) {
			invalidate();
			return;
		}
		_currentDirectionTS = Double.NaN;
		// The orientation arrives in degrees and is turned into radians for the cached cosine and
		// sine.
		double radians = meanOrientation / 180.0 * Math.PI;
		_courseCosTS = Math.cos(radians);
		_courseSinTS = Math.sin(radians);

		if (!Double.isNaN(meanOrientation)) {
			_directionValuesTS.add((float) meanOrientation);
			// Keeps at most five samples by dropping the oldest, then takes their mean through
			// CoGoMath.getMeanAngle.
			if (_directionValuesTS.size() > 5)
				_directionValuesTS.remove(0);
			_currentDirectionTS = CoGoMath.getMeanAngle(_directionValuesTS);
		}

		Coordinate currentPosition = Coordinate.WGS84Coordinate(tsLatitude, tsLongitude, 0);
		// A position that fails grid conversion leaves the previous _currentPositionTS stored but
		// hidden, since the show flag was cleared at the top.
		if (_cws.toCWSGrid(currentPosition)) {
			_currentPositionTS = currentPosition;
			_isShowCurrentPositionTS = true;
		}

		// Without this flag the station position is cleared, which removes the station bitmap, the
		// dashed link and the station arrow.
		if (tsPositionIsInListOfPoints) {
			Coordinate tsPosition = Coordinate.WGS84Coordinate(meanLatitude, meanLongitude, 0);
			if (_cws.toCWSGrid(tsPosition)) {
				_stationPositionTS = tsPosition;
			}
			else _stationPositionTS = null;
		}
		else
			_stationPositionTS  = null;

		if (mPositionTracking == 0) {
			_courseUp = NorthType.NORTH_UP;
		}
		else if (mPositionTracking == 1) {
			_courseUp = NorthType.NORTH_UP;
			moveToCurrentLocation();
		}
		else if (mPositionTracking == 2) {
			_courseUp = NorthType.COURSE_UP;
			moveToCurrentLocation();
		}
		// During a pan or pinch the redraw is skipped so the screenshot preview stays on screen;
		// the new state shows on the next full draw.
		if (!_isInMove && !_isInZoom) invalidate();
	}

	/**
	 * Replaces the shown device position and heading from WGS84 values. The heading enters a
	 * five-sample window, e.g. after 10, 20, 30, 40, 50 a new 60 drops 10 and the mean is taken
	 * over 20..60. A position that cannot be converted to the grid hides the marker.
	 */
	public void setPositionAndDirection(double meanLatitude, double meanLongitude, double meanOrientation)
	{
		_isShowCurrentPosition = false;
		_currentDirection = Double.NaN;
		double radians = meanOrientation / 180.0 * Math.PI;
		_courseCos = Math.cos(radians);
		_courseSin = Math.sin(radians);

		if (!Double.isNaN(meanOrientation)) {
			_directionValues.add((float) meanOrientation);
			if (_directionValues.size() > 5)
				_directionValues.remove(0);
			_currentDirection = CoGoMath.getMeanAngle(_directionValues);
		}

		Coordinate currentPosition = Coordinate.WGS84Coordinate(meanLatitude, meanLongitude, 0);
		// Only a position that converts to the grid is stored and shown.
		if (_cws.toCWSGrid(currentPosition)) {
			_currentPosition = currentPosition;
			_isShowCurrentPosition = true;
		}

		if (mPositionTracking == 0) {
			_courseUp = NorthType.NORTH_UP;
		}
		else if (mPositionTracking == 1) {
			_courseUp = NorthType.NORTH_UP;
			moveToCurrentLocation();
		}
		else if (mPositionTracking == 2) {
			_courseUp = NorthType.COURSE_UP;
			moveToCurrentLocation();
		}
		if (!_isInMove && !_isInZoom) invalidate();
	}

	/**
	 * Recenters on the last device position without changing _scale; does nothing before the first
	 * position arrives.
	 */
	public void moveToCurrentLocation() {
		Coordinate currentPosition = _currentPosition;
		if (currentPosition != null) {
			this.zoomTo(currentPosition);
		}
	}

	public void setPositionTracking(int positionTrackingState) {
		this.mPositionTracking = positionTrackingState;
	}

	public int getPositionTracking() {
		return this.mPositionTracking;
	}

	/**
	 * Any value other than HIDDEN turns the device marker on; the next setPositionAndDirection can
	 * turn it off again if its position fails conversion.
	 */
	public void setLocationHidden(MapLocationServices.LocationVisibility hideLocation)
	{
		_isShowCurrentPosition = hideLocation != MapLocationServices.LocationVisibility.HIDDEN;
	}

	/**
	 * Selects the three-point arc target (method 5) and clears the center/pivot pair, so only one
	 * arc definition is ever set.
	 */
	public void setStakeArc3(Coordinate c1, Coordinate c2, Coordinate c3)
	{
		_target_arc3_p1 = c1;
		_target_arc3_p2 = c2;
		_target_arc3_p3 = c3;
		_target_arc2_pc = null;
		_target_arc2_pt = null;
		_stakeoutLineMethod = 5;
	}

	/**
	 * Selects the center-plus-pivot arc target (method 4) and clears the three-point definition.
	 */
	public void setStakeArc2(Coordinate c1, Coordinate c2)
	{
		_target_arc2_pc = c1;
		_target_arc2_pt = c2;
		_target_arc3_p1 = null;
		_target_arc3_p2 = null;
		_target_arc3_p3 = null;
		_stakeoutLineMethod = 4;
	}

	/**
	 * Method 1 when the second target is to be shown, 2 otherwise; drawLineStakeout draws the same
	 * line for both.
	 */
	public void setStakeLine(Coordinate c1, Coordinate c2, boolean displaySecondTarget)
	{
		_target_line_c1 = c1;
		_target_line_c2 = c2;
		_target_show_second = displaySecondTarget;
		_stakeoutLineMethod = displaySecondTarget ? 1 : 2;
	}

	public void setStakePosition(Coordinate stakePosition)
	{
		_target = stakePosition;
	}

	/**
	 * Rounds value to the nearest multiple of accuracy; an accuracy below 0.0001, including zero
	 * or negative, returns value unchanged. Example: roundTo(1234.7, 100) = round(12.347) * 100 =
	 * 1200.
	 */
	public double roundTo(double value, double accuracy)
	{
		if (accuracy < 0.0001) return value;
		return Math.round(value / accuracy) * accuracy;
	}

	public void setCurrentSurfaceTriangle(int triangleIndex)
	{
		_target_curent_triangle = triangleIndex;
	}

	/**
	 * Converts dp to whole pixels from the horizontal physical dpi (xdpi) rather than the density
	 * bucket. Example: 16 dp at xdpi 320 gives round(16 * 320 / 160) = 32 px.
	 */
	public float dpToPx(float dp){
		Resources r = getResources();
		float px = Math.round(dp * (r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	/**
	 * Draws either the gesture preview or the full layered map; the ConvertAndFormat and theme
	 * checks run first because every layer below depends on them.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		_startDrawingTime = System.currentTimeMillis();
		if (_cws == null) {
			_cws = ConvertAndFormat.getInstance();
		}
		if (ThemeUtils.isBlackTheme()) {
			_backgroundColor = Color.BLACK;
			_textColor = Color.WHITE;
		}

		// Every conversion reads _rcBounds, so it has to be refreshed before the pending fit and
		// before any layer is drawn.
		canvas.getClipBounds(_rcBounds);

		// A fit requested by setPoints runs here, the first point at which the view bounds are
		// known; clearing the flag first makes it run once.
		if (_isNeedFinalZoomToBounds) {
			_isNeedFinalZoomToBounds = false;
			finalZoomToBounds();
		}

		int dim = _rcBounds.width() < _rcBounds.height() ? _rcBounds.width() : _rcBounds.height();
		_centerX = _rcBounds.centerX();
		_centerY = _rcBounds.centerY();

		canvas.drawColor(_backgroundColor);

		// While panning or pinching, only the screenshot taken at gesture start is drawn
		if ((_isInMove || _isInZoom) && _screenshot != null) {
			// Pan preview: the screenshot is drawn shifted by the finger travel since touch-down.
			if (_isInMove) {
				canvas.drawBitmap(_screenshot, _screenshot_dx, _screenshot_dy, _paint);
			} else {
				// Fingers moved apart, so _zoomPercent is negative. A centered crop of the
				// screenshot is stretched over the whole view, cutting a = (_zoomPercent + 1) / 2
				// of it from each side; -0.8 gives a = 0.1, a 10% cut per side, and -1 (no change)
				// gives the full image.
				if (_zoomPercent < 0) {
					double a = (_zoomPercent + 1.0) / 2.0;
					_scaleBmpSrc.left = (int) (_screenshot.getWidth() * a);
					_scaleBmpSrc.top = (int) (_screenshot.getHeight() * a);
					_scaleBmpSrc.right = _screenshot.getWidth() - (int) (_screenshot.getWidth() * a);
					_scaleBmpSrc.bottom = _screenshot.getHeight() - (int) (_screenshot.getHeight() * a);

					_scaleBmpDst.left = (int) _rcBounds.left;
					_scaleBmpDst.top = (int) _rcBounds.top;
					_scaleBmpDst.right = (int) _rcBounds.right;
					_scaleBmpDst.bottom = (int) _rcBounds.bottom;
				} else {
					// Fingers moved together: the whole screenshot is shrunk into a centered
					// rectangle inset by a = _zoomPercent / 4 of the view on each side; 0.8 gives
					// a 20% inset.
					double a = _zoomPercent / 4.0;
					_scaleBmpSrc.left = _scaleBmpSrc.top = 0;
					_scaleBmpSrc.right = _screenshot.getWidth();
					_scaleBmpSrc.bottom = _screenshot.getHeight();

					_scaleBmpDst.left = _rcBounds.left + (int) (_rcBounds.width() * a);
					_scaleBmpDst.right = _rcBounds.right - (int) (_rcBounds.width() * a);
					_scaleBmpDst.top = _rcBounds.top + (int) (_rcBounds.height() * a);
					_scaleBmpDst.bottom = _rcBounds.bottom - (int) (_rcBounds.height() * a);
				}
				canvas.drawBitmap(_screenshot, _scaleBmpSrc, _scaleBmpDst, _paint);
			}
			// Nothing else is drawn while a gesture is in progress.
			return;
		}

		// Each of the next five layers starts only while under 600 ms have passed since the frame
		// began, and their loops stop at the same limit, so a frame that runs long leaves later
		// layers or items undrawn until the next frame.
		if (System.currentTimeMillis() - this._startDrawingTime < 600)
		{
			drawGrid(canvas);
		}

		if (System.currentTimeMillis() - this._startDrawingTime < 600)
		{
			drawPoints(canvas);
		}

		if (System.currentTimeMillis() - this._startDrawingTime < 600)
		{
			drawMapAreaTexts(canvas);
		}

		if (System.currentTimeMillis() - this._startDrawingTime < 600)
		{
			drawComplexObjects(canvas);
		}

		if (System.currentTimeMillis() - this._startDrawingTime < 600)
		{
			drawSelectedComplexObjects(canvas);
		}

		// Stakeout marks and the position markers come last so they sit on top, and they are drawn
		// regardless of the time budget.
		if (_isStakeout) {
			drawStakeout(canvas);
		}

		if (_isShowCurrentPosition && _currentPosition != null) {
			drawCurrentPosition(canvas);
		}

		if (_isShowCurrentPositionTS && _currentPositionTS != null) {
			drawCurrentPositionTS(canvas);
		}
		return;
	}

	/**
	 * Fits the view to the MapRegion the listener returns when both corners convert to the grid,
	 * then runs the completion callback whether or not a region was applied.
	 */
	public void finalZoomToBounds() {
		MapRegion region = null;
		if (_component != null) {
			region = _component.getMapRegion();
		}
		if (region != null) {
			// The corners enter the boundary through lat() and lon(), which
			// computeScaleFromBoundary then uses as the north and east axes.
			Coordinate c1 = Coordinate.WGS84Coordinate(region.north, region.east, 0);
			Coordinate c2 = Coordinate.WGS84Coordinate(region.south, region.west, 0);
			if (ConvertAndFormat.getInstance().toCWSGrid(c1) && ConvertAndFormat.getInstance().toCWSGrid(c2)) {
				Boundary boundary = new Boundary();
				boundary.addPoint(c1.lat(), c1.lon(), c1.alt());
				boundary.addPoint(c2.lat(), c2.lon(), c2.alt());
				computeScaleFromBoundary(boundary);
			}
		}
		if (_FinalZoomToBoundCompletion != null) _FinalZoomToBoundCompletion.run();
	}

	/**
	 * Writes each area item's name at the center of its screen rectangle at 40 dp through
	 * drawPointText, so it is dropped when it would overlap a point label. It relies on drawPoints
	 * having sized and cleared the occupancy grid earlier in the same frame.
	 */
	public void drawMapAreaTexts(Canvas canvas) {
		if (_points == null) {
			return;
		}

		_paint.setTextSize(dpToPx(16));
		_paint.setStrokeWidth(2);
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		_paint.setColor(_textColor);

		for (int i = 0; i < _points.size() && (System.currentTimeMillis() - _startDrawingTime) <= 600; i++) {
			MapItem mo = (MapItem) _points.get(i);
			if (mo == null || !(mo instanceof AreaMapItem)) continue;
			AreaMapItem ao = (AreaMapItem)mo;
			Coordinate coordinate1 = ao.getMinCoordinate();
			Coordinate coordinate2 = ao.getMaxCoordinate();
			// Area corners are converted on every frame and are not cached; an area with either
			// corner failing conversion gets no label.
			if (!_cws.toCWSGrid(coordinate1) || !_cws.toCWSGrid(coordinate2)) continue;

			PointF xy1 = convertCoordinateToScreen(coordinate1);
			PointF xy2 = convertCoordinateToScreen(coordinate2);

			float x1 = xy1.x;
			float x2 = xy2.x;
			// Screen y grows downward while north grows upward, so min and max are taken from the
			// screen values instead of the corner roles.
			float minX = x2 < x1 ? x2 : x1;
			float maxX = x2 < x1 ? x1 : x2;

			float y1 = xy1.y;
			float y2 = xy2.y;
			float minY = y2 < y1 ? y2 : y1;
			float maxY = y2 < y1 ? y1 : y2;

			String text = ao.getName();

			_paint.setColor(_textColor);
			_paint.setStyle(Paint.Style.FILL);
			_paint.setTextSize(dpToPx(40));
			drawPointText(text, (minX + maxX) / 2, (minY + maxY) / 2, canvas);
		}
	}

	/**
	 * Draws point items with their symbol and up to four label lines, trajectory items as green
	 * polylines and area items as green rectangles with a red outline. The occupancy grid is
	 * cleared first, so a label only collides with labels already drawn in this frame.
	 */
	public void drawPoints(Canvas canvas) {
		if (_points == null) {
			return;
		}
		_paint.setTextSize(dpToPx(16));
		_paint.setStrokeWidth(2);
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		_paint.setColor(_textColor);

		float dx = dpToPx(10);
		float dy = dpToPx(10);

		// One cell per 4x4 px: a 1080x1920 view gives 270 by 480 cells.
		if (_textBits == null){
			_textBits_DX = _rcBounds.width() / 4;
			_textBits_DY = _rcBounds.height() / 4;
			_textBits = new byte[_textBits_DX * _textBits_DY];
		}
		for (int i = 0; i < _textBits.length; _textBits[i++] = 0);
		Coordinate[] recalculatePointCache = null;
		// With no cache, coordinates are converted now and collected in a new array that becomes
		// _pointCoordinates after the loop.
		if (this._pointCoordinates == null) {
			recalculatePointCache = new Coordinate[_points.size()];
		}
		Drawable drawable = null;
		int iCurrentDrawable = 0;
		for (int i = 0; i < _points.size() && (System.currentTimeMillis() - _startDrawingTime) <= 600; i++) {
			MapItem mo = (MapItem)_points.get(i);
			if (mo == null) continue;
			if (!mo.isVisible()) continue;
			if (mo instanceof PointMapItem) {
				PointMapItem po = (PointMapItem)mo;
				Coordinate coordinate = null;
				if (this._pointCoordinates != null && i < this._pointCoordinates.length) {
					coordinate = this._pointCoordinates[i];
				} else {
					coordinate = po.getCoordinateClone();
					if (!_cws.toCWSGrid(coordinate)) {
						coordinate = null;
					}
					recalculatePointCache[i] = coordinate;
				}
				if (coordinate == null) {
					continue;
				}

				PointF xy = convertCoordinateToScreen(coordinate);
				if (xy == null) continue;

				// Points whose screen position is outside the view are skipped before any symbol
				// or label is drawn.
				if (!_rcBounds.contains((int)xy.x, (int)xy.y)) continue;
				int drawableImage = po.getDrawableImage();
				// Known point kinds get a symbol drawn in code and their half-size back; -1 means
				// the resource drawable is drawn instead.
				float diametr = drawImageId(canvas, drawableImage, xy);
				if (diametr == -1) {
					// The drawable and its half-size are looked up only when the id differs from
					// the previous point's; a drawable whose bounds are empty gets a 12 px
					// half-size.
					if (drawableImage != iCurrentDrawable) {
						drawable = getDrawable(drawableImage);
						Rect bounds = drawable.getBounds();
						dx = bounds.width() / 2.0f;
						dy = bounds.height() / 2.0f;
						if (dx == 0)
							dx = 12;
						if (dy == 0)
							dy = 12;
						iCurrentDrawable = drawableImage;
					}
					if (drawable != null) {
						drawable.setBounds((int) (xy.x - dx), (int) (xy.y - dy), (int) (xy.x + dx), (int) (xy.y + dy));
						drawable.draw(canvas);
					}
				} else {
					// For a built-in symbol the returned half-size becomes the label offset.
					dx = diametr;
					dy = diametr;
				}
				if (this._drawNames || this._drawCodes || this._drawHeights || this._drawDescription) {
					for (int i2 = 0; i2 < _texts.length; _texts[i2++] = null);
					int n = 0;
					if (this._drawNames) _texts[n++] = po.getName();
					if (this._drawCodes) _texts[n++] = po.getCode();
					if (this._drawDescription) _texts[n++] = po.getComment();
					if (this._drawHeights) _texts[n++] = this._cws.heightToString(coordinate.h());

					// The first label line starts dy/2 below the point, or dy/2 above it when a
					// third line exists, with dy the symbol half-size. Lines are spaced by text
					// height plus 2 px; at 32 px text they fall at y, y+34, y+68 and y+102.
					float y = xy.y + dy / 2;
					if (_texts[2] != null && (_texts[2]).length() > 0 )
						y = xy.y - dy / 2;
					float textHeightDp = 16;
					float textHeightPx = dpToPx(textHeightDp);
					int textSpacePx = 2;
					_paint.setTextSize(textHeightPx);
					_paint.setStrokeWidth(2);
					_paint.setStyle(Paint.Style.FILL_AND_STROKE);
					_paint.setColor(_textColor);
					if (_texts[0] != null && (_texts[0]).length() > 0)
						drawPointText(_texts[0], xy.x + dx, y, canvas);
					if (_texts[1] != null && (_texts[1]).length() > 0)
						drawPointText(_texts[1], xy.x + dx, y + textHeightPx + textSpacePx, canvas);
					if (_texts[2] != null && (_texts[2]).length() > 0)
						drawPointText(_texts[2], xy.x + dx, y + textHeightPx * 2 + textSpacePx * 2, canvas);
					if (_texts[3] != null && (_texts[3]).length() > 0)
						drawPointText(_texts[3], xy.x + dx, y + textHeightPx * 3 + textSpacePx * 3, canvas);
				}

			}
			else if (mo instanceof TrajectoryMapItem) {
				// Trajectory vertices are converted every frame. The first valid vertex draws a
				// zero-length line, each later one connects to the previous, and vertices that
				// fail conversion are skipped so their neighbours join directly.
				_paint.setColor(Color.GREEN);
				_paint.setStyle(Paint.Style.STROKE);

				TrajectoryMapItem tmio = (TrajectoryMapItem)mo;
				PointF prevPoint = null;
				for (int i2 = 0; i2 < tmio.getVertexCount(); i2++) {
					Coordinate c = tmio.getVertexCoordinateClone(i2);
					if (_cws.toCWSGrid(c)) {
						PointF xy = convertCoordinateToScreen(c);
						if (xy == null) continue;
						if (prevPoint == null) {
							prevPoint = new PointF(xy.x, xy.y);
						}
						canvas.drawLine(prevPoint.x, prevPoint.y, xy.x, xy.y, _paint);
						prevPoint.x = xy.x;
						prevPoint.y = xy.y;
					}
				}
				_paint.setColor(_textColor);
			}
			else if (mo instanceof AreaMapItem) {
				// Filled green rectangle with an 8 px red outline, after which the earlier stroke
				// width is restored; the name is written by drawMapAreaTexts, not here.
				AreaMapItem ao = (AreaMapItem)mo;
				Coordinate coordinate1 = ao.getMinCoordinate();
				Coordinate coordinate2 = ao.getMaxCoordinate();
				if (!_cws.toCWSGrid(coordinate1) || !_cws.toCWSGrid(coordinate2)) continue;

				PointF xy1 = convertCoordinateToScreen(coordinate1);
				PointF xy2 = convertCoordinateToScreen(coordinate2);

				float x1 = xy1.x;
				float x2 = xy2.x;
				float minX = x2 < x1 ? x2 : x1;
				float maxX = x2 < x1 ? x1 : x2;

				float y1 = xy1.y;
				float y2 = xy2.y;
				float minY = y2 < y1 ? y2 : y1;
				float maxY = y2 < y1 ? y1 : y2;

				_paint.setColor(Color.GREEN);
				_paint.setStyle(Paint.Style.FILL_AND_STROKE);
				float strokeWidth = _paint.getStrokeWidth();
				_paint.setStrokeWidth(8);

				canvas.drawRect(minX, minY, maxX, maxY, _paint);

				_paint.setColor(Color.RED);
				_paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(minX, minY, maxX, maxY, _paint);

				_paint.setStrokeWidth(strokeWidth);

				String text = ao.getName();

				_paint.setColor(_textColor);
				_paint.setStyle(Paint.Style.FILL);
				_paint.setTextSize(dpToPx(40));
			}
		}
		// The cache built in this pass is kept for later frames.
		if (this._pointCoordinates == null) {
			this._pointCoordinates = recalculatePointCache;
		}
	}

	/**
	 * Returns the list unchanged; vertex lists and _mapcomplex go through it before being read as
	 * MapItem lists.
	 */
	public List toMapItems(List baseObjects) {
		return baseObjects;
	}

	/**
	 * Draws each visible complex item by type: 1 polyline and 2 polygon as segments through their
	 * cached vertices (2 with fill style set), 3 text, 4 circle, 5 a chain of arcs. Vertex
	 * coordinates come from the flat cache, which this pass builds when it is missing.
	 */
	public void drawComplexObjects(Canvas canvas) {
		if (_mapcomplex == null) {
			return;
		}
		// An existing cache is read as it is; otherwise a new one is filled as items are visited
		// and stored at the end.
		boolean skipRecalculation = true;
		ArrayList<Coordinate> recalculatePointCache = null;
		int recalculateComplexVerticesBeginsAndCounts[] = null;
		if (this._complexVertices == null) {
			skipRecalculation = false;
			recalculatePointCache = new ArrayList<Coordinate>();
			recalculateComplexVerticesBeginsAndCounts = new int[this._mapcomplex.size() * 2];
		} else {
			recalculatePointCache = _complexVertices;
			recalculateComplexVerticesBeginsAndCounts = _complexVerticesBeginsAndCounts;
		}

		// Color and line type are tracked so the paint changes only when an item differs from the
		// one before it.
		int currentLineType = 0;
		int currentColor = Color.BLACK;
		_paint.setStyle(Paint.Style.FILL);
		_paint.setColor(Color.BLACK);
		for (int i = 0; i < _mapcomplex.size() && (System.currentTimeMillis() - _startDrawingTime) <= 600; i++) {
			ComplexMapItem co = (ComplexMapItem)_mapcomplex.get(i);
			if (co == null) continue;
			if (!co.isVisible()) continue;

			int newLineType = co.getLineType();
			int newColor = co.getColor();

			if (newColor != currentColor) {
				_paint.setColor(newColor);
				currentColor = newColor;
			}
			float lineWidth = co.getLineWidth();
			// Every item draws at 3 px; only a line width of 5 changes that, to 5 dp, in the
			// polyline branch.
			_paint.setStrokeWidth(3);

			if (newLineType != currentLineType) {
				// Line types: 0 solid, 1 dotted, 2 dashed, 3 dash-dot, any other value solid.
				switch (newLineType) {
					case 0:
						_paint.setPathEffect(null);
						break;
					case 1:
						_paint.setPathEffect(_dotPathEffect);
						break;
					case 2:
						_paint.setPathEffect(_dashPathEffect);
						break;
					case 3:
						_paint.setPathEffect(_dashDotPathEffect);
						break;
					default:
						_paint.setPathEffect(null);
				}
				currentLineType = newLineType;
			}

			if (this._complexVertices == null) {
				ArrayList vertextes = co.getVertices();
				// Records where this item's vertices start in the flat cache and how many there
				// are. Items with 3 and 2 vertices give begins/counts [0, 3, 3, 2].
				recalculateComplexVerticesBeginsAndCounts[i * 2 + 0] = recalculatePointCache.size();
				recalculateComplexVerticesBeginsAndCounts[i * 2 + 1] = vertextes.size();
				for (int i2 = 0; i2 < vertextes.size(); i2++) {
					PointMapItem mo = ((PointMapItem)vertextes.get(i2));
					Coordinate coordinate = mo.getCoordinateClone();
					// A vertex that fails conversion is stored as null so the indices of the
					// following vertices stay aligned with the counts.
					if (!_cws.toCWSGrid(coordinate)) {
						coordinate = null;
					}
					recalculatePointCache.add(coordinate);
				}
			}
			// Items past the end of the table, added after the cache was built, get count 0 and
			// are skipped by every type branch below.
			int beginIndex = i * 2 < recalculateComplexVerticesBeginsAndCounts.length ? recalculateComplexVerticesBeginsAndCounts[i * 2 + 0] : 0;
			int itemsCount = i * 2 < recalculateComplexVerticesBeginsAndCounts.length ? recalculateComplexVerticesBeginsAndCounts[i * 2 + 1] : 0;

			int mapItemType = co.getType();
			if (mapItemType == 1 || mapItemType == 2) // Polyline and polygone
			{
				if (recalculatePointCache == null || itemsCount <= 0) continue;
				_paint.setStyle(mapItemType == 2 ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
				if (co.getLineWidth() == 5) {
					this._paint.setStrokeWidth(this.dpToPx(5));
				}
				PointF prevPoint = null;
				// Consecutive valid vertices are joined; a null vertex is skipped, so its
				// neighbours join directly.
				for (int i2 = beginIndex; i2 < (beginIndex + itemsCount); i2++) {
					Coordinate c = recalculatePointCache.get(i2);
					if (c != null) {
						PointF xy = convertCoordinateToScreen(c);
						if (xy != null) {
							if (prevPoint == null) {
								prevPoint = new PointF(xy.x, xy.y);
							}
							canvas.drawLine(prevPoint.x, prevPoint.y, xy.x, xy.y, _paint);
							prevPoint.x = xy.x;
							prevPoint.y = xy.y;
						}
					}
				}
			}

			else if (mapItemType == 4) { // Circle
				// The radius is kept in the item's angle field in grid units. The screen radius is
				// measured by projecting the center and a point that many units east of it: radius
				// 5 at _scale 10 gives 50 px.
				if (itemsCount < 2) continue;
				Coordinate centerCoordinate = recalculatePointCache.get(beginIndex);
				double radius = co.getAngle();
				Coordinate pointPositionOfRadius = centerCoordinate.clone();
				if (pointPositionOfRadius == null) continue;
				pointPositionOfRadius.setE(pointPositionOfRadius.e() + radius);

				PointF centerCoordinateXY = convertCoordinateToScreen(centerCoordinate);
				float centerX = centerCoordinateXY.x;
				float centerY = centerCoordinateXY.y;
				PointF pointPositionOfRadiusXY = convertCoordinateToScreen(pointPositionOfRadius);
				float pointPositionOfRadiusX = pointPositionOfRadiusXY.x;
				float pointPositionOfRadiusY = pointPositionOfRadiusXY.y;
				float radiusCoordinate = (float) Math.sqrt((centerX - pointPositionOfRadiusX) * (centerX - pointPositionOfRadiusX) + (centerY - pointPositionOfRadiusY) * (centerY - pointPositionOfRadiusY));
				_paint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(centerX, centerY, radiusCoordinate, _paint);
			}
			else if (mapItemType == 3) { // Text
				// Text anchors at the item's first vertex. The cached coordinate is converted to
				// WGS84 and back in place, and a copy is shifted by the line width through setN
				// before both are converted to the grid.
				if (itemsCount <= 0) continue;
				Coordinate coordinate = recalculatePointCache.get(beginIndex);
				if (coordinate == null) continue;
				_cws.toWGS84(coordinate);
				Coordinate coordTop = coordinate.clone();
				double height = co.getLineWidth();
				coordTop.setN(coordTop.n() + height);
				if (!_cws.toCWSGrid(coordinate)) continue;
				if (!_cws.toCWSGrid(coordTop)) continue;

				PointF coordinateXY = convertCoordinateToScreen(coordinate);
				float centerX = coordinateXY.x;
				float centerY = coordinateXY.y;
				float pointPositionOfUpperLevel = convertCoordinateToScreen(coordTop).y;
				double hscreen = Math.abs(pointPositionOfUpperLevel - centerY);

				float initialTextSize = _paint.getTextSize();
				_paint.setStyle(Paint.Style.FILL_AND_STROKE);
				// Text size is line width times _scale times 100 pixels; width 0.02 at _scale 10
				// gives 20 px.
				_paint.setTextSize((float) (co.getLineWidth() * _scale * 100));

				String text = co.getName();
				_paint.getTextBounds(text, 0, text.length(), _rcTextBounds);

				// A nonzero angle is taken in radians and the canvas is turned by its negative in
				// degrees about the anchor; an angle of PI/2 turns it by -90, counter-clockwise on
				// screen.
				if (Math.abs(co.getAngle()) < 0.001) {
					canvas.drawText(text, centerX, centerY, _paint);
				}
				else {
					canvas.save();
					canvas.rotate((float)(-1 * (co.getAngle() * 180 / Math.PI)), centerX, centerY);
					canvas.drawText(text, centerX - _rcBounds.width() / 2, centerY - _rcBounds.height(), _paint);
					canvas.restore();
				}
				_paint.setTextSize(initialTextSize);
			}
			else if (mapItemType == 5) { // Arc
				// Arc items store chained triples that share their end vertices: 0,1,2 form the
				// first arc, 2,3,4 the next. n vertices make floor((n-1)/2) arcs, so 5 vertices
				// give 2 and 2 vertices give none.
				if (itemsCount <= 0) continue;
				int tripletsCount = (int)Math.floor((itemsCount - 1) / 2);
				Path arcPath = new Path();
				for (int step = 0; step < tripletsCount; step++) {
					int shift = step * 2;

					Coordinate p0 = recalculatePointCache.get(beginIndex + shift + 0);
					Coordinate p1 = recalculatePointCache.get(beginIndex + shift + 1);
					Coordinate p2 = recalculatePointCache.get(beginIndex + shift + 2);

					PointF xy0 = convertCoordinateToScreen(p0);
					float x0 = xy0.x;
					float y0 = xy0.y;

					PointF xy1 = convertCoordinateToScreen(p1);
					float x1 = xy1.x;
					float y1 = xy1.y;

					PointF xy2 = convertCoordinateToScreen(p2);
					float x2 = xy2.x;
					float y2 = xy2.y;

					arcPath.moveTo(x0, y0);

					double bulge = CoGoMath.countArcBulge(new double[]{x0, y0}, new double[]{x2, y2}, new double[]{x1, y1});
					double[] center = CoGoMath.countArcCenter(new double[]{x0, y0}, new double[]{x2, y2}, bulge);
					double radians = CoGoMath.countArcAngle(bulge);
					// The start angle is the direction from the computed center to the first
					// vertex. arcTo takes degrees, the sweep is the negated arc angle, and
					// forceMoveTo true starts each arc as its own contour.
					double startAngle = Math.atan2(y0 - center[1], x0 - center[0]);
					double[] rv = new double[]{x0 - center[0], y0 - center[1]};
					double radius = Math.sqrt(rv[0] * rv[0] + rv[1] * rv[1]);
					double[] cw = center;
					arcPath.arcTo((float) (cw[0] -  radius), (float) (cw[1] -  radius), (float) (cw[0] + radius), (float) (cw[1] + radius),
							(float)(startAngle * 180 / Math.PI), -1 * (float)(radians * 180 / Math.PI), true);
				}
				_paint.setStyle(Paint.Style.STROKE);
				canvas.drawPath(arcPath, _paint);
			}
		}

		// Stores the cache only when it was built in this call.
		if (!skipRecalculation) {
			_complexVertices = recalculatePointCache;
			_complexVerticesBeginsAndCounts = recalculateComplexVerticesBeginsAndCounts;
		}
	}

	/**
	 * Outlines the selected items in 3 px gray. Unlike drawComplexObjects, it converts vertices
	 * from the items on every frame without the cache, draws a circle through its second vertex
	 * rather than the stored radius, and draws every other type as one chain through its vertices.
	 */
	public void drawSelectedComplexObjects(Canvas canvas) {
		if (_selectedObjects == null) {
			return;
		}
		_paint.setStrokeWidth(3);
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setColor(Color.GRAY);
		for (int i = 0; i < _selectedObjects.size() && (System.currentTimeMillis() - _startDrawingTime) <= 600; i++) {
			ComplexMapItem co = (ComplexMapItem)_selectedObjects.get(i);

			ArrayList vertextes = co.getVertices();
			// Arcs use the same triple chaining as drawComplexObjects.
			if (co.getType() == 5) { // Arc
				if (vertextes.size() <= 0) continue;
				int tripletsCount = (int)Math.floor((vertextes.size() - 1) / 2);
				Path arcPath = new Path();
				for (int step = 0; step < tripletsCount; step++) {
					int shift = step * 2;

					Coordinate p0 = ((PointMapItem)vertextes.get(shift + 0)).getCoordinateClone();
					Coordinate p1 = ((PointMapItem)vertextes.get(shift + 1)).getCoordinateClone();
					Coordinate p2 = ((PointMapItem)vertextes.get(shift + 2)).getCoordinateClone();
					_cws.toCWSGrid(p0);
					_cws.toCWSGrid(p1);
					_cws.toCWSGrid(p2);


					PointF xy0 = convertCoordinateToScreen(p0);
					float x0 = xy0.x;
					float y0 = xy0.y;

					PointF xy1 = convertCoordinateToScreen(p1);
					float x1 = xy1.x;
					float y1 = xy1.y;

					PointF xy2 = convertCoordinateToScreen(p2);
					float x2 = xy2.x;
					float y2 = xy2.y;

					arcPath.moveTo(x0, y0);

					double bulge = CoGoMath.countArcBulge(new double[]{x0, y0}, new double[]{x2, y2}, new double[]{x1, y1});
					double[] center = CoGoMath.countArcCenter(new double[]{x0, y0}, new double[]{x2, y2}, bulge);
					double radians = CoGoMath.countArcAngle(bulge);
					double startAngle = Math.atan2(y0 - center[1], x0 - center[0]);
					double[] rv = new double[]{x0 - center[0], y0 - center[1]};
					double radius = Math.sqrt(rv[0] * rv[0] + rv[1] * rv[1]);
					double[] cw = center;
					arcPath.arcTo((float) (cw[0] -  radius), (float) (cw[1] -  radius), (float) (cw[0] + radius), (float) (cw[1] + radius),
							(float)(startAngle * 180 / Math.PI), -1 * (float)(radians * 180 / Math.PI), true);
				}
				_paint.setStyle(Paint.Style.STROKE);
				canvas.drawPath(arcPath, _paint);
			}
			else if (co.getType() == 4 && vertextes.size() >= 2) { // Circle
				// The second vertex sets the radius here; a circle with fewer than two vertices
				// falls to the chain branch below.
				Coordinate centerCoordinate = ((PointMapItem)vertextes.get(0)).getCoordinateClone();
				Coordinate pointPositionOfRadius = ((PointMapItem)vertextes.get(1)).getCoordinateClone();
				if (!_cws.toCWSGrid(centerCoordinate) || !_cws.toCWSGrid(pointPositionOfRadius)) continue;

				PointF centerCoordinateXY = convertCoordinateToScreen(centerCoordinate);
				float centerX = centerCoordinateXY.x;
				float centerY = centerCoordinateXY.y;
				PointF pointPositionOfRadiusXY = convertCoordinateToScreen(pointPositionOfRadius);
				float pointPositionOfRadiusX = pointPositionOfRadiusXY.x;
				float pointPositionOfRadiusY = pointPositionOfRadiusXY.y;
				float radiusCoordinate = (float) Math.sqrt((centerX - pointPositionOfRadiusX) * (centerX - pointPositionOfRadiusX) + (centerY - pointPositionOfRadiusY) * (centerY - pointPositionOfRadiusY));
				_paint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(centerX, centerY, radiusCoordinate, _paint);
			}
			else if (vertextes != null && vertextes.size() > 0) {
				// Polylines, polygons and text items are all drawn as a chain through their
				// vertices.
				_paint.setStyle(Paint.Style.STROKE);
				PointF prevPoint = null;
				for (int i2 = 0; i2 < vertextes.size(); i2++) {
					PointMapItem po = (PointMapItem)vertextes.get(i2);
					Coordinate c = po.getCoordinateClone();
					if (_cws.toCWSGrid(c)) {
						PointF xy = convertCoordinateToScreen(c);
						if (xy != null) {
							if (prevPoint == null) {
								prevPoint = new PointF(xy.x, xy.y);
							}
							canvas.drawLine(prevPoint.x, prevPoint.y, xy.x, xy.y, _paint);
							prevPoint.x = xy.x;
							prevPoint.y = xy.y;
						}
					}
				}
			}
		}
	}

	/**
	 * Outlines the surface triangle chosen by setCurrentSurfaceTriangle in cyan at 3 px and
	 * restores the earlier stroke width. An index at or past the triangle count draws nothing.
	 */
	public void drawCurrenTriangle(Canvas canvas) {

		if (_triangles == null) return;
		if (_target_curent_triangle >= _triangles.getNumberOfTriangles()) return;
		float strokeWidth = _paint.getStrokeWidth();
		_paint.setStrokeWidth(3);
		_paint.setColor(Color.CYAN);
		_paint.setStyle(Paint.Style.STROKE);
		Coordinate c1 = this.newCWSCoordinate();
		Coordinate c2 = this.newCWSCoordinate();
		Coordinate c3 = this.newCWSCoordinate();
		// Nine doubles per triangle, written straight into holders made by newCWSCoordinate and
		// then passed through toCWSGrid.
		double[] cs = _triangles.getCoordinatesForTriangle(_target_curent_triangle);
		if (cs != null && cs.length >= 9) {
			c1.c[0] = cs[0];
			c1.c[1] = cs[1];
			c1.c[2] = cs[2];
			c2.c[0] = cs[3];
			c2.c[1] = cs[4];
			c2.c[2] = cs[5];
			c3.c[0] = cs[6];
			c3.c[1] = cs[7];
			c3.c[2] = cs[8];
			_cws.toCWSGrid(c1);
			_cws.toCWSGrid(c2);
			_cws.toCWSGrid(c3);
			PointF p1 = convertCoordinateToScreen(c1);
			PointF p2 = convertCoordinateToScreen(c2);
			PointF p3 = convertCoordinateToScreen(c3);

			canvas.drawLine(p1.x, p1.y, p2.x, p2.y, _paint);
			canvas.drawLine(p2.x, p2.y, p3.x, p3.y, _paint);
			canvas.drawLine(p3.x, p3.y, p1.x, p1.y, _paint);
		}
		_paint.setStrokeWidth(strokeWidth);
	}
	/**
	 * Draws every mesh triangle in light gray at 1 px. The first call that finds triangles
	 * converts all vertices into a new array stored as _triangleCoordinates; later calls read that
	 * array instead of the mesh.
	 */
	public void drawTriangles(Canvas canvas) {

		if (_triangles == null) return;
		float strokeWidth = _paint.getStrokeWidth();
		_paint.setStrokeWidth(1);
		_paint.setColor(Color.LTGRAY);
		_paint.setStyle(Paint.Style.STROKE);
		Coordinate c1 = this.newCWSCoordinate();
		Coordinate c2 = this.newCWSCoordinate();
		Coordinate c3 = this.newCWSCoordinate();

		int nTrianges = _triangles.getNumberOfTriangles();
		double[] triangleCoordinates = null;
		if (_triangleCoordinates == null && nTrianges > 0) {
			triangleCoordinates = new double[nTrianges * 9]; // x1, y1, z1 ... x2, y2, z2 ... x3, y3, z3 ...

		}
		else triangleCoordinates = _triangleCoordinates;
		for (int i = 0; i < nTrianges; i++) {
			double[] cs = null;
			// No cache yet: each triangle is read from the mesh, converted and written at offset i
			// * 9.
			if (this._triangleCoordinates == null) {
				cs = _triangles.getCoordinatesForTriangle(i);
				if (cs != null && cs.length >= 9) {
					c1.c[0] = cs[0];
					c1.c[1] = cs[1];
					c1.c[2] = cs[2];
					_cws.toCWSGrid(c1);
					c2.c[0] = cs[3];
					c2.c[1] = cs[4];
					c2.c[2] = cs[5];
					_cws.toCWSGrid(c2);
					c3.c[0] = cs[6];
					c3.c[1] = cs[7];
					c3.c[2] = cs[8];
					_cws.toCWSGrid(c3);
					int offset = i * 9;
					triangleCoordinates[offset + 0] = c1.c[0];
					triangleCoordinates[offset + 1] = c1.c[1];
					triangleCoordinates[offset + 2] = c1.c[2];
					triangleCoordinates[offset + 3] = c2.c[0];
					triangleCoordinates[offset + 4] = c2.c[1];
					triangleCoordinates[offset + 5] = c2.c[2];
					triangleCoordinates[offset + 6] = c3.c[0];
					triangleCoordinates[offset + 7] = c3.c[1];
					triangleCoordinates[offset + 8] = c3.c[2];
				}
			}
			else {
				// Cached: the converted vertices are read back from offset i * 9.
				cs = this._triangleCoordinates;
				int offset = i * 9;
				c1.c[0] = cs[offset + 0];
				c1.c[1] = cs[offset + 1];
				c1.c[2] = cs[offset + 2];
				c2.c[0] = cs[offset + 3];
				c2.c[1] = cs[offset + 4];
				c2.c[2] = cs[offset + 5];
				c3.c[0] = cs[offset + 6];
				c3.c[1] = cs[offset + 7];
				c3.c[2] = cs[offset + 8];
			}
			PointF p1 = convertCoordinateToScreen(c1);
			PointF p2 = convertCoordinateToScreen(c2);
			PointF p3 = convertCoordinateToScreen(c3);

			canvas.drawLine(p1.x, p1.y, p2.x, p2.y, _paint);
			canvas.drawLine(p2.x, p2.y, p3.x, p3.y, _paint);
			canvas.drawLine(p3.x, p3.y, p1.x, p1.y, _paint);
		}
		if (_triangleCoordinates == null && triangleCoordinates != null)
			_triangleCoordinates = triangleCoordinates;

		_paint.setStrokeWidth(strokeWidth);
	}

	public void drawPointStakeout(Canvas canvas) {
		drawTargetAndTargetLine(canvas);
	}

	/**
	 * Draws the target arrow, then the staked line or arc in magenta with 14 px discs on its
	 * defining points; for both arc methods the full circle through those points is drawn.
	 */
	public void drawLineStakeout(Canvas canvas) {
		drawTargetAndTargetLine(canvas);
		// Both line methods draw the same segment between the two endpoints.
		if (_stakeoutLineMethod == 2 || _stakeoutLineMethod == 1) {
			// Each endpoint is converted in place on every frame; a missing or unconvertible
			// endpoint skips the line entirely.
			if (_target_line_c1 == null || !_cws.toCWSGrid(_target_line_c1)) return;
			if (_target_line_c2 == null || !_cws.toCWSGrid(_target_line_c2)) return;
			PointF p1 = convertCoordinateToScreen(_target_line_c1);
			float x1 = p1.x;
			float y1 = p1.y;
			PointF p2 = convertCoordinateToScreen(_target_line_c2);
			float x2 = p2.x;
			float y2 = p2.y;

			// Draw the line
			float initialStrikeWidth = _paint.getStrokeWidth();
			_paint.setStrokeWidth(5);
			_paint.setColor(Color.MAGENTA);
			_paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawCircle(x1, y1, 14, _paint);
			canvas.drawCircle(x2, y2, 14, _paint);
			canvas.drawLine(x1, y1, x2, y2, _paint);
			_paint.setColor(_textColor);
			_paint.setStrokeWidth(initialStrikeWidth);
		}
		else if (_stakeoutLineMethod == 3 || _stakeoutLineMethod == 4) { // Arc: Center + pivot
			// Method 4 needs both the center and the pivot; the circle's radius is their screen
			// distance.
			if (_target_arc2_pc == null || _target_arc2_pt == null) return;
			if (!_cws.toCWSGrid(_target_arc2_pc)) return;
			if (!_cws.toCWSGrid(_target_arc2_pt)) return;

			PointF pc = convertCoordinateToScreen(_target_arc2_pc);
			float xc = pc.x;
			float yc = pc.y;
			PointF pt = convertCoordinateToScreen(_target_arc2_pt);
			float xt = pt.x;
			float yt = pt.y;
			float radius = (float)Math.sqrt(((xc - xt) * (xc - xt) + (yc - yt) * (yc - yt)));

			float initialStrikeWidth = _paint.getStrokeWidth();
			_paint.setStrokeWidth(5);
			_paint.setColor(Color.MAGENTA);
			_paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(xc, yc, radius, _paint);
			_paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawCircle(xc, yc, 14, _paint);
			canvas.drawCircle(xt, yt, 14, _paint);
			_paint.setColor(_textColor);
			_paint.setStrokeWidth(initialStrikeWidth);
		}
		else if (_stakeoutLineMethod == 5) { // Arc 3 points
			// Method 5 needs all three points to convert before a circle is fitted.
			if (_target_arc3_p1 == null || !_cws.toCWSGrid(_target_arc3_p1)) return;
			if (_target_arc3_p2 == null || !_cws.toCWSGrid(_target_arc3_p2)) return;
			if (_target_arc3_p3 == null || !_cws.toCWSGrid(_target_arc3_p3)) return;

			PointF p1 = convertCoordinateToScreen(_target_arc3_p1);
			float x1 = p1.x;
			float y1 = p1.y;
			PointF p2 = convertCoordinateToScreen(_target_arc3_p2);
			float x2 = p2.x;
			float y2 = p2.y;
			PointF p3 = convertCoordinateToScreen(_target_arc3_p3);
			float x3 = p3.x;
			float y3 = p3.y;
			// No circle is drawn when the points give no fit.
			ArcInfo ai = fitCircleToPoints(x1, y1, x2, y2, x3, y3);
			if (ai == null) return;

			float initialStrikeWidth = _paint.getStrokeWidth();
			_paint.setStrokeWidth(5);
			_paint.setColor(Color.MAGENTA);
			_paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(ai.x, ai.y, ai.radius, _paint);
			_paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawCircle(x1, y1, 14, _paint);
			canvas.drawCircle(x2, y2, 14, _paint);
			canvas.drawCircle(x3, y3, 14, _paint);
			_paint.setColor(_textColor);
			_paint.setStrokeWidth(initialStrikeWidth);
		}
	}

	/**
	 * Chooses the TS variant once any TS position has been stored, even while the TS marker is
	 * hidden; _currentPositionTS is never set back to null in this class.
	 */
	public void drawTargetAndTargetLine(Canvas canvas) {
		if (_currentPositionTS == null) {
			drawTargetAndTargetLineGPS(canvas);
		}
		else {
			drawTargetAndTargetLineTS(canvas);
		}
	}

	/**
	 * Draws the target as a 14 px red disc and, when a device position is known, a 5 px red line
	 * from target to device with an arrowhead whose tip is at the target.
	 */
	public void drawTargetAndTargetLineGPS(Canvas canvas) {

		if (_target == null || !_cws.toCWSGrid(_target)) return;
		PointF pTarget = convertCoordinateToScreen(_target);
		float xTarget = pTarget.x;
		float yTarget = pTarget.y;

		_paint.setColor(Color.RED);
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawCircle(xTarget, yTarget, 14, _paint);

		// Without a usable device position only the target disc is drawn.
		if (_currentPosition == null || !_cws.toCWSGrid(_currentPosition)) return;
		PointF pCurrent = convertCoordinateToScreen(_currentPosition);

		float xCurrent = pCurrent.x;
		float yCurrent = pCurrent.y;

		_paint.setColor(Color.RED);

		float dx = xCurrent - xTarget;
		float dy = yCurrent - yTarget;

		float length = (float) Math.sqrt(dx * dx + dy * dy);

		float arrowLineLength = dpToPx(30);
		float arrowWidth = dpToPx(10);

		float lineWidth = _paint.getStrokeWidth();
		_paint.setStrokeWidth(5);

		canvas.drawLine(xTarget, yTarget, xCurrent, yCurrent, _paint);

		// Arrow head at the target: two strokes rotated by +20 and -20 degrees
		canvas.save();
		// The canvas is turned +20 degrees, then -40, about the target, so the two strokes sit at
		// +20 and -20 degrees from the line. Each runs 30 dp along the unit vector (dx/length,
		// dy/length) toward the device position.
		canvas.rotate(20, xTarget, yTarget);
		canvas.drawLine(xTarget, yTarget, xTarget + arrowLineLength * dx / length, yTarget + arrowLineLength * dy / length, _paint);
		canvas.rotate(-40, xTarget, yTarget);
		canvas.drawLine(xTarget, yTarget, xTarget + arrowLineLength * dx / length, yTarget + arrowLineLength * dy / length, _paint);

		canvas.restore();
		_paint.setStrokeWidth(lineWidth);
	}

	/**
	 * Same arrow as the GPS variant, drawn in red toward the TS position and, when a station is
	 * set, a second one in dark red toward the station.
	 */
	public void drawTargetAndTargetLineTS(Canvas canvas) {

		if (_target == null || !_cws.toCWSGrid(_target)) return;
		PointF pTarget = convertCoordinateToScreen(_target);
		float xTarget = pTarget.x;
		float yTarget = pTarget.y;

		// Draw the point symbol
		_paint.setColor(Color.RED);
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawCircle(xTarget, yTarget, 14, _paint);

		// Arrow from the target toward the TS position.
		if (_currentPositionTS != null  && _cws.toCWSGrid(_currentPositionTS)) {
			PointF pCurrent1 = convertCoordinateToScreen(_currentPositionTS);

			float xCurrent = pCurrent1.x;
			float yCurrent = pCurrent1.y;

			_paint.setColor(Color.RED);

			float dx = xCurrent - xTarget;
			float dy = yCurrent - yTarget;

			float length = (float) Math.sqrt(dx * dx + dy * dy);

			float arrowLineLength = dpToPx(30);
			float arrowWidth = dpToPx(10);

			float lineWidth = _paint.getStrokeWidth();
			_paint.setStrokeWidth(5);

			canvas.drawLine(xTarget, yTarget, xCurrent, yCurrent, _paint);

			canvas.save();
			canvas.rotate(20, xTarget, yTarget);
			canvas.drawLine(xTarget, yTarget, xTarget + arrowLineLength * dx / length, yTarget + arrowLineLength * dy / length, _paint);
			canvas.rotate(-40, xTarget, yTarget);
			canvas.drawLine(xTarget, yTarget, xTarget + arrowLineLength * dx / length, yTarget + arrowLineLength * dy / length, _paint);

			canvas.restore();
			_paint.setStrokeWidth(lineWidth);
		}
		// Arrow from the target toward the station position.
		if (_stationPositionTS != null  && _cws.toCWSGrid(_stationPositionTS)) {
			PointF pCurrent1 = convertCoordinateToScreen(_stationPositionTS);

			float xCurrent = pCurrent1.x;
			float yCurrent = pCurrent1.y;

			_paint.setColor(Color.rgb(80, 0, 0));

			float dx = xCurrent - xTarget;
			float dy = yCurrent - yTarget;

			float length = (float) Math.sqrt(dx * dx + dy * dy);

			float arrowLineLength = dpToPx(30);
			float arrowWidth = dpToPx(10);

			float lineWidth = _paint.getStrokeWidth();
			_paint.setStrokeWidth(5);

			canvas.drawLine(xTarget, yTarget, xCurrent, yCurrent, _paint);

			canvas.save();
			canvas.rotate(20, xTarget, yTarget);
			canvas.drawLine(xTarget, yTarget, xTarget + arrowLineLength * dx / length, yTarget + arrowLineLength * dy / length, _paint);
			canvas.rotate(-40, xTarget, yTarget);
			canvas.drawLine(xTarget, yTarget, xTarget + arrowLineLength * dx / length, yTarget + arrowLineLength * dy / length, _paint);

			canvas.restore();
			_paint.setStrokeWidth(lineWidth);
		}

	}

	public void drawSurfaceStakeout(Canvas canvas) {
		drawTriangles(canvas);
		drawCurrenTriangle(canvas);
	}

	/**
	 * Dispatches on _stakeoutType; values other than 0, 1 and 2 draw nothing.
	 */
	public void drawStakeout(Canvas canvas) {
		if (_stakeoutType == 0) {
			drawPointStakeout(canvas);
		} else if (_stakeoutType == 1) {
			drawLineStakeout(canvas);
		} else if (_stakeoutType == 2) {
			drawSurfaceStakeout(canvas);
		}
	}

	/**
	 * Finds the circle through three screen points as the crossing of the perpendicular bisectors
	 * of chords 1-2 and 2-3. Returns null when either chord is within 0.1 px of horizontal or the
	 * two bisector slopes are equal, as for collinear points.
	 */
	public ArcInfo fitCircleToPoints(float x1, float y1, float x2, float y2, float x3, float y3) {
		ArcInfo result;
		float x, y, r;
		result = null;
		float slope1 = 0;
		float slope2 = 0;
		// A near-horizontal chord has a vertical bisector whose slope cannot be formed, so the fit
		// gives up.
		if (Math.abs(y1 - y2) < .1) {
			return null;
		}
		if (Math.abs(y2 - y3) < .1) {
			return null;
		}
		// Bisector slope is -(dx/dy) of the chord. For (0,0), (1,1), (2,0): slope1 = -1, slope2 =
		// 1.
		slope1 = -(x1 - x2) / (y1 - y2);
		slope2 = -(x2 - x3) / (y2 - y3);
		if (slope1 == slope2) {
			return null;
		}
		if (y1 == y2) {
			x = (x1 + x2) / 2;
			y = slope2 * x + ((y2 + y3) / 2 - slope2 * (x2 + x3) / 2);
		}

		else if (y2 == y3) {
			x = (x2 + x3) / 2;
			y = slope1 * x + ((y1 + y2) / 2 - slope1 * (x2 + x1) / 2);
		}
		else {
			// Intercepts of the two bisectors through the chord midpoints; in the example b1 = 1
			// and b2 = -1, so x = 2 / 2 = 1 and y = -1 + 1 = 0, the center (1, 0).
			float b1 = ((y1 + y2) / 2 - slope1 * (x2 + x1) / 2);
			float b2 = ((y2 + y3) / 2 - slope2 * (x2 + x3) / 2);
			x = (b1 - b2) / (slope2 - slope1);
			y = slope1 * x + b1;
		}
		result = new ArcInfo();
		result.x = x;
		result.y = y;
		// Radius is the distance from the center to the first point, 1 in the example. CCW is the
		// sign of the cross product of (p3 - p1) and (p2 - p1): 2*1 - 0*1 = 2, so true. Screen y
		// grows downward, which mirrors the turn compared with a y-up plane.
		float dx = x - x1;
		float dy = y - y1;
		r = (float) Math.sqrt(dx * dx + dy * dy);
		result.radius = r;

		// Determine rotation
		result.CCW = (x3 - x1) * (y2 - y1) - (y3 - y1) * (x2 - x1) >= 0;

		return (result);
	}

	/**
	 * Makes a zeroed coordinate tagged with the working system's id, swapping in
	 * ConvertAndFormat.CWSGRIDCSID() when that id is WGS84, so these holders never carry the WGS84
	 * id.
	 */
	public Coordinate newCWSCoordinate() {
		CSGUID csId = _cws.getCWS().csid;
		if (csId.equals(CSGUID.WGS84GUID())) csId = ConvertAndFormat.CWSGRIDCSID();
		return new Coordinate(csId, 0.0, 0.0, 0.0);
	}

	/**
	 * Without a heading the plain marker is centered on the device position. With one, the
	 * directional marker turns by the heading about its own center in north-up and stays upright
	 * in course-up, where the map itself turns.
	 */
	public void drawCurrentPosition(Canvas canvas) {
		if (_currentPosition == null) return;
		PointF c = convertCoordinateToScreen(_currentPosition);
		float x = c.x;
		float y = c.y;

		if (Double.isNaN(_currentDirection)) {
			// Draw circle of location
			float bmpSizeX = _bmpCurrentPosition.getWidth();
			float bmpSizeY = _bmpCurrentPosition.getHeight();
			canvas.drawBitmap(_bmpCurrentPosition, x - bmpSizeX / 2, y - bmpSizeY / 2, _paint);
		} else {
			float bmpSizeX = _bmpCurrentPositionWithDirection.getWidth();
			float bmpSizeY = _bmpCurrentPositionWithDirection.getHeight();
			Matrix m = new Matrix();

			if (_courseUp != NorthType.COURSE_UP) {
				m.setRotate((float) _currentDirection);
			}
			// Matrix order: preTranslate moves the bitmap center to the origin, the rotation set
			// above applies there, and postTranslate moves the result to the screen point.
			m.preTranslate(-bmpSizeX / 2, -bmpSizeY / 2);
			m.postTranslate(x, y);
			canvas.drawBitmap(_bmpCurrentPositionWithDirection, m, _paint);
		}
	}

	public boolean _isShowCurrentPositionTS = false;
	public Coordinate _currentPositionTS = null;
	public Coordinate _stationPositionTS = null;
	public double _currentDirectionTS = Double.NaN;
	public float courseDegTS = 0;
	public ArrayList _directionValuesTS = new ArrayList();

	/**
	 * Same marker logic as drawCurrentPosition for the TS position, plus the station bitmap and a
	 * dark gray dashed line from the TS marker to the station.
	 */
	public void drawCurrentPositionTS(Canvas canvas) {
		if (_currentPositionTS == null) return;
		PointF c = convertCoordinateToScreen(_currentPositionTS);
		float x = c.x;
		float y = c.y;

		if (Double.isNaN(_currentDirectionTS)) {
			// Draw circle of location
			float bmpSizeX = _bmpCurrentPosition.getWidth();
			float bmpSizeY = _bmpCurrentPosition.getHeight();
			canvas.drawBitmap(_bmpCurrentPosition, x - bmpSizeX / 2, y - bmpSizeY / 2, _paint);
		} else {
			float bmpSizeX = _bmpCurrentPositionWithDirection.getWidth();
			float bmpSizeY = _bmpCurrentPositionWithDirection.getHeight();
			Matrix m = new Matrix();

			if (_courseUp != NorthType.COURSE_UP) {
				m.setRotate((float) _currentDirectionTS);
			}
			m.preTranslate(-bmpSizeX / 2, -bmpSizeY / 2);
			m.postTranslate(x, y);
			canvas.drawBitmap(_bmpCurrentPositionWithDirection, m, _paint);
		}
		if (_stationPositionTS != null)
		{
			// Station symbol and a dashed line from the station to the current position
			float bmpSizeX = _bmpTSStation.getWidth();
			float bmpSizeY = _bmpTSStation.getHeight();
			PointF sc = convertCoordinateToScreen(_stationPositionTS);
			float sx = sc.x;
			float sy = sc.y;
			canvas.drawBitmap(_bmpTSStation, sx - bmpSizeX / 2, sy - bmpSizeY / 2, _paint);

			_paint.setColor(Color.DKGRAY);
			Path p = new Path();
			p.moveTo(x, y);
			p.lineTo(sx, sy);
			_paint.setStyle(Paint.Style.STROKE);
			// The dash effect is made on first use; it is cleared from the shared paint right
			// after the line so later layers draw solid.
			if (_dashPathEffectTS == null)
				_dashPathEffectTS = new DashPathEffect(new float[]{5, 5, 5, 5}, 0);
			_paint.setPathEffect(_dashPathEffectTS);
			canvas.drawPath(p, _paint);
			_paint.setPathEffect(null);
		}
	}
	public PathEffect _dashPathEffectTS;

	/**
	 * Draws grid lines at a round spacing chosen from the visible extent. The larger of the north
	 * and east extents is split into five, and the fractional part of its base-10 logarithm picks
	 * 5 (above 0.7), 2 (above 0.3) or 1 times a power of ten. A view 1000 units wide gives 200,
	 * log 2.301, fraction 0.301, so a spacing of 2 * 100 = 200.
	 */
	public void drawGrid(Canvas canvas) {
		if (_rcBounds != null) {
			_paint.setStyle(Paint.Style.STROKE);
			_paint.setStrokeWidth(1);
			_paint.setColor(ThemeUtils.isBlackTheme() ? Color.DKGRAY : Color.LTGRAY);

			Coordinate cl_tl = convertScreenToCoordinate(_rcBounds.left, _rcBounds.top);
			Coordinate cl_br = convertScreenToCoordinate(_rcBounds.right, _rcBounds.bottom);
			if (cl_br == null || cl_tl == null) return;
			double de = Math.abs((cl_br.e() - cl_tl.e()) / 5);
			double dn = Math.abs((cl_br.n() - cl_tl.n()) / 5);
			double d = dn > de ? dn : de;
			d = Math.abs(d);
			// When a fifth of the extent exceeds 1e8 units no grid is drawn.
			if (d > 100000000) return;
			double lg = Math.log10(d);
			double tenInt = Math.floor(lg);
			double fractional = lg - tenInt;
			int mult;
			if (fractional >  0.7)
				mult = 5;
			else if (fractional >  0.3)
				mult = 2;
			else mult = 1;

			d = Math.pow(10, tenInt);

			d = d * mult;

			double n_min, n_max;
			n_min = cl_br.n() < cl_tl.n() ? cl_br.n() : cl_tl.n();
			double e_min = (cl_br.e() < cl_tl.e() ? cl_br.e() : cl_tl.e());
			n_max = cl_br.n() > cl_tl.n() ? cl_br.n() : cl_tl.n();
			double e_max = (cl_br.e() > cl_tl.e() ? cl_br.e() : cl_tl.e());

			double dn1 = Math.log10(Math.abs(dn));
			double dn2 = Math.floor(dn1);
			double dn3 = Math.pow(10, dn2);
			// Line positions start at the minimum rounded to a power of ten of that axis's fifth:
			// n_min 1234.5 with a north fifth of 150 rounds to the nearest 100, giving 1200.
			Double nn = roundTo(n_min, dn3);
			double de1 = Math.log10(Math.abs(de));
			double de2 = Math.floor(de1);
			double de3 = Math.pow(10, de2);
			Double ee = roundTo(e_min, de3);

			// Each north line keeps the east values of the top-left and bottom-right corners and
			// only changes N, so it spans the view from side to side.
			Coordinate c1 = cl_tl.clone();
			Coordinate c2 = cl_br.clone();

			int iStop1 = 0;
			while (nn < n_max) {
				c1.setN(nn);
				c2.setN(nn);
				PointF xy1 = convertCoordinateToScreen(c1);
				float x1 = xy1.x;
				float y1 = xy1.y;

				PointF xy2 = convertCoordinateToScreen(c2);
				float x2 = xy2.x;
				float y2 = xy2.y;
				canvas.drawLine(x1, y1, x2, y2, _paint);
				// Caps each direction at about a hundred lines, and the frame budget can stop the
				// grid earlier.
				if ((iStop1++) > 100) break;
				if ((System.currentTimeMillis() - _startDrawingTime) > 600) return;
				nn += d;
			}

			c1 = cl_tl.clone();
			c2 = cl_br.clone();

			_paint.setStrokeWidth(1);
			int iStop2 = 0;
			while (ee < e_max) {
				c1.setE(ee);
				c2.setE(ee);
				PointF xy3 = convertCoordinateToScreen(c1);
				float x1 = xy3.x;
				float y1 = xy3.y;

				PointF xy4 = convertCoordinateToScreen(c2);
				float x2 = xy4.x;
				float y2 = xy4.y;
				canvas.drawLine(x1, y1, x2, y2, _paint);
				if ((iStop2++) > 100) break;
				if ((System.currentTimeMillis() - _startDrawingTime) > 600) return;
				ee += d;
			}
		}
	}

	/**
	 * Draws a symbol in code for known point drawable ids, with dn = 5 dp as base size: circles
	 * for the survey, design, trajectory and ts kinds, upward triangles for the catalog, rtkbase
	 * and localization kinds. Returns the half-size to use as label offset, or -1 when the id has
	 * no built-in symbol.
	 */
	public float drawImageId(Canvas canvas, int imageDrawableId, PointF xy) {
		float dn = dpToPx(5);
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		if (imageDrawableId == R.drawable.point_survey) {
			_paint.setColor(Color.rgb(24, 209, 24));
			canvas.drawCircle(xy.x, xy.y, dn, _paint);
			return (dn);
		}
		else if (imageDrawableId == R.drawable.point_survey_selected)
		{
			// Selected variants draw a yellow disc 1.5 times larger under the normal circle and
			// return the larger size, pushing labels further out.
			_paint.setColor(Color.rgb(255, 255, 24));
			canvas.drawCircle(xy.x, xy.y, (float)(dn * 1.5), _paint);
			_paint.setColor(Color.rgb(24, 209, 24));
			canvas.drawCircle(xy.x, xy.y, dn, _paint);
			return((float)(dn * 1.5));
		}
		else if (imageDrawableId == R.drawable.point_survey_stakeout) {
			_paint.setColor(Color.rgb(229, 209, 24));
			canvas.drawCircle(xy.x, xy.y, dn, _paint);
			_paint.setColor(Color.rgb(24, 209, 24));
			canvas.drawCircle(xy.x, xy.y, dn / 2, _paint);
			return (dn);
		}
		else if (imageDrawableId == R.drawable.point_trajectory) {
			_paint.setColor(Color.rgb(24, 209, 24));
			canvas.drawCircle(xy.x, xy.y, dpToPx(3), _paint);
			return (dpToPx(3));
		}
		else if (imageDrawableId == R.drawable.point_design) {
			_paint.setColor(Color.rgb(229, 209, 24));
			canvas.drawCircle(xy.x, xy.y, dn, _paint);
			return (dn);
		}
		else if (imageDrawableId == R.drawable.point_design_selected) {
			_paint.setColor(Color.rgb(255, 255, 24));
			canvas.drawCircle(xy.x, xy.y, (float)(dn * 1.5), _paint);
			_paint.setColor(Color.rgb(209, 209, 24));
			canvas.drawCircle(xy.x, xy.y, dn, _paint);
			return ((float)(dn * 1.5));
		}
		else if (imageDrawableId == R.drawable.point_design_surveyed) {
			_paint.setColor(Color.rgb(229, 209, 24));
			canvas.drawCircle(xy.x, xy.y, dn, _paint);
			_paint.setColor(Color.rgb(24, 209, 24));
			canvas.drawCircle(xy.x, xy.y, dn / 2, _paint);
			return (dn);
		}
		else if (imageDrawableId == R.drawable.point_ts) {
			_paint.setColor(Color.rgb(24, 24, 229));
			canvas.drawCircle(xy.x, xy.y, dn, _paint);
			return (dn);
		}
		else if (imageDrawableId == R.drawable.point_ts_station) {
			_paint.setColor(Color.rgb(24, 24, 229));
			canvas.drawCircle(xy.x, xy.y, dn, _paint);
			_paint.setColor(Color.rgb(24, 24, 24));
			canvas.drawLine(xy.x - dn, xy.y, xy.x + dn, xy.y, _paint);
			canvas.drawLine(xy.x, xy.y - dn, xy.x, xy.y + dn, _paint);
			return (dn);
		}
		else if (imageDrawableId == R.drawable.point_catalog) {
			_paint.setColor(Color.rgb(229, 209, 24));
			Path p = new Path();
			p.setFillType(Path.FillType.EVEN_ODD);

			// Triangle with its apex dn above the point and its base dn below, spanning dn to each
			// side.
			p.moveTo(xy.x - dn, xy.y + dn);
			p.lineTo(xy.x, xy.y - dn);
			p.lineTo(xy.x + dn, xy.y + dn);
			p.lineTo(xy.x - dn, xy.y + dn);
			p.close();

			canvas.drawPath(p, _paint);
			return (dn);
		}
		else if (imageDrawableId == R.drawable.point_catalog_selected) {
			_paint.setColor(Color.rgb(229, 209, 24));
			// The triangle is drawn 1.5 times larger, but dn / 1.5 returns the unscaled size, so
			// labels keep the offset of the unselected symbol.
			dn *= 1.5;
			Path p = new Path();
			p.setFillType(Path.FillType.EVEN_ODD);
			p.moveTo(xy.x - dn, xy.y + dn);
			p.lineTo(xy.x, xy.y - dn);
			p.lineTo(xy.x + dn, xy.y + dn);
			p.lineTo(xy.x - dn, xy.y + dn);
			p.close();

			canvas.drawPath(p, _paint);
			return ((float)(dn / 1.5));
		}
		else if (imageDrawableId == R.drawable.point_rtkbase) {
			_paint.setColor(Color.rgb(229, 24, 24));
			Path p = new Path();
			p.setFillType(Path.FillType.EVEN_ODD);

			p.moveTo(xy.x - dn, xy.y + dn);
			p.lineTo(xy.x, xy.y - dn);
			p.lineTo(xy.x + dn, xy.y + dn);
			p.lineTo(xy.x - dn, xy.y + dn);
			p.close();

			canvas.drawPath(p, _paint);
			return (dn);
		}
		else if (imageDrawableId == R.drawable.point_localization) {
			_paint.setColor(Color.rgb(200, 180, 24));
			Path p1 = new Path();
			p1.setFillType(Path.FillType.EVEN_ODD);
			// Localization symbols draw a 10% larger triangle first as a border, then the base
			// triangle over it.
			float s = dn * (float)1.1;
			p1.moveTo(xy.x - s, xy.y + s);
			p1.lineTo(xy.x, xy.y - s);
			p1.lineTo(xy.x + s, xy.y + s);
			p1.lineTo(xy.x - s, xy.y + s);
			p1.close();

			canvas.drawPath(p1, _paint);

			_paint.setColor(Color.rgb(29, 180, 24));
			Path p = new Path();
			p.setFillType(Path.FillType.EVEN_ODD);

			p.moveTo(xy.x - dn, xy.y + dn);
			p.lineTo(xy.x, xy.y - dn);
			p.lineTo(xy.x + dn, xy.y + dn);
			p.lineTo(xy.x - dn, xy.y + dn);
			p.close();

			canvas.drawPath(p, _paint);
			return (dn);
		}
		else if (imageDrawableId == R.drawable.point_localization_h) { // Red leg
			_paint.setColor(Color.rgb(200, 180, 24));
			Path p1 = new Path();
			p1.setFillType(Path.FillType.EVEN_ODD);
			float s = dn * (float)1.1;
			p1.moveTo(xy.x - s, xy.y + s);
			p1.lineTo(xy.x, xy.y - s);
			p1.lineTo(xy.x + s, xy.y + s);
			p1.lineTo(xy.x - s, xy.y + s);
			p1.close();

			canvas.drawPath(p1, _paint);

			_paint.setColor(Color.rgb(29, 180, 24));
			Path p = new Path();
			p.setFillType(Path.FillType.EVEN_ODD);

			p.moveTo(xy.x - dn, xy.y + dn);
			p.lineTo(xy.x, xy.y - dn);
			p.lineTo(xy.x + dn, xy.y + dn);
			p.lineTo(xy.x - dn, xy.y + dn);
			p.close();

			canvas.drawPath(p, _paint);

			// Red triangle inset 2 px at each base corner, drawn over the base triangle.
			_paint.setColor(Color.rgb(255, 25, 24));
			Path ph = new Path();
			ph.setFillType(Path.FillType.EVEN_ODD);

			ph.moveTo(xy.x - dn + 2, xy.y + dn);
			ph.lineTo(xy.x + 1, xy.y - dn);
			ph.lineTo(xy.x + dn - 2, xy.y + dn);

			ph.close();

			canvas.drawPath(ph, _paint);
			return (dn);
		}
		else if (imageDrawableId == R.drawable.point_localization_v) {
			_paint.setColor(Color.rgb(200, 180, 24));
			Path p1 = new Path();
			p1.setFillType(Path.FillType.EVEN_ODD);
			float s = dn * (float)1.1;
			p1.moveTo(xy.x - s, xy.y + s);
			p1.lineTo(xy.x, xy.y - s);
			p1.lineTo(xy.x + s, xy.y + s);
			p1.lineTo(xy.x - s, xy.y + s);
			p1.close();

			canvas.drawPath(p1, _paint);

			_paint.setColor(Color.rgb(29, 180, 24));
			Path p = new Path();
			p.setFillType(Path.FillType.EVEN_ODD);

			p.moveTo(xy.x - dn, xy.y + dn);
			p.lineTo(xy.x, xy.y - dn);
			p.lineTo(xy.x + dn, xy.y + dn);
			p.lineTo(xy.x - dn, xy.y + dn);
			p.close();

			canvas.drawPath(p, _paint);

			// The path only runs along the base, so the red mark is a stroke along the bottom
			// edge.
			_paint.setColor(Color.rgb(255, 25, 24));
			Path ph = new Path();
			ph.setFillType(Path.FillType.EVEN_ODD);

			ph.moveTo(xy.x - dn + 2, xy.y + dn);
			ph.lineTo(xy.x + dn - 2, xy.y + dn);

			ph.close();

			canvas.drawPath(ph, _paint);
			return (dn);
		}
		else if (imageDrawableId == R.drawable.point_localization_hv) { // Red leg
			_paint.setColor(Color.rgb(200, 180, 24));
			Path p1 = new Path();
			p1.setFillType(Path.FillType.EVEN_ODD);
			float s = dn * (float)1.1;
			p1.moveTo(xy.x - s, xy.y + s);
			p1.lineTo(xy.x, xy.y - s);
			p1.lineTo(xy.x + s, xy.y + s);
			p1.lineTo(xy.x - s, xy.y + s);
			p1.close();

			canvas.drawPath(p1, _paint);

			_paint.setColor(Color.rgb(29, 180, 24));
			Path p = new Path();
			p.setFillType(Path.FillType.EVEN_ODD);

			p.moveTo(xy.x - dn, xy.y + dn);
			p.lineTo(xy.x, xy.y - dn);
			p.lineTo(xy.x + dn, xy.y + dn);
			p.lineTo(xy.x - dn, xy.y + dn);
			p.close();

			canvas.drawPath(p, _paint);

			// Red triangle inset 2 px at the base corners and raised 2 px from the base.
			_paint.setColor(Color.rgb(255, 25, 24));
			Path ph = new Path();
			ph.setFillType(Path.FillType.EVEN_ODD);

			ph.moveTo(xy.x - dn + 2, xy.y + dn - 2);
			ph.lineTo(xy.x + 1, xy.y - dn);
			ph.lineTo(xy.x + dn - 2, xy.y + dn - 2);
			ph.lineTo(xy.x - dn + 2, xy.y + dn - 2);

			ph.close();

			canvas.drawPath(ph, _paint);
			return (dn);
		}
		else if (imageDrawableId == R.drawable.point_localization_off) {
			_paint.setColor(Color.rgb(200, 200, 200));
			Path p1 = new Path();
			p1.setFillType(Path.FillType.EVEN_ODD);
			float s = dn * (float)1.1;
			p1.moveTo(xy.x - s, xy.y + s);
			p1.lineTo(xy.x, xy.y - s);
			p1.lineTo(xy.x + s, xy.y + s);
			p1.lineTo(xy.x - s, xy.y + s);
			p1.close();

			canvas.drawPath(p1, _paint);


			_paint.setColor(Color.rgb(29, 180, 24));
			Path p = new Path();
			p.setFillType(Path.FillType.EVEN_ODD);

			p.moveTo(xy.x - dn, xy.y + dn);
			p.lineTo(xy.x, xy.y - dn);
			p.lineTo(xy.x + dn, xy.y + dn);
			p.lineTo(xy.x - dn, xy.y + dn);
			p.close();

			canvas.drawPath(p, _paint);

			return (dn);
		}

		// -1 tells drawPoints to draw the resource drawable for this id.
		return (-1);
	}

	/**
	 * Draws text only when the rectangle starting at (x, y) with the text's width and height,
	 * mapped to 4x4 px cells, touches no cell already taken, then marks those cells so later
	 * overlapping labels are dropped. A rectangle wholly outside the grid draws nothing.
	 */
	public void drawPointText(String text, float x, float y, Canvas canvas) {

		boolean occupied = false;
		_paint.getTextBounds(text, 0, text.length(), _rcTextBounds);

		// Pixel edges divided by 4 give cell indices: x 100, y 40, width 60, height 20 cover
		// columns 25..40 and rows 10..15.
		int yMin = (int) ((y) / 4);
		int yMax = (int) ((y + _rcTextBounds.height()) / 4);
		int xMin = (int) ((x) / 4);
		int xMax = (int) ((x + _rcTextBounds.width()) / 4);

		if (xMin < 0 && xMax < 0) return;
		if (xMin >= _textBits_DX && xMax >= _textBits_DX) return;

		if (yMin < 0 && yMax < 0) return;
		if (yMin >= _textBits_DY && yMax >= _textBits_DY) return;

		// Rectangles partly outside the grid are clamped to its edge cells.
		xMin = xMin < 0 ? 0 : xMin;
		xMax = xMax < 0 ? 0 : xMax;
		xMin = xMin >= _textBits_DX ? _textBits_DX - 1 : xMin;
		xMax = xMax >= _textBits_DX ? _textBits_DX - 1 : xMax;

		yMin = yMin < 0 ? 0 : yMin;
		yMax = yMax < 0 ? 0 : yMax;
		yMin = yMin >= _textBits_DY ? _textBits_DY - 1 : yMin;
		yMax = yMax >= _textBits_DY ? _textBits_DY - 1 : yMax;

		for (int i = yMin; i <= yMax; i++) {
			for (int j = xMin; j <= xMax; j++) {
				if ((i >= 0 && i < _textBits_DY) && (j >= 0 && j < _textBits_DX)) {
					if (_textBits[i * _textBits_DX + j] != 0) {
						occupied = true;
						break;
					}
				}
			}
			if (occupied) break;
		}
		// Text is drawn with its baseline one text height above y, and the cells are then marked
		// as taken.
		if (!occupied) {
			canvas.drawText(text, x, y - _rcTextBounds.height(), _paint);
			for (int i = yMin; i <= yMax; i++) {
				for (int j = xMin; j <= xMax; j++) {
					if ((i >= 0 && i < _textBits_DY) && (j >= 0 && j < _textBits_DX)) {
						_textBits[i * _textBits_DX + j] = 1;
					}
				}
			}
		}
	}

	/**
	 * Returns 40000 / _scale; _scale 10 gives 4000.
	 */
	public double getTextSize() {
		return 400 * 100 / _scale;
	}

	/**
	 * Projects a grid coordinate onto view pixels: its offset from the center times _scale,
	 * rotated in course-up, placed about the view center with y flipped because north is up.
	 * Returns a new PointF on each call, _p being only scratch, or null when _p, the bounds or c
	 * is null. e() and n() are read as they are, so callers convert to the grid first.
	 */
	public PointF convertCoordinateToScreen(Coordinate c) {
		// Transform point coordinates  (_centerE, _centerN) -> center of _rcBounds
		if (_p == null) return null;
		if (_rcBounds == null) return null;
		if (c == null) return null;

		// Center (N 1000, E 500), _scale 2, view center (540, 960): the point N 1010, E 490 gives
		// x1 = -20, y1 = 20 and lands at (520, 940).
		double x1 = (c.e() - _centerE) *  _scale;
		double y1 = (c.n() - _centerN) * _scale;

		// Course-up rotation with the raw heading: y' = y cos + x sin and x' = x cos - y sin. At
		// heading 90 degrees a point 10 px east (x 10, y 0) maps to x' 0, y' 10, straight up the
		// screen.
		if (_courseUp == NorthType.COURSE_UP && !Double.isNaN(_currentDirection)) {

			double tmp = y1;
			y1 = y1 * _courseCos + x1 * _courseSin;
			x1 = x1 * _courseCos + -tmp * _courseSin;

		}

		_p.x = (float)(_rcBounds.centerX() + x1);
		_p.y = (float)(_rcBounds.centerY() - y1);

		return(new PointF(_p.x, _p.y));
	}

	/**
	 * Inverse of convertCoordinateToScreen: the pixel offset from the view center divided by
	 * _scale, y flipped, added to the center, returned in a new holder from newCWSCoordinate.
	 * Returns null without bounds or when _scale is near zero. With the numbers above, (520, 940)
	 * gives E 500 - 20/2 = 490 and N 1000 + 20/2 = 1010.
	 */
	public Coordinate convertScreenToCoordinate(float x, float y)
	{
		if (_rcBounds == null) return null;
		if (Math.abs(_scale) < 1e-8)  return null;
		// Course-up inverse goes through an android Matrix built from _currentDirection; the
		// center is added in double, as the float matrix would round grid coordinates. If the
		// matrix cannot be inverted, the code falls through to the plain north-up formula below.
		if (_courseUp == NorthType.COURSE_UP && !Double.isNaN(_currentDirection)) {
			Matrix matrix = new Matrix();
			matrix.postRotate((float)_currentDirection);
			Matrix imatrix = new Matrix();
			boolean result = matrix.invert(imatrix);
			if (result) {
				float[] data = new float[2];
				data[0] = (float)((x - _rcBounds.centerX()) / _scale);
				data[1] = (float)(( - y + _rcBounds.centerY()) / _scale);
				imatrix.mapPoints(data);
				Coordinate res1 = this.newCWSCoordinate();
				res1.setN(_centerN + data[1]);
				res1.setE(_centerE + data[0]);
				return res1;


			}
		}
		// North-up inverse, also used in course-up when the rotation matrix cannot be inverted.
		Coordinate res = this.newCWSCoordinate();

		double northOffset = (_rcBounds.centerY() - y) / _scale;
		double eastOffset = (x - _rcBounds.centerX()) / _scale;
		if (_courseUp == NorthType.COURSE_UP && !Double.isNaN(_currentDirection)) {
		}
		res.setN(_centerN + northOffset);
		res.setE(_centerE + eastOffset);
		return res;
	}

	public PointF _p = new PointF();
	/**
	 * Pinch amount set in onTouch: 1 - |change in finger distance| / view diagonal, positive when
	 * the fingers moved together and negative when apart. onDraw uses it for the preview and
	 * ACTION_UP for the final scale.
	 */
	public double _zoomPercent = 1.0;

	/**
	 * Fits the view to the device position and the stakeout target, whichever exist, reading their
	 * n(), e() and h() as stored. With only one of them the boundary has no extent and
	 * computeScaleFromBoundary falls back to a scale of 0.9.
	 */
	public void zoomTarget() {
		if (this._currentPosition == null && this._target == null) return;
		Boundary b = new Boundary();
		if (this._currentPosition != null)
			b.addPoint(this._currentPosition.n(), _currentPosition.e(), _currentPosition.h());
		if (this._target != null)
			b.addPoint(this._target.n(), _target.e(), _target.h());
		computeScaleFromBoundary(b);
		if (!_isInMove && !_isInZoom) {
			invalidate();
			invalidateDrawView();
		}
	}

	/**
	 * Picks the largest scale at which the boundary fits both view dimensions, keeps 90% of it as
	 * margin and centers the view on the boundary. An axis with extent under 1e-8 counts as scale
	 * 1. Extents of 200 north by 100 east in a 1080x1920 view give scalex 10.8, scaley 9.6 and
	 * _scale 8.64. With empty _rcBounds the scale can come out as 0.
	 */
	public void computeScaleFromBoundary(Boundary b) {
		double dy = b.getMaxLat() - b.getMinLat();
		double dx = b.getMaxLon() - b.getMinLon();
		double scalex = 1.0, scaley = 1.0;
		if (Math.abs(dx) > 1e-8 )
			scalex = _rcBounds.width() / dx;
		if (Math.abs(dy) > 1e-8)
			scaley = _rcBounds.height() / dy;
		_scale = scalex < scaley ? scalex : scaley;
		_scale *= 0.9;
		_centerN = ((b.getMinLat() + b.getMaxLat()) / 2);
		_centerE = ((b.getMinLon() + b.getMaxLon()) / 2);
	}

	public void zoomAllPoints() {
		this.zoomTo(this._points);
	}

	/**
	 * Fits everything: point items, complex-item vertices and the device and TS positions when
	 * they are shown; it also ends any gesture and drops its screenshot.
	 */
	public void zoomAll() {
		Boundary b = new Boundary();
		if (_points != null)
		updateBoundaryForObjects(_points, b);
		if (_mapcomplex != null)
			updateBoundaryForObjects(toMapItems(_mapcomplex), b);
		if (_isShowCurrentPosition && this._currentPosition != null) {
			Coordinate cws = this._currentPosition.clone();
			if (_cws.toCWSGrid(cws))
				b.addPoint(cws.lat(), cws.lon(), cws.h());
		}
		if (_isShowCurrentPositionTS && this._currentPositionTS != null) {
			Coordinate cws = this._currentPositionTS.clone();
			if (_cws.toCWSGrid(cws))
				b.addPoint(cws.lat(), cws.lon(), cws.h());
		}
		computeScaleFromBoundary(b);
		this._isInZoom = false;
		this._isInMove = false;
		this._screenshot = null;
		invalidate();
		invalidateDrawView();
	}

	/**
	 * Each step multiplies the scale by 1.5 about the current center, 10 to 15 to 22.5; zoomOut
	 * divides by the same factor.
	 */
	public void zoomIn() {
		this._scale *= 1.5;
		this._isInZoom = false;
		this._isInMove = false;
		this._screenshot = null;
		invalidate();
		invalidateDrawView();
	}

	public void zoomOut() {
		this._scale /= 1.5;
		this._isInZoom = false;
		this._isInMove = false;
		this._screenshot = null;
		invalidate();
		invalidateDrawView();
	}

	/**
	 * Ends any gesture and drops the complex-vertex cache, so the next draw converts every complex
	 * item again from its vertices.
	 */
	public void updateComplex(ComplexMapItem o) {
		if (this._mapcomplex == null || o == null) return;
		long id = o.getDbId();
		for (int i = 0; i < this._mapcomplex.size(); i++) {
			ComplexMapItem poi = (ComplexMapItem) this._mapcomplex.get(i);
			if (poi != null && poi.getDbId() == id) {
				break;
			}
		}
		this._isInMove = false;
		this._isInZoom = false;
		this._complexVerticesBeginsAndCounts = null;
		this._complexVertices = null;
		invalidate();
	}

	/**
	 * Replaces the point with the same database id and type, or appends it when none matches, then
	 * drops the point cache so the next draw converts every point again.
	 */
	public void updateItem(MapItem o) {
		if (this._points == null || o == null) return;
		long id = o.getDbId();
		int type = o.getDbType();
		int idx = -1;
		for (int i = 0; i < this._points.size(); i++) {
			MapItem poi = (MapItem) this._points.get(i);
			if (poi.getDbId() == id && poi.getDbType() == type) {
				idx = i;
				break;
			}
		}
		if (idx != -1) {
			this._points.set(idx, o);
		} else this._points.add(o);
		this._isInMove = false;
		this._isInZoom = false;
		this._pointCoordinates = null;
		invalidate();
	}

	/**
	 * Leaves _mapcomplex as it is; it only ends a pan, drops the vertex cache and redraws.
	 */
	public void removeComplex(ComplexMapItem o) {
		this._isInMove = false;
		this._complexVerticesBeginsAndCounts = null;
		this._complexVertices = null;
		invalidate();
	}

	/**
	 * Removes the first item with the same database id and type; the point cache is dropped even
	 * when nothing matched.
	 */
	public void deletePoint(MapItem o) {
		if (this._points == null || o == null) return;
		long id = o.getDbId();
		int type = o.getDbType();
		int idx = -1;
		for (int i = 0; i < this._points.size(); i++) {
			MapItem poi = (MapItem) this._points.get(i);
			if (poi.getDbId() == id && poi.getDbType() == type) {
				idx = i;
				break;
			}
		}
		if (idx != -1) this._points.remove(idx);
		this._pointCoordinates = null;
		invalidate();
	}

	public boolean _isNeedFinalZoomToBounds = false;
	public Runnable _FinalZoomToBoundCompletion = null;
	public void setPoints(List<MapItem> points) {
		setPoints(points, null, null, null);
	}

	/**
	 * Replaces all drawn data and drops the point and complex-vertex caches. A non-null point list
	 * schedules finalZoomToBounds for the next onDraw, which then runs zoomToBoundCompletion. The
	 * method does not invalidate the view itself.
	 */
	public void setPoints(List<MapItem> points, List<ComplexMapItem> mapcomplex, TriangleMesh triangles, Runnable zoomToBoundCompletion) {
		this._points = points;
		this._mapcomplex = mapcomplex;
		this._triangles = triangles;
		this.clearPointCache();
		// A null point list does not schedule the fit, so the completion callback is stored but
		// not run by that onDraw.
		this._isNeedFinalZoomToBounds = points != null;
		this._FinalZoomToBoundCompletion = zoomToBoundCompletion;
	}

	/**
	 * Grows b with every point item that converts to the grid, with every vertex of complex items
	 * through a recursive call on their vertex lists, and with both corners of area items.
	 * Coordinates go in as (n, e, h).
	 */
	public void updateBoundaryForObjects(List points, Boundary b) {
		for (int o = 0; o < points.size(); o++) {
			MapItem mo = (MapItem) points.get(o);
			Coordinate cws = null;
			if (mo instanceof PointMapItem) {
				cws = ((PointMapItem) mo).getCoordinateClone();
				if (!_cws.toCWSGrid(cws)) cws = null;
			} else if (mo instanceof ComplexMapItem) {
				updateBoundaryForObjects(toMapItems(((ComplexMapItem) mo).getVertices()), b);
				cws = null;
			} else if (mo instanceof AreaMapItem) {
				AreaMapItem a = (AreaMapItem) mo;
				Coordinate cws1 = a.getMinCoordinate();
				if (_cws.toCWSGrid(cws1)) b.addPoint(cws1.n(), cws1.e(), cws1.h());
				cws = a.getMaxCoordinate();
				if (!_cws.toCWSGrid(cws)) cws = null;
			}
			if (cws != null)
				b.addPoint(cws.n(), cws.e(), cws.h());
		}
	}

	public void zoomToPoints(List shiftedPoints) {
		this.zoomTo(toMapItems(shiftedPoints));
	}

	/**
	 * Recenters on c without changing the scale, except that a near-zero scale becomes 1; c is
	 * converted to the grid in place. Before the first draw the bounds are empty and the call does
	 * nothing.
	 */
	public void zoomTo(Coordinate c) {
		if (c == null || this._rcBounds == null) return;
		if (this._rcBounds.width() == 0 || this._rcBounds.height() == 0)
			return;
		if (Math.abs(_scale) < 1e-8) _scale = 1;
		ConvertAndFormat.getInstance().toCWSGrid(c);
		float dx = this._rcBounds.width();
		float dy = this._rcBounds.height();
		_centerN = (c.n());
		_centerE = (c.e());
		// Cancels a fit still pending from setPoints so it does not override this position on the
		// next draw.
		_isNeedFinalZoomToBounds = false;
		if (!_isInMove && !_isInZoom) {
			invalidate();
			invalidateDrawView();
		}
	}

	/**
	 * Fits the view to the given items through updateBoundaryForObjects.
	 */
	public void zoomTo(List points) {
		if (points == null) return;
		Boundary b = new Boundary();
		updateBoundaryForObjects(points, b);
		computeScaleFromBoundary(b);
		invalidate();
		invalidateDrawView();
	}

	public void setDrawTexts(boolean drawNames, boolean drawCodes, boolean drawHeights, boolean drawDescription) {
		this._drawNames = drawNames;
		this._drawCodes = drawCodes;
		this._drawHeights = drawHeights;
		this._drawDescription = drawDescription;
	}

	public Rect _scaleBmpSrc = new Rect();
	public Rect _scaleBmpDst = new Rect();

	/**
	 * Returns the first complex item within a tolerance of c, or null; c is expected in grid
	 * coordinates as convertScreenToCoordinate returns it. Circles with a nonzero radius match
	 * near the rim or the center, a circle with radius 0 matches nothing, and every other item is
	 * tested against its vertex path in WGS84.
	 */
	public ComplexMapItem selectComplexAtPoint(Coordinate c) {
		if (_mapcomplex == null) return null;
		PointF pxy = convertCoordinateToScreen(c);
		PointF pcxy = new PointF(pxy.x, pxy.y);
		PointF pcxy2 = new PointF(pxy.x + dpToPx(20), pxy.y);
		Coordinate c2 = convertScreenToCoordinate(pcxy2.x, pcxy2.y );
		// Hit tolerance: 20dp expressed in map units
		float d0 = 4;
		// The tolerance is the east distance covered by 20 dp at the current scale: if 20 dp is 40
		// px at _scale 10, d0 is 4 units.
		if (c2 != null)
			d0 = (float)Math.abs(c2.e() - c.e());
		Coordinate test = c.clone();
		_cws.toWGS84(test);
		for (int i = 0; i < _mapcomplex.size(); i++) {
			ComplexMapItem item = (ComplexMapItem)_mapcomplex.get(i);
			ArrayList items = item.getVertices();
			if (items == null) continue;
			if (items.size() == 0) continue;
			if (item.getType() == 4 && items.size() > 0 ) {
				if (item.getAngle() != 0) {
					double radius = item.getAngle();
					PointMapItem pm0 = ((PointMapItem)item.getVertices().get(0));
					Coordinate coordinate0 = pm0.getCoordinateClone();
					Coordinate pool = c.clone();
					ConvertAndFormat.getInstance().toCWSGrid(coordinate0);
					ConvertAndFormat.getInstance().toCWSGrid(pool);
					double dxr = coordinate0.c[0] - pool.c[0];
					double dyr = coordinate0.c[1] - pool.c[1];
					double d = Math.sqrt(dxr * dxr + dyr * dyr);
					// With radius 10 and d0 4, a tap 8 or 12 units from the center hits the rim,
					// and a tap within 4 units of the center also hits.
					if (Math.abs(d - radius) < d0 || d < d0) {
						return item;
					}
				}
			} else {
				// Vertices go to WGS84 LatLng for PolyUtil.isLocationOnPath, which reads d0 as a
				// tolerance in meters along straight (non-geodesic) segments.
				ArrayList<LatLng> ldl = new ArrayList<LatLng>();
				for (int pi = 0; pi < items.size(); pi++) {
					PointMapItem pmi = (PointMapItem) items.get(pi);
					Coordinate pimc = pmi.getCoordinateClone();
					_cws.toWGS84(pimc);
					ldl.add(new LatLng(pimc.lat(), pimc.lon()));
				}
				boolean result = PolyUtil.isLocationOnPath(new LatLng(test.lat(), test.lon()), ldl, false, d0);
				if (result) {
					return item;
				}
			}
		}
		return (null);
	}

	public void setMapListener(MapEventListener l) {
		this._component = l;
	}

	/**
	 * Toggles item in the selection, a second call removing it, then rebuilds grips through
	 * GripManager.
	 */
	public void addToSelection(ComplexMapItem item) {
		if (_selectedObjects == null) {
			_selectedObjects = new ArrayList();
		}
		if (_selectedObjects.contains(item))
			_selectedObjects.remove(item);
		else _selectedObjects.add(item);
		GripManager.getGripPoints(_selectedObjects, _context);
		invalidate();
	}

	/**
	 * A hit toggles the item in the selection. A miss on an existing selection clears it, passes
	 * null to GripManager and hides the status view when the hosting activity has one.
	 */
	public void clickComplexAtPoint(float x, float y) {
		Coordinate c = convertScreenToCoordinate(x, y);
		if (c == null) return;
		ComplexMapItem item = selectComplexAtPoint(c);
		if (item != null) {
			if (_selectedObjects == null) {
				_selectedObjects  = new ArrayList();
			}
			if (_selectedObjects.contains(item))
				_selectedObjects.remove(item);
			else _selectedObjects.add(item);
			GripManager.getGripPoints(_selectedObjects, _context);
		}
		else {
			if (_selectedObjects != null) {
				GripManager.getGripPoints(null, _context);
				_selectedObjects.clear();
				if (_context != null && _context instanceof Activity) {
					Activity a = (Activity)_context;
					if (a.findViewById(R.id.statusView) != null) {
						a.findViewById(R.id.statusView).setVisibility(INVISIBLE);
					}
				}
			}
		}
		invalidateDrawView();
	}

	/**
	 * Makes the view with id drawView in the hosting activity visible and redraws it, then has
	 * GripManager show point and side grips for _mapComponent; this view itself is not invalidated
	 * here.
	 */
	public void invalidateDrawView() {
		if (_context == null) return;
		View view = null;
		if (_context instanceof Activity) {
			view = ((Activity) _context).findViewById(R.id.drawView);
		}
		if (view != null) {
			view.setVisibility(VISIBLE);
			view.invalidate();
		}
		GripManager.showPointGrips(_mapComponent);
		GripManager.showSideGrips(_mapComponent);
	}

	/**
	 * Hands the visible area to the listener as a MapRegion: the view corners are converted to
	 * WGS84 and sorted into max/min n and e, passed as (maxN, minE, minN, maxE).
	 */
	public void onPause() {
		if (_component != null) {
			Coordinate c1 = convertScreenToCoordinate(_rcBounds.left, _rcBounds.top);
			Coordinate c2 = convertScreenToCoordinate(_rcBounds.right, _rcBounds.bottom);
			if (c1 != null && c2 != null && _cws != null && _cws.toWGS84(c1) && _cws.toWGS84(c2)) {
				double maxN = c1.n() > c2.n() ? c1.n() : c2.n();
				double minN = c1.n() < c2.n() ? c1.n() : c2.n();
				double maxE = c1.e() > c2.e() ? c1.e() : c2.e();
				double minE = c1.e() < c2.e() ? c1.e() : c2.e();
				_component.setMapRegion(new MapRegion(maxN, minE, minN, maxE));
			}
		}
	}

	/**
	 * Inverse of dpToPx, rounded to whole dp: 70 px at xdpi 320 gives 35 dp.
	 */
	public float pxToDp(float px){
		Resources r = getContext().getResources();
		float dp = Math.round(px / (r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}


	/**
	 * Handles single events as a small state machine. DOWN records the start point and scale; MOVE
	 * beyond 10 px captures a screenshot and starts a pan (one pointer) or pinch (two), then
	 * updates only the preview; UP commits the pan to the center or the pinch to the scale, or
	 * with no gesture passes the tap to the active overlay action or to point picking. getAction()
	 * is compared with plain constants, so second-finger down and up events reach the final else
	 * and are consumed unhandled.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A DOWN during an unfinished pan is ignored so the pan keeps its original start
			// point.
			if (_isInMove ) return true;
			_x0 = event.getX();
			_y0 = event.getY();

			// The second pointer's start is normally picked up in the MOVE branch through
			// _hasX2Y2.
			if (event.getPointerCount() == 2) {
				_x20 = event.getX(1);
				_y20 = event.getY(1);
			}
			else {
				_hasX2Y2 = false;
			}
			_screenshot_dx  = _screenshot_dy = 0;
			this._scale0 = this._scale;

			// With an active overlay action, touch-down shows the snap marker at the nearest
			// snappable point.
			if (OverlayManager.getInstance().getActiveAction() != null) {
				updateActiveActionDown(_x0, _y0);
			}
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float x = event.getX();
			float y = event.getY();
			int pc = event.getPointerCount();
			if (!_hasX2Y2 && pc == 2) {
				_x20 = event.getX(1);
				_y20 = event.getY(1);
				_hasX2Y2 = true;
			}

			// Check if we should turn on move or scale
			if ((Math.abs(x - _x0)	> 10 || Math.abs(y - _y0) > 10)  && !_isInMove && !_isInZoom) {
				// The capture of the current rendering is what onDraw shows until the gesture
				// ends.
				this.setDrawingCacheEnabled(true);
				_screenshot = Bitmap.createBitmap(this.getDrawingCache());
				this.setDrawingCacheEnabled(false);

				// Three or more pointers start neither mode, so the screenshot is taken but not
				// shown.
				if (pc == 1) _isInMove = true; else if (pc == 2) _isInZoom = true;
			}

			// Pan: only the screen offset is stored until the finger lifts.
			if (pc == 1) {
				if (!_isInMove) return (true);
				_screenshot_dx = x - _x0;
				_screenshot_dy = y - _y0;
			}
			else {
				if (pc != 2 || !_isInZoom) return true;
				float x2 = event.getX(1);
				float y2 = event.getY(1);
				// d1 is the finger distance at the start and d2 the current one. Diagonal 2000 px,
				// fingers from 400 to 600 px apart: |d1 - d2| = 200, _zoomPercent = 1 - 0.1 = 0.9,
				// negated to -0.9 because they spread.
				float dx1 = _x0 - _x20;
				float dy1 = _y0 - _y20;
				double d1 = Math.sqrt(dx1 *dx1 + dy1 * dy1);
				dx1 = x - x2;
				dy1 = y - y2;
				double d2 = Math.sqrt(dx1 *dx1 + dy1 * dy1);

				double znam = Math.sqrt((_rcBounds.width() * _rcBounds.width()) + (_rcBounds.height() * _rcBounds.height()));
				_zoomPercent = 1 - Math.abs(d1 - d2) / znam;
				if (d1 - d2 > 0) ; else _zoomPercent = -_zoomPercent;
			}
			invalidateDrawView();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {

			float x = event.getX();
			float y = event.getY();
			int pc = event.getPointerCount();

			// Finger travel in pixels divided by _scale gives grid units; dragging right moves the
			// center west and dragging down moves it north, so the map follows the finger.
			// Dragging 50 px right at _scale 10 moves _centerE 5 units west.
			if (this._isInMove) {
				_screenshot_dx = x - _x0;
				_screenshot_dy = y - _y0;

				double dMM_y, dMM_x;
				if (Math.abs(_scale) > 1e-8) dMM_y = (_screenshot_dy ) / _scale; else dMM_y = 0;
				if (Math.abs(_scale) > 1e-8) dMM_x = (_screenshot_dx) / _scale; else dMM_x = 0;

				_centerN += (dMM_y );
				_centerE -= (dMM_x);

				this._isInMove = false;
				this._screenshot = null;

				updateGrips();
				this.invalidate();
				if (OverlayManager.getInstance().getActiveAction() == null) return true;
				invalidateDrawView();
				return true;
			}
			else if (this._isInZoom) {
				// A positive value multiplies the start scale and a negative one divides by its
				// magnitude: -0.9 gives _scale0 / 0.9, about 1.11 times larger, and 0.9 gives 0.9
				// times.
				_scale = _zoomPercent > 0 ? _scale0 * _zoomPercent : _scale0 / (-_zoomPercent);
				this._isInZoom = false;
				invalidateDrawView();
				invalidate();
				updateGrips();
				if (OverlayManager.getInstance().getActiveAction() == null) return true;
				invalidateDrawView();
				return true;
			}
			else {
				// A tap with no gesture goes to the active overlay action when there is one,
				// otherwise to point and complex-item picking.
				if (OverlayManager.getInstance().getActiveAction() != null) {
					updateActiveActionUp(x, y);
					return (true);
				}
				else {
					performClickOnPoint(x, y);
				}
				if (_context instanceof UpdateMapAfterUserInteraction) {
					((UpdateMapAfterUserInteraction)_context).onUpdateMapAfterUserInteraction();
				}
			}
		}
		else return true;
		invalidate();
		return (true);
	}

	/**
	 * Adds a coordinate to the active overlay action at finger lift. A snap target within 35 dp is
	 * added as it is. Otherwise, for a PolyAction that already has points, GripManager.align may
	 * adjust the new point against the last point and, when the last segment length is nonzero,
	 * the one before it; any other action gets the raw coordinate.
	 */
	public void updateActiveActionUp(float x, float y) {
		Coordinate c = convertScreenToCoordinate(x, y);
		if (c == null) return;
		Coordinate p = this.snap(c);
		if (p != null) {
			if (!(p instanceof PointMapItem)) {
				OverlayManager.getInstance().getActiveAction().addCoordinate(p.clone());
			}
			else {
				c = ((PointMapItem)p).getCoordinateClone();
				OverlayManager.getInstance().getActiveAction().addCoordinate(c);
			}
		}
		else {
			// No snap target: try aligning to the existing polyline before adding.
			BaseAction a = OverlayManager.getInstance().getActiveAction();
			if (a instanceof PolyAction && ((PolyAction)a).coordinateCount() > 0) {
				PolyAction pa = (PolyAction)a;
				int prevCoordIndex = pa.coordinateCount() - 1;
				Coordinate lastPoint = pa.getCoordinateAt(prevCoordIndex).clone();
				Coordinate secondToLastPoint = null;
				if (prevCoordIndex > 0)
					secondToLastPoint = pa.getCoordinateAt(prevCoordIndex - 1).clone();
				Coordinate currentPoint = c.clone();
				ConvertAndFormat.getInstance().toCWS(lastPoint);
				ConvertAndFormat.getInstance().toCWS(secondToLastPoint);
				ConvertAndFormat.getInstance().toCWS(currentPoint);
				__ ref = new __(-1);

				List secondPoint = null;
				// The point before the last is passed to align only when the last segment length
				// is nonzero.
				if (pa.getLastLength() != 0) {
					if (secondToLastPoint != null)
						secondPoint = Arrays.asList(secondToLastPoint);
				}

				// An aligned result is drawn with a guide line and added with code 3 when ref.g()
				// is no longer -1 and a point before the last exists, else with code 2; without a
				// result the current point is added unchanged.
				Object object = GripManager.align(_mapComponent, currentPoint, lastPoint, secondPoint, ref, dpToPx(10));
				if (object != null  && object instanceof Coordinate) {
					currentPoint = ((Coordinate) object).clone();

					PointF p1xy = convertCoordinateToScreen(lastPoint);
					PointF p2xy = convertCoordinateToScreen(currentPoint);
					if ((int)ref.g() != -1 && secondToLastPoint != null) {
						PointF p3xy = convertCoordinateToScreen(secondToLastPoint);
						showAlignmentLine(p1xy.x, p1xy.y, p2xy.x, p2xy.y, p3xy.x, p3xy.y);
						pa.addCoordinate(currentPoint, 3);
					}
					else {
						showAlignmentLine(p1xy.x, p1xy.y, p2xy.x, p2xy.y);
						pa.addCoordinate(currentPoint, 2);
					}

					// The direction of the aligned segment, reduced modulo 90 degrees with the
					// sign kept by %, is stored in GripManager.alignmentAngle when its size
					// exceeds 0.1 rad. A segment at 100 degrees (1.745 rad) leaves 10 degrees
					// (0.1745 rad), which is stored.
					if (object instanceof Coordinate) {
						double dx = ((Coordinate) object).c[0] - lastPoint.c[0];
						double dy = ((Coordinate) object).c[1] - lastPoint.c[1];
						double angle = Math.atan2(dy, dx);
						double alignAngle = angle % (Math.PI / 2);
						if (Math.abs(alignAngle) > 0.1)
							GripManager.alignmentAngle = alignAngle;
						Log.d("Angle", String.valueOf(angle));
					}
				}
				else a.addCoordinate(currentPoint);
			}
			else {
				a = OverlayManager.getInstance().getActiveAction();
				a.addCoordinate(c);
			}
		}

		invalidateDrawView();
		updateGrips();
		if (_context instanceof UpdateMapAfterUserInteraction) {
			((UpdateMapAfterUserInteraction)_context).onUpdateMapAfterUserInteraction();
		}
	}

	/**
	 * Shows the snap marker at the snapped point's screen position; when nothing is in range the
	 * marker is left as it was.
	 */
	public void updateActiveActionDown(float x, float y) {
		Coordinate c = convertScreenToCoordinate(x, y);
		if (c == null) return;
		Coordinate p = this.snap(c);
		PointF xyp = null;
		if (p instanceof PointMapItem) {
			c = ((PointMapItem)p).getCoordinateClone();
			_cws.toCWSGrid(c);
			xyp = convertCoordinateToScreen(c);
		} else if (p instanceof Coordinate) {
			c = ((Coordinate)p).clone();
			_cws.toCWSGrid(c);
			xyp = convertCoordinateToScreen(c);
		} else if (p instanceof AreaMapItem) {
			c = ((AreaMapItem)p).getMeanCoordinate();
			_cws.toCWSGrid(c);
			xyp =  convertCoordinateToScreen(c);
		}
		if (p != null && xyp != null) {
			this.showSnapPoint(xyp.x, xyp.y);
		}
	}

	/**
	 * These overlay helpers cast _context to Activity, so the view has to be hosted directly by an
	 * activity.
	 */
	public void showAlignmentLine(float x1, float y1, float x2, float y2) {
		Activity activity = (Activity)_context;
		OverlayManager.getInstance().showAlignmentLine(activity, x1, y1, x2, y2);
	}

	public void showAlignmentLine(float x1, float y1, float x2, float y2, float x3, float y3) {
		Activity activity = (Activity)_context;
		OverlayManager.getInstance().showAlignmentLine(activity, x1, y1, x2, y2, x3, y3);
	}

	public void showSnapPoint(float x,float y){
		Activity activity = (Activity)_context;
		OverlayManager.getInstance().showSnapPoint(activity,x ,y);
	}

	public void hideSnapPoint(){
		OverlayManager.getInstance().getSnapPoint().visible = false;
	}

	public SnapPoint getSnapPoint(){
		return OverlayManager.getInstance().getSnapPoint();
	}

	public SnapLine getSnapLine(){
		return OverlayManager.getInstance().getSnapLine();
	}

	/**
	 * Finds the nearest point item or complex-item vertex to c, searching only within 40 dp on
	 * screen as NearestFinder does, and returns its grid coordinate when it lies within 35 dp on
	 * both axes, else null. c itself is not modified.
	 */
	public Coordinate snap(Coordinate c) {
		if (c == null) return null;
		Coordinate p = c.clone();
		if (!_cws.toCWSGrid(p)) return null;
		NearestFinder nf = new NearestFinder(p, null);
		if (_points != null)
			nf.findNearest(_points);
		if (_mapcomplex != null) {
			for (int z = 0; z < _mapcomplex.size(); z++) {
				nf.findNearest(toMapItems(((ComplexMapItem)_mapcomplex.get(z)).getVertices()));
			}
		}
		PointMapItem nearestPoint = nf.getNearestPoint();
		if (nearestPoint != null) {
			Coordinate nearest = nearestPoint.getCoordinateClone();
			_cws.toCWSGrid(nearest);
			PointF ppp = convertCoordinateToScreen(nearest);
			PointF sp = convertCoordinateToScreen(p);
			float dx = (Math.abs(ppp.x - sp.x));
			float dy = (Math.abs(ppp.y - sp.y));

			// Pixel gaps are turned into dp so the 35-unit limit has the same physical size on any
			// screen.
			dx = pxToDp(dx);
			dy = pxToDp(dy);
			if (dx > 35 || dy > 35) return null;

			return nearest;
		}
		return null;
	}

	/**
	 * A tap within 40 dp of a point item opens the point picker with up to ten nearby points;
	 * otherwise the tap is tried on complex items. Returns false only for a near-zero scale or a
	 * failed conversion; with no point list nothing happens and true is returned.
	 */
	public boolean performClickOnPoint(float x, float y) {
		if (Math.abs(_scale) < 1e-8) return false;
		Coordinate c = convertScreenToCoordinate(x, y);
		if (c == null) return false;
		if (_points != null) {
			ArrayList<PointMapItem> selected = new ArrayList<PointMapItem>();
			NearestFinder nf = new NearestFinder(c, selected);
			nf.findNearest(_points);
			PointMapItem o = nf.getNearestPoint();

			if (o != null) {
				// Several nearby points open a chooser; a single one goes straight to the click
				// listener.
				showAlertDialog(selected);
			} else {
				clickComplexAtPoint(x, y);
				updateGrips();
			}
		}
		return (true);
	}

	@Override
	public boolean performClick() {
		// Calls the super implementation, which generates an AccessibilityEvent
		// and calls the onClick() listener on the view, if any
		boolean res = super.performClick();

		return res;
	}

	public void setMapItemClickListener(MapItemClickListener listener) {
		this._mapItemClickListener = listener;
	}

	/**
	 * One candidate goes straight to the click listener. Several open a list whose first row is
	 * Cancel, so row k maps to selectionItems[k - 1]; each row shows the point name and its first
	 * three coordinate values with their short axis names in the working system.
	 */
	public void showAlertDialog(final ArrayList selectionItems) {
		if (selectionItems == null || selectionItems.size() == 0) return;
		if (selectionItems.size() == 1){
			if (this._mapItemClickListener != null)
				this._mapItemClickListener.onMapItemWindowClick((MapItem)selectionItems.get(0));
			return;
		}

		AlertDialog.Builder builderSingle =	new AlertDialog.Builder(_context);
		builderSingle.setTitle(translate("Select point"));

		CharSequence[] items = new CharSequence[selectionItems.size() + 1];
		items[0] = _context.getResources().getString(android.R.string.cancel);
		for (int i = 0; i < selectionItems.size(); i++) {
			PointMapItem mo = (PointMapItem) selectionItems.get(i);
			Coordinate c = mo.getCoordinateClone();
			_cws.toCWS(c);
			String[] values = _cws.coordinateToStrings(c);
			CSGUID csguid = c.csid;
			String[] names = _cws.getShortCoordinateNamesForCS(csguid);

			items[i+1] = mo.getName() + "\n" + names[0] + ":" + values[0] + "\t" + names[1] + ":" + values[1] + "\t" + names[2] + ":" + values[2];
		}

		builderSingle.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Row 0 is Cancel and does nothing.
				if (which > 0) {
					PointMapItem pitem = (PointMapItem) selectionItems.get(which - 1);
					if (_mapItemClickListener != null) {
						_mapItemClickListener.onMapItemWindowClick(pitem);
					}
				}
			}
		});
		builderSingle.show();
	}

	public MapItemClickListener _mapItemClickListener;

	/**
	 * Passes text to the hosting activity's translation method when the context is that activity
	 * type; any other context gets text back unchanged.
	 */
	public String translate(String text) {
		if (_context == null) return text;
		if (_context instanceof JavadActivity) {
			JavadActivity ca = (JavadActivity)_context;
			return ca.__(text);
		}
		return text;
	}

	/**
	 * Tracks the point nearest to _c0 by squared grid distance among points within MAX_SCREEN_D
	 * (40 dp) of _c0's screen position on both axes. findNearest can be called on several lists in
	 * a row and keeps minD across calls. _c0 has to be in grid coordinates because items are
	 * converted to the grid before comparison.
	 */
	public class NearestFinder
	{
		public NearestFinder(Coordinate c0, ArrayList selected) {
			this._c0 = c0;
			PointF ps0 = convertCoordinateToScreen(c0);
			this._sp0 = ps0 == null ? null : new PointF(ps0.x, ps0.y);
			minD = -1;
			_nearestPoint = null;
			_selected = selected;
			MAX_SCREEN_D = dpToPx(40);
		}

		public float MAX_SCREEN_D;

		public ArrayList _selected;

		public PointMapItem _nearestPoint;
		public double minD;
		public Coordinate _c0;
		public PointF _sp0;

		public void findNearest(List points){
			if (points == null) return;
			for (int j = 0; j < points.size(); j++) {
				MapItem item = (MapItem)points.get(j);
				if (item instanceof PointMapItem) {
					PointMapItem mo = (PointMapItem) item;
					Coordinate c = item.getCoordinateClone();
					if (!_cws.toCWSGrid(c)) continue;
					PointF psc = convertCoordinateToScreen(c);
					// Points outside the 40 dp square around the tap are skipped before any
					// distance is computed.
					if (Math.abs(psc.x - _sp0.x) > MAX_SCREEN_D || Math.abs(psc.y - _sp0.y) > MAX_SCREEN_D) continue;
					double db = (_c0.n() - c.n());
					double lb = (_c0.e() - c.e());
					double dD = db * db + lb * lb;
					boolean buf = false;
					// minD -1 means no point has been found yet.
					if (dD < minD || minD < 0) {
						minD = dD;
						_nearestPoint = mo;
						buf = true;
					}
					// Collects every point inside the square up to ten; once full, a new nearest
					// point replaces entry 0.
					if (_selected != null) {
						if (_selected.size() < 10) _selected.add(mo);
						else if (buf) _selected.set(0, mo);
					}
				}
			}
		}

		public PointMapItem getNearestPoint() {
			return _nearestPoint;
		}
	}

	/**
	 * Reads the grip's center from its layout margins, converts it to a coordinate and asks the
	 * listener to move every vertex attached to that grip there, passing the system id with lat(),
	 * lon() and alt().
	 */
	public void setGripPosition(GripPoint b) {
		FrameLayout.LayoutParams p =(FrameLayout.LayoutParams)b.getLayoutParams();
		if (p == null) return;
		int x = p.leftMargin;
		int y = p.topMargin;
		x = x + (b.getWidth() / 2);
		y = y + (b.getHeight() / 2);
		Coordinate c = convertScreenToCoordinate(x, y);
		if (c == null) return;
		for (int k = 0 ; k < b.objectIndexPairs.size(); k++) {
			ObjectIndexPair p1 = (ObjectIndexPair)b.objectIndexPairs.get(k);
			ComplexMapItem cm = (ComplexMapItem)p1.object;
			if (this._component != null) {
				this._component.modifyComplexObjectVertex(cm, p1.index,c.csid.guid, c.lat(), c.lon(), c.alt());
			}
		}
	}

	/**
	 * Moves Grip point and its extension to the target position as a line parallel to the extension points
	 * @param sideGripPoint side grip point
	 * @param c target position
	 */
	public void moveSideGripToPosition(SideGripPoint sideGripPoint, Coordinate c) {
		Coordinate extBefore = null;
		Coordinate extAfter = null;
		// Takes the first extension point of each grip that is a different object from both grips'
		// own coordinates; the test uses != on references, not equality.
		Iterator extBoundaryPoints = GripManager.getExtensionPoints(sideGripPoint.firstGrip).iterator();
		while (extBoundaryPoints.hasNext()) {
			Object next = extBoundaryPoints.next();
			Coordinate o = next instanceof Coordinate ? (Coordinate)next : null;
			if (o != null) {
				if (o != sideGripPoint.secondGrip.coordinate && o != sideGripPoint.firstGrip.coordinate) {
					extBefore = o.clone();
					_cws.toCWSGrid(extBefore);
					break;
				}
			}
		}
		extBoundaryPoints = GripManager.getExtensionPoints(sideGripPoint.secondGrip).iterator();
		while (extBoundaryPoints.hasNext()) {
			Object next = extBoundaryPoints.next();
			Coordinate o = next instanceof Coordinate ? (Coordinate)next : null;
			if (o != null) {
				if (o != sideGripPoint.secondGrip.coordinate && o != sideGripPoint.firstGrip.coordinate) {
					extAfter = o.clone();
					_cws.toCWSGrid(extAfter);
					break;
				}
			}
		}
		if (extBefore != null) {
			throw null;
		}

		Coordinate g1 = sideGripPoint.firstGrip.coordinate.getCoordinateClone();
		Coordinate g2 = sideGripPoint.secondGrip.coordinate.getCoordinateClone();
		_cws.toCWSGrid(g1);
		_cws.toCWSGrid(g2);
		Coordinate[] arr = new Coordinate[]{null, g1, g2, (extAfter == null ? null : extAfter.clone())};
		double dx1 = g2.n() - g1.n();
		double dx2 = g1.e() - g2.e();

		Coordinate minN = c.clone();
		_cws.toCWSGrid(minN);
		// The offset parallel is computed from the sequence [before, g1, g2, after] and the target
		// point; its first two results become the new grip positions.
		Coordinate[] rca = CoGoMath.getParalelAtOffset(arr, minN);

		moveGripToPosition(sideGripPoint.firstGrip, rca[0]);
		moveGripToPosition(sideGripPoint.secondGrip, rca[1]);
	}

	/**
	 * Moves the grip view so its center sits on c's screen position; c is projected as it is, so
	 * it has to be in grid coordinates. For arc items (type 5) the attached vertex is also written
	 * through the listener and updateComplex drops the vertex cache.
	 */
	public void moveGripToPosition(GripPoint gripPoint, Coordinate c) {
		Coordinate c1 = c.clone();
		PointF pxy = convertCoordinateToScreen(c1);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) gripPoint.getLayoutParams();
		if (params != null) {
			// Margins are the screen point minus half the grip's size, which centers the view on
			// it.
			params.topMargin  = (int)(pxy.y - gripPoint.getHeight()/2);
			params.leftMargin  = (int)(pxy.x - gripPoint.getWidth()/2);
			gripPoint.setLayoutParams(params);
		}
		if (gripPoint.objectIndexPairs != null && gripPoint.objectIndexPairs.size() > 0) {
			for (ObjectIndexPair p1: (ArrayList<ObjectIndexPair>) gripPoint.objectIndexPairs) {
				ComplexMapItem cm = (ComplexMapItem) p1.object;
				ArrayList vertices = cm.getVertices();
				if (cm.getType() == 1) { // POLYLINE: 1, POLYGONE: 2, TEXT: 3, CIRCLE: 4, ARC: 5

				}
				else if (cm.getType() == 5) {
					int start = (int) Math.floor(p1.index / 2);
					int step = p1.index % 2;
					PointMapItem p2 = (PointMapItem) cm.getVertices().get(p1.index);
					this._component.modifyComplexObjectVertex(cm, p1.index, c.csid.guid, c.n(), c.e(), c.h());
					updateComplex(cm);
				}
			}
		}
		invalidate();
	}

	public NorthType _courseUp = NorthType.NORTH_UP;

	/**
	 * Type codes matching the getType() values tested in the draw and selection methods.
	 */
	public final int CO_POLYLINE_INT = 1;
	public final int CO_POLYGON_INT = 2;
	public final int CO_TEXT_INT = 3;
	public final int CO_CIRCLE_INT = 4;
	public final int CO_ARC_INT = 5;

	public PointF _interpolation = new PointF();
	public float mScaleFactor = 1f;

	/**
	 * Places grip views for the current selection. Each grip other than a side grip is a 60x60 px
	 * view centered on its projected coordinate and is added to the drawView container when it has
	 * no parent and is not GONE; side grips are skipped entirely. Each placed grip gets the
	 * fragment tagged maptools as its touch listener when that fragment exists.
	 */
	public final void updateGrips() {
		if(this._context != null && this._context instanceof FragmentActivity) {
			FragmentActivity activity = (FragmentActivity)this._context;
			List list = (List) GripManager.getGripPoints(this._selectedObjects, activity);
			for(Object obj: list) {
				GripPoint g = (GripPoint) obj;
				ViewGroup parent = (FrameLayout) activity.findViewById(R.id.drawView);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(60, 60);
				if(g instanceof SideGripPoint){
					SideGripPoint p = (SideGripPoint)g;
					Coordinate c1 = p.getCoordinate().clone();
					continue;
				}
				else {
					Coordinate c = g.getCoordinate().clone();
					_cws.toCWSGrid(c);
					PointF xy = convertCoordinateToScreen(c);
					// Subtracting 30 centers the 60 px view on the point.
					params.leftMargin  = (int)(xy.x - 30);
					params.topMargin = (int)(xy.y - 30);
				}
				if(g.getParent() == null && g.getVisibility() != GONE && parent != null)
					parent.addView(g, params);
				Fragment frag = activity.getSupportFragmentManager().findFragmentByTag("maptools");
				if(frag != null)
					g.setOnTouchListener((OnTouchListener)frag);
			}
		}
	}

	/**
	 * Returns null when there is no context or resources; drawPoints reads the bounds of what this
	 * returns.
	 */
	public Drawable getDrawable(int id) {
		return _context == null || _context.getResources() == null
				? null
				: _context.getResources().getDrawable(id, _context.getTheme());
	}

	public void setMapComponent(MapComponent mapComponent) {
		this._mapComponent = mapComponent;
	}

	/**
	 * Drops the point and complex-vertex caches so the next draw converts coordinates again from
	 * the items; _triangleCoordinates is not touched.
	 */
	public void clearPointCache() {
		this._pointCoordinates = null;
		this._complexVertices = null;
		this._complexVerticesBeginsAndCounts = null;
	}
}
