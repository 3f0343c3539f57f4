/*
 * Holds the view state of a map drawn with OpenGL and converts between grid coordinates,
 * normalized view positions and screen pixels. Boundaries built from map items, targets or a saved
 * region go through computeScaleFromBoundary, which sets the view center and a scale that fits the
 * larger extent into -1..1. The conversion methods subtract that center, multiply by the scale and
 * then apply the pan and zoom offsets written by the gesture handlers. A gesture must start with
 * doMoveDown, because doMoveMove and doZoomMove build on the snapshot it takes. _cws must be set
 * before any grid conversion.
 */
package com.eldenia.map.opengl;

import android.graphics.Rect;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.AreaMapItem;
import com.eldenia.utils.map.Boundary;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapRegion;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;
import java.util.List;

public class DrawWindowParams {
	public enum NorthType {
		NORTH_UP, 
		COURSE_UP, 
		SUN_UP;
	}
	
	/**
	 * setBounds stores the caller's Rect itself, so later changes to that Rect also change the
	 * conversions here.
	 */
	public Rect 		_rcBounds = new Rect();//should be initialized or copied from outside

	
	public double 		_scale = 10;
	public double		_center0N = Double.NaN;
	public double		_center0E = Double.NaN;
	public double		_windowCenterN = 0;
	public double		_windowCenterE = 0;
	public double		_windowMinN;
	public double		_windowMinE;
	public double		_windowMaxN;
	public double		_windowMaxE;
	public double		_windowCenterH = 0;
	public double		_windowMinH;
	public double		_windowMaxH;
	public double		_centerN = 0;
	public double		_centerE = 0;
	public double		_minN;
	public double		_minE;
	public double		_maxN;
	public double		_maxE;	
	public Coordinate	_currentPosition;
	public boolean		_isShowCurrentPosition = true;
	/**
	 * NaN means no course is known yet, and course-up rotation is then skipped.
	 */
	public double		_currentDirection = Double.NaN;
	
	public NorthType 	_courseUp = NorthType.NORTH_UP;
	/**
	 * 0 keeps north up without recentering, 1 keeps north up and recenters, 2 turns the view
	 * course-up and recenters; setPositionAndDirection applies these modes.
	 */
	public int			mPositionTracking;
	/**
	 * Taken from the latest raw course, not the averaged _currentDirection; both become NaN when
	 * that course is NaN.
	 */
	public double		_courseCos;
	public double		_courseSin;
	/**
	 * Holds up to five recent course samples as Float values for averaging.
	 */
	public ArrayList			_directionValues = new ArrayList();
	public ConvertAndFormat		_cws;

	public float			_centerX;
	public float			_centerY;

	public float			_scaleGL = 1.0f;
	public float			_dNGL = 0.0f;
	public float			_dEGL = 0.0f;
	/**
	 * Copies of the GL pan and zoom taken at gesture start; the move and zoom handlers offset from
	 * these.
	 */
	public float			_scaleGL0;
	public float			_dNGL0;
	public float			_dEGL0;
	
	public Point3f			_p = new Point3f(0.0f, 0.0f, 0.0f);
	
	public DrawWindowParams(ConvertAndFormat cws) {
		setConvertAndFormat(cws);
	}
	

	/**
	 * The padding on _windowMin/Max does not reach the scale, because dN and dE are taken from the
	 * unpadded boundary. Example: lat 10..12 and lon 20..24 give sN=1 and sE=0.5, so the scale is
	 * 0.5. The east span then covers 2 units (-1..1) and the north span covers 1 unit (-0.5..0.5).
	 * A single-point boundary gives 0 for both, so the scale becomes 0.
	 */
	public void computeScaleFromBoundary(Boundary bnd) {
		_windowCenterN = (bnd.getMinLat() + bnd.getMaxLat()) / 2;
		_windowCenterE = (bnd.getMinLon() + bnd.getMaxLon()) / 2;
		_windowCenterH = (bnd.getMinAlt() + bnd.getMaxAlt()) / 2;
		_windowMinN	   =  bnd.getMinLat();
		_windowMaxN	   =  bnd.getMaxLat();
		_windowMinE	   =  bnd.getMinLon();
		_windowMaxE	   =  bnd.getMaxLon();
		_windowMinH	   =  bnd.getMinAlt();
		_windowMaxH	   =  bnd.getMaxAlt();
		if(_windowMaxN - _windowMinN < 0.001) {
			_windowMinN -= 0.001;
			_windowMaxN += 0.001;
		};
		if(_windowMaxE - _windowMinE < 0.001) {
			_windowMinE -= 0.001;
			_windowMaxE += 0.001;
		};
		_minN	   =  _windowMinN;
		_maxN	   =  _windowMaxN;
		_minE	   =  _windowMinE;
		_maxE	   =  _windowMaxE;
		_centerE = _windowCenterE;
		_centerN = _windowCenterN;
		double dN = bnd.getMaxLat() - bnd.getMinLat();
		double dE = bnd.getMaxLon() - bnd.getMinLon();
		double dH = bnd.getMaxAlt() - bnd.getMinAlt();
		double sE = 0;
		double sN = 0;
		if(Math.abs(dE) > 0.00000001)
			sE = 2.0 / dE;
		if(Math.abs(dN) > 0.00000001)
			sN = 2.0 / dN;
		_scale = sE < sN ? sE : sN;
	}

	/**
	 * Runs the caller's coordinate through toCWSGrid and then reads its n, e and h. It returns
	 * null if any input is missing or the conversion fails.
	 */
	public Point3f convertCoordinateToScreen(Coordinate c) {
		if(_p == null) return null;
		if(_rcBounds == null) return null;
		if(c == null) return null;
		if(_cws == null) return null;
		if(!_cws.toCWSGrid(c)) return null;
		return convertCoordinateToScreen(c.n(), c.e(), c.h());
	}
	
	/**
	 * Returns normalized view units, not pixels, and ignores the GL pan and zoom.
	 */
	public Point3f convertCoordinateToScreen(double dN, double dE, double dH) {

		dE -= _centerE;
		dE *= _scale;

		dN -= _centerN;
		dN *= _scale;

		dH -= _windowCenterH;
		dH *= _scale;
		// rotate so that the current course points up
		if(_courseUp == NorthType.COURSE_UP) {
			if(!Double.isNaN(_currentDirection)) {
				double dX = dE * _courseCos + dN * -_courseSin;
				double dY = dE * _courseSin + dN * _courseCos;
				dE = dX;
				dN = dY;
			}
		}
		Point3f p = new Point3f(0.0f, 0.0f, 0.0f);
		p.x = (float)(dE);
		p.y = (float)(dN);
		p.z = (float)(dH);
		return p;
	}

	/**
	 * The steps run in order: center, scale, add pan, multiply by GL zoom, rotate, then map to
	 * pixels with y flipped. Example: with an 800x600 rect at the origin, normalized (0.5, 0.5)
	 * becomes x=400+0.5*400=600 and y=300-0.5*300=150.
	 */
	public Point3f convertCoordinateToScreenWithOGL(double dN, double dE, double dH) {

		dE -= _centerE;
		dE *= _scale;
		dE += _dEGL; 
		dE *= _scaleGL; 

		dN -= _centerN;
		dN *= _scale;
		dN += _dNGL; 
		dN *= _scaleGL; 

		dH -= _windowCenterH;
		dH *= _scale;

		// rotate so that the current course points up
		if(_courseUp == NorthType.COURSE_UP) {
			if(!Double.isNaN(_currentDirection)) {
				double dX = dE * _courseCos + dN * -_courseSin;
				double dY = dE * _courseSin + dN * _courseCos;
				dE = dX;
				dN = dY;
			}
		}
		Point3f p = new Point3f();
		p.x = (float)(_rcBounds.centerX() + (dE * (_rcBounds.width() / 2.0)));
		p.y = (float)(_rcBounds.centerY() - (dN * (_rcBounds.height() / 2.0)));
		p.z = (float)(dH);
		return p;

	}

	/**
	 * Reverses the pixel mapping, then undoes GL zoom, pan, scale and center in the opposite order
	 * from convertCoordinateToScreenWithOGL. Height stays 0.
	 */
	public Coordinate convertScreenToCoordinate(float x, float y) {
		if(_rcBounds == null) return null;
		Coordinate c = newCWSCoordinate();
		double dE = (x - _rcBounds.centerX()) / (_rcBounds.width() / 2.0);
		double dN = (_rcBounds.centerY() - y) / (_rcBounds.height() / 2.0);
		dN /= _scaleGL;
		dN -= _dNGL;
		dN /= _scale;
		dN += _centerN;
		dE /= _scaleGL;
		dE -= _dEGL;
		dE /= _scale;
		dE += _centerE;
		if(_courseUp == NorthType.COURSE_UP) {
			if(!Double.isNaN(_currentDirection)) {
			}
		}
		c.setN(dN);
		c.setE(dE);
		return c;
	}



	
	public void setBounds(Rect rc) {
		_rcBounds = rc;
		// Caches the center of the rect that the pixel conversions are built around.
		int i = _rcBounds.width() < _rcBounds.height() ? (	_rcBounds.width() 		) : _rcBounds.height();
		_centerX = _rcBounds.centerX();
		_centerY = _rcBounds.centerY();
	}
	
	public Coordinate newCWSCoordinate() {
		// A WGS84 working system is replaced by the CWS grid id, so screen-derived coordinates
		// carry grid values and not degrees.
		CSGUID cs = _cws.getCWS().csid;
		CSGUID wgs84 = Coordinate.WGS84GUID();
		if(cs.equals(wgs84)) cs = ConvertAndFormat.CWSGRIDCSID();
		Coordinate c = new Coordinate(cs, 0.0, 0.0, 0.0);
		return c;
	}

	/**
	 * The displayed direction is the mean of the last five valid courses, which smooths out
	 * jitter. The position is stored only when it converts to the grid, and otherwise the previous
	 * one is kept.
	 */
	public void setPositionAndDirection(double dLat, double dLon, double cogDirection) {
		_currentDirection = Double.NaN;
		double angle = cogDirection / 180 * Math.PI;
		_courseCos = Math.cos(angle);
		_courseSin = Math.sin(angle);
		if(!Double.isNaN(cogDirection)) {
			_directionValues.add((float)(cogDirection));
			if(_directionValues.size() > 5) 
				_directionValues.remove(0);
			_currentDirection = CoGoMath.getMeanAngle(_directionValues);
		}
		Coordinate pt = Coordinate.WGS84Coordinate(dLat, dLon, 0.0);
		if(_cws.toCWSGrid(pt)) {
			_currentPosition = pt;
			_isShowCurrentPosition = true;
		}
		// Modes 1 and 2 recenter the view on every position update. Any other value returns
		// without changing the orientation.
		if( mPositionTracking == 0) {
			_courseUp = NorthType.NORTH_UP;
		}else if( mPositionTracking == 1) {
			_courseUp = NorthType.NORTH_UP;
			moveToCurrentLocation();
		}else if( mPositionTracking == 2) {
			_courseUp = NorthType.COURSE_UP;
			moveToCurrentLocation();
		}else{
			return;
		}
	}
	

	/**
	 * Point items are cloned before conversion, so the caller's items keep their coordinates. Area
	 * items add their min and max corners, and each corner counts only if it converts. Complex
	 * items recurse on their vertices, which are cast to MapItem. Other item types add nothing.
	 */
	public void updateBoundaryForObjects(List items, Boundary bnd) {
		for( int iObject = 0; iObject<items.size(); iObject++ ) {
			MapItem mapItem = (MapItem)items.get(iObject);
			Coordinate c;
			if(mapItem instanceof PointMapItem)	{
				PointMapItem pitem = (PointMapItem)mapItem;
				c = pitem.getCoordinateClone();
				if(!_cws.toCWSGrid(c)) 
					continue;
				bnd.addPoint(c.n(), c.e(), c.h());
			}else if(mapItem instanceof ComplexMapItem)	{
				ComplexMapItem citem = (ComplexMapItem)mapItem;
				List vertices = citem.getVertices();
				updateBoundaryForObjects(toMapItems(vertices), bnd);
			}else if(mapItem instanceof AreaMapItem)	{
				AreaMapItem bitem = (AreaMapItem)mapItem;
				c = bitem.getMinCoordinate();
				if(_cws.toCWSGrid(c)) {
					bnd.addPoint(c.n(), c.e(), c.h());
				}
				c = bitem.getMaxCoordinate();
				if(!_cws.toCWSGrid(c)) 
					continue;
				bnd.addPoint(c.n(), c.e(), c.h());
			}
		}
	}
	
	public List toMapItems(List coordinates) {
		return coordinates;
	}
	
	/**
	 * Either list may be null; an empty result still goes through computeScaleFromBoundary.
	 */
	public void zoomAll(List waypoints, List routes) {
		Boundary bnd = new Boundary();
		if(waypoints != null) 
			updateBoundaryForObjects(waypoints, bnd);
		if(routes != null)
			updateBoundaryForObjects(toMapItems(routes), bnd);
		computeScaleFromBoundary(bnd);
	}
	/**
	 * Trims an eighth from each side, which shrinks each span by a quarter, but only while both
	 * spans exceed 0.01. Only the window limits change, not _scale or the center.
	 */
	public void zoomIn(  ) {
	    double deltaN = Math.abs( _windowMaxN - _windowMinN );
	    double deltaE = Math.abs( _windowMaxE - _windowMinE );
	    if ( deltaN > 0.01 && deltaE > 0.01 ) {
	        _windowMinN += ( deltaN / 8.0 );
	        _windowMaxN -= ( deltaN / 8.0 );
	        _windowMinE += ( deltaE / 8.0 );
	        _windowMaxE -= ( deltaE / 8.0 );
	    }
	}
	/**
	 * Widens each span by a quarter. A span of 1 zoomed in to 0.75 and then out becomes 0.9375,
	 * not 1.
	 */
	public void zoomOut(  ) {
	    double deltaN = Math.abs( _windowMaxN - _windowMinN );
	    double deltaE = Math.abs( _windowMaxE - _windowMinE );
	    _windowMinN -= ( deltaN / 8.0 );
	    _windowMaxN += ( deltaN / 8.0 );
	    _windowMinE -= ( deltaE / 8.0 );
	    _windowMaxE += ( deltaE / 8.0 );
	}
	/**
	 * With only one of the two coordinates the spans are zero, so the scale is set to 0.
	 */
	public boolean zoomTarget(Coordinate target, Coordinate direction) {
		if(target == null && direction == null) return false;
		Boundary bnd = new Boundary();
		if(target != null) 		bnd.addPoint( target.n(), target.e(), target.h() );
		if(direction != null) 	bnd.addPoint( direction.n(), direction.e(), direction.h() );
		computeScaleFromBoundary( bnd );
		return true;
	}
	/**
	 * Recenters without changing the extent. A near-zero scale, such as one left by a single-point
	 * boundary, is reset to 1 so the view does not collapse.
	 */
	public boolean zoomTo(Coordinate center) {
		if(center == null) return false;
		if(_rcBounds == null || _rcBounds.width() == 0 || _rcBounds.height() == 0) return false;
		if(Math.abs( _scale) < 0.00000001) _scale = 1;
		ConvertAndFormat.getInstance().toCWSGrid(center);
		int i = _rcBounds.width() < _rcBounds.height() ? (	_rcBounds.width() 		) : _rcBounds.height();
		_centerN = center.n();
		_centerE = center.e();
		return true;
	}

	public boolean zoomTo(List waypoints) {
		if(waypoints == null) {
			return false;
		}
		Boundary bnd = new Boundary();
		updateBoundaryForObjects(waypoints, bnd);
		computeScaleFromBoundary(bnd);
		return true;
	}
	
	public boolean 	isInitialized() {
		return _rcBounds != null
			&& _rcBounds.width() != 0
			&& _rcBounds.height() != 0
			;
	}
	public void moveToCurrentLocation() {
		if(_currentPosition != null) {
			zoomTo(_currentPosition);
		}
	}
	public void setConvertAndFormat(ConvertAndFormat cws) {
		_cws = cws;
	}
	/**
	 * Must be called at the start of each gesture; the move and zoom handlers offset from the
	 * values saved here.
	 */
	public void doMoveDown() {
		_dEGL0 = _dEGL;
		_dNGL0 = _dNGL;
		_scaleGL0 = _scaleGL;
	}

	/**
	 * Pixel deltas become normalized units and are divided by the GL zoom, so the map follows the
	 * finger at any zoom. dy is negated because screen y grows downward. Example: width 800, dx
	 * 200 and zoom 2 give 200/400/2=0.25.
	 */
	public void doMoveUp(double dx, double dy) {
		float dxNorm = (float)(((dx / (_rcBounds.width() / 2.0)) / _scaleGL));
		float dyNorm = (float)(((-dy / (_rcBounds.height() / 2.0)) / _scaleGL));
		_dEGL = _dEGL0 + dxNorm;
		_dNGL = _dNGL0 + dyNorm;
	}

	public void doMoveMove(double dx, double dy) {
		float dxNorm = (float)(((dx / (_rcBounds.width() / 2.0)) / _scaleGL));
		float dyNorm = (float)(((-dy / (_rcBounds.height() / 2.0)) / _scaleGL));
		_dEGL = _dEGL0 + dxNorm;
		_dNGL = _dNGL0 + dyNorm;
	}

	public void doZoomUp(double vx) {
		// Positive vx multiplies the snapshot zoom directly, while other values use vx+2, so
		// vx=-0.5 gives a factor of 1.5.
		_scaleGL = (float) (_scaleGL0 * (vx > 0.0 ? vx : vx + 1.0 + 1.0));
	}
	public void doZoomMove(double vx) {
		_scaleGL = (float) (_scaleGL0 * (vx > 0.0 ? vx : vx + 1.0 + 1.0));
	}
	public void setPositionTracking(int position) {
		mPositionTracking = position;
	}

	public int getPositionTracking() {
		return mPositionTracking;
	}
	
	/**
	 * Leaves the view unchanged when the listener, its region or either corner conversion is
	 * missing.
	 */
	public void finalZoomToBounds(MapEventListener ml) {
		MapRegion mr = null;
		if(ml != null) 
			mr = ml.getMapRegion();
		if(mr == null) return;
		Coordinate maxC = Coordinate.WGS84Coordinate(mr.north, mr.east, 0.0);
		Coordinate minC = Coordinate.WGS84Coordinate(mr.south, mr.west, 0.0);
		if(!ConvertAndFormat.getInstance().toCWSGrid(maxC)) return;
		if(!ConvertAndFormat.getInstance().toCWSGrid(minC)) return;
		
		Boundary bnd = new Boundary();
		bnd.addPoint(maxC.lat(), maxC.lon(), maxC.alt());
		bnd.addPoint(minC.lat(), minC.lon(), minC.alt());
		computeScaleFromBoundary(bnd);
	}
	public void saveMapRegion(MapEventListener ml) {
		if(ml == null) 
			return;
		// Maps the rect's top-left and bottom-right corners back to coordinates. The max/min step
		// below puts them into north, west, south, east order whatever their orientation.
		Coordinate t = convertScreenToCoordinate(_rcBounds.left, _rcBounds.top);
		Coordinate b = convertScreenToCoordinate(_rcBounds.right, _rcBounds.bottom);
		if(_cws == null) 
			return;
		if(!_cws.toWGS84(t)) 
			return;
		if(!_cws.toWGS84(b)) 
			return;
		double n = t.n() > b.n() ? t.n() : b.n();
		double e = t.e() > b.e() ? t.e() : b.e();
		double s = t.n() < b.n() ? t.n() : b.n();
		double w = t.e() < b.e() ? t.e() : b.e();
		ml.setMapRegion(new MapRegion(n, w, s, e));
	}
}
