/*
 * Lists nearby Bluetooth devices that pass a rangefinder name filter and, when one is tapped,
 * connects to it through the BleRangefinder singleton while a spinner dialog is shown. Connection
 * callbacks (DeviceConnectionListener) and measurement callbacks (RangefinderListener) do no UI
 * work themselves; each posts a Message with a numeric code to _connectedHandler, which updates
 * the dialog, shows toasts or shows the success alert on the thread that ran onCreate. The
 * _isBosch and _isLeica flags record which driver was started, and closeActivity uses them to
 * decide which singletons are freed and which only lose their listener. A separate GATT callback
 * with its UUID constants subscribes to one value characteristic and decodes each update as a
 * little-endian float.
 */
package com.eldenia.pairmodem;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bosch.BoschGLMCRangefinder2;
import com.bosch.glm100c.easy_connect.exc.BluetoothNotSupportedException;
import com.eldenia.communication.BluetoothDeviceFilter;
import com.eldenia.communication.BluetoothEnumerator;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.rangefinders.BleRangefinder;
import com.eldenia.communication.rangefinders.BoschGLMCRangefinder;
import com.eldenia.utils.JavadActivityWithBluetoothActivity;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.communication.RangefinderListener;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.UUID;

/**
 * The activity is its own connection listener, measurement listener and progress-dialog cancel
 * listener, so every driver callback comes back into this instance.
 */
@SuppressLint("NewApi")
@TargetApi(18)
public class FindRangefinderActivity extends JavadActivityWithBluetoothActivity implements DeviceConnectionListener, RangefinderListener, DialogInterface.OnCancelListener
{
    /**
     * Owns the device list behind listView1; a tapped row's position is passed straight to
     * getDevice to find the matching device.
     */
    public BluetoothEnumerator _bluetoothEnumerator = null;

    /**
     * Device chosen for the current attempt; showConnectedDialog reads its address and name, so it
     * must be set before a connection can succeed, which tryToStartRangeFinder does.
     */
    public BluetoothDevice _btdevice;
    /**
     * Spinner currently on screen, or null; each path that dismisses it also sets it to null, so
     * later null checks never touch a dismissed dialog.
     */
    public ProgressDialog _progressDialog;
    public Handler _connectedHandler;
    /**
     * True while paused or after closeActivity; showConnectionProgress checks it so no dialog is
     * opened for an activity that is not visible.
     */
    public boolean _isClosed;
    /**
     * Set by tryToStartRangeFinder once the BLE connect has been started; closeActivity keeps the
     * BleRangefinder alive only while this is true.
     */
    public boolean _isLeica = false;
    public boolean _isBosch = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_find_rangefinder);
        // When the check fails nothing below runs, so the handler stays null and the connection
        // callbacks, which test it for null, post nothing.
        if (!checkBluetoothAndContinue())
            return;

        _isClosed = false;
        // A non-empty address kept in BleRangefinder from an earlier connection is turned into a
        // device here and added to the list after enumeration, so that device is offered even if
        // discovery does not report it.
        BluetoothDevice cddevice = null;
        BleRangefinder bleRangefinder = BleRangefinder.getInstance();
        if (bleRangefinder.getAddress() != null && bleRangefinder.getAddress().length() > 0) {
            try {
                cddevice = getBluetoothAdapter().getRemoteDevice(bleRangefinder.getAddress());
            } catch (BluetoothNotSupportedException e) {
                // Without an adapter the remembered device is skipped; the rest of the screen is
                // still built.
                Log.e("BLUETOOTH", "Bluetooth getCurrentDevice() failed", e);
            }
        }

        ListView listView = (ListView) findViewById(R.id.listView1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(@SuppressWarnings("rawtypes") AdapterView parent, View view,
                                    int position, long id) {
                Log.d("BluetoothTest", "itemClick: position = " + position + ", id = " + id);

                // Rows with no device object are ignored instead of starting a connection.
                _btdevice = _bluetoothEnumerator.getDevice(position).device;
                if (_btdevice == null)
                    return;

                tryToStartRangeFinder(_btdevice);
            }
        });

        _bluetoothEnumerator = new BluetoothEnumerator(this, isBlackTheme());
        // The filter rejects a null device and accepts a device with no usable name; otherwise it
        // accepts only when the discovered name contains one of the two listed tokens, compared in
        // upper case. Example: "Disto D2 1234" becomes "DISTO D2 1234", which contains "DISTO", so
        // it is listed.
        _bluetoothEnumerator.setDeviceFilter(new BluetoothDeviceFilter() {
            @Override
            public boolean isOkDevice(BluetoothDevice device, String strName) {
                if (device == null) {
                    return false;
                }
                String name = device.getName();
                BluetoothClass btclass = device.getBluetoothClass();
                int majorClass = -1;
                int deviceClass = -1;
                if (btclass != null) {
                    majorClass = btclass.getMajorDeviceClass();
                    deviceClass = btclass.getDeviceClass();
                }
                // The device's own name falls back to the discovered name when it is null or
                // empty.
                if (name == null || name.length() == 0) {
                    if (strName != null && strName.length() > 0) {
                        name = strName;
                    }
                }
                // Reached only when the device reports a null name and the discovered name is null
                // or empty; such devices are kept in the list.
                if (name == null) {
                    return true;
                }
                // The match is made on strName, not on the fallback name computed above.
                if (strName.toUpperCase().indexOf("BOSCH") != -1)
                    return true;
                if (strName.toUpperCase().indexOf("DISTO") != -1)
                    return true;
                return false;
            }
        });
        // Enumeration starts before the remembered device is added, so both discovered and
        // remembered devices end up in the same list.
        _bluetoothEnumerator.enumerateBluetoothDevice();
        if (cddevice != null) {
            _bluetoothEnumerator.addBluetoothDeviceIntoList(cddevice);
        }

        if (!ThemeUtils.isBlackTheme()) {
            // Light themes get a fixed light-blue list background; the black theme keeps the
            // layout's own background.
            listView.setBackgroundColor(Color.parseColor("#87cefa"));
        }
        listView.setAdapter(_bluetoothEnumerator.listAdapter());

        // Message codes: 1 connected, 2 new prompt text for the spinner, -1 failure or user
        // cancel, 3 disconnected, 10 a measurement string built by arrivedNewData.
        _connectedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) { // Connected
                    showConnectedDialog();
                } else if (msg.what == 2) { // Prompt
                    if (_progressDialog != null) {
                        String text = (String) msg.obj;
                        _progressDialog.setMessage(text);
                    }
                }
                else if (msg.what == -1) { // Failed
                    // On failure the rangefinder singletons are freed so the next tap starts from
                    // fresh driver objects.
                    BoschGLMCRangefinder.freeInstance();
                    BleRangefinder.freeInstance();
                    if (_progressDialog != null)
                        _progressDialog.dismiss();
                    _progressDialog = null;
                    // msg.obj carries the error text: an exception message, "Error!", a login
                    // error message or "Cancelled by user".
                    String text = (String) msg.obj;
                    Toast.makeText(FindRangefinderActivity.this, text, Toast.LENGTH_LONG).show();
                }
                else if (msg.what == 3) { // Disconnected
                    FindRangefinderActivity.this.showToastLong(__("Disconnected!"));
                }
                else if (msg.what == 10) { // New measurement
                    // msg.obj already holds the label and value joined by "=", and it is appended
                    // after this prefix.
                    String str = __("Distance is "); // Distance=123.45
                    str += (String) msg.obj;
                    FindRangefinderActivity.this.showToastLong(str);
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource supplies the refresh and Bluetooth settings items handled in
        // onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu, R.menu.main_bosch_2);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.refresh_bluetooth) {
            // Rescanning reuses the enumerator, so the name filter set in onCreate still applies.
            _bluetoothEnumerator.enumerateBluetoothDevice();
            return true;
        }
        else if (id == R.id.bluetooth_settings) {
            // Opens the system Bluetooth settings screen, for example so the user can pair a
            // device.
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        _isClosed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        _isClosed = false;
    }

    /**
     * A null default adapter means the device has no Bluetooth; it is reported as a checked
     * exception, which onCreate catches and logs.
     */
    public BluetoothAdapter getBluetoothAdapter() throws BluetoothNotSupportedException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new BluetoothNotSupportedException();
        }
        return adapter;
    }

    @Override
    public void closeActivity()
    {
        // Drivers not in use are freed; the driver in use is kept but loses this activity as its
        // data listener, so measurements stop reaching a closed screen. Example: after a BLE
        // connect _isLeica is true, so both Bosch singletons are freed and BleRangefinder is kept
        // with a null listener.
        _isClosed = true;
        if (_bluetoothEnumerator != null) {
            _bluetoothEnumerator.cancelDiscovery();
        }
        if (!_isBosch) {
            BoschGLMCRangefinder.freeInstance();
            BoschGLMCRangefinder2.freeInstance();
        }
        if (!_isLeica) {
            BleRangefinder.freeInstance();
        }
        if (_isBosch) {
            BoschGLMCRangefinder.getInstance().setRangefinderDataListener(null);
        }
        if (_isLeica) {
            BleRangefinder rangefinder = BleRangefinder.getInstance();
            if (rangefinder != null)
                rangefinder.setRangefinderDataListener(null);
        }
    }

    @Override
    public boolean arrivedNewData(DATATYPE dataType, float value)
    {
        // Builds "label=value" and posts it as code 10. Example: LENGTH with 12.5 gives the
        // "Distance" label through __ followed by "=12.5"; any other type gets an empty label,
        // giving "=12.5". Always returns true.
        String strMsg = "";
        switch (dataType) {
            default:
                break;
            case LENGTH: {
                String key = "Distance"; // Distance=123.45
                strMsg = __(key);
                break;
            }
            case HA: {
                String key = "HA";
                strMsg = __(key);
                break;
            }
            case VA: {
                String key = "VA";
                strMsg = __(key);
                break;
            }
        }
        strMsg += "=" + value;
        // Posting instead of showing the toast here means the toast is shown on the handler's
        // thread, whatever thread the driver calls from.
        Message.obtain(_connectedHandler, 10, strMsg).sendToTarget();
        return true;
    }

    @Override
    public void connectedOK(BluetoothSocket theBluetoothSocket)
    {
        // Both connectedOK overloads ignore their argument and post the same code 1.
        if (_connectedHandler != null)
            Message.obtain(_connectedHandler, 1).sendToTarget();
    }

    @Override
    public void connectedOK(MySocketClient theString) {
        if (_connectedHandler != null)
            Message.obtain(_connectedHandler, 1).sendToTarget();
    }

    @Override
    public void connectionPrompt(String text) {
        // The prompt text replaces the spinner's message, if a spinner is showing.
        if (_connectedHandler != null)
            Message.obtain(_connectedHandler, 2, text).sendToTarget();
    }

    @Override
    public void connectedError(IOException e) {
        // A null exception is reported with the fixed text "Error!".
        if (_connectedHandler != null)
            Message.obtain(_connectedHandler, -1, e!=null?e.getLocalizedMessage():"Error!").sendToTarget();
    }

    @Override
    public void connectedLoginError(MySocketClient socket, String theMessage) {
        if (_connectedHandler != null)
            Message.obtain(_connectedHandler, -1, theMessage).sendToTarget();
    }

    @Override
    public void disconnected() {
        // Code 3 only shows a "Disconnected!" toast; drivers and list are left as they are.
        if (_connectedHandler != null)
            Message.obtain(_connectedHandler, 3).sendToTarget();
    }

    /**
     * Runs for code 1. It closes the spinner, empties the list and stops discovery, passes the
     * device's address and name to BleRangefinder and registers this activity as its data listener
     * so arrivedNewData receives measurements, then shows the success alert.
     */
    public void showConnectedDialog()
    {
        if (_progressDialog != null)
            _progressDialog.dismiss();
        _progressDialog = null;

        _bluetoothEnumerator.clearList();
        _bluetoothEnumerator.cancelDiscovery();
        // The list adapter is fetched again after clearing and set on the view again, so the view
        // shows the emptied list.
        ListAdapter listAdapter2 = _bluetoothEnumerator.listAdapter();

        ListView listView = (ListView) findViewById(R.id.listView1);
        listView.setAdapter(listAdapter2);

        String strAddress = _btdevice.getAddress();
        String strName = _btdevice.getName();
        if (null != strName)
            if ((-1 == strName.indexOf("DISTO"))){;
            }
        BleRangefinder ble = BleRangefinder.getInstance();
        if (ble != null) {
            // Storing the address here is what onCreate later reads to offer the same device on
            // the next visit.
            ble.setAddressAndName(strAddress, strName);
            ble.setRangefinderDataListener(this);
        }

        // After the clear, the connected device is the only entry, so tapping it again starts a
        // new connection to it.
        if (_bluetoothEnumerator != null && _btdevice != null) {
            _bluetoothEnumerator.addBluetoothDeviceIntoList(_btdevice);
        }
        // Connection OK :)
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        String strSuccess = String.format(__("Successfully connected to %s"), strName);
        alertDialog.setTitle(__("Connected to Rangefinder"));
        alertDialog.setMessage(strSuccess);
        alertDialog.setNegativeButton(this.__("Close"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // The alert is skipped when the activity is finishing; if showing it throws, the same
        // success text is shown as a toast.
        try {
            if (!isFinishing())
                alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
            showToastLong(strSuccess);
        }
    }

    /**
     * Shows a spinner that cannot be dismissed by tapping outside; only the Cancel button, which
     * routes to onCancel, or a handler message closes it.
     */
    public final void showConnectionProgress()
    {
        // No dialog while paused or closed; _progressDialog keeps its previous value in that case.
        if (_isClosed) return;
        ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle(__("Conecting..."));
        progress.setMessage(__("Please wait"));
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.setButton(DialogInterface.BUTTON_NEGATIVE, __("Cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCancel(dialog);
                    }
                });

        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Kept so handler codes 2 and -1 and showConnectedDialog can update or close it.
        _progressDialog = progress;
        progress.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With a handler, a user cancel goes through the same code -1 path as a failed connection;
        // without one, the driver singletons are freed and the dialog closed directly.
        if (_connectedHandler != null)
            Message.obtain(_connectedHandler, -1, "Cancelled by user").sendToTarget();
        else {
            BoschGLMCRangefinder.freeInstance();
            BoschGLMCRangefinder2.freeInstance();
            BleRangefinder.freeInstance();
            if (_progressDialog != null)
                _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    /**
     * Resets both driver flags, stops device discovery and LE scanning, records the device, shows
     * the spinner and starts a BLE connection with this activity as listener. Always returns true;
     * the outcome arrives later through the listener callbacks.
     */
    public final boolean tryToStartRangeFinder(BluetoothDevice btdevice)
    {
        _isLeica = false;
        _isBosch = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Discovery is stopped before connecting because an active inquiry competes with the
        // connection for the radio.
        bluetoothAdapter.cancelDiscovery();
        bluetoothAdapter.getBluetoothLeScanner().stopScan(new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
            }
        });
        _btdevice = btdevice;
        showConnectionProgress();
        // Freeing first makes the getInstance call below return a new driver instead of one left
        // over from an earlier attempt.
        BleRangefinder.freeInstance();
        btdevice.getType();
        BleRangefinder.getInstance().connectToBluetooth(this, btdevice, this);
        // Set once the connect call returns, not when it succeeds; a later failure frees
        // BleRangefinder through the handler but leaves this flag true.
        _isLeica = true;
        return true;
    }

    public final boolean NEW_BOSCH_PROTOCOL = false;
    /**
     * On connect it starts service discovery, then after one second on the UI thread looks up
     * LEICA_SERVICE and LEICA_VALUE_CHARACTERISTIC, enables notifications locally and writes
     * ENABLE_INDICATION_VALUE into the descr descriptor, so updates arrive in
     * onCharacteristicChanged.
     */
    public final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                    int newState) {
                    // Only the connected state is acted on; other state changes do nothing.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        Log.i("BLE", "Connected to GATT server.");
                        // Attempts to discover services after successful connection.
                        Log.i("BLE", "Attempting to start service discovery:" +
                                gatt.discoverServices());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // getServices is read 1 * 1000 ms after discoverServices was
                                // started, since onServicesDiscovered does nothing; if discovery
                                // has not finished by then the lookups find nothing.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<BluetoothGattService> services = gatt.getServices();
                                        for (int i = 0; i < services.size(); i++) {
                                            Log.i("BLE", services.get(i).getUuid().toString());
                                            Log.i("BLE", "Characteristics count:" + services.get(i).getCharacteristics().size());
                                        }

                                        BluetoothGattService service = gatt.getService(LEICA_SERVICE);
                                        // If the service is missing nothing is subscribed and only
                                        // the service list above has been logged.
                                        if (service != null) {
                                            final BluetoothGattCharacteristic characteristic = service.getCharacteristic(LEICA_VALUE_CHARACTERISTIC);
                                            if (characteristic != null) {
                                                List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                                                for (int i = 0; i < descriptors.size(); i++) {
                                                    Log.i("BLE", "Descriptor:" + descriptors.get(i).getUuid().toString());
                                                }
                                                // This only enables delivery on the phone side; the
                                                // descriptor write below is what makes the device
                                                // send updates.
                                                gatt.setCharacteristicNotification(characteristic, true);
                                                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descr);
                                                if (descriptor != null) {
                                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                                    gatt.writeDescriptor(descriptor);
                                                }
                                            }

                                            List<BluetoothGattCharacteristic> list = service.getCharacteristics();
                                            for (int i = 0; i < list.size(); i++) {
                                                Log.i("BLE",
                                                        "Characteristic:" + list.get(i).getUuid());
                                            }
                                        }
                                    }
                                }, 1 * 1000);
                            }
                        });
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic,
                                                 int status) {
                    // On success only the characteristic UUID is logged; the value read is not
                    // used further.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        String str = characteristic.getUuid().toString();
                        byte[] data = characteristic.getValue();
                        Log.i("BLE", str);
                    }
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
                    super.onCharacteristicChanged(gatt, characteristic);
                    byte[] data = characteristic.getValue();
                    // The first four bytes are read as a little-endian float; for example bytes 00
                    // 00 20 41 give 10.0. A value shorter than four bytes makes getFloat throw
                    // BufferUnderflowException.
                    ByteBuffer buf = ByteBuffer.wrap(data);
                    buf.order(ByteOrder.LITTLE_ENDIAN);
                    float tmpFloat = buf.getFloat();
                    Log.i("BLE", "Received value:" + tmpFloat);
                }
            };

    /**
     * Service and characteristic looked up by mGattCallback; descr is the descriptor it writes to
     * turn on indications.
     */
    public static final UUID LEICA_SERVICE = UUID.fromString("3ab10100-f831-4395-b29d-570977d5bf94");
    public static final UUID LEICA_VALUE_CHARACTERISTIC = UUID.fromString("3ab10101-f831-4395-b29d-570977d5bf94");
    public static final UUID descr = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
