/*
 * Map fragment for stakeout. It turns taps on the map into coordinates for the active
 * StakePosition action, and it marks the stakeout target with two red lines: one from
 * _tsPositionMarker and one from _tsStationMarker. Stake lines, circles, arcs and surface
 * triangles are passed to the OverlayManager singleton. The target is kept in MapStakeoutObject,
 * so setStakePosition has to run before setTsPositionAndDirection can move the position-to-target
 * line. setStakeTargetType and setStakeoutMode hide what setStakePosition showed.
 */
package com.eldenia.map.osm;

import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.BaseAction;
import com.eldenia.map.MapLocationObject;
import com.eldenia.map.MapStakeoutObject;
import com.eldenia.map.R;
import com.eldenia.map.StakePosition;
import com.eldenia.map.StakeoutComponent;
import com.eldenia.map.overlays.OverlayManager;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.IconOverlay;
import org.osmdroid.views.overlay.Polyline;

public class StakeoutOsmMapFragment extends JavadOsmMapFragment implements StakeoutComponent {
	
	
	public IconOverlay _targetMarker1;
	public IconOverlay _targetMarker2;
	public IconOverlay _targetMarker3;
	
	public Polyline _targetLinePoly;
	
	public Polyline _tsStationToTargetPoly;
	
	public Polyline _tsTargetPoly;
	
	/**
	 * A value of 0 makes setStakeTargetType clear the target, line and markers. A value of 1 keeps
	 * the target line visible in setStakeoutMode.
	 */
	public int _stakeoutType = -1; // default
	public int _stakeoutLineMethod = 0; // default
	/**
	 * Set by the draw-view touch listener on each press and read by the map click handler. It is
	 * null until the first press.
	 */
	public Point touchPoint;
	
	@Override
	public void onStart(){
		
		super.onStart();
		
		View drawView =  getActivity().findViewById(R.id.drawView);
		if(drawView != null){
			drawView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					switch (event.getAction()) {
						// Without breaks every case falls through to an empty default, so only a
						// press records a point and every event is handled the same afterwards.
						case MotionEvent.ACTION_DOWN: touchPoint = new Point((int) event.getX(), (int) event.getY());
						case MotionEvent.ACTION_MOVE:
						case MotionEvent.ACTION_UP: 
						default:
					}
					// The event is passed on to the view's own handling, so this listener only
					// observes touches.
					return ((View)drawView).onTouchEvent(event);
				}
			});
		}
		
		
		MapView v = (MapView) getActivity().findViewById(R.id.osmmap);
		if(v != null){
			
			v.setClickable(true);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					BaseAction activeAction = OverlayManager.getInstance().getActiveAction();
					if(activeAction == null)
						return;

					// Taps are ignored unless the active action collects stake positions.
					if(activeAction instanceof StakePosition){

						Coordinate c = convertToMap(touchPoint);
						ConvertAndFormat.getInstance().toWGS84(c);

						GeoPoint newGp = new GeoPoint(c.lat(), c.lon()); // WGS84
						// The snap result decides the branch: a point item, a bare coordinate, or
						// anything else, which means the raw tap is used.
						Object snapPoint = snap(newGp);

						Point pnt = null;

						if(snapPoint instanceof PointMapItem){
							// Snapping to point object
							snapPoint = ((PointMapItem)snapPoint).getCoordinateClone();
							// The screen point is taken before toCWS converts the coordinate in
							// place.
							pnt = convertToScreen((Coordinate)snapPoint);

							ConvertAndFormat.getInstance().toCWS((Coordinate)snapPoint);
							((StakePosition)activeAction).addCoordinate((Coordinate)snapPoint);
						}
						else if(snapPoint instanceof Coordinate){

							// Cloned so that toCWS changes only the copy; the screen point below
							// is taken from the unconverted snap coordinate.
							Coordinate newC = ((Coordinate)snapPoint).clone();

							ConvertAndFormat.getInstance().toCWS(newC);
							((StakePosition)activeAction).addCoordinate(newC);

							pnt = convertToScreen((Coordinate)snapPoint);
						}
						else{

							// An unsnapped tap gets height 0 and shows no snap marker, because pnt
							// stays null.
							Coordinate newC = Coordinate.WGS84Coordinate(newGp.getLatitude(), newGp.getLongitude(), 0);

							ConvertAndFormat.getInstance().toCWS(newC);
							((StakePosition)activeAction).addCoordinate(newC);
						}

						if(pnt != null)
							showSnapPoint((int)pnt.x, (int)pnt.y);
					}

					
				}
			});
		}
		
	}
	
	@Override
	public void setCurrentSurfaceTriangle(int tri_num) {
		
		if (m_triangles != null) {
			OverlayManager.getInstance().setStakeTriangle(m_triangles.getCoordinatesForTriangle(tri_num));
		}
	}
	
	@Override
	public void setPositionAndDirection(double lat, double lon, double direction) {
		super.setPositionAndDirection(lat, lon, direction);
		// Any position fix makes the location marker visible, then the map is redrawn.
		MapLocationObject.setVisible(true);
		
		if(getActivity() != null){
			MapView viewpoint = (MapView)getActivity().findViewById(R.id.osmmap);
			if(viewpoint != null)
				viewpoint.invalidate();
		}
	}
	
	@Override
	public void setStakeLine(int method, Coordinate aPT1, Coordinate aPT2, Coordinate aPT3) {
		
		this._stakeoutLineMethod = method;

		ConvertAndFormat.getInstance();

		// Method 5 uses all three points for an arc, 3 and 4 use two points for a circle, and 1
		// and 2 use two for a line. Other values draw nothing but are still stored.
		switch(method) {

			case 5:
				OverlayManager.getInstance().setStakeArc(aPT1,aPT2,aPT3);
				break;
			case 3:
			case 4:
				OverlayManager.getInstance().setStakeCircle(aPT1,aPT2);
				break;
			case 1:
			case 2:
				OverlayManager.getInstance().setStakeLine(aPT1,aPT2);
				break;
			default:
				break;
		}
	}

	/*
	 * setStakePosition - set the stakeout target and the lines leading to it
	 */
	public void setStakePosition(double lat, double lon) {

		try {
			MapView aMapView = (MapView) getActivity().findViewById(R.id.osmmap);
			if(aMapView == null || aMapView.getOverlayManager() == null)
				return;

			final GeoPoint aPoint = new GeoPoint(lat, lon);

			Coordinate targCoord = Coordinate.WGS84Coordinate(lat, lon, 0);

			MapStakeoutObject.setTarget(targCoord);

			boolean isAlreadyAdded = false;
			isAlreadyAdded = aMapView.getOverlayManager().contains(_tsTargetPoly);

			// A polyline that is missing from the map's overlay manager is replaced with a new one
			// and added again, so the line returns after the overlays are rebuilt.
			if(!isAlreadyAdded || _tsTargetPoly == null) {

				_tsTargetPoly = new Polyline();
				_tsTargetPoly.setColor(Color.rgb(85, 0, 0));
				_tsTargetPoly.setWidth(5);

				aMapView.getOverlays().add(_tsTargetPoly);
			}

			// The position-to-target line is shown only while the position marker exists and is
			// enabled; otherwise it stays on the map hidden.
			if( (_tsPositionMarker != null) && (_tsPositionMarker.isEnabled()) && (_tsTargetPoly != null)){

				GeoPoint curTSPos = (GeoPoint)_tsPositionMarker.getPosition();
				final GeoPoint aPoint2 = new GeoPoint(lat, lon);

				List<GeoPoint> points =  Arrays.asList(curTSPos, aPoint2);
				_tsTargetPoly.setPoints(points);
				_tsTargetPoly.setVisible(true);
				_tsTargetPoly.setEnabled(true);
			}
			else{
				_tsTargetPoly.setVisible(false);
				_tsTargetPoly.setEnabled(false);
			}


			MapStakeoutObject.setTarget(Coordinate.WGS84Coordinate(lat, lon, 0));

			isAlreadyAdded = aMapView.getOverlayManager().contains(_tsStationToTargetPoly);

			if(!isAlreadyAdded || _tsStationToTargetPoly == null) {

				_tsStationToTargetPoly = new Polyline();
				_tsStationToTargetPoly.setColor(Color.rgb(128, 0, 0));
				_tsStationToTargetPoly.setWidth(5);


				aMapView.getOverlays().add(_tsStationToTargetPoly);

			}

			// The station-to-target line follows the same rule, but it needs only the station
			// marker to exist.
			if(_tsStationMarker != null){

				GeoPoint curTSPos = (GeoPoint)_tsStationMarker.getPosition();

				List<GeoPoint> points =  Arrays.asList(curTSPos, aPoint);

				_tsStationToTargetPoly.setPoints(points);
				_tsStationToTargetPoly.setEnabled(true);
				_tsStationToTargetPoly.setVisible(true);

			}
			else{
				_tsStationToTargetPoly.setEnabled(false);
				_tsStationToTargetPoly.setVisible(false);
			}

			View aView = getView();
			if (aView != null) {
				aView.invalidate(); // redraw.
			}
		}
		catch(IllegalArgumentException ex){
			// An IllegalArgumentException from any step is printed and the remaining steps are
			// skipped, including the redraw.
			ex.printStackTrace();
		}
	}

	@Override
	public void setStakePosition(Coordinate targetPos) {

		// The caller's coordinate is converted to WGS84 in place. When the conversion returns
		// false, the target is left unchanged.
		if (targetPos != null && ConvertAndFormat.getInstance().toWGS84(targetPos)) {

			setStakePosition(targetPos.lat(), targetPos.lon());
		}
	}
	
	@Override
	public void setStakeTargetType(int stakeoutType) {
		
		_stakeoutType = stakeoutType;

		MapStakeoutObject.setVisible(false);

		// Type 0 clears the target, both markers and the target line. Any other type hides only
		// the station line and the third marker.
		if (_stakeoutType == 0){
			OverlayManager.getInstance().clearStakeTarget();
		}
		if(_tsStationToTargetPoly != null) {
			_tsStationToTargetPoly.setEnabled(false);
			_tsStationToTargetPoly.setVisible(false);
		}
		
		if(_targetMarker1 != null && _stakeoutType == 0) {
			_targetMarker1.setEnabled(false);
		}
		
		if(_targetMarker2 != null && _stakeoutType == 0) {
			_targetMarker2.setEnabled(false);
		}
		
		if(_targetMarker3 != null) {
			_targetMarker3.setEnabled(false);
		}
		
		if(_targetLinePoly != null && _stakeoutType == 0) {
			_targetLinePoly.setEnabled(false);
			_targetLinePoly.setVisible(false);
		}
	}
	
	
	/*
	 * setStakeoutMode
	 * 
	 * - hides the stakeout target, its lines and markers and clears the stake triangle.
	 * 
	 */
	@Override
	public void setStakeoutMode(boolean enable) {
		
		super.setStakeoutMode(enable);

		MapStakeoutObject.setVisible(false);

		if(_tsTargetPoly != null) {
			_tsTargetPoly.setEnabled(false);
			_tsTargetPoly.setVisible(false);
		}

		if(_tsStationToTargetPoly != null) {
			_tsStationToTargetPoly.setEnabled(false);
			_tsStationToTargetPoly.setVisible(false);
		}

		if(_targetMarker1 != null) {
			_targetMarker1.setEnabled(false);
		}

		if(_targetMarker2 != null) {
			_targetMarker2.setEnabled(false);
		}

		if(_targetMarker3 != null) {
			_targetMarker3.setEnabled(false);
		}

		// The target line stays on screen when the stakeout type is 1.
		if(_targetLinePoly != null && _stakeoutType != 1) {

			_targetLinePoly.setEnabled(false);
			_targetLinePoly.setVisible(false);
		}


		OverlayManager.getInstance().setStakeTriangle(null);
	}

	@Override
	public void setTsPositionAndDirection(double aLat, double aLon, 
			double  aHgt, boolean aUseHgt, double aHrms, double aVrms, boolean doAnimate) {

		super.setTsPositionAndDirection(aLat, aLon, aHgt, aUseHgt, aHrms, aVrms, doAnimate);

		// Only a visible position-to-target line is moved. A clone of the stored target is
		// converted, so MapStakeoutObject keeps its own coordinate.
		if(_tsTargetPoly != null && _tsTargetPoly.isVisible()) {

			if(_tsPositionMarker != null && _tsPositionMarker.getPosition() != null){
				Coordinate aTarget = MapStakeoutObject.getTarget().clone();

				ConvertAndFormat.getInstance().toWGS84(aTarget);


				final GeoPoint aPoint1 = (GeoPoint)_tsPositionMarker.getPosition();
				final GeoPoint aPoint2 = new GeoPoint(aTarget.lat(), aTarget.lon());

				List<GeoPoint> points =  Arrays.asList(aPoint1, aPoint2);

				if(_tsTargetPoly != null) {
					if(_tsTargetPoly.isVisible()) {
						try{
							_tsTargetPoly.setPoints(points);
						}
						catch(Exception ex){
						}
					}
				}

				_tsPositionMarker.setEnabled(true);

				if(getActivity() != null) {
					MapView viewpoint = (MapView)getActivity().findViewById(R.id.osmmap);
					if(viewpoint != null)
						viewpoint.invalidate();
				}
			}
		}
	}
	
	
	@Override
	public void zoomTarget(){
		
		// Fits the view to the current location and the target. Nothing happens while the target
		// is hidden.
		if(!MapStakeoutObject.isVisible())
			return;
	
		ArrayList<GeoPoint> aPts = new ArrayList<GeoPoint>();

		Coordinate aCurPt = MapLocationObject.getLocation();

		aPts.add(new GeoPoint(aCurPt.lat(), aCurPt.lon()));
		
		// Runs once, adding the target as the second point.
		for(int i=0; i< 1; i++) {
			aPts.add(new GeoPoint(MapStakeoutObject.getTarget().lat(), MapStakeoutObject.getTarget().lon()));
		}
		
		Coordinate aTopLeft = null;
		// Seeds the box from the current location: the body reads element 0 and exits on the first
		// pass.
		for (GeoPoint d : aPts) {
			
			aCurPt = Coordinate.WGS84Coordinate(aPts.get(0).getLatitude(), aPts.get(0).getLongitude(), 0);
			
			if(aCurPt != null){
				aTopLeft = aCurPt;
				break;
			}
		}
		
		if(aTopLeft == null)
			return;
		
		// Find a top-left point and bottom-right:

		double topLat = aTopLeft.lat();
		double bottomLat = aTopLeft.lat();
		double leftLon = aTopLeft.lon();
		double rightLon = aTopLeft.lon();
		
		// Find top-left and bottom-right points:

		for (int i = 1; i < aPts.size(); i++) {
			
			aCurPt = Coordinate.WGS84Coordinate(aPts.get(i).getLatitude(), aPts.get(i).getLongitude(), 0);
			
			if(aCurPt == null)
				continue;
			
			double lat = aCurPt.lat();
			double lon = aCurPt.lon();

			if (bottomLat > lat)
				bottomLat = lat;

			if (topLat < lat)
				topLat = lat;

			if (leftLon > lon) {
				leftLon = lon;
			}
			if (rightLon < lon)
				rightLon = lon;
		}

		zoomToBounds(topLat, leftLon, bottomLat, rightLon);

	}

}
