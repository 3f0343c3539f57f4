/*
 * Builds an HTML localization report for the current coordinate system and writes it to disk.
 * saveReportFile takes the coordinate system from the ConvertAndFormat singleton and the
 * parameters and identical points from the project. It assembles separate HTML fragments for file
 * info, fixed-parameter constraints, computed parameters, a residual summary and a per-point
 * residual list. It joins them into one page, saves that under the job folder, then copies it into
 * the favorites folder. Every label passes through __, so it is translated when a context is
 * present.
 */
package com.eldenia.csgui;

import android.content.pm.PackageInfo;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSIdenticalPoint;
import com.eldenia.cws.localization.LocalizationProject;
import com.eldenia.storage.exportreport.ExportAndReport;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LocalizationReport{
	/**
	 * Source of the parameters, fix flags and identical points read by saveReportFile, which
	 * dereferences it without a check, so it must be set before that call.
	 */
	public LocalizationProject	_project;
	/**
	 * Supplies translations and package info. It may be null: __ then returns labels unchanged,
	 * and getAppVersionInfo fails inside its try and yields an empty string.
	 */
	public JavadActivity _context = null;
	
	public LocalizationReport(JavadActivity context, LocalizationProject project) {
		_context = context;
		_project = project;
	}

	/**
	 * Primary output path, built from the job folder, the current coordinate system id and
	 * ".report.html"; saveReportFile writes here first.
	 */
	public static File getReportFileName() {
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		CSFavorite cs = cf.getCWS();
		return new File(FileFunctions.getJobFolder(), cs.csid+".report.html");
	}
	/**
	 * Same file name as getReportFileName but in the favorites folder; saveReportFile copies the
	 * finished report here.
	 */
	public static File getReportFileName2() {
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		CSFavorite cs = cf.getCWS();
		return new File(FileFunctions.getCSFavoritesFolder(), cs.csid+".report.html");
	}

	/**
	 * Translates a label through the context; with no context the text is returned as given.
	 */
	public String __(String text) {
		if (_context != null)
			return _context.__(text);
		return text;
	}

	public String getAppVersionInfo() {
		String version = "";
		try {
			PackageInfo pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
			// Also stores the formatted string in ExportAndReport._version as a side effect. The
			// second and third format arguments are always empty, so only versionName follows the
			// translated prefix.
			version = ExportAndReport._version = String.format(__("Version:%1$s%2$s %3$s"),pInfo.versionName,"","");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Joins the survey and design names as "survey - design". A missing side contributes an empty
	 * string, so a point with no design and survey "P1" gives "P1 - ", and a null point gives "".
	 */
	public String getNameForIdenticalPoint(CSIdenticalPoint point) {
		if (point == null)
			return "";
		String name = "";
		name += point.survey != null ? point.survey.name : "";
		name += " - ";
		name += point.design != null ? point.design.name : "";
		return name;
	}
	
	/**
	 * Builds each section in page order, then writes the file. The residual list reads
	 * survey.name, survey.c, design.name and design.c of each identical point, so it expects those
	 * to be present for every point.
	 */
	public void saveReportFile() {
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		CSFavorite cs = cf.getCWS();
		cf.getCWSLongCoordinateNames();
		// The name is taken before the page exists because the file-info table shows it.
		File filename = getReportFileName();
		String fileInfoHtml;
		// The size cell holds the $FILESIZE$ marker because the size is known only once the whole
		// page is built. The date uses the default locale pattern, and the time zone shows its
		// short standard-time name.
		fileInfoHtml =
"<table border=\"4\">\n" +
"<tr>\n" +
"	<th>"+__("Project file data")+"</th>\n" +
"	<th>"+__("Coordinate System")+"</th>\n" +
"</tr>\n" +
"<tr>\n" +
"	<td valign=\"top\">\n" +
"		<table border=0>\n" +
"		<tr>\n" +
"			<td>"+__("Name")+":</td>\n" +
"			<td>"+filename.getName()+"</td>\n" +
"		</tr>\n" +
"		<tr>\n" +
"			<td>"+__("Size")+":</td>\n" +
"			<td>$FILESIZE$</td>\n" +
"		</tr>\n" +
"		<tr>\n" +
"			<td>"+__("Date")+":</td>\n" +
"			<td>" + new SimpleDateFormat().format(new Date()) + "</td>\n" +
"		</tr>\n" +
"		<tr>\n" +
"			<td>"+__("Time Zone")+":</td>\n" +
"			<td>"+TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)+"</td>\n" +
"		</tr>\n" +
"		<tr>\n" +
"			<td>"+__("Description")+":</td>\n" +
"			<td></td>\n" +
"		</tr>\n" +
"		</table>\n" +
"	</td>\n" +
"	<td valign=\"top\">\n" +
"		<table border=0>\n" +
"		<tr>\n" +
"			<td>"+__("Name")+":</td>\n" +
"			<td>"+cs.csid+"</td>\n" +
"		</tr>\n" +
"		<tr>\n" +
"			<td>"+__("System")+":</td>\n" +
"			<td>"+cs.targetcs.cs.csID+"</td>\n" +
"		</tr>\n" +
"		<tr>\n" +
"			<td>"+__("Zone")+":</td>\n" +
"			<td>"+cs.targetcs.cs.zoneId+"</td>\n" +
"		</tr>\n" +
"		<tr>\n" +
"			<td>"+__("Geoid")+":</td>\n" +
"			<td>"+cs.targetcs.vs.csID+"</td>\n" +
"		</tr>\n" +
"		</table>\n" +
"	</td>\n" +
"</tr>\n" +
"</table>\n";
		// Lists only parameters whose fix flag is set, in the order origin latitude/longitude,
		// rotation, scale, origin north/east, vertical offset, inclinations.
		String constraintsHtml =
"<table border=\"4\">\n" +
"<tr>\n" +
"	<th>"+__("Fix Local CS Parameters")+"</th>\n" +
"</tr>\n" +
"<tr>\n" +
"	<td>\n" +
"	<table border=0>\n";
	// Set by any fixed parameter. If it stays false, the inner table gets a single "No contrains"
	// row so it is never empty.
	boolean has_constrain = false;
	if(_project.parameters.isFixOriginLatLon()) {
		constraintsHtml +=
"	<tr>\n" +
"		<td>"+__("Latitude Origin")+":</td>\n" +
"		<td>"+(_project.parameters.isFixOriginLatLon()?cf.latitudeToString(_project.parameters.getLatitudeOrigin()):"---")+"</td>\n" +
"	</tr>\n" +
"	<tr>\n" +
"		<td>"+__("Longitude Origin")+":</td>\n" +
"		<td>"+(_project.parameters.isFixOriginLatLon()?cf.longitudeToString(_project.parameters.getLongitudeOrigin()):"---")+"</td>\n" +
"	</tr>\n";
	has_constrain = true;
	}
	// Rotation and inclinations are held in radians and shown in degrees.
	if(_project.parameters.isFixRotation()) {
		constraintsHtml +=
"	<tr>\n" +
"		<td>"+__("Rotation")+":</td>\n" +
"		<td>"+(_project.parameters.isFixRotation()?cf.angleToString(DEG2RAD.Rad2Deg(_project.parameters.getRotation())):"---")+"</td>\n" +
"	</tr>\n";
	has_constrain = true;
	}
	// Scale is shown as a factor, so a stored difference of 0.0002 prints as 1.0002.
	if(_project.parameters.isFixScale()) {
		constraintsHtml +=
"	<tr>\n" +
"		<td>"+__("Scale")+":</td>\n" +
"		<td>"+(_project.parameters.isFixScale()?(_project.parameters.getScaleDifference()+1):"---")+"</td>\n" +
"	</tr>\n";
	has_constrain = true;
	}
	if(_project.parameters.isFixOriginNorthEast()) {
		constraintsHtml +=
"	<tr>\n" +
"		<td>"+__("North Origin")+":</td>\n" +
"		<td>"+(_project.parameters.isFixOriginNorthEast()?cf.heightToStringWithUnits(_project.parameters.getNorthOrigin()):"---")+"</td>\n" +
"	</tr>\n" +
"	<tr>\n" +
"		<td>"+__("East Origin")+":</td>\n" +
"		<td>"+(_project.parameters.isFixOriginNorthEast()?cf.heightToStringWithUnits(_project.parameters.getEastOrigin()):"---")+"</td>\n" +
"	</tr>\n";
	has_constrain = true;
	}
	if(_project.parameters.isFixVerticalOffset()) {
		constraintsHtml +=
"	<tr>\n" +
"		<td>"+__("Vertical Offset")+":</td>\n" +
"		<td>"+(_project.parameters.isFixVerticalOffset()?cf.heightToStringWithUnits(_project.parameters.getVerticalOffset()):"---")+"</td>\n" +
"	</tr>\n";
	has_constrain = true;
	}
	if(_project.parameters.isFixVerticalInclinations()) {
		constraintsHtml +=
"	<tr>\n" +
"		<td>"+__("Vertical Inclination North")+":</td>\n" +
"		<td>"+(_project.parameters.isFixVerticalInclinations()?cf.angleToString(DEG2RAD.Rad2Deg(_project.parameters.getNorthInclination())):"---")+"</td>\n" +
"	</tr>\n" +
"	<tr>\n" +
"		<td>"+__("Vertical Inclination East")+":</td>\n" +
"		<td>"+(_project.parameters.isFixVerticalInclinations()?cf.angleToString(DEG2RAD.Rad2Deg(_project.parameters.getEastInclination())):"---")+"</td>\n" +
"	</tr>\n";
	has_constrain = true;
	}
	if(has_constrain==false) {
		constraintsHtml+=
"<tr><td>"+__("No contrains")+"</td></tr>\n";
	}
	constraintsHtml+=
"	</table>\n" +
"	</td>\n" +
"</tr>\n" +
"</table>\n";
	// Computed parameters are printed whatever the fix flags, using the same formatters as the
	// constraints table.
	String report =
"<table border=\"4\">\n" +
"<tr>\n" +
"	<th>"+__("Plain Parameters")+"</th>\n" +
"</tr>\n" +
"<tr>\n" +
"	<td>\n" +
"	<table border=0>\n" +
"	<tr>\n" +
"		<td>"+__("Rotation")+":</td>\n" +
"		<td>"+cf.angleToString(DEG2RAD.Rad2Deg(_project.parameters.getRotation()))+"</td>\n" +
"	</tr>\n" +
"	<tr>\n" +
"		<td>"+__("Scale")+":</td>\n" +
"		<td>"+(_project.parameters.getScaleDifference()+1)+"</td>\n" +
"	</tr>\n" +
"	<tr>\n" +
"		<td>"+__("North Offset")+":</td>\n" +
"		<td>"+cf.heightToStringWithUnits(_project.parameters.getNorthOffset())+"</td>\n" +
"	</tr>\n" +
"	<tr>\n" +
"		<td>"+__("East Offset")+":</td>\n" +
"		<td>"+cf.heightToStringWithUnits(_project.parameters.getEastOffset())+"</td>\n" +
"	</tr>\n" +
"	</table>\n" +
"	</td>\n" +
"</tr>\n" +
"</table>\n" +
"<table border=\"4\">\n" +
"<tr>\n" +
"	<th>"+__("Height Parameters")+"</th>\n" +
"</tr>\n" +
"<tr>\n" +
"	<td>\n" +
"	<table border=0>\n" +
"		<td>"+__("Vertical Offset")+":</td>\n" +
"		<td>"+cf.heightToStringWithUnits(_project.parameters.getVerticalOffset())+"</td>\n" +
"	</tr>\n" +
"	<tr>\n" +
"		<td>"+__("Vertical Inclination North")+":</td>\n" +
"		<td>"+cf.angleToString(DEG2RAD.Rad2Deg(_project.parameters.getNorthInclination()))+"</td>\n" +
"	</tr>\n" +
"	<tr>\n" +
"		<td>"+__("Vertical Inclination East")+":</td>\n" +
"		<td>"+cf.angleToString(DEG2RAD.Rad2Deg(_project.parameters.getEastInclination()))+"</td>\n" +
"	</tr>\n" +
"	</table>\n" +
"	</td>\n" +
"</tr>\n" +
"</table>\n" +
"<table border=\"4\">\n" +
"<tr>\n" +
"	<th>"+__("Origin Parameters")+"</th>\n" +
"</tr>\n" +
"<tr>\n" +
"	<td>\n" +
"	<table border=0>\n" +
"	<tr>\n" +
"		<td>"+__("Latitude Origin")+":</td>\n" +
"		<td>"+cf.latitudeToString(_project.parameters.getLatitudeOrigin())+"</td>\n" +
"	</tr>\n" +
"	<tr>\n" +
"		<td>"+__("Longitude Origin")+":</td>\n" +
"		<td>"+cf.longitudeToString(_project.parameters.getLongitudeOrigin())+"</td>\n" +
"	</tr>\n" +
"	<tr>\n" +
"		<td>"+__("North Origin")+":</td>\n" +
"		<td>"+cf.heightToStringWithUnits(_project.parameters.getNorthOrigin())+"</td>\n" +
"	</tr>\n" +
"	<tr>\n" +
"		<td>"+__("East Origin")+":</td>\n" +
"		<td>"+cf.heightToStringWithUnits(_project.parameters.getEastOrigin())+"</td>\n" +
"	</tr>\n" +
"	</table>\n" +
"	</td>\n" +
"</tr>\n" +
"</table>\n";
		
// calculate Max Residuals		
		CSIdenticalPoint max_res_plane_point = null;
		CSIdenticalPoint max_res_h_point = null;
		CSIdenticalPoint max_res_3D_point = null;
		// Each maximum starts at 0 with a null point. The first point that qualifies for a
		// category is taken even if its residual is 0; later ones only if strictly larger, so ties
		// keep the earlier point.
		double max_res_plane = 0;
		double max_res_h = 0;
		double max_res_3D = 0;
		
		for(CSIdenticalPoint identical_point:_project.identical_points) {
			// Points with no residual on any axis are skipped; a point with only some NaN
			// components still enters the loop.
			if(Double.isNaN(identical_point.rx) && Double.isNaN(identical_point.ry) && Double.isNaN(identical_point.rh))
				continue;
			// The plane residual is the horizontal vector length: rx=3, ry=4 gives 5, and with
			// rh=12 the 3D residual below is 13.
			double res_plane = Math.sqrt(identical_point.rx*identical_point.rx+identical_point.ry*identical_point.ry);
			double res_h = Math.abs(identical_point.rh);
			double res_3D = max_res_3D;
			res_3D = Math.sqrt(identical_point.rx*identical_point.rx+identical_point.ry*identical_point.ry+identical_point.rh*identical_point.rh);
			// The plane maximum considers horizontal and combined points, the height maximum
			// vertical and combined points, and the 3D maximum only combined points; check and
			// no-control points feed none of them.
			if((identical_point.type==CSIdenticalPoint.Type.eHorizontalAndVertical 
						|| identical_point.type==CSIdenticalPoint.Type.eHorizontal)
					&& (max_res_plane_point == null || (res_plane>max_res_plane)) ) {
				max_res_plane = res_plane;
				max_res_plane_point = identical_point;
			}
			if((identical_point.type==CSIdenticalPoint.Type.eHorizontalAndVertical 
					|| identical_point.type==CSIdenticalPoint.Type.eVertical) 
					&& (max_res_h_point == null || (res_h>max_res_h)) ) {
				max_res_h = res_h;
				max_res_h_point = identical_point;
			}
			if(identical_point.type==CSIdenticalPoint.Type.eHorizontalAndVertical
					&& (max_res_3D_point == null || (res_3D>max_res_3D)) ) {
				max_res_3D = res_3D;
				max_res_3D_point = identical_point;
			} else {
				res_3D = max_res_3D;
			}
		}
		// A maximum of zero or NaN is shown as "---", while the point column still shows whichever
		// point was chosen.
		String plain_residual = "---";
		if(Double.isNaN(max_res_plane) == false && max_res_plane>0)
			plain_residual = cf.heightToStringWithUnits(max_res_plane);
		String height_residual = "---";
		if(Double.isNaN(max_res_h) == false && max_res_h>0)
			height_residual = cf.heightToStringWithUnits(max_res_h);
		String residual_3d = "---";
		if(Double.isNaN(max_res_3D) == false && max_res_3D>0)
			residual_3d = cf.heightToStringWithUnits(max_res_3D);
		
		// Each row pairs a maximum with the name from getNameForIdenticalPoint; a null point gives
		// an empty cell.
		String summary =
"<table border=4>\n" +
"<tr>\n" +
"<th></th>\n" +
"<th>"+__("Maximum Residuals")+"</th>\n" +
"<th>"+__("Point")+"</th>\n</tr>\n" +
"<tr>\n" +
"<th>"+__("in plain")+"</th>\n" +
"<td halign=\"center\">"+plain_residual+"</td>\n" +
"<td>"+getNameForIdenticalPoint(max_res_plane_point)+"</th>\n" +
"</tr>\n" +
"<tr>\n" +
"<th>"+__("height")+"</th>\n" +
"<td halign=\"center\">"+height_residual+"</td>\n" +
"<td>"+getNameForIdenticalPoint(max_res_h_point)+"</th>\n" +
"</tr>\n" +
"<tr>\n" +
"<th>"+__("3D")+"</th>\n" +
"<td halign=\"center\">"+residual_3d+"</td>\n" +
"<td>"+getNameForIdenticalPoint(max_res_3D_point)+"</th>\n" +
"</tr>\n" +
"</table>\n";
		
		String residual_list;
		residual_list =
"<table border=4>\n" +
"<tr>\n" +
"<th>"+__("Survey Point")+"</th>\n" +
"<th>"+__("Computed")+"</th>\n" +
"<th>"+__("Design Point")+"</th>\n" +
"</tr>\n";
		// Builds one table row per identical point, with survey, computed and design columns.
		// Unlike the summary loop, points whose residuals are all NaN are listed too.
		for(CSIdenticalPoint identical_point: _project.identical_points){
			String computed_latitude = "---";
			String computed_longitude = "---";
			String computed_altitude = "---";
			
if(identical_point.survey != null && identical_point.survey.c != null) {
	// Converts a clone, so the project's own coordinate object is not the one passed to toCWS.
	Coordinate coord = identical_point.survey.c.clone();
	// If conversion fails, the computed North, East and Height cells stay "---". Otherwise
	// coords[0], coords[1] and coords[2] fill those three cells in that order.
	if(cf.toCWS(coord) == true) {
	String coords[] = cf.coordinateToStrings(coord);			
	computed_latitude = coords[0];
	computed_longitude = coords[1];
	computed_altitude = coords[2];
}
}
			String plain_residual_point = "---";
			// Each per-point residual is formatted only when every component it uses is a number;
			// otherwise it prints "---".
			if(Double.isNaN(identical_point.rx) == false && Double.isNaN(identical_point.ry) ==false) {
				plain_residual_point = cf.heightToStringWithUnits(Math.sqrt(identical_point.rx*identical_point.rx+identical_point.ry*identical_point.ry));
			}
			String height_residual_point = "---";
			if(Double.isNaN(identical_point.rh) == false)
				height_residual_point = cf.heightToStringWithUnits(Math.abs(identical_point.rh));
			String residual_3d_point = "---";
			if(Double.isNaN(identical_point.rx) == false && Double.isNaN(identical_point.ry) == false && Double.isNaN(identical_point.rh) == false) 
				residual_3d_point = cf.heightToStringWithUnits(Math.sqrt(identical_point.rx*identical_point.rx+identical_point.ry*identical_point.ry+identical_point.rh*identical_point.rh));
			
			// Each residual slot defaults to two empty cells, so every row keeps the same column
			// count. Check points get all three residuals and no-control points get none.
			String horizontal_residual = "\t\t<td></td>\n\t\t<td></td>";
			if (identical_point.type == CSIdenticalPoint.Type.eHorizontal|| identical_point.type == CSIdenticalPoint.Type.eHorizontalAndVertical ||identical_point.type == CSIdenticalPoint.Type.eCheck) {
				horizontal_residual = "\t\t<td><b>"+__("Plain Residual")+"</b></td>\n" +
"\t\t<td>"+plain_residual_point+"</td>";
			}
			
			String vertical_residual = "\t\t<td></td>\n\t\t<td></td>";
			if (identical_point.type == CSIdenticalPoint.Type.eVertical|| identical_point.type == CSIdenticalPoint.Type.eHorizontalAndVertical ||identical_point.type == CSIdenticalPoint.Type.eCheck) {
				vertical_residual = "\t\t<td><b>"+__("Height Residual")+"</b></td>\n" +
"\t\t<td>"+height_residual_point+"</td>";
			}
			
			String residual_3D = "\t\t<td></td>\n\t\t<td></td>";
			if(identical_point.type == CSIdenticalPoint.Type.eHorizontalAndVertical ||identical_point.type == CSIdenticalPoint.Type.eCheck) {
				residual_3D = "\t\t<td><b>"+__("Residual 3D")+"</b></td>\n" +
"\t\t<td>"+residual_3d_point+"</td>";
			}
			
			// The survey column shows the stored geodetic coordinate, the computed column the
			// converted values, and the design column the grid values plus the type label.
			residual_list+=
"<tr>\n" +
"<td valign=\"top\">\n" +
"	<table>\n" +
"	<tr>\n" +
"		<td><b>"+__("Point")+"</b></td>\n" +
"		<td>"+identical_point.survey.name+"</td>\n" +
"	</tr>\n" +
"	<tr>\n" +
"		<td><b>"+__("Latitude")+"</b></td>\n" +
"		<td>"+cf.latitudeToString(identical_point.survey.c.lat())+"</td>\n" +
"	</tr>\n" +
"	<tr>\n" +
"		<td><b>"+__("Longitude")+"</b></td>\n" +
"		<td>"+cf.longitudeToString(identical_point.survey.c.lon())+"</td>\n" +
"	</tr>\n" +
"	<tr>\n" +
"		<td><b>"+__("Altitude")+"</b></td>\n" +
"		<td>"+cf.heightToStringWithUnits(identical_point.survey.c.alt())+"</td>\n" +
"	</tr>\n" +
"	</table>\n" +
"</td>\n" +
"<td valign=\"top\">\n" +
"	<table>\n" +
"	<tr>\n" +
"		<td><b>"+__("Point")+"</b></td>\n" +
"		<td>"+getNameForIdenticalPoint(identical_point)+"</td>\n" +
"	</tr>\n" +
"	<tr>\n" +
"		<td><b>"+__("North")+"</b></td>\n" +
"		<td>"+computed_latitude+"</td>\n" +
"	</tr>\n" +
"	<tr>\n" +
"		<td><b>"+__("East")+"</b></td>\n" +
"		<td>"+computed_longitude+"</td>\n" +
"	</tr>\n" +
"	<tr>\n" +
"		<td><b>"+__("Height")+"</b></td>\n" +
"		<td>"+computed_altitude+"</td>\n" +
"	</tr>\n" +
"	<tr>\n" + horizontal_residual + "\n	</tr>\n"+
"	<tr>\n" + vertical_residual + "\n	</tr>\n"+
"	<tr>\n" + residual_3D + "\n	</tr>\n"+
"	</table>\n" +
"</td>\n" +
"<td valign=\"top\">\n" +
"	<table>\n" +
"	<tr>\n" +
"		<td><b>"+__("Point")+"</b></td>\n" +
"		<td>" + identical_point.design.name + "</td>\n" +
"	</tr>\n" +
"	<tr>\n" +
"		<td><b>"+__("North")+"</b></td>\n" +
"		<td>" + cf.heightToStringWithUnits(identical_point.design.c.n()) + "</td>\n" +
"	</tr>\n" +
"	<tr>\n" +
"		<td><b>"+__("East")+"</b></td>\n" +
"		<td>" + cf.heightToStringWithUnits(identical_point.design.c.e()) + "</td>\n" +
"	</tr>\n" +
"	<tr>\n" +
"		<td><b>"+__("Height")+"</b></td>\n" +
"		<td>" + cf.heightToStringWithUnits(identical_point.design.c.h()) + "</td>\n" +
"	</tr>\n" +
"	<tr>\n" +
"		<td><b>"+__("Type")+"</b></td>\n" +
"		<td>" + typeToString(identical_point.type) + "</td>\n" +
"	</tr>\n" +
"	</table>\n" +
"</td>\n" +
"</tr>\n";
		}
residual_list+=
"</table>\n";
		
		String html;
// html codes
		html = "<!DOCTYPE html>\n" +
"<html>\n" +
"<head>\n" +
"<meta charset=\"UTF-8\">\n" +
"<style>\n" +
"body {\n" +
"	background-color: linen;\n" +
"}\n" +
"h1 {\n" +
"color: maroon;" +   
"margin-left: 40px;\n" +
"}\n" +
"</style>\n" +
"</head>\n" +
"<body>\n";

		// Page order is file info, constraints, computed parameters, residual summary, residual
		// list, then the version line.
		html += fileInfoHtml + "<h2>"+__("Localization Constrains")+"</h2>\n"
		+ constraintsHtml + "<h1>"+__("Localization Report")+"</h1>\n"
		+ report + "<h2>"+__("Control Point Residuals")+"</h2>\n<h3>"+__("Summary")+"</h3>\n"
		+ summary + "<h3>"+__("Residual List")+"</h3>\n" + residual_list + "<br><h3>Acme Field Suite "
		+ getAppVersionInfo() + "<h3>\n</body>\n</html>";
		
		// The marker is replaced with a size formatted from html.length() minus 4, a character
		// count taken before the replacement.
		TextFile.saveTextFile(filename, html.replace("$FILESIZE$", FileTimeAndSizeConversion.formatSizeString(html.length()-4)));
		File filename2 = getReportFileName2();
		// Copies only if the first write produced a file; any existing favorites copy is deleted
		// first.
		if(filename.exists()) {
			if(filename2.exists()) FileFunctions.deleteFile(filename2);
			FileFunctions.copyFile(filename, filename2);
		}
	}
	
	/**
	 * Maps each of the five types to a translated label; any other value gives an empty string.
	 */
	public String typeToString(CSIdenticalPoint.Type t){
		switch(t){
			case eHorizontalAndVertical: return __("Plain + Height");
			case eHorizontal: return __("Horizontal only");
			case eVertical: return __("Vertical only");
			case eCheck: return __("Check only");
			case eNoControl: return __("No control");
		}
		return "";
	}

}
