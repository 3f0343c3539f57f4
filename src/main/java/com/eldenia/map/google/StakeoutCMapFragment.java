/*
 * Runs a Google map fragment for stakeout work, turning map and marker taps into coordinates for
 * an active StakePosition action or into map selections, and moving the camera with each position
 * and direction update. Position fixes reach the map through setPositionAndDirection, which
 * averages the angle and passes it to setCurrentLocationAsync. That method re-centres or rotates
 * the camera according to mPositionTracking. Stake lines, circles, arcs and surface triangles go
 * to the shared OverlayManager, while the target and the current location live in static
 * MapStakeoutObject and MapLocationObject state. refreshStakeoutMarkers keeps a line from the
 * station marker to the target, and setStakeTargetType sets whether that line shows.
 */
package com.eldenia.map.google;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.BaseAction;
import com.eldenia.map.MapLocationObject;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.MapStakeoutObject;
import com.eldenia.map.StakePosition;
import com.eldenia.map.StakeoutComponent;
import com.eldenia.map.overlays.OverlayManager;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.UpdateMapAfterUserInteraction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StakeoutCMapFragment extends JavadCMapFragment implements GoogleMap.OnInfoWindowClickListener, StakeoutComponent
{
	/**
	 * Rotation used when tracking mode is 0 or 1; setBearingAngle stores it negated.
	 */
	public double m_bearing = 0.0;
	/**
	 * Last averaged heading in degrees; setCurrentLocationAsync compares it with the new average
	 * to rotate the look point, and copies it to MapLocationObject.direction.
	 */
	public double m_direction;
	/**
	 * Static, so the last target type set by setStakeTargetType is shared by every instance.
	 */
	public static int _stakeoutType;
	public static int _stakeoutLineMethod;

	public int processCount = 0;
	/**
	 * Raw list of recent heading samples, averaged by getMeanAngle in setPositionAndDirection.
	 */
	public ArrayList directionValues = new ArrayList();

	/**
	 * Line from the station marker to the stake target, created lazily in refreshStakeoutMarkers
	 * and set to null when the station marker is hidden.
	 */
	public Polyline tsStationToTargetPoly;

	public StakeoutCMapFragment() {
		super();
		showCurrentPosition = true;
	}

	public StakeoutCMapFragment(boolean userCluster) {
		super();
		disableClusters = true;
	}

	@Override
	public int getPositionTracking() {
		return  mPositionTracking;
	}

	@SuppressWarnings("MissingPermission")
	@Override
	public void moveToCurrentLocation()
	{
		getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(final GoogleMap googleMap)
			{
				// Nothing to centre on until a location has been set.
				if (MapLocationObject.getLocation() == null)
					return;

				double lat_gps = MapLocationObject.getLocation().lat();
				double lon_gps = MapLocationObject.getLocation().lon();
				boolean isFake = false;
				// A fix within 0.0001 degrees of (0, 0) on both axes is treated as no real
				// position.
				if (Math.abs(lat_gps) < 0.0001 && Math.abs(lon_gps) < 0.0001)
					isFake = true;

				CameraPosition curCamPos = getMap().getCameraPosition();
				CameraPosition pos;

				// Tracking mode 0 keeps the location centred with the stored bearing; the other
				// modes leave the camera to setCurrentLocationAsync.
				if (mPositionTracking == 0)
				{
					// move map to keep current location centered
					pos = new CameraPosition.Builder(curCamPos).target(new LatLng(lat_gps, lon_gps)).bearing((float) m_bearing).build();
					getMap().moveCamera(CameraUpdateFactory.newCameraPosition(pos));
				}
				// With a real fix the work is done; only a position near (0, 0) goes on to centre
				// the camera on the station.
				if (!isFake)
				{
					return;
				}
				// center camera on station
				if (tsStationToCurPosPoly != null && tsStationToCurPosPoly.isVisible() && tsStationToCurPosPoly.getPoints() != null && tsStationToCurPosPoly.getPoints().size() > 1)
				{
					List<LatLng> pl = tsStationToCurPosPoly.getPoints();
					CameraPosition curCamPos2 = getMap().getCameraPosition();
					// The second point of the station-to-position line is used as the camera
					// target.
					pos = new CameraPosition.Builder(curCamPos2).target(pl.get(1)).build();
				} else if (tsStationMarker == null || getMap() == null)
				{
					return;
				} else
				{
					CameraPosition curCamPos2 = getMap().getCameraPosition();
					pos = new CameraPosition.Builder(curCamPos2).target(tsStationMarker.getPosition()).build();
				}
				getMap().moveCamera(CameraUpdateFactory.newCameraPosition(pos));
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// Taps only add stake coordinates while a StakePosition action is active; with no
				// action and stakeout mode off, they select the map item under the tap.
				googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					@Override
					public void onMapClick(LatLng latLng) {
						BaseAction curAction = OverlayManager.getInstance().getActiveAction();
						if(curAction != null && curAction instanceof StakePosition) {
							Coordinate snappedPoint = snap(latLng);
							if (snappedPoint != null) {
								Projection p = getMap().getProjection();
								Point screenPosition = p.toScreenLocation(new LatLng(snappedPoint.lat(), snappedPoint.lon()));
								showSnapPoint(screenPosition.x, screenPosition.y);
							} else {
								// No snap result, so the snap marker is hidden and the overlay
								// view is redrawn.
								overlays.getSnapPoint().visible = false;
								invalidateDrawView();
							}

							if (snappedPoint == null) {
								// Falls back to the raw tapped point at height 0, converted in
								// place by toCWS before it is handed to the action.
								snappedPoint = Coordinate.WGS84Coordinate(latLng.latitude, latLng.longitude, 0);
								ConvertAndFormat.getInstance().toCWS(snappedPoint);
							}

							((StakePosition) curAction).addCoordinate(snappedPoint);

						}else if(curAction == null && !_isStakeoutMode) {
							ComplexMapItem item = selectAtPoint(new LatLng(latLng.latitude, latLng.longitude));
							addToSelection(item);
							if(getActivity() instanceof UpdateMapAfterUserInteraction) {
								((UpdateMapAfterUserInteraction)getActivity()).onUpdateMapAfterUserInteraction();
							}
						}
					}
				});
				googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						// Any active action consumes the marker tap and returns true, even if it
						// is not a StakePosition, so the map's default marker handling is skipped.
						if (OverlayManager.getInstance().getActiveAction() != null) {
							BaseAction curAction = OverlayManager.getInstance().getActiveAction();
							if(curAction != null && curAction instanceof StakePosition) {
								LatLng latLng = marker.getPosition();
								Coordinate snappedPoint = snap(latLng);
								if (snappedPoint != null) {
									Projection p = getMap().getProjection();
									Point screenPosition = p.toScreenLocation(new LatLng(snappedPoint.lat(), snappedPoint.lon()));
									showSnapPoint(screenPosition.x, screenPosition.y);
								} else {
									overlays.getSnapPoint().visible = false;
									invalidateDrawView();
								}

								if (snappedPoint == null) {
									snappedPoint = Coordinate.WGS84Coordinate(latLng.latitude, latLng.longitude, 0);
									ConvertAndFormat.getInstance().toCWS(snappedPoint);
								}

								((StakePosition) curAction).addCoordinate(snappedPoint);
							}
							return true;
						}

						// Without an active action, cluster markers handle their own taps;
						// returning false lets the map do its default marker behaviour.
						if (clusterManager != null) {
							return clusterManager.onMarkerClick(marker);
						}

						return false;
					}
				});
			}
		});
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	@Override
	public void onStart() {
		super.onStart();
		if (getActivity()==null)
			return;

		if (getMap() != null)
			getMap().getUiSettings().setCompassEnabled(false);
	}

	@Override
	public void refreshStakeoutMarkers()
	{
		super.refreshStakeoutMarkers();

		if (getMap()==null)
			return;

		if (!_isStakeoutMode)
		{
			OverlayManager.getInstance().setStakeTriangle(null);
		}

		if (tsStationMarker != null && tsStationMarker.isVisible())
		{
			// Created once with two placeholder points at (0, 0) and hidden; setStakeTargetType
			// decides later whether it is visible.
			if (tsStationToTargetPoly==null)
			{
				PolylineOptions line =
						new PolylineOptions().add(new LatLng(0, 0), new LatLng(0, 0))
								.width(5)
								.visible(false)
								.color(Color.rgb(128,0,0));
				tsStationToTargetPoly = getMap().addPolyline(line);

			}
			LatLng targPos =
					new LatLng(MapStakeoutObject.getTarget().lat(), MapStakeoutObject.getTarget().lon());

			List points =
					Arrays.asList(new LatLng[]{tsStationMarker.getPosition(),targPos});

			// Each refresh moves the existing line to run from the station marker to the current
			// target.
			tsStationToTargetPoly.setPoints(points);

		}
		else
		{
			if (tsStationToTargetPoly!=null)
			{
				tsStationToTargetPoly.remove();
			}
			tsStationToTargetPoly =null;
		}

		if (MapStakeoutObject.getTarget()!=null)
		{
			// A target at exactly (0, 0) is treated as unset, so its marker is hidden.
			MapStakeoutObject.setVisible( !(MapStakeoutObject.getTarget().lat() == 0 && MapStakeoutObject.getTarget().lon() == 0) );
		}
	}

	public void setBearingAngle(double angle)
	{
		// A NaN angle leaves the previous bearing, and a value is stored with its sign flipped,
		// e.g. 30 becomes -30.
		if (!Double.isNaN(angle)) m_bearing = -angle;
	}


	@Override
	public void setCurrentLocationAsync(final LatLng pos, final double avg)
	{
		getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(GoogleMap googleMap)
			{
				MapLocationObject.isVisible();
				MapLocationObject.setLocation(pos.latitude, pos.longitude, 0);

				// update current map focus to reflect direction, rotate to show below station
				CameraPosition pos;
				CameraPosition curCamPos = googleMap.getCameraPosition();
				Projection p = googleMap.getProjection();
				Point ptCurPos = p.toScreenLocation(new LatLng(MapLocationObject.getLocation().lat(), MapLocationObject.getLocation().lon()));
				VisibleRegion region = googleMap.getProjection().getVisibleRegion();
				// Visible map screen center
				Point ptMid = new Point();
				Point farRight = googleMap.getProjection().toScreenLocation(region.farRight);
				Point nearLeft = googleMap.getProjection().toScreenLocation(region.nearLeft);
				// farRight gives the screen width as x and nearLeft gives the height as y, so
				// halving them gives the view centre, e.g. (540, 960) on a 1080 by 1920 view.
				ptMid.set(farRight.x/2, nearLeft.y/2);
				// Look position
				int xPos = ptMid.x - ptCurPos.x;
				// Screen y grows downwards, so y is negated to get the offset from the current
				// position to the centre with up as positive.
				int yPos = -ptMid.y + ptCurPos.y;

				double delDirection;
				// A NaN in either heading gives no rotation; otherwise the change in degrees is
				// turned into radians, e.g. 90 minus 60 gives about 0.524.
				if (Double.isNaN(m_direction-avg)== true)
					delDirection = 0;
				else
					delDirection = (m_direction-avg)*Math.PI/180;

				// Standard 2D rotation of the look offset by delDirection, so the centre point
				// turns around the current position as the heading changes.
				double xPosNew = ((double) xPos)*Math.cos(delDirection) - ((double) yPos) * Math.sin(delDirection);
				double yPosNew = ((double) xPos)*Math.sin(delDirection) + ((double) yPos) * Math.cos(delDirection);

				Point newLookPos = new Point();
				newLookPos.set(ptCurPos.x + (int) xPosNew, ptCurPos.y - (int) yPosNew);

				LatLng ll = p.fromScreenLocation(newLookPos);

				if (getActivity() == null)
					return;

				WindowManager wm = (WindowManager)StakeoutCMapFragment.this.getActivity().getSystemService(Context.WINDOW_SERVICE);

				Point size = new Point();
				wm.getDefaultDisplay().getSize(size);

				CameraPosition cPos = null;
				// Every mode stores the new average; mode 1 centres with the stored bearing, and
				// any other non-zero mode centres and rotates to the heading, skipping the camera
				// move when the heading is NaN.
				switch (mPositionTracking)
				{
					case 0:
						m_direction = avg;
						break;
					case 1:
						m_direction = avg;
						if (Double.isNaN(m_direction)) break;
						pos = new CameraPosition.Builder(curCamPos).target(new LatLng(MapLocationObject.getLocation().lat(), MapLocationObject.getLocation().lon())).bearing((float) m_bearing).build();
						cPos = pos;
						break;
					default:
						m_direction = avg;
						if (Double.isNaN(m_direction)) break;
						pos = new CameraPosition.Builder(curCamPos).target(new LatLng(MapLocationObject.getLocation().lat(), MapLocationObject.getLocation().lon())).bearing((float) m_direction).build();
						cPos = pos;
						break;
				}

				if (cPos != null)
				{
					googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cPos));
				}
				MapLocationObject.direction = (float)m_direction;
				return;
			}
		});
	}

	@Override
	public void setCurrentSurfaceTriangle(int currentSurfaceTriangle) {
		if(m_triangles != null) {
			double[] coordinates = m_triangles.getCoordinatesForTriangle(currentSurfaceTriangle);
			OverlayManager.getInstance().setStakeTriangle(coordinates);
		}
	}

	@Override
	public void setLocationHidden(MapLocationServices.LocationVisibility visibility)
	{
		MapLocationObject.setVisible(visibility!= MapLocationServices.LocationVisibility.HIDDEN);
		if (_stakeoutType==2)
		{
		}
		invalidateDrawView();
	}

	@Override
	public void setPositionAndDirection(double latitude, double longitude, double angle) {
		// The mean is taken before the oldest sample is dropped, so the list is no longer after
		// the call than before it.
		directionValues.add(angle);
		double avg_angle = getMeanAngle(directionValues);
		if(directionValues.size() > 0) {
			directionValues.remove(0);
		}
		setCurrentLocationAsync(new LatLng(latitude, longitude), avg_angle);
	}

	@Override
	public void setPositionTracking(int position_in_plane)
	{
		mPositionTracking =position_in_plane;
		// Switching to mode 0 keeps the current camera target and only reapplies the stored
		// bearing, with animation.
		if (mPositionTracking == 0 && getMap() != null)
		{
			// recenter and rotate
			CameraPosition curCamPos = getMap().getCameraPosition();
			CameraPosition pos;
			pos = new CameraPosition.Builder(curCamPos).target(curCamPos.target).bearing((float) m_bearing).build();
			if (pos != null)
			{
				getMap().animateCamera(CameraUpdateFactory.newCameraPosition(pos));
			}
		}
	}

	@Override
	public void setStakeLine(int _stakeoutType, Coordinate pt1, Coordinate pt2, Coordinate pt3) {
		// The parameter hides the static _stakeoutType, so only _stakeoutLineMethod changes here.
		_stakeoutLineMethod = _stakeoutType;

		ConvertAndFormat.getInstance();
		// Types 1 and 2 draw a line, 3 and 4 a circle from pt1 and pt2, 5 an arc through all three
		// points; any other value draws nothing.
		switch(_stakeoutType) {
			case 1:
			case 2:
				OverlayManager.getInstance().setStakeLine(pt1, pt2); /* Toto line must be shown */
				break;
			case 3:
			case 4:
				OverlayManager.getInstance().setStakeCircle(pt1, pt2);
				break;
			case 5:
				OverlayManager.getInstance().setStakeArc(pt1, pt2, pt3);
				break;
		}
	}

	@Override
	public void setStakePosition(Coordinate stake_position) {
		MapStakeoutObject.setTarget(stake_position);
	}

	@Override
	public void setStakeTargetType(int stake_point_type)
	{
		// A negative type only hides the target marker and returns, leaving the station line and
		// triangle alone.
		if (stake_point_type < 0)
		{
			MapStakeoutObject.setVisible(false);
			return;
		}

		// Type 0 also clears the target in the overlay.
		if (stake_point_type==0)
		{
			OverlayManager.getInstance().clearStakeTarget();
		}

		MapStakeoutObject.setVisible(false);
		_stakeoutType = stake_point_type;
		// The station line is shown only while the station marker is visible and the type is not
		// 2.
		if (tsStationToTargetPoly!=null)
		{
			if (tsStationMarker.isVisible())
				tsStationToTargetPoly.setVisible(stake_point_type != 2);
			else
				tsStationToTargetPoly.setVisible(false);
		}
		// Any change of target type clears the highlighted surface triangle.
		OverlayManager.getInstance().setStakeTriangle(null);
	}

	@Override
	public void	setStakeoutMode(boolean stakeoutMode)
	{
		super.setStakeoutMode(stakeoutMode);
		// Refreshing after the mode change clears the stake triangle when stakeout mode is turned
		// off.
		refreshStakeoutMarkers();
	}

	@Override
	public void zoomTarget()
	{
		// Both the current location and the target must be shown before the camera zooms to them.
		if (!MapLocationObject.isVisible() || !MapStakeoutObject.isVisible())
			return;

		List<LatLng> markersLatLonList =
				Arrays.asList(
						new LatLng[]{
								new LatLng(
										MapLocationObject.getLocation().lat(),
										MapLocationObject.getLocation().lon()
								),
								new LatLng(
										MapStakeoutObject.getTarget().lat(),
										MapStakeoutObject.getTarget().lon()
								)
						}
				);

		Coordinate markerPos = null;

		for (LatLng markersLatLon : markersLatLonList)
		{
			markerPos =
					Coordinate.WGS84Coordinate(
							markersLatLonList.get(0).latitude,
							markersLatLonList.get(0).longitude,
							0.0
					);
			if (markerPos != null)
				break;
		}

		if (markerPos == null)
			return;

		// Bounds start at the current location and are widened by the target, e.g. location (10,
		// 20) and target (11, 19) give north 11, west 19, south 10, east 20.
		double maxLatitude = markerPos.lat();
		double minLatitude = maxLatitude;

		double maxLongitude = markerPos.lon();
		double minLongitude = maxLongitude;

		for (int i = 1; i < markersLatLonList.size(); i++)
		{
			markerPos =
					Coordinate.WGS84Coordinate(
							markersLatLonList.get(i).latitude,
							markersLatLonList.get(i).longitude,
							0.0
					);

			if (markerPos == null)
				continue;

			if (minLatitude > markerPos.lat())
				minLatitude = markerPos.lat();

			if (maxLatitude < markerPos.lat())
				maxLatitude = markerPos.lat();

			if (minLongitude > markerPos.lon())
				minLongitude = markerPos.lon();

			if (maxLongitude < markerPos.lon())
				maxLongitude = markerPos.lon();
		}

		// Arguments go in north, west, south, east order.
		zoomToBounds(maxLatitude, minLongitude, minLatitude, maxLongitude);
	}
}
