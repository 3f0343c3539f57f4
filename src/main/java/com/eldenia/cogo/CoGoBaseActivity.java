/*
 * Shared base for screens that take up to four single points or a list of points, compute one or
 * more result points from them and turn those into stored design points plus a text report.
 * Subclasses wire whichever controls their layout has through the set*Controls and set*Listener
 * helpers. Each toggle or edit calls updateResult, which runs the subclass's
 * computeResultCoordinate, and then saveDataToIni. Picked points come back through
 * onActivityResult under request codes 1 to 4 and 1030, and the create path runs
 * createResultPoints, then computePoints, then CoGoResultActivity, then storeResult under request
 * code 1035. Report rendering shares the number and side_number counters, _isLastObject, and the
 * _isHTML and _isJSON flags, which copyTextFile sets before any row is written.
 */
package com.eldenia.cogo;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.BLH2XYZ;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.BaseMapActivity;
import com.eldenia.selectpoint.CoordinateListItem;
import com.eldenia.selectpoint.SelectMultiplePointsActivity;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPoint2ListAdapter;
import com.eldenia.selectpoint.SelectionListActivity;
import com.eldenia.storage.CoGoData;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.gui.DatabaseMapActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.communication.RangefinderListener;
import com.eldenia.utils.communication.UtilsCommunication;
import com.eldenia.utils.filters.DegreeInputFilter;
import com.eldenia.utils.filters.NumberInputFilter;
import com.eldenia.utils.list.ListItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jps.gis.geometry.Contour;

/**
 * Subclasses supply the ini group, the command string stored with each created point, ini saving,
 * the map objects and computeResultCoordinate. computeResultCoordinate must return null or an
 * empty string on success and leave the result in _spres, because createResultPoints and
 * updateResult judge success that way. The RangefinderListener side feeds measured lengths into
 * focused distance fields.
 */
public abstract class CoGoBaseActivity extends JavadActivity implements RangefinderListener
{
	/**
	 * Filled by createResultPoints, mostly with SelectedPoint items, though a subclass's
	 * computePoints may also add Contour objects. storeResult writes these to the job, and the
	 * %RESULT_POINT_TABLE% block of the report renders them.
	 */
	public ArrayList _resultPoints;
	/**
	 * Assigned only after selectP1 has converted the point to the CWS grid. It is read by the info
	 * table, by the fallback in checkResultPointName and by getReportData.
	 */
	public SelectedPoint _sp1;

	public SelectedPoint _sp2;
	public SelectedPoint _sp3;
	public SelectedPoint _sp4;

	/**
	 * Result point that computeResultCoordinate is expected to set; createResultPoints refuses to
	 * continue while it is null, and POINT_DN/DE/DH report fields measure against it.
	 */
	public SelectedPoint _spres;
	/**
	 * Maps each name handed out during one creation pass to the object it was given to.
	 * createResultPoints replaces it with a fresh map so that names are unique within the batch as
	 * well as against existing design points.
	 */
	public Map _newPointNames;
	
	public abstract String getIniGroup();
	public enum B_TYPE {GRID, MAG_GRID};
	/**
	 * setABControls cycles these in the order AZIMUTH_GRID, AZIMUTH_MAG, DA and back to
	 * AZIMUTH_GRID.
	 */
	public enum AB_TYPE {AZIMUTH_GRID, AZIMUTH_MAG, DA};
	public enum D_TYPE {SLANT, HORIZONTAL};
	/**
	 * setDHControls cycles DH, SLOPE, ANGLE, H and back to DH, rewriting the shared editH value
	 * each time.
	 */
	public enum DH_TYPE {DH, SLOPE, ANGLE, H};
	/**
	 * The button cycle in setHControls visits only H_ABS, H_P1 and H_P2; H_AVG can be reached only
	 * through stringToHType.
	 */
	public enum H_TYPE {H_ABS, H_P1, H_P2, H_AVG};
	public enum LEFT_RIGHT {LEFT_DIRECTION, RIGHT_DIRECTION};
	public enum AREA_TYPE { KEEP_M, KEEP_PERCENT, CUT_M, CUT_PERCENT };
	public enum COUNT_TYPE { NPOINTS, SEGMENT_LENGTH };
	
 	
 	/**
 	 * These two modes get field defaults; the constructor below gives defaults for the remaining
 	 * mode fields.
 	 */
 	public AB_TYPE typeAB = AB_TYPE.DA;
	public B_TYPE typeB = B_TYPE.GRID; 
	public D_TYPE typeD;
	public D_TYPE typeD2;
	public D_TYPE typeD3;
	public DH_TYPE typeDH;
	public H_TYPE typeH;
	public LEFT_RIGHT leftright;
	public AREA_TYPE typeArea;
	
	public COUNT_TYPE typeCount;
	public COUNT_TYPE typeTrackCount;
	
	/**
	 * Raw objects from multi-point selection, of mixed types (Coordinate, CoordinateListItem,
	 * SurveyPoint, DesignPoint, TSPoint, SelectedPoint). They are kept as given so that
	 * closeActivity can deselect them and the report tables can render them.
	 */
	public ArrayList _points;
	/**
	 * CWS-grid clones of only those entries of _points that converted. Its size is the count shown
	 * in textPoints.
	 */
	public ArrayList<Coordinate> _coordinates;
	/**
	 * Both start at 0.0 in selectPoints rather than at the first height, so 0 always lies inside
	 * the range. For heights 10 and 20, _Hmin stays 0, _Hmax becomes 20 and _Hdh becomes 20.
	 */
	public double _Hmin;
	public double _Hmax;
	public double _Hdh;
	/**
	 * EditTexts registered by addEdxitForRangefinder; the rangefinder handler writes into
	 * whichever of them has focus.
	 */
	public ArrayList _distanceControls;
	/**
	 * Set from the destination file's extension at the start of copyTextFile and read by html()
	 * while rows are rendered, so the flags describe the report being written at that moment.
	 */
	public boolean _isHTML;
	public File _destFile;
	public boolean _isJSON;
	/**
	 * Set once setCreateButtonListener has run; the map screen then receives a create callback.
	 */
	public boolean _isNeedCreateButton = false;
	public Handler _rangefinderHandler;
	/**
	 * True after a multi-point selection, so that closeActivity clears the selected flags on those
	 * points. Opening the map resets it, so the selection survives the trip there.
	 */
	public boolean _shouldClearSelectedPoints = false;
	
	public abstract String getCoGoTaskParamString();
	public abstract void saveDataToIni();
	public abstract ArrayList getMapObjects();
	public abstract String computeResultCoordinate();
		
	public CoGoBaseActivity()
	{
		// Direction and area defaults; typeCount and typeTrackCount stay null until a subclass
		// sets them.
		typeD = D_TYPE.HORIZONTAL; 
		typeD2 = D_TYPE.HORIZONTAL; 
		typeD3 = D_TYPE.HORIZONTAL; 
		typeDH = DH_TYPE.DH;
		typeH = H_TYPE.H_ABS;
		leftright = LEFT_RIGHT.RIGHT_DIRECTION;
		typeArea = AREA_TYPE.KEEP_M;
		
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static String ABTypeToString(AB_TYPE type)
	{
		// ABTypeToString and stringToABType form a round trip for ini storage. A null type yields
		// an empty string.
		if( type == AB_TYPE.AZIMUTH_GRID )
			return "AZIMUTH_GRID";
		if( type == AB_TYPE.AZIMUTH_MAG )
			return "AZIMUTH_MAG";
		if( type == AB_TYPE.DA )
			return "DA";
		return "";
	}
	/**
	 * sType must not be null, because equals is called on it. Any unknown text falls back to DA.
	 */
	public static AB_TYPE stringToABType(String sType)
	{
		if( sType.equals("AZIMUTH_GRID") )
			return AB_TYPE.AZIMUTH_GRID;
		if( sType.equals("AZIMUTH_MAG") )
			return AB_TYPE.AZIMUTH_MAG;
		if( sType.equals("DA") )
			return AB_TYPE.DA;
		return AB_TYPE.DA;
	}
	/////////////////////////////////////////////////////////////////////////////
	public void savePoint1ToIniFile(IniFile ini, String ini_group, SelectedPoint sp)
	{
		// Writes name, code, source type and, when a coordinate exists, its CS id and precise
		// X/Y/Z strings under P1-prefixed keys. A null point writes nothing, so the keys already
		// in the ini keep their old values.
		if( sp == null )
			return;
		ini.setValue(ini_group, "P1Name", sp.name);
		ini.setValue(ini_group, "P1Code", sp.code);
		if( sp.dataSource != null )
		{
			ini.setValue(ini_group, "P1Type", SelectPointDataSource.typeToString(sp.dataSource.type));
			ini.setValue(ini_group, "P1TypeName", sp.dataSource.name);
		}
		if( sp.getCooordinate() != null )
		{
			ini.setValue(ini_group, "P1CSID", sp.getCooordinate().csid.toString());
			
			String[] s = ConvertAndFormat.getInstance().coordinateToStringsPrecise(sp.getCooordinate());
			ini.setValue(ini_group, "P1X", s[0]);
			ini.setValue(ini_group, "P1Y", s[1]);
			ini.setValue(ini_group, "P1Z", s[2]);
		}
	}
	public SelectedPoint getPoint1FromIni(IniFile ini, String ini_group)
	{
		// Always returns a new point, never null. Missing keys read as empty strings, or as "0.0"
		// for the coordinate parts, and the coordinate is rebuilt in the CS named by P1CSID.
		SelectedPoint sp = new SelectedPoint();
		
		String sName = ini.extractIniValue(ini_group, "P1Name", ""); 
		String sCode = ini.extractIniValue(ini_group, "P1Code", "");
		String sTypeString = ini.extractIniValue(ini_group, "P1Type", "");
		String sTypeName = ini.extractIniValue(ini_group, "P1TypeName", "");
		String sCS = ini.extractIniValue(ini_group, "P1CSID", "");
		String[] s = {ini.extractIniValue(ini_group, "P1X", "0.0"), 
						ini.extractIniValue(ini_group, "P1Y", "0.0"), 
						ini.extractIniValue(ini_group, "P1Z", "0.0")};

		sp.name = sName;
		sp.code = sCode;
		sp.setCooordinate(ConvertAndFormat.getInstance().stringsToCoordinate(s, new CSGUID(sCS)));
		sp.dataSource = new SelectPointDataSource(sTypeName, SelectPointDataSource.stringToType(sTypeString));
		return sp;
	}
	/////////////////////////////////////////////////////////////////////////////
	public void savePoint2ToIniFile(IniFile ini, String ini_group, SelectedPoint sp)
	{
		// Same layout as the P1 writer, under P2-prefixed keys.
		if( sp == null )
			return;
		ini.setValue(ini_group, "P2Name", sp.name);
		ini.setValue(ini_group, "P2Code", sp.code);
		if( sp.dataSource != null )
		{
			ini.setValue(ini_group, "P2Type", SelectPointDataSource.typeToString(sp.dataSource.type));
			ini.setValue(ini_group, "P2TypeName", sp.dataSource.name);
		}
		if( sp.getCooordinate() != null )
		{
			ini.setValue(ini_group, "P2CSID", sp.getCooordinate().csid.toString());
			
			String[] s = ConvertAndFormat.getInstance().coordinateToStringsPrecise(sp.getCooordinate());
			ini.setValue(ini_group, "P2X", s[0]);
			ini.setValue(ini_group, "P2Y", s[1]);
			ini.setValue(ini_group, "P2Z", s[2]);
		}
	}
	public SelectedPoint getPoint2FromIni(IniFile ini, String ini_group)
	{
		// Mirror of getPoint2 storage; reads the P2 keys with the same defaults as the P1 reader.
		SelectedPoint sp = new SelectedPoint();
		
		String sName = ini.extractIniValue(ini_group, "P2Name", ""); 
		String sCode = ini.extractIniValue(ini_group, "P2Code", "");
		String sTypeString = ini.extractIniValue(ini_group, "P2Type", "");
		String sTypeName = ini.extractIniValue(ini_group, "P2TypeName", "");
		String sCS = ini.extractIniValue(ini_group, "P2CSID", "");
		String[] s = {ini.extractIniValue(ini_group, "P2X", "0.0"), 
						ini.extractIniValue(ini_group, "P2Y", "0.0"), 
						ini.extractIniValue(ini_group, "P2Z", "0.0")};

		sp.name = sName;
		sp.code = sCode;
		sp.setCooordinate(ConvertAndFormat.getInstance().stringsToCoordinate(s, new CSGUID(sCS)));
		sp.dataSource = new SelectPointDataSource(sTypeName, SelectPointDataSource.stringToType(sTypeString));
		return sp;
	}
	/////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////
	public void savePoint3ToIniFile(IniFile ini, String ini_group, SelectedPoint sp)
	{
		// Same layout as the P1 writer, under P3-prefixed keys.
		if( sp == null )
			return;
		ini.setValue(ini_group, "P3Name", sp.name);
		ini.setValue(ini_group, "P3Code", sp.code);
		if( sp.dataSource != null )
		{
			ini.setValue(ini_group, "P3Type", SelectPointDataSource.typeToString(sp.dataSource.type));
			ini.setValue(ini_group, "P3TypeName", sp.dataSource.name);
		}
		if( sp.getCooordinate() != null )
		{
			ini.setValue(ini_group, "P3CSID", sp.getCooordinate().csid.toString());
			
			String[] s = ConvertAndFormat.getInstance().coordinateToStringsPrecise(sp.getCooordinate());
			ini.setValue(ini_group, "P3X", s[0]);
			ini.setValue(ini_group, "P3Y", s[1]);
			ini.setValue(ini_group, "P3Z", s[2]);
		}
	}
	public SelectedPoint getPoint3FromIni(IniFile ini, String ini_group)
	{
		// Reads the P3 keys with the same defaults as the P1 reader.
		SelectedPoint sp = new SelectedPoint();
		
		String sName = ini.extractIniValue(ini_group, "P3Name", ""); 
		String sCode = ini.extractIniValue(ini_group, "P3Code", "");
		String sTypeString = ini.extractIniValue(ini_group, "P3Type", "");
		String sTypeName = ini.extractIniValue(ini_group, "P3TypeName", "");
		String sCS = ini.extractIniValue(ini_group, "P3CSID", "");
		String[] s = {ini.extractIniValue(ini_group, "P3X", "0.0"), 
						ini.extractIniValue(ini_group, "P3Y", "0.0"), 
						ini.extractIniValue(ini_group, "P3Z", "0.0")};

		sp.name = sName;
		sp.code = sCode;
		sp.setCooordinate(ConvertAndFormat.getInstance().stringsToCoordinate(s, new CSGUID(sCS)));
		sp.dataSource = new SelectPointDataSource(sTypeName, SelectPointDataSource.stringToType(sTypeString));
		return sp;
	}
	/////////////////////////////////////////////////////////////////////////////
	public void savePoint4ToIniFile(IniFile ini, String ini_group, SelectedPoint sp)
	{
		// Same layout as the P1 writer, under P4-prefixed keys.
		if( sp == null )
			return;
		ini.setValue(ini_group, "P4Name", sp.name);
		ini.setValue(ini_group, "P4Code", sp.code);
		if( sp.dataSource != null )
		{
			ini.setValue(ini_group, "P4Type", SelectPointDataSource.typeToString(sp.dataSource.type));
			ini.setValue(ini_group, "P4TypeName", sp.dataSource.name);
		}
		if( sp.getCooordinate() != null )
		{
			ini.setValue(ini_group, "P4CSID", sp.getCooordinate().csid.toString());
			
			String[] s = ConvertAndFormat.getInstance().coordinateToStringsPrecise(sp.getCooordinate());
			ini.setValue(ini_group, "P4X", s[0]);
			ini.setValue(ini_group, "P4Y", s[1]);
			ini.setValue(ini_group, "P4Z", s[2]);
		}
	}
	public SelectedPoint getPoint4FromIni(IniFile ini, String ini_group)
	{
		// Reads the P4 keys with the same defaults as the P1 reader.
		SelectedPoint sp = new SelectedPoint();
		
		String sName = ini.extractIniValue(ini_group, "P4Name", ""); 
		String sCode = ini.extractIniValue(ini_group, "P4Code", "");
		String sTypeString = ini.extractIniValue(ini_group, "P4Type", "");
		String sTypeName = ini.extractIniValue(ini_group, "P4TypeName", "");
		String sCS = ini.extractIniValue(ini_group, "P4CSID", "");
		String[] s = {ini.extractIniValue(ini_group, "P4X", "0.0"), 
						ini.extractIniValue(ini_group, "P4Y", "0.0"), 
						ini.extractIniValue(ini_group, "P4Z", "0.0")};

		sp.name = sName;
		sp.code = sCode;
		sp.setCooordinate(ConvertAndFormat.getInstance().stringsToCoordinate(s, new CSGUID(sCS)));
		sp.dataSource = new SelectPointDataSource(sTypeName, SelectPointDataSource.stringToType(sTypeString));
		return sp;
	}
	//////////////////////////////////////////////////////
	public static String AreaTypeToString(AREA_TYPE type)
	{
		// The stored strings differ from the enum names (KEEP_M is written as "KEEPM2" and CUT_M
		// as "CUTM"), so ini values must go through this pair rather than through Enum.name() or
		// valueOf.
		if( type == AREA_TYPE.KEEP_M )
			return "KEEPM2";
		if( type == AREA_TYPE.KEEP_PERCENT )
			return "KEEPPERCENT";
		if( type == AREA_TYPE.CUT_M )
			return "CUTM";
		if( type == AREA_TYPE.CUT_PERCENT )
			return "CUTPERCENT";
		return "";
	}
	public static AREA_TYPE stringToAreaType(String sarea)
	{
		// Unknown text falls back to KEEP_M; a null argument throws because equals is called on
		// it.
		if( sarea.equals("KEEPM2") )
			return AREA_TYPE.KEEP_M;
		if( sarea.equals("KEEPPERCENT") )
			return AREA_TYPE.KEEP_PERCENT;
		if( sarea.equals("CUTM") )
			return AREA_TYPE.CUT_M;
		if( sarea.equals("CUTPERCENT") )
			return AREA_TYPE.CUT_PERCENT;
		return AREA_TYPE.KEEP_M;
	}
	public static String CountTypeToString(COUNT_TYPE type)
	{
		if( type == COUNT_TYPE.NPOINTS )
			return "NPOINTS";
		if( type == COUNT_TYPE.SEGMENT_LENGTH )
			return "SEGMENT_LENGTH";
		return "";
	}
	public static COUNT_TYPE stringToCountType(String sCount)
	{
		// Unknown text falls back to NPOINTS.
		if( sCount.equals("NPOINTS") )
			return COUNT_TYPE.NPOINTS;
		if( sCount.equals("SEGMENT_LENGTH") )
			return COUNT_TYPE.SEGMENT_LENGTH;
		return COUNT_TYPE.NPOINTS;
	}
	public static String BTypeToString(B_TYPE type)
	{
		if( type == B_TYPE.GRID )
			return "GRID";
		if( type == B_TYPE.MAG_GRID )
			return "MAG_GRID";
		return "";
	}
	public static B_TYPE stringToBType(String sB)
	{
		// Unknown text falls back to GRID.
		if( sB.equals("GRID") )
			return B_TYPE.GRID;
		if( sB.equals("MAG_GRID") )
			return B_TYPE.MAG_GRID;
		return B_TYPE.GRID;
	}
	public static String DTypeToString(D_TYPE type)
	{
		if( type == D_TYPE.SLANT )
			return "SLANT";
		if( type == D_TYPE.HORIZONTAL )
			return "HORIZONTAL";
		return "";
	}
	public static D_TYPE stringToDType(String sD)
	{
		// Unknown text falls back to HORIZONTAL, which matches the constructor default.
		if( sD.equals("SLANT") )
			return D_TYPE.SLANT;
		if( sD.equals("HORIZONTAL") )
			return D_TYPE.HORIZONTAL;
		return D_TYPE.HORIZONTAL;
	}
	public static String DHTypeToString(DH_TYPE type)
	{
		if( type == DH_TYPE.DH )
			return "DH";
		if( type == DH_TYPE.SLOPE )
			return "SLOPE";
		if( type == DH_TYPE.ANGLE )
			return "ANGLE";
		if( type == DH_TYPE.H )
			return "H";
		return "";
	}
	public static DH_TYPE stringToDHType(String sDH)
	{
		// Unknown text falls back to DH.
		if( sDH.equals("DH") )
			return DH_TYPE.DH;
		if( sDH.equals("SLOPE") )
			return DH_TYPE.SLOPE;
		if( sDH.equals("ANGLE") )
			return DH_TYPE.ANGLE;
		if( sDH.equals("H") )
			return DH_TYPE.H;
		return DH_TYPE.DH;
	}
	public static String HTypeToString(H_TYPE type)
	{
		if( type == H_TYPE.H_ABS )
			return "H_ABS";
		if( type == H_TYPE.H_P1 )
			return "H_P1";
		if( type == H_TYPE.H_P2 )
			return "H_P2";
		if( type == H_TYPE.H_AVG )
			return "H_AVG";
		return "";
	}
	public static H_TYPE stringToHType(String sH)
	{
		// Unknown text falls back to H_ABS.
		if( sH.equals("H_ABS") )
			return H_TYPE.H_ABS;
		if( sH.equals("H_P1") )
			return H_TYPE.H_P1;
		if( sH.equals("H_P2") )
			return H_TYPE.H_P2;
		if( sH.equals("H_AVG") )
			return H_TYPE.H_AVG;
		return H_TYPE.H_ABS;
	}
	public static String LeftRightToString(LEFT_RIGHT leftright)
	{
		// Stored as "LEFT" or "RIGHT", not as the enum names; getReportData uses the same two
		// words.
		if( leftright == LEFT_RIGHT.LEFT_DIRECTION )
			return "LEFT";
		if( leftright == LEFT_RIGHT.RIGHT_DIRECTION )
			return "RIGHT";
		return "";
	}
	public static LEFT_RIGHT stringToLeftRight(String sLR)
	{
		// Unknown text falls back to RIGHT_DIRECTION, the constructor default.
		if( sLR.equals("LEFT") )
			return LEFT_RIGHT.LEFT_DIRECTION;
		if( sLR.equals("RIGHT") )
			return LEFT_RIGHT.RIGHT_DIRECTION;
		return LEFT_RIGHT.RIGHT_DIRECTION;
	}
	
	/**
	 * Overload that also takes the layout resource. An optional non-empty "Title" extra replaces
	 * the action bar title, _points is reset, and the rangefinder handler is created and
	 * registered on the creating thread.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState, int resource_id)
	{
		super.onCreate(savedInstanceState, resource_id);

		Intent intent = getIntent();
		if( intent.hasExtra("Title"))
		{
			String sTitle = intent.getStringExtra("Title");
			if( sTitle != null && sTitle.length() > 0 )
				setTitleActionBar(sTitle);
		}
		_points = null;

		setupRangefinder();		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		boolean ret = super.onCreateOptionsMenu(menu);
		return ret;
	}
	/**
	 * Only action_map is handled here; every other item, and action_map after a successful launch,
	 * falls through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
	    if( item.getItemId() == R.id.action_map )
	    {
	    	// Results are computed first so that getMapObjects can include them. A failure has
	    	// already shown its error toast, and the menu event is reported as not handled.
	    	if( !createResultPoints() )
	    		return false;
	    	_shouldClearSelectedPoints = false;
	    	ArrayList gos = getMapObjects();
	    	if( gos == null )
	    		return false;
	    	final CoGoBaseActivity me = this;
	    	for( int i=0; i<gos.size(); i++ )
	    	{
	    		Object o = gos.get(i);
	    		if( o instanceof SelectedPoint )
	    		{
	    			SelectedPoint sp = (SelectedPoint)o;
	    			// Map objects need distinct ids. Points without one get their 1-based position
	    			// in the list, so the third object gets id 3.
	    			if( sp.uniqueId == 0 )
	    				sp.uniqueId = i+1;
	    		}
	    	}
	    	Intent intent = new Intent(this, DatabaseMapActivity.class);
	    	// The graphics and the create callback are passed through static setters on
	    	// BaseMapActivity rather than through the Intent.
	    	BaseMapActivity.setAdditionalGraphics(gos);
	    	if( isNeedCreateButtonOnMap() )
	    		BaseMapActivity.setCreateBlock(new Runnable()
	    		{
	    			@Override
	    			public void run()
	    			{
	    				me.createResults();		
	    			}
	    		});			       			   

	    	startActivity(intent);
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Codes 1 to 4 come from the four point buttons and apply only with RESULT_OK. 1030 comes from
	 * multi-point selection, 1035 from CoGoResultActivity. Any other combination, including a
	 * cancelled point pick, goes through the else branch.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if( requestCode == 1 && resultCode == RESULT_OK )
			selectP1(SelectPoint2Activity.getSelectedPoint());
		else if( requestCode == 2 && resultCode == RESULT_OK )
			selectP2(SelectPoint2Activity.getSelectedPoint());
		else if( requestCode == 3 && resultCode == RESULT_OK )
			selectP3(SelectPoint2Activity.getSelectedPoint());
		else if( requestCode == 4 && resultCode == RESULT_OK )
			selectP4(SelectPoint2Activity.getSelectedPoint());
		else
		{
			if( requestCode == 1030 ) //multiple points selected
			{
				// The result code is not checked here, so the current static selection from
				// SelectMultiplePointsActivity is applied even after a cancel.
				selectPoints(SelectMultiplePointsActivity.getSelectedPoints());
				updateResult();
			}
			else if( requestCode == 1035 && resultCode == RESULT_OK ) //result activity
			{
				// Storing happens before the report because storeResult renames the points to
				// their final unique names. The activity is then either handed to the report
				// writer or closed.
				storeResult();
				if( data.hasExtra("Report") && data.getBooleanExtra("Report", false) && data.hasExtra("ReportFileName") )
					saveReport(data.getStringExtra("ReportFileName"));
				else
					finish();
			}
			// Returning here means ini saving below runs only after a successful single-point
			// pick.
			return;
		}
		saveDataToIni();
	}
	
	/**
	 * Only fields registered here can receive rangefinder readings; the list is created on first
	 * use.
	 */
	public void addEdxitForRangefinder(EditText control)
	{
		if( _distanceControls == null )
			_distanceControls = new ArrayList();
		_distanceControls.add(control);		
	}
	/**
	 * The handler is created only once per activity. A message with what == 10 carries the
	 * formatted length string. The no-argument Handler binds to the looper of the thread that
	 * creates it, which is the UI thread when this is reached from onCreate.
	 */
	public void setupRangefinder()
	{
		if( _rangefinderHandler == null )
			_rangefinderHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg) 
				{
					switch( msg.what )
					{
						case 10: //rangefinder value
							{
								String sv = (String)msg.obj;
								
	
								if( _distanceControls != null )
								{
									for( Object o : _distanceControls )
									{
										EditText c = (EditText)o;
										if( c.hasFocus() )
										{
											c.setText(sv);
											// Only the first focused field in registration order
											// receives the value.
											break;
										}
									}
								}
							}
							break;
					}
				}
			};
		UtilsCommunication.setRangefinderDataListener(this);	
	}
	/**
	 * Only LENGTH readings are handled, and only they return true. The value is formatted with the
	 * current height units, posted through the handler to the focused field, and echoed in a toast
	 * unless the activity is finishing.
	 */
	@Override
	public boolean arrivedNewData(DATATYPE dataType, float value)
	{
		boolean ret = false;
		
		switch( dataType )
		{
			case LENGTH:
				{
					String sv = ConvertAndFormat.getInstance().heightToStringWithUnits((double)value);
					ret = true;
					
					if( _rangefinderHandler != null )
						Message.obtain(_rangefinderHandler, 10, sv).sendToTarget();
					if( !isFinishing())
						Toast.makeText(this, sv, Toast.LENGTH_SHORT).show();
				}
				break;
		}
		
		return ret;
	}
	/**
	 * An empty name field falls back to P1's name. JobDB then supplies the next name that is free
	 * for adding, and the field is overwritten with it; without a name field nothing happens.
	 */
	public void checkResultPointName()
	{
		JobDB jobDB = JobDB.getInstance();
		EditText et = (EditText)findViewById(R.id.editPResName);
		if( et == null )
			return;
		String sName = et.getText().toString().trim();
		if( sName.length() == 0 && _sp1 != null && _sp1.name != null )
			sName = _sp1.name;
		et.setText(jobDB.generateNextDesignPointNameForAdd(sName));
	}
	public void selectP1(SelectedPoint p1)
	{
		Coordinate c = p1.getCooordinate();
		ConvertAndFormat cF = ConvertAndFormat.getInstance();
		// The point is converted to the CWS grid in place. On failure the method returns without
		// any message, and the previous P1 stays in effect.
		if( !cF.toCWSGrid(c) )
			return;
		p1.setCooordinate(c);
		
		String[] strs = cF.coordinateToStrings(c);
		
		String[] names = cF.getShortCoordinateNamesForCS(c.csid);
		String s = String.format("%1$s:%2$s\n%3$s:%4$s\n%5$s:%6$s", 
				names[0], strs[0], names[1], strs[1], names[2], strs[2]);
		
		TextView tv = (TextView)this.findViewById(R.id.textP1);
		tv.setText(s);
		
		Button btn = (Button)this.findViewById(R.id.buttonP1);
		s = String.format("P1\n%1$s\n%2$s", 
							SelectPointDataSource.typeToString(p1.dataSource.type), p1.name );
		btn.setText(s);
		// _sp1 must be set before setP1P2Table and updateResult, since both read it.
		_sp1 = p1;
		setP1P2Table();
		updateResult();
	}
	/**
	 * Same flow as selectP1, except that a failed conversion shows a toast.
	 */
	public void selectP2(SelectedPoint p2)
	{
		Coordinate c = p2.getCooordinate();
		ConvertAndFormat cF = ConvertAndFormat.getInstance();
		if( !cF.toCWSGrid(c) )
		{
			Toast.makeText(this, __("Can't convert coordinates!"), Toast.LENGTH_LONG).show();
			return;
		}
		p2.setCooordinate(c);
		String[] strs = cF.coordinateToStrings(c);
		
		String[] names = cF.getShortCoordinateNamesForCS(c.csid);
		String s = String.format("%1$s:%2$s\n%3$s:%4$s\n%5$s:%6$s", 
				names[0], strs[0], names[1], strs[1], names[2], strs[2]);
		
		TextView tv = (TextView)this.findViewById(R.id.textP2);
		tv.setText(s);
		
		Button btn = (Button)this.findViewById(R.id.buttonP2);
		s = String.format("P2\n%1$s\n%2$s", 
				SelectPointDataSource.typeToString(p2.dataSource.type), p2.name);
		btn.setText(s);
		_sp2 = p2;
		setP1P2Table();
		updateResult();
	}
	
	/**
	 * Same flow as selectP2, but no info table is refreshed because that table covers only P1 and
	 * P2.
	 */
	public void selectP3(SelectedPoint p3)
	{
		Coordinate c = p3.getCooordinate();
		ConvertAndFormat cF = ConvertAndFormat.getInstance();
		if( !cF.toCWSGrid(c) )
		{
			Toast.makeText(this, __("Can't convert coordinates!"), Toast.LENGTH_LONG).show();
			return;
		}
		p3.setCooordinate(c);
		String[] strs = cF.coordinateToStrings(c);
		
		String[] names = cF.getShortCoordinateNamesForCS(c.csid);
		String s = String.format("%1$s:%2$s\n%3$s:%4$s\n%5$s:%6$s", 
				names[0], strs[0], names[1], strs[1], names[2], strs[2]);
		
		TextView tv = (TextView)this.findViewById(R.id.textP3);
		tv.setText(s);
		
		Button btn = (Button)this.findViewById(R.id.buttonP3);
		s = String.format("P3\n%1$s\n%2$s", 
				SelectPointDataSource.typeToString(p3.dataSource.type), p3.name);
		btn.setText(s);
		_sp3 = p3;
		updateResult();
	}
	/**
	 * Same flow as selectP3, under the P4 views and field.
	 */
	public void selectP4(SelectedPoint p4)
	{
		Coordinate c = p4.getCooordinate();
		ConvertAndFormat cF = ConvertAndFormat.getInstance();
		if( !cF.toCWSGrid(c) )
		{
			Toast.makeText(this, __("Can't convert coordinates!"), Toast.LENGTH_LONG).show();
			return;
		}
		p4.setCooordinate(c);
		String[] strs = cF.coordinateToStrings(c);
		
		String[] names = cF.getShortCoordinateNamesForCS(c.csid);
		String s = String.format("%1$s:%2$s\n%3$s:%4$s\n%5$s:%6$s", 
				names[0], strs[0], names[1], strs[1], names[2], strs[2]);
		
		TextView tv = (TextView)this.findViewById(R.id.textP4);
		tv.setText(s);
		
		Button btn = (Button)this.findViewById(R.id.buttonP4);
		s = String.format("P4\n%1$s\n%2$s", 
				SelectPointDataSource.typeToString(p4.dataSource.type), p4.name );
		btn.setText(s);
		_sp4 = p4;
		updateResult();
	}
	public void selectPoints(ArrayList list)
	{
		_points = list;
		// Marking the selection for clearing lets closeActivity reset the selected flags on these
		// points.
		_shouldClearSelectedPoints = true;
		_Hmin = 0.0;
		_Hmax = 0.0;
		// Bounds reset before the empty-list return, so an empty selection reports a zero height
		// range; the list itself stays as given.
		_Hdh = _Hmax - _Hmin;
		_coordinates = new ArrayList();
		if( list == null || list.size() == 0 )
			return;
		ConvertAndFormat cF = ConvertAndFormat.getInstance();
		for( Object o : list )
		{
			Coordinate c = null;
			if( o instanceof Coordinate )
				c = (Coordinate)o;
			else if( o instanceof CoordinateListItem )
				c = ((CoordinateListItem)o).getCoordinate();
			else if( o instanceof SurveyPoint )
				c = ((SurveyPoint)o).getCoordinate();
			else if( o instanceof DesignPoint )
				c = ((DesignPoint)o).getCoordinate();
			else if( o instanceof SelectedPoint )
				c = ((SelectedPoint)o).getCooordinate();
			if( c == null )
				continue;
			// Converting a clone keeps the caller's point objects in their own coordinate system.
			// Entries that do not convert are dropped from _coordinates but stay in _points.
			Coordinate cws = c.clone();
			if( cF.toCWSGrid(cws) )
			{
				_coordinates.add(cws);
				if( cws.h() < _Hmin )
					_Hmin = cws.h();
				if( cws.h() > _Hmax )
					_Hmax = cws.h();
			}
		}
		_Hdh = _Hmax - _Hmin;
		int count = _coordinates != null ? _coordinates.size() : 0;
		TextView tv = (TextView)this.findViewById(R.id.textPoints);
		tv.setText(String.format("%d points", count));
	}
	public boolean isNeedCreateButtonOnMap()
	{
		return _isNeedCreateButton;
	}
	/**
	 * When a multi-point selection is pending, each point's selected flag is cleared.
	 * SelectedPoint wrappers are first resolved through JobDB to the stored item that carries the
	 * flag. The rangefinder listener is detached before the superclass closes the activity.
	 */
	@Override
	public void closeActivity()
	{
		if(_shouldClearSelectedPoints)
		{
			if( _points != null )
			{
				JobDB db = JobDB.getInstance();
				for( Object o : _points )
				{
					if( o instanceof SelectedPoint )
					{
						SelectedPoint sp = (SelectedPoint)o;
						o = db.getItemByTypeId(sp);
					}
					if( o != null && o instanceof ListItem )
						((ListItem)o).setSelected(false);
				}
			}
			_shouldClearSelectedPoints = false;
		}
		
		_rangefinderHandler = null;
		UtilsCommunication.setRangefinderDataListener(null);

		super.closeActivity();
	}
	/**
	 * The button opens SelectPoint2Activity in COGO mode with the CWS id and P1's current name,
	 * both in the Intent and in the static adapter hint. Request code 1 routes the answer back to
	 * selectP1.
	 */
	public void setSelectPoint1Listener()
	{
		Button btn = (Button)this.findViewById(R.id.buttonP1);
		btn.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				String sName = "";
				if( _sp1 != null && _sp1.name != null )
					sName = _sp1.name;
				SelectPoint2ListAdapter.setSelectedPointName(sName);
				
				Intent intent = new Intent(CoGoBaseActivity.this, SelectPoint2Activity.class);
				intent.putExtra("Title", CoGoBaseActivity.this.__("Select P1"));
	 			intent.putExtra("SelectMode", "COGO");
	 			String sTargetCS = ConvertAndFormat.getInstance().getCWS().csid.toString();
				intent.putExtra("SelectedCS", sTargetCS);
				if( _sp1 != null && _sp1.name != null )
					intent.putExtra("SelectedPointName", _sp1.name);
				
				startActivityForResult(intent, 1);		
			}
		});			
	}
	/**
	 * Same launch as the P1 button, with request code 2 routing to selectP2.
	 */
	public void setSelectPoint2Listener()
	{
		Button btn = (Button)this.findViewById(R.id.buttonP2);
		btn.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				String sName = "";
				if( _sp2 != null && _sp2.name != null )
					sName = _sp2.name;
				SelectPoint2ListAdapter.setSelectedPointName(sName);
				
				
				Intent intent = new Intent(CoGoBaseActivity.this, SelectPoint2Activity.class);
				intent.putExtra("Title", CoGoBaseActivity.this.__("Select P2"));
	 			intent.putExtra("SelectMode", "COGO");
	 			String sTargetCS = ConvertAndFormat.getInstance().getCWS().csid.toString();
				intent.putExtra("SelectedCS", sTargetCS);
				if( _sp2 != null && _sp2.name != null )
					intent.putExtra("SelectedPointName", _sp2.name);
				startActivityForResult(intent, 2);				
			}
		});
	}
	
	/**
	 * A long press on either point button opens the same swap dialog; returning false leaves the
	 * event unconsumed.
	 */
	public void setSwapPointsListeners()
	{
		Button btn1 = (Button)this.findViewById(R.id.buttonP1);
		btn1.setOnLongClickListener(new View.OnLongClickListener() //swap points
		{
			@Override
			public boolean onLongClick(View v) 
			{
				showSwapMenu();
				return false;
			}
		});	
		Button btn2 = (Button)this.findViewById(R.id.buttonP2);
		btn2.setOnLongClickListener(new View.OnLongClickListener() //swap points
		{
			@Override
			public boolean onLongClick(View v) 
			{
				showSwapMenu();
				return false;
			}
		});			
	}
	/**
	 * Both points must already be set, because selectP1 and selectP2 dereference them. The swap
	 * runs through both select methods so that each label, the info table and the result are
	 * refreshed, with P2 last so the final updateResult sees both swapped.
	 */
	public void showSwapMenu()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(__("Actions"));
		builder.setMessage(__("Choose action"));
		builder.setPositiveButton(__("Swap Points"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
		        SelectedPoint oldp1 = _sp1;
		        _sp1 = _sp2;
		        _sp2 = oldp1;
		        selectP1(_sp1);
		        selectP2(_sp2);
			}
		});
		builder.setNegativeButton(__("Close"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
			}
		});
		builder.show();		
	}
	public void setABControlTitle()
	{		
		EditText et = (EditText)this.findViewById(R.id.editB);
		// Angle input is limited by DegreeInputFilter with 360 as its argument.
		et.setFilters(new InputFilter[]{new DegreeInputFilter(360)});

		Button btn = (Button)this.findViewById(R.id.buttonB);
		btn.setText(titleForAB());
	}
	public void setABControls()
	{
		// Each click moves typeAB one step, relabels the button, recomputes and saves the new mode
		// to the ini.
		Button btn = (Button)this.findViewById(R.id.buttonB);
		btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				switch( typeAB )
				{
					case AZIMUTH_GRID:
						typeAB = AB_TYPE.AZIMUTH_MAG;
						break;
					case AZIMUTH_MAG: 
						typeAB = AB_TYPE.DA;
						break;
					case DA:
						typeAB = AB_TYPE.AZIMUTH_GRID;
						break;
				}

				String stitle = titleForAB();
				Button btn = (Button)findViewById(R.id.buttonB);
				btn.setText(stitle);
				updateResult();
				saveDataToIni();
			}
			
		});
		setABControlTitle();
	}
	public String titleForAB()
	{				
		// Every enum value replaces this initial text, and the chosen English text is passed
		// through __ once at the end.
		String sB = __("B, grid");
		switch( typeAB )
		{
			case AZIMUTH_GRID:
				sB = "Azimuth, grid";
				break;
			case AZIMUTH_MAG: 
				sB = "Azimuth, mag";
				break;
			case DA:
				sB = "delta angle";
				break;
		}		
		sB = __(sB);
		return sB;
	}
	public void setAreaControls()
	{
		// Clicks cycle KEEP_M, KEEP_PERCENT, CUT_M, CUT_PERCENT and back to KEEP_M, then recompute
		// and save.
		Button button = (Button)this.findViewById(R.id.buttonArea);
		button.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				if( typeArea == AREA_TYPE.KEEP_M )
					typeArea = AREA_TYPE.KEEP_PERCENT;
				else if( typeArea == AREA_TYPE.KEEP_PERCENT )
					typeArea = AREA_TYPE.CUT_M;
				else if( typeArea == AREA_TYPE.CUT_M )
					typeArea = AREA_TYPE.CUT_PERCENT;
				else
					typeArea = AREA_TYPE.KEEP_M;

				String stitle = titleForArea();
				Button btn = (Button)findViewById(R.id.buttonArea);
				btn.setText(stitle);
				updateResult();
				saveDataToIni();
			}
			
		});
		button.setText(titleForArea());
	}
	public String titleForArea()
	{
		// Titles come from string resources rather than from the __ texts used by the other
		// toggles.
		int resId = R.string.text_keep_area_m2;
		if( typeArea == AREA_TYPE.KEEP_PERCENT )
			resId = R.string.text_keep_area_percent;
		else if( typeArea == AREA_TYPE.CUT_M )
			resId = R.string.text_cut_area_m2;
		else if( typeArea == AREA_TYPE.CUT_PERCENT )
			resId = R.string.text_cut_area_percent;
		return getString(resId);
	}
	public void setBControlTitle()
	{
		// Shares buttonB and editB with the AB controls, so a layout uses either the B toggle or
		// the AB toggle.
		String stitle = titleForB();
		Button btn = (Button)this.findViewById(R.id.buttonB);
		btn.setText(stitle);
		EditText et = (EditText)this.findViewById(R.id.editB);
		et.setFilters(new InputFilter[]{new DegreeInputFilter(360)});
	}
	public void setBControls()
	{		
		// Toggles GRID and MAG_GRID, then recomputes and saves.
		Button btn = (Button)this.findViewById(R.id.buttonB);
		btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				switch( typeB )
				{
					case GRID: 
						typeB = B_TYPE.MAG_GRID;
						break;
					case MAG_GRID:
						typeB = B_TYPE.GRID;
						break;
				}

				String stitle = titleForB();
				Button btn = (Button)findViewById(R.id.buttonB);
				btn.setText(stitle);
				updateResult();
				saveDataToIni();
			}
			
		});
		setBControlTitle();
	}
	public String titleForB()
	{
		String sB = __("B, grid");
		switch( typeB )
		{
			case GRID: 
				break;
			case MAG_GRID:
				sB = __("B, mag");
				break;
		}
		return sB;
	}
	public void setChangeResultDependsOnEdit(EditText et)
	{
		// Both the editor action and losing focus trigger a recompute and an ini save, so a value
		// is committed even when the user just taps elsewhere.
		et.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// 6 and 5 are the values of EditorInfo.IME_ACTION_DONE and IME_ACTION_NEXT.
				// Returning false lets the keyboard carry on with its default handling, such as
				// moving focus.
				if( actionId == 6 || actionId == 5 ) //done or next
				{
					updateResult();
					saveDataToIni();
				}
				return false;
			}
		});
		et.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if( !hasFocus )
				{
					updateResult();
					saveDataToIni();
				}
			}
		});
	}
	public void setCreateButtonListener()
	{
		// The click starts the full creation path in createResults.
		Button btn = (Button)this.findViewById(R.id.buttonCreate);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				createResults();
			}
		});
		// Recording that a create button exists makes the map screen offer the same create action.
		_isNeedCreateButton = true;
	}
	public void setDControlTitle()
	{
		Button btn = (Button)this.findViewById(R.id.buttonD);
		btn.setText(titleForD());
	}
	public void setDControls()
	{		
		// Toggles typeD between SLANT and HORIZONTAL, then recomputes and saves.
		Button btn = (Button)this.findViewById(R.id.buttonD);
		btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				switch( typeD )
				{
					case SLANT: 
						typeD = D_TYPE.HORIZONTAL;
						break;
					case HORIZONTAL:
						typeD = D_TYPE.SLANT;
						break;
				}

				String stitle = titleForD();
				Button btn = (Button)findViewById(R.id.buttonD);
				btn.setText(stitle);
				updateResult();
				saveDataToIni();
			}
			
		});
		setDControlTitle();
		// editD and editD2, when present, are registered for rangefinder input and restricted to
		// digits, '.' and '#', with a NumberInputFilter on top.
		EditText et = (EditText)this.findViewById(R.id.editD);
		if( et != null )
		{
			addEdxitForRangefinder(et);
			et.setKeyListener( DigitsKeyListener.getInstance("0123456789.#"));
	    	NumberInputFilter filter_total = new NumberInputFilter();
	    	et.setFilters(new InputFilter[]{filter_total});
		}
		et = (EditText)this.findViewById(R.id.editD2);
		if( et != null )
		{
			addEdxitForRangefinder(et);
			et.setKeyListener( DigitsKeyListener.getInstance("0123456789.#"));
	    	NumberInputFilter filter_total = new NumberInputFilter();
	    	et.setFilters(new InputFilter[]{filter_total});
		}
	}
	public String titleForD()
	{
		String sDtitle = __("D, slant");
		switch( typeD )
		{
			case SLANT: 
				break;
			case HORIZONTAL:
				sDtitle = __("D, horizontal");
				break;
		}
		return sDtitle;
	}
	public void setD2ControlTitle()
	{
		Button btn = (Button)this.findViewById(R.id.buttonD2);
		btn.setText(titleForD2());
	}
	public void setD2Controls()
	{		
		// Same toggle as setDControls for typeD2, without any field setup.
		Button btn = (Button)this.findViewById(R.id.buttonD2);
		btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				switch( typeD2 )
				{
					case SLANT: 
						typeD2 = D_TYPE.HORIZONTAL;
						break;
					case HORIZONTAL:
						typeD2 = D_TYPE.SLANT;
						break;
				}

				String stitle = titleForD2();
				Button btn = (Button)findViewById(R.id.buttonD2);
				btn.setText(stitle);
				updateResult();
				saveDataToIni();
			}
			
		});
		setD2ControlTitle();
	}
	public String titleForD2()
	{
		String sDtitle = __("D2, slant");
		switch( typeD2 )
		{
			case SLANT: 
				break;
			case HORIZONTAL:
				sDtitle = __("D2, horizontal");
				break;
		}
		return sDtitle;
	}
	public void setD3ControlTitle()
	{
		Button btn = (Button)this.findViewById(R.id.buttonD3);
		btn.setText(titleForD3());
	}
	public void setD3Controls()
	{		
		// Same toggle for typeD3, without any field setup.
		Button btn = (Button)this.findViewById(R.id.buttonD3);
		btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				switch( typeD3 )
				{
					case SLANT: 
						typeD3 = D_TYPE.HORIZONTAL;
						break;
					case HORIZONTAL:
						typeD3 = D_TYPE.SLANT;
						break;
				}

				String stitle = titleForD3();
				Button btn = (Button)findViewById(R.id.buttonD3);
				btn.setText(stitle);
				updateResult();
				saveDataToIni();
			}
			
		});
		setD3ControlTitle();
	}
	public String titleForD3()
	{
		String sDtitle = __("D3, slant");
		switch( typeD3 )
		{
			case SLANT: 
				break;
			case HORIZONTAL:
				sDtitle = __("D3, horizontal");
				break;
		}
		return sDtitle;
	}
	///////////////////////////////////////////////
	 
	
	public void setDHControlTitle()
	{
		// Uses buttonH, which setHControls also uses; a layout wires only one of the two.
		Button btn = (Button)this.findViewById(R.id.buttonH);
		btn.setText(titleForDH());
	}
	
	public void setDHControls()
	{		
		// The value in editH is read in the old mode, the mode advances one step, and the value is
		// written back in the format of the new mode, then the result is recomputed and saved.
		Button btn = (Button)this.findViewById(R.id.buttonH);
		btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				EditText et = (EditText)findViewById(R.id.editH);
				String s = et.getText().toString().trim();
				ConvertAndFormat cF = ConvertAndFormat.getInstance();
				double h = 0.0;
				if( typeDH == DH_TYPE.ANGLE )
					h = cF.stringToAngle(s);
				if( typeDH == DH_TYPE.SLOPE )
					try
					{
						// In SLOPE mode a trailing '%' is stripped before parsing, so "12.5%"
						// reads as 12.5; unparsable text leaves h at 0.0.
						h = Double.parseDouble(s.replace("%", ""));
					}
					catch(NumberFormatException nfe)
					{
					}
				else
					h = cF.stringToHeight(s);
				
				switch( typeDH )
				{
					case DH:
						typeDH = DH_TYPE.SLOPE;
						break;
					case SLOPE:
						typeDH = DH_TYPE.ANGLE;
						break;
					case ANGLE:
						typeDH = DH_TYPE.H;
						break;
					case H:
						typeDH = DH_TYPE.DH;
						break;
				}
				Button btn = (Button)findViewById(R.id.buttonH);
				btn.setText(titleForDH());
				
				if( typeDH == DH_TYPE.ANGLE )
					cF.angleToString(h);
				// SLOPE is written as a bare three-decimal number (2.5 becomes "2.500"); every
				// other mode is written as a height with units.
				if( typeDH == DH_TYPE.SLOPE )
					s = String.format("%.3f", h);
				else
					s = cF.heightToStringWithUnits(h);
				et.setText(s);
 
				updateResult();
				saveDataToIni();
			}
			
		});
		setDHControlTitle();
	}
	public String titleForDH()
	{
		String sDtitle = __("ΔH");
		switch( typeDH )
		{
			case DH:
				sDtitle = __("ΔH");
				break;
			case SLOPE:
				sDtitle = __("DH, Slope, %");
				break;
			case ANGLE:
				sDtitle = __("DH, Angle");
				break;
			case H:
				sDtitle = __("H, Abs");
				break;
		}
		return sDtitle;
	}
	
	public void setHControlTitle()
	{
		Button btn = (Button)this.findViewById(R.id.buttonH);
		btn.setText(titleForH());
	}
	public void setHControls()
	{		
		// Each click cycles H_ABS, H_P1, H_P2 and back to H_ABS; any other value, including H_AVG,
		// restarts at H_ABS.
		Button btn = (Button)this.findViewById(R.id.buttonH);
		btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				
				switch( typeH )
				{
					case H_ABS: 
						typeH = H_TYPE.H_P1;
						break;
					case H_P1:
						typeH = H_TYPE.H_P2;
						break;
					default:
						typeH = H_TYPE.H_ABS;
						break;
				}

				String stitle = titleForH();
				Button btn = (Button)findViewById(R.id.buttonH);
				btn.setText(stitle);
				updateResult();
				saveDataToIni();
			}
			
		});
		setHControlTitle();
	}

	public String titleForH()
	{
		String sDtitle = __("ΔH");
		switch( typeH )
		{
			case H_ABS: 
				sDtitle = __("H, Abs.");
				break;
			case H_P1:
				sDtitle = __("H, P1");
				break;
			case H_P2:
				sDtitle = __("H, P2");
				break;
			case H_AVG:
				sDtitle = __("H, Avg.");
				break;
		}
		return sDtitle;
	}
	public void setLeftRightControls()
	{		
		// The two radio buttons only set the direction, then recompute and save; they do not
		// update each other's checked state.
		RadioButton rb = (RadioButton)this.findViewById(R.id.radioLeft);
		rb.setOnClickListener(new View.OnClickListener() 
		{
			  @Override
			  public void onClick(View v) 
			  {
				  leftright = LEFT_RIGHT.LEFT_DIRECTION;
				  updateResult();
				  saveDataToIni();
			  }
		});
	
		rb = (RadioButton)this.findViewById(R.id.radioRight);
		rb.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  leftright = LEFT_RIGHT.RIGHT_DIRECTION;
				  updateResult();
				  saveDataToIni();
			  }
		});	
		
	}
	public void setP1P2Table()
	{
		// The info list is optional in the layout. A missing P1 or P2 is passed to the adapter as
		// null, and the list is resized to its rows.
		ListView lvinfo = (ListView)findViewById(R.id.listViewInfo);
		if( lvinfo == null )
			return;
		
		Info2PointListAdapter adapter = new Info2PointListAdapter(this, (_sp1==null)?null:_sp1.getCooordinate(), 
																	(_sp2==null)?null:_sp2.getCooordinate());
		
		lvinfo.setAdapter(adapter);

		setListViewHeightBasedOnChildren(lvinfo);
	}
	
	public void setReportButton()
	{
		// The report is written into the project report folder, and that same file is then opened
		// in an external viewer before this screen closes.
		final CoGoBaseActivity myActivity = this;
		Button button = (Button)this.findViewById(R.id.buttonReport);
		button.setOnClickListener(new View.OnClickListener() 
		{
			  @Override
			  public void onClick(View v) 
			  {
				  myActivity.saveReport(getReportFileName());
				  File fResult = new File(FileFunctions.getCoGoReportTemplateProjectFolder(), getReportFileName());
				  myActivity.openResultFile(fResult);
				  myActivity.finish();
			  }
		});
	}
	public void setSelectPoint3Listener()
	{
		// Same launch as the P1 button, with request code 3 routing to selectP3.
		Button btn = (Button)this.findViewById(R.id.buttonP3);
		btn.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				String sName = "";
				if( _sp3 != null && _sp3.name != null )
					sName = _sp3.name;
				SelectPoint2ListAdapter.setSelectedPointName(sName);
				
				Intent intent = new Intent(CoGoBaseActivity.this, SelectPoint2Activity.class);
				intent.putExtra("Title", CoGoBaseActivity.this.__("Select P3"));
	 			intent.putExtra("SelectMode", "COGO");
	 			String sTargetCS = ConvertAndFormat.getInstance().getCWS().csid.toString();
				intent.putExtra("SelectedCS", sTargetCS);
				if( _sp3 != null && _sp3.name != null )
					intent.putExtra("SelectedPointName", _sp3.name);
				startActivityForResult(intent, 3);
			}
		});
		
	}
	public void setSelectPoint4Listener()
	{
		// Same launch as the P1 button, with request code 4 routing to selectP4.
		Button btn = (Button)this.findViewById(R.id.buttonP4);
		btn.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				String sName = "";
				if( _sp4 != null && _sp4.name != null )
					sName = _sp4.name;
				SelectPoint2ListAdapter.setSelectedPointName(sName);
				
				Intent intent = new Intent(CoGoBaseActivity.this, SelectPoint2Activity.class);
				intent.putExtra("Title", CoGoBaseActivity.this.__("Select P4"));
	 			intent.putExtra("SelectMode", "COGO");
	 			String sTargetCS = ConvertAndFormat.getInstance().getCWS().csid.toString();
				intent.putExtra("SelectedCS", sTargetCS);
				if( _sp4 != null && _sp4.name != null )
					intent.putExtra("SelectedPointName", _sp4.name);
				startActivityForResult(intent, 4);
			}
		});
		
	}
	public void setSelectPointsListener()
	{
		// The click passes the current list to SelectMultiplePointsActivity statically and waits
		// for code 1030. Wiring the button also loads SelectionListActivity.resultArray
		// immediately, so points picked earlier are in use from the start.
		Button btn = (Button)this.findViewById(R.id.buttonPoints);
		btn.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(CoGoBaseActivity.this, SelectMultiplePointsActivity.class);
	 			intent.putExtra("SelectMode", "COGO");
	 			ArrayList points = null;
	 			if( _points != null )
	 			{
	 				points = _points;
	 			}
	 			SelectMultiplePointsActivity.setSelectedPoints(points);
	 			startActivityForResult(intent, 1030);
			}
		});
		selectPoints(SelectionListActivity.resultArray);
		updateResult();
	}

	public boolean createResultPoints()
	{
		// A non-empty string from computeResultCoordinate is an error message, which is shown as a
		// toast; success also requires _spres to be set.
		String error = computeResultCoordinate();
		if( error == null || error.length() <= 0 )
		{
			if( _spres == null )
				return false;

			_resultPoints = new ArrayList();
			// Fresh collections on every call, so repeated creations neither accumulate points nor
			// keep names from a previous pass.
			_newPointNames = new HashMap();
			error = computePoints();
			if( error == null || error.length() <= 0 )
			{
				for(int i=0; i<_resultPoints.size(); i++)
				{
					ListItem item = (ListItem)_resultPoints.get(i);
					SelectedPoint sp = null;
					if( item instanceof SelectedPoint )
						sp = (SelectedPoint)item;
					// Points still without an id get their 1-based position, matching the
					// numbering used for map objects.
					if( sp != null && sp.uniqueId == 0)
						sp.uniqueId = i+1;
				}
				return true;
			}
		}
		if( error != null && error.length() > 0 )
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		return false;
	}
	public void createResults()
	{
		if( createResultPoints() )
		{
			// closeActivity runs before the result screen starts, so any pending multi-point
			// selection is cleared and the rangefinder is detached. The Intent carries the report
			// file name, and the answer comes back under code 1035.
			if( _resultPoints == null )
				return;
	    	closeActivity();
	    	Intent intent = new Intent(this, CoGoResultActivity.class);
	    	if( _resultPoints != null )
	    		CoGoResultActivity.setResults(_resultPoints);
	    	intent.putExtra("ReportFileName", getReportFileName());
	    	startActivityForResult(intent, 1035);
		}
	}
	public Coordinate computeResultCoordinateInItteration(Coordinate c)
	{
		// Default transform for one source point: an unchanged copy. Subclasses override it to
		// move each point, and returning null skips that point in
		// iterateAllSourcePointsToResultPoints.
		return c.clone();
	}
	public String computePoints()
	{
		// Default single-result generation. It requires editPResName in the layout and a non-null
		// _spres. The typed name is made unique, written back to the field, and _spres is added
		// with id 1. It returns null, meaning no error.
		EditText pres = (EditText)findViewById(R.id.editPResName);

		String sName = generateNextPointName(pres.getText().toString().trim(), _spres);
		
		pres.setText(sName);
		
		_spres.name = sName;
		_spres.uniqueId = 1;
		_resultPoints.add(_spres);
		return null;
	}
	public String getNameSuffix()
	{
		// Text of the result-name field, used as a suffix on every generated name; it is empty
		// when the field is absent.
		EditText pres = (EditText)findViewById(R.id.editPResName);
		return pres != null ? pres.getText().toString() : "";
	}
	public void iterateAllSourcePointsToResultPoints()
	{
		ConvertAndFormat cF = ConvertAndFormat.getInstance();
		String sSuffix = getNameSuffix();
		for( Object o : _points )
		{
			Coordinate c = null;
			String sName = "";
			String sCode = "";
			if( o instanceof Coordinate )
				c = (Coordinate)o;
			else if( o instanceof CoordinateListItem )
				c = ((CoordinateListItem)o).getCoordinateClone();
			else if( o instanceof SurveyPoint )
			{
				SurveyPoint p = (SurveyPoint)o;
				c = p.getCoordinateClone();
				sName = p.name;
				sCode = p.code;
			}
			else if( o instanceof DesignPoint )
			{
				DesignPoint p = (DesignPoint)o;
				c = p.getCoordinateClone();
				sName = p.name;
				sCode = p.code;
			}
			else if( o instanceof TSPoint )
			{
				TSPoint p = (TSPoint)o;
				c = p.getCoordinateClone();
				sName = p.name;
				sCode = p.code;
			}
			else if( o instanceof SelectedPoint )
			{
				SelectedPoint p = (SelectedPoint)o;
				c = p.getCoordinateClone();
				sName = p.name;
				sCode = p.code;
			}
			if( c == null )
				continue;
			Coordinate cws = c.clone();
			if( !cF.toCWSGrid(cws) )
				continue;
			Coordinate result = computeResultCoordinateInItteration(cws);
			if( result == null )
				continue;
			SelectedPoint sp = new SelectedPoint();
			// The name is the source name plus the suffix, made unique. For source "A" and suffix
			// "_1" the first candidate is "A_1".
			sp.name = generateNextPointName(sName + sSuffix, sp);
			sp.code = sCode;
			sp.setCooordinate(result);
			_resultPoints.add(sp);
		}
	}
	public String generateNextPointName(String sNameOld, Object pointSource)
	{
		// Steps the candidate through NameGenerator.generateNextName until no design point in
		// JobDB and no name from this pass uses it. After 1000 steps the current candidate is
		// returned as it is. The returned name is always registered for pointSource.
		if( _newPointNames == null )
			_newPointNames = new HashMap();
		String sName = sNameOld;
		
		JobDB jobDB = JobDB.getInstance();
		int count = 0;
		
		while( true )
		{
			if( count >= 1000 ) 
				break;
			DesignPoint dp = jobDB.findDesignPoint(sName);
			Object o = _newPointNames.get(sName);
			if( dp == null && o == null )
				break;
			
			sName = NameGenerator.generateNextName(sName);
			count++;
		}
		
		_newPointNames.put(sName, pointSource);
		
		return sName;
	}
	public void storeResult() 
	{
		// Each SelectedPoint result is renamed to a name that is free for adding and stored as a
		// design point. After each successful store, a CoGoData record links the point to the ini
		// group and the command string. Contour results go to the job's isolines.
		String store_message = null;
		JobDB jobDB = JobDB.getInstance();
		DesignPoint point = null;
		int count_points = 0;
		String name = "";
		if( _resultPoints != null )
		{
			for( Object o : _resultPoints )
			{
				if( o instanceof SelectedPoint )
				{
					SelectedPoint sp = (SelectedPoint)o;
					sp.name = jobDB.generateNextDesignPointNameForAdd(sp.name);
					point = new DesignPoint();
					point.name = sp.name;
					Coordinate c = sp.getCooordinate().clone();

					ConvertAndFormat.getInstance().toWGS84(c);
					point.setCoordinates(sp.getCoordinate());
					
					boolean bPointGood = jobDB.storeDesignPoint(point);
					
					if( bPointGood )
					{
						String sCmd = getCoGoTaskParamString();//command 
						// This record is written only after the design point was stored, and
						// getCoGoTaskParamString is asked again for each point.
						CoGoData cogoData = new CoGoData(getIniGroup(), point, sCmd);
						jobDB.storeCoGo(cogoData);
						count_points++;
						name = sp.name;
					}
				}
				else if( o instanceof Contour )
				{
					// addContours takes an Enumeration, so a one-element Enumeration is built
					// around the _c field. It yields the contour once and then reports no more
					// elements.
					_c = (Contour)o;

					jobDB.getIIsolines().addContours(new Enumeration<Contour>(){
				
				         @Override
				         public boolean hasMoreElements() { return (_c != null);}
				         @Override
				         public Contour nextElement() {
				        	 Contour c = _c;
				        	 _c = null;
				        	 return c;
				         }
				         
				       });
					
				}			
								
			}
			
			// Only when at least one point was stored is a success message shown and the activity
			// finished; with none stored, an error toast is shown and the screen stays open.
			if( count_points > 1 )
				store_message = String.format(__("%d points were successfully created"), count_points);
			else if( count_points == 1 )
			{
				store_message = String.format(__("Point %s successfully created"), name);
			}
			else if( count_points == 0 )
			{
				Toast.makeText(this, String.format(__("Can't create point ")), Toast.LENGTH_LONG).show();
			}
			if( store_message != null )
			{
				Toast.makeText(this, store_message, Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
	/**
	 * Holds the single contour handed to the Enumeration in storeResult; nextElement returns it
	 * and sets the field back to null.
	 */
	public Contour _c;
	public void updateResult()
	{
		// A non-empty error string disables the create button when one exists. The result label is
		// refreshed in either case.
		String err = computeResultCoordinate();
		boolean isGoodResult = false;
		if( err == null || err.length() == 0 )
			isGoodResult = true;
		Button btn = (Button)findViewById(R.id.buttonCreate);
		if( btn != null )
			btn.setEnabled(isGoodResult);
		
		setResultCoord();
	}
	public File iniFileName()
	{
		// One CoGo.ini in the settings folder is shared by all screens, kept apart by getIniGroup.
		return new File(FileFunctions.getSettingsFolder(), "CoGo.ini");
	}

	public boolean copyTextFile(File src, File dest, Map data_map)
	{
		_destFile = dest;
		final String sHTM = "htm";
		// The checks look at how the extension starts, so both "htm" and "html" count as HTML and
		// "json" counts as JSON.
		_isHTML = (getFileExtension(dest).indexOf(sHTM) == 0);
		final String sJSON = "json";
		_isJSON = (getFileExtension(dest).indexOf(sJSON) == 0);
		boolean ret = true;
		
		if( src == null || dest == null )
			return false;
		
		if( src.exists() == false )
			return false;
		
		if( dest.exists() )
		{
			if( !FileFunctions.deleteFile(dest) )
				return false;
		}
		
		BufferedReader br = null;
		BufferedWriter bw = null;
		
		// A line containing one of these markers starts a block. The following lines up to
		// %END_OF_TABLE% are read as the row template and rendered once per point or side, and
		// neither the marker line nor the template is copied.
		final String sTableBegin = "%SOURCE_POINT_TABLE%";
		final String sTableResultBegin = "%RESULT_POINT_TABLE%";
		final String sTableSideBegin = "%SIDE_POINT_TABLE%";
		final String sTableSourceSideBegin = "%SOURCE_POINT_SIDE_TABLE%";
		
		final String utf8Charset = "UTF8";
		try
		{
			br = new BufferedReader(new InputStreamReader(FileFunctions.newFileInputStream(src), utf8Charset));
			bw = new BufferedWriter(new OutputStreamWriter(FileFunctions.newFileOutputStream(dest), utf8Charset));
			
			while( true )
			{
				String s = br.readLine();
				if( s == null )
					break;
				// Lines of two characters or fewer are written as they are, without placeholder
				// replacement or table detection.
				if( s.length() > 2 )
				{
					if( s.indexOf(sTableBegin) != -1 ) //Table begin
					{
						String table_format = readTableFormat(br);
						pointTable(_points, table_format, bw);
						s = null;
					}
					else if( s.indexOf(sTableResultBegin) != -1 ) //Table result begin
					{
						String table_format = readTableFormat(br);
						pointTable(_resultPoints, table_format, bw);
						s = null;
					}
					else if( s.indexOf(sTableSideBegin) != -1 ) //Side table begin
					{
						String table_format = readTableFormat(br);
						sideTable(_points, table_format, bw);
						s = null;
					}
					else if( s.indexOf(sTableSourceSideBegin) != -1 ) //Source point side table begin
					{
						String table_format = readTableFormat(br);
						pointSideTable(_points, table_format, bw);
						s = null;
					}
					else
						s = processLine(s, data_map);
				}
				// Each written line ends with exactly one newline.
				if( s!= null )
				{
					bw.write(s);
					if( !s.endsWith("\n") )
						bw.write("\n");
				}
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			ret = false;
		}
		
		if( br != null )
			try
			{
				br.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		if( bw != null )
			try
			{
				bw.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		
		return ret;
	}
	public String getFileExtension(File f)
	{
		// Returns the text after the last dot. Without a dot, lastIndexOf gives -1 and the whole
		// name is returned, so "report" yields "report" and "a.tar.gz" yields "gz".
		String ext = "";
		String name = f.getName();
    	try
    	{
	    	int pos = name.lastIndexOf(".");
	    	ext = name.substring(pos+1); 
    	}
    	catch(Exception e)
    	{
    	}
		return ext;
	}
	public void openResultFile(File f)
	{
		try
		{
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
			Intent i = new Intent(Intent.ACTION_VIEW);
			// The MIME type is picked from the lower-cased extension, and anything unlisted,
			// including ".htm", opens as text/plain. When no app can handle it, a toast names the
			// report subfolder.
			String sExt = "." + getFileExtension(f);
			sExt = sExt.toLowerCase();
			Uri u = Uri.fromFile( f );
			if( sExt.equals(".pdf") )
				i.setDataAndType(u, "application/pdf");
			else if( sExt.equals(".xls") || sExt.equals(".xlsx") )
				i.setDataAndType(u, "application/excel");
			else if( sExt.equals(".doc") || sExt.equals(".docx") )
				i.setDataAndType(u, "application/vnd.msword");
			else if( sExt.equals(".rft") )
				i.setDataAndType(u, "application/rtf");
			else if( sExt.equals(".html") )
				i.setDataAndType(u, "text/html");
			else if( sExt.equals(".xml") )
				i.setDataAndType(u, "text/xml");
			else if( sExt.equals(".ppt") )
				i.setDataAndType(u, "application/vnd.ms-powerpoint");
			else
				i.setDataAndType(u, "text/plain");
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(i);
		}
		catch(ActivityNotFoundException e)
		{
			String s = e.getLocalizedMessage() + "\n" + __("Please manually open result file in the job/cogoreport subfolder.");
			Toast.makeText(this, s, Toast.LENGTH_LONG).show();
		}
 
	}
	public String readTableFormat(BufferedReader br) throws IOException
	{
		// Collects lines until the end marker or end of file, joined by newlines, with the final
		// newline removed. The lines "<tr>" and "%POINT_NAME%" become "<tr>\n%POINT_NAME%".
		StringBuilder sb = new StringBuilder();
		final String sEnd = "%END_OF_TABLE%";
		while( true )
		{
			String s = br.readLine();
			if( s == null )
				break;
			if( s.indexOf(sEnd) != -1 ) //Table end
				break;
			
			sb.append(s);
			if( !s.endsWith("\n") )
				sb.append("\n");
		}
		String ret = sb.toString();
		
		if( ret.endsWith("\n") )
			ret = ret.substring(0, ret.length()-1);

		return ret;
	}
	public void sideTable(ArrayList points, String table_format, BufferedWriter bw) throws IOException
	{
		if( points == null )
			return;
		
		final String sSeparator = "\n";

		String[] format_array = splitFormat(table_format);

		// Each point is paired with the next one, and the last with the first, so three points
		// give sides 0-1, 1-2 and 2-0. Pairs where either object is not a SelectedPoint are
		// skipped entirely.
		for(int i=0; i<points.size(); i++)
		{
			Object p1 = points.get(i);
			Object p2 = null;
			if( i+1 < points.size() )
				p2 = points.get(i+1);
			else
				p2 = points.get(0);
			SelectedPoint sp1 = null;
			SelectedPoint sp2 = null;
			if( p1 instanceof SelectedPoint && p2 instanceof SelectedPoint )
			{
				sp1 = (SelectedPoint)p1;
				sp2 = (SelectedPoint)p2;
				// The flag is set before rendering so that a NOT_LAST_COMMA token leaves the comma
				// off the final row.
				_isLastObject = (i == points.size()-1);
				String s = stringForSide(format_array, sp1, sp2);
				bw.append(s);
				if( !s.endsWith(sSeparator) )
					bw.append(sSeparator);
			}
		}
	}
	public void pointTable(ArrayList points, String table_format, BufferedWriter bw) throws IOException
	{
		if( points == null )
			return;
		
		final String sSeparator = "\n";

		String[] format_array = splitFormat(table_format);

		// Only SelectedPoint entries are rendered; every row ends with a newline.
		for(int i=0; i<points.size(); i++)
		{
			Object o = points.get(i);
			if( o instanceof SelectedPoint )
			{
				SelectedPoint sp = (SelectedPoint)o;
				_isLastObject = (i == points.size()-1);
				String s = stringForPoint(format_array, sp);
				bw.append(s);
				if( !s.endsWith(sSeparator) )
					bw.append(sSeparator);
			}
		}
	}
	/**
	 * Running counters for NUMBER/POINT_NUMBER and SIDE_NUMBER tokens. They are not reset between
	 * tables or reports, except number in pointSideTable's closing row, so numbering continues
	 * across tables in one activity.
	 */
	public int number = 0;
	public int side_number = 0;
	/**
	 * Marks the row currently rendered as the last of its table, for NOT_LAST_COMMA.
	 */
	public boolean _isLastObject = false;
	
	public String stringForPoint(String[] format_array, SelectedPoint sp)
	{
		// Pieces starting with '%' have every '%' removed and are resolved as fields; literal
		// pieces are copied unchanged, and empty pieces are dropped.
		StringBuilder sb = new StringBuilder();
		for( String sItem : format_array )
		{
			if( sItem.length() > 0 )
			{
				if( sItem.charAt(0) == '%' )
				{
					sItem = sItem.replace("%", "");
					sItem = processTableItem(sItem, sp);
				}
				sb.append(sItem);
			}
		}
		return sb.toString();
	}
	public String stringForSide(String[] format_array, SelectedPoint sp1, SelectedPoint sp2)
	{
		// Same rendering as stringForPoint, but fields are resolved against a pair of points.
		StringBuilder sb = new StringBuilder();
		for( String sItem : format_array )
		{
			if( sItem.length() > 0 )
			{
				if( sItem.charAt(0) == '%' )
				{
					sItem = sItem.replace("%", "");
					sItem = processTableItem(sItem, sp1, sp2);
				}
				sb.append(sItem);
			}
		}
		return sb.toString();
	}
	
	public void pointSideTable(ArrayList points, String table_format, BufferedWriter bw) throws IOException
	{
		if( points == null )
			return;
		
		String[] format_array = splitFormat(table_format);

		// Renders one row per point, paired with the next one and the last with the first, then a
		// closing row that repeats the first point. That row has no second point and number reset
		// to 0, so three points are numbered 1, 2, 3 and then 1 again.
		for(int i=0; i<points.size(); i++)
		{
			Object p1 = points.get(i);
			Object p2 = null;
			if( i+1 < points.size() )
				p2 = points.get(i+1);
			else
				p2 = points.get(0);
			_isLastObject = (i == points.size()-1);
			if( i == points.size()+1 )
				p2 = null;
			
			processTableLine(p1, p2, format_array, bw);
		}
		// repeat the first point to close the polygon
		if( points.size() > 0 )
		{
			// _isLastObject is still true from the final loop row, so the closing row also omits a
			// NOT_LAST_COMMA comma.
			number = 0;
			processTableLine(points.get(0), null, format_array, bw);
		}
	}
	
	public void processTableLine(Object p1, Object p2, String[] format_array, BufferedWriter bw) throws IOException
	{
		final String sSeparator = "\n";
		// Objects that are not SelectedPoint become null, so point fields in that row resolve to
		// empty text.
		SelectedPoint sp1 = p1 instanceof SelectedPoint ? (SelectedPoint)p1 : null;
		SelectedPoint sp2 = p2 instanceof SelectedPoint ? (SelectedPoint)p2 : null;
		String s = stringForPointSide(format_array, sp1, sp2);
		bw.append(s);
		if( !s.endsWith(sSeparator) )
			bw.append(sSeparator);
	}
	
	public String stringForPointSide(String[] format_array, SelectedPoint sp1, SelectedPoint sp2)
	{
		StringBuilder sb = new StringBuilder();
		for( String sItem : format_array )
		{
			if( sItem.length() > 0 )
			{
				if( sItem.charAt(0) == '%' )
				{
					sItem = sItem.replace("%", "");
					sItem = processTableItem(sItem, sp1);
					// Point fields are resolved first. Text that was not a point field is returned
					// unchanged and then tried as a side field. When sp1 is null the first pass
					// returns an empty string, so every field in the row renders empty.
					sItem = processTableItem(sItem, sp1, sp2);
				}
				sb.append(sItem);
			}
		}
		return sb.toString();
	}

	public String[] splitFormat(String table_format)
	{
		// Splits the template into literal pieces and field pieces. Field pieces keep their
		// leading '%' but lose the closing one: "a %X% b" becomes "a ", "%X" and " b". A '%' with
		// no closing '%' after it stays in the literal text.
		ArrayList<String> ls = new ArrayList<String>();
		
		if( table_format != null )
		{
			int index_start = 0;
			int index_end = 0;
			while( true )
			{
				index_start = table_format.indexOf('%', index_end);
				if( index_start == -1 )
				{
					if( table_format.length() > 0 )
						ls.add(table_format);
					table_format = "";
					break;
				}
				index_end = table_format.indexOf('%', index_start+1);
				int index_quote = table_format.indexOf('\"', index_start);
				// A quote between a '%' and the next '%' marks that '%' as literal text, and the
				// search resumes after the quote. With <td width="50%">%POINT_NAME%</td> the
				// pieces are <td width="50%">, %POINT_NAME and </td>.
				if( index_quote != -1 && index_quote < index_end ) //skip quotes
				{
					index_end = index_quote+1;//skip quote
					continue;
				}
				if( index_end > 0 )
				{
					//split
					String s1 = table_format.substring(0, index_start);
					String s2 = table_format.substring(index_start, index_end);
					// The rest of the template is cut off and the indexes restart at 0, so each
					// following search runs on the shortened string.
					table_format = table_format.substring(index_end+1);//+1 to skip closing %
					if( s1.length() > 0 )
						ls.add(s1);
					if( s2.length() > 0 )
						ls.add(s2);
					
					index_start = 0;
					index_end = 0;
				}
				else
				{
					if( table_format.length() > 0 )
						ls.add(table_format);
					table_format = "";
				}
			}
		}
		
		return ls.toArray(new String[0]);
	}
	public String processTableItem(String item, SelectedPoint sp1, SelectedPoint sp2)
	{
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		int field_length = 0;
		String field_name = extractFieldName(item);
		field_length = extractFieldLength(item);
		String field_align = extractFieldAlignment(item);
		String ret = null;
		if( field_name.equals("SIDE_NUMBER") )
		{
			// Each SIDE_NUMBER occurrence advances the shared counter, so two such fields in one
			// row get two different numbers.
			side_number++;
			ret = ""+side_number;
		}
		else if( field_name.equals("SIDE_NAME") )
		{
			ret = sp1.name + " - " + sp2.name;
		}
		else if( field_name.equals("SIDE_HORZ_LENGTH") )
		{
			if( sp1 == null || sp2 == null )
				return "";
			Coordinate c1 = sp1.getCooordinate().clone(); 
			Coordinate c2 = sp2.getCooordinate().clone();
			cf.toCWSGrid( c1 );
			cf.toCWSGrid( c2 );
			double dn = c1.n() - c2.n();
			double de = c1.e() - c2.e();
			// Horizontal length in the CWS grid: points at (N=0, E=0) and (N=3, E=4) give 5.
			double ds = Math.sqrt(dn*dn + de*de);
			ret = cf.heightToString(ds);
			ret = html(ret);
		}
		else if( field_name.equals("SIDE_DIR_ANGLE") )
		{
			if( sp1 == null || sp2 == null )
				return "";
			Coordinate c1 = sp1.getCooordinate().clone(); 
			Coordinate c2 = sp2.getCoordinate().clone();
			cf.toCWSGrid( c1 );
			cf.toCWSGrid( c2 );
			// InverseTaskBearing returns radians here, which are converted to degrees for
			// formatting.
			double angle = CoGoMath.InverseTaskBearing(c1, c2);
			ret = cf.angleToString(DEG2RAD.Rad2Deg(angle));
			ret = html(ret);
		}
		else if( field_name.equals("SIDE_DN") || field_name.equals("SIDE_DE") || field_name.equals("SIDE_DH") )
		{
			if( sp1 == null || sp2 == null )
				return "";
			Coordinate c1 = sp1.getCooordinate().clone(); 
			Coordinate c2 = sp2.getCoordinate().clone();
			cf.toCWSGrid( c1 );
			cf.toCWSGrid( c2 );
			double delta = Double.NaN;
			// All three deltas are absolute values, so the direction of travel along the side is
			// lost.
			if( field_name.equals("SIDE_DN") )
				delta = Math.abs(c1.n()-c2.n());
			else if( field_name.equals("SIDE_DE") )
				delta = Math.abs(c1.e()-c2.e());
			else if( field_name.equals("SIDE_DH") )
				delta = Math.abs(c1.h()-c2.h());
			ret = cf.heightToString(delta);
			ret = html(ret);
		}
		else if( field_name.equals("NOT_LAST_COMMA") )//it's comma after side list
		{
			if( !_isLastObject )
				ret = ",";
			else
				ret = "";
		}
		
		if( ret != null )
			ret = field(ret, field_length, field_align);
		else
			ret = item;
		return ret;
	}
	public String processTableItem(String item, SelectedPoint sp)
	{
		// A null point renders every field as an empty string. Unknown names give null and the
		// item is returned unchanged, which lets stringForPointSide try it as a side field.
		if( sp == null )
			return "";
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		int field_length = 0;
		String field_name = extractFieldName(item);
		field_length = extractFieldLength(item);
		String field_align = extractFieldAlignment(item);
		String ret = "";
		if( field_name.equals("NUMBER") )
		{
			// NUMBER and POINT_NUMBER share one counter, so using both in a row numbers them 1 and
			// 2.
			number++;
			ret = ""+number;
		}
		else if( field_name.equals("POINT_NUMBER") )
		{
			number++;
			ret = ""+number;
		}
		else if( field_name.equals("POINT_NAME") )
		{
			ret = sp.name;
		}
		else if( field_name.equals("POINT_COMMENT") )
		{
			ret = sp.description;
		}
		else if( field_name.equals("POINT_CODE") )
		{
			ret = sp.code;
		}
		else if( field_name.equals("POINT_N") || field_name.equals("POINT_E") || field_name.equals("POINT_H") )
		{
			Coordinate c1 = sp.getCooordinate().clone(); 
			// N/E/H use toCWS, not toCWSGrid, and take the first, second and third formatted
			// parts.
			cf.toCWS( c1 );
			String[] arr = cf.coordinateToStrings(c1);
			if( field_name.equals("POINT_N") )
				ret = arr[0];
			else if( field_name.equals("POINT_E") )
				ret = arr[1];
			else//H
				ret = arr[2];
			ret = html(ret);
		}
		else if( field_name.equals("POINT_LATITUDE") || field_name.equals("POINT_LONGITUDE") || field_name.equals("POINT_ALTITUDE") )
		{
			Coordinate c1 = sp.getCooordinate().clone(); 
			cf.toWGS84( c1 );
			String[] arr = cf.coordinateToStrings(c1);
			if( arr != null && arr.length == 3 )
			{
				if( field_name.equals("POINT_LATITUDE") )
					ret = arr[0];
				else if( field_name.equals("POINT_LONGITUDE") )
					ret = arr[1];
				else//H
					ret = arr[2];
			}
		}
		else if( field_name.equals("POINT_X") || field_name.equals("POINT_Y") || field_name.equals("POINT_Z") )
		{
			Coordinate c1 = sp.getCooordinate().clone(); 
			cf.toWGS84( c1 );
			// Latitude and longitude are converted to radians before BLH_To_XYZ. Each X, Y or Z is
			// written with three decimals, or as "NaN".
			double[] xyz = BLH2XYZ.BLH_To_XYZ(DEG2RAD.Deg2Rad(c1.lat()), DEG2RAD.Deg2Rad(c1.lon()), c1.alt());
			if( xyz != null && xyz.length == 3 )
			{
				double dvalue = Double.NaN;
				if( field_name.equals("POINT_X") )
					dvalue = xyz[0];
				else if( field_name.equals("POINT_Y") )
					dvalue = xyz[1];
				else
					dvalue = xyz[2];

				ret = Double.isNaN(dvalue) ? "NaN" : String.format("%.3f", dvalue);
			}
		}
		else if( field_name.equals("POINT_DN") || field_name.equals("POINT_DE") || field_name.equals("POINT_DH") )
		{
			if( sp.getCooordinate() == null )
				ret = "---";
			else
			{
				Coordinate c1 = sp.getCooordinate().clone(); 
				cf.toCWS( c1 );
				double delta = Double.NaN;
				if( field_name.equals("POINT_DN") )
					delta = c1.n();
				else if( field_name.equals("POINT_DE") )
					delta = c1.e();
				else//POINT_DH
					delta = c1.h();
				// The delta is measured against the result point, as the absolute difference of
				// one axis in CWS, for example N 105.2 against a result N 100.0 gives 5.2 with
				// units; without a result, "---" is written.
				if( _spres == null || _spres.getCooordinate() == null )
					ret = "---";
				else
				{
					Coordinate c2 = _spres.getCooordinate().clone(); 
					cf.toCWS( c2 );
					double delta2 = Double.NaN;
					if( field_name.equals("POINT_DN") )
						delta2 = c2.n();
					else if( field_name.equals("POINT_DE") )
						delta2 = c2.e();
					else//POINT_DH
						delta2 = c2.h();
					delta = Math.abs(delta-delta2);
					
					ret = cf.distanceToStringWithUnits(delta);
					ret = html(ret);
				}
			}
		}
		else if( field_name.equals("NOT_LAST_COMMA") )
		{
			// On the last row this leaves the empty string from the initial value, which is still
			// padded by field.
			if( !_isLastObject )
				ret = ",";
		}
		else
			ret = null;
		
		if( ret != null )
			ret = field(ret, field_length, field_align);
		else
			ret = item;
		return ret;
	}
	public double extractDoubleFromXml(String xml, String key)
	{
		// Missing or unparsable values give 0.0, since an empty string also makes parseDouble
		// throw.
		String value = extractFromXml(xml, key);
		try
		{
			return Double.parseDouble(value);
		}
		catch(NumberFormatException nfe)
		{
			return 0.0;
		}
	}
	public String extractFromXml(String xml, String key)
	{
		// Takes the first occurrence of key anywhere in the text, including inside other names,
		// and returns the next double-quoted value after it. For <a len="12.5"/> and key "len" it
		// returns "12.5"; anything missing gives an empty string.
		int index_key = xml.indexOf(key);
		if( index_key == -1 )
			return "";
		int index_start = xml.indexOf("\"", index_key + key.length());
		if( index_start == -1 )
			return "";
		index_start++;
		int index_end = xml.indexOf("\"", index_start);
		if( index_end == -1 )
			return "";
		return xml.substring(index_start, index_end);
	}
	public int extractFieldLength(String item)
	{
		// Reads the number between the first and second colon: "POINT_NAME:10:L" gives 10. No
		// colon or a non-numeric value gives 0, which means no padding.
		int ret = 0;
		
		int index_start = item.indexOf(":");
		if( index_start != -1 )
		{
			item = item.substring(index_start+1).trim();
			index_start = item.indexOf(":");
			if( index_start != -1 )
				item = item.substring(0, index_start);
			try
			{
				ret = Integer.parseInt(item);
			}
			catch(NumberFormatException nfe)
			{}
		}
		return ret;
	}
	public String extractFieldName(String item)
	{
		// Text before the first colon, or the whole item: "POINT_NAME:10:L" gives "POINT_NAME".
		int index_start = item.indexOf(":");
		if( index_start != -1 )
			item = item.substring(0, index_start);
		return item;
	}
	public String extractFieldAlignment(String item)
	{
		// Text after the second colon, trimmed: "POINT_NAME:10:L" gives "L", and "POINT_NAME:10"
		// gives "", which field treats as centred.
		String ret = "";
		int index_start = item.indexOf(":");
		if( index_start != -1 )
		{
			item = item.substring(index_start+1).trim();
			index_start = item.indexOf(":");
			if( index_start != -1 )
				ret = item.substring(index_start+1).trim();
		}
		return ret;
	}
	public String field(String s, int field_length, String field_align)
	{
		// Escaping happens before measuring, so an escaped quote counts as its full replacement
		// length. With length 6, "abc" becomes "abc   " for L, "   abc" for R, and " abc  " for
		// centre, where (6-3)/2 = 1 space goes on the left. Longer text is cut, so "abcdefgh" with
		// length 5 becomes "abcde". A length of 0 leaves the text as it is.
		s = html(s);
		String ret = s;
		if( field_length > 0 )
		{
			if( s.length() > field_length )
				ret = s.substring(0, field_length);
			else
			{
				StringBuilder sb = new StringBuilder();

				if( field_align.equals("L"))  // Left
				{
					sb.append(s);
					while( sb.length() < field_length )
						sb.append(" ");
				}
				else if( field_align.equals("R") )  // Right
				{
					for(int i=0; i<field_length-s.length(); i++)
						sb.append(" ");
					sb.append(s);					
				}
				else  // Center
				{
					for(int i=0; i<(field_length-s.length())/2; i++)
						sb.append(" ");
					sb.append(s);
					while( sb.length() < field_length )
						sb.append(" ");
				}
				
				ret = sb.toString();
			}
		}
		return ret;
	}
	/**
	 * Escapes double quotes for the output format: &quot; for HTML, backslash-quote for JSON.
	 * Other formats are left as is.
	 */
	public String html(String s)
	{
		// Both flags come from the last copyTextFile call, so output rendered outside a report
		// uses the settings of the previous one.
		final String sReplaceQuote = "&quot;";
		if( _isHTML )
		{
			s = s.replace("\"", sReplaceQuote);
		}
		final String sReplaceQuote2 = "\\\"";
		if( _isJSON )
		{
			s = s.replace("\"", sReplaceQuote2);
		}

		return s;
	}
	public String processLine(String s, Map data_map)
	{
		// Replacement repeats until no key occurs in the line, so a value that contains another
		// key is expanded in turn. A value must never contain its own key, directly or through a
		// chain, or the loop never ends.
		boolean is_replace_success = true;

		while( is_replace_success )
		{
			is_replace_success = false;
			// The map is raw; keys and values must be Strings for this cast to hold.
			for(Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>)data_map.entrySet() )
			{
				String key = entry.getKey();
				String value = entry.getValue();
				if( s.indexOf(key) != -1 )
				{
					s = replace(s, key, value);
					is_replace_success = true;
				}
			}
		}

		return s;
	}
	public String getReportFileName()
	{
		// One template per screen, named after the ini group: group "X" uses "CoGoReport_X.html".
		return "CoGoReport_" + getIniGroup() + ".html";
	}
	public boolean saveReport(String sfile_name)
	{
		// The template is copied from the asset cogoreports/<name> into the template folder,
		// replacing any older copy. It is then rendered into the project report folder with
		// getReportData. The result is false if the template is missing or writing fails.
		File sourceFile = FileFunctions.getCoGoReportTemplateFolder();
		File f = new File(sourceFile, sfile_name);
		if( f.exists() )
			FileFunctions.deleteFile(f);
		String sfile_asset = "cogoreports/" + f.getName();
		FileFunctions.copyFileFromAssets(this, sfile_asset, f);
		File f2 = new File(FileFunctions.getCoGoReportTemplateProjectFolder(), sfile_name);
		return copyTextFile(f, f2, getReportData());
	}
	
	public String replace(String s, String what_replace, String with_replace)
	{
		// A null line becomes an empty string, and a null replacement removes the matched text.
		if( s == null )
			return "";
		if( what_replace != null )
		{
			if( with_replace == null )
				with_replace = "";
			s = s.replace(what_replace, with_replace);
		}
		return s;
	}
	public Map getReportData()
	{
		// Values are keyed by their full %NAME% placeholder for processLine. P1, P2 and PRES
		// entries are added only when that point has a coordinate, so otherwise their placeholders
		// stay literal in the output.
		Map ret = new HashMap();
		ConvertAndFormat cf = ConvertAndFormat.getInstance();

		// Local date and time when the report data is built, in year-month-day order.
		String stime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		ret.put("%CURRENT_DATE_TIME%", stime);

		String s = getCoordinateSystemName();
		ret.put("%COORDINATE_SYSTEM_NAME%", s);
		
		s = getUnits();
		ret.put("%UNITS%", s);
		String[] names = cf.getCWSShortCoordinateNames();
		ret.put("%NORTH_NAME%", names[0]);
		ret.put("%EAST_NAME%", names[1]);
		ret.put("%H_NAME%", names[2]);
		
		if( _sp1 != null && _sp1.getCooordinate() != null )
		{
			s = _sp1.dataSource != null ? SelectPointDataSource.typeToString(_sp1.dataSource.type) : "";
			ret.put("%P1_TYPE%", s);
			ret.put("%P1_NAME%", _sp1.name);
			Coordinate c1 = _sp1.getCooordinate().clone(); 
			cf.toCWS( c1 );
			names = cf.coordinateToStrings(c1);
			
			ret.put("%P1_N%", names[0]);
			ret.put("%P1_E%", names[1]);
			ret.put("%P1_H%", names[2]);
		}
		
		if( _sp2 != null && _sp2.getCooordinate() != null )
		{
			s = _sp2.dataSource != null ? SelectPointDataSource.typeToString(_sp2.dataSource.type) : "";
			ret.put("%P2_TYPE%", s);
			ret.put("%P2_NAME%", _sp2.name);
			Coordinate c1 = _sp2.getCooordinate().clone(); 
			cf.toCWS( c1 );
			names = cf.coordinateToStrings(c1);
			
			ret.put("%P2_N%", names[0]);
			ret.put("%P2_E%", names[1]);
			ret.put("%P2_H%", names[2]);
		}
		
		if( _spres != null && _spres.getCooordinate() != null )
		{
			s = _spres.dataSource != null ? SelectPointDataSource.typeToString(_spres.dataSource.type) : "";
			ret.put("%PRES_TYPE%", s);
			ret.put("%PRES_NAME%", _spres.name);
			Coordinate c1 = _spres.getCooordinate().clone(); 
			cf.toCWS( c1 );
			names = cf.coordinateToStrings(c1);
			
			ret.put("%PRES_N%", names[0]);
			ret.put("%PRES_E%", names[1]);
			ret.put("%PRES_H%", names[2]);
		}
		
		s = titleForB();
		ret.put("%B_TYPE%", s);
		
		s = titleForD();
		ret.put("%D_TYPE%", s);
		
		s = titleForDH();
		ret.put("%DH_TYPE%", s);
		
		s = leftright == LEFT_RIGHT.RIGHT_DIRECTION ? "RIGHT" : "LEFT";
		s = __(s);
		ret.put("%LEFTRIGHT%", s);
		
		s = cf.heightToStringWithUnits(_Hmin);
		ret.put("%HMIN%", s);
		
		s = cf.heightToStringWithUnits(_Hmax);
		ret.put("%HMAX%", s);
		
		s = cf.heightToStringWithUnits(_Hdh);
		ret.put("%DH%", s);
		
		return ret;
	}
	public String getCoordinateSystemName()
	{
		return ConvertAndFormat.getInstance().getCWS().name;
	}
	public String getUnits()
	{
		return ConvertAndFormat.getInstance().getMeasureUnit().name;
	}
	
	public IniFile getIniFile()
	{
		// Returns an empty IniFile when CoGo.ini does not exist yet, so callers read only
		// defaults.
		File f = iniFileName();
		IniFile ini = new IniFile();
		
		if( f.exists() )
			ini.readIniFile(f);
		return ini;
	}
	
	public double getMagneticDeclinationDeg(Coordinate cws)
	{
		// cws is converted to WGS84 in place, so callers that still need grid values pass a clone.
		// GeomagneticField returns the declination for the current time in degrees, positive when
		// magnetic north lies east of true north. It returns NaN when conversion fails.
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		double dDeg = Double.NaN;
		if( cf.toWGS84(cws) )
		{
			final GeomagneticField gmf = new GeomagneticField((float)cws.lat(), (float)cws.lon(), (float)cws.alt(),System.currentTimeMillis());
			dDeg = gmf.getDeclination();
		}
		return dDeg;
	}

	public void setResultCoord()
	{
		TextView tv = (TextView)this.findViewById(R.id.textPRes);
		if( tv == null )
			return;

		ConvertAndFormat cF = ConvertAndFormat.getInstance();
		// Without a result, "---" is shown under the axis names of the current CWS. Otherwise the
		// result is shown with the axis names of its own coordinate system.
		String[] strs = {"---", "---", "---"};
		CSGUID csid = cF.getCWS().csid;
		if( _spres != null && _spres.getCooordinate() != null )
		{
			 strs = cF.coordinateToStrings(_spres.getCooordinate());
			 csid = _spres.getCooordinate().csid;
			 
		}
		
		String names[] = cF.getShortCoordinateNamesForCS(csid);
		String s = String.format("%1$s:%2$s\n%3$s:%4$s\n%5$s:%6$s", 
				names[0], strs[0], names[1], strs[1], names[2], strs[2]);
		
		tv.setText(s);

	}	
}
