/*
 * Shows a cut/fill check for the current stakeout: how far the latest surveyed position is from
 * the design point, with deltas and distances colour-coded against tolerances. onResume reads
 * shared state from SurveySettings and SurveyModel and fills every view again each time the screen
 * comes back. The antenna button saves the current antenna settings in the fields and then opens
 * an antenna editor with request code 111. When that editor returns, onActivityResult compares the
 * saved full antenna height with the new one and moves the result position's height by the
 * difference. Apply, Cancel and Resurvey each finish the activity with their own result code.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.StakeoutInfo;
import com.eldenia.utils.JavadActivity;

public class StakeoutCutFillActivity extends JavadActivity {

	public String		_antennaId;
	public double		_antennaHeight;
	public SurveySettings.AntennaHeightType	_antennaHeightType;
	public double		_antennaVerticalOffset;

	/**
	 * Red for values outside tolerance, whatever the theme.
	 */
	public int colorError()
	{
		return Color.RED;
	}


	public int colorNormal()
	{
		if (isBlackTheme())
			return Color.WHITE;
		else
			return Color.BLACK;
	}

	/**
	 * In the dark theme, in-tolerance values show white, the same as normal values, so only red
	 * stands out.
	 */
	public int colorOK()
	{
		if (isBlackTheme())
			return Color.WHITE;
		else
			return Color.rgb(0, 98, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles every return from the editor opened by showAntennaSettings, whatever resultCode
		// it gives.
		if (requestCode == 111)
		{
			ConvertAndFormat cf = ConvertAndFormat.getInstance();
			SurveySettings ss = SurveySettings.getInstance();
			AntennaDB antennaDB = AntennaDB.getInstance();
			// The target parameters use the settings saved in the fields before the editor opened.
			// The current parameters use the settings as they are now, possibly edited. If either
			// antenna ID is unknown to the database, nothing changes.
			AntennaParameters antennaParametersTarget = antennaDB.getParametersForAntenna(_antennaId);
			AntennaParameters antennaParametersCurrent = antennaDB.getParametersForAntenna(ss.getAntennaID(false));
			if (antennaParametersTarget != null && antennaParametersCurrent != null)
			{
				double hTarget;
				double hCurrent;
				if (_antennaHeightType == SurveySettings.AntennaHeightType.VERTICAL)
					hTarget = antennaParametersTarget.computeFullHeightFromVertical(_antennaHeight, _antennaVerticalOffset);
				else
					hTarget = antennaParametersTarget.computeFullHeightFromSlant(_antennaHeight, _antennaVerticalOffset);
				if (ss.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.VERTICAL)
					hCurrent = antennaParametersCurrent.computeFullHeightFromVertical(ss.getAntennaHeight(false), ss.getAntenaVerticalHeightOffset(false));
				else
					hCurrent = antennaParametersCurrent.computeFullHeightFromSlant(ss.getAntennaHeight(false), ss.getAntenaVerticalHeightOffset(false));
				SurveyModel sm = SurveyModel.getInstance();
				GPSEpoch epoch = sm.getResultGpsEpoch();
				if (epoch != null)
				{
					Coordinate coord = epoch.getCoordinate();
					if (coord != null)
					{
						// Moves the height by the change in full antenna height. For example, a
						// saved height of 2.0 and a new height of 1.5 raise h by 0.5, which keeps
						// the ground point as if it had been measured with the new antenna setup.
						coord.setH(coord.h() + hTarget - hCurrent);
						sm.setOffsetResultPosition(coord);
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,  R.layout.activity_stakeout_cutfill);
	}

	@Override
	public void onResume() {
		super.onResume();
		boolean good = true;
		SurveySettings ss = SurveySettings.getInstance();
		SurveyModel sm = SurveyModel.getInstance();
		StakeoutInfo stakeoutInfo = ss.getStakedOut();
		// With no stakeout target, every view keeps its previous or layout content.
		if (stakeoutInfo == null)
			return;
		Coordinate design = null;
		String nameValue = "";
		String nameValueFromSurvey = "";
		if (stakeoutInfo.design != null)
		{
			design = stakeoutInfo .design.getCooordinate();
			nameValue = stakeoutInfo.design.name;
		}
		nameValueFromSurvey = sm.generateStakeoutSurveyPointName();
		// Adds the generated survey point name in brackets when it differs from the design name.
		// For example, design "P1" with survey name "P1_s" shows "P1 (P1_s)", and a matching name
		// shows just "P1".
		if (nameValueFromSurvey != null && nameValueFromSurvey.length() > 0)
		{
			if (!nameValueFromSurvey.equals(nameValue))
				nameValue += " (" + nameValueFromSurvey + ")";
		}
		TextView t = (TextView)findViewById(R.id.textNameValue);
		t.setText(nameValue);

		Button b;
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		{
			String s = "";
			// A GNSS receiver shows the antenna summary. Any other device shows the reflector
			// height (HR) and instrument height (HI) on two lines.
			if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER)
			{
				s = cf.antennaToString(ss.getAntennaID(false), ss.getAntennaHeight(false),  (ss.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.SLANT), ss.getAntenaVerticalHeightOffset(false));
			}
			else
			{
				s = "HR=" + cf.heightToString(ss._ts_hr);
				s += "\n";
				s += "HI=" + cf.heightToString(ss._ts_hi);
			}
			b = (Button)findViewById(R.id.buttonAntenna);
			if (b != null)
				b.setText(s);
		}

		// The icon follows the current height type: slant or vertical.
		if (b != null)
			b.setCompoundDrawablesWithIntrinsicBounds((ss.getAntennaHeightType(false) ==  SurveySettings.AntennaHeightType.SLANT) ? R.drawable.antenna_height_slant : R.drawable.antenna_height_vertical,  0, 0, 0);
		if (b != null)
		{
			// The listener is set again on each resume and replaces the previous one.
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Remember the current antenna settings before opening the editor
					SurveySettings ss = SurveySettings.getInstance();
					// These saved values become the baseline that onActivityResult compares
					// against after the editor returns.
					_antennaId = ss.getAntennaID(false);
					_antennaHeight = ss.getAntennaHeight(false);
					_antennaHeightType = ss.getAntennaHeightType(false);
					_antennaVerticalOffset = ss.getAntenaVerticalHeightOffset(false);
					showAntennaSettings();
				}
			});
		}

		TextView textSolutionType = (TextView)findViewById(R.id.textSolutionTypeValue);
		TextView textHRMSValue = (TextView)findViewById(R.id.textHRMSValue);
		TextView textVRMSValue = (TextView)findViewById(R.id.textVRMSValue);
		GPSEpoch rover_epoch = sm.getResultGpsEpoch();
		{
			String solution_string = "";
			if (rover_epoch != null)
			{
				if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER)
				{
					solution_string = GPSEpoch.solutionTypeToString(rover_epoch.solution_type);
					// The number of RTK engines is appended only for solution type 4.
					if (rover_epoch.solution_type == 4 && rover_epoch.numberOfRTKEngines > 0)
						solution_string += "(" + rover_epoch.numberOfRTKEngines + ")";
				}
				else if (rover_epoch instanceof TSEpoch)
				{
					TSEpoch epoch = (TSEpoch)rover_epoch;
					solution_string = __(epoch.hasHAVAD ? "A+C" : "C");
				}

				textSolutionType.setText(solution_string);
				textHRMSValue.setText(cf.heightToStringWithUnits(rover_epoch.rms_h));
				textVRMSValue.setText(cf.heightToStringWithUnits(rover_epoch.rms_v));
				// Only solution type 4 is shown in the OK colour. RMS values are shown in the OK
				// colour below 0.1 horizontal and 0.2 vertical, and otherwise in the normal
				// colour, never red.
				textSolutionType.setTextColor((rover_epoch.solution_type == 4) ? colorOK() : colorError());
				textHRMSValue.setTextColor((rover_epoch.rms_h < 0.1) ? colorOK() : colorNormal());
				textVRMSValue.setTextColor((rover_epoch.rms_v < 0.2) ? colorOK() : colorNormal());
			}
			else
			{
				textSolutionType.setText("---");
				textHRMSValue.setText("---");
				textVRMSValue.setText("---");
				textHRMSValue.setTextColor(colorError());
				textVRMSValue.setTextColor(colorError());
				textSolutionType.setTextColor(colorError());
				good = false;
			}
		}

		TextView textCTTValue = (TextView)findViewById(R.id.textCTTValue);
		TextView textDNValue = (TextView)findViewById(R.id.textDNValue);
		TextView textDEValue = (TextView)findViewById(R.id.textDEValue);
		TextView textDHValue = (TextView)findViewById(R.id.textDHValue);
		TextView textDTTValue = (TextView)findViewById(R.id.textDTTValue);
		TextView textDist3D = (TextView)findViewById(R.id.textDist3D);
		TextView textDistPlane = (TextView)findViewById(R.id.textDistPlane);

		TextView textN1Value = (TextView)findViewById(R.id.textN1);
		TextView textN2Value = (TextView)findViewById(R.id.textN2);
		TextView textDNValue2 = (TextView)findViewById(R.id.textDN);
		TextView textE1Value = (TextView)findViewById(R.id.textE1);
		TextView textE2Value = (TextView)findViewById(R.id.textE2);
		TextView textDEValue2 = (TextView)findViewById(R.id.textDE);
		TextView textH1Value = (TextView)findViewById(R.id.textH1);
		TextView textH2Value = (TextView)findViewById(R.id.textH2);
		TextView textDHValue2 = (TextView)findViewById(R.id.textDH);

		if (rover_epoch != null)
		{
			Coordinate cs = rover_epoch.getCoordinate();
			
			boolean goodCS = false;
			if (cs != null)
				goodCS = cf.toCWSGrid(cs);

			// The design is cloned so that the grid conversion works on a copy, not on the
			// coordinate stored in the stakeout info.
			Coordinate co = design.clone();
			boolean goodCO = cf.toCWSGrid(co);

			if (cs != null && goodCS && co != null && goodCO)
			{
				String[] c1 = cf.coordinateToStrings(cs);
				String[] c2 = cf.coordinateToStrings(co);

				// Deltas are design minus surveyed, so a positive value means the target lies
				// further north, east or higher.
				double dn = co.n() - cs.n();
				double de = co.e() - cs.e();
				double dh = co.h() - cs.h();

				double dist = Math.sqrt(dn*dn + de*de);
				double dist3D = Math.sqrt(dn*dn + de*de + dh*dh);


				double ctt = 0.0;
				// atan2(de, dn) gives the bearing from grid north turning toward east, from -180
				// to 180 degrees. For example, dn=0 and de=1 give 90, and dn=-1 and de=0 give 180.
				ctt = Math.atan2(de, dn);
				ctt = DEG2RAD.Rad2Deg(ctt);

				// Height tolerance for red: 10 normally, and only 0.2 in surface stakeout. For
				// example, dh=0.3 shows normal colour in regular stakeout but red in surface
				// stakeout.
				double dhToleranceBetweenRed = 10.0;
				if (ss.isSurfaceStakeout())
					dhToleranceBetweenRed = 0.2;

				textCTTValue.setText(cf.angleToString(ctt));
				textDNValue.setText(cf.heightToStringWithUnits(dn));
				textDEValue.setText(cf.heightToStringWithUnits(de));
				textDHValue.setText(cf.heightToStringWithUnits(dh));
				textDTTValue.setText(cf.heightToStringWithUnits(dist));
				textDistPlane.setText(cf.heightToStringWithUnits(dist));
				textDist3D.setText(cf.heightToStringWithUnits(dist3D));

				// Index 0, 1 and 2 of the formatted strings are taken as N, E and H, so fewer than
				// three strings leave the fields blank.
				textN1Value.setText((c1.length >= 3) ? c1[0] : "");
				textN2Value.setText((c2.length >= 3) ? c2[0] : "");
				textDNValue2.setText(cf.heightToStringWithUnits(dn));
				textE1Value.setText((c1.length >= 3) ? c1[1] : "");
				textE2Value.setText((c2.length >= 3) ? c2[1] : "");
				textDEValue2.setText(cf.heightToStringWithUnits(de));
				textH1Value.setText((c1.length >= 3) ? c1[2] : "");
				textH2Value.setText((c2.length >= 3) ? c2[2] : "");
				textDHValue2.setText(cf.heightToStringWithUnits(dh));

				// Horizontal deltas: below 0.1 is OK, below 1.0 is normal, and anything else is
				// red. Height uses 0.15 for OK and the tolerance chosen above for red.
				textDNValue.setTextColor((Math.abs(dn) < 0.1) ? colorOK() :((Math.abs(dn) < 1.0) ? colorNormal() : colorError()));
				textDEValue.setTextColor((Math.abs(de) < 0.1) ? colorOK() :((Math.abs(de) < 1.0) ? colorNormal() : colorError()));
				textDHValue.setTextColor((Math.abs(dh) < 0.15) ? colorOK() :((Math.abs(dh) < dhToleranceBetweenRed) ? colorNormal() : colorError()));
				textDNValue2.setTextColor((Math.abs(dn) < 0.1) ? colorOK() :((Math.abs(dn) < 1.0) ? colorNormal() : colorError()));
				textDEValue2.setTextColor((Math.abs(de) < 0.1) ? colorOK() :((Math.abs(de) < 1.0) ? colorNormal() : colorError()));
				textDHValue2.setTextColor((Math.abs(dh) < 0.15) ? colorOK() :((Math.abs(dh) < dhToleranceBetweenRed) ? colorNormal() : colorError()));

				// Plane distance turns red at 0.5. The 3D distance allows up to 0.2 before it
				// leaves the OK colour.
				textDTTValue.setTextColor((Math.abs(dist) < 0.1) ? colorOK() :((Math.abs(dist) < 0.5) ? colorNormal() : colorError()));
				textDistPlane.setTextColor((Math.abs(dist) < 0.1) ? colorOK() :((Math.abs(dist) < 0.5) ? colorNormal() : colorError()));
				textDist3D.setTextColor((Math.abs(dist3D) < 0.2) ? colorOK() :((Math.abs(dist3D) < 0.5) ? colorNormal() : colorError()));
			}
			else
				good = false;
		}
		else
			good = false;

		// Reached when there is no epoch or either coordinate could not be converted. This clears
		// any values left over from an earlier resume.
		if (!good)
		{
			textCTTValue.setText("---");
			textDNValue.setText("---");
			textDEValue.setText("---");
			textDHValue.setText("---");
			textDTTValue.setText("---");

			textDTTValue.setText("---");
			textDistPlane.setText("---");
			textDist3D.setText("---");

			textN1Value.setText("");
			textN2Value.setText("");
			textDNValue2.setText("");
			textE1Value.setText("");
			textE2Value.setText("");
			textDEValue2.setText("");
			textH1Value.setText("");
			textH2Value.setText("");
			textDHValue2.setText("");
		}

		final Button buttonApply = (Button)findViewById(R.id.buttonApply);
		buttonApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				// The caller tells the three exits apart by result code: OK (-1), canceled (0),
				// and 1 for resurvey.
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});

		final Button buttonCancel = (Button)findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();
			}
		});

		final Button buttonResurvey = (Button)findViewById(R.id.buttonResurvey);
		buttonResurvey.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				// Result code 1 equals Activity.RESULT_FIRST_USER, so it does not collide with OK
				// or canceled.
				setResult(1, returnIntent);
				finish();
			}
		});
	}


	/**
	 * Both branches use request code 111, which onActivityResult matches. The RTK editor receives
	 * the values saved by the antenna button, not values read fresh from settings.
	 */
	public void showAntennaSettings()
	{
		Intent browserIntent = null;
		if (ReceiverModel.getSurveyingDevice() != ReceiverModel.SurveyingDevice.TS)
		{
			browserIntent = new Intent(this,  AntennaActivityRTK.class);
			browserIntent.putExtra("BaseAntenna", false);

			ReceiverModel rm = ReceiverModel.getInstance();
			browserIntent.putExtra("AntennaID", _antennaId);
			browserIntent.putExtra("AntennaHeight", _antennaHeight);
			browserIntent.putExtra("AntennaVerticalOffset", _antennaVerticalOffset);

			String input = "";
			// The antenna input type is sent only for the receiver models checked here, and only
			// when it is non-empty.
			if (rm.isTriumph1() || rm.isTriumph3() || rm.isTriumph1MPlus())
				input = rm.getAntennaInput();
			if (input != null && input.length() > 0)
				browserIntent.putExtra("AntennaInputType", input);

			startActivityForResult(browserIntent, 111);
		}
		else
		{
			// A total station gets its own editor, filled with the instrument height, prism,
			// reflector height and its constant from the settings.
			SurveySettings ss = SurveySettings.getInstance();
			browserIntent = new Intent(this, TSAntennaActivity.class);
			browserIntent.putExtra("HI", ss._ts_hi);
			browserIntent.putExtra("Prism", ss._ts_prism);
			browserIntent.putExtra("HR", ss._ts_hr);
			browserIntent.putExtra("HRConst", ss._ts_hr_const);

			startActivityForResult(browserIntent, 111);
		}
	}
}
