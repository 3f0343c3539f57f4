/*
 * Runs the survey map screen. It puts a map fragment into R.id.map and loads it with job points,
 * catalog points, localization points, drawings and surface triangles. A Timer ticks once a second
 * and hands each tick to the main thread through a Handler, which keeps the map and status buttons
 * up to date with receiver epochs. Toolbar buttons switch the single active overlay action held by
 * OverlayManager between line, area and position measuring, polyline or arc drawing, and text
 * placement; those actions call back here to write vertices and objects into JobDB and refresh the
 * map. The static show flags, actionType and drawType are state shared by resetPoints, onResume,
 * measButtonClick, drawButtonClick and updateInterface, so a change to them takes effect only when
 * one of those methods runs next. Child screens report back through onActivityResult by request
 * code, and survey start and stop events arrive once onResume has registered this activity with
 * SurveyModel.
 */
package com.eldenia.survey.old;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.eldenia.catalog.Catalogs;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.importexport.ExportDataset;
import com.eldenia.map.BaseAction;
import com.eldenia.map.GripManager;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapFragmentCreator;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.PolyAction;
import com.eldenia.map.ReceiverStatusButton;
import com.eldenia.map.ScrArea;
import com.eldenia.map.ScrLine;
import com.eldenia.map.ScrPos;
import com.eldenia.map.StakeoutComponent;
import com.eldenia.map.TextAction;
import com.eldenia.map.google.ColorButton;
import com.eldenia.map.google.ColorView;
import com.eldenia.map.google.ColorsPopup;
import com.eldenia.map.google.InputPopup;
import com.eldenia.map.google.JavadCMapFragment;
import com.eldenia.map.google.LineInfoActivity;
import com.eldenia.map.google.LineInfoPreferenceFragment;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.map.google.StatusView;
import com.eldenia.map.overlays.OverlayManager;
import com.eldenia.map.teigha.JavadTeighaMapFragment;
import com.eldenia.maplist.map.MapProviderActivity;
import com.eldenia.selectpoint.CoordinateListItem;
import com.eldenia.selectpoint.SelectionListActivity;
import com.eldenia.storage.BackgroundMapInfo;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.exportreport.ExportAndReport;
import com.eldenia.storage.exportreport.ImportDelegate;
import com.eldenia.storage.exportreport.JavadImport;
import com.eldenia.storage.exportreport.StoreDataImportInterfaceToJob;
import com.eldenia.storage.gui.DesignPointActivity;
import com.eldenia.storage.gui.SurveyPointActivity;
import com.eldenia.storage.gui.TSPointActivity;
import com.eldenia.stringparcer.ImportPointsActivity;
import com.eldenia.survey.MapHandler;
import com.eldenia.survey.R;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.SurveyStatusChangeListener;
import com.eldenia.survey.SurveyingSettingsActivity;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.communication.RangefinderListener;
import com.eldenia.utils.communication.UtilsCommunication;
import com.eldenia.utils.communication.UtilsEpoch;
import com.eldenia.utils.dialogs.ListMultiChooserDialog;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapCurrentPositionListener;
import com.eldenia.utils.map.MapCurrentPositionProvider;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapRegion;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.TriangleMesh;
import com.eldenia.utils.map.UpdateMapAfterUserInteraction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the map's user-interaction listener, item-click listener, survey-status listener and
 * import delegate; several of these callbacks have empty bodies and exist only to satisfy the
 * interfaces.
 */
public class JavadMapActivity extends JavadActivity implements UpdateMapAfterUserInteraction, MapItemClickListener, SurveyStatusChangeListener, ImportDelegate {

	/**
	 * The layer flags are static, so a choice made in the Map Objects chooser carries over to
	 * later instances of this screen in the same process. Chooser index order is survey 0, design
	 * 1, TS 2, RTK bases 3, catalog 4, drawings 5, surface triangles 6, localization 7.
	 */
	public static boolean showSurveyPoints = true;
	public static boolean showDesignPoints = true;
	public static boolean showTSPoints = true;
	public static boolean showRTKBasesPoints = true;
	public static boolean showCatalogPoints = true;
	/**
	 * When false, resetPoints and onResume pass null instead of the job's complex items to
	 * setPoints.
	 */
	public static boolean showComplexObjects = true;
	/**
	 * Has an effect only while surface stakeout is enabled in SurveySettings; otherwise no
	 * triangle mesh is loaded at all.
	 */
	public static boolean showSurfaceTriangles = true;
	public static boolean showLocalizationPoints = true;

	public final int FILE_CHOOSER = 1;
	/**
	 * Request code matched in onActivityResult; that branch stores the chosen file path under
	 * General.dwgUnderlay and rebuilds the map fragment without reloading points.
	 */
	public int DWG_FILE_CHOOSER = 31;

	/**
	 * Holds the exporter created by the Export menu item; a new one replaces it on each export.
	 */
	public ExportAndReport _export;
	/**
	 * Measuring mode picked in the action popup: 0 line, 1 area, 2 position. measButtonClick uses
	 * it to choose which action to toggle, and updateInterface uses it to choose the line button
	 * icon.
	 */
	public static int actionType;
	/**
	 * Drawing mode picked in the draw popup: 0 straight polyline, 1 arc. drawButtonClick reads it.
	 */
	public static int drawType;
	/**
	 * Shared by the action popup and the draw popup; whichever opened last is held here, and its
	 * click listener dismisses it through this field.
	 */
	public PopupWindow actionPopup;
	public ColorsPopup popup;
	/**
	 * Created in onCreate only when it is null, and cancelled and cleared in closeActivity, so at
	 * most one tick schedule runs per instance.
	 */
	public Timer _timer;
	/**
	 * Milliseconds by which ticks have run past their one-second slot. Each tick that lasts longer
	 * than 1000 ms adds the excess. A tick that starts with a negative value only steps it 1000 ms
	 * toward zero, clamps at zero and skips its work.
	 */
	public long _time;
	/**
	 * Created without a Looper in onCreate, so it binds to the main thread and the posted tick
	 * bodies run there. Clearing it in closeActivity makes later timer runs post nothing.
	 */
	public Handler _timerEpochHandler;

	public static ArrayList additionalGraphics;
	/**
	 * When set, onCreateOptionsMenu adds a Create item that runs this block and then finishes the
	 * activity; closeActivity clears it so a later map screen has no Create item.
	 */
	public static Runnable createBlock;

	/**
	 * Used both as the item id and as the order value of the Create menu item, and matched in
	 * onOptionsItemSelected.
	 */
	public int ACTION_CREATE = 123;

    /**
     * Tears down the per-instance tick machinery and clears the static hooks. Cancelling the timer
     * stops future runs, and clearing the handler means any run already in flight skips its post.
     */
    @Override
    public void closeActivity() {
	    isFinishing();
	    if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
        _timerEpochHandler = null;
        additionalGraphics = null;
        createBlock = null;
    }

	/**
	 * Exports every survey point in the job, whatever is selected on the map, converted to list
	 * items.
	 */
	public List getSelectedItemsForExport() {
		List items = ListConverter.convertToListItemArrayList(JobDB.getInstance().getSurveyPoints());
		return items;
	}

	@Override
	public void SurveyNameUpdated() {
	}

	/**
	 * Returns its argument unchanged; the raw type only lets a typed coordinate list be assigned
	 * to the raw SelectionListActivity.resultArray field.
	 */
	public static ArrayList castToObjectArrayList(ArrayList arrayListOfDerivedClass)  
	{  
	    return arrayListOfDerivedClass;  
	}  

	@Override
	public void SurveyStartingError(int error) {
	}

	@Override
	public void SurveyStarting() {
	}

	/**
	 * A started survey changes the survey button to its active icon and shows the survey status
	 * string.
	 */
	@Override
	public void SurveyStartedOK() {
		updateSurveyButtonIcon();
	}

	@Override
	public void SurveyStoppingError(int errorCode) {
	}

	@Override
	public void SurveyStopping() {
	}

	/**
	 * Once a survey stops, resets the button icon and, if SurveyModel reports a last surveyed
	 * object, shows a completion message with an Edit button and redraws that one object on the
	 * map. If no object is reported, only the icon changes.
	 */
	@Override
	public void SurveyStoppedOK() {
		updateSurveyButtonIcon();

		StatusView statusView = (StatusView) findViewById(R.id.statusView);
				
		SurveyModel model = SurveyModel.getInstance();
		final MapItem obj = model.getLastSurveyedObject();
		
		if (obj != null) {
			// An object whose database type is 6 is labelled Trajectory; any other type is
			// labelled Point.
			String type = __(obj.getDbType() != 6 ? "Point" : "Trajectory");
			// Edit opens the new object's editor with request code 45. When that editor returns OK
			// with a PointName extra, onActivityResult derives the next default point name from
			// it.
			statusView.setStatusStringsWithButtons(Arrays.asList(String.format(__("Survey completed! %1$s %2$s created."), type, obj.getName()), __("Edit")),
					Arrays.asList(new Integer[] { 1 }),
					new StatusView.ParamRunnable() {

						@Override
						public void run(int position, String action) {
							Intent intent = null;
							// SurveyObject opens SurveyPointActivity and TSPoint opens
							// TSPointActivity; for any other type the Edit button does nothing.
							if (obj instanceof SurveyObject) {
								intent = new Intent(JavadMapActivity.this, SurveyPointActivity.class);
							} else if (obj instanceof TSPoint) {
								intent = new Intent(JavadMapActivity.this, TSPointActivity.class);
							} else
								return;

							intent.putExtra("PointName", obj.getName());
							intent.putExtra("IsNewPoint", false);
							startActivityForResult(intent, 45);
						}
					});
			
			// Redraws only the new object, so it appears without reloading the whole point list.
			Fragment mapI = getSupportFragmentManager().findFragmentById(R.id.map);
			
			if (mapI instanceof MapComponent) {
				((MapComponent)mapI).updateItem(obj);
			}
		}
	}

	/**
	 * Called on the main thread by each timer tick with the current epoch. It moves the map's
	 * position marker and heading, feeds level data and updates the solution button. A null epoch
	 * changes nothing.
	 */
	public void processEpoch(UtilsEpoch epoch) {
		if (epoch == null) {
			return;
		}

		double heading = epoch.getCourseDeg();
		
		int posqual = epoch.solutionType;

		Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.map);

		if (mapFragment instanceof MapLocationServices) {
			// A positive solution type shows the marker at the epoch's latitude and longitude;
			// zero or below keeps the marker but flags it WRONG, and its position is not updated.
			if (posqual > 0) {
				double lat = epoch.latitude;
				double lon = epoch.longitude;

				((MapLocationServices) mapFragment).setPositionAndDirection(lat, lon, heading);
				((MapLocationServices) mapFragment).setLocationHidden(MapLocationServices.LocationVisibility.VISIBLE);
				
				// Levels are pushed only when the epoch carries level data with a valid quality
				// flag, so the last good levels stay on screen otherwise.
				if (epoch.levelq != null && epoch.levelq.hasQ) {
					((MapLocationServices)mapFragment).setLevels(epoch.levelq);
				}
			} else
				((MapLocationServices) mapFragment).setLocationHidden(MapLocationServices.LocationVisibility.WRONG);
		}

		ReceiverStatusButton solutionButton = (ReceiverStatusButton) findViewById(R.id.solutionButton);
		int solutionType = epoch.solutionType;
		// In multi-RTK mode, solution type 4 is shown as 5 when too few RTK engines agree. For
		// example, with a minimum of 3 engines and an epoch reporting 2, the button receives 5.
		if (solutionType==4) {
			SurveySettings surveySettings = SurveySettings.getInstance();
			if (surveySettings.isMultiRTKMode() && epoch.numberOfRTKEngines < surveySettings._minimalNumberOfRTKEngines) {
				solutionType = 5;
			}
		}
		// The button label is the satellite counts as GPS/GLONASS; for example, 12 GPS and 8
		// GLONASS give "12/8".
		solutionButton.setSolution(solutionType, String.format("%d/%d", epoch.numGPS, epoch.numGLONASS));
	}

	/**
	 * Rebuilds everything the map shows from the current layer flags and hands it to the fragment
	 * in one setPoints call. It then reapplies text options, turns north back to 0, configures
	 * levels and registers the fragment as rangefinder listener when it supports that. Layer
	 * toggles, the map-provider and import results, node-point creation and importCompleted call
	 * it. With a fragment that is not a MapComponent, nothing happens.
	 */
	public void resetPoints() {

		Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.map);
		final MapComponent mapComponent = (MapComponent) (mapFragment instanceof MapComponent ? mapFragment : null);
		if (mapComponent != null) {
			// convert db objects to map item
			ArrayList list = new ArrayList();
			// Each enabled layer is converted to map items and appended to one flat list, so the
			// map receives survey, design, TS, RTK base, catalog and localization points together.
			if (showSurveyPoints) list.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getSurveyPoints()));
			if (showDesignPoints) list.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getDesignPoints()));
			if (showTSPoints) list.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getTSPoints()));
			if (showRTKBasesPoints) list.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getRTKBases()));
			if (showCatalogPoints) list.addAll(ListConverter.convertToMapItemArrayList(Catalogs.getInstance().getCatalogPoints()));
			if (showLocalizationPoints) list.addAll(ListConverter.convertToMapItemArrayList(MapHandler.getLocalizationPoints()));

			JobDB jobDB = JobDB.getInstance();
			final List complexItems = showComplexObjects ? jobDB.getComplexItems() : null;
			// The triangle mesh is loaded only if surface stakeout is on and the triangle layer is
			// shown; otherwise null is passed.
			final TriangleMesh surfaceTriangles = SurveySettings.getInstance().isSurfaceStakeout() && showSurfaceTriangles ? jobDB.getSurfaceTriangleMesh() : null;

			// JobDB is registered as the map's listener each time points are reloaded, including
			// after the fragment has been replaced.
			mapComponent.setMapListener(jobDB);
			mapComponent.setPoints(list, complexItems, surfaceTriangles, null);

			// set texts options
			MapSettings mapSettings = MapSettings.getInstance();
			mapComponent.setDrawTexts(mapSettings.isDrawTextNames(), mapSettings.isDrawTextCodes(), mapSettings.isDrawTextHeights(), mapSettings.isDrawTextDescriptions());

			// reset north direction
			mapComponent.setNorthDirection((float)0.0f);

			// configure level display if the fragment supports it
			setLevelsForMapFragment(mapFragment);

			// Only fragments that implement RangefinderListener are registered; with other
			// fragments the previous registration is left as it was.
			if (mapFragment instanceof RangefinderListener)
				UtilsCommunication.setRangefinderDataListener((RangefinderListener) mapFragment);
		}
	}

	/**
	 * Runs before a DWG import. A stored value of "2" under Dwg.ImportObjects or
	 * Import.ImportObjects is rewritten to "1". Any other value, including a missing key that
	 * reads as "", is left alone.
	 */
	@Override
	public void prepareForDwgImport() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if (pref.getString("Dwg.ImportObjects", "").equals("2")) {
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("Dwg.ImportObjects", "1");
			edit.commit();
		}
		if (pref.getString("Import.ImportObjects", "").equals("2")) {
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("Import.ImportObjects", "1");
			edit.commit();
		}
		Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.map);
		// If the Teigha drawing fragment is on screen, the provider is switched to Google and the
		// fragment is rebuilt. Executing pending transactions completes the replacement before the
		// import continues.
		if (mapFragment instanceof JavadTeighaMapFragment) {
			MapSettings.getInstance().setMapProvider(MapSettings.MapProvider.GOOGLE);
			setMapFragment();
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	/**
	 * Only the map-provider branch, when it does not finish the activity, and the point-import
	 * branch reach the resetPoints call at the end. Every other branch returns early, so its
	 * result does not reload the map contents.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 47 is the MapProviderActivity result. The current map settings are saved into the
		// job first, then the fragment is rebuilt for the chosen provider.
		if (requestCode == 47 && resultCode == Activity.RESULT_OK) {
			saveMapSettingsToJob();

			// map provider was modified, reset map
			MapSettings mapSettings = MapSettings.getInstance();

			JobDB jobDB = JobDB.getInstance();
			// If the job's stored background map has provider 3 while the selected provider is
			// DXF, the screen finishes instead of rebuilding the map.
			if (jobDB.getBackgroundMap() != null) {
				BackgroundMapInfo mapInfo = jobDB.getBackgroundMap();
				if (mapInfo.provider == 3 && mapSettings.getMapProvider() == MapSettings.MapProvider.DXF) {
					finish();
					return;
				}
			}

			// commit is asynchronous, so pending transactions are executed here to make the new
			// fragment findable by resetPoints.
			setMapFragment();
			getSupportFragmentManager().executePendingTransactions();
		} else if (requestCode == 48 && resultCode == Activity.RESULT_OK) {
			// A successful result for code 48 needs no refresh.
			return;
		} else if (requestCode == DWG_FILE_CHOOSER && resultCode == Activity.RESULT_OK) {
			// The chosen path is saved under General.dwgUnderlay with a synchronous commit before
			// the fragment is rebuilt, so the new fragment can read it.
			String fileselected = data.getStringExtra("FILE_SELECTED");

			// save selected file to the application settings
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			if (pref == null)
				return;

			SharedPreferences.Editor edit = pref.edit();
			edit.putString("General.dwgUnderlay", fileselected);
			edit.commit();

			setMapFragment();
			return;
		} else if (requestCode == 22) {
			updateSurveyButtonIcon();
			if (resultCode == Activity.RESULT_OK) {
				SurveyModel.getInstance().storePointAndNext();
			} else if (resultCode == 1) {
				startSurvey();
			}
			return;
		} else if (requestCode == 49) {
			// Code 49 returns from SelectionListActivity after editing an area's vertex list. It
			// applies only while an area measurement is still the active overlay action.
			MapComponent mapFragment = (MapComponent) getSupportFragmentManager().findFragmentById(R.id.map);

			if (OverlayManager.getInstance().getActiveAction() instanceof ScrArea) {
				ScrArea scr = (ScrArea) OverlayManager.getInstance().getActiveAction();
				{
					// Normalises the shared result list in place so every entry that can be
					// converted is a Coordinate. List items and design points are replaced by
					// their coordinates, survey point coordinates are converted to the working
					// system first, and entries of any other type are left as they are.
					ArrayList coords = SelectionListActivity.resultArray;
					
					for (int i=0;i<coords.size();i++) {
						if (coords.get(i) instanceof Coordinate) {
							continue;
						} else if (coords.get(i) instanceof CoordinateListItem) {
							coords.set(i, ((CoordinateListItem)coords.get(i)).getCoordinate());
						} else if (coords.get(i) instanceof DesignPoint) {
							coords.set(i, ((DesignPoint)coords.get(i)).getCoordinate());
						} else if (coords.get(i) instanceof SurveyPoint) {
							Coordinate coord = ((SurveyPoint)coords.get(i)).getCoordinate();
							ConvertAndFormat.getInstance().toCWS(coord);
							coords.set(i, coord);
						}
					}
					
					final ScrArea act = scr;

					StatusView statusView = (StatusView) findViewById(R.id.statusView);
					// The status bar shows area and perimeter, and its Edit button reopens the
					// vertex list with code 49, so this branch runs again after each edit.
					statusView.setStatusStringsWithButtons(Arrays.asList(String.format(__("Selected Area: %s, perimeter:%s"), act.getAreaString(), act.getPerimeterString()), "Edit"), Arrays.asList(new Integer[] { 1 }), new StatusView.ParamRunnable() {

						@Override
						public void run(int position, String action) {
							Intent intent = new Intent(JavadMapActivity.this, SelectionListActivity.class);
							SelectionListActivity.resultArray = castToObjectArrayList(act.getCoordinates());
							startActivityForResult(intent, 49);
						}
					});
				}
			}
			return;
		} else if (resultCode == Activity.RESULT_OK && requestCode == 5) { // import points result
			// Code 5 returns points parsed by the import screen. Each DesignPoint is converted to
			// the working coordinate system, renamed if needed, stored in the job and added to a
			// bounding box in WGS84. Entries that are not DesignPoints are skipped.
			ArrayList resultArray = ImportPointsActivity.getResultArray();
			ConvertAndFormat conv = ConvertAndFormat.getInstance();
			CSGUID currentCS = conv.getCWS().csid;
			String message = "";
			ArrayList coords = new ArrayList();

			// Without a SelectedCS extra, the parsed coordinates are assumed to be in the current
			// working system and are tagged with its id before conversion.
			boolean selectedCSFound = data.hasExtra("SelectedCS");
			double xmax = 0, ymax = 0, xmin = 0, ymin = 0;
			for (int i = 0; i < resultArray.size(); i++)
				if (resultArray.get(i) instanceof DesignPoint) {
					DesignPoint point = (DesignPoint) resultArray.get(i);
					Coordinate coord = point.getCoordinate();
					if (!selectedCSFound) {
						coord.csid = currentCS;						
					}

					// Missing components are set to 0 both before and after conversion, so a point
					// read without a height is stored with height 0, not NaN.
					if (Double.isNaN(coord.c[0])) coord.c[0] = 0.0;
					if (Double.isNaN(coord.c[1])) coord.c[1] = 0.0;
					if (Double.isNaN(coord.c[2])) coord.c[2] = 0.0;
					
					conv.toCWS(coord);
					
					if (Double.isNaN(coord.c[0])) coord.c[0] = 0.0;
					if (Double.isNaN(coord.c[1])) coord.c[1] = 0.0;
					if (Double.isNaN(coord.c[2])) coord.c[2] = 0.0;
					
					// The WGS84 copy is used only to grow the latitude and longitude bounds; the
					// stored point keeps the working-system coordinate.
					Coordinate coordWGS84 = coord.clone();
					conv.toWGS84(coordWGS84);
					
					point.setCoordinates(coord);
					coords.add(point);
					JobDB.getInstance().findDesignPoint(point.name);
					String lastname = point.name;
					// The import name is passed through the job's name generator. When the
					// returned name differs, a line such as "Point P1 renamed to ..." is added to
					// the message shown after the loop.
					point.name = JobDB.getInstance().generateNextDesignPointNameForImport(point.name);
					if (!point.name.equals(lastname)) {
						message += String.format("Point %s renamed to %s\n", lastname, point.name);
					}
					JobDB.getInstance().storeDesignPoint(point);
					// The first result entry sets both bounds to its own longitude and latitude,
					// and later points widen them. For example, longitudes 10.1, 10.3 and 10.2 end
					// with xmin 10.1 and xmax 10.3.
					if (point == resultArray.get(0)) {
						xmin = xmax = coordWGS84.lon();
						ymin = ymax = coordWGS84.lat();
					} else {
						if (coordWGS84.lon() > xmax) xmax = coordWGS84.lon();
						if (!(coordWGS84.lon() > xmin)) xmin = coordWGS84.lon();
						if (coordWGS84.lat() > ymax) ymax = coordWGS84.lat();
						if (!(coordWGS84.lat() > ymin)) ymin = coordWGS84.lat();
					}
				}
			// The dialog appears only if at least one point was renamed.
			if (!message.isEmpty()) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Import Details");
				builder.setMessage(message);
				builder.setPositiveButton("OK", null);
				builder.create().show();
			}
			MapComponent map = (MapComponent) getSupportFragmentManager().findFragmentById(R.id.map);
			map.zoomTo(coords);
			// The region is built from maximum latitude, minimum longitude, minimum latitude and
			// maximum longitude, in that order, and stored in the job.
			JobDB.getInstance().setMapRegion(new MapRegion(ymax, xmin, ymin, xmax));
		} else {
			// Code 45 returns from a point editor. When it carries a PointName, the next site name
			// derived from it becomes the default name for the next survey.
			if (resultCode == Activity.RESULT_OK && requestCode == 45) {
				SurveySettings surveySettings = SurveySettings.getInstance();

				if (data.hasExtra("PointName")) {
					surveySettings._pointName = SurveySettings.generateNextSiteName(data.getStringExtra("PointName"));
				}
			}
			return;
		}
		
		// Reloads map contents after a provider change or an import, so the new fragment or new
		// points are drawn.
		resetPoints();
	}

	@Override
	public void onUpdateMapAfterUserInteraction() {
	}

	@Override
	public void onStartUserMoveAction() {
	}

	/**
	 * Builds the map layout and fragment, keeps the screen awake while this screen is visible, and
	 * starts the once-a-second epoch tick.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.layout_map);

		// create the map fragment
		setMapFragment();

		// keep screen on while map is active
		JavadMapActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The guard keeps a second schedule from starting if a timer already exists on this
		// instance.
		if (_timer == null) {
			_time = 0;
			_timerEpochHandler = new Handler();
			_timer = new Timer();
			// The TimerTask runs on the timer's own thread every 1000 ms, starting at once. It
			// only posts to the main-thread handler, because processEpoch and
			// updateSurveyButtonIcon touch views and the fragment.
			_timer.schedule(new  TimerTask() {
				public void run() {
					// A null handler means closeActivity has run, so this tick posts nothing.
					if (_timerEpochHandler != null) {
						_timerEpochHandler.post(new Runnable() {
							public void run() {
								if (_time < 0) {
									_time-=1000;
									if (_time<0) {
										_time = 0;
									}
									return;
								}
								// The tick measures how long it runs. Anything beyond 1000 ms is
								// logged and added to _time; for example, a tick taking 1300 ms
								// logs dt=300 and adds 300.
								long ts = System.currentTimeMillis();
								UtilsEpoch epoch = null;
								// With no registered position listener or no current epoch, the
								// tick only refreshes the survey button.
								MapCurrentPositionListener cpl = MapCurrentPositionProvider.getCurrentPositionListener();
								if (cpl != null) {			                    	
									epoch = cpl.getCurrentEpoch();
									if (epoch != null) {
										processEpoch(epoch);
									}			                    	
								}
								updateSurveyButtonIcon();
								ts = System.currentTimeMillis() - ts;
								ts-=1000;
								if (ts>0) {
									Log.d("Process Epoch", "dt="+ts);
									_time+=ts;
								}
							}
						});
					}
				}
			}, 0, 1000);
		}
	}

	/**
	 * The Create item is added before the base class inflates the map_survey menu, and only while
	 * a createBlock is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (createBlock != null) {
			menu.add(0, ACTION_CREATE, 123, __("Create"))
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		return super.onCreateOptionsMenu(menu, R.menu.map_survey);
	}

	/**
	 * The clusters item is hidden by default and shown only for the Google provider, with its
	 * title reflecting the fragment's current clustering state.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MapSettings mapSettings = MapSettings.getInstance();

		// hide the clusters menu item by default
		MenuItem item = menu.findItem(R.id.show_clusters);
		if (item != null) {
			item.setVisible(false);
		}

		if (mapSettings.getMapProvider() == MapSettings.MapProvider.GOOGLE) {
			item = menu.findItem(R.id.show_clusters);

			// set text title based on disable/enable clustering
			if (item != null) {
				item.setVisible(true);
				// The cast relies on the Google provider placing a JavadCMapFragment in R.id.map.
				JavadCMapFragment mapFragment = (JavadCMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
				item.setTitle(__(mapFragment.isClustersDisabled() ? "Enable Clusters" : "Disable Clusters"));
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Shows levels on the map only when the receiver and controller both support compass and
	 * levels and the user has enabled them; otherwise levels are hidden. The tilt limit depends on
	 * whether positions are corrected by levels; with correction on, the corrected maximum is
	 * used, otherwise the uncorrected one.
	 */
	public void setLevelsForMapFragment(Object mapFragment) {
		if (mapFragment instanceof MapLocationServices) {
			ReceiverModel receiverModel = ReceiverModel.getInstance();
			SurveySettings surveySettings = SurveySettings.getInstance();
			SurveyModel surveyModel = SurveyModel.getInstance();
			MapLocationServices mapLocationServices = (MapLocationServices)mapFragment;

			boolean compassAndLevelsAvailable = surveySettings.isCompassAndLevelsAvailableInReceiver() && surveySettings.isCompassAndLevelsAvailableInController();
			boolean showInSettings = surveySettings.isShowCompassAndLevels();

			if (compassAndLevelsAvailable && showInSettings) {
				boolean levelsCalibrated = receiverModel.isLevelsCalibrated();
				boolean correctedByLevels = surveySettings.getDoPositionCorrectionByLevels();
				double maxTiltAngle = correctedByLevels ? surveySettings.getMaximumCorrectedTiltAngle() : surveySettings.getMaximumUncorrectedTiltAngle();
				mapLocationServices.setLevelsSettings(levelsCalibrated, correctedByLevels, surveySettings.isRejectEpochsByLevel(), surveyModel.isLiftAndTiltActivated(), maxTiltAngle);

				mapLocationServices.showLevels(true);
			} else {
				mapLocationServices.showLevels(false);
			}
		}
	}

	/**
	 * Refreshes the toolbar and reloads the map contents the same way resetPoints does, except
	 * that text options are applied before setPoints. It then registers for survey status events
	 * and rewires the survey and solution buttons, since a child screen may have changed settings
	 * or job data.
	 */
	@Override
	public void onResume() {
		super.onResume();

		updateInterface();

		Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.map);

		if (mapFragment instanceof MapComponent) {
			MapComponent mapComponent = (MapComponent) mapFragment;

			ArrayList list = new ArrayList();
			if (showSurveyPoints)
				list.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getSurveyPoints()));
			if (showDesignPoints)
				list.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getDesignPoints()));
			if (showTSPoints)
				list.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getTSPoints()));
			if (showRTKBasesPoints)
				list.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getRTKBases()));
			if (showCatalogPoints)
				list.addAll(ListConverter.convertToMapItemArrayList(Catalogs.getInstance().getCatalogPoints()));
			if (showLocalizationPoints)
				list.addAll(ListConverter.convertToMapItemArrayList(MapHandler.getLocalizationPoints()));

			JobDB jobDB = JobDB.getInstance();
			List complexItems = showComplexObjects ? jobDB.getComplexItems() : null;
			TriangleMesh surfaceTriangles = SurveySettings.getInstance().isSurfaceStakeout() && showSurfaceTriangles ? jobDB.getSurfaceTriangleMesh() : null;

			mapComponent.setMapListener(jobDB);

			// set texts options
			MapSettings mapSettings = MapSettings.getInstance();
			mapComponent.setDrawTexts(mapSettings.isDrawTextNames(), mapSettings.isDrawTextCodes(), mapSettings.isDrawTextHeights(), mapSettings.isDrawTextDescriptions());

			mapComponent.setPoints(list, complexItems, surfaceTriangles, null);

			// reset north direction
			mapComponent.setNorthDirection((float)0.0);
			// configure level display if the fragment supports it
			setLevelsForMapFragment(mapFragment);

			if (mapFragment instanceof RangefinderListener)
				UtilsCommunication.setRangefinderDataListener((RangefinderListener) mapFragment);
		}

		// Registered on every resume so SurveyStartedOK and SurveyStoppedOK reach this instance.
		SurveyModel.getInstance().setSurveyStatusChangeListener(this);

		final ImageView buttonSurvey = (ImageView) findViewById(R.id.surveyButton);
		if (buttonSurvey != null) {
			updateSurveyButtonIcon();

			buttonSurvey.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					SurveyModel model = SurveyModel.getInstance();
					SurveyModel.ESurveyMode mode = model.getSurveyStatus();
					// Starts a survey only from the stopped state; any other status, including one
					// still starting, makes the tap stop the survey.
					if (mode == SurveyModel.ESurveyMode.ESM_STOPPED) {
						startSurvey();
					} else
					{
						// The stop request is logged first when survey debugging is enabled.
						if (SurveyDebug.shouldWriteSurveyDebug()) {
							SurveyDebug.writeSurveyDebug("before stopSurvey JavadMapActivity onResume buttonSurvey clicked");
						}
						
						model.stopSurvey();
					}
				}
			});
		}

		View solutionButton = (View) findViewById(R.id.solutionButton);
		if (solutionButton != null) {
			solutionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(JavadMapActivity.this, SurveyingSettingsActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Maps the epoch-position setting to the button's accepted solution: 2 gives 1, 1 gives 3 and
	 * 0 gives 4. Any other value leaves the previous setting in place.
	 */
	public final void updateSolutionButton() {
		SurveySettings surveySettings = SurveySettings.getInstance();

		ReceiverStatusButton statusButton = (ReceiverStatusButton) findViewById(R.id.solutionButton);
		if (surveySettings.getUseEpochPosition() == 2) {
			statusButton.setAcceptSolution(1);
		} else if (surveySettings.getUseEpochPosition() == 1) {
			statusButton.setAcceptSolution(3);
		} else if (surveySettings.getUseEpochPosition() == 0) {
			statusButton.setAcceptSolution(4);
		}
	}

	/**
	 * Sets the toolbar icons to match the active overlay action and shows a toast prompt for it,
	 * then sets button visibility, redraws the overlay and refreshes the color and solution
	 * buttons. Icon and toast changes happen only while a map fragment exists.
	 */
	public void updateInterface() {
		MapComponent mapFragment = (MapComponent) getSupportFragmentManager().findFragmentById(R.id.map);
		
		if (mapFragment != null) {
			// While a measurement action is active, its button gets a selected icon, the other
			// buttons get idle icons and the status bar is hidden.
			if (OverlayManager.getInstance().getActiveAction() instanceof ScrLine) {
				((ImageView) findViewById(R.id.lineButton)).setImageResource(R.drawable.selbtn_measline);				
				((ImageView) findViewById(R.id.polyButton)).setImageResource(R.drawable.btn_poly);
				((ImageView) findViewById(R.id.areaButton)).setImageResource(R.drawable.btn_measarea);
				((ImageView) findViewById(R.id.textButton)).setImageResource(R.drawable.btn_text);
				findViewById(R.id.statusView).setVisibility(View.INVISIBLE);
				Toast.makeText(this, __("Pick points on map to measure distance"), Toast.LENGTH_LONG).show();
			} else if (OverlayManager.getInstance().getActiveAction() instanceof ScrArea) {				
				((ImageView) findViewById(R.id.areaButton)).setImageResource(R.drawable.selbtn_measarea);
				((ImageView) findViewById(R.id.lineButton)).setImageResource(R.drawable.selbtn_measarea);
				((ImageView) findViewById(R.id.polyButton)).setImageResource(R.drawable.btn_poly);
				((ImageView) findViewById(R.id.textButton)).setImageResource(R.drawable.btn_text);
				findViewById(R.id.statusView).setVisibility(View.INVISIBLE);
				Toast.makeText(this, __("Pick points on map to measure area"), Toast.LENGTH_LONG).show();
			}
			else if (OverlayManager.getInstance().getActiveAction() instanceof ScrPos) {				
				((ImageView) findViewById(R.id.areaButton)).setImageResource(R.drawable.btn_measarea);
				((ImageView) findViewById(R.id.lineButton)).setImageResource(R.drawable.selbtn_pos);
				((ImageView) findViewById(R.id.polyButton)).setImageResource(R.drawable.btn_poly);
				((ImageView) findViewById(R.id.textButton)).setImageResource(R.drawable.btn_text);
				findViewById(R.id.statusView).setVisibility(View.INVISIBLE);
				Toast.makeText(this, __("Pick point on map.."), Toast.LENGTH_LONG).show();
			} else {
				// A polyline action gets the arc icon when its object's comment matches "arc",
				// which is the comment drawPoly gives arc objects, and the poly icon otherwise.
				if (OverlayManager.getInstance().getActiveAction() instanceof PolyAction || OverlayManager.getInstance().getActiveAction() instanceof PolyAction) {
					if (((PolyAction) OverlayManager.getInstance().getActiveAction()).mapObject.getComment() == "arc") {
						((ImageView) findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_arc);
					} else {
						((ImageView) findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_poly);
					}
					((ImageView) findViewById(R.id.areaButton)).setImageResource(R.drawable.btn_measarea);
					// The line button shows the idle icon of whichever measuring mode was chosen
					// last, so it reflects the popup choice.
					if (actionType == 0)
						((ImageView) findViewById(R.id.lineButton)).setImageResource(R.drawable.btn_measline);
					else if (actionType == 1)
						((ImageView) findViewById(R.id.lineButton)).setImageResource(R.drawable.btn_measarea);
					else if (actionType == 2)
						((ImageView) findViewById(R.id.lineButton)).setImageResource(R.drawable.btn_pos);
					((ImageView) findViewById(R.id.textButton)).setImageResource(R.drawable.btn_text);
					Toast.makeText(this, __("Pick points on map to add line"), Toast.LENGTH_LONG).show();
				} else if (!(OverlayManager.getInstance().getActiveAction() instanceof TextAction)) {
						if (actionType == 0)
							((ImageView) findViewById(R.id.lineButton)).setImageResource(R.drawable.btn_measline);
						else if (actionType == 1)
							((ImageView) findViewById(R.id.lineButton)).setImageResource(R.drawable.btn_measarea);
						else if (actionType == 2)
							((ImageView) findViewById(R.id.lineButton)).setImageResource(R.drawable.btn_pos);
						((ImageView) findViewById(R.id.areaButton)).setImageResource(R.drawable.btn_measarea);
						((ImageView) findViewById(R.id.polyButton)).setImageResource(R.drawable.btn_poly);
						((ImageView) findViewById(R.id.textButton)).setImageResource(R.drawable.btn_text);
						findViewById(R.id.statusView).setVisibility(View.INVISIBLE);
				} else {
					((ImageView) findViewById(R.id.polyButton)).setImageResource(R.drawable.btn_poly);
					((ImageView) findViewById(R.id.areaButton)).setImageResource(R.drawable.btn_measarea);
					if (actionType == 0)
						((ImageView) findViewById(R.id.lineButton)).setImageResource(R.drawable.btn_measline);
					else if (actionType == 1)
						((ImageView) findViewById(R.id.lineButton)).setImageResource(R.drawable.btn_measarea);
					else if (actionType == 2)
						((ImageView) findViewById(R.id.lineButton)).setImageResource(R.drawable.btn_pos);
					((ImageView) findViewById(R.id.textButton)).setImageResource(R.drawable.selbtn_text);
					Toast.makeText(this, __("Pick points on map to add text"), Toast.LENGTH_LONG).show();
				}
			}
		}
		
		// The imageButton1 control is hidden when the Teigha drawing fragment is on screen.
		if (mapFragment instanceof JavadTeighaMapFragment) {
			findViewById(R.id.imageButton1).setVisibility(View.GONE);
		} else {
			findViewById(R.id.imageButton1).setVisibility(View.VISIBLE);
		}
		((ImageView) findViewById(R.id.textButton)).setVisibility(View.VISIBLE);
		findViewById(R.id.infoButton).setVisibility(View.GONE);
		findViewById(R.id.colorButton).setVisibility(View.VISIBLE);
		findViewById(R.id.polyButton).setVisibility(View.VISIBLE);
		findViewById(R.id.lineButton).setVisibility(View.VISIBLE);
		findViewById(R.id.areaButton).setVisibility(View.VISIBLE);
		findViewById(R.id.areaButton).setVisibility(View.GONE);
		
		// Redraws the overlay and grips after the icon changes, then syncs the color and solution
		// buttons.
		invalidateDrawView();
		
		updateColorButton();
		updateSolutionButton();
	}

	/**
	 * Called by every timer tick and by the survey callbacks. It chooses the point,
	 * fast-trajectory or trajectory icon, in its active form while a survey runs, shows live
	 * survey status text, and redraws the last surveyed object.
	 */
	public void updateSurveyButtonIcon() {
		SurveySettings surveySettings = SurveySettings.getInstance();
		SurveyModel model = SurveyModel.getInstance();

		ImageView buttonSurvey = (ImageView) findViewById(R.id.surveyButton);
		if (buttonSurvey != null) {
			boolean isStarted = model.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED;
			int surveyButtonIcon = isStarted ? R.drawable.btn_mapsurvey_point2 : R.drawable.btn_mapsurvey_point;
			// The icon defaults to the point variant, and the two trajectory button modes override
			// it.
			if (surveySettings._surveyButton == SurveySettings.SurveyButton.FAST_TRAJECTORY) {
				surveyButtonIcon =  isStarted ? R.drawable.btn_mapsurvey_fasttrajectory2 : R.drawable.btn_mapsurvey_fasttrajectory;
			}
			if (surveySettings._surveyButton == SurveySettings.SurveyButton.TRAJECTORY) {
				surveyButtonIcon =  isStarted ? R.drawable.btn_mapsurvey_trajectory2 : R.drawable.btn_mapsurvey_trajectory;
			}
			buttonSurvey.setImageResource(surveyButtonIcon);
			// Status text is written only while a survey is running, so it stays as it was after
			// the survey stops.
			if (isStarted) {
				// show survey progress in the status view
				StatusView statusView = (StatusView) findViewById(R.id.statusView);
				statusView.setStatusString(model.getSurveyStatusString(this, true));
			}
		}

		Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.map);

		if (mapFragment instanceof MapComponent) {
			MapItem lastSurveyObject = model.getLastSurveyedObject();
			((MapComponent) mapFragment).updateItem(lastSurveyObject);
		}
	}

	/**
	 * Both trajectory button modes start a trajectory survey; any other button mode starts a
	 * static point survey.
	 */
	public void startSurvey() {
		SurveyModel model = SurveyModel.getInstance();
		SurveySettings surveySettings = SurveySettings.getInstance();

		boolean isDynamicSurvey = surveySettings._surveyButton == SurveySettings.SurveyButton.TRAJECTORY || surveySettings._surveyButton == SurveySettings.SurveyButton.FAST_TRAJECTORY;
		model.doStartPointOrTrajectory(isDynamicSurvey ? SurveySettings.SurveyType.TRAJECTORY : SurveySettings.SurveyType.STATIC);
	}

	/**
	 * Handles the map menu. Most branches return true once handled; unmatched ids fall through to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		if (item.getItemId() == R.id.action_map_provider) {
			Intent intent = new Intent(this, MapProviderActivity.class);
			this.startActivityForResult(intent, 47);

			return true;
		} else if (item.getItemId() == R.id.action_select_list) {
			Intent intent = new Intent(this, SelectionListActivity.class);
			this.startActivity(intent);
		}

		if (item.getItemId() == R.id.action_map_layers) {
			// Collects the indices of the layers now shown so the chooser opens with them checked.
			ArrayList<Integer> list = new ArrayList();
			if (showSurveyPoints)
				list.add(0);
			if (showDesignPoints)
				list.add(1);
			if (showTSPoints)
				list.add(2);
			if (showRTKBasesPoints)
				list.add(3);
			if (showCatalogPoints)
				list.add(4);
			if (showComplexObjects)
				list.add(5);
			if (showSurfaceTriangles)
				list.add(6);
			if (showLocalizationPoints)
				list.add(7);

			ListMultiChooserDialog dialog = new ListMultiChooserDialog(__("Map Objects"), Arrays.asList(__("Survey Points"), __("Design Points"), __("TS Points"),
					__("RTK Bases"), __("Catalog Points"), __("Drawings"), __("Surface Triangles"), __("Localization Points")), list, new ListMultiChooserDialog.ParamRunnable() {

				// Each toggle updates its flag and reloads the map at once, so every checkbox
				// change redraws the map.
				@Override
				public void run(int index, boolean isChecked) {
					if (index == 0)
						showSurveyPoints = isChecked;
					else if (index == 1)
						showDesignPoints = isChecked;
					else if (index == 2)
						showTSPoints = isChecked;
					else if (index == 3)
						showRTKBasesPoints = isChecked;
					else if (index == 4)
						showCatalogPoints = isChecked;
					else if (index == 5)
						showComplexObjects = isChecked;
					else if (index == 6)
						showSurfaceTriangles = isChecked;
					else if (index == 7)
						showLocalizationPoints = isChecked;

					resetPoints();
				}
			});
			dialog.show(getSupportFragmentManager(), "");

		}

		// Exports all job survey points as a single dataset named Points.
		if (item.getItemId() == R.id.action_export) {
			_export = new ExportAndReport(this);

			ExportDataset[] datasets = {new ExportDataset("Points", getSelectedItemsForExport())};
			_export.exportPoints(datasets);
			return true;
		}

		// After flipping clustering, invalidateOptionsMenu makes onPrepareOptionsMenu retitle the
		// item.
		if (item.getItemId() == R.id.show_clusters) {
			Fragment fragment = (Fragment) (getSupportFragmentManager().findFragmentById(R.id.map) instanceof Fragment ? getSupportFragmentManager().findFragmentById(R.id.map) : null);

			if (fragment instanceof JavadCMapFragment) {
				JavadCMapFragment cmapFragment = (JavadCMapFragment) fragment;
				cmapFragment.setDisableClusters(!cmapFragment.isClustersDisabled());
				invalidateOptionsMenu();
			}

			return true;
		}

		if (item.getItemId() == R.id.action_zoomall) {
			Fragment fragment = (Fragment) (getSupportFragmentManager().findFragmentById(R.id.map) instanceof Fragment ? getSupportFragmentManager().findFragmentById(R.id.map) : null);

			if (fragment instanceof MapComponent)
				((MapComponent) fragment).zoomAllPoints();

			return true;
		}

		// Import reports through this activity as ImportDelegate; the add methods store drawing
		// data and importCompleted reloads the map.
		if (item.getItemId() == R.id.action_import) {
			JavadImport javadImport = new JavadImport(this, this);
			javadImport.startImport(true, 0, new StoreDataImportInterfaceToJob());

			return true;
		}


		// Runs the caller-supplied block and closes the map.
		if (item.getItemId() == ACTION_CREATE) {
			createBlock.run();
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The button shows the shared color of the selected drawings, or 0 if they differ. With
	 * nothing selected, it shows the current drawing color. For example, selections colored RED,
	 * BLUE, RED give 0, since the first mismatch sets 0 and later colors also differ from 0.
	 */
	public final void updateColorButton() {
		MapComponent mapFragment = (MapComponent) getSupportFragmentManager().findFragmentById(R.id.map);
		if (mapFragment == null)
			return;

		int color = 0;
		if (mapFragment.getSelectedObjects() != null && mapFragment.getSelectedObjects().size() > 0) {
			color = ((ComplexMapItem) mapFragment.getSelectedObjects().get(0)).getColor();

			// mixed colors in the selection show as 0
			if (mapFragment.getSelectedObjects().size() > 1) {
				for (int i = 1; i < mapFragment.getSelectedObjects().size(); i++)
					if (color != ((ComplexMapItem) mapFragment.getSelectedObjects().get(i)).getColor())
						color = 0;
			}
		} else {
			color = mapFragment.getCurrentColor();
		}

		ColorButton colorButton = (ColorButton) findViewById(R.id.colorButton);
		if (colorButton != null) {
			colorButton.setColor(color);
		}
	}

	/**
	 * Shows an eight-color palette. Picking a color recolors every selected drawing in the job, or
	 * sets the color for new drawings if nothing is selected. The popup is 300 by 175 dp converted
	 * to pixels, for example 600 by 350 at density 2.0, and is placed 30 px right of and below p.
	 */
	public final void showColorsPopup(View anchor, final Activity context, Point p) {
		// Inflate the colors layout
		final Resources res = getResources();
		final int pw = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, res.getDisplayMetrics());
		final int ph = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 175, res.getDisplayMetrics());

		LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.calckeys);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = layoutInflater.inflate(R.layout.map_colors, viewGroup);

		// Creating the PopupWindow
		popup = new ColorsPopup(context);
		popup.setContentView(layout);
		popup.setWidth(pw);
		popup.setHeight(ph);
		popup.setFocusable(true);

		// Displaying the popup at the specified location, + offsets.
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + 30, p.y + 30);


		// apply the chosen color to the selection or as the current color
		final View.OnClickListener listener = new View.OnClickListener() {
			// The tapped swatch's color goes to each selected complex object through JobDB; with
			// no selection it becomes the fragment's current color. The button is then refreshed
			// and the popup closed.
			public void onClick(View v) {
				ColorView view = (ColorView) v;
				view.setSelected(!view.isSelected());

				MapComponent mapFragment = (MapComponent) getSupportFragmentManager().findFragmentById(R.id.map);
				if (mapFragment.getSelectedObjects() != null && mapFragment.getSelectedObjects().size() > 0) {
					for (Object o : mapFragment.getSelectedObjects()) {
						JobDB.getInstance().modifyComplexObject((ComplexMapItem) o, view.getColor());
					}
				} else
					mapFragment.setCurrentColor(view.getColor()); // no selection
				updateColorButton();
				popup.dismiss();
			}
		};

		((ColorView)layout.findViewById(R.id.redButton)).setColor(Color.RED);
		((ColorView)layout.findViewById(R.id.blueButton)).setColor(Color.BLUE);
		((ColorView)layout.findViewById(R.id.greenButton)).setColor(Color.GREEN);
		((ColorView)layout.findViewById(R.id.magentaButton)).setColor(Color.MAGENTA);
		((ColorView)layout.findViewById(R.id.cyanButton)).setColor(Color.CYAN);
		((ColorView)layout.findViewById(R.id.yellowButton)).setColor(Color.YELLOW);
		((ColorView)layout.findViewById(R.id.whiteButton)).setColor(Color.WHITE);
		((ColorView)layout.findViewById(R.id.blackButton)).setColor(Color.BLACK);

		layout.findViewById(R.id.redButton).setOnClickListener(listener);
		layout.findViewById(R.id.blueButton).setOnClickListener(listener);
		layout.findViewById(R.id.greenButton).setOnClickListener(listener);
		layout.findViewById(R.id.magentaButton).setOnClickListener(listener);
		layout.findViewById(R.id.cyanButton).setOnClickListener(listener);
		layout.findViewById(R.id.yellowButton).setOnClickListener(listener);
		layout.findViewById(R.id.whiteButton).setOnClickListener(listener);
		layout.findViewById(R.id.blackButton).setOnClickListener(listener);

		// Marks the swatch that matches the button's color. A color of 0 or any color outside the
		// eight leaves all swatches unmarked.
		int color = ((ColorButton) findViewById(R.id.colorButton)).getColor();

		switch (color) {
		case Color.RED:
			((ColorView)layout.findViewById(R.id.redButton)).setSelected(true);
			break;
		case Color.BLUE:
			((ColorView)layout.findViewById(R.id.blueButton)).setSelected(true);
			break;
		case Color.GREEN:
			((ColorView)layout.findViewById(R.id.greenButton)).setSelected(true);
			break;
		case Color.MAGENTA:
			((ColorView)layout.findViewById(R.id.magentaButton)).setSelected(true);
			break;
		case Color.CYAN:
			((ColorView)layout.findViewById(R.id.cyanButton)).setSelected(true);
			break;
		case Color.YELLOW:
			((ColorView)layout.findViewById(R.id.yellowButton)).setSelected(true);
			break;
		case Color.WHITE:
			((ColorView)layout.findViewById(R.id.whiteButton)).setSelected(true);
			break;
		case Color.BLACK:
			((ColorView)layout.findViewById(R.id.blackButton)).setSelected(true);
			break;
		}
	}

	/**
	 * Shows the line, area and position chooser at p plus 30 px, sized 185 by 65 dp. Picking one
	 * sets actionType and starts that measuring mode.
	 */
	@SuppressWarnings("deprecation")
	public final void showActionPopup(View anchor, final Activity context, Point p) {
		// Inflate the actions layout
		final Resources res = getResources();
		final int pw = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 185, res.getDisplayMetrics());
		final int ph = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, res.getDisplayMetrics());
		
		LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.calckeys);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = layoutInflater.inflate(R.layout.map_actions, viewGroup);

		// Creating the PopupWindow
		actionPopup = new ColorsPopup(context);
		actionPopup.setContentView(layout);
		actionPopup.setWidth(pw);
		actionPopup.setHeight(ph);
		actionPopup.setFocusable(true);

		// Displaying the popup at the specified location, + offsets.
		actionPopup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + 30, p.y + 30);


		// select the measure action and start it
		final View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {

				ImageView view = (ImageView) v;
				view.setSelected(!view.isSelected());
				
				if (view.getId() == R.id.lineButton)
					actionType = 0;
				else if (view.getId() == R.id.areaButton)
					actionType = 1;
				else if (view.getId() == R.id.posButton)
					actionType = 2;

				actionPopup.dismiss();
				MapComponent mapFragment = (MapComponent) getSupportFragmentManager().findFragmentById(R.id.map);
				// Clearing the active action first makes measButtonClick start the chosen mode
				// instead of toggling off an action of the same type.
				OverlayManager.getInstance().setActiveAction(null);
				measButtonClick();
				invalidateDrawView();
				updateInterface();
			}
		};

		layout.findViewById(R.id.lineButton).setOnClickListener(listener);
		layout.findViewById(R.id.areaButton).setOnClickListener(listener);
		layout.findViewById(R.id.posButton).setOnClickListener(listener);
	}


	/**
	 * Shows the polyline and arc chooser at p plus 30 px, sized 125 by 65 dp. Picking one sets
	 * drawType and starts drawing.
	 */
	@SuppressWarnings("deprecation")
	public final void showDrawPopup(View anchor, final Activity context, Point p) {
		// Inflate the draw layout
		final Resources res = getResources();
		final int pw = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, res.getDisplayMetrics());
		final int ph = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, res.getDisplayMetrics());

		LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.calckeys);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = layoutInflater.inflate(R.layout.map_draw, viewGroup);

		// Creating the PopupWindow
		actionPopup = new ColorsPopup(context);
		actionPopup.setContentView(layout);
		actionPopup.setWidth(pw);
		actionPopup.setHeight(ph);
		actionPopup.setFocusable(true);

		// Displaying the popup at the specified location, + offsets.
		actionPopup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + 30, p.y + 30);


		// select the draw type and start drawing
		final View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {

				ImageView view = (ImageView) v;
				view.setSelected(!view.isSelected());
				
				if (view.getId() == R.id.polyButton)
					JavadMapActivity.drawType = 0;
				else if (view.getId() == R.id.arcButton)
					JavadMapActivity.drawType = 1;

				actionPopup.dismiss();
				MapComponent mapFragment = (MapComponent) getSupportFragmentManager().findFragmentById(R.id.map);
				// Clearing the active action first keeps drawButtonClick from treating an active
				// polyline as a request to stop drawing.
				OverlayManager.getInstance().setActiveAction(null);
				drawButtonClick();
				invalidateDrawView();
				updateInterface();
			}
		};

		layout.findViewById(R.id.polyButton).setOnClickListener(listener);
		layout.findViewById(R.id.arcButton).setOnClickListener(listener);
	}

	/**
	 * Replaces the map fragment with one built by MapFragmentCreator from the current fragment and
	 * settings, then wires every toolbar button. Because the replace is only committed, callers
	 * that need the new fragment right away run executePendingTransactions themselves.
	 */
	public void setMapFragment() {
		Fragment fragment = MapFragmentCreator.createMapFragment(getSupportFragmentManager().findFragmentById(R.id.map));
		if (fragment != null) {
			StakeoutComponent stakeoutComponent = fragment instanceof StakeoutComponent ? (StakeoutComponent) fragment : null;
			// The new fragment starts with no stakeout target, which is -1 here.
			if (stakeoutComponent != null)
				stakeoutComponent.setStakeTargetType(-1);
			
			getSupportFragmentManager().beginTransaction().replace(R.id.map, fragment).commit();
		}
		
		if (findViewById(R.id.lineButton) != null) {
			final ImageView lineButton = (ImageView) findViewById(R.id.lineButton);
			lineButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					MapComponent mapFragment = (MapComponent) getSupportFragmentManager().findFragmentById(R.id.map);
					// With no action active, the line button opens the measuring popup about 400
					// px from the screen's right edge. Otherwise measButtonClick either ends a
					// measurement of the current mode or replaces the active action with that
					// mode.
					if (OverlayManager.getInstance().getActiveAction() == null) {
						Display display = getWindowManager().getDefaultDisplay();
						Point size = new Point();
						display.getSize(size);
						showActionPopup(lineButton, JavadMapActivity.this, new Point(size.x - 400, 200));

					} else
						measButtonClick();
				}
			});
		}

		if (findViewById(R.id.areaButton) != null) {
			final ImageView areaButton = (ImageView) findViewById(R.id.areaButton);
			areaButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					MapComponent mapFragment = (MapComponent) getSupportFragmentManager().findFragmentById(R.id.map);
					// The area button toggles an area measurement; while active, each change shows
					// the area without buttons in the status bar.
					if (OverlayManager.getInstance().getActiveAction() instanceof ScrArea) {
						OverlayManager.getInstance().setActiveAction(null);
						invalidateDrawView();
					} else {
						OverlayManager.getInstance().setActiveAction(new ScrArea(mapFragment,JavadMapActivity.this, new Runnable() {

							@SuppressWarnings("deprecation")
							@Override
							public void run() {
								StatusView statusView = (StatusView) findViewById(R.id.statusView);
								ScrArea scr = (ScrArea) OverlayManager.getInstance().getActiveAction();
								statusView.setStatusStringsWithButtons(Arrays.asList(String.format(__("Selected Area: %s"), scr.getAreaString())), new ArrayList(), null);
							}
						}));
					}

					updateInterface();
					invalidateDrawView();
				}
			});
		}

		if (findViewById(R.id.polyButton) != null) {
			final ImageView polyButton = (ImageView) findViewById(R.id.polyButton);
			polyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					MapComponent mapFragment = (MapComponent) getSupportFragmentManager().findFragmentById(R.id.map);
					// Ends polyline drawing if it is active. Otherwise it offers the polyline or
					// arc chooser when the fragment supports arcs, and starts a straight polyline
					// at once when it does not.
					if (OverlayManager.getInstance().getActiveAction() instanceof PolyAction) {
						OverlayManager.getInstance().setActiveAction(null);						
						updateInterface();
					} else {
						if (mapFragment.supportsArcAction()) {
							Display display = getWindowManager().getDefaultDisplay();
							Point size = new Point();
							display.getSize(size);
							showDrawPopup(polyButton, JavadMapActivity.this, new Point(size.x - 400, 200));
						} else {
							drawPoly(false);
						}
					}
				}
			});
		}

		if (findViewById(R.id.colorButton) != null) {
			final View colorButton = (View) findViewById(R.id.colorButton);
			colorButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Display display = getWindowManager().getDefaultDisplay();

					Point size = new Point();
					display.getSize(size);

					// The palette is anchored about 800 px from the screen's right edge.
					showColorsPopup(colorButton, JavadMapActivity.this, new Point(size.x - 800, 300));
				}
			});
		}

		if (findViewById(R.id.delButton) != null) {
			findViewById(R.id.delButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MapComponent mapFragment = (MapComponent) getSupportFragmentManager().findFragmentById(R.id.map);
					// While a polyline is being drawn, the delete button removes its last vertex.
					// The JobDB index is taken from the vertex count before the action drops it;
					// for example, with 4 vertices, index 3 is removed from the job, then from the
					// action.
					if (OverlayManager.getInstance().getActiveAction() != null) {
						BaseAction act = (BaseAction) OverlayManager.getInstance().getActiveAction();

						if (act instanceof PolyAction) {
							// remove last item
							final PolyAction action = ((PolyAction) act);
							JobDB.getInstance().removeComplexObjectVertex(action.mapObject, action.coordinateCount() - 1);
							action.removeCoordinate();

							mapFragment.updateComplex(action.mapObject);
							invalidateDrawView();
							return;
						}
					}

					// Without a polyline action, the button deletes every selected drawing from
					// both the job and the map.
					if (mapFragment.getSelectedObjects() == null)
						return;

					for (Object o : mapFragment.getSelectedObjects()) {
						JobDB.getInstance().removeComplexObject((ComplexMapItem) o);
						mapFragment.removeComplex((ComplexMapItem) o);
						GripManager.getGripPoints(null, JavadMapActivity.this);
					}
					updateColorButton();

					// The selection is cleared only after the loop, since clearing it during
					// iteration would break the for-each.
					mapFragment.getSelectedObjects().clear();
				}
			});
		}

		if (findViewById(R.id.locButton) != null) {
			findViewById(R.id.locButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Fragment mapFragment = (Fragment)(getSupportFragmentManager().findFragmentById(R.id.map) instanceof Fragment ? getSupportFragmentManager().findFragmentById(R.id.map) : null);
					// Recentres the map on the current position only for fragments that provide
					// location services.
					if (mapFragment instanceof MapLocationServices) {
						((MapLocationServices)mapFragment).moveToCurrentLocation();
					}
				}
			});
		}
		if (findViewById(R.id.textButton) != null) {
			ImageView textButton = (ImageView) findViewById(R.id.textButton);
			textButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final MapComponent mapFragment = (MapComponent) getSupportFragmentManager().findFragmentById(R.id.map);
					// Toggles text placement. When the TextAction reports a tap, the handler
					// switches to the UI thread to ask for the text, then stores a text drawing at
					// the tapped point with the fragment's text size and current color.
					if (OverlayManager.getInstance().getActiveAction() instanceof TextAction) {
						OverlayManager.getInstance().setActiveAction(null);						
					} else {
						OverlayManager.getInstance().setActiveAction(new TextAction(new Runnable() {

							@Override
							public void run() {
								JavadMapActivity.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										showInputPopup(new InputPopup.InputRunnable() {

											@Override
											public void run(String text) {
												TextAction act = (TextAction) OverlayManager.getInstance().getActiveAction();
												// The action may have been cancelled while the
												// dialog was open; then nothing is stored.
												if (act == null)
													return;
												double txtSize = mapFragment.getTextSize();
												Coordinate coord = act.getLastCoordinate();
												ComplexMapItem item;
												// For a coordinate not in WGS84, the text size is
												// turned into degrees. The point is shifted east by
												// the size in its own system, both positions are
												// converted to WGS84, and the longitude difference
												// is used; for example, a shift from 10.00000 to
												// 10.00003 gives 0.00003. The vertex is then stored
												// as the WGS84 point.
												if (coord.csid != null && !coord.csid.equals(Coordinate.WGS84GUID())) {
													// projected coordinates: convert the text size to WGS84 degrees
													Coordinate coord2 = coord.clone();
													coord2.setLon(coord2.lon()+txtSize);
													ConvertAndFormat.getInstance().toWGS84(coord2);
													coord = coord.clone();
													ConvertAndFormat.getInstance().toWGS84(coord);
													item = JobDB.getInstance().addTextComplexObject(text, (float)Math.abs(coord2.lon()-coord.lon()), mapFragment.getCurrentColor());
												} else
												{
													item = JobDB.getInstance().addTextComplexObject(text, (float)txtSize, mapFragment.getCurrentColor());
												}
												JobDB.getInstance().addComplexObjectVertex(item, coord.csid.guid, coord.lat(), coord.lon(), coord.alt());
												// Clearing the action after storing makes each
												// activation place exactly one text.
												OverlayManager.getInstance().setActiveAction(null);
												mapFragment.updateComplex(item);
												updateInterface();
											}
										});
									}
								});
							}
						}));
					}

					updateInterface();
				}
			});
		}
		
		// Rebuilds the menu so the clusters item matches the new provider.
		invalidateOptionsMenu();
	}

	/**
	 * Asks for one line of text in a dialog that cannot be dismissed by tapping outside. OK passes
	 * the text to completion only when it is not empty; an empty entry or Cancel never calls
	 * completion.
	 */
	public final void showInputPopup(final InputPopup.InputRunnable completion) {
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.text_input, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setView(promptsView);


		final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
		
		
		// set dialog message
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton(__("OK"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// pass the entered text to the completion
						        if (completion != null && userInput != null && !userInput.getText().toString().equals(""))
						        	completion.run(userInput.getText().toString());

							}
						})
				.setNegativeButton(__("Cancel"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Same dialog as showInputPopup with the label changed to ask for a point-name prefix; used by
	 * Create Node Points.
	 */
	public final void showInputNamePopup(final InputPopup.InputRunnable completion) {
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.text_input, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setView(promptsView);

		TextView textView = (TextView) promptsView.findViewById(R.id.textView1);
		textView.setText(__("Input prefix for first point:"));

		final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
		
		
		// set dialog message
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton(__("OK"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// pass the entered text to the completion
						        if (completion != null && userInput != null && !userInput.getText().toString().equals(""))
						        	completion.run(userInput.getText().toString());

							}
						})
				.setNegativeButton(__("Cancel"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Redraws the overlay drawing view, makes it visible and refreshes the vertex and side grips
	 * of the current map fragment.
	 */
	public void invalidateDrawView()
	{
		Fragment mapFragment2 = (Fragment) (getSupportFragmentManager().findFragmentById(R.id.map) instanceof Fragment ? getSupportFragmentManager().findFragmentById(R.id.map) : null);
		View drawView = (View) findViewById(R.id.drawView);
		if (drawView != null) {
			drawView.invalidate();
			drawView.setVisibility(View.VISIBLE);
		}
		GripManager.showPointGrips((MapComponent)mapFragment2);
		GripManager.showSideGrips((MapComponent)mapFragment2);
	}
	
	/**
	 * Creates an empty drawing in the job with the current color, then makes a PolyAction that
	 * fills it vertex by vertex. Arcs are created only when the fragment supports them and bUseArc
	 * is true; they get comment "arc" and type 5, while straight polylines get type 1.
	 */
	public void drawPoly(boolean bUseArc) {
		final MapComponent mapFragment = (MapComponent) getSupportFragmentManager().findFragmentById(R.id.map);

		ComplexMapItem mapObject = null;
		if (mapFragment.supportsArcAction() && bUseArc) {
			mapObject = JobDB.getInstance().addComplexObject("", "", "arc", mapFragment.getCurrentColor(), 5);
		} else
			mapObject = JobDB.getInstance().addComplexObject("", "", "", mapFragment.getCurrentColor(), 1);
		
		OverlayManager.getInstance().setActiveAction(new PolyAction(mapFragment,mapObject, mapFragment.getCurrentColor(), new Runnable() {

			@Override
			public void run() {
				// The callback may fire after the polyline action has been cleared or replaced;
				// then the vertex is dropped.
				if (mapFragment == null || OverlayManager.getInstance().getActiveAction() == null)
					return;
				if (!(OverlayManager.getInstance().getActiveAction() instanceof PolyAction))
					return;

				final PolyAction action = ((PolyAction) OverlayManager.getInstance().getActiveAction());
				Coordinate coord = action.getLastCoordinate();
				MapItem item = action.getLastMapItem();
				
				// A vertex placed on an existing map item is stored as a reference by database
				// type and id; a free tap is stored as a coordinate with its system id.
				if (item != null) {
					JobDB.getInstance().addComplexObjectVertex(action.mapObject, item.getDbType(), item.getDbId());
				} else if (coord.csid!=null && !coord.csid.equals(Coordinate.WGS84GUID())) {
						JobDB.getInstance().addComplexObjectVertex(action.mapObject, coord.csid.guid, coord.lat(), coord.lon(), coord.alt());
				} else {
						JobDB.getInstance().addComplexObjectVertex(action.mapObject, coord.csid.guid, coord.lat(), coord.lon(), coord.alt());
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mapFragment.updateComplex(action.mapObject);

						StatusView statusView = (StatusView) findViewById(R.id.statusView);
						PolyAction pact = (PolyAction) OverlayManager.getInstance().getActiveAction();
						// Shows the last segment's length to three decimals and its angle
						// converted from radians to degrees; for example, 0.7854 rad shows as
						// 45.000.
						statusView.setStatusString(String.format(Locale.US, "Length:%1$.3f Angle:%2$.3f", pact.getLastLength(), pact.getLastAngle() * 180.0 / Math.PI));
					}
				});
			}
		}));

		updateInterface();
	}

	/**
	 * Asks before deleting. Survey points, trajectories, design points and TS points are removed
	 * from the job by type. The item is then removed from the map in every case, including types
	 * not removed from the job.
	 */
	public void deleteMapItem(final MapItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(JavadMapActivity.this);

		builder.setTitle(String.format(__("Delete")));
		builder.setMessage(String.format(__("Do you want to delete %1$s?"), item.getName()));
		builder.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (item instanceof SurveyPoint) {
					JobDB.getInstance().deleteSurveyPoint((SurveyPoint) item);
				} else if (item instanceof SurveyTrajectory) {
					JobDB.getInstance().deleteSurveyTrajectory((SurveyTrajectory) item);
				} else if (item instanceof DesignPoint) {
					JobDB.getInstance().deleteDesignPoint((DesignPoint) item);
				} else if (item instanceof TSPoint) {
					JobDB.getInstance().deleteTSPoint((TSPoint) item);
				}

				// remove item from map
				MapComponent fragment = (MapComponent) getSupportFragmentManager().findFragmentById(R.id.map);
				fragment.deletePoint(item);
			}
		});
		builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		builder.show();
	}

	/**
	 * The title calls the item a trajectory when it is a SurveyObject of trajectory type, and a
	 * point otherwise. Delete, the first choice, goes on to the confirmation dialog; Close only
	 * dismisses.
	 */
	@Override
	public void onMapItemWindowClick(final MapItem item) {

		String type = item instanceof SurveyObject && ((SurveyObject) item).objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY ? "trajectory" : "point";
		AlertDialog.Builder builder = new AlertDialog.Builder(JavadMapActivity.this);

		builder.setTitle(String.format(__("What to do with %1$s %2$s?"), type, item.getName()));
		List<String> items = new ArrayList<String>(Arrays.asList(__("Delete"), __("Close")));

		builder.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item2) {
				if (item2 == 0) {
					deleteMapItem(item);
				}
			}
		});
		builder.create().show();
	}


	/**
	 * In mode 0, an active polyline is ended and the overlay redrawn; otherwise a new straight
	 * polyline starts. Mode 1 always starts a new arc, replacing any active action. Other modes do
	 * nothing.
	 */
	public void drawButtonClick() {
		final MapComponent mapFragment = (MapComponent) getSupportFragmentManager().findFragmentById(R.id.map);

		if (drawType == 0) {
			if (OverlayManager.getInstance().getActiveAction() instanceof PolyAction) {
				OverlayManager.getInstance().setActiveAction(null);				
				invalidateDrawView();
				return;
			}
			
			drawPoly(false);			
		} else if (drawType == 1) {
			drawPoly(true);			
		}
	}

	/**
	 * Toggles the measuring action for the current actionType: if one of that type is active it is
	 * cleared, otherwise a new one becomes the active action and reports changes to the status
	 * bar. An unknown actionType returns before the interface refresh.
	 */
	public void measButtonClick() {
		MapComponent mapFragment = (MapComponent) getSupportFragmentManager().findFragmentById(R.id.map);

		if (actionType == 0) {
			if (OverlayManager.getInstance().getActiveAction() instanceof ScrLine) {
				OverlayManager.getInstance().setActiveAction(null);
				invalidateDrawView();
			} else {
				OverlayManager.getInstance().setActiveAction(new ScrLine(mapFragment,JavadMapActivity.this, new Runnable() {

					@Override
					public void run() {
						StatusView statusView = (StatusView) findViewById(R.id.statusView);

						final ScrLine act = (ScrLine) OverlayManager.getInstance().getActiveAction();
						// The status bar shows the horizontal length; More opens LineInfoActivity.
						statusView.setStatusStringsWithButtons(Arrays.asList(String.format(__("Horizontal Length: %s"), act.textString), __("More")), Arrays.asList(new Integer[] { 1 }),
								new StatusView.ParamRunnable() {

									@Override
									public void run(int position, String action) {
										if (position == 1) {
											Intent intent = new Intent(JavadMapActivity.this, LineInfoActivity.class);

											// The line is handed to the info screen through a
											// static field, which must be set before
											// startActivity.
											LineInfoPreferenceFragment.lineObject = act;
											startActivity(intent);
										}
									}
								});
					}
				}));
			}
		} else if (actionType == 1) {
			if (OverlayManager.getInstance().getActiveAction() instanceof ScrArea) {
				OverlayManager.getInstance().setActiveAction(null);
				invalidateDrawView();
			} else {
				OverlayManager.getInstance().setActiveAction(new ScrArea(mapFragment,JavadMapActivity.this, new Runnable() {

					@Override
					public void run() {
						StatusView statusView = (StatusView) findViewById(R.id.statusView);
						final ScrArea act = (ScrArea) OverlayManager.getInstance().getActiveAction();
						// More offers Edit, which opens the vertex list with code 49; Create Node
						// Points, which stores a design point at each vertex; and Close.
						statusView.setStatusStringsWithButtons(Arrays.asList(String.format(__("Selected Area: %s"), act.getAreaString()), "More"), Arrays.asList(new Integer[] { 1 }),
								new StatusView.ParamRunnable() {

									@Override
									public void run(int position, String action) {
										AlertDialog.Builder builder = new AlertDialog.Builder(JavadMapActivity.this);
										builder.setTitle(String.format(__("What to do with selected area?")));
										List<String> items = new ArrayList<String>(Arrays.asList(__("Edit"), __("Create Node Points"), __("Close")));
										
										builder.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int item2) {
												if (item2 == 0) {
													// Edit.
													Intent intent = new Intent(JavadMapActivity.this, SelectionListActivity.class);
													SelectionListActivity.resultArray = castToObjectArrayList(act.getCoordinates());
													startActivityForResult(intent, 49);
												}
												// Create Node Points asks for a name prefix and
												// stores one design point per area vertex.
												if (item2==1) {
													// Create Node Points
													showInputNamePopup(new InputPopup.InputRunnable() {

														@Override
														public void run(String text) {
															// find first free point name
															String name = text;
															ArrayList<Coordinate> coords = act.getCoordinates();

															for (int i = 0; i < coords.size(); i++) {
																// The loop advances the name until no design point
																// has it, and each stored point makes that name
																// taken, so every vertex gets a distinct free name
																// starting from the prefix.
																while (JobDB.getInstance().findDesignPoint(name) != null) {
																	name = NameGenerator.generateNextName(name);
																}
																DesignPoint point = new DesignPoint();

																point.name = name;
																Coordinate coordWGS84 = coords.get(i).clone();
																ConvertAndFormat.getInstance().toWGS84(coordWGS84);																
																point.setCoordinates(coords.get(i));
																JobDB.getInstance().storeDesignPoint(point);
																
																// The map is reloaded after each stored point, so a
																// polygon with n vertices reloads it n times.
																resetPoints();
															}
														}

													});

												}
											}
										});

										AlertDialog alert = builder.create();
										alert.show();
									}
								});
					}
				}));
			}
		} else if (actionType == 2) { // position
			// The position mode shows the tapped point in working coordinates to three decimals.
			// Add design opens a new design point prefilled with that point's first, second and
			// third values as InitX, InitY and InitZ.
			if (OverlayManager.getInstance().getActiveAction() instanceof ScrPos) {
				OverlayManager.getInstance().setActiveAction(null);
				invalidateDrawView();
			} else {
				OverlayManager.getInstance().setActiveAction(new ScrPos(mapFragment,JavadMapActivity.this, new Runnable() {

					@Override
					public void run() {
						StatusView statusView = (StatusView) findViewById(R.id.statusView);

						ScrPos act = (ScrPos) OverlayManager.getInstance().getActiveAction();
						// Converts a copy so the action's own position stays in its original
						// system.
						final Coordinate c = act.getPosition().clone();
						
						ConvertAndFormat conv = ConvertAndFormat.getInstance();
						conv.toCWS(c);
						
						statusView.setStatusStringsWithButtons(Arrays.asList(String.format(__("%1$.3f : %2$.3f"), c.lat(), c.lon()), __("Add design")), Arrays.asList(new Integer[] { 1 }),
								new StatusView.ParamRunnable() {

									@Override
									public void run(int position, String action) {
										
										if (position == 1) {
											Intent intent = new Intent(JavadMapActivity.this, DesignPointActivity.class);
											intent.putExtra("PointType", "design");
											intent.putExtra("IsNewPoint", true);
											intent.putExtra("InitX", c.lat());
											intent.putExtra("InitY", c.lon());
											intent.putExtra("InitZ", c.alt());

											startActivity(intent);
										}
									}
								});
					}
				}));
			}
		} else
			return;

		
		// Runs for every known actionType, whether its action was cleared or created.
		updateInterface();
		invalidateDrawView();
	}

	/**
	 * Copies the current map settings into a new BackgroundMapInfo and stores it as the job's
	 * background map. The provider and background types are converted to their stored forms.
	 */
	public void saveMapSettingsToJob() {
		MapSettings config = MapSettings.getInstance();
		
		BackgroundMapInfo mapInfo = new BackgroundMapInfo();
		mapInfo.filename_tile = config.getTileFileName();
		mapInfo.filename_dwg = config.getDwgFileName();
		mapInfo.provider = MapSettings.MapProvider2Int(config.getMapProvider());
		mapInfo.background_dwg = config.getDwgBackgroundColor();
		mapInfo.googleMapBackgroundType = MapSettings.GoogleMapBackground2String(config.getGoogleMapBackgroundType());
		mapInfo.disableClustering = config.isDisableClustering();
		mapInfo.osmMapBackgroundType = config.getOsmMapBackgroundType();
		mapInfo.mapBoxMapBackground = MapSettings.MapBoxMapBackground2String(config.getMapBoxMapBackgroundType());
		mapInfo.nobackgroundType = config.getNoBackground2D3DType();
		mapInfo.textNames = config.isDrawTextNames();
		mapInfo.textCodes = config.isDrawTextCodes();
		mapInfo.textHeights = config.isDrawTextHeights();		
		mapInfo.rasterImage = config.getRasterImage();
		
		JobDB.getInstance().setBackgroundMap(mapInfo);
	}

	/**
	 * The drawing a DWG import hands over is stored in the job as MapHandler stores it for the
	 * home map; importCompleted then reloads the map.
	 */
	@Override
	public void addTriangleToMap(double[] p) {
		new MapHandler(this).addTriangleToMap(p);
	}

	/**
	 * Each call creates a new MapHandler and lets it store the drawing in the job.
	 */
	@Override
	public void addComplexToMap(int color, double[] p, boolean swap) {
		new MapHandler(this).addComplexToMap(color, p, swap);
	}

	@Override
	public void addComplexToMap(int color, double[] p, boolean swap, int type) {
		new MapHandler(this).addComplexToMap(color, p, swap, type);
	}

	/**
	 * Reloads the map whether or not the import succeeded.
	 */
	@Override
	public void importCompleted(boolean success, String filename) {
		resetPoints();
	}
}
