/*
 * Turns an XML coordinate-system description into a one-line text of the form "Earth Projection
 * <id>,<datum>,..." or "NonEarth". jcs2prj parses the XML string into a DOM, then parseDocument
 * walks every TRANSFORM element marked selected="true" and copies its datum-shift, ellipsoid and
 * projection attributes into the instance fields. While parsing, it resolves ellipsoid, datum and
 * projection ids through the inner db class, which reads the SQLite file prj.db3 in the app
 * folder. createString then formats those fields, so parseDocument must run before it on the same
 * instance.
 */
package com.eldenia.storage.exportreport;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.eldenia.cs.DEG2RAD;
import com.eldenia.utils.FileFunctions;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Jcs2Prj
{
	/**
	 * Selects which field layout createString writes. parseDocument assigns only some of these
	 * constants; the rest are reached only by setting _Projection directly.
	 */
	public enum EProjectId  { miLongLat, miCylindricalEqualArea
									, miLambertConformalConic
									, miEquidistantConic, miAlbersEqualAreaConic
									, miLambertConformalConicBelgium
									, miLambertAzimuthalEqualArea
									, miAzimuthalEquidistant, miAzimuthalEquidistantOblique
									, miLambertAzimuthalEqualAreaOblique
									, miDoubleStereographic, miObliqueStereographic
									, miTransverseMercator, miStereographic
									, miTransverseMercatorDenmarkS34J
									, miTransverseMercatorDenmarkS34S
									, miTransverseMercatorDenmarkS45B
									, miTransverseMercatorFinland
									, miMercator
									, miMillerCylindrical
									, miRobinson
									, miMollweide
									, miEckertIV, miEckertVI
									, miSinusoidal
									, miGall
									, miMercatorStdParallel} ;
	/**
	 * _RegionID starts at 10000, which createString treats as a custom datum, so an unmatched or
	 * missing datum produces the explicit-parameter form.
	 */
	public int _EllipsoidID = 0, _RegionID = 10000, _DatumID = 0 ;
	public EProjectId  _Projection = EProjectId.miLongLat ;
	/**
	 * Numeric id from the projections table; it stays 0 when no projection element is parsed or
	 * the lookup fails, and createString then returns "NonEarth".
	 */
	public int _ProjectionID = 0 ;
	public int _UnitID = 8 ;
	public double _Lat0 = 0, _Lon0 = 0, _StandardParallelOne = 0, _StandardParallelTwo = 0 ;
	public double _FalseEasting = 0,_FalseNorthing = 0 ;
	public double _Azimuth = 0 ;
	public double _ScaleFactor = 0 ;
	/**
	 * Shift and rotation values are filled only by a MDL_POSITION_VECTOR_7_PARAM_TRANSFORMATION
	 * element and are written out verbatim in the custom-datum branch of createString.
	 */
	public double _Range = 0,_shtX = 0, _shtY = 0, _shtZ = 0 ;
	public double _rotX = 0, _rotY = 0, _rotZ = 0, _scale = 0, _primeMeridian = 0 ;
	public double _SphA = 0, _SphF = 0 ;
	/**
	 * Created afresh by each parseDocument call and closed at its end, so it is not usable from
	 * createString.
	 */
	public db _db = null ;


	/**
	 * Static entry point chaining parse, field extraction and formatting on a new instance. Any
	 * exception from the XML parser or from a missing attribute is printed, and the input string
	 * is returned unchanged.
	 */
	public static String jcs2prj(String utf8Str)
	{
		try {

			Jcs2Prj jcs2prj = new Jcs2Prj();
			Document doc = jcs2prj.loadXMLFromString(utf8Str);
			jcs2prj.parseDocument(doc);
			String prjStr = jcs2prj.createString();
			return prjStr;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return utf8Str;
	}


	/**
	 * Builds the datum part first, then the projection-specific tail, choosing the number and
	 * order of values by _Projection. Each double is written with nine decimals, so 0.5 becomes
	 * "0.500000000".
	 */
	public String createString()
	{
		String StrCustomParam = "";
		// Example: a datum lookup that found no row leaves _RegionID at 0, so the string starts
		// with " 9999, " then the ellipsoid id and the seven shift, rotation and scale values. A
		// found id such as 31 gives just "31".
		if ((_RegionID <= 0) || (_RegionID >= 10000)) {
			// Custom datum: ellipsoid id followed by the seven transformation parameters
			StrCustomParam = String.format(" 9999, %d, %.9f, %.9f, %.9f, %.9f, %.9f, %.9f, %.9f, 0",
					_EllipsoidID, _shtX, _shtY, _shtZ, _rotX, _rotY, _rotZ, _scale
			);
		} else {
			// Concatenating the int onto the empty string yields its decimal text.
			StrCustomParam = StrCustomParam + _RegionID;
		}

		String JCSDesc="";
		// Example for miLongLat with _ProjectionID 1 and region 31: "1,31", later prefixed to
		// "Earth Projection 1,31".
		switch (_Projection)
		{
			case miLongLat:
				JCSDesc = String.format("%d,%s", _ProjectionID, StrCustomParam);
				break;
			case miCylindricalEqualArea:
				JCSDesc = String.format("%d,%s,%d,%.9f,%.9f", _ProjectionID, StrCustomParam, _UnitID, _Lat0, _StandardParallelOne);
				break;
			case miLambertConformalConic:
			case miEquidistantConic:
			case miAlbersEqualAreaConic:
			case miLambertConformalConicBelgium:
				JCSDesc = String.format("%d,%s,%d,%.9f,%.9f,%.9f,%.9f,%.9f,%.9f",
						_ProjectionID, StrCustomParam, _UnitID, _Lon0, _Lat0,
						_StandardParallelOne, _StandardParallelTwo, _FalseEasting, _FalseNorthing);
				break;
			case miLambertAzimuthalEqualArea:
			case miAzimuthalEquidistant:
			case miAzimuthalEquidistantOblique:
			case miLambertAzimuthalEqualAreaOblique:
				JCSDesc = String.format("%d,%s,%d,%.9f,%.9f,%.9f",
						_ProjectionID, StrCustomParam, _UnitID, _Lon0, _Lat0, _Range);
				break;
			case miDoubleStereographic:
			case miObliqueStereographic:
				JCSDesc = String.format("%d,%s,%d,%.9f,%.9f,%.9f,%.9f,%.9f",
						_ProjectionID, StrCustomParam, _UnitID, _Lon0, _Lat0,
						_ScaleFactor, _FalseEasting, _FalseNorthing);
				break;
			case miTransverseMercator:
			case miStereographic:
			case miTransverseMercatorDenmarkS34J:
			case miTransverseMercatorDenmarkS34S:
			case miTransverseMercatorDenmarkS45B:
			case miTransverseMercatorFinland:
			{
				JCSDesc = String.format("%d,%s,%d,%.9f,%.9f,%.9f,%.9f,%.9f", _ProjectionID, StrCustomParam, _UnitID, _Lon0, _Lat0, _ScaleFactor, _FalseEasting, _FalseNorthing);
				break;
			}
			case miMercator:
			case miMillerCylindrical:
			case miRobinson:
			case miMollweide:
			case miEckertIV:
			case miEckertVI:
			case miSinusoidal:
			case miGall:
			case miMercatorStdParallel:
			{
				// Only the latitude of origin is written for these projections; _Lon0, scale
				// factor and false offsets set by parseDocument are not included.
				JCSDesc = String.format("%d,%s,%d,%.9f", _ProjectionID, StrCustomParam, _UnitID, _Lat0);
				break;

			}
			default:
				break;
		}
		// The projection id decides the prefix regardless of which case ran, so a failed
		// projection lookup discards the formatted text.
		if(_ProjectionID > 0)
			JCSDesc = "Earth Projection " + JCSDesc ;
		else
			JCSDesc = "NonEarth";
		return JCSDesc;
	}

	/**
	 * Wraps the string in a reader so the standard DOM builder can parse it; malformed XML raises
	 * SAXException to the caller.
	 */
	public Document loadXMLFromString(String xml) throws IOException
			, ParserConfigurationException, SAXException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputSource is = new InputSource(new StringReader(xml));
		return builder.parse(is);
	}

	/**
	 * Opens the lookup database, then applies every selected TRANSFORM in document order. A later
	 * selected transform overwrites fields set by an earlier one. Any child element whose name
	 * matches none of the handled ones is ignored.
	 */
	public boolean parseDocument(Document doc)
	{
		_db = new db() ;

		// Collect all TRANSFORM elements
		NodeList transformList = doc.getElementsByTagName("TRANSFORM");
		for(int iy = 0 ; iy < transformList.getLength() ; iy++) {

			Element transform = (Element) transformList.item(iy) ;
			// A TRANSFORM lacking the attribute, or having any value other than the exact text
			// "true", is skipped.
			if(!transform.hasAttribute("selected"))
				continue ; //inactive transform
			if(!transform.getAttribute("selected").equals("true"))
					continue ;

			// Only direct children are examined; text and comment nodes between elements are
			// skipped by the ELEMENT_NODE test.
			NodeList allSubNodes = transform.getChildNodes();
			for (int ix = 0; ix < allSubNodes.getLength(); ix++)
			{
				Node subNode = allSubNodes.item(ix);
				if (subNode.getNodeType() == Node.ELEMENT_NODE) {

					String name = subNode.getNodeName();
					String value = subNode.getNodeValue(); //null

					if (name.equals("MDL_POSITION_VECTOR_7_PARAM_TRANSFORMATION")) {

						NamedNodeMap nodeMap = subNode.getAttributes() ;
						_shtX = (double) string2double(nodeMap.getNamedItem("PAR_X_AXIS_TRANSLATION").getNodeValue()) ;
						_shtY = (double) string2double(nodeMap.getNamedItem("PAR_Y_AXIS_TRANSLATION").getNodeValue()) ;
						_shtZ = (double) string2double(nodeMap.getNamedItem("PAR_Z_AXIS_TRANSLATION").getNodeValue()) ;
						// Rotation attributes go through Rad2Sec before storage, and these
						// converted values are what findDatumId compares with the datums table.
						_rotX = (double) DEG2RAD.Rad2Sec(string2double(nodeMap.getNamedItem("PAR_X_AXIS_ROTATION").getNodeValue())) ;
						_rotY = (double) DEG2RAD.Rad2Sec(string2double(nodeMap.getNamedItem("PAR_Y_AXIS_ROTATION").getNodeValue())) ;
						_rotZ = (double) DEG2RAD.Rad2Sec(string2double(nodeMap.getNamedItem("PAR_Z_AXIS_ROTATION").getNodeValue())) ;
						// The scale difference is multiplied by one million, so an attribute of
						// 0.0000025 is stored as 2.5.
						_scale = (double) string2double(nodeMap.getNamedItem("PAR_SCALE_DIFFERENCE").getNodeValue()) * Math.pow(10, 6) ;

						// Only the exact value "false" selects the TARGET ellipsoid attributes;
						// any other value reads the SOURCE ones.
						if(nodeMap.getNamedItem("forward").getNodeValue().equals("false")) {
							_SphA = (double) string2double(nodeMap.getNamedItem("PAR_SEMI_MAJOR_AXIS_TARGET").getNodeValue()) ;
							_SphF = (double) string2double(nodeMap.getNamedItem("PAR_FLATTENING_TARGET").getNodeValue()) ;
							_primeMeridian = (double) string2double(nodeMap.getNamedItem("PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE_TARGET").getNodeValue()) ;
						}
						else {
							_SphA = (double) string2double(nodeMap.getNamedItem("PAR_SEMI_MAJOR_AXIS_SOURCE").getNodeValue()) ;
							_SphF = (double) string2double(nodeMap.getNamedItem("PAR_FLATTENING_SOURCE").getNodeValue()) ;
							_primeMeridian = (double) string2double(nodeMap.getNamedItem("PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE_SOURCE").getNodeValue()) ;
						}

						// Both lookups run after all seven parameters and the ellipsoid are read.
						// Each returns 0 when no row matches or the database is not open.
						_EllipsoidID = _db.findEllipsoidId(_SphA, _SphF) ;
						_RegionID = _db.findDatumId(_shtX, _shtY, _shtZ, _rotX, _rotY, _rotZ, _scale) ;
					}
					else //MODEL
					{
						// Each projection branch converts angular attributes with Rad2Deg and
						// copies scale factor and false offsets as read. It also sets the enum
						// that createString uses to pick the output layout.
						if(subNode.getNodeName().equals("MPR_TRANSVERSE_MERCATOR")) {
							NamedNodeMap nodeMap = subNode.getAttributes() ;

							_Projection = EProjectId.miTransverseMercator ;
							// The table key is the element name itself, so renaming an element
							// here requires a matching TransLib row.
							_ProjectionID = _db.findProjectionId("MPR_TRANSVERSE_MERCATOR") ;

							_Lat0 = (double) DEG2RAD.Rad2Deg(string2double(nodeMap.getNamedItem("PAR_LATITUDE_OF_NATURAL_ORIGIN").getNodeValue())) ;
							_Lon0 = (double) DEG2RAD.Rad2Deg(string2double(nodeMap.getNamedItem("PAR_LONGITUDE_OF_NATURAL_ORIGIN").getNodeValue())) ;
							_ScaleFactor = (double) string2double(nodeMap.getNamedItem("PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN").getNodeValue()) ;
							_FalseEasting = (double) string2double(nodeMap.getNamedItem("PAR_FALSE_EASTING").getNodeValue()) ;
							_FalseNorthing = (double) string2double(nodeMap.getNamedItem("PAR_FALSE_NORTHING").getNodeValue()) ;
						}
						else if(subNode.getNodeName().equals("MPR_OBLIQUE_MERCATOR")) {
							NamedNodeMap nodeMap = subNode.getAttributes() ;

							_Projection = EProjectId.miMercator ;
							_ProjectionID = _db.findProjectionId("MPR_OBLIQUE_MERCATOR") ;

							_Lat0 = (double) DEG2RAD.Rad2Deg(string2double(nodeMap.getNamedItem("PAR_LATITUDE_OF_PROJECTION_CENTRE").getNodeValue())) ;
							_Lon0 = (double) DEG2RAD.Rad2Deg(string2double(nodeMap.getNamedItem("PAR_LONGITUDE_OF_PROJECTION_CENTRE").getNodeValue())) ;
							_Azimuth = (double) DEG2RAD.Rad2Deg(string2double(nodeMap.getNamedItem("PAR_AZIMUTH_OF_INITIAL_LINE").getNodeValue())) ;
							_ScaleFactor = (double) string2double(nodeMap.getNamedItem("PAR_SCALE_FACTOR_ON_INITIAL_LINE").getNodeValue()) ;
							_FalseEasting = (double) string2double(nodeMap.getNamedItem("PAR_EASTING_AT_PROJECTION_CENTRE").getNodeValue()) ;
							_FalseNorthing = (double) string2double(nodeMap.getNamedItem("PAR_NORTHING_AT_PROJECTION_CENTRE").getNodeValue()) ;
						}
						else if(subNode.getNodeName().equals("MPR_MERCATOR_1SP")) {
							NamedNodeMap nodeMap = subNode.getAttributes() ;

							_Projection = EProjectId.miMercatorStdParallel ;
							_ProjectionID = _db.findProjectionId("MPR_MERCATOR_1SP") ;

							_Lat0 = (double) DEG2RAD.Rad2Deg(string2double(nodeMap.getNamedItem("PAR_LATITUDE_OF_NATURAL_ORIGIN").getNodeValue())) ;
							_Lon0 = (double) DEG2RAD.Rad2Deg(string2double(nodeMap.getNamedItem("PAR_LONGITUDE_OF_NATURAL_ORIGIN").getNodeValue())) ;
							_ScaleFactor = (double) string2double(nodeMap.getNamedItem("PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN").getNodeValue()) ;
							_FalseEasting = (double) string2double(nodeMap.getNamedItem("PAR_FALSE_EASTING").getNodeValue()) ;
							_FalseNorthing = (double) string2double(nodeMap.getNamedItem("PAR_FALSE_NORTHING").getNodeValue()) ;
						}
						else if(subNode.getNodeName().equals("MPR_LAMBERT_CONIC_CONFORMAL_2SP_BELGIUM")) {
							NamedNodeMap nodeMap = subNode.getAttributes() ;

							_Projection = EProjectId.miLambertConformalConicBelgium ;
							_ProjectionID = _db.findProjectionId("MPR_LAMBERT_CONIC_CONFORMAL_2SP_BELGIUM") ;

							_Lat0 = (double) DEG2RAD.Rad2Deg(string2double(nodeMap.getNamedItem("PAR_LATITUDE_OF_FALSE_ORIGIN").getNodeValue())) ;
							_Lon0 = (double) DEG2RAD.Rad2Deg(string2double(nodeMap.getNamedItem("PAR_LONGITUDE_OF_FALSE_ORIGIN").getNodeValue())) ;

							_StandardParallelOne = (double) DEG2RAD.Rad2Deg(string2double(nodeMap.getNamedItem("PAR_LATITUDE_OF_1ST_STANDARD_PARALLEL").getNodeValue())) ;
							_StandardParallelTwo = (double) DEG2RAD.Rad2Deg(string2double(nodeMap.getNamedItem("PAR_LATITUDE_OF_2ND_STANDARD_PARALLEL").getNodeValue())) ;
							_ScaleFactor = (double) string2double(nodeMap.getNamedItem("PAR_SCALE_FACTOR_ON_INITIAL_LINE").getNodeValue()) ;
							_FalseEasting = (double) string2double(nodeMap.getNamedItem("PAR_EASTING_AT_FALSE_ORIGIN").getNodeValue()) ;
							_FalseNorthing = (double) string2double(nodeMap.getNamedItem("PAR_NORTHING_AT_FALSE_ORIGIN").getNodeValue()) ;
						}
						else if(subNode.getNodeName().equals("MPR_OBLIQUE_STEREOGRAPHIC")) {
							NamedNodeMap nodeMap = subNode.getAttributes() ;

							_Projection = EProjectId.miObliqueStereographic ;
							_ProjectionID = _db.findProjectionId("MPR_OBLIQUE_STEREOGRAPHIC") ;

							_Lat0 = (double) DEG2RAD.Rad2Deg(string2double(nodeMap.getNamedItem("PAR_LATITUDE_OF_NATURAL_ORIGIN").getNodeValue())) ;
							_Lon0 = (double) DEG2RAD.Rad2Deg(string2double(nodeMap.getNamedItem("PAR_LONGITUDE_OF_NATURAL_ORIGIN").getNodeValue())) ;
							_ScaleFactor = (double) string2double(nodeMap.getNamedItem("PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN").getNodeValue()) ;
							_FalseEasting = (double) string2double(nodeMap.getNamedItem("PAR_FALSE_EASTING").getNodeValue()) ;
							_FalseNorthing = (double) string2double(nodeMap.getNamedItem("PAR_FALSE_NORTHING").getNodeValue()) ;
						}
						else if(subNode.getNodeName().equals("MPR_LAMBERT_AZIMUTHAL_EQUAL_AREA")) {
							NamedNodeMap nodeMap = subNode.getAttributes() ;

							_Projection = EProjectId.miLambertAzimuthalEqualArea ;
							_ProjectionID = _db.findProjectionId("MPR_LAMBERT_AZIMUTHAL_EQUAL_AREA") ;

							_Lat0 = (double) DEG2RAD.Rad2Deg(string2double(nodeMap.getNamedItem("PAR_LATITUDE_OF_NATURAL_ORIGIN").getNodeValue())) ;
							_Lon0 = (double) DEG2RAD.Rad2Deg(string2double(nodeMap.getNamedItem("PAR_LONGITUDE_OF_NATURAL_ORIGIN").getNodeValue())) ;
							_ScaleFactor = (double) string2double(nodeMap.getNamedItem("PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN").getNodeValue()) ;
							_FalseEasting = (double) string2double(nodeMap.getNamedItem("PAR_FALSE_EASTING").getNodeValue()) ;
							_FalseNorthing = (double) string2double(nodeMap.getNamedItem("PAR_FALSE_NORTHING").getNodeValue()) ;
						}
						else if(subNode.getNodeName().equals("MPR_CASSINI_SOLDNER")) {
							NamedNodeMap nodeMap = subNode.getAttributes() ;

							_Projection = EProjectId.miMercatorStdParallel ;
							_ProjectionID = _db.findProjectionId("MPR_CASSINI_SOLDNER") ;

							_Lat0 = (double) DEG2RAD.Rad2Deg(string2double(nodeMap.getNamedItem("PAR_LATITUDE_OF_NATURAL_ORIGIN").getNodeValue())) ;
							_Lon0 = (double) DEG2RAD.Rad2Deg(string2double(nodeMap.getNamedItem("PAR_LONGITUDE_OF_NATURAL_ORIGIN").getNodeValue())) ;
							_ScaleFactor = (double) string2double(nodeMap.getNamedItem("PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN").getNodeValue()) ;
							_FalseEasting = (double) string2double(nodeMap.getNamedItem("PAR_FALSE_EASTING").getNodeValue()) ;
							_FalseNorthing = (double) string2double(nodeMap.getNamedItem("PAR_FALSE_NORTHING").getNodeValue()) ;
						}
					}

				}
			}
		}

		// Closing here means the db instance cannot serve later lookups; a new parseDocument call
		// opens a fresh one.
		_db.closeDB() ;
		return true ;
	}

	/**
	 * Text that does not parse as a number yields 0 rather than an error, so a malformed attribute
	 * silently becomes zero.
	 */
	public double string2double(String str)
	{
		double num = 0 ;
		try {
			num = Double.parseDouble(str);
			return num ;
		} catch (NumberFormatException e) {
			return num ;
		}
	}


	/**
	 * Thin read helper over the SQLite file; each finder returns the first matching id or 0 when
	 * the database is closed or no row matches.
	 */
	public class db
	{
		public SQLiteDatabase _jobdb = null ;

		public db()
		{
			// If the file does not exist, openDB leaves _jobdb null and every finder returns 0.
			File jobfile = new File(FileFunctions.getAppFolder(), "prj.db3") ;
			openDB(jobfile) ;
		}

		public boolean closeDB()
		{
			if(_jobdb == null)
				return true ;
			_jobdb.close();
			_jobdb = null ;
			return true ;
		}

		/**
		 * Matches a datum row whose shifts, rotations and scale each lie inside an open interval
		 * around the given value. The interval bounds are concatenated into the SQL text as Java
		 * double strings.
		 */
		public int findDatumId(double _shtX, double _shtY, double _shtZ, double _rotX, double _rotY, double _rotZ, double _scale)
		{
			if(!isDBOpen())
				return 0 ;

			String query = "SELECT DatumId FROM datums WHERE ShiftX>" + (_shtX - 0.000001) + " AND ShiftX<" + (_shtX + 0.00001) + " AND ShiftY>"
				+ (_shtY - 0.000001) + " AND ShiftY<" + (_shtY + 0.00001) + " AND ShiftZ>" + (_shtZ - 0.000001) + " AND ShiftZ<" + (_shtZ + 0.00001)
				+ " AND RotateX>" + (_rotX - 0.000001) + " AND RotateX<" + (_rotX + 0.000001) + " AND RotateY>" + (_rotY - 0.000001)
				+ " AND RotateY<" + (_rotY + 0.000001) + " AND RotateZ>" + (_rotZ - 0.000001) + " AND RotateZ<" + (_rotZ + 0.000001)
				+ " AND ScaleAdjust>" + (_scale - 0.0000001) + " AND ScaleAdjust<" + (_scale + 0.0000001) + " ;" ;

			// Create a Cursor containing the results of the query
			Cursor c = _jobdb.rawQuery(query, null);
			// The loop body returns on its first pass, so at most the first row is read; an empty
			// result skips it and returns 0. The cursor is closed on both paths.
			c.moveToFirst() ;
			while(!c.isAfterLast()) {

				int id = c.getInt(0) ;
				c.close();
				return id ;
			}

			c.close();
			return 0 ;
		}

		public int findEllipsoidId(double _SphA, double _SphF)
		{
			if(!isDBOpen())
				return 0 ;
			// The query compares against the inverse of the flattening; for example a flattening
			// of 0.0033528107 becomes about 298.2572, and that value must lie within 0.0000001 of
			// SphF.
			double flat = 1.0/_SphF ;

			String query = "SELECT EllipsoidId FROM ellipsoids WHERE SphA>" + (_SphA - 0.00001) + " AND SphA<" + (_SphA + 0.00001) + " AND SphF>"
					+ (flat - 0.0000001) + " AND SphF<" + (flat + 0.0000001) + ";" ;

			// Create a Cursor containing the results of the query
			Cursor c = _jobdb.rawQuery(query, null);
			c.moveToFirst() ;
			while(!c.isAfterLast()) {

				int id = c.getInt(0) ;
				c.close();
				return id ;
			}

			c.close();
			return 0 ;
		}

		public int findProjectionId(String transSubLib)
		{
			if(!isDBOpen())
				return 0 ;

			// The projection key is passed as a bound argument rather than concatenated into the
			// SQL.
			String query = "SELECT ProjTypeId FROM projections WHERE TransLib=?;" ;

			// Create a Cursor containing the results of the query
			Cursor c = _jobdb.rawQuery(query, new String[] { transSubLib });
			c.moveToFirst() ;
			while(!c.isAfterLast()) {

				int id = c.getInt(0) ;
				c.close();
				return id ;
			}

			c.close();
			return 0 ;
		}

		/**
		 * False both before a successful open and after closeDB sets the handle to null.
		 */
		public boolean isDBOpen()
		{
			if(_jobdb == null)
				return false ;
			return _jobdb.isOpen() ;
		}

		/**
		 * Opens read-write only if the file exists. A SQLiteException is printed and reported as
		 * false, leaving the finders returning 0.
		 */
		public boolean openDB(File jobfile)
		{
			if (!jobfile.exists())
				return false ;

			try {
				_jobdb = SQLiteDatabase.openDatabase(jobfile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
				if(_jobdb == null)
					return false ;
				_jobdb.rawQuery("PRAGMA journal_mode=DELETE", null);
			} catch(SQLiteException e) {
				e.printStackTrace() ;
				return false ;
			}

			return (_jobdb != null) ;
		}
	}
}
