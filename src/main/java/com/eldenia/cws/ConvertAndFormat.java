/*
 * Holds the working coordinate system (CWS) and the display preferences, converts coordinates
 * between systems, and turns distances, heights, areas, volumes, angles, stations and antenna
 * heights into text and back. Conversions change the passed Coordinate in place. convertTo first
 * undoes a WGS grid projection, then applies a direct transformation found in CSFavorites or
 * chains two transformations through WGS84; toCWSGrid adds the _blh2grid projection on top of
 * that. Preferences live in public fields and are written to and read from CWS.ini by
 * saveSettingsToIniFile and loadSettingsFromFile, and some setters save at once. A lazily created
 * shared instance serves most callers, while cwsForCatalog builds separate instances that never
 * read the settings file.
 */
package com.eldenia.cws;

import com.eldenia.antenna.AntennaData;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.CoordinateOrder;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cs.ICoordinateToWGS84Convertor;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cs.IToCWSConverter;
import com.eldenia.cs.IWGS84ToNAD83Converter;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cs.Stereographic;
import com.eldenia.cs.TransverseMercator;
import com.eldenia.cstranslib.CSTransBase;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.fortmats.AngleFormat;
import com.eldenia.utils.fortmats.BearingFormat;
import com.eldenia.utils.fortmats.CoordinateFormat;
import com.eldenia.utils.fortmats.DateTimeFormat;
import com.eldenia.utils.fortmats.DistanceType;
import com.eldenia.utils.fortmats.HorizontalAngle;
import com.eldenia.utils.fortmats.LatLonFormat;
import com.eldenia.utils.fortmats.SlopeFormat;
import com.eldenia.utils.fortmats.VerticalAngle;
import com.eldenia.utils.internationalization.T;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * Converts coordinates to the current working coordinate system (CWS)
 * and formats values for display.
 */
public class ConvertAndFormat extends T implements
				ICoordinateToWGS84Convertor, IWGS84ToNAD83Converter,IToCWSConverter, IDistanceCalculator  {
	/**
	 * Cached decimal-year epoch for the NAD83 conversions. A value of 0.0 means it is not yet
	 * computed; once set it is reused and never refreshed.
	 */
	public double _currentEpoch = 0.0;
	/**
	 * Projection used by toCWSGrid and fromCWSGrid. initSterographics replaces it with a fresh
	 * instance, so whatever it held is dropped on setCWS or initCWS.
	 */
	public Stereographic _blh2grid; // Stereographic projection
	public TransverseMercator _blh2grid0; // Transverse Mercator projection
	public CSGUID _rtcm3cs;
	/**
	 * A null value here is replaced with WGS84 through initCWS by getCWS, toCWS, isGridCS,
	 * isGeographicalCS and the CWS name getters.
	 */
	public CSFavorite _cws;	// Coordinate system to work in
	/**
	 * toCWSGrid holds this lock around both conversion and projection. It is built with new
	 * String, so it is a distinct object and not the interned literal that any other code could
	 * also lock.
	 */
	public String _CWSMutex = new String("CWSM");	// Mutex to synch getting CWS grid
	public CoordinateOrder _coordinateOrder;
	public BearingFormat _bearingFormat;
	public HorizontalAngle _horizontalAngle;
	public VerticalAngle _verticalAngle;
	public DistanceType _distanceType;
	public SlopeFormat _slopeFormat;
	/**
	 * Digit grouping used by stationToString; only 2, 3 and 4 produce any output.
	 */
	public int _stationDisplaySigns;
	/**
	 * Decimal places for most numeric text. The switches handle only 0 to 4; other values leave
	 * the number empty, or at three decimals in areaToString.
	 */
	public int _precisionSigns;
	
	public CSGUID _referenceFrame;
	/**
	 * Built from ReferenceFrameXML in setRefFrame. While it is null, the NAD conversions copy
	 * their input to their output unchanged.
	 */
	public CSTransBase _nad83transformer;
	/**
	 * Taken from the RTCM3 favorite in setRefFrame and used only by ToWGS84PGMessage.
	 */
	public CSTransBase _rtcm3transformer;
	public String _rtcm3csinfo;
	
	/**
	 * Can be null only in instances built by the second constructor with a null unit; the
	 * formatters check for that case and fall back to plain output.
	 */
	public MeasureUnit _measureUnits;
	
	public LatLonFormat _latlonFormat;
	public AngleFormat _angleFormat;
	public DateTimeFormat _dateTimeFormat;
	
	public boolean _shouldShowAntennaOffsets;
	
	/**
	 * Shared instance: getInstance creates it lazily and freeInstance clears it.
	 */
	public static ConvertAndFormat _instance;
	
	public static ConvertAndFormat getInstance() {
		if (_instance == null) {
			_instance = new ConvertAndFormat();
		}
		return _instance;
	}
	
	/**
	 * Settings are saved before the instance is dropped, so the next getInstance builds a new one
	 * through the default constructor, which reloads them from CWS.ini.
	 */
	public static synchronized void freeInstance() {
		ConvertAndFormat cws = _instance;
		if (cws != null) {
			cws.saveSettingsToIniFile();
			_instance = null;
		}
	}
	
	/**
	 * Rejects a null coordinate, fewer than three ordinates or any NaN before touching the CWS. A
	 * missing CWS or target CS is reset to WGS84, and then the coordinate is converted in place to
	 * the CWS id.
	 */
	@Override
	public boolean toCWS(Coordinate coo) {
		if (coo == null || coo.c == null || coo.c.length < 3
				|| Double.isNaN(coo.c[0]) || Double.isNaN(coo.c[1])
				|| Double.isNaN(coo.c[2]))
			return false;
		if (_cws == null || _cws.targetcs == null) {
			initCWS();
		}
		return convertTo(coo, _cws.csid);
	}

	/**
	 * Uses the same input checks as toCWS, but always targets the WGS84 GUID regardless of the
	 * CWS.
	 */
	public boolean toWGS84( Coordinate coo ) {
		if (coo == null || coo.c == null || coo.c.length < 3
				|| Double.isNaN(coo.c[0]) || Double.isNaN(coo.c[1])
				|| Double.isNaN(coo.c[2]))
			return false;
		return convertTo(coo, CSFavorite.WGS84GUID());
	}
	
	/**
	 * Converts in place and reports success. On failure the coordinate may be half converted when
	 * a grid step or the first WGS84 leg has already been applied.
	 */
	public boolean convertTo( Coordinate coo, CSGUID targetcsguid ) {
		
		if (coo == null || coo.c == null || coo.c.length < 3
				|| Double.isNaN(coo.c[0]) || Double.isNaN(coo.c[1])
				|| Double.isNaN(coo.c[2]))
			return false;

		boolean resOK = false;

		// When the coordinate is already in the target CS, nothing changes and success is
		// reported.
		if (coo.csid.equals(targetcsguid))
			return true;

		// A coordinate in the WGS grid CS is first projected back through fromCWSGrid. If its CS
		// now equals the target, that step's result is final.
		if (Stereographic.isWGSGRIDCSID(coo.csid)) {
			resOK = fromCWSGrid(coo);
			if (coo.csid != null && coo.csid.equals(targetcsguid))
				return resOK;
		}


		CSFavorites csfavs = CSFavorites.getInstance();
		// A transformation stored directly between the two systems is preferred; its result is
		// returned as is.
		CSTransformationWithOrder directTransform = csfavs.findTransformation(coo.csid, targetcsguid);
		if( directTransform != null && directTransform.transformation!= null){
			return useTransformation( directTransform, coo, targetcsguid);
		}

		// no direct transformation: go through WGS84
		CSTransformationWithOrder inversetransform = csfavs.findTransformation(coo.csid, CSFavorite.WGS84GUID());
		// Both legs must exist before anything changes. They are then applied one after the other,
		// and the result is true only when both report success.
		directTransform = csfavs.findTransformation(CSFavorite.WGS84GUID(), targetcsguid);
		if (inversetransform != null && directTransform != null) {
			boolean okTor1inverse = useTransformation( inversetransform, coo, CSFavorite.WGS84GUID());
			boolean okTodirect = useTransformation( directTransform, coo, targetcsguid);
			return okTor1inverse && okTodirect;
		}
	
		// No route was found: the coordinate keeps its values and false is returned.
		return false;
	}
	
	/**
	 * Returns a coordinate in CWS grid form. Geographic CWS results are projected by _blh2grid; a
	 * projected CWS needs no further step.
	 */
	public boolean toCWSGrid(Coordinate coo){
		synchronized (_CWSMutex) {
			if (toCWS(coo) == false)
				return false;
			if (isGeographicalCS(coo.csid) == false)
				return true;
			// Without a projection object a geographic result cannot be gridded, so the call
			// fails, although the coordinate has already been converted to the CWS.
			if (_blh2grid == null)
				return false;
			if (_blh2grid.BLHToGrid(coo))
				return true;
			else
				return false;
		}
	}
	
	/**
	 * Applies one stored transformation in the direction recorded with it. The coordinate is
	 * overwritten only when the transformation succeeds.
	 */
	public boolean useTransformation( CSTransformationWithOrder tobeused, Coordinate coo, CSGUID targetcs){
		if (coo == null || coo.c == null || coo.c.length < 3
				|| Double.isNaN(coo.c[0]) || Double.isNaN(coo.c[1])
				|| Double.isNaN(coo.c[2]))
			return false;
		if( tobeused == null || tobeused.transformation == null)
			return false;
		// The transformations work in radians, so geographic source ordinates are converted from
		// degrees; the height passes unchanged.
		double srcn =  coo.c[0], srce =  coo.c[1], srch =  coo.c[2];
		if (isGeographicalCS(coo.csid)) {
			srcn = DEG2RAD.Deg2Rad(srcn);
			srce = DEG2RAD.Deg2Rad(srce);
		}
		// One-element arrays act as output parameters for the transformation calls.
		double[] targn = { 0.0 }, targe = { 0.0 }, targh = { 0.0 };
		if (tobeused.transformationOrder == CSTransformationWithOrder.TransformationOrder.FORWARD) {
			
			boolean resOK = false;
			double restime = 0.0;
			// The time-dependent path is taken only when both the coordinate's time and the
			// transformation's target time are positive; otherwise the static forward call is
			// used.
			if( coo.time() > 0.0 && tobeused.targetTime > 0.0){
				double[] srctime = { coo.time() };
				double[] targtime = { tobeused.targetTime };
				resOK = tobeused.transformation.forward_t( 
						srcn, srce, srch,
						srctime,
						targn, targe, targh,
						targtime);
				// The epoch the transformation returns in targtime becomes the coordinate's new
				// time below.
				restime = targtime[0];
			}
			else{
				resOK = tobeused.transformation.forward(srcn, srce, srch,
						targn, targe, targh);
			}
			
			// On success the CS id, the three ordinates and possibly the time are replaced. On
			// failure the coordinate is left exactly as it came in.
			if (resOK) {
				coo.csid = targetcs;
				// Geographic results come back in radians and are stored as degrees, matching the
				// input convention.
				if (isGeographicalCS(targetcs)) {
					targn[0] = DEG2RAD.Rad2Deg(targn[0]);
					targe[0] = DEG2RAD.Rad2Deg(targe[0]);
				}
				coo.c[0] = targn[0];
				coo.c[1] = targe[0];
				coo.c[2] = targh[0];
				
				// The time is replaced only when the transformation produced a positive epoch; a
				// static transformation keeps the old time.
				if( restime > 0.0 && coo.c.length > 2){
					coo.setTime(restime);
				}
				return true;
			}
		} else if (tobeused.transformationOrder == CSTransformationWithOrder.TransformationOrder.INVERSE) {
			boolean resOK = false;
			double restime = 0.0;
			if( coo.time() > 0.0 && tobeused.targetTime > 0.0){
				// In the inverse direction the epoch roles swap: the transformation's target time
				// is passed as the source, and the coordinate's time is the requested target.
				double[] srctime = {tobeused.targetTime};
				double[] targtime = {  coo.time() };
				resOK = tobeused.transformation.inverse_t(
						srcn, srce, srch,
						srctime,
						targn, targe, targh,
						targtime);
				restime = targtime[0];
			}
			else{
				resOK = tobeused.transformation.inverse(srcn, srce, srch,
						targn, targe, targh);
			}
			
			
			if (resOK) {
				coo.csid = targetcs;
				if (isGeographicalCS(targetcs)) {
					targn[0] = DEG2RAD.Rad2Deg(targn[0]);
					targe[0] = DEG2RAD.Rad2Deg(targe[0]);
				}
				coo.c[0] = targn[0];
				coo.c[1] = targe[0];
				coo.c[2] = targh[0];
				
				if( restime > 0.0 && coo.c.length > 2){
					coo.setTime(restime);
				}
				return true;
			}
		}
		// An unrecognised order or a failed transformation returns false without changing the
		// coordinate.
		return false;
	}
	
	@Override
	public double computeDistance(Coordinate scoo, Coordinate tcoo) {
		// A coordinate labelled with the "LOCAL" GUID is relabelled as the CWS, so no conversion
		// is attempted for it.
		if(scoo != null && scoo.csid != null && scoo.csid.guid != null && scoo.csid.guid.equals("LOCAL")){
			scoo.csid = getCWS().csid;
		}
		
		if(tcoo != null && tcoo.csid != null && tcoo.csid.guid != null && tcoo.csid.guid.equals("LOCAL")){
			tcoo.csid = getCWS().csid;
		}
		
		// Both arguments are converted in place to CWS grid, so the caller's coordinates change.
		// For example, points at N 100, E 200 and N 103, E 204 give dn 3, de 4 and a distance of
		// 5.
		if(scoo != null && tcoo != null && toCWSGrid(scoo) && toCWSGrid(tcoo)){
			double dn = tcoo.n() - scoo.n();
			double de = tcoo.e() - scoo.e();
			return Math.sqrt(dn * dn + de * de);
		}
		// Returns NaN when either coordinate is null or cannot be gridded.
		return Double.NaN;
	}
	
	/**
	 * Returns true when there is nothing to undo or no projection object exists; false comes only
	 * from a failed GridToBLH.
	 */
	public boolean fromCWSGrid(Coordinate coo){
		if(_blh2grid != null && Stereographic.isWGSGRIDCSID(coo.csid)){
			if( _blh2grid.GridToBLH(coo))
				return true;
			else
				return false;
		}
		else return true;
	}
	
	/**
	 * Builds a stand-alone instance for a catalog file rather than changing the shared one. It
	 * returns null when CSFavorites has no instance.
	 */
	public static ConvertAndFormat cwsForCatalog( File catalogFile, MeasureUnit measureUnit, LatLonFormat latLonFormat)
	{
		CSFavorites cstrans = CSFavorites.getInstance();
		if( cstrans == null)
			return null;
		CSGUID csguid = null;
		if( catalogFile != null)
			csguid = new CSGUID( catalogFile);
		else 
			csguid = CSFavorite.WGS84GUID();

		// setUserCSFromFile registers the catalog's CS, and the favorite it returns becomes the
		// new instance's CWS.
		CSFavorite csuser = CSFavorites.getInstance().setUserCSFromFile(catalogFile);
		
		if( measureUnit == null)
			measureUnit = getInstance().getMeasureUnit();
		
		if( latLonFormat == null)
			latLonFormat = getInstance().getLatLonFormat();
		
		// The second constructor reads no settings file, and antenna offsets are always shown for
		// these instances.
		ConvertAndFormat res = new ConvertAndFormat(measureUnit, csuser, true /*shouldshowantennavoffsets*/ );

		if( latLonFormat != null)
			res.setLatLonFormat(latLonFormat);
		
		return res;
	}

	/**
	 * Multiplies by the unit's meter coefficient. A coefficient with magnitude at most 1e-6 is
	 * ignored, so the value passes through; for example, 10 units at 0.3048 become 3.048.
	 */
	public double ToMeteres(double coo){
		if( _measureUnits != null && Math.abs(_measureUnits.toMeterCoefficient) > 1e-6)
			return coo * _measureUnits.toMeterCoefficient;
		return coo;
	}
	
	/**
	 * Inverse of ToMeteres. The same guard keeps a zero coefficient from causing a division, so
	 * the value is returned unchanged in that case.
	 */
	public double ToMeasureUnits(double coo){
		if( _measureUnits != null && Math.abs( _measureUnits.toMeterCoefficient ) > 1e-6) 
			return coo / _measureUnits.toMeterCoefficient;
		return coo;
	}
	
	/**
	 * Requires a non-null coordinate with at least three ordinates. For geographic systems the
	 * bounds are exclusive, so a latitude of exactly 90 or -90 counts as invalid.
	 */
	public boolean isValid(Coordinate coo){
		if( Double.isNaN( coo.c[0]) ||  Double.isNaN( coo.c[1]) ||  Double.isNaN( coo.c[2]) )
			return false;
		if( isGeographicalCS(coo.csid) )
			if( coo.lon() <= -360 || coo.lon() >= 360 || coo.lat() <= -90 || coo.lat() >= 90)
				return false;
		return true;
	}
		
	
	
	public static CSGUID CWSGRIDCSID(){
		// Builds a new CSGUID on each call, wrapping the stereographic grid id.
		return new CSGUID(Stereographic.CWSGRIDCSID());
	}
	
	
	public String distanceToStringWithUnits(double v){
		// Without units, the bare value is printed at _precisionSigns decimals with no suffix.
		if( _measureUnits == null){
			String res = "";
			switch (_precisionSigns) {
			case 0:
				res = String.format(Locale.US, "%.0f", v);
				break;
			case 1:
				res = String.format(Locale.US, "%.1f", v);
				break;
			case 2:
				res = String.format(Locale.US, "%.2f", v);
				break;
			case 3:
				res = String.format(Locale.US, "%.3f", v);
				break;
			case 4:
				res = String.format(Locale.US, "%.4f", v);
				break;
			}
			return res;
		}
		
		v = ToMeasureUnits(v);
		String res = "";

		// A coefficient within 0.01 of 1 counts as meters. Values under 5000 keep the unit
		// abbreviation; larger ones switch to kilometres with three decimals, so 12345 becomes
		// 12.345 with the "km" label.
		if (Math.abs( _measureUnits.toMeterCoefficient - 1.0) < 0.01) {
			if (v < 5000) {
				switch (_precisionSigns) {
				case 0:
					res = String.format(Locale.US, "%.0f", v);
					break;
				case 1:
					res = String.format(Locale.US, "%.1f", v);
					break;
				case 2:
					res = String.format(Locale.US, "%.2f", v);
					break;
				case 3:
					res = String.format(Locale.US, "%.3f", v);
					break;
				case 4:
					res = String.format(Locale.US, "%.4f", v);
					break;
				}
				res = res.replace(',', '.');
				if( _measureUnits.abbreviation != null)
					res += _measureUnits.abbreviation;
			}
			else {
				double x = v / 1000.0;
				res = String.format(Locale.US, "%.3f", x);
				res += __("km");
			}
		} else if (v < 26400){ // 5 miles
			switch (_precisionSigns) {
			case 0:
				res = String.format(Locale.US, "%.0f", v);
				break;
			case 1:
				res = String.format(Locale.US, "%.1f", v);
				break;
			case 2:
				res = String.format(Locale.US, "%.2f", v);
				break;
			case 3:
				res = String.format(Locale.US, "%.3f", v);
				break;
			case 4:
				res = String.format(Locale.US, "%.4f", v);
				break;
			}
			res = res.replace(',', '.');
			if( _measureUnits.abbreviation != null)
				res += _measureUnits.abbreviation;

		}else{
			// Longer non-metric distances are divided by 5280; for example, 30000 at precision 3
			// gives 5.682 followed by the "ml" label.
			double x = v / 5280.0;
			switch (_precisionSigns) {
			case 0:
				res = String.format(Locale.US, "%.0f", x);
				break;
			case 1:
				res = String.format(Locale.US, "%.1f", x);
				break;
			case 2:
				res = String.format(Locale.US, "%.2f", x);
				break;
			case 3:
				res = String.format(Locale.US, "%.3f", x);
				break;
			case 4:
				res = String.format(Locale.US, "%.4f", x);
				break;
			}
			res += (__("ml"));
		}
		return res.replace(',', '.');
	}

	
	/**
	 * Construct : load CS settings from file; 
	 */
	public ConvertAndFormat() {
		// Sets defaults first, then a WGS84 CWS with fresh projections, and finally lets
		// loadSettingsFromFile override them.
		super("cs");
		_measureUnits =  MeasureUnit.METERS();
		
		_coordinateOrder = CoordinateOrder.NEH;
		_bearingFormat = BearingFormat.AZIMUTH;
		_horizontalAngle = HorizontalAngle.LEFT;
		_verticalAngle = VerticalAngle.ZENITH;
		_distanceType = DistanceType.SLOPE;
		_slopeFormat = SlopeFormat.PERCENT;
		_stationDisplaySigns = 3;
		_precisionSigns = 3;
		_latlonFormat = new LatLonFormat();
		_angleFormat = new AngleFormat();
		_dateTimeFormat = new DateTimeFormat();
		
		_shouldShowAntennaOffsets = true;
		
		// The projections and the WGS84 CWS come before loading, so the instance stays usable when
		// no settings file can be read.
		initSterographics();
		initCWS();
		loadSettingsFromFile();	// reload saved settings
	}
	
	public ConvertAndFormat(MeasureUnit mu, CSFavorite cs, boolean shouldshowantennavoffs ) {
		// Takes the units and CS exactly as given, null included. It never reads or writes
		// CWS.ini.
		super("CWS");

		_coordinateOrder = CoordinateOrder.NEH;
		_bearingFormat = BearingFormat.AZIMUTH;
		_horizontalAngle = HorizontalAngle.LEFT;
		_verticalAngle = VerticalAngle.ZENITH;
		_distanceType = DistanceType.SLOPE;
		_slopeFormat = SlopeFormat.PERCENT;
		_stationDisplaySigns = 3;
		_precisionSigns = 3;
		_measureUnits = mu;
		_latlonFormat = new LatLonFormat();
		_angleFormat = new AngleFormat();
		_dateTimeFormat = new DateTimeFormat();
		
		_coordinateOrder = CoordinateOrder.NEH;
		_bearingFormat = BearingFormat.AZIMUTH;
		
		// With a null cs, _cws stays null until a getter calls initCWS.
		assignCWS(cs);

		initSterographics();
		_shouldShowAntennaOffsets = shouldshowantennavoffs;
	}
	
	/**
	 * Rewrites the whole settings text on every call. Null settings are written as empty strings
	 * or default codes: 1, or 5 for LatLonSigns.
	 */
	public boolean saveSettingsToIniFile(){
		StringBuilder sb = new StringBuilder();
		
		String sunits = "";
		if( _measureUnits != null && _measureUnits.name != null)
			sunits = _measureUnits.name;
		
		String csguidstr = "";
		if( _cws != null && _cws.csid != null)
			csguidstr = _cws.csid.toString();
		
		String refframeguid = "";
		if( _referenceFrame != null)
			refframeguid = _referenceFrame.toString();
		
		String rtcmcs = "";
		if( _rtcm3cs != null)
			rtcmcs = _rtcm3cs.toString();
		
		// Section and key names must stay in step with loadSettingsFromFile, including the key
		// spelled VericalAngle.
		sb.append("[Units]\nmeasureUnits=" + sunits + "\n");
		sb.append("\n[CS]\nCSID=" + csguidstr + "\n");
		sb.append("\n[RefFrame]\nRefFrame=" + refframeguid + "\nRTCM3CS=" + rtcmcs + "\n");
		
		sb.append("\n[Formats]\n");		
		sb.append("LatLonFormat=");
		if( _latlonFormat != null)
			sb.append( _latlonFormat.getFormatAsInt()+ "\n");
		else
			sb.append( "1\n");
		sb.append("LatLonSigns=");
		if( _latlonFormat != null)
			sb.append( _latlonFormat.decimal_signs + "\n");
		else
			sb.append( "5\n");
		
		sb.append("AngleFormat=");
		if( _angleFormat != null)
			sb.append( _angleFormat.getFormatAsInt()+ "\n");
		else
			sb.append( "1\n");
		
		sb.append("TimeFormat=");
		if( _dateTimeFormat != null)
			sb.append( _dateTimeFormat.getTimeFormatAsInt()+ "\n");
		else
			sb.append( "1\n");
		
		sb.append("DateFormat=");
		if( _dateTimeFormat != null)
			sb.append( _dateTimeFormat.getDateFormatAsInt()+ "\n");
		else
			sb.append( "1\n");

		
		sb.append("CoordinateOrder=");
		// NEH is saved as 1 and anything else as 2; loading maps 2 to ENH.
		sb.append( (_coordinateOrder == CoordinateOrder.NEH)?1:2 );sb.append("\n");
		
		// values match the ones read in loadSettingsFromFile
		sb.append("BearingFormat=");
		// RUMB is saved as 2, DIRECTION as 3 and everything else as 1, matching the switch in
		// loadSettingsFromFile.
		sb.append( ((_bearingFormat==BearingFormat.RUMB) ?2 : ((_bearingFormat==BearingFormat.DIRECTION)?3:1)) );
		
		sb.append("\nShowAntennaOffsets=");
		sb.append( (_shouldShowAntennaOffsets == false) ? 0 : 1);
		
		sb.append("\nHorizontalAngle=");
		sb.append( (_horizontalAngle == HorizontalAngle.LEFT )?1:2 );
		sb.append("\nVericalAngle=");
		sb.append( (_verticalAngle==VerticalAngle.ZENITH )?1:2 );
		sb.append("\nDistanceType=");
		sb.append( ( _distanceType==DistanceType.SLOPE )?1:2 );
		sb.append("\nSlopeFormat=");
		sb.append( (_slopeFormat==SlopeFormat.PERCENT)?1:2 );
		sb.append("\nPrecisionSigns=");
		sb.append( _precisionSigns);
		sb.append("\nStationDisplay=");
		sb.append( _stationDisplaySigns);
		sb.append("\n\n");
		
		IniFile ini = new IniFile();
		return ini.saveIniFile( formSettingsFileName(), sb.toString());
	}
	
	/**
	 * Returns null when no settings folder is available.
	 */
	public File formSettingsFileName() {
		File file = FileFunctions.getSettingsFolder();
		if (file == null)
			return null;
		return new File(file, "CWS.ini");
	}


	public void loadSettingsFromFile() {
		
		IniFile ini = new IniFile();
		File settingsfile = formSettingsFileName();
		
		// If the file cannot be read, every current value is kept.
		if( ini.readIniFile(settingsfile) == false)
			return;


		// read measure units
		_measureUnits = MeasureUnit.fromString(ini.extractIniValue("Units", "measureUnits", MeasureUnit.METERS().name));		
		String sCSGUID = ini.extractIniValue("CS", "CSID", "");
		
		String sRefFrameGUID = ini.extractIniValue("RefFrame", "RefFrame", "");
		String sRTCM3CSGUID = ini.extractIniValue("RefFrame", "RTCM3CS", "");
		
		// setUserCS resolves the saved id. If that yields no favorite, the CWS falls back to
		// WGS84.
		CSGUID csguid = new CSGUID( sCSGUID );
		
		CSFavorite csfav = CSFavorites.getInstance().setUserCS(csguid);
		assignCWS(csfav);	// assign the active desired coordinate system
		if( _cws == null)
			assignCWS( CSFavorite.WGS84());
		
		// setRefFrame rebuilds the transformers and also calls saveSettingsToIniFile. The ini
		// contents are already in memory, so the reads that follow are unaffected by that rewrite.
		setRefFrame( new CSGUID( sRefFrameGUID), new CSGUID(sRTCM3CSGUID));
		
		_shouldShowAntennaOffsets = ini.extractIniValueBool("Formats", "ShowAntennaOffsets", true);

		// reading latlon format
		_latlonFormat = new LatLonFormat();
		
		int ival = ini.extractIniValueInt( "Formats", "LatLonFormat", 1);
		_latlonFormat.setFormatFromInt(ival);
		ival = ini.extractIniValueInt( "Formats", "LatLonSigns", 5);
		_latlonFormat.decimal_signs = ival;
		
		// reading angle format
		_angleFormat = new AngleFormat();
		ival = ini.extractIniValueInt( "Formats", "AngleFormat", 1);
		_angleFormat.setFormatFromInt(ival);
		
		ival = ini.extractIniValueInt( "Formats", "TimeFormat", 1);
		// The existing _dateTimeFormat is reused here, while the lat/lon and angle formats above
		// are recreated.
		_dateTimeFormat.setTimeFormatFromInt(ival); 
		ival = ini.extractIniValueInt( "Formats", "DateFormat", 1);
		_dateTimeFormat.setDateFormatFromInt(ival);
		
		ival = ini.extractIniValueInt( "Formats", "CoordinateOrder", 1);
		_coordinateOrder = (ival == 2) ? CoordinateOrder.ENH : CoordinateOrder.NEH;
		
		ival = ini.extractIniValueInt( "Formats", "BearingFormat", 1);
		// Codes other than 1 to 3 leave _bearingFormat unchanged.
		switch( ival){
		case 1:
			_bearingFormat = BearingFormat.AZIMUTH;
			break;
		case 2:
			_bearingFormat = BearingFormat.RUMB;
			break;
		case 3:
			_bearingFormat = BearingFormat.DIRECTION;
			break;
		}
		
		ival = ini.extractIniValueInt( "Formats", "HorizontalAngle", 1);
		_horizontalAngle = (ival ==2)?HorizontalAngle.RIGHT:HorizontalAngle.LEFT;
		ival = ini.extractIniValueInt( "Formats", "VericalAngle", 1);
		_verticalAngle = (ival ==2)?VerticalAngle.ELEVATION:VerticalAngle.ZENITH;
		ival = ini.extractIniValueInt( "Formats", "DistanceType", 1);
		_distanceType = (ival ==2)?DistanceType.HORIZONTAL:DistanceType.SLOPE;
		
		ival = ini.extractIniValueInt( "Formats", "SlopeFormat", 1);
		_slopeFormat = (ival ==2)?SlopeFormat.PROMILE:SlopeFormat.PERCENT;
		_stationDisplaySigns = ini.extractIniValueInt( "Formats", "StationDisplay", 3);
		_precisionSigns = ini.extractIniValueInt( "Formats", "PrecisionSigns", 3);
		
	}
	
	/**
	 * Only stores the favorite. setCWS also resets the projections and saves the settings.
	 */
	public void assignCWS(CSFavorite cs){
		_cws = cs;
	}
	
	@Override
	public CSGUID getCWSID(){
		if( _cws != null && _cws.csid != null)
			return _cws.csid;
		return new CSGUID(CSGUID.WGS84GUID());
	}
	
	public int getStationDisplaySigns() {
		return _stationDisplaySigns;
	}

	public void setStationDisplaySigns(int stationDisplaySigns) {
		this._stationDisplaySigns = stationDisplaySigns;
	}
	
	
	public void setDateTimeFormat(DateTimeFormat formatarg){
		if( formatarg != null){
			_dateTimeFormat = formatarg;
		}
	}
	
	public DateTimeFormat getDateTimeFormat(){
		return _dateTimeFormat;
	}
	
	public CSFavorite getCWS(){
		if( _cws==null)
			initCWS();
		return _cws;
	}
	
	/**
	 * Replaces both projection objects, discarding any state the old ones held.
	 */
	public void initSterographics(){
		_blh2grid = new Stereographic();
		_blh2grid0 = new TransverseMercator();
	}

	public void initCWS() {
		assignCWS(CSFavorite.WGS84());
		initSterographics();
	}
	
	public boolean isGridCS(){
		if(_cws == null)
			initCWS();
		return isGridCS(_cws.csid);
	}
	
	/**
	 * An id unknown to CSFavorites counts as grid.
	 */
	public boolean isGridCS(CSGUID csguid){
		CSFavorite csdesc = CSFavorites.getInstance().findCSFavorite(csguid);
		if( csdesc != null)
			return csdesc.isGrid();
		return true;
	}
	
	public boolean isGeographicalCS(){
		if(_cws == null)
			initCWS();
		
		return isGeographicalCS( _cws.csid);
	}
	
	/**
	 * An unknown id also counts as geographic, so useTransformation converts its ordinates between
	 * degrees and radians.
	 */
	public boolean isGeographicalCS(CSGUID csid)
	{
		CSFavorite csdesc = CSFavorites.getInstance().findCSFavorite(csid);
		if( csdesc != null)
			return csdesc.isGeographical();
		return true;
	}
	
	public Coordinate getLatLon0(){
		// Returns the projection origin as a WGS84 coordinate in degrees, or 0, 0, 0 when no
		// origin is available.
		if( _blh2grid != null && _blh2grid.hasBL0()){
			return Coordinate.WGS84Coordinate( DEG2RAD.Rad2Deg( _blh2grid.getB0()), DEG2RAD.Rad2Deg( _blh2grid.getL0()), 0.0);
		}else if( _blh2grid0 != null &&  _blh2grid.hasBL0()){
			return Coordinate.WGS84Coordinate( DEG2RAD.Rad2Deg( _blh2grid0.getB0()), DEG2RAD.Rad2Deg( _blh2grid0.getL0()), 0.0);
		}
		return Coordinate.WGS84Coordinate( 0.0, 0.0, 0.0);
	}
	
	public static MeasureUnit[] measureUnits(){
		// Builds a new array on each call. Its fixed order defines the positions used by the
		// position methods and the scan order in stringToHeight.
		return new MeasureUnit[] { MeasureUnit.METERS(), MeasureUnit.US_FEET(), MeasureUnit.INT_FEET() };
	}

	public boolean setMeasureUnitsByPosition(int position) {
		MeasureUnit units[] = measureUnits();
		// A valid position sets the unit without saving. Any other position falls back to meters
		// and saves that change.
		if( position >= 0 && position < units.length)
		{
			_measureUnits = units[position];
			return true;
		}
		
		_measureUnits = MeasureUnit.METERS();
		saveSettingsToIniFile();
		return false;
	}
	
	public int getPrecisionSigns() {
		return _precisionSigns;
	}

	public void setPrecisionSigns(int signs) {
		_precisionSigns = signs;
	}
	
	public int getMeasureUnitsPosition() {
		MeasureUnit mes[] = measureUnits();
		
		// Units are matched by name; an unknown name gives position 0, which is meters.
		for( int i = 0; i < mes.length;i++){
			if( mes[i].name.equals(_measureUnits.name))
			{
				return i;
			}
		}
		return 0;
	}

	public MeasureUnit getMeasureUnitsByPosition(int position) {
		MeasureUnit mes[] = measureUnits();
		// Returns null when the position is out of range.
		if( position >= 0 && position < mes.length)
		{
			return mes[position];
		}
		return null;
	}
	
	public MeasureUnit getMeasureUnit() {
		return _measureUnits;
	}

	public CoordinateOrder getCoordinateOrder() {
		return _coordinateOrder;
	}
	
	public void setCoordinateOrder(CoordinateOrder order) {
		this._coordinateOrder = order;
	}

	public BearingFormat getBearingFormat() {
		return _bearingFormat;
	}

	public void setBearingFormat(BearingFormat bf) {
		_bearingFormat = bf;
	}
	
	// returns double ordinate representing of time in format Year + DOY/daysOfYear, e.g. 2013.25 means 01 April 2013
	public double getCurrentEpoch(){
		Calendar cal = Calendar.getInstance();
		double current = (double)cal.get(Calendar.YEAR);
		// Divides the day of year by that year's actual length, so leap years use 366. The last
		// day of a year gives exactly the next whole year.
		current += (double)cal.get(Calendar.DAY_OF_YEAR) / (double)cal.getActualMaximum(Calendar.DAY_OF_YEAR);
		return current;
	}
	
	/**
	 * Converts through the inverse of the RTCM3 transformer and returns false when none is set.
	 * Debug output goes to SurveyDebug only when it is enabled.
	 */
	@Override
	public boolean ToWGS84PGMessage(double n, double e, double h, double oLat[],
			double oLon[], double oAlt[]) {
		if( SurveyDebug.shouldWriteSurveyDebug()){
			SurveyDebug.writeSurveyDebug("ToWGS84PGMessage n=" + n + ",e=" + e + ",h=" + h, 5);
		}
		if( _rtcm3transformer != null){
			boolean resped = _rtcm3transformer.inverse(
					n, e, h,
					oLat, oLon, oAlt);
			if( SurveyDebug.shouldWriteSurveyDebug()){
				SurveyDebug.writeSurveyDebug("ToWGS84PGMessage res=" + resped +
						",latWgs84=" + oLat[ 0] + ",lonWgs84=" + oLon[ 0] + ",altWgs84=" + oAlt[ 0], 5);
			}
			return resped;
			
		}else{
			
			if( SurveyDebug.shouldWriteSurveyDebug()){
				SurveyDebug.writeSurveyDebug("ToWGS84PGMessage _rtcm3transformer is null", 2);
			}
		}
		return false;
	}
	
	public boolean WGS2NAD( double latwgs84, double lonwgs84, double altwgs84, double latnad83[], double lonnad83[], double altnad83[] ) {
		
		if ( _nad83transformer != null) {
			// The epoch is computed once per instance and then cached in _currentEpoch.
			if ( _currentEpoch  == 0.0) {
				_currentEpoch = getCurrentEpoch();
			}
			
			double finepoch[] = { 2010.0 };
			double currentepoch[] = { _currentEpoch };
			// Time-dependent forward step from the current epoch to a fixed epoch.
			boolean nadOk = _nad83transformer.forward_t(latwgs84, lonwgs84, altwgs84, currentepoch, latnad83, lonnad83, altnad83, finepoch);
			return nadOk;
		}
		
		// Without a transformer, the input is copied into the first element of each non-empty
		// output array and success is reported.
		if (latnad83 != null && latnad83.length > 0)
			latnad83[0] = latwgs84;
		if (lonnad83 != null && lonnad83.length > 0)
			lonnad83[0] = lonwgs84;
		if (altnad83 != null && altnad83.length > 0)
			altnad83[0] = altwgs84;
		return true;
	}

	public boolean WGS2NAD_2010(double latwgs84, double lonwgs84, double altwgs84, double latnad83[], double lonnad83[], double altnad83[] ) {
		if(_nad83transformer!=null)
		{
			if( _currentEpoch == 0.0)
			{
				_currentEpoch = getCurrentEpoch();
			}
			double finepoch[] =
			{ 2010.0 };
			double currentepoch[] =
			{ 2010.0 };
			// Both epochs are the same fixed value, so the transformation is applied without any
			// shift from the current date.
			boolean nadOk = _nad83transformer.forward_t(latwgs84, lonwgs84, altwgs84, finepoch, latnad83, lonnad83, altnad83, currentepoch);
			return nadOk;
		}
		
		if(latnad83!=null && latnad83.length>0) latnad83[0] = latwgs84;
		if(lonnad83!=null && lonnad83.length>0) lonnad83[0] = lonwgs84;
		if(altnad83!=null && altnad83.length>0) altnad83[0] = altwgs84;
		return true;
	}

	@Override
	public boolean NAD2WGS( double latnad83, double lonnad83, double altnad83, double latgeod[], double longeod[], double altgeod[] ) {
		if ( _nad83transformer != null) {
			if ( _currentEpoch == 0.0) {
				_currentEpoch = getCurrentEpoch();
			}
			
			double finepoch[] = { 2010.0 };
			double currentepoch[] = { _currentEpoch };
			
			
			boolean nadOk = _nad83transformer.inverse_t(latnad83, lonnad83, altnad83, finepoch, latgeod, longeod, altgeod, currentepoch);
			return nadOk;
			
		}

		// Without a transformer, the values pass through unchanged, as in WGS2NAD.
		if(latgeod!=null && latgeod.length>0) latgeod[0] = latnad83;
		if(longeod!=null && longeod.length>0) longeod[0] = lonnad83;
		if(altgeod!=null && altgeod.length>0) altgeod[0] = altnad83;
		return true;
	}
		
	public boolean isShowAntennaVerticalOffsets()
	{
		return _shouldShowAntennaOffsets;
	}
	
	public void setShouldShowAntennaVerticalOffsets(boolean shouldshowantennaverticaloffsets)
	{
		// The change is saved to CWS.ini at once.
		_shouldShowAntennaOffsets = shouldshowantennaverticaloffsets;
		saveSettingsToIniFile();
	}
	
	/**
	 *  Sets reference frame and RTCM3 coordinate system and saves settings to CWS.ini
	 * @param refframe - reference frame
	 * @param rtcm3cs - RTCM3 coordinate system
	 */
	public void setRefFrame(CSGUID refframe, CSGUID rtcm3cs){
		CSFavorites csedit = CSFavorites.getInstance();
		// The field is cleared before deleteTransBase, so it never refers to a released
		// transformer.
		if( _nad83transformer != null){
			CSTransBase trns = _nad83transformer;
			_nad83transformer = null;
			csedit.deleteTransBase(trns);
			trns = null;
		}
		
		_referenceFrame = refframe;
		// Only a non-null, non-empty frame produces XML. Its datum fragment is wrapped in a fixed
		// document describing a geodetic CS, and createTransBase builds the new transformer from
		// it. An empty fragment leaves the transformer null.
		if( _referenceFrame != null && _referenceFrame.isNull() == false){
			String filterxml = new ReferenceFrameXML().getXML(_referenceFrame);
			if( filterxml != null && filterxml.length() > 0){
				String xml =  "<Document id=\"JCS\" version=\"1.1\">\n" + 
							"  <name>JMT</name>\n" + 
							"  <CoordinateSystems>\n" +
				"<CoordSys guid=\"{283c2cb6-8bd6-4e79-a133-8fe237ec4dd4}\">\n" +
				"<name>NAD83(2011)</name>\n" +
				"<type>GEODETIC</type>\n" +
				"<datum>\n\n";
				xml += filterxml;
				xml += "</datum>\n" + "</CoordSys>\n" + "</CoordinateSystems>\n" + 
							"</Document>\n";
				_nad83transformer = csedit.createTransBase(xml);
			}
			else
				_nad83transformer = null;
		}
		
		// For an RTCM3 frame, a missing or empty RTCM3 CS, or one that is itself RTCM3-typed, is
		// replaced by the CWS id. This needs _cws to be non-null.
		if( refframe != null && refframe.isRTCM3()) {
			if( rtcm3cs == null || rtcm3cs.isNull() || rtcm3cs.isRTCM3())
				rtcm3cs = _cws.csid;
		}
		
		_rtcm3cs = rtcm3cs;
		_rtcm3transformer = null;
		
		// The RTCM3 transformer comes from the favorite, which is found or added. Non-RTCM3 frames
		// keep _rtcm3cs but get no transformer.
		if( rtcm3cs != null && refframe != null && refframe.isRTCM3()){
			CSFavorite rtcm = csedit.findOrAddCSFavorite(rtcm3cs);
			if( rtcm != null)
				_rtcm3transformer = rtcm.transformation;
		}
		saveSettingsToIniFile();
	}
	
	@Override
	public CSGUID getRTCM3CSID(){
		return _rtcm3cs;
	}
	
	public String getRTCM3CSInfo(){
		return _rtcm3csinfo;
	}
	
	public void setRTCM3CSInfo(String info){
		_rtcm3csinfo = info;
	}
	
	@Override
	public CSGUID getReferenceFrame(){
		return _referenceFrame;
	}
	
	public Coordinate stringsToCoordinate( String[] arr, CSGUID csguid){
		// Needs at least three strings; the first two are read in the current coordinate order.
		if( arr == null || arr.length < 3)
			return null;
		Coordinate coo = new Coordinate();
		coo.csid = csguid;
		int i1 = 0; // for first coordinate
		int i2 = 1; // for second coordinate
		if (getCoordinateOrder() != CoordinateOrder.NEH) {
			i1 = 1;
			i2 = 0;
		}

		// Geographic strings are parsed as latitude and longitude by CoordinateFormat.
		if (isGeographicalCS( csguid)) {
			double lat = stringToLatitude(arr[i1]);
			double lon = stringToLongitude(arr[i2]);
			coo.setLat(lat);
			coo.setLon(lon);
		} else {
			// For projected systems, the string at i1 becomes N and the one at i2 becomes E. With
			// ENH order, arr[1] is the northing. Values are parsed through stringToHeight, so unit
			// suffixes apply and results are in meters.
			double e =  stringToHeight(arr[i1]) ; 
			double n =  stringToHeight(arr[i2]) ;
			coo.setN(e);
			coo.setE(n);
		}

		double h =  stringToHeight(arr[2]);
		coo.setH(h);
		// Every parsed coordinate is stamped with the current decimal-year epoch.
		coo.setTime(  getCurrentEpoch());
		return coo;
	}
	
	public boolean setCWS(CSGUID csguid) {
		
		// Resets the projections, registers the id through setUserCS, stores the result and saves.
		// It reports true regardless of outcome.
		initSterographics();
		CSFavorites csfavs = CSFavorites.getInstance();
		CSFavorite curcws = csfavs.setUserCS(csguid);
		assignCWS(curcws);
		saveSettingsToIniFile();
		return true;
	}
	
	public String latitudeToString(double lat){
		// Uses the current _latlonFormat; the other text conversions below likewise pass the
		// current format to CoordinateFormat.
		String str = CoordinateFormat.latitudeToString(lat, _latlonFormat);
		return str;
	}
	
	public String longitudeToString( double lon){
		String str = CoordinateFormat.longitudeToString(lon, _latlonFormat);
		return str;
	}
	
	public String angleToStringUpToSec(double angle){
		String anglestring = "";
		anglestring = CoordinateFormat.angleToStringUpToSec(angle, _angleFormat);
		return anglestring;
	}
	
	public String angleToStringUpToSec1(double angle){
		String anglestring = "";
		anglestring = CoordinateFormat.angleToStringUpToSec1(angle, _angleFormat);
		return anglestring;
	}
	
	public String angleToString(double angle){
		String anglestring = "";
		anglestring = CoordinateFormat.angleToString(angle, _angleFormat);
		return anglestring;
	}
	
	public	double stringToLatitude( String slat){
		double lat= CoordinateFormat.stringToLatitude(slat);
		return lat;
	}
	
	public	double stringToLongitude( String slon){
		double lon= CoordinateFormat.stringToLongitude(slon);
		return lon;
	}
	
	/**
	 * Formats a height in the current measure units without the unit suffix.
	 * @param h The height in meters
	 * @return	Height string with '.' as decimal separator
	 */
	public	String heightToString( double h){
		// Converts to the current units without adding a suffix. Precision values outside 0 to 4
		// give an empty string.
		h=ToMeasureUnits(h);
		String str="";
		switch(_precisionSigns){
		case 0:
			str = String.format(Locale.US,"%.0f", h);
			break;
		case 1:
			str = String.format(Locale.US,"%.1f", h);
			break;
		case 2:
			str = String.format(Locale.US,"%.2f", h);
			break;
		case 3:
			str = String.format(Locale.US,"%.3f", h);
			break;
		case 4:
			str = String.format(Locale.US,"%.4f", h);
			break;
		}
		
		str = str.replace(',', '.');
		return str;
	}
	
	/**
	 * Parses an antenna string like "1.5", "1.5s" (slant) or "1.5+0.1" (with vertical offset).
	 * Heights are parsed in meters.
	 * @param stringToParse
	 * @param parameters
	 * @return
	 */
	public	AntennaData stringToAntenna( String stringToParse, AntennaParameters parameters){
		// Parses text such as "1.5s" into a height of 1.5 with the slant flag, or "1.5+0.1" into a
		// height of 1.5 with a vertical offset of 0.1. It returns null for a null argument or an
		// empty antenna id.
		if ( stringToParse == null) 
			return null;
		if ( parameters == null) 
			return null;
		
		String str = stringToParse.trim();
		str=str.replace(',', '.').trim();

		String str2="";
		// The part after the first '+' becomes the offset text, and the part before it is the
		// height.
		int signIndex = str.indexOf('+');
		boolean isslant=false;
		if( signIndex != -1 && str.length() > signIndex){
			str2= str.substring( signIndex+1);
			str = str.substring( 0, signIndex);
		}
		
		// A trailing 's' marks a slant height and is removed before parsing.
		if( str.endsWith("s")==true){
			str = str.substring(0, str.length()-1).trim();
			isslant=true;
		}
		if( parameters.id == null || parameters.id.length() == 0 )
			return null;
		
		// Units are switched to meters so that plain numbers mean meters; a unit abbreviation in
		// the text still overrides this. The original units are restored below.
		MeasureUnit curmes = _measureUnits;
		_measureUnits = MeasureUnit.METERS();
		double ah= stringToHeight( str);
		// An unparsable height or offset becomes 0 rather than NaN.
		if( Double.isNaN(ah) )
			ah = 0.0;
		double saveah=ah;
		double ho=0.0;
		if( str2 != null && str2.length() > 0)
			ho = stringToHeight( str2);
		if( Double.isNaN(ho) )
			ho = 0.0;
		
		_measureUnits = curmes;
		AntennaData resant = new AntennaData(parameters.id, saveah,isslant,ho);
		return resant;
	}

	/**
	 * Parses a height string; a unit abbreviation in the string overrides the current measure units.
	 * @return height in meters or NaN for an empty string
	 */
	public	double stringToHeight( String shinitial){
		// Returns NaN for null or empty text.
		if( shinitial == null || shinitial.length() == 0)
			return Double.NaN;

		MeasureUnit units = _measureUnits;
		MeasureUnit mesunits[] = measureUnits();
		String sh = shinitial;
		if( mesunits != null)
		{
			// Every unit whose abbreviation appears in the text is stripped from it. The last
			// match in measureUnits order decides the unit used.
			for( MeasureUnit mu : mesunits )
			{
				if( mu != null && sh.indexOf(mu.abbreviation) >= 0 )
				{
					sh = sh.replace(mu.abbreviation, "");
					units = mu;
				}
			}
		}
		
		// Multiplied by the unit's coefficient to give meters; for example, "10" with a
		// coefficient of 0.3048 gives 3.048.
		double h= CoordinateFormat.stringToHeight(sh);
		if( units != null)
			h *= units.toMeterCoefficient;
		
		return h;
	}
	
	public double stringToAngle( String str) {
		// Parses with the unit stored in _angleFormat.angle.
		return CoordinateFormat.stringToAngle( str,  _angleFormat.angle);
	}
	
	public String[] getLongCoordinateNamesForCS( CSGUID csid ){
		// Returns null when the CS is unknown to CSFavorites.
		if (Stereographic.isWGSGRIDCSID(csid)) {
			return getShortCoordinateNamesForType(CS.CSType.GEODETIC);
		} 
			
		CS cs = null;
		
		if( CSFavorites.getInstance() != null)
			cs = CSFavorites.getInstance().findCSFavorite(csid);

		if( cs == null)
			return null;

		return getLongCoordinateNamesForType( cs.type);
	}
	
	public String[] getShortCoordinateNamesForCS( CSGUID csid ){
		// Returns three empty labels when the CS is unknown to CSFavorites.
		if (Stereographic.isWGSGRIDCSID(csid)) {
			return getShortCoordinateNamesForType(CS.CSType.GEODETIC);
		} 
			
		CS cs = null;
		
		if( CSFavorites.getInstance() != null)
			cs = CSFavorites.getInstance().findCSFavorite(csid);

		if( cs == null)
			return new String[]{ "", "", ""};

		return getShortCoordinateNamesForType( cs.type);
	}
	
	public String[] getCWSLongCoordinateNames(){
		// A missing CWS is reset to WGS84 before its type is read.
		if (_cws == null) {
			initCWS();
		}

		CS.CSType type = _cws.type;

		return getLongCoordinateNamesForType(type);
	}
	
	public String[] getLongCoordinateNamesForType( CS.CSType type)
	{
		// With ENH order the first two labels swap places. A type without a case leaves all three
		// entries null.
		int i1 = 0; // for first coordinate
		int i2 = 1; // for second coordinate

		if (getCoordinateOrder() != CoordinateOrder.NEH) {
			i1 = 1;
			i2 = 0;
		}

		String[] scoordinatenames = new String[3];

		switch (type) {
		case GRID:
			scoordinatenames[i1] = __("Northing");
			scoordinatenames[i2] = __("Easting");
			scoordinatenames[2] = __("Height"); // "Высота"
			break;
		case GEODETIC:
			scoordinatenames[i1] = __("Latitude"); // "Широта"
			scoordinatenames[i2] = __("Longitude"); // "Долгота"
			scoordinatenames[2] = __("Height"); // "Высота"
			break;
		case ECEF:
			scoordinatenames[i1] = __("X"); // "X"
			scoordinatenames[i2] = __("Y"); // "Y"
			scoordinatenames[2] = __("Z"); // "Z"
			break;
		case LOCAL:
		case VERTICAL:
		case GROUP:
			scoordinatenames[i1] = __("x"); // "x"
			scoordinatenames[i2] = __("y"); // "y"
			scoordinatenames[2] = __("h"); // "h"
			break;
		default:
			break;
		}

		return scoordinatenames;		
	}
	
	public String[] getCWSShortCoordinateNames(){
		if (_cws == null) {
			initCWS();
		}

		CS.CSType type = _cws.type;

		return getShortCoordinateNamesForType(type);
	}
	
	public String[] getShortCoordinateNamesForType( CS.CSType type)
	{
		// Follows the same order rule as the long names, using abbreviated labels.
		int i1 = 0; // for first coordinate
		int i2 = 1; // for second coordinate

		if (getCoordinateOrder() != CoordinateOrder.NEH) {
			i1 = 1;
			i2 = 0;
		}

		String[] scoordinatenames = new String[3];

		switch (type) {
		case GRID:
			scoordinatenames[i1] = __("N");
			scoordinatenames[i2] = __("E");
			scoordinatenames[2] = __("H");
			break;
		case GEODETIC:
			scoordinatenames[i1] = __("Lat");
			scoordinatenames[i2] = __("Lon");
			scoordinatenames[2] = __("H");
			break;
		case VERTICAL:
		case LOCAL:
		case GROUP:
			scoordinatenames[i1] = __("x");
			scoordinatenames[i2] = __("y");
			scoordinatenames[2] = __("h");
			break;
		case ECEF:
			scoordinatenames[i1] = __("X"); // "X"
			scoordinatenames[i2] = __("Y"); // "Y"
			scoordinatenames[2] = __("Z"); // "Z"
			break;
		default:
			break;
		}

		return scoordinatenames;		
	}
	
	public String[] coordinateToStrings( Coordinate coo)
	{
		return coordinateToStrings( coo, _latlonFormat );
	}
	
	public String[] coordinateToStrings( Coordinate coo, LatLonFormat latlonformat){
		// A null coordinate yields three empty strings.
		if (coo == null)
			return new String[] { "", "", "" };


		if( Stereographic.isWGSGRIDCSID(coo.csid)){
			// if we have coordinates in WGS84 grid then convert it to back to WGS84 Geodetic
			coo = coo.clone();
			fromCWSGrid(coo);
		}
		
		// The clone above keeps the caller's coordinate unchanged while the grid projection is
		// undone.
		String[] scoordinates = new String[3];

		int i1 = 0; // for first coordinate
		int i2 = 1; // for second coordinate
		if (getCoordinateOrder() != CoordinateOrder.NEH) {
			i1 = 1;
			i2 = 0;
		}

		// Geographic ordinates use the given lat/lon format. All lengths, including the geographic
		// height, are converted to the current units.
		if (isGeographicalCS(coo.csid)) {
			// Ordinates in Latitude: Longitude
			scoordinates[i1] = CoordinateFormat.latitudeToString(coo.lat(), latlonformat);
			scoordinates[i2] = CoordinateFormat.longitudeToString(coo.lon(), latlonformat);
			scoordinates[2] = coordinateToString(coo.h());
				
		} else {
			scoordinates[i1] = coordinateToString(coo.n());
			scoordinates[i2] = coordinateToString(coo.e());
			scoordinates[2] = coordinateToString(coo.h());
		}

		return scoordinates;

	}
	
	/**
	 * Same as coordinateToStrings, except that projected N, E and H use CoordinateFormat's precise
	 * length format; the geographic height keeps the normal format.
	 */
	public String[] coordinateToStringsPrecies( Coordinate coo, LatLonFormat latlonformat){
		if (coo == null)
			return new String[] { "", "", "" };


		if( Stereographic.isWGSGRIDCSID(coo.csid)){
			// if we have coordinates in WGS84 grid then convert it to back to WGS84 Geodetic
			coo = coo.clone();
			fromCWSGrid(coo);
		}
		
		String[] scoordinates = new String[3];

		int i1 = 0; // for first coordinate
		int i2 = 1; // for second coordinate
		if (getCoordinateOrder() != CoordinateOrder.NEH) {
			i1 = 1;
			i2 = 0;
		}

		if (isGeographicalCS(coo.csid)) {
			// Ordinates in Latitude: Longitude
			scoordinates[i1] = CoordinateFormat.latitudeToString(coo.lat(), latlonformat);
			scoordinates[i2] = CoordinateFormat.longitudeToString(coo.lon(), latlonformat);
			scoordinates[2] = coordinateToString(coo.h());
				
		} else {
			scoordinates[i1] = coordinateToStringPrecise(coo.n());
			scoordinates[i2] = coordinateToStringPrecise(coo.e());
			scoordinates[2] = coordinateToStringPrecise(coo.h());
		}

		return scoordinates;

	}
	
	public String[] coordinateToStringsPrecise( Coordinate coo){
		return coordinateToStringsPrecies(coo, _latlonFormat);
	}
	
	public String coordinateToStringPrecise( double coord){
		// Converts to the current units and then applies the precise length format.
		String res =  CoordinateFormat.lengthToStringPrecise( ToMeasureUnits(coord));
		return res;
	}
	
	public String coordinateToString( double coord){
		String res =  CoordinateFormat.lengthToString( ToMeasureUnits(coord));
		return res;
	}

	/**
	 * Returns station display String with forms as follows 20+5.10 or 20-90.50, etc.
	 * @param station
	 * @param elev - offset, negative to the left ('L'), positive to the right ('R')
	 * @return
	 */
	public String stationToString( double station, double elev){
		// The offset text and the unit conversion come from the shared instance's units, while the
		// grouping comes from this instance's _stationDisplaySigns.
		ConvertAndFormat cws = ConvertAndFormat.getInstance();
		String hstr="";
		// Offsets of 0.00001 or less are left out; otherwise an L or R prefix marks the side.
		if( Math.abs(elev) > 0.00001)
		{
			char h= (elev < 0) ? 'L' : 'R'; 
			String hbuf = cws.heightToString( Math.abs(elev));
			hstr = String.format(Locale.US, "%c%s",h, hbuf);
		}
		
		char sign = '+';
		station = cws.ToMeasureUnits( station );
		if( station < 0){
			station=-station;
			sign = '-';
		}
		int whole;
		double left;
		
		// The station splits into a whole part and a remainder; for example, 2512.3456 with
		// grouping 3 gives whole 25, remainder 12.3456 and the text "25+12.346".
		switch( _stationDisplaySigns)
		{
		case 2:	// two digits after remainder
			whole = (int)( station / 10.0 );
			left = station - whole * 10;
			
			return String.format(Locale.US, "%d%c%01.2f%s",whole, sign, left, hstr);
		case 3:	// three digits after remainder
			whole = (int)( station / 100.0 );
			left = station - whole * 100;
			return String.format(Locale.US, "%d%c%02.3f%s",whole, sign, left, hstr);
		case 4:	// four digits after remainder
			whole = (int)( station / 1000.0 );
			left = station - whole * 1000;
			return String.format(Locale.US, "%d%c%03.4f%s",whole, sign, left, hstr);
		}
		
		// Any other grouping value returns an empty string.
		return "";
	}
	
	
	/**
	 * Returns area string with units, e.g. 20.555m², 2.0000ha or 1.5000acr.
	 * @param area
	 * @return
	 */	
	public String areaToStringWithUnits( double area){
		if( _measureUnits == null)
			return String.format(Locale.US, "%f", area);
		
		double coefvol = _measureUnits.toMeterCoefficient;
		// An area scales by the square of the length coefficient.
		area = area / (coefvol * coefvol);
		String strunits = String.format("%s\u00B2", _measureUnits.abbreviation);
		boolean fullprecision = false;
		// Square meters above 10000 become hectares with four decimals, so 25000 gives "2.5000"
		// with the "ha" label.
		if( area > 10000.0 && Math.abs(coefvol - 1.0) < 1e-5){ // area is in square meters and value is above one hectare
			strunits = __("ha");
			area /= 10000.0;
			fullprecision = true;
		}else if( area > 43560 && Math.abs(coefvol-1.0) > 1e-5 ){ // square feet above one acre
			strunits = __("acr");
			area /= 43560.0;
			fullprecision = true;
		}
		
		if( fullprecision)
			return String.format(Locale.US, "%1$.4f%2$s", area, strunits);
		else
			return String.format(Locale.US, "%1$.3f%2$s", area, strunits);
	}
	
	/**
	 * Returns area string in the current measure units without the unit suffix.
	 * @param area
	 * @return
	 */	
	public String areaToString( double area){
		// Requires non-null _measureUnits. A precision outside 0 to 4 keeps the three-decimal text
		// from above.
		double coefvol = _measureUnits.toMeterCoefficient;
		area = area / (coefvol * coefvol );
		String str = String.format(Locale.US, "%.3f", area);
		
		switch( _precisionSigns)
		{
		case 0:
			str = String.format(Locale.US, "%.0f", area);
			break;
		case 1:
			str = String.format(Locale.US, "%.1f", area);
			break;
		case 2:
			str = String.format(Locale.US, "%.2f", area);
			break;
		case 3:
			str = String.format(Locale.US, "%.3f", area);
			break;
		case 4:
			str = String.format(Locale.US, "%.4f", area);
			break;
		}

		return str;
	}

	/**
	 * Returns volume string with forms as follows 20.555m³, 20.555gal, etc.
	 * @param volume
	 * @return
	 */	
	public String volumeToStringWithUnits( double volume){
		if( _measureUnits == null)
			return String.format(Locale.US, "%f", volume);
		double coefvol = _measureUnits.toMeterCoefficient;
		// A volume scales by the cube of the length coefficient.
		volume = volume / (coefvol * coefvol * coefvol);
		String strunits = String.format("%s\u00B3", _measureUnits.abbreviation);
		
		// Metric volumes under 0.1 are shown in liters, so 0.05 becomes 50.000.
		if( Math.abs(coefvol-1.0) < 1e-5){	// meters
			if( volume < 0.100000)
			{
				strunits = __("liter");
				volume = 1000 * volume;
			}
		}else if( volume < 0.00295735 && Math.abs(coefvol-1.0) > 1e-5){	// oz
			strunits = __("oz");
			volume = volume / 0.0000295735;	// 1 ounce = 0.0000295735 m3
		}
		else if( volume < 0.4405){	// gallon
			strunits = __("gal");
			volume = volume / 0.004405;
		}

		return String.format(Locale.US, "%1$.3f%2$s",
				volume, strunits);
	}
	
	public String antennaToString( AntennaData ad){
		return antennaToString( ad.antennaID, ad.antennaHeight, ad.isSlant, ad.antennaVerticalOffset);
	}
	
	public String antennaToString( String antennaID, double antennaHeight, boolean isslant, double correctionval )
	{
		// "NONE" is removed from the ID, so an ID of "NONE" gives text that starts with a single
		// space.
		String str = antennaID.replace("NONE", ""); 
		str = str.trim() + " ";
		
		str = str + antennaHeightToString( antennaID, antennaHeight, isslant, correctionval);
		
		return str;
	}
	
	public String antennaHeightToLongString( AntennaData ad){
		return antennaHeightToLongString( ad.antennaID, ad.antennaHeight, ad.isSlant, ad.antennaVerticalOffset);
	}
	
	public String antennaHeightToLongString( String antennaID, double antennaHeight, boolean isslant, double correctionval ){
		StringBuilder sb = new StringBuilder();
		// The prefix marks slant or vertical. The offset is appended only for vertical heights
		// when offsets are shown and the offset exceeds 0.001.
		sb.append(__( isslant == true? "slant": "vert." )); 
		sb.append(" " );
		sb.append( heightToStringWithUnits( antennaHeight) );
		
		if( isslant == false && _shouldShowAntennaOffsets == true && Math.abs(correctionval) > 0.001)
		{
			sb.append("+");
			sb.append( heightToStringWithUnits( correctionval) );
		}
		
		return sb.toString();
	}
	
	public String antennaHeightToString( String antennaID, double antennaHeight, boolean isslant, double correctionval){
		
		String str = heightToStringWithUnits( antennaHeight );
		// Slant heights get an " s" suffix and never show an offset.
		if( isslant == true)
			str = str + " s";
		else if( _shouldShowAntennaOffsets == true && Math.abs(correctionval) > 0.001)
		{
			StringBuilder sb = new StringBuilder();
			sb.append(str);
			sb.append("+");
			sb.append( heightToStringWithUnits( correctionval) );
			return sb.toString();
		}
		return str;
	}
	
	public String heightToStringWithUnits( double h, int precision){
		// Same as the single-argument form but with an explicit precision; values outside 0 to 4
		// leave only the unit abbreviation.
		if( _measureUnits == null)
			return ""+h;
		
		h = ToMeasureUnits(h);
		
		String str = "";
		switch( precision ){
		case 0:
			str = String.format(Locale.US, "%.0f", h);
			break;
		case 1:
			str = String.format(Locale.US, "%.1f", h);
			break;
		case 2:
			str = String.format(Locale.US, "%.2f", h);
			break;
		case 3:
			str = String.format(Locale.US, "%.3f", h);
			break;
		case 4:
			str = String.format(Locale.US, "%.4f", h);
			break;
		}
		
		str = str.replace(',', '.');

		if( _measureUnits.abbreviation != null)
			str += _measureUnits.abbreviation;

		return str;	
	}
	
	public String heightToStringWithUnits( double h){
		// Without units, the raw value is returned through default double-to-string conversion.
		if( _measureUnits == null)
			return ""+h;
		
		h = ToMeasureUnits(h);
		
		String str = "";
		switch( _precisionSigns)
		{
		case 0:
			str = String.format(Locale.US, "%.0f", h);
			break;
		case 1:
			str = String.format(Locale.US, "%.1f", h);
			break;
		case 2:
			str = String.format(Locale.US, "%.2f", h);
			break;
		case 3:
			str = String.format(Locale.US, "%.3f", h);
			break;
		case 4:
			str = String.format(Locale.US, "%.4f", h);
			break;
		}
		
		str = str.replace(',', '.');

		if( _measureUnits.abbreviation != null)
			str += _measureUnits.abbreviation;

		return str;	
	}
	
	/**
	 * Returns height string as short string without any measure units
	 * @param h
	 * @return
	 */
	public String heightToStringShort( double h){
		if( _measureUnits == null)
			return ""+h;
		
		h = ToMeasureUnits(h);
		
		
		String str = "";
		// Always uses two decimals, whatever _precisionSigns is set to.
		str = String.format(Locale.US, "%.2f", h);
		
		str = str.replace(',', '.');

		return str;	
	}
	
	public AngleFormat getAngleFormat()
	{
		return _angleFormat;
	}
	
	public LatLonFormat getLatLonFormat()
	{
		return _latlonFormat;
	}
	
	public void setLatLonFormat( LatLonFormat latlonformat)
	{
		// A null argument is ignored, so a format is always present; setAngleFormat below follows
		// the same rule.
		if( latlonformat != null)
			_latlonFormat = latlonformat;
	}
	
	public void setAngleFormat( AngleFormat angleformat)
	{
		if( angleformat != null)
			_angleFormat = angleformat;
	}

	public HorizontalAngle getHorizontalAngle() {
		return _horizontalAngle;
	}

	public void setHorizontalAngle(HorizontalAngle horizontalangle) {
		this._horizontalAngle = horizontalangle;
	}

	public VerticalAngle getVerticalAngle() {
		return _verticalAngle;
	}

	public void setVerticalAngle(VerticalAngle verticalangle) {
		this._verticalAngle = verticalangle;
	}

	public DistanceType getDistanceType() {
		return _distanceType;
	}

	public void setDistanceType(DistanceType distancetype) {
		this._distanceType = distancetype;
	}

	public SlopeFormat getSlopeFormat() {
		return _slopeFormat;
	}

	public void setSlopeFormat(SlopeFormat slopformat) {
		this._slopeFormat = slopformat;
	}
}
