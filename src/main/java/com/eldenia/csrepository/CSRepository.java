/*
 * Serves coordinate-system data from a read-only SQLite geodata database and builds JCS XML
 * transformation documents from it. A lazily created singleton holds the database handle, and most
 * lookups open it on demand through openDB and leave it open until closeDB or freeInstance.
 * enumerateCS walks the group tree level by level, and the other enumerate methods return lists
 * that drop a row repeating the previous entry's id. createJCSFromReceiver parses receiver text
 * into ellipsoid, datum and projection values and passes them to createJCSXML, which joins the
 * output of transformationDatumStr and transformationProjectionStr. getTransfromationJCSXML uses
 * fixed templates for the local and user-defined entries and CSTransLib for database systems,
 * while the static helpers append missing closing tags or keep only the selected TRANSFORM.
 */
package com.eldenia.csrepository;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.util.Pair;

import com.eldenia.cs.CS;
import com.eldenia.cs.CS.CSType;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.CSGeographicArea;
import com.eldenia.cs.CSID;
import com.eldenia.cs.CSVSIDs;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cs.Datum;
import com.eldenia.cs.Datum.DatumDirection;
import com.eldenia.cs.Ellipsoid;
import com.eldenia.cs.GeoidInfo;
import com.eldenia.cs.PrimeMeridian;
import com.eldenia.cs.Projection;
import com.eldenia.cs.ProjectionParameter;
import com.eldenia.cs.ProjectionParameterValue;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.cstranslib.CSTransFactory;
import com.eldenia.cws.CSTransLib;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSTransformTemplate;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.fortmats.AngleFormat;
import com.eldenia.utils.fortmats.CoordinateFormat;
import com.eldenia.utils.fortmats.LatLonFormat;
import com.eldenia.utils.internationalization.T;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.UUID;

/**
 * 
 * Coordinate Systems repository<br/>
 * 
 * CS repository<br/>
 * CS data base (XML, CS geodata:.db3)<br/>
 * Directories: <br/>
 * <ul>
 *         <li>Root (user)
 *         <li>Continents
 *         <li>Read from Receiver
 *         <li>User Defined
 *         <li> Continent ->Country (or other area)
 * </ul>
 * 
 * 
 */

public class CSRepository extends T {

	/**
	 * Shared instance, built on first use by getInstance. freeInstance closes its database and
	 * resets it to null, so the next getInstance builds a new one with no handle and no listener.
	 */
	public static CSRepository _instance = null;

	/**
	 * File names that isPayableGeoid matches exactly and case-sensitively. enumerateGeoids(true)
	 * drops every geoid whose model file is listed here, and that is how createJCSFromReceiver
	 * restricts its geoid search.
	 */
	public static final String[] _payableGeoids = { "thai12hs_mmeg.bin", "TG03.BIN", "gcg2016_we.db3", "gcg2016_thu.db3", "gcg2016_su.db3", "gcg2016_sax.db3",
			"gcg2016_san.db3", "gcg2016_nw.db3", "gcg2016_no.db3", "gcg2016_mvp.db3", "gcg2016_kueste.db3", "gcg2016_hes.db3", "gcg2016_bra.db3",
			"gcg2016_baw.db3", "gcg2016.db3" };

	/**
	 * Central latitude and longitude in degrees, shared by all instances and 0 until
	 * setLatitudeLongitude0 is called. getTransfromationJCSXML converts them to radians: both go
	 * into the local oblique stereographic template, and only the longitude goes into the
	 * user-defined transverse mercator template.
	 */
	public static double _latitude0 = 0;
	public static double _longitude0 = 0;

	/**
	 * Created inside getTransfromationJCSXML for a database-backed system, then cleared and set
	 * back to null right after createXML. It is therefore non-null only during that call.
	 */
	public CSTransLib _cstranslib = null;

	/**
	 * Outcome of enumerateCS. WRONG_PARAMETER means a null argument or id and NO_GEODATA means the
	 * database could not be opened. GEODATA_CORRUPTED and ILLEGAL_STATE mean a query threw that
	 * exception; in both cases the handle has already been closed and set to null.
	 */
	public static enum EnumerateResult {
		OK, WRONG_PARAMETER, NO_GEODATA, GEODATA_CORRUPTED, ILLEGAL_STATE
	}

	/**
	 * Create JCS structure (XML text) from receiver string
	 * 
	 * @param csinfo
	 *            coordinate system information from receiver
	 * @return
	 */
	public String createJCSFromReceiver(String csinfo) {

		// A registered listener supplies the full receiver text that is parsed. The csinfo
		// argument is used only as a fallback when the listener is absent or returns null or an
		// empty string.
		ReadCoordinateSystemInfoListener readCSFromReceiverListener = CSRepository.getInstance().getReadCoordinateSystemInfoListener();

		String csdata = "";
		if (readCSFromReceiverListener != null) {
			csdata = readCSFromReceiverListener.getCoordinateSystemInfo();
		}

		if ((csdata == null) || (csdata.length() == 0)) {
			csdata = csinfo;
		}

		ReceiverCSExtractor parser = new ReceiverCSExtractor();

		// The name is always taken from csinfo, even when csdata came from the listener. It gets a
		// single " [VRS]" suffix, and a name that already ends in "[VRS]" is left as it is.
		String csname = ReceiverCSExtractor.extractCSName(csinfo);
		if (!csname.endsWith("[VRS]"))
			csname += " [VRS]";

		CS cs = parser.ParseCSFromReceiver(csdata);
		Ellipsoid ellipsoid = parser.ParseEllipsoidFromReceiver(csdata);
		Datum datum = parser.ParseDatumReceiver(csdata);

		Projection projection = new Projection();
		ArrayList<ProjectionParameterValue> projParamValue = new ArrayList<ProjectionParameterValue>();
		// The parser fills the projection and the value list in place and reports success. The
		// projection id it sets selects the parameter definitions that are read from the database
		// next.
		boolean parseOK = parser.ParseProjectionFromReceiver(csdata, projection, projParamValue);

		// Definitions come back in ParameterOrder, and that order fixes the order in which values
		// are written into the projection element.
		ArrayList<ProjectionParameter> projParams = this.enumerateProjectionParameters(projection.prjid);

		double epoch = 0;

		// Any failed part of the parse aborts with null instead of a partial document. When the
		// database cannot open, enumerateProjectionParameters returns an empty list, not null, so
		// that case carries on with no projection parameters.
		if ((cs == null) || (datum == null) || (ellipsoid == null) || (!parseOK) || (projParams == null)) {
			return null;
		}

		/*
		 * Exclude some
		 */
		for (int i = 0; i < projParams.size(); ++i) {
			ProjectionParameter par = projParams.get(i);
			// Semi-major axis, flattening and prime meridian are removed because
			// transformationProjectionStr appends them itself from the ellipsoid. The index steps
			// back after each removal so that the element sliding into slot i is checked as well.
			if (par == null || par.parameterid.equals("PAR_SEMI_MAJOR_AXIS") || par.parameterid.equals("PAR_FLATTENING")
					|| par.parameterid.equals("PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE")) {
				projParams.remove(i);
				--i;
			}
		}

		/*
		 * Parameters strings
		 */
		ArrayList<String> parValueStr = new ArrayList<String>();
		// parValueStr is kept parallel to projParams, with exactly one entry per parameter. The
		// entry is an empty string when the receiver gave no value, because
		// transformationProjectionStr pairs values with parameters by index.
		for (ProjectionParameter par : projParams) {
			String val = "";
			/*
			 * Found parameter value string
			 */
			for (ProjectionParameterValue p : projParamValue) {
				if (par.parameterid.equals(p.parameter.parameterid)) {

					// Locale.US keeps the decimal separator a dot, whatever the device locale.
					if (p.parameter.type.equals("string")) {
						val = p.stringValue;
					} else {
						val = String.format(Locale.US, "%.11f", p.numberValue);
					}

					/*
					 * Angles are written in degrees
					 */
					if (p.parameter.type.equals("angle")) {
						val = String.format(Locale.US, "%.11f", DEG2RAD.Rad2Deg(p.numberValue));
					}
					break;
				}
			}

			parValueStr.add(val);
		}

		Calendar cl = Calendar.getInstance();
		int year = cl.get(Calendar.YEAR);
		int dayOfYear = cl.get(Calendar.DAY_OF_YEAR);
		// Epoch is the year plus day-of-year divided by a fixed 365, so day 73 of year Y gives Y +
		// 0.2. getCurrentEpoch divides by the year's actual number of days instead.
		epoch = ((double) year) + ((double) dayOfYear) / 365.;

		/*
		 * Default
		 */

		GeoidInfo geoid = null;

		/*
		 * Universal geoid
		 */
		File egm2008db3 = new File(FileFunctions.getGeoDataFolderInternal(), "egm2008.db3");

		// A geoid is attached only when egm2008.db3 exists in the internal geodata folder and the
		// non-payable geoid list has an entry with that same file name. Otherwise geoid stays null
		// and createJCSXML writes no geoid adapter.
		if (egm2008db3.exists()) {
			ArrayList<GeoidInfo> geoids = enumerateGeoids(true);
			for (GeoidInfo ge : geoids) {
				if (ge.filename.equals("egm2008.db3")) {
					geoid = ge;
					break;
				}
			}
		}

		return createJCSXML(csname, ellipsoid, datum, projection, projParams, parValueStr, epoch, geoid);
	}

	/**
	 * Check XML
	 * 
	 * @param oddXml
	 * @return
	 */

	public static String checkJCSXML(String oddXml) {

		String xml = oddXml;

		// Tags are checked innermost first, so any appended closers come out in valid nesting
		// order: TRANSFORM_LIST, datum, CoordSys, CoordinateSystems and then Document.
		xml = checkXML(xml, "<TRANSFORM_LIST ", "</TRANSFORM_LIST>");
		xml = checkXML(xml, "<datum>", "</datum>");
		xml = checkXML(xml, "<CoordSys ", "</CoordSys>");
		xml = checkXML(xml, "<CoordinateSystems>", "</CoordinateSystems>");
		xml = checkXML(xml, "<Document ", "</Document>");

		return xml;
	}

	/**
	 * Appends end only when start occurs somewhere and end occurs nowhere. Positions and counts
	 * are not compared, so text containing the closer anywhere is returned unchanged.
	 */
	public static String checkXML(String xml, String start, String end) {
		String res = xml;
		int xmlStart = xml.indexOf(start);
		int xmlEnd = xml.indexOf(end);

		if (xmlStart != -1) {

			if (xmlEnd == -1) {
				// A CRLF is added only if the text does not already end with one, so each appended
				// closer sits on its own line.
				if (!res.endsWith("\r\n")) {
					res += "\r\n";
				}
				res += end;
			}
		}
		return res;
	}

	/**
	 * Extract Selected Only XML from original XML
	 * 
	 * @param xml
	 * @return
	 */
	public static String extractSelectedOnlyXML(String xml) {
		// When there is no TRANSFORM element, no selected="true", or no enclosing opening or
		// closing tag, the input is returned unchanged, apart from the closers checkJCSXML may
		// append.
		String resXml = xml;

		/*
		 * Add </TRANSFORM_LIST> </datum> </CoordSys> </CoordinateSystems>
		 * </Document>
		 */

		int xmlListStart = xml.indexOf("</TRANSFORM_LIST>");
		String xmlListEnd = "";
		if (xmlListStart != -1) {
			// Everything from the first </TRANSFORM_LIST> onward is kept as the tail. When that
			// tag is absent the tail is empty, and checkJCSXML supplies the closers instead.
			xmlListEnd = xml.substring(xmlListStart);
		}

		int selectedXmlStart = xml.indexOf("<TRANSFORM ");
		int selectedXmlAttribute = xml.indexOf("selected=\"true\"");

		if ((selectedXmlStart != -1) && (selectedXmlAttribute != -1)) {

			// The head is everything before the first TRANSFORM element, so the list header with
			// its attributes is kept.
			String xmlBegin = xml.substring(0, selectedXmlStart);

			/*
			 * Selected XML
			 */
			String subStr = xml.substring(0, selectedXmlAttribute);
			// The selected element starts at the last TRANSFORM opening before the first
			// selected="true", and ends just after the next </TRANSFORM> that follows that
			// attribute.
			int start = subStr.lastIndexOf("<TRANSFORM ");

			if (start != -1) {
				int end = xml.indexOf("</TRANSFORM>", selectedXmlAttribute);
				if (end != -1) {
					end += "</TRANSFORM>".length();
					// Result is head, then only the selected TRANSFORM, a CRLF, and then the tail.
					// Any other TRANSFORM elements are dropped.
					resXml = xmlBegin + xml.substring(start, end) + "\r\n" + xmlListEnd;
				}
			}
		}

		resXml = checkJCSXML(resXml);

		return resXml;
	}

	/**
	 * Get singleton instance
	 * 
	 * @return
	 */
	public static CSRepository getInstance() {

		// Built on first use. After freeInstance, a fresh instance is built with no database
		// handle or listener.
		if (_instance == null) {
			_instance = new CSRepository();
		}

		return _instance;
	}

	/**
	 * Read-only database handle set by openDB; null means not open. Lookups reopen it on demand.
	 * closeDB, freeInstance, getTransfromationJCSXML and the error paths of enumerateCS set it
	 * back to null.
	 */
	public SQLiteDatabase _db;
	/**
	 * Receiver listener that createJCSFromReceiver consults; it is set through
	 * setReadCoordinateSystemInfoListener.
	 */
	public ReadCoordinateSystemInfoListener _readCSFromReceivderListener;

	/**
	 * Language id used in two places: addToGeoids prefers names in this language, and
	 * getTransfromationJCSXML passes it to CSTransLib.
	 */
	public String m_langid = __("en-US");

	public static double getCurrentEpoch() {
		Calendar cl = Calendar.getInstance();
		int year = cl.get(Calendar.YEAR);
		int dayOfYear = cl.get(Calendar.DAY_OF_YEAR);
		int dayOfYearMax = cl.getActualMaximum(Calendar.DAY_OF_YEAR);

		// Decimal year: the year plus day-of-year divided by the number of days in that year. Day
		// 73 of a 365-day year gives year + 0.2, and the last day gives exactly year + 1.0.
		return ((double) year) + ((double) dayOfYear) / ((double) dayOfYearMax);
	}

	public static double getCurrentYearEpoch() {
		Calendar cl = Calendar.getInstance();
		int year = cl.get(Calendar.YEAR);
		// Middle of the current year, for example year + 0.5, whatever the day.
		return ((double) year) + 0.5;
	}

	/**
	 * Reset singleton instance
	 * 
	 */
	public synchronized static void freeInstance() {
		// Closing before the reference is dropped releases the database file. A second call does
		// nothing.
		if (_instance != null) {
			_instance.closeDB();
			_instance = null;
		}
	}

	public static double getLatitude0() {
		return _latitude0;
	}

	public static double getLongitude0() {
		return _longitude0;
	}

	/**
	 * Set central latitude and longitude for Local CS
	 * 
	 * @param latitude0
	 *            Central latitude in degrees
	 * @param longitude0
	 *            Central longitude in degrees
	 */
	public static void setLatitudeLongitude0(double latitude0, double longitude0) {
		// Stored in degrees; the conversion to radians happens where the values are used.
		_latitude0 = latitude0;
		_longitude0 = longitude0;
	}

	public CSRepository() {
		// No database is opened here. The first lookup opens it lazily.
		super("csrepository");
	}

	/**
	 * Builds an id by prefixing CSP_. ASCII uppercase letters, digits and underscores are kept,
	 * ASCII lowercase letters are upper-cased, and every other character becomes an underscore,
	 * including spaces and non-ASCII letters. For example, "My Grid-1 [VRS]" becomes
	 * CSP_MY_GRID_1__VRS_.
	 */
	public String Name2Id(String name) {
		String res = "CSP_";

		for (int i = 0; i < name.length(); ++i) {
			char chr = name.charAt(i);
			boolean nupper = (chr >= 'A') && (chr <= 'Z');
			boolean ndigit = (chr >= '0') && (chr <= '9');
			if (!ndigit && !nupper && (chr != '_')) {

				boolean nlower = (chr >= 'a') && (chr <= 'z');

				if (nlower) {
					String chStr = "" + chr;
					res += chStr.toUpperCase();
				} else {
					res += "_";
				}

			} else {
				res += chr;
			}
		}
		return res;
	}

	/**
	 * Add geoid to list
	 * 
	 * @param geoid
	 * @param list
	 */
	public void addToGeoids(GeoidInfo geoid, ArrayList<GeoidInfo> list) {
		boolean add = true;
		// Only the last element is compared, so an id is skipped only when it directly follows an
		// entry with the same id. In that case the kept entry takes the duplicate's name only if
		// the duplicate is in m_langid, and all its other fields stay from the first row.
		if ((list.size() > 0) && (list.get(list.size() - 1).csid.equals(geoid.csid))) {
			add = false;
			if (geoid.language.equals(m_langid)) {
				list.get(list.size() - 1).name = geoid.name;
			}
		}
		if (add) {
			list.add(geoid);
		}
	}

	/**
	 * Add cs to list
	 * 
	 * @param cs
	 * @param list
	 */
	public void addToGroups(CS cs, ArrayList<CS> list) {
		// Appends with no duplicate check. enumerateCS relies on its own sort for ordering.
		list.add(cs);
	}

	/**
	 * Close data base
	 * 
	 * @return
	 */

	public boolean closeDB() {

		// Always returns true. With no open database it just leaves _db null.
		if (_db == null) {
			return true;
		}

		_db.close();
		_db = null;

		return true;
	}

	/**
	 * Create JCS XML from parameters: datum transformation and projection, and a
	 * geoid adapter when a geoid is given
	 * 
	 * @param csname
	 * @param ellipsoid
	 * @param datum
	 * @param projection
	 * @param projParams
	 * @param projParameterValues
	 * @param epoch
	 * @param geoid
	 * @return
	 */
	public String createJCSXML(String csname, Ellipsoid ellipsoid, Datum datum, Projection projection, ArrayList<ProjectionParameter> projParams,
			ArrayList<String> projParameterValues, double epoch, GeoidInfo geoid) {

		// Target id comes from the name through Name2Id, so "Site [VRS]" gives CSP_SITE__VRS_.
		String zone = Name2Id(csname);
		String NL = "\n";

		/*
		 * Vertical System ID
		 */
		String vertSysID = "";
		// Vertical system id and zone are filled only when the geoid has a target with a vertical
		// part. Otherwise both attributes are written empty.
		if ((geoid != null) && (geoid.targetcs != null) && (geoid.targetcs.vs != null)) {
			vertSysID = geoid.targetcs.vs.csID;
		}

		/*
		 * Vertical System Zone
		 */
		String vertSysZN = "";
		if ((geoid != null) && (geoid.targetcs != null) && (geoid.targetcs.vs != null)) {
			vertSysZN = geoid.targetcs.vs.zoneId;
		}

		String language = "en-US";
		// A random braced UUID, so every call produces a distinct CoordSys guid.
		String guid = "{" + UUID.randomUUID().toString() + "}";

		// A zero or negative epoch is replaced by the current decimal year. The epoch is written
		// with two decimals in Locale.US, so Y + 0.2 appears as "Y.20".
		if (epoch <= 0) {
			epoch = getCurrentEpoch();
		}

		String xml = "";
		xml += "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>" + NL;
		xml += "<Document id=\"JCS\" version=\"1.1\">" + NL;
		xml += "<name>JMT</name>" + NL;
		xml += "<CoordinateSystems>" + NL;

		xml += "\t<CoordSys guid=\"" + guid + "\">" + NL;
		xml += "\t\t<name>" + csname + "</name>" + NL;
		xml += "\t\t<type>GRID</type>" + NL;
		xml += "\t\t<datum>" + NL;
		xml += "<TRANSFORM_LIST" + NL;
		xml += "\tSOURCE_COORDINATE_SYSTEM_NAME=\"WGS84(ITRF2008)\"" + NL;
		xml += "\tSOURCE_COORDINATE_SYSTEM_ID=\"CSG_WGS_84\"" + NL;
		xml += "\tSOURCE_COORDINATE_SYSTEM_ZN=\"\"" + NL;
		xml += "\tSOURCE_VERTICAL_SYSTEM_ID=\"\"" + NL;
		xml += "\tSOURCE_VERTICAL_SYSTEM_ZN=\"\"" + NL;
		xml += "\tTARGET_COORDINATE_SYSTEM_NAME=\"" + csname + "\"" + NL;
		xml += "\tTARGET_COORDINATE_SYSTEM_ID=\"" + zone + "\"" + NL;
		xml += "\tTARGET_COORDINATE_SYSTEM_ZN=\"\"" + NL;
		xml += "\tTARGET_VERTICAL_SYSTEM_ID=\"" + vertSysID + "\"" + NL;
		xml += "\tTARGET_VERTICAL_SYSTEM_ZN=\"" + vertSysZN + "\"" + NL;
		xml += "\tLANGUAGE_ID=\"" + language + "\"" + NL;
		xml += "\tEPOCH=\"" + String.format(Locale.US, "%.2f", epoch) + "\"" + NL;
		xml += ">" + NL;

		// The single TRANSFORM is marked selected so that extractSelectedOnlyXML and
		// selectTransformationInJCSXML can find it.
		xml += "\t<TRANSFORM NAME=\"" + csname + " to WGS 84 / Default \" selected=\"true\">" + NL;

		// Default semi-major axis and flattening. They are the source ellipsoid of the datum step,
		// and also its target and the projection ellipsoid when no ellipsoid is given.
		double F = 0.00335281066474748;
		double A = 6.378137E06;

		if (ellipsoid != null) {
			A = ellipsoid.A;
			F = ellipsoid.F;
		}

		// The datum step runs between the fixed default ellipsoid and the target ellipsoid, with
		// its direction taken from datum.direction inside transformationDatumStr. The projection
		// is written on the target ellipsoid.
		String datumStr = transformationDatumStr(datum, 6.378137E06, 0.00335281066474748, A, F);
		xml += datumStr;
		String projStr = transformationProjectionStr(projection, projParams, projParameterValues, A, F);
		xml += projStr;

		/*
		 * Geoid adapter
		 */
		if (geoid != null) {
			// The adapter repeats the datum and projection strings inside a backward joint
			// adapter. A forward joint adapter follows, holding the geoid model element, whose tag
			// is geoid.modelid and whose attributes are the geoid transformation's stored values
			// in ParameterOrder.
			xml += "\t<GEOID_ADAPTER forward=\"true\">" + NL;
			xml += "\t\t<JOINT_ADAPTER forward=\"false\">" + NL;
			xml += datumStr;
			xml += projStr;
			xml += "\t</JOINT_ADAPTER>" + NL;
			xml += "\t<JOINT_ADAPTER forward=\"true\">" + NL;

			ArrayList<Pair<String, String>> geoidParams = getProjectionParamValues(geoid.csid);
			String geoidStr = "<" + geoid.modelid;
			for (Pair<String, String> par : geoidParams) {
				geoidStr += " " + par.first + "=\"" + par.second + "\"";
			}
			geoidStr += " forward=\"true\"/>" + NL;
			xml += geoidStr;

			xml += "\t\t</JOINT_ADAPTER>" + NL;
			xml += "\t</GEOID_ADAPTER>" + NL;
		}

		// Closers are written in reverse order of the openers, so the result needs no repair from
		// checkJCSXML.
		xml += "\t</TRANSFORM>" + NL;
		xml += "</TRANSFORM_LIST>" + NL;
		xml += "</datum>" + NL;
		xml += "</CoordSys>" + NL;

		xml += "</CoordinateSystems>" + NL;
		xml += "</Document>" + NL + NL;

		return xml;
	}

	/**
	 * Enumerate CS. For the root group returns World, Continents, Read from
	 * Receiver, Import, Local and User Defined; otherwise the sub groups and
	 * coordinate systems of the group
	 * 
	 * @param cs
	 * @param csenum
	 * @param items
	 * @return result
	 */
	public EnumerateResult enumerateCS(CS cs, CSEnumerationFilter csenum, ArrayList<CS> items) {
		boolean result = false;

		if ((items == null) || (cs == null) || (cs.csid == null) || (cs.csid.guid == null)) {
			return EnumerateResult.WRONG_PARAMETER;
		}

		// An empty guid identifies the root, as built by getRootCS. Its six fixed entries are
		// created in memory without touching the database, so the root can be listed even when
		// there is no geodata.
		if (cs.csid.guid.length() == 0) {
			items.add(this.getWorldCS());
			items.add(this.getContinentsCS());
			items.add(this.getReadFromReceiverCS());
			items.add(this.getImportCS());
			items.add(this.getLocalCS());
			items.add(this.getUserDefinedCS());
			return EnumerateResult.OK;
		}

		/*
		 * Open DB
		 */

		result = true;

		// Opened lazily; the handle then stays open for later calls.
		if (_db == null) {
			result = openDB();
		}

		if (!result) {
			return EnumerateResult.NO_GEODATA;
		}

		if (_db == null) {
			return EnumerateResult.NO_GEODATA;
		}

		// The stringified csid serves as the GroupID in every query of this method.
		String parentGroup = cs.csid.toString();

		try {

			/*
			 * Iterate sub groups
			 */
			Cursor cursor = _db.rawQuery("" + "SELECT CoordinateSystemGroups.GroupID, LocalizedNames.LocalizedName, LocalizedNames.LanguageID "
					+ "FROM CoordinateSystemGroups, LocalizedNames " + "WHERE ParentGroup=? "
					+ "AND LocalizedNames.ObjectID=CoordinateSystemGroups.GroupID " + "ORDER BY LocalizedNames.LocalizedName" + ";",
					new String[] { parentGroup });

			// The query yields one row per localized name of each subgroup and applies no language
			// filter. A group named in several languages is therefore added once per language.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				CS cs2 = new CS();
				cs2.type = CSType.GROUP;
				cs2.csid = new CSGUID(cursor.getString(0));
				cs2.name = cursor.getString(1);
				cs2.language = cursor.getString(2);
				// group records the parent's guid.
				cs2.group = cs.csid.guid;

				addToGroups(cs2, items);

				cursor.moveToNext();
			}

			// The sort runs before any systems are appended, so it orders the subgroups together
			// with anything the caller already had in items. Priority groups come first in their
			// listed order, and the rest follow by name.
			Collections.sort(items, new Comparator<CS>() {
				public int compare(CS a, CS b) {

					String aguid = a.csid.guid;
					String bguid = b.csid.guid;

					int aidx = priorityIndex(aguid);
					int bidx = priorityIndex(bguid);

					if ((aidx == -1) && (bidx == -1)) {
						return a.name.compareTo(b.name);
					}
					if ((aidx != -1) && (bidx == -1)) {
						return -1;
					}

					if ((aidx == -1) && (bidx != -1)) {
						return 1;
					}
					// When both are priority groups, the lower index comes first. For example,
					// GRP_MEXICO (1) against GRP_CHINA (5) gives -4.
					return aidx - bidx;

				}

				private int priorityIndex(String guid) {

					String[] priority = { "GRP_UNITED_STATES_USA", "GRP_MEXICO", "GRP_CANADA", "GRP_BRAZIL", "GRP_NIGERIA", "GRP_CHINA", "GRP_INDIA",
							"GRP_INDONESIA", "GRP_PAKISTAN", "GRP_ASIA_BANGLADESH_INDIA_PAKISTAN", "GRP_JAPAN", "GRP_RUSSIAN_FEDERATION" };

					for (int i = 0; i < priority.length; ++i) {
						if (guid.equals(priority[i])) {
							return i;
						}
					}
					return -1;
				}
			});

			/*
			 * Iterate values
			 */

			cursor = _db.rawQuery("" + "SELECT CoordinateSystems.CoordinateSystemID, "
					+ "CoordinateSystems.CoordinateSystemZN, " + "A.LocalizedName, A.LanguageID, "
					+ "B.LocalizedName, B.LanguageID, " + "CoordinateSystems.CoordinateSystemType, "
					+ "C.AreaID, C.WestBoundLon, C.SouthBoundLat, C.EastBoundLon, C.NorthBoundLat "
					+ "FROM CoordinateSystems, LocalizedNames A, LocalizedNames B, GeographicAreas C "
					+ "WHERE CoordinateSystems.GroupID =? "
					+ "AND CoordinateSystems.CoordinateSystemZN = A.ObjectID "
					+ "AND CoordinateSystems.AreaID = C.AreaID " + "AND CoordinateSystems.CoordinateSystemID = B.ObjectID;",
					new String[] { parentGroup });

			// Each row joins the zone's localized name (alias A) with the system's localized name
			// (alias B). A system with two names whose zone also has two names therefore yields
			// four rows and four entries.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CS cs2 = new CS();
				CSID csid = new CSID();
				csid.csID = cursor.getString(0);
				csid.zoneId = cursor.getString(1);
				// The composite CSID string, holding both system id and zone, becomes the entry's
				// guid. The per-CS lookups split it again with CSID.fromString.
				cs2.csid = new CSGUID(csid.toString());
				String zn = cursor.getString(2);
				cs2.language = cursor.getString(3);
				// Display name has the form "system / zone".
				cs2.name = cursor.getString(4) + " / " + zn;

				cs2.type = CS.stringToType(cursor.getString(6));

				cs2.group = cs.csid.guid;

				/*
				 * Area
				 */
				cs2.areaID = cursor.getString(7);
				cs2.area = new CSGeographicArea();
				cs2.area.areaID = cs2.areaID;
				cs2.area.regionWest = cursor.getFloat(8);
				cs2.area.regionSouth = cursor.getFloat(9);
				cs2.area.regionEast = cursor.getFloat(10);
				cs2.area.regionNorth = cursor.getFloat(11);

				boolean addCS = true;

				/*
				 * Filter
				 */
				if (csenum != null) {
					// With a filter, an entry is kept only if isTypeOK accepts its type and area.
					// A null filter keeps every entry.
					addCS = csenum.isTypeOK(cs2.type, cs2.area);
				}

				if (addCS) {
					addToGroups(cs2, items);
				}

				cursor.moveToNext();
			}

			/*
			 * Iterate CS without zone
			 */

			cursor = _db.rawQuery("" + "SELECT CoordinateSystems.CoordinateSystemID, "
					+ "CoordinateSystems.CoordinateSystemZN, " + "LocalizedNames.LocalizedName, LocalizedNames.LanguageID, "
					+ "CoordinateSystems.CoordinateSystemType, "
					+ "GeographicAreas.AreaID, GeographicAreas.WestBoundLon, GeographicAreas.SouthBoundLat, GeographicAreas.EastBoundLon, GeographicAreas.NorthBoundLat "
					+ "FROM CoordinateSystems, LocalizedNames, GeographicAreas " + "WHERE CoordinateSystems.GroupID=? "
					+ "AND CoordinateSystems.CoordinateSystemID = LocalizedNames.ObjectID "
					+ "AND CoordinateSystems.AreaID = GeographicAreas.AreaID "
					+ "AND CoordinateSystems.CoordinateSystemZN = '';", new String[] { parentGroup });

			// This pass lists systems whose zone is empty, named by the system's own localized
			// names.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CS cs2 = new CS();
				CSID csid = new CSID();
				csid.csID = cursor.getString(0);
				csid.zoneId = cursor.getString(1);
				cs2.csid = new CSGUID(csid.toString());
				cs2.name = cursor.getString(2);
				cs2.language = cursor.getString(3);

				/*
				 * Type
				 */
				cs2.type = CS.stringToType(cursor.getString(4));

				cs2.group = cs.csid.guid;

				/*
				 * Area
				 */
				cs2.areaID = cursor.getString(5);
				cs2.area = new CSGeographicArea();
				cs2.area.areaID = cs2.areaID;
				cs2.area.regionWest = cursor.getFloat(6);
				cs2.area.regionSouth = cursor.getFloat(7);
				cs2.area.regionEast = cursor.getFloat(8);
				cs2.area.regionNorth = cursor.getFloat(9);

				boolean addCS = true;

				/*
				 * Filter
				 */
				if (csenum != null) {
					addCS = csenum.isTypeOK(cs2.type, cs2.area);
				}

				if (addCS) {
					addToGroups(cs2, items);
				}

				cursor.moveToNext();
			}

		} catch (SQLiteDatabaseCorruptException e) {
			// The handle is closed and set to null so the next call reopens the file. items may
			// still hold entries that were added before the failure.
			e.printStackTrace();
			_db.close();
			_db = null;

			return EnumerateResult.GEODATA_CORRUPTED;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			_db.close();
			_db = null;
			return EnumerateResult.ILLEGAL_STATE;
		}

		return EnumerateResult.OK;
	}

	/**
	 * Enumerate Datum names
	 * 
	 * @param extVS
	 * @param intVS
	 * @return Datum names
	 */
	public ArrayList<Datum> enumerateDatumNames(CSVSIDs extVS, CSVSIDs intVS) {

		// An empty list is returned when the database cannot be opened.
		ArrayList<Datum> items = new ArrayList<Datum>();

		boolean result = true;

		if (_db == null) {
			result = openDB();
		}

		if (!result) {
			return items;
		}

		Cursor cursor = null;
		String extCSID = extVS.cs.csID;
		String intCSID = intVS.cs.csID;

		// With a non-empty internal system id, only zone-less 7-parameter transformations directly
		// between the two systems are listed, in either direction. Otherwise, any such
		// transformation from or to the external system is listed.
		if (intCSID.length() > 0) {
			/*
			 * Inverse transformations exists
			 */
			cursor = _db.rawQuery("" + "SELECT T.TransformationID, L.LocalizedName, L.LanguageID, T.SourceCoordinateSystemID "
					+ "FROM Transformations T, LocalizedNames L " + "WHERE ((" + "T.SourceCoordinateSystemID=? AND "
					+ "T.TargetCoordinateSystemID=?) " + "OR (" + "T.SourceCoordinateSystemID=? AND "
					+ "T.TargetCoordinateSystemID=?)" + ") AND "
					+ "T.SourceCoordinateSystemZN='' AND T.TargetCoordinateSystemZN='' AND T.TransformationModelID='MDL_POSITION_VECTOR_7_PARAM_TRANSFORMATION' AND "
					+ "T.TransformationID=L.ObjectID " + "ORDER BY L.LocalizedName;",
					new String[] { String.valueOf(extCSID), intCSID, intCSID, String.valueOf(extCSID) });
		} else {
			/*
			 * Forward transformations only
			 */
			cursor = _db.rawQuery("" + "SELECT T.TransformationID, L.LocalizedName, L.LanguageID, T.SourceCoordinateSystemID "
					+ "FROM Transformations T, LocalizedNames L " + "WHERE (T.SourceCoordinateSystemID=? OR "
					+ " T.TargetCoordinateSystemID=?) " + "AND T.SourceCoordinateSystemZN='' AND T.TargetCoordinateSystemZN='' AND "
					+ "T.TransformationModelID='MDL_POSITION_VECTOR_7_PARAM_TRANSFORMATION' AND " + "T.TransformationID=L.ObjectID "
					+ "ORDER BY L.LocalizedName;", new String[] { String.valueOf(extCSID), String.valueOf(extCSID) });
		}

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Datum datum = new Datum();
			datum.datumid = new CSGUID(cursor.getString(0));
			datum.name = cursor.getString(1);
			datum.language = cursor.getString(2);
			// Direction is WGS2USER when the source system id is CSG_WGS_84 and USER2WGS
			// otherwise. transformationDatumStr uses it to choose the source and target
			// ellipsoids.
			datum.direction = (cursor.getString(3).equals("CSG_WGS_84") ? DatumDirection.WGS2USER : DatumDirection.USER2WGS);

			// Rows are ordered by name, and a row is dropped only when it repeats the id of the
			// last kept entry. A transformation's rows in other languages therefore collapse only
			// when they sort right next to it.
			if ((items.size() == 0) || (!items.get(items.size() - 1).datumid.equals(datum.datumid))) {
				items.add(datum);
			}

			cursor.moveToNext();
		}

		return items;
	}

	/**
	 * Enumerate ellipsoids
	 * 
	 * @return
	 */
	public ArrayList<Ellipsoid> enumerateEllipsoids() {
		ArrayList<Ellipsoid> items = new ArrayList<Ellipsoid>();

		boolean result = true;

		if (_db == null) {
			result = openDB();
		}

		if (!result) {
			return items;
		}

		// All ellipsoids are read with every localized name, ordered by name.
		Cursor cursor = _db.rawQuery("SELECT "
				+ "Ellipsoids.EllipsoidID, " + "LocalizedNames.LocalizedName, LocalizedNames.LanguageID, "
				+ "Ellipsoids.SemiMajorAxis, " + "Ellipsoids.Flattening "
				+ "FROM Ellipsoids, LocalizedNames " + "WHERE LocalizedNames.ObjectID = EllipsoidID " + "ORDER BY LocalizedNames.LocalizedName", null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Ellipsoid ellipsoid = new Ellipsoid();
			ellipsoid.elid = new CSGUID(cursor.getString(0));
			ellipsoid.name = cursor.getString(1);
			ellipsoid.language = cursor.getString(2);
			ellipsoid.A = cursor.getDouble(3);
			ellipsoid.F = cursor.getDouble(4);

			// Same adjacent-id deduplication as for datums.
			if ((items.size() == 0) || (!items.get(items.size() - 1).elid.equals(ellipsoid.elid))) {
				items.add(ellipsoid);
			}

			cursor.moveToNext();
		}

		cursor.close();

		return items;
	}

	/**
	 * Enumerate geoids
	 * 
	 * @return
	 */
	public ArrayList<GeoidInfo> enumerateGeoids(boolean onlyNonPayable) {

		ArrayList<GeoidInfo> geoids = new ArrayList<GeoidInfo>();

		boolean result = true;

		if (_db == null) {
			result = openDB();
		}

		if (!result) {
			return geoids;
		}

		// Geoid transformations are those with a horizontal source, no source vertical system, a
		// target vertical system and a PAR_GEOID_MODEL_FILE string value. That string value
		// becomes the geoid's filename.
		Cursor cursor = _db
				.rawQuery("SELECT "
						+ "Transformations.TransformationID, LocalizedNames.LocalizedName, LocalizedNames.LanguageID, "
						+ "Transformations.SourceCoordinateSystemID, Transformations.SourceCoordinateSystemZN, Transformations.SourceVerticalSystemID, Transformations.SourceVerticalSystemZN, "
						+ "Transformations.TargetCoordinateSystemID, Transformations.TargetCoordinateSystemZN, Transformations.TargetVerticalSystemID, Transformations.TargetVerticalSystemZN, "
						+ "TransformationValues.StringValue, Transformations.TransformationModelID "
						+ "FROM Transformations, TransformationValues, LocalizedNames "
						+ "WHERE SourceCoordinateSystemID<>'' AND SourceVerticalSystemID='' AND SourceVerticalSystemZN='' AND TargetVerticalSystemID<>'' "
						+ "AND TransformationValues.TransformationID = Transformations.TransformationID " + "AND TransformationParameterID = 'PAR_GEOID_MODEL_FILE' "
						+ "AND LocalizedNames.ObjectID = Transformations.TransformationID " + "ORDER BY LocalizedNames.LocalizedName", null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			GeoidInfo geoid = new GeoidInfo();
			geoid.csid = new CSGUID(cursor.getString(0));
			geoid.name = cursor.getString(1);
			geoid.language = cursor.getString(2);
			// Source and target each pair a horizontal CSID with a vertical CSID taken from the
			// same row.
			geoid.sourcecs = new CSVSIDs(new CSID(cursor.getString(3), cursor.getString(4)), new CSID(cursor.getString(5), cursor.getString(6)));
			geoid.targetcs = new CSVSIDs(new CSID(cursor.getString(7), cursor.getString(8)), new CSID(cursor.getString(9), cursor.getString(10)));
			geoid.filename = cursor.getString(11);
			geoid.modelid = new CSGUID(cursor.getString(12));

			boolean add = true;

			// With onlyNonPayable set, a geoid whose file appears in _payableGeoids is skipped
			// before the deduplication in addToGeoids.
			if (onlyNonPayable) {
				if (isPayableGeoid(geoid.filename)) {
					add = false;
				}
			}

			if (add) {
				this.addToGeoids(geoid, geoids);
			}

			cursor.moveToNext();
		}

		return geoids;
	}

	/**
	 * Enumerate projection parameters for projection
	 * 
	 * @param projectionId
	 * @return
	 */
	public ArrayList<ProjectionParameter> enumerateProjectionParameters(CSGUID projectionId) {
		ArrayList<ProjectionParameter> items = new ArrayList<ProjectionParameter>();

		boolean result = true;

		if (_db == null) {
			result = openDB();
		}

		if (!result) {
			return items;
		}

		// The projection id is matched as a transformation model id. The row's ParameterOrder is
		// stored in index, and rows are read in that order.
		Cursor cursor = _db
				.rawQuery("SELECT "
						+ "TransformationParameters.TransformationParameterID, LocalizedNames.LocalizedName, LocalizedNames.LanguageID, "
						+ "TransformationParameters.ParameterOrder, TransformationParameters.UnitType "
						+ "FROM TransformationParameters, LocalizedNames "
						+ "WHERE TransformationParameters.TransformationModelID=? "
						+ "AND TransformationParameters.TransformationParameterID=LocalizedNames.ObjectID " + "ORDER BY TransformationParameters.ParameterOrder",
						new String[] { projectionId.toString() });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ProjectionParameter projParameter = new ProjectionParameter();
			projParameter.parameterid = new CSGUID(cursor.getString(0));
			projParameter.name = cursor.getString(1);
			projParameter.language = cursor.getString(2);
			projParameter.index = cursor.getInt(3);
			projParameter.type = cursor.getString(4);

			// A parameter repeating the previous entry's id, for example a second localized name,
			// is dropped.
			if ((items.size() == 0) || (!items.get(items.size() - 1).parameterid.equals(projParameter.parameterid))) {
				items.add(projParameter);
			}

			cursor.moveToNext();
		}

		return items;
	}

	/**
	 * Enumerate projections
	 * 
	 * @return
	 */
	public ArrayList<Projection> enumerateProjections() {
		ArrayList<Projection> items = new ArrayList<Projection>();

		boolean result = true;

		if (_db == null) {
			result = openDB();
		}

		if (!result) {
			return items;
		}

		// Models whose id matches the pattern MPR_% are treated as projections. There is no ORDER
		// BY, so rows arrive in the database's order.
		Cursor cursor = _db.rawQuery("" + "SELECT " + "TransformationModels.TransformationModelID, LocalizedNames.LocalizedName, LocalizedNames.LanguageID "
				+ ", TransformationModels.Remarks " + "FROM TransformationModels, LocalizedNames "
				+ "WHERE TransformationModels.TransformationModelID=LocalizedNames.ObjectID " + "AND TransformationModels.TransformationModelID LIKE \"MPR_%\";",
				null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Projection projection = new Projection();
			projection.prjid = new CSGUID(cursor.getString(0));
			projection.name = cursor.getString(1);
			projection.language = cursor.getString(2);
			projection.remarks = cursor.getString(3);

			// Same adjacent-id deduplication as the other enumerations.
			if ((items.size() == 0) || (!items.get(items.size() - 1).prjid.equals(projection.prjid))) {
				items.add(projection);
			}

			cursor.moveToNext();
		}

		return items;
	}

	/**
	 * Generate transformation XML script
	 * 
	 * @param cs
	 * @param zone
	 * @param geoid
	 * @param epoch
	 * @return Xml string
	 */
	public String generateTransformationScript(CS cs, CSGUID zone, String geoid, double epoch) {

		// cs.csid carries the target system id and zone. The zone argument, when given, is parsed
		// into the vertical system id and zone that are written as TARGET_VERTICAL_SYSTEM_ID and
		// TARGET_VERTICAL_SYSTEM_ZN.
		CSID targetCSID = CSID.fromString(cs.csid.toString());
		CSID zoneCSID = new CSID();
		if (zone != null)
			zoneCSID = CSID.fromString(zone.toString());

		// Only an epoch of exactly 0 is replaced by the current decimal year.
		if (epoch == 0)
			epoch = getCurrentEpoch();

		// The epoch is concatenated in before formatting, so it is already fixed text when
		// String.format runs. The numbered placeholders are then filled as follows: %1 guid, %2,
		// %4 and %9 name, %3 type, %5 and %6 target id and zone, %7 and %8 vertical id and zone,
		// and %10 the transformation body.
		final String template = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + //
				"\n<Document id=\"JCS\" version=\"1.1\">" + //
				"\n\t<name>JMT</name>" + //
				"\n\t<CoordinateSystems>" + //
				"\n\t\t<CoordSys guid=\"{%1$s}\">" + //
				"\n\t\t\t<name>%2$s</name>" + //
				"\n\t\t\t<type>%3$s</type>" + //
				"\n\t\t\t<datum>" + //
				"\n<TRANSFORM_LIST" + //
				"\n\tSOURCE_COORDINATE_SYSTEM_NAME=\"WGS84(ITRF2008)\"" + //
				"\n\tSOURCE_COORDINATE_SYSTEM_ID=\"CSG_WGS_84\"" + //
				"\n\tSOURCE_COORDINATE_SYSTEM_ZN=\"\"" + //
				"\n\tSOURCE_VERTICAL_SYSTEM_ID=\"\"" + //
				"\n\tSOURCE_VERTICAL_SYSTEM_ZN=\"\"" + //
				"\n\tTARGET_COORDINATE_SYSTEM_NAME=\"%4$s\"" + //
				"\n\tTARGET_COORDINATE_SYSTEM_ID=\"%5$s\"" + //
				"\n\tTARGET_COORDINATE_SYSTEM_ZN=\"%6$s\"" + //
				"\n\tTARGET_VERTICAL_SYSTEM_ID=\"%7$s\"" + //
				"\n\tTARGET_VERTICAL_SYSTEM_ZN=\"%8$s\"" + //
				"\n\tSOUTH_BOUND_LAT=\"-1.39626340159546\"" + //
				"\n\tNORTH_BOUND_LAT=\"1.46607657167524\"" + //
				"\n\tWEST_BOUND_LON=\"-3.14159265358979\"" + //
				"\n\tEAST_BOUND_LON=\"3.14159265358979\"" + //
				"\n\tLANGUAGE_ID=\"en-US\"" + //
				"\n   EPOCH=\"" + String.format(Locale.US, "%.2f", epoch) + "\"" + //
				"\n>" + //
				"<TRANSFORM NAME=\"WGS84(ITRF2008)-to-%9$s\"" + //
				"\n\tSOUTH_BOUND_LAT=\"-1.39626340159546\"" + //
				"\n\tNORTH_BOUND_LAT=\"1.46607657167524\"" + //
				"\n\tWEST_BOUND_LON=\"-3.14159265358979\"" + //
				"\n\tEAST_BOUND_LON=\"3.14159265358979\"" + //
				"\n\tselected=\"true\">" + //
				"\n    %10$s" + //
				"\n\t\t\t</TRANSFORM>" + //
				"\n\t\t\t</TRANSFORM_LIST>" + //
				"\n\t\t\t</datum>" + //
				"\n\t\t</CoordSys>" + //
				"\n\t</CoordinateSystems>" + //
				"\n</Document>\n";

		// A null cs.guid gives guid="{}".
		String script = String.format(template, cs.guid != null ? cs.guid.toString() : "", cs.name, CS.typeToString(cs.type), cs.name, targetCSID.csID,
				targetCSID.zoneId, zoneCSID.csID, zoneCSID.zoneId, cs.name, geoid);

		return script;
	}

	/**
	 * Get CS info as array of pairs <name, value>. Names and type values are
	 * translated to current language.
	 * 
	 * @param cs
	 * @return
	 */
	public ArrayList<Pair<String, String>> getCSInfo(CS cs) {
		ArrayList<Pair<String, String>> res = new ArrayList<Pair<String, String>>();

		// The database is opened first. The method returns an empty list when opening fails or cs
		// is null.
		if (_db == null) {
			boolean opened = openDB();
			if (!opened) {
				return res;
			}
		}

		if (cs == null) {
			return res;
		}

		try {

			/*
			 * Type
			 */
			String name;
			String value;

			// Picks the translated type label; the "Type" label itself is translated by __ when
			// the pair is added.
			switch (cs.type) {
			case ECEF:
				name = "Type";
				value = __("ECEF");
				break;
			case VERTICAL:
				name = "Type";
				value = __("Vertical");
				break;
			case LOCAL:
				name = "Type";
				value = __("Local");
				break;
			case GEODETIC:
				name = "Type";
				value = __("Geodetic");
				break;
			case GRID:
				name = "Type";
				value = __("Grid");
				break;
			default:
				name = "Type";
				value = "";
				break;
			}

			res.add(new Pair<String, String>(__(name), value));

			/*
			 * Base system
			 */
			if ((cs.type == CSType.GRID) || (cs.type == CSType.GEODETIC)) {
				name = "Base system";
				value = getRelatedSystemName(cs.csid);
				res.add(new Pair<String, String>(__(name), value));

				/*
				 * Projection
				 */
				if (cs.type == CSType.GRID) {
					name = "Projection";
					value = getProjectionNameForCS(cs.csid);

					String param = getProjectionParamsForCS(cs.csid);
					res.add(new Pair<String, String>(__(name), value + " " + param));
				}

				/*
				 * Ellipsoid
				 */

				CSGUID csid = cs.csid;
				// For a grid, the ellipsoid is looked up on its base system, taken from
				// BaseSystemID and BaseSystemZN. A geodetic system is looked up directly.
				if (cs.type == CSType.GRID) {
					CSID res1 = getRelatedSystemCS(csid);
					csid = new CSGUID(res1.toString());
				}

				name = "Ellipsoid";
				value = getEllipsoidNameForCS(csid);

				String param = getEllipsoidParamsForCS(csid);
				res.add(new Pair<String, String>(__(name), value + " " + param));
			}

		} catch (SQLException e) {
			// SQL errors are printed, and the rows gathered so far are returned.
			e.printStackTrace();
		}
		return res;
	}

	public String getCSName(CSID csid) {
		// Only the system part is looked up; the zone is ignored. _db must already be open,
		// because getLocalizedName queries it directly.
		return getLocalizedName(csid.csID);
	}

	/**
	 * Get "Continents" CS<br/>
	 * Contains list of continents CS<br/>
	 * Root
	 * 
	 * @return
	 */
	public CS getContinentsCS() {
		CS continents = new CS();
		// Fixed root entry. Listing it through enumerateCS queries the children of GRP_CONTINENTS.
		continents.csid = new CSGUID("GRP_CONTINENTS");
		continents.name = __("Continents");
		continents.type = CSType.GROUP;
		continents.area = CSGeographicArea.CONTINENTS();
		continents.areaID = continents.area.areaID;

		return continents;
	}

	public Datum getDatumParameters(Datum datum) {

		// Fills the seven parameters of the given datum in place from its transformation's stored
		// values and returns the same object. Unknown parameter ids are ignored, and missing ones
		// keep their previous values. When the database cannot open, the datum comes back
		// unchanged.
		if (_db == null) {
			boolean opened = openDB();
			if (!opened) {
				return datum;
			}
		}

		Cursor cursor = _db.rawQuery("SELECT "
				+ "TransformationValues.TransformationParameterID, TransformationValues.DoubleValue "
				+ "FROM TransformationValues "
				+ "WHERE TransformationValues.TransformationModelID='MDL_POSITION_VECTOR_7_PARAM_TRANSFORMATION' AND "
				+ "TransformationValues.TransformationID=?;", new String[] { datum.datumid.toString() });

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			String parameterId = cursor.getString(0);
			double value = cursor.getDouble(1);

			if (parameterId.equals("PAR_X_AXIS_TRANSLATION")) {
				datum.DX = value;
			} else if (parameterId.equals("PAR_Y_AXIS_TRANSLATION")) {
				datum.DY = value;
			} else if (parameterId.equals("PAR_Z_AXIS_TRANSLATION")) {
				datum.DZ = value;
			} else if (parameterId.equals("PAR_X_AXIS_ROTATION")) {
				datum.RX = value;
			} else if (parameterId.equals("PAR_Y_AXIS_ROTATION")) {
				datum.RY = value;
			} else if (parameterId.equals("PAR_Z_AXIS_ROTATION")) {
				datum.RZ = value;
			} else if (parameterId.equals("PAR_SCALE_DIFFERENCE")) {
				datum.ScaleDifference = value;
			}
			cursor.moveToNext();
		}
		return datum;
	}

	public Ellipsoid getEllipsoidForAF(double A, double F) {
		Ellipsoid ellipsoid = null;

		boolean result = true;

		if (_db == null) {
			result = openDB();
		}

		if (!result) {
			return ellipsoid;
		}

		// Matches A within ±0.0001 and F within ±1e-8 using open bounds, so A = 6378137 searches
		// between about 6378136.9999 and 6378137.0001. Only the first match is used, and its name
		// is fetched separately through getLocalizedName.
		String sql = "SELECT Ellipsoids.EllipsoidID, Ellipsoids.SemiMajorAxis, Ellipsoids.Flattening "
				+ "FROM Ellipsoids " + "WHERE Ellipsoids.SemiMajorAxis>" + (A - 0.0001) + " AND Ellipsoids.SemiMajorAxis<" + (A + 0.0001) + " "
				+ " AND Ellipsoids.Flattening>" + (F - 0.00000001) + " AND Ellipsoids.Flattening<" + (F + 0.00000001) + ";";

		Cursor cursor = _db.rawQuery(sql, null);

		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {

			ellipsoid = new Ellipsoid();
			String elid = cursor.getString(0);
			ellipsoid.elid = new CSGUID(elid);
			ellipsoid.name = getLocalizedName(elid);
			ellipsoid.A = cursor.getDouble(1);
			ellipsoid.F = cursor.getDouble(2);
		}
		return ellipsoid;
	}

	public Ellipsoid getEllipsoidForCS(CSGUID csguid) {
		Ellipsoid ellipsoid = null;

		boolean result = true;

		if (_db == null) {
			result = openDB();
		}

		if (!result) {
			return ellipsoid;
		}

		/*
		 * Ellipsoid ID
		 */

		String ellipsoidID = getEllipsoidIdForCS(csguid);

		if ((ellipsoidID == null) || (ellipsoidID.length() == 0)) {
			return ellipsoid;
		}

		/*
		 * Ellipsoid parameters
		 */

		Cursor cursor = _db.rawQuery("" + "SELECT Ellipsoids.SemiMajorAxis, Ellipsoids.Flattening " + "FROM Ellipsoids WHERE Ellipsoids.EllipsoidID=?;",
				new String[] { ellipsoidID });

		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {

			// Only A and F are set; the id and name stay unset.
			ellipsoid = new Ellipsoid();
			ellipsoid.A = cursor.getDouble(0);
			ellipsoid.F = cursor.getDouble(1);
		}
		return ellipsoid;
	}

	public String getEllipsoidIdForCS(CSGUID csguid) {

		String ellipsoidID = "";

		boolean result = true;

		if (_db == null) {
			result = openDB();
		}

		if (!result) {
			return ellipsoidID;
		}

		// The guid splits into system id and zone, and both must match exactly.
		CSID csid = CSID.fromString(csguid.guid);

		Cursor cursor = _db.rawQuery("SELECT " + "CoordinateSystems.EllipsoidID "
				+ "FROM CoordinateSystems "
				+ "WHERE CoordinateSystems.CoordinateSystemID=? " + "AND CoordinateSystems.CoordinateSystemZN=?;",
				new String[] { String.valueOf(csid.csID), String.valueOf(csid.zoneId) });

		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			ellipsoidID = cursor.getString(0);
		}

		return ellipsoidID;
	}

	/**
	 * Get ellipsoid name for CS. This is name of Export ellipsoid!
	 * 
	 * @param csguid
	 *            CS ID
	 * @return Ellipsoid name
	 */
	public String getEllipsoidNameForCS(CSGUID csguid) {

		String ellipsoidName = "";

		boolean result = true;

		if (_db == null) {
			result = openDB();
		}

		if (!result) {
			return ellipsoidName;
		}

		// Two lookups: the ellipsoid id from the CS row, then that id's localized name.
		String ellipsoidId = this.getEllipsoidIdForCS(csguid);
		ellipsoidName = getLocalizedName(ellipsoidId);

		return ellipsoidName;
	}

	/**
	 * Get ellipsoid parameters for CS. This is Export ellipsoid!
	 * 
	 * @param csguid
	 *            CS ID
	 * @return Ellipsoid parameters
	 */

	public String getEllipsoidParamsForCS(CSGUID csguid) {

		String ellipsoidParams = "";

		Ellipsoid ellipsoid = getEllipsoidForCS(csguid);

		if (ellipsoid == null) {
			return ellipsoidParams;
		}

		double A = ellipsoid.A;
		double F = ellipsoid.F;
		double F1 = 0;
		// Inverse flattening is computed only when |F| > 1e-9, so a sphere with F = 0 shows
		// 1/RF=0. For example, F = 0.004 gives 250.000000.
		if (Math.abs(F) > 1e-09) {
			F1 = 1.0 / F;
		}
		// Formatted with the default locale, for example "\n   ( A=6400000.000  1/RF=250.000000
		// )".
		ellipsoidParams = String.format("\n   ( A=%1$.3f" + "  1/RF=%2$.6f )", A, F1);

		return ellipsoidParams;
	}

	/**
	 * Get "Import CS" CS.<br/>
	 * Means "Import CS" can be created from list.<br/>
	 * Root
	 * 
	 * @return CS
	 */
	public CS getImportCS() {
		CS item = new CS();
		// Marker entry for the import choice; it is built in memory and has no database row.
		item.csid = new CSGUID("CSP_IMPORT");
		item.name = __("Import CS");
		item.type = CSType.GRID;
		item.areaID = "ARE_WORLD";
		item.group = "GRP_WORLD";
		return item;
	}

	/**
	 * Get "New Local CS" CS.<br/>
	 * Root
	 * 
	 * @return CS
	 */
	public CS getLocalCS() {
		CS item = new CS();
		// getTransfromationJCSXML tests this csid to select the oblique stereographic template.
		item.csid = new CSGUID("CSL_UNKNOWN");
		item.name = __("New Local CS");
		item.type = CSType.LOCAL;
		item.areaID = "ARE_WORLD";
		item.group = "GRP_WORLD";
		return item;
	}

	/**
	 * Get localized name
	 * 
	 * @param id
	 * @return
	 */
	public String getLocalizedName(String id) {

		String name = "";

		// _db must already be open, because unlike the other lookups this method does not call
		// openDB. It returns the name from the first row in whatever language the query yields
		// first, or an empty string when there is no row.
		Cursor cursor = _db.rawQuery("SELECT " + "LocalizedNames.LocalizedName, LocalizedNames.LanguageID "
				+ "FROM LocalizedNames "
				+ "WHERE LocalizedNames.ObjectID=?;", new String[] { String.valueOf(id) });

		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			name = cursor.getString(0);
		}
		cursor.close();

		return name;
	}

	/**
	 * Get prime meridian description
	 * 
	 * @param csguid
	 * @return
	 */
	public PrimeMeridian getPrimeMeridianForCS(CSGUID csguid) {

		PrimeMeridian pm = null;

		boolean result = true;

		if (_db == null) {
			result = openDB();
		}

		if (!result) {
			return pm;
		}

		CSID csid = CSID.fromString(csguid.guid);

		// Null is returned when the database cannot open or the system and zone have no prime
		// meridian with a localized name.
		Cursor cursor = _db.rawQuery("SELECT "
				+ "CoordinateSystems.PrimeMeridianID, " + "LocalizedNames.LocalizedName, " + "PrimeMeridians.GreenwichLongitude "
				+ "FROM PrimeMeridians,CoordinateSystems,LocalizedNames " + "WHERE CoordinateSystems.CoordinateSystemID=? "
				+ "AND CoordinateSystems.CoordinateSystemZN=? "
				+ "AND PrimeMeridians.PrimeMeridianID=CoordinateSystems.PrimeMeridianID "
				+ "AND LocalizedNames.ObjectID=CoordinateSystems.PrimeMeridianID" + ";",
				new String[] { String.valueOf(csid.csID), String.valueOf(csid.zoneId) });

		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {

			pm = new PrimeMeridian();
			pm.pmid = new CSGUID(cursor.getString(0));
			pm.name = cursor.getString(1);
			pm.longitude0 = cursor.getDouble(2);
		}

		return pm;
	}

	public String getProjectionIdForCS(CSGUID csguid) {

		String projID = "";

		boolean result = true;

		if (_db == null) {
			result = openDB();
		}

		if (!result) {
			return projID;
		}

		CSID csid = CSID.fromString(csguid.guid);

		// An empty string is returned when the system and zone have no row.
		Cursor cursor = _db.rawQuery("SELECT " + "CoordinateSystems.ProjectionID "
				+ "FROM CoordinateSystems " + "WHERE CoordinateSystems.CoordinateSystemID=? "
				+ "AND CoordinateSystems.CoordinateSystemZN = ?;", new String[] { String.valueOf(csid.csID), String.valueOf(csid.zoneId) });

		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {

			projID = cursor.getString(0);
		}

		return projID;
	}

	public String getProjectionNameForCS(CSGUID csguid) {

		String name = "";

		boolean result = true;

		if (_db == null) {
			result = openDB();
		}

		if (!result) {
			return name;
		}

		// The projection id from the CS row is turned into its localized name.
		String projID = getProjectionIdForCS(csguid);

		name = getLocalizedName(projID);

		return name;
	}

	/**
	 * Get parameter values of a transformation
	 * 
	 * @param prjid
	 *            Transformation ID
	 * @return
	 */
	public ArrayList<Pair<String, String>> getProjectionParamValues(CSGUID prjid) {

		ArrayList<Pair<String, String>> res = new ArrayList<Pair<String, String>>();

		if (_db == null) {
			boolean opened = openDB();
			if (!opened) {
				return res;
			}
		}

		// Returns a transformation's values in ParameterOrder. Each pair holds the parameter id
		// and either the non-empty string value or the double as text, so 500000 becomes
		// "500000.0". createJCSXML writes these pairs as the geoid element's attributes.
		String sql = "SELECT TransformationValues.TransformationParameterID, " + "TransformationValues.DoubleValue, "
				+ "TransformationValues.StringValue "
				+ "FROM TransformationValues, TransformationParameters "
				+ "WHERE TransformationValues.TransformationID=?" + " "
				+ "AND TransformationParameters.TransformationModelID=TransformationValues.TransformationModelID "
				+ "AND TransformationParameters.TransformationParameterID=TransformationValues.TransformationParameterID "
				+ "ORDER BY TransformationParameters.ParameterOrder;";

		Cursor cursor = _db.rawQuery(sql, new String[] { prjid.toString() });

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			String parameterId = cursor.getString(0);
			double value = cursor.getDouble(1);
			String stringValue = cursor.getString(2);

			if ((stringValue != null) && (stringValue.length() > 0)) {
				res.add(new Pair<String, String>(parameterId, stringValue));
			} else {
				res.add(new Pair<String, String>(parameterId, "" + value));
			}

			cursor.moveToNext();
		}

		return res;
	}

	public String getProjectionParamsForCS(CSGUID csguid) {

		String params = "";

		if (_db == null) {
			boolean opened = openDB();
			if (!opened) {
				return params;
			}
		}

		// The projection id from the CS row serves as the TransformationID for the value lookup.
		String projID = this.getProjectionIdForCS(csguid);
		params = getProjectionParamsString(new CSGUID(projID));
		return params;
	}

	/**
	 * Get projection parameters string for projection
	 * 
	 * @param prjid
	 *            Projection ID
	 * @return
	 */
	public String getProjectionParamsString(CSGUID prjid) {

		String paramsString = "";

		if (_db == null) {
			boolean opened = openDB();
			if (!opened) {
				return paramsString;
			}
		}

		// Builds "( ", then one "\n  name=value" entry per parameter separated by " , ", then "
		// )". With no rows the result is "(  )".
		String sql = "SELECT TransformationValues.TransformationModelID, TransformationValues.TransformationParameterID, "
				+ "TransformationValues.DoubleValue, TransformationValues.StringValue, TransformationParameters.UnitType,"
				+ " LocalizedNames.LocalizedName " + "FROM TransformationValues, TransformationParameters, LocalizedNames "
				+ "WHERE TransformationValues.TransformationID=?" + " "
				+ "AND TransformationParameters.TransformationModelID=TransformationValues.TransformationModelID "
				+ "AND TransformationParameters.TransformationParameterID=TransformationValues.TransformationParameterID "
				+ "AND LocalizedNames.ObjectID=TransformationParameters.TransformationParameterID "
				+ "ORDER BY TransformationParameters.ParameterOrder;";

		Cursor cursor = _db.rawQuery(sql, new String[] { prjid.toString() });

		cursor.moveToFirst();

		LatLonFormat latLonFormat = new LatLonFormat();
		ArrayList<String> parNames = new ArrayList<String>();

		paramsString += "( ";

		while (!cursor.isAfterLast()) {

			String parameterId = cursor.getString(1);

			// A parameter id already written, for example a row for another localized name, is
			// skipped. If it was the last row, the loop ends.
			if (parNames.contains(parameterId)) {

				if (cursor.moveToNext() == false) {
					break;
				} else {
					continue;
				}
			}

			parNames.add(parameterId);

			double value = cursor.getDouble(2);
			String stringValue = cursor.getString(3);
			String unitType = cursor.getString(4);

			String localizedParName = cursor.getString(5);

			paramsString += "\n  ";

			paramsString += localizedParName;

			paramsString += "=";

			// Formatting follows UnitType. Length uses lengthToString plus a translated "m". Angle
			// is converted from radians to degrees and shown as latitude, longitude or plain
			// angle, depending on the id. Scale shows as ppm with 4 decimals, integer with none
			// and real with 5. Any other type keeps the stored string.
			String strval = stringValue;
			if (unitType.equals("length")) {
				strval = CoordinateFormat.lengthToString(value) + __("m");
			}
			if (unitType.equals("angle")) {

				if (parameterId.indexOf("LATITUDE") != -1) {
					strval = CoordinateFormat.latitudeToString(DEG2RAD.Rad2Deg(value), latLonFormat);
				} else if (parameterId.indexOf("LONGITUDE") != -1) {
					strval = CoordinateFormat.longitudeToString(DEG2RAD.Rad2Deg(value), latLonFormat);
				} else {
					strval = CoordinateFormat.angleToString(DEG2RAD.Rad2Deg(value), new AngleFormat());
				}
			}

			if (unitType.equals("scale")) {
				strval = String.format("%.4fppm", value);
			}

			if (unitType.equals("integer")) {
				strval = String.format("%.0f", value);
			}

			if (unitType.equals("real")) {
				strval = String.format("%.5f", value);
			}

			// Falls back to the raw double when the formatted text is null or empty, for example
			// for a string-typed parameter with no string value.
			if ((strval != null) && (strval.length() > 0)) {
				paramsString += strval;
			} else {
				paramsString += "" + value;
			}

			// A separator is added only when another row follows, and the same moveToNext call
			// advances the loop.
			if (cursor.moveToNext()) {
				paramsString += " , ";
			} else {
				break;
			}
		}

		paramsString += " )";

		return paramsString;
	}

	/**
	 * Get callback interface for reading Coordinate System from receiver
	 * 
	 * @return
	 */
	public ReadCoordinateSystemInfoListener getReadCoordinateSystemInfoListener() {
		return _readCSFromReceivderListener;
	}

	/**
	 * Get "Read from Receiver" CS.<br/>
	 * Means "Read from Receiver" can be read from Receiver.<br/>
	 * Root
	 * 
	 * @return CS
	 */
	public CS getReadFromReceiverCS() {
		CS item = new CS();
		item.csid = new CSGUID("CSP_FROM_RECEIVER");
		item.name = __("Read CS from Receiver");
		item.type = CSType.GRID;
		item.areaID = "ARE_WORLD";
		item.group = "GRP_WORLD";
		return item;
	}

	/**
	 * Get related system CS for CS
	 * 
	 * @param csguid
	 * @return
	 */
	public CSID getRelatedSystemCS(CSGUID csguid) {

		// An empty CSID is returned when the database cannot open or the system and zone are not
		// found.
		CSID res = new CSID();

		if (_db == null) {
			boolean opened = openDB();
			if (!opened) {
				return res;
			}
		}

		CSID csid = CSID.fromString(csguid.guid);

		Cursor cursor = _db.rawQuery("SELECT " + "CoordinateSystems.BaseSystemID, " + "CoordinateSystems.BaseSystemZN "
				+ "FROM CoordinateSystems " + "WHERE CoordinateSystems.CoordinateSystemID=? "
				+ "AND CoordinateSystems.CoordinateSystemZN = ?;", new String[] { String.valueOf(csid.csID), String.valueOf(csid.zoneId) });

		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			res.csID = cursor.getString(0);
			res.zoneId = cursor.getString(1);
		}

		return res;
	}

	/**
	 * Get name to related system for CS
	 * 
	 * @param csid
	 * @return
	 */
	public String getRelatedSystemName(CSGUID csid) {
		String name = "";
		if (_db == null) {
			boolean opened = openDB();
			if (!opened) {
				return name;
			}
		}

		// Only the base system's id is localized; its zone is not part of the name.
		CSID res = getRelatedSystemCS(csid);
		name = this.getLocalizedName(res.csID);

		return name;
	}

	/**
	 * Get root CS<br/>
	 * 
	 * @return
	 */
	public CS getRootCS() {

		// The empty guid is the marker enumerateCS checks to return the fixed top-level entries.
		CS cs = new CS();
		cs.csid = new CSGUID("");
		cs.name = __("All");
		cs.type = CSType.GROUP;
		cs.area = new CSGeographicArea();
		cs.areaID = "";
		cs.group = "";

		return cs;
	}

	/**
	 * Get transformations for JCS XML
	 * 
	 * @param xmlJCS
	 * @return
	 */
	public ArrayList getTransformationsFromJCSXML(String xmlJCS) {
		// Parsing is left to JCSParser, which returns the transformation names found in the XML.
		JCSParser parser = new JCSParser();
		return parser.parseTransfromationNames(xmlJCS);
	}

	public String getTransfromationJCSXML(CS cs, CSGUID geoid, double epoch) {

		String geoidStr = "";

		// A missing guid is assigned to cs in place, so the caller's object keeps it and later
		// calls reuse it.
		if (cs.guid == null) {
			cs.guid = UUID.randomUUID();
		}

		CSID zoneCSID = new CSID();
		// For a geoid, the vertical system of the geoid transformation is resolved. It becomes the
		// vertical part of the template or is passed to CSTransLib.
		if (geoid != null)
			zoneCSID = getVerticalSystemForGeoid(geoid);

		// The local entry uses an oblique stereographic projection centred on latitude0 and
		// longitude0 in radians, with scale 1 and the default ellipsoid values. A localization
		// with every parameter at 0 follows, and the combined text is then wrapped by
		// generateTransformationScript.
		if (cs.csid.equals(getLocalCS().csid)) {

			String projection = "";

			projection = CSTransformTemplate.ComposeObliqueStereographic(DEG2RAD.Deg2Rad(CSRepository.getLatitude0()),
					DEG2RAD.Deg2Rad(CSRepository.getLongitude0()), 1, 6.378137E06, 0.0033528106647474805, 0, true);

			String localization = CSTransformTemplate.ComposePlaneAndVerticalLocalization(0, 0, 0, 0, 0, 0, 0, 0, 0, true);

			geoidStr = projection + "\n" + localization;

		} else if (cs.csid.equals(getUserDefinedCS().csid)) {

			String projection = "";

			// Map projection
			projection = CSTransformTemplate.ComposeTransverseMercator(0, DEG2RAD.Deg2Rad(CSRepository.getLongitude0()), 0, 500000, 1, 6.378137E06,
					0.0033528106647474805, 0, true);

			String localization = CSTransformTemplate.ComposePlaneAndVerticalLocalization(0, 0, 0, 0, 0, 0, 0, 0, 0, true);

			geoidStr = projection + "\n" + localization;

		} else {
			// The database is closed before CSTransLib runs and is not reopened here. Later
			// lookups reopen it lazily.
			this.closeDB();

			if (_cstranslib == null) {
				_cstranslib = new CSTransLib();
			}

			CSID targetCSID = CSID.fromString(cs.csid.guid);

			// The epoch is set on CSTransFactory before createXML, so the generated XML uses it.
			CSTransFactory.SetTransformationEpoch(epoch);

			geoidStr = _cstranslib.createXML(targetCSID, zoneCSID, geoid, m_langid);

			// Clearing and dropping the library means each call uses a fresh instance.
			_cstranslib.clear();
			_cstranslib = null;

			// CSTransLib output without a CoordinateSystems element is wrapped. The XML
			// declaration up to "?>" is stripped, and then a Document header carrying the CS guid,
			// name and type is added, along with the matching footer. A null result is returned as
			// null.
			if ((geoidStr != null) && (geoidStr.indexOf("<CoordinateSystems>") == -1)) {
				// Wrap the transformation list into a JCS document

				int indexEnd = geoidStr.indexOf("?>");
				if (indexEnd != -1) {
					indexEnd += "?>".length();
					geoidStr = geoidStr.substring(indexEnd);
				}

				String headerXml = "<Document id=\"JCS\" version=\"1.1\">\r\n" + "\t<name>JMT</name>\r\n" + "\t<CoordinateSystems>\r\n"
						+ "\t\t<CoordSys guid=\"{" + cs.guid.toString() + "}" + "\">\r\n" + "\t\t\t<name>" + cs.name + "</name>\r\n" + "\t\t\t<type>"
						+ CS.typeToString(cs.type) + "</type>\r\n" + "\t\t\t<datum>\r\n";

				String footerXml = "\t\t\t</datum>\r\n" + "\t\t</CoordSys>\r\n" + "\t</CoordinateSystems>\r\n" + "</Document>\r\n";

				geoidStr = headerXml + geoidStr + footerXml;
			}

			// Database-backed systems return here and bypass generateTransformationScript.
			return geoidStr;
		}

		// Only the local and user-defined entries reach this line, with geoidStr holding the
		// template body that fills the %10 placeholder.
		return generateTransformationScript(cs, geoid, geoidStr, epoch);
	}

	/**
	 * Get "User Defined CS" CS.<br/>
	 * Means "User Defined CS" can be created from list.<br/>
	 * CS - Grid<br/>
	 * Root
	 * 
	 * @return CS
	 */
	public CS getUserDefinedCS() {
		CS item = new CS();
		item.csid = new CSGUID("CSP_USER");
		item.name = __("New User-Defined Grid");
		item.type = CSType.GRID;
		item.areaID = "ARE_WORLD";
		item.group = "GRP_WORLD";
		return item;
	}

	public CSID getVerticalSystemForGeoid(CSGUID geoid) {
		CSID csid = new CSID();

		boolean result = true;

		if (_db == null) {
			result = openDB();
		}

		if (!result) {
			return csid;
		}

		Cursor cursor = _db.rawQuery("SELECT " + "Transformations.TargetVerticalSystemID, Transformations.TargetVerticalSystemZN "
				+ "FROM Transformations " + "WHERE Transformations.TransformationID=?", new String[] { geoid.toString() });

		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {

			csid.csID = cursor.getString(0);
			// The zone is always set to empty; TargetVerticalSystemZN is not even selected. An
			// empty CSID is returned when no row matches.
			csid.zoneId = "";
		}

		return csid;
	}

	/**
	 * Get "World" CS.<br/>
	 * Means "World" can be created from list.<br/>
	 * Root
	 * 
	 * @return
	 */

	public CS getWorldCS() {
		CS world = new CS();
		// Fixed root entry whose group is itself.
		world.csid = new CSGUID("GRP_WORLD");
		world.name = __("World");
		world.type = CSType.GROUP;
		world.area = CSGeographicArea.WORLD();
		world.areaID = world.area.areaID;
		world.group = "GRP_WORLD";

		return world;
	}

	public boolean isPayableGeoid(String geoidFileName) {
		// Exact, case-sensitive match against _payableGeoids, so "tg03.bin" does not match.
		for (String geoidName : _payableGeoids) {
			if (geoidName.equals(geoidFileName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Open data base
	 * 
	 * @return
	 */
	public boolean openDB() {

		String path = "";

		// Returns false without touching _db when the file is missing. Callers invoke it only
		// while _db is null, so an existing handle is never replaced.
		File f = FileFunctions.getGeoDataDataBaseFile();
		if (f == null) {
			return false;
		}

		if (!f.exists()) {
			return false;
		}

		path = f.getAbsolutePath();

		try {
			// Opened read-only.
			_db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);

			if (_db == null) {
				return false;
			}
		} catch (SQLiteCantOpenDatabaseException e) {
			e.printStackTrace();
			_db = null;
			return false;
		} catch (RuntimeException e) {
			e.printStackTrace();
			_db = null;
			return false;
		}

		return true;
	}

	/**
	 * Remove Coordinate system
	 * 
	 * @param csName
	 */
	public boolean removeCSFile(String csName) {
		boolean res = false;
		File fav = FileFunctions.getCSFavoritesFolder();

		// The file is csName + ".jcs" in the favorites folder. The result is false when the file
		// is missing or the delete fails.
		File file = new File(fav, csName + ".jcs");
		if (file.exists()) {
			res = file.delete();
		}
		return res;
	}

	/**
	 * Save Coordinate system
	 * 
	 * @param csName
	 * @param strXML
	 * @return
	 */
	public boolean saveCSFile(String csName, String strXML) {
		boolean res = false;
		File fav = FileFunctions.getCSFavoritesFolder();

		File file = new File(fav, csName + ".jcs");
		// An existing file is deleted first, ignoring the delete result. The outcome comes from
		// saveTextFile alone.
		if (file.exists()) {
			file.delete();
		}
		res = TextFile.saveTextFile(file, strXML);
		return res;
	}

	public String selectTransformationInJCSXML(String xmlJCS, String transformation) {
		String xml = xmlJCS;

		// The name is escaped the way attribute text is stored, with & handled first so the
		// entities added afterwards are not escaped again.
		transformation = transformation.replace("&", "&amp;");
		transformation = transformation.replace("\"", "&quot;");
		transformation = transformation.replace("<", "&lt;");
		transformation = transformation.replace(">", "&gt;");

		String selectedFalse = "selected=\"false\"";
		String selectedTrue = "selected=\"true\"";
		// Every selected="true" is first turned into false. The first TRANSFORM whose NAME starts
		// with the given text is then chosen, which makes this a prefix match without a check for
		// the closing quote.
		String unselected = xmlJCS.replace(selectedTrue, selectedFalse);

		String trStr = "<TRANSFORM NAME=\"" + transformation;
		int indexS = unselected.indexOf(trStr);
		if (indexS != -1) {
			int index = unselected.indexOf("selected=", indexS);
			if (index != -1) {
				// Keeps text up to and including selected= (9 characters), skips 7 characters, the
				// quoted "false", and inserts "true". With no matching name, the original xmlJCS
				// is returned with its selection untouched.
				String str1 = unselected.substring(0, index + 9);
				String str2 = unselected.substring(index + 9 + 7);

				xml = str1 + "\"true\"" + str2;
			}
		}

		return xml;
	}

	public void setReadCoordinateSystemInfoListener(ReadCoordinateSystemInfoListener listener) {
		_readCSFromReceivderListener = listener;
	}

	public String transformationDatumStr(Datum datum, double A1, double F1, double A2, double F2) {

		/*
		 * forward = WGS84 to user system
		 */
		boolean forward = datum.direction == DatumDirection.WGS2USER;

		final String tab2 = "\t\t";

		String datumTransformationStr = "<MDL_POSITION_VECTOR_7_PARAM_TRANSFORMATION"
				+ " PAR_SEMI_MAJOR_AXIS_SOURCE=\"" + (forward ? A1 : A2)
				+ "\" PAR_SEMI_MAJOR_AXIS_TARGET=\"" + (forward ? A2 : A1)
				+ "\" PAR_FLATTENING_SOURCE=\"" + (forward ? F1 : F2)
				+ "\" PAR_FLATTENING_TARGET=\"" + (forward ? F2 : F1)
				+ "\" PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE_SOURCE=\"0\" PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE_TARGET=\"0\""
				+ " PAR_X_AXIS_TRANSLATION=\"" + datum.DX + "\" PAR_X_AXIS_ROTATION=\"" + datum.RX
				+ "\" PAR_Y_AXIS_TRANSLATION=\"" + datum.DY + "\" PAR_Y_AXIS_ROTATION=\"" + datum.RY
				+ "\" PAR_Z_AXIS_TRANSLATION=\"" + datum.DZ + "\" PAR_Z_AXIS_ROTATION=\"" + datum.RZ
				+ "\" PAR_SCALE_DIFFERENCE=\"" + datum.ScaleDifference + "\" forward=\"" + (forward ? "true" : "false") + "\"" + "/>\n";

		return tab2 + datumTransformationStr;
	}

	public String transformationProjectionStr(Projection proj, ArrayList<ProjectionParameter> projParams, ArrayList<String> projParameterValues, double A, double F) {

		String prjStr = "";

		// A null projection yields an empty string, so createJCSXML then writes no projection
		// element.
		if (proj != null) {
			prjStr = "\t\t<" + proj.prjid.toString() + " ";

			final ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();

			// Values pair with parameters by index, and a missing value becomes an empty string.
			for (int i = 0; i < projParams.size(); ++i) {

				ProjectionParameter pp = projParams.get(i);
				String val = "";
				if (i < projParameterValues.size()) {
					val = projParameterValues.get(i);
				}

				// Angle, latitude and longitude values are degree text. ConvertAndFormat parses
				// it, and the result is written in radians through Double.toString. Other types
				// pass through unchanged.
				if (pp.type.equals("angle")) {
					double rad = DEG2RAD.Deg2Rad(convertAndFormat.stringToAngle(val));
					val = "" + rad;
				}

				if (pp.type.equals("latitude")) {
					double rad = DEG2RAD.Deg2Rad(convertAndFormat.stringToLatitude(val));
					val = "" + rad;
				}

				if (pp.type.equals("longitude")) {
					double rad = DEG2RAD.Deg2Rad(convertAndFormat.stringToLongitude(val));
					val = "" + rad;
				}

				prjStr += pp.parameterid.toString() + "=\"" + val + "\" ";
			}

			// A, F and a zero prime meridian are appended here, which is why createJCSFromReceiver
			// removes those parameters from its list.
			prjStr += "\tPAR_SEMI_MAJOR_AXIS=" + "\"" + A + "\"" + " ";
			prjStr += "\tPAR_FLATTENING=" + "\"" + F + "\"" + " ";
			prjStr += "\tPAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE=" + "\"" + "0" + "\"" + " ";
			prjStr += "\tforward=\"true\"";
			prjStr += "/>\n";
		}

		return prjStr;
	}

}
