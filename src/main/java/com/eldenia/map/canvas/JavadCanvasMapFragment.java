/*
 * Hosts a DrawMap canvas view inside a Fragment and serves it through the map, location, stakeout,
 * touch and job-database observer interfaces. Most interface methods look the view up with
 * getMapView and forward the call, doing nothing or returning a default when the view is not
 * found. State that must outlive a missing view is kept in public fields: stakeout targets and the
 * click listener are reapplied in onCreateView, a pending point list is pushed by getMapView on
 * its next successful lookup, and a deferred full setPoints call is replayed in onStart. onTouch
 * drags grip handle views, snapping them to points, extension lines or intersections, and commits
 * their positions on release, while updateInterface refreshes the toolbar to match the active
 * drawing action.
 */
package com.eldenia.map.canvas;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.levels.DrawLevels;
import com.eldenia.map.BaseAction;
import com.eldenia.map.GripManager;
import com.eldenia.map.GripPoint;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.MapValues;
import com.eldenia.map.PolyAction;
import com.eldenia.map.R;
import com.eldenia.map.ScrArea;
import com.eldenia.map.ScrLine;
import com.eldenia.map.SelectionRunnable;
import com.eldenia.map.SideGripPoint;
import com.eldenia.map.SnapLine;
import com.eldenia.map.SnapPoint;
import com.eldenia.map.StakeoutComponent;
import com.eldenia.map.TextAction;
import com.eldenia.map.TouchReactor;
import com.eldenia.map.google.ColorButton;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.map.overlays.OverlayManager;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapObserver.JobDbObserver;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TriangleMesh;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.GeoPoint;

public class JavadCanvasMapFragment extends Fragment implements MapComponent, MapLocationServices,
		TouchReactor, View.OnTouchListener, MapListener, StakeoutComponent,
		JobDbObserver {
	/**
	 * Raster image name, filled from MapSettings in onCreateView and replaceable through
	 * setRasterImage; nothing in this class draws it.
	 */
	public String _rasterImageName;
	/**
	 * True while a list from the single-argument setPoints waits for the view; getMapView hands
	 * the list over and resets this flag together with the four pending fields.
	 */
	public boolean _shouldInitMapView = false;

	public JavadCanvasMapFragment() {
		showCurrentLocation(true);
	}

	/**
	 * Translates a UI label through the hosting JavadActivity; when the fragment is detached or
	 * hosted by another activity type, the text is returned unchanged.
	 */
	public String __(String txt) {
		Activity activity = getActivity();
		if (activity == null)
			return txt;

		if (activity instanceof JavadActivity) {
			JavadActivity javadActivity = (JavadActivity) activity;
			return javadActivity.__(txt);
		}
		return txt;
	}

	@Override
	public void addToSelection(ComplexMapItem item) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.addToSelection(item);
	}

	/**
	 * Turns screen pixels into a map coordinate through DrawMap; gives null whenever the canvas
	 * view cannot be found.
	 */
	@Override
	public Coordinate convertToMap(Point point) {
		DrawMap drawMap = getMapView();
		if (drawMap != null) {
			ConvertAndFormat.getInstance();
			return drawMap.convertScreenToCoordinate(point.x, point.y);
		}
		return null;
	}

	/**
	 * Accepts a Coordinate, a PointMapItem or an osmdroid IGeoPoint (the latter wrapped as a WGS84
	 * coordinate with zero height) and projects it to pixels.
	 */
	@Override
	public Point convertToScreen(Object things) {
		Coordinate coordinate = null;
		if (things instanceof Coordinate) {
			coordinate = ((Coordinate) things).clone();
		} else if (things instanceof PointMapItem) {
			coordinate = ((PointMapItem) things).getCoordinateClone();
		} else if (things instanceof IGeoPoint) {
			IGeoPoint geoPoint = (IGeoPoint) things;
			coordinate = Coordinate.WGS84Coordinate(
					geoPoint.getLatitude(), geoPoint.getLongitude(), 0);
		}

		// Any other argument type, null included, matches none of the instanceof checks above and
		// ends here.
		if (coordinate == null)
			return null;

		DrawMap drawMap = getMapView();
		if (drawMap != null) {
			// The coordinate is passed through toCWSGrid before DrawMap projects it to the screen.
			ConvertAndFormat.getInstance().toCWSGrid(coordinate);
			PointF pt = drawMap.convertCoordinateToScreen(coordinate);
			// The int casts truncate toward zero, so a projected 12.7 becomes 12 and -0.5 becomes
			// 0.
			return new Point((int) pt.x, (int) pt.y);
		}

		return null;
	}

	/**
	 * Scales a bitmap so that its longer side equals maxImageSize while keeping the aspect ratio;
	 * smaller images are scaled up, and null or zero-sized input returns null instead of dividing
	 * by zero.
	 */
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
			boolean filter) {

		if (realImage == null || realImage.getWidth() == 0
				|| realImage.getHeight() == 0)
			return null;

		// The smaller ratio wins: a 400x200 image with a maximum of 100 gives min(0.25, 0.5) =
		// 0.25, hence 100x50; a 50x50 image gives a ratio of 2 and becomes 100x100.
		float ratio = Math.min((float) maxImageSize
				/ realImage.getWidth(), (float) maxImageSize
				/ realImage.getHeight());
		int width = Math.round((float) ratio * realImage.getWidth());
		int height = Math.round((float) ratio * realImage.getHeight());

		Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height,
				filter);
		return newBitmap;
	}

	/**
	 * Writes a thumbnail of the current canvas as a PNG file whose longer side is 100 pixels; if
	 * the view is missing or the capture fails, no file is written.
	 */
	@Override
	public void createSnapshot(String filename) {
		View view = getMapView();
		if (view != null) {

			view.setDrawingCacheEnabled(true);

			Bitmap tmpDrawingCache = null;

			try {
				// The drawing cache is copied into a new bitmap before the cache is disabled
				// below, because disabling the cache releases its bitmap.
				tmpDrawingCache = Bitmap.createBitmap(view.getDrawingCache());

				tmpDrawingCache = scaleDown(tmpDrawingCache, 100, false);
			} catch (Exception ex) {
				tmpDrawingCache = null;
			}

			// disable cache;
			view.setDrawingCacheEnabled(false);

			if (tmpDrawingCache != null) {

				// try-with-resources closes the stream even when compress throws; PNG is lossless,
				// so the encoder ignores the quality value 90.
				try (OutputStream stream = FileFunctions.newFileOutputStream(new File(
						filename))) {
					tmpDrawingCache.compress(Bitmap.CompressFormat.PNG, 90, stream);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void deletePoint(MapItem item) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.deletePoint(item);
	}

	/**
	 * The current drawing colour lives in the static MapValues.currentColor, so it is shared with
	 * every other reader of that field and not stored per fragment.
	 */
	@Override
	public int getCurrentColor() {
		return MapValues.currentColor;
	}

	@Override
	public float getMapScale() {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.getMapScale();
		return 0;
	}

	/**
	 * Looks the canvas up by id in the activity on every call, so it returns null while the
	 * fragment is detached or before the layout holding the canvas is attached.
	 */
	public DrawMap getMapView() {
		if (getActivity() == null)
			return null;

		DrawMap view = ((DrawMap) getActivity().findViewById(R.id.drawcanvas));

		// The first lookup that finds the view pushes a point list saved by the single-argument
		// setPoints; the complex, triangle and completion arguments are the nulls that method
		// stored.
		if (view != null && _shouldInitMapView) {
			view.setPoints(_initPoints, _initMapComplex, _initTriangles,
					_initCompletition);

			_shouldInitMapView = false;
			_initPoints = null;
			_initMapComplex = null;
			_initTriangles = null;
			_initCompletition = null;
		}

		return view;
	}

	/**
	 * Returns 0 as the tracking mode when there is no view.
	 */
	@Override
	public int getPositionTracking() {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			return drawMap.getPositionTracking();
		return 0;
	}

	/**
	 * Returns null, not an empty list, when there is no view, so callers must check for it.
	 */
	@Override
	public List getSelectedObjects() {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			return drawMap.getSelectedObjects();
		return null;
	}

	public SnapLine getSnapLine() {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			return drawMap.getSnapLine();
		return null;
	}

	public SnapPoint getSnapPoint() {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			return drawMap.getSnapPoint();
		return null;
	}

	/**
	 * The snap radius halves with each step of map scale: scale 0 gives 20, scale 1 gives 10,
	 * scale 2 gives 5; GripManager uses it in onTouch.
	 */
	@Override
	public double getSnapSize() {
		return 20 / Math.pow(2, getMapScale());
	}

	/**
	 * Returns 1 as the text size when there is no view.
	 */
	@Override
	public double getTextSize() {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			return drawMap.getTextSize();
		return 1;
	}

	@Override
	public void hideSnapPoint() {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.hideSnapPoint();
	}

	@Override
	public void moveGripToPosition(GripPoint gripPoint, Coordinate toCoordinate) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.moveGripToPosition(gripPoint, toCoordinate);
	}

	@Override
	public void moveToCurrentLocation() {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.moveToCurrentLocation();
	}

	/**
	 * Inflates the canvas layout and, before returning it, reapplies the stakeout mode, target
	 * type, target position, stake line and click listener that the setters saved in fields while
	 * no view existed.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.canvas_layout, container, false);
		DrawMap map = (DrawMap) view.findViewById(R.id.drawcanvas);
		if (map != null) {
			map.setStakeoutMode(_isStakeuout);
			map.setStakeTargetType(_stakeoutType);
			map.setStakePosition(_target);
			map.setStakeLine(_target_c1, _target_c2, _target_show_second);
			map.setMapComponent(this);
			map.setMapItemClickListener(_map_item_click_listener);
		}

		// The name is read from the MapSettings singleton each time the view is created, replacing
		// any value set earlier with setRasterImage.
		_rasterImageName = MapSettings.getInstance()._rasterImage;
		if (_rasterImageName != null) {
			_rasterImageName.length();
		}

		return view;
	}

	/**
	 * Forwards the pause so that DrawMap receives the lifecycle event; a view already gone is
	 * skipped.
	 */
	@Override
	public void onPause() {
		super.onPause();
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.onPause();
	}

	/**
	 * Returns false so scroll events are reported as not consumed.
	 */
	@Override
	public boolean onScroll(ScrollEvent event) {
		return false;
	}

	/**
	 * Replays a deferred setPoints call, wires the zoom buttons, and refreshes the toolbar for the
	 * active action.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// The runnable is cleared after running so the deferred call happens at most once per
		// pending request.
		if (initCompletion != null) {
			initCompletion.run();
		}
		initCompletion = null;

		if (getActivity() == null)
			return;

		// Each click looks the canvas up again instead of capturing a reference, so the buttons
		// keep working if the view is recreated.
		ImageView plusView = (ImageView) getActivity().findViewById(
				R.id.plusButton);
		if (plusView != null) {
			plusView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DrawMap dMap = getMapView();
					if (dMap != null)
						dMap.zoomIn();
				}
			});
		}
		ImageView minusView = (ImageView) getActivity().findViewById(
				R.id.minusButton);
		if (minusView != null) {
			minusView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DrawMap dMap = getMapView();
					if (dMap != null)
						dMap.zoomOut();
				}
			});
		}

		updateInterface();
	}

	/**
	 * Touch-down position inside the dragged grip view; ACTION_MOVE subtracts it so the grip keeps
	 * the same offset under the finger.
	 */
	public float sx;
	public float sy = 0;

	/**
	 * Touch listener for draggable grip handles placed in a FrameLayout by margins; the casts to
	 * GripPoint in the move path expect every view given here to be a grip point.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v
				.getLayoutParams();
		DrawMap mapView = getMapView();
		if (mapView == null)
			return false;

		Coordinate draggedPoint = null;

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN: {
			// The unchanged params are reapplied here; the real position change happens in
			// ACTION_MOVE.
			v.setLayoutParams(params);

			sx = event.getX();
			sy = event.getY();

			// Grabbing an ordinary grip hides the side grips; grabbing a side grip leaves them, so
			// the one being dragged stays on screen.
			if (!(v instanceof SideGripPoint))
				GripManager.hideSideGrips();// hide side grips

		}
			break;
		case MotionEvent.ACTION_MOVE: {

			// Event coordinates are relative to the view, so the margin moves by the finger's
			// travel: topMargin 100, sy 20 and a new y of 35 give 100 + 35 - 20 = 115.
			params.topMargin = (int) (event.getY() + params.topMargin - sy);
			params.leftMargin = (int) (event.getX() + params.leftMargin - sx);

			v.setLayoutParams(params);

			// The centre of the view, not the finger position, is the map point being dragged.
			Coordinate mapCenter = convertToMap(new Point(params.leftMargin
					+ v.getWidth() / 2, params.topMargin + v.getHeight() / 2));

			// snap points :
			Coordinate r = mapView.snap(mapCenter);
			// Starts as the snap result; it may be replaced by an extension-line alignment or an
			// intersection below and, if all are null, the raw centre is used.
			draggedPoint = r;
			Point snapPoint = null;

			// A null snap result matches neither branch and leaves snapPoint null, which selects
			// the extension-line path.
			if (r instanceof PointMapItem) {
				PointMapItem snappedPoint = (PointMapItem) r;
				snapPoint = convertToScreen(snappedPoint.getCoordinateClone());
			} else if (r instanceof Coordinate) {
				snapPoint = convertToScreen(r);
			}

			// When a snap target exists, the overlay marker is shown there and the grip view is
			// re-centred on it, so it jumps to the snapped spot.
			if (snapPoint != null) {
				OverlayManager.getInstance().getSnapPoint().x = snapPoint.x;
				OverlayManager.getInstance().getSnapPoint().y = snapPoint.y;
				OverlayManager.getInstance().getSnapPoint().visible = true;
				mapView.invalidateDrawView();

				params.topMargin = snapPoint.y - v.getHeight() / 2;
				params.leftMargin = snapPoint.x - v.getWidth() / 2;
				v.setLayoutParams(params);
			} else {
				OverlayManager.getInstance().getSnapPoint().visible = false;

				// rr starts at the raw centre; alignPoint works with it against the grip's
				// extension points within the snap radius.
				Coordinate rr = mapCenter.clone();
				GripPoint grip = (GripPoint) v;

				ArrayList eList = GripManager
						.getExtensionPoints(grip);
				int index = GripManager.alignPoint(grip.getCoordinate(), rr,
						eList, getSnapSize());
				// A non-negative index means an extension matched, and rr then becomes the dragged
				// position and the view is re-centred on it; with -1 the view stays where the
				// finger put it.
				if (index > -1) {
					draggedPoint = rr;
					// rr is wrapped as a GeoPoint, which convertToScreen turns back into a WGS84
					// Coordinate before projecting.
					Point pp = convertToScreen(new GeoPoint(rr.lat(), rr.lon()));

					params.topMargin = pp.y - v.getHeight() / 2;
					params.leftMargin = pp.x - v.getWidth() / 2;
					v.setLayoutParams(params);
				}

				mapView.invalidateDrawView();
			}

			v.invalidate();

			if (draggedPoint instanceof PointMapItem) {
				PointMapItem movedPoint = (PointMapItem) draggedPoint;
				movedPoint.getCoordinateClone();
			}

			// A side grip is moved to the unsnapped centre; only ordinary grips use the snapped or
			// aligned position.
			if (v instanceof SideGripPoint) {
				mapView.moveSideGripToPosition((SideGripPoint) v, mapCenter);
			} else {
				// check unique extension point
				GripPoint grip = (GripPoint) v;
				// Intersection snapping runs only when no point snap is shown, so a point snap
				// wins over an intersection.
				if (!OverlayManager.getInstance().getSnapPoint().visible) {
					ComplexMapItem currentComplex = mapView
							.selectComplexAtPoint(mapCenter);
					Coordinate uniqueExtPoint = GripManager
							.snapToIntersection(grip, currentComplex, mapCenter
									.clone(), getSnapSize());

					if (uniqueExtPoint != null) {
						draggedPoint = uniqueExtPoint;

						Point dPoint = convertToScreen(draggedPoint);
						OverlayManager.getInstance().getSnapPoint().x = dPoint.x;
						OverlayManager.getInstance().getSnapPoint().y = dPoint.y;
						OverlayManager.getInstance().getSnapPoint().visible = true;
						mapView.invalidateDrawView();

						params.topMargin = dPoint.y - v.getHeight() / 2;
						params.leftMargin = dPoint.x - v.getWidth() / 2;
						v.setLayoutParams(params);
					}
				}

				// The grip gets the best candidate found above, falling back to the raw centre
				// when every snap step returned null.
				moveGripToPosition(grip,
						draggedPoint != null ? draggedPoint.clone()
								: mapCenter);
			}

			mapView.invalidate();
		}
			break;

		// On release the model positions are committed and the hidden grips are shown again.
		case MotionEvent.ACTION_UP: {
			if (v instanceof SideGripPoint) {
				SideGripPoint gripPoint = (SideGripPoint) v;
				// A side grip moves a segment, so both of its end grips are committed before the
				// grips are redrawn.
				mapView.setGripPosition(gripPoint.firstGrip);
				mapView.setGripPosition(gripPoint.secondGrip);

				GripManager.showSideGrips(this);// show side grips

				// show grips points
				GripManager.showPointGrips(this);
			} else {
				if (v instanceof GripPoint) {
					// complex item
					GripPoint gripPoint = (GripPoint) v;
					// set new position for point grip
					mapView.setGripPosition(gripPoint);
				}

				// The snap marker is only needed while dragging, so it is hidden once the grip is
				// released.
				OverlayManager.getInstance().getSnapPoint().visible = false;

				// show side grips for this point
				GripManager.showSideGrips(this);
			}
			mapView.invalidateDrawView();
		}
			break;
		}

		// Returning true for every action, ACTION_DOWN included, keeps the following move and up
		// events flowing to this listener.
		return true;
	}

	@Override
	public void onTouchDown(float screenX, float screenY) {

	}

	@Override
	public void onTouchMove() {

	}

	@Override
	public void onTouchUp(float screenX, float screenY) {

	}

	/**
	 * Returns false so zoom events are reported as not consumed.
	 */
	@Override
	public boolean onZoom(ZoomEvent event) {
		return false;
	}

	@Override
	public void removeComplex(ComplexMapItem item) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.removeComplex(item);
	}

	/**
	 * Database callbacks are posted with runOnUiThread because DrawMap is a view; a null item or a
	 * detached fragment is ignored.
	 */
	@Override
	public void removeDbComplex(final ComplexMapItem item) {
		if (getActivity() == null || item == null)
			return;

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				removeComplex(item);
			}
		});

	}

	@Override
	public void removeDbItem(final MapItem item) {
		if (getActivity() == null || item == null)
			return;

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				deletePoint(item);
			}
		});
	}

	/**
	 * Hit-tests a map coordinate for a complex item, giving null when no view exists.
	 */
	@Override
	public ComplexMapItem selectAtPoint(Coordinate coord) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			return drawMap.selectComplexAtPoint(coord);
		else
			return null;
	}

	@Override
	public void selectAtPoint(Coordinate coordinate, SelectionRunnable runnable) {

	}

	/**
	 * Forwarded only; with no view present the converter is not stored and is lost.
	 */
	@Override
	public void setConvertAndFormat(ConvertAndFormat value) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.setConvertAndFormat(value);
	}

	@Override
	public void setCurrentColor(int color) {
		MapValues.currentColor = color;
	}

	@Override
	public void setCurrentSurfaceTriangle(int surfaceTriangle) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.setCurrentSurfaceTriangle(surfaceTriangle);

	}

	@Override
	public void setDrawTexts(boolean drawTextPoint, boolean drawTextLine,
			boolean drawTextArea, boolean drawText) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.setDrawTexts(drawTextPoint, drawTextLine, drawTextArea,
					drawText);
	}

	/**
	 * Reads both inclinations from the level reading, passes them through DEG2RAD.Rad2Deg and
	 * redraws the level widget; nothing happens without an activity or widget.
	 */
	@Override
	public void setLevels(LevelQ levels) {
		if (getActivity() == null)
			return;

		DrawLevels levelsView = (DrawLevels) getActivity().findViewById(
				R.id.levelView);
		if (levelsView == null)
			return;

		double level_x = levels.getInclinationX();
		double level_y = levels.getInclinationY();

		levelsView.setLevels(DEG2RAD.Rad2Deg(level_x),
				DEG2RAD.Rad2Deg(level_y));

		levelsView.invalidate();
	}

	/**
	 * Settings are applied straight to the level widget and are not kept, so calls made before the
	 * widget exists have no effect.
	 */
	@Override
	public void setLevelsSettings(boolean isCalibrated, boolean autoX,
			boolean autoY, boolean autoTilt, double maximumAngle) {

		if (getActivity() == null)
			return;

		DrawLevels levelsView = (DrawLevels) getActivity().findViewById(
				R.id.levelView);
		if (levelsView != null) {
			levelsView.setIsCalibrated(isCalibrated);
			levelsView.setCorrectMode(autoX, autoY, autoTilt);
			levelsView.setMaximumAngle(maximumAngle);
		}

	}

	@Override
	public void setLocationHidden(LocationVisibility value) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.setLocationHidden(value);
	}

	/**
	 * Kept so onCreateView can attach the listener to a view created after this setter ran.
	 */
	public MapItemClickListener _map_item_click_listener;

	@Override
	public void setMapItemClickListener(
			MapItemClickListener map_item_click_listener_) {
		_map_item_click_listener = map_item_click_listener_;
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.setMapItemClickListener(_map_item_click_listener);
	}

	@Override
	public void setMapListener(MapEventListener value) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.setMapListener(value);
	}

	@Override
	public void setNorthDirection(float direction) {

	}

	/**
	 * With no view, the list is parked in the pending fields and handed over by the next
	 * getMapView call that finds the canvas.
	 */
	@Override
	public void setPoints(List pointsAndItems) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.setPoints(pointsAndItems);
		else {
			// keep the points until the map view is available
			_shouldInitMapView = true;
			_initPoints = pointsAndItems;
			// The other pending slots are reset so a list left by an earlier deferral cannot be
			// pushed alongside this one.
			_initMapComplex = null;
			_initTriangles = null;
			_initCompletition = null;
		}
	}

	/**
	 * Pending arguments for DrawMap.setPoints, filled by the single-argument setPoints and cleared
	 * by getMapView once used.
	 */
	public Runnable _initCompletition;
	public List _initPoints;
	public List _initMapComplex;
	public TriangleMesh _initTriangles;

	/**
	 * With no view, the call is wrapped in a runnable that onStart runs, which calls this method
	 * again once the canvas may exist.
	 */
	@Override
	public void setPoints(List pointsAndItems, List complexToDisplay,
			TriangleMesh triangles, Runnable completition) {

		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.setPoints(pointsAndItems, complexToDisplay, triangles,
					completition);
		else {
			// While a deferred request is pending, later calls keep it, so the first deferred
			// call's arguments are the ones replayed.
			if (initCompletion == null)
				initCompletion = new Runnable() {

					@Override
					public void run() {

						setPoints(pointsAndItems, complexToDisplay, triangles,
								completition);
					}

				};
		}
	}

	@Override
	public void setPositionAndDirection(double llid_x, double llid_y,
			double llid_d) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.setPositionAndDirection(llid_x, llid_y, llid_d);
	}

	@Override
	public void setPositionTracking(int modeTrack) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.setPositionTracking(modeTrack);
	}

	/**
	 * Only stores the name; it is overwritten from MapSettings the next time onCreateView runs.
	 */
	public void setRasterImage(String _imageName) {
		_rasterImageName = _imageName;
	}

	/**
	 * The arc points are saved in the target fields whether or not a view exists; _target_c3 is
	 * cleared because a two-point arc has no end point.
	 */
	public void setStakeArc2(Coordinate center, Coordinate start) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.setStakeArc2(center, start);
		_target_c1 = center;
		_target_c2 = start;
		_target_c3 = null;
	}

	public void setStakeArc3(Coordinate center, Coordinate start, Coordinate end) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.setStakeArc3(center, start, end);
		_target_c1 = center;
		_target_c2 = start;
		_target_c3 = end;
	}

	/**
	 * Converts each given coordinate with toCWSGrid, drops any that are null or fail to convert,
	 * then dispatches on the stake type; types outside 1 to 5 change nothing.
	 */
	@Override
	public void setStakeLine(int stakeType, Coordinate start, Coordinate end,
			Coordinate central) {

		ConvertAndFormat conv = ConvertAndFormat.getInstance();

		// A failed conversion sets the point to null, so downstream setters receive null rather
		// than an unconverted coordinate.
		if (start != null) {
			boolean result = conv.toCWSGrid(start);
			if (!result)
				start = null;
		} else
			start = null;

		if (end != null) {
			boolean result = conv.toCWSGrid(end);
			if (!result)
				end = null;
		} else
			end = null;

		if (central != null) {
			boolean result = conv.toCWSGrid(central);
			if (!result)
				central = null;
		} else
			central = null;

		// types 1 and 2 stake a line, 3 and 4 a two point arc, 5 a three point arc
		switch (stakeType) {
		case 1:
		case 2:
		{
			// drawLine is true only for type 1, so type 2 stakes the same line with that flag off.
			setStakeLine(start, end, stakeType == 1);
		}
			break;

		case 3:
		case 4:
		{
			// For a two-point arc, start is passed as the centre and end as the arc's start point.
			setStakeArc2(start, end);
		}
			break;

		case 5:
		{
			setStakeArc3(start, end, central);
		}
			break;
		}

	}

	/**
	 * Stake line or arc points kept so onCreateView can reapply them; _target_show_second holds
	 * the drawLine flag.
	 */
	public Coordinate _target_c1;
	public Coordinate _target_c2;
	public Coordinate _target_c3;
	public boolean _target_show_second;

	public void setStakeLine(Coordinate start, Coordinate end, boolean drawLine) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.setStakeLine(start, end, drawLine);
		_target_c1 = start;
		_target_c2 = end;
		_target_show_second = drawLine;
	}

	/**
	 * Single stake target, reapplied in onCreateView.
	 */
	public Coordinate _target;

	@Override
	public void setStakePosition(Coordinate coordinate) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.setStakePosition(coordinate);
		_target = coordinate;
	}

	/**
	 * Stake target type, reapplied in onCreateView.
	 */
	public int _stakeoutType;

	@Override
	public void setStakeTargetType(int targetType) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.setStakeTargetType(targetType);
		_stakeoutType = targetType;
	}

	/**
	 * Stakeout mode flag, reapplied in onCreateView.
	 */
	public boolean _isStakeuout = false;

	@Override
	public void setStakeoutMode(boolean stakeout) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.setStakeoutMode(stakeout);
		_isStakeuout = stakeout;
	}

	@Override
	public boolean supportsArcAction() {
		return false;
	}

	@Override
	public void setTsPositionAndDirection(double llid_x, double llid_y,
			double llid_d, boolean truckState, double latitude,
			double longitude, boolean atl) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.setTsPositionAndDirection(llid_x, llid_y, llid_d,
					truckState, latitude, longitude, atl);
	}

	@Override
	public void showCurrentLocation(boolean show) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.showCurrentLocation(show);
	}

	/**
	 * Shows or hides the level widget; a missing widget is ignored either way, and INVISIBLE keeps
	 * its layout space.
	 */
	@Override
	public void showLevels(boolean show) {

		if (getActivity() == null)
			return;
		View levelsView = (DrawLevels) getActivity().findViewById(
				R.id.levelView);

		if (levelsView == null && show)
			return;

		if (levelsView != null)
			levelsView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void showSnapPoint(float px, float py) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.showSnapPoint(px, py);
	}

	/**
	 * Snaps a coordinate through DrawMap, returning null when there is no view.
	 */
	@Override
	public Coordinate snap(Coordinate coord) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			return drawMap.snap(coord);
		else
			return null;
	}

	/**
	 * The snap is computed on the calling thread and only the callback is posted to the UI thread,
	 * so runnable.run receives null when no view exists.
	 */
	@Override
	public void snap(final Coordinate coord, final SelectionRunnable runnable) {
		final Coordinate c = snap(coord);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				runnable.run(c);
			}
		});

	}

	/**
	 * Sets the colour button to the shared colour of the selection; with no selection it shows
	 * MapValues.currentColor.
	 */
	public final void updateColorButton() {
		// set color button
		int color;
		if (selectedObjects != null && selectedObjects.size() > 0) {
			color = ((ComplexMapItem) selectedObjects.get(0))
					.getColor();
			if (selectedObjects.size() > 1) {
				for (int i = 1; i < selectedObjects.size(); i++) {
					if (color != ((ComplexMapItem) selectedObjects
							.get(i)).getColor()) {
						// Any mismatch yields 0: colours red, red give red, while red, blue give
						// 0.
						color = 0;
						break;
					}
				}
			}
		} else {
			color = MapValues.currentColor;
		}
		ColorButton colorButton = (ColorButton) getActivity().findViewById(
				R.id.colorButton);
		if (colorButton != null)
			colorButton.setColor(color);
	}

	@Override
	public void updateComplex(ComplexMapItem item) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.updateComplex(item);
	}

	@Override
	public void updateDbItem(final MapItem item) {
		if (getActivity() == null || item == null)
			return;

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				updateItem(item);
			}
		});
	}

	/**
	 * Marks the button of the active drawing action with its selected image, resets the other
	 * buttons, and shows a hint toast for line, poly and text actions.
	 */
	public void updateInterface() {
		if (getActivity() == null)
			return;
		// The active action comes from the OverlayManager singleton, so this reflects whatever
		// action was set there last.
		BaseAction action = OverlayManager.getInstance().getActiveAction();

		if (action instanceof ScrLine) {
			if (getActivity().findViewById(R.id.lineButton) != null)
				((ImageView) getActivity().findViewById(R.id.lineButton))
						.setImageResource(R.drawable.selbtn_measline);
			if (getActivity().findViewById(R.id.polyButton) != null)
				((ImageView) getActivity().findViewById(R.id.polyButton))
						.setImageResource(R.drawable.btn_poly);
			if (getActivity().findViewById(R.id.areaButton) != null)
				((ImageView) getActivity().findViewById(R.id.areaButton))
						.setImageResource(R.drawable.btn_measarea);

			if (getActivity().findViewById(R.id.textButton) != null)
				((ImageView) getActivity().findViewById(R.id.textButton))
						.setImageResource(R.drawable.btn_text);

			// The status view is hidden for the line and area actions only; other branches leave
			// its visibility as it was.
			if (getActivity().findViewById(R.id.statusView) != null)
				getActivity().findViewById(R.id.statusView).setVisibility(
						View.INVISIBLE);

			((JavadActivity) getActivity())
					.showToastLong("Pick points on map to measure distance");
		} else if (action instanceof ScrArea) {
			if (getActivity().findViewById(R.id.areaButton) != null)
				((ImageView) getActivity().findViewById(R.id.areaButton))
						.setImageResource(R.drawable.selbtn_measarea);

			if (getActivity().findViewById(R.id.lineButton) != null)
				((ImageView) getActivity().findViewById(R.id.lineButton))
						.setImageResource(R.drawable.btn_measline);

			if (getActivity().findViewById(R.id.polyButton) != null)
				((ImageView) getActivity().findViewById(R.id.polyButton))
						.setImageResource(R.drawable.btn_poly);

			if (getActivity().findViewById(R.id.textButton) != null)
				((ImageView) getActivity().findViewById(R.id.textButton))
						.setImageResource(R.drawable.btn_text);

			if (getActivity().findViewById(R.id.statusView) != null)
				getActivity().findViewById(R.id.statusView).setVisibility(
						View.INVISIBLE);
		} else if (action instanceof PolyAction) {
			if (getActivity().findViewById(R.id.polyButton) != null)
				((ImageView) getActivity().findViewById(R.id.polyButton))
						.setImageResource(R.drawable.selbtn_poly);

			if (getActivity().findViewById(R.id.areaButton) != null)
				((ImageView) getActivity().findViewById(R.id.areaButton))
						.setImageResource(R.drawable.btn_measarea);

			if (getActivity().findViewById(R.id.lineButton) != null)
				((ImageView) getActivity().findViewById(R.id.lineButton))
						.setImageResource(R.drawable.btn_measline);

			if (getActivity().findViewById(R.id.textButton) != null)
				((ImageView) getActivity().findViewById(R.id.textButton))
						.setImageResource(R.drawable.btn_text);

			((JavadActivity) getActivity())
					.showToastLong("Pick points on map to add line");

		} else if (action instanceof TextAction) {
			if (getActivity().findViewById(R.id.polyButton) != null)
				((ImageView) getActivity().findViewById(R.id.polyButton))
						.setImageResource(R.drawable.btn_poly);

			if (getActivity().findViewById(R.id.areaButton) != null)
				((ImageView) getActivity().findViewById(R.id.areaButton))
						.setImageResource(R.drawable.btn_measarea);

			if (getActivity().findViewById(R.id.lineButton) != null)
				((ImageView) getActivity().findViewById(R.id.lineButton))
						.setImageResource(R.drawable.btn_measline);

			if (getActivity().findViewById(R.id.textButton) != null)
				((ImageView) getActivity().findViewById(R.id.textButton))
						.setImageResource(R.drawable.selbtn_text);

			((JavadActivity) getActivity())
					.showToastLong("Pick points on map to add text");

		} else {
			if (getActivity().findViewById(R.id.lineButton) != null)
				((ImageView) getActivity().findViewById(R.id.lineButton))
						.setImageResource(R.drawable.btn_measline);

			if (getActivity().findViewById(R.id.areaButton) != null)
				((ImageView) getActivity().findViewById(R.id.areaButton))
						.setImageResource(R.drawable.btn_measarea);

			if (getActivity().findViewById(R.id.polyButton) != null)
				((ImageView) getActivity().findViewById(R.id.polyButton))
						.setImageResource(R.drawable.btn_poly);

			if (getActivity().findViewById(R.id.textButton) != null)
				((ImageView) getActivity().findViewById(R.id.textButton))
						.setImageResource(R.drawable.btn_text);
		}

		// After the branches, line, poly and area buttons are always made visible and the info
		// button is removed from layout; the text button's visibility is left as is.
		if (getActivity().findViewById(R.id.lineButton) != null)
			((ImageView) getActivity().findViewById(R.id.lineButton))
					.setVisibility(View.VISIBLE);

		if (getActivity().findViewById(R.id.polyButton) != null)
			((ImageView) getActivity().findViewById(R.id.polyButton))
					.setVisibility(View.VISIBLE);

		if (getActivity().findViewById(R.id.areaButton) != null)
			((ImageView) getActivity().findViewById(R.id.areaButton))
					.setVisibility(View.VISIBLE);

		if (getActivity().findViewById(R.id.infoButton) != null)
			getActivity().findViewById(R.id.infoButton).setVisibility(
					View.GONE);

		updateColorButton();
	}

	@Override
	public void updateItem(MapItem item) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.updateItem(item);
	}

	/**
	 * Selection read by updateColorButton; a null or empty list falls back to the current colour.
	 */
	public ArrayList selectedObjects;

	@Override
	public void zoomAll() {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.zoomAll();

	}

	@Override
	public void zoomAllPoints() {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.zoomAllPoints();
	}

	@Override
	public void zoomIn() {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.zoomIn();
	}

	/**
	 * Deferred setPoints call stored by the four-argument setPoints and run once in onStart.
	 */
	public Runnable initCompletion = null;

	/**
	 * Offers the two zoom modes in a dialog with labels translated through __; the dialog needs an
	 * attached activity.
	 */
	@Override
	public void zoomMenu() {
		CharSequence[] items = { __("Zoom All Points"),
				__("Zoom All With Location") };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(__("Select Zoom"));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index follows the order of items: 0 zooms to points only, 1 to points with
				// location.
				if (which == 0) {
					zoomAllPoints();
				} else if (which == 1) {
					zoomAll();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void zoomOut() {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.zoomOut();
	}

	@Override
	public void zoomTarget() {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.zoomTarget();
	}

	/**
	 * Zooms to the item's coordinate, read through getCoordinateClone.
	 */
	@Override
	public void zoomTo(MapItem ohm) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.zoomTo(ohm.getCoordinateClone());
	}

	@Override
	public void zoomTo(MapItem item, int zoom) {

	}

	/**
	 * The list is passed to DrawMap.zoomToPoints; nothing happens without a view.
	 */
	@Override
	public void zoomTo(List points) {
		DrawMap drawMap = getMapView();
		if (drawMap != null)
			drawMap.zoomToPoints(points);
	}

}
