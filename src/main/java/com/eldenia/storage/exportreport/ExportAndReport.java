/*
 * Turns the open job into exported drawing and point files and into reports built from templates.
 * exportPoints shows a format dialog and hands off to a settings screen, a file selector, a
 * sub-dialog or a WFS provider; the export() callback then sends AUTOCAD_DWG and AUTOCAD_DXF to
 * exportTeigha and all other formats to exportNative. report() copies a template file or folder,
 * and copyTextFile expands each line's %TOKEN% placeholders, rendering table blocks row by row
 * through splitFormat and the process*Item methods. Report state is kept in instance fields: the
 * output file, the escaping flags, the last-row flag and the row counters.
 */
package com.eldenia.storage.exportreport;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.documentfile.provider.DocumentFile;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.cs.BLH2XYZ;
import com.eldenia.cs.CS;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cs.Ellipsoid;
import com.eldenia.cs.GeoidInfo;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSDesignPoint;
import com.eldenia.cws.localization.CSIdenticalPoint;
import com.eldenia.cws.localization.CSSurveyPoint;
import com.eldenia.cws.localization.JCSLocalizationProjectParser;
import com.eldenia.cws.localization.LocalizationProject;
import com.eldenia.importexport.DXFSettingsData;
import com.eldenia.importexport.ExportDataset;
import com.eldenia.importexport.NativeDXFExport;
import com.eldenia.importexport.gui.DxfExportFragmentActivity;
import com.eldenia.importexport.gui.DxfExportPreferenceFragment;
import com.eldenia.importexport.gui.ExportDelegate;
import com.eldenia.importexport.gui.HTMLReportDelegate;
import com.eldenia.importexport.gui.MapInfoExportFragmentActivity;
import com.eldenia.importexport.gui.ReportFragmentActivity;
import com.eldenia.importexport.gui.ReportPreferenceFragment;
import com.eldenia.storage.ControllerInfo;
import com.eldenia.storage.CorrectionSourceDB;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.StakeoutInfo;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.SurveySettingsDB;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.stringparcer.ExportPointsActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ShareFile;
import com.eldenia.utils.fortmats.CoordinateFormat;
import com.eldenia.utils.fortmats.LatLonFormat;
import com.eldenia.utils.importexport.WfsExportDataProvider;
import com.eldenia.utils.importexport.WfsExportInterface;
import com.eldenia.utils.list.ListItem;
import com.opendesign.android.TeighaDWGJni;
import com.velbevel.android.simplefilechooser.MoveAfterExport;
import com.velbevel.android.simplefilechooser.ui.JavadFileSelector;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * exportPoints registers this instance with DxfExportPreferenceFragment and
 * ReportPreferenceFragment, so the same object, with its dialog state and report fields, serves
 * the later export() or report() call. Row counters and flags are plain instance fields, so two
 * reports rendered at once through one instance would share them.
 */
public class ExportAndReport implements ExportDelegate, HTMLReportDelegate {
	/**
	 * Static, so every instance sees the same value. processLine puts "JMT " plus this text (or
	 * "JMT " alone when null) in place of %SOFTWARE_NAME%. exportNative uses it as the app version
	 * when it is non-empty, keeping only what follows the first ':' when that colon is past index
	 * 0, so "Field:2.1" becomes "2.1".
	 */
	public static String _version = null;

	/**
	 * copyTextFile sets both flags from the destination extension before any line is processed.
	 * html() then escapes double quotes as &quot; for htm* files and as \" for json* files, and
	 * leaves them alone for any other file.
	 */
	public boolean _isHTML = false;
	public boolean _isJSON = false;

	/**
	 * Running row number for NUMBER fields in the site, vector and stakeout tables.
	 * processTableItem and processStakeoutInfoItem increment it before printing, so the first row
	 * shows 1. Nothing in this class resets it, so numbering carries on across tables written
	 * through the same instance.
	 */
	public int number = 0;
	/**
	 * Each table loop sets this before a row is rendered. NOT_LAST_COMMA then yields "," for every
	 * row except the one at the last list index, so templates can emit comma-separated lists
	 * without a trailing comma.
	 */
	public boolean _isLastObject = false;
	/**
	 * Separate running number for NUMBER fields in the control (identical point) table;
	 * processIdenticalPointTableItem increments it.
	 */
	public int ip_number = 0;

	public JavadActivity _activity = null;
	/**
	 * Latitude/longitude format used only for the central meridian and the latitude of origin in
	 * the projection part of the coordinate system table.
	 */
	public LatLonFormat _llFormat = new LatLonFormat();

	/**
	 * The item click in the format dialog sets this, and the Export button reads it. It starts as
	 * UNKNOWN, which matches no case in the Export handler, so pressing Export then just closes
	 * the dialog.
	 */
	public ExportDelegate.ExportFormat exportType = ExportDelegate.ExportFormat.UNKNOWN;

	public int _exportObjects = 0;
	public int _exportTrajectoriesAs = 0;

	/**
	 * Northing-before-easting flag for the PNEZ export. It is loaded from PNEZ.ini when the format
	 * dialog opens and flipped by repeated clicks on the first row. exportNative uses it to swap
	 * the first two slots of each vertex triplet.
	 */
	public boolean _isPNEZ = true;

	/**
	 * Kept so that the click handler can find the first list row and relabel it after the
	 * PNEZ/PENZ toggle.
	 */
	public AlertDialog _typeExportDialog;
	/**
	 * True right after the dialog opens. The first click on the PNEZ row only selects it; only
	 * later clicks on that row flip the order. Clicks on other rows leave this flag as it is.
	 */
	public boolean _isFirstClick;
	/**
	 * Callback for the end of the export dialog. The Export button clears this field before
	 * dispatching, so the dismiss handler reports completion only for Cancel or another dismissal
	 * without Export. The empty ASCII case reports completion itself.
	 */
	public ExportIsOverListener _exportIsOeverListener;
	/**
	 * setUriForMoveAfterExport creates this when it gets a non-null target uri. export() asks it
	 * to move the finished file and passes along whether sharing was chosen.
	 */
	public MoveAfterExport _moveAfterExport;
	/**
	 * Report output file currently being written. %FILENAME_ONLY% reads its name, and
	 * siteImageTable uses it to name and create the images subfolder.
	 */
	public DocumentFile _destFile;

	/**
	 * Set through setWfsExportInterface; while it is null, choosing "to WFS Server" does nothing.
	 */
	public WfsExportInterface _wfsExportInterface;

	public ExportAndReport(JavadActivity a) {
		_activity = a;
	}

	/**
	 * Maps the eight basic android Color constants to palette indexes 0 to 7 (Color.BLACK gives 0,
	 * Color.WHITE gives 7). Any other color int is returned unchanged, so a custom ARGB value does
	 * not become an index.
	 */
	public static int color2DxfColor(int color){
		switch (color){
			case Color.BLACK:
				return 0;
			case Color.RED:
				return 1;
			case Color.YELLOW:
				return 2;
			case Color.GREEN:
				return 3;
			case Color.CYAN:
				return 4;
			case Color.BLUE:
				return 5;
			case Color.MAGENTA:
				return 6;
			case Color.WHITE:
				return 7;
			default:
				return color;
		}
	}

	/**
	 * Converts src in place and returns the same object, so callers pass a clone. false converts
	 * to the current working coordinate system through toCWS; true converts to WGS84, which
	 * exportNative asks for only with the GOOGLE format.
	 */
	public static Coordinate convertCoordinate(Coordinate src, ConvertAndFormat f, boolean doConvert_wgs84_to_cs) {
		if (!doConvert_wgs84_to_cs) {
			f.toCWS(src);
		} else {
			f.toWGS84(src);
		}

		return src;
	}

	/**
	 * Translates a UI string through the activity; with no activity the given text is returned
	 * unchanged.
	 */
	public String __(String s) {
		return _activity != null ? _activity.__(s) : s;
	}

	/**
	 * Attaches the antenna height and the horizontal distance to the base to the feature most
	 * recently added to dxf_export, so it must run right after that feature is added. Items that
	 * are not SurveyObjects send 0 for both. A SurveyObject without a base, or whose base has no
	 * coordinate, sends its antenna height and a distance of 0.
	 */
	public void addRTKBaseAndAntenna(ListItem li, NativeDXFExport dxf_export, ConvertAndFormat f) {
		double distance = 0.;
		double antennaHeight = 0.;

		if (li instanceof SurveyObject) {
			SurveyObject so = (SurveyObject) li;
			antennaHeight = so.antenna_height;

			// calculate distance between local point and Base
			RTKBase base = so.base;

			if (base != null) {
				// convert coordinates to cws
				Coordinate so_c = base.getCoordinateClone();

				if (so_c != null) {
					// Both positions go through the same working-system conversion, so the
					// difference is taken on one grid. For example, base N=100, E=200 and point
					// N=103, E=204 give sqrt(9 + 16) = 5.
					Coordinate local_c = convertCoordinate(li.getCoordinateClone(), f, false);
					so_c = convertCoordinate(so_c, f, false);

					final double linear_x = (so_c.n() - local_c.n());
					final double linear_y = (so_c.e() - local_c.e());

					distance = Math.sqrt(linear_x * linear_x + linear_y * linear_y);
				}
			}
		}

		dxf_export.exportAddAntennaAndDistanceForLastPoint(antennaHeight, distance);
	}

	/**
	 * Builds the control table from the identical points of the localization project parsed out of
	 * the working system XML: one rendered row per identical point, in project order.
	 */
	public void controlTable(String tableFormat, BufferedWriter file) throws IOException {
		String[] split = splitFormat(tableFormat);

		// get coordinate system
		String xml = ConvertAndFormat.getInstance().getCWS().xml;
		JCSLocalizationProjectParser parser = new JCSLocalizationProjectParser();
		LocalizationProject lp = parser.parseLocalizationProject(xml);

		for (int i = 0; i < lp.identical_points.size(); i++) {
			CSIdenticalPoint ip = (CSIdenticalPoint) lp.identical_points.get(i);

			// Computed before rendering, so a NOT_LAST_COMMA field in this row already knows
			// whether the row is the final one.
			_isLastObject = i == lp.identical_points.size() - 1;

			String str = stringForIdenticalPoint(split, ip);

			file.append(str);

			// A row that the template does not end with a newline gets one, so each identical
			// point lands on its own line.
			if (!str.endsWith("\n")) {
				file.append("\n");
			}
		}
	}

	/**
	 * Walks the split pieces. Pieces between %COORDINATE_SYSTEM_PROJECTION% and
	 * %COORDINATE_SYSTEM_PROJECTION_END% form a description, and pieces between the ITEMS and
	 * ITEMS_END markers form a per-item row template; everything else is copied through. At the
	 * END marker both parts go to processCoordinateSystemProjection. For non-grid systems that
	 * method returns "", so the whole projection block disappears.
	 */
	public void coordinateSystemTable(String tableFormat, BufferedWriter file) throws IOException {
		// Runs before splitting, so known header tokens such as %COORDINATE_SYSTEM_NAME% are
		// already replaced when the pieces are examined.
		String processedTableFormat = processLine(tableFormat);
		String[] split = splitFormat(processedTableFormat);

		boolean gettingProjectionDescription = false;
		boolean gettingProjectionItems = false;
		StringBuilder projection_description = new StringBuilder();
		StringBuilder projections_items = new StringBuilder();
		StringBuilder sb = new StringBuilder();
		for (String item : split) {
			if (item.length() > 0) {
				if (item.equals("%COORDINATE_SYSTEM_PROJECTION%")) {
					gettingProjectionDescription = true;
					projection_description = new StringBuilder();
				} else if (item.equals("%COORDINATE_SYSTEM_PROJECTION_END%")) {
					String desc = projection_description == null ? "" : projection_description.toString();
					// Drops one leading newline so the substituted block does not open with an
					// empty line.
					if (desc.length() > 0 && desc.charAt(0) == '\n') {
						desc = desc.substring(1);
					}

					String items = projections_items == null ? "" : projections_items.toString();

					gettingProjectionDescription = false;
					sb.append(processCoordinateSystemProjection(desc, items));
				} else if (item.equals("%COORDINATE_SYSTEM_PROJECTION_ITEMS%")) {
					gettingProjectionItems = true;
					projections_items = new StringBuilder();
					// Leaves the items token inside the description;
					// processCoordinateSystemProjection later inserts the rendered rows at that
					// spot.
					projection_description.append(item + "%");
				} else if (item.equals("%COORDINATE_SYSTEM_PROJECTION_ITEMS_END%")) {
					gettingProjectionItems = false;
				} else {
					// An item block sits inside the description block, so both flags are true
					// there; checking items first sends those pieces to the row template.
					if (gettingProjectionItems) {
						projections_items.append(item);
					} else if (gettingProjectionDescription) {
						projection_description.append(item);
					} else {
						sb.append(item);
					}
				}
			}
		}

		processedTableFormat = sb.toString();

		file.append(processedTableFormat);

		if (!processedTableFormat.endsWith("\n")) {
			file.append("\n");
		}
	}

	/**
	 * Copies bytes through the active context's ContentResolver, so it works on document uris as
	 * well as on plain files. Returns false when there is no active context, when a stream cannot
	 * be opened, or when FileFunctions.copyFile2 reports failure. Any stream that was opened is
	 * closed in every case.
	 */
	public boolean copyDocFile(DocumentFile from, DocumentFile to) {
		Context context = JavadActivity.getActiveContext();
		if (context == null) return false;

		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {
			inputStream = context.getContentResolver().openInputStream(from.getUri());
			outputStream = context.getContentResolver().openOutputStream(to.getUri());

		} catch (IOException e) {
			e.printStackTrace();
		}

		boolean res = false;

		if (inputStream != null && outputStream != null) {
			res = FileFunctions.copyFile2(inputStream, outputStream);
		}

		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException ignored) {
			}
		}

		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException ignored) {
			}
		}

		return res;
	}

	/**
	 * Recursively mirrors a template folder into the destination, renaming each entry through
	 * processFileName. Files whose extension starts with "htm" are expanded as report templates by
	 * copyTextFile; other files are copied byte for byte. A file named imageOfNetwork.png is first
	 * redrawn into the template's own entry by drawNetworkToImageFile and then copied. The result
	 * is true whatever the individual copies return.
	 */
	public boolean copyFolder(DocumentFile from, DocumentFile to) {
		DocumentFile[] subFiles = from.listFiles();

		for (DocumentFile item : subFiles) {
			String dstFileName = item.getName();

			// Each occurrence of "filename" becomes the job name, so a template entry
			// "filename.html" in job "Site1" is created as "Site1.html".
			dstFileName = processFileName(dstFileName);

			if (item.isDirectory()) {
				DocumentFile folder = to.createDirectory(dstFileName);
				copyFolder(item, folder);
			} else {
				DocumentFile dstFile = to.createFile(null, dstFileName);

				String ext = getFileExtension(item);

				// indexOf == 0 means the extension begins with "htm". So "htm" and "html" files
				// are expanded, while "xhtml" or "css" files are copied as bytes.
				if (ext.indexOf("htm") == 0) {
					copyTextFile(item, dstFile);
				} else {
					if (item.getName().equals("imageOfNetwork.png")) {
						drawNetworkToImageFile(item);
					}
					copyDocFile(item, dstFile);
				}
			}
		}

		return true;
	}

	/**
	 * Expands a template into an existing destination file. _destFile and the escaping flags are
	 * set first, even when the method then returns false for a null or missing file. Lines are
	 * read with the default charset and written as UTF-8. Lines that hold a table marker are
	 * replaced by rows written straight to w. Returns false when there is no active context or an
	 * IOException occurs; both streams are closed either way.
	 */
	public boolean copyTextFile(DocumentFile from, DocumentFile to) {
		_destFile = to;

		// The flags come from the destination name, so "Job.html" escapes quotes for HTML and
		// "Job.json" for JSON whatever the template file's own extension is.
		_isHTML = getFileExtension(to).indexOf("htm") == 0;
		_isJSON = getFileExtension(to).indexOf("json") == 0;

		if (from == null || to == null) {
			return false;
		}

		if (!from.exists()) {
			return false;
		}

		// The destination must already exist; report() and copyFolder create it before calling.
		if (!to.exists()) {
			return false;
		}

		BufferedReader r = null;
		BufferedWriter w = null;

		boolean error = false;

		try {
			Context context = JavadActivity.getActiveContext();
			if (context == null) return false;

			r = new BufferedReader(new InputStreamReader(context.getContentResolver().openInputStream(from.getUri())));
			w = new BufferedWriter(new OutputStreamWriter(context.getContentResolver().openOutputStream(to.getUri()), "UTF8"));

			String line;
			while ((line = r.readLine()) != null) {
				// A line of two characters or fewer cannot hold a complete %X% token, so it is
				// written unchanged.
				if (line.length() > 2) {
					// May read further lines from r to collect a table template and write the
					// table into w directly; in that case it returns null.
					line = processLineWithTables(line, r, w);
				}

				// null means this line's output was already written as a table.
				if (line != null) {
					w.write(line);

					if (!line.endsWith("\n")) {
						w.write("\n");
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();

			error = true;
		}

		if (r != null) {
			try {
				r.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (w != null) {
			try {
				w.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return !error;
	}

	/**
	 * Opens an output stream on the given document and lets ImageDrawer write the network picture
	 * into it, using the document name. Does nothing when there is no active context; an
	 * IOException is only printed.
	 */
	public void drawNetworkToImageFile(DocumentFile to) {
		Context context = JavadActivity.getActiveContext();
		if (context == null) return;

		try {
			OutputStream stream = context.getContentResolver().openOutputStream(to.getUri());

			ImageDrawer imageDrawer = new ImageDrawer();
			imageDrawer.drawNetworkToImageFile(stream, to.getName());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ExportDelegate entry, called with the chosen file name and, for drawing formats, the
	 * settings. After the writer finishes, the optional move-after-export step runs. Then the file
	 * is shared when JavadFileSelector.shouldShare() is true; otherwise a completion toast is
	 * shown. These steps run whatever rc the writer returned.
	 */
	@Override
	public boolean export(ExportDataset[] fileToExport, String fileName, ExportFormat format, DXFSettingsData dxfSettings) {
		boolean rc = true;

		if (format == ExportFormat.AUTOCAD_DWG || format == ExportFormat.AUTOCAD_DXF) {
			rc = exportTeigha(fileToExport, fileName, format, dxfSettings);
		} else {
			rc = exportNative(fileToExport, fileName, format, dxfSettings);
		}

		boolean shareFile = JavadFileSelector.shouldShare();

		if (_moveAfterExport != null) {
			_moveAfterExport.moveAfterExport(_activity, shareFile);
		}

		if (shareFile) {
			ShareFile.share(_activity, new File(fileName));
		} else {
			_activity.showToastLong(__("Export completed!"));
		}

		return rc;
	}

	/**
	 * Writes every format except DWG/DXF through the native exporter, in a fixed order: check that
	 * its library loaded, initialise a header, add one dataset per non-empty ExportDataset with
	 * its features, map the format to a native code, run the native step loop and finish. Returns
	 * false only when the library is not loaded; otherwise it returns true, even if a step stops
	 * early.
	 */
	public boolean exportNative(ExportDataset[] fileToExport, String fileName, ExportFormat format, DXFSettingsData dxfSettings) {
		NativeDXFExport nativeExport = new NativeDXFExport();

		if (!nativeExport.isLibraryLoadedOK()) {
			return false;
		}

		JobDB db = JobDB.getInstance();
		// GOOGLE output converts trajectory vertices and points to WGS84 instead of the working
		// system. DIGITALS_TXT additionally attaches antenna height and distance to base after
		// each feature.
		boolean exportToGoogle = format == ExportFormat.GOOGLE;
		boolean doNotInverseXY = format == ExportFormat.PNEZ || format == ExportFormat.ASCII;
		boolean addAntennaAndDistanceForPoint = format == ExportFormat.DIGITALS_TXT;

		// prepare data for export
		int exportFormat;
		File file = new File(fileName);
		{
			ConvertAndFormat f = ConvertAndFormat.getInstance();

			// With DXF settings, the header takes the job name, the inverse-XY flag and the two
			// label field codes. Without them it gets job, app, receiver and controller metadata
			// plus the coordinate system id.
			if (dxfSettings != null) {
				int eTextField1 = DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettings.m_eTextField1);
				int eTextField2 = DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettings.m_eTextField2);

				nativeExport.exportInitDXF(db.getJobName(),
						dxfSettings.m_bInverseXY ? 1 : 0,
						eTextField1, eTextField2);
			} else {
				// A null or empty _version falls back to the package versionName. A _version like
				// "Field:2.1" becomes "2.1"; one without a colon past index 0 is used whole.
				String appVersion = _version == null || _version.length() == 0 ? getAppVersionInfo() : _version;

				if (_version != null) {
					if (_version.indexOf(':') > 0) {
						appVersion = _version.substring(_version.indexOf(':') + 1);
					}
				}

				String buildDate = getAppBuildDate();
				ControllerInfo controllerInfo = db.getControllerInfo();
				ReceiverInfo receiverInfo = db.getLastReceiverInfo();
				String receiverModel = "";
				String receiverID = "";
				String ControllerSN = "";
				String controllerManufacturer = "";
				String controllerModel = "";

				receiverModel = receiverInfo != null ? receiverInfo.Model : receiverModel;
				receiverID = receiverInfo != null ? receiverInfo.Id : receiverID;
				// The serial number passed in the controller slot comes from the last receiver
				// info, not from controllerInfo.
				ControllerSN = receiverInfo != null ? receiverInfo.SN : ControllerSN;
				controllerManufacturer = controllerInfo != null ? controllerInfo.controllerManufacturer : controllerManufacturer;
				controllerModel = controllerInfo != null ? controllerInfo.controllerModel : controllerModel;

				String cs = f.getCWS().csid.toString();
                // True only when the working system type is GEODETIC.
                boolean is_wgs84_based = f.getCWS().type == CS.CSType.GEODETIC;

				// The MapInfo formats need prj.db3 in the app folder; it is copied from assets
				// only when missing. The coordinate system string is then replaced by Jcs2Prj's
				// conversion of the working system XML.
				if (format == ExportFormat.MAPINFO_MIF || format == ExportFormat.MAPINFO_TAB) {
					File mapinfoDB = new File(FileFunctions.getAppFolder(), "prj.db3");
					if (!mapinfoDB.exists()) {
						FileFunctions.copyFileFromAssets(_activity, "mapinfo/prj.db3", mapinfoDB);
					}
					cs = Jcs2Prj.jcs2prj(f.getCWS().xml);
				}

				nativeExport.exportInit(db.getJobName(), appVersion, buildDate,
						receiverModel, receiverID, ControllerSN, controllerManufacturer, controllerModel, cs, is_wgs84_based);
			}
		}

		// buffer offsets of north and east values
		int Easting = 0;
		// Offsets within each three-value vertex record. By default slot 0 receives c.n() and slot
		// 1 receives c.e(). For the PNEZ format with _isPNEZ set the two swap, so a vertex with
		// n=10, e=20, h=5 is stored as [10, 20, 5] normally and as [20, 10, 5] then. Point
		// features are not affected, because they pass n and e directly.
		int Northing = 1;
		if (format == ExportFormat.PNEZ && _isPNEZ) {
			Easting = 1;
			Northing = 0;
		}

		// get data for export
		ConvertAndFormat f = ConvertAndFormat.getInstance();
		for (ExportDataset dataSet : fileToExport) {
			// Datasets with no points are skipped entirely, so no empty dataset header is written.
			if (dataSet.points != null && dataSet.points.size() != 0) {
				nativeExport.exportAddDataSet(dataSet.name);

				for (Object o : dataSet.points) {
					boolean exported = false;

					// Objects that are not ListItem instances are skipped. The VSComplexObject
					// branch is reached only for objects that are also ListItems.
					if (o instanceof ListItem) {
						ListItem li = (ListItem) o;

						// export ListItems, need to export properly complex objects
						if (li instanceof SurveyObject) {
							SurveyObject so = (SurveyObject) li;

							// export trajectory
							if (so.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
								SurveyTrajectory st = (SurveyTrajectory) so;

								if (st.hasVertexes()) {
									int buffer_size = st.getVertexCount();
									// Three doubles per vertex (first slot, second slot, height),
									// so 4 vertices need 12 values.
									double[] buffer = new double[buffer_size * 3];
									for (int i_vertex = 0; i_vertex < buffer_size; i_vertex++) {
										final int ptr = i_vertex * 3;
										GPSEpoch ge = st.getVertex(i_vertex);

										if (ge != null) {
											Coordinate c = convertCoordinate(ge.getCoordinateClone(), f, exportToGoogle);

											buffer[ptr + Easting] = c.n();
											buffer[ptr + Northing] = c.e();
											buffer[ptr + 2] = c.h();
										}
									}

									// add polyline to data set
									nativeExport.exportAddPolylineToDataset(st.name, st.description, st.code, 0, buffer);

									if (addAntennaAndDistanceForPoint) {
										addRTKBaseAndAntenna(li, nativeExport, f);
									}

									exported = true;
								}
							}
						} else if (o instanceof VSComplexObject) {
							// Complex objects are always converted to the working system, GOOGLE
							// output included, and honour inverse XY only when DXF settings were
							// given. exported is set even when the object has no vertices, so an
							// empty complex object is dropped rather than written as a point.
							VSComplexObject cos = (VSComplexObject) o;

							if (cos != null && cos.vertices != null) {
								int vertexCount = cos.vertices.size();
								if (vertexCount > 0) {
									int buffer_size = 3 * vertexCount;
									double[] buffer = new double[buffer_size];
									for (int idx = 0; idx < vertexCount; idx++) {
										VSVertex v = cos.vertices.get(idx);

										if (v != null) {
											Coordinate coordinate = convertCoordinate(v.getCoordinateClone(), f, false);
											if (coordinate != null) {
												buffer[3 * idx + Easting] = dxfSettings != null && dxfSettings.m_bInverseXY ? coordinate.e() : coordinate.n();
												buffer[3 * idx + Northing] = dxfSettings != null && dxfSettings.m_bInverseXY ? coordinate.n() : coordinate.e();
												buffer[3 * idx + 2] = coordinate.h();
											}
										}
									}

									int color = cos.getColor();

									if (cos.type == VSComplexObject.ComplexObjectType.CO_POLYLINE) {
										nativeExport.exportAddPolylineToDataset(cos.getName(), cos.getComment(), cos.getCode(), color, buffer);
									} else if (cos.type == VSComplexObject.ComplexObjectType.CO_POLYGON) {
										//polygon = polyline, but closed
										nativeExport.exportAddPolygonToDataset(cos.getName(), cos.getComment(), cos.getCode(), color, buffer);
									} else if (cos.type == VSComplexObject.ComplexObjectType.CO_TEXT) {
										// The text height is 100 times the object's line width, so
										// a width of 0.5 gives 50. The position is the first
										// vertex, read back through the same offsets it was
										// written with.
										double height = 100.0f * cos.getLineWidth();
										nativeExport.exportAddTextToDataset(cos.getName(), color, height, buffer[Easting], buffer[Northing], buffer[2]);
									} else if (cos.type == VSComplexObject.ComplexObjectType.CO_ARC) {
										nativeExport.exportAddArcToDataset(cos.getName(), cos.getComment(), cos.getCode(), color, buffer);
									} else if (cos.type == VSComplexObject.ComplexObjectType.CO_CIRCLE) {
										nativeExport.exportAddCircleToDataset(cos.getName(), cos.getComment(), cos.getCode(), color, buffer);
									}

									if (addAntennaAndDistanceForPoint) {
										addRTKBaseAndAntenna(li, nativeExport, f);
									}
								}
							}
							exported = true;
						}

						// Fallback for anything not written as a shape: one point carrying name,
						// comment, code and time at the converted coordinate. Items without a
						// coordinate are skipped without a message.
						if (!exported) {
							String pointName = li.getName();
							String description = li.getComment();
							String code = li.getCode();
							Coordinate pointCoordinate = li.getCoordinateClone();
							String pointTime = li.getTime();

							if (pointCoordinate != null) {
								pointCoordinate = convertCoordinate(pointCoordinate, f, exportToGoogle);
								nativeExport.exportAddPointToDataset(pointName, description, code, pointTime,
										pointCoordinate.n(), pointCoordinate.e(), pointCoordinate.h(), 1);

								if (addAntennaAndDistanceForPoint) {
									addRTKBaseAndAntenna(li, nativeExport, f);
								}
							}
						}
					}
				}
			}
		}

		// format code of the native exporter, chosen by the ordinal of the export format
		switch (format.ordinal()) {
			// The codes depend on enum ordinals, so reordering or inserting ExportFormat constants
			// changes the code each format receives. Ordinals 5 and 6 share a code, and any
			// ordinal not listed gets 0.
			case 1:
				exportFormat = 8;
				break;
			case 5:
			case 6:
				exportFormat = 2;
				break;
			case 7:
				exportFormat = 3;
				break;
			case 8:
				exportFormat = 4;
				break;
			case 9:
				exportFormat = 5;
				break;
			case 10:
				exportFormat = 6;
				break;
			case 11:
				exportFormat = 7;
				break;
			case 13:
				exportFormat = 10;
				break;
			case 14:
				exportFormat = 11;
				break;
			case 15:
				exportFormat = 12;
				break;
			default:
				exportFormat = 0;
				break;
		}

		int numOfFetures = 0;
		// The native side reports how many steps the export takes. Steps run until that count is
		// reached or until one returns something other than 1, and exportFinish is called in both
		// cases.
		numOfFetures = nativeExport.exportStartAndNumberOfSteps(exportFormat, file.getAbsolutePath());

		for (int i = 0; i < numOfFetures; i++) {
			int feature_rc = nativeExport.exportStep();
			if (feature_rc != 1) {
				break;
			}
		}

		nativeExport.exportFinish();

		return true;
	}

	/**
	 * Shortcut with no completion listener, using the shared ConvertAndFormat instance.
	 */
	public void exportPoints(ExportDataset[] toExport) {
		exportPoints(toExport, null, ConvertAndFormat.getInstance());
	}

	/**
	 * Shows the export-format dialog for the given datasets. The listener is stored so that
	 * closing the dialog without exporting reports completion. The row picked sets exportType, and
	 * the Export button starts the route for that format. The ASCII and WFS routes read only the
	 * first dataset; the drawing route passes the whole array to the DXF settings fragment.
	 */
	public void exportPoints(final ExportDataset[] whatToExport, ExportIsOverListener exportIsOeverListener, final ConvertAndFormat cws) {
		_exportIsOeverListener = exportIsOeverListener;
		// Reads the saved order from PNEZ.ini, so the first row shows PNEZ or PENZ as last chosen.
		_isPNEZ = isPNEZ();

		String strPNEZ = _isPNEZ ? "PNEZ comma text file (*.txt)" : "PENZ comma text file (*.txt)";

		final CharSequence[] items = {__(strPNEZ),
				__("ASCII file (*.txt)"),
				__("AutoCad Drawing (*.dxf)"),
				__("MapInfo (*.mif;*.tab)"),
				__("NetCAD (*.ncn)"),
				__("Google KML (*.kml)"),
				__("Digitals txt (*.txt)"),
				__("Panorama txf (*.txf)"),
				__("ArcGIS (*.shp)"),
				__("to Total Station (*.gsi;*.sdr;*.raw;*.pnez)"),
				__("Report (*.*)"),
				__("to WFS Server")
		};

		_isFirstClick = true;

		// asks for export format
		final AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setTitle(__("Select Export Type"));
		// -1 leaves no row pre-selected, so exportType keeps its previous value until a row is
		// clicked.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
					case 0: // pnez
						exportType = ExportFormat.PNEZ;

						// The first click in this dialog only selects the PNEZ row. Each later
						// click on it flips the order, saves it to PNEZ.ini and relabels the row.
						// For example, two clicks starting from PNEZ leave PENZ saved and shown.
						if (_isFirstClick) {
							_isFirstClick = false;
						} else {
							_isPNEZ = !_isPNEZ;
							setIsPNEZ(_isPNEZ);

							String cbExportTypeText = "...";

							cbExportTypeText = _isPNEZ ? "PNEZ comma text file (*.txt)" : "PENZ comma text file (*.txt)";
							cbExportTypeText = __(cbExportTypeText);

							AppCompatCheckedTextView cbExportType = null;
							if (_typeExportDialog != null) {
								// findViewById returns the first view with id text1 in the dialog,
								// which the code treats as the first list row.
								cbExportType = _typeExportDialog.findViewById(android.R.id.text1);
							}
							if (cbExportType != null) {
								cbExportType.setText("" + cbExportTypeText);
							}
						}
						break;
					case 1: // ascii
						exportType = ExportFormat.ASCII;
						break;
					case 2: // autocad
						exportType = ExportFormat.AUTOCAD_DXF;
						break;
					case 3: // mapinfo
						exportType = ExportFormat.MAPINFO_MIF;
						break;
					case 4: // netcad
						exportType = ExportFormat.NETCAD;
						break;
					case 5: // google
						exportType = ExportFormat.GOOGLE;
						break;
					case 6: // digitals
						exportType = ExportFormat.DIGITALS_TXT;
						break;
					case 7: // panorama
						exportType = ExportFormat.PANORAMA_TXF;
						break;
					case 8: // ArcGIS
						exportType = ExportFormat.ARCGIS_SHP;
						break;
					case 9: // to total station
						exportType = ExportFormat.TOTS_GSI;
						break;
					case 10: // to HTML report
						exportType = ExportFormat.REPORT;
						break;
                    case 11: // to WFS
                        exportType = ExportFormat.WFS;
                        break;
					default:
				}
			}
		});

		// set export button
		builder.setPositiveButton(__("Export"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The listener is copied to a local and the field cleared. The onDismiss handler,
				// triggered by the dismiss() at the end of this click, then finds null and does
				// not report completion for routes that continue in another screen or dialog.
				final ExportIsOverListener exportIsOeverListener = _exportIsOeverListener;

				_exportIsOeverListener = null;

				if (exportType == null) {
					if (_activity != null) {
						_activity.showToastLong(R.string.export_format_is_not_selected);
					}
					return;
				} else {
					switch (exportType) {
						case AUTOCAD_DXF:
						case AUTOCAD_DWG: {
							// Drawing exports go through the DXF settings screen. This instance
							// and the datasets are handed to DxfExportPreferenceFragment, and the
							// default path is the job folder plus the job name.
							DxfExportPreferenceFragment.setDXFExportDelegate(ExportAndReport.this, whatToExport);

							Intent dxf_export_intent = new Intent(_activity, DxfExportFragmentActivity.class);
							dxf_export_intent.putExtra("FilePathName", FileFunctions.getJobFolder().getAbsolutePath() + "/" + FileFunctions.getJobName());
							_activity.startActivityForResult(dxf_export_intent, 28);
						}
						break;
						case MAPINFO_MIF:
						case MAPINFO_TAB: {
							// MapInfo uses its own settings screen with a .mif default path; no
							// delegate is registered here.
							Intent mapinfo_export_intent = new Intent(_activity, MapInfoExportFragmentActivity.class);
							mapinfo_export_intent.putExtra("FilePathName", FileFunctions.getJobFolder().getAbsolutePath() + "/" + FileFunctions.getJobName() + ".mif");
							_activity.startActivityForResult(mapinfo_export_intent, 25);
						}
						break;
						case REPORT: {
							// Registers this instance as the report delegate, so the report screen
							// can call report() on it.
							ReportPreferenceFragment.setHTMLReportDelegate(ExportAndReport.this);

							Intent dxf_export_intent = new Intent(_activity, ReportFragmentActivity.class);
							dxf_export_intent.putExtra("FilePathName", FileFunctions.getJobFolder().getAbsolutePath() + "/" + FileFunctions.getJobName());
							_activity.startActivityForResult(dxf_export_intent, 24);
						}
						break;
						case ASCII: {
							// ExportPointsActivity performs the ASCII export and reads the objects
							// by reflection; the measure unit is first set globally on
							// SurveyObject.
							SurveyObject.setMeasureUnits(cws.getMeasureUnit());

							Intent export_points_intent = new Intent(_activity, ExportPointsActivity.class);
							Bundle b = new Bundle();

							List<Object> objects = null;

							if (whatToExport != null && whatToExport.length > 0) {
								objects = whatToExport[0].points;
							}

							if (objects != null && objects.size() != 0) {
								ArrayList<String> inheritance_list = new ArrayList<>();
								// The reflection class is chosen from the first object only,
								// testing DesignPoint, SurveyObject, RTKBase and TSPoint in that
								// order. Anything else is treated as a SurveyObject with both
								// SurveyPoint and DesignPoint listed. A mixed list therefore
								// follows its first element.
								if (objects.get(0) instanceof DesignPoint) {
									export_points_intent.putExtra("ReflectionClass", DesignPoint.class.getName());
								} else if (objects.get(0) instanceof SurveyObject) {
									// add to class list to step inside classes derived from SurveyPoint
									inheritance_list.add(SurveyPoint.class.getName());
									export_points_intent.putExtra("ReflectionClass", SurveyObject.class.getName());
								} else if (objects.get(0) instanceof RTKBase) {
									export_points_intent.putExtra("ReflectionClass", RTKBase.class.getName());
								} else if (objects.get(0) instanceof TSPoint) {
									export_points_intent.putExtra("ReflectionClass", TSPoint.class.getName());
								} else {
									export_points_intent.putExtra("ReflectionClass", SurveyObject.class.getName());
									{
										inheritance_list.add(SurveyPoint.class.getName());
									}
									inheritance_list.add(DesignPoint.class.getName());
								}
								export_points_intent.putStringArrayListExtra("InheritanceClasses", inheritance_list);

								// Each SurveyObject gets its stakeout record attached before the
								// objects are handed over through the static setter.
								setStakeoutInfoForPoints(objects);
								ExportPointsActivity.setObjectsForExport(objects, cws, JobDB.getInstance());
								export_points_intent.putExtras(b);
								_activity.startActivity(export_points_intent);
							}
							else {
								// With nothing to export, the listener is called here directly,
								// because the field was already cleared.
								Toast.makeText(_activity, "Nothing To export", Toast.LENGTH_SHORT).show();
								if (exportIsOeverListener != null) {
									exportIsOeverListener.exportIsOver();
								}
								return;
							}
						}
						break;
						case PNEZ: { // pnez
							// PNEZ and the other file formats open the export file selector, named
							// after the job, with the format's extension.
							List<String> fileExt = Arrays.asList(".txt");

							JavadFileSelector.showExportFileDialog(_activity, null, JobDB.getInstance().getJobName(), fileExt, 25);
						}
						break;
						case NETCAD:
						case GOOGLE:
						case DIGITALS_TXT:
						case PANORAMA_TXF:
						// Exactly one extension is added for each of these five formats.
						case ARCGIS_SHP: {
							List<String> fileExt = new ArrayList<>();

							if (exportType == ExportFormat.NETCAD) {
								fileExt.add(".ncn");
							}

							if (exportType == ExportFormat.GOOGLE) {
								fileExt.add(".kml");
							} else if (exportType == ExportFormat.DIGITALS_TXT) {
								fileExt.add(".txt");
							} else if (exportType == ExportFormat.PANORAMA_TXF) {
								fileExt.add(".txf");
							} else if (exportType == ExportFormat.ARCGIS_SHP) {
								fileExt.add(".shp");
							}

							JavadFileSelector.showExportFileDialog(_activity, null, JobDB.getInstance().getJobName(), fileExt, 25);
						}
						break;
						case TOTS_GSI:
						case TOTS_SDR:
						case TOTS_RAW:
						case TOTS_PNEZ: {
							// The format dialog is closed before the total station sub-dialog
							// opens.
							dialog.dismiss();

							android.app.AlertDialog.Builder builderTS = new android.app.AlertDialog.Builder(_activity);
							builderTS.setTitle(__("TS Format"));
							final CharSequence[] items = {"Leica .GSI",
									"Leica SDR33",
									"Carlson RAW",
									"PNEZ TXT"
							};
							// Picking a sub-format closes the sub-dialog and opens the file
							// selector with the matching extension. Index 3, and any other index
							// not listed, maps to TOTS_PNEZ with ".txt".
							builderTS.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									dialog.dismiss();

									switch (item) {
										case 0:
											exportType = ExportFormat.TOTS_GSI;
											break;
										case 1:
											exportType = ExportFormat.TOTS_SDR;
											break;
										case 2:
											exportType = ExportFormat.TOTS_RAW;
											break;
										default:
											exportType = ExportFormat.TOTS_PNEZ;
											break;
									}

									String ext = "";
									if (exportType == ExportFormat.TOTS_GSI) ext = ".gsi";
									else if (exportType == ExportFormat.TOTS_SDR) ext = ".sdr";
									else if (exportType == ExportFormat.TOTS_RAW) ext = ".raw";
									else if (exportType == ExportFormat.TOTS_PNEZ) ext = ".txt";
									List<String> fileExt = Arrays.asList(ext);

									JavadFileSelector.showExportFileDialog(_activity, null, JobDB.getInstance().getJobName(), fileExt, 25);
								}
							});

							builderTS.show();
						}
						break;
						case WFS: {
							// WFS export gets a provider that reads items lazily by index from the
							// first dataset only. Out-of-range indexes and objects that are not
							// ListItems yield empty values.
							if (_wfsExportInterface != null) {
								_wfsExportInterface.startWfsExport(new WfsExportDataProvider() {
									@Override
									public int getItemCount() {
										// Count of the first dataset's points, or 0 when the array
										// is empty.
										int cnt = 0;
										if (whatToExport != null) {
											cnt = whatToExport.length > 0 ? whatToExport[0].points.size() : 0;
										}

										return cnt;
									}

									@Override
									public String getNameForItem(int index) {
										String name = "";

										if (whatToExport != null) {
											if (whatToExport.length > 0) {
												List<Object> objects = whatToExport[0].points;

												if (objects != null) {
													if (objects.size() > index) {
														Object o = whatToExport[0].points.get(index);
														if (o instanceof ListItem) {
															ConvertAndFormat.getInstance();
															name = ((ListItem) o).getName();
														}
													}
												}
											}
										}
										return name;
									}

									@Override
									public String getCoordinateForItem(int index) {
										// Returns "lat,lon,height" in WGS84 decimal degrees with 8
										// decimals. The conversion works on a clone, so the item
										// itself is unchanged.
										String coord = "";
										if (whatToExport != null) {
											if (whatToExport.length > 0) {
												List<Object> objects = whatToExport[0].points;

												if (objects != null) {
													if (objects.size() > index) {
														Object o = whatToExport[0].points.get(index);

														if (o instanceof ListItem) {
															ConvertAndFormat f = ConvertAndFormat.getInstance();
															ListItem lt = (ListItem) o;
															Coordinate c = lt.getCoordinateClone();
															f.toWGS84(c);
															LatLonFormat df = new LatLonFormat();
															df.format = LatLonFormat.LLFormat.DD_DDDDD;
															df.decimal_signs = 8;
															final String strings[] = f.coordinateToStrings(c, df);

															coord = strings[0] + "," + strings[1] + "," + strings[2];
														}
													}
												}
											}
										}
										return coord;
									}

									@Override
									public ArrayList getSurveyInfoForItem(int index) {
										// Builds key/value pairs for SurveyObject items only;
										// other items get an empty list. Coordinates are given
										// twice: as WGS84 decimal degrees, and as working-system
										// northing and easting, which are blanked when the working
										// system is geographical.
										ArrayList<Pair<String, String>> list = new ArrayList<>();
										if (whatToExport != null) {
											if (whatToExport.length > 0) {
												List<Object> objects = whatToExport[0].points;

												if (objects != null) {
													if (objects.size() > index) {
														Object o = whatToExport[0].points.get(index);

														if (o instanceof SurveyObject) {
															SurveyObject so = (SurveyObject) o;
															ListItem li = (ListItem) o;
															Coordinate c = li.getCoordinateClone();
															cws.toWGS84(c);
															LatLonFormat df = new LatLonFormat();
															df.format = LatLonFormat.LLFormat.DD_DDDDD;
															df.decimal_signs = 8;
															final String coord_wgs[] = cws.coordinateToStrings(c, df);

															c = li.getCoordinateClone();
															cws.toCWS(c);
															String[] strings = cws.coordinateToStrings(c);

															if (cws.isGeographicalCS()) {
																strings[0] = "";
																strings[1] = "";
															}

															list.add(new Pair<>("pdop", "" + so.getPDOP()));
															list.add(new Pair<>("hdop", "" + so.getHDOP()));
															list.add(new Pair<>("vdop", "" + so.getVDOP()));

															// The elevation mask comes from the item's survey
															// settings ini. It is -1 when the ElevationMask key
															// is missing and 0 when no settings record or string
															// is found.
															SurveySettingsDB survey_settings = JobDB.getInstance().findSurveySettingsByDbid(so.survey_settings_id);
															int elevation_mask = 0;
															if (survey_settings != null && survey_settings.str != null) {
																IniFile iniFile = new IniFile(JobDB.stringToSettingString(survey_settings.str));

																elevation_mask = iniFile.extractIniValueInt("Survey", "ElevationMask", -1);
															}

															ReceiverInfo ri = JobDB.getInstance().findGnssReceiverByDbid(so.survey_gnss_receiver_id);
															list.add(new Pair<>("elevation_mask", "" + elevation_mask));
															list.add(new Pair<>("gnss_correction_type", so.getSolutionType()));
															list.add(new Pair<>("antenna_height", "" + so.antenna_height));
															list.add(new Pair<>("soi_correction_type", "KVRS"));
															// The space between date and time is replaced by 'T'
															// to form an ISO-style timestamp.
															list.add(new Pair<>("collection_date_time", so.getStartTime().replace(" ", "T")));
															list.add(new Pair<>("remarks", so.getComment()));
															list.add(new Pair<>("antenna_type", so.getAntID()));
															list.add(new Pair<>("suveryed_by", "JAVAD GNSS"));
															list.add(new Pair<>("make_of_instrument", "JAVAD GNSS"));
															list.add(new Pair<>("model_of_instrument", ri != null ? ri.Model : "Javad"));
															list.add(new Pair<>("serial_no_of_instrument", ri != null ? ri.SN : "0"));
															list.add(new Pair<>("horizontal_accuracy", "" + so.getHRMS()));
															list.add(new Pair<>("vertical_accuracy", "" + so.getVRMS()));
															// 3D accuracy is sqrt(HRMS² + VRMS²), so 0.03 and
															// 0.04 give about 0.05.
															list.add(new Pair<>("positional_accuracy_3d", "" + Math.sqrt(so.getHRMS() * so.getHRMS() + so.getVRMS() * so.getVRMS())));
															list.add(new Pair<>("no_of_epochs_or_duration_of_od", "" + so.accepted_epoch_count));
															list.add(new Pair<>("number_of_satellites_tracked", "" + so.getSatCount()));
															list.add(new Pair<>("no_of_constellations", "" + so.getSatSystemCount()));
															list.add(new Pair<>("unique_point_id", so.getName()));
															list.add(new Pair<>("latitude", coord_wgs[0]));
															list.add(new Pair<>("longitude", coord_wgs[1]));
															list.add(new Pair<>("ellipsoidal_height", coord_wgs[2]));
															list.add(new Pair<>("northing", strings[0]));
															list.add(new Pair<>("easting", strings[1]));
														}
													}
												}
											}
										}
										return list;
									}


								});
							}
						}
						break;
					}
				}

				// Dismissing fires onDismiss, which now sees the cleared listener.
				dialog.dismiss();
			}
		});

		// set cancel button
		builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Runs on every dismissal. Only Cancel, back or an outside tap still find the listener set
		// and report completion.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				ExportIsOverListener exportIsOeverListener = _exportIsOeverListener;

				if (exportIsOeverListener != null) {
					exportIsOeverListener.exportIsOver();
				}
			}
		});

		// show dialog
		_typeExportDialog = builder.create();

		_typeExportDialog.show();
	}

	/**
	 * Writes AUTOCAD_DWG and AUTOCAD_DXF through the TeighaDWGJni bindings: initialise the
	 * library, create the file, add each dataset's features, then save. dxfSettings must be
	 * non-null because it is read throughout. Coordinates are converted to the working system and
	 * then to the measure unit. Returns false only when the native library cannot be initialised
	 * or loaded; otherwise true.
	 */
	public boolean exportTeigha(ExportDataset[] fileToExport, String fileName, ExportFormat format, DXFSettingsData dxfSettings) {
		try {
			TeighaDWGJni.init();
		} catch (UnsatisfiedLinkError ex1) {
			ex1.printStackTrace();

			// If initialisation fails and no library was loaded yet, loading "teigha_jni" by name
			// is tried once and recorded in loadedLibrary. The init call is not repeated after
			// that load.
			if (TeighaDWGJni.loadedLibrary == TeighaDWGJni.LIBRARY.NONE) {
				try {
					System.loadLibrary("teigha_jni");
					TeighaDWGJni.loadedLibrary = TeighaDWGJni.LIBRARY.TEIGHA;
				} catch (UnsatisfiedLinkError ex2) {
					return false;
				}
			} else {
				return false;
			}
		}

		TeighaDWGJni.createExportFile(fileName);

		JobDB db = JobDB.getInstance();

		ConvertAndFormat f = ConvertAndFormat.getInstance();

		// Tags for the three label lines; for example, ETF_NAME gives "POINT" and an unlisted
		// field gives "".
		String line1Info = getLineTag(dxfSettings.m_eTextField1);
		String line2Info = getLineTag(dxfSettings.m_eTextField2);
		String line3Info = getLineTag(dxfSettings.m_eTextField3);

		// get data for export
		for (ExportDataset dataSet : fileToExport) {
			if (dataSet.points == null || dataSet.points.size() == 0) {
				continue;
			}

			for (int i = 0; i < dataSet.points.size(); i++) {
				Object point = dataSet.points.get(i);
				boolean exported = false;

				if (point instanceof SurveyObject) {
					SurveyObject si = (SurveyObject) point;

					// A trajectory becomes one polyline, and a null vertex leaves zeros in its
					// slots. Non-trajectory SurveyObjects fall through to the point export below.
					if (si.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
						SurveyTrajectory st = (SurveyTrajectory) si;

						double[] pointsGPSEpoch = new double[3 * st.getVertexCount()];

						for (int i_vertex = 0; i_vertex < st.getVertexCount(); i_vertex++) {
							GPSEpoch ge = st.getVertex(i_vertex);

							if (ge == null) continue;
							Coordinate c = convertCoordinate(ge.getCoordinateClone(), f, false);

							// With inverse XY the first output value is the easting and the second
							// the northing; otherwise the reverse.
							pointsGPSEpoch[3 * i_vertex + 0] = f.ToMeasureUnits(dxfSettings.m_bInverseXY ? c.e() : c.n());
							pointsGPSEpoch[3 * i_vertex + 1] = f.ToMeasureUnits(dxfSettings.m_bInverseXY ? c.n() : c.e());
							pointsGPSEpoch[3 * i_vertex + 2] = f.ToMeasureUnits(c.h());

							// every trajectory vertex is also exported as a point
							if (dxfSettings.m_exportTrajectories == 2) {
								ListItem li = (ListItem) point;

								double e = f.ToMeasureUnits(dxfSettings.m_bInverseXY ? c.e() : c.n());
								double n = f.ToMeasureUnits(dxfSettings.m_bInverseXY ? c.n() : c.e());
								double h = f.ToMeasureUnits(c.h());

								// With blocks, the point and up to three labels are written as one
								// block. Otherwise a point is written, followed by a text for each
								// enabled label line.
								if (dxfSettings.m_bUseBlocks) {
									TeighaDWGJni.exportSoftdeskBlock(fileName, dxfSettings.txSize, e, n, h,
											line1Info, getLineString(li, h, dxfSettings, 1, String.valueOf(i_vertex)),
											line2Info, getLineString(li, h, dxfSettings, 2, String.valueOf(i_vertex)),
											line3Info, getLineString(li, h, dxfSettings, 3, String.valueOf(i_vertex)));
								} else {
									TeighaDWGJni.exportPoint(fileName, e, n, h);
									if (DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettings.m_eTextField1) != 0) {
										TeighaDWGJni.exportText(fileName, getLineString(li, h, dxfSettings, 1, String.valueOf(i_vertex)), e, n, h, dxfSettings.txSize, getLineTag(dxfSettings.m_eTextField1));
									}
									if (DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettings.m_eTextField2) != 0) {
										// Label lines stack downward on the second coordinate by
										// 1.2 text heights per line, so txSize 2 puts the lines at
										// n, n-2.4 and n-4.8.
										TeighaDWGJni.exportText(fileName, getLineString(li, h, dxfSettings, 2, String.valueOf(i_vertex)), e, n - dxfSettings.txSize * 1.2, h, dxfSettings.txSize, getLineTag(dxfSettings.m_eTextField2));
									}
									if (DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettings.m_eTextField3) != 0) {
										TeighaDWGJni.exportText(fileName, getLineString(li, h, dxfSettings, 3, String.valueOf(i_vertex)), e, n - dxfSettings.txSize * 2.4, h, dxfSettings.txSize, getLineTag(dxfSettings.m_eTextField3));
									}
								}
							}
						}

						int[] color = {0, 255, 0};

						// Setting 1 or 2 writes a 3D polyline; any other value writes a plain
						// polyline. The color {0, 255, 0} is given as RGB.
						if (dxfSettings.m_exportTrajectories != 1 && dxfSettings.m_exportTrajectories != 2) {
							TeighaDWGJni.exportPoly(fileName, pointsGPSEpoch, color);
						} else {
							TeighaDWGJni.export3dPoly(fileName, pointsGPSEpoch, color);
						}
						exported = true;
					}
				} else if (point instanceof VSComplexObject) {
					// CAD objects are written only when EO_SURVEY_WITH_CAD is selected. exported
					// is set either way, so skipped objects never fall back to points.
					if (dxfSettings.m_exportObjects == DXFSettingsData.EEXPORTOBJECTS.EO_SURVEY_WITH_CAD) {
						VSComplexObject cos = (VSComplexObject) point;
						int buffer_size = cos.vertices.size();

						double[] pointsObject = new double[3 * buffer_size];

						for (int i_vertex = 0; i_vertex < buffer_size; i_vertex++) {
							VSVertex v = cos.vertices.get(i_vertex);
							Coordinate c = convertCoordinate(v.coordinate.clone(), f, false);

							pointsObject[3 * i_vertex + 0] = f.ToMeasureUnits(dxfSettings.m_bInverseXY ? c.e() : c.n());
							pointsObject[3 * i_vertex + 1] = f.ToMeasureUnits(dxfSettings.m_bInverseXY ? c.n() : c.e());
							pointsObject[3 * i_vertex + 2] = f.ToMeasureUnits(c.h());
						}

						int[] color = new int[3];
						int brg = cos.getColor();
						color2DxfColor(cos.getColor());

						// The color is passed as separate red, green and blue values taken from
						// the ARGB int; alpha is dropped.
						color[0] = Color.red(brg);
						color[1] = Color.green(brg);
						color[2] = Color.blue(brg);

						// Polygons are written with the same call as polylines.
						if (cos.type == VSComplexObject.ComplexObjectType.CO_POLYLINE || cos.type == VSComplexObject.ComplexObjectType.CO_POLYGON) { //polyline or polygon
							TeighaDWGJni.exportPoly(fileName, pointsObject, color);
						} else if (cos.type == VSComplexObject.ComplexObjectType.CO_ARC) {
							TeighaDWGJni.exportArc(fileName, pointsObject, color);
						} else if (cos.type == VSComplexObject.ComplexObjectType.CO_TEXT) {
							cos.getLineWidth();
							// A text object uses the object's name at the first vertex, the
							// settings' text size and an empty tag.
							TeighaDWGJni.exportText(fileName, cos.name, pointsObject[0], pointsObject[1], pointsObject[2], dxfSettings.txSize, "");
						} else if (cos.type == VSComplexObject.ComplexObjectType.CO_CIRCLE) {
							boolean is_wgs84 = f.isGeographicalCS();
							double radius = cos.getRadius();

							// In a geographical working system the radius is divided by 100000, so
							// 50 becomes 0.0005.
							if (is_wgs84)
								radius = radius / (100. * 1000.);

							TeighaDWGJni.exportCircle(fileName, pointsObject, radius, color);
						}
					}
					exported = true;
				}

				if (!exported) {
					// Any ListItem not written as a shape becomes a labelled point, as trajectory
					// vertices do, but without the vertex index suffix.
					if (point instanceof ListItem) {
						ListItem li = (ListItem) point;

						Coordinate c = li.getCoordinateClone();

						c = convertCoordinate(c.clone(), f, false);

						double e = f.ToMeasureUnits(dxfSettings.m_bInverseXY ? c.e() : c.n());
						double n = f.ToMeasureUnits(dxfSettings.m_bInverseXY ? c.n() : c.e());
						double h = f.ToMeasureUnits(c.h());

						if (dxfSettings.m_bUseBlocks) {
							TeighaDWGJni.exportSoftdeskBlock(fileName, dxfSettings.txSize, e, n, h,
									line1Info, getLineString(li, h, dxfSettings, 1),
									line2Info, getLineString(li, h, dxfSettings, 2),
									line3Info, getLineString(li, h, dxfSettings, 3));
						} else {
							TeighaDWGJni.exportPoint(fileName, e, n, h);
							if (DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettings.m_eTextField1) != 0) {
								TeighaDWGJni.exportText(fileName, getLineString(li, h, dxfSettings, 1), e, n, h, dxfSettings.txSize, getLineTag(dxfSettings.m_eTextField1));
							}
							if (DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettings.m_eTextField2) != 0) {
								TeighaDWGJni.exportText(fileName, getLineString(li, h, dxfSettings, 2), e, n - 1.2 * dxfSettings.txSize, h, dxfSettings.txSize, getLineTag(dxfSettings.m_eTextField2));
							}
							if (DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettings.m_eTextField3) != 0) {
								TeighaDWGJni.exportText(fileName, getLineString(li, h, dxfSettings, 3), e, n - 2.4 * dxfSettings.txSize, h, dxfSettings.txSize, getLineTag(dxfSettings.m_eTextField3));
							}
						}
					}
				}
			}
		}
		//saving
		TeighaDWGJni.saveDatabase(fileName);

		return true;
	}

	/**
	 * Parses the quoted attribute value for token as a double; a missing or unparsable value gives
	 * 0.
	 */
	public double extractDoubleFromXml(String src, String token) {
		String str = extractFromXml(src, token);

		double res = 0.;

		try {
			res = Double.parseDouble(str);
		} catch (NumberFormatException ex) {
		}

		return res;
	}

	/**
	 * Field specs take the form NAME:LENGTH:ALIGN. Returns the text after the second colon, so
	 * "NAME:10:R" gives "R"; with fewer than two colons it returns "".
	 */
	public String extractFieldAlignment(String src) {
		String alignment = "";

		int pos = src.indexOf(":");
		if (pos != -1) {
			src = src.substring(pos + 1).trim();
			pos = src.indexOf(":");
			if (pos != -1) {
				alignment = src.substring(pos + 1).trim();
			}
		}
		return alignment;
	}

	/**
	 * Returns the integer between the first and second colon, so "NAME:10:R" and "NAME:10" both
	 * give 10. No colon or a non-number gives 0, which field() treats as no fixed width.
	 */
	public int extractFieldLength(String src) {
		int rc = 0;

		int pos = src.indexOf(":");
		if (pos != -1) {
			src = src.substring(pos + 1).trim();
			pos = src.indexOf(":");
			if (pos != -1) {
				src = src.substring(0, pos);
			}
			try {
				rc = Integer.parseInt(src);
			} catch (NumberFormatException ex) {
			}
		}
		return rc;
	}

	/**
	 * Returns the text before the first colon, or the whole spec when there is none.
	 */
	public String extractFieldName(String src) {
		int pos = src.indexOf(":");
		if (pos != -1) {
			src = src.substring(0, pos);
		}

		return src;
	}

	/**
	 * Reads an attribute by text search, not XML parsing. It finds the first occurrence of token
	 * anywhere and returns what lies between the next pair of double quotes, so token PAR_X in
	 * 'PAR_X="1.5"' gives "1.5". A missing token or missing quotes give "".
	 */
	public String extractFromXml(String src, String token) {
		String res = "";

		int pos = src.indexOf(token);
		if (pos != -1) {
			pos = src.indexOf("\"", pos + token.length());
			if (pos != -1) {
				int end = src.indexOf("\"", pos + 1);
				if (end != -1) {
					res = src.substring(pos + 1, end);
				}
			}
		}
		return res;
	}

	/**
	 * Escapes quotes through html(). Then, when len > 0, it fits the text to exactly len
	 * characters: longer text is cut, "L" pads on the right, "R" pads on the left, and anything
	 * else centres with the odd space on the right. For example, "ab" centred in 5 gives " ab  ".
	 */
	public String field(String str, int len, String alignment) {
		String str2 = str;

		str2 = html(str2);

		if (len > 0) {
			if (str2.length() > len) {
				str2 = str2.substring(0, len);
			} else {
				StringBuilder sb = new StringBuilder();

				if (alignment.equals("L")) {
					sb.append(str2);
					while (sb.length() < len) {
						sb.append(" ");
					}
				} else if (alignment.equals("R")) {
					for (int spaces = len - str2.length(), i = 0; i < spaces; i++) {
						sb.append(" ");
					}
					sb.append(str2);
				} else {
					for (int spaces = (len - str2.length()) / 2, i = 0; i < spaces; i++) {
						sb.append(" ");
					}
					sb.append(str2);
					while (sb.length() < len) {
						sb.append(" ");
					}
				}

				str2 = sb.toString();
			}
		}

		return str2;
	}

	/**
	 * Formats the timestamp constant embedded below as yyyy-MM-dd in the English locale. Any
	 * exception, a failed package lookup included, yields "".
	 */
	public String getAppBuildDate() {
		String date = "";

		try {
			long BUILD_TIME = 1737148517042L;
			_activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);

			Date buildDate = new Date(BUILD_TIME);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			String buildDateString = sdf.format(buildDate);
			date = String.format(__("%s"), buildDateString);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return date;
	}

	/**
	 * Formats the package versionName through a translatable pattern whose two other arguments are
	 * empty. With the untranslated pattern, versionName "3.0" gives "3.0 " with a trailing space.
	 * Any exception yields "".
	 */
	public String getAppVersionInfo() {
		String info = "";

		try {
			PackageInfo packageInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);

			info = String.format(__("%1$s%2$s %3$s"), packageInfo.versionName, "", "");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return info;
	}

	/**
	 * Raw semi-major axis attribute text from the working system XML, or "" when absent.
	 */
	public String getCoordinateSystemEllipsoidA() {
		String xml = ConvertAndFormat.getInstance().getCWS().xml;

		String localizationA = extractFromXml(xml, "PAR_SEMI_MAJOR_AXIS_TARGET");

		return localizationA;
	}

	/**
	 * Flattening formatted with six decimals in the US locale; an absent or unparsable value is
	 * returned as read.
	 */
	public String getCoordinateSystemEllipsoidF() {
		String xml = ConvertAndFormat.getInstance().getCWS().xml;

		String localizationF = extractFromXml(xml, "PAR_FLATTENING_TARGET");
		try {
			double resValue = Double.parseDouble(localizationF);
			localizationF = String.format(Locale.US, "%.6f", resValue);
		} catch (NumberFormatException ignored) {
		}

		return localizationF;
	}

	/**
	 * For GEODETIC and GRID systems, looks up the ellipsoid name by semi-major axis and
	 * flattening, with missing attributes looked up as 0. Other types, and values with no matching
	 * ellipsoid, give "".
	 */
	public String getCoordinateSystemEllipsoidName() {
		ConvertAndFormat af = ConvertAndFormat.getInstance();
		CSFavorite cs = af.getCWS();
		String xml = cs.xml;
		if (cs.type == CS.CSType.GEODETIC || cs.type == CS.CSType.GRID) {
			Double a = extractDoubleFromXml(xml, "PAR_SEMI_MAJOR_AXIS_TARGET");
			Double f = extractDoubleFromXml(xml, "PAR_FLATTENING_TARGET");

			Ellipsoid ell = CSRepository.getInstance().getEllipsoidForAF(a, f);

			if (ell != null)
				return ell.name;
		}

		return "";
	}

	/**
	 * Inverse flattening 1/f with six decimals, so f = 0.004 gives "250.000000". |f| ≤ 1e-9 gives
	 * "1.000000", and an unparsable value gives "".
	 */
	public String getCoordinateSystemEllipsoidRF() {
		String xml = ConvertAndFormat.getInstance().getCWS().xml;

		String localizationF = extractFromXml(xml, "PAR_FLATTENING_TARGET");
		try {
			double resValue = Double.parseDouble(localizationF);

			if (Math.abs(resValue) > 1e-9) {
				resValue = 1. / resValue;
			} else {
				resValue = 1;
			}

			localizationF = String.format(Locale.US, "%.6f", resValue);
		} catch (NumberFormatException ignored) {
			localizationF = "";
		}

		return localizationF;
	}

	/**
	 * Raw EPOCH attribute text of the working system, or "" when absent.
	 */
	public String getCoordinateSystemEpoch() {
		String xml = ConvertAndFormat.getInstance().getCWS().xml;

		String coordinateEpoch = extractFromXml(xml, "EPOCH");

		return coordinateEpoch;
	}

	/**
	 * Returns "" when there is no vertical system id, and the id alone when there is no geoid
	 * file. Otherwise it returns the repository's geoid name for that file (or the id when none
	 * matches), followed by the file in parentheses.
	 */
	public String getCoordinateSystemGeoid() {
		ConvertAndFormat af = ConvertAndFormat.getInstance();
		CSFavorite cs = af.getCWS();
		String xml = cs.xml;

		String geoid_name = extractFromXml(xml, "TARGET_VERTICAL_SYSTEM_ID");
		String geoid_file = extractFromXml(xml, "PAR_GEOID_MODEL_FILE");

		if (geoid_name.length() == 0)
			return "";

		if (geoid_file.length() == 0)
			return geoid_name;

		CSRepository repository = CSRepository.getInstance();
		ArrayList<GeoidInfo> geoids = (ArrayList<GeoidInfo>) repository.enumerateGeoids(false);

		for (GeoidInfo i : geoids) {
			if (i.filename.equals(geoid_file)) {
				return i.name + " (" + geoid_file + ")";
			}
		}

		return geoid_name + " (" + geoid_file + ")";
	}

	public String getCoordinateSystemName() {
		return ConvertAndFormat.getInstance().getCWS().name;
	}

	/**
	 * Raw prime meridian attribute text of the working system, or "" when absent.
	 */
	public String getCoordinateSystemPrimeMeridin() {
		String xml = ConvertAndFormat.getInstance().getCWS().xml;

		String coordinatePrimeMeridin = extractFromXml(xml, "PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE_SOURCE");

		return coordinatePrimeMeridin;
	}

	public String getCoordinateSystemType() {
		ConvertAndFormat f = ConvertAndFormat.getInstance();
		CSFavorite cs = f.getCWS();

		return CS.typeToString(cs.type);
	}

	/**
	 * Returns the text after the last dot, or the whole name when there is no dot, because
	 * lastIndexOf gives -1. For example, "a.b.html" gives "html". A null document, or a null name
	 * caught as an exception, gives "".
	 */
	public String getFileExtension(DocumentFile df) {
		if (df == null) {
			return "";
		}

		String fn = df.getName();
		String ext = "";
		try {
			ext = fn.substring(fn.lastIndexOf(".") + 1);
		} catch (Exception ex) {
		}

		return ext;
	}

	/**
	 * Returns "Orthometric" when the working system names a target vertical system, otherwise
	 * "Ellipsoidal".
	 */
	public String getHeightType() {
		ConvertAndFormat f = ConvertAndFormat.getInstance();
		CSFavorite cs = f.getCWS();
		String xml = cs.xml;

		String local_vertical_cs = extractFromXml(xml, "TARGET_VERTICAL_SYSTEM_ID");

		if (local_vertical_cs.length() > 0)
			return "Orthometric";
		else
			return "Ellipsoidal";
	}

	public String getLineString(ListItem li, double height, DXFSettingsData dxfSettgs, int line) {
		int eTextField = DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettgs.m_eTextField1);

		if (line == 2) {
			eTextField = DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettgs.m_eTextField2);
		}
		if (line == 3) {
			eTextField = DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettgs.m_eTextField3);
		}

		if (eTextField == 1) {
			return li.getName();
		} else if (eTextField == 2) {
			return li.getCode();
		} else if (eTextField == 3) {
			return li.getComment();
		} else if (eTextField == 4) {
			return String.format("%.3f", height);
		} else {
			return "";
		}
	}

	/**
	 * For trajectories, the name label becomes name + "_" + vertex index, so "T1" at vertex 4
	 * gives "T1_4". Other items use the plain overload.
	 */
	public String getLineString(ListItem li, double height, DXFSettingsData dxfSettgs, int line, String trajectoryPointName) {
		if (li instanceof SurveyTrajectory) {
			int eTextField = DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettgs.m_eTextField1);

			if (line == 2) {
				eTextField = DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettgs.m_eTextField2);
			}
			if (line == 3) {
				eTextField = DxfExportPreferenceFragment.ETEXTDIELDToInt(dxfSettgs.m_eTextField3);
			}

			if (eTextField == 1) {
				return li.getName() + "_" + trajectoryPointName;
			} else if (eTextField == 2) {
				return li.getCode();
			} else if (eTextField == 3) {
				return li.getComment();
			} else if (eTextField == 4) {
				return String.format("%.3f", height);
			} else {
				return "";
			}
		} else {
			return getLineString(li, height, dxfSettgs, line);
		}
	}

	/**
	 * Block attribute tags per label field; any unlisted value gives "".
	 */
	public String getLineTag(DXFSettingsData.ETEXTFIELD eTextField) {
		switch (eTextField) {
			case ETF_DESCRIPTION:
				return "DESC";
			case ETF_CODE:
				return "CODE";
			case ETF_NAME:
				return "POINT";
			case ETF_HEIGHT:
				return "ELEV";
			default:
				return "";
		}
	}

	/**
	 * PNEZ.ini in the settings folder holds the single PNEZ/IsPNEZ key read by isPNEZ and written
	 * by setIsPNEZ.
	 */
	public File getPNEZSettingsFile() {
		return new File(FileFunctions.getSettingsFolder(), "PNEZ.ini");
	}

	public String getUnits() {
		ConvertAndFormat f = ConvertAndFormat.getInstance();

		return f.getMeasureUnit().name;
	}

	/**
	 * True when some survey point has an equal base, or when base is null and some point has no
	 * base. Every survey point is cast to SurveyObject.
	 */
	public boolean hasPointsForRTKBase(RTKBase base) {
		List<Object> list = JobDB.getInstance().getSurveyPoints();
		for (int i = 0; i < list.size(); i++) {
			SurveyObject so = (SurveyObject) list.get(i);

			if ((base != null && so.base != null) ? so.base.equals(base) : base == null && so.base == null)
				return true;
		}

		return false;
	}

	/**
	 * Escapes double quotes for the current output type only; plain text output is left as is. For
	 * example, 6" pipe becomes 6&quot; pipe in HTML and 6\" pipe in JSON.
	 */
	public String html(String str2) {
		if (_isHTML) {
			str2 = str2.replace("\"", "&quot;");
		} else if (_isJSON) {
			str2 = str2.replace("\"", "\\\"");
		}

		return str2;
	}

	/**
	 * Defaults to true when PNEZ.ini or the key is missing.
	 */
	public boolean isPNEZ() {
		IniFile iniFile = new IniFile();
		iniFile.readIniFile(getPNEZSettingsFile());
		return iniFile.extractIniValueBool("PNEZ", "IsPNEZ", true);
	}

	/**
	 * Opens the finished report in a viewer chosen by extension; any unlisted extension, such as
	 * ".htm", is sent as text/plain. On success the calling activity a is finished. If no viewer
	 * starts, a toast shows the error and a stays open.
	 */
	public void openResultFile(Activity a, DocumentFile file) {
		String ext = getFileExtension(file).toLowerCase();
		ext = "." + ext;

		Uri file_uri = file.getUri();

		Intent intent = new Intent(Intent.ACTION_VIEW);
		String type = "text/plain";
		if (ext.equals(".pdf")) {
			type = "application/pdf";
		} else if (ext.equals(".xls") || ext.equals(".xlsx")) {
			type = "application/excel";
		} else if (ext.equals(".doc") || ext.equals(".docx")) {
			type = "application/vnd.msword";
		} else if (ext.equals(".rft")) {
			type = "application/rtf";
		} else if (ext.equals(".html")) {
			type = "text/html";
		} else if (ext.equals(".xml")) {
			type = "text/xml";
		} else if (ext.equals(".ppt")) {
			type = "application/vnd.ms-powerpoint";
		}

		intent.setDataAndType(file_uri, type);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if (a != null) {
			try {
				a.startActivity(intent);
				a.finish();
			} catch (Exception ex) {
				Toast.makeText(a, ex.getLocalizedMessage() + "\n" + __("Please manually open result file in the job subfolder."), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Renders the projection section for GRID systems only. Transverse Mercator yields five
	 * name/value pairs, with the origin angles converted from radians to degrees; SPC83 yields the
	 * zone; other projections yield no pairs and an empty name. Each pair renders items_str once,
	 * and the result replaces the NAME and ITEMS tokens in desc_str.
	 */
	public String processCoordinateSystemProjection(String desc_str, String items_str) {
		ConvertAndFormat f = ConvertAndFormat.getInstance();
		CSFavorite cs = f.getCWS();
		String projection_str = "";

		String xml = cs.xml;
		if (cs.type != CS.CSType.GRID) {
			return "";
		}

		if (cs.type == CS.CSType.GRID) {
			ArrayList<String> projection = new ArrayList<>();

			String projectionTypeName = "";
			if (xml.indexOf("MPR_TRANSVERSE_MERCATOR") != -1) {
				projectionTypeName = "Transverse Mercator";

				double ctm = extractDoubleFromXml(xml, "PAR_LONGITUDE_OF_NATURAL_ORIGIN");
				ctm = DEG2RAD.Rad2Deg(ctm);
				double latOrigin = extractDoubleFromXml(xml, "PAR_LATITUDE_OF_NATURAL_ORIGIN");
				latOrigin = DEG2RAD.Rad2Deg(latOrigin);
				double FN = extractDoubleFromXml(xml, "PAR_FALSE_NORTHING");
				double FE = extractDoubleFromXml(xml, "PAR_FALSE_EASTING");
				double scale = extractDoubleFromXml(xml, "PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN");

				projection.add("Central Meridian");
				projection.add(CoordinateFormat.longitudeToString(ctm, _llFormat));

				projection.add("Latitude Orig.");
				projection.add(CoordinateFormat.latitudeToString(latOrigin, _llFormat));

				projection.add("False Northing");
				projection.add(String.format(Locale.US, "%.3f", FN));

				projection.add("False Easting");
				projection.add(String.format(Locale.US, "%.3f", FE));

				projection.add("Scale");
				projection.add(String.format(Locale.US, "%.6f", scale));
			} else if (xml.indexOf("MPR_STD_SPC83") != -1) {
				projectionTypeName = "SPC83";

				String zone = extractFromXml(xml, "PAR_ZONEID");

				projection.add("Zone");
				projection.add(zone);
			}

			StringBuilder sb = new StringBuilder();

			// one output line per name/value pair
			for (int i = 0; i < projection.size(); ) {
				// i walks the flat list two at a time, with the name at i and the value at i+1;
				// the row template is split again for every pair.
				String[] split = splitFormat(items_str);
				StringBuilder itemSb = new StringBuilder();
				String str = "";
				for (String item : split) {
					if (item.length() > 0) {
						if (item.charAt(0) == '%') {
							String name = extractFieldName(item);
							int len = extractFieldLength(item);

							String alignment = extractFieldAlignment(item);

							if (name.equals("%COORDINATE_SYSTEM_PROJECTION_ITEM_NAME%")) {
								String name_str = projection.get(i);

								str = field(name_str, len, alignment);
							} else if (name.equals("%COORDINATE_SYSTEM_PROJECTION_ITEM_VALUE%")) {
								String value_str = projection.get(i + 1);

								str = field(value_str, len, alignment);
							} else if (name.equals("%NOT_LAST_COMMA%")) {
								// "," is emitted while i < size-2, so with five pairs (size 10)
								// the first four rows get a comma and the fifth does not.
								str = i < projection.size() - 2 ? "," : "";
							} else {
								str = item;
							}
						} else {
							str = item;
						}

						itemSb.append(str);
					}
				}

				str = itemSb.toString();
				sb.append(str);
				if (!str.endsWith("\n")) {
					sb.append("\n");
				}

				i += 2;
			}

			projection_str = desc_str.replace("%COORDINATE_SYSTEM_PROJECTION_NAME%", projectionTypeName);
			projection_str = projection_str.replace("%COORDINATE_SYSTEM_PROJECTION_ITEMS%", sb.toString());
		}

		// One trailing newline is trimmed, because the caller adds its own line ends.
		if (projection_str.endsWith("\n")) {
			projection_str = projection_str.substring(0, projection_str.length() - 1);
		}

		return projection_str;
	}

	/**
	 * Replaces every occurrence of the literal "filename" with the job name, including inside
	 * longer names.
	 */
	public String processFileName(String filename) {
		filename = filename.replace("filename", FileFunctions.getJobName());

		return filename;
	}

	/**
	 * Resolves one field of a control table row; the spec arrives without its '%' signs.
	 * Coordinates come from a clone converted to the working system. Unknown names return the spec
	 * text unformatted. NOT_LAST_COMMA is returned the same way, after being replaced by "," or
	 * "".
	 */
	public String processIdenticalPointTableItem(String tableItemBracket, CSIdenticalPoint ip) {
		String processedTableItem = "";

		ConvertAndFormat cws = ConvertAndFormat.getInstance();

		String name = extractFieldName(tableItemBracket);
		int fieldLength = extractFieldLength(tableItemBracket);
		String fieldAlignment = extractFieldAlignment(tableItemBracket);

		if (name.equals("NUMBER")) {
			// Only rendered NUMBER fields are counted, so a row with two NUMBER fields advances
			// the counter twice.
			ip_number++;
			processedTableItem = "" + ip_number;
		} else if (name.equals("DESIGN_NAME")) {
			CSDesignPoint design = ip.design;

			if (design != null) {
				processedTableItem = design.name;
			} else {
				processedTableItem = "";
			}
		} else if (name.equals("SURVEY_NAME")) {
			CSSurveyPoint survey = ip.survey;

			if (survey != null) {
				processedTableItem = survey.name;
			} else {
				processedTableItem = "";
			}
		} else if (name.equals("DESIGN_N") || name.equals("DESIGN_E") || name.equals("DESIGN_H")) {
			// Without a design point the result stays "" and is still padded to the field width.
			CSDesignPoint design = ip.design;

			if (design != null) {
				Coordinate c = design.c;

				if (c != null) {
					c = c.clone();
					cws.toCWS(c);
					String[] strings = cws.coordinateToStrings(c);


					if (name.equals("DESIGN_N")) {
						processedTableItem = strings[0];
					} else if (name.equals("DESIGN_E")) {
						processedTableItem = strings[1];
					} else {
						processedTableItem = strings[2];
					}
				} else {
					processedTableItem = "";
				}
			}
		} else if (name.equals("SURVEY_N") || name.equals("SURVEY_E") || name.equals("SURVEY_H")) {
			CSSurveyPoint survey = ip.survey;

			if (survey != null) {
				Coordinate c = survey.c;

				if (c != null) {
					c = c.clone();
					cws.toCWS(c);
					String[] strings = cws.coordinateToStrings(c);


					if (name.equals("SURVEY_N")) {
						processedTableItem = strings[0];
					} else if (name.equals("SURVEY_E")) {
						processedTableItem = strings[1];
					} else {
						processedTableItem = strings[2];
					}
				} else {
					processedTableItem = "";
				}
			}
		} else if (name.equals("RX") || name.equals("RY") || name.equals("RH")) {
			double value = 0;
			if (name.equals("RX")) {
				value = ip.rx;
			} else if (name.equals("RY")) {
				value = ip.ry;
			} else {
				value = ip.rh;
			}

			// NaN residuals print as "---".
			if (!Double.isNaN(value)) {
				processedTableItem = cws.coordinateToString(value);
			} else {
				processedTableItem = "---";
			}
		} else {
			if (name.equals("NOT_LAST_COMMA")) {
				tableItemBracket = _isLastObject ? "" : ",";
			}
			processedTableItem = null;
		}

		if (processedTableItem != null) {
			processedTableItem = field(processedTableItem, fieldLength, fieldAlignment);
		} else {
			processedTableItem = tableItemBracket;
		}

		return processedTableItem;
	}

	/**
	 * Substitutes job, receiver, coordinate system, file and time placeholders. Each pass checks
	 * every token, and the loop repeats until a pass replaces nothing. A substituted value that
	 * itself contains another token is therefore expanded on the next pass.
	 */
	public String processLine(String line) {
		JobDB db = JobDB.getInstance();

		boolean need_replace;

		do {
			int pos = line.indexOf("%SOFTWARE_NAME%");
			need_replace = pos != -1;
			if (need_replace) {
				String appVersion = _version;
				if (appVersion == null) {
					appVersion = "";
				}

				// Puts "JMT " in front of _version, which is used as is; null becomes an empty
				// version.
				line = replace(line, "%SOFTWARE_NAME%", "JMT " + appVersion);
			}

			pos = line.indexOf("%RECEIVER_ANTENNA%");
			if (pos != -1) {
				ReceiverInfo receiverInfo = db.getLastReceiverInfo();
				String receiver_antenna_str = receiverInfo != null ? receiverInfo.antennaId : null;

				if (receiver_antenna_str == null) {
					receiver_antenna_str = "";
				}

				line = replace(line, "%RECEIVER_ANTENNA%", receiver_antenna_str);
				need_replace = true;
			}
			pos = line.indexOf("%RECEIVER_SN%");
			if (pos != -1) {
				ReceiverInfo receiverInfo = db.getLastReceiverInfo();
				String ControllerSN = receiverInfo != null ? receiverInfo.SN : null;

				if (ControllerSN == null) {
					ControllerSN = "";
				}

				line = replace(line, "%RECEIVER_SN%", ControllerSN);
				need_replace = true;
			}
			pos = line.indexOf("%RECEIVER_BOARD%");
			if (pos != -1) {
				ReceiverInfo receiverInfo = db.getLastReceiverInfo();
				String receiver_board_str = receiverInfo != null ? receiverInfo.Board : null;

				if (receiver_board_str == null) {
					receiver_board_str = "";
				}

				line = replace(line, "%RECEIVER_BOARD%", receiver_board_str);
				need_replace = true;
			}
			pos = line.indexOf("%RECEIVER_ID%");
			if (pos != -1) {
				ReceiverInfo receiverInfo = db.getLastReceiverInfo();
				String receiverID = receiverInfo != null ? receiverInfo.Id : null;

				if (receiverID == null) {
					receiverID = "";
				}

				line = replace(line, "%RECEIVER_ID%", receiverID);
				need_replace = true;
			}
			pos = line.indexOf("%RECEIVER_FIRMWARE%");
			if (pos != -1) {
				ReceiverInfo receiverInfo = db.getLastReceiverInfo();
				String receiverFW = receiverInfo != null ? receiverInfo.FW : null;

				if (receiverFW == null) {
					receiverFW = "";
				}

				line = replace(line, "%RECEIVER_FIRMWARE%", receiverFW);
				need_replace = true;
			}
			pos = line.indexOf("%PROJECT_SURVEYOR%");
			if (pos != -1) {
				line = replace(line, "%PROJECT_SURVEYOR%", db.getJobSurveyor());
				need_replace = true;
			}
			pos = line.indexOf("%PROJECT_ORGANIZATION%");
			if (pos != -1) {
				line = replace(line, "%PROJECT_ORGANIZATION%", db.getJobOrganization());
				need_replace = true;
			}
			pos = line.indexOf("%PROJECT_COMMENT%");
			if (pos != -1) {
				line = replace(line, "%PROJECT_COMMENT%", db.getJobComment());
				need_replace = true;
			}

			pos = line.indexOf("%PROJECT_NAME%");
			if (pos != -1) {
				line = replace(line, "%PROJECT_NAME%", db.getJobName());
				need_replace = true;
			}

			pos = line.indexOf("%PROJECT_DATE%");
			if (pos != -1) {
				line = replace(line, "%PROJECT_DATE%", db.getJobDate());
				need_replace = true;
			}

			pos = line.indexOf("%COORDINATE_SYSTEM_NAME%");
			if (pos != -1) {
				line = replace(line, "%COORDINATE_SYSTEM_NAME%", getCoordinateSystemName());
				need_replace = true;
			}
			pos = line.indexOf("%COORDINATE_SYSTEM_TYPE%");
			if (pos != -1) {
				line = replace(line, "%COORDINATE_SYSTEM_TYPE%", getCoordinateSystemType());
				need_replace = true;
			}
			pos = line.indexOf("%COORDINATE_SYSTEM_X_TITLE%");
			// Any one of the three axis title tokens causes all three to be replaced with the
			// working system's long coordinate names.
			if (pos != -1 || line.indexOf("%COORDINATE_SYSTEM_Y_TITLE%") != -1 || line.indexOf("%COORDINATE_SYSTEM_Z_TITLE%") != -1) {
				ConvertAndFormat f = ConvertAndFormat.getInstance();

				String[] strings = f.getCWSLongCoordinateNames();

				line = replace(line, "%COORDINATE_SYSTEM_X_TITLE%", strings[0]);
				line = replace(line, "%COORDINATE_SYSTEM_Y_TITLE%", strings[1]);
				line = replace(line, "%COORDINATE_SYSTEM_Z_TITLE%", strings[2]);
				need_replace = true;
			}
			pos = line.indexOf("%COORDINATE_SYSTEM_ELLIPSOID_NAME%");
			if (pos != -1) {
				line = replace(line, "%COORDINATE_SYSTEM_ELLIPSOID_NAME%", getCoordinateSystemEllipsoidName());
				need_replace = true;
			}
			pos = line.indexOf("%COORDINATE_SYSTEM_ELLIPSOID_A%");
			if (pos != -1) {
				line = replace(line, "%COORDINATE_SYSTEM_ELLIPSOID_A%", getCoordinateSystemEllipsoidA());
				need_replace = true;
			}
			pos = line.indexOf("%COORDINATE_SYSTEM_ELLIPSOID_F%");
			if (pos != -1) {
				line = replace(line, "%COORDINATE_SYSTEM_ELLIPSOID_F%", getCoordinateSystemEllipsoidF());
				need_replace = true;
			}
			pos = line.indexOf("%COORDINATE_SYSTEM_ELLIPSOID_RF%");
			if (pos != -1) {
				line = replace(line, "%COORDINATE_SYSTEM_ELLIPSOID_RF%", getCoordinateSystemEllipsoidRF());
				need_replace = true;
			}
			pos = line.indexOf("%COORDINATE_SYSTEM_PRIME_MERIDIAN%");
			if (pos != -1) {
				line = replace(line, "%COORDINATE_SYSTEM_PRIME_MERIDIAN%", getCoordinateSystemPrimeMeridin());
				need_replace = true;
			}
			pos = line.indexOf("%HEIGHT_TYPE%");
			if (pos != -1) {
				line = replace(line, "%HEIGHT_TYPE%", getHeightType());
				need_replace = true;
			}
			pos = line.indexOf("%UNITS%");
			if (pos != -1) {
				line = replace(line, "%UNITS%", getUnits());
				need_replace = true;
			}
			pos = line.indexOf("%COORDINATE_SYSTEM_GEOID%");
			if (pos != -1) {
				line = replace(line, "%COORDINATE_SYSTEM_GEOID%", getCoordinateSystemGeoid());

				need_replace = true;
			}
			pos = line.indexOf("%COORDINATE_SYSTEM_EPOCH%");
			if (pos != -1) {
				line = replace(line, "%COORDINATE_SYSTEM_EPOCH%", getCoordinateSystemEpoch());

				need_replace = true;
			}
			pos = line.indexOf("%FILENAME_ONLY%");
			if (pos != -1) {
				String filename = _destFile != null ? _destFile.getName() : "";

				line = replace(line, "%FILENAME_ONLY%", removeExtension(filename));
				need_replace = true;
			}
			pos = line.indexOf("%CURRENT_DATE_TIME%");
			if (pos != -1) {
				// Uses the device's default time zone and locale.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date currentDate = new Date();
				String currentDateString = sdf.format(currentDate);

				line = replace(line, "%CURRENT_DATE_TIME%", currentDateString);
				need_replace = true;
			}
		} while (need_replace);

		return line;
	}

	/**
	 * Checks table markers in a fixed order, and the first one present wins. Its template lines
	 * are read from r up to %END_TABLE%, the table is written to w, and null is returned so the
	 * caller writes nothing more; any other text on the marker line is dropped. Lines without a
	 * marker are returned with their placeholders substituted.
	 */
	public String processLineWithTables(String line, BufferedReader r, BufferedWriter w) throws IOException {
		// parse tables
		String processedLine = null;
		int pos = line.indexOf("%COORDINATE_SYSTEM_TABLE%");
		if (pos != -1) {
			String tableFormat = readTableFormat(r);

			coordinateSystemTable(tableFormat, w);
		} else {
			pos = line.indexOf("%SITE_TABLE%");
			if (pos != -1) {
				String tableFormat = readTableFormat(r);

				siteTable(tableFormat, w);
			} else {
				pos = line.indexOf("%SITES_ORDER_BY_RTK_BASE_TABLE%");
				if (pos != -1) {
					String tableFormat = readTableFormat(r);

					sitesOrderedByRTKBaseTable(tableFormat, w);
				} else {
					pos = line.indexOf("%VECTOR_TABLE%");
					if (pos != -1) {
						String tableFormat = readTableFormat(r);

						vectorTable(tableFormat, w);
					} else {
						pos = line.indexOf("%CONTROL_TABLE%");
						if (pos != -1) {
							String tableFormat = readTableFormat(r);

							controlTable(tableFormat, w);
						} else {
							pos = line.indexOf("%STAKEOUT_TABLE%");
							if (pos != -1) {
								String tableFormat = readTableFormat(r);

								stakeoutTable(tableFormat, w);
							} else {
								processedLine = processLine(line);
							}
						}
					}
				}
			}
		}
		return processedLine;
	}

	/**
	 * Resolves one field of a stakeout row. If either the design side or the survey side is
	 * missing, every field becomes "" without padding and NUMBER is not counted. Unknown names
	 * return the spec unchanged.
	 */
	public String processStakeoutInfoItem(String name, StakeoutInfo stakeoutInfo) {
		String sItem = "";

		if (stakeoutInfo.design == null || stakeoutInfo.survey == null) return sItem;

		ConvertAndFormat cws = ConvertAndFormat.getInstance();

		String stakeout_item_name = extractFieldName(name);
		int fieldLength = extractFieldLength(name);
		String fieldAlignment = extractFieldAlignment(name);

		if (stakeout_item_name.equals("NUMBER")) {
			number++;
			sItem = "" + number;
		} else if (stakeout_item_name.equals("SURVEY_NAME")) {
			sItem = stakeoutInfo.survey.name;
		} else if (stakeout_item_name.equals("SURVEY_COMMENT")) {
			sItem = stakeoutInfo.survey.description;
		} else if (stakeout_item_name.equals("SURVEY_CODE")) {
			sItem = stakeoutInfo.survey.code;
		} else if (stakeout_item_name.equals("SURVEY_N") || stakeout_item_name.equals("SURVEY_E") || stakeout_item_name.equals("SURVEY_H")) {
			// N, E and H come from a clone converted to the working system; latitude, longitude
			// and altitude come from a WGS84 clone.
			Coordinate c = stakeoutInfo.survey.getCooordinate().clone();
			if (c != null) {
				cws.toCWS(c);
				String[] strings = cws.coordinateToStrings(c);


				if (stakeout_item_name.equals("SURVEY_N")) {
					sItem = strings[0];
				} else if (stakeout_item_name.equals("SURVEY_E")) {
					sItem = strings[1];
				} else {
					sItem = strings[2];
				}
			}
			sItem = html(sItem);
		} else if (stakeout_item_name.equals("SURVEY_LATITUDE") || stakeout_item_name.equals("SURVEY_LONGITUDE") || stakeout_item_name.equals("SURVEY_ALTITUDE")) {
			Coordinate c = stakeoutInfo.survey.getCooordinate().clone();
			if (c != null) {
				cws.toWGS84(c);
				String[] strings = cws.coordinateToStrings(c);

				if (strings != null && strings.length == 3) {
					if (stakeout_item_name.equals("SURVEY_LATITUDE")) {
						sItem = strings[0];
					} else if (stakeout_item_name.equals("SURVEY_LONGITUDE")) {
						sItem = strings[1];
					} else {
						sItem = strings[2];
					}
				}
			}
			sItem = html(sItem);
		} else if (stakeout_item_name.equals("SURVEY_X") || stakeout_item_name.equals("SURVEY_Y") || stakeout_item_name.equals("SURVEY_Z")) {
			Coordinate c = stakeoutInfo.survey.getCooordinate().clone();
			if (c != null) {
				cws.toWGS84(c);

				// X, Y and Z come from BLH2XYZ.BLH_To_XYZ, given WGS84 latitude and longitude in
				// radians plus altitude, and are printed with three decimals, or as "NaN".
				final double[] xyz = BLH2XYZ.BLH_To_XYZ(DEG2RAD.Deg2Rad(c.lat()), DEG2RAD.Deg2Rad(c.lon()), c.alt());

				if (xyz != null && xyz.length == 3) {
					double value = 0.;
					if (stakeout_item_name.equals("SURVEY_X")) {
						value = xyz[0];
					} else if (stakeout_item_name.equals("SURVEY_Y")) {
						value = xyz[1];
					} else {
						value = xyz[2];
					}

					if (!Double.isNaN(value)) {
						sItem = String.format(Locale.US, "%.3f", value);
					} else {
						sItem = "NaN";
					}
				}
			}
		} else if (stakeout_item_name.equals("DESIGN_NAME")) {
			sItem = stakeoutInfo.design.name;
		} else if (stakeout_item_name.equals("DESIGN_COMMENT")) {
			sItem = stakeoutInfo.design.description;
		} else if (stakeout_item_name.equals("DESIGN_CODE")) {
			sItem = stakeoutInfo.design.code;
		} else if (stakeout_item_name.equals("DESIGN_N") || stakeout_item_name.equals("DESIGN_E") || stakeout_item_name.equals("DESIGN_H")) {
			if (stakeoutInfo.design.getCooordinate() != null) {
				Coordinate c = stakeoutInfo.design.getCooordinate().clone();
				cws.toCWS(c);
				String[] strings = cws.coordinateToStrings(c);


				if (stakeout_item_name.equals("DESIGN_N")) {
					sItem = strings[0];
				} else if (stakeout_item_name.equals("DESIGN_E")) {
					sItem = strings[1];
				} else {
					sItem = strings[2];
				}
			}
			sItem = html(sItem);
		} else if (stakeout_item_name.equals("DESIGN_LATITUDE") || stakeout_item_name.equals("DESIGN_LONGITUDE") || stakeout_item_name.equals("DESIGN_ALTITUDE")) {
			if (stakeoutInfo.design.getCooordinate() != null) {
				Coordinate c = stakeoutInfo.design.getCooordinate().clone();
				cws.toWGS84(c);
				String[] strings = cws.coordinateToStrings(c);

				if (strings != null && strings.length == 3) {
					if (stakeout_item_name.equals("DESIGN_LATITUDE")) {
						sItem = strings[0];
					} else if (stakeout_item_name.equals("DESIGN_LONGITUDE")) {
						sItem = strings[1];
					} else {
						sItem = strings[2];
					}
				}
			}
			sItem = html(sItem);
		} else if (stakeout_item_name.equals("DESIGN_X") || stakeout_item_name.equals("DESIGN_Y") || stakeout_item_name.equals("DESIGN_Z")) {
			if (stakeoutInfo.design.getCooordinate() != null) {
				Coordinate c = stakeoutInfo.design.getCooordinate().clone();
				cws.toWGS84(c);

				final double[] xyz = BLH2XYZ.BLH_To_XYZ(DEG2RAD.Deg2Rad(c.lat()), DEG2RAD.Deg2Rad(c.lon()), c.alt());

				if (xyz != null && xyz.length == 3) {
					double value = 0.;
					if (stakeout_item_name.equals("DESIGN_X")) {
						value = xyz[0];
					} else if (stakeout_item_name.equals("DESIGN_Y")) {
						value = xyz[1];
					} else {
						value = xyz[2];
					}

					if (!Double.isNaN(value)) {
						sItem = String.format(Locale.US, "%.3f", value);
					} else {
						sItem = "NaN";
					}
				}
			}
		} else if (stakeout_item_name.equals("STAKEOUT_DN") || stakeout_item_name.equals("STAKEOUT_DE") ||
				stakeout_item_name.equals("STAKEOUT_DH")) {
			SelectedPoint sp = stakeoutInfo.survey;
			Coordinate survey_c = sp.getCooordinate().clone();

			SelectedPoint dp = stakeoutInfo.design;

			if (survey_c != null && dp.getCooordinate() != null) {
				Coordinate design_c = dp.getCooordinate().clone();

				// Differences are design minus survey on the working grid, so a design point 3 m
				// north of the survey point gives DN = 3.
				cws.toCWSGrid(survey_c);
				cws.toCWSGrid(design_c);

				double distance = 0.;

				if (stakeout_item_name.equals("STAKEOUT_DN"))
					distance = design_c.n() - survey_c.n();
				else if (stakeout_item_name.equals("STAKEOUT_DE"))
					distance = design_c.e() - survey_c.e();
				else {
					distance = design_c.h() - survey_c.h();
				}

				sItem = cws.heightToStringWithUnits(distance);
			}
		} else if (stakeout_item_name.equals("STAKEOUT_DIRECTION") ||
				stakeout_item_name.equals("STAKEOUT_DISTANCE") ||
				stakeout_item_name.equals("STAKEOUT_3DDISTANCE")) {
			SelectedPoint sp = stakeoutInfo.survey;
			Coordinate survey_c = sp.getCooordinate().clone();

			SelectedPoint dp = stakeoutInfo.design;

			if (survey_c != null && dp.getCooordinate() != null) {
				Coordinate design_c = dp.getCooordinate().clone();

				cws.toCWSGrid(survey_c);
				cws.toCWSGrid(design_c);

				double linear_x = design_c.n() - survey_c.n();
				double linear_y = design_c.e() - survey_c.e();
				double linear_z = design_c.h() - survey_c.h();

				if (stakeout_item_name.equals("STAKEOUT_DIRECTION")) {
					// Direction is atan2(dE, dN) in degrees, measured from grid north toward east,
					// so dN = 0, dE = 10 gives 90. Negative results for westward targets go to
					// angleToString unchanged.
					double ang = Math.atan2(linear_y, linear_x);
					ang = DEG2RAD.Rad2Deg(ang);

					sItem = html(cws.angleToString(ang));
				} else if (stakeout_item_name.equals("STAKEOUT_DISTANCE")) {
					// For example, dN = 3 and dE = 4 give a distance of 5, and with dH = 12 the 3D
					// distance is 13.
					double distance = Math.sqrt(linear_x * linear_x + linear_y * linear_y);

					sItem = cws.heightToStringWithUnits(distance);
				} else if (stakeout_item_name.equals("STAKEOUT_3DDISTANCE")) {
					double distance = Math.sqrt(linear_x * linear_x + linear_y * linear_y + linear_z * linear_z);

					sItem = cws.heightToStringWithUnits(distance);
				}
			}
		} else {
			sItem = null;
		}

		// Recognised fields are fitted to the width spec. null marks an unknown field, which is
		// returned as given.
		return sItem != null ? field(sItem, fieldLength, fieldAlignment) : name;
	}

	/**
	 * Resolves one field of a site or vector table row for a survey point; the spec arrives
	 * without '%'. Most fields start from "" and stay empty when their data, such as the position
	 * epoch, base or correction source, is missing. Names no branch recognises return the spec
	 * text itself, so it appears literally in the report.
	 */
	public String processTableItem(String name, SurveyPoint sp) {
		ConvertAndFormat cws = ConvertAndFormat.getInstance();

		String result = "";

		String transformation_item_name = extractFieldName(name);
		int fieldLength = extractFieldLength(name);
		String fieldAlignment = extractFieldAlignment(name);

		if (transformation_item_name.equals("NUMBER")) {
			number++;
			result = "" + number;
		} else if (transformation_item_name.equals("NAME")) {
			result = sp.name;
		} else if (transformation_item_name.equals("COMMENT")) {
			result = sp.description;
		} else if (transformation_item_name.equals("CODE")) {
			result = sp.code;
		} else if (transformation_item_name.equals("N") || transformation_item_name.equals("E") || transformation_item_name.equals("H")) {
			// Grid fields use a clone converted to the working system and are escaped before
			// padding.
			Coordinate c = sp.getCoordinateClone();
			cws.toCWS(c);
			String[] strings = cws.coordinateToStrings(c);


			if (transformation_item_name.equals("N")) {
				result = strings[0];
			} else if (transformation_item_name.equals("E")) {
				result = strings[1];
			} else {
				result = strings[2];
			}

			result = html(result);
		} else if (transformation_item_name.equals("LATITUDE") || transformation_item_name.equals("LONGITUDE") || transformation_item_name.equals("ALTITUDE")) {
			Coordinate c = sp.getCoordinateClone();
			cws.toWGS84(c);

			String[] strings = cws.coordinateToStrings(c);

			if (strings != null && strings.length == 3) {
				if (transformation_item_name.equals("LATITUDE")) {
					result = strings[0];
				} else if (transformation_item_name.equals("LONGITUDE")) {
					result = strings[1];
				} else {
					result = strings[2];
				}
			}
		} else if (transformation_item_name.equals("X") || transformation_item_name.equals("Y") || transformation_item_name.equals("Z")) {
			Coordinate c = sp.getCoordinateClone();
			cws.toWGS84(c);

			final double[] xyz = BLH2XYZ.BLH_To_XYZ(DEG2RAD.Deg2Rad(c.lat()), DEG2RAD.Deg2Rad(c.lon()), c.alt());

			if (xyz != null && xyz.length == 3) {
				double value = 0.;
				if (transformation_item_name.equals("X")) {
					value = xyz[0];
				} else if (transformation_item_name.equals("Y")) {
					value = xyz[1];
				} else {
					value = xyz[2];
				}

				if (!Double.isNaN(value)) {
					result = String.format(Locale.US, "%.3f", value);
				} else {
					result = "NaN";
				}
			}
		} else if (transformation_item_name.equals("RTPK_N") || transformation_item_name.equals("RTPK_E") || transformation_item_name.equals("RTPK_H")) {
			// RTPK fields stay empty when the point has no RTPK coordinate.
			Coordinate c = sp.getRTPKCoordinate();

			if (c != null) {
				cws.toCWS(c);
				String[] strings = cws.coordinateToStrings(c);

				if (transformation_item_name.equals("RTPK_N")) {
					result = strings[0];
				} else if (transformation_item_name.equals("RTPK_E")) {
					result = strings[1];
				} else {
					result = strings[2];
				}

				result = html(result);
			}
		} else if (transformation_item_name.equals("GEOID") || transformation_item_name.equals("RMSH") || transformation_item_name.equals("RMSV") || transformation_item_name.equals("RMS3D")) {
			GPSEpoch ge = sp.position;

			if (ge != null) {
				double value = 0.;

				if (transformation_item_name.equals("GEOID")) {
					value = ge.getGeoidUnd();
				} else if (transformation_item_name.equals("RMSH")) {
					value = ge.rms_h;
				} else if (transformation_item_name.equals("RMSV")) {
					value = ge.rms_v;
				} else if (transformation_item_name.equals("RMS3D")) {
					// RMS3D is sqrt(rms_h² + rms_v²), so 0.03 and 0.04 give about 0.05 before
					// formatting.
					value = Math.sqrt(ge.rms_h * ge.rms_h + ge.rms_v * ge.rms_v);
				}

				result = cws.heightToString(value);
			}
		} else if (transformation_item_name.equals("RTPK_RMS")) {
			double rms = sp.getRTPKRMS();

			if (!Double.isNaN(rms)) {
				result = cws.heightToString(sp.getRTPKRMS());
			}
		} else if (transformation_item_name.equals("CORXY") || transformation_item_name.equals("CORXZ") || transformation_item_name.equals("CORYZ")) {
			GPSEpoch ge = sp.position;

			if (ge != null) {
				double value = 0.;

				if (transformation_item_name.equals("CORXY")) {
					value = ge.corrMatrixXY;
				} else if (transformation_item_name.equals("CORXZ")) {
					value = ge.corrMatrixXZ;
				} else if (transformation_item_name.equals("CORYZ")) {
					value = ge.corrMatrixYZ;
				}

				result = String.format(Locale.US, "%.3f", value);
			}
		} else if (transformation_item_name.equals("COVMATRIX")) {
			GPSEpoch ge = sp.position;

			if (ge != null) {
				double xx = 0.;
				double xy = 0.;
				double xz = 0.;
				double yy = 0.;
				double yz = 0.;
				double zz = 0.;

				xx = ge.corrMatrixXX;
				xy = sp.position.corrMatrixXY;
				xz = sp.position.corrMatrixXZ;
				yy = sp.position.corrMatrixYY;
				yz = sp.position.corrMatrixYZ;
				zz = sp.position.corrMatrixZZ;

				// Prints the six covariance entries from the position epoch on one line, three
				// decimals each.
				result = String.format(Locale.US, "xx=%1$.3f;xy=%2$.3f;xz=%3$.3f;yy=%4$.3f;yz=%5$.3f;zz=%6$.3f", xx, xy,
						xz, yy, yz, zz);
			}
		} else if (transformation_item_name.equals("SOLUTION_TYPE")) {
			GPSEpoch ge = sp.position;

			if (ge != null)
				result = GPSEpoch.solutionTypeToString(ge.solution_type);
		} else if (transformation_item_name.equals("RTPK_SOLUTION_TYPE")) {
			result = sp.getRTPKSolutionType();
		} else if (transformation_item_name.equals("SOLUTION_TYPE_W_ENGINES")) {
			GPSEpoch ge = sp.position;

			if (ge != null) {
				result = GPSEpoch.solutionTypeToString(ge.solution_type);
			}

			if (ge != null) {
				// Solution type 4 with engines appends the engine count in parentheses, for
				// example "(2)".
				if (ge.solution_type == 4) {
					if (ge.numberOfRTKEngines > 0) {
						result += "(" + sp.position.numberOfRTKEngines + ")";
					}
				}
			}
		} else if (transformation_item_name.equals("ENGINE_COUNT")) {
			GPSEpoch ge = sp.position;

			if (ge != null && ge.solution_type == 4 && ge.numberOfRTKEngines > 0) {
				// Engine count with a leading 0, so 2 engines give "02"; every other case gives
				// "0".
				result = "" + 0 + "" + sp.position.numberOfRTKEngines + "";
			} else {
				result = "" + 0 + "";
			}
		} else if (transformation_item_name.equals("SOLUTION_TYPE_HUNGARY")) {
			result = "Unknown";
			GPSEpoch ge = sp.position;

			int type = 0;
			if (ge != null)
				type = ge.solution_type;

			// Only types 2, 3 and 4 have labels here. Everything else, including a missing epoch,
			// stays "Unknown".
			switch (type) {
				case 2:
					result = "DGPS";
					break;

				case 3:
					result = "Lebegő";
					break;

				case 4:
					result = "RTK-Fix";
					break;

				default:
					break;
			}
		} else if (transformation_item_name.equals("EPOCHS")) {
			result = "" + sp.total_epoch_count;
		} else if (transformation_item_name.equals("TOATL_EPOCHS")) {
			result = "" + sp.total_epoch_count;
		} else if (transformation_item_name.equals("ACCEPTED_EPOCHS")) {
			result = "" + sp.accepted_epoch_count;
		} else if (transformation_item_name.equals("REJECTED_EPOCHS")) {
			result = "" + sp.rejected_epoch_count;
		} else if (transformation_item_name.equals("OCCUPATION_TIME_SEC")) {
			JobDB db = JobDB.getInstance();

			DateFormat dateFormater = db.getJobDateFormater();
			try {
				// The gap is the difference of Date.getTime values, which are milliseconds, so
				// start 10:00:00 and end 10:00:05 give "5000". A zero gap is replaced by the total
				// epoch count. If neither the job format nor yyyy-MM-dd HH:mm:ss parses both
				// times, the epoch count is shown.
				long t_end = dateFormater.parse(sp.endtime).getTime();
				long t_start = dateFormater.parse(sp.starttime).getTime();

				long timeGap = t_end - t_start;

				if (timeGap == 0) {
					timeGap = sp.total_epoch_count;
				}

				result = "" + timeGap;
			} catch (ParseException e) {
				dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH);
				try {
					long t_end = dateFormater.parse(sp.endtime).getTime();
					long t_start = dateFormater.parse(sp.starttime).getTime();

					long timeGap = t_end - t_start;

					if (timeGap == 0) {
						timeGap = sp.total_epoch_count;
					}

					result = "" + timeGap;
				} catch (ParseException ignored) {
					result = "" + sp.total_epoch_count;
				}
			}
		} else if (transformation_item_name.equals("SATS")) {
			GPSEpoch ge = sp.position;

			if (ge != null) {
				// Satellites print as GPS[+GLONASS[+GAL]], and GAL is appended only when GLONASS
				// is non-zero. So counts 8, 5, 3 give "8+5+3", and 8, 0, 3 give "8".
				result = "" + ge.number_of_GPS;

				if (ge.number_of_GLONASS > 0) {
					result += ("+" + ge.number_of_GLONASS);

					if (ge.number_of_GAL > 0) {
						result += ("+" + ge.number_of_GAL);
					}
				}
			}
		} else if (transformation_item_name.equals("SAT_SUM")) {
			GPSEpoch ge = sp.position;

			if (ge != null) {
				int sum = ge.number_of_GPS + ge.number_of_GLONASS + ge.number_of_GAL;

				result = "" + sum;
			}
		} else if (transformation_item_name.equals("PDOP")) {
			GPSEpoch ge = sp.position;

			if (ge != null) {
				// PDOP is computed here as sqrt(hdop² + vdop²), so 0.6 and 0.8 give "1.00".
				double pdop = Math.sqrt(ge.hdop * ge.hdop + ge.vdop * ge.vdop);

				result = String.format(Locale.US, "%.2f", pdop);
			}
		} else if (transformation_item_name.equals("HDOP")) {
			GPSEpoch ge = sp.position;

			if (ge != null)
				result = String.format(Locale.US, "%.2f", ge.hdop);
		} else if (transformation_item_name.equals("VDOP")) {
			GPSEpoch ge = sp.position;

			if (ge != null)
				result = String.format(Locale.US, "%.2f", ge.vdop);
		} else if (transformation_item_name.equals("TDOP")) {
			GPSEpoch ge = sp.position;

			if (ge != null)
				result = String.format(Locale.US, "%.2f", ge.tdop);
		} else if (transformation_item_name.equals("GDOP")) {
			GPSEpoch ge = sp.position;

			if (ge != null) {
				// Adds tdop² to the PDOP sum before the square root, so 0.6, 0.8 and 0 give
				// "1.00".
				double GDOP = Math.sqrt(ge.hdop * ge.hdop + ge.vdop * ge.vdop + ge.tdop * ge.tdop);
				result = String.format(Locale.US, "%.2f", GDOP);
			}
		} else if (transformation_item_name.equals("RDOP")) {
			// RDOP divides sqrt(hdop² + vdop²) by the 3D grid distance to the base, so 1.0 over
			// 100 m gives "0.0100". With no position, or a distance under 1e-6, the field stays
			// empty; without a base it shows "---".
			boolean hasBase = sp.base != null;

			if (hasBase) {
				Coordinate base_c = sp.base.getCoordinateClone();
				cws.toCWSGrid(base_c);

				Coordinate point_c = sp.getCoordinateClone();
				cws.toCWSGrid(point_c);

				double x = point_c.n() - base_c.n();
				double y = point_c.e() - base_c.e();
				double z = point_c.h() - base_c.h();

				double dist = Math.sqrt(x * x + y * y + z * z);

				if (sp.position != null && Math.abs(dist) > 1e-6) {
					double rdop = Math.sqrt(sp.position.hdop * sp.position.hdop + sp.position.vdop * sp.position.vdop) / dist;

					result = String.format(Locale.US, "%.4f", rdop);
				}
			} else {
				result = "---";
			}
		} else if (transformation_item_name.equals("DATE")) {
			String pointStartTime = sp.starttime;

			JobDB db = JobDB.getInstance();

			DateFormat dateFormater = db.getJobDateFormater();
			try {
				// Parses the start time with the job's formatter and reformats it; unparsable
				// times are printed as stored.
				Date d = dateFormater.parse(sp.starttime);

				SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd");

				result = shortDateFormat.format(d);
			} catch (ParseException e) {
				result = sp.starttime;// assume that date field is already in right format
			}
		} else if (transformation_item_name.equals("TIME")) {
			String pointStartTime = sp.starttime;

			JobDB db = JobDB.getInstance();

			DateFormat dateFormater = db.getJobDateFormater();
			try {
				Date d = dateFormater.parse(sp.starttime);

				SimpleDateFormat shortDateFormat = new SimpleDateFormat("HH:mm:ss");

				result = shortDateFormat.format(d);
			} catch (ParseException e) {
				result = sp.starttime;// assume that date field is already in right format
			}
		} else if (transformation_item_name.equals("TIME_UTC")) {
			String pointStartTime = sp.starttime;

			JobDB db = JobDB.getInstance();

			DateFormat dateFormater = db.getJobDateFormater();
			try {
				Date d = dateFormater.parse(sp.starttime);

				SimpleDateFormat shortDateFormat = new SimpleDateFormat("HH:mm:ss");
				// The parsed instant is printed in UTC rather than in the device zone used by
				// TIME.
				shortDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

				result = shortDateFormat.format(d);
			} catch (ParseException e) {
				result = sp.starttime;// assume that date field is already in right format
			}
		} else if (transformation_item_name.equals("DATETIME") || transformation_item_name.equals("STARTTIME")) {
			result = sp.starttime;
		} else if (transformation_item_name.equals("ENDTIME")) {
			result = sp.endtime;
		} else if (transformation_item_name.equals("BASENAME")) {
			result = sp.base != null ? sp.base.name : "---";
		} else if (transformation_item_name.equals("BASE_N") || transformation_item_name.equals("BASE_E") || transformation_item_name.equals("BASE_H")) {
			// Base coordinates in the working system, or "---" when the point has no base.
			String result_str = "---";

			if (sp.base != null) {
				Coordinate base_c = sp.base.getCoordinateClone();
				cws.toCWS(base_c);

				String[] strings = cws.coordinateToStrings(base_c);

				if (transformation_item_name.equals("BASE_N")) {
					result_str = strings != null && strings.length > 2 ? strings[0] : "";
				} else if (transformation_item_name.equals("BASE_E")) {
					result_str = strings != null && strings.length > 2 ? strings[1] : "";
				} else if (transformation_item_name.equals("BASE_H")) {
					result_str = strings != null && strings.length > 2 ? strings[2] : "";
				}
			}

			result_str = html(result_str);

			result = result_str;
		} else if (transformation_item_name.equals("BASE_DX") || transformation_item_name.equals("BASE_DY") || transformation_item_name.equals("BASE_DZ") || transformation_item_name.equals("BASE_LENGTH")) {
			result = "---";

			boolean hasBase = sp.base != null;

			if (hasBase) {
				Coordinate base_c = sp.base.getCoordinateClone();
				cws.toCWSGrid(base_c);

				Coordinate point_c = sp.getCoordinateClone();
				cws.toCWSGrid(point_c);

				// Differences are point minus base on the working grid, the opposite order to the
				// stakeout differences; BASE_LENGTH is their 3D length.
				double x = point_c.n() - base_c.n();
				double y = point_c.e() - base_c.e();
				double z = point_c.h() - base_c.h();

				if (transformation_item_name.equals("BASE_DX")) {
					result = cws.coordinateToString(x);
				} else if (transformation_item_name.equals("BASE_DY")) {
					result = cws.coordinateToString(y);
				} else if (transformation_item_name.equals("BASE_DZ")) {
					result = cws.coordinateToString(z);
				} else if (transformation_item_name.equals("BASE_LENGTH")) {
					double dist = Math.sqrt(x * x + y * y + z * z);

					result = cws.coordinateToString(dist);
				}
			}
		} else if (transformation_item_name.equals("RECEIVER_ANTENNA")) {
			JobDB db = JobDB.getInstance();

			result = "";

			ReceiverInfo receiverInfo = db.getLastReceiverInfo();
			if (receiverInfo != null) {
				if (receiverInfo.antennaId != null) {
					result = receiverInfo.antennaId;
				}
			}
		} else if (transformation_item_name.equals("ANTENNA_H")) {
			String value = cws.coordinateToString(sp.antenna_height);

			// Slant heights get an "s" after the value.
			result = value + (sp.isAntennaHeightSlant ? "s" : "");
		} else if (transformation_item_name.equals("FILENAME_ONLY")) {
			String filename = _destFile != null ? _destFile.getName() : "";

			result = removeExtension(filename);
		} else if (transformation_item_name.equals("ANTENNA_ID")) {
			result = sp.antenna_id;
		} else if (transformation_item_name.equals("ANTENNA_HEIGHT")) {
			result = sp.getAntHeight();
		} else if (transformation_item_name.equals("ANTENNA_HEIGHT_TYPE")) {
			result = sp.getAntennaHeighType();
		} else if (transformation_item_name.equals("CORRECTION_SOURCE") ||
				transformation_item_name.equals("CORRECTION_PROTOCOL") ||
				transformation_item_name.equals("CORRECTION_MOUNTPOINT")) {
			result = "";

			JobDB db = JobDB.getInstance();
			long correction_id = sp.survey_correction_source_id;

			CorrectionSourceDB correctionSourceDB = null;
			// Only a positive id is looked up. The source's ini text supplies one of three values.
			// CORRECTION_SOURCE is the SERVER Name. CORRECTION_PROTOCOL is the part of SERVER
			// CorrectionType before a '/' found after index 0, with commas turned into semicolons,
			// so "A,B/C" gives "A;B". CORRECTION_MOUNTPOINT is the NTRIP mount point.
			if (correction_id > 0) {
				correctionSourceDB = db.findCorrectionSourceByDbid(correction_id);
			}

			if (correctionSourceDB != null && correctionSourceDB.str != null) {
				IniFile iniFile = null;

				if (correctionSourceDB.str.length() > 0) {
					iniFile = new IniFile(correctionSourceDB.str);
				}

				if (iniFile != null) {
					String res_str = null;

					if (transformation_item_name.equals("CORRECTION_SOURCE")) {
						res_str = iniFile.extractIniValue("SERVER", "Name", "");
					} else if (transformation_item_name.equals("CORRECTION_PROTOCOL")) {
						String res_protocol = iniFile.extractIniValue("SERVER", "CorrectionType", "");
						int slash_idx = res_protocol.indexOf("/");
						if (slash_idx > 0) {
							res_protocol = res_protocol.substring(0, slash_idx);
						}

						res_protocol = res_protocol.replace(",", ";");

						res_str = res_protocol;
					} else if (transformation_item_name.equals("CORRECTION_MOUNTPOINT")) {
						res_str = iniFile.extractIniValue("NTRIP", "Ntrip_MP", "");
					}

					res_str = html(res_str);

					result = res_str;
				}
			}
		} else {
			// null marks the spec as unknown unless one of the branches below claims it.
			result = null;
			if (transformation_item_name.equals("COMPASS")) {
				result = "";
				GPSEpoch ge = sp.position;

				if (ge != null) {
					// Compass and inclinations are shown in degrees with one decimal, and only
					// when the epoch's levelq_receiver data has hasQ set.
					if (ge.levelq_receiver != null && ge.levelq_receiver.hasQ) {
						double res = ge.getCompassMagneticReceiver();

						result = String.format(Locale.US, "%.1f", DEG2RAD.Rad2Deg(res));
					}
				}
			} else if (transformation_item_name.equals("INCLINATIONX")) {
				result = "";
				GPSEpoch ge = sp.position;

				if (ge != null) {
					if (ge.levelq_receiver != null && ge.levelq_receiver.hasQ) {
						double res = ge.getInclinationXReceiver();

						result = String.format(Locale.US, "%.1f", DEG2RAD.Rad2Deg(res));
					}
				}
			} else if (transformation_item_name.equals("INCLINATIONY")) {
				result = "";
				GPSEpoch ge = sp.position;

				if (ge != null) {
					if (ge.levelq_receiver != null && ge.levelq_receiver.hasQ) {
						double res = ge.getInclinationYReceiver();

						result = String.format(Locale.US, "%.1f", DEG2RAD.Rad2Deg(res));
					}
				}
			} else if (transformation_item_name.equals("NOT_LAST_COMMA")) {
				if (!_isLastObject) {
					result = ",";
				} else {
					result = "";
				}
			}
		}

		if (result != null) {
			result = field(result, fieldLength, fieldAlignment);
		} else {
			result = name;
		}

		return result;
	}

	/**
	 * Collects template lines until end of input or a line containing %END_TABLE%, which is
	 * consumed and discarded. Lines are joined with '\n' and the final newline is removed.
	 */
	public String readTableFormat(BufferedReader r) throws IOException {
		StringBuilder sb = new StringBuilder();

		String line = null;
		while ((line = r.readLine()) != null) {
			int pos = line.indexOf("%END_TABLE%");
			if (pos != -1) {
				break;
			}

			sb.append(line);
			if (!line.endsWith("\n")) {
				sb.append("\n");
			}
		}

		String str = sb.toString();
		if (str.endsWith("\n")) {
			str = str.substring(0, str.length() - 1);
		}

		return str;
	}

	/**
	 * Cuts at the last dot only, so "Job.report.html" gives "Job.report"; names without a dot are
	 * returned whole.
	 */
	public String removeExtension(String s) {
		if (s == null) {
			return null;
		}

		// Remove the extension.
		int extensionIndex = s.lastIndexOf('.');
		if (extensionIndex == -1)
			return s;

		return s.substring(0, extensionIndex);
	}

	/**
	 * Null-tolerant replace of every occurrence. A null source gives "", a null token leaves the
	 * source unchanged, and a null replacement removes the token.
	 */
	public String replace(String where, String what, String replaceWith) {
		String res = where;

		if (res != null) {
			if (what != null) {
				if (replaceWith == null) {
					replaceWith = "";
				}

				res = res.replace(what, replaceWith);
			}
		} else {
			res = "";
		}

		return res;
	}

	/**
	 * HTMLReportDelegate entry. The template named shortFileName comes from the report template
	 * folder, resolved through FileFunctions.getFileUri when isAndroid11ExternalStorageIssue() is
	 * true and from the plain file otherwise. Folders are mirrored by copyFolder under the last
	 * name in fileNameWithFullPath; single files are expanded into reportFolder. Returns false
	 * only when the template cannot be resolved; copy results are not checked.
	 */
	@Override
	public boolean report(DocumentFile reportFolder, String fileNameWithFullPath, String shortFileName) {
		String jobName = FileFunctions.getJobName();

		File file = new File(FileFunctions.getReportTemplateFolder(), shortFileName);
		DocumentFile orig_file;
		if (FileFunctions.isAndroid11ExternalStorageIssue()) {
			orig_file = FileFunctions.getFileUri(file);
		} else {
			orig_file = DocumentFile.fromFile(file);
		}
		if (orig_file == null) return false;

		if (orig_file.isDirectory()) {
			File new_folder = new File(fileNameWithFullPath);

			String folderName = new_folder.getName();

			DocumentFile dst_folder = reportFolder.createDirectory(folderName);

			copyFolder(orig_file, dst_folder);
		} else {
			String origFileName = orig_file.getName();
			// For example, job "Job1" and template "summary.html.reporttemplate" give
			// "Job1.summary.html"; an existing file with that name is reused.
			origFileName = origFileName.replace(".reporttemplate", "");

			String fn = jobName + "." + origFileName;

			DocumentFile new_file = reportFolder.findFile(fn);

			if (new_file == null) {
				new_file = reportFolder.createFile(null, fn);
			}

			copyTextFile(orig_file, new_file);
		}
		return true;
	}

	/**
	 * Reads PNEZ.ini, changes only the PNEZ/IsPNEZ key to "1" or "0", and writes the whole text
	 * back, so other keys are kept.
	 */
	public void setIsPNEZ(boolean is_pnez) {
		IniFile iniFile = new IniFile();

		File pnezSettings = getPNEZSettingsFile();
		iniFile.readIniFile(pnezSettings);
		iniFile.setValue("PNEZ", "IsPNEZ", is_pnez ? "1" : "0");

		String string = iniFile.getString();

		// now we save the string
		iniFile.saveIniFile(pnezSettings, string);
	}

	/**
	 * Attaches to each SurveyObject the stakeout record found by its name; other objects are left
	 * alone.
	 */
	public void setStakeoutInfoForPoints(List<Object> points) {
		JobDB db = JobDB.getInstance();
		for (Object o : points) {
			if (o instanceof SurveyObject) {
				SurveyObject so = (SurveyObject) o;

				StakeoutInfo stakeoutInfo = db.findStakeoutForSurveyPoint(so.getName());

				so.setStakeoutInfo(stakeoutInfo);
			}
		}
	}

	/**
	 * A null uri switches moving off. Otherwise a new MoveAfterExport takes the uri and returns
	 * the file name to export to.
	 */
	public String setUriForMoveAfterExport(Context context, Uri uri) {
		if (uri == null) {
			_moveAfterExport = null;
			return null;
		}

		_moveAfterExport = new MoveAfterExport();

		String exportFileName = _moveAfterExport.setUriForMoveAfterExport(context, uri);

		return exportFileName;
	}

	public void setWfsExportInterface(WfsExportInterface wfsExportInterface) {
		_wfsExportInterface = wfsExportInterface;
	}

	/**
	 * Renders the image sub-table of one site row. Each .jpg or .jpeg photo whose name starts with
	 * the point name plus "_" is copied into a subfolder created through _destFile: the
	 * destination name without ".html", plus "_images". The image template is then appended to sb
	 * once per photo. For point "P1" and "Job.html", "P1_1.jpg" goes to "Job_images/P1_1.jpg",
	 * while "P10_1.jpg" is skipped.
	 */
	public void siteImageTable(SurveyPoint sp, String tableFormat, StringBuilder sb) {
		String[] split_table_format = splitFormat(tableFormat);

		File filePhotoFolder = FileFunctions.getPhotoFolder();

		DocumentFile docFilePhotoFolder;
		if (FileFunctions.isAndroid11ExternalStorageIssue()) {
			docFilePhotoFolder = FileFunctions.getFileUri(filePhotoFolder);
		} else {
			docFilePhotoFolder = DocumentFile.fromFile(filePhotoFolder);
		}

		DocumentFile[] filesList = docFilePhotoFolder.listFiles();

		// create subfolder for images
		String destFileName = _destFile.getName();

		String subOutputComment = "_images";
		String img_subfolder_name = destFileName.replace(".html", "") + subOutputComment;

		DocumentFile imgSubfolder = _destFile.createDirectory(img_subfolder_name);

		// output the table rows once per photo of the point
		for (DocumentFile file : filesList) {
			if (!file.getName().startsWith(sp.name + "_"))// checks: point name
				continue;

			// test extension
			String ext = file.getName();
			// The extension test is case-sensitive, so ".JPG" files are skipped.
			if (!ext.endsWith(".jpg") && !ext.endsWith(".jpeg")) {
				continue;
			}

			// copy image to the images subfolder
			DocumentFile destFile = imgSubfolder.createFile(null, file.getName());
			copyDocFile(file, destFile);

			// image path is put into the report
			for (String str : split_table_format) {
				if (str.length() > 1 && str.charAt(0) == '%') {
					String img_name = img_subfolder_name + "/" + file.getName();

					// %POINT_IMAGE% becomes the photo's path relative to the report; other tokens
					// resolve as ordinary site fields.
					str = str.equals("%POINT_IMAGE%") ? img_name : processTableItem(str.replace("%", ""), sp);
				}
				sb.append(str);
			}
		}
	}

	/**
	 * Writes one row per OBJECT_POINT survey object. _isLastObject uses the index in the full
	 * survey list, non-point entries included.
	 */
	public void siteTable(String tableFormat, BufferedWriter file) throws IOException {
		String[] split = splitFormat(tableFormat);

		List<Object> siteList = JobDB.getInstance().getSurveyPoints();

		for (int i = 0; i < siteList.size(); i++) {
			SurveyObject so = (SurveyObject) siteList.get(i);

			_isLastObject = i == siteList.size() - 1;

			if (so.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
				SurveyPoint sp = (SurveyPoint) so;

				String str = stringForPoint(split, sp);

				file.append(str);

				if (!str.endsWith("\n")) {
					file.append("\n");
				}
			}
		}
	}

	/**
	 * Writes the same rows as the site table, limited to points whose base equals rtkBase, or to
	 * points without a base when rtkBase is null.
	 */
	public void siteTableForRTKBase(RTKBase rtkBase, String tableFormat, BufferedWriter file) throws IOException {
		String[] split = splitFormat(tableFormat);

		List<Object> siteList = JobDB.getInstance().getSurveyPoints();

		for (int i = 0; i < siteList.size(); i++) {
			SurveyObject so = (SurveyObject) siteList.get(i);

			// Skips the point when both bases exist and differ, or when exactly one of them is
			// null.
			if ((rtkBase != null && so.base != null) ? !so.base.equals(rtkBase) : rtkBase != null || so.base != null)
				continue;

			_isLastObject = i == siteList.size() - 1;

			if (so.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
				SurveyPoint sp = (SurveyPoint) so;

				String str = stringForPoint(split, sp);

				file.append(str);

				if (!str.endsWith("\n")) {
					file.append("\n");
				}
			}
		}
	}

	/**
	 * The format holds a header around a point-row template placed between %SITE_RAW% and
	 * %END_SITE_RAW%. The row template is cut out. The header is then written once for each RTK
	 * base that has points, and once more for points without a base.
	 */
	public void sitesOrderedByRTKBaseTable(String sitesOrderedByRTKBaseFormat, BufferedWriter file) throws IOException {
		//search subformat for points
		String subFormat = null;
		{
			String startSubformatToken = "%SITE_RAW%";
			String endSubformatToken = "%END_SITE_RAW%";
			int start = sitesOrderedByRTKBaseFormat.indexOf(startSubformatToken);
			if (start >= 0) {
				int end = sitesOrderedByRTKBaseFormat.indexOf(endSubformatToken, start);
				if (end >= 0) {
					// the subformat starts one character after the start token
					subFormat = sitesOrderedByRTKBaseFormat.substring(start + startSubformatToken.length() + 1, end);

					// For example, "A%SITE_RAW%\nROW%END_SITE_RAW%B" gives the row template "ROW"
					// and the header "A%SITE_RAW%B", so the marker stays as the place where the
					// rows are written.
					sitesOrderedByRTKBaseFormat = sitesOrderedByRTKBaseFormat.substring(0, start) + startSubformatToken + sitesOrderedByRTKBaseFormat.substring(end + endSubformatToken.length());
				}
			}
		}

		JobDB db = JobDB.getInstance();

		//fill base list
		List<RTKBase> baseList = (List<RTKBase>) db.getRTKBases();

		String[] split;
		split = splitFormat(sitesOrderedByRTKBaseFormat);

		for (RTKBase base : baseList) {
			tableForSitesWithRTKBase(base, split, subFormat, file);
		}

		//now for site, which don't has base
		tableForSitesWithRTKBase(null, split, subFormat, file);
	}

	/**
	 * Splits a template into literal text and %...% tokens, in order. For example, "N:
	 * %NAME:10:L%\n" gives "N: ", "%NAME:10:L%" and "\n". A '%' with no closing partner stays
	 * literal text, together with everything after it.
	 */
	public String[] splitFormat(String line) {
		ArrayList<String> split = new ArrayList<>();

		int start = 0;
		int end;
		int lastEnd;
		int quote;

		while ((start = line.indexOf('%', start)) != -1) {
			end = line.indexOf('%', start + 1);
			quote = line.indexOf('\"', start);
			// a quote before the closing '%': continue searching after the quote
			if (quote != -1 && quote < end) {
				// This keeps a percent inside an attribute as text. In '<td width="50%">%NAME%'
				// the first '%' is followed by a quote before the next '%', so scanning resumes
				// past the quote and only "%NAME%" becomes a token.
				start = quote + 1;
				continue;
			}
			if (end > 0 && end > start) {
				String str = line.substring(0, start);
				String str2 = line.substring(start, end + 1);
				lastEnd = end;

				// The consumed prefix is removed, and the search restarts from index 0 of the
				// remainder.
				line = line.substring(lastEnd + 1);
				if (str.length() > 0)
					split.add(str);
				if (str2.length() > 0) {
					split.add(str2);
				}

				start = 0;
			} else {
				if (line.length() > 0)
					split.add(line);
				line = "";
				break;
			}
		}

		if (line.length() > 0)
			split.add(line);

		return split.toArray(new String[0]);
	}

	/**
	 * Writes one row per stakeout record, in the order JobDB returns them.
	 */
	public void stakeoutTable(String tableFormat, BufferedWriter file) throws IOException {
		String[] split = splitFormat(tableFormat);

		List<StakeoutInfo> stakeoutInfos = JobDB.getInstance().getStakeoutInfos();

		for (int i = 0; i < stakeoutInfos.size(); i++) {
			StakeoutInfo stakeoutInfo = stakeoutInfos.get(i);

			_isLastObject = i == stakeoutInfos.size() - 1;

			String str = stringForStakeoutInfo(split, stakeoutInfo);

			file.append(str);

			if (!str.endsWith("\n")) {
				file.append("\n");
			}
		}
	}

	/**
	 * Literal pieces pass through unchanged; tokens have their '%' signs removed and are resolved
	 * against the identical point.
	 */
	public String stringForIdenticalPoint(String[] split, CSIdenticalPoint ip) {
		StringBuilder sb = new StringBuilder();

		for (String item : split) {
			if (item.length() > 0) {
				String sItem;

				if (item.length() > 1 && item.charAt(0) == '%') {
					sItem = item.replace("%", "");

					sItem = processIdenticalPointTableItem(sItem, ip);
				} else {
					sItem = item;
				}

				sb.append(sItem);
			}
		}
		return sb.toString();
	}

	/**
	 * Works like the other row builders, but the pieces between %SITE_IMAGE_TABLE% and
	 * %END_IMAGE_TABLE% are collected as an image template. At the end marker, siteImageTable
	 * renders that template into sb once per matching photo.
	 */
	public String stringForPoint(String[] split, SurveyPoint sp) {
		StringBuilder sb = new StringBuilder();

		boolean get_image_items=false;
		String image_tags="";
		for (String item : split) {
			if (item.length() > 0) {
				String sItem;
				int idx_image_table = item.indexOf("%SITE_IMAGE_TABLE%");
				if(idx_image_table != -1){
					item = "";
					get_image_items=true;
				}else{
					int idx_end_image_table = item.indexOf("%END_IMAGE_TABLE%");
					if(idx_end_image_table != -1){
						item = "";
						get_image_items=false;
						siteImageTable(sp,image_tags,sb);
						image_tags="";
					} else if(get_image_items){
						image_tags += item;
						item = "";
					}
				}
				if(item.length()>0){
					if (item.length() > 1 && item.charAt(0) == '%') {
						sItem = item.replace("%", "");

						sItem = processTableItem(sItem, sp);
					} else {
						sItem = item;
					}

					sb.append(sItem);
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Literal pieces pass through unchanged; tokens have their '%' signs removed and are resolved
	 * against the stakeout record.
	 */
	public String stringForStakeoutInfo(String[] split, StakeoutInfo station) {
		StringBuilder sb = new StringBuilder();

		for (String item : split) {
			if (item.length() > 0) {
				String sItem;

				if (item.length() > 1 && item.charAt(0) == '%') {
					sItem = item.replace("%", "");

					sItem = processStakeoutInfoItem(sItem, station);
				} else {
					sItem = item;
				}

				sb.append(sItem);
			}
		}

		return sb.toString();
	}

	/**
	 * Writes the header for one base, where null stands for points without a base; bases with no
	 * points are skipped. %SITE_RAW% writes the base's point rows at once and is then replaced by
	 * a newline. Base tokens become the name ("---" for null), id, start time, WGS84 position
	 * strings, antenna id, height, and type ("slant" for 1, otherwise "vert."). Every piece then
	 * passes through processLine, so job-level tokens also work here.
	 */
	public void tableForSitesWithRTKBase(RTKBase base, String[] split, String subFormat, BufferedWriter file) throws IOException {
		ConvertAndFormat f = ConvertAndFormat.getInstance();

		//check if sites with this base exist
		boolean has_points_for_rtk_base = hasPointsForRTKBase(base);
		if (!has_points_for_rtk_base) {
			return;
		}

		for (String s : split) {
			if (s.equals("%SITE_RAW%")) {
				siteTableForRTKBase(base, subFormat, file);
				s = "\n";
			} else if (s.equals("%RTK_BASE_NAME%")) {
				s = base != null ? base.name : "---";
			} else if (s.equals("%RTK_BASE_ID%")) {
				s = base != null ? "" + base.baseid : "";
			} else if (s.equals("%RTK_BASE_DATETIME%")) {
				s = base != null ? base.timeStart : "";
			} else if (s.equals("%RTK_BASE_LATITUDE%") || s.equals("%RTK_BASE_LONGITUDE%") || s.equals("%RTK_BASE_ALTITUDE%")) {
				if (base != null) {
					Coordinate wgs = Coordinate.WGS84Coordinate(base.latitude, base.longitude, base.altitude);

					String[] strings = f.coordinateToStrings(wgs);

					if (s.equals("%RTK_BASE_LATITUDE%")) {
						s = strings[0];
					} else if (s.equals("%RTK_BASE_LONGITUDE%")) {
						s = strings[1];
					} else if (s.equals("%RTK_BASE_ALTITUDE%")) {
						s = strings[2];
					}
				} else {
					s = "";
				}
			} else if (s.equals("%RTK_BASE_ANTENNA_ID%")) {
				s = base != null ? base.antennaID : "";
			} else if (s.equals("%RTK_BASE_ANTENNA_HEIGHT%")) {
				s = base != null ? f.heightToStringWithUnits(base.antennaHeight) : "";
			} else if (s.equals("%RTK_BASE_ANTENNA_HEIGHT_TYPE%")) {
				s = base != null ? base.antennaHeightType == 1 ? "slant" : "vert." : "";
			}

			s = processLine(s);

			file.append(s);
		}
	}

	/**
	 * Writes the same rows as the site table, one per OBJECT_POINT survey object, using the same
	 * point fields.
	 */
	public void vectorTable(String tableFormat, BufferedWriter file) throws IOException {
		String[] split = splitFormat(tableFormat);

		List<Object> siteList = JobDB.getInstance().getSurveyPoints();

		for (int i = 0; i < siteList.size(); i++) {
			SurveyObject so = (SurveyObject) siteList.get(i);

			_isLastObject = i == siteList.size() - 1;

			if (so.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
				SurveyPoint sp = (SurveyPoint) so;

				String str = stringForPoint(split, sp);

				file.append(str);

				if (!str.endsWith("\n")) {
					file.append("\n");
				}
			}
		}
	}
}
