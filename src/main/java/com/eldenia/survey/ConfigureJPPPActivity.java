/*
 * Android screen for editing one correction-source configuration held in the inherited _server
 * settings: beam channel parameters (frequency, baud rate, scrambling), the input source choice,
 * and NTRIP connection and coordinate-system options. onResume fills in missing defaults, builds
 * the spinners and pushes _server into the controls through setModemSettingsToControls and its
 * NTRIP half. saveModemSettings and saveServer read the controls back into _server and return an
 * error text, or an empty string on success. The source-table button validates the NTRIP fields
 * and then runs updateSourceTable. That method downloads or reuses a cached table on a worker
 * thread, reports back through the _hST handler, and opens a picker with request code 23, whose
 * result onActivityResult applies.
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.communication.JPPPInfo;
import com.eldenia.communication.JPPPParameters;
import com.eldenia.communication.JPPPSat;
import com.eldenia.communication.NtripParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.ntripclient.IsCancelListener;
import com.eldenia.survey.ntripclient.NtripClient;
import com.eldenia.survey.ntripclient.NtripSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;

import java.io.File;
import java.util.ArrayList;

public class ConfigureJPPPActivity extends ConfigureCorrectionStyleBaseActivity  implements IsCancelListener{
    /**
     * Modem status shown in the info line. Taken from the receiver in onResume only while null,
     * and refreshed by the background read.
     */
    public JPPPInfo _info;

    /**
     * The single source-table progress dialog, or null when none is showing. showUpdateProgress2
     * creates it and closeUpdateProgress2 clears it.
     */
    public ProgressDialog _progressDialog2;
    /**
     * Cancel flag for a source-table download. readSourceTable resets it, the dialog's Cancel
     * button sets it, and isCanceled reports it to NtripClient.
     */
    public boolean _isCanceled;

    /**
     * Connection values copied from the edit fields by updateSourceTable so the worker thread
     * reads fixed values instead of touching views.
     */
    public String _address;
    public int _port;
    public String _login;
    public String _password;
    public String _source_table;

    /**
     * Handler that receives the download result on the thread that created it. onSaveInstanceState
     * sets it to null.
     */
    public Handler _hST;
    /**
     * User coordinate systems from the favorites list, loaded in setModemSettingsToControlsNtrip.
     * Entry i appears at spinner position i + 1, because position 0 is "Read from receiver".
     */
    public ArrayList _cses;

    public final void closeUpdateProgress2()
    {
        // Nulling the field after dismiss lets showUpdateProgress2 build a new dialog next time
        // and makes repeated calls harmless.
        if(_progressDialog2!=null)
        {
            _progressDialog2.dismiss();
            _progressDialog2 = null;
        }
    }

    public void enableControlsDependsOnChannel()
    {
        // The channel spinner holds one item per preset followed by a final "User" item, so any
        // position at or past the preset count means user-entered values. With 3 presets,
        // positions 0 to 2 are presets and position 3 is "User".
        boolean user = ( ((Spinner)findViewById(R.id.spinnerChannel)).getSelectedItemPosition() >= JPPPSat.getSats().length);
        // Only the user channel lets these three fields be edited; for presets they just display
        // the preset values.
        int[] ids = { R.id.editCFNom, R.id.editDRNom, R.id.editSCRV };
        for(int id : ids)
        {
            View v = findViewById(id);
            if(v != null)
                v.setEnabled(user);
        }
    }
    public void enableNtripControlsDependsOnSource()
    {
        // Position 0 of the source spinner is beam only, so the NTRIP section shows only for the
        // later positions.
        boolean ntrip = ( ((Spinner)findViewById(R.id.spinnerSource)).getSelectedItemPosition() > 0);
        findViewById(R.id.layoutNtrip).setVisibility(ntrip ? View.VISIBLE : View.GONE);
    }
    /**
     * Converts a seconds count into the app's date-time format and keeps only the part before the
     * first space. Text that is not an integer is returned unchanged.
     */
    public String expirationToDate(String time_secs)
    {
        try {
            int secs = Integer.parseInt(time_secs);
            // time base offset in seconds
            String res = FileTimeAndSizeConversion.formatTimeString(secs, -567993600L, ConvertAndFormat.getInstance().getDateTimeFormat());
            // index > 0 keeps the full string when there is no space or when it starts with one.
            int index = res.indexOf(' ');
            if (index > 0)
                return res.substring(0, index);
            return res;
        }catch (NumberFormatException e)
        {
            return time_secs;
        }
    }
    /**
     * Formats a numeric id as "025-" plus six zero-padded digits, so "42" becomes "025-000042".
     * Any non-integer text falls through and is returned as is.
     */
    public String idToString(String src)
    {
        try
        {
            int id = Integer.parseInt(src);
            return String.format("025-%06d", id);
        }
        catch (NumberFormatException e)
        {
        }
        return src;
    }
    @Override
    public boolean isCanceled() {
        return _isCanceled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 23 is the one updateSourceTable uses when it opens the source-table picker.
        if(requestCode == 23 && resultCode == RESULT_OK)
        {
            // A refresh request deletes the cached table file. readSourceTable therefore finds no
            // file and downloads a fresh copy.
            if(data.hasExtra("REFRESH_SOURCE_TABLE"))
            {
                File fn = NtripClient.getSourceTableFileName(_address, _port);
                FileFunctions.deleteFile(fn);
                updateSourceTable();
            }
            else
            {
                // Otherwise the picker returned a chosen mount point and GGA setting.
                String mount_point = data.getStringExtra("MOUNT_POINT");
                int gga = data.getIntExtra("GGA", 0);
                String corr_type = data.getStringExtra("CORRECTION_TYPE");
                setSpinnerCorrectionType(false);
                if(mount_point!=null) {
                    _server._ntrip._mount_point = mount_point;
                    setTextForEditText((EditText) findViewById(R.id.editMountPoint), _server._ntrip._mount_point);
                    // The saved control values are patched as well. When restoreControlsFromValue
                    // replays them in onResume, they then show the picked mount point and GGA
                    // state instead of the older ones.
                    ArrayList<ControlValue> _valuecontrols_last = _valuecontrols;
                    if (_valuecontrols_last != null) {
                        for (ControlValue cv : _valuecontrols_last) {
                            if (cv.controlid == R.id.editMountPoint)
                                cv.edittext = mount_point;
                            if (cv.controlid == R.id.spinnerCorrectionType)
                                cv.selectedposition = ((Spinner) findViewById(R.id.spinnerCorrectionType)).getSelectedItemPosition();
                            if (cv.controlid == R.id.chechGGA)
                                cv.ischecked = (gga > 0);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before the base onCreate runs so the flag is already in place during it.
        _isJPPP = true;
        super.onCreate(savedInstanceState, R.layout.activity_configure_jppp);
    }
    @Override
    public void onResume() {
        super.onResume();
        CorrectionSources csources = CorrectionSources.getInstance(_isRover, true);
        // Each missing piece of _server gets a default here, so the later code can read
        // _server._jppp and _server._ntrip without null checks.
        if(_server == null)
            _server = new ServerSettings(csources.generateConfigurationName("My J-Star"));
        if(_server._jppp == null)
        {
            _server._jppp = new JPPPParameters();
            _server._protocol = ServerSettings.EProtocol.PROTOCOL_JPPP;
        }
        if(_server._ntrip == null)
            _server._ntrip = new NtripSettings();
        if(_server._name == null)
            _server._name = csources.generateConfigurationName("My J-Star");

        Spinner spinner = findViewById(R.id.spinnerChannel);
        // List order must match enableControlsDependsOnChannel: all presets in JPPPSat order, then
        // "User" as the last item.
        ArrayList<String> list = new ArrayList<String>();
        final JPPPSat[] jppsats = JPPPSat.getSats();
        for (JPPPSat sat : jppsats)
        {
            list.add(sat.toString());
        }
        list.add(__("User"));
        setSpinnerAdapter(spinner, list);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String pos_str  = "";
                double freq = 0.0;
                String brt_str;
                String sc_str;
                JPPPParameters param = _server._jppp;
                // A preset fills the fields from its fixed values. The "User" item restores the
                // values last stored in _jppp, so switching back to User brings back what was
                // saved.
                if(position<jppsats.length){
                    JPPPSat sat = jppsats[position];
                    freq = sat.frequency;
                    brt_str = "" + sat.baudrate;
                    pos_str = sat.region;
                    sc_str = sat.scrv;
                }else{
                    try {
                        // userCfnom is stored as an integer a million times the displayed value,
                        // so "1545000000" shows as 1545.000000. If it does not parse, freq stays
                        // 0.0.
                        freq = Integer.parseInt(param.userCfnom) / 1000000.0;
                    }catch (NumberFormatException e)
                    {
                    }
                    brt_str = param.userDrnom;
                    sc_str = param.userScrv;
                }
                ((TextView)findViewById(R.id.textChannelRegion)).setText(pos_str + "\n");
                ((EditText)findViewById(R.id.editCFNom)).setText(String.format("%.6f", freq));
                ((EditText)findViewById(R.id.editDRNom)).setText(brt_str);
                ((EditText)findViewById(R.id.editSCRV)).setText(sc_str);
                // Editing is enabled again only when the user item is selected.
                enableControlsDependsOnChannel();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ((Spinner)findViewById(R.id.spinnerSource)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                enableNtripControlsDependsOnSource();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ((Button)findViewById(R.id.buttonSourceTable)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true skips the mount-point check, since the mount point is normally chosen from
                // the table this button fetches.
                String res = saveServer(true);
                if(res!=null && res.length()>0)
                {
                    showToastLong(res);
                }
                else {
                    updateSourceTable();
                }
            }
        });

        RTKSetupActivity.updateConnectedToSpinner((Spinner) findViewById(R.id.spinnerConnectedTo), this);

        // Receiver info is fetched only once, so a value already read in the background is not
        // replaced.
        if(_info==null)
            _info = ((ReceiverModel)ReceiverModel.getInstance()).getJPPPInfo();
        setModemSettingsToControls();
        // On a fresh start the controls show _server. When restoring, the values saved from the
        // controls are replayed over what setModemSettingsToControls just set.
        if(!_shouldRestoreControlsFromValues){
            setTextForEditText((EditText) findViewById(R.id.editConfigurationName), _server._name);
            setModemSettingsToControls();
        }
        else
            restoreControlsFromValue();
        // Cleared so later resumes load from _server again.
        _shouldRestoreControlsFromValues = false;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Dropping the handler and dismissing the dialog means no progress dialog is still
        // attached to the activity after its state is saved.
        _hST = null;
        closeUpdateProgress2();
        super.onSaveInstanceState(outState);
    }
    /**
     * Loads the beam settings, modem info and NTRIP settings from the receiver into _server. The
     * caller then shows them with setModemSettingsToControls.
     */
    @Override
    public void readModemSettingsFromReceiverInBackground() {
        ReceiverModel DLL = ReceiverModel.getInstance();
        JPPPParameters params = DLL.getJPPPParameters();
        _info = DLL.getJPPPInfo();
        _server._jppp = params;
        // The correction type derived here is replaced by the one computed from the selected port
        // in readModemSettingsFromReceiverInBackgroundNtrip, which runs last.
        String inputmode = DLL.getPortInputMode("dev/tcpcl/a");
        int pos = RTKBaseParameters.getCorrectionPosition(inputmode);
        String s = RTKBaseParameters.getCorrectionString(pos);
        _server._correction_type = s;
        readModemSettingsFromReceiverInBackgroundNtrip();
    }
    /**
     * Copies the receiver's NTRIP parameters into _server._ntrip, using fixed fallbacks when the
     * numeric fields do not parse.
     */
    public void readModemSettingsFromReceiverInBackgroundNtrip() {
        ReceiverModel DLL = ReceiverModel.getInstance();
        NtripParameters params = DLL.getNtripParameters();
        _server._ntrip._address = params.ipAddress;
        try {
            _server._ntrip._port = Integer.parseInt(params.networkPort);
        } catch (NumberFormatException e) {
            // An unparsable port falls back to 8002, the same default that saveServer and
            // updateSourceTable use.
            _server._ntrip._port = 8002;
        }
        _server._ntrip._mount_point = params.mountPoint;
        try {
            _server._ntrip._gga = Integer.parseInt(params.gga);
        } catch (NumberFormatException e) {
            // A GGA value that does not parse becomes 5, the value saveServer stores for a checked
            // GGA box.
            _server._ntrip._gga = 5;
        }
        _server._ntrip._login = params.login;
        _server._ntrip._password = params.password;

        // The port name comes from the selected port letter, for example "dev/" plus the name that
        // AIMPortToString gives for 'a'.
        String inputmode = DLL.getPortInputMode("dev/"+ReceiverModel.AIMPortToString(_server._aimport));
        int pos = RTKBaseParameters.getCorrectionPosition(inputmode);
        String s = RTKBaseParameters.getCorrectionString(pos);
        _server._correction_type = s;
    }
    /**
     * Validates the controls and writes them into _server. Returns the first error text found, or
     * "" when everything was stored. Fields checked before an error are already written to
     * _server.
     */
    @Override
    public String saveModemSettings() {
        final EditText editConfName = findViewById(R.id.editConfigurationName);
        _server._name = editConfName.getText().toString();
        if(_server._name.length() == 0)
            return  __("Empty configuration name!");

        CorrectionSources csources = CorrectionSources.getInstance(_isRover, true);
        if (_server._name == null || _server._name.equals(csources.NEW_CSD_CALL_STYLENAME()))
            _server._name = csources.generateConfigurationName("My JPPP");

        _server._protocol = ServerSettings.EProtocol.PROTOCOL_JPPP;
        int channel = ((Spinner)findViewById(R.id.spinnerChannel)).getSelectedItemPosition();
        String chan = "user";
        _server._jppp.chan = chan;
        String cfreq = ((EditText)findViewById(R.id.editCFNom)).getText().toString();
        // Accepting a comma as the decimal separator covers text produced by the locale-dependent
        // "%.6f" formatting used when filling this field.
        cfreq = cfreq.replace(",", ".");
        try
        {
            // Example: 1545.5 becomes 1545500000, which is inside the range. Values from about
            // 2147.48 upward exceed int, and the cast then clamps them to Integer.MAX_VALUE, which
            // is above 2000000000 and so is rejected too.
            int val = (int)(Double.parseDouble(cfreq) * 1000000);
            if(val<1000000000 || val>2000000000)
                return __("Wrong Beam Frequency value");
            _server._jppp.userCfnom = "" + val;
        }catch (NumberFormatException e)
        {
            return __("Wrong Beam Frequency");
        }
        String baud = ((EditText)findViewById(R.id.editDRNom)).getText().toString();
        try
        {
            int val = Integer.parseInt(baud);
            if(val<100 || val>10000)
                return __("Wrong baud rate value");
            _server._jppp.userDrnom = "" + val;
        }catch (NumberFormatException e)
        {
            return __("Wrong baud rate");
        }
        String scrv = ((EditText)findViewById(R.id.editSCRV)).getText().toString();
        // Scrambling must be exactly four characters; its content is not checked.
        if(scrv.length()!=4)
            return __("Wrong scrambling");
        _server._jppp.userScrv = scrv;
        int psrc = ((Spinner)findViewById(R.id.spinnerSource)).getSelectedItemPosition();
        // Source positions: 0 beam, 1 ntrip, anything else auto. setModemSettingsToControls maps
        // these back the same way.
        switch (psrc)
        {
            case 0:
                _server._jppp.src = "beam";
                break;
            case 1:
                _server._jppp.src = "ntrip";
                break;
            default:
                _server._jppp.src = "auto";
                break;
        }
        psrc = ((Spinner)findViewById(R.id.spinnerPreferenceSource)).getSelectedItemPosition();
        // Only positions 0 and 1 change the preference; any other position leaves the stored value
        // unchanged.
        switch (psrc)
        {
            case 0:
                _server._jppp.prefer = "beam";
                break;
            case 1:
                _server._jppp.prefer = "ntrip";
                break;
        }

        // Beam-only sources use the WGS84 frame and clear the RTCM3 flags. Every other source also
        // saves the NTRIP section, which in this case requires a mount point.
        if(_server._jppp.src == null || _server._jppp.src.equals("beam")) {
            _server._refframe = new CSGUID(CSGUID.WGS84GUID());
            _server._rtcm3_datum_got = false;
            _server._rtcm3_grid_got = false;
            _server._rtcm3_geoid_got = false;
        }
        else
        {
            String res = saveServer(false);
            if(res!=null && res.length()>0)
                return res;
        }
        // These are stored only after every check above has passed.
        _server._correction_type = "jppp";
        _server._correction_period = 1.0;
        _server._rover_computation_mode = "extrap";

        return "";
    }
    /**
     * Pushes _server into the beam controls and the info line, then into the NTRIP controls.
     */
    @Override
    public void setModemSettingsToControls() {
        Spinner spinner = ((Spinner) findViewById(R.id.spinnerChannel));
        double cfnom = 0;
        try {
            cfnom = Integer.parseInt(_server._jppp.userCfnom)/1000000.0;
        }catch (NumberFormatException e)
        {
        }
        ((EditText) findViewById(R.id.editCFNom)).setText(String.format("%.6f", cfnom));
        ((EditText) findViewById(R.id.editDRNom)).setText(_server._jppp.userDrnom);
        ((EditText) findViewById(R.id.editSCRV)).setText(_server._jppp.userScrv);
        String region = "";
        final JPPPSat[] jppsats = JPPPSat.getSats();
        // The channel is chosen by matching the stored frequency against the presets. A frequency
        // that matches none selects the final "User" item, at index jppsats.length.
        int index = JPPPSat.findSatIndex(_server._jppp.userCfnom);
        if(index>=0)
            region = jppsats[index].region;
        else
            index = jppsats.length; //user

        spinner.setSelection(index);
        ((TextView)findViewById(R.id.textChannelRegion)).setText(region);
        enableControlsDependsOnChannel();

        spinner = ((Spinner) findViewById(R.id.spinnerSource));
        // A null or unknown src selects position 2, the auto item.
        int selection = 2;
        if(_server._jppp.src!=null){
            if(_server._jppp.src.equals("beam"))
                selection = 0;
            else if (_server._jppp.src.equals("ntrip"))
                selection = 1;
        }
        spinner.setSelection(selection);
        enableNtripControlsDependsOnSource();
        if(_info!=null) {
            TextView t = findViewById(R.id.textModemInfo);
            t.setText(  __("ID:") + idToString(_info.id) + "   " +
                    __("Version:") + _info.version +" " +
                    __("Subscription Expiration:") + expirationToDate(_info.subscriptionExpiration) +
                    __("Sol:") + _info.sol +
                    __("Pos:") + _info.pos + "  " +
                    __("Warn:") + _info.warn + "  " +
                    __("Err:") + _info.error + "   " +
                    __("Sync:") + _info.sync);
        }
        setModemSettingsToControlsNtrip();
    }
    /**
     * Pushes _server's NTRIP, port, reference-frame and coordinate-system settings into their
     * controls and builds the summary text on the "More" button.
     */
    public void setModemSettingsToControlsNtrip() {
        final EditText editAddress = findViewById(R.id.editAddress);
        final EditText editNetworkPort = findViewById(R.id.editNetworkPort);
        final EditText editMountPoint = findViewById(R.id.editMountPoint);
        final EditText editLogin = findViewById(R.id.editLogin);
        final EditText editPassword = findViewById(R.id.editPassword);
        final CheckBox chechGGA = findViewById(R.id.chechGGA);
        final Spinner spinnerAimPort = findViewById(R.id.spinnerAimPort);
        final Spinner spinnerReferenceFrame = findViewById(R.id.spinnerReferenceFrame);
        final Spinner spinnerCoordinateSystem = findViewById(R.id.spinnerCoordinateSystem);
        final CheckBox checkCSFromVRS1 = findViewById(R.id.checkCSFromVRS1);
        final CheckBox checkCSFromVRS2 = findViewById(R.id.checkCSFromVRS2);
        final CheckBox checkCSFromVRS3 = findViewById(R.id.checkCSFromVRS3);
        final CheckBox checkCSFromVRS4 = findViewById(R.id.checkCSFromVRS4);

        setTextForEditText(editAddress, _server._ntrip._address);
        setTextForEditText(editNetworkPort, "" + _server._ntrip._port);
        setTextForEditText(editMountPoint, _server._ntrip._mount_point);
        setTextForEditText(editLogin, _server._ntrip._login);
        setTextForEditText(editPassword, _server._ntrip._password);
        chechGGA.setChecked(_server._ntrip._gga > 0);

        // On the receiver models checked here, port 'b' is replaced by 'P' and the user is told
        // about the change.
        if (_server._aimport == 'b' && (ReceiverModel.getInstance().isTriumph3() ||  ReceiverModel.getInstance().isTriumph3NR())) {
            showToastLong(R.string.dev_ser_b_changed_to_dev_tcpcl_a_for_triumph_3);
            _server._aimport = 'P';
        }

        // Port letters map to spinner positions 'a'..'d' -> 0..3 and 'P' -> 4, so 'c' selects 2.
        // Any other letter leaves -1. saveServer applies the reverse mapping.
        int selectpos = -1;
        if(_server._aimport >= 'a'  && _server._aimport <= 'd')
            selectpos = _server._aimport - 'a';
        else if (_server._aimport == 'P')
            selectpos = 4;
        spinnerAimPort.setSelection(selectpos);

        ConvertAndFormat conv = ConvertAndFormat.getInstance();
        CSFavorites favorites = CSFavorites.getInstance();
        CSGUID gotcsid = _server._rtcm3cs;
        _cses = favorites.getUserCSList();
        // Position 0 ("Read from receiver") stays selected unless the stored RTCM3 coordinate
        // system matches a favorite, which is then at its list index plus one.
        selectpos = 0;

        ArrayList<String> list = new ArrayList<String>();
        list.add(__("Read from receiver"));
        for(int i=0; i<_cses.size(); i++)
        {
            if(gotcsid!=null && gotcsid.equals(((CS)_cses.get(i)).csid))
                selectpos = i+1;
            list.add(((CS)_cses.get(i)).name);
        }
        setSpinnerAdapter(spinnerCoordinateSystem, list);
        if(selectpos>=0)
            spinnerCoordinateSystem.setSelection(selectpos);

        CSGUID refframe = _server._refframe;
        // An empty guid stands in for a missing frame so the equals call below can run. No entry
        // is then expected to match, and position 0 is kept.
        if(refframe==null)
            refframe = new CSGUID("");

        //spinnerReferenceFrame
        selectpos = 0;
        String[] refframes = getResources().getStringArray(R.array.reference_frame_values_wo_rtcm3_array);
        for(int i=0; i<refframes.length; i++)
        {
            if(refframe.guid.equals(refframes[i]))
            {
                selectpos = i;
                break;
            }
        }
        spinnerReferenceFrame.setSelection(selectpos);

        if(checkCSFromVRS1!=null)
            checkCSFromVRS1.setChecked( _server._refframe!=null && _server._refframe.isRTCM3() );
        if(checkCSFromVRS2!=null)
            checkCSFromVRS2.setChecked( _server._rtcm3_datum_got );
        if(checkCSFromVRS3!=null)
            checkCSFromVRS3.setChecked( _server._rtcm3_grid_got );
        if(checkCSFromVRS4!=null)
            checkCSFromVRS4.setChecked( _server._rtcm3_geoid_got );

        // This order matters: the checkboxes must be set before the visibility updates, because
        // those updates read VRS1's state.
        updateCSFromVRSControls();
        refFrameChanged();

        // The button shows a summary of period, port and frame. For RTCM3 frames it also shows the
        // chosen coordinate system, or "read from receiver" when none is set or it is itself
        // RTCM3.
        Button b = findViewById(R.id.buttonMore);
        String s = __("Period") + ":" + _server._correction_period + " " + __("Hz") + "\n" +
                __("AuxPort") + ":" +ReceiverModel.AIMPortToString(_server._aimport) +"\n"+
                __("Ref."+"Frame") + ":" + _server._refframe;
        if(_server._refframe.isRTCM3())
        {
            s += " (" + __("CS") + ":";
            if(_server._rtcm3cs!=null && !_server._rtcm3cs.isNull() && !_server._rtcm3cs.isRTCM3())
                s += _server._rtcm3cs.toString();
            else
                s += __("read from receiver");
            s += ")";
        }
        b.setText(s);
    }
    @Override
    public void saveConnectedTo()
    {
        Spinner s = findViewById(R.id.spinnerConnectedTo);
        int pos = s.getSelectedItemPosition();
        // Positions 0 to 3 map to the four connection kinds; any other position keeps the previous
        // value.
        switch (pos)
        {
            case 0:
                _server._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.CONTROLLER;
                break;

            case 1:
                _server._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.WIFI;
                break;

            case 2:
                _server._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.GSM_3G;
                break;

            case 3:
                _server._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.LAN;
                break;
        }
    }

    /**
     * Writes the NTRIP and coordinate-system controls into _server, then checks address, port and,
     * unless minandmax is true, mount point. Returns the error text or "". Values are stored
     * before validation, so a failing call still leaves them in _server.
     */
    public String saveServer(boolean minandmax) {
        if(_server._ntrip==null)
            _server._ntrip = new NtripSettings();
        saveConnectedTo();

        final EditText editAddress = (EditText) findViewById(R.id.editAddress);
        final EditText editNetworkPort = (EditText) findViewById(R.id.editNetworkPort);
        final EditText editMountPoint = (EditText) findViewById(R.id.editMountPoint);
        final EditText editLogin = (EditText) findViewById(R.id.editLogin);
        final EditText editPassword = (EditText) findViewById(R.id.editPassword);
        final CheckBox chechGGA = (CheckBox) findViewById(R.id.chechGGA);
        final Spinner spinnerCorrectionPeriod = (Spinner) findViewById(R.id.spinnerCorrectionPeriod);
        final Spinner spinnerAimPort = (Spinner) findViewById(R.id.spinnerAimPort);
        final Spinner spinnerReferenceFrame = (Spinner) findViewById(R.id.spinnerReferenceFrame);
        final Spinner spinnerCoordinateSystem = (Spinner) findViewById(R.id.spinnerCoordinateSystem);
        final CheckBox checkCSFromVRS1 = (CheckBox) findViewById(R.id.checkCSFromVRS1);
        final CheckBox checkCSFromVRS2 = (CheckBox) findViewById(R.id.checkCSFromVRS2);
        final CheckBox checkCSFromVRS3 = (CheckBox) findViewById(R.id.checkCSFromVRS3);
        final CheckBox checkCSFromVRS4 = (CheckBox) findViewById(R.id.checkCSFromVRS4);

        _server._ntrip._address = editAddress.getText().toString().trim();
        try {
            _server._ntrip._port = Integer.parseInt(editNetworkPort.getText().toString().trim());
        } catch (NumberFormatException e) {
            // A port that does not parse is stored as 8002 here but is still reported as "Wrong
            // port!" below.
            _server._ntrip._port = 8002;
        }
        _server._ntrip._mount_point = editMountPoint.getText().toString();
        _server._ntrip._login = editLogin.getText().toString();
        _server._ntrip._password = editPassword.getText().toString();
        // A checked box stores 5, and setModemSettingsToControlsNtrip treats any value above 0 as
        // checked.
        _server._ntrip._gga = chechGGA.isChecked() ? 5 : 0;

        //ReferenceFrame
        CSGUID goturefframeguid = new CSGUID("CSG_WGS_84");
        int selectpos = spinnerReferenceFrame.getSelectedItemPosition();
        String[] refframes_values = getResources().getStringArray(R.array.reference_frame_values_wo_rtcm3_array);
        // An out-of-range position, such as -1 when nothing is selected, keeps the "CSG_WGS_84"
        // default.
        if(selectpos>=0 && selectpos<refframes_values.length)
            goturefframeguid = new CSGUID(refframes_values[selectpos]);

        _server._refframe = goturefframeguid;
        CSGUID rtcm3csguid = null;
        if(_server._refframe.guid!=null && _server._refframe.isRTCM3()){
            int selection = -1;
            // first spinner item is "Read from receiver"
            if(spinnerCoordinateSystem!=null)
                selection = spinnerCoordinateSystem.getSelectedItemPosition() - 1;
            if(selection<0 || selection>=_cses.size())
                rtcm3csguid = new CSGUID("RTCM3");
            else
            {
                rtcm3csguid = ((CS)_cses.get(selection)).csid;
            }
        }
        _server._rtcm3cs = rtcm3csguid;

        // A checked VRS1 stores the frame as RTCM3. Otherwise an RTCM3 frame from the spinner
        // becomes WGS84, while the coordinate system chosen above stays in _rtcm3cs.
        if(checkCSFromVRS1!=null && checkCSFromVRS1.isChecked())
            _server._refframe = new CSGUID("RTCM3");
        else if(_server._refframe!=null && _server._refframe.isRTCM3())
            _server._refframe = new CSGUID(CSGUID.WGS84GUID());
        _server._rtcm3_datum_got = (checkCSFromVRS2!=null && checkCSFromVRS2.isChecked());
        _server._rtcm3_grid_got = (checkCSFromVRS3!=null && checkCSFromVRS3.isChecked());
        _server._rtcm3_geoid_got = (checkCSFromVRS4!=null && checkCSFromVRS4.isChecked());

        int pos = spinnerAimPort.getSelectedItemPosition();
        // Position 4 is 'P' and positions 0 to 3 are 'a' to 'd'. When nothing is selected (-1),
        // the stored port is kept.
        if(pos>=0)
            _server._aimport = (pos!=4) ? (char)(pos + 'a') : 'P';

        _server._rover_computation_mode = "extrap";

        if(editAddress.getText().toString().trim().length()==0)
            return __("Empty address!");
        if(editNetworkPort.getText().toString().trim().length()==0)
            return __("Empty port!");
        try {
            int port = Integer.parseInt(editNetworkPort.getText().toString().trim());
            // Zero and negative ports are rejected; no upper bound is checked.
            if(port<=0)
                return __("Wrong port!");
        } catch (NumberFormatException e) {
            return __("Wrong port!");
        }

        if(!minandmax && editMountPoint.getText().toString().trim().length()==0)
            return __("Empty mount point!");
        _server._ntrip._rover_corrections_type = "jppp";
        return "";
    }
    /**
     * VRS1 controls the other three checkboxes and the coordinate-system row. When VRS1 is absent
     * from the layout, everything stays enabled and visible.
     */
    public void updateCSFromVRSControls()
    {
        final CheckBox checkCSFromVRS1 = (CheckBox) findViewById(R.id.checkCSFromVRS1);
        final CheckBox checkCSFromVRS2 = (CheckBox) findViewById(R.id.checkCSFromVRS2);
        final CheckBox checkCSFromVRS3 = (CheckBox) findViewById(R.id.checkCSFromVRS3);
        final CheckBox checkCSFromVRS4 = (CheckBox) findViewById(R.id.checkCSFromVRS4);
        boolean enabled = true;
        if(checkCSFromVRS1!=null)
            enabled = checkCSFromVRS1.isChecked();
        if(checkCSFromVRS2!=null)
            checkCSFromVRS2.setEnabled(enabled);
        if(checkCSFromVRS3!=null)
            checkCSFromVRS3.setEnabled(enabled);
        if(checkCSFromVRS4!=null)
            checkCSFromVRS4.setEnabled(enabled);
        findViewById(R.id.textCoordinateSystem).setVisibility(enabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinnerCoordinateSystem).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
    /**
     * Shows the coordinate-system row only for an RTCM3 frame. The closing updateCSFromVRSControls
     * call then sets the same two views again, so its rule is the one that ends in effect.
     */
    public void refFrameChanged() {
        final Spinner spinnerReferenceFrame = (Spinner) findViewById(R.id.spinnerReferenceFrame);

        int selpos = spinnerReferenceFrame.getSelectedItemPosition();
        String[] refframes_values = getResources().getStringArray(R.array.reference_frame_values_wo_rtcm3_array);
        boolean rtcm3selected = false;
        if(selpos>=0 && selpos<refframes_values.length) {
            CSGUID guid = new CSGUID(refframes_values[selpos]);
            rtcm3selected = guid.isRTCM3();
        }
        findViewById(R.id.textCoordinateSystem).setVisibility(rtcm3selected ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinnerCoordinateSystem).setVisibility(rtcm3selected ? View.VISIBLE : View.GONE);
        updateCSFromVRSControls();
    }
    public final void showUpdateProgress2()
    {
        // No dialog is shown on an activity that is finishing or destroyed. A second call while
        // one is open does nothing.
        if(isFinishing() || isDestroyed())
            return;
        if(_progressDialog2==null)
        {
            ProgressDialog toDialog = new ProgressDialog(this);
            // Back and outside taps cannot close the dialog, so the Cancel button, which also sets
            // _isCanceled, is the only way to stop waiting.
            toDialog.setCancelable(false);
            toDialog.setCanceledOnTouchOutside(false);
            toDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            toDialog.setButton(DialogInterface.BUTTON_NEGATIVE, __("Cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    _isCanceled = true;
                    dialog.dismiss();
                }
            });
            _progressDialog2 = toDialog;
            _progressDialog2.setMessage(__("Reading setting..."));
            _progressDialog2.show();
        }
    }
    /**
     * Runs on the worker thread. Returns the source-table text, or null on failure. When a
     * callback is given it also posts what = 1 with the File on success, or what = -1 with an
     * error text.
     */
    public String readSourceTable(String address, int port, String user, String password, Handler callback)
    {
        File fn = NtripClient.getSourceTableFileName(address, port);
        boolean res = false;
        String content = null;

        // The flag is reset before downloading so a Cancel pressed during an earlier download does
        // not stop this one.
        _isCanceled = false;
        long file_length = fn.length();
        // A cached file is reused only when it is at least 6 * 1024 = 6144 bytes. A 5000-byte file
        // is downloaded again, with this activity passed as the cancel listener.
        if(!fn.exists() || file_length == 0 || file_length<6*1024)
            NtripClient.readSourceTable(fn, address, port, user, password, this);
        if(fn.exists()) {
            TextFile tf = new TextFile();
            res = tf.readTextFile(fn);
            if (res) {
                content = tf.getString();
                // A file counts as valid only when it reads back and contains both the start and
                // the end markers. An invalid file is deleted so the next attempt downloads again.
                res = content != null && content.indexOf("SOURCETABLE") != -1 && content.indexOf("ENDSOURCETABLE") != -1;
            }
            if (!res)
                FileFunctions.deleteFile(fn);
        }
        if(!res) {
            if (callback != null) {
                String msg = __("Can't read source table!");
                // The server's reply is added to the error only when it is shorter than 10 * 1000
                // characters, to keep the toast short.
                if(content!=null && content.length()>0 && content.length()<10*1000) //show answer if not large
                    msg += "\n" + content;
                Message.obtain(
                        callback,
                        -1,
                        msg).sendToTarget();
            }
             return null;
        }
        else if(content==null || content.indexOf("SOURCETABLE")==-1) //invalid result, no table data
        {
            if(callback!=null)
                Message.obtain(
                        callback,
                        -1,
                        __("Wrong source table data!")).sendToTarget();
            return null;
        }
        else {
            if(callback!=null)
                Message.obtain(
                        callback,
                        1,
                        fn).sendToTarget();
            return content;
        }
    }
    /**
     * Starts a source-table download from the current fields. It shows the progress dialog first,
     * and the handler closes it when any result arrives.
     */
    public void updateSourceTable()
    {
        showUpdateProgress2();
        final EditText editAddress = (EditText) findViewById(R.id.editAddress);
        final EditText editNetworkPort = (EditText) findViewById(R.id.editNetworkPort);
        final EditText editLogin = (EditText) findViewById(R.id.editLogin);
        final EditText editPassword = (EditText) findViewById(R.id.editPassword);
        _address = editAddress.getText().toString();
        _port = 8002;
        _login = editLogin.getText().toString();
        _password = editPassword.getText().toString();

        try {
            _port = Integer.parseInt(editNetworkPort.getText().toString());
        } catch (NumberFormatException e) {
            _port = 8002;
        }
        _source_table = null;

        // The handler is bound to the calling thread's looper, so handleMessage runs on the UI
        // thread, where toasts and starting an activity are allowed.
        _hST = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                closeUpdateProgress2();
                switch (msg.what) {
                    // what = -1 carries an error string and what = 1 carries the table File,
                    // matching readSourceTable's messages.
                    case -1: //errors
                        String msgs = (String) msg.obj;
                        Toast.makeText(ConfigureJPPPActivity.this, msgs, Toast.LENGTH_LONG).show();
                        break;

                    case 1:
                        File fn = (File)msg.obj;
                        if(fn!=null && fn.length()>0 && fn.exists()) {
                            // The settings are handed to the list adapter through a static field
                            // before this screen is opened again with the table file path. Request
                            // code 23 brings the pick back to onActivityResult.
                            SourceTableListAdapter._server = _server;
                            Intent intent = new Intent(ConfigureJPPPActivity.this, ConfigureJPPPActivity.class);
                            intent.putExtra("SourceTableFile", fn.getPath());
                            startActivityForResult(intent, 23);
                        }
                        break;
                }
            }
        };
        // The download runs off the UI thread. The runnable reads the fields copied above rather
        // than the edit fields.
        new Thread(new Runnable() {
            @Override
            public void run() {
                readSourceTable(_address, _port, _login, _password, _hST);
            }
        }).start();
    }
}
