/*
 * Sends or fetches a zip archive through an FTP folder named after an organization, in the
 * direction given by the "Direction" intent extra. On creation it reads the saved organization
 * from exchange.ini, shows it, and lists existing folders under ftp/jmt on a worker thread,
 * proposing a free name if none was saved. Send creates the folder when it is not listed and then
 * uploads; Receive only downloads from a listed folder. Transfer callbacks update one progress
 * dialog at most once per second, and each finish callback returns RESULT_OK and closes the
 * activity.
 */
package com.eldenia.exchange.gui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.exchange.R;
import com.eldenia.exchange.ReceiveDataListener;
import com.eldenia.exchange.SendDataListener;
import com.eldenia.exchange.server.ActionListener;
import com.eldenia.exchange.server.ServerFTPClient;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;

import java.io.File;

public class ExchangeServerActivity extends JavadActivity implements ReceiveDataListener,SendDataListener {
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    public final int MY_PERMISSIONS_NETWORK = 101;
    public SendOrReceive _sr;
    public ProgressDialog _progressDialog;
    /**
     * Built from the "File" extra; it is the upload source when sending and the download target
     * when receiving.
     */
    public File _zipArchieve;
    public String _objectType;
    public String _orginization;
    /**
     * Folder names under ftp/jmt, assigned by the worker thread; while it is null every name
     * counts as not existing.
     */
    public String[] _orginizations;

    /**
     * Byte totals and last-report times, reset by sendStarted and receiveStarted, used to limit
     * progress messages.
     */
    public int _readed;
    public int _sent;
    public long _lastSentTime;
    public long _lastReadedTime;
    /**
     * When true, the next data chunk retitles the dialog to "Loading..." and clears the flag.
     */
    public boolean _titleChanged;
    @Override
    public void closeActivity() {
        // Takes the name as currently typed, which may differ from _orginization if the user
        // edited it without pressing the button.
        String orginizatioName = ((EditText) findViewById(R.id.editOrginization)).getText().toString();
        // Loads the ini text, sets Server/Orginization and writes the text back to the same
        // exchange.ini.
        IniFile iniFile = new IniFile();
        iniFile.readIniFile(getIniFile());
        iniFile.setValue("Server", "Orginization", orginizatioName);
        iniFile.saveIniFile(getIniFile(), iniFile.getString());

    }

    public void closeProgressDialog(){
        // Skipped once the activity is destroyed, so a late finish callback does not touch a dead
        // window.
        if (isDestroyed()) return;
        if (_progressDialog!=null){
            try {
                _progressDialog.dismiss();
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }
            // Cleared so a later showProgressDialog builds a new dialog.
            _progressDialog=null;
        }
    }
    @Override
    public void dataArrived(final byte[] arr) {
        // Null or empty chunks leave the counters untouched.
        if (arr!=null && arr.length>0){
            _readed+=arr.length;
            if (_titleChanged){
                _titleChanged=false;
                setTitle(__("Loading..."));
            }
            // receiveStarted sets _lastReadedTime to 0, so the first chunk always reports; after
            // that, e.g. chunks at 300 ms and 900 ms past the last report are counted silently and
            // a chunk at 1001 ms reports the running total.
            if (System.currentTimeMillis()-_lastReadedTime>1000){
                String sizeStr = FileTimeAndSizeConversion.formatSizeString(_readed);
                info(String.format(__("Loaded %s"),sizeStr));
                _lastReadedTime=System.currentTimeMillis();
            }
        }
    }

    @Override
    public void dataSent(int count) {
        _sent+=count;
        // Same once-per-second limit as dataArrived, counted on the sent total.
        if (System.currentTimeMillis()-_lastSentTime>1000){
            String sizeStr = FileTimeAndSizeConversion.formatSizeString(_sent);
            info(String.format(__("Sent %s"),sizeStr));
            _lastSentTime=System.currentTimeMillis();
        }
    }

    public void doReceive(String orginizatioName){
        showProgressDialog();
        ServerFTPClient client = new ServerFTPClient();
        // Downloads ftp/jmt/<name>/data.zip into _zipArchieve, with this activity receiving the
        // transfer callbacks.
        client.receiveFileFromFtp("ftp/jmt/"+orginizatioName+"/data.zip",_zipArchieve,ExchangeServerActivity.this);
    }

    /**
     * Returns the first of orginization1 to orginization999 missing from the folder list; with the
     * list still null that is orginization1, and if all are taken it falls back to orginization1.
     */
    public String generateOrginization(){
        for (int i=1;i<1000;i++){
            String generatedName = "orginization"+i;
            if (!isOrginizationExist(generatedName)) return generatedName;
        }
        return "orginization1";

    }

    public File getIniFile(){
        File folder = FileFunctions.getSettingsFolder();
        return new File(folder,"exchange.ini");
    }

    /**
     * Runs on its own thread because it uses the network; a name is generated only when none was
     * loaded, and the field update is posted back to the UI thread because views may only be
     * touched there.
     */
    public void getOrginizationsAndGenerateOrginization() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ServerFTPClient client = new ServerFTPClient();
                _orginizations= client.getFolderList("ftp/jmt");
                // Relies on onCreate having set _orginization from the ini before the thread
                // starts.
                if (_orginization==null || _orginization.trim().length()==0){
                    _orginization = generateOrginization();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            EditText editOrginization = (EditText) findViewById(R.id.editOrginization);
                            editOrginization.setText(_orginization);
                        }
                    });
                }
            }
        };
        Thread t= new Thread(runnable);
        t.start();

    }


    @Override
    public void info(final String info){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog!=null) {
                    _progressDialog.setMessage(info);
                }
            }
        });
    }

    /**
     * Linear, case-sensitive exact match; null entries are skipped.
     */
    public boolean isOrginizationExist(String orginizatioName){
        if (_orginizations==null) return false;
        for (int i=0;i<_orginizations.length;++i){
            String str = _orginizations[i];
            if (str!=null && str.equals(orginizatioName)) return true;
        }
        return false;
    }
    public enum SendOrReceive {
        Send,Receive
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_exchange_server);
        EditText editText = (EditText) findViewById(R.id.editOrginization);
        IniFile iniFile = new IniFile();
        iniFile.readIniFile(getIniFile());
        // Defaults to an empty string, which makes the worker thread generate a name.
        _orginization = iniFile.extractIniValue("Server", "Orginization", "");
        editText.setText(_orginization);
        getOrginizationsAndGenerateOrginization();

        Intent intent = getIntent();
        if(intent.hasExtra("File")){
            String fileName = intent.getStringExtra("File");
            _zipArchieve = new File(fileName);
        }
        if(intent.hasExtra("ObjectType")){
            _objectType = intent.getStringExtra("ObjectType");
        }
        // Any other value, or no extra, leaves the button without a click listener, because only
        // viewControlsFor attaches one.
        if (intent.hasExtra("Direction")){
            String op = intent.getStringExtra("Direction");
            if (op!=null && op.equals("Send")) viewControlsFor(SendOrReceive.Send);
            else if(op!=null && op.equals("Receive")) viewControlsFor(SendOrReceive.Receive);
        }
    }

    @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            return super.onCreateOptionsMenu(menu,R.menu.exchange_network);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Handle item selection
            int itemId = item.getItemId();
            if (itemId == R.id.action_refresh) {
                return true;
            }
            if (itemId == R.id.action_enable_wifidirect) {
                // Opens the system wireless settings screen.
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_NETWORK: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    // Only a denial has an effect, a short toast; a grant changes nothing here.
                    Toast.makeText(this,__("Permission denied to access to network"),Toast.LENGTH_SHORT).show();
                }
            }

        }
    }




    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void receiveFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog!=null) {
                    closeProgressDialog();
                }
                Intent intent = new Intent();
                // The caller gets the archive path back only when a "File" extra was given;
                // ObjectType is passed through even if null.
                if(_zipArchieve!=null){
                    intent.putExtra("File", _zipArchieve.getPath());
                }
                intent.putExtra("ObjectType", _objectType);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    public void receivePressed() {
        TextView editText = (TextView) findViewById(R.id.editOrginization);
        _orginization = editText.getText().toString();
        // Also fails when the folder list has not loaded yet, since isOrginizationExist then
        // returns false.
        if (isOrginizationExist(_orginization) == false){
            String textMessage= __("Orginization does not exist!")+"\n"+__("Please, type the same orginization you sent!");
            showToastLong(textMessage);
            return;
        }
        doReceive(_orginization);
    }

    @Override
    public void receiveStarted() {
        // Counters restart at zero for each transfer; the dialog is shown only if doReceive has
        // not already shown it.
        _readed=0;
        _lastReadedTime=0;
        _titleChanged=false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog==null) {
                    showProgressDialog();
                }
            }
        });
    }


    @Override
    public void sendFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog!=null) closeProgressDialog();
                setResult(RESULT_OK);
                finish();
            }
        });

    }

    public void sendPressed() {
        TextView editText = (TextView) findViewById(R.id.editOrginization);
        _orginization = editText.getText().toString();
        if (isOrginizationExist(_orginization)==false){
            ServerFTPClient client = new ServerFTPClient();
            // Creation is asynchronous; once it reports back, the upload goes to the same name.
            client.createFolder("ftp/jmt/"+_orginization, new ActionListener() {
                @Override
                public void finished(boolean success) {
                    sendToServer(_orginization);
                }
            });

        }
        else sendToServer(_orginization);
    }

    public void sendStarted() {
        _sent=0;
        _lastSentTime=0;
        _titleChanged=false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog==null) {
                    showProgressDialog();
                }
            }
        });
    }

    public void sendToServer(String orginizatioName){
        // sendStarted resets the counters and shows the dialog before the upload starts.
        sendStarted();
        ServerFTPClient client = new ServerFTPClient();
        client.sendFileToFtp("ftp/jmt/"+orginizatioName+"/data.zip",_zipArchieve,this);
    }


    /**
     * Retitles the progress dialog rather than the activity window, and does nothing when no
     * dialog is showing.
     */
    public void setTitle(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog!=null) {
                    _progressDialog.setTitle(title);
                }
            }
        });
    }

    public final void showProgressDialog(){
        // Keeps at most one dialog, so repeated calls from doReceive and receiveStarted do not
        // stack.
        if (_progressDialog==null) {
            ProgressDialog pd = new ProgressDialog(this);
            pd.setTitle(__("Please Wait!!"));
            pd.setMessage(__("Wait!!"));
            // The back key cannot dismiss it; only the Cancel button can.
            pd.setCancelable(false);
            pd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only drops the reference and dismisses, so later info and
                            // setTitle calls find no dialog and do nothing.
                            _progressDialog=null;
                            dialog.dismiss();
                        }
                    }
            );

            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog = pd;
            pd.show();
        }
    }

    public void viewControlsFor(SendOrReceive what){
        // The click listener reads _sr when clicked, so one button serves both directions.
        _sr=what;

        TextView textInfo = (TextView) findViewById(R.id.textInfo);
        String infoString = what== SendOrReceive.Send?"Enter orginization and press Send button":"Enter orginization and press Receive button";
        textInfo.setText(__(infoString));

        View v = findViewById(R.id.textSelectDevice);
        // The device label shows only for Send and the device list only for Receive.
        v.setVisibility(what== SendOrReceive.Send?View.VISIBLE:View.GONE);
        View v2 =(View) findViewById(R.id.listDevices);
        v2.setVisibility(what== SendOrReceive.Receive?View.VISIBLE:View.GONE);


        Button buttonSend = (Button) findViewById(R.id.buttonSendReceive);
        String buttonCaption =  what== SendOrReceive.Send?  "Send" :"Receive" ;
        buttonSend.setText(__(buttonCaption));
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_sr==SendOrReceive.Send)
                    sendPressed();
                else receivePressed();

            }
        });
    }
}
