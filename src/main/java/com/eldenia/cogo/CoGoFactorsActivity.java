/*
 * Computes averaged survey factors (elevation factor, grid scale factor, their combined factor,
 * grid convergence, and magnetic declination and inclination) over the selected points and shows
 * them in edit fields. computePoints converts each point to WGS84, gets each factor from the
 * target ellipsoid and the current grid system, and folds it into a running mean held in the
 * activity's fields. updateButtonValues then formats those shared fields according to the
 * per-button display modes and the ppm/ratio choice. Each button or radio click only changes a
 * mode and redraws, so the factors are not recomputed.
 */
package com.eldenia.cogo;

import android.hardware.GeomagneticField;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cogomath.Geodetic;
import com.eldenia.cogomath.Grid2GroundMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class CoGoFactorsActivity extends CoGoBaseActivity {

	/**
	 * Each mode pair picks which of two forms a field shows: a factor or its reciprocal, or
	 * declination versus inclination for the magnetic field.
	 */
	public enum B1_Mode {COMBINED_FACTOR, GRID_TO_GROUND_FACTOR}
	public enum B2_Mode {ELEVATION_FACTOR, GEO_TO_GROUND_FACTOR}
	public enum B3_Mode {GRID_SCALE_FACTOR, GRID_TO_GEO_FACTOR}
	public enum B5_Mode {DECLINATION, INCLINATION}

	public B1_Mode _b1_mode = B1_Mode.COMBINED_FACTOR;
	public B2_Mode _b2_mode = B2_Mode.ELEVATION_FACTOR;
	public B3_Mode _b3_mode = B3_Mode.GRID_SCALE_FACTOR;
	public B5_Mode _b5_mode = B5_Mode.DECLINATION;

	/**
	 * NaN means "not computed" and is shown as an empty field.
	 */
	public double _elevationFactor = Double.NaN;
	public double _gridScaleFactor = Double.NaN;
	public double _combinedGroundFactor = Double.NaN; // Grid distance -> Ground distance
	public double _gridConvergence = Double.NaN;
	public double _magneticDeclination = Double.NaN;
	public double _magneticInclination = Double.NaN;
	public boolean _isPPM = true;
	public boolean _isOK = false;

	/**
	 * Incremental mean: with a previous mean of 2 over two values, adding 5 as the third (n=3)
	 * gives (2*2+5)/3 = 3. When n is 1 the old value is multiplied by zero, but it must still be
	 * finite, because NaN*0 is NaN.
	 */
	public double average(double ave, int n, double new_value){
		return (ave*(n-1)+new_value)/n;
	}

	/**
	 * Azimuth difference between meridians (Grid Convergence)
	 */
	public double calculateGridConvergence(double lat_deg, double lon_deg, double alt_m, double a, double f){
		double grivConergence = 0;
		Geodetic g = new Geodetic();
		double[] lat2lon2azi2 = {lat_deg, lon_deg, 0};
		// Moves 1 unit of a along azimuth 0 (geodetic north); the end latitude and longitude are
		// written into lat2lon2azi2[0] and [1].
		g.geod_direct(a, f, lat_deg, lon_deg, 0, 1, lat2lon2azi2);
		Coordinate start_C = Coordinate.WGS84Coordinate(lat_deg,lon_deg, alt_m);
		Coordinate finish_C = Coordinate.WGS84Coordinate(lat2lon2azi2[0], lat2lon2azi2[1], alt_m);
		Coordinate north_C = Coordinate.WGS84Coordinate(lat_deg+1,lon_deg, alt_m);
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		// The code relies on toCWSGrid converting each coordinate in place, since it reads n() and
		// e() as grid values afterwards.
		if (cf.toCWSGrid(start_C) && cf.toCWSGrid(finish_C)){
			// atan2(dE, dN) is the grid bearing of geodetic north. Its negation in degrees is the
			// convergence, so a northward step that drifts east on the grid gives a negative
			// result.
			double az = Math.atan2(finish_C.e()-start_C.e(),finish_C.n()-start_C.n());
			grivConergence -= DEG2RAD.Rad2Deg(az);
			return grivConergence;
		}
		// Fallback when the short step cannot be projected: uses a point one degree of latitude
		// north instead.
		if (cf.toCWSGrid(start_C) && cf.toCWSGrid(north_C)){
			double az = Math.atan2(north_C.e()-start_C.e(),north_C.n()-start_C.n());
			grivConergence -= DEG2RAD.Rad2Deg(az);
			return grivConergence;
		}

		if (!Double.isNaN(grivConergence))
			return grivConergence;
		if (!Double.isNaN(grivConergence))
			return grivConergence;

		return Double.NaN;
	}

	/**
	 * Grid scale factor = reciprocal of the grid distance between two points one metre apart on the ellipsoid.
	 */
	public double calculateGridScaleFactor(double lat_deg, double lon_deg, double alt_m, double a, double f){
		Geodetic g = new Geodetic();
		double[] lat2lon2azi2 = {lat_deg, lon_deg, 0};
		// The end point is 1 unit of a due north along the ellipsoid.
		g.geod_direct(a, f, lat_deg, lon_deg, 0, 1, lat2lon2azi2);
		Coordinate start_C = Coordinate.WGS84Coordinate(lat_deg,lon_deg, alt_m);
		Coordinate finish_C = Coordinate.WGS84Coordinate(lat2lon2azi2[0], lat2lon2azi2[1], alt_m);
		CoGoMath.InverseTaskDistanceGeo(start_C, finish_C);
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		if (cf.toCWSGrid(start_C) && cf.toCWSGrid(finish_C)){
			double dN = finish_C.n()-start_C.n();
			double dE = finish_C.e()-start_C.e();
			double actual_distance = Math.sqrt(dN*dN+dE*dE); // grid distance
			// A grid distance of 0.9996 gives 1/0.9996 ≈ 1.00040; a zero distance would divide by
			// zero, so it yields NaN instead.
			if (actual_distance>0)
				return 1/actual_distance;
		}
		return Double.NaN;
	}

	@Override
	public String computePoints() {
		// Starts from NaN so that an empty selection leaves every field blank.
		_magneticInclination = Double.NaN;
		_magneticDeclination = Double.NaN;
		_gridConvergence = Double.NaN;
		_combinedGroundFactor = Double.NaN;
		_gridScaleFactor = Double.NaN;
		_elevationFactor = Double.NaN;

		if (null == _coordinates){
			updateButtonValues();
			return null;
		}

		// Resets to zero before averaging, because average() multiplies the old value by zero on
		// the first point and NaN would spread. If no point converts, the fields stay 0 rather
		// than NaN.
		_magneticInclination = 0;
		_magneticDeclination = 0;
		_gridConvergence = 0;
		_combinedGroundFactor = 0;
		_gridScaleFactor = 0;
		_elevationFactor = 0;
		double lat = 0;
		double lon = 0;
		double alt = 0;
		double avg_lat = 0;
		double avg_lon = 0;
		double avg_alt = 0;

		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		String cws = cf.getCWS().xml;
		// Semi-major axis and flattening of the current grid system's target ellipsoid feed every
		// geodetic step below.
		double a = extractDoubleFromXml(cws,"PAR_SEMI_MAJOR_AXIS_TARGET");
		double f = extractDoubleFromXml(cws,"PAR_FLATTENING_TARGET");
		Grid2GroundMath g2g = new Grid2GroundMath();
		int n = 0;

		for (Coordinate c : _coordinates) {
			// Points that are null or fail WGS84 conversion are skipped and do not count in n, so
			// they do not dilute the means.
			if (null != c && cf.toWGS84(c))  {
				n++;
				lat = c.lat();
				lon = c.lon();
				alt = c.alt();
				double ef = g2g.CalculateElevationFactor(a, f, lat, lon);
				_elevationFactor =  average(_elevationFactor, n, ef);

				double gsf = calculateGridScaleFactor(lat,lon,alt,a,f);
				_gridScaleFactor =  average(_gridScaleFactor, n, gsf);

				// Takes the product of the running means so far, not of this point's own ef and
				// gsf, and averages that product.
				_combinedGroundFactor = average(_combinedGroundFactor, n, _elevationFactor * _gridScaleFactor);

				double grConv = calculateGridConvergence(lat,lon,alt,a,f);
				_gridConvergence = average(_gridConvergence, n, grConv);

				// The field model is evaluated at the current time, so declination and inclination
				// (degrees) depend on when the computation runs.
				GeomagneticField gf = new GeomagneticField((float)lat,(float)lon,(float)alt,System.currentTimeMillis());
				double md = gf.getDeclination();
				_magneticDeclination = average(_magneticDeclination, n, md);
				double mi = gf.getInclination();
				_magneticInclination = average(_magneticInclination, n, mi);

				avg_lat = average(avg_lat, n, c.lat());
				avg_lon = average(avg_lon, n, c.lon());
				avg_alt = average(avg_alt, n, c.alt());
			}
		}
		updateButtonValues();
		return null;
	}

	@Override
	public String computeResultCoordinate() {

		if (_spres == null)
			_spres = new SelectedPoint();
		// Clears any earlier result first, so an early return leaves no stale coordinate.
		_spres.setCooordinate(null);

		// With no selected points, nothing is computed and the prompt message is returned instead.
		if ( (null == _coordinates) || (0 == _coordinates.size()))
			return __("Select points");

		final String errorMessage = computePoints();
		if (null != errorMessage && errorMessage.length() > 0)
			return errorMessage;
		// An empty, non-null coordinate marks the result as present; the computed values live in
		// the activity fields, not in this coordinate.
		_spres.setCooordinate(new Coordinate());
		return null;
	}

	@Override
	public String getCoGoTaskParamString() {
		return null;
	}

	@Override
	public String getIniGroup() {
		return "Factors";
	}

	@Override
	public ArrayList getMapObjects() {
		ArrayList mapObjects = new ArrayList();
		int i, j;
		SelectedPoint sp;
		// Input points are drawn green and result points red. The marker is set on the stored
		// SelectedPoint objects themselves, so it stays on them.
		for (i = 0; i < _points.size(); i++) {
			if (_points.get(i) instanceof SelectedPoint) {
				sp = (SelectedPoint) _points.get(i);
				sp.drawableImage = R.drawable.green_circle;
				mapObjects.add(sp);
			}
		}
		for (j = 0; j < _resultPoints.size(); j++) {
			if (_resultPoints.get(j) instanceof SelectedPoint) {
				sp = (SelectedPoint) _resultPoints.get(j);
				sp.drawableImage = R.drawable.red_circle;
				mapObjects.add(sp);
			}
		}
		return mapObjects;
	}

	@Override
	public Map getReportData() {
		// Adds nothing beyond the base report.
		Map data = super.getReportData();
		return data;
	}

	public void loadDataFromIni() {
		getIniGroup();
		getIniFile();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflates the factors layout before any findViewById below.
		super.onCreate(savedInstanceState, R.layout.activity_cogo_factors);
		loadDataFromIni();
		setSelectPointsListener();
		// ---------------------------------------------------------
		Button button = (Button) findViewById(R.id.buttonCombinedFactor);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click toggles between the two forms and relabels the button to match. It
				// then redraws from the stored values without recomputing.
				if (_b1_mode == B1_Mode.COMBINED_FACTOR)
					_b1_mode = B1_Mode.GRID_TO_GROUND_FACTOR;
				else
					_b1_mode = B1_Mode.COMBINED_FACTOR;
				Button b = (Button) findViewById(R.id.buttonCombinedFactor);
				b.setText(_b1_mode == B1_Mode.COMBINED_FACTOR ? R.string.text_combined_factor : R.string.text_grid_to_ground_factor);
				updateButtonValues();
			}
		});
		// ---------------------------------------------------------
		button = (Button) findViewById(R.id.buttonElevationFactor);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_b2_mode == B2_Mode.ELEVATION_FACTOR)
					_b2_mode = B2_Mode.GEO_TO_GROUND_FACTOR;
				else
					_b2_mode = B2_Mode.ELEVATION_FACTOR;
				Button b = (Button) findViewById(R.id.buttonElevationFactor);
				b.setText(_b2_mode == B2_Mode.ELEVATION_FACTOR ? R.string.text_elevation_factor : R.string.text_geo_to_ground_factor);
				updateButtonValues();
			}
		});
		// ---------------------------------------------------------
		button = (Button) findViewById(R.id.buttonGridScaleFactor);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_b3_mode == B3_Mode.GRID_SCALE_FACTOR)
					_b3_mode = B3_Mode.GRID_TO_GEO_FACTOR;
				else
					_b3_mode = B3_Mode.GRID_SCALE_FACTOR;
				Button b = (Button) findViewById(R.id.buttonGridScaleFactor);
				b.setText(_b3_mode == B3_Mode.GRID_SCALE_FACTOR ? R.string.text_grid_scale_factor : R.string.text_grid_to_geo_factor);
				updateButtonValues();
			}
		});
		// ---------------------------------------------------------
		button = (Button) findViewById(R.id.buttonMagneticDeclinationFactor);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_b5_mode == B5_Mode.DECLINATION)
					_b5_mode = B5_Mode.INCLINATION;
				else
					_b5_mode = B5_Mode.DECLINATION;
				Button b = (Button) findViewById(R.id.buttonMagneticDeclinationFactor);
				b.setText(_b5_mode == B5_Mode.DECLINATION ? R.string.text_magnetic_declination : R.string.text_grid_text_magnetic_inclination);
				updateButtonValues();
			}
		});

		// ---------------------------------------------------------
		RadioButton rbRatio = (RadioButton) findViewById(R.id.radioRatio);
		// Ratio and ppm only change formatting, so both handlers just redraw.
		rbRatio.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        _isPPM = false;
				updateButtonValues();
		    }
		});
		// Syncs the radio state with _isPPM, which defaults to ppm.
		rbRatio.setChecked(!_isPPM);
		// ---------------------------------------------------------
		RadioButton rbPPM = (RadioButton) findViewById(R.id.radioPPM);
		rbPPM.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        _isPPM = true;
				updateButtonValues();
		    }
		});
		rbPPM.setChecked(_isPPM);

	}

	@Override
	public void saveDataToIni() {
		getIniGroup();
		getIniFile();
	}

	/**
	 * Must run after the layout is set, since it looks up each edit field on every call.
	 */
	public void updateButtonValues(){
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		// b1
		EditText edt = (EditText)findViewById(R.id.editCombinedFactor);
		String text = "";
		double v = Double.NaN;
		if (_b1_mode == B1_Mode.COMBINED_FACTOR)
			text = valueString(_combinedGroundFactor);
		else if (_b1_mode == B1_Mode.GRID_TO_GROUND_FACTOR) {
			// Grid-to-ground is shown as the reciprocal of the combined factor; a NaN factor stays
			// NaN and gives an empty field.
			v = 1/_combinedGroundFactor;
			text = valueString(v);
		}
		edt.setText(text);
		// b2
		edt = (EditText)findViewById(R.id.editElevationFactor);
		text = "";
		v = Double.NaN;
		if (_b2_mode == B2_Mode.ELEVATION_FACTOR)
			text = valueString(_elevationFactor);
		else if (_b2_mode == B2_Mode.GEO_TO_GROUND_FACTOR) {
			v = 1/_elevationFactor;
			text = valueString(v);
		}
		edt.setText(text);
		// b3
		edt = (EditText)findViewById(R.id.editGridScaleFactor);
		text = "";
		v = Double.NaN;
		if (_b3_mode == B3_Mode.GRID_SCALE_FACTOR)
			text = valueString(_gridScaleFactor);
		else if (_b3_mode == B3_Mode.GRID_TO_GEO_FACTOR) {
			v = 1 / _gridScaleFactor;
			text = valueString(v);
		}
		edt.setText(text);
		// b4 Grid Convergence Factor
		edt = (EditText)findViewById(R.id.editGridConvergence);
		text = "";
		// Convergence and magnetic angles are formatted as angles, not as factors, so they ignore
		// the ppm/ratio choice.
		if (!Double.isNaN(_gridConvergence))
			text = cf.angleToString(_gridConvergence);
		edt.setText(text);
		// b5 Magnetic Declination/Inclination
		edt = (EditText)findViewById(R.id.editMagneticDeclination);
		text = "";
		if (_b5_mode == B5_Mode.DECLINATION) {
			if (!Double.isNaN(_magneticDeclination))
				text = cf.angleToString(_magneticDeclination);
		}
		else if (_b5_mode == B5_Mode.INCLINATION) {
			if (!Double.isNaN(_magneticInclination))
				text = cf.angleToString(_magneticInclination);
		}
		edt.setText(text);
	}

	/**
	 * Formats a unitless factor. In ppm mode 1.000123 shows as "123.000000 ppm" and 0.9996 as
	 * "-400.000000 ppm"; ratio mode prints ten decimals.
	 */
	public String valueString(double v) {
		if(Double.isNaN(v))
			return "";
		if (_isPPM)
			return String.format(Locale.US,"%.6f ppm", (v-1.0)*1e6);
		else
			return String.format(Locale.US,"%.10f", v);
	}
}
