/*
 * Runs a list screen for a localization project in which each row pairs a job survey point with a
 * design point, and extra rows after the pairs show the solved transformation parameters. The
 * constructor parses the project from the working coordinate system's XML, and that project is the
 * shared state read and edited throughout. Changing a pair runs matchAndCalc, which fills the
 * WGS84 and working-system point arrays, builds the surveyed-system transformer, moves survey
 * points into that system, solves the parameters with the native localization library and then
 * computes residuals, in that order. saveLocalization rewrites the working system's XML with the
 * selected transformation, an optional oblique stereographic step, the localization step and a
 * serialized LOCALIZATION_PROJECT block, and stores the result in the favorites and the job
 * database.
 */
package com.eldenia.csgui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.catalog.CatalogPoint;
import com.eldenia.catalog.Catalogs;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.CSID;
import com.eldenia.cs.CSVSIDs;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cs.Ellipsoid;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cs.PrimeMeridian;
import com.eldenia.csgui.autofind.IdtcPoints;
import com.eldenia.csgui.autofind.SPoint;
import com.eldenia.cslocalization.CSLocalizationJNI;
import com.eldenia.cslocalization.DblVec;
import com.eldenia.cslocalization.LocalizationParametrs;
import com.eldenia.cslocalization.PlaneAndVerticalLocalization;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.cstranslib.CSTransBase;
import com.eldenia.cstranslib.DatumInfo;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSDesignPoint;
import com.eldenia.cws.localization.CSIdenticalPoint;
import com.eldenia.cws.localization.CSLocalizationParameters;
import com.eldenia.cws.localization.CSSurveyPoint;
import com.eldenia.cws.localization.CSTransformTemplate;
import com.eldenia.cws.localization.JCSLocalizationProjectParser;
import com.eldenia.cws.localization.LocalizationParameter;
import com.eldenia.cws.localization.LocalizationProject;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPointActivityIdenticalPoints;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * getView casts list items back to CSIdenticalPoint, so every item handed to this adapter must be
 * one of the project's pair objects.
 */
public class IdenticalPointListAdapter extends ListItemAdapter {
	public JavadActivity _context;
	/**
	 * Built by extractCoordinateSystemParametersAndXML from the opening TRANSFORM_LIST tag, the
	 * selected TRANSFORM tag and the map transformations without the localization tag;
	 * writeLocalizationCSes writes it as the project system's script.
	 */
	public String _original_script = "";
	
	/* fields for J_CS work */
	public CSTransBase _SurveyedSystemTransformer;
	/**
	 * Filled by createSurveyDatum; methods that compose an oblique stereographic script call
	 * createSurveyDatum first when this is still null.
	 */
	public DatumInfo _SurveyedSystemDatum;
	public CSFavorite _SurveyedSystem;
	public String _SurveyedSystemScript;
	/**
	 * Last oblique stereographic script composed by extractCoordinateSystemParametersAndXML for
	 * the project origin.
	 */
	public String _oblique_stereographic;
	
	/* array of survey points in WGS84 */
	public ArrayList _survey_points_wgs84;
	/* array of survey points in SurveyedSystem */
	public ArrayList _survey_points_cws;
	/* array of design points in the current working system */
	public ArrayList _design_points_cws;
	
	/**
	 * Ids of the target side of the working system's transformation; both createSurveyDatum and
	 * extractCoordinateSystemParametersAndXML set them.
	 */
	public String _SurveyedCSID = "";
	public String _SurveyedCSZN = "";
	public String _SurveyedVSID = "";
	public String _SurveyedVSZN = "";
	
	/**
	 * Ids of the source side of the working system's transformation; only createSurveyDatum sets
	 * them.
	 */
	public String _LocalCSID = "";
	public String _LocalCSZN = "";
	public String _LocalVSID = "";
	public String _LocalVSZN = "";
	
	public String localSystemName = "";

	/**
	 * Created on the first call to getNewCSFavoriteHeader and returned unchanged by later calls.
	 */
	public CSFavorite _csheader;

	/**
	 * Parsed in the constructor; each point list is indexed by pointid, which is set to the list
	 * size just before a point is appended, so pointid equals the index.
	 */
	public LocalizationProject _project;	
	/**
	 * Reset and counted by prepareDataArrays1, lowered by prepareDataArrays2 for each failed
	 * transform, and multiplied by five in computeParameters to size the solver vectors.
	 */
	public int _numberOfCorrectIdenticalPoints = 0;
	
	/**
	 * Result of isIdenticalPointToClose; getView changes the action icon only for PLAIN_ERROR and
	 * VERT_ERROR.
	 */
	public enum CloseResult {
		OK,
		NO_CHECK,
		PLAIN_ERROR,
		VERT_ERROR,
		ERROR
	}	
	
	public IdenticalPointListAdapter(JavadActivity context,
			View.OnClickListener click_listener) {
		super(context, R.layout.list_identical_point, new ArrayList(), click_listener);
		_context = context;

		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		// The project reflects the working system's current XML, including any
		// LOCALIZATION_PROJECT block an earlier saveLocalization wrote into it.
		String xml = caf.getCWS().xml;
		JCSLocalizationProjectParser p = 
			new JCSLocalizationProjectParser();
		_project = p.parseLocalizationProject(xml);
		_items = 
			ListConverter.convertToListItemArrayList(
				_project.identical_points);
		
		addAll(_items);

		// An empty project gets its first pair here, and adding that pair also runs matchAndCalc
		// during construction.
		checkEmptyPoints();

		// trying to create new CSFavorities from project
		
		CSFavorites favs= CSFavorites.getInstance();
		
	    // A project coordinate system is registered from its stored XML whenever it is missing
	    // either by csid or by a CSGUID built from its name.
	    Collection<CSFavorite> cses = (Collection<CSFavorite>) _project.cses_by_csid.values();
	    for (CSFavorite cse : cses) {
	    	CS cs1 = favs.findCSFavorite(cse.csid);
	    	CS cs2 = favs.findCSFavorite(new CSGUID(cse.name));
			if (cs1 == null || cs2 == null) {
				favs.setUserCSFromXML(cse.xml, cse.csid, true);
			}
	    }
	}

	/**
	 * Adds the fraction of the year elapsed so far: day 73 of a 365-day year adds 73 / 365 = 0.2.
	 */
	public static double GetDecimalYear() {		
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int doy = c.get(Calendar.DAY_OF_YEAR);
        int maxdoy = c.getActualMaximum(Calendar.DAY_OF_YEAR);

        double decimal_year = year + (((double)doy)/((double)maxdoy));
		return decimal_year;
	}
	
	// returns WGS84 script
	public String WGS84TRANSFORM() {
		// Identity transformation list with matching source and target ids and a single
		// MDL_IDENTICAL step; writeLocalizationCSes falls back to it when a coordinate system has
		// no XML.
		return "" 
			+ "<TRANSFORM_LIST\n"
			+ "\tSOURCE_COORDINATE_SYSTEM_NAME=\"WGS84(ITRF2008)\"\n"
			+ "\tSOURCE_COORDINATE_SYSTEM_ID=\"CSG_WGS_84\"\n"
			+ "\tSOURCE_COORDINATE_SYSTEM_ZN=\"\"\n"
			+ "\tSOURCE_VERTICAL_SYSTEM_ID=\"\"\n"
			+ "\tSOURCE_VERTICAL_SYSTEM_ZN=\"\"\n"
			+ "\tTARGET_COORDINATE_SYSTEM_NAME=\"WGS84(ITRF2008)\"\n"
			+ "\tTARGET_COORDINATE_SYSTEM_ID=\"CSG_WGS_84\"\n"
			+ "\tTARGET_COORDINATE_SYSTEM_ZN=\"\"\n"
			+ "\tTARGET_VERTICAL_SYSTEM_ID=\"\"\n"
			+ "\tTARGET_VERTICAL_SYSTEM_ZN=\"\"\n"
			+ " SOUTH_BOUND_LAT=\"-1.39626340159546\"\n"
			+ "\tNORTH_BOUND_LAT=\"1.46607657167524\"\n"
			+ "\tWEST_BOUND_LON=\"-3.14159265358979\"\n"
			+ "\tEAST_BOUND_LON=\"3.14159265358979\"\n"
			+ " EPOCH=\"2008\"\n"
			+ "\tLANGUAGE_ID=\"en-US\"\n"
			+ ">\n"
			+ "  <TRANSFORM NAME=\"WGS84-to-WGS84\"\n"
			+ "\tselected=\"true\">\n"
			+ "   \t\t<MDL_IDENTICAL />\n"
			+ "   </TRANSFORM>\n"
			+ "</TRANSFORM_LIST>\n"
			;
	}

	/***
	 * Adds CoordinateSystem to project 
	 * if it is not in array of coordinate systems yet
	 * 
	 * @param csid
	 */
	public void addCSToProject(CSGUID csid) {
		// Looks up by csid only; when the project already holds that csid, nothing is changed.
		CSFavorite cs = (CSFavorite) _project.cses_by_csid.get(csid);
		
		if (cs == null) {
			// will try to find in favorites
			CSFavorites favs = CSFavorites.getInstance();
			cs = favs.findCSFavorite(csid);
			if (cs != null) {
				// A missing guid is generated on the favorite returned by findCSFavorite, and both
				// maps receive the entry, keyed by csid and by guid string, so the writers that
				// iterate either map see it.
				if (cs.guid == null)
					cs.guid = UUID.randomUUID();
				UUID guid = cs.guid;
				_project.cses_by_csid.put(csid, cs);
				_project.cses_by_guid.put(guid.toString(), cs);
			}
		}
	}
	
	/**
	 * addIdenticalPointIntoProject already runs matchAndCalc without auto-matching; this second
	 * run turns auto-matching on and is followed by a list refresh.
	 */
	public void addIdenticalPoint() {
		addIdenticalPointIntoProject();
		matchAndCalc(true, true, true);
		notifyDataSetChanged();
	}
	
	public void addIdenticalPointIntoProject() {
		CSIdenticalPoint point = new CSIdenticalPoint();
		
		// The survey side is chosen first because findAndSetDesignPoint looks for a design point
		// with the survey point's name and returns at once when the survey side is missing or has
		// a negative pointid.
		findAndSetSurveyPoint(point);
		findAndSetDesignPoint(point);

		addToEnd(point);
		matchAndCalc(false, true, true);
		setProjectChanged();

	}

	/**
	 * Copies both job points into new project entries without checking whether their names are
	 * already used by other pairs; each new pointid is the list size before the add.
	 */
	public void addIdenticalPointIntoProject(DesignPoint design_point, 
			SurveyPoint survey_point) {
		CSIdenticalPoint point = new CSIdenticalPoint();
		
		// copy design point
		CSDesignPoint designPoint = new CSDesignPoint();
		designPoint.name = design_point.name;
		designPoint.c = design_point.getCoordinate();
		designPoint.pointid = 
			(_project.design_points != null) ? 
				_project.design_points.size() : 0;
		// Registers the point's coordinate system so writeLocalizationDesignPoints can find its
		// guid and type.
		if (designPoint.c != null)
			addCSToProject(designPoint.c.csid);
		if (_project.design_points != null)
			_project.design_points.add(designPoint);
		
		point.design = designPoint;

		// copy survey point

		CSSurveyPoint surveyPoint = new CSSurveyPoint();
		surveyPoint.name = survey_point.name;
		surveyPoint.c = survey_point.getCoordinate();
		surveyPoint.pointid = _project.survey_points.size();
		if (surveyPoint.c != null)
			addCSToProject(surveyPoint.c.csid);
		_project.survey_points.add(surveyPoint);
		point.survey = surveyPoint;
		
		addToEnd(point);
		
		matchAndCalc(false, true, true);
		
		setProjectChanged();
	}

	/**
	 * adds Oblique Stereographic projection script into TRANSFORMATION LIST
	 * 
	 * @param xmlbuf
	 * @param trfpos
	 * @param endpos
	 */
	public String addObliqueFromJobToHeader(String xmlbuf, int trfpos, int endpos) {
		// Every GRID type tag in the buffer becomes LOCAL before the projection script is
		// inserted.
		xmlbuf = xmlbuf.replace("<type>GRID</type>", "<type>LOCAL</type>");
		
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		Coordinate latlon;
		// The default origin is the working system's lat/lon0 in degrees, converted to radians as
		// ComposeObliqueStereographic receives them.
		latlon = caf.getLatLon0();
		
		double lat0 = DEG2RAD.Deg2Rad(latlon.lat());
		double lon0 = DEG2RAD.Deg2Rad(latlon.lon());
		
		// get first survey point and get it's location as Lat Lon 0
		// otherwise Lat Lon 0 of the working system is used
		JobDB jobdb = JobDB.getInstance();
		if (jobdb != null) {
			List<SurveyObject> sj = (List<SurveyObject>) jobdb.getSurveyPoints();
			
			// The first job survey point that has a WGS84 coordinate replaces the default origin;
			// the break ignores every later point.
			for (SurveyObject oi : sj) {
				if (oi instanceof SurveyPoint) {
					SurveyPoint sp = (SurveyPoint)oi;
					if (sp.getWGS84Coordinate() != null) {
						lat0 = DEG2RAD.Deg2Rad(sp.getWGS84Coordinate().lat());
						lon0 = DEG2RAD.Deg2Rad(sp.getWGS84Coordinate().lon());
						break;
					}
				}
			}
		}
		
		// The oblique script needs the surveyed datum's ellipsoid values, so the datum is created
		// when it is missing.
		if (_SurveyedSystemDatum == null)
			createSurveyDatum();
		
		String s2 = CSTransformTemplate.ComposeObliqueStereographic(lat0, lon0, 0,
				_SurveyedSystemDatum);
		
		// Keeps the text up to and including index trfpos, adds CRLF, two tabs and the script, and
		// resumes at endpos; saveLocalization passes the bounds of an empty TRANSFORM body.
		return xmlbuf.substring(0, trfpos + 1) + "\r\n" + "\t\t" + s2
				+ "\r\n" + xmlbuf.substring(endpos);
	}

	/***
	 * automatically finds identical points of the job
	 */
	public int autoFindIdenticalPoints() {
		
		// Builds one SPoint list per side and hands both to IdtcPoints.FindIdenticalPoints;
		// afterwards each survey SPoint's ine is read as an index into the design list, and each
		// valid index becomes a pair through addIdenticalPointIntoProject.
		JobDB jobdb = JobDB.getInstance();
		ArrayList<SPoint> surveys = new ArrayList<SPoint>();
		ArrayList<SPoint> designs = new ArrayList<SPoint>();

		List<DesignPoint> designPoints = (List<DesignPoint>) jobdb.getDesignPoints();
		List<SurveyObject> surveyPoints = (List<SurveyObject>) jobdb.getSurveyPoints();
		
		int count_j = surveyPoints.size();
		int count_d = designPoints.size();
		
		// Nothing can be paired when either job list is empty.
		if (count_j <= 0 || count_d <= 0)
			return 0;
		
		// Returns 0 when the first survey object is not a SurveyPoint, even if later objects are.
		if (!(surveyPoints.get(0) instanceof SurveyPoint))
			return 0;

		DesignPoint designObject0 = designPoints.get(0);
		SurveyPoint surveyObject0 = (SurveyPoint)surveyPoints.get(0);
		
		// With exactly one point on each side, the two are paired directly and the matcher is not
		// run.
		if (count_j == 1 && count_d == 1) {
			addIdenticalPointIntoProject(designObject0, surveyObject0);
			return 1;
		}
		
		for (int i = 0; i < surveyPoints.size(); i++) {
			if (!(surveyPoints.get(i) instanceof SurveyPoint))
				continue;

			SurveyPoint sp = (SurveyPoint)surveyPoints.get(i);

			Coordinate c = sp.getCoordinateClone();
			
			// The survey side is passed in radians, matching the CS_BLH type given to the matcher
			// below.
			SPoint spoint = new SPoint(sp.getName(), 
					DEG2RAD.Deg2Rad(c.lat()),
					DEG2RAD.Deg2Rad(c.lon()), 
					c.h());
			surveys.add(spoint);
			
			// check if this point is already found
			for (int j = 0; j < _project.identical_points.size(); j++) {
				// When an existing pair uses this survey point (same db id and db type), ine is
				// preset to the index of that pair's design point within designPoints.
				CSIdenticalPoint identical = (CSIdenticalPoint) _project.identical_points.get(j);

				if (identical.survey != null) {
					if (identical.survey.getDbId() == sp.getDbId() &&
						identical.survey.getDbType() == sp.getDbType()) {
				
						// matched id, look into design points
						for (int k = 0; k < designPoints.size(); k++) {
							DesignPoint idd = designPoints.get(k);
							
							if (identical.design != null) {
								if (identical.design.getDbId() == 
									idd.getDbId() &&
										identical.design.getDbType() == 
											idd.getDbType()) {
									// matched, get this id back to spoint
									spoint.ine = k;
									break;
								}
							}
						}						
						
						// A non-negative ine ends the scan over the existing pairs.
						if (spoint.ine >= 0)
							break;
					}
				}
			}
			
		}

		for (int i = 0; i < designPoints.size(); i++) {
			DesignPoint dp = designPoints.get(i);

			Coordinate c = dp.getCoordinateClone();
			
			// The design side keeps its n, e and h values unchanged, matching the CS_GRD type
			// given to the matcher.
			SPoint spoint = new SPoint(dp.getName(), 
					c.n(), c.e(), c.h());
			designs.add(spoint);
			
			for (int j = 0; j < _project.identical_points.size(); j++) {
				CSIdenticalPoint identical = (CSIdenticalPoint) _project.identical_points.get(j);
				if (identical.survey != null) {
					if (identical.survey.getDbId() == dp.getDbId() &&
						identical.survey.getDbType() == dp.getDbType()) {
				
						// matched id, look into survey points
						for (int k = 0; k < surveyPoints.size(); k++) {
							
							if (!(surveyPoints.get(k) instanceof SurveyPoint))
								continue;
							
							SurveyPoint sp = (SurveyPoint)surveyPoints.get(k);
							
							if (identical.survey != null) {
								if (identical.survey.getDbId() == 
									sp.getDbId() &&
										identical.survey.getDbType() == 
											sp.getDbType()) {
									// matched, get this id back to spoint
									spoint.ine = k;
									break;
								}
							}
						}
						
						break;
					}
				}
			}
			
		}
		
		IdtcPoints idpoints = new IdtcPoints();
		
		// Both tolerances are passed to the matcher unchanged.
		double eps[] = new double[2];
        eps[0] = 0.05;
        eps[1] = 0.0005;

        int rc = 
        idpoints.FindIdenticalPoints(surveys, SPoint.sTypeCS.CS_BLH, 
        						designs, SPoint.sTypeCS.CS_GRD, eps);
        
        // Pairs are added only on a positive return; each survey entry whose ine lies inside the
        // design list is paired with the design point at that index.
        if (rc > 0) { 
        	// create identical points for the found matches
        	// and add them into project
        	for (int i = 0; i < surveys.size(); i++) {
        		
        		SPoint s = surveys.get(i);
            	SurveyPoint sj = (SurveyPoint)surveyPoints.get(i);
            	
        		if (s.ine >= 0 && s.ine < designs.size()) {
        			SPoint d = designs.get(s.ine);
        				
        			DesignPoint dobj = designPoints.get(s.ine);
        				
        			addIdenticalPointIntoProject(dobj, sj);
        		}
        		
        	}
        }
        
        // Returns the total number of pairs in the project, counting pairs that existed before
        // this call.
        return _project.identical_points.size();
	}
	
	/***
	 * converts boolean to string of 0/1 
	 * @param b
	 * @return string with 0/1
	 */
	public String b2s(boolean b) {
		return (b) ? "1" : "0";
	}

	/**
	 * An empty project gets one pair built from the next job survey point not yet used, so the
	 * list never starts empty.
	 */
	public void checkEmptyPoints() {
		if (_project.identical_points.size() == 0)
			addIdenticalPointIntoProject();
	}
	
	/**
	 * Solves Localization Project to compute parameters of transformation
	 *
	 * @return false if something was wrong
	 */
	public boolean computeParameters() {
		
		ConvertAndFormat caf = ConvertAndFormat.getInstance(); 
		
		// Five slots per usable pair: three coordinate values and two flags. With 3 pairs each
		// vector holds 15 doubles, and the second pair uses slots 5 to 9.
		int vecSize = _numberOfCorrectIdenticalPoints * 5;
		
		DblVec cooA = null;
		DblVec cooB = null;
		
		cooA = new DblVec(vecSize);
		cooB = new DblVec(vecSize);
		
		CS.CSType type = caf.getCWS().type;

		// bGeodetic later selects the elevation-factor scale for the single-pair case.
		boolean bGeodetic = type == CS.CSType.GEODETIC;

		boolean bUseWGS84InCooRepResiduals = 
			(type == CS.CSType.GEODETIC) || 
			(type == CS.CSType.ECEF);
		
		boolean bLocalOrWGS84 = (type == CS.CSType.LOCAL) || bUseWGS84InCooRepResiduals;
		
		CSLocalizationParameters parameters = _project.parameters;
		
	    // Starts from cleared parameters with every quantity estimated; each fixed flag in the
	    // project below turns one estimate off and supplies its stored value.
	    LocalizationParametrs params = new LocalizationParametrs();
	    params.ClearAll ();

	    params.SetLocalizationOptions(
	    	CSLocalizationJNI.LO_EstimateAll_get());

		if (!bLocalOrWGS84) {
			if (parameters.isFixOriginNorthEast()) {
			
				parameters.getNorthOrigin();
				parameters.getEastOrigin();
				
		    	params.setEstimateOrigin(false);
			    
			} else {
			    for (CSIdenticalPoint cip : (ArrayList<CSIdenticalPoint>) _project.identical_points) {
				    if (cip.isProcessedOK) {
				    	CSSurveyPoint s = 
				    		(CSSurveyPoint)_survey_points_cws.get(cip.survey.pointid);
				    	
				    	s.c.n();
				    	s.c.e();
				    }
			    }
			}
		}
		
		// Filling cooA and cooB array for point of "Surveyed Measurement"
	    int npoints = 0;
	    // npoints counts only processed pairs, so blocks stay packed when pairs are skipped, and
	    // its final value matches _numberOfCorrectIdenticalPoints after prepareDataArrays2.
	    for (CSIdenticalPoint cip : (ArrayList<CSIdenticalPoint>) _project.identical_points) {
		    if (cip.isProcessedOK) {
		    	// Both arrays are indexed by pointid, and prepareDataArrays1 and
		    	// prepareDataArrays2 fill them only for processed pairs.
		    	CSSurveyPoint s = 
		    		(CSSurveyPoint)_survey_points_cws.get(cip.survey.pointid);
		    	CSDesignPoint d =
		    		(CSDesignPoint)_design_points_cws.get(cip.design.pointid);
		
		    	if (s != null) {
	    			Log.d("cslocalization", 
	    				"dN=" + s.c.n());
	    			Log.d("cslocalization", 
	    				"dE=" + s.c.e());
	    			// cooA receives the survey point after prepareDataArrays2 moved it into the
	    			// surveyed system.
	    			cooA.set(npoints * 5 + 0, s.c.n());
	    			cooA.set(npoints * 5 + 1, s.c.e());
	    			cooA.set(npoints * 5 + 2, s.c.h());
		    	} else {
		    		cooA.set(npoints * 5 + 0, 0);
		    	}
	    		// weights part here
		    	cooA.set(npoints * 5 + 3, 1.0);
		    	cooA.set(npoints * 5 + 4, 1.0);
		    	
		    	// cooB receives the design point in the working system.
		    	if (d != null) {
			    	// Filling cooB array for point of "Design Measurement"
	    			cooB.set(npoints * 5 + 0, d.c.n());
		    		cooB.set(npoints * 5 + 1, d.c.e());
		    		cooB.set(npoints * 5 + 2, d.c.h());
		    	} else {
		    		cooB.set(npoints * 5 + 0, 0);
		    	}
		    	
		    	// Slot 3 flags horizontal use and slot 4 vertical use: eHorizontal gives 1 and 0,
		    	// eVertical gives 0 and 1, and both eHorizontalAndVertical and eCheck give 1 and
		    	// 1.
		    	cooB.set(npoints * 5 + 3, 
			    	(cip.type == CSIdenticalPoint.Type.eNoControl || 
			    	cip.type == CSIdenticalPoint.Type.eVertical) ? 
			    			0 : 1);
		    	
		    	cooB.set(npoints * 5 + 4, 
			    	(cip.type == CSIdenticalPoint.Type.eNoControl || 
			    	cip.type == CSIdenticalPoint.Type.eHorizontal) ? 
			    			0 : 1);
		    	
		    	npoints++;
		    }
	    }

	    // parameters part
	    
	    if (parameters.isFixOriginNorthEast()) {
	    	
	    	// A fixed origin turns off origin estimation and passes the stored north and east
	    	// origins to the solver.
	    	params.setEstimateOrigin(false);
	    
	    	params.setNorthOrigin(parameters.getNorthOrigin());
	    	params.setEastOrigin(parameters.getEastOrigin());
	    }
	    
	    // Fixed horizontal offsets are taken from the project's north and east ground values.
	    if (parameters.isFixHorizontalOffsets()) {
	    	params.setEstimateHorizontalOffsets(false);
	    	params.setNorthOffset(parameters.getNorthGround());
	    	params.setEastOffset(parameters.getEastGround());
	    }
	    
	    if (parameters.isFixRotation()) {
	    	params.setEstimateRotation(false);
	    	params.setRotation(parameters.getRotation());
	    }

		if (parameters.isFixScale()) {
	    	params.setEstimateScaleDifference(false);
	    	params.setScaleDifference(parameters.getScaleDifference());
	    }

		if (parameters.isFixVerticalOffset()) {
	    	params.setEstimateVerticalOffset(false);
	    	params.setVerticalOffset(parameters.getVerticalOffset());
	    }

		if (parameters.isFixVerticalInclinations()) {
	    	params.setEstimateVerticalInclinations(false);
	    	params.setNorthInclination(parameters.getNorthInclination());
	    	params.setEastInclination(parameters.getEastInclination());
	    }
	    
	    params.GetLocalizationOptions ();
	    
	    // Builds an indexed dump of both vectors for the debug log.
	    String sx = "";
	    for (int i = 0; i < cooA.size(); i++) 
	    	sx += "[" + i + "]    " + cooA.get(i) + "\n";
	    String sy = "";
	    for (int i = 0; i < cooB.size(); i++) 
	    	sy += "[" + i + "]    " + cooB.get(i) + "\n";
	    
	    String sz0 = "";
	    sz0 += "CooA=\n" + sx + "\n\nCooB=\n" + sy;
	    
	    Log.d("localization", sz0);
	    
	    String sz = sz0;
	    
	    sz += "\n\nParameters=\n";
	    
	    sz += "getEstimateHorizontalOffsets=" + params.getEstimateHorizontalOffsets() + "\n";
	    sz += "getNorthOffset=" + params.getNorthOffset() + "\n";
	    sz += "getEastOffset=" + params.getEastOffset() + "\n";
	    
	    sz += "getEstimateRotation=" + params.getEstimateRotation() + "\n";
	    sz += "getRotation=" + params.getRotation() + "\n";

	    sz += "getEstimateScaleDifference=" + params.getEstimateScaleDifference() + "\n";
	    sz += "getScaleDifference=" + params.getScaleDifference() + "\n";
	    
	    sz += "getEstimateVerticalOffset=" + params.getEstimateVerticalOffset() + "\n";
	    sz += "getVerticalOffset=" + params.getVerticalOffset() + "\n";
	    
	    sz += "getEstimateVerticalInclinations=" + params.getEstimateVerticalInclinations() + "\n";
	    sz += "getNorthInclination=" + params.getNorthInclination() + "\n";
	    sz += "getEastInclination=" + params.getEastInclination() + "\n";
	    
	    sz += "getEstimateOrigin=" + params.getEstimateOrigin() + "\n";
	    sz += "getNorthOrigin=" + params.getNorthOrigin() + "\n";
	    sz += "getEastOrigin=" + params.getEastOrigin() + "\n";
	    
	    // now solve!
		int res =
		PlaneAndVerticalLocalization.CalcPlaneAndVerticalLocalization(
			cooA, 
			cooB, 
			params);

		String text = "";
		
		// CalcPlaneAndVerticalLocalization writes its results into params; 0 is handled as success
		// and four negative codes map to messages.
		switch (res) {
		case 0:
			// A zero return is accepted only when rotation, scale difference, both origins and
			// both inclinations are numbers; otherwise the wrong-parameters message is shown.
			if (!Double.isNaN(params.getRotation()) &&
			    !Double.isNaN(params.getScaleDifference()) &&
				!Double.isNaN(params.getEastOrigin()) &&
				!Double.isNaN(params.getNorthOrigin()) &&
				!Double.isNaN(params.getNorthInclination()) &&
				!Double.isNaN(params.getEastInclination())) {
				
				// With one usable pair, a free scale and a geodetic working system, the scale
				// difference becomes the elevation factor at the project's origin latitude and
				// height minus one: a factor of 1.0002 stores 0.0002.
				if (_numberOfCorrectIdenticalPoints == 1 && 
						!parameters.isFixScale() && bGeodetic) {
					
					double latitude = parameters.getLatitudeOrigin();
					double height = parameters.getHeightOrigin();
					
					double elevFactor = 
						CSTransformTemplate.CalculateElevationFactor(
								_SurveyedSystemDatum, latitude, height);
					
					params.setScaleDifference(elevFactor - 1.0);
				}
				
				// Results go into the project's parameters, which computeResiduals, getView and
				// saveLocalization read.
				parameters.setNorthGround(params.getNorthOffset());
				parameters.setEastGround(params.getEastOffset());
				parameters.setRotation(params.getRotation());
				parameters.setScaleDifference(params.getScaleDifference());
				parameters.setVerticalOffset(
					params.getVerticalOffset());
				parameters.setNorthInclination(
					params.getNorthInclination());
				parameters.setEastInclination(
					params.getEastInclination());
				parameters.setNorthOrigin(
					params.getNorthOrigin());
				parameters.setEastOrigin(
					params.getEastOrigin());
		
				return true;
			}
			text = _context.__("wrong parameters were computed");
			break;
			
		case -1:
			text = _context.__("nothing to compute"); 
			break;
	
		case -2:
			text = _context.__("something wrong with params"); 
			break;
	
		case -3:
			text = _context.__("problem with transformation"); 
			break;
	
		case -4:
			text = _context.__("points are to close each other"); 
			break;
			
		default:
			break;
		}
		
		// Each failure path shows a short toast and returns false, which stops matchAndCalc before
		// residuals are computed.
		Toast.makeText(_context, text, Toast.LENGTH_SHORT).show();
		
		return false;
	}
	
	/**
	 * Computes residuals for SurveyPoints for all IdenticalPoints in LocalizationProject
	 * 
	 * @return false if something was wrong
	 */
	public boolean computeResiduals() {

		boolean rc = false;
		
		// create transform with parameters from _project
		String trf = CSTransformTemplate.ComposePlaneAndVerticalLocalization(_project.parameters);
		
		// createTransBase wraps the composed localization step in a TRANSFORM_LIST; a null result
		// ends this method with false.
		CSTransBase transform = createTransBase(trf);
		
		if (transform == null)
			return false;

		GetDecimalYear();
		
		double npoint[] = new double[1];
		double epoint[] = new double[1];
		double hpoint[] = new double[1];
			
		int planeCount = 0, elevCount = 0;
		
		double east_total = 0, height_total = 0;
		
		// Pairs whose pointid falls outside either array, or whose entry is null, are skipped and
		// keep the NaN values set by prepareDataArrays1.
		for (CSIdenticalPoint cip : (ArrayList<CSIdenticalPoint>) _project.identical_points) {
			    if (cip.isProcessedOK) {
			    	
			    	CSSurveyPoint s = null;

			    	if (_survey_points_cws != null) {
			    		if (cip.survey.pointid < _survey_points_cws.size()) {
			    			s = (CSSurveyPoint)_survey_points_cws.get(cip.survey.pointid);
			    		}
			    	}
			    	
			    	CSDesignPoint d = null;

			    	if (_design_points_cws != null) {
			    		if (cip.design.pointid < _design_points_cws.size()) {
			    			d = (CSDesignPoint)_design_points_cws.get(cip.design.pointid);
			    		}
			    	}

			    	if (s != null && d != null) {
				    	// forward runs the surveyed-system values through the localization step,
				    	// and the differences from the design point are stored in the pair's rx,
				    	// ry and rh.
				    	boolean ok = transform.forward(s.c.n(), 
				    		s.c.e(), 
				    		s.c.h(), 
				    		npoint, epoint, hpoint);
	
				    	if (ok) {
					    	double rx = npoint[0] - d.c.n();
					    	double ry = epoint[0] - d.c.e();
					    	double rh = hpoint[0] - d.c.h();
		
					    	cip.rx = rx;
					    	cip.ry = ry;
					    	cip.rh = rh;
					    	
					    	// calculating RMSE
					    	
					    	if (cip.type != CSIdenticalPoint.Type.eNoControl &&
								cip.type != CSIdenticalPoint.Type.eVertical) {
					    		// Horizontal RMSE uses pairs that are neither eNoControl nor
					    		// eVertical, vertical RMSE pairs that are neither eNoControl nor
					    		// eHorizontal. Two horizontal pairs with offsets 0.03 and 0.04
					    		// each add 0.0025, giving sqrt(0.005 / 2) = 0.05.
					    		east_total += rx * rx + ry * ry;
					    		planeCount++;
					    	}
	
					    	if (cip.type != CSIdenticalPoint.Type.eNoControl &&
								cip.type != CSIdenticalPoint.Type.eHorizontal) {
					    		height_total += rh * rh;
					    		elevCount++;
					    	}
				    	}
			    	}
			    }
		}
		
		// The temporary transformation is released through the favorites once every pair has been
		// processed.
		CSFavorites.getInstance().deleteTransBase(transform);
		
		CSLocalizationParameters parameters = _project.parameters;
		// An RMSE of -1 marks a component with no contributing pairs.
		if (planeCount > 0) {
			parameters.setHorizRMSE(
				Math.sqrt(east_total / (double)planeCount));
		} else {
			parameters.setHorizRMSE(-1);
		}
		
		if (elevCount > 0) {
			parameters.setVertRMSE(
				Math.sqrt(height_total / (double)elevCount));
		} else {
			parameters.setVertRMSE(-1);
		}

		rc = planeCount >= 0; 
		
		return rc;
	}
	
	/**
	 * Copies the working system's ids and looks up ellipsoid and prime meridian for both ends; the
	 * target ellipsoid is used first, then the source one, then fixed defaults. It returns true in
	 * every case.
	 */
	public boolean createSurveyDatum() {

		boolean rc = false;
		
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		_SurveyedSystem = caf.getCWS();

		_SurveyedSystemScript = _SurveyedSystem.xml;
		
		_SurveyedCSID = _SurveyedSystem.targetcs.cs.csID;
		_SurveyedCSZN = _SurveyedSystem.targetcs.cs.zoneId;
		_SurveyedVSID = _SurveyedSystem.targetcs.vs.csID;
		_SurveyedVSZN = _SurveyedSystem.targetcs.vs.zoneId;
		
		_LocalCSID = _SurveyedSystem.sourcecs.cs.csID;
		_LocalCSZN = _SurveyedSystem.sourcecs.cs.zoneId;
		_LocalVSID = _SurveyedSystem.sourcecs.vs.csID;
		_LocalVSZN = _SurveyedSystem.sourcecs.vs.zoneId;
		
		// Repository lookups take CSGUIDs built from the CSID strings of each end.
		CSGUID targetcs = new CSGUID(_SurveyedSystem.targetcs.cs.toString());
		CSGUID sourcecs = new CSGUID(_SurveyedSystem.sourcecs.cs.toString());

		// find this datum into JCS
		CSRepository repository = CSRepository.getInstance();
		
		Ellipsoid tellipsoid = 
			repository.getEllipsoidForCS(targetcs);
		
		Ellipsoid sellipsoid = 
			repository.getEllipsoidForCS(sourcecs);

		PrimeMeridian csPrimeMeridian = 
			repository.getPrimeMeridianForCS(targetcs);
		
		PrimeMeridian csSourcePrimeMeridian = 
			repository.getPrimeMeridianForCS(sourcecs);

		// if the target ellipsoid is unknown then the source one is used
		_SurveyedSystemDatum = new DatumInfo();
		if (tellipsoid != null) {
			// can use tellipsoid
			_SurveyedSystemDatum.setSemiMajorAxis(tellipsoid.A);
			_SurveyedSystemDatum.setFlattening(tellipsoid.F);
			// A missing prime meridian gives a Greenwich longitude of 0.
			_SurveyedSystemDatum.setGreenwichLongitude(
				(csPrimeMeridian != null) ? 
						csPrimeMeridian.longitude0 : 
							0);
		} else {
			if (sellipsoid != null) {
				_SurveyedSystemDatum.setSemiMajorAxis(sellipsoid.A);
				_SurveyedSystemDatum.setFlattening(sellipsoid.F);
				_SurveyedSystemDatum.setGreenwichLongitude(
					(csSourcePrimeMeridian != null) ? 
							csSourcePrimeMeridian.longitude0 : 
								0);
			} else {
				// defaults to WGS84
				_SurveyedSystemDatum.setSemiMajorAxis(6378137);
				_SurveyedSystemDatum.setFlattening(0.00335281066474748051682951070327);
				_SurveyedSystemDatum.setGreenwichLongitude(0.0);
			}
		}

		rc = true;
		
		return rc;
	}
	
	/**
	 * Creates CSTransBase from <MDL> entry
	 * 
	 * @param trf
	 * @return created transformation or null
	 */
	public CSTransBase createTransBase(String trf) {

		// Locale.US keeps a dot as the decimal separator in the epoch whatever the device locale,
		// so 12.3456 is written as "12.35".
		Locale locale = Locale.US;
		double dyear = CSRepository.getCurrentEpoch();		
		String epoch = String.format(locale, "%.2f", dyear);

		// The fixed header names source and target systems and their bounds; the caller's trf text
		// becomes the body of the single selected TRANSFORM.
		String string_1 = 
				"<TRANSFORM_LIST\r\n"+
				"SOURCE_COORDINATE_SYSTEM_NAME=\"WGS84(ITRF2008)\"\r\n"+
				"SOURCE_COORDINATE_SYSTEM_ID=\"CSG_WGS_84\"\r\n"+
				"SOURCE_COORDINATE_SYSTEM_ZN=\"\"\r\n"+
				"SOURCE_VERTICAL_SYSTEM_ID=\"\"\r\n"+
				"SOURCE_VERTICAL_SYSTEM_ZN=\"\"\r\n"+
				"TARGET_COORDINATE_SYSTEM_NAME=\"New Local CS\"\r\n"+
				"TARGET_COORDINATE_SYSTEM_ID=\"CSL_UNKNOWN\"\r\n"+
				"TARGET_COORDINATE_SYSTEM_ZN=\"\"\r\n"+
				"TARGET_VERTICAL_SYSTEM_ID=\"\"\r\n"+
				"TARGET_VERTICAL_SYSTEM_ZN=\"\"\r\n"+
				"SOUTH_BOUND_LAT=\"-1.39626340159546\"\r\n"+
				"NORTH_BOUND_LAT=\"1.46607657167524\"\r\n"+
				"WEST_BOUND_LON=\"-3.14159265358979\"\r\n"+
				"EAST_BOUND_LON=\"3.14159265358979\"\r\n"+
				"EPOCH=\"" + 
				epoch + 
				"\"\r\n"+
				"LANGUAGE_ID=\"en-US\"\r\n"+
				">\r\n"+
				"<TRANSFORM NAME=\"WGS84(ITRF2008)-to-New Local CS\"\r\n"+
				"SOUTH_BOUND_LAT=\"-1.39626340159546\"\r\n"+
				"NORTH_BOUND_LAT=\"1.46607657167524\"\r\n"+
				"WEST_BOUND_LON=\"-3.14159265358979\"\r\n"+
				"EAST_BOUND_LON=\"3.14159265358979\"\r\n"+
				"selected=\"true\">\r\n";
				
		String string_2 = "\r\n</TRANSFORM>\r\n</TRANSFORM_LIST>";
		
		String trfscript = string_1 + trf + string_2;
		
		CSFavorites favs = CSFavorites.getInstance();

		CSTransBase trfrm = 
			favs.createTransBase(trfscript);
		
		return trfrm;
	}
	
	public void doAutoMatch() {
	}
	
	/**
	 * Scans the pairs whose name equals the item's name; in every case the method marks the
	 * project changed and returns true.
	 */
	@Override
	public boolean doDeleteItem(ListItem item) {
		
		for (int i = 0; i < _project.identical_points.size(); i++) {
			CSIdenticalPoint cip;
			cip = (CSIdenticalPoint) _project.identical_points.get(i);
			
			if (cip == null) continue;
			if (!cip.getName().equals(item.getName())) continue;
			
			// check whether the points of this pair are
			// used by another CSIdenticalPoint
			
			CSSurveyPoint s = cip.survey;
			CSDesignPoint d = cip.design;
			
			for (int j = 0; j < _project.identical_points.size(); j++) {
				if (j == i) continue; // itself
				
				CSIdenticalPoint ci = (CSIdenticalPoint) _project.identical_points.get(j);
				
				CSSurveyPoint sp = ci.survey;
				CSDesignPoint dp = ci.design;
			
				if (d != null && dp != null) {
					dp.name.equals(dp.name);
				}

				if (s != null && sp != null) {
					sp.name.equals(sp.name);
				}
				
			}
			
			// points are not removed from the project here
			
		}
		
		setProjectChanged();
		
		return true;
	}
	
	/**
	 * Rebuilds the surveyed-system transformer from the working system's XML; it returns false
	 * when the XML has no MDL_ or MPR_ tag or when the transformer cannot be created, and either
	 * result stops matchAndCalc.
	 */
	public boolean extractCoordinateSystemParametersAndXML() {
		boolean rc = false;
		
		_SurveyedSystemTransformer = null;

		CSLocalizationParameters pt = _project.parameters;
		
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		_SurveyedSystem = caf.getCWS();

		_SurveyedSystemScript = _SurveyedSystem.xml;
		_SurveyedCSID = _SurveyedSystem.targetcs.cs.csID;
		_SurveyedCSZN = _SurveyedSystem.targetcs.cs.zoneId;
		_SurveyedVSID = _SurveyedSystem.targetcs.vs.csID;
		_SurveyedVSZN = _SurveyedSystem.targetcs.vs.zoneId;

		// sx becomes the opening TRANSFORM_LIST tag through its first '>'.
		int tt = _SurveyedSystemScript.indexOf("<TRANSFORM_LIST");

		String sx = "";
		String sc = "";
		
		if (tt > 0) {
			// will extract the opening <TRANSFORM_LIST ...> tag
			
			int tle = _SurveyedSystemScript.indexOf(">", tt);

			if (tle > 0) {
				sx = _SurveyedSystemScript.substring(tt, tle + 1);
			
				// will extract the opening tag of the selected <TRANSFORM ...>

				boolean bFinish = false;
				int from = 0;
				
				// Walks the TRANSFORM tags in order until one carries selected="true"; when none
				// does, sc ends up empty.
				while (!bFinish) {
					tt = _SurveyedSystemScript.indexOf("<TRANSFORM ", from);
						
					if (tt > 0) {
						int tte = _SurveyedSystemScript.indexOf(">", tt);
						if (tte > 0) {
							sc = _SurveyedSystemScript.substring(tt, tte + 1);
							from = tte + 1;
						} else {
							sc = "";
						}
					} else {
						sc = "";
					}
						
					bFinish = (sc.length() == 0) || 
							(sc.indexOf("selected=\"true\"") != -1);
				}
			}
		}
		
		_original_script = _SurveyedSystemScript;
		
		// tt becomes the earlier of the first MDL_ and first MPR_ positions, or whichever one
		// exists; -1 leaves rc false.
		int t0 = _original_script.indexOf("<MDL_");		// is it may be more than one?
		int t1 = _original_script.indexOf("<MPR_");
		if (t0 == -1) // No MDL Map Transformations
			t0 = -1;
		if (t1 == -1) // No MRP Map Transformations		
			t1 = -1;
		tt = -1;
		if (t0 == -1 || t1 == -1)
			tt = (t0 == -1) ? t1 : t0;
		else
			tt = (t0 < t1) ? t0 : t1;
		
		if (tt != -1) {
			// Keeps the map transformations up to the first closing TRANSFORM tag, then cuts the
			// opening MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION tag through its '>'.
			_original_script = _original_script.substring(tt);
			int te = _original_script.indexOf("</TRANSFORM>");
			if (te != -1) {
				_original_script = _original_script.substring(0, te);
				_original_script = _original_script.trim();
			}

			tt = _original_script.indexOf("<MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION");
			
			if (tt != -1) {
				te = _original_script.indexOf(">", tt);
				if (te != -1) {
					_original_script = _original_script.substring(0, tt) + _original_script.substring(te + 1);
				}
			}
			
			// insert TRANSFORM_LIST and TRANSFORM before Map Transformations
			_original_script = sx + sc + _original_script;
			
			// A closing tag is appended only for an opening tag that was actually found.
			if (sc.length() > 0)
				_original_script = _original_script + "\n</TRANSFORM>\n";	// insert end of TRANSFORM

			if (sx.length() > 0)
				_original_script = _original_script + "\n</TRANSFORM_LIST>\n";
		
			// if ORIGIN in the project is not set then
			// it will be computed as average in the 
			// set of WGS84 coordinates
			
			CS.CSType type = caf.getCWS().type;
			
			boolean bUseWGS84 = 
				(type == CS.CSType.GEODETIC) ||
				(type == CS.CSType.ECEF);
			
			// A LOCAL system uses the grid path only when its script already holds an oblique
			// stereographic step; GEODETIC and ECEF always use it, and any other type uses the
			// extracted script instead.
			boolean bUseGRID = 
				(type == CS.CSType.LOCAL) ? 
				(_original_script.indexOf("MPR_OBLIQUE_STEREOGRAPHIC") != -1) : 
					bUseWGS84;
			
			boolean bECEF =
				(type == CS.CSType.ECEF);
			
			String script;
			
			if (bUseGRID) {
				
				if (pt.isFixOriginLatLon()) {
					double orig_lat = pt.getLatitudeOrigin();
					double orig_lon = pt.getLongitudeOrigin();
				} else {
					// need to calculate origin coordinates from
					// WGS84 coordinates of SURVEYED points
					double lat_total = 0;
					double lon_total = 0;
					// Averages the WGS84 degrees of the processed survey points and converts the
					// result to radians: latitudes of 10 and 12 give 11 degrees, about 0.19199
					// radians. With no processed pair, the origin is set to 0, 0.
					int i = 0;
					
					for (CSIdenticalPoint cip : (ArrayList<CSIdenticalPoint>) _project.identical_points) {
					    if (cip != null && cip.isProcessedOK) {
					    	int id = cip.survey.pointid;
					    	// Reads _survey_points_wgs84, which prepareDataArrays1 fills; that is
					    	// why matchAndCalc runs prepareDataArrays1 before this method.
					    	CSSurveyPoint s = (CSSurveyPoint)_survey_points_wgs84.get(id);
					    	
					    	lat_total += s.c.lat();
					    	lon_total += s.c.lon();
					    	i++;
					    }
					}
					
					if (i > 0) {
						lat_total /= i;
						lon_total /= i;
						
						lat_total = DEG2RAD.Deg2Rad(lat_total);
						lon_total = DEG2RAD.Deg2Rad(lon_total);
					}

					pt.setLatitudeOrigin(lat_total);
					pt.setLongitudeOrigin(lon_total);
				}
				
				createSurveyDatum();
				
				// The projection is built from the project origin and the surveyed datum created
				// just above.
				_oblique_stereographic = 
					CSTransformTemplate.ComposeObliqueStereographic(
						pt.getLatitudeOrigin(), 
						pt.getLongitudeOrigin(), 
						0,
						_SurveyedSystemDatum);
				
				script = _oblique_stereographic;
				
				// For ECEF the geocentric-to-geodetic script is placed in front of the projection
				// script.
				if (bECEF) {
					String s2 = 
					CSTransformTemplate.ComposeGeocentricToGeodetic(
							_SurveyedSystemDatum.getSemiMajorAxis(), 
							_SurveyedSystemDatum.getFlattening(), 
							_SurveyedSystemDatum.getGreenwichLongitude(), 
							true);
					
					script = s2 + script;
				}
				
			} else
				script = _original_script;

			// The chosen script becomes the body of createTransBase's fixed TRANSFORM_LIST header.
			_SurveyedSystemTransformer = createTransBase(script);
			
			if (_SurveyedSystemTransformer == null) {
				return false;
			}
			rc = true;
		}
		
		return rc;
	}
	
	public String extractSelectedOnlyXML(String sb) {
		// Drops the LOCALIZATION_PROJECT block and keeps only the selected transformation: with
		// three TRANSFORM elements of which the second is selected, the result is the text before
		// the first, the second through its closing tag, then everything from the closing
		// TRANSFORM_LIST on.
		int lp0 = sb.indexOf("<LOCALIZATION_PROJECT");
		int lp1 = sb.indexOf("</LOCALIZATION_PROJECT>");
		
		if (lp0 != -1 && lp1 != -1) {
			// remove the localization project
			lp1 += "</LOCALIZATION_PROJECT>".length();
			sb = sb.substring(0, lp0) + "\n" +
					sb.substring(lp1);
		}
		
		// keep only the selected transformation

		String trfpart = "";
		
		int tm0 = sb.indexOf("</TRANSFORM_LIST>");
		if (tm0 != -1)
			trfpart = sb.substring(tm0);
		
		int ot = sb.indexOf("<TRANSFORM ");
		int os = sb.indexOf("selected=\"true\"");
		
		if (ot != -1 && os != -1) {
		
			String untr = sb.substring(0, ot);
			
			// find <TRANSFORM in front of selected="true" backwards!
			int ot2 = sb.substring(0, os).lastIndexOf("<TRANSFORM ");

			if (ot2 != -1) {
					int oe = sb.indexOf("</TRANSFORM>", os);
					if (oe != -1) {
						oe += "</TRANSFORM>".length();
						sb = untr + 
							sb.substring(ot2, oe) + 
							"\r\n" + trfpart;
						
						// When the input had no closing TRANSFORM_LIST, trfpart is empty and the
						// closing tag is appended here.
						if (sb.indexOf("<TRANSFORM_LIST ") != -1 &&
							sb.indexOf("</TRANSFORM_LIST>") == -1) {
							
							sb += "\r\n</TRANSFORM_LIST>\r\n";
						}
					}
			}
		}

		return sb;
	}

	public void findAndSetDesignPoint(CSIdenticalPoint point) {
		
		// Searches for a design point with the survey point's name, first in the job and then in
		// the catalog; a match not yet used by any pair is appended with pointid equal to its
		// index and set on the pair.
		if (point == null || point.survey == null || point.survey.pointid < 0) 
			return;

		String name = point.survey.name;
		
		JobDB jobdb = JobDB.getInstance();
		List<DesignPoint> plist = (List<DesignPoint>) jobdb.getDesignPoints();
		
		// try to find this point in design points of the job
		if (plist != null) {
			for (int i = 0; i < plist.size(); i++) {
				DesignPoint p = plist.get(i);
				if (p != null) {
					boolean bFound = p.name != null;
					if (bFound & p.name.equals(name)) {
						// found it!
						
						// add coordinate system into the list
						// of coordinate systems of the project
						if (!isDesignPointInProject(p.name, 
								p.getCoordinate())) {
							
							CSDesignPoint d = null;
							
				    		d = new CSDesignPoint();
							d.name = p.name;
							d.c = p.getCoordinate();
							d.pointid = 
								(_project.design_points != null) ? 
										_project.design_points.size() : 0;
							if (d.c != null)
								addCSToProject(d.c.csid);
							
							if (_project.design_points != null)
								_project.design_points.add(d);
							
					    	point.design = d;
						}
						// The loop also breaks when the job point is already in the project,
						// leaving point.design unset so the catalog search below still runs.
						break;
					}
				}
			}
		}
		
		if (point.design == null || point.design.pointid < 0) {
			// still having no design point
			// try to look in the array of design points of catalog
			// if catalog is active
			
			// catalog is active only if its working system is the current one
			Catalogs catalogs = Catalogs.getInstance();
			ConvertAndFormat caf = ConvertAndFormat.getInstance();
			CSGUID cscwsid = caf.getCWS().csid;
			CSGUID cscatid = catalogs.getCatalogConvertAndFormat().getCWS().csid;

			// Catalog points are searched only when the catalog's working system csid equals the
			// current one.
			if (!cscatid.equals(cscwsid))
				return;
			
			List<CatalogPoint> pclist = (List<CatalogPoint>) catalogs.getCatalogPoints();
			
			if (pclist == null)
				return;
			
			// The first catalog point with the matching name ends the search, whether it is added
			// or is already in the project.
			for (CatalogPoint c : pclist) {
				if (c != null && c.name != null) {
					if (c.name.equals(name)) {
						// found in the catalog!
						
						// add coordinate system into the list
						// of coordinate systems of the project
						
						if (isDesignPointInProject(c.name, c.getCoordinate()))
							break;

						CSDesignPoint d = null;
						
			    		d = new CSDesignPoint();
			    		
						d.name = c.name;
						d.c = c.getCoordinate();
						d.pointid = 
							(_project.design_points != null) ? 
									_project.design_points.size() : 0;
						if (d.c != null && d.c.csid != null)
							addCSToProject(d.c.csid);
						
						if (_project != null && _project.design_points != null)
							_project.design_points.add(d);
						
				    	point.design = d;
				    	break;
					}
				}		
			}			
		}
	}

	public void findAndSetSurveyPoint(CSIdenticalPoint point) {

		// Set SurveyPoint
		
		int i = _project.identical_points.size() - 1;
		
		String lastpoint_name = "";
		
		// Walks from the last pair down to the first, and each valid match overwrites
		// lastpoint_name, so the name ends as that of the lowest-index pair with a valid survey
		// pointid: with pairs using A then B, it is A.
		while (i >= 0) {
			CSIdenticalPoint cip = 
				(CSIdenticalPoint) _project.identical_points.get(i);
			
			if (cip != null &&
					cip.survey != null &&
					cip.survey.pointid >= 0 &&
					cip.survey.pointid < _project.survey_points.size())
				lastpoint_name = 
					((CSSurveyPoint) _project.survey_points.get(cip.survey.pointid)).name;

			i--;
		}
		
		JobDB jobdb = JobDB.getInstance();
		
		List<SurveyObject> surveyPoints = (List<SurveyObject>) jobdb.getSurveyPoints();
		i = 0;
		
		// The search starts right after the job point with that name, or at index 0 when the name
		// is empty or not found.
		if (lastpoint_name != null && lastpoint_name.length() > 0) {
			int j = 0;
			while (j < surveyPoints.size()) {
				SurveyObject ci = surveyPoints.get(j);
				if (ci.name.equals(lastpoint_name)) {
					i = j + 1; // move to the next point
					break;
				}
				j++;
			}
		} 

		while (i < surveyPoints.size()) {
			SurveyObject o = surveyPoints.get(i);

			if (o != null && o.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
				SurveyPoint p = (SurveyPoint)o;
				if (!isSurveyPointInProject(p.name, p.getCoordinate())) { 
					CSSurveyPoint s = new CSSurveyPoint();
					s.name = p.name;
					s.c = p.getCoordinate();
					// pointid is the list size before the add, which keeps pointid equal to the
					// index in survey_points.
					s.pointid = _project.survey_points.size();
					if (s.c != null)
						addCSToProject(s.c.csid);
					_project.survey_points.add(s);
					point.survey = s;
					break;
				}
			}
			i++;
		}
	}
	
	/**
	 * returns count of all items plus parameters count
	 */
	@Override
	public int getCount() {
		// Nine parameter rows follow the pairs, so 3 pairs give 12 rows; an empty list stays at 0
		// and shows no parameter rows.
		int n = super.getCount();
		if (n > 0)
			n += 9; // item count + parameters count
		return n;
	}

	@Override
	public String getCurItemName() {
		return "";
	}
	
	@Override
	public IDistanceCalculator getDistanceCalculator() {
		return ConvertAndFormat.getInstance();
	}

	public CSFavorite getNewCSFavoriteHeader() {
		// Copies the working system's xml, transformation and system ids on the first call only;
		// later calls return the same object even if the working system has changed since.
		if (_csheader == null) {
			_csheader = new CSFavorite();

			_csheader.guid = UUID.randomUUID();
			_csheader.csid = _project.parameters.csid;
			// The name is the csid's guid string, or empty when the project has no csid.
			_csheader.name = (_csheader.csid != null) ? _csheader.csid.guid : "";
			
			CSFavorite cws = ConvertAndFormat.getInstance().getCWS();
			
			_csheader.xml = cws.xml;
			_csheader.transformation = cws.transformation;
			_csheader.sourcecs = cws.sourcecs;
			_csheader.targetcs = cws.targetcs;
		}
		
		return _csheader;
	}

	/***
	 * returns header of project Coordinate System
	 * 
	 * @return
	 */
	public CSFavorite getProjectCS() {
		
		// Returns the working system itself when the project's csid equals it, otherwise the
		// cached header from getNewCSFavoriteHeader.
		CSFavorite cws = ConvertAndFormat.getInstance().getCWS();
		
		CSGUID guid = _project.parameters.csid;

		if (cws.csid.equals(guid))
			return cws;
		
		return getNewCSFavoriteHeader();
	}
	

	@Override
	public String getSaveRestoreItemName() {
		return "IdenticalPoints";
	}

	@Override
	public String getSortTypeKey() {
		return "IdenticalPoints";
	}

	/***
	 * Returns GUID of Coordinate System from <CoordinateSystems> class...
	 * of project. The problem there is that some Coordinate Systems may
	 * not be in the list, this method returns empty string for these
	 * Coordinate Systems
	 * 
	 * @param csid for which coordinate_system GUID is request
	 * @return string with GUID
	 */
	public String getSystemGuid(CSGUID csid) {

		// writeLocalizationHeader wraps the result in braces, so a system missing from the project
		// is written as {}.
		CSFavorite cs = (CSFavorite) _project.cses_by_csid.get(csid);

		if (cs != null) // then should be only this CS in the project
			return cs.guid.toString();

		// somehow we do not have such coordinate system
		// but we allow this and return an empty GUID
		return "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CSIdenticalPoint ciden = null;
		
		// Rows past the pairs are parameter rows with N = position - super.getCount(): with 3
		// pairs, position 3 is N = 0 and position 11 is N = 8.
		if (position >= this._items.size()) {
			// rows after the points show the localization parameters
			
			int N = position - super.getCount();
			
			LayoutInflater inflater = 
				(LayoutInflater) _context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			
			// Parameter rows are inflated from their own layout on each call, without reusing
			// convertView.
			View view = inflater.inflate(
					R.layout.list_identical_point_pameters,
					parent, false);
			
			TextView labelText = (TextView) 
			view.findViewById(R.id.textParameterName);
		
			TextView valueText = (TextView) 
			view.findViewById(R.id.textParameterValue);

			ConvertAndFormat caf = ConvertAndFormat.getInstance();
			CSLocalizationParameters parameters = _project.parameters;
			String label = "";
			String value = "";
			
			// Angles are stored in radians and shown in degrees; scale is stored as a difference
			// and shown as difference + 1, so 0.0002 shows as 1.0002.
			switch (N) {
			case 0:
				label = _context.__(
						"Rotation");
				value = caf.angleToString(
					DEG2RAD.Rad2Deg(parameters.getRotation()));
				
				break;
				
			case 1:
				label = _context.__(
						"Scale");
				value = "" + (parameters.getScaleDifference() + 1.0);
				break;
				
			case 2:
				label = _context.__(
						"North Ground");
				value = caf.coordinateToString(
					parameters.getNorthGround());
				break;
				
			case 3:
				label = _context.__(
						"East Ground");
				value = caf.coordinateToString(
					parameters.getEastGround());				
				break;
				
			case 4:
				label = _context.__(
					"Height Offset");
				value = caf.coordinateToString(
					parameters.getVerticalOffset());
				break;
				
			case 5:
				label = _context.__(
					"North Inclination");
				value = caf.angleToString(
					DEG2RAD.Rad2Deg(parameters.getNorthInclination()));
				break;
				
			case 6:
				label = _context.__(
					"East Inclination");
				value = caf.angleToString(
					DEG2RAD.Rad2Deg(parameters.getEastInclination()));
				break;
				
			case 7:
				// The last two rows show the north and east origin for a grid working system,
				// otherwise the latitude and longitude origin in degrees.
				if (caf.isGridCS()) {
					label = _context.__(
						"North Origin");
					value = caf.coordinateToString(
						parameters.getNorthOrigin());
				} else {
					label = _context.__(
						"Latitude Origin");
					value = caf.latitudeToString(
						DEG2RAD.Rad2Deg(parameters.getLatitudeOrigin()));
				}
				break;
				
			case 8:
				if (caf.isGridCS()) {
					label = _context.__(
						"East Origin");
					value = caf.coordinateToString(
						parameters.getEastOrigin());
				} else {
					label = _context.__(
						"Longitude Origin");
					value = caf.longitudeToString(
						DEG2RAD.Rad2Deg(parameters.getLongitudeOrigin()));
				}
				break;
			}
			
			labelText.setText(label);
			valueText.setText(value);
			
			return view;
		}

		LayoutInflater inflater =
			(LayoutInflater) _context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

		View view =
			inflater.inflate(R.layout.list_identical_point,
					parent, false);

		// The row's id is its position; the spinner listener reads it back through the spinner's
		// tag to find the pair in _project.identical_points.
		view.setId(position);

		if (position < super.getCount())
			ciden = (CSIdenticalPoint) getItem(position);

		ImageButton b = (ImageButton)view
				.findViewById(R.id.buttonAction);
		
		if (b != null) {
			b.setTag(ciden);
			b.setOnClickListener(_click_listener);
		}
		
		// Only PLAIN_ERROR and VERT_ERROR change the action icon; any other result keeps the
		// layout's image.
		CloseResult stat = isIdenticalPointToClose(ciden, position);
		if (stat == CloseResult.PLAIN_ERROR)
			b.setImageResource(R.drawable.ic_dialog_info_error_h);
		else
		if (stat == CloseResult.VERT_ERROR)
			b.setImageResource(R.drawable.ic_dialog_info_error_v);

		// b_survey is bound to the design button and shows the design point, while b_design is
		// bound to the survey button and shows the survey point.
		Button b_survey = (Button) 
			view.findViewById(R.id.buttonDesignPoint);
		
		ThemeUtils.setButtonBackgroundForTheme(_context, b_survey);
		
		Button b_design = (Button) 
			view.findViewById(R.id.buttonSurveyPoint);
		
		ThemeUtils.setButtonBackgroundForTheme(_context, b_design);
		
		Spinner combo_type = (Spinner) 
			view.findViewById(R.id.spinnerType);
		
		boolean bDesignExists = ciden != null && 
				ciden.design != null && 
				ciden.design.name != null && 
				ciden.design.name.length() > 0;

		if (bDesignExists) {
			b_survey.setText(ciden.design.name);
			// must to set also coordinates under the button
			setDesignPointCoordinateTexts(ciden.design, view);
		} else {
			b_survey.setText("---");
			setDesignPointCoordinateTexts(null, view);
		}
		
		b_survey.setTag(ciden);
		// Opens the point picker in design mode; setProjectAndIP hands over the project and pair
		// before the activity starts, and request code 225 marks the result as a design selection.
		b_survey.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CSIdenticalPoint ciden = 
						(CSIdenticalPoint) v.getTag();
					
					// pass project and identical point
					SelectPoint2Activity.setProjectAndIP(_project, ciden);
					
					Intent i =
						new Intent(_context, 
								SelectPointActivityIdenticalPoints.class);

					i.putExtra("SelectOnly", "yes");
					i.putExtra("SelectType", "design");
					
					if (ciden != null) {
						i.putExtra("IdenticalPoint", ciden.getName());
						i.putExtra("PointName", 
							(ciden.design != null) ? ciden.design.name : "");
						i.putExtra("SelectedPointName", 
							(ciden.design != null) ? ciden.design.name : "");
					}
					
					ConvertAndFormat caf = ConvertAndFormat.getInstance();

					String s = caf.getCWS().csid.toString();
					i.putExtra("SelectedCS", s);
					// SelectedCS2 is the csid text without its trailing bracketed part: "ABC [1]"
					// becomes "ABC".
					if (s.lastIndexOf(" [") != -1) {
						s = s.substring(0, s.lastIndexOf(" ["));
						i.putExtra("SelectedCS2", s);
					}
					
					i.putExtra("SelectMode", "DESIGN");
					
					_context.startActivityForResult(i, 225);
				}

			});

		boolean bSurveyExists = ciden != null && 
				ciden.survey != null && 
				ciden.survey.name != null && 
				ciden.survey.name.length() > 0;

		if (bSurveyExists) {
			b_design.setText(ciden.survey.name);
			// must to set also coordinates under the button
			setSurveyPointCoordinateTexts(ciden.survey, view);
		} else {
			b_design.setText("---");
			setSurveyPointCoordinateTexts(null, view);
		}
		
		b_design.setTag(ciden);
		// Opens the picker in survey mode with request code 226; WGS84 is always the offered
		// system, and the working system is added as SelectedCS2 only when it is GRID.
		b_design.setOnClickListener(
			new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CSIdenticalPoint ciden = 
						(CSIdenticalPoint) v.getTag();

					// pass project and identical point
					SelectPoint2Activity.setProjectAndIP(_project, ciden);
					
					Intent i = 
						new Intent(_context, 
							SelectPointActivityIdenticalPoints.class);
					
					i.putExtra("SelectOnly", "yes");
					i.putExtra("SelectType", "survey");
					
					if (ciden != null) {
						i.putExtra("IdenticalPoint", ciden.getName());
						i.putExtra("PointName", 
							(ciden.survey != null) ? ciden.survey.name : "");

						i.putExtra("SelectedCS", CSFavorite.WGS84GUID().toString());
						ConvertAndFormat caf = ConvertAndFormat.getInstance();
						if (caf.getCWS().type == CS.CSType.GRID) {
							CSGUID c = caf.getCWS().csid;
							i.putExtra("SelectedCS2", c.toString());
						}

						i.putExtra("SelectedPointName", 
								(ciden.survey != null) ? ciden.survey.name : "");
					}
					
					i.putExtra("SelectMode", "SURVEY");

					_context.startActivityForResult(i, 226);
				}

			});

		combo_type.setTag(view);

		if (ciden != null) {
			setResidualsTexts(ciden, view);
			
			int sel_pos = 0;

			// Spinner positions run 0 both, 1 horizontal, 2 vertical, 3 check and 4 no control;
			// onItemSelected below must keep the same order.
			switch (ciden.type) {
			case eHorizontal:
				sel_pos = 1;
				break;

			case eVertical:
				sel_pos = 2;
				break;

			case eCheck:
				sel_pos = 3;
				break;

			case eNoControl:
				sel_pos = 4;
				break;

			// default is only horizontal and vertical position
			default:
				sel_pos = 0;
			}

			combo_type.setSelection(sel_pos);
		}

		// setSelection above can fire this listener, and the check for a changed type keeps that
		// from recomputing the whole project.
		combo_type.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected
				(AdapterView parent, View view, int pos, long id) {
					
					View view0 = (View) parent.getTag();
					
					int idx = view0.getId();
					
					// An id outside the project list means the row no longer matches a pair, so
					// the selection is ignored.
					if (idx < 0 || idx >= _project.identical_points.size())
						return;
					
					CSIdenticalPoint ciden = 
						(CSIdenticalPoint) _project.identical_points.get(idx);

					if (ciden == null)
						return;
					
					CSIdenticalPoint.Type newtype, oldtype;
					oldtype = ciden.type;
					newtype = oldtype;
					
					switch (pos) {
					case 0:
						newtype = CSIdenticalPoint.Type.eHorizontalAndVertical;
						break;

					case 1:
						newtype = CSIdenticalPoint.Type.eHorizontal;
						break;

					case 2:
						newtype = CSIdenticalPoint.Type.eVertical;
						break;

					case 3:
						newtype = CSIdenticalPoint.Type.eCheck;
						break;

					case 4:
						newtype = CSIdenticalPoint.Type.eNoControl;
						break;
					}
					
					if (newtype != oldtype) {
						ciden.type = newtype;

						setResidualsTexts(ciden, view0);
						setProjectChanged();
						// A new type changes which pairs and components the solver uses, so
						// parameters are recomputed and every row is refreshed.
						matchAndCalc(false, true, true);
						notifyDataSetChanged();
					}
				}

				@Override
				public void onNothingSelected(AdapterView parent) {
				}

			});

		return view;
	}

	// checks if point is already used in DesignPoints of Project
	public boolean isDesignPointInProject(String name, 
			Coordinate coordinate) {
		
		// Matches by name only, and only among design points that pairs reference; a stored design
		// point that no pair uses counts as absent.
		ArrayList<CSIdenticalPoint> cips =
			(ArrayList<CSIdenticalPoint>) _project.identical_points;
		
		for (CSIdenticalPoint cip : cips) {
			if (cip == null) continue;
			if (cip.design == null) continue;
			if (cip.design.pointid < 0 || 
					cip.design.pointid >= _project.design_points.size()) 
				continue;
			
			CSDesignPoint design = 
				(CSDesignPoint) _project.design_points.get(cip.design.pointid);
			
			if (design.name.equals(name)) {
				return true; // already in project
			}
		}
		
		return false;
	}

	/***
	 * Checks if this IdenticalPoint is not so close to any of others
	 * IdenticalPoints that makes sense select CheckPoint instead of
	 * IdenticalPoint 
	 * 
	 * @param ciden
	 * @return
	 */
	public CloseResult isIdenticalPointToClose(CSIdenticalPoint ciden, int position) {
		// Incomplete pairs and eNoControl pairs return ERROR, which leaves the row's icon
		// unchanged.
		if (ciden == null || ciden.design == null || ciden.survey == null)
			return CloseResult.ERROR;

		if (ciden.type == CSIdenticalPoint.Type.eNoControl)
			return CloseResult.ERROR;
		
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		
		CSIdenticalPoint.Type type = ciden.type;
		
		boolean bHorizontal = 
			(type == CSIdenticalPoint.Type.eHorizontal) || 
			(type == CSIdenticalPoint.Type.eHorizontalAndVertical) ||
			(type == CSIdenticalPoint.Type.eCheck);

		boolean bVertical = 
			(type == CSIdenticalPoint.Type.eVertical) || 
			(type == CSIdenticalPoint.Type.eHorizontalAndVertical) ||
			(type == CSIdenticalPoint.Type.eCheck);
		
		if (!bHorizontal && !bVertical)
			return CloseResult.NO_CHECK;

		Coordinate ds = null;
		Coordinate ss = null;
		
		// The clones keep the project points untouched while the survey copy goes to WGS84 and the
		// design copy to the working system.
		ds = ciden.design.c.clone();
		ss = ciden.survey.c.clone();

		caf.toWGS84(ss);
		caf.toCWS(ds);
		
		List cidens = getAllItems();
		
		// Compares against every other row except eNoControl ones and returns at the first hit;
		// for each other pair the plain checks run before the vertical ones.
		for (int i = 0; i < cidens.size(); i++) {
			if (i == position) continue; // itself is not counted
			
			CSIdenticalPoint cident = 
				(CSIdenticalPoint)
				cidens.get(i);
			
			if (cident == null) continue;
			if (cident.type == CSIdenticalPoint.Type.eNoControl) continue;
			
			CSDesignPoint ds1 = null;
			if ((ds1 = cident.design) != null) {
				Coordinate ds0 = ds1.c.clone();
				Coordinate ss0 = cident.survey.c.clone();

				caf.toWGS84(ss0);
				caf.toCWS(ds0);
				
				if (bHorizontal) {
					// A single close axis is enough: two pairs whose latitudes differ by 0.0000005
					// return PLAIN_ERROR even when they lie far apart in longitude.
					double dlat = Math.abs(ss.lat() - ss0.lat());
					double dlon = Math.abs(ss.lon() - ss0.lon());

					double dn = Math.abs(ds.n() - ds0.n());
					double de = Math.abs(ds.e() - ds0.e());
					
					if (dlat < 0.000001) return CloseResult.PLAIN_ERROR;
					if (dlon < 0.000001) return CloseResult.PLAIN_ERROR;
					if (dn   < 0.000001) return CloseResult.PLAIN_ERROR;
					if (de   < 0.000001) return CloseResult.PLAIN_ERROR;
				}
				
				if (bVertical) {
					double dsh = Math.abs(ss.h() - ss0.h());
					double dh = Math.abs(ds.h() - ds0.h());
					
					// The height threshold is ten times the plain threshold.
					if (dsh < 0.00001) return CloseResult.VERT_ERROR;
					if (dh < 0.00001) return CloseResult.VERT_ERROR;
				}
				
			}
		}
		
		return CloseResult.OK;
	}
	
	public boolean isSurveyPointInProject(String name, Coordinate coordinate) {
		
		// Matches by name only, and only among survey points that pairs reference.
		ArrayList<CSIdenticalPoint> cips =
			(ArrayList<CSIdenticalPoint>) _project.identical_points;
		
		for (CSIdenticalPoint cip : cips) {
			if (cip == null) continue;
			if (cip.survey == null) continue;
			if (cip.survey.pointid < 0 || 
					cip.survey.pointid >= _project.survey_points.size()) 
				continue;
			
			CSSurveyPoint survey = 
				(CSSurveyPoint) _project.survey_points.get(cip.survey.pointid);
			
			if (survey.name.equals(name)) {
				return true; // already in project
			}
		}
		
		return false;
	}
	
	/***
	 * matches points based on selected type and
	 * computes parameters of transformation based
	 * on selected options
	 * 
	 * @return false if something was wrong
	 */
	public boolean matchAndCalc(boolean bAutoMatch, 
			boolean bCompute, boolean bWriteReport) {

		// load libraries
		try { 
			// Both native libraries are loaded before any solver call; if either is missing, the
			// whole calculation returns false.
			System.loadLibrary("newmat");
			System.loadLibrary("cslocalization");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			return false;
		}
		
		// 1. got the list of SurveyPoints from CoordinateSystem
		// 2. calculate by that CoordinateSystem coordinates
		//    of SurveyPoints in _SurveyedSystem
		// 3. find and check IdenticalPoints in _SurveyedSystem
		//    and create values in residuals

		// call matcher function
		if (bAutoMatch) {
			doAutoMatch();
		}
		
		// Prepare SurveyPoints and DesignPoints to correctly
		// check if they are not used in IdenticalPoints array
		// Transform SURVEY and DESIGN points in WGS84 and
		// to CoordinateSystem of Map	
		boolean preparellResult =
			prepareDataArrays1();
		
		// Later steps depend on this one: the origin average in
		// extractCoordinateSystemParametersAndXML reads _survey_points_wgs84, prepareDataArrays2
		// needs the transformer built there, and computeParameters reads both point arrays.
		if (!preparellResult)
			return false;
		
		if (!extractCoordinateSystemParametersAndXML())
			return false;
		
		preparellResult =
			prepareDataArrays2();
		
		if (!preparellResult)
			return false;
		
		if (!computeParameters())
			return false;
		
		if (!computeResiduals())
			return false;
		
		// The surveyed-system transformer is released once residuals are done.
		CSFavorites.getInstance().deleteTransBase(_SurveyedSystemTransformer);
		
		// Marking the project changed makes saveLocalization rewrite the XML instead of writing
		// only the report.
		_project.setChanged();
		
		return true;
	}
	
	public String[] parseXMLToHeaderAndFooterWithoutLocalization(String sb) {
		// res[0] is the text before the LOCALIZATION_PROJECT block and res[1] the text after its
		// closing tag, or "\n" when nothing follows or the tag is missing; without the block the
		// split falls right after the first closing TRANSFORM tag, and without that the whole
		// string is res[0].
		int lp0 = sb.indexOf("<LOCALIZATION_PROJECT");
		
		String res[] = new String[2];
		
		if (lp0 != -1) {
			res[0] = sb.substring(0, lp0);
			
			int lp1 = sb.indexOf("</LOCALIZATION_PROJECT>");
			
			if (lp1 != -1) {
				lp1 += "</LOCALIZATION_PROJECT>".length();
				
				if (lp1 < sb.length())
					res[1] = sb.substring(lp1);
				else 
					res[1] = "\n";
			} else {
				res[1] = "\n";
			}
		} else {
			int tm0 = sb.indexOf("</TRANSFORM>");
			
			if (tm0 != -1) {
				tm0 += "</TRANSFORM>".length();
				if (tm0 < sb.length()) {
					res[0] = sb.substring(0, tm0);
					res[1] = sb.substring(tm0);
				} else {
					res[0] = sb;
					res[1] = "";
				}
			} else {
				res[0] = sb;
				res[1] = "";
			}
		}
		
		return res;		 
	}
	
	/**
	 * makes preparation of data (from job DB) 
	 * to transform them into Coordinate System of PlaneSystem 
	 * and to compute parameters of Map transformations
	 *
	 * @return false if something wrong or there is no data to process
	 */
	public boolean prepareDataArrays1() {
		_numberOfCorrectIdenticalPoints = 0;

		ConvertAndFormat caf = ConvertAndFormat.getInstance();
	    // Both arrays are presized with nulls so set(pointid, ...) can place points by index.
	    _survey_points_wgs84 = new ArrayList(_project.survey_points.size());

	    for (int i = 0; i < _project.survey_points.size(); i++)
	    	_survey_points_wgs84.add(null);

	    _design_points_cws = new ArrayList(_project.design_points.size());

	    for (int i = 0; i < _project.design_points.size(); i++)
	    	_design_points_cws.add(null);

	    boolean rc = false;
	    
	    
		for (int i = 0; i < _project.identical_points.size(); i++) {
			CSIdenticalPoint pair = null;
			pair = (CSIdenticalPoint) _project.identical_points.get(i);
			
			if (pair == null) continue;

			// Reset indexes and variables			
			pair.isProcessedOK = false;
			// Clearing rx, ry and rh for every pair makes skipped pairs show "--" instead of
			// values from an earlier run.
			pair.rx = Double.NaN;
			pair.ry = Double.NaN;
			pair.rh = Double.NaN;

			// IdenticalPoints with No Control should be skipped
			if (pair.type == CSIdenticalPoint.Type.eNoControl) continue;
			
			if (pair.survey == null) continue;
			if (pair.survey.pointid < 0) continue;
			if (pair.survey.pointid >= _project.survey_points.size()) continue;
			
			if (pair.design == null) continue;
			if (pair.design.pointid < 0) continue;
			if (pair.design.pointid >= _project.design_points.size()) continue;

			// The clones keep the WGS84 and working-system conversions from changing the project's
			// points.
			CSSurveyPoint sp = 
				((CSSurveyPoint) _project.survey_points.get(pair.survey.pointid)).clone();
						
			CSDesignPoint dp = 
				((CSDesignPoint) _project.design_points.get(pair.design.pointid)).clone();
			
			// transform survey point into WGS84 - degrees,
			// the design point is transformed into CWS only
			// if the survey point was not transformed
			if (!caf.toWGS84(sp.c) && !caf.toCWS(dp.c))
				continue;

			// check if survey point is not in array
			// and if design point is not in array yet
			boolean bDuplicate = false;
			// Compared only with earlier pairs already accepted. A squared design distance below
			// 1e-8 is a duplicate, so points 0.00005 apart give 2.5e-9; survey points compare the
			// plain distance in degrees against 1e-8.
			for (int j = 0; j < i; j++) {
				// prepare DesignPoints in CS World Grid
				CSIdenticalPoint pair10 = null;
				pair10 = (CSIdenticalPoint) _project.identical_points.get(j);

		    	if (!pair10.isProcessedOK) continue;
		    	
		    	// check design coordinates first
		    	CSDesignPoint dp10 = 
		    		(CSDesignPoint)_design_points_cws.get(pair10.design.pointid);
		    	
		    	double dx = dp10.c.n() - dp.c.n();
		    	double dy = dp10.c.e() - dp.c.e();
				
		    	double delta = dx * dx + dy * dy;
		    	
		    	if (delta < 1.0E-8) {
		    		bDuplicate = true;
		    		break;
		    	}
		    	
				CSSurveyPoint sp10 = 
					(CSSurveyPoint)_survey_points_wgs84.get(pair10.survey.pointid);
				
				double lat1, lat2, lon1, lon2;
				
				lat1 = sp10.c.lat();
				lat2 = sp.c.lat();
				lon1 = sp10.c.lon();
				lon2 = sp.c.lon();
				
				dx = lat1 - lat2;
				dy = lon1 - lon2;
				delta = Math.sqrt(dx * dx + dy * dy);
				if (delta < 1.0E-8) {
					bDuplicate = true;
					break;
				}
			}
			
			if (bDuplicate)
				continue;
			
			// 1. Put SurveyPoint in array 
			if (sp.pointid >= _survey_points_wgs84.size())
				continue;
			// A pair whose pointid does not fit the presized arrays stays unprocessed.
			_survey_points_wgs84.set(sp.pointid, sp);
			
			// 2. Put DesignPoint in array
			if (dp.pointid >= _design_points_cws.size())
				continue;
			_design_points_cws.set(dp.pointid, dp);
			
			// 3. IdenticalPoint is correct - set the flag
			pair.isProcessedOK = true;
			_numberOfCorrectIdenticalPoints++;
			rc = true;
		}
		
		return rc;
	}
	
	/**
	 * Creates Original Grid Coordinates 
	 * (Map Coordinates in World Grid Coordinate System)
	 * of all Survey Points (job database). It uses Localization
	 * Project as container of data. It should be executed after
	 * prepareDataArrays1() and extractCoordinateSystemParametersAndXML()
	 *
	 * @return false if something wrong or there is no data to process
	 */
	public boolean prepareDataArrays2() {
		boolean rc = false;

		// transform coordinates of _survey_points_wgs84
		// with the transformation of the survey coordinate system (_SurveyedSystem)
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		CSGUID cid = caf.getCWS().csid;
		
	    // Rebuilt on each run with one null slot per project survey point.
	    _survey_points_cws = new ArrayList(_project.survey_points.size());

	    for (int i = 0; i < _project.survey_points.size(); i++)
	    	_survey_points_cws.add(null);

		rc = false;
		
	    double X[] = new double[1];
	    double Y[] = new double[1];
	    double H[] = new double[1];
	    
		for (int i = 0; i < _project.identical_points.size(); i++) {
			CSIdenticalPoint cip = 
				(CSIdenticalPoint) _project.identical_points.get(i);

			// check if it is correct -  has been set! 			
			if (!cip.isProcessedOK)
				continue;
			
			CSSurveyPoint s = 
				((CSSurveyPoint)_survey_points_wgs84.get(cip.survey.pointid)).clone();
			
			boolean bStatus = false;

			// The transformer takes radians while _survey_points_wgs84 holds degrees.
			double lat0 = DEG2RAD.Deg2Rad(s.c.lat());
			double lon0 = DEG2RAD.Deg2Rad(s.c.lon());
			double h0 = s.c.h();
			
			bStatus = // survey 
				_SurveyedSystemTransformer.forward(
					lat0,
					lon0,
					h0,
					X, Y, H);
			if (bStatus) {
				// On success the stored copy gets a new Coordinate tagged with the working
				// system's csid.
				s.c = new Coordinate(cid, X[0], Y[0], H[0]);
				_survey_points_cws.set(s.pointid, s);
				rc = true;
			} else {
				// A failed transform drops the pair and lowers the count, keeping vecSize in
				// computeParameters equal to the number of blocks it fills.
				cip.isProcessedOK = false;
				_numberOfCorrectIdenticalPoints--;
			}
		}

		return rc;
	}
	
	public String removeLocalizationOnly(String sb) {
		
		int tt;
		// Cuts the localization tag from its start through the next '>' until none is left; each
		// pass shortens the string or breaks when no '>' follows. When no '<' form exists, the
		// bare name is matched and the cut starts at the name.
		while (sb.length() > 0) {
			
			tt = sb.indexOf("<MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION");
			
			if (tt == -1) // also without opening bracket
				tt = sb.indexOf("MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION");

			if (tt == -1) // there is no Localization 
				break;

			int te = sb.indexOf(">", tt);

			if (te != -1) {
				sb = sb.substring(0, tt) + sb.substring(te + 1);
			} else
				break;
		}

		return sb;
		
	}
	
	public String removeLocalizationTransformations(String sb) {
		
		int tt;
		// Same loop for whichever comes first, the localization tag or the oblique stereographic
		// tag, so saveLocalization can insert fresh copies of both.
		while (sb.length() > 0) {
			
			int t0 = sb.indexOf("<MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION");
			int t1 = sb.indexOf("<MPR_OBLIQUE_STEREOGRAPHIC");
			
			tt = -1;
			if (t0 == -1 || t1 == -1)
				tt = (t0 == -1) ? t1 : t0;
			else
				tt = (t0 < t1) ? t0 : t1;

			if (tt == -1) {
				// also without opening bracket
				t0 = sb.indexOf("MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION");
				t1 = sb.indexOf("MPR_OBLIQUE_STEREOGRAPHIC");
				
				if (t0 == -1 || t1 == -1)
					tt = (t0 == -1) ? t1 : t0;
				else
					tt = (t0 < t1) ? t0 : t1;
			}

			if (tt == -1) // there is no Localization and Oblique 
				break;

			t1 = sb.indexOf(">", tt);

			if (t1 != -1) {
				sb = sb.substring(0, tt) + sb.substring(t1 + 1);
			} else
				break;
		}

		return sb;
		
	}
	
	/***
	 * replaces System CoordinateSystem GUID with a new one 
	 * 
	 */
	public String replaceCoordSysGuid(String s, String newguid) {
		// Replaces the text between the first `<CoordSys guid="{` and the next `}">`, so `{old}`
		// becomes `{new}`; without both markers the string is returned unchanged.
		String r0 = "<CoordSys guid=\"{";
		String r1 = "}\">";
		
		int pos0 = s.indexOf(r0);
		if (pos0 == -1) return s;
		
		pos0 += r0.length();
		
		int pos1 = s.indexOf(r1, pos0);
		if (pos1 == -1) return s;
		
		return s.substring(0, pos0) + newguid + s.substring(pos1);
	}
	
	public void replaceCoordinateSystemInLocalizationProject() {
		// Expects the working system's csid to be in cses_by_csid, since the guid of that entry is
		// read after its removal.
		CSGUID targetcsid = ConvertAndFormat.getInstance().getCWS().csid;
		CSGUID csid = _project.parameters.csid;
		
		CSFavorite cs = (CSFavorite) _project.cses_by_csid.get(targetcsid);
		
		_project.cses_by_csid.remove(targetcsid);
		_project.cses_by_guid.remove(cs.guid);
		
		// The project system is added from the cached header when the map lacks it.
		if (!_project.cses_by_csid.containsKey(csid)) {
			CSFavorite nc = getNewCSFavoriteHeader();
			_project.cses_by_csid.put(nc.csid, nc);
			_project.cses_by_guid.put(nc.guid.toString(), nc);
		}
		
		// now need to replace csid in responsible objects of project
		for (int i = 0; i < _project.design_points.size(); i++) {
			CSDesignPoint csd = (CSDesignPoint)_project.design_points.get(i);
			// Only design points are moved to the project csid; survey points keep theirs.
			if (csd.c.csid.equals(targetcsid))
				csd.c.csid = csid;
		}
	}

	public boolean saveLocalization(boolean bLocalization) {
		
		// When saving a localization for an unchanged project, only the report file is written
		// again.
		if (!_project.isChanged() && bLocalization) {
			LocalizationReport locreport = new LocalizationReport(_context, _project);
			locreport.saveReportFile();
			return true;
		}
		
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		CSFavorite cws = caf.getCWS(); 
		
		String sx = extractSelectedOnlyXML(cws.xml);			// pick only selected transformations

		if ((sx == null) || (sx.length() == 0))
			sx = CSFavorite.WGS84XLM();						// Just in case something wrong when extract

		// xml[0] is everything before the LOCALIZATION_PROJECT block and xml[1] everything after
		// it.
		String[] xml = parseXMLToHeaderAndFooterWithoutLocalization(sx);
		
		String oldXMLStart = xml[0];
		
		// The type tag becomes LOCAL when saving a localization and GRID when removing one.
		if (bLocalization)
			oldXMLStart = 
				oldXMLStart.replace("<type>GRID</type>", "<type>LOCAL</type>");
		else
			oldXMLStart = 
				oldXMLStart.replace("<type>LOCAL</type>", "<type>GRID</type>");
		
		String oldXMLEnd = xml[1];

		// Without localization the footer is replaced by fixed closing tags, so anything after the
		// transformation list is dropped.
		if (!bLocalization) {
			oldXMLEnd = "" +
				"\r\n" +
				"</TRANSFORM_LIST>\r\n" +
				"          </datum>\r\n" +
				"\t\t\t</CoordSys>\r\n" +
				"\t</CoordinateSystems>\r\n" +
				"</Document>\r\n";
		}

		// Old localization and oblique tags are stripped so the steps below do not leave a second
		// copy.
		oldXMLStart = removeLocalizationTransformations(oldXMLStart);
		
		StringBuffer sb = new StringBuffer();
		
		int t0;
		
		if (bLocalization) {
			// name of the project coordinate system into <CoordSys>
			t0 = oldXMLStart.indexOf("<CoordSys");
			// The CoordSys name, and the TARGET_COORDINATE_SYSTEM_NAME value below, become the
			// project's csid string.
			if (t0 > 0) {
				int t1 = oldXMLStart.indexOf("<name>", t0);
				if (t1 != -1) {
					int t11 = oldXMLStart.indexOf("</name>", t1);
					if (t11 != -1) {
						t1 += "<name>".length();
						if (t11 > t1) {
							String newname = _project.parameters.csid.toString();
							oldXMLStart = 
								oldXMLStart.substring(0, t1) + 
									newname +
									oldXMLStart.substring(t11);
						}
					}
				}
			}
			
			// and as target name of the transformation list
			t0 = oldXMLStart.indexOf("TARGET_COORDINATE_SYSTEM_NAME");
			if (t0 > 0) {
				int t1 = oldXMLStart.indexOf("\"", t0);
				if (t1 != -1) {
					int t2 = t1 + 1;
					int t3 = oldXMLStart.indexOf("\"", t2);
					if (t3 != -1 && t3 > t2) {
						String newname = _project.parameters.csid.toString();
						oldXMLStart = 
							oldXMLStart.substring(0, t2) + 
								newname +
								oldXMLStart.substring(t3);
					}
				}
			}
			
			if (_SurveyedSystemDatum == null)
				createSurveyDatum();
			
			CSLocalizationParameters parameters = _project.parameters;
			String localization = 
				CSTransformTemplate.ComposePlaneAndVerticalLocalization(parameters);
			
			CS.CSType type = cws.type;
			
			boolean bUseWGS84 = 
				(type == CS.CSType.GEODETIC) ||
				(type == CS.CSType.ECEF);
			
			// A LOCAL system gets an oblique projection only when it lacks one; GEODETIC and ECEF
			// always get one, and other types never.
			boolean bAddOblique = 
				(type == CS.CSType.LOCAL) ? 
				(oldXMLStart.indexOf("MPR_OBLIQUE_STEREOGRAPHIC") == -1) : 
					bUseWGS84;
			
			if (bAddOblique) {
				String oblique = 
					CSTransformTemplate.ComposeObliqueStereographic(
						parameters.getLatitudeOrigin(), 
						parameters.getLongitudeOrigin(), 
						0,
						_SurveyedSystemDatum);
				
				int tl = oldXMLStart.indexOf("<TRANSFORM_LIST");
				
				String oldtype;
				if (type == CS.CSType.GEODETIC)
					oldtype = "GEODETIC";
				else if (type == CS.CSType.ECEF)
					oldtype = "ECEF";
				else
					oldtype = "LOCAL";
				
				// the system becomes LOCAL
				int tp = oldXMLStart.indexOf(oldtype);
				// The type word is switched to LOCAL only when it appears before the
				// TRANSFORM_LIST tag.
				if (tp != -1 && tp < tl)
					oldXMLStart = oldXMLStart.replace(">" + oldtype, ">LOCAL");
				
				// oblique projection goes at the end of the transformation
				int te = oldXMLStart.indexOf("</TRANSFORM>");
				if (te != -1) {
					String head = oldXMLStart.substring(0, te);
					String tail = oldXMLStart.substring(te);
					if (!head.endsWith("\r\n"))
						head += "\r\n";
					head += oblique;
					if (!head.endsWith("\r\n"))
						head += "\r\n";
					oldXMLStart = head + tail;
				} else {
					if (!oldXMLStart.endsWith("\r\n"))
						oldXMLStart += "\r\n";
					oldXMLStart += oblique;
				}
				
				if (!oldXMLStart.endsWith("\r\n"))
					oldXMLStart += "\r\n";
			}
			
			// localization goes at the end of the transformation
			int te = oldXMLStart.indexOf("</TRANSFORM>");
			if (te != -1) {
				String head = oldXMLStart.substring(0, te);
				String tail = oldXMLStart.substring(te);
				if (!head.endsWith("\r\n"))
					head += "\r\n";
				head += localization;
				if (!head.endsWith("\r\n"))
					head += "\r\n";
				oldXMLStart = head + tail;
			} else {
				oldXMLStart += localization;
			}
			
			if (!oldXMLStart.endsWith("\r\n"))
				oldXMLStart += "\r\n";
			
			// residuals are recomputed with the composed parameters
			for (CSIdenticalPoint cip : (ArrayList<CSIdenticalPoint>) _project.identical_points) {
				cip.rx = Double.NaN;
				cip.ry = Double.NaN;
				cip.rh = Double.NaN;
			}
			
			computeResiduals();
			
			if (!ConvertAndFormat.getInstance().getCWS().csid.equals(parameters.csid))
				replaceCoordinateSystemInLocalizationProject();
			
			// Sections follow in a fixed order: header, coordinate systems, design points, survey
			// points, matching pairs and parameters; empty lists are left out, but parameters are
			// always written.
			writeLocalizationHeader(sb);
			
			// write COORDINATE SYSTEMS
			if (_project.cses_by_guid.size() > 0)
				writeLocalizationCSes(sb);

			if (_project.design_points.size() > 0)
				writeLocalizationDesignPoints(sb);

			if (_project.survey_points.size() > 0)
				writeLocalizationSurveyPoints(sb);
			
			if (_project.identical_points.size() > 0)
				writeLocalizationIdenticalPoints(sb);

			writeLocalizationParameters(sb);
			
			sb.append("</LOCALIZATION_PROJECT>");
		} else {
			// in this case take oldXMLStart and clean transformations for
			// LOCAL system
			
			t0 = oldXMLStart.indexOf("<CoordSys ");
			// The name loses its trailing bracketed part: "Name [X]" becomes "Name".
			if (t0 > 0) {
				int t1 = oldXMLStart.indexOf("<name>", t0);
				if (t1 != -1) {
					int t11 = oldXMLStart.indexOf("</name>", t1);
					if (t11 != -1) {
						t1 += "<name>".length();
						if (t11 > t1) {
							String oldname = oldXMLStart.substring(t1, t11);
						
							int openparenthesis = oldname.lastIndexOf("[");
							if (openparenthesis > 0)
								oldname = oldname.substring(0, openparenthesis).trim();
						
							oldXMLStart = 
								oldXMLStart.substring(0, t1) + 
									oldname +
									oldXMLStart.substring(t11);
						
							// may set type to GEODETIC if we have WGS84 back
						
							if (oldname.equals("WGS84(ITRF2008)")) {
								// When the restored name is the WGS84 one, the type tag is
								// rewritten to GEODETIC.
								t0 = oldXMLStart.indexOf("<type>", t0);
								if (t0 != -1) { 
									t11 = oldXMLStart.indexOf("</type>", t1);
									int sz = "<type>".length();
									if (t11 != -1 && t11 > (t0 + sz)) {
										oldXMLStart = 
											oldXMLStart.substring(0, t0) + 
											"<type>GEODETIC" +
											oldXMLStart.substring(t11);
									}
								}
							}
						}
					}
				}
			}
			
			// add oblique projection from the job into an empty transformation
			
			t0 = oldXMLStart.indexOf("<TRANSFORM ");
			// An empty first TRANSFORM body receives the oblique projection built from the job's
			// first survey point.
			if (t0 > 0) {
				int t1 = oldXMLStart.indexOf(">", t0);
				if (t1 > 0) {
					int t2i = t1 + 1;
					int t3 = oldXMLStart.indexOf("</TRANSFORM", t2i);
					if (t3 > 0) {
						String sn = oldXMLStart.substring(t2i, t3);
						if (sn.trim().length() == 0) {
							oldXMLStart = addObliqueFromJobToHeader(oldXMLStart, t2i, t3);
						}
					}
				}
			}			
		}
		
		// Without localization sb is empty, so only the header and footer are joined.
		boolean rc = // replace old JCSXML with newly composed
		setNewJCSXML(oldXMLStart, sb.toString(), oldXMLEnd);

		if (bLocalization) {
			LocalizationReport locreport = new LocalizationReport(_context, _project);
			locreport.saveReportFile();
		}
		
		// Cleared after saving, so the next save of an unchanged project takes the report-only
		// path.
		if (_project != null)
			_project.clearChanged();
		
		return rc;
	}

	public void setDesignPointCoordinateTexts(
			CSDesignPoint point, View view) {
		
		String values[] = null;
		
		TextView north = 
			(TextView) view.findViewById(R.id.textDesignPointNorth);
		
		TextView east = 
			(TextView) view.findViewById(R.id.textDesignPointEast);

		TextView up = 
			(TextView) view.findViewById(R.id.textDesignPointUp);
		
		// point.c is cloned before toCWS so the pair's stored value is not converted; without a
		// point, all three texts are blanked.
		if (point != null && point.c != null) {
			Coordinate c = point.c.clone();
			ConvertAndFormat caf =
				ConvertAndFormat.getInstance();
			caf.toCWS(c);
			values = caf.coordinateToStrings(c);
		}
		
		String t;
		
		if (values != null) {
			north.setText(values[0]);
			east.setText(values[1]);
			t = values[2];
		} else {
			north.setText("");
			east.setText("");
			t = "";
		}
		
		up.setText(t);
	}

	public boolean setNewJCSXML(String startpart,
			String sx, String endpart) {
		
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		CSFavorite cws = caf.getCWS();
		
		// Parts are joined with CRLF only where a part does not already end with one.
		String sz = startpart;
		if (!sz.endsWith("\r\n"))
			sz += "\r\n";
		sz += sx;
		if (!sz.endsWith("\r\n"))
			sz += "\r\n";
		sz += endpart;
		
		sz = CSRepository.checkJCSXML(sz);

		String sguid;

		// targetcsid is read before cws.csid may change, so the favorite deleted below is the one
		// stored under the previous id.
		CSGUID targetcsid = caf.getCWS().csid;
		
		// When the project uses its own system, the working system takes the header's guid, csid
		// and name, and the CoordSys guid in the XML is replaced to match.
		if (!targetcsid.equals(_project.parameters.csid)) {
			// create new CSFavorite header
			CSFavorite newcs = getNewCSFavoriteHeader();
			sguid = newcs.guid.toString();
			// replace GUID in CoordinateSystems of project
			sz = replaceCoordSysGuid(sz, sguid);

			cws.guid = newcs.guid;
			cws.csid = newcs.csid;
			cws.name = newcs.name;
		}
		
		// Line ends become LF, runs of blank lines shrink to one, and CRLF is restored:
		// "a\n\n\n\nb" becomes "a\n\nb".
		sz = sz.replace("\r\n", "\n");
		
		while (sz.indexOf("\n\n\n") > 0)
		{
			sz = sz.replace("\n\n\n", "\n\n");
		}
		
		sz = sz.replace("\n", "\r\n");
		
		cws.xml = sz;
		
		CSFavorites favs = CSFavorites.getInstance();
		if (favs == null)
			return false;

		// Transformation and type are rebuilt from the final XML before it is stored.
		cws.transformation = favs.createTransBase(cws.xml);
		
		cws.type = CSFavorites.extractType(sz, cws.targetcs);
		
		JobDB jobdb = JobDB.getInstance();

		if (jobdb == null) return false;
		
		boolean rc = 
		jobdb.deleteCoordinateSystemFavorite(targetcsid);

		boolean rc1 = favs.saveCSFileToFavorites(cws.csid.guid, sz);
		boolean rc2 = jobdb.storeCoordinateSystemFavorite(cws);
		jobdb.updateCoordinateSystem(cws.csid);
		
		// Success needs a built transformation plus a successful delete, file save and store.
		return (cws.transformation != null) && rc && rc2 && rc1;
	}
	
	public void setProjectChanged() {
		if (_project != null)
			_project.setChanged();
	}
	
	public void setResidualsTexts(
			CSIdenticalPoint point, View view) {
		
		if (point == null) return;
		
		String north, east, height;
		
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		
		north = (!Double.isNaN(point.rx)) ? 
				caf.heightToStringWithUnits(point.rx) : "--" ;
		east = (!Double.isNaN(point.ry)) ? 
			caf.heightToStringWithUnits(point.ry) : "--" ;
		height = (!Double.isNaN(point.rh)) ? 
			caf.heightToStringWithUnits(point.rh) : "--" ;
		
		TextView text;
		
		text = (TextView) view.findViewById(R.id.textRx);
		text.setText((point.type == CSIdenticalPoint.Type.eNoControl || 
				point.type == CSIdenticalPoint.Type.eVertical) ? 
				"" : north);
		
		text = (TextView) view.findViewById(R.id.textRy);
		text.setText((point.type == CSIdenticalPoint.Type.eNoControl || 
				point.type == CSIdenticalPoint.Type.eVertical) ? 
				"" : east);

		text = (TextView) view.findViewById(R.id.textRh);
		text.setText((point.type == CSIdenticalPoint.Type.eNoControl || 
				point.type == CSIdenticalPoint.Type.eHorizontal) ? 
				"" : height);
	}
	
	public void setSurveyPointCoordinateTexts(
			CSSurveyPoint point, View view) {
		
		String values[] = null;

		TextView north = 
			(TextView) view.findViewById(R.id.textSurveyPointNorth);
		
		TextView east = 
			(TextView) view.findViewById(R.id.textSurveyPointEast);

		TextView up = 
			(TextView) view.findViewById(R.id.textSurveyPointUp);
		
		// point.c is cloned before toWGS84 so the pair's stored value is not converted; without a
		// point, all three texts are blanked.
		if (point != null && point.c != null) {
			Coordinate c = point.c.clone();
			ConvertAndFormat caf =
				ConvertAndFormat.getInstance();
			caf.toWGS84(c);
			values = caf.coordinateToStrings(c);
		}
		
		String t;
		
		if (values != null) {
			north.setText(values[0]);
			east.setText(values[1]);
			t = values[2];
		} else {
			north.setText("");
			east.setText("");
			t = "";
		}
		
		up.setText(t);
	}

	@Override
	public void updateAfterDelete() {
		// After the base class removes the item, the project is recomputed with auto-matching.
		super.updateAfterDelete();
		matchAndCalc(true, true, true);
	}
	
	public void writeLocalizationCSes(StringBuffer sb) {
		CSGUID projectCSID = getProjectCS().csid;
		
	    Collection<CSFavorite> cses = (Collection<CSFavorite>) _project.cses_by_csid.values();

	    UUID cswsguid = getProjectCS().guid;
	    
	    // COUNT is the size of the csid map, and the loop writes one element per entry.
	    sb.append("    <COORDINATE_SYSTEMS COUNT=\"" + _project.cses_by_csid.size() + "\">\r\n");
	    
	    for (CSFavorite cse : cses) {
	    	String type = "";
	    	String name;
	    	String guid;
	    	String xml;
	    	CSVSIDs targetcs;
	    	
	    	name = cse.name;
	    	type = CS.typeToString(cse.type);
	    	guid = cse.guid.toString();
	    	xml = cse.xml;
	    	targetcs = cse.targetcs;
	    	
	    	// A system with no target ids is written with its csid text as the system id and empty
	    	// zone and vertical values.
	    	if (targetcs == null) {
	    		targetcs = new CSVSIDs(
	    				new CSID(cse.csid.toString(), ""),
	    				new CSID());
	    	}
	    	
	    	// <COORDINATE_SYSTEM COMPOUND_NAME="..." COORDINATE_SYSTEM_GUID="{...}"
	    	// COORDINATE_SYSTEM_TYPE="..." COORDINATE_SYSTEM_ID="..." COORDINATE_SYSTEM_ZN="..."
	    	// VERTICAL_SYSTEM_ID="..." VERTICAL_SYSTEM_ZN="...">
	    	//    </COORDINATE_SYSTEM>

	    	sb.append("        <COORDINATE_SYSTEM COMPOUND_NAME=\"" + name + "\" "+
	    			"COORDINATE_SYSTEM_GUID=\"{" + guid + "}\" " +
	    			"COORDINATE_SYSTEM_TYPE=\"" + type + "\" " +
	    			"COORDINATE_SYSTEM_ID=\"" + targetcs.cs.csID + "\" " +
	    			"COORDINATE_SYSTEM_ZN=\"" + targetcs.cs.zoneId + "\" " +
	    			"VERTICAL_SYSTEM_ID=\"" + targetcs.vs.csID + "\" " +
	    			"VERTICAL_SYSTEM_ZN=\"" + targetcs.vs.zoneId + "\">\r\n"
	    			);

	    	// the project coordinate system takes its script
	    	// from _original_script
	    	if (cse.csid.equals(projectCSID))
	    		xml = _original_script;
	    	
	    	// Empty XML falls back to the identity WGS84 transformation list.
	    	if (xml.length() == 0)
	    		xml = WGS84TRANSFORM();
	    	
	    	// remove the opening <COORDINATE_SYSTEM ...> tag
			int t0 = xml.indexOf("<COORDINATE_SYSTEM ");
			// Removes the first opening COORDINATE_SYSTEM tag and every closing one, so only the
			// inner content is nested in the new element.
			int t1 = xml.indexOf(">", t0);
			if (t0 != -1) {
				xml = xml.substring(0, t0) + 
					xml.substring(t1 + 1);
			}
	    	
			// final trim and extract
			xml = xml.replace("</COORDINATE_SYSTEM>", "");
			xml = xml.trim();
			
			// For the project system, the script is written without the localization tag.
			if (xml.length() > 0) {
				
				if (cse.csid.equals(projectCSID))
					xml = removeLocalizationOnly(xml);
				
				sb.append(xml);
				if (!xml.endsWith("\r\n"))
					sb.append("\r\n");
			}

			sb.append("        </COORDINATE_SYSTEM>\r\n");
	    } // for of CoordinateSystems
	    
	    sb.append("    </COORDINATE_SYSTEMS>\r\n");		
	}

	public void writeLocalizationDesignPoints(StringBuffer sb) {
	    // Geodetic systems have their first two ordinates converted from degrees to radians; other
	    // types are written as stored, and a point whose system is not in the project gets guid {}
	    // and an empty type.
	    sb.append("    <DESIGN_POINTS COUNT=\"" + _project.design_points.size() + "\">\r\n");

	    for (CSDesignPoint p : (ArrayList<CSDesignPoint>) _project.design_points) {
	    	if (p == null || p.c == null) continue;
	    	
	    	CSFavorite cs = (CSFavorite) _project.cses_by_csid.get(p.c.csid);
	    	
	    	String type = "";
	    	String guid = (cs != null) ? cs.guid.toString() : "";
	    	
	    	if (cs != null)
	    		type = CS.typeToString(cs.type);
	    	
	    	double north = p.c.n();
			double east  = p.c.e();
			double up    = p.c.h();

			if (cs != null && cs.type == CS.CSType.GEODETIC) {
				north = DEG2RAD.Deg2Rad(north);
				east  = DEG2RAD.Deg2Rad(east);
			}
			
	    	sb.append("        <POINT COORDINATE_SYSTEM_GUID=\"{" + guid + "}\" "+
    			"COORDINATE_SYSTEM_TYPE=\"" + type + "\" " +
                "EPOCH=\"2016\" " +
                "ORDINATE1=\"" + north + "\" " +
                "ORDINATE2=\"" + east + "\" " +
                "ORDINATE3=\"" + up + "\" " +
                "POINT_ID=\"" + p.pointid + "\" POINT_NAME=\"" + p.name + "\" />\r\n");	    			    		
	    }
	    
	    sb.append("    </DESIGN_POINTS>\r\n");
	}

	public void writeLocalizationHeader(StringBuffer sb) {
		CS projCS = getProjectCS();
		// The design system is the project's and the surveyed system is WGS84, each guid coming
		// from getSystemGuid.
		String dsg = getSystemGuid(projCS.csid);
		String sgs = getSystemGuid(CSFavorite.WGS84().csid);
		
		sb.append("\r\n\r\n");
		sb.append("<LOCALIZATION_PROJECT DESIGN_SYSTEM_GUID=\"{" + dsg + "}\" " +
			"DESIGN_SYSTEM_NAME=\"" + projCS.name + "\" " +
			"SURVEYED_SYSTEM_GUID=\"{" +  
			sgs + 
			"}\" VERSION=\"1.0\">\r\n");
	}
	
	public void writeLocalizationIdenticalPoints(StringBuffer sb) {
		// Complete pairs are counted first so COUNT matches the elements the second loop writes.
		int sz = 0;
		
		for (CSIdenticalPoint cip : (ArrayList<CSIdenticalPoint>) _project.identical_points) {
			if (cip.survey == null || cip.design == null) continue;
			sz++;
		}
	    
		sb.append("    <MATCHING_PAIRS COUNT=\"" + sz + "\">\r\n");
	    
	    for (CSIdenticalPoint cip : (ArrayList<CSIdenticalPoint>) _project.identical_points) {
	    	if (cip.survey == null || cip.design == null) continue;
			
	    	String strres = "";
			// Any NaN component writes all three residuals as 0; otherwise each one is printed to
			// seven decimals with a dot separator.
			boolean bDress = 
				Double.isNaN(cip.rx) || Double.isNaN(cip.ry) || Double.isNaN(cip.rh);
			
			if (!bDress) {
				strres = 
					String.format(Locale.US, 
						"RESIDUAL1=\"%1$.7f\" " + 
						"RESIDUAL2=\"%2$.7f\" " + 
						"RESIDUAL3=\"%3$.7f\" ",
						
						cip.rx, cip.ry, cip.rh);
			} else {
				strres = 
					String.format(Locale.US, 
						"RESIDUAL1=\"0\" " + 
						"RESIDUAL2=\"0\" " + 
						"RESIDUAL3=\"0\" ");
			}

			// eCheck writes CHECK_POINT 1 with both control flags 0, eHorizontalAndVertical writes
			// both flags 1, and eHorizontal writes only HORIZONTAL_CONTROL 1.
			sb.append(
			"        <MATCHING_PAIR CHECK_POINT=\"" + 
				b2s(cip.type == CSIdenticalPoint.Type.eCheck) + "\"" + 
			" DESIGN_POINT_ID=\"" + cip.design.pointid + "\"" +  
			" SURVEYED_POINT_ID=\"" + cip.survey.pointid + "\"" +  
			" HORIZONTAL_CONTROL=\"" + 
			b2s(cip.type == CSIdenticalPoint.Type.eHorizontal ||
			 			cip.type == CSIdenticalPoint.Type.eHorizontalAndVertical) + "\"" +
			" VERTICAL_CONTROL=\"" + 
			b2s(cip.type == CSIdenticalPoint.Type.eVertical ||
						cip.type == CSIdenticalPoint.Type.eHorizontalAndVertical) + "\" " +
			strres + "/>\r\n");	    			    			    		
	    }
	    
	    sb.append("    </MATCHING_PAIRS>\r\n");
	}
	
	public void writeLocalizationParameters(StringBuffer sb) {
	    // Write Parameters of Localization

	    sb.append("    <LOCALIZATION_PARAMETERS PROJECTION=\"OBLIQUE_STEREOGRAPHIC\">\r\n");
	    
	    // Each stored parameter is written with its name, value and fixed flag, under a PROJECTION
	    // attribute that is always OBLIQUE_STEREOGRAPHIC.
	    for (LocalizationParameter param : (ArrayList<LocalizationParameter>) _project.parameters.parameters) {
	    	sb.append(
	    		"        <PARAMETER " +
	    			"FIXED=\"" + b2s(param.isFixed) + "\" " +
					"NAME=\"" + param.name + "\" " +
					"VALUE=\"" + param.value + "\" />\r\n");
	    }
	    
	    sb.append("    </LOCALIZATION_PARAMETERS>\r\n");
	}

	public void writeLocalizationSurveyPoints(StringBuffer sb) {

	    // Written like the design points: geodetic systems have their first two ordinates
	    // converted to radians, and a point whose system is not in the project gets guid {} and an
	    // empty type.
	    sb.append("    <SURVEYED_POINTS COUNT=\"" + _project.survey_points.size() + "\">\r\n");

	    for (CSSurveyPoint p : (ArrayList<CSSurveyPoint>) _project.survey_points) {
	    	if (p == null || p.c == null) continue;
	    	
	    	CSFavorite cs = (CSFavorite) _project.cses_by_csid.get(p.c.csid);
	    	
	    	String type = "";
	    	String guid = "";

	    	if (cs != null)
	    		type = CS.typeToString(cs.type);
	    	
	    	if (cs != null)
	    		guid = cs.guid.toString();
	    	
	    	double north = 0, east = 0, up = 0;
	    	north = p.c.n();
			east  = p.c.e();
			up    = p.c.h();

			if (cs != null && cs.type == CS.CSType.GEODETIC) {
				north = DEG2RAD.Deg2Rad(north);
				east  = DEG2RAD.Deg2Rad(east);
			}
			
			String sz = 
	    	"        <POINT COORDINATE_SYSTEM_GUID=\"{" + guid + "}\" "+
		    		"COORDINATE_SYSTEM_TYPE=\"" + type + "\" " +
		    		"EPOCH=\"2016\" " +
		    		"ORDINATE1=\"" + north + "\" " +
		    		"ORDINATE2=\"" + east + "\" " +
		    		"ORDINATE3=\"" + up + "\" " +
		    		"POINT_ID=\"" + p.pointid + "\" POINT_NAME=\"" + p.name + "\" />\r\n";	    			    		
				
	    	sb.append(sz);
	    }
	    
	    sb.append("    </SURVEYED_POINTS>\r\n");
	}
}
