/*
 * Writes the identical points of a DCLocalization as a Carlson XML file. doLocalizationExport sets
 * the shared fields _bw, _prgCB and _project, opens the file as UTF-8 and calls doExport. doExport
 * writes the header, one record per identical point, then the footer, checking for cancellation
 * between steps. The listener is told the outcome and message, and the same flag is returned.
 */
package com.eldenia.cslocalization.dcimport;

import com.eldenia.utils.FileFunctions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Locale;

public class ExportCarlsonLOC {
	public BufferedWriter _bw;
	public ProgressListenerImportExport _prgCB;
	public DCLocalization _project;

	/**
	 * The percentage is ignored. The result is false only when a listener exists and reports
	 * cancellation.
	 */
	public boolean checkProgress(int perc) 
	{
		if (_prgCB!=null)
			if (!_prgCB.isCanceled())
				return true;
			else
				return false;
		return true;
	}

	/**
	 * Needs _bw and _project set beforehand, as doLocalizationExport does. On cancellation it
	 * returns false before writing the footer.
	 */
	public boolean doExport () throws IOException
	{
		if (!checkProgress(1))
			return false;

		if (!writeHeader())
			return false;
		if (!checkProgress(2))
			return false;

		for (DCIdenticalPoint point:(ArrayList<DCIdenticalPoint>) _project.identicalPoints) {
			if (!writeIdenticalPoint (point))
				return false;
			if (!checkProgress(90))
				return false;
		}
		if (!checkProgress(95))
			return false;
		if (!writeFooter())
			return false;

		return true;
	}

	/**
	 * err holds success, not failure.
	 */
	public boolean doLocalizationExport (String filename, DCLocalization localization, ProgressListenerImportExport listener)
	{
		boolean err = true;
		_prgCB = listener;
		_project = localization;

		String errStr = null;
		_bw = null;
		try {
			File f = new  File(filename);
			_bw = new BufferedWriter(new OutputStreamWriter(FileFunctions
					.newFileOutputStream(f), "UTF8"));

			// false can only come from a cancellation check, because the write methods either
			// return true or throw.
			err = doExport ();
			if (!err)
				errStr = "Cancelled by user";

		} catch (Exception e) {
			err = false;
			errStr = e.getMessage();
		}
		// Close is attempted even after an error so the stream is released. A close error
		// overrides any earlier message.
		if (_bw != null)
			try {
				_bw.close();
			} catch (Exception e) {
				err = false;
				errStr = e.getMessage();
			}

		// The listener hears of success, failure and cancellation alike, with errStr null on
		// success.
		if (listener != null)
			listener.onExportFinish(err, errStr, new File(filename));
		return err;
	}

	/**
	 * Closes the Localization Points record and the table opened by writeHeader. The per-point
	 * records are nested inside it.
	 */
	public boolean writeFooter () throws IOException {
		String s = 
				"\t\t</record>\n"+
						"\t</table>\n"+
						"</carlson_xml>\n"; 

		_bw.write(s);
		return true;
	}

	public boolean writeHeader () throws IOException {

		String s ="<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\n" +
				"<carlson_xml version=\"1.0\">\n"+
				"\t<table>\n"+
				"\t\t<record id=\"Localization Points\">\n";

		_bw.write(s);
		return true;
	}

	// Escapes text for use inside an XML attribute value
	static String escapeXml (String s) {
		if (s == null)
			return null;
		// The ampersand must be replaced first. Otherwise "<" would become "&lt;" and then
		// "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Takes the first GPS point named pid.gpsPointName and the first grid point named
	 * pid.gridPointName. If either is missing, nothing is written and true is returned, so the
	 * export continues.
	 */
	public boolean writeIdenticalPoint (DCIdenticalPoint pid) throws IOException{

		DCPoint gpsPoint=null;
		DCPoint gridPoint=null;

		for (DCPoint point:(ArrayList<DCPoint>) _project.gpsPoints) {
			if (point == null || point.name == null)
				continue;
			if (point.name.equals(pid.gpsPointName)) {
				gpsPoint = point;
				break;
			}
		}
		for (DCPoint point:(ArrayList<DCPoint>) _project.gridPoints) {
			if (point == null || point.name == null)
				continue;
			if (point.name.equals(pid.gridPointName)) {
				gridPoint = point;
				break;
			}
		}

		if (gpsPoint == null || gridPoint == null)
			return true;

		String useH = "No";
		String useV = "No";

		// eHorizontalAndVertical sets both flags to Yes; eCheck, eNoControl and a null type leave
		// both as No.
		if (pid.type == DCIdenticalPoint.EControlType.eHorizontal || pid.type == DCIdenticalPoint.EControlType.eHorizontalAndVertical)
			useH = "Yes";
		if (pid.type == DCIdenticalPoint.EControlType.eVertical || pid.type == DCIdenticalPoint.EControlType.eHorizontalAndVertical)
			useV = "Yes";

		// Locale.US keeps a dot as the decimal separator, so a gpsPoint.x of 48.1 is written as
		// Lat 48.100000000000. GPS x, y and h fill Lat, Lon and Ellipsoid_Elv, and
		// Geoid_Separation is always 0.000. The record id is the grid name, and Description holds
		// the GPS name.
		String s = String.format(Locale.US,
				"\t\t\t<record id=\"%1$s\">\n"+
						"\t\t\t\t<value name=\"Lat\" value=\"%2$.12f\"/>\n"+
						"\t\t\t\t<value name=\"Lon\" value=\"%3$.12f\"/>\n"+
						"\t\t\t\t<value name=\"Ellipsoid_Elv\" value=\"%4$.5f\"/>\n"+
						"\t\t\t\t<value name=\"Geoid_Separation\" value=\"%5$.3f\"/>\n"+
						"\t\t\t\t<value name=\"Local_X\" value=\"%6$.5f\"/>\n"+
						"\t\t\t\t<value name=\"Local_Y\" value=\"%7$.5f\"/>\n"+
						"\t\t\t\t<value name=\"Local_Z\" value=\"%8$.5f\"/>\n"+
						"\t\t\t\t<value name=\"HRMS\" value=\"%9$.5f\"/>\n"+
						"\t\t\t\t<value name=\"VRMS\" value=\"%10$.5f\"/>\n"+
						"\t\t\t\t<value name=\"Use_Horizontal\" value=\"%11$s\"/>\n"+
						"\t\t\t\t<value name=\"Use_Vertical\" value=\"%12$s\"/>\n"+
						"\t\t\t\t<value name=\"Description\" value=\"%13$s\"/>\n"+
						"\t\t\t</record>\n",
						escapeXml(pid.gridPointName),
						gpsPoint.x,
						gpsPoint.y,
						gpsPoint.h,
						0.0,
						gridPoint.x,
						gridPoint.y, 
						gridPoint.h,
						pid.hrms,
						pid.vrms,
						useH,
						useV,
						escapeXml(pid.gpsPointName)
				);


		_bw.write(s);
		return true;
	}

}
