/*
 * Sends a file to another device on the local network, or receives one into a file, depending on
 * the "Direction" intent extra. In send mode, NetworkFinder's receive thread reports devices it
 * finds. These are deduplicated by address and shown in a list, and tapping a row starts a
 * NetworkClient with the file. In receive mode, the target file is emptied, this device's name is
 * advertised through NetworkFinder's send thread, and a NetworkServer is started; each chunk that
 * arrives is appended to the file. When receiving finishes, the path is returned as the activity
 * result. UI changes from the listener callbacks are posted with runOnUiThread, and progress
 * appears in one shared ProgressDialog whose messages are throttled to about once a second.
 */
package com.eldenia.exchange.gui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.exchange.R;
import com.eldenia.exchange.ReceiveDataListener;
import com.eldenia.exchange.SendDataListener;
import com.eldenia.exchange.network.FindDeviceInterface;
import com.eldenia.exchange.network.NetworkClient;
import com.eldenia.exchange.network.NetworkDevice;
import com.eldenia.exchange.network.NetworkFinder;
import com.eldenia.exchange.network.NetworkServer;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class ExchangeNetworkActivity extends JavadActivity implements ReceiveDataListener, SendDataListener {
    /**
     * File from the "File" extra: the source when sending, the destination when receiving. It
     * stays null if the extra is absent.
     */
    public File _zipArchieve;
    public NetworkClient _client;
    public NetworkServer _server;
    public NetworkFinder _enumerator;
    /**
     * Holds NetworkDevice entries in discovery order. setDeviceNamesToList builds its rows in the
     * same order, so a list position indexes straight into this list.
     */
    public ArrayList _devices;
    /**
     * Own IPv4 address, refreshed on every search so that this device's own announcement is
     * ignored.
     */
    public InetAddress _thisAddress;
    public String _objectType;
    /**
     * Byte counters and the time of the last progress message; the start callbacks reset them
     * before each transfer.
     */
    public int _readed;
    public int _sent;
    public long _lastReadedTime;
    public long _lastSentTime;
    /**
     * dataArrived retitles the dialog to "Loading..." only while this is true, and then clears it;
     * both start callbacks set it false.
     */
    public boolean _titleChanged;
    public ProgressDialog _progressDialog;

    public enum SendOrReceive {
        Send,
        Receive
    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    public final int MY_PERMISSIONS_NETWORK = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_exchange_network);
        Intent intent = getIntent();
        if (intent.hasExtra("File")) {
            String filePathToSend = intent.getStringExtra("File");
            _zipArchieve = new File(filePathToSend);
        }
        if (intent.hasExtra("ObjectType")) {
            _objectType = intent.getStringExtra("ObjectType");
        }
        // If Direction is missing or is neither "Send" nor "Receive", the controls keep their
        // layout defaults and no transfer or search starts.
        if (intent.hasExtra("Direction")) {
            String direction = intent.getStringExtra("Direction");
            if (direction != null && direction.equals("Send")) {
                viewControlsFor(SendOrReceive.Send);
                searchDevices();
            } else if (direction != null && direction.equals("Receive")) {
                viewControlsFor(SendOrReceive.Receive);
                startReceive();
            }
        }
     }

    /**
     * Receive mode hides the device prompt and list, which are only needed for choosing a target.
     */
    public void viewControlsFor(SendOrReceive mode) {
        findViewById(R.id.textSelectDevice).setVisibility(mode == SendOrReceive.Send ? View.VISIBLE : View.GONE);
        findViewById(R.id.listDevices).setVisibility(mode == SendOrReceive.Send ? View.VISIBLE : View.GONE);
    }

    @Override
    public void closeActivity() {
        // Each worker is cancelled and nulled, so a later search or receive creates a new one
        // instead of reusing a cancelled one.
        if (_client != null) {
            _client.cancel();
            _client = null;
        }
        if (_server != null) {
            _server.cancel();
            _server = null;
        }
        if (_enumerator != null) {
            _enumerator.cancel();
            _enumerator = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.exchange_network);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.action_refresh) {
            searchDevicesAgain();
            return true;
        }
        if (id == R.id.action_enable_wifidirect) {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                              String permissions[], int[] grantResults) {
        // A cancelled request delivers an empty grantResults, which falls into the denied branch
        // and shows the toast.
        switch (requestCode) {
            case MY_PERMISSIONS_NETWORK: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //ok permission granted
                } else {
                    Toast.makeText(this, __("Permission denied to access to network"), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void searchDevices() {

        TextView textView = findViewById(R.id.textInfo);
        // A null file reports size 0, as does File.length() for a file that does not exist.
        long len = _zipArchieve != null ? _zipArchieve.length() : 0;
        String length = FileTimeAndSizeConversion.formatSizeString(len);
        textView.setText(String.format(__("Ready to send %s"), length));

        // A new list clears devices left over from earlier; only the refresh menu item calls
        // searchDevicesAgain without this reset.
        _devices = new ArrayList();
        searchDevicesAgain();
    }

    public void searchDevicesAgain() {
        _thisAddress = getIpAddress();

        // An existing finder is cancelled and the calling thread waits half a second before the
        // receive thread is restarted on the same instance.
        if (_enumerator == null) {
            _enumerator = new NetworkFinder(this);
        } else {
            _enumerator.cancel();
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                // continue regardless of error
            }
        }
        _enumerator.runReceiveThread(this, new FindDeviceInterface() {
            @Override
            public void deviceIPAndNameFound(InetAddress inetAddress, String deviceName) {
                // Null and own-address reports are skipped. A device reported again is ignored, so
                // it keeps the name from its first report.
                if (inetAddress != null && !inetAddress.equals(_thisAddress)) {
                    for (NetworkDevice device: (ArrayList<NetworkDevice>)_devices) {
                        if (device.address.equals(inetAddress)) {
                            return;
                        }
                    }
                    NetworkDevice dev = new NetworkDevice();
                    dev.name = deviceName;
                    dev.address = inetAddress;
                    _devices.add(dev);
                    // The device list changes here, but the ListView is rebuilt on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setDeviceNamesToList();//refresh list
                        }
                    });
                }
            }
        });
    }

    /**
     * Walks every interface and keeps the last non-loopback IPv4 address it sees. Returns null if
     * there is none or if listing the interfaces throws SocketException.
     */
    public static InetAddress getIpAddress() {

        InetAddress theAddress = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        Log.d("IP address", "" + inetAddress);

                        // the last matching address wins
                        theAddress = inetAddress;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("EXCHANGE", "Socket exception in GetIP Address of Utilities." + ex.toString());
        }
        return theAddress;
    }

    public void setDeviceNamesToList() {

        ArrayList<String> list = new ArrayList<>();
        for (NetworkDevice dev: (ArrayList<NetworkDevice>)_devices) {
            list.add(dev.name + " (" + dev.address.getHostAddress() + ")");
        }
        ListView listView = (ListView)findViewById(R.id.listDevices);
        setListViewAdapter(listView, list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                // The bounds check guards against a position that no longer matches the device
                // list.
                if (i >= 0 && _devices != null && i < _devices.size()) {
                    NetworkDevice newDevice = (NetworkDevice)_devices.get(i);
                    sendToDevice(newDevice.address);
                }
            }
        });
    }

    /**
     * Counters are reset before the client starts, and an existing dialog is kept rather than
     * duplicated.
     */
    public void sendStarted() {
        _sent = 0;
        _lastSentTime = 0;
        _titleChanged = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog == null)
                    showProgressDialog();
            }
        });
    }

    @Override
    public void receiveStarted() {
        _readed = 0;
        _lastReadedTime = 0;
        _titleChanged = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog == null)
                    showProgressDialog();
            }
        });
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap; only its Cancel button closes it.
     */
    public final void showProgressDialog() {
        if (_progressDialog == null) {
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setTitle(__("Please Wait!!"));
            _progressDialog.setMessage(__("Wait!!"));
            _progressDialog.setCancelable(false);
            _progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // if cancel clicked
                    _progressDialog = null;
                    dialog.dismiss();
                }
            });
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.show();
        }
    }

    public void closeProgressDialog() {
        // Does nothing after the activity is destroyed. A dismiss that throws
        // IllegalArgumentException is logged, and the field is still cleared.
        if (isDestroyed())
            return;
        if (_progressDialog != null) {
            try {
                _progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            _progressDialog = null;
        }
    }

    /**
     * Changes only the progress dialog's title, on the UI thread, and is a no-op when no dialog is
     * showing.
     */
    public void setTitle(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog != null)
                    _progressDialog.setTitle(title);
            }
        });
    }

    public void sendToDevice(InetAddress deviceAddr) {
        // sendStarted runs before the client thread starts, so the counters are zero before the
        // first dataSent.
        sendStarted();

        _client = new NetworkClient(deviceAddr, _zipArchieve, this);
        _client.start();
    }

    @Override
    public void sendFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog != null) {
                    closeProgressDialog();
                }
            }
        });
    }

    public void startReceive() {
        TextView textView = findViewById(R.id.textInfo);
        String ipAddress = getNetworkInfo(this);
        textView.setText(__("Waiting for other device connection to ") + "\n" + ipAddress);
        try {
            // Opening without append and closing right away truncates the file, so the chunks that
            // follow are appended to an empty file.
            OutputStream out = FileFunctions.newFileOutputStream(_zipArchieve, false);
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }

    } catch (IOException e) {
            e.printStackTrace();
    }

        //start a server thread, listen for contact from a client
        if (_enumerator == null)
            _enumerator = new NetworkFinder(this);
        String deviceName = getDeviceName();
        _enumerator.runSendThread(this, deviceName);

        _server = new NetworkServer(this);
        _server.start();
    }

    /**
     * The model is used alone when it already begins with the manufacturer, as in "Acme X1" with
     * manufacturer "Acme"; a model of "X1" gives "Acme X1". The check is case-sensitive.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public String getNetworkInfo(Context context) {
        // Dereferences the result of getIpAddress directly, so it depends on an IPv4 address being
        // present.
        return getDeviceName() + " (" + getIpAddress().getHostAddress() + ")";
    }

    /**
     * Closes the dialog, returns the file path and the object type with RESULT_OK, then finishes;
     * the path extra is left out when the file is null.
     */
    @Override
    public void receiveFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog != null) {
                    closeProgressDialog();
                }

                Intent intent = new Intent();
                if (_zipArchieve != null) {
                    intent.putExtra("File", _zipArchieve.getPath());
                }
                intent.putExtra("ObjectType", _objectType);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void dataSent(int len) {
        _sent += len;
        // _lastSentTime starts at 0, so the first chunk always updates the message. Later chunks
        // within 1000 ms only add to _sent, for example 4096 bytes twice makes 8192 before the
        // next update.
        if (System.currentTimeMillis() - _lastSentTime > 1000) {
            String length = FileTimeAndSizeConversion.formatSizeString(_sent);
            info(String.format(__("Sent %s"), length));
            _lastSentTime = System.currentTimeMillis();
        }
    }

    @Override
    public void dataArrived(byte[] buffer) {

        // Each chunk opens the file in append mode, writes it and closes it, so chunks must arrive
        // in byte order. A null or empty buffer is ignored.
        OutputStream out = null;
        try {
            if (buffer != null && buffer.length > 0) {
            // save to file
                out = FileFunctions.newFileOutputStream(_zipArchieve, true);
                out.write(buffer);
                _readed += buffer.length;
                if (_titleChanged) {
                    _titleChanged = false;
                    setTitle(__("Loading..."));
                }
                if (System.currentTimeMillis() - _lastReadedTime > 1000) {
                   String length = FileTimeAndSizeConversion.formatSizeString(_readed);
                    info(String.format(__("Loaded %s"), length));
                    _lastReadedTime = System.currentTimeMillis();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void info(final String info) {
        // The message is posted to the UI thread and dropped if no dialog is showing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog != null) {
                    _progressDialog.setMessage(info);
                }
            }
        });
    }
}
