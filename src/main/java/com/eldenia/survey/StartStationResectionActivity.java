/*
 * Computes a total-station occupation point by resection from three or four control points, then
 * stores that point as a new station and sends it to the instrument. The StartStationSettings
 * singleton holds the shared state: the backsight row list, HI, prism height, chosen point,
 * backsight point and backsight angle. BackSiteAdapter edits that same list. A row is filled
 * either by picking a point (request 226) or by measuring it, either in a worker thread or in a
 * sub-activity (request 227). Each change calls updateListCheckAndAddEmpty and updateResultValues,
 * which reruns computeOC. computeOC solves by distances and by angles, computes rotation and
 * residuals, and applies the selected solution through setOccupationPosition. The Start button
 * then saves the settings, recomputes, calls startStation and closes.
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ts.S910TSModel;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.communication.ts.TSModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.jmate.communication.JMateModel;
import com.eldenia.jmate.gui.JMateSurveyActivity;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPoint2ListAdapter;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.TSMeasurement;
import com.eldenia.storage.TSStation;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class StartStationResectionActivity extends JavadActivity {

	/**
	 * Residual rows of the solution now shown, one per control point, each {north, east, height}.
	 * Each value is the point predicted from the station, the rotation and the measured angles,
	 * minus the control coordinate. getView and setOccupationPosition read these rows.
	 */
	public double[][]	_residualsDxDyDz;

	/**
	 * Angular residual in degrees for each control point of the shown solution, as computed by
	 * computeResiduals.
	 */
	public double[]	_residualsDa;

	/**
	 * Residuals of the distance solution, kept so that the radio button can switch back to it
	 * without recomputing.
	 */
	public double[][]	_residualsDxDyDzByDistance;

	public double[]	_residualsDaByDistance;

	/**
	 * Residuals of the angle solution, kept so that the radio button can switch back to it without
	 * recomputing.
	 */
	public double[][]	_residualsDxDyDzByAngles;

	public double[]	_residualsDaByAngles;

	/**
	 * Set to true before a sub-activity is launched, so that onResume does not replace the station
	 * point with the instrument's station coordinate when it returns.
	 */
	public boolean		isFromSubView		= false;

	/**
	 * Index of the row whose control was last used. onActivityResult and measureBSInBackground
	 * write into that row, and setOccupationPosition takes the backsight from it. While it is -1,
	 * no backsight angle is set.
	 */
	public int			_backsight_index	= -1;

	/**
	 * Orientation offset in radians of the selected solution. Adding it to an instrument
	 * horizontal angle gives a grid azimuth.
	 */
	public double		_rotation;

	public double		_rotationByAngle;

	public double		_rotationByDistance;

	/**
	 * Solution by distances, or null when there is none. Its height has already been lowered by HI
	 * in computeOC.
	 */
	public Coordinate	_OCbyDistances;

	/**
	 * Solution by angles, or null when there is none. Its height has already been lowered by HI in
	 * computeOC.
	 */
	public Coordinate	_OCbyAngles;

	public BackSiteAdapter			_bsadapter;

	/**
	 * Null whenever no dialog is shown. showProgressDialog creates a dialog only while this is
	 * null, and hideProgressDialog resets it to null.
	 */
	public ProgressDialog		_progressDialog	= null;

	/**
	 * Created on the UI thread in measureBS, so the runnables that the worker thread posts to it
	 * run on the UI thread.
	 */
	public Handler				_measureHandler	= null;

	/**
	 * Set by the dialog's Cancel button and polled by the measuring loop. showProgressDialog
	 * resets it each time it creates a dialog.
	 */
	public boolean				_isCanceled		= false;

	/** Initialize the activity */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_start_station_resection);
	}

	/**
	 * Saves the HI and measurement type from the screen into the settings singleton when the
	 * activity closes.
	 */
	@Override
	public void closeActivity() {
		saveSettings();
	}

	/**
	 * Rebuilds the whole screen from StartStationSettings. On a fresh entry with a total station,
	 * it first copies the instrument's station coordinate and HI into the settings.
	 */
	@Override
	public void onResume() {

		super.onResume();

		SurveySettings surveySettings = SurveySettings.getInstance();
		StartStationSettings startStationSettings = StartStationSettings.getInstance();

		// Skipped when returning from a point picker or measuring sub-activity, so that an already
		// computed resection point is not overwritten.
		if (!isFromSubView) {
			if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS) {
				TSModel ts = (TSModel) ReceiverModel.getInstance();
				String s = ts.getStationCoordinate();
				if (SurveyDebug.shouldWriteSurveyDebug())
					SurveyDebug.writeSurveyDebug("StartStationResectionActivity.onResume ts.getStationCoordinate() s=" + s);
				SurveyModel.getInstance().setTSStation(s);
				startStationSettings._hi = surveySettings._ts_hi;
				Coordinate c = surveySettings._ts_station_position_cws;
				if (c != null) {
					// The point is replaced only when the coordinate differs. An equal coordinate
					// keeps the existing SelectedPoint and its name.
					if (startStationSettings._oc == null || !c.equals(startStationSettings._oc.getCooordinate())) {
						SelectedPoint sp = new SelectedPoint();
						sp.name = "ts position";
						sp.setCooordinate(surveySettings._ts_station_position_cws);
						startStationSettings._oc = sp;
					}
				}
			}
		}

		ConvertAndFormat cnf = ConvertAndFormat.getInstance();

		EditText editHI = (EditText) findViewById(R.id.editHI);
		editHI.setText(cnf.heightToStringWithUnits(startStationSettings._hi));

		Spinner spinnerMeasurementType = (Spinner) findViewById(R.id.spinnerMeasurementType);
		spinnerMeasurementType.setSelection(startStationSettings._measurementType);

		TextView textCoords = (TextView) findViewById(R.id.textStationCoords);

		String strOCCoord = "";
		if (startStationSettings._oc != null && startStationSettings._oc.getCooordinate() != null) {
			String tmp[] = cnf.coordinateToStrings(startStationSettings._oc.getCooordinate());
			String[] labels = cnf.getShortCoordinateNamesForCS(startStationSettings._oc.getCooordinate().csid);
			// The three label lines are built only when both the values and the labels have at
			// least three entries; otherwise the text stays empty.
			if (tmp != null && tmp.length >= 3 && labels != null && labels.length >= 3) {
				strOCCoord = labels[0] + ":" + tmp[0] + "\n" + labels[1] + ":" + tmp[1] + "\n" + labels[2] + ":" + tmp[2] + "\n";
			}
		}
		textCoords.setText(strOCCoord);


		// Backsite stuff
		if (startStationSettings._resections == null) {
			startStationSettings._resections = new ArrayList<BackSiteMeasurement>();
			startStationSettings._oc = null;
		}

		ListView listViewBackPoints = (ListView) findViewById(R.id.listViewBackPoints);
		// The adapter wraps the same list object as the settings, so rows added through getItems()
		// are kept in the settings.
		_bsadapter = new BackSiteAdapter(this, R.layout.backsite_row, startStationSettings._resections);
		listViewBackPoints.setAdapter(_bsadapter);

		// Makes sure a blank row exists to fill in.
		updateListCheckAndAddEmpty();

		RadioButton radioButtonByDistances = (RadioButton) findViewById(R.id.radioByDistances);
		// Switching solutions reapplies the stored position, rotation and residuals without
		// solving again. Nothing happens while that solution is null.
		radioButtonByDistances.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_OCbyDistances != null) {
					setOccupationPosition(_OCbyDistances, _rotationByDistance, _residualsDxDyDzByDistance,
							_residualsDaByDistance);
					_bsadapter.notifyDataSetChanged();
				}
			}
		});

		RadioButton radioButtonByAngles = (RadioButton) findViewById(R.id.radioByAngles);
		radioButtonByAngles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_OCbyAngles != null) {
					setOccupationPosition(_OCbyAngles, _rotationByAngle, _residualsDxDyDzByAngles, _residualsDaByAngles);
					_bsadapter.notifyDataSetChanged();
				}
			}
		});

		Button buttonStartStation = (Button) findViewById(R.id.buttonStartStation);
		// The order matters. saveSettings supplies HI and the measurement type to computeOC, and
		// computeOC sets the point, the backsight and the backsight angle that startStation reads.
		// Each nonzero result is a string resource id shown as a toast.
		buttonStartStation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSettings();

				int res = computeOC();
				if (res != 0) {
					showToastLong(res);
				} else {
					res = startStation();
					if (res != 0) {
						showToastLong(res);
					} else {
						finish();
					}
				}
			}
		});

		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("StartStationResectionActivity.onResume is over");
		}

		// Recomputes from the restored rows, so that the Start button state and the coordinate
		// panel match the current data.
		updateResultValues();


	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Check which request we're responding to
		if (requestCode == 226) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				SelectedPoint sp = SelectPoint2Activity.getSelectedPoint();
				BackSiteMeasurement bsm = _bsadapter.getItem(_backsight_index);
				bsm.backsite = sp;

				updateListCheckAndAddEmpty();

				updateResultValues();
			}
		}

		// Request 227 is sent by measureBS. The angles and distance are then read from the
		// receiver model, and only when ReceiverModel.isJMATE() is true.
		if (requestCode == 227) {
			if (resultCode == RESULT_OK) {
				BackSiteMeasurement bsm = _bsadapter.getItem(_backsight_index);

				if (ReceiverModel.isJMATE()) {
					JMateModel jmate = (JMateModel) ReceiverModel.getInstance();
					bsm.bs_ha_deg = jmate.getBSHA();
					bsm.bs_za_deg = jmate.getBSVA();
					bsm.bs_distance = jmate.getBSD();

					updateListCheckAndAddEmpty();

					updateResultValues();
				}

			}
		}
	}

	/**
	 * Keeps one blank row to fill. A row is appended when the list is empty, or when the last row
	 * has a named point and a measured distance and there are at most three rows. For example,
	 * three complete rows give a fourth, blank row, and four rows never grow further. A new row
	 * takes the prism height of the current last row, and that height is also stored in the
	 * settings.
	 */
	public void updateListCheckAndAddEmpty() {
		if (_bsadapter == null || _bsadapter.getItems() == null)
			return;

		if (_bsadapter.getItems().size() > 0) {
			BackSiteMeasurement bsm = _bsadapter.getItems().get(_bsadapter.getItems().size() - 1);

			if (bsm != null && bsm.backsite != null && bsm.backsite.name != null && bsm.backsite.name.length() > 0
					&& !Double.isNaN(bsm.bs_distance) && _bsadapter.getItems().size() <= 3) {
				StartStationSettings startStationSettings = StartStationSettings.getInstance();
				bsm = new BackSiteMeasurement();
				// Carries the last row's prism height forward, so that each new target starts with
				// the same height.
				if (_bsadapter.getCount() > 0) {
					startStationSettings._hr = _bsadapter.getItem(_bsadapter.getCount() - 1).hr;
				}
				bsm.hr = startStationSettings._hr;
				_bsadapter.getItems().add(bsm);
			}
		} else {
			StartStationSettings startStationSettings = StartStationSettings.getInstance();
			BackSiteMeasurement bsm = new BackSiteMeasurement();
			bsm.hr = startStationSettings._hr;
			_bsadapter.getItems().add(bsm);
		}

		_bsadapter.notifyDataSetChanged();
		setListViewHeightBasedOnChildren((ListView) findViewById(R.id.listViewBackPoints));
	}

	/**
	 * Array adapter over the shared row list. getCount and getItem read _items directly, and
	 * getItem returns null for a position outside the list.
	 */
	public class BackSiteAdapter extends ArrayAdapter<BackSiteMeasurement> {

		public ArrayList<BackSiteMeasurement>	_items;

		public BackSiteAdapter(Context context, int textViewResourceId, ArrayList<BackSiteMeasurement> items) {
			super(context, textViewResourceId, items);
			this._items = items;
		}

		@Override
		public int getCount() {
			ArrayList<BackSiteMeasurement> items = getItems();
			if (items == null)
				return 0;
			return items.size();
		}

		@Override
		public BackSiteMeasurement getItem(int position) {
			ArrayList<BackSiteMeasurement> items = getItems();
			if (position < 0 || position >= items.size())
				return null;
			return items.get(position);
		}

		public ArrayList<BackSiteMeasurement> getItems() {
			return _items;
		}

		/**
		 * Inflates a new row on every call, without reusing convertView. Each control stores its
		 * position as a tag, and its listener reads the row index back from that tag.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			convertView = vi.inflate(R.layout.backsite_row, parent, false);

			TextView textBSInfoName = (TextView) convertView.findViewById(R.id.textBSInfoName);
			// Rows 0 to 2 are labelled as numbered backsight points, and row 3 as the fourth
			// control point.
			textBSInfoName.setText(position < 3 ? String.format(__("%d BS Point"), position + 1) : __("4th Control Point"));

			Button buttonBackSitePoint = (Button) convertView.findViewById(R.id.buttonBackSitePoint);
			buttonBackSitePoint.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_backsight_index = (Integer) v.getTag();
					BackSiteMeasurement bsm = getItem(_backsight_index);
					saveSettings();
					selectPoint(bsm.backsite, __("Select BS"), 226);
				}
			});

			BackSiteMeasurement bsm = getItem(position);
			buttonBackSitePoint.setText(bsm.backsite != null ? bsm.backsite.name : __("Select BS"));
			buttonBackSitePoint.setTag(position);

			String strCoordsX;
			String strCoordsY;
			String strCoordsH;

			// The point is converted to CWS on a clone, so the stored point is not changed. The
			// fields show "---" when conversion fails and stay blank when no point is set.
			if (bsm.backsite != null && bsm.backsite.getCooordinate() != null) {
				ConvertAndFormat cnf = ConvertAndFormat.getInstance();
				Coordinate tmp = bsm.backsite.getCooordinate().clone();
				boolean conv = cnf.toCWS(tmp);
				if (conv) {
					String[] coords = cnf.coordinateToStrings(tmp);
					String[] onames = cnf.getCWSShortCoordinateNames();
					strCoordsX = onames[0] + ":" + coords[0];
					strCoordsY = onames[1] + ":" + coords[1];
					strCoordsH = onames[2] + ":" + coords[2];
				} else {
					strCoordsX = "---";
					strCoordsY = "---";
					strCoordsH = "---";
				}
			} else {
				strCoordsX = "";
				strCoordsY = "";
				strCoordsH = "";
			}

			TextView textCoordX = (TextView) convertView.findViewById(R.id.textCoordX);
			TextView textCoordY = (TextView) convertView.findViewById(R.id.textCoordY);
			TextView textCoordH = (TextView) convertView.findViewById(R.id.textCoordH);
			textCoordX.setText(strCoordsX);
			textCoordY.setText(strCoordsY);
			textCoordH.setText(strCoordsH);

			double resdX = Double.NaN;
			double resdY = Double.NaN;
			double resdH = Double.NaN;
			double resdA = Double.NaN;

			{
				// A residual is shown only when the arrays of the current solution reach this row.
				// Values are shown as absolute, to four decimals, with Locale.US so the decimal
				// separator is a point.
				double[] resds = (_residualsDxDyDz != null && position < _residualsDxDyDz.length) ? _residualsDxDyDz[position]
						: null;
				resdX = (resds != null) ? resds[0] : Double.NaN;
				resdY = (resds != null) ? resds[1] : Double.NaN;
				resdH = (resds != null) ? resds[2] : Double.NaN;
				resdA = (_residualsDa != null && position < _residualsDa.length) ? _residualsDa[position] : Double.NaN;
			}

			TextView textRx = (TextView) convertView.findViewById(R.id.textRx);
			TextView textRy = (TextView) convertView.findViewById(R.id.textRy);
			TextView textRh = (TextView) convertView.findViewById(R.id.textRh);
			TextView textRa = (TextView) convertView.findViewById(R.id.textRa);
			textRx.setText(!Double.isNaN(resdX) ? String.format(Locale.US, "Rx:%.4f", Math.abs(resdX)) : "");
			textRy.setText(!Double.isNaN(resdY) ? String.format(Locale.US, "Ry:%.4f", Math.abs(resdY)) : "");
			textRh.setText(!Double.isNaN(resdH) ? String.format(Locale.US, "Rh:%.4f", Math.abs(resdH)) : "");
			textRa.setText(!Double.isNaN(resdA) ? String.format(Locale.US, "Ra:%s",
					ConvertAndFormat.getInstance().angleToStringUpToSec(Math.abs(resdA))) : "");

			ConvertAndFormat cnf = ConvertAndFormat.getInstance();
			EditText editHR = (EditText) convertView.findViewById(R.id.editHR);
			editHR.setText(cnf.heightToStringWithUnits(bsm.hr));
			editHR.setTag(position);
			// The typed prism height is written into the row only when the field loses focus.
			editHR.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus && v instanceof TextView) {
						_backsight_index = (Integer) v.getTag();
						BackSiteMeasurement bsm = getItem(_backsight_index);
						CharSequence cs = ((TextView) v).getText();
						double hr = ConvertAndFormat.getInstance().stringToHeight(cs.toString());
						bsm.hr = hr;
					}
				}
			});

			// BackSight params
			EditText editBackSightD = (EditText) convertView.findViewById(R.id.editBackSightD);
			// NaN means "not measured" and is shown as an empty field.
			editBackSightD.setText(!Double.isNaN(bsm.bs_distance) ? cnf.heightToString(bsm.bs_distance) : "");
			EditText editBackSightHA = (EditText) convertView.findViewById(R.id.editBackSightHA);
			editBackSightHA.setText(!Double.isNaN(bsm.bs_ha_deg) ? cnf.angleToStringUpToSec(bsm.bs_ha_deg) : "");
			EditText editBackSightVA = (EditText) convertView.findViewById(R.id.editBackSightVA);
			editBackSightVA.setText(!Double.isNaN(bsm.bs_za_deg) ? cnf.angleToStringUpToSec(bsm.bs_za_deg) : "");

			Button buttonMeasureBackSitePoint = (Button) convertView.findViewById(R.id.buttonMeasureBackSitePoint);
			// Records which row is being measured and copies the HI field into the settings before
			// the measurement runs.
			buttonMeasureBackSitePoint.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_backsight_index = (Integer) v.getTag();
					getItem(_backsight_index);
					ConvertAndFormat cnf = ConvertAndFormat.getInstance();
					EditText editHI = (EditText) findViewById(R.id.editHI);
					StartStationSettings startStationSettings = StartStationSettings.getInstance();
					startStationSettings._hi = cnf.stringToHeight(editHI.getText().toString());
					measureBS();
				}
			});
			buttonMeasureBackSitePoint.setTag(position);

			return convertView;
		}
	}

	/**
	 * Starts a backsight measurement for the row at _backsight_index. When ReceiverModel.isJMATE()
	 * is true, a sub-activity does the measuring and its result arrives as request 227. Otherwise
	 * a worker thread runs measureBSInBackground under a progress dialog. When the thread
	 * finishes, it posts a job to the UI thread that hides the dialog and refreshes the list and
	 * the results.
	 */
	public void measureBS() {

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("StartStationResectionActivity.measureBS");

		saveSettings();

		if (ReceiverModel.isJMATE()) {
			saveSettings();
			JMateSurveyActivity._surveyResult = JMateSurveyActivity.ESurveyResult.BACKSIGHT;
			Intent jmate_intent = new Intent(this, JMateSurveyActivity.class);
			isFromSubView = true;
			startActivityForResult(jmate_intent, 227);
		} else {
			showProgressDialog();

			// Created on the first call, which comes from a click on the UI thread, so the handler
			// is tied to the main looper.
			if (_measureHandler == null)
				_measureHandler = new Handler();

			Thread readThread = new Thread(new Runnable() {
				public void run() {
					measureBSInBackground();

					_measureHandler.post(new Runnable() {
						public void run() {
							hideProgressDialog();
							updateListCheckAndAddEmpty();
							updateResultValues();
						}
					});
				}
			});
			readThread.start();
		}
	}

	// called in the separate thread
	public void measureBSInBackground() {
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("StartStationResectionActivity.measureBSInBackground started");

		TSModel ts = (TSModel) ReceiverModel.getInstance();
		if (ReceiverModel.isS910()) {
			S910TSModel s910 = (S910TSModel) ReceiverModel.getInstance();
			s910.cleanH0Deg();
		}

		boolean isCoordinates = StartStationSettings.getInstance()._measurementType == 0;

		SurveySettings surveySettings = SurveySettings.getInstance();
		boolean isAngles = !isCoordinates || surveySettings.getTSSurveyMeasurementTypeIndex() == 0
				|| surveySettings.getTSSurveyMeasurementTypeIndex() == 1;
		ts.setSurveyAngles(isAngles);
		ts.setSurveyCoordinates(isCoordinates);

		if (isCoordinates) {
			boolean isMeasured = ts.measurePrecise();
			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("StartStationResectionActivity.measureBS isMeasured=" + isMeasured);
			}
		}

		// Clears the epoch before polling, so that a reading left from an earlier measurement is
		// not taken.
		ts.clearEpoch();

		long startTime = System.currentTimeMillis();
		while (System.currentTimeMillis() - startTime < 10000 && !_isCanceled) {

			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("StartStationResectionActivity.measureBS measurement. time ="
						+ (System.currentTimeMillis() - startTime));

			boolean isReq = true;

			if (isCoordinates) {
				isReq = ts.requestCoordinate();
				if (SurveyDebug.shouldWriteSurveyDebug()) {
					SurveyDebug.writeSurveyDebug("StartStationResectionActivity.measureBS isCoordReq=" + isReq);
				}
			} else {
				isReq = ts.measureAnglesOnly();
				if (SurveyDebug.shouldWriteSurveyDebug()) {
					SurveyDebug.writeSurveyDebug("StartStationResectionActivity.measureBS isAngleReq=" + isReq);
				}
			}


			GPSEpoch e = ts.getEpoch();
			if (e == null || !(e instanceof TSEpoch)) {
				if (SurveyDebug.shouldWriteSurveyDebug()) {
					SurveyDebug.writeSurveyDebug("StartStationResectionActivity.measureBS epoch=" + e);
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}

				continue;
			}

			TSEpoch epochts = (TSEpoch) e;

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("StartStationResectionActivity.measureBS epochts.hasHAVAD=" + epochts.hasHAVAD);
			}

			// An epoch without a full angle and distance set still ends the loop, and the row is
			// then left unchanged.
			if (epochts.hasHAVAD) {

				ConvertAndFormat.getInstance();

				// Written from the worker thread. The refresh that shows these values runs later
				// through _measureHandler.
				BackSiteMeasurement bsm = _bsadapter.getItem(_backsight_index);
				bsm.bs_ha_deg = epochts.ha;
				bsm.bs_za_deg = epochts.getZA();
				bsm.bs_distance = epochts.d;
			}
			break;
		}

		// Runs after the loop ends, whether or not a reading arrived.
		surveySettings.updateTSMeasurementType();

	}

	/**
	 * Opens the point picker in COGO mode in the current CWS coordinate system, with the row's
	 * current point name preselected. The result returns through onActivityResult with the given
	 * request code.
	 */
	public void selectPoint(SelectedPoint sp, String title, int rc) {
		Intent selectPointIntent = new Intent(this, SelectPoint2Activity.class);

		isFromSubView = true;

		String selName = (sp != null && sp.name != null) ? sp.name : "";
		SelectPoint2ListAdapter.setSelectedPointName(selName);
		selectPointIntent.putExtra("Title", title);
		selectPointIntent.putExtra("SelectMode", "COGO");
		selectPointIntent.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());
		if (sp != null && sp.name != null) {
			selectPointIntent.putExtra("SelectedPointName", sp.name);
		}

		startActivityForResult(selectPointIntent, rc);
	}

	/**
	 * Copies HI and measurement type from the screen into the settings. Spinner position 1 becomes
	 * 1, and any other position, including none selected, becomes 0.
	 */
	public void saveSettings() {
		StartStationSettings startStationSettings = StartStationSettings.getInstance();

		EditText editHI = (EditText) findViewById(R.id.editHI);
		ConvertAndFormat cnf = ConvertAndFormat.getInstance();
		startStationSettings._hi = cnf.stringToHeight(editHI.getText().toString());

		Spinner spinnerMeasurementType = (Spinner) findViewById(R.id.spinnerMeasurementType);
		startStationSettings._measurementType = spinnerMeasurementType.getSelectedItemPosition() == 1 ? 1 : 0;
	}

	/**
	 * Returns 0 on success or a string resource id. For a total station, it sends the station's
	 * north, east and height, the HI, the surveySettings prism height, and then the backsight
	 * angle. It then saves the HI and stores a new TSStation record from the station point to the
	 * backsight point. Only a successful store makes it the current station.
	 */
	public int startStation() {
		StartStationSettings startStationSettings = StartStationSettings.getInstance();

		if (startStationSettings._oc == null || startStationSettings._oc.getCooordinate() == null) {
			return R.string.station_point_is_not_set;
		}

		Coordinate _station_coord = startStationSettings._oc.getCooordinate();

		if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS) {
			SurveySettings surveySettings = SurveySettings.getInstance();

			TSModel ts = (TSModel) ReceiverModel.getInstance();
			boolean b = ts.setStation(_station_coord.n(), _station_coord.e(), _station_coord.h(),
					startStationSettings._hi, surveySettings._ts_hr);
			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("StartStationResectionActivity.startStation ts.getStationCoordinate() returns"
						+ b);
			}

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("StartStationResectionActivity.startStation angledeg="
						+ startStationSettings._bs_angle_deg);
			}

			b = ts.setAngle(startStationSettings._bs_angle_deg);
			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("StartStationResectionActivity.startStation ts.setAngle() returns"
						+ b);
			}
		}

		SurveySettings surveySettings = SurveySettings.getInstance();
		surveySettings._ts_hi = startStationSettings._hi;
		surveySettings.saveSettings(this);

		JobDB db = JobDB.getInstance();

		TSStation station = new TSStation();
		// The name is built from "station_" plus the station point's name. After a resection that
		// name is "RESECTION", and the job database chooses the next available name.
		station.name = db.generateNextTSPointNameForAdd("station_" + startStationSettings._oc.name);
		station.code = startStationSettings._oc.code;
		station.description = startStationSettings._oc.description;
		station.measurement = new TSMeasurement();
		station.measurement.fromPoint = startStationSettings._oc.name;
		station.measurement.toPoint = startStationSettings._bs.name;
		station.measurement.mark = surveySettings._ts_prism;
		station.measurement.mark_height = surveySettings._ts_hr;
		station.measurement.mark_height_offset = surveySettings._ts_hr_const;
		station.measurement.instrument_height = startStationSettings._hi;
		// Start and end times are both set to the present moment, because no observation time is
		// recorded here.
		station.measurement.starttime = JobDB.getJobDateFormater().format(new Date());
		station.measurement.endtime = JobDB.getJobDateFormater().format(new Date());
		// A clone is stored, so the station record does not share its coordinate object with the
		// settings point.
		station.setCoordinates(startStationSettings._oc.getCooordinate().clone());

		boolean storeresult = db.storeTSStation(station);
		if (!storeresult) {
			return R.string.cant_save_station_to_controller;
		}

		// set current station
		surveySettings._ts_station = station;

		return 0;
	}

	/**
	 * Returns 0 or a string resource id. The checks run in this order: three rows with
	 * coordinates, HI present and within ±1000, three distances, three horizontal angles, three
	 * zenith angles. For example, an HI of 1.5 passes and an HI of 1500 returns wrong_hi. It then
	 * solves by distances (measurement type 0 only) and by angles. It updates both radio buttons,
	 * picks the checked solution and applies it through setOccupationPosition.
	 */
	public int computeOC() {
		StartStationSettings startStationSettings = StartStationSettings.getInstance();

		if (startStationSettings._resections == null || startStationSettings._resections.size() < 3)
			return R.string.need_3_measured_points;

		if (_bsadapter.getItems().get(0) == null || _bsadapter.getItems().get(0).backsite == null
				|| _bsadapter.getItems().get(0).backsite.getCooordinate() == null) {
			return R.string.need_3_measured_points;
		}
		if (_bsadapter.getItems().get(1) == null || _bsadapter.getItems().get(1).backsite == null
				|| _bsadapter.getItems().get(1).backsite.getCooordinate() == null) {
			return R.string.need_3_measured_points;
		}

		if (_bsadapter.getItems().get(2) == null || _bsadapter.getItems().get(2).backsite == null
				|| _bsadapter.getItems().get(2).backsite.getCooordinate() == null) {
			return R.string.need_3_measured_points;
		}

		if (Double.isNaN(startStationSettings._hi) || Math.abs(startStationSettings._hi) > 1000) {
			return R.string.wrong_hi;
		}

		// The clones are adjusted below, so the heights and coordinate systems of the stored
		// points stay as they are.
		Coordinate bsCoord1 = _bsadapter.getItems().get(0).backsite.getCooordinate().clone();
		Coordinate bsCoord2 = _bsadapter.getItems().get(1).backsite.getCooordinate().clone();
		Coordinate bsCoord3 = _bsadapter.getItems().get(2).backsite.getCooordinate().clone();
		Coordinate bsCoord4 = (_bsadapter.getItems().size() > 3 && _bsadapter.getItems().get(3) != null
				&& _bsadapter.getItems().get(3).backsite != null && _bsadapter.getItems().get(3).backsite
				.getCooordinate() != null) ? _bsadapter.getItems().get(3).backsite.getCooordinate().clone() : null;

		// The array holds references to the same clones, so the later height and CWS changes also
		// apply to data_coords.
		Coordinate[] data_coords = { bsCoord1, bsCoord2, bsCoord3, bsCoord4 };

		ConvertAndFormat cnf = ConvertAndFormat.getInstance();

		// Each target height is raised by its prism height, so the zenith angles refer to the
		// prism centre. For example, a control height of 100 with a prism height of 1.8 gives
		// 101.8.
		bsCoord1.setH(bsCoord1.h() + _bsadapter.getItems().get(0).hr);
		bsCoord2.setH(bsCoord2.h() + _bsadapter.getItems().get(1).hr);
		bsCoord3.setH(bsCoord3.h() + _bsadapter.getItems().get(2).hr);

		cnf.toCWS(bsCoord1);
		cnf.toCWS(bsCoord2);
		cnf.toCWS(bsCoord3);

		if (bsCoord4 != null) {
			bsCoord4.setH(bsCoord4.h() + _bsadapter.getItems().get(3).hr);
			cnf.toCWS(bsCoord4);
		}

		boolean isDistances = startStationSettings._measurementType == 0;

		double bs_d_1_m = _bsadapter.getItems().get(0).bs_distance;
		double bs_d_2_m = _bsadapter.getItems().get(1).bs_distance;
		double bs_d_3_m = _bsadapter.getItems().get(2).bs_distance;

		// horizontal distances
		double bs_z_1_m = Math.sin(DEG2RAD.Deg2Rad(_bsadapter.getItems().get(0).bs_za_deg)) * bs_d_1_m;
		double bs_z_2_m = Math.sin(DEG2RAD.Deg2Rad(_bsadapter.getItems().get(1).bs_za_deg)) * bs_d_2_m;
		double bs_z_3_m = Math.sin(DEG2RAD.Deg2Rad(_bsadapter.getItems().get(2).bs_za_deg)) * bs_d_3_m;

		if (Double.isNaN(bs_d_1_m) || Double.isNaN(bs_d_2_m) || Double.isNaN(bs_d_3_m)) {
			return R.string.wrong_distance;
		}

		double bs_ha_1_deg = _bsadapter.getItems().get(0).bs_ha_deg;
		double bs_ha_2_deg = _bsadapter.getItems().get(1).bs_ha_deg;
		double bs_ha_3_deg = _bsadapter.getItems().get(2).bs_ha_deg;
		// Without a fourth row, its horizontal and zenith angles are NaN, which rules out the
		// four-point solution.
		double bs_ha_4_deg = _bsadapter.getItems().size() > 3 ? _bsadapter.getItems().get(3).bs_ha_deg : Double.NaN;

		if (Double.isNaN(bs_ha_1_deg) || Double.isNaN(bs_ha_2_deg) || Double.isNaN(bs_ha_3_deg)) {
			return R.string.wrong_angles;
		}

		double bs_za_1_deg = _bsadapter.getItems().get(0).bs_za_deg;
		double bs_za_2_deg = _bsadapter.getItems().get(1).bs_za_deg;
		double bs_za_3_deg = _bsadapter.getItems().get(2).bs_za_deg;
		double bs_za_4_deg = _bsadapter.getItems().size() > 3 ? _bsadapter.getItems().get(3).bs_za_deg : Double.NaN;

		if (Double.isNaN(bs_za_1_deg) || Double.isNaN(bs_za_2_deg) || Double.isNaN(bs_za_3_deg)) {
			return R.string.wrong_angles;
		}

		Coordinate OC = null;
		// The distance solution is computed only in distance mode; otherwise _OCbyDistances stays
		// null and its button shows "no solution".
		if (isDistances) {
			_residualsDxDyDzByDistance = new double[4][3];
			_residualsDaByDistance = new double[4];

			// Every row is nulled, so a slot that computeResiduals does not fill (index 3 for
			// three points) stays null. setOccupationPosition and getView skip null rows.
			for (int iidx = 0; iidx < _residualsDxDyDzByDistance.length; iidx++) {
				_residualsDxDyDzByDistance[iidx] = null;
			}

			OC = ResectionTaskDistance3(bsCoord1, bsCoord2, bsCoord3, 
					bs_z_1_m, bs_z_2_m, bs_z_3_m, 
					DEG2RAD.Deg2Rad(bs_ha_1_deg), DEG2RAD.Deg2Rad(bs_ha_2_deg), DEG2RAD.Deg2Rad(bs_ha_3_deg),
					DEG2RAD.Deg2Rad(bs_za_1_deg), DEG2RAD.Deg2Rad(bs_za_2_deg), DEG2RAD.Deg2Rad(bs_za_3_deg),
					_residualsDxDyDzByDistance, _residualsDaByDistance);
			// The rotation uses every control point that has a coordinate and a horizontal angle,
			// which can include the fourth.
			_rotationByDistance = computeRotation(OC, data_coords, new double[] { DEG2RAD.Deg2Rad(bs_ha_1_deg),
					DEG2RAD.Deg2Rad(bs_ha_2_deg), DEG2RAD.Deg2Rad(bs_ha_3_deg), DEG2RAD.Deg2Rad(bs_ha_4_deg) });
		}

		_OCbyDistances = OC;

		RadioButton radioButtonByDistances = (RadioButton) findViewById(R.id.radioByDistances);

		// A missing solution disables and unchecks its button, so the user cannot select it.
		if (OC == null) {
			radioButtonByDistances.setText(__("By Distances") + "\nno solution");
			radioButtonByDistances.setEnabled(false);
			radioButtonByDistances.setChecked(false);
			_residualsDxDyDzByDistance = null;
			_rotationByDistance = Double.NaN;
		} else {
			// The solved height is that of the instrument axis, so subtracting HI gives the height
			// of the ground mark.
			OC.setH(OC.h() - startStationSettings._hi);

			String[] coords = cnf.coordinateToStrings(OC);
			String[] onames = cnf.getShortCoordinateNamesForCS(OC.csid);
			radioButtonByDistances.setText(__("By Distances") + "\n" + onames[0] + ":" + coords[0] + "\n"
					+ onames[1] + ":" + coords[1] + "\n" + onames[2] + ":" + coords[2]);
		}

		OC = null;

		boolean canOC = !Double.isNaN(bs_ha_1_deg) && !Double.isNaN(bs_ha_2_deg) && !Double.isNaN(bs_ha_3_deg);
		// The four-point solution needs the fourth row's coordinate and horizontal angle;
		// otherwise the three-point solution is used.
		boolean canUseBS4 = canOC && data_coords[3] != null && !Double.isNaN(bs_ha_4_deg);

		_residualsDxDyDzByAngles = new double[4][3];
		_residualsDaByAngles = new double[4];

		for (int iidx = 0; iidx < _residualsDxDyDzByAngles.length; iidx++) {
			_residualsDxDyDzByAngles[iidx] = null;
		}

		if (canUseBS4) {
			OC = ResectionTaskAngles4(bsCoord1, bsCoord2, bsCoord3, bsCoord4,
					DEG2RAD.Deg2Rad(bs_ha_1_deg), DEG2RAD.Deg2Rad(bs_ha_2_deg), DEG2RAD.Deg2Rad(bs_ha_3_deg), DEG2RAD.Deg2Rad(bs_ha_4_deg),
					DEG2RAD.Deg2Rad(bs_za_1_deg), DEG2RAD.Deg2Rad(bs_za_2_deg), DEG2RAD.Deg2Rad(bs_za_3_deg), DEG2RAD.Deg2Rad(bs_za_4_deg),
					_residualsDxDyDzByAngles, _residualsDaByAngles);
		} else if (canOC) {
			OC = ResectionTaskAngles3(bsCoord1, bsCoord2, bsCoord3, 
					DEG2RAD.Deg2Rad(bs_ha_1_deg), DEG2RAD.Deg2Rad(bs_ha_2_deg), DEG2RAD.Deg2Rad(bs_ha_3_deg), 
					DEG2RAD.Deg2Rad(bs_za_1_deg), DEG2RAD.Deg2Rad(bs_za_2_deg), DEG2RAD.Deg2Rad(bs_za_3_deg),
					_residualsDxDyDzByAngles, _residualsDaByAngles);
		}

		_OCbyAngles = OC;

		RadioButton radioButtonByAngles = (RadioButton) findViewById(R.id.radioByAngles);

		if (OC == null) {
			_residualsDxDyDzByAngles = null;
			_rotationByAngle = Double.NaN;
			radioButtonByAngles.setText(__("By Angles") + "\nno solution");
			radioButtonByAngles.setEnabled(false);
			radioButtonByAngles.setChecked(false);
		} else {

			OC.setH(OC.h() - startStationSettings._hi);

			String[] coords = cnf.coordinateToStrings(OC);
			String[] onames = cnf.getShortCoordinateNamesForCS(OC.csid);

			if (onames != null && coords != null)
				radioButtonByAngles.setText(__("By Angles") + "\n" + onames[0] + ":" + coords[0] + "\n"
						+ onames[1] + ":" + coords[1] + "\n" + onames[2] + ":" + coords[2]);

			_rotationByAngle = computeRotation(OC, data_coords, new double[] { DEG2RAD.Deg2Rad(bs_ha_1_deg),
					DEG2RAD.Deg2Rad(bs_ha_2_deg), DEG2RAD.Deg2Rad(bs_ha_3_deg), DEG2RAD.Deg2Rad(bs_ha_4_deg) });
		}

		if (_OCbyAngles == null && _OCbyDistances == null) {
			return R.string.string_cant_compute_occupation_point;
		}

		// When neither button is checked, the angle solution is preferred, and the distance
		// solution is used only when no angle solution exists.
		if (!radioButtonByDistances.isChecked() && !radioButtonByAngles.isChecked()) {
			if (_OCbyAngles != null)
				radioButtonByAngles.setChecked(true);
			else
				if (_OCbyDistances != null)
					radioButtonByDistances.setChecked(true);
		}

		if (radioButtonByDistances.isChecked()) {
			OC = _OCbyDistances;
			_rotation = _rotationByDistance;
			_residualsDxDyDz = _residualsDxDyDzByDistance;
			_residualsDa = _residualsDaByDistance;
		}
		// This check runs second, so if both buttons report checked, the angle solution is used.
		if (radioButtonByAngles.isChecked()) {
			OC = _OCbyAngles;
			_rotation = _rotationByAngle;
			_residualsDxDyDz = _residualsDxDyDzByAngles;
			_residualsDa = _residualsDaByAngles;
		}

		// Null here means the checked button's solution does not exist.
		if (OC == null)
			return R.string.string_cant_compute_occupation_point_by_the_type;

		setOccupationPosition(OC, _rotation, _residualsDxDyDz, _residualsDa);

		return 0;
	}

	/**
	 * Applies a solution. It stores the rotation and residuals, and makes the settings point a
	 * SelectedPoint named "RESECTION" at OC. It averages the residual sizes: the plain error is
	 * the sum of |dN|+|dE| over two counts per row, and the angular error is the mean |da|. For
	 * example, rows (0.01, -0.02) and (0.03, 0) give 0.06/4 = 0.015. When a row index is set, it
	 * also derives the backsight angle and shows a summary.
	 */
	public void setOccupationPosition(Coordinate OC, double rotation, double[][] residualsDxDyDz, double[] residualsDa) {

		_rotation = rotation;
		_residualsDxDyDz = residualsDxDyDz;
		_residualsDa = residualsDa;

		StartStationSettings startStationSettings = StartStationSettings.getInstance();

		SelectedPoint oc = new SelectedPoint();
		oc.name = "RESECTION";
		oc.setCooordinate(OC);
		startStationSettings._oc = oc;

		double plainError = 0;
		double heightError = 0;
		double angularError = 0;

		if (_residualsDxDyDz != null) {

			int numplainres = 0;
			int numverticalres = 0;

			for (int i = 0; i < _residualsDxDyDz.length; i++) {
				if (_residualsDxDyDz[i] != null && _residualsDxDyDz[i].length > 2 && !Double.isNaN(_residualsDxDyDz[i][0])
						&& !Double.isNaN(_residualsDxDyDz[i][1])) {
					plainError += Math.abs(_residualsDxDyDz[i][0]) + Math.abs(_residualsDxDyDz[i][1]);
					numplainres += 2;
				}

				if (_residualsDxDyDz[i] != null && _residualsDxDyDz[i].length >= 3 && !Double.isNaN(_residualsDxDyDz[i][2])) {
					heightError += Math.abs(_residualsDxDyDz[i][2]);
					numverticalres += 2;
				}
			}

			if (numplainres > 0)
				plainError /= numplainres;

			if (numverticalres > 0)
				heightError /= numverticalres;
		}

		if (_residualsDa != null) {

			int numresda = 0;

			for (int i = 0; i < _residualsDa.length; i++) {

				if (!Double.isNaN(_residualsDa[i])) {
					angularError += Math.abs(_residualsDa[i]);
					numresda++;
				}
			}

			if (numresda > 0)
				angularError /= numresda;
		}

		// The backsight is the row last used. Its angle is the measured horizontal angle plus the
		// rotation, wrapped into 0..360. For example, 350° plus a rotation of 20° gives 370°,
		// which becomes 10°.
		if (_backsight_index >= 0 && _backsight_index < startStationSettings._resections.size()) {
			startStationSettings._bs = ((BackSiteMeasurement) startStationSettings._resections.get(_backsight_index)).backsite;

			double bs_angle_deg = ((BackSiteMeasurement) startStationSettings._resections.get(_backsight_index)).bs_ha_deg
					+ DEG2RAD.Rad2Deg(_rotation);

			while (bs_angle_deg > 360) {
				bs_angle_deg -= 360;
			}

			while (bs_angle_deg < 0) {
				bs_angle_deg += 360;
			}

			startStationSettings._bs_angle_deg = bs_angle_deg;

			// Sends the backsight horizontal angle to the instrument, with zero vertical angle and
			// distance.
			if (ReceiverModel.isS910()) {
				S910TSModel s910 = (S910TSModel) ReceiverModel.getInstance();
				s910.setBSHAVAD(bs_angle_deg, 0, 0);
			}

			ConvertAndFormat cnf = ConvertAndFormat.getInstance();

			String oua_str = cnf.angleToStringUpToSec(DEG2RAD.Rad2Deg(_rotation));
			String ba_ang_str = cnf.angleToStringUpToSec(startStationSettings._bs_angle_deg);
			String ad_error_str = cnf.angleToStringUpToSec(angularError);
			String plain_error_str = cnf.distanceToStringWithUnits(plainError);
			String height_error_str = cnf.distanceToStringWithUnits(heightError);

			String results = String
					.format(Locale.US,
							__("Rotation = %1$s\nBS Angle = %2$s"
									+ "\nBS Angle Error = %3$s\nPlain Error = %4$s\nVert Error = %5$s"),
							oua_str, ba_ang_str, ad_error_str, plain_error_str, height_error_str);

			// The summary replaces the station coordinate text that onResume put in this view.
			TextView textCoords = (TextView) findViewById(R.id.textStationCoords);

			textCoords.setText(results);
		}
	}

	/**
	 * Gets the horizontal position from the three horizontal distances through
	 * CoGoMath.ResectionTask2, and returns null when that call does. The height comes from
	 * computeHeight, using the zenith angles. The result is a new Coordinate in the first control
	 * point's coordinate system. Residuals are written into the arrays passed in.
	 */
	public Coordinate ResectionTaskDistance3(Coordinate _coord1, Coordinate _coord2, Coordinate _coord3,
									  double _distStand1_m, double _distStand2_m, double _distStand3_m,
									  double _horAngle1_rad, double _horAngle2_rad, double _horAngle3_rad,
									  double _vertAngle1_rad, double _vertAngle2_rad, double _vertAngle3_rad,
									  double[][] _resDxDyDzByDist, double[] _resDaByDist) {

		Coordinate station = CoGoMath.ResectionTask2(_coord1, _coord2, _coord3, _distStand1_m, _distStand2_m, _distStand3_m, new double[3]);
		if (station == null) {
			return null;
		}

		Coordinate[] coords = { _coord1, _coord2, _coord3 };
		double[] horAngles_rad = { _horAngle1_rad, _horAngle2_rad, _horAngle3_rad };
		// These are the zenith angles, used for the height and the vertical residuals.
		double[] horStandAngles_rad = { _vertAngle1_rad, _vertAngle2_rad, _vertAngle3_rad };

		double north = station.n();
		double east = station.e();
		double height = computeHeight(north, east, coords, horStandAngles_rad);
		station.setH(height);

		Coordinate retStation = station = new Coordinate(_coord1.csid, north, east, height);
		computeResiduals(retStation, coords, horAngles_rad, horStandAngles_rad, _resDxDyDzByDist, _resDaByDist);
		return retStation;
	}

	/**
	 * Horizontal resection from three measured directions only. The smallest direction is the
	 * reference, and the other two are turned into angles from it. A line through each control
	 * point is drawn at the oriented direction: the reference orientation azim0 plus that point's
	 * angle. The position is where these lines cross. Returns null when the third line fails the
	 * consistency check. The height comes from computeHeight, and the residuals are written into
	 * the arrays passed in.
	 */
	public Coordinate ResectionTaskAngles3(Coordinate _coord1, Coordinate _coord2, Coordinate _coord3,
									double _azim1_rad, double _azim2_rad, double _azim3_rad,
									double _vertAngle1_rad, double _vertAngle2_rad, double _vertAngle3_rad,
									double[][] _resDxDyDzByDist, double[] _resDaByDist) {

		Coordinate[] coords = { _coord1, _coord2, _coord3 };

		// the direction with the smallest azimuth is the reference one
		double l4;
		int numRef;
		// Strict comparisons are used, so a tie for the smallest value falls to the third
		// direction. For example, 0.5, 0.2, 0.2 gives reference index 2.
		if (_azim1_rad < _azim2_rad && _azim1_rad < _azim3_rad) {
			l4 = _azim1_rad;
			numRef = 0;
		}
		else
			if (_azim2_rad < _azim1_rad && _azim2_rad < _azim3_rad) {
				l4 = _azim2_rad;
				numRef = 1;
			}
			else {
				l4 = _azim3_rad;
				numRef = 2;
			}

		// The reference is the minimum, so these differences are not negative, and the reference's
		// own difference is 0.
		double a14 = _azim1_rad - l4;
		double a24 = _azim2_rad - l4;
		double a34 = _azim3_rad - l4;

		double alfa2;
		double alfa4;
		int num32;
		int num34;
		if (numRef == 0) {
			alfa2 = a24;
			alfa4 = a34;
			num32 = 1;
			num34 = 2;
		}
		else
			if (numRef == 1) {
				alfa2 = a14;
				alfa4 = a34;
				num32 = 0;
				num34 = 2;
			}
			else {
				alfa2 = a14;
				alfa4 = a24;
				num32 = 0;
				num34 = 1;
			}

		// afterwards alfa2 is the larger angle (point num34), alfa4 the smaller one (point num32)
		if (alfa2 > alfa4) {
			int tmpi = num32;
			num32 = num34;
			num34 = tmpi;
		}
		else {
			double tmp = alfa2;
			alfa2 = alfa4;
			alfa4 = tmp;
		}

		double alfa3 = (alfa2 - alfa4) + alfa4;

		double MN4 = coords[numRef].n();
		double ME4 = coords[numRef].e();
		double MN2 = coords[num32].n();
		double ME2 = coords[num32].e();
		double MN3 = coords[num34].n();
		double ME3 = coords[num34].e();

		double cot2 = 1.0 / Math.tan(alfa4);
		double cot3 = 1.0 / Math.tan(alfa3);
		double EE4_3 = ME4 - ME3;
		double NNZ_u = (ME2 - ME4) * cot2 + EE4_3 * cot3 + (MN3 - MN2);
		double EN4_3 = MN4 - MN3;
		double NEZ_u = (MN2 - MN4) * cot2 + cot3 * EN4_3 - (ME3 - ME2);

		// generate primary estimate
		double azim0 = Math.atan2(NNZ_u, NEZ_u);
		double delta_Mx = NNZ_u / NEZ_u;
		Math.tan(azim0);
		double E2Z_2 = Math.tan(azim0 + alfa4);
		double N2Z_4 = Math.tan(azim0 + alfa3);

		// get primary coords
		double north = (MN4 * delta_Mx - MN2 * E2Z_2 + ME2 - ME4) / (delta_Mx - E2Z_2);
		double east = (north - MN4) * delta_Mx + ME4;
		// The same intersection, taken with the third point's line, gives a second north value
		// used by the check below.
		double north3 = MN3 + (EN4_3 * delta_Mx - EE4_3) / (delta_Mx - N2Z_4);

		// consistency check of the solution
		if (E2Z_2 - (ME2 - (ME3 + (north3 - MN3) * N2Z_4)) / (MN2 - north3) > 1.0E-6) {
			return null;
		}

		double N1 = coords[0].n();
		double E1 = coords[0].e();
		double N2 = coords[1].n();
		double E2 = coords[1].e();
		double N3 = coords[2].n();
		double E3 = coords[2].e();

		double a21 = _azim2_rad - _azim1_rad;
		double a31 = _azim3_rad - _azim1_rad;
		double cotA = 1.0 / Math.tan(a21);
		double cotB = 1.0 / Math.tan(a31);
		double azimAll = Math.atan2((E2 - E1) * cotA + (E1 - E3) * cotB + (N3 - N2),
				(N2 - N1) * cotA + (N1 - N3) * cotB - (E3 - E2));
		Math.tan(azimAll);
		Math.tan(azimAll + a21);
		Math.tan(azimAll + a31);

		double[] azims_rad = { _azim1_rad, _azim2_rad, _azim3_rad };
		double[] verticals_rad = { _vertAngle1_rad, _vertAngle2_rad, _vertAngle3_rad };

		// The height is averaged over all three control points.
		double height = computeHeight(north, east, coords, verticals_rad);

		Coordinate retStation = new Coordinate(_coord1.csid, north, east, height);
		computeResiduals(retStation, coords, azims_rad, verticals_rad, _resDxDyDzByDist, _resDaByDist);
		return retStation;
	}

	/**
	 * Same line-intersection method, using the first three points in their given order, with each
	 * angle measured from the first direction and wrapped into 0..2π. It computes two north
	 * values, a north from another route, and the east difference to the second point's line. The
	 * solution is accepted only when the slope difference is at most 0.1 and both the north and
	 * east differences are at most 1. Otherwise it returns null.
	 */
	public Coordinate ResectionTaskAngles4(Coordinate _coord1, Coordinate _coord2, Coordinate _coord3, Coordinate _coord4,
									double _azim1_rad, double _azim2_rad, double _azim3_rad, double _azim4_rad,
									double _vertAngle1_rad, double _vertAngle2_rad, double _vertAngle3_rad, double _vertAngle4_rad,
									double[][] _resDxDyDzByAzims, double[] _resDaByAzims) {

		double MN2 = _coord1.n();
		double ME2 = _coord1.e();
		double MN3 = _coord2.n();
		double ME3 = _coord2.e();
		double MN4 = _coord3.n();
		double ME4 = _coord3.e();
		_coord4.n();
		_coord4.e();

		// angles of the other directions relative to the first one
		double alfa2 = _azim2_rad - _azim1_rad;
		// Wrapping keeps each angle in 0..2π. For example, a first direction of 350° and a second
		// of 10° give −340°, which wraps to 20°.
		if (alfa2 < 0.0)
			alfa2 += Math.PI * 2;
		double alfa3 = _azim3_rad - _azim1_rad;
		if (alfa3 < 0.0)
			alfa3 += Math.PI * 2;
		double alfa4 = _azim4_rad - _azim1_rad;
		if (alfa4 < 0.0)
			alfa4 += Math.PI * 2;

		double cot2 = 1.0 / Math.tan(alfa2);
		double cot3 = 1.0 / Math.tan(alfa3);
		double EE2_4 = ME2 - ME4;
		double NNZ_u = (ME3 - ME2) * cot2 + EE2_4 * cot3 + (MN4 - MN3);
		double EN2_4 = MN2 - MN4;
		double NEZ_u = (MN3 - MN2) * cot2 + cot3 * EN2_4 - (ME4 - ME3);

		double azim0 = Math.atan2(NNZ_u, NEZ_u);
		double delta_Nz = NNZ_u / NEZ_u;
		Math.tan(azim0);
		double N2ZD = Math.tan(azim0 + alfa2);
		double N3ZD = Math.tan(azim0 + alfa3);
		Math.tan(azim0 + alfa4);

		// The crossing of the first point's line (slope delta_Nz) with the second point's line
		// (slope N2ZD); north3 is the crossing with the third point's line.
		double north = (MN2 * delta_Nz - MN3 * N2ZD + ME3 - ME2) / (delta_Nz - N2ZD);
		double east = ME2 + (north - MN2) * delta_Nz;
		double delta_3 = delta_Nz - N3ZD;
		double north3 = MN4 + (EN2_4 * delta_Nz - EE2_4) / delta_3;

		// consistency checks of the solution
		double eps_tan = Math.abs(N2ZD - (ME3 - (ME4 + (north - MN4) * N3ZD)) / (MN3 - north3));
		double eps_n1 = Math.abs(north - (MN2 + (EN2_4 * N3ZD - EE2_4) / delta_3));
		double delta_E = east - (ME3 + (north - MN3) * N2ZD);
		double eps_e1 = Math.abs(delta_E);
		double eps_n2 = Math.abs(north - north3);
		double eps_e2 = Math.abs(delta_E);
		if (!(eps_tan > 0.1) && !((!(eps_n1 > eps_n2) ? eps_n2 : eps_n1) > 1.0)
				&& !((!(eps_e1 > eps_e2) ? eps_e2 : eps_e1) > 1.0)) {
			Coordinate[] coords = { _coord1, _coord2, _coord3 };
			double[] azims_rad = { _azim1_rad, _azim2_rad, _azim3_rad };
			// Four zenith angles are passed, but computeHeight reads only as many as there are
			// coordinates, which here is three.
			double[] verticals_rad = { _vertAngle1_rad, _vertAngle2_rad, _vertAngle3_rad, _vertAngle4_rad };

			double height = computeHeight(north, east, coords, verticals_rad);

			Coordinate retStation = new Coordinate(_coord1.csid, north, east, height);
			computeResiduals(retStation, coords, azims_rad, verticals_rad, _resDxDyDzByAzims, _resDaByAzims);
			return retStation;
		}

		return null;
	}

	/**
	 * Estimates the station height from each non-null control point. The horizontal distance
	 * divided by tan(zenith) is the rise from station to target, so station height equals target
	 * height minus that rise. Points where |tan| ≤ 1e-6 are skipped. Returns the mean of the valid
	 * estimates, or the first point's height when there are none. For example, a target at 101.8,
	 * 100 m away at 88°, gives 101.8 − 3.492 = 98.308.
	 */
	public double computeHeight(double _north, double _east, Coordinate[] _coords, double[] _angles_rad) {
		final int len = _coords.length;
		double[] h = new double[len];
		for (int i = 0; i < len; i++) {
			h[i] = Double.NaN;
			if (_coords[i] != null) {
				double dN = _north - _coords[i].n();
				double dE = _east - _coords[i].e();
				double dist = Math.sqrt(dN * dN + dE * dE);
				double za_rad = _angles_rad[i];
				double tga = Math.tan(za_rad);
				if (Math.abs(tga) > 1.0e-6) {
					h[i] = _coords[i].h() - dist / tga;
				}
			}
		}
		double ptGood = 0;
		double sumH = 0;
		for (int i = 0; i < len; i++) {
			if (!Double.isNaN(h[i])) {
				sumH += h[i];
				++ptGood;
			}
		}
		if (ptGood > 0) {
			return sumH / ptGood;
		}
		return _coords[0].h();
	}

	/**
	 * Mean offset between grid azimuth and measured direction. For each pair with a coordinate and
	 * an angle, it takes the station-to-point azimuth in 0..2π minus the measured angle, adding 2π
	 * when the result is below −π. For example, a grid azimuth of 10° and a reading of 350° give
	 * −340°, which becomes 20°. Only the first min(lengths) entries are used. With no valid pair,
	 * 0/0 makes the result NaN.
	 */
	public double computeRotation(Coordinate _station, Coordinate[] _coords, double[] _azims_rad) {
		if (_station == null || _coords == null || _azims_rad == null)
			return Double.NaN;
		double N = _station.n();
		double E = _station.e();
		double h = _station.h();

		final int len = Math.min(_coords.length, _azims_rad.length);
		double[] rv = new double[len];
		for (int i = 0; i < len; i++) {
			rv[i] = Double.NaN;
			if (_coords[i] == null || Double.isNaN(_azims_rad[i]))
				continue;
			double dN = _coords[i].n() - N;
			double dE = _coords[i].e() - E;
			double angle_rad = Math.atan2(dE, dN);
			while (angle_rad < 0) {
				angle_rad += 2 * Math.PI;
			}
			rv[i] = angle_rad - _azims_rad[i];
			if (rv[i] < -Math.PI)
				rv[i] += 2 * Math.PI;
		}
		double ptGood = 0;
		double sumAngle = 0;
		for (int i = 0; i < len; i++) {
			if (!Double.isNaN(rv[i])) {
				sumAngle += rv[i];
				++ptGood;
			}
		}

		return sumAngle / ptGood;
	}

	/**
	 * Azimuth in 0..2π from the second point to the first, clockwise from north because atan2
	 * takes east over north.
	 */
	public double computeBSA(Coordinate _station, Coordinate _bsStation) {
		if (_station == null || _bsStation == null)
			return Double.NaN;

		double dN = _station.n() - _bsStation.n();
		double dE = _station.e() - _bsStation.e();
		double ang_rad = Math.atan2(dE, dN);

		if (ang_rad < 0)
			ang_rad += 2 * Math.PI;

		return ang_rad;
	}

	/**
	 * Returns the shorter of the two arcs between the angles. For example, 350° and 10° give d1 =
	 * 340° and d2 = 20°, so 20° is returned.
	 */
	public double angleDelta(double _a1_rad, double _a2_rad) {
		double d1;
		double d2;

		if (_a1_rad > _a2_rad) {
			d1 = (_a1_rad - _a2_rad);
			d2 = (_a2_rad - _a1_rad) + 2 * Math.PI;
		}
		else {
			d1 = (_a2_rad - _a1_rad);
			d2 = (_a1_rad - _a2_rad) + 2 * Math.PI;
		}

		if (d1 > d2)
			return d2;

		return d1;
	}

	/**
	 * For each control point it predicts a position. It takes the horizontal distance from the
	 * station and applies it along the measured direction plus the rotation, and it raises the
	 * station height by the distance over tan(zenith). Each prediction is then compared with the
	 * control point's coordinate. It fills one {dN, dE, dH} row per coordinate and, when the array
	 * is long enough, the angular residual in degrees, taken as the shorter arc between the
	 * oriented reading and the grid azimuth. The return value is the station height.
	 */
	public double computeResiduals(Coordinate _stations, Coordinate[] _coords, double[] _azims_rad, double[] _angles_rad,
			double[][] _resDxDyDzByAzims, double[] _resDaByAzims) {

		double N = _stations.n();
		double E = _stations.e();
		double h = _stations.h();
		final int len = _coords.length;
		double rotation = computeRotation(_stations, _coords, _azims_rad);

		double[] N3 = new double[len];
		double[] E3 = new double[len];
		double[] h3 = new double[len];
		double[] az = new double[len];
		for (int i = 0; i < len; i++) {
			N3[i] = Double.NaN;
			E3[i] = Double.NaN;
			h3[i] = Double.NaN;
			if (_coords[i] == null)
				continue;
			double dN = _coords[i].n() - N;
			double dE = _coords[i].e() - E;
			double dist = Math.sqrt(dN * dN + dE * dE);

			double angle_rad = Math.atan2(dE, dN);

			if (angle_rad < 0)
				angle_rad += 2 * Math.PI;

			az[i] = angle_rad;
			angle_rad = _azims_rad[i] + rotation;
			N3[i] = N + dist * Math.cos(angle_rad);
			E3[i] = E + dist * Math.sin(angle_rad);
			double za_rad = _angles_rad[i];
			double tga = Math.tan(za_rad);
			// Near-vertical sights leave the predicted height NaN, so getView shows no height
			// residual for that row and setOccupationPosition skips it.
			if (Math.abs(tga) > 1.0e-6) {
				h3[i] = h + dist / tga;
			}
		}
		for (int i = 0; i < len; i++) {
			_resDxDyDzByAzims[i] = new double[] { N3[i] - _coords[i].n(), E3[i] - _coords[i].e(),
					h3[i] - _coords[i].h() };
			if (_resDaByAzims != null && i < _resDaByAzims.length) {
				_resDaByAzims[i] = DEG2RAD.Rad2Deg(angleDelta(_azims_rad[i] + rotation, computeBSA(_coords[i], _stations)));
			}
		}
		return h;
	}

	/**
	 * Counts rows that have a coordinate, a non-empty point name and a horizontal angle, and needs
	 * at least three. Distances and zenith angles are checked later, in computeOC.
	 */
	public boolean hasEnoughData() {
		int numpoints = 0;
		if (_bsadapter.getItems() != null)
			for (BackSiteMeasurement bm : _bsadapter.getItems()) {
				if (bm != null && bm.backsite != null && bm.backsite.getCooordinate() != null && bm.backsite.name != null
						&& bm.backsite.name.length() > 0 && !Double.isNaN(bm.bs_ha_deg)) {
					numpoints++;
				}
			}
		return numpoints >= 3 ;
	}

	/**
	 * computeOC runs only when enough rows are complete. It also updates the radio buttons and the
	 * station point as a side effect, so every refresh recomputes the resection. The Start button
	 * and coordinate panel are shown only when it returns 0.
	 */
	public void updateResultValues() {
		boolean enoughData = hasEnoughData() && computeOC() == 0;
		if (enoughData) {
			((Button) findViewById(R.id.buttonStartStation)).setEnabled(true);
			findViewById(R.id.layoutCoordinates).setVisibility(View.VISIBLE);
		}
		else {
			((Button) findViewById(R.id.buttonStartStation)).setEnabled(false);
			findViewById(R.id.layoutCoordinates).setVisibility(View.GONE);
		}
		((Button) findViewById(R.id.buttonStartStation)).setEnabled(enoughData);
	}

	/**
	 * Shows a spinner that the back key cannot dismiss; only its Cancel button stops the measuring
	 * loop, through _isCanceled. While the activity is finishing or destroyed no dialog is made,
	 * and the field stays null.
	 */
	public void showProgressDialog() {

		if (_progressDialog == null) {

			_isCanceled = false;

			if (!isFinishing() && !isDestroyed()) {
				_progressDialog = new ProgressDialog(this);
				_progressDialog.setTitle(__("Please Wait!!"));
				_progressDialog.setMessage(__("Measuring..."));
				_progressDialog.setCancelable(false);
				_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, __("Cancel"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								_isCanceled = true;
							}
						});
				_progressDialog.show();
			}
		}
	}

	/**
	 * Resetting the field lets the next showProgressDialog create a new dialog.
	 */
	public void hideProgressDialog() {
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}
}
