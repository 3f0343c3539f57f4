/*
 * Sets up a total-station station from an occupation point and a backsight point, keeping every
 * choice in the StartStationSettings singleton. onResume fills the views from that singleton and
 * wires buttons that first save the typed height and angle. For a TS device it also reloads the
 * instrument height and a fallback station position, unless the activity is returning from point
 * selection. The point buttons open SelectPoint2Activity with request codes 225 or 226, and
 * onActivityResult writes the picked point back before the next onResume redraws. The start button
 * runs saveSettings, checkSetting and then startStation, which sends the station to the instrument
 * and stores a TSStation in JobDB.
 */
package com.eldenia.survey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ts.S910TSModel;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.communication.ts.TSModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.jmate.communication.JMateModel;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPoint2ListAdapter;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.TSMeasurement;
import com.eldenia.storage.TSStation;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;

import java.util.Date;

/**
 * Screen for a quick station start; all state it edits lives in StartStationSettings, so views are
 * rebuilt from that singleton on every onResume.
 */
public class StartStationQuickActivity extends JavadActivity {
  /**
   * When using select point from selectpoint2activity, it is needed to store some parameters
   * But when back from that activity, those some parameters in StartStationSettings might change.
   * Like _hi. if isFromSubView is set, no need to restore those variables.
   */
  public boolean isFromSubView = false;
  
  /**
   * Two-row list adapter: a header row and one row with bearing, distance and N/E/H differences
   * from the occupation point to the backsight point.
   */
  public class Info2PointListAdapter extends ArrayAdapter {
    
    public Coordinate _p1 = null; // in cws grid
    public Coordinate _p2 = null; // in cws grid
    
    /**
     * Converts clones to the CWS grid, not the coordinates passed in, so the selected points in
     * the settings keep their own coordinate system.
     */
    public Info2PointListAdapter(Context context, Coordinate p1, Coordinate p2) {
      // The two strings only fix the row count at two; getView picks the layout by position and
      // does not show them.
      super(context, 0, new String[]{"header","items"});
      _p1 = (p1==null) ? null : p1.clone();
      _p2 = (p2==null) ? null : p2.clone();
      ConvertAndFormat caf = ConvertAndFormat.getInstance();
      if(_p1 != null) caf.toCWSGrid(_p1);
      if(_p2 != null) caf.toCWSGrid(_p2);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      String item = (String) getItem(position);

      View resultView = null;
      int resid = (position == 0) ? (R.layout.info_2point_list_header_survey) : (R.layout.info_2point_list_items_survey);
      resultView = LayoutInflater.from(getContext()).inflate(resid, parent, false);
      if(position != 0) {
        String s_bearing = "---";
        String s_distance = "---";
        String s_deltaN = "---";
        String s_deltaE = "---";
        String s_deltaH = "---";
        // Both points are needed for any value; with either missing, every field stays "---".
        if(_p1 != null && _p2 != null) {
          ConvertAndFormat caf = ConvertAndFormat.getInstance();
          // The bearing is computed in radians, then shown in degrees to the second.
          s_bearing = caf.angleToStringUpToSec(DEG2RAD.Rad2Deg(CoGoMath.InverseTaskBearing(_p1, _p2)));
          s_distance = caf.heightToStringWithUnits(CoGoMath.InverseTaskDistance(_p1, _p2));
          s_deltaN = caf.heightToStringWithUnits(_p2.n()-_p1.n());
          s_deltaE = caf.heightToStringWithUnits(_p2.e()-_p1.e());
          s_deltaH = caf.heightToStringWithUnits(_p2.h()-_p1.h());
        }
        TextView tv = null;
        tv = (TextView) resultView.findViewById(R.id.textBearing);
        tv.setText(s_bearing);
        tv = (TextView) resultView.findViewById(R.id.textDistance);
        tv.setText(s_distance);
        tv = (TextView) resultView.findViewById(R.id.textDN);
        tv.setText(s_deltaN);
        tv = (TextView) resultView.findViewById(R.id.textDE);
        tv.setText(s_deltaE);
        tv = (TextView) resultView.findViewById(R.id.textDH);
        tv.setText(s_deltaH);
      }
      return resultView;
    }    
  }
  
  /**
   * Closing the screen writes the typed height and angle to the settings file.
   */
  @Override
  public void closeActivity() {
    saveSettings();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    
    // Uses the base-class overload that takes the layout resource.
    super.onCreate(savedInstanceState, R.layout.activity_start_station_quick);
    // For JMate the backsight angle is seeded from the device, replacing the value read from the
    // settings file.
    if(ReceiverModel.isJMATE()) {
      StartStationSettings ss = StartStationSettings.getInstance();
      ss._bs_angle_deg = JMateModel.getInstance().getBSHA();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    SurveySettings ss = SurveySettings.getInstance();
    StartStationSettings s = StartStationSettings.getInstance();

    // Skipped after selectPoint, because the next lines would overwrite _hi, which saveSettings
    // stored from the edit field before leaving, with the last station's height from
    // SurveySettings.
    if(isFromSubView == false && ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS) {
      TSModel ts = (TSModel) ReceiverModel.getInstance();
      // Asks the instrument for its current station and passes that string to SurveyModel.
      String tximpl = ts.getStationCoordinate();
      if(SurveyDebug.shouldWriteSurveyDebug()) {
        SurveyDebug.writeSurveyDebug("StartStationQuickActivity.onResume ts.getStationCoordinate() s=" + tximpl); 
      }
      SurveyModel sm = SurveyModel.getInstance();
      sm.setTSStation(tximpl);
      
      s._hi = ss._ts_hi;
      // Only fills in the occupation point when none is selected, so a chosen point is never
      // replaced.
      if(ss._ts_station_position_cws != null && s._oc == null) {
        // fall back to the stored ts station position
        SelectedPoint p = new SelectedPoint();
        p.name = "ts position";
        p.setCooordinate(ss._ts_station_position_cws);
        s._oc = p;
      }
    } 

    final ConvertAndFormat caf = ConvertAndFormat.getInstance();
    // set station position
    {
      TextView tv = (TextView) findViewById(R.id.textStationCoords);
      String coords = "";
      // Shows the station on a clone converted to CWS; if either the names or the values give
      // fewer than three entries, the text is left blank.
      Coordinate coordcws = (s != null && s._oc != null) ? s._oc.getCoordinateClone() : null;
      if(coordcws != null) {
        caf.toCWS(coordcws);
        String[] coordstring = caf.coordinateToStrings(coordcws);
        String[] coordnames = caf.getShortCoordinateNamesForCS(coordcws.csid);
        if(coordnames != null && coordnames.length >=3 && coordstring != null && coordstring.length >= 3) {
          coords = coordnames[0] + ":" + coordstring[0] + "\n";
          coords += coordnames[1] + ":" + coordstring[1] + "\n";
          coords += coordnames[2] + ":" + coordstring[2] + "\n";
        }
      }
      tv.setText(coords);
    }
    {
      // set oc point
      Button btn = (Button) findViewById(R.id.buttonOccupationPoint);
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Saves first so the typed HI and angle survive in the singleton while the selection
          // screen is open.
          StartStationQuickActivity.this.saveSettings();
          // Request code 225 is matched in onActivityResult to store the result as the occupation
          // point.
          selectPoint(StartStationSettings.getInstance()._oc, StartStationQuickActivity.this.__("Select OP"), 225);
        }
      });
      // Falls back to the prompt text when the point or its name is missing or empty.
      String n = ((s != null && s._oc != null && s._oc.name != null && s._oc.name.length() > 0) ? (s._oc.name) : StartStationQuickActivity.this.__("Select OP"));
      btn.setText(n);
    }
    
    {
      // set bs point
      Button btn = (Button) findViewById(R.id.buttonBackSitePoint);
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          StartStationQuickActivity.this.saveSettings();
          // Request code 226 stores the result as the backsight point.
          selectPoint(StartStationSettings.getInstance()._bs, StartStationQuickActivity.this.__("Select BS"), 226);
        }
      });
      String n = ((s != null && s._bs != null && s._bs.name != null && s._bs.name.length() > 0) ? (s._bs.name) : StartStationQuickActivity.this.__("Select BS"));
      btn.setText(n);
    }
    
    setP1P2Table();
    
    {
      // set edit view HI
      EditText edit = (EditText) findViewById(R.id.editHI);
      edit.setText(caf.heightToStringWithUnits(s._hi));
    }
    
    {
      // set backsite angle and necessary views
      {
        EditText edit = (EditText) findViewById(R.id.editBackSightAngle);
        // Shown from the settings value, which measureBS or a JMate result may have updated.
        edit.setText(caf.angleToStringUpToSec(s._bs_angle_deg));
      }
      
      {
        Button btn = (Button) findViewById(R.id.buttonMeasureBackSitePoint);
        btn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ConvertAndFormat caf2 = ConvertAndFormat.getInstance();

            EditText edit = (EditText) findViewById(R.id.editHI);
            StartStationSettings ss = StartStationSettings.getInstance();
            String shi = edit.getText().toString();
            // Only HI is taken from its field here, so a height typed since the last save reaches
            // the singleton before the measurement.
            ss._hi = caf2.stringToHeight(shi);

            measureBS();
          }
        });
      }
      

      // The backsight angle views are shown only for JMate or S910 devices and are hidden for
      // every other receiver.
      int[] ids = {
          R.id.textBackSightAngle,
          R.id.editBackSightAngle,
          R.id.buttonMeasureBackSitePoint,
      };
      for(int id : ids) {
        View v = findViewById(id);
        if(v != null) v.setVisibility((ReceiverModel.isJMATE()||ReceiverModel.isS910()) ? View.VISIBLE : View.GONE);
      }
    }

    {
      Button btn = (Button) findViewById(R.id.buttonStartStation);
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Order matters: saving first lets checkSetting see the typed values. A non-zero result
          // is a string resource id shown as a toast, and the screen stays open.
          StartStationQuickActivity.this.saveSettings();
          int res = checkSetting();
          if(res != 0) {
            showToastLong(res);
            return;
          }
          
          res = startStation();
          if(res != 0) {
            showToastLong(res);
            return;
          }
          
          StartStationQuickActivity.this.finish();
        }
      });
    }
    if(SurveyDebug.shouldWriteSurveyDebug()) {
      SurveyDebug.writeSurveyDebug("StartStationQuickActivity.onResume is over");
    }
  }
  
  /**
   * Returns 0 on success or the string resource id of the first failure. Each failure returns
   * before anything is sent to the instrument or stored.
   */
  public int startStation() {
    StartStationSettings s = StartStationSettings.getInstance();
    if(s._oc == null || s._oc.getCooordinate() == null) {
      return R.string.station_point_is_not_set;
    }
    if(s._bs == null || s._bs.getCooordinate() == null) {
      return R.string.backsight_point_is_not_set;
    }
    
    // convert stations coordinate to CWS
    ConvertAndFormat caf = ConvertAndFormat.getInstance();
    
    // Converts clones so the stored points keep their original coordinate system; the station
    // record below uses the unconverted occupation coordinate.
    Coordinate coord1 = s._oc.getCooordinate().clone();
    if(!caf.toCWS(coord1)) {
      return R.string.cant_convert_occupation_point_to_cws;
    }
    
    Coordinate coord2 = s._bs.getCooordinate().clone();
    if(!caf.toCWS(coord2)) {
      return R.string.cant_convert_backsight_point_to_cws;
    }
    
    // Grid bearing from the occupation point to the backsight, clockwise from north. For example,
    // dN=3 and dE=4 give distance 5 and atan2(4,3) of about 0.927 rad (53.13°). With dN=-1 and
    // dE=-1, atan2 gives -3π/4, which becomes 5π/4 (225°).
    double dN = coord2.n() - coord1.n();
    double dE = coord2.e() - coord1.e();
    double distance = Math.sqrt(dN*dN+dE*dE);
    double bearing = Math.atan2(dE, dN);
    if(bearing < 0) bearing += Math.PI * 2.0;

    // Sends the CWS station coordinates with HI and the reflector height, then the bearing in
    // degrees as the horizontal angle. Both results go only to the debug log, so the station is
    // stored whatever they return.
    if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS) {
      // send some command to ts
      SurveySettings ss = SurveySettings.getInstance();
      TSModel ts = (TSModel) ReceiverModel.getInstance();
      boolean ret = ts.setStation(coord1.n(), coord1.e(), coord1.h(), s._hi, ss._ts_hr);
      if(SurveyDebug.shouldWriteSurveyDebug()) {
        SurveyDebug.writeSurveyDebug("StartStationQuickActivity.startStation ts.getStationCoordinate() returns" + ret); 
      }

      double angledeg = DEG2RAD.Rad2Deg(bearing);
      if(SurveyDebug.shouldWriteSurveyDebug()) {
        SurveyDebug.writeSurveyDebug("StartStationQuickActivity.startStation angledeg=" + angledeg);
      }
      ret = ts.setAngle(angledeg);
      if(SurveyDebug.shouldWriteSurveyDebug()) {
        SurveyDebug.writeSurveyDebug("StartStationQuickActivity.startStation ts.setAngle() returns" + ret); 
      }
    }

    // create a new ts station and write into controller
    // create a new station
    {
      SurveySettings ss = SurveySettings.getInstance();
      // Keeps this HI in SurveySettings so the next TS onResume loads it.
      ss._ts_hi = s._hi;
      ss.saveSettings(this);
      
      JobDB storage = JobDB.getInstance();
      TSStation station = new TSStation();
      // station name
      station.name = storage.generateNextTSPointNameForAdd("station_" + s._oc.name);
      station.code = s._oc.code;
      station.description = s._oc.description;
      
      // measurement
      station.measurement = new TSMeasurement();
      station.measurement.fromPoint = s._oc.name;
      station.measurement.toPoint = s._bs.name;
      station.measurement.mark = ss._ts_prism;
      station.measurement.mark_height = ss._ts_hi;
      station.measurement.mark_height_offset = ss._ts_hr_const;
      station.measurement.instrument_height = s._hi;
      station.measurement.starttime = JobDB.getJobDateFormater().format(new Date());
      station.measurement.endtime = JobDB.getJobDateFormater().format(new Date());
      station.measurement.circle = 0;
      station.measurement.condition = 0;
      // Horizontal grid distance between the two CWS points, not a measured slope distance.
      station.measurement.distance = distance;
      station.measurement.distance_type = 1;
      station.measurement.hasHAVAD = false;
      station.measurement.temp = 0;
      station.measurement.Krefl = 0;
      station.measurement.epoch_accepted = 0;
      station.measurement.epoch_rejected = 0;
      station.measurement.epoch_total = 0;
      
      // station related
      station.setCoordinates(s._oc.getCooordinate().clone());
      station.instrument_height = s._hi ;
      station.time = JobDB.getJobDateFormater().format(new Date());

      boolean ret = storage.storeTSStation(station);
      if(ret == false) {
        return R.string.cant_save_station_to_controller;
      }
      // The new station becomes the current one only after JobDB has stored it.
      ss._ts_station = station;
    }
    return 0;
  }
  
  /**
   * Does nothing when the layout has no info list. It reads the points from the singleton, so it
   * must run after they are set.
   */
  public void setP1P2Table() {
    ListView listview = (ListView) findViewById(R.id.listViewInfo);
    if(listview == null) return;
    
    StartStationSettings ss = StartStationSettings.getInstance();
    Coordinate p1 = (ss._oc != null) ? ss._oc.getCooordinate() : null;
    Coordinate p2 = (ss._bs != null) ? ss._bs.getCooordinate() : null;
    Info2PointListAdapter adapter = new Info2PointListAdapter(this, p1, p2);
    listview.setAdapter(adapter);
    
    // Sets the list's height from its rows.
    setListViewHeightBasedOnChildren(listview);
  }
  
  /**
   * Returns 0 when valid, otherwise the string resource id of the first failing check. HI must be
   * a number no larger than 1000 in magnitude: 1000.0 passes, 1000.1 and NaN fail.
   */
  public int checkSetting() {
    StartStationSettings ss = StartStationSettings.getInstance();
    if(ss._oc == null || ss._oc.getCooordinate() == null) {
      return R.string.oc_is_not_selected;
    }
    if(ss._bs == null || ss._bs.getCooordinate() == null) {
      return R.string.bs_is_not_selected;
    }
    if(Double.isNaN(ss._hi) || Math.abs(ss._hi) > 1000.0) {
      return R.string.wrong_hi;
    }
    return 0;
  }
  
  /**
   * S910 first clears its H0 reference. Only an epoch carrying HA/VA/distance updates the
   * backsight angle, so a failed measurement keeps the old value.
   */
  public void measureBS() {
    
    if(ReceiverModel.isS910()) {
      S910TSModel tsm = (S910TSModel) ReceiverModel.getInstance();
      tsm.cleanH0Deg();
    }
    
    SurveyModel sm = SurveyModel.getInstance();
    TSEpoch epochts = sm.measureTS(true);
    if(SurveyDebug.shouldWriteSurveyDebug()) {
      SurveyDebug.writeSurveyDebug(epochts != null ? ("StartStationQuickActivity.measureBS epochts.hasHAVAD=" + epochts.hasHAVAD) : ("StartStationQuickActivity.measureBS epochts = null"));
    }
    if(epochts != null && epochts.hasHAVAD) {
      if(ReceiverModel.isS910()) {
        // notify the known HA, VA, and slope distance to s910ts
        S910TSModel tsm = (S910TSModel) ReceiverModel.getInstance();
        // Passes the measured horizontal angle, vertical angle and slope distance back to the S910
        // as the backsight.
        tsm.setBSHAVAD(epochts.ha, epochts.getVA(), epochts.d);
      }
      ConvertAndFormat caf = ConvertAndFormat.getInstance();
      final double ha = epochts.ha;
      EditText edit = (EditText) findViewById(R.id.editBackSightAngle);
      // The field is filled along with the singleton, because saveSettings later re-reads the
      // angle from this field and would otherwise overwrite it.
      edit.setText(caf.angleToString(ha));
      StartStationSettings ss = StartStationSettings.getInstance();
      ss._bs_angle_deg = ha;
    }    
  }
  
  /**
   * Sets isFromSubView so the following onResume keeps the current HI. The current point name goes
   * both to the list adapter's static state and to the intent, with the CWS id as the selected CS.
   */
  public void selectPoint(SelectedPoint sp, String title, int requestcode) {
    isFromSubView = true;
    String pname = (sp == null || sp.name == null) ? "" : sp.name;
    SelectPoint2ListAdapter.setSelectedPointName(pname);
    
    Intent intent = new Intent(this, SelectPoint2Activity.class);
    intent.putExtra("Title", title);
    intent.putExtra("SelectMode", "COGO");
    intent.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());
    if(sp != null && sp.name != null) {
      intent.putExtra("SelectedPointName", sp.name);
    }
    startActivityForResult(intent, requestcode);
  }

  /**
   * The picked point comes from SelectPoint2Activity's static getter, not from the intent. 225
   * sets the occupation point, 226 the backsight, and 227 re-reads the JMate backsight angle.
   * onResume runs afterwards and shows the change.
   */
  @Override
  public void onActivityResult(int requestcode, int resultcode, Intent intent) {
    super.onActivityResult(requestcode, resultcode, intent);
    if(requestcode == 225 && resultcode == RESULT_OK) {
      SelectedPoint sp = SelectPoint2Activity.getSelectedPoint();
      StartStationSettings ss = StartStationSettings.getInstance();
      ss._oc = sp;
    }
    if(requestcode == 226 && resultcode == RESULT_OK) {
      SelectedPoint sp = SelectPoint2Activity.getSelectedPoint();
      StartStationSettings ss = StartStationSettings.getInstance();
      ss._bs = sp;
    }    
    if(requestcode == 227 && resultcode == RESULT_OK) {
      // for JMate
      StartStationSettings ss = StartStationSettings.getInstance();
      if(ReceiverModel.isJMATE()) {
        ss._bs_angle_deg = ((JMateModel) ReceiverModel.getInstance()).getBSHA();
      } 
    }
  }
  
  /**
   * Parses both edit fields into the singleton, then writes the whole settings file; callers rely
   * on this before leaving the screen or validating.
   */
  public void saveSettings() {
    StartStationSettings s = StartStationSettings.getInstance();
    ConvertAndFormat caf = ConvertAndFormat.getInstance();
    {
      EditText edit = (EditText) findViewById(R.id.editHI);
      double d = caf.stringToHeight(edit.getText().toString());
      s._hi = d;
    }
    {
      EditText edit = (EditText) findViewById(R.id.editBackSightAngle);
      double d = caf.stringToAngle(edit.getText().toString());
      s._bs_angle_deg = d;
    }
    s.saveToFile();
  }
}
