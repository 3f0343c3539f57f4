/*
 * Shows the stored point named in the survey settings next to the newly surveyed result, with the
 * north, east and height differences and the 2D and 3D distances, and hands the user's decision
 * back to the calling activity. Each onResume looks up the stored point in the job database,
 * taking a SurveyPoint for GNSS work or building an epoch from a TSPoint when the device is a
 * total station. It takes the new result from the survey model and passes both coordinates through
 * toCWS before formatting. A side that is missing shows "---" and leaves every difference NaN. The
 * three buttons finish the activity with RESULT_OK, RESULT_CANCELED or result code 1.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.TSMeasurement;
import com.eldenia.storage.TSPoint;
import com.eldenia.utils.JavadActivity;

/**
 * Keeps no fields, so every value shown is rebuilt from the settings, model and job singletons on
 * each resume.
 */
public class ComparePointsActivity extends JavadActivity {

    public ComparePointsActivity ()
    {

    }

    @Override public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState, R.layout.activity_compare_points);

    }

    @Override
    public void onResume() {
        super.onResume();


        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        SurveySettings surveySettings = SurveySettings.getInstance();
        SurveyModel sm = SurveyModel.getInstance();

        //use existing point value for comparison
        boolean justSurveyMode = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS; //total station: the stored point is read as a TS point
        // Stays null when no point has the name, which blanks the stored column and leaves all
        // differences NaN.
        GPSEpoch oldPosition = null;
        JobDB jobDB = JobDB.getInstance();

        if (!justSurveyMode) {
            SurveyObject object = jobDB.findSurveyPoint(surveySettings._pointName);
            // A name match that is some other SurveyObject type is treated the same as no match.
            if ((object == null) || !(object instanceof SurveyPoint)) {
                oldPosition = null;
            } else {
                SurveyPoint surveyPoint = (SurveyPoint) object;
                oldPosition = surveyPoint.position;
            }
        }
        else
        {
            // Wraps the total station point in a TSEpoch so that the rest of the method can treat
            // both cases as a GPSEpoch.
            TSPoint tsPoint = jobDB.findTSPoint(surveySettings._pointName);
            if (tsPoint != null) {
                TSEpoch epoch = new TSEpoch();
                // toCWS works on the coordinate passed in and its result is read back from c, so
                // the clone keeps the conversion off the point held in the job.
                Coordinate c = tsPoint.getCoordinate().clone();
                cf.toCWS(c);
                epoch.setNEH(c.n(), c.e(), c.h(), c.csid);
                TSMeasurement measurement = tsPoint.measurement;
                // Angles and distance are copied only when the measurement records them.
                if (measurement!=null && measurement.hasHAVAD)
                    epoch.setHAZAD(measurement.ha, measurement.za, measurement.distance, measurement.distance_type);

                oldPosition = epoch;
            }
        }
        GPSEpoch newPosition = sm.getResultGpsEpoch();

        Coordinate oldBLH = oldPosition != null ? oldPosition.getCoordinate() : null;
        Coordinate newBLH = newPosition != null ? newPosition.getCoordinate() : null;

        if (oldBLH != null)
            cf.toCWS(oldBLH);

        if (newBLH != null)
            cf.toCWS(newBLH);

        // Placeholders for the N, E and H cells; coordinateToStrings fills the same three slots,
        // and indexes 0 to 2 are shown as N, E and H.
        String [] old_nev = new String[] {"---", "---", "---"};
        String [] new_nev = new String[] {"---", "---", "---"};

        if (oldBLH!=null) old_nev = cf.coordinateToStrings(oldBLH);
        if (newBLH!=null) new_nev = cf.coordinateToStrings(newBLH);

        String dn = "---";
        String de = "---";
        String dh = "---";
        String d2d = "---";
        String d3d = "---";

        // NaN makes every threshold comparison below false, so each difference cell is coloured as
        // an error when either side is missing.
        double dnnum = Double.NaN;
        double denum = Double.NaN;
        double dhnum = Double.NaN;
        double d2dnum = Double.NaN;
        double d3dnum = Double.NaN;

        if (oldBLH != null && newBLH != null) {

            // Differences are stored minus new: stored N 100.30 and new N 100.25 give dn 0.05, and
            // with de 0.12 the 2D distance is sqrt(0.0025 + 0.0144) = 0.13.
            dnnum = oldBLH.n() - newBLH.n();
            denum = oldBLH.e() - newBLH.e();
            dhnum = oldBLH.h() - newBLH.h();
            d2dnum = Math.sqrt(dnnum * dnnum + denum * denum);
            d3dnum = Math.sqrt(dnnum * dnnum + denum * denum + dhnum * dhnum);

            dn = cf.distanceToStringWithUnits(dnnum);
            de = cf.distanceToStringWithUnits(denum);
            dh = cf.distanceToStringWithUnits(dhnum);
            d2d = cf.distanceToStringWithUnits(d2dnum);
            d3d = cf.distanceToStringWithUnits(d3dnum);


        }

        TextView textNameValue1 = (TextView) findViewById(R.id.textNameValue1);
        TextView textNameValue2 = (TextView)findViewById(R.id.textNameValue2);
        textNameValue1.setText(surveySettings._pointName);
        textNameValue2.setText(__("Surveying"));

        TextView textSolutionTypeValue1 = (TextView) findViewById(R.id.textSolutionTypeValue1);
        TextView textSolutionTypeValue2 = (TextView)findViewById(R.id.textSolutionTypeValue2);

        TextView textHRMSValue1 = (TextView) findViewById(R.id.textHRMSValue1);
        TextView textHRMSValue2 = (TextView)findViewById(R.id.textHRMSValue2);

        TextView textVRMSValue1 = (TextView) findViewById(R.id.textVRMSValue1);
        TextView textVRMSValue2 = (TextView)findViewById(R.id.textVRMSValue2);

        TextView textNValue1 = (TextView) findViewById(R.id.textNValue1);
        TextView textNValue2 = (TextView)findViewById(R.id.textNValue2);

        TextView textEValue1 = (TextView) findViewById(R.id.textEValue1);
        TextView textEValue2 = (TextView)findViewById(R.id.textEValue2);

        TextView textHValue1 = (TextView) findViewById(R.id.textHValue1);
        TextView textHValue2 = (TextView)findViewById(R.id.textHValue2);

        TextView textDNValue = (TextView) findViewById(R.id.textDNValue);


        TextView textDEValue = (TextView) findViewById(R.id.textDEValue);

        TextView textDHValue = (TextView) findViewById(R.id.textDHValue);

        TextView textDistValue = (TextView) findViewById(R.id.textDistValue);
        TextView textDist3DValue = (TextView) findViewById(R.id.textDist3DValue);

        // Solution type 4 is coloured OK and gets its RTK engine count appended, so 3 engines
        // gives the label followed by "(3)"; any other type is red.
        if (oldPosition != null) {

            String str = GPSEpoch.solutionTypeToString(oldPosition.solution_type);
            if (oldPosition.solution_type == 4 && oldPosition.numberOfRTKEngines > 0)
                str = str + "(" + oldPosition.numberOfRTKEngines + ")";
            textSolutionTypeValue1.setText(str);
            textHRMSValue1.setText(cf.heightToStringWithUnits(oldPosition.rms_h));
            textVRMSValue1.setText(cf.heightToStringWithUnits(oldPosition.rms_v));
            textSolutionTypeValue1.setTextColor(oldPosition.solution_type == 4 ? colorOK() : colorError());
            // Horizontal RMS below 0.1 and vertical RMS below 0.2 are shown as OK, and larger
            // values use the normal colour rather than the error colour.
            textHRMSValue1.setTextColor(oldPosition.rms_h < 0.1 ? colorOK() : colorNormal());
            textVRMSValue1.setTextColor(oldPosition.rms_v < 0.2 ? colorOK() : colorNormal());


        } else {
            // With no stored point every quality cell shows "---" in the error colour.
            textSolutionTypeValue1.setText("---");
            textHRMSValue1.setText("---");
            textVRMSValue1.setText("---");
            textHRMSValue1.setTextColor(colorError());
            textVRMSValue1.setTextColor(colorError());
            textSolutionTypeValue1.setTextColor(colorError());
        }
        textNValue1.setText(old_nev[0]);
        textEValue1.setText(old_nev[1]);
        textHValue1.setText(old_nev[2]);

        if (newPosition != null) {
            String str = GPSEpoch.solutionTypeToString(newPosition.solution_type);
            if (newPosition.solution_type == 4 && newPosition.numberOfRTKEngines > 0)
                str = str + "(" + newPosition.numberOfRTKEngines + ")";
            textSolutionTypeValue2.setText(str);
            textHRMSValue2.setText(cf.heightToStringWithUnits(newPosition.rms_h));
            textVRMSValue2.setText(cf.heightToStringWithUnits(newPosition.rms_v));
            textSolutionTypeValue2.setTextColor(newPosition.solution_type == 4 ? colorOK() : colorError());
            textHRMSValue2.setTextColor(newPosition.rms_h < 0.1 ? colorOK() : colorNormal());
            textVRMSValue2.setTextColor(newPosition.rms_v < 0.2 ? colorOK() : colorNormal());


        } else {
            textSolutionTypeValue2.setText("---");
            textHRMSValue2.setText("---");
            textVRMSValue2.setText("---");
            textHRMSValue2.setTextColor(colorError());
            textVRMSValue2.setTextColor(colorError());
            textSolutionTypeValue2.setTextColor(colorError());
        }

        textNValue2.setText(new_nev[0]);
        textEValue2.setText(new_nev[1]);
        textHValue2.setText(new_nev[2]);

        textDNValue.setText(dn);

        // Limits are 0.1 for north and east, 0.3 for height, 0.15 for the 2D distance and 0.2 for
        // the 3D distance, each compared with a strict less-than.
        textDNValue.setTextColor(dnnum < 0.1 ? colorOK() : colorError());
        textDEValue.setText(de);
        textDEValue.setTextColor(denum < 0.1 ? colorOK() : colorError());
        textDHValue.setText(dh);
        textDHValue.setTextColor(dhnum < 0.1 + 0.2 ? colorOK() : colorError());
        textDistValue.setText(d2d);
        textDistValue.setTextColor(d2dnum < 0.15 ? colorOK() : colorError());
        textDist3DValue.setText(d3d);
        textDist3DValue.setTextColor(d3dnum < 0.2 ? colorOK() : colorError());

        Button buttonApply = (Button) findViewById(R.id.buttonApply);
        // Apply returns RESULT_OK with an empty intent; the caller receives only the result code.
        buttonApply.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();

            }
        });

        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {


                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();

            }
        });


        Button buttonResurvey = (Button) findViewById(R.id.buttonResurvey);
        buttonResurvey.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {


                Intent intent = new Intent();
                // Code 1 equals Activity.RESULT_FIRST_USER, so the caller can tell a resurvey
                // request apart from OK (-1) and cancel (0).
                setResult(1, intent);
                finish();

            }
        });

    }

    /**
     * On the black theme the normal and OK colours are both white, so only errors stand out; the
     * light theme uses dark green rgb(0, 98, 0) for OK.
     */
    public int colorNormal() {return (isBlackTheme() ? Color.WHITE : Color.BLACK);}
    public int colorOK() {return (isBlackTheme() ? Color.WHITE : Color.rgb(0, 98, 0));}
    public int colorError() {return Color.RED;}
}
