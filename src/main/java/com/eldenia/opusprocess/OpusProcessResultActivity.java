package com.eldenia.opusprocess;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.eldenia.catalog.CatalogPoint;
import com.eldenia.catalog.Catalogs;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.fortmats.CoordinateFormat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Shows the HTML result of an OPUS or DPOS process and lets the user save the report,
 * add the computed position to a catalog, or apply it to VBRTK / hybrid RTK points.
 */
public class OpusProcessResultActivity extends JavadActivity {
	/**
	 * Set by the "ProcessType" extra: "1" selects DPOS, any other value OPUS.
	 */
	public enum ProcessType { OPUS, DPOS }
	
	/**
	 * Static, so these outlive the activity and are shared by every instance; they are used when
	 * the intent lacks the matching extra.
	 */
	public static ProcessType _last_processType = ProcessType.OPUS;
	public static String _last_html;
	
	public boolean   	_hasRMS;
	public double    	_rms_n, _rms_e, _rms_h;
	public String    	_html;
	public ProcessType _processType;
	public File   		_jpsfilename;
	public Coordinate	_coordinate;
	public RTKBase		_rtkbase;
	public SurveyObject _hybridRTKPoint;
	public ArrayList	_catalogs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_process_opus_result);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Read the HTML body from Intent:
		String html = "No result";
		// A missing "Result" extra falls back to the last shown report, then to "No result".
		if (getIntent().hasExtra("Result")) {
			html = getIntent().getStringExtra("Result");
		} else {
			if (_last_html != null) html = _last_html;
		}

		// Store the html as a member variable:
		_html = html;
		// Determine the _processType:
		_processType = ProcessType.OPUS;
		// A missing extra reuses the last type, not OPUS.
		if (getIntent().hasExtra("ProcessType")) {
			if (getIntent().getStringExtra("ProcessType").equals("1")) _processType = ProcessType.DPOS;
		} else {
			_processType = _last_processType;
		}
		_jpsfilename = null;
		if (getIntent().hasExtra("JpsFilePath")) _jpsfilename = new File(getIntent().getStringExtra("JpsFilePath"));
		
		// Verify if this is really an HTML. If not, reformat
		// into an html file:
		if (_html.indexOf("HTML")==-1 && _html.indexOf("html")==-1) {
			// Re-format this text, show the results:
			_html = "<html>\n<body>\n<pre>\n" + _html.replace("\r\n","<br>").replace("/n","<br>") + "</pre>\n</body>\n</html>";
		}

		// Store the Html for future reference
		// (and to restore after the orientation change)
		_last_html = _html;
		_last_processType = _processType;

		// Give it a descriptive title
		this.setTitle((_processType == ProcessType.DPOS) ? R.string.title_dpos_result : R.string.title_opus_result);

		// Parse the HTML body for interesting data:
		int q = _html.indexOf("<div class=\"layout_colmask layout_full\">");
		// The trim only runs when the marker is past index 0; a marker at the very start leaves
		// the report untouched.
		if (q>0) {
			_html = _html.substring(q);
			q = _html.indexOf("<div class=\"layout_col2\">");
			if (q>0) _html = _html.substring(0,q);
			// Strips one button tag per pass until none is left or its closing '>' cannot be
			// found.
			while(true) {
				q = _html.indexOf("<input type=\"button\"");
				if (q==-1) break;
				int t = _html.indexOf(">",q);
				if (t<=0 || t<=q) break;
				_html = _html.substring(0,q) + _html.substring(t+1);
			}
		}
		// Copy the report images from raw resources to the images folder
		copyFileToJavadImages(R.raw.spacer,"spacer.gif");
		// These copies are skipped when the file already exists in the images folder.
		copyFileToJavadImages(R.raw.success,"success.png");
		copyFileToJavadImages(R.raw.redbullet,"redbullet.gif");
		copyFileToJavadImages(R.raw.fail,"fail.png");
		// Point image sources to the app folder:
		String src = "<img src=\"file://"+FileFunctions.getAppFolder().getAbsolutePath()+"/";
		_html = _html.replace("<img src=\"",src);
		
		ProcessType processType = ProcessType.OPUS;

		// Check if we are using Black or White theme - and inject the necessary HTML changes
		WebView webView = (WebView) findViewById(R.id.webView1);
		if (isBlackTheme()) {
			// The DPOS report carries its own <body> tag, so it is recoloured in place; the OPUS
			// fragment is wrapped in a new body.
			if (_processType == ProcessType.DPOS) {
				_html = _html.replace("<body>", "<body bgcolor=black text=white>");
			} else {
				_html = "<body bgcolor=black text=white>\n" + _html + "</body>";
			}
		} else {
			// Removes the black-theme body tag if one is present, for the white theme.
			_html = _html.replace("<body bgcolor=black text=white>", "<body>");
		}
		if (webView != null) {
			webView.loadDataWithBaseURL("", _html, "text/html", "UTF-8", "");
		}

		CheckBox checkAddToCatalog = (CheckBox)findViewById(R.id.checkAddToCatalog);
		Spinner spinnerCatalog = (Spinner)findViewById(R.id.spinnerCatalog);
		CheckBox checkSaveResult = (CheckBox)findViewById(R.id.checkSaveResult);
		checkAddToCatalog.setChecked(false);
		Button btnVBRTK = (Button)findViewById(R.id.buttonVBRTK);
		btnVBRTK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVBRTK();
			}
		});
		CheckBox checkHybridRTK = (CheckBox)findViewById(R.id.checkHybridRTK);

		_hasRMS = false;
		// What are we operating on here?
		// Check if this is either BASE or ROVER:
		int matched_index = -1;
		int base_matched_index = _html.indexOf("     Site      |      Latitude      |      Longitude     | Height");
		int rover_matched_index = _html.indexOf("\u2502      Site       \u2502      Latitude      \u2502     Longitude      \u2502  Height");
		int rover2_matched_index = _html.indexOf("\u2502      Site       \u2502      Latitude      \u2502     Longitude      \u2502   Height");
		int base_matched_index2 = _html.indexOf("\u00a6          Site          \u00a6           Latitude            \u00a6          Longitude           \u00a6      Height");
		int rover_matched_index2 = _html.indexOf("\u00a6         Site          \u00a6           Latitude           \u00a6          Longitude           \u00a6      Height");
		// Header variants are tried in this order; the first one found wins.
		if (rover_matched_index == -1 && rover2_matched_index != -1) rover_matched_index = rover2_matched_index;
		if (rover_matched_index == -1 && base_matched_index2 != -1) rover_matched_index = base_matched_index2;
		if (rover_matched_index == -1 && rover_matched_index2 != -1) rover_matched_index = rover_matched_index2;
		boolean base_rover_case = false;
		
		// An index of 0 counts as no match, like -1.
		if (base_matched_index > 0) {
			matched_index = base_matched_index;
			_coordinate = extractPositionWGS84BaseRover(_html,matched_index);
			base_rover_case = (_coordinate != null);
		} else if (rover_matched_index > 0) {
			matched_index = rover_matched_index;
			_coordinate = extractPositionWGS84BaseRover(_html,matched_index);
			base_rover_case = (_coordinate != null);
		} else {
			// Plain-text reports are recognised by "FILE: " followed later by " OP" (OPUS) or
			// "TIME: " (DPOS).
			String OP = " OP";               // OPUS!
			if (_processType == ProcessType.DPOS) OP = "TIME: ";
			int FILEIndex = _html.indexOf("FILE: ");
			int OPIndex = _html.indexOf(OP,FILEIndex);
			if (FILEIndex > 0 && OPIndex > 0) {
				_coordinate = extractPositionWGS84(_html);
				// This is set even when parsing returns null, so saving stays enabled while the
				// catalog and VBRTK controls are hidden below.
				base_rover_case = true;
			}
		}

		if (base_rover_case) {
			// This is a valid coordinate. Ungrey the "Save Result To" checkbox
			checkSaveResult.setVisibility(View.VISIBLE);
			checkSaveResult.setEnabled(true);
			checkSaveResult.setChecked(true);
			
			// Check to see if there is a base-rover
			// associated with this jps file:
			JobDB db = JobDB.getInstance();
			_rtkbase = null;
			if (_jpsfilename != null) _rtkbase = db.findRTKBaseByFilename(_jpsfilename.getName());
			_hybridRTKPoint = null;
			if (_jpsfilename != null) _hybridRTKPoint = db.findSurveyPointByHybridRTKFilename(_jpsfilename.getName());
			
			if (_coordinate != null) {
				// This is a valid coordinate. Show the option to store this coordinate in the catalog:
				checkAddToCatalog.setVisibility(View.VISIBLE);
				spinnerCatalog.setVisibility(View.VISIBLE);
				_catalogs = Catalogs.getInstance().enumerateCatalogNames();
				// Configure the spinner with the correct values:
				String current_catalog_name = Catalogs.getInstance().getCurrentCatalogName();
				// Find the index in _catalogs of the current catalog:
				int catalog_index = -1;
				for(int i=0; i<_catalogs.size(); i++) {
					if (((String)_catalogs.get(i)).equals(current_catalog_name)) {
						catalog_index = i;
						break;
					}
				}
				// Set the selection default to the index of the current catalog:
				spinnerCatalog.setAdapter(
						new ArrayAdapter(this, 
								android.R.layout.simple_spinner_item, _catalogs));
				// The spinner stays disabled until "Add to catalog" is checked.
				spinnerCatalog.setSelection(catalog_index);
				spinnerCatalog.setEnabled(false);
				checkAddToCatalog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						((Spinner)findViewById(R.id.spinnerCatalog)).setEnabled(isChecked);							
					}
				});
				
				if (_rtkbase != null) {
					// Ungrey the VBRTK button
					btnVBRTK.setVisibility(View.VISIBLE);
					btnVBRTK.setText(__("Correct base") + " " + _rtkbase.name + " " + __("and all rover points from it (VBRTK)"));
				} else {
					btnVBRTK.setVisibility(View.GONE);
				}
				
				if (_hybridRTKPoint != null) {
					checkHybridRTK.setVisibility(View.VISIBLE);
					checkHybridRTK.setChecked(true);
					checkHybridRTK.setText(String.format(getString(R.string.hybrid_rtk_format), _hybridRTKPoint.getName())); 
					
				} else {					
					checkHybridRTK.setVisibility(View.GONE);
					checkHybridRTK.setChecked(false);
				}
				
			} else {
				disableVBRTKAndCatalogControls();
			}
		} else {
			// This is not a valid input. Hide everything but the HTML view
			disableVBRTKAndCatalogControls();
			checkSaveResult.setVisibility(View.GONE);
			checkSaveResult.setEnabled(false);
			checkHybridRTK.setEnabled(false);
			checkHybridRTK.setVisibility(View.GONE);
		}
	}

	public void disableVBRTKAndCatalogControls() {
		CheckBox checkAddToCatalog = (CheckBox)findViewById(R.id.checkAddToCatalog);
		Spinner spinnerCatalog = (Spinner)findViewById(R.id.spinnerCatalog);
		Button btnVBRTK = (Button)findViewById(R.id.buttonVBRTK);
		checkAddToCatalog.setVisibility(View.GONE);
		spinnerCatalog.setVisibility(View.GONE);
		btnVBRTK.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu,R.menu.file_list);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId()==android.R.id.home) {
			closeActivity();
			// Tell the caller that we returned back from this screen:
			Intent in = new Intent();
			in.putExtra("ReturnBack", "yes");
			setResult(RESULT_OK,in);
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(menuItem);
		}
	}

	/**
	 * The selected catalog is made current only while the point is added, then the previous one is
	 * restored. Nothing happens without a JPS file or a valid spinner position.
	 */
	public void addToCatalog() {
		// Check to see which catalog is selected, then
		// add this point to this catalog. Call the
		// point with the same name as the JPS file,
		// but without the JPS extension. Set the 
		// description to the process type (OPUS/DPOS).
		if (_jpsfilename == null) return;
		Spinner spinnerCatalog = (Spinner)findViewById(R.id.spinnerCatalog);
		int catalog_index = spinnerCatalog.getSelectedItemPosition();
		if (catalog_index < 0 || catalog_index >= _catalogs.size()) return;
		Catalogs catalogs = Catalogs.getInstance();
		String current_catalog_name = catalogs.getCurrentCatalogName();
		String selected_catalog_name = (String)_catalogs.get(catalog_index);
		if (!selected_catalog_name.equals(current_catalog_name)) {
			catalogs.setCurrentCatalogName(selected_catalog_name);
		}
		
		CatalogPoint cp = new CatalogPoint();
		// Removes every ".jps" occurrence, case-sensitive; "BASE.JPS" keeps its extension.
		cp.name = _jpsfilename.getName().replace(".jps","");
		ConvertAndFormat caf = catalogs.getCatalogConvertAndFormat();
		Coordinate wgs84 = null;
		if (_coordinate != null) 
			wgs84 = Coordinate.WGS84Coordinate(_coordinate.lat(),_coordinate.lon(),_coordinate.h());
		if (wgs84 != null) {
			Coordinate cws = wgs84.clone();
			caf.toCWS(cws);
			cp.setCoordinates(cws);
			cp.setDescription("Computed by " + ((_processType == ProcessType.OPUS) ? "OPUS" : "DPOS"));
			catalogs.addPoint(cp);
		}
		if (!selected_catalog_name.equals(current_catalog_name)) {
			catalogs.setCurrentCatalogName(current_catalog_name);
		}
	}

	/**
	 * Both the raw reply file and the result file are deleted before the result is written. The
	 * written text is the trimmed, theme-adjusted HTML that is shown on screen, not the raw reply.
	 */
	public void saveReportToFile() {
		// If _jpsfilename == null - do not save result to file.
		if (_jpsfilename == null) return;
		// Check to see if there already is a previously computed result.
		// If so, delete it, save the new result to a file with a name. 
		File OPUSReplyFile = OPUSProcessFile.getResponseFile(_jpsfilename,
				(_processType == ProcessType.OPUS ? OPUSProcessFile.ProcessType.OPUS : OPUSProcessFile.ProcessType.DPOS));
		File OPUSResultFile = OPUSProcessFile.getResultFile(_jpsfilename,
				(_processType == ProcessType.OPUS ? OPUSProcessFile.ProcessType.OPUS : OPUSProcessFile.ProcessType.DPOS));
		if (OPUSReplyFile.exists()) {
			FileFunctions.deleteFile(OPUSReplyFile);
		}
		if (OPUSResultFile.exists()) {
			FileFunctions.deleteFile(OPUSResultFile);
		}
		TextFile.saveTextFile(OPUSResultFile,_html);
	}

	@Override
	public void closeActivity() {
		// The actions run in this order: save, then add to catalog, then hybrid RTK. Each one
		// depends only on its own checkbox.
		super.closeActivity();
		// If the "Save Result" checkbox is checked, save the report to the result file:
		CheckBox checkSaveResult = (CheckBox)findViewById(R.id.checkSaveResult);
		if (checkSaveResult.isChecked()) saveReportToFile();

		// Check to see if the CheckAddToCatalog checkbox is checked. 
		// If so, add this point to the selected catalog.
		// call the point by JPS name, without extension.
		CheckBox checkAddToCatalog = (CheckBox)findViewById(R.id.checkAddToCatalog);
		if (checkAddToCatalog.isChecked()) addToCatalog();

		CheckBox checkHybridRTK = (CheckBox)findViewById(R.id.checkHybridRTK);
		if (checkHybridRTK.isChecked()) doHybridRTK();
		
	}
	
	/**
	 * Returns without changes unless there is a plain survey point and a parsed coordinate.
	 */
	public void doHybridRTK() {
		// Do the following:
		// 1. Convert coordinate from the current 
		//    coordinate system to WGS84 LatLon
		// 2. Adjust the _hybridRTKPoint position so
		//    that it yields this latlon
		// 3. Change the status of the point to HYBRID RTK
		if (_hybridRTKPoint == null) return;
		if (_hybridRTKPoint.objectType != SurveyObject.EObjectType.OBJECT_POINT) return;
		if (_coordinate == null) return;
		Coordinate wgs84 = _coordinate.clone();
		ConvertAndFormat.getInstance().toWGS84(wgs84);
		SurveyPoint sv = (SurveyPoint)_hybridRTKPoint;
		// Reset the point position. Set the accepted number of epochs to 1:
		sv.accepted_epoch_count = 1;
		// Define the origin equal to the current lat lon hgt of that point:
		Coordinate origin = sv.position.getCoordinateLatLon();
		// The first origin is kept, so running this again does not overwrite the original RTK
		// position.
		if (origin!=null && !sv.position.isHasOriginCoordinate()) {
			// Do not redefine the already existing origin coordinate
			sv.position.setOriginLatLonHgt(origin.lat(), origin.lon(), origin.alt());
		}
		sv.position.setLatLonHgt(wgs84.lat(), wgs84.lon(), wgs84.alt());
		sv.position.hasNEH = false;
		// The RMS values are replaced only if the report contained them:
		sv.position.solution_type = 4;
		// Only the plain-text OPUS/DPOS path sets _hasRMS; base/rover tables leave the old RMS
		// values in place.
		if (_hasRMS) {
			// Horizontal RMS combines north and east: for example, 0.003 and 0.004 give 0.005.
			sv.position.rms_h = Math.sqrt(_rms_n*_rms_n + _rms_e*_rms_e);
			sv.position.rms_v = _rms_h;
		}
		sv.hybridRTKStatus = 1;
		JobDB db = JobDB.getInstance();
		// Update the point that already exists in Survey objects.		
		db.updateSurveyPoint(sv.getName(), sv);
	}
	
	/**
	 * Returns silently unless both a parsed coordinate and a matching RTK base exist.
	 */
	public void doVBRTK() {
		// Start the VBRTK activity with the base and the computed coordinates:
		if (_coordinate == null) return;
		if (_rtkbase == null) return;
		Intent in = new Intent(this,VBRTKActivity.class);
		in.putExtra("BaseLatitude", _rtkbase.guid.latitude());
		in.putExtra("BaseLongitude", _rtkbase.guid.longitude());
		in.putExtra("BaseAltitude", _rtkbase.guid.altitude());
		in.putExtra("Latitude", _coordinate.lat());
		in.putExtra("Longitude", _coordinate.lon());
		in.putExtra("Altitude", _coordinate.h());
		startActivity(in);
	}
	
	/**
	 * Returns true only when the file was copied. It returns false if the file already exists or
	 * an IOException occurs.
	 */
	public final boolean copyFileToJavadImages(int raw_file_id, String filename) {
		if (!new File(FileFunctions.getImagesFolder().getAbsolutePath()+"/"+filename).exists()) {
			try {
				InputStream fis = getResources().openRawResource(raw_file_id);
				OutputStream fos = FileFunctions.newFileOutputStream(new File(FileFunctions.getImagesFolder().getAbsolutePath()+"/"+filename));
				int bytes = 0;
				byte[] buffer = new byte[1024];
				while((bytes = fis.read(buffer)) > 0) {
					fos.write(buffer, 0, bytes);
				}
				fis.close();
				fos.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Reads lat, lon and height from the data row of a "|"-style table that starts at index.
	 * Returns null if the expected <br> line breaks are missing or the row has fewer than 4
	 * fields.
	 */
	public Coordinate extractPositionWGS84BaseRover(String html, int index) {
		String html_from_index = html.substring(index);
		// The data line of the table follows the second <br> after the header:
		int br_index = html_from_index.indexOf("<br>");
		if (br_index == -1) return null;
		int line_start = html_from_index.indexOf("<br>",br_index+1);
		if (line_start == -1) return null;
		// Searching from line_start+2 skips the "<br>" that opens this line.
		int line_end = html_from_index.indexOf("<br>",line_start+2);
		if (line_end == -1) return null;
		String line;
		line = html_from_index.substring(line_start,line_end);
		// When the row is a dashed separator, the row after it is used instead.
		if (line.indexOf("<br>+-------------")==0) {
			// Skip the separator line
			int next_end = html_from_index.indexOf("<br>",line_end+1);
			if (next_end == -1) return null;
			line = html_from_index.substring(line_end,next_end);
		}
		String [] fields;
		int offset=0;
		if (line.indexOf("\u2502")!=-1) {
			fields = line.split("\\\u2502");
		} else {
			fields = line.split("\\\u00a6");
		}
		if (fields!=null && fields.length>=4) {
			// Check if the first one is [empty] (should also start with <br>
			offset = 0;
			// A row that begins with a delimiter splits into a leading "<br>" field, so each
			// column shifts by one. Field [offset] is the site name.
			if (fields[0].equals("<br>")) offset++;
			String Lat = fields[0+offset+1];         // Lat
			String Lon = fields[0+offset+2];          // Lon
			String Height = fields[0+offset+3];       // regular hgt		
			ConvertAndFormat caf = ConvertAndFormat.getInstance();
			double lat = caf.stringToLatitude(Lat);
			double lon = caf.stringToLongitude(Lon);
			double h = caf.stringToHeight(Height);
			// Check to see whether the coordinates here are in SFEET or FEET:
			boolean Sft = (html.indexOf("Units:           survey feet")!=-1);
			boolean Ft = (html.indexOf("Units:                  feet")!=-1);
			if (Sft) h *= MeasureUnit.US_FEET().toMeterCoefficient;
			if (Ft) h *= MeasureUnit.INT_FEET().toMeterCoefficient;
			return Coordinate.WGS84Coordinate(lat, lon, h);
		}
		return null;
	}

	/**
	 * Returns null if the LAT:, LON: or EL HGT: label is missing or its value runs past the end of
	 * the report. RMS is optional: all three must parse, or _hasRMS is left false or reset to
	 * false.
	 */
	public Coordinate extractPositionWGS84(String html) {
		String LatSrc = "LAT:";
		String Lat = extractCoordinateL(html,LatSrc);
		if (Lat == null) return null;
		String LonSrc = "LON:";
		String Lon = extractCoordinateL(html,LonSrc);
		if (Lon == null) return null;
		String EllHgtSrc = "EL HGT:";
		String EllHgt = extractCoordinateL(html,EllHgtSrc);
		if (EllHgt == null) return null;
		// Extract RMS.  Must check Sft and Ft
		String rms_n = extractRMS(html,LatSrc);
		String rms_e = extractRMS(html,LonSrc);
		String rms_h = extractRMS(html,EllHgtSrc);
		if (rms_n!=null && rms_e!=null && rms_h!=null) {
			try {
				_rms_n = Double.parseDouble(rms_n.trim());
				_rms_e = Double.parseDouble(rms_e.trim());
				_rms_h = Double.parseDouble(rms_h.trim());
				_hasRMS = true;
			} catch(NumberFormatException e) {
				e.printStackTrace();
				_hasRMS = false;
			}
		}
		double lat = CoordinateFormat.stringToLatitude(Lat);
		double lon = CoordinateFormat.stringToLongitude(Lon);
		double h = CoordinateFormat.stringToHeight(EllHgt);
		return Coordinate.WGS84Coordinate(lat, lon, h);		
	}

	/** Extract lat, lon or ellipsoidal height given the field label
	 * from the fixed-width report; the column offsets grow when the
	 * report is in feet or survey feet.
	 * Returns null if the field is not found or the report is too short.
	 */
	public String extractCoordinateL(String html, String field) {
		int i = html.indexOf(field);
		if (i==-1) return null;
		int offset = 0;
		// Searches the whole rest of the report after the label, not only its line. The first unit
		// test that matches wins: "(sft)" takes priority over "(ft)".
		if (html.substring(i).indexOf("(sft)")!=-1) {
			offset=2;	
		} else if (html.substring(i).indexOf("(ft)")!=-1){
			offset=1;
		}
		// The value starts 35+offset characters after the label and is 21+2*offset characters
		// long. For example, with "LAT:" at index 100 in metres, the value is 139..160; in survey
		// feet it is 141..166.
		if (field.length()+i+35+offset+22+offset<html.length()) {
			String coord = html.substring(field.length()+i+35+offset,field.length()+i+35+offset+21+offset+offset);
			coord = coord.replace("(m)","").replace("(sft)","").replace("(ft)","").replace("(","").trim();
			return coord;
		} else {
			return null;
		}
	}

	/** Extract the RMS value that follows the coordinate of the given field. */
	public String extractRMS(String html, String field) {
		int i = html.indexOf(field);
		if (i==-1) return null;
		int offset = 0;
		if (html.substring(i).indexOf("(sft)")!=-1) {
			offset=2;	
		} else if (html.substring(i).indexOf("(ft)")!=-1){
			offset=1;
		}
		// The RMS starts where the coordinate window ends and is 11+offset characters long. For
		// example, with "LAT:" at index 100 in metres, it is 160..171.
		if (field.length()+i+35+offset+21+offset+offset+11+offset<html.length()) {
			String coord = html.substring(field.length()+i+35+offset+21+offset+offset,field.length()+i+35+offset+21+offset+offset+11+offset);
			coord = coord.replace("(m)","").replace("(sft)","").replace("(ft)","").replace("(","").trim();
			return coord;
		} else {
			return null;
		}		
	}

}
