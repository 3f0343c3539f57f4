/*
 * Lets the user attach the receiver reported by ReceiverModel to the DPOS service with a key, or
 * revoke that attachment. Each onResume loads the debug flag, shows the server label and runs
 * checkHandshake on a worker thread. That thread fills _hw with product and system ids, reads any
 * saved handshake data and sets _isHandshaked. The single button then either handshakes (state 0)
 * or revokes (state 1) on another worker thread. Workers write shared fields such as _result and
 * _dpos, and hand UI updates back to the main thread through _h2.
 */
package com.eldenia.opusprocess;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.app.generated.JvdUserCenter.Inventory.HandshakeResponseDto;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.storage.RTKBase;
import com.eldenia.utils.Base64;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.util.UUID;

public class AttachDeviceActivity extends JavadActivity {

    /**
     * Created in onCreate on the main thread, so runnables posted to it from worker threads run
     * there and may touch views.
     */
    public Handler     _h2;
    public RTKBase     _base  = null;
    public Coordinate  _coordinate = null;
    /**
     * Chooses the debug or main server for every DPOS call; loaded from settings on resume and
     * flipped by the menu item.
     */
    public boolean _isDebug;
    /**
     * Receiver info replaced by each checkHandshake, which also fills its productId and systemId
     * before any handshake or revoke uses them.
     */
    public ReceiverInfo    _hw;
    /**
     * Tri-state: -1 from the start of checkHandshake until it decides, 0 when not handshaked, 1
     * when the server confirms the handshake.
     */
    public int     _isHandshaked;
    public DPOS    _dpos;
    /**
     * Copied from the key box on the main thread; the worker thread reads this field instead of
     * the view.
     */
    public String  _strKey;
    /**
     * Written by a worker thread and read by the runnable that thread posts to _h2.
     */
    public boolean _result;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_attach_device);

        _h2 = new Handler();

        Button buttonHandshake = (Button) findViewById(R.id.buttonHandshake);

        buttonHandshake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds the client from the receiver Id when checkHandshake did not create one,
                // which it only does when saved handshake data exists.
                if (AttachDeviceActivity.this._dpos == null) {
                    if (AttachDeviceActivity.this._hw != null) {
                        AttachDeviceActivity.this._dpos = new DPOS(AttachDeviceActivity.this._hw.Id);
                    }
                }

                // State -1 matches neither branch, so clicks do nothing until checkHandshake
                // settles on 0 or 1.
                if (AttachDeviceActivity.this._isHandshaked == 0) {
                    EditText editKey = (EditText)findViewById(R.id.editKey);
                    AttachDeviceActivity.this._strKey = editKey.getText().toString();

                    // The network call runs off the main thread; the toast is posted back through
                    // _h2.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Without receiver info no request is made and the result is false.
                            if (AttachDeviceActivity.this._hw != null) {
                                HandshakeResponseDto res = AttachDeviceActivity.this._dpos.handshakeDevice(AttachDeviceActivity.this._strKey,
                                        AttachDeviceActivity.this._hw.Id, AttachDeviceActivity.this._hw.SN, AttachDeviceActivity.this._hw.productId,
                                        AttachDeviceActivity.this._hw.systemId, AttachDeviceActivity.this._isDebug);
                                // Any non-null response counts as success; it is stored under the
                                // receiver Id before the result flag is set.
                                if (res != null) {
                                    // Save data to file...
                                    DPOS.saveDeviceDPOSData(AttachDeviceActivity.this._hw, res, AttachDeviceActivity.this._hw.Id);
                                    AttachDeviceActivity.this._result = true;
                                }
                                else
                                    AttachDeviceActivity.this._result = false;
                            }
                            else
                                AttachDeviceActivity.this._result = false;

                            _h2.post(new Runnable() {
                                @Override
                                public void run() {
                                    String msg = AttachDeviceActivity.this._result? "Handshaked": "Handshake error!";
                                    Toast.makeText(AttachDeviceActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }).start();
                }
                else {
                    // Revoke path, taken once checkHandshake has confirmed the handshake.
                    if (AttachDeviceActivity.this._isHandshaked == 1) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                HandshakeResponseDto res = null;
                                if (AttachDeviceActivity.this._hw != null)
                                    res = DPOS.readDeviceDPOSData(AttachDeviceActivity.this._hw.Id);
                                // Stays -1 unless client, receiver and saved data are all present,
                                // which makes the result false.
                                int httpStatus = -1;
                                if (AttachDeviceActivity.this._dpos != null && AttachDeviceActivity.this._hw != null && res != null) {
                                    String key = res.getHandshakeKey();
                                    httpStatus = AttachDeviceActivity.this._dpos.revokeDevice(key, AttachDeviceActivity.this._hw.Id,
                                            AttachDeviceActivity.this._hw.SN, AttachDeviceActivity.this._hw.productId,
                                            AttachDeviceActivity.this._hw.systemId, AttachDeviceActivity.this._isDebug);
                                }
                                // Only 2xx statuses count as revoked: for example 204 succeeds,
                                // while 401 or the initial -1 fails.
                                AttachDeviceActivity.this._result = (httpStatus >= 200 && httpStatus <= 299);

                                _h2.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String msg;
                                        if (!AttachDeviceActivity.this._result || AttachDeviceActivity.this._hw == null) {
                                            msg = "Handshake error!";
                                        } else {
                                            // Runs on the main thread inside the posted runnable,
                                            // and only after a 2xx revoke with receiver info
                                            // present.
                                            File file = new File(FileFunctions.getDPOSDevicesFolder(), AttachDeviceActivity.this._hw.Id + ".ini");
                                            if (file.exists()) {
                                                FileFunctions.deleteFile(file);
                                            }

                                            msg = "Revoked ok";
                                        }

                                        Toast.makeText(AttachDeviceActivity.this, msg, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }
        });

    }

    /**
     * Only the debug flag is taken from the stored settings.
     */
    public void loadSettingsFromFile() {
        DPOSProcessSettings settings = new DPOSProcessSettings();
        settings.loadSettingsFromFile();
        _isDebug = settings.isDebug;
    }

    /**
     * Shows which server the next calls use; the label is passed through __ before display.
     */
    public void setDPOSServerName() {
        TextView textView = (TextView) findViewById(R.id.textDPOSServer2);
        String name = _isDebug? "Debug (dpos-dev.geodesy.example)": "Main (app.geodesy.example)";
        textView.setText(__(name));
    }


    /**
     * Order matters: the flag must be loaded before the server label and the check, which both
     * read it.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadSettingsFromFile();
        setDPOSServerName();
        checkHandshake();
    }

    @Override
    public void closeActivity() {
        super.closeActivity();
    }

    /**
     * Prepares _hw on a worker thread, rebuilds _dpos from the saved credentials and asks the
     * server whether this receiver is still handshaked. The button and status text are then set
     * through _h2 from the final state.
     */
    public void checkHandshake() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                HandshakeResponseDto res = null;
                ReceiverModel model = ReceiverModel.getInstance();
                AttachDeviceActivity.this._isHandshaked = -1;
                if (model.isWorking()) {
                    AttachDeviceActivity.this._hw = model.getReceiverInfo();
                    if (AttachDeviceActivity.this._hw != null) {
                        // Picks productId by receiver model; the two models tested here and any
                        // model not matched below get the same fallback value.
                        if (!(model.isTriumph3() || model.isOmega()) ) {
                            if (model.isTriumph2()) {
                                AttachDeviceActivity.this._hw.productId = "a1e482ca-d4f3-11e7-8341-12a016a240bd";
                            }
                            else {
                                if (model.isTriumph1M() || model.isTriumph1MPlus()) {
                                    AttachDeviceActivity.this._hw.productId = "a1e48334-d4f3-11e7-8341-12a016a240bd";
                                }
                                else {
                                    // This model test is reached only when the two earlier model
                                    // tests failed.
                                    if (!model.isTriumph1() && model.isTriumphLS()) {
                                        AttachDeviceActivity.this._hw.productId = "D783E846-75F5-4317-81C2-C76B948822DB";
                                    }
                                    else {
                                        AttachDeviceActivity.this._hw.productId = "1069356c-bff0-411c-ae61-b4e61937b702";
                                    }
                                }
                            }
                        }
                        else {
                            AttachDeviceActivity.this._hw.productId = "1069356c-bff0-411c-ae61-b4e61937b702";
                        }
                        // Derived from the receiver Id and serial number by
                        // getSystemIdForReceiver, which pads those fields in place.
                        AttachDeviceActivity.this._hw.systemId = AttachDeviceActivity.this.getSystemIdForReceiver(AttachDeviceActivity.this._hw.Id, AttachDeviceActivity.this._hw.SN);
                    }
                }
                else {
                    AttachDeviceActivity.this._hw = null;
                }
                if (AttachDeviceActivity.this._hw != null) {
                    res = DPOS.readDeviceDPOSData(AttachDeviceActivity.this._hw != null ? AttachDeviceActivity.this._hw.Id : null);
                }
                // Saved data supplies the credentials; without it the state becomes 0 and no
                // server call is made.
                if (res != null) {
                    AttachDeviceActivity.this._dpos = new DPOS(AttachDeviceActivity.this._hw != null ? AttachDeviceActivity.this._hw.Id : null);
                    AttachDeviceActivity.this._dpos.setHawkidAndSecreet(res.getCredentialId(), res.getSecret());
                    // A non-null server answer means handshaked; null leaves state 0, so the
                    // button offers a new handshake.
                    if (AttachDeviceActivity.this._dpos.isHandshakeDevice(AttachDeviceActivity.this._isDebug) != null) {
                        AttachDeviceActivity.this._isHandshaked = 1;
                    }
                    else {
                        AttachDeviceActivity.this._isHandshaked = 0;
                    }
                }
                else {
                    // Covers both no saved data and no working receiver, so every run of this
                    // thread ends with state 0 or 1.
                    AttachDeviceActivity.this._isHandshaked = 0;
                }

                // Update
                final HandshakeResponseDto finalRes = res;
                _h2.post(new Runnable() {
                    @Override
                    public void run() {
                        // State 1 is only set together with a non-null response, so finalRes can
                        // fill the key box with the stored key.
                        if (_isHandshaked == 1) {
                            TextView t = (TextView) findViewById(R.id.textStatus);
                            t.setText(Html.fromHtml(getString(R.string.html_revoke)));
                            Button b = (Button) findViewById(R.id.buttonHandshake);
                            b.setText(R.string.button_revoke);
                            b.setEnabled(true);
                            EditText editKey = (EditText)findViewById(R.id.editKey);
                            editKey.setText(finalRes.getHandshakeKey());
                        }
                        else {
                            if (_isHandshaked == 0) {
                                TextView t = (TextView) findViewById(R.id.textStatus);
                                t.setText(Html.fromHtml(getString(R.string.html_handshake)));
                                Button b = (Button)findViewById(R.id.buttonHandshake);
                                b.setText(R.string.button_handshake);
                                b.setEnabled(true);
                            }
                            else {
                                // For state -1 the button is disabled, so no request can start
                                // from it.
                                TextView t = (TextView) findViewById(R.id.textStatus);
                                t.setText(Html.fromHtml(getString(R.string.html_no_internet)));
                                Button b = (Button)findViewById(R.id.buttonHandshake);
                                b.setText(R.string.button_handshake);
                                b.setEnabled(false);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.attach_device);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Syncs the checkbox with _isDebug each time the menu is shown.
        MenuItem item = menu.findItem(R.id.use_debug_server);
        if (item != null) {
            item.setChecked(_isDebug);
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.use_debug_server)
        {
            // The item still holds the old checked state here, so negating it gives the new flag.
            // The change lives only in _isDebug, and the next onResume replaces it with the value
            // loaded from settings.
            _isDebug = !item.isChecked();
            setDPOSServerName();
            checkHandshake();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a name-based UUID from 16 bytes: 13 bytes packed from the first 26 characters of
     * _hw.Id and 3 bytes from _hw.SN. Both fields are read from _hw and left-padded in place.
     */
    public String getSystemIdForReceiver(String deviceID, String deviceSN) {
        byte Id[] = new byte[16];
        int a;

        // Returns an empty string when there is no receiver info.
        if (this._hw == null) {
            return "";
        }

        Base64.encodeBase64String(deviceID.getBytes());

        // Left-pads the Id with zeros to at least 26 characters and writes it back into _hw; only
        // the first 26 are used, so longer Ids are cut.
        while (this._hw.Id.length() < 26) {
            this._hw.Id = "0" + this._hw.Id;
        }

        byte bTmp = 0;
        for (a = 0; a < 26; ++a) {
            byte dTmp;
            // Digits map to 0 to 9; other characters map to 10 plus their offset from 'A', so 'A'
            // to 'F' become 10 to 15.
            if (this._hw.Id.charAt(a) <= '9') {
                dTmp = (byte)(this._hw.Id.charAt(a) - 48);
            } else {
                dTmp = (byte)(10 + (this._hw.Id.charAt(a) - 65));
            }

            // Even positions hold the low nibble and odd positions add the high nibble. For
            // example "3B" gives 3 + (11 << 4) = 179, or 0xB3, and 26 characters fill Id[0] to
            // Id[12].
            if ((a % 2) == 0) {
                bTmp = dTmp;
            } else {
                Id[a / 2] = (byte)(bTmp + (dTmp << 4));
            }
        }

        // The serial number gets the same left padding, to at least 5 characters.
        while (this._hw.SN.length() < 5) {
            this._hw.SN = "0" + this._hw.SN;
        }

        // Characters 2 to 4 of the serial go into Id[13] to Id[15] as digit values; for example SN
        // "123" pads to "00123" and gives 1, 2 and 3.
        for (a = 2; a < 5; ++a) {
            Id[a + 11] = (byte)(this._hw.SN.charAt(a) - 48);
        }

        // nameUUIDFromBytes hashes the 16 bytes with MD5 into a version 3 UUID, so the same Id and
        // serial always give the same system id.
        UUID uid = UUID.nameUUIDFromBytes(Id);

        return uid.toString();
    }
}
