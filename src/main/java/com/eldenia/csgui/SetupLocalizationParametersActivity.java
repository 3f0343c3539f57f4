/*
 * Lets the user review and edit the localization parameters of a shared LocalizationProject, which
 * is held in the static _project field. onResume fills every control from the project's
 * CSLocalizationParameters and wires the listeners. The origin spinners turn a chosen survey
 * point, or the mean of the horizontal control points, into suggested origin coordinates. Each
 * checkbox toggles a fix flag and enables its fields. Apply writes the checked groups back into
 * the same parameter object, and Cancel only sets a result. A helper chain reads ellipsoid values
 * from the working coordinate system's XML and averages a per-point grid scale for the scale
 * field.
 */
package com.eldenia.csgui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cogomath.Geodetic;
import com.eldenia.cs.CS;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cstranslib.CSTransBase;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSIdenticalPoint;
import com.eldenia.cws.localization.CSLocalizationParameters;
import com.eldenia.cws.localization.CSSurveyPoint;
import com.eldenia.cws.localization.LocalizationProject;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Every listener set up in onResume reads _project and _csparameters, so onResume has to run
 * before any of them can fire.
 */
public class SetupLocalizationParametersActivity extends JavadActivity {

	/**
	 * Static, so the project outlives the activity instance and is shared with whatever code
	 * assigns it before launching; onResume creates an empty one when it is still null.
	 */
	public static LocalizationProject _project = null;
	/**
	 * Points at the project's own parameter object when there is one, so checkbox listeners and
	 * Apply change the project's parameters in place.
	 */
	public CSLocalizationParameters _csparameters;
	public ConvertAndFormat _cws;

	/**
	 * Last position handled by the north/east spinner listener; onResume seeds it from the stored
	 * geographic origin point index, and the listener returns early when the new position equals
	 * it.
	 */
	public int _previous_origin_position = 0;

	/**
	 * Updates a running mean, given the mean of the first count-1 values and the count including
	 * the new value; e.g. mean 2.0, count 3, new 5.0 gives sum 4 + 5 = 9 and mean 3.0. With count
	 * 1 the old mean is multiplied by zero, so the first value becomes the mean whatever was
	 * passed in.
	 */
	public double average(double mean, int count, double newValue) {
		double sum = mean * (count - 1);
		sum += newValue;
		mean = sum / count;
		return mean;
	}

	/**
	 * Steps one degree from the given point with geod_direct on the supplied ellipsoid, projects
	 * both ends into the working grid and returns the reciprocal of the grid distance between
	 * them. Returns NaN when either grid conversion fails or the two grid points coincide.
	 */
	public double calculateGridScaleFactor(double lat, double lon, double height, double semi_major_axis,
			double flattening) {
		Geodetic geodetic = new Geodetic();
		// Receives the destination of the direct geodetic step; only its first two entries are
		// read back as the new latitude and longitude.
		double[] output = { lat, lon, 0.0 };
		double delta_lon_degrees = 0;
		double delta_lat_degrees = 1.0; // one degree!

		geodetic.geod_direct(semi_major_axis, flattening, lat, lon, delta_lon_degrees, delta_lat_degrees, output);

		double new_lat = output[0];
		double new_lon = output[1];
		// Both ends keep the caller's height, so the grid distance depends only on the horizontal
		// step.
		Coordinate before = Coordinate.WGS84Coordinate(lat, lon, height);
		Coordinate after = Coordinate.WGS84Coordinate(new_lat, new_lon, height);

		CoGoMath.InverseTaskDistanceGeo(before, after);

		ConvertAndFormat converter = ConvertAndFormat.getInstance();

		// The after point is converted only when the before point converted, so a failed first
		// conversion goes straight to NaN.
		if (converter.toCWSGrid(before)) {

			if (converter.toCWSGrid(after)) {
				// this is the grid length of the WGS84 north-south step
				double dn = after.n() - before.n();
				double de = after.e() - before.e();

				double grid_north_south_length = Math.sqrt(dn * dn + de * de);
				if (grid_north_south_length > 0) {
					return 1 / grid_north_south_length;
				}

			}
		}

		return Double.NaN;
	}

	/**
	 * Averages calculateGridScaleFactor over every project survey point that converts to WGS84,
	 * using the target ellipsoid values read from the working coordinate system's XML. Points that
	 * fail conversion are skipped and not counted. With no convertible points the result stays 0.
	 */
	public double computeGridGroundScale() {

		ConvertAndFormat converter = ConvertAndFormat.getInstance();
		String xml = converter.getCWS().xml;

		// A missing or non-numeric attribute comes back as 0.0 from extractDoubleFromXml, and that
		// value is passed on unchanged to the geodetic step.
		double PAR_SEMI_MAJOR_AXIS_TARGET = extractDoubleFromXml(xml, "PAR_SEMI_MAJOR_AXIS_TARGET");
		double PAR_FLATTENING_TARGET = extractDoubleFromXml(xml, "PAR_FLATTENING_TARGET");

		double gridscale = 0;
		int counter = 0;
		for (CSSurveyPoint sp : _project.survey_points) {
			// Works on a clone so that converting to WGS84 leaves the stored survey coordinate
			// untouched.
			Coordinate c = sp.getCoordinateClone();
			if (converter.toWGS84(c)) {
				double lat = c.lat();
				double lon = c.lon();
				double alt_ell = c.alt();

				double gs = calculateGridScaleFactor(lat, lon, alt_ell, PAR_SEMI_MAJOR_AXIS_TARGET,
						PAR_FLATTENING_TARGET);

				counter++;
				// A NaN from a single point makes every later running mean NaN as well.
				gridscale = average(gridscale, counter, gs);

			}
		}
		return gridscale;
	}

	/**
	 * Returns 0.0 when the attribute is missing, when its text is empty, or when
	 * Double.parseDouble rejects it.
	 */
	public double extractDoubleFromXml(String xml, String word) {
		String value = extractFromXml(xml, word);
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException nfe) {
			return 0.0;
		}

	}

	/**
	 * Returns the text between the first pair of double quotes that follow the first occurrence of
	 * word, e.g. A="1.5" with word A gives 1.5. The match is a plain substring search, not a parse
	 * of attribute names, and any missing piece gives an empty string.
	 */
	public String extractFromXml(String xml, String word) {
		int i = xml.indexOf(word);
		if (i == -1)
			return "";
		int start = xml.indexOf("\"", i + word.length());
		if (start == -1)
			return "";
		int end = xml.indexOf("\"", start + 1);
		if (end == -1)
			return "";
		return xml.substring(start + 1, end);

	}

	/*
	 * removes every MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION element from the xml
	 */
	public String extractLocalization(String xml) {
		String result = xml;
		// Each pass cuts one element, from its opening tag up to and including the next "/>". The
		// loop stops when no opening tag is left or when a tag has no closing "/>", and in that
		// case the rest of the text is kept unchanged.
		while (result.length() > 0) {
			String newxml = result;
			// The trailing space in the search text limits the match to this exact element name
			// followed by attributes.
			int k = result.indexOf("<MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION ");
			if (k > -1) {
				int end = result.indexOf("/>", k);
				if (end > -1)
					result = newxml.substring(0, k) + newxml.substring(end + 2);
				else
					break;
			} else
				break;
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is handed to the base class through its two-argument onCreate; all control
		// wiring is deferred to onResume.
		super.onCreate(savedInstanceState, R.layout.activity_setup_localization_parameters);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (_project == null)
			_project = new LocalizationProject();

		// Falls back to a fresh parameter object when the project has none; the rest of the screen
		// then edits only that object.
		_csparameters = _project == null || _project.parameters == null ? new CSLocalizationParameters()
				: _project.parameters;

		_cws = ConvertAndFormat.getInstance();
		CS.CSType cstype = _cws.getCWS().type;
		// Geographic, ECEF and local systems show the latitude/longitude origin rows; all other
		// types show the north/east rows (see the visibility block below).
		boolean is_geodetic = cstype == CS.CSType.GEODETIC || cstype == CS.CSType.ECEF || cstype == CS.CSType.LOCAL;

		Spinner spinnerLatLon = (Spinner) findViewById(R.id.spinnerOriginPointLatLon);
		// Position 0 is "Center", and position p > 0 maps to survey_points index p - 1; both
		// origin listeners rely on this mapping.
		ArrayList<String> spinnerArray = new ArrayList<>();
		spinnerArray.add(__("Center"));
		if (_project != null) {
			for (CSSurveyPoint p : _project.survey_points) {
				spinnerArray.add(p.name);
			}
		}
		setSpinnerAdapter(spinnerLatLon, spinnerArray);
		spinnerLatLon.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				double lat = 0, lon = 0;
				ConvertAndFormat cws = ConvertAndFormat.getInstance();
				// The upper bound keeps p - 1 inside survey_points; every other position,
				// including 0, takes the centre branch.
				if (position > 0 && position <= _project.survey_points.size()) {
					Coordinate c = _project.survey_points.get(position - 1).c.clone();
					// The return value of toWGS84 is not checked, so the clone's coordinates are
					// read whether or not the conversion succeeded.
					cws.toWGS84(c);
					lat = c.lat();
					lon = c.lon();

				}
				else {
					// The centre is the plain arithmetic mean of latitude and longitude over
					// identical points that carry horizontal control. Identical points with no
					// survey link or with an out-of-range pointid are skipped. For example, two
					// points at latitudes 10 and 12 give 11. With no usable point the fields show
					// 0, 0.
					int counter = 0;
					for (CSIdenticalPoint ip : _project.identical_points) {
						CSIdenticalPoint.Type type = ip.type;
						if (type != CSIdenticalPoint.Type.eVertical && type != CSIdenticalPoint.Type.eNoControl) {
							if (ip.survey != null && ip.survey.pointid >= 0
									&& ip.survey.pointid < _project.survey_points.size()) {
								Coordinate c = _project.survey_points.get(ip.survey.pointid).c.clone();
								cws.toWGS84(c);
								lat += c.lat();
								lon += c.lon();
								++counter;
							}
						}
					}
					if (counter > 0) {
						lat /= counter;
						lon /= counter;
					}

				}

				EditText editLatitude = (EditText) findViewById(R.id.editLatitude);
				EditText editLongitude = (EditText) findViewById(R.id.editLongitude);

				editLatitude.setText(_cws.latitudeToString(lat));
				editLongitude.setText(_cws.longitudeToString(lon));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// The stored origin point is kept as a double and truncated to a spinner position here;
		// out-of-range values leave the spinner on its default item.
		int pos = (int) _csparameters.getPointGeoOrigin();
		if (pos >= 0 && pos < spinnerArray.size()) {
			_previous_origin_position = pos;
			spinnerLatLon.setSelection(pos);
		}

		EditText editLatitude = (EditText) findViewById(R.id.editLatitude);
		EditText editLongitude = (EditText) findViewById(R.id.editLongitude);
		// The parameters store angles in radians, and the fields show degrees formatted by the
		// converter; Apply converts back with Deg2Rad.
		editLatitude.setText(_cws.latitudeToString(DEG2RAD.Rad2Deg(_csparameters.getLatitudeOrigin())));
		editLongitude.setText(_cws.longitudeToString(DEG2RAD.Rad2Deg(_csparameters.getLongitudeOrigin())));

		CheckBox checkLatLon = (CheckBox) findViewById(R.id.checkOriginLatLon);
		checkLatLon.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The fix flag is written straight into the shared parameters as soon as the box
				// changes, before Apply or Cancel.
				_csparameters.setFixOriginLatLon(isChecked); // enable to edit
																		// this...

				Spinner spinnerLatLon = (Spinner) findViewById(R.id.spinnerOriginPointLatLon);
				EditText editLatitude = (EditText) findViewById(R.id.editLatitude);
				EditText editLongitude = (EditText) findViewById(R.id.editLongitude);
				editLatitude.setEnabled(isChecked);
				editLongitude.setEnabled(isChecked);
				spinnerLatLon.setEnabled(isChecked);
			}
		});

		Spinner spinnerNorthEast = (Spinner) findViewById(R.id.spinnerOriginPointNorthEast);
		ArrayList<String> spinnerArray2 = new ArrayList<>();
		spinnerArray2.add(__("Center"));
		for (CSSurveyPoint p : _project.survey_points) {
			spinnerArray2.add(p.name);
		}
		setSpinnerAdapter(spinnerNorthEast, spinnerArray2);
		spinnerNorthEast.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Skips recomputation when the selection has not moved, which also skips the first
				// callback when the restored position matches the seeded value.
				if (position == _previous_origin_position)
					return;
				_previous_origin_position = position;

				ConvertAndFormat cws = ConvertAndFormat.getInstance();
				cws.isGeographicalCS();
				String outcs = cws.getCWS().xml;

				// The transformation is built from the working system with every localization
				// element removed, so the suggested origin is taken from the unlocalized grid.
				String amdxml = extractLocalization(outcs);

				CSTransBase trans = CSFavorites.getInstance().createTransBase(amdxml);

				double north = 0;
				double east = 0;

				if (position > 0 && position <= _project.survey_points.size()) {

					Coordinate c = _project.survey_points.get(position - 1).c.clone();

					double[] pnorth = new double[] { c.n() };
					double[] peast = new double[] { c.e() };
					double[] ph = new double[] { c.h() };

					// A point stored in a geographic system holds latitude and longitude in n and
					// e as degrees, and they are converted to radians before the forward
					// transform; otherwise they are passed through unchanged.
					double origin_lat_rad = c.n();
					double origin_lon_rad = c.e();
					double origin_h = c.h();

					if (cws.isGeographicalCS(c.csid)) {
						origin_lat_rad = DEG2RAD.Deg2Rad(origin_lat_rad);
						origin_lon_rad = DEG2RAD.Deg2Rad(origin_lon_rad);
					}

					// The forward transform writes its grid result into the one-element arrays,
					// which start out holding the point's own n, e and h.
					trans.forward(origin_lat_rad, origin_lon_rad, origin_h, pnorth, peast, ph);
					north = pnorth[0];
					east = peast[0];
				}
				else {
					// Same selection rule and arithmetic mean as the latitude/longitude centre,
					// but taken over the transformed grid north and east values.
					int counter = 0;
					for (CSIdenticalPoint ip : _project.identical_points) {
						CSIdenticalPoint.Type type = ip.type;
						if (type != CSIdenticalPoint.Type.eVertical && type != CSIdenticalPoint.Type.eNoControl) {
							if (ip.survey != null && ip.survey.pointid >= 0
									&& ip.survey.pointid < _project.survey_points.size()) {
								Coordinate c = _project.survey_points.get(ip.survey.pointid).c.clone();

								double[] pnorth = new double[] { c.n() };
								double[] peast = new double[] { c.e() };
								double[] ph = new double[] { c.h() };

								double origin_lat_rad = c.n();
								double origin_lon_rad = c.e();
								double origin_h = c.h();

								if (cws.isGeographicalCS(c.csid)) {
									origin_lat_rad = DEG2RAD.Deg2Rad(origin_lat_rad);
									origin_lon_rad = DEG2RAD.Deg2Rad(origin_lon_rad);
								}

								trans.forward(origin_lat_rad, origin_lon_rad, origin_h, pnorth, peast, ph);

								north += pnorth[0];
								east += peast[0];
								++counter;
							}
						}
					}
					if (counter > 0) {
						north /= counter;
						east /= counter;
					}

				}

				// Releases the transformation created above; both branches are done with it by
				// this point.
				CSFavorites.getInstance().deleteTransBase(trans);

				EditText editNorth = (EditText) findViewById(R.id.editOriginNorth);
				EditText editEast = (EditText) findViewById(R.id.editOriginEast);

				editNorth.setText(cws.coordinateToString(north));
				editEast.setText(cws.coordinateToString(east));

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Restoring the stored grid origin position does not update _previous_origin_position,
		// which was seeded from the geographic origin index.
		int posNorthEast = (int) _csparameters.getPointGridOrigin();
		if (posNorthEast >= 0 && posNorthEast < spinnerArray2.size()) {
			spinnerNorthEast.setSelection(posNorthEast);
		}

		EditText editNorth = (EditText) findViewById(R.id.editOriginNorth);
		EditText editEast = (EditText) findViewById(R.id.editOriginEast);
		editNorth.setText(_cws.coordinateToString(_csparameters.getNorthOrigin()));
		editEast.setText(_cws.coordinateToString(_csparameters.getEastOrigin()));

		CheckBox checkNorthEast = (CheckBox) findViewById(R.id.checkOriginNorthEast);
		checkNorthEast.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				_csparameters.setFixOriginNorthEast(isChecked); // enable to edit
																				// this...
				Spinner spinnerNorthEast = (Spinner) findViewById(R.id.spinnerOriginPointNorthEast);
				EditText editNorth = (EditText) findViewById(R.id.editOriginNorth);
				EditText editEast = (EditText) findViewById(R.id.editOriginEast);
				editNorth.setEnabled(isChecked);
				editEast.setEnabled(isChecked);
				spinnerNorthEast.setEnabled(isChecked);
			}
		});

		EditText editNorthGround = (EditText) findViewById(R.id.editNorthGround);
		EditText editEastGround = (EditText) findViewById(R.id.editEastGround);
		// Horizontal ground offsets are displayed with the height formatter and read back with
		// stringToHeight on Apply.
		editNorthGround.setText(_cws.heightToStringWithUnits(_csparameters.getNorthGround()));
		editEastGround.setText(_cws.heightToStringWithUnits(_csparameters.getEastGround()));

		CheckBox checkGround = (CheckBox) findViewById(R.id.checkNorthGround);
		checkGround.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				_csparameters.setFixHorizontalOffsets(isChecked);

				EditText editNorthGround = (EditText) findViewById(R.id.editNorthGround);
				EditText editEastGround = (EditText) findViewById(R.id.editEastGround);
				editNorthGround.setEnabled(isChecked);
				editEastGround.setEnabled(isChecked);
			}
		});

		View tr1a = (View) findViewById(R.id.tableRow1a);
		View tr1b = (View) findViewById(R.id.tableRow1b);
		View tr1c = (View) findViewById(R.id.tableRow1c);
		View tr2a = (View) findViewById(R.id.tableRow2a);
		View tr2b = (View) findViewById(R.id.tableRow2b);
		View tr2c = (View) findViewById(R.id.tableRow2c);
		// Only one of the two origin groups is visible; the hidden group's values are still
		// written by Apply if its checkbox is checked.
		if (is_geodetic) {
			// geographic coordinate system: show the latitude/longitude rows
			tr1a.setVisibility(View.VISIBLE);
			tr1b.setVisibility(View.VISIBLE);
			tr1c.setVisibility(View.VISIBLE);
			tr2a.setVisibility(View.GONE);
			tr2b.setVisibility(View.GONE);
			tr2c.setVisibility(View.GONE);
		}
		else {
			// grid coordinate system: show the north/east rows
			tr2a.setVisibility(View.VISIBLE);
			tr2b.setVisibility(View.VISIBLE);
			tr2c.setVisibility(View.VISIBLE);

			tr1a.setVisibility(View.GONE);
			tr1b.setVisibility(View.GONE);
			tr1c.setVisibility(View.GONE);

		}

		ConvertAndFormat cws = ConvertAndFormat.getInstance();
		EditText editRot = (EditText) findViewById(R.id.editRotation);
		editRot.setText(cws.angleToString(DEG2RAD.Rad2Deg(_csparameters.getRotation())));
		CheckBox checkRot = (CheckBox) findViewById(R.id.checkRotation);
		checkRot.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				_csparameters.setFixRotation(isChecked);

				EditText editRot = (EditText) findViewById(R.id.editRotation);
				editRot.setEnabled(isChecked);
			}
		});

		EditText editScale = (EditText) findViewById(R.id.editScale);
		// The parameters hold the scale as a difference from 1, and the field shows the full
		// factor to ten decimals, e.g. difference 0.000025 appears as 1.0000250000.
		editScale.setText(String.format(Locale.US, "%.10f", _csparameters.getScaleDifference() + 1.0));
		CheckBox checkScale = (CheckBox) findViewById(R.id.checkScale);
		checkScale.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				_csparameters.setFixScale(isChecked);

				EditText editScale = (EditText) findViewById(R.id.editScale);
				editScale.setEnabled(isChecked);

				Button buttonGrid = (Button) findViewById(R.id.buttonGridGround);
				// The grid button is usable only while the scale is being fixed, because it writes
				// into the scale field.
				buttonGrid.setEnabled(isChecked);
			}
		});
		Button buttonGrid = (Button) findViewById(R.id.buttonGridGround);
		buttonGrid.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText editScale = (EditText) findViewById(R.id.editScale);
				// Shows the averaged grid scale directly as the factor; the value is only stored
				// if Apply runs with the scale box checked.
				double grid_scale = computeGridGroundScale();
				editScale.setText(String.format(Locale.US, "%.10f", grid_scale));
			}
		});

		EditText editHeightOffset = (EditText) findViewById(R.id.editHeightOffset);
		editHeightOffset.setText(_cws.heightToStringWithUnits(_csparameters.getVerticalOffset()));
		CheckBox checkHeightOffset = (CheckBox) findViewById(R.id.checkHeightOffset);
		checkHeightOffset.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				_csparameters.setFixVerticalOffset(isChecked);

				EditText editHeightOffset = (EditText) findViewById(R.id.editHeightOffset);
				editHeightOffset.setEnabled(isChecked);
			}
		});

		EditText editInclNorth = (EditText) findViewById(R.id.editNorthInclination);
		EditText editInclEast = (EditText) findViewById(R.id.editEastInclination);
		editInclNorth.setText(cws.angleToString(DEG2RAD.Rad2Deg(_csparameters.getNorthInclination())));
		editInclEast.setText(cws.angleToString(DEG2RAD.Rad2Deg(_csparameters.getEastInclination())));
		CheckBox checkInc = (CheckBox) findViewById(R.id.checkNorthInclination);
		// Unlike the other boxes, this listener does not touch a fix flag;
		// setFixVerticalInclinations is called only from Apply.
		checkInc.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				EditText editInclNorth = (EditText) findViewById(R.id.editNorthInclination);
				EditText editInclEast = (EditText) findViewById(R.id.editEastInclination);
				editInclNorth.setEnabled(isChecked);
				editInclEast.setEnabled(isChecked);
			}
		});

		TextView textHorizontalTreshold2 = (TextView) findViewById(R.id.textHorizontalTreshold2);
		TextView textVerticalTreshold2 = (TextView) findViewById(R.id.textVerticalTreshold2);
		// The RMSE thresholds are shown as read-only text and are not written back by Apply.
		textHorizontalTreshold2.setText(_cws.heightToStringWithUnits(_csparameters.getHorizRMSE()));
		textVerticalTreshold2.setText(_cws.heightToStringWithUnits(_csparameters.getVertRMSE()));

		// Checked states and enabled states are set after the listeners are attached; the explicit
		// setEnabled calls also cover boxes whose state does not change, since no listener fires
		// then.
		boolean fixLatLon = _csparameters.isFixOriginLatLon();
		checkLatLon.setChecked(fixLatLon);
		spinnerLatLon.setEnabled(fixLatLon);
		editLatitude.setEnabled(fixLatLon);
		editLongitude.setEnabled(fixLatLon);

		boolean fixNorthEast = _csparameters.isFixOriginNorthEast();
		spinnerNorthEast.setEnabled(fixNorthEast);
		checkNorthEast.setChecked(fixNorthEast);
		editNorth.setEnabled(fixNorthEast);
		editEast.setEnabled(fixNorthEast);

		boolean fixGround = _csparameters.isFixHorizontalOffsets();
		checkGround.setChecked(fixGround);
		editNorthGround.setEnabled(fixGround);
		editEastGround.setEnabled(fixGround);

		boolean fixRotation = _csparameters.isFixRotation();
		checkRot.setChecked(fixRotation);
		editRot.setEnabled(fixRotation);

		boolean fixScale = _csparameters.isFixScale();
		checkScale.setChecked(fixScale);
		editScale.setEnabled(fixScale);
		buttonGrid.setEnabled(fixScale);

		boolean fixInclination = _csparameters.isFixVerticalInclinations();
		checkInc.setChecked(fixInclination);
		editInclNorth.setEnabled(fixInclination);
		editInclEast.setEnabled(fixInclination);

		boolean fixOffset = _csparameters.isFixVerticalOffset();
		checkHeightOffset.setChecked(fixOffset);
		editHeightOffset.setEnabled(fixOffset);

		// Each block below applies the same rule: the fix flag always follows its checkbox, and
		// the values are read from the fields only when the box is checked. Unchecked groups keep
		// their previous values.
		hideSoftKeyboard();

		Button button = (Button) findViewById(R.id.buttonApply);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Spinner spinnerLatLon = (Spinner) findViewById(R.id.spinnerOriginPointLatLon);
					EditText editLatitude = (EditText) findViewById(R.id.editLatitude);
					EditText editLongitude = (EditText) findViewById(R.id.editLongitude);
					CheckBox checkLatLon = (CheckBox) findViewById(R.id.checkOriginLatLon);
					_csparameters.setFixOriginLatLon(checkLatLon.isChecked());
					if (checkLatLon.isChecked()) {

						// The spinner position is stored as a double and read back with an int
						// cast in onResume.
						double sp = spinnerLatLon.getSelectedItemPosition();
						_csparameters.setPointGeoOrigin(sp);

						String latstr = editLatitude.getText().toString();
						_csparameters.setLatitudeOrigin(DEG2RAD.Deg2Rad(_cws.stringToLatitude(latstr)));
						String lonstr = editLongitude.getText().toString();
						_csparameters.setLongitudeOrigin(DEG2RAD.Deg2Rad(_cws.stringToLongitude(lonstr)));
					}

					Spinner spinnerNorthEast = (Spinner) findViewById(R.id.spinnerOriginPointNorthEast);
					EditText editNorth = (EditText) findViewById(R.id.editOriginNorth);
					EditText editEast = (EditText) findViewById(R.id.editOriginEast);
					CheckBox checkNorthEast = (CheckBox) findViewById(R.id.checkOriginNorthEast);
					_csparameters.setFixOriginNorthEast(checkNorthEast.isChecked());
					if (checkNorthEast.isChecked()) {

						double sp = spinnerNorthEast.getSelectedItemPosition();
						_csparameters.setPointGridOrigin(sp);

						String northstr = editNorth.getText().toString();
						// Grid origin coordinates are parsed with the height parser, the same one
						// that formats ground offsets and the vertical offset.
						_csparameters.setNorthOrigin(_cws.stringToHeight(northstr));
						String eaststr = editEast.getText().toString();
						_csparameters.setEastOrigin(_cws.stringToHeight(eaststr));
					}

					EditText editNorthGround = (EditText) findViewById(R.id.editNorthGround);
					EditText editEastGround = (EditText) findViewById(R.id.editEastGround);
					CheckBox checkNorthGround = (CheckBox) findViewById(R.id.checkNorthGround);
					_csparameters.setFixHorizontalOffsets(checkNorthGround.isChecked());
					if (checkNorthGround.isChecked()) {
						String northgroundstr = editNorthGround.getText().toString();
						_csparameters.setNorthGround(_cws.stringToHeight(northgroundstr));
						String eastgroundstr = editEastGround.getText().toString();
						_csparameters.setEastGround(_cws.stringToHeight(eastgroundstr));
					}

					EditText editRot = (EditText) findViewById(R.id.editRotation);
					CheckBox checkRot = (CheckBox) findViewById(R.id.checkRotation);
					_csparameters.setFixRotation(checkRot.isChecked());
					if (checkRot.isChecked()) {
						String rotstr = editRot.getText().toString();
						_csparameters.setRotation(DEG2RAD.Deg2Rad(_cws.stringToAngle(rotstr)));
					}

					EditText editScale = (EditText) findViewById(R.id.editScale);
					CheckBox checkScale = (CheckBox) findViewById(R.id.checkScale);
					_csparameters.setFixScale(checkScale.isChecked());

					if (checkScale.isChecked()) {
						String scalestr = editScale.getText().toString();
						double scale;
						try {
							// Accepts a comma as decimal separator, so "1,000025" parses as
							// 1.000025 and is stored as difference 0.000025. Unparsable text gives
							// 0.0, which is stored as difference -1.
							scale = Double.parseDouble(scalestr.trim().replace(',', '.'));
						}
						catch (NumberFormatException nfe) {
							scale = 0.0;
						}

						_csparameters.setScaleDifference(scale - 1.0);
					}

					EditText editHeightOffset = (EditText) findViewById(R.id.editHeightOffset);
					CheckBox checkHeightOffset = (CheckBox) findViewById(R.id.checkHeightOffset);
					_csparameters.setFixVerticalOffset(checkHeightOffset.isChecked());
					if (checkHeightOffset.isChecked()) {
						String hor = editHeightOffset.getText().toString();
						_csparameters.setVerticalOffset(_cws.stringToHeight(hor));
					}

					EditText editInclNorth = (EditText) findViewById(R.id.editNorthInclination);
					EditText editInclEast = (EditText) findViewById(R.id.editEastInclination);
					CheckBox checkInc = (CheckBox) findViewById(R.id.checkNorthInclination);
					_csparameters.setFixVerticalInclinations(checkInc.isChecked());
					if (checkInc.isChecked()) {
						String inclNorth = editInclNorth.getText().toString();
						_csparameters.setNorthInclination(DEG2RAD.Deg2Rad(_cws.stringToAngle(inclNorth)));
						String inclEast = editInclEast.getText().toString();
						_csparameters.setEastInclination(DEG2RAD.Deg2Rad(_cws.stringToAngle(inclEast)));
					}

					// Runs before the result is set and finish is called; the parameters have
					// already been written into the shared object by then.
					closeActivity();

					Intent returnIntent = new Intent();
					setResult(Activity.RESULT_OK, returnIntent);
					SetupLocalizationParametersActivity.this.finish();
				}
			});
		}

		button = (Button) findViewById(R.id.buttonCancel);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Only sets a cancelled result. Fix flags that the checkbox listeners already
					// wrote into the shared parameters stay changed.
					Intent returnIntent = new Intent();
					setResult(Activity.RESULT_CANCELED, returnIntent);
					SetupLocalizationParametersActivity.this.finish();
				}
			});
		}
	}
}
