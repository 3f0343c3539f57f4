package com.eldenia.storage.gui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.CorrectionSourceDB;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.SurveySettingsDB;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.util.ArrayList;

/**
 * Read-only page that lists one survey point's GNSS measurement, survey settings, correction source
 * and receiver as SILine rows; the twin of TSPointSurveyInfoActivity.
 */
public class SurveyPointSurveyInfoActivity extends JavadActivity {

    // Shows the survey info of a survey point
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_survey_point_survey_info);

        Intent intent = getIntent();
        String dbid = null;
        // The point arrives by name in the "SurveyPointDbid" extra. Without that extra, or with an
        // unknown name, the list is left without an adapter.
        if (intent.hasExtra("SurveyPointDbid"))
            dbid = intent.getStringExtra("SurveyPointDbid");

        if (dbid == null || dbid.length() <= 0)
            return;

        ConvertAndFormat caf = ConvertAndFormat.getInstance();

        ArrayList<SILine> strings = new ArrayList<>();

        JobDB jdb = JobDB.getInstance();

        // The default row text colour follows the theme so it stays readable on a dark background.
        int text_color = Color.BLACK;
        if (ThemeUtils.isBlackTheme())
            text_color = Color.WHITE;

        SurveyObject pt = jdb.findSurveyPoint(dbid);
        if (pt == null)
            return;

        strings.add(new SILine(__("GNSS Survey Info"), "", SILine.TitleTextSize.LARGE));

        {
            // For example, 10 total epochs with 8 accepted and 2 rejected gives "10(8+2) ".
            String s = pt.total_epoch_count + "(" + pt.accepted_epoch_count + "+"
                    + pt.rejected_epoch_count + ") ";
            strings.add(new SILine(__("Epochs collected"), s, text_color));

            if (pt instanceof SurveyPoint && ((SurveyPoint) pt).position != null) {
                GPSEpoch position = ((SurveyPoint) pt).position;
                s = GPSEpoch.solutionTypeToString(position.solution_type);
                // Any solution other than RTK (type 4) is shown in red, and so is an RMS of 0.1 or
                // more.
                strings.add(new SILine(__("Solution"), s, position.solution_type == 4 ? text_color : Color.RED));
                s = caf.heightToStringWithUnits(position.rms_h);
                strings.add(new SILine(__("HRMS"), s, position.rms_h < 0.1 ? text_color : Color.RED));
                s = caf.heightToStringWithUnits(position.rms_v);
                strings.add(new SILine(__("VRMS"), s, position.rms_v < 0.1 ? text_color : Color.RED));
            }

            s = caf.antennaHeightToString(pt.antenna_id, pt.antenna_height, pt.isAntennaHeightSlant,
                    pt.antenna_vertical_offset);
            strings.add(new SILine(__("Antenna"), pt.antenna_id + " " + s));

            if (pt.base != null)
                strings.add(new SILine(__("RTK Base"), pt.base.name + " " + __("id:") + pt.base.baseid));

            strings.add(new SILine(__("Start Time"), pt.starttime));
            strings.add(new SILine(__("End Time"), pt.endtime));
        }

        // Try to get survey settings params
        SurveySettingsDB ssdb = jdb.findSurveySettingsByDbid(pt.survey_settings_id);
        if (ssdb != null && ssdb.str != null) {
            strings.add(new SILine(__("Survey Settings"), "", SILine.TitleTextSize.LARGE));

            IniFile ssif = new IniFile(JobDB.stringToSettingString(ssdb.str));

            // -1 means the key is missing, and the row is hidden. 0 is fix only and shown green. 1
            // is fix or float. Any other value means any epochs. Every non-zero value is shown
            // red.
            int epoch_filter = ssif.extractIniValueInt("Survey", "EpochFilter", -1);
            if (epoch_filter >= 0) {
                String s = epoch_filter == 0 ? __("Use Fix Only") :
                        (epoch_filter == 1 ? __("Use Fix or Float") : __("Use Any Epoches"));
                strings.add(new SILine(__("Epoch Filter"), s,
                        epoch_filter == 0 ? Color.GREEN : Color.RED));
            }

            int occupation_time = ssif.extractIniValueInt("Survey", "OccupationTime", -1);
            // Both 0 and a missing key (-1) read as Manual Stop.
            String s = occupation_time > 0 ? occupation_time + " " + __("epochs") :
                    __("Manual Stop");
            // Values 0 to 3 are shown red and 4 or 5 gray. For example, 5 epochs is gray, 3 is
            // red, and 0 (Manual Stop) is also red.
            int color = occupation_time <= 5 && occupation_time >= 0 ?
                    (occupation_time > 3 ? Color.GRAY : Color.RED) : text_color;
            strings.add(new SILine(__("Occupation Time"), s, color));

            int correctByLevels = ssif.extractIniValueInt("Survey", "CorrectByLevels", -1);
            // Any value other than 1, including a missing key, shows "off".
            s = correctByLevels == 1 ? __("on") : __("off");
            strings.add(new SILine(__("Correction by Levels"), s));

            ssif.extractIniValueInt("Survey", "FiveHzMode", -1);
            int verify = ssif.extractIniValueInt("Survey", "Verify", -1);
            s = verify == 1 ? __("on") : __("off");
            strings.add(new SILine(__("Verify Mode"), s));
        }

        // Try to get correction settings params
        CorrectionSourceDB csdb = jdb.findCorrectionSourceByDbid(pt.survey_correction_source_id);
        if (csdb != null && csdb.str != null) {
            IniFile csif = new IniFile(JobDB.stringToSettingString(csdb.str));

            String s = csif.extractIniValue("SERVER", "Name", "");
            strings.add(new SILine(__("Correction Source"), s, SILine.TitleTextSize.LARGE));

            String protocol = csif.extractIniValue("SERVER", "Protocol", "");
            strings.add(new SILine(__("Protocol"), protocol));

            // Each protocol reads its own section, with defaults for missing keys. An unrecognised
            // protocol shows only the name and protocol rows.
            if (protocol.equals("rcv")) {
                String rcvAddress = csif.extractIniValue("RCV", "RCV_Address", "");
                int rcvPort = csif.extractIniValueInt("RCV", "RCV_Port", 8010);
                strings.add(new SILine(__("RCV Server"), rcvAddress + ":" + rcvPort));
            } else
            if (protocol.equals("ntrip")) {
                String ntripAddress = csif.extractIniValue("NTRIP", "Ntrip_Address", "");
                int ntripPort = csif.extractIniValueInt("NTRIP", "Ntrip_Port", 8080);
                String ntripMP = csif.extractIniValue("NTRIP", "Ntrip_MP", "");
                strings.add(new SILine(__("Ntrip Server"), ntripAddress + ":" + ntripPort));
                strings.add(new SILine(__("Mount point"), ntripMP));
            } else
            if (protocol.equals("fh")) {
                String FH_Zone = csif.extractIniValue("FH", "FH_Zone", "usa");
                // Any FH zone other than "usa" is shown with the EU settings.
                if (FH_Zone.equals("usa")) {
                    String fh_usa_protocol = csif.extractIniValue("FH", "FH_USA_Protocol", "simrx");
                    int fh_usa_frule = csif.extractIniValueInt("FH", "FH_USA_FRule", 0);
                    strings.add(new SILine(__("FH USA"), fh_usa_protocol));
                    strings.add(new SILine(__("FH FRule"), fh_usa_frule+""));
                } else {
                    String fh_eu_protocol = csif.extractIniValue("FH", "FH_EU_Protocol", "simrx");
                    int fh_eu_freq = csif.extractIniValueInt("FH", "FH_EU_Frequency_RX", 0);
                    strings.add(new SILine(__("FH EU"), fh_eu_protocol));
                    strings.add(new SILine(__("FH Freq"), fh_eu_freq + " " + __("Hz")));
                }
            } else
            if (protocol.equals("uhf")) {
                int uhf_freq = csif.extractIniValueInt("UHF", "UHF_Frequency", 30);
                String uhf_protocol = csif.extractIniValue("UHF", "UHF_Protocol", "");
                strings.add(new SILine(__("UHF Freq"), uhf_freq + " " + __("Hz")));
                strings.add(new SILine(__("UHF Prot."), uhf_protocol));
            } else
            if (protocol.equals("csd")) {
                String csd_phone = csif.extractIniValue("CSD", "CSD_Phone", "");
                int csd_sim_card = csif.extractIniValueInt("CSD", "CSD_SIMCard", 1);
                strings.add(new SILine(__("CSD Phone"), csd_phone));
                strings.add(new SILine(__("SimCard"), csd_sim_card+""));
            }

        }

        // Try to get receiver info
        ReceiverInfo ri = jdb.findGnssReceiverByDbid(pt.survey_gnss_receiver_id);
        if ( ri != null && ri.Id != null) {
            strings.add(new SILine(__("Receiver"), "", SILine.TitleTextSize.LARGE));
            strings.add(new SILine(__("Id"), ri.Id));
            strings.add(new SILine(__("SN"), ri.Board + " " + ri.SN));
        }

        // show the collected lines
        ListView lv = (ListView) findViewById(R.id.listView1);

        SurveyPointSurveyInfoListAdapter sl_adapter = new SurveyPointSurveyInfoListAdapter(this, strings);

        lv.setAdapter(sl_adapter);
    }
}
