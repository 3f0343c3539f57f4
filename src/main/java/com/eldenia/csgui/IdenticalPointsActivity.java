/*
 * Lists the identical points of a localization project, each pairing a survey (WGS84) point with a
 * design (grid) point, and drives editing, import, export and reporting of that localization. The
 * project lives in the IdenticalPointListAdapter built by createItemAdapter, and nearly every
 * handler reaches it through getAdapter()._project. Point pickers, the parameter setup screen and
 * the parameter save screen run as child activities; data goes to and from them through their
 * static fields, which onActivityResult reads and then clears. Imports run from the format chooser
 * to a file selector, then onActivityResult, a load method, an importer and finally
 * onImportFinish, which rebuilds the model and posts a recalculation to the UI thread; exports
 * convert the project with getDCLocalization before an exporter writes it.
 */
package com.eldenia.csgui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.eldenia.cs.AddToCatalog;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cs.Stereographic;
import com.eldenia.cslocalization.dcimport.DCAntennaHeight;
import com.eldenia.cslocalization.dcimport.DCIdenticalPoint;
import com.eldenia.cslocalization.dcimport.DCIdenticalPoint.EControlType;
import com.eldenia.cslocalization.dcimport.DCJob;
import com.eldenia.cslocalization.dcimport.DCLocalization;
import com.eldenia.cslocalization.dcimport.DCPoint;
import com.eldenia.cslocalization.dcimport.ExportCarlsonLOC;
import com.eldenia.cslocalization.dcimport.ExportLandStarCRD;
import com.eldenia.cslocalization.dcimport.ExportTrimbleDC;
import com.eldenia.cslocalization.dcimport.ImportCarlsonLOC;
import com.eldenia.cslocalization.dcimport.ImportTracyLP;
import com.eldenia.cslocalization.dcimport.ImportTrimbleDC;
import com.eldenia.cslocalization.dcimport.ProgressListenerImportExport;
import com.eldenia.cstranslib.CSTransBase;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSDesignPoint;
import com.eldenia.cws.localization.CSIdenticalPoint;
import com.eldenia.cws.localization.CSLocalizationParameters;
import com.eldenia.cws.localization.CSSurveyPoint;
import com.eldenia.cws.localization.LocalizationProject;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPointActivityIdenticalPoints;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.ShareFile;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.dialogs.ListSingleChooserDialog;
import com.eldenia.utils.list.ListItem;
import com.velbevel.android.simplefilechooser.MoveAfterExport;
import com.velbevel.android.simplefilechooser.ui.JavadFileSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class IdenticalPointsActivity extends ListWithSortAndSearchActivity implements ProgressListenerImportExport
{
	/**
	 * Static hook shared by every instance; while it is null both addPointToCatalog overloads
	 * return false, so catalog exports from startExportPoints report zero added points.
	 */
	public static AddToCatalog _add_to_catalog = null;
	static public void setAddToCatalog(AddToCatalog p){ _add_to_catalog = p; }
	/**
	 * Hands a copy of the point's coordinate, with its name, code and comment, to the catalog hook
	 * and returns what the hook reports, or false when no hook is set.
	 */
	public boolean addPointToCatalog(CSDesignPoint p)
	{
		boolean res = false;
		if(_add_to_catalog != null)
		{
			Coordinate c = p.getCoordinateClone();
			res = _add_to_catalog.addToCatalog(p.getName(),p.getCode(),p.getComment(),c);
		}
		return res;
	}
	/**
	 * Same steps as the design-point overload, used by startExportPoints for survey points.
	 */
	public boolean addPointToCatalog(CSSurveyPoint p)
	{
		boolean res = false;
		if(_add_to_catalog != null)
		{
			Coordinate c = p.getCoordinateClone();
			res = _add_to_catalog.addToCatalog(p.getName(),p.getCode(),p.getComment(),c);
		}
		return res;
	}
	/**
	 * Set to false by the import chooser and to true only by loadTracyLocalization; onImportFinish
	 * reads it to decide whether the imported parameters must be turned into synthetic point
	 * pairs.
	 */
	public boolean _isLPLocalization = false;
	/**
	 * Reset to null at the start of every import chosen through startImport.
	 */
	public Stereographic _blh2grid;
	public IdenticalPointsActivity() {}
	
	/**
	 * The list content is held by the adapter's project, so the base class receives an empty list
	 * here; createItemAdapter ignores it.
	 */
	@Override public List updateItemList()
	{
		ArrayList v = new ArrayList();
		return ListConverter.convertToListItemArrayList(v);
	}
	
   @Override public void createActionNamesAndIds(ListItem o,ArrayList actions,ArrayList actionid)
   {
	   // 3 = delete one item, 4 = delete all filtered items, 7 = close
	   actions.add(String.format(__("Delete Points %s"),o.getName()));actionid.add(3);
	   
		// The bulk delete entry only appears while a search filter hides some items: with 12
		// points of which 5 match, it reads "Delete 5 filtered Points (of 12)" and carries id 4.
		DataSource da = getAdapter();
		int total = da.getAllItems().size();
		int filtered = da.getItems().size();
		if(total != filtered)
		{
			actions.add(String.format(__("Delete %1$d filtered Points (of %2$d)"),filtered,total));
			actionid.add(4);
		}
		actions.add(__("Close"));actionid.add(7);
   }
   /**
    * Id 7 (Close) and any unknown id fall to the default branch and do nothing here.
    */
   @Override public void doMenuActionClicked(int action, ListItem selectedItem) 
   {
	   switch (action) 
	   {
		case 3:
			askToDeleteOneItem(selectedItem);
			break;
		case 4:
          	askToDeleteAllSelected();
			break;
		default:
			break;
		}
   }
   
   @Override public void createActionNamesAndIdsAndBitmaps(ListItem o,ArrayList names,ArrayList action,ArrayList bmp)
   {
	   // The single toolbar action reuses id 4, so it takes the same path as the filtered-delete
	   // menu entry rather than deleting one point.
	   names.add(__("Delete"));action.add(4);bmp.add(R.drawable.list_delete);
   }
   
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState,R.layout.activity_identical_points);
	}
	
	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu, R.menu.identical_points);
	}
	
	@Override public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Only under this branch flag is the save action's icon swapped; the menu item may be
		// absent from the inflated menu, hence the null check.
		if(JMTBranches.isPeterUI())
		{
			MenuItem item = menu.findItem(R.id.action_save_ip);
			if(item != null) item.setIcon(R.drawable.save);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
    /**
     * Runs a forward transformation from geographic degrees to the transformation's grid; latitude
     * and longitude are converted to radians first, height is passed as is, and the one-element
     * output arrays are repacked as {x, y, h}.
     */
    public double [] computeXYH(CSTransBase trans,double latitude,double longitude,double height)
    {
		double[] x = new double[1];
		double[] y = new double[1];
		double[] h = new double[1];
		trans.forward(DEG2RAD.Deg2Rad(latitude), DEG2RAD.Deg2Rad(longitude), height, x, y, h);
		return new double[]{x[0],y[0],h[0]};
    }
	
    /**
     * Turns an imported Tracy parameter set into a local transformation plus five synthetic
     * control pairs, since that import yields parameters from which points are derived here. The
     * origin latitude and longitude in projectionParameters 7 and 8 are in radians, and all
     * results are appended to the gps, grid and identical point lists already present in the given
     * localization.
     */
    public void computeTracyLocalization(DCLocalization localization)
    {
    	// The format slots take, in order, latitude origin [7], longitude origin [8], rotation
    	// [0], the value at [1] minus one as scale difference, [2] and [3] as evaluation point,
    	// [4] as vertical offset and [5], [6] as inclinations; Locale.US keeps a dot as decimal
    	// separator in the XML. Example: a stored [1] of 1.000002 is written as 0.000002000000.
    	String  str1 = String.format(Locale.US,"<TRANSFORM_LIST \n" +
				"SOURCE_COORDINATE_SYSTEM_NAME=\"WGS 84\" SOURCE_COORDINATE_SYSTEM_ID=\"CSG_WGS_84\" SOURCE_COORDINATE_SYSTEM_ZN=\"\" \n" +
				"SOURCE_VERTICAL_SYSTEM_ID=\"\" SOURCE_VERTICAL_SYSTEM_ZN=\"\" TARGET_COORDINATE_SYSTEM_NAME=\"Local engineering grid\" \n" +
				"TARGET_COORDINATE_SYSTEM_ID=\"CSL_LOCAL\" TARGET_COORDINATE_SYSTEM_ZN=\"\" TARGET_VERTICAL_SYSTEM_ID=\"\" \n" +
				"TARGET_VERTICAL_SYSTEM_ZN=\"\" LANGUAGE_ID=\"en-US\"> <TRANSFORM NAME=\"WGS to Local\" selected=\"true\"> \n" +
				"\n" +
				"<MDL_GEODETIC_LOCALIZATION  \n" +
				"\tPAR_LATITUDE_OFFSET=\"%1$.12f\" \n" +
				"\tPAR_LONGITUDE_OFFSET=\"%2$.12f\" \n" +
				"\tPAR_ROTATION_ANGLE_OF_SOURCE_COORDINATE_REFERENCE_SYSTEM_AXES=\"%3$.12f\" \n" +
				"\tPAR_SCALE_DIFFERENCE=\"%4$.12f\" \n" +
				"\tPAR_ORDINATE_1_OF_EVALUATION_POINT=\"%5$.6f\" \n" +
				"\tPAR_ORDINATE_2_OF_EVALUATION_POINT=\"%6$.6f\" \n" +
				"\tPAR_VERTICAL_OFFSET=\"%7$.6f\" \n" +
				"\tPAR_INCLINATION_IN_NORTHING=\"%8$.12f\" \n" +
				"\tPAR_INCLINATION_IN_EASTING=\"%9$.12f\" \n"+
				"\tPAR_SEMI_MAJOR_AXIS_SOURCE=\"6378137.0\" "+
				"PAR_FLATTENING_SOURCE=\"0.0033528106647474807198455286185206\" "+
				"PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE_SOURCE=\"0\" \n"+
				"forward=\"true\" />\n" +
				"</TRANSFORM>\n" +
				"</TRANSFORM_LIST>",
				localization.projectionParameters[7],localization.projectionParameters[8],
				localization.projectionParameters[0],localization.projectionParameters[1]-1,
				localization.projectionParameters[2],localization.projectionParameters[3],
				localization.projectionParameters[4],localization.projectionParameters[5],
				localization.projectionParameters[6]);

    	// Registers the XML as a user coordinate system under the LOCAL id; its transformation
    	// then projects every synthetic point, so the grid coordinates follow from the imported
    	// parameters by construction.
    	CSFavorite fav = CSFavorites.getInstance().setUserCSFromXML(str1,new CSGUID("LOCAL"),true);
    	
    	
    	{
    		// The origin is converted to degrees because computeXYH expects degrees; P0 sits
    		// exactly at the origin height taken from slot 9.
    		double latitude = DEG2RAD.Rad2Deg(localization.projectionParameters[7]);
    		double longitude = DEG2RAD.Rad2Deg(localization.projectionParameters[8]);
    		double height = localization.projectionParameters[9];
    		DCPoint p0 = new DCPoint();
    		p0.name = "P0";
    		p0.x = latitude;
    		p0.y = longitude;
    		p0.h = height;
    		localization.gpsPoints.add(p0);

    		DCPoint pp0 = new DCPoint();
    		pp0.name = "P0";
    		double[] xyh = computeXYH(fav.transformation, p0.x,p0.y,p0.h);
    		pp0.x = xyh[0];
    		pp0.y = xyh[1];
    		pp0.h = xyh[2];
    		localization.gridPoints.add(pp0);

    		DCIdenticalPoint ip0 = new DCIdenticalPoint();
    		ip0.gpsPointName = "P0";
    		ip0.gridPointName = "P0";
    		ip0.type = EControlType.eHorizontalAndVertical;
    		localization.identicalPoints.add(ip0);
			
			{
	    		// P1 to P4 sit half an arc-minute (0.5/60, about 0.008333 degrees) from the origin
	    		// at the four corners (P1 north-west, P2 north-east, P3 south-east, P4
	    		// south-west), with height offsets of -10, -20, +10 and +20, so the pairs span
	    		// both horizontal directions and a height range. For an origin latitude of 48.0,
	    		// P1 lies at 48.008333.
	    		DCPoint p1 = new DCPoint();
	    		p1.name = "P1";
	    		p1.x = latitude + 0.5/60.0;
	    		p1.y = longitude - 0.5/60.0;
	    		p1.h = height-10;
	    		localization.gpsPoints.add(p1);

	    		DCPoint pp1 = new DCPoint();
	    		pp1.name = "P1";
	    		xyh = computeXYH(fav.transformation, p1.x,p1.y,p1.h);
	    		pp1.x = xyh[0];
	    		pp1.y = xyh[1];
	    		pp1.h = xyh[2];
	    		localization.gridPoints.add(pp1);

	    		// Each GPS point and its projected grid twin share a name, which is how
	    		// onImportFinish pairs them back up.
	    		DCIdenticalPoint ip1 = new DCIdenticalPoint();
	    		ip1.gpsPointName = p1.name;
	    		ip1.gridPointName = pp1.name;
	    		ip1.type = EControlType.eHorizontalAndVertical;
	    		localization.identicalPoints.add(ip1);
			}
			{
	    		DCPoint p1 = new DCPoint();
	    		p1.name = "P2";
	    		p1.x = latitude + 0.5/60.0;
	    		p1.y = longitude + 0.5/60.0;
	    		p1.h = height-20;
	    		localization.gpsPoints.add(p1);

	    		DCPoint pp1 = new DCPoint();
	    		pp1.name = "P2";
	    		xyh = computeXYH(fav.transformation, p1.x,p1.y,p1.h);
	    		pp1.x = xyh[0];
	    		pp1.y = xyh[1];
	    		pp1.h = xyh[2];
	    		localization.gridPoints.add(pp1);

	    		DCIdenticalPoint ip1 = new DCIdenticalPoint();
	    		ip1.gpsPointName = p1.name;
	    		ip1.gridPointName = pp1.name;
	    		ip1.type = EControlType.eHorizontalAndVertical;
	    		localization.identicalPoints.add(ip1);
			}
			{
	    		DCPoint p1 = new DCPoint();
	    		p1.name = "P3";
	    		p1.x = latitude - 0.5/60.0;
	    		p1.y = longitude + 0.5/60.0;
	    		p1.h = height+10;
	    		localization.gpsPoints.add(p1);

	    		DCPoint pp1 = new DCPoint();
	    		pp1.name = "P3";
	    		xyh = computeXYH(fav.transformation, p1.x,p1.y,p1.h);
	    		pp1.x = xyh[0];
	    		pp1.y = xyh[1];
	    		pp1.h = xyh[2];
	    		localization.gridPoints.add(pp1);

	    		DCIdenticalPoint ip1 = new DCIdenticalPoint();
	    		ip1.gpsPointName = p1.name;
	    		ip1.gridPointName = pp1.name;
	    		ip1.type = EControlType.eHorizontalAndVertical;
	    		localization.identicalPoints.add(ip1);
			}
			{
	    		DCPoint p1 = new DCPoint();
	    		p1.name = "P4";
	    		p1.x = latitude - 0.5/60.0;
	    		p1.y = longitude - 0.5/60.0;
	    		p1.h = height+20;
	    		localization.gpsPoints.add(p1);

	    		DCPoint pp1 = new DCPoint();
	    		pp1.name = "P4";
	    		xyh = computeXYH(fav.transformation, p1.x,p1.y,p1.h);
	    		pp1.x = xyh[0];
	    		pp1.y = xyh[1];
	    		pp1.h = xyh[2];
	    		localization.gridPoints.add(pp1);

	    		DCIdenticalPoint ip1 = new DCIdenticalPoint();
	    		ip1.gpsPointName = p1.name;
	    		ip1.gridPointName = pp1.name;
	    		ip1.type = EControlType.eHorizontalAndVertical;
	    		localization.identicalPoints.add(ip1);
			}
    	}    	
    }	
	/**
	 * Chooser request codes; onActivityResult dispatches on these values alone, so import and
	 * export codes have to stay distinct from each other and from 225, 226, 230 and 231.
	 */
	static final private int REQUEST_SELECT_FILE_TRIMBLE = 136;
	static final private int REQUEST_SELECT_FILE_CARLSON = 137;
	static final private int REQUEST_SELECT_FILE_LP = 138;
	static final private int REQUEST_EXPORT_FILE_TRIMBLE = 140;
	static final private int REQUEST_EXPORT_FILE_CARLSON = 141;
	static final private int REQUEST_EXPORT_FILE_LANDSTAR = 142;
	
	/**
	 * Set only when the export chooser returned a Uri instead of a path; the export is then
	 * written to the path it supplies and moveAfterExport is called afterwards.
	 */
	public MoveAfterExport _moveAfterExport;
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Import replies need both RESULT_OK and data; the selected file's path goes to the
		// importer matching the request code, which reports back through onImportFinish.
		if (((requestCode == REQUEST_SELECT_FILE_TRIMBLE) || (requestCode == REQUEST_SELECT_FILE_CARLSON) || (requestCode == REQUEST_SELECT_FILE_LP)) && (resultCode == RESULT_OK) && (data!=null))
		{
			File f = JavadFileSelector.getSelectedFile(IdenticalPointsActivity.this,data); 
			if(requestCode == REQUEST_SELECT_FILE_TRIMBLE) loadTrimbleLocalization(f.getPath());
			if(requestCode == REQUEST_SELECT_FILE_CARLSON) loadCarlsonLocalization(f.getPath());
			if(requestCode == REQUEST_SELECT_FILE_LP) loadTracyLocalization(f.getPath());
		}
		else if (((requestCode == REQUEST_EXPORT_FILE_TRIMBLE) || (requestCode == REQUEST_EXPORT_FILE_CARLSON) || (requestCode == REQUEST_EXPORT_FILE_LANDSTAR)) && (resultCode == RESULT_OK))
		{
			// The chooser returns either a plain path under FILE_SELECTED or only a Uri; in the
			// Uri case MoveAfterExport supplies a path, and the export stops with a toast when it
			// cannot.
			String selectedFile = data.getStringExtra("FILE_SELECTED");
			if(selectedFile == null)
			{
				Uri u = data.getData();
				_moveAfterExport = new MoveAfterExport();
				selectedFile = _moveAfterExport.setUriForMoveAfterExport(this,u);
				if(selectedFile == null)
				{
					showToastLong(__("Can not create temporary folder!"));
					return;
				}
			}
			else _moveAfterExport = null;
			// The request code alone selects the output format; the path is the same for all
			// three.
			if (requestCode == REQUEST_EXPORT_FILE_TRIMBLE) saveTrimbleLocalization(selectedFile);
			if (requestCode == REQUEST_EXPORT_FILE_CARLSON) saveCarlsonLocalization(selectedFile);
			if (requestCode == REQUEST_EXPORT_FILE_LANDSTAR) saveLandStarLocalization(selectedFile);
         	
         	
         	// Sharing and the completion toast exclude each other: the file is either shared or
         	// the toast is shown.
         	boolean shouldShare = JavadFileSelector.shouldShare();
            if(_moveAfterExport != null) _moveAfterExport.moveAfterExport(IdenticalPointsActivity.this, shouldShare);
            if(shouldShare) ShareFile.share(IdenticalPointsActivity.this, new File(selectedFile));
            else showToastLong(__("Export completed!"));
		}
		else if(requestCode == 226)
		{
			// survey point selected for an identical point
			if(resultCode == RESULT_OK)
			{
				// The picker activities leave their result in static fields; the chosen identical
				// point and survey point are read from them here.
				CSIdenticalPoint ip = SelectPoint2Activity.getSelectedIdenticalPoint();
				CSSurveyPoint sp = SelectPointActivityIdenticalPoints.getSelectedSurveyPoint();
				IdenticalPointListAdapter adapter = (IdenticalPointListAdapter) getAdapter();
				LocalizationProject project = adapter._project;
				for(int q=0;q<project.survey_points.size();q++)
				{
					CSSurveyPoint sp1 = project.survey_points.get(q);
					if(sp1.name.equals(sp.name) && sp1.c.equals(sp.c)) 
					{
						sp.pointid = sp1.pointid;
						break;
					}
				}			
				// The new survey point takes the current list size as its id before it is
				// appended, so its id equals its list position.
				sp.pointid = project.survey_points.size();
				// Registers the point's coordinate system with the project before the point is
				// stored.
				adapter.addCSToProject(sp.c.csid);
				project.survey_points.add(sp);
				ip.survey = sp;
				// When only one side of the pair is set, the adapter tries to fill the other;
				// recalculation runs only once both are present.
				if(ip.design == null)
				{
					adapter.findAndSetDesignPoint(ip);
				}
				if(ip.survey != null && ip.design != null) adapter.matchAndCalc(false,true,true);
				adapter.notifyDataSetChanged();
				setProjectChanged();
			}
			// The static handoff is cleared whether or not a point was picked, so a later picker
			// does not see a stale project or identical point.
			SelectPoint2Activity.setProjectAndIP(null, null);
			setIsRestored(true);
		}
		else if(requestCode == 225)
		{
			// design point selected for an identical point
			if(resultCode == RESULT_OK)
			{
				CSIdenticalPoint ip = SelectPoint2Activity.getSelectedIdenticalPoint();
				CSDesignPoint dp = SelectPointActivityIdenticalPoints.getSelectedDesignPoint();
				IdenticalPointListAdapter adapter = (IdenticalPointListAdapter) getAdapter();
				LocalizationProject project = adapter._project;
				for(int q=0;q<project.design_points.size();q++)
				{
					CSDesignPoint dp1 = project.design_points.get(q);
					if(dp1.name.equals(dp.name) && dp1.c.equals(dp.c)) 
					{
						dp1.c = dp.c;
						dp.pointid = dp1.pointid;
						break;
					}
				}			
				// The design point gets the next list index as its id, mirroring the survey branch
				// above.
				dp.pointid = project.design_points.size();
				adapter.addCSToProject(dp.c.csid);
				project.design_points.add(dp);
				ip.design = dp;
				// After attaching the design point, a missing survey side is looked up before the
				// pair is recalculated.
				if(ip.survey == null)
				{
					adapter.findAndSetSurveyPoint(ip);
				}
				if(ip.survey != null && ip.design != null) adapter.matchAndCalc(false,true,true);
				adapter.notifyDataSetChanged();
				setProjectChanged();
			}
			SelectPoint2Activity.setProjectAndIP(null, null);
			setIsRestored(true);
		}
		else if(requestCode == 230)
		{
			// returned from the localization parameters setup
			if(resultCode == RESULT_OK)
			{
				// The setup screen received the project through its static _project field; on OK
				// the pairs are recalculated and the project is flagged as changed.
				ListItemAdapter adapter = getAdapter();
				IdenticalPointListAdapter IPAdapter = (IdenticalPointListAdapter) adapter;
				LocalizationProject project = IPAdapter._project;
				IPAdapter.matchAndCalc(false, true, true);
				adapter.notifyDataSetChanged();
				setProjectChanged();
			}
			// Cleared in both result cases so the setup screen's static reference does not outlast
			// this round trip.
			SetupLocalizationParametersActivity._project = null;
		}
		else if(requestCode == 231 && resultCode == RESULT_OK)
		{
			// returned from saving the localization parameters
			ListItemAdapter adapter = getAdapter();
			
			// The save screen got project.parameters with its change flag cleared (see
			// action_save_ip), so isChanged is true here only if that screen altered them, and
			// only then is the project marked changed before saving.
			CSLocalizationParameters p = SaveLocalizationParametersActivity._csparameters;
			if(p != null && p.isChanged()) 
			{
				((IdenticalPointListAdapter) adapter)._project.setChanged();
			}
			SaveLocalizationParametersActivity._csparameters = null;
			((IdenticalPointListAdapter) adapter).saveLocalization(true);	
			
			// After saving, the user chooses between opening the report and just closing; both
			// buttons finish this activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(__("Localization is ready"));
			builder.setPositiveButton(R.string.view_report, new DialogInterface.OnClickListener() 
			{
	    		@Override public void onClick(DialogInterface dialog, int which) 
	    		{
	    			viewLocalizationReport();
	    			finish();
	    		}
			});
			builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() 
			{
	    		@Override public void onClick(DialogInterface dialog, int which) 
	    		{
	    			finish();
	    		}
			});	
			builder.setIcon(android.R.drawable.ic_dialog_alert);		
			builder.show();						
		}
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Item ids are tested with independent if statements, and every path except action_add
		// goes on to the base class handler.
		ListItemAdapter adapter = getAdapter();
        if (item.getItemId() == R.id.action_add) 
        {
        	((IdenticalPointListAdapter) adapter).addIdenticalPoint();
            return true;
		}
    	if (item.getItemId() == R.id.action_parameters) 
    	{
    		LocalizationProject project = ((IdenticalPointListAdapter) adapter)._project;
    		if(project == null)
    		{
    	        Toast toast = Toast.makeText(this, __("Can't show the settings!"), Toast.LENGTH_LONG);
    	        toast.show();    			
    		}
    		else
    		{
    			// The project is passed by static field rather than intent extras; the reply
    			// arrives under request code 230.
    			SetupLocalizationParametersActivity._project = project;
    	        Intent intent = new Intent(this, SetupLocalizationParametersActivity.class);
    	        startActivityForResult(intent, 230);
    		}
    	}

    	if (item.getItemId() == R.id.action_save_ip) 
    	{
    		LocalizationProject project = ((IdenticalPointListAdapter) adapter)._project;
    		if(project == null)
    		{
    	        Toast toast = Toast.makeText(this, __("Can't save the settings!"), Toast.LENGTH_LONG);
    	        toast.show();    			
    		}
    		else
    		{
    			// Clearing the change flag first lets the 231 result tell whether the save screen
    			// modified the parameters.
    			project.parameters.clearIsChanged();
    			SaveLocalizationParametersActivity._csparameters = project.parameters;
    	        Intent intent = new Intent(this, SaveLocalizationParametersActivity.class);
    	        startActivityForResult(intent, 231);
    		}
    	}
    	
    	
    	if (item.getItemId() == R.id.action_delete_localization) 
    	{
    		if(((IdenticalPointListAdapter) adapter)._project == null)
    		{
    	        Toast toast = Toast.makeText(this,__("Can't delete the localization!"),Toast.LENGTH_LONG);
    	        toast.show();    			
    		}
    		else
    		{
    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			builder.setTitle(__("Delete localization"));
    			builder.setMessage(__("Do you want to delete localization?"));
    			builder.setPositiveButton(__("Delete Localization"), new DialogInterface.OnClickListener() 
    			{
    	    		@Override public void onClick(DialogInterface dialog, int which) 
    	    		{
                		// The delete dialog calls saveLocalization(false); when it returns true
                		// the activity navigates up, otherwise a toast reports failure.
                		if(((IdenticalPointListAdapter) adapter).saveLocalization(false))
                		{
                			navigateUpFromSameTask();        			
                		}
                		else
                		{
                			Toast.makeText(IdenticalPointsActivity.this, __("Can't delete localization"), Toast.LENGTH_LONG).show();
                		}
    	    		}
    			});
    			builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() 
    			{
    	    		@Override public void onClick(DialogInterface dialog, int which) 
    	    		{
    	    		}
    			});
    			builder.show();					
    		}
    	}

    	if (item.getItemId() == R.id.action_import) 
    	{
    		startImport();
    	}

    	if (item.getItemId() == R.id.action_export) 
    	{
    		startExport();
    	}

    	if (item.getItemId() == R.id.action_export_points) 
    	{
    		startExportPoints();
    	}
    	
    	if (item.getItemId() == R.id.action_localization_report) 
    	{
			((IdenticalPointListAdapter) adapter).saveLocalization(true);	
			// Opens the report after the save above and then closes the list.
			viewLocalizationReport();
			finish();
    	}
    	
    	if (item.getItemId() == R.id.action_auto_find) 
    	{
    		IdenticalPointListAdapter ad = (IdenticalPointListAdapter) adapter;
    		// Lets the adapter pair survey and design points by itself, then refreshes the list.
    		ad.autoFindIdenticalPoints();
    		ad.notifyDataSetChanged();
    	}
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Offers three import formats; choosing one opens a file selector filtered to that extension,
	 * and the reply arrives in onActivityResult under the matching request code.
	 */
	public void startImport()
	{
        CharSequence[] list = {
        		__("Trimble *.dc format"),
				__("Carlson *.loc format"),
				__("Tracy *.lp format")
		};
        ListSingleChooserDialog dialog = new ListSingleChooserDialog(list,0,__("Import"), new ListSingleChooserDialog.ParamRunnable()
        {
			@Override public void okPush(int item) 
			{
	    		// Reset before every import so that only a Tracy file, through
	    		// loadTracyLocalization, switches on synthetic point generation.
	    		_isLPLocalization = false;
	    		_blh2grid = null;
				if(item == 0)
				{
		    		List<String> ext= Arrays.asList(new String[]{".dc"});
		    		JavadFileSelector.showFileDialog(IdenticalPointsActivity.this, null, ext, REQUEST_SELECT_FILE_TRIMBLE);
					
				}
				else if(item == 1)
				{
		    		List<String> ext= Arrays.asList(new String[]{".loc"});
		    		JavadFileSelector.showFileDialog(IdenticalPointsActivity.this, null, ext, REQUEST_SELECT_FILE_CARLSON);
				}
				else if(item == 2)
				{
		    		List<String> ext= Arrays.asList(new String[]{".lp"});
		    		JavadFileSelector.showFileDialog(IdenticalPointsActivity.this, null, ext, REQUEST_SELECT_FILE_LP);
				}
			}
			
			@Override public void optionsPush() 
			{
			}
			@Override public void switchPush(int item){}
			});
        dialog.show(getSupportFragmentManager(), "");	
	}



	/**
	 * Offers three export formats; each opens a save dialog in the job folder with the job name as
	 * default file name, and the chosen path comes back to onActivityResult.
	 */
	public void startExport()
	{
        CharSequence[] list = {
        		__("Trimble *.dc format"),
				__("Carlson *.loc format"),
				__("LandStar *.crd format")
		};
        ListSingleChooserDialog dialog = new ListSingleChooserDialog(list,0,__("Export"), new ListSingleChooserDialog.ParamRunnable()
        {
			@Override public void okPush(int item) 
			{
				if(item == 0)
				{
					// ask name here
					String jobdir = FileFunctions.getJobFolder().getAbsolutePath();
		    		JavadFileSelector.showExportFileDialog(IdenticalPointsActivity.this, jobdir, FileFunctions.getJobName(), Arrays.asList(new String[]{".dc"}), REQUEST_EXPORT_FILE_TRIMBLE);
				}
				else if(item == 1)
				{
					// ask name here
					String jobdir = FileFunctions.getJobFolder().getAbsolutePath();
		    		JavadFileSelector.showExportFileDialog(IdenticalPointsActivity.this, jobdir, FileFunctions.getJobName(), Arrays.asList(new String[]{".loc"}), REQUEST_EXPORT_FILE_CARLSON);
				}
				else if(item == 2)
				{
					// ask name here
					String jobdir = FileFunctions.getJobFolder().getAbsolutePath();
		    		JavadFileSelector.showExportFileDialog(IdenticalPointsActivity.this, jobdir, FileFunctions.getJobName(), Arrays.asList(new String[]{".crd"}), REQUEST_EXPORT_FILE_LANDSTAR);
				}
			}
			
			@Override public void optionsPush() 
			{
			}
			@Override public void switchPush(int item){}
			});
        dialog.show(getSupportFragmentManager(), "");	
	}
	
	
	/**
	 * Copies every survey point or every design point of the project to the catalog through
	 * addPointToCatalog and reports how many the hook accepted; with no hook set the count is 0.
	 */
	public void startExportPoints()
	{
        CharSequence[] list = {
				__("Survey points to Catalog"),
				__("Design points to Catalog")
		};
        ListSingleChooserDialog dialog = new ListSingleChooserDialog(list,0,__("Export"), new ListSingleChooserDialog.ParamRunnable()
        {
			@Override public void okPush(int item) 
			{
				if(item == 0)
				{
		    		IdenticalPointListAdapter adapter = (IdenticalPointListAdapter) getAdapter();
		    		LocalizationProject project = adapter._project;
		    		int added = 0;
		    		for(int i=0;i<project.survey_points.size();i++)
		    		{
		    			CSSurveyPoint p = project.survey_points.get(i);
		    			if(addPointToCatalog(p)) added++;
		    		}
		    		showToastLong(String.format(__("%d points were added into Catalog"),added));
				}
				else if(item == 1)
				{
		    		IdenticalPointListAdapter adapter = (IdenticalPointListAdapter) getAdapter();
		    		LocalizationProject project = adapter._project;
		    		int added = 0;
		    		for(int i=0;i<project.design_points.size();i++)
		    		{
		    			CSDesignPoint p = project.design_points.get(i);
		    			if(addPointToCatalog(p)) added++;
		    		}
		    		showToastLong(String.format(__("%d points were added into Catalog"),added));
				}
			}
			
			@Override public void optionsPush() 
			{
			}
			@Override public void switchPush(int item){}
			});
        dialog.show(getSupportFragmentManager(), "");	
	}

	
	@Override public String getItemName() {return __("Identical Point");}
	@Override public String getItemsName() {return __("Identical Points");}
	
	
	@Override public ListView getListViewOnly() 
	{
	    // The list and grid views are looked up with ids from the catalog module's resources,
	    // unlike the search field and scroll view.
	    return (ListView) findViewById(com.eldenia.catalog.R.id.listView1);
	}

	@Override
	public View getListViewScroll() {
		return findViewById(R.id.listViewScroll);
	}

	@Override public GridView getGridViewOnly() 
	{
	    return (GridView) findViewById(com.eldenia.catalog.R.id.gridView1);
	}

	
	@Override public EditText getFilterEditText()
	{
		return (EditText) findViewById(R.id.inputSearch);
	}

	
	/**
	 * Each loader only starts the importer with this activity as listener; the imported data is
	 * delivered to onImportFinish.
	 */
	public void loadTrimbleLocalization(String name)
	{
		ImportTrimbleDC importDC = new ImportTrimbleDC();
		importDC.doLocalizationImport(name,this);
	}
	
	public void loadCarlsonLocalization(String name)
	{
		ImportCarlsonLOC importLOC = new ImportCarlsonLOC();
		importLOC.doLocalizationImport(name,this);
	}
	
	public void loadTracyLocalization(String name)
	{
		// Set before importing so onImportFinish knows to synthesize points from the parameters.
		_isLPLocalization = true;
		ImportTracyLP importLP = new ImportTracyLP();
		importLP.doLocalizationImport(name,this);
	}
	
	/**
	 * Each save method converts the project with getDCLocalization and hands it to the matching
	 * exporter, which reports back through onExportFinish.
	 */
	public void saveTrimbleLocalization(String name)
	{
		DCLocalization localization = getDCLocalization();
		new ExportTrimbleDC().doLocalizationExport(name,localization,this);
	}
	
	public void saveLandStarLocalization(String name)
	{
		DCLocalization localization = getDCLocalization();
		new ExportLandStarCRD().doLocalizationExport(name,localization,this);
	}

	public void saveCarlsonLocalization(String name)
	{
		DCLocalization localization = getDCLocalization();
		new ExportCarlsonLOC().doLocalizationExport(name,localization,this);
	}
	
	/**
	 * Leaves directly when there is no project or it is unchanged; otherwise asks before
	 * discarding, and Cancel keeps the activity open.
	 */
	@Override public void onBackPressed() 
	{
		LocalizationProject project = ((IdenticalPointListAdapter) getAdapter())._project;
		if((project == null || !project.isChanged()))
		{
			super.onBackPressed();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(__("Localization Changed"));
			builder.setMessage(__("Localization has been changed but not saved!"));
			builder.setPositiveButton(__("Discard Changes"), new DialogInterface.OnClickListener() 
			{
	    		@Override public void onClick(DialogInterface dialog, int which) 
	    		{
	    			IdenticalPointsActivity.super.onBackPressed();
	    		}
			});
			builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() 
			{
	    		@Override public void onClick(DialogInterface dialog, int which) 
	    		{
	    		}
			});	
			builder.show();			
		}		
	}
	
	/**
	 * Flattens the project into the DC exchange model used by all three exporters. Coordinate
	 * system name and zone come from the first non-WGS84 system the project's key set yields, or
	 * stay empty when there is none; survey points become GPS points and design points become grid
	 * points, each as a name with the lat, lon and alt of its coordinate.
	 */
	public DCLocalization getDCLocalization()
	{
		LocalizationProject project = ((IdenticalPointListAdapter) getAdapter())._project;
		DCLocalization localization = new DCLocalization();
		CSFavorite csf = null;
		for(CSGUID ccrs:(java.util.Set<CSGUID>)project.cses_by_csid.keySet())
		{
			if(!ccrs.equals(CSGUID.WGS84GUID())) 
			{
				csf = CSFavorites.getInstance().findCSFavorite(ccrs);
				break;
			}
		}
		JobDB db = JobDB.getInstance();
		localization.cs_name = csf != null ? csf.targetcs.cs.csID:"";
		localization.zone_name = csf != null ? csf.targetcs.cs.zoneId:"";
		localization.name = ConvertAndFormat.getInstance().getCWS().name;
		localization.intrument = JobDB.getInstance().getJobName();
		localization.antenna = new DCAntennaHeight();
		localization.antenna.height = 0;
		localization.intrument = db.getControllerInfo() != null ? db.getControllerInfo().controllerDeviceSn:"";
		localization.job = new DCJob();
		localization.job.name = db.getJobName();
		localization.job.instrument = db.getControllerInfo() != null ? db.getControllerInfo().controllerDeviceSn:"";
		localization.job.date = db.getJobDate();
		for(CSSurveyPoint p:project.survey_points)
		{
			DCPoint point = new DCPoint(p.name,p.c.lat(), p.c.lon(),p.c.alt());
			localization.gpsPoints.add(point);
		}
		for(CSDesignPoint p:project.design_points)
		{
			DCPoint point = new DCPoint(p.name,p.c.lat(), p.c.lon(),p.c.alt());
			localization.gridPoints.add(point);
		}
		for(CSIdenticalPoint ip:project.identical_points)
		{
			DCIdenticalPoint dcip = new DCIdenticalPoint();
			// An identical point missing one side is still exported, with an empty name on that
			// side.
			dcip.gpsPointName = ip.survey != null ? ip.survey.name:"";
			dcip.gridPointName = ip.design != null ? ip.design.name:"";
			// The control type is first turned into a DC numeric code (4 both, 2 horizontal, 1
			// vertical, 0 for any other type such as check or no control) and then decoded by
			// DC2ControlType.
			int type = 0;
			if(ip.type == CSIdenticalPoint.Type.eHorizontalAndVertical) type = 4;
			else if(ip.type == CSIdenticalPoint.Type.eHorizontal) type = 2;
			else if(ip.type == CSIdenticalPoint.Type.eVertical) type = 1;
			dcip.type = DCIdenticalPoint.DC2ControlType(type);
			// Horizontal RMS combines the two horizontal residuals: rx 0.003 and ry 0.004 give
			// sqrt(0.000009 + 0.000016) = 0.005.
			dcip.hrms = Math.sqrt(ip.rx*ip.rx + ip.ry*ip.ry);
			dcip.vrms = ip.rh;
			localization.identicalPoints.add(dcip);
		}

		// WGS84 semi-major axis and flattening
		localization.ellipsoidParameters[0] = 6378137;
		localization.ellipsoidParameters[1] = 0.0033528106647474805;

		// These slot indices are shared with computeTracyLocalization, which reads slots 0 to 9 of
		// an imported localization back in the same meaning.
		localization.projectionParameters[0] = project.parameters.getRotation();
		localization.projectionParameters[1] = project.parameters.getScaleDifference();
		localization.projectionParameters[2] = project.parameters.getNorthOffset();
		localization.projectionParameters[3] = project.parameters.getEastOffset();
		localization.projectionParameters[4] = project.parameters.getVerticalOffset();
		localization.projectionParameters[5] = project.parameters.getNorthInclination();
		localization.projectionParameters[6] = project.parameters.getEastInclination();
		localization.projectionParameters[7] = project.parameters.getLatitudeOrigin();
		localization.projectionParameters[8] = project.parameters.getLongitudeOrigin();
		localization.projectionParameters[9] = project.parameters.getHeightOrigin();
		localization.projectionParameters[10] = project.parameters.getNorthOrigin();
		localization.projectionParameters[11] = project.parameters.getEastOrigin();
		localization.projectionParameters[12] = project.parameters.getHeightOrigin();
		return localization;
	}
	
	/**
	 * Does nothing when no adapter or project exists yet.
	 */
	public void setProjectChanged()
	{
		ListItemAdapter adapter = getAdapter();
		if(adapter != null)
		{
			LocalizationProject project = ((IdenticalPointListAdapter) adapter)._project;
			if(project != null) project.setChanged();
		}
	}

	public final int REQUEST_IMPORT = 100;	

	/**
	 * Listener callback from the importers. The project model is rebuilt directly in this method,
	 * while the recalculation, the list refresh and the toasts are posted with runOnUiThread.
	 */
	@Override public void onImportFinish(boolean success,String error,final DCLocalization localization)
	{
		Runnable r = null;
		if(success && localization != null)
		{
			if(_isLPLocalization) computeTracyLocalization(localization);
			final IdenticalPointListAdapter adapter = (IdenticalPointListAdapter) getAdapter();
			LocalizationProject project = adapter._project;
			
			mainSurveyPoints:{
			// Survey points are replaced, not merged: each GPS point becomes a WGS84 coordinate
			// from x, y, h (latitude, longitude, height) and gets its list index as id.
			project.survey_points.clear();
			for(DCPoint p:localization.gpsPoints)
			{
				CSSurveyPoint sp = new CSSurveyPoint();
				sp.c = Coordinate.WGS84Coordinate(p.x, p.y, p.h);
				sp.name = p.name;
				sp.pointid = project.survey_points.size();
				project.survey_points.add(sp);
				adapter.addCSToProject(sp.c.csid);
			}
			}
			mainDesignPoints:{
			project.design_points.clear();
			generateNewCSName();
			// Design points are placed in the current working coordinate system; when that is
			// WGS84 itself, the stereographic grid id is used instead.
			CSGUID ccs = ConvertAndFormat.getInstance().getCWS().csid; 

			if(ccs.equals(CSGUID.WGS84GUID()))
			{
				ccs = new CSGUID(Stereographic.CWSGRIDCSID());
			}
			for(DCPoint p:localization.gridPoints)
			{
				CSDesignPoint dp = new CSDesignPoint();
				// Grid x, y and h are stored as read, tagged with the chosen system id.
				dp.c = new Coordinate(ccs,p.x,p.y,p.h);
				dp.name = p.name;
				dp.pointid = project.design_points.size();
				project.design_points.add(dp);
				adapter.addCSToProject(dp.c.csid);
			}
			}
			identicalPoints:{
		    
			project.identical_points.clear();
			// Each DC identical point is matched to the first survey point and first design point
			// of the same name; an unmatched side stays null and the pair is still added.
			for(DCIdenticalPoint p:localization.identicalPoints)
			{
				CSSurveyPoint sp = null;
				for(CSSurveyPoint pp:project.survey_points)
				{
					if(pp.name.equals(p.gpsPointName))
					{
						sp = pp;
						break;
					}
				}
				CSDesignPoint dp = null;
				for(CSDesignPoint p1:project.design_points)
				{
					if(p1.name.equals(p.gridPointName))
					{
						dp = p1;
						break;
					}
				}
				
				CSIdenticalPoint ip = new CSIdenticalPoint();
				ip.survey = sp;
				ip.design = dp;
				ip.type = dcType2CStype(p.type);
				project.identical_points.add(ip);
			}
				
			// Both lists line up index by index because the loop above cleared
			// project.identical_points and added one entry per DC identical point; a non-empty
			// description then renames the linked survey point.
			for(int i=0;i<localization.identicalPoints.size();i++)
			{
				DCIdenticalPoint p = localization.identicalPoints.get(i);
				CSIdenticalPoint ip = project.identical_points.get(i);
				if(p.description != null && p.description.length() > 0 && ip.survey != null) ip.survey.name = p.description;
			}
			}
			// Runs after the model is rebuilt: empty points are checked before the pairs are
			// recalculated, and the project is flagged changed so leaving asks before discarding.
			r = new Runnable(){@Override public void run()
			{
				ListItemAdapter adapter1 = getAdapter();
				IdenticalPointListAdapter adapter = (IdenticalPointListAdapter)adapter1;
				adapter.checkEmptyPoints();
				((IdenticalPointListAdapter) adapter).matchAndCalc(false,true,true);
				adapter1.notifyDataSetChanged();
				setProjectChanged();
				showToastLong(__("Localization successfully imported"));
			}};
		}
		else r = new Runnable(){@Override public void run()
		{
			showToastLong(error);
		}};
		runOnUiThread(r);
	}	
	
	/**
	 * Maps the DC control types one to one; any other value falls back to horizontal and vertical,
	 * and a null argument throws NullPointerException at the switch.
	 */
	public CSIdenticalPoint.Type dcType2CStype(EControlType t)
	{
		switch (t) {
			case eNoControl: return CSIdenticalPoint.Type.eNoControl;
			case eVertical: return CSIdenticalPoint.Type.eVertical;
			case eHorizontal: return CSIdenticalPoint.Type.eHorizontal;
			case eHorizontalAndVertical : return CSIdenticalPoint.Type.eHorizontalAndVertical;
			case eCheck : return CSIdenticalPoint.Type.eCheck;
	
		default:
			break;
		}
		return CSIdenticalPoint.Type.eHorizontalAndVertical;
	}
	
	/**
	 * Builds a name from the working system's guid, returned unchanged if it already contains a
	 * bracket. Otherwise " [job]" is appended and, while a favorite of that name exists, "_1",
	 * "_2" and so on are tried: guid "G" with job "Site" gives "G [Site]", or "G [Site_1]" if that
	 * exists. After the loop reaches 99, the last candidate is returned without a further lookup.
	 */
	public String generateNewCSName()
	{
		ConvertAndFormat c = ConvertAndFormat.getInstance();
		CSFavorites favorites = CSFavorites.getInstance();
		String guid = c.getCWS().csid.guid;
		String crsname = guid;
		if(crsname.indexOf("[") == -1 && crsname.indexOf("]") == -1)
		{
			crsname += " [" + JobDB.getInstance().getJobName() + "]";
	    	for (int i = 1; i < 100; i++) 
	    	{
	    		if (favorites.findCSFavorite(new CSGUID(crsname)) == null) break;
				else crsname = guid + " [" + JobDB.getInstance().getJobName () +  "_" + i + "]";
			}
		}
		return crsname;
	}	

	/**
	 * Called by the exporters; the toast is shown on the UI thread, and any exception while
	 * formatting or showing it is only printed.
	 */
	@Override public void onExportFinish(final boolean success,final String error,final File outputFile)
	{
		runOnUiThread(new Runnable(){@Override public void run()
		{
			try {
				if(success) showToastLong(String.format(__("Localization successfully exported to file %s"),outputFile.getAbsoluteFile()));
				else showToastLong(error);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}});
	}


	/**
	 * Always reports "not cancelled" to the importers and exporters started here.
	 */
	@Override public boolean isCanceled() 
	{
		return false;
	}
	
    @Override public ListItemAdapter createItemAdapter(List list)
    {
		// The adapter is built with this activity for both constructor arguments; the list
		// argument is not used.
		return new IdenticalPointListAdapter(this,this);
    }

    
    @Override public void onResume() 
    {
    	super.onResume();
    	
    	// The floating add button is rewired on each resume to add an identical point, like the
    	// menu's add action; layouts without that button are skipped.
    	View vw = findViewById(com.eldenia.storage.R.id.buttonAddFab);
		if(vw != null)
		{
			vw.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View v)
				{
		        	((IdenticalPointListAdapter) getAdapter()).addIdenticalPoint();
				}
			});
		}
    }
	// sort ids: 1 = by name, 6 = by comment, negative for descending order
	@Override public SortImageButtonItem[] getSortUpImageButtonItems() {
		return new SortImageButtonItem[] {
				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up, 1),
				new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_up, 6)
		};
	}
	@Override public SortImageButtonItem[] getSortDownImageButtonItems() {
		return new SortImageButtonItem[] {
				new SortImageButtonItem(R.string.string_name_sort,R.drawable.image_sort_name_down, -1),
				new SortImageButtonItem(R.string.string_comment_sort,R.drawable.image_sort_comment_down, -6)
		};
	}
	
	/**
	 * Opens the HTML report in an external viewer through a FileProvider Uri with read permission
	 * granted. When the storage flag is set, the report is first copied into the cache directory,
	 * replacing any earlier copy, and that copy is opened instead.
	 */
	public void viewLocalizationReport()
	{
		File file = LocalizationReport.getReportFileName();
		
		if(FileFunctions.isAndroid11ExternalStorageIssue())
		{
			// copy the report into the cache dir for android 11
			File outFile = new File(getCacheDir(),file.getName());
			if(outFile.exists()) outFile.delete();
			FileFunctions.copyFile(file, outFile);
			file = outFile;
		}
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());

		// The authority is the package name plus ".provider"; FileProvider throws if no provider
		// with that authority is declared for the app.
		Uri apkURI = FileProvider.getUriForFile(this,getApplicationContext().getPackageName() + ".provider",file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(apkURI,"text/html");
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			// Without an activity that can show text/html, startActivity throws and a toast is
			// shown instead.
			startActivity(intent);
		} catch (Exception e){
			showToastLong(__("Can't open help file. Please manually open it in the javad/jobs subfolder."));
		}
	}    
}
