/*
 * Turns the contents of a survey job into comma-separated text records and reads some of them
 * back. The data covers GNSS survey points, total-station points and stations, design points, RTK
 * bases, polyline-style complex objects, feature codes, stakeout pairs, trajectories, receivers
 * and settings, each in its own file inside the current job folder. Most single-record writes
 * append one line through storeStringToFile. Bulk saves move the current file to a backup and
 * rewrite it. Deleting a survey point or trajectory overwrites the first byte of its line with
 * '*', using the byte offset recorded at load time, and the parsers skip such lines. Coordinates
 * pass through the ConvertAndFormat singleton, either into its current working system (CWS) or
 * WGS84, and loaders resolve cross-references through the JobDB held in _job.
 */
package com.eldenia.storage;

import android.util.Log;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.fortmats.CoordinateFormat;
import com.eldenia.utils.fortmats.LatLonFormat;
import com.eldenia.utils.map.Boundary;
import com.eldenia.utils.map.BoundaryFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class JobDBTextFile {

	public boolean _storeGNSSAccuracy = true;
	public boolean _storeGNSSVectors = true;

	/**
	 * Owning job, used by the loaders and parsers to find the current layer, selected points and
	 * RTK bases that text records refer to by name, id or GUID.
	 */
	public JobDB _job;

	public JobDBTextFile(JobDB job) {
		_job = job;
	}

	/**
	 * This method gets the job directory and returns
	 * the name of the measure units stored in the job info file
	 * @param jobfolder {@link File}
	 * @return {@link String} - name of the measure units
	 */
	public static String findMeasureUnits(File jobfolder) {

		// Older job folders hold the settings as info.txt. They are renamed to jobinfo.txt only
		// when jobinfo.txt does not exist yet, so an existing jobinfo.txt is never replaced.
		File fold = new File(jobfolder, "info.txt");
		File finfo = new File(jobfolder, "jobinfo.txt");
		if(!finfo.exists() && fold.exists())
			FileFunctions.renameFileTo(fold, finfo);

		IniFile ini = new IniFile();
		ini.readIniFile(finfo);
		// Falls back to the meters unit name when the file, the Jobs section or the MeasureUnits
		// key is missing.
		String measureunits = ini.extractIniValue("Jobs", "MeasureUnits", MeasureUnit.METERS().name);
		return measureunits;
	}

	/**
	 * Builds the line name,x,y,z,description,code,mark,markHeight,instrumentHeight,startTime
	 * followed by a trailing comma and newline. The coordinates are in the current working system,
	 * and loadTSPointsFromTextFile reads fields back in this order. Returns an empty string, which
	 * appends nothing, when the point or its coordinate is null.
	 */
	public String TSPointToString(TSPoint pt) {
		if(pt == null || pt.getCoordinate() == null)
			return "";

		TSMeasurement meas = pt.measurement;

		ConvertAndFormat conv = ConvertAndFormat.getInstance();
		String mh = "";
		if(meas != null) {
			mh = conv.heightToStringWithUnits(meas.mark_height);
		}
		String ih = "";
		if(meas != null) {
			ih = conv.heightToStringWithUnits(meas.instrument_height);
		}

		// The CWS conversion runs on a clone rather than on the point's own coordinate object.
		Coordinate coord = pt.getCoordinate().clone();
		conv.toCWS(coord);
		// When fewer than three strings come back, all three coordinate fields are left empty, so
		// the later columns keep their positions.
		String[] csc = conv.coordinateToStrings(coord);
		String str_x = "";
		if(csc != null && csc.length > 2)
			str_x = csc[0];
		String str_y = "";
		if(csc != null && csc.length > 2)
			str_y = csc[1];
		String str_z = "";
		if(csc != null && csc.length > 2)
			str_z = csc[2];

		// Only the start time is written; the loader copies this single field into both start and
		// end time.
		String time = "";
		if(meas != null)
			time = notNullString(meas.starttime);

		String mtype = "";
		if(meas != null)
			mtype = notNullString(meas.mark); 
		
		String str = notNullString(pt.name) + "," +
			str_x + "," + str_y + "," + str_z + "," +
			notNullString(pt.description) + "," +
			notNullString(pt.code) + "," +
			mtype + "," +
			notNullString(mh) + "," +
			notNullString(ih) + "," +
			time + ",\n";

		return str;
	}

	/**
	 * Same column layout as TSPointToString. Here a missing measurement gives heights formatted
	 * from 0 rather than empty fields, and the coordinate is not null-checked:
	 * storeTSStationToTextFile returns before calling this when the coordinate is null.
	 */
	public String TSStationToString(TSStation station) {
		if(station == null)
			return "";

		ConvertAndFormat conv = ConvertAndFormat.getInstance();
		double d = 0;
		if(station.measurement != null)
			d = station.measurement.mark_height;
		String mh = conv.heightToStringWithUnits(d);

		d = 0;
		if(station.measurement != null)
			d = station.measurement.instrument_height;
		String ih = conv.heightToStringWithUnits(d);

		Coordinate coord = station.getCoordinate().clone();
		conv.toCWS(coord);
		String[] csc = conv.coordinateToStrings(coord);
		String str_x = "";
		if(csc != null && csc.length > 2)
			str_x = csc[0];
		String str_y = "";
		if(csc != null && csc.length > 2)
			str_y = csc[1];
		String str_z = "";
		if(csc != null && csc.length > 2)
			str_z = csc[2];

		String time = "";
		if(station.measurement != null)
			time = station.measurement.starttime;
		time = notNullString(time);
		String str = notNullString(station.name) + "," +
			str_x + "," + str_y + "," + str_z + "," +
			notNullString(station.description) + "," +
			notNullString(station.code) + "," +
			(station.measurement != null ? notNullString(station.measurement.mark) : "") + "," +
			notNullString(mh) + "," +
			notNullString(ih) + "," +
			time + ",\n";

		return str;
	}

	public void closeJobInTextFile() {
	}


	/**
	 * The number and the field string share one quoted column. Example: dbid 3, name Tree, null
	 * comment, number 7, field string abc gives 3,'Tree','','7, abc' and a newline.
	 */
	public String codeToString(FeatureCode f) {

		if(f == null || f.name == null)
			return "";

		String bitsstr = f.getFieldString();
		String str = String.format("%d,'%s','%s','%d, %s'\n", f.dbid,
			notNullString(f.name), notNullString(f.comment),
			f.number, bitsstr);
		return str;
	}

	/**
	 * Produces 'task',pointType,pointDbid,'pointName','params'. Example: task Inverse, type 1,
	 * dbid 42, name P1, params a=b gives 'Inverse',1,42,'P1','a=b'. Returns an empty string when
	 * there is no design point.
	 */
	public String cogoToString(CoGoData cogo) {
		if(cogo == null || cogo.design_point == null)
			return "";
		
		String str = String.format("'%1$s',%2$d,%3$d,'%4$s','%5$s'\n", notNullString(cogo.task),
			cogo.getPointType(), cogo.getPointDbid(),
			notNullString(cogo.getPointName()),
			notNullString(cogo.cogoParamStr));
		return str;
	}

	/**
	 * Use this method to copy job CSXML into common coordinate system favorites folder.
	 */
	public CSGUID copyJobJCSXMLToFavorites(String filename) {
		File jobfolder = FileFunctions.getJobFolder();
		File favfolder = FileFunctions.getCSFavoritesFolder();
		// The job's coordinate system file is named from the CSGUID text plus .jcs. Nothing
		// happens unless a GUID is found and that file exists in the job folder.
		CSGUID csid = JobDB.findCS(jobfolder);
		if(csid != null && csid.guid.length() > 0) {

			String fn = csid.toString() + ".jcs";
			File srcfile = new File(jobfolder, fn);
			File destfile = new File(favfolder, fn);
			if(srcfile.exists()) {
				TextFile f = new TextFile();
				f.readTextFile(srcfile);
				// check if the cs is absolutely the same as the stored favorite
				String xml = f.getString();
				CSFavorites favs = CSFavorites.getInstance();
				CSFavorite ff = null;
				if(favs != null)
					ff = favs.findCSFavorite(csid);

				// Copies only when the job XML is non-empty and either no favorite exists for this
				// GUID or its stored XML differs, so an identical favorite is left untouched. The
				// favorite's XML and transformation are then refreshed from the job copy.
				if(xml != null && xml.length() > 0 && (ff == null || !ff.xml.equals(xml))) {
					 FileFunctions.copyFile(srcfile, destfile);
					 ff = favs.findOrAddCSFavorite(csid);
					 if(ff != null) {
						 ff.xml = xml;
						 ff.transformation = favs.createTransBase(xml);
					 }
				}
			}
		}
		return csid;
	}

	/**
	 * Writes dbid,str on one line. The str part is written as is, so any commas inside it become
	 * extra columns.
	 */
	public String correctionSourceToString(CorrectionSourceDB cs) {
		if(cs == null || cs.str == null)
			return "";

		String str = String.format("%d,%s\n", cs.dbid, cs.str);

		return str; 
	}

	/**
	 * A codes file that is already absent counts as success.
	 */
	public boolean deleteAllCodesInTextFile() {
		File filename = getJobCodeFileName();
		if(filename.exists()) {
			return FileFunctions.deleteFile(filename);
		}
		return true;
	}

	/**
	 * Moves the current design points file into the deleted-job folder, first removing any
	 * design_points.txt left there earlier, and then writes an empty file in its place. The
	 * non-short-circuit & runs both steps and reports success only if the rename and the save both
	 * succeed.
	 */
	public boolean deleteAllDesignPointsInTextFile() {
		File filepointstxt = getJobDesignPointsFileName();
		File deletedfolder = FileFunctions.getDeletedJobFolder();
		File deletedpoints = new File(deletedfolder, "design_points.txt");
		if(deletedpoints.exists()) {
			FileFunctions.deleteFile(deletedpoints);
		} 
		boolean renamed = FileFunctions.renameFileTo(filepointstxt, deletedpoints);

		ArrayList<DesignPoint> points = new ArrayList<DesignPoint>();
		boolean ok = saveDesignPointsToTextFile(points);
		return renamed & ok;
	}

	public boolean deleteCodeInTextFile(String code) {
		return true;
	}

	public boolean deleteComplexObjectInTextFile(VSComplexObject complex) {
		return true;
	}

	/**
	 * Removes the job-folder copy named from the GUID plus .jcs; a missing file counts as success.
	 */
	public boolean deleteCoordinateSystemFavorite(CSGUID csid) {
		File jobfolder = FileFunctions.getJobFolder();
		File favfile = new File(jobfolder, csid.guid + ".jcs");
		if(favfile.exists()) {
			return FileFunctions.deleteFile(favfile);
		}

		return true;

	}

	public boolean deleteRTKBaseInTextFile(RTKBase base) {
		return true;
	}


	/**
	 * Soft delete: filePosition is the byte offset of the point's line, captured by
	 * loadSurveyPointsFromTextFile. The line is marked only if that offset is still a line start,
	 * meaning offset 0 or the byte before it is a newline. Otherwise nothing is written and false
	 * is returned. Example: offset 120 with a newline at byte 119 turns byte 120 into '*'. Line
	 * lengths never change, so other recorded offsets stay valid.
	 */
	public boolean deleteSurveyPointInTextFile(SurveyObject obj) {
		if(obj == null || obj.filePosition < 0)
			return false;

		File filename = getJobSurveyPointsFileName();

		if(!filename.exists())
			return false;

		try {
			boolean prevnewline = true;
			RandomAccessFile rw = new RandomAccessFile(filename, "rw");
			if(obj.filePosition > 0) {
				// Steps back one byte and reads it to check that the recorded offset still begins
				// a line.
				rw.seek(obj.filePosition - 1);
				if(rw.read() != '\n')
					prevnewline = false;
			} else {
				// obj.filePosition == 0
				prevnewline = true;
			}

			if(prevnewline) {
				rw.seek(obj.filePosition);
				// The '*' replaces the first character of the name field, and
				// parseSurveyPointFromString then skips the whole line.
				rw.writeByte('*');
			}

			rw.close();
			return prevnewline;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Same line-start check and '*' marking as deleteSurveyPointInTextFile, applied to the
	 * trajectories file with the trajectory's recorded byte offset.
	 */
	public boolean deleteSurveyTrajectoryInTextFile(SurveyTrajectory traject) {
		if(traject == null || traject.filePosition < 0)
			return false;

		File filename = getJobTrajectoryFileName();

		if(!filename.exists())
			return false;

		try {
			boolean prevnewline = true;
			RandomAccessFile rw = new RandomAccessFile(filename, "rw");
			if(traject.filePosition > 0) {
				rw.seek(traject.filePosition - 1);
				if(rw.read() != '\n')
					prevnewline = false;
			} else {
				// traject.filePosition == 0
				prevnewline = true;
			}

			if(prevnewline) {
				rw.seek(traject.filePosition);
				rw.writeByte('*');
			}

			rw.close();
			return prevnewline;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Writes name, CWS x,y,z, WGS84 lat,lon,alt, description and code: nine columns ending in a
	 * newline. parseDesignPointFromString reads the name, columns 1 to 3 as CWS coordinates, and
	 * description and code from columns 7 and 8; the WGS84 columns are not read back.
	 */
	public String designPointToString(DesignPoint pt) {
		Coordinate coord = pt.getCoordinateClone();
		// One copy is converted to the working system and the other to WGS84, so both can be
		// written from the same source coordinate.
		Coordinate wgs84 = coord.clone();
		ConvertAndFormat conv = ConvertAndFormat.getInstance();
		conv.toCWS(coord);
		conv.toWGS84(wgs84);
		String[] csc = conv.coordinateToStrings(coord);
		String[] wc = conv.coordinateToStrings(wgs84);
		String str_x = "";
		if(csc != null && csc.length > 2)
			str_x = csc[0];
		String str_y = "";
		if(csc != null && csc.length > 2)
			str_y = csc[1];
		String str_z = "";
		if(csc != null && csc.length > 2)
			str_z = csc[2];

		String lat = "";
		if(wc != null && wc.length > 2)
			lat = wc[0];
		String lon = "";
		if(wc != null && wc.length > 2)
			lon = wc[1];
		String alt = "";
		if(wc != null && wc.length > 2)
			alt = wc[2];

		String str = notNullString(pt.name) + "," +
			str_x + "," + str_y + "," + str_z + "," +
			lat + "," + lon + "," + alt +	"," +
			notNullString(pt.description) + "," +
			notNullString(pt.code) + "\n";
		return str;
	}

	/**
	 * The layout differs from designPointToString: there are no WGS84 fields and no line end, and
	 * code and description are at fields 4 and 5, as addDesignPointFromString2 reads them.
	 */
	public String designPointToString2(DesignPoint pt) {
		Coordinate coord = pt.getCoordinateClone();

		ConvertAndFormat conv = ConvertAndFormat.getInstance();
		conv.toCWS(coord);
		String[] csc = conv.coordinateToStrings(coord);
		String str_x = "";
		if(csc != null && csc.length > 2)
			str_x = csc[0];
		String str_y = "";
		if(csc != null && csc.length > 2)
			str_y = csc[1];
		String str_z = "";
		if(csc != null && csc.length > 2)
			str_z = csc[2];

		String str = notNullString(pt.name) + "," +
			str_x + "," + str_y + "," + str_z + "," +
			notNullString(pt.code) + "," +
			notNullString(pt.description);
		return str;
	}

	/**
	 * Each getJob...FileName method returns a fixed file name inside the current job folder, or
	 * null when there is no job folder; none of them creates the file. points.backup.txt is the
	 * backup for both saveSurveyPointsToTextFile and saveTSPointsToTextFile, so each save replaces
	 * the backup the other left.
	 */
	public File getJobBackupFileName() {
		File folder = FileFunctions.getJobFolder(); 
		if(folder == null)
			return null;

		final String filename = "points.backup.txt";
		File file = new File(folder, filename);
		return file;
	}

	public File getJobBoundaryFileName() {
		File folder = FileFunctions.getJobFolder(); 
		if(folder == null)
			return null;

		final String filename = "boundary.txt";
		File file = new File(folder, filename);
		return file;
	}

	public File getJobCoGoFileName() {
		File folder = FileFunctions.getJobFolder(); 
		if(folder == null)
			return null;

		final String filename = "cogo.txt";
		File file = new File(folder, filename);
		return file;
	}

	public File getJobCodeFileName() {
		File folder = FileFunctions.getJobFolder(); 
		if(folder == null)
			return null;

		final String filename = "codes.txt";
		File file = new File(folder, filename);
		return file;
	}

	public File getJobComplexObjectFileName() {
		File folder = FileFunctions.getJobFolder(); 
		if(folder == null)
			return null;

		// Complex objects are kept in polylines.txt, one blank-line-terminated record per object.
		final String filename = "polylines.txt";
		File file = new File(folder, filename);
		return file;
	}

	public File getJobCorrectionSourceFileName() {
		File folder = FileFunctions.getJobFolder(); 
		if(folder == null)
			return null;

		final String filename = "correctionsources.txt";
		File file = new File(folder, filename);
		return file;
	}

	public File getJobDesignPointsFileName() {
		File folder = FileFunctions.getJobFolder(); 
		if(folder == null)
			return null;

		final String filename = "design_points.txt";
		File file = new File(folder, filename);
		return file;
	}

	public File getJobGnssReceiverFileName() {
		File folder = FileFunctions.getJobFolder(); 
		if(folder == null)
			return null;

		final String filename = "gnssreceivers.txt";
		File file = new File(folder, filename);
		return file;
	}

	public File getJobIntermediatePointsFileName() {
		File folder = FileFunctions.getJobFolder(); 
		if(folder == null)
			return null;

		final String filename = "intermediate_points.txt";
		File file = new File(folder, filename);
		return file;
	}

	public File getJobRTKBaseFileName() {
		File folder = FileFunctions.getJobFolder(); 
		if(folder == null)
			return null;

		final String filename = "rtkbases.txt";
		File file = new File(folder, filename);
		return file;
	}

	public File getJobStakeoutFileName() {
		File folder = FileFunctions.getJobFolder(); 
		if(folder == null)
			return null;

		final String filename = "stakeout.txt";
		File file = new File(folder, filename);
		return file;
	}

	public File getJobSurveyPointsFileName() {
		File folder = FileFunctions.getJobFolder(); 
		if(folder == null)
			return null;

		final String filename = "points.txt";
		File file = new File(folder, filename);
		return file;
	}

	public File getJobSurveySettingFileName() {
		File folder = FileFunctions.getJobFolder(); 
		if(folder == null)
			return null;
		
		final String filename = "surveysettings.txt";
		File file = new File(folder, filename);
		return file;
	}

	public File getJobTSBoundaryFileName() {
		File folder = FileFunctions.getJobFolder(); 
		if(folder == null)
			return null;
		
		final String filename = "tsboundary.txt";
		File file = new File(folder, filename);
		return file;
	}

	public File getJobTSPointsFileName() {
		File folder = FileFunctions.getJobFolder(); 
		if(folder == null)
			return null;
		
		final String filename = "tspoints.txt";
		File file = new File(folder, filename);
		return file;
	}


	public File getJobTSStationssFileName() {
		File folder = FileFunctions.getJobFolder(); 
		if(folder == null)
			return null;
		
		final String filename = "tsstations.txt";
		File file = new File(folder, filename);
		return file;
	}

	public File getJobTrajectoryFileName() {
		File folder = FileFunctions.getJobFolder(); 
		if(folder == null)
			return null;

		final String filename = "trajectories.txt";
		File file = new File(folder, filename);
		return file;
	}	

	/**
	 * Each call returns a new formatter, so callers never share a SimpleDateFormat, which is not
	 * thread-safe. The English locale keeps the output independent of the device language.
	 */
	public SimpleDateFormat getTrajectoryDateTimeFormater() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZZZZ", Locale.ENGLISH);
	}

	/**
	 * Eleven columns: dbid, rover flag, Id, SN, Model, Board, FW, antennaId, BTAddress, IPAddress,
	 * NetworkPort. The receiver is skipped (empty string) when it or its Id is null.
	 */
	public String gnssReceiverToString(ReceiverInfo r) {
		if(r == null || r.Id == null)
			return "";

		String str = "";
		str += "" + r.dbid + 
			"," + (r.isRover ? "1" : " 0")+
			"," + r.Id + 
			"," + r.SN + 
			"," + r.Model +
			"," + r.Board +
			"," + r.FW +
			"," + r.antennaId +
			"," + r.BTAddress +	
			"," + r.IPAddress +	
			"," + r.NetworkPort +	
			"\n";	

		return str;
	}

	/**
	 * Read complex objects from a complex object file filename
	 * @param filename name of file
	 * @return array of all complex object stored in file
	 */
	public ArrayList loadComplexObjectsFromFile(File filename) { 
		// Record format: a header line dbid,type, then one line per vertex, then an empty line
		// that closes the object. Only closed objects are added to the list. Every object is
		// created on the current layer of _job.
		ArrayList complexlist = new ArrayList();
		if(filename == null)
			return complexlist;
		
		if(!filename.exists())
			return complexlist;

		if(!filename.exists()) {
			TextFile.saveTextFile(filename, "");
			return complexlist;
		}

		Layer layer = _job.findLayerById(_job.getCurrentLayerId());

		RandomAccessFile rf = null;
		try {
			VSComplexObject complex = null;
			rf = new RandomAccessFile(filename, "r");
			long fl = rf.length();
			// RandomAccessFile.readLine turns each byte into one char and strips the line
			// terminator, so an empty line means the blank separator written by
			// storeComplexObjectEndToTextFile.
			while(rf.getFilePointer() < fl) {

				long fpos = rf.getFilePointer();
				String s = rf.readLine();
				if(s.length() > 0) {
					// The first non-empty line after a separator is treated as the header. If it
					// has fewer than two columns the object keeps its default dbid and type. A
					// non-numeric column reads as 0.
					if(complex == null) {
						complex = new VSComplexObject(layer);
						String a[] = s.split("\\,");
						if(a.length >= 2) {
							int dbid = 0;
							try {
								dbid = Integer.parseInt(a[0]);	
							} catch (NumberFormatException e) {
							}

							int typeint = 0;
							try {
								typeint = Integer.parseInt(a[1]);
							} catch (NumberFormatException e) {
							}

							complex.dbid = dbid;
							complex.type = VSComplexObject.int2ComplexObjectType(typeint);
						}
					} else {
						// Lines beginning with '*' and empty lines give a null vertex and are
						// skipped.
						VSVertex v = parseComplexObjectVertexFromString(s);
						if(v != null) 
							complex.addVertex(v);
					}

				} else {
					if(complex != null)
						complexlist.add(complex);
					complex = null;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if(rf != null) {
			try {
				rf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return complexlist;
	}

	/**
	 * Load all complex object from complex objects file
	 * @return array of all complex objects
	 */
	public ArrayList loadComplexObjectsFromTextFile() {
		File fname = getJobComplexObjectFileName();
		return loadComplexObjectsFromFile(fname);
	}


	/**
	 * Reads the file line by line; parseDesignPointFromString rejects empty lines and lines marked
	 * with '*'.
	 */
	public ArrayList loadDesignPointsFromTextFile(Boundary boundary) {
		File filename = getJobDesignPointsFileName();
		ArrayList pointlist = new ArrayList();
		if(filename == null)
			return pointlist;

		if(!filename.exists())
			return pointlist;

		if(!filename.exists()) {
			TextFile.saveTextFile(filename, "");
			return pointlist;
		}

		RandomAccessFile rf = null;

		try {
			rf = new RandomAccessFile(filename, "r");
			long fl = rf.length();
			while(rf.getFilePointer() < fl) {
				long fpos = rf.getFilePointer();
				String s = rf.readLine();
				DesignPoint pos = parseDesignPointFromString(s);
				if(pos != null) {
					pointlist.add(pos);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if(rf != null) {
			try {
				rf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return pointlist;
	}

	public ArrayList loadRTKBasesFromTextFile() {
		File filename = getJobRTKBaseFileName();
		return loadRTKBasesFromTextFile(filename);
	}

	/**
	 * Load all rtk bases from RTKBase file 
	 * @param filename name of file
	 * @return array of all rtk bases in file
	 */
	public ArrayList loadRTKBasesFromTextFile(File filename) {
		// Reads the whole file and splits it on newlines. String.split drops trailing empty
		// strings, so the file's final newline adds no extra base.
		ArrayList baselist = new ArrayList();
		if(filename == null || !filename.exists())
			return baselist;

		TextFile f = new TextFile();
		if(f.readTextFile(filename)) {
			String filestr = f.getString();
			String a[] = filestr.split("\\\n"); // line by line
			for(String str : a) {
				RTKBase base = parserRTKBaseParametersFromString(str);
				if(base != null)
					baselist.add(base);
			}
		}

		return baselist;
	}

	/**
	 * Each parsed record keeps its byte offset in filePosition, like the survey point loader.
	 */
	public ArrayList loadStakoutInfosFromTextFile() {
		File filename = getJobStakeoutFileName();
		ArrayList infolist = new ArrayList();
		if(filename == null || !filename.exists())
			return infolist;

		if(!filename.exists()) {
			TextFile.saveTextFile(filename, "");
			return infolist;
		}

		RandomAccessFile rf = null;
		try {
			rf = new RandomAccessFile(filename, "r");
			long fl = rf.length();
			while(rf.getFilePointer() < fl) {
				long fpos = rf.getFilePointer();
				String s = rf.readLine();
				StakeoutInfo info = parseStakeoutInfoFromString(s);
				if(info != null) {
					info.filePosition = fpos;
					infolist.add(info);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(rf != null) {
			try {
				rf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return infolist;
	}

	/**
	 * Read in all survey points from points text file
	 * @param boundary {@link Boundary} 
	 * @return all survey points stored in survey points text file
	 */
	public ArrayList loadSurveyPointsFromTextFile(Boundary boundary) {
		// Reads from points.txt in the current job folder.
		File filename = getJobSurveyPointsFileName();

		return loadSurveyPointsFromTextFile(filename, boundary);

	}

	/**
	 * Each point keeps the byte offset of its line start in filePosition;
	 * deleteSurveyPointInTextFile needs this offset. When a boundary is given, it is extended with
	 * each point's WGS84 latitude, longitude and altitude.
	 */
	public ArrayList loadSurveyPointsFromTextFile(File filename, Boundary boundary) {
		ArrayList pointlist = new ArrayList();
		if(filename == null)
			return pointlist;

		if(!filename.exists())
			return pointlist;

		if(!filename.exists()) {
			TextFile.saveTextFile(filename, "");
			return pointlist;
		}

		RandomAccessFile rf = null;
		try {
			rf = new RandomAccessFile(filename, "r");
			long fl = rf.length();
			while(rf.getFilePointer() < fl) {
				long fpos = rf.getFilePointer();
				String s = rf.readLine();
				SurveyPoint pos = parseSurveyPointFromString(s);
				if(pos != null) {
					pos.filePosition = fpos;
					pointlist.add(pos);
					boolean canAddToBoundary = true;

					if(boundary != null & (canAddToBoundary)) {
						Coordinate coord = pos.position != null ? pos.position.getCoordinateLatLon() : null ;
						if(coord != null) {

							boundary.addPoint(coord.lat(), coord.lon(), coord.alt()); 
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if(rf != null) {
			try {
				rf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return pointlist;
	}

	/**
	 * Parses lines written by TSPointToString, with coordinates taken as being in the current
	 * working system. Each coordinate is converted to WGS84 to grow the boundary, and the boundary
	 * is then saved to tsboundary.txt. The boundary is also saved when the points file is missing.
	 * When the file exists the boundary must not be null, because addPoint is called on it
	 * directly.
	 */
	public ArrayList loadTSPointsFromTextFile(Boundary boundary) {
		ArrayList pointlist = new ArrayList();
		ConvertAndFormat conv = ConvertAndFormat.getInstance();
		File file = getJobTSPointsFileName();
		if(file == null || !file.exists()) {
			saveTSPointsBoundaryToTextFile(boundary);
			return pointlist;
		}

		TextFile f = new TextFile();
		if(!file.exists()) {
			TextFile.saveTextFile(file, "");
			return pointlist;
		}
		if(f.readTextFile(file)) {
			String a[] = f.getString().split("\\\n"); // line by line
			for(String s : a) {
				String b[] = s.split("\\,"); // parameters by comma
				if(b == null || b.length <= 0)
					continue;

				TSPoint point = new TSPoint();
				point.name = b[0];
				Coordinate coord = new Coordinate();
				// With four or more columns, x, y and h are parsed, each falling back to 0 when
				// not numeric, and the result is tagged with the current CWS id. Fewer columns
				// leave a default Coordinate.
				if(b.length > 3) {
					double x = 0;
					try {
						x = Double.parseDouble(b[1]);
					} catch (NumberFormatException e) {
					}
					double y = 0;
					try {
						y = Double.parseDouble(b[2]);
					} catch (NumberFormatException e) {
					}
					double h = 0;
					try {
						h = Double.parseDouble(b[3]);
					} catch (NumberFormatException e) {
					}
					coord = new Coordinate(conv.getCWS().csid, x, y, h);
				}

				if(b.length > 5) {
					point.description = b[4];
					point.code = b[5];
				}
				if(b.length > 8) {
					point.measurement.mark = b[6];
					String mh = b[7]; 
					// Height text shorter than two characters reads as 0. Example: "0" gives 0,
					// while "1.500m" goes through stringToHeight.
					if(mh != null && mh.length() > 1) {
						point.measurement.mark_height = conv.stringToHeight(mh);
					} else {
						point.measurement.mark_height = 0;
					}

					String ih = b[8];
					if(ih != null && ih.length() > 1) {
						point.measurement.instrument_height = conv.stringToHeight(ih);
					} else {
						point.measurement.instrument_height = 0;
					}
					
				}
				// The file stores only one time per point, so start and end time both get column
				// 9.
				if(b.length > 9) {
					point.measurement.starttime = b[9];
					point.measurement.endtime = b[9];
				}
				pointlist.add(point);

				Coordinate wgs84 = coord.clone();
				boolean ok = conv.toWGS84(wgs84);
				if(ok) {
					boundary.addPoint(wgs84.lat(), wgs84.lon(), wgs84.alt()); 
				}
				point.setCoordinates(coord);
			}
		}
		saveTSPointsBoundaryToTextFile(boundary);
		return pointlist;
	}

	/**
	 * Used throughout the writers so that null text fields become empty columns instead of the
	 * word null.
	 */
	public String notNullString(String str) {
		if(str==null)
			return ""; 

		return str;
	}

	/**
	 * Reads the layout written by storeComlexObjectVertexToTextFile:
	 * lat,lon,hgt,cs,x,y,z,pointType,pointName. With more than three columns the vertex gets a
	 * WGS84 coordinate. With more than seven columns and non-empty x, y and z, a coordinate in the
	 * current CWS replaces it; the stored cs column is not read. With more than eight columns, a
	 * point reference is attached when type and name are non-empty.
	 */
	public VSVertex parseComplexObjectVertexFromString(String s) {
		if(s == null || s.length() <= 0)
			return null;

		char c = s.charAt(0);
		if(c == '*')
			return null;

		String a[] = s.split("\\,");
		if(a.length <= 0) 
			return null;

		VSVertex v = new VSVertex(null);
		int l = a.length;
		if(l > 3) {
			String slat = a[0];
			String slon = a[1];
			String shgt = a[2];					
			if(slat.length() > 0 && slon.length() > 0 && shgt.length() > 0) {
				double lat = 0;
				try {
					lat = Double.parseDouble(slat);
				} catch (NumberFormatException e) {}
				double lon = 0;
				try {
					lon = Double.parseDouble(slon);
				} catch (NumberFormatException e) {}
				double hgt = 0;
				try {
					hgt = Double.parseDouble(shgt);
				} catch (NumberFormatException e) {}

				// A non-numeric latitude, longitude or height becomes 0 rather than rejecting the
				// vertex.
				v.coordinate = Coordinate.WGS84Coordinate(lat, lon, hgt);
			}

		}


		if(l > 7) {
			String sx = a[4]; 			
			String sy = a[5];
			String sz = a[6];
			String loc[] = {sx, sy, sz};

			if(loc[0].length() > 0 && loc[1].length() > 0 && loc[2].length() > 0) {
				ConvertAndFormat cnv = ConvertAndFormat.getInstance();
				v.coordinate = cnv.stringsToCoordinate(loc, cnv.getCWS().csid);
			}
		}

		if(l > 8) {
			String spointtype = a[7];
			String spointname = a[8];
			if(spointtype.length() > 0 && spointname.length() > 0) {
				v.point = new VSPointReference();
				int pointtype = 0;
				try {
					pointtype = Integer.parseInt(spointtype);
				} catch (NumberFormatException e) { }
				// A non-numeric point type is passed on as 0 to int2VertexPointType.
				v.point.pointType = VSPointReference.int2VertexPointType(pointtype);
				v.point.pointName = spointname;
			}
		}

		return v;			
	}

	/**
	 * Returns null for empty and '*'-marked lines. Column 0 is the name, columns 1 to 3 are CWS
	 * coordinates parsed with the current CWS id, and columns 7 and 8 are description and code,
	 * matching designPointToString.
	 */
	public DesignPoint parseDesignPointFromString(String s) {
		if(s == null || s.length() <= 0)
			return null;

		char c = s.charAt(0);
		if(c == '*')
			return null;

		ConvertAndFormat cnv = ConvertAndFormat.getInstance();
		CSGUID cs = cnv.getCWS().csid;

		String a[] = s.split("\\,");
		String loc[] = new String[3];

		if(a == null || a.length <= 0) 
			return null;

		DesignPoint point = new DesignPoint();
		point.name = a[0];
		if(a.length > 3) {
			loc[0] = a[1];
			loc[1] = a[2];
			loc[2] = a[3];

			Coordinate coord = cnv.stringsToCoordinate(loc, cs);
			if(coord != null) {
				Coordinate wgs84 = coord.clone();
				cnv.toWGS84(wgs84);
				point.setCoordinates(coord);
			}
		}

		if(a.length > 8) {
			point.description = a[7];
			point.code = a[8];
		}

		return point;
	}

	/**
	 * Needs at least five columns: index, design type, design name, survey type, survey name, the
	 * order written by stakeoutToString. A non-numeric index becomes -1. Both points are looked up
	 * through _job.findSelectedPoint by name and type text.
	 */
	public StakeoutInfo parseStakeoutInfoFromString(String s) {
		if(s == null || s.length() <= 0)
			return null;

		char c = s.charAt(0);
		if(c ==  '*')
			return null;

		String a[] = s.split("\\,");
		if(a == null || a.length <= 0) 
			return null;

		if(a.length >= 5) {
			StakeoutInfo info = new StakeoutInfo();
			try {
				info.index = Integer.parseInt(a[0]);
			} catch (NumberFormatException e) {
				info.index = -1;
			}
			String designtype = a[1];
			String designname = a[2];
			String surveytype = a[3];
			String surveyname = a[4];

			info.design = _job.findSelectedPoint(designname, designtype);
			info.survey = _job.findSelectedPoint(surveyname, surveytype);

			return info;
		}

		return null;
	}

	/**
	 * Column layout as written by pointToString: 0 name, 1 to 3 WGS84 lat/lon/height, 4 to 6 CWS
	 * (not read), 7 description, 8 code, 9 solution type, 10 to 12 accuracy, 13 antenna id, 14
	 * antenna height, 15 and 16 times, 17 epoch count, 18 satellite counts, 19 base id, 20 to 22
	 * base GUID. Each group is read only when the line has enough columns.
	 */
	public SurveyPoint parseSurveyPointFromString(String s) {
		if(s == null || s.length() <= 0)
			return null;

		char c = s.charAt(0);
		if(c == '*')
			return null;

		ConvertAndFormat cnv = ConvertAndFormat.getInstance();
		String a[] = s.split("\\,");
		if(a == null || a.length <= 0) 
			return null;

		SurveyPoint point = new SurveyPoint();
		point.name = a[0];
		if(a.length > 3) {
			double a1 = 0;
			try {
				a1 = Double.parseDouble(a[1]);
			} catch (NumberFormatException e) {
			}
			double a2 = 0;
			try {
				a2 = Double.parseDouble(a[2]);
			} catch (NumberFormatException e) {
			}
			double a3 = 0;
			try {
				a3  = Double.parseDouble(a[3]);
			} catch (NumberFormatException e) {
			}

			// The position exists only when the line has at least four columns; later groups that
			// write into position depend on this.
			point.position = new GPSEpoch();
			point.position.setLatLonHgt(a1, a2, a3);
		}
		if(a.length > 8) {
			point.description = a[7];
			point.code = a[8];
		}
		if(a.length > 9) {
			point.position.solution_type = GPSEpoch.stringToSolutionType(a[9]); 
		}
		if(a.length > 12) {
			try {
				// Column 12 holds the combined value that pointToString derives from hdop and
				// vdop; it is stored back into hdop.
				point.position.rms_h = Double.parseDouble(a[10]);
			} catch (NumberFormatException e) {
			}
			try {
				point.position.rms_v = Double.parseDouble(a[11]);
			} catch (NumberFormatException e) {
			}
			try {
				point.position.hdop = Double.parseDouble(a[12]);
			} catch (NumberFormatException e) {
			}
		}
		if(a.length > 14) {
			point.antenna_id = a[13];		
			String sah = a[14];
			// An 's' at either end of the height text marks a slant height and is stripped before
			// parsing. Example: "s1.500m" or "1.500m s" without the space both set slant; "1.500m"
			// alone does not. Text of one character or less gives height 0.
			point.isAntennaHeightSlant = false;
			if(sah != null && sah.length() > 1) {
				if(sah.charAt(0) == 's') {
					point.isAntennaHeightSlant = true;
					sah = sah.substring(1);				
				}
				if(sah.charAt(sah.length() - 1) == 's') {
					point.isAntennaHeightSlant = true;
					sah = sah.substring(0, sah.length() - 1);				
				}

				point.antenna_height = cnv.stringToHeight(sah);
			} else {
				point.antenna_height = 0;
			}
		}

		if(a.length > 16) {
			point.starttime = a[15];
			point.endtime = a[16];
		}

		if(a.length > 17) {
			try {
				point.total_epoch_count = Integer.parseInt(a[17]);
			} catch (NumberFormatException e) {
				point.total_epoch_count = 0;
			}
		}

		if(a.length > 18) {
			// Satellite counts are joined with '+'. Example: "8+6+4" sets GPS 8, GLONASS 6 and
			// Galileo 4. "8+6" leaves the Galileo count untouched. A single number with no '+'
			// changes nothing.
			String nietxt[] = a[18].split("\\+");
			if(nietxt != null && nietxt.length >= 2 && point.position != null) {
				try {
					point.position.number_of_GPS = Integer.parseInt(nietxt[0]);
				} catch (NumberFormatException e) {
					point.position.number_of_GPS = 0;
				}
				try {
					point.position.number_of_GLONASS = Integer.parseInt(nietxt[1]);
				} catch (NumberFormatException e) {
					point.position.number_of_GLONASS = 0;
				}
				if(nietxt.length >= 3) {
					try {
						point.position.number_of_GAL = Integer.parseInt(nietxt[2]);
					} catch (NumberFormatException e) {
						point.position.number_of_GAL = 0;
					}
				}
			}
		}

		// The base is looked up first by the GUID built from columns 20 to 22. If any of them
		// fails to parse, or no base matches, the lookup falls back to the dbid in column 19,
		// which is -1 when not numeric.
		if(a.length > 22) {
			long baseid = -1;
			try {
				baseid = Integer.parseInt(a[19]);
			} catch (NumberFormatException e) {
			}

			double lat = 0;
			boolean error = false;
			try {
				lat = Double.parseDouble(a[20]);
			} catch (NumberFormatException e) {
				error = true;
			}
			double lon = 0;
			try {
				lon = Double.parseDouble(a[21]);
			} catch (NumberFormatException e) {
				error = true;
			}
			double alt = 0;
			try {
				alt = Double.parseDouble(a[22]);
			} catch (NumberFormatException e) {
				error = true;
			}


			if(!error) {
				BaseGUID baseguid = new BaseGUID(lat, lon, alt);
				point.base = _job.findRTKBaseByGUID(baseguid);
			}

			if(point.base == null) {
				point.base = _job.findRTKBaseByDbId(baseid);
			}
		}

		return point;
	}

	/**
	 * Column layout as written by rtkBaseToString: 0 name, 1 baseid, 2 to 4 lat/lon/alt, 5 to 7
	 * CWS (not read), 8 antenna id, 9 antenna height, 10 file name, 11 to 13 GUID position. Unlike
	 * the other parsers this one does not skip '*' lines.
	 */
	public RTKBase parserRTKBaseParametersFromString(String s) {
		String a[] = s.split("\\,");
		if(a == null || a.length <= 0)
			return null;

		RTKBase base = new RTKBase();
		if(a.length > 2) {
			base.name = a[0];
			try {
				base.baseid = Integer.parseInt(a[1]);
			} catch (NumberFormatException e) {
				base.baseid = 0;
			}
		}

		if(a.length > 4) {
			double lat = 0;
			try {
				lat = Double.parseDouble(a[2]);
			} catch (NumberFormatException e) {
			}

			double log = 0;
			try {
				log = Double.parseDouble(a[3]);
			} catch (NumberFormatException e) {
			}

			double alt = 0;
			try {
				alt = Double.parseDouble(a[4]);
			} catch (NumberFormatException e) {
			}

			base.latitude = lat;
			base.longitude = log;
			base.altitude = alt;
		}
		if(a.length > 9) {
			base.antennaID = a[8];
			String sah = a[9];
			int ahtype = 1;
			double aheight = 0;
			// An 's' after the first character marks a slant height, type 1. Example: "1.5s" gives
			// 1.5 and type 1; "1.5" gives type 0. Slant text that still fails to parse gives 0 and
			// type 0. An 's' only in first position is not treated as a marker.
			if(sah.indexOf("s") > 0) {
				//ahtype = 1; already set
				sah = sah.replace("s", "");
				try {
					aheight = Double.parseDouble(sah);
				} catch (NumberFormatException e) {
					aheight = 0;
					ahtype = 0;
				}
			} else {
				ahtype = 0;
				try {
					aheight = Double.parseDouble(sah);
				} catch (NumberFormatException e) {
					aheight = 0;
				}
			}
			base.antennaHeight = aheight;
			base.antennaHeightType = ahtype;
		}

		if(a.length > 10) {
			base.jpsfilename = a[10];
		}

		if(a.length > 13) {
			double lat = 0;
			try {
				lat = Double.parseDouble(a[11]);
			} catch (NumberFormatException e) {
			}
			double lon = 0;
			try {
				lon = Double.parseDouble(a[12]);
			} catch (NumberFormatException e) {
			}
			double alt  = 0;
			try {
				alt	= Double.parseDouble(a[13]);
			} catch (NumberFormatException e) {
			}
			base.guid = new BaseGUID(lat, lon, alt);
		}

		// When GUID columns are missing or give an empty GUID, the GUID is built from the base's
		// own position so GUID lookups still work.
		if(base.guid == null || base.guid.isEmpty()) {
			base.guid = new BaseGUID(base.latitude, base.longitude, base.altitude);
		}

		return base;
	}

	/**
	 * Writes 23 fixed columns that parseSurveyPointFromString reads, then optional groups: the
	 * origin lat/lon/alt, only when the position has an origin coordinate, and then N,E,H when
	 * available. The parser reads nothing past column 22, so these trailing groups are written but
	 * never loaded back.
	 */
	public String pointToString(SurveyPoint pt) {
		if(pt == null || pt.position == null)
			return "";

		Coordinate coord = pt.position.getCoordinateClone();
		Coordinate wgs84 = pt.position.getCoordinateLatLon();
		Coordinate neh = pt.position.getCoordinateNEH();
		ConvertAndFormat conv = ConvertAndFormat.getInstance();
		String strah = (pt.isAntennaHeightSlant ? "s" : "") + conv.heightToStringWithUnits(pt.antenna_height) ;
		// Defaults of three blank columns keep the column count the same when a coordinate is
		// missing.
		String strcws = ", , ";
		String strdes = ", , ";

		String latstr;
		String lonstr;
		String hgtstr;

		if(wgs84 != null) {
			latstr = "" + wgs84.lat();
			lonstr = "" + wgs84.lon();
			hgtstr = "" + wgs84.alt();

			strdes = latstr + "," + lonstr + "," + hgtstr;

		}

		if(coord != null) {
			conv.toCWS(coord);
			String[] csc = conv.coordinateToStrings(coord);

			String str_x = "";
			if(csc != null && csc.length > 2)
				str_x = csc[0];
			String str_y = "";
			if(csc != null && csc.length > 2)
				str_y = csc[1];
			String str_h = "";
			if(csc != null && csc.length > 2)
				str_h = csc[2];

			strcws = str_x + "," + str_y + "," + str_h;
		}

		String origin = "";
		if(pt.position.isHasOriginCoordinate()) {
			LatLonFormat latlonformat = new LatLonFormat();
			Coordinate origincoord = pt.position.getOriginCoordinateLatLon();
			String orig_lat = CoordinateFormat.latitudeToString(origincoord.lat(), latlonformat);
			String orig_lon = CoordinateFormat.longitudeToString(origincoord.lon(), latlonformat);
			String orig_alt = CoordinateFormat.lengthToString(origincoord.alt());
			origin = "," + orig_lat + "," + orig_lon + "," + orig_alt;
		}

		String e = "";
		String n = "";
		String h = "";

		if(neh != null) {
			n = conv.coordinateToString(neh.n());
			e = conv.coordinateToString(neh.e());
			h = conv.coordinateToString(neh.h());
			// The variable e is reused to hold the whole trailing group, written in the order N,
			// E, H.
			e = "," + n + "," + e + "," + h;
		}

		double dhrms = pt.position.hdop;
		double dvrms = pt.position.vdop;
		// Combines both dilution values into one column. Example: hdop 3 and vdop 4 give sqrt(9 +
		// 16) = 5.
		double dprms = Math.sqrt(dhrms * dhrms + dvrms * dvrms);

		String stime = notNullString(pt.starttime);
		String etime = notNullString(pt.endtime);

		String rtkbase = "";
		double bx = 0;
		double by = 0;
		double bz = 0;

		if(pt.base != null) {
			rtkbase = "" + pt.base.baseid;
		}

		// Without a base, the id column is empty and the three GUID columns are written as 0.0.
		if(pt.base != null) {
			bx = pt.base.guid.latitude();
			by = pt.base.guid.longitude();
			bz = pt.base.guid.altitude();
		}

		String str = notNullString(pt.name) + "," + 
			strdes + "," +
			strcws + "," + 
			notNullString(pt.description) + "," +
			notNullString(pt.code) + "," + 
			GPSEpoch.solutionTypeToString(pt.position.solution_type) + "," +
			pt.position.rms_h + "," + pt.position.rms_v + "," + dprms + "," + 
			notNullString(pt.antenna_id) + "," + notNullString(strah) + "," + 
			stime + "," + etime + "," + pt.total_epoch_count + "," + 
			pt.position.number_of_GPS + "+" + pt.position.number_of_GLONASS + "+" + pt.position.number_of_GAL + "," + 
			rtkbase + "," + bx + "," + by + "," + bz + "" +
			origin + e + "\n";
		return str;
	}

	/**
	 * Fourteen columns ending in a newline: name, baseid, WGS84 lat/lon/alt, CWS x,y,h, antenna
	 * id, height, file name, GUID lat/lon/alt. A slant height gets a trailing 's', for example 1.5
	 * with type 1 becomes "1.5s", which parserRTKBaseParametersFromString turns back into height
	 * 1.5 and type 1.
	 */
	public String rtkBaseToString(RTKBase b) {
		ConvertAndFormat conv = ConvertAndFormat.getInstance();
		Coordinate coord = Coordinate.WGS84Coordinate(b.latitude, b.longitude, b.altitude);
		conv.toCWS(coord);
		String[] csc = conv.coordinateToStrings(coord);
		String str_x = "";
		if(csc != null && csc.length > 2)
			str_x = csc[0];
		String str_y = "";
		if(csc != null && csc.length > 2)
			str_y = csc[1];
		String str_h = "";
		if(csc != null && csc.length > 2)
			str_h = csc[2];
		String strah = "" + b.antennaHeight;
		if(b.antennaHeightType == 1)
			strah += "s";

		String str = b.name +  "," +
			b.baseid + "," +
			b.latitude + "," +
			b.longitude + "," + 
			b.altitude + "," + 
			str_x + "," + 
			str_y + "," + 
			str_h + "," + 
			notNullString(b.antennaID) + "," + 
			notNullString(strah) + "," + 
			b.jpsfilename + "," + 
			b.guid.latitude() + "," + 
			b.guid.longitude() + "," + 
			b.guid.altitude() + "" +
			"\n";

		return str; 
	}



	/**
	 * Rewrites design_points.txt from the list, with no backup, in list order; every element must
	 * be a DesignPoint or the cast fails.
	 */
	public boolean saveDesignPointsToTextFile(ArrayList points) {
		if(points==null)
			return false;

		File filename = getJobDesignPointsFileName();

		if(filename == null) {
			Log.e("JAVAD", "JobDB.storeAllPoints filename == null");
			return false;
		}

		OutputStream writer = null;
		try {
			writer = new BufferedOutputStream(FileFunctions.newFileOutputStream(filename));
			int size = points.size();
			for(int i = 0; i < size; ++i) {
				DesignPoint point = (DesignPoint)points.get(i);
				writer.write(designPointToString(point).getBytes());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
			}
		}

		return false;
	}

	/**
	 * Save boundary to boundaryfile 
	 * @param boundary boundary of the survey points of the job 
	 * @return success/failure of the saving
	 */
	public boolean saveJobBoundaryToTextFile(Boundary boundary) {
		// Writes boundary.txt through BoundaryFile.
		File filename = getJobBoundaryFileName();
		return BoundaryFile.saveBoundaryToFile(boundary, filename);
	}

	/**
	 * This method stores all points to the survey points file
	 * @param points list of all survey points
	 * @param boundary boundary of the survey points of the job 
	 */
	public boolean saveSurveyPointsToTextFile(ArrayList points, Boundary boundary) {
		// Order matters: any old backup is deleted first, then the current points file is renamed
		// to the backup, and only then is a fresh file written. If either file step fails, the
		// method returns before anything is written.
		if(points==null)
			return false;

		File filename = getJobSurveyPointsFileName();

		File filenamebackup = getJobBackupFileName();


		if(filename == null) {
			Log.e("JAVAD", "JobDB.storeAllPoints filename == null");
			return false;
		}

		if(filenamebackup == null) {
			Log.e("JAVAD", "JobDB.storeAllPoints filenamebackup == null");
			return false;
		}

		if(filenamebackup.exists()) {
			if(!FileFunctions.deleteFile(filenamebackup)) {
				Log.e("JAVAD", "JobDB.storeAllPoints can't delete backup file");
				return false;


			}

		}

		if(filename.exists()) {
			// make backup
			if(!FileFunctions.renameFileTo(filename, filenamebackup)) {
				return false;
			}
		}

		OutputStream writer = null;
		try {
			writer = new BufferedOutputStream(FileFunctions.newFileOutputStream(filename));
			// Only objects whose type is OBJECT_POINT are written; other survey objects in the
			// list are skipped. Rewriting moves every line, so filePosition values from an earlier
			// load no longer describe the new file until it is loaded again.
			for(Object o : points) {
				SurveyObject obj = (SurveyObject)o;
				if(obj.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
					SurveyPoint point = (SurveyPoint)obj;
					writer.write(pointToString(point).getBytes());
					Coordinate wgs84 = point.position.getCoordinateLatLon();
					if(wgs84 != null) {
						// The boundary is grown from each written point with a WGS84 position, so
						// it must not be null when such points exist.
						boundary.addPoint(wgs84.lat(), wgs84.lon(), wgs84.alt());	
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
			}
		}

		return false;
	}

	/**
	 * Writes tsboundary.txt, the boundary file used for total-station points.
	 */
	public boolean saveTSPointsBoundaryToTextFile(Boundary boundary) {
		File filename = getJobTSBoundaryFileName();
		return BoundaryFile.saveBoundaryToFile(boundary, filename);
	}

	/**
	 * Same delete-backup, rename, rewrite order as saveSurveyPointsToTextFile, sharing the same
	 * backup file. Each point is appended in TSPointToString layout and, when conversion to WGS84
	 * succeeds, added to the boundary.
	 */
	public boolean saveTSPointsToTextFile(ArrayList points, Boundary boundary) {
		if(points == null)
			return false;

		File filename = getJobTSPointsFileName();
		File filenamebackup = getJobBackupFileName();

		if(filename == null) {
			Log.e("JAVAD", "JobDB.saveTSPointsToTextFile filename == null");
			return false;
		}
		if(filenamebackup == null) {
			Log.e("JAVAD", "JobDB.saveTSPointsToTextFile filenamebackup == null");
			return false;
		}

		if(filenamebackup.exists()) {
			if(!FileFunctions.deleteFile(filenamebackup)) {
				Log.e("JAVAD", "JobDB.saveTSPointsToTextFile can't delete backup file");
				return false;
			}
		}

		if(filename.exists()) {
			if(!FileFunctions.renameFileTo(filename, filenamebackup)) {
				return false;
			}
		} 

		OutputStream writer = null;

		try {

			writer = new BufferedOutputStream(FileFunctions.newFileOutputStream(filename));

			ConvertAndFormat conv = ConvertAndFormat.getInstance();
			for(Object obj : points) {
				TSPoint p = (TSPoint)obj;
				writer.write(TSPointToString(p).getBytes());
				Coordinate coord = p.getCoordinate().clone();

				boolean ok = conv.toWGS84(coord);
				if(ok) {
					boundary.addPoint(coord.lat(), coord.lon(), coord.alt());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if(writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
			}
		}

		return false;
	}

	//Setter
	public void setStoreGNSSAccuracyToLogFile(boolean store) {
		// Sets _storeGNSSAccuracy, which defaults to true.
		_storeGNSSAccuracy = store;
	}

	public void setStoreGNSSVectorsToLogFile(boolean store) {
		// Sets _storeGNSSVectors, which defaults to true.
		_storeGNSSVectors = store;
	}

	/**
	 * Needs a design point with a data source and a survey point; otherwise returns an empty
	 * string, which appends nothing. The survey type column is always the SURVEY data source text,
	 * while the design type comes from the design point's own source.
	 */
	public String stakeoutToString(StakeoutInfo info) {
		if(info == null || info.design == null)
			return "";

		if(info.design != null && info.design.dataSource != null && info.survey != null) {
			String str = "";
			str += "" + info.index +
				"," + notNullString(SelectPointDataSource.typeToString(info.design.dataSource.type)) +
				"," + notNullString(info.design.name) +
				"," + notNullString(SelectPointDataSource.typeToString(SelectPointDataSource.DataSourceType.SURVEY)) +
				"," + notNullString(info.survey.name) +
				"\n";
			return str;
		}

		return "";
	}

	//Store an Antenna
	public boolean storeAntennaToTextFile(AntennaParameters antenna) {
		// Each antenna goes to its own file named from its id plus .ini in the antenna job folder.
		String str = AntennaDB.antennaToString(antenna);
		File folder = FileFunctions.getAntennaJobFolder();
		File filename = new File(folder, antenna.id + ".ini");
		return TextFile.saveTextFile(filename, str);
	}

	/**
	 * Store cogodata in a to cogo file 
	 * @param cogo - cogo data storing in a cogo file 
	 * @return success/failure of the saving
	 */
	public boolean storeCoGoToTextFile(CoGoData cogo) {
		// Uses TextFile.saveTextFile rather than the appending storeStringToFile used by most
		// other store methods.
		String str = cogoToString(cogo);
		File filename = getJobCoGoFileName();
		return TextFile.saveTextFile(filename, str);
	}

	/**
	 * Store feature code to code file 
	 * @param code - feature code
	 * @return success/failure of the saving
	 */
	public boolean storeCodeToTextFile(FeatureCode code) {
		// Appends one line to codes.txt. A null code or name gives an empty string, which leaves
		// the file unchanged.
		String str = codeToString(code);
		File filename = getJobCodeFileName();
		boolean ok = storeStringToFile(str, filename);
		return ok;
	}

	/**
	 * This method stores vertex of complex object to the polylines file
	 * @param vertex - Vertex of complex object
	 * @return success/failure of the saving
	 */
	public boolean storeComlexObjectVertexToTextFile(VSVertex vertex) {
		// Appends lat,lon,hgt,cs,x,y,z,pointType,pointName. WGS84 values use a US-locale format so
		// the decimal separator is always '.', with 8 decimals for angles and 4 for height.
		// Example: latitude 48.123456789 becomes 48.12345679. Without a coordinate, the coordinate
		// columns are empty and cs is an empty CSGUID.
		if(vertex == null)
			return false;

		String hgt = "";
		String lon = "";
		String lat = "";

		String sx = ""; 
		String sy = "";
		String sz = "";
		CSGUID cs = new CSGUID("");
		Coordinate cwsc = vertex.coordinate;
		if(cwsc != null) {
			cwsc = cwsc.clone();
			Coordinate wgs84 = vertex.coordinate.clone();
			ConvertAndFormat conv = ConvertAndFormat.getInstance();
			conv.toCWS(cwsc);
			conv.toWGS84(wgs84);
			lat = String.format(Locale.US, "%.8f", wgs84.lat());
			lon = String.format(Locale.US, "%.8f", wgs84.lon());
			hgt = String.format(Locale.US, "%.4f", wgs84.alt());
			String[] cwss = conv.coordinateToStrings(cwsc);
			sx = cwss.length >= 3 ? cwss[0] : "";
			sy = cwss.length >= 3 ? cwss[1] : "";
			sz = cwss.length >= 3 ? cwss[2] : "";
			cs = cwsc.csid;
		}

		String spointtype = "";
		String spointname = "";
		if(vertex.point != null) {
			// The point type is stored as its integer code, which
			// parseComplexObjectVertexFromString turns back through int2VertexPointType.
			spointtype = String.format("%d", VSPointReference.vertexPointType2Int(vertex.point.pointType));
			spointname = notNullString(vertex.point.pointName);
		}

		String str = String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s\n", lat, lon, hgt, cs, sx, sy, sz, spointtype, spointname);
		File filename = getJobComplexObjectFileName();
		return storeStringToFile(str, filename);
	}

	public boolean storeComplexObjectBeginToTextFile(VSComplexObject complex) {
		
		// Header line of a complex object record, read back by loadComplexObjectsFromFile as its
		// first line.
		String str = String.format("%1$d,%2$d\n", complex.dbid, complex.type);
		File filename = getJobComplexObjectFileName();
		return storeStringToFile(str, filename);
		 
	}

	public boolean storeComplexObjectEndToTextFile() {
		File filename = getJobComplexObjectFileName();
		// The lone newline produces the empty line that closes the record for the loader.
		return storeStringToFile("\n", filename);
	}

	public boolean storeComplexObjectToTextFile(VSComplexObject complexobject) {
		if(complexobject == null)
			return false;

		File filename = getJobComplexObjectFileName();
		// The object's dbid becomes the file length before writing, that is, the byte offset of
		// its header line. Example: a 2048-byte file gives dbid 2048.
		long position = filename.length();
		complexobject.dbid = position; // position in the file where the object is stored

		// Header, vertices and terminator are each appended even if an earlier step failed, so a
		// failure can leave a partial record; the result is true only when every step succeeded.
		boolean ok = storeComplexObjectBeginToTextFile(complexobject);

		boolean allvertexok = true;
		for(VSVertex vertex : complexobject.vertices) {
			allvertexok &= storeComlexObjectVertexToTextFile(vertex);
		}

		ok &= allvertexok;

		boolean end = storeComplexObjectEndToTextFile();

		ok &= end;

		return ok;
	}

	public boolean storeCoordinateSystemFavorite(CSFavorite ff) {
		// Any existing file for the same GUID is deleted, and the file is then rewritten with the
		// favorite's XML.
		if(ff == null || ff.csid == null || ff.csid.guid == null)
			return false;

		File jobfolder = FileFunctions.getJobFolder();
		File favfile = new File(jobfolder, ff.csid.guid + ".jcs");

		if(favfile.exists()) {
			FileFunctions.deleteFile(favfile);
		}

		return TextFile.saveTextFile(favfile, ff.xml);
	}

	/**
	 * This method stores correction source in a correction source file
	 * @param cs {@link CorrectionSourceDB} - correction source storing in a correction source file
	 * @return success/failure of the saving
	 */
	public boolean storeCorrectionSourceToTextFile(CorrectionSourceDB cs) {
		// Appends one dbid,str line; a null source or string appends nothing.
		boolean ok = false;
		String str = correctionSourceToString(cs);
		File filename = getJobCorrectionSourceFileName();

		if(filename != null) {
			ok = storeStringToFile(str, filename);
		} else {
			Log.e("JAVAD", "JobDB.storeCorrectionSourceToTextFile filename == null");
		}
		return ok;
	}

	/**
	 * This method stores design point to a design points file
	 * @param pt {@link DesignPoint} stored in design points file
	 * @return success/failure of the saving
	 */
	public boolean storeDesignPointToTextFile(DesignPoint pt) {
		// Appends one line in designPointToString layout. The point must not be null, because
		// designPointToString dereferences it immediately.
		boolean ok = false;
		String str = designPointToString(pt);
		File filename = getJobDesignPointsFileName();
		if(filename != null) {
			ok = storeStringToFile(str, filename);
		} else {
			Log.e("JAVAD", "JobDB.storePoint filename == null");
		}

		return ok;
	}

	/**
	 * This method stores a gnss receiver to a gnss receiver file 
	 * @param recv gnss receiver
	 * @return success/failure of the saving
	 */
	public boolean storeGnssReceiverToTextFile(ReceiverInfo recv) {
		// Appends one line in gnssReceiverToString layout.
		boolean ok = false;
		String str = gnssReceiverToString(recv);
		File filename = getJobGnssReceiverFileName();

		if(filename != null) {
			ok = storeStringToFile(str, filename);
		} else {
			Log.e("JAVAD", "JobDB.storeGnssReceiverToTextFile filename == null");
		}
		return ok;
	}

	public boolean storeIntermediatePointToTextFile(SurveyPoint point) {
		// Uses the same layout as survey points, appended to intermediate_points.txt.
		boolean ok = false;
		String str = pointToString(point);
		File filename = getJobIntermediatePointsFileName();
		if(filename != null) {
			ok = storeStringToFile(str, filename);
		} else {
			Log.e("JAVAD", "JobDB.storeIntermediatePointToTextFile filename == null");
		}

		return ok;
	}

	public boolean storeMediaToTextFile(MediaFileInfo media) {
		if(media == null)
			return false;

		return true;
	}

	/**
	 * This method stores rtkbase in a rtkbase file
	 * @param base {@link RTKBase} rtkbase storing in a rtkbase file
	 * @return success/failure of the saving
	 */
	public boolean storeRTKBaseToTextFile(RTKBase base) {
		// Appends one line in rtkBaseToString layout; the base and its GUID must not be null.
		boolean ok = false;
		String str = rtkBaseToString(base);
		File filename = getJobRTKBaseFileName();
		if(filename != null) {
			ok = storeStringToFile(str, filename);
		} else {
			Log.e("JAVAD", "JobDB.storePoint filename == null");
		}
		return ok;
	}

	public boolean storeStakeoutToTextFile(StakeoutInfo info) {
		// Appends one line in stakeoutToString layout.
		boolean ok = false;
		String str = stakeoutToString(info);
		File filename = getJobStakeoutFileName();
		if(filename != null) {
			ok = storeStringToFile(str, filename);
		} else {
			Log.e("JAVAD", "JobDB.storeStakeout filename == null");
		}

		return ok;
	} 

	/**
	 * Opens the file in append mode, creating it if needed, and writes the string with the
	 * platform default charset. Any exception is printed and gives false. The finally block closes
	 * the stream in every case, which also flushes the buffered bytes.
	 */
	public boolean storeStringToFile(String str, File filename) {
		if(filename == null) {
			Log.e("JAVAD", "JobDB.storeStringToFile: filename == null!"); 
			return false;
		}

		OutputStream writer = null;
		try {
			writer = new BufferedOutputStream(FileFunctions.newFileOutputStream(filename, true));
			writer.write(str.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if(writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * This method stores survey point to a survey points file
	 * @param pt {@link SurveyPoint} stored in survey points file
	 * @return success/failure of the saving
	 */
	public boolean storeSurveyPointToTextFile(SurveyPoint pt) {
		// Appends one line in pointToString layout. Its byte offset becomes the filePosition only
		// on the next load.
		boolean ok = false;
		String str = pointToString(pt);
		File filename = getJobSurveyPointsFileName();

		if(filename != null) {
			ok = storeStringToFile(str, filename);
		} else {
			Log.e("JAVAD", "JobDB.storePoint filename == null");
		}

		return ok;
	}

	/**
	 * This method stores survey settings in a survey setting file 
	 * @param settings {@link SurveySettingsDB} 
	 * @return success/failure of the saving
	 */
	public boolean storeSurveySettingsToTextFile(SurveySettingsDB settings) {
		// Appends one dbid,str line to surveysettings.txt.
		boolean ok = false;
		String str = surveySettingsToString(settings);
		File filename = getJobSurveySettingFileName();

		if(filename != null) {
			ok = storeStringToFile(str, filename);
		} else {
			Log.e("JAVAD", "JobDB.storeCorrectionSourceToTextFile filename == null");
		}
		return ok;
	}

	public boolean storeTSPointToTextFile(TSPoint pt) {
		// Points without a coordinate are refused before formatting, because the formatter would
		// otherwise produce an empty string.
		if(pt.getCoordinate() == null)
			return false;

		boolean ok = false;
		String str = TSPointToString(pt);
		File filename = getJobTSPointsFileName();
		if(filename != null) {
			ok = storeStringToFile(str, filename);
		} else {
			Log.e("JAVAD", "JobDB.storeTSPoint filename == null");
		}

		return ok;
	}

	public boolean storeTSStationToTextFile(TSStation station) {
		// The null check matters here because TSStationToString clones the coordinate without
		// checking it.
		if(station.getCoordinate() == null)
			return false;

		boolean ok = false;
		String str = TSStationToString(station);
		File filename = getJobTSStationssFileName();
		if(filename != null) {
			ok = storeStringToFile(str, filename);
		} else {
			Log.e("JAVAD", "JobDB.storeTSStation filename == null");
		}

		return ok;
	}

	/**
	 * This method stores end of trajectory to trajectory file
	 * @return success/failure of the saving
	 */
	public boolean storeTrajectoryEndToTextFile() {
		// The lone newline leaves an empty line that ends the current trajectory record after its
		// epoch lines.
		boolean ok = false;
		File filename = getJobTrajectoryFileName();
		if(filename != null) {
			ok = storeStringToFile("\n", filename);
		} else {
			Log.e("JAVAD", "JobDB.storeTrajectoryEnd filename == null");
		}
		return ok;
	}

	/**
	 * This method stores position in trajectory file
	 * @param pos {@link GPSEpoch} position of point
	 * @return success/failure of the saving
	 */
	public boolean storeTrajectoryEpochToTextFile(GPSEpoch pos) {
		// Appends one epoch line: coordinate strings, solution type, accuracy values, the combined
		// hdop and vdop value, a timestamp and GPS+GLONASS counts, with a trailing comma. The
		// timestamp is the time of writing, taken from new Date() and formatted with
		// getTrajectoryDateTimeFormater, not a time read from pos.
		if(pos == null)
			return false;

		ConvertAndFormat conv = ConvertAndFormat.getInstance();
		Coordinate cwscoord = pos.getCoordinateClone();
		String[] cwsstrs = conv.coordinateToStrings(cwscoord);
		String sx = cwsstrs != null && cwsstrs.length > 2 ? cwsstrs[0] : "";
		String sy = cwsstrs != null && cwsstrs.length > 2 ? cwsstrs[1] : "";
		String sz = cwsstrs != null && cwsstrs.length > 2 ? cwsstrs[2] : "";

		String[] strs = conv.coordinateToStrings(cwscoord);
		String latstr = strs != null && strs.length > 2 ? strs[0] : "";
		String lonstr = strs != null && strs.length > 2 ? strs[1] : "";
		String hgtstr = strs != null && strs.length > 2 ? strs[2] : "";

		double dhrms = pos.hdop;
		double dvrms = pos.vdop;
		double dprms = Math.sqrt(dhrms * dhrms + dvrms * dvrms);

		SimpleDateFormat sdf = getTrajectoryDateTimeFormater();

		String stime = sdf.format(new Date()); 

		String str = sx + "," + sy + "," + sz + "," + 
			latstr + "," + lonstr + "," + hgtstr + "," + 
			GPSEpoch.solutionTypeToString(pos.solution_type) + "," +
			pos.rms_h + "," + pos.rms_h + "," + dprms + "," + 
			stime + "," +
			pos.number_of_GPS + "+" + pos.number_of_GLONASS + ",\n";


		File filename = getJobTrajectoryFileName();

		boolean ok = false;
		if(filename != null) {
			ok = storeStringToFile(str, filename);
		} else {
			Log.e("JAVAD", "JobDB.storeTrajectoryPosition filename == null");
		} 

		return ok;
	}

	/**
	 * This method stores start of point/trajectory to trajectory file
	 * @param traject trajectory
	 * @return success/failure of the saving
	 */
	public boolean storeTrajectoryStartToTextFile(SurveyTrajectory traject) {
		// Appends the header line of a trajectory record: name, description, code, antenna id,
		// antenna height with an 's' prefix when slant, start time, and the base GUID lat/lon/alt,
		// or 0,0,0 when there is no base. Epoch lines and an end line follow through the two other
		// trajectory methods.
		if(traject == null)
			return false;

		ConvertAndFormat conv = ConvertAndFormat.getInstance();
		String strah = (traject.isAntennaHeightSlant ? "s" : "") + conv.heightToStringWithUnits(traject.antenna_height);

		String time = notNullString(traject.starttime);

		String base = "0,0,0";
		if(traject.base != null) {
			base = traject.base.guid.latitude() + "," + traject.base.guid.longitude() + "," + traject.base.guid.altitude();
		}

		String str = notNullString(traject.name) + "," + 
			notNullString(traject.description) + "," + 
			notNullString(traject.code) + "," +
			notNullString(traject.antenna_id) + "," + 
			notNullString(strah) + "," + 
			time + "," + 
			base +
			"\n";

		File filename = getJobTrajectoryFileName();

		boolean ok = false;
		if(filename != null) {
			ok = storeStringToFile(str, filename);
		} else {
			Log.e("JAVAD", "JobDB.storeTrajectory filename == null");
		} 

		return ok;
	}

	/**
	 * Writes dbid,str on one line; a null settings object or string gives an empty string.
	 */
	public String surveySettingsToString(SurveySettingsDB s) {
		if(s == null || s.str == null)
			return "";

		String str = String.format("%d,%s\n", s.dbid, s.str);

		return str; 
	}

	public boolean updateCodeInTextFile(String oldcode, FeatureCode newcode) {
		// Appends newcode as a new record through storeCodeToTextFile; the file is not searched
		// for an existing record.
		return storeCodeToTextFile(newcode);
	}

	public boolean updateCodeUsageToTextFile(String code) {
		return true;
	}

	public boolean updateTrajectoryRTKBaseInTextFile(SurveyTrajectory traject, RTKBase base) {
		return true;
	}

}
