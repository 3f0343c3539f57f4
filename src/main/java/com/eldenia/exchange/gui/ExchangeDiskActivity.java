/*
 * Declares an empty abstract class with no members, state or behavior.
 */
package com.eldenia.exchange.gui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.eldenia.exchange.R;
import com.eldenia.exchange.ReceiveDataListener;
import com.eldenia.exchange.SendDataListener;
import com.eldenia.exchange.sd.ExternalStorage;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ExchangeDiskActivity extends JavadActivity implements ReceiveDataListener, SendDataListener {
    /**
     * Folder whose entries the list shows; null while the list shows top-level storage locations,
     * which makes updateFolderData index _files without the ".." shift.
     */
    public DocumentFile _folder;
    /**
     * Last chosen Uri, from browsing or from a picker result; sendPressed and receivePressed stop
     * with a toast while it is null.
     */
    public Uri _folderUri;
    /**
     * Entries behind the list rows; inside a browsed folder row n maps to entry n - 1 because row
     * 0 is "..".
     */
    public DocumentFile[] _files;
    public ProgressDialog _progressDialog = null;
    /**
     * Running byte totals for the receive and send progress text, reset to 0 when each transfer
     * starts.
     */
    public int _readed;
    public int _sent;
    public SendOrReceive _sr;
    /**
     * Milliseconds of the last progress message, used to limit updates to about one per second;
     * starting at 0 makes the first chunk always report.
     */
    public long _lastReadedTime;
    public long _lastSentTime;
    public boolean _titleChanged;
    /**
     * Local zip named by the "File" intent extra: the source when sending and the destination when
     * receiving.
     */
    public File _zipArchieve;
    public String _objectType;
    /**
     * Request code 125 is handled in onActivityResult the same as an opened file, so a picked
     * folder leads to receivePressed; a null root lets the picker choose where to start.
     */
    public void selectDirectoryToOpen(Uri  root ) {
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        if(root != null)
            i.putExtra(DocumentsContract.EXTRA_INITIAL_URI, root);
        startActivityForResult(i, 125);
    }
    /**
     * Fills the list with the keys of the ExternalStorage map and builds _files from the map's
     * values. _folder is cleared, so the next click is taken as a top-level selection.
     */
    public void fillFolderStorage() {
        File external = Environment.getExternalStorageDirectory();
        String extStoragePath;
        if (System.getenv("SECONDARY_STORAGE") == null) {
            extStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            extStoragePath = System.getenv("SECONDARY_STORAGE");
        }
        ListView lv = (ListView) findViewById(R.id.listDevices);
        Map<String, File> devices = ExternalStorage.getAllStorageLocations();
        Collection<File> files = devices.values();
        java.io.File[] f = files.toArray(new java.io.File[0]);
        _folder = null;
        _folderUri = null;
        _files = new DocumentFile[f.length];
        for(int i = 0 ; i< f.length ; ++i) {
            _files[i] = DocumentFile.fromFile(f[i]);
        }
        ArrayList<String> list = new ArrayList<String>();
        Set<String> keys = devices.keySet();
        for(String s : keys)
            list.add(s);
        setListViewAdapter(lv, list);
        ((TextView)findViewById(R.id.textSelectDevice)).setText(R.string.click_to_select);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri f = _folderUri;
                // The picker is launched and, without waiting for its result, the list also moves
                // into the clicked entry.
                selectDirectoryToOpen(null);                // Opens the system folder picker
                updateFolderData(position);
            }
        });
    }
    /**
     * At top level the row indexes _files directly. Inside a folder, row 0 moves _folder to its
     * parent and returns without rebuilding the list. Other rows shift down by one: with entries
     * [a, b], row 2 selects b. Files are ignored. A selected folder is listed behind a ".." row,
     * then Send mode opens the create-document picker and any other mode opens the folder picker,
     * both starting at that folder and recording its Uri in _folderUri.
     */
    public void updateFolderData(int position) {
        DocumentFile selected = null;
        if(_folder == null) {
            selected = _files[position];
        }
        else if(position > 0) {
            // Position 0 is the ".." entry, so entries are shifted by one
            selected = _files[position - 1];
        }
        else {
            // Clearing selected afterwards makes the method return here, so only _folder changes
            // and the rows stay as they were.
            selected = _folder.getParentFile();
            _folder = selected;
            selected = null;
        }
        if(selected == null)
            return;
        if(!selected.isDirectory()) {
            // If not folder just ignore it;
            return;
        }
        _folder = selected;
        _files = selected.listFiles();
        ArrayList<String> list = new ArrayList<String>();
        list.add("..");
        for(DocumentFile s : _files)
            list.add(s.getName());
        setListViewAdapter((ListView) findViewById(R.id.listDevices), list);
        ((TextView)findViewById(R.id.textSelectDevice)).setText(String.format(__("Selected folder %s"), _folder.getUri()));
        if(_sr == SendOrReceive.Send) {
            if(_folder != null) {
                selectFileToCreate(_folderUri = _folder.getUri());
            }
        }
        else {
            if(_folder != null) {
                selectDirectoryToOpen(_folderUri = _folder.getUri());
            }
        }
    }
    /**
     * Opens the create-document picker for a zip named data.zip under request code 11;
     * onActivityResult answers it with sendPressed.
     */
    public final void selectFileToCreate(Uri uri) {
        final int REQUEST_CODE = 11;
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/zip");
        intent.putExtra(Intent.EXTRA_TITLE, "data.zip");
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        startActivityForResult(intent, REQUEST_CODE);
    }
    /**
     * Opens the open-document picker limited to zip files under request code 2; onActivityResult
     * answers it with receivePressed.
     */
    public final void selectFileToOpen(Uri uri) {
        final int   REQUEST_CODE = 2;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/zip");
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        startActivityForResult(intent, REQUEST_CODE);
    }
    public Uri getSelectedUri() {
        return _folderUri;
    }

    public enum SendOrReceive {
        Send,
        Receive
    }
    /**
     * Stores the direction in _sr, which decides both the button's action and which picker
     * updateFolderData opens; the device label is hidden for Receive.
     */
    public void viewControlsFor(SendOrReceive sr) {
        _sr = sr;
        ((TextView)findViewById(R.id.textInfo)).setText(__(sr == SendOrReceive.Send ? "Select folder and press Save button" : "Select folder and press Read button"));
        findViewById(R.id.textSelectDevice).setVisibility(sr == SendOrReceive.Send ? View.VISIBLE : View.GONE);
        Button button = (Button) findViewById(R.id.buttonSendReceive);
        button.setText(__(sr == SendOrReceive.Send ? "Send" : "Receive"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_sr == SendOrReceive.Send) {
                    sendPressed();
                }
                else {
                    receivePressed();
                }
            }
        });
    }

    @Override
    public void closeActivity() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_exchange_disk);
        checkStoragePermission();
        fillFolderStorage();
        Intent intent = getIntent();
        if(intent.hasExtra("File")) {
            String filePath = intent.getStringExtra("File");
            _zipArchieve = new File(filePath);
        }
        if(intent.hasExtra("ObjectType")) {
            _objectType = intent.getStringExtra("ObjectType");
        }
        if(intent.hasExtra("Direction")) {
            String direction = intent.getStringExtra("Direction");
            if(direction != null && direction.equals("Send")) {
                viewControlsFor(SendOrReceive.Send);
                File f = getExternalFilesDir(null);
                if(_folder != null) {
                    selectFileToCreate(_folderUri = (_folder = DocumentFile.fromFile(f)).getUri());
                }
            }
            else if(direction != null &&direction.equals("Receive")) {
                viewControlsFor(SendOrReceive.Receive);
                File f = getExternalFilesDir(null);
                // getExternalFilesDir can return null when shared storage is unavailable, and the
                // picker is then not opened.
                if(f != null) {
                    selectFileToOpen(_folderUri = (_folder = DocumentFile.fromFile(f)).getUri());
                }
            }
        }
    }

    /**
     * True from API 23 onward, the first level with runtime permission checks (LOLLIPOP_MR1 is
     * 22).
     */
    public final boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }
    public final int MY_PERMISSIONS_STORAGE = 101;
    @TargetApi(Build.VERSION_CODES.M)
    public void checkStoragePermission() {
        if(!canMakeSmores())  return;
        if(hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            return ;
        requestPermissions(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, MY_PERMISSIONS_STORAGE);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if((requestCode == 125 || requestCode == 2) &&resultCode == Activity.RESULT_OK) {
            if(data != null) {
                Uri u = _folderUri = data.getData();
                if(u != null) {
                    ((TextView)findViewById(R.id.textSelectDevice)).setText(u.toString());
                    receivePressed();
                }
            }
        }
        else if(requestCode == 11 &&resultCode == Activity.RESULT_OK) {
            if(data != null) {
                Uri u = _folderUri = data.getData();
                if(u != null) {
                    ((TextView)findViewById(R.id.textSelectDevice)).setText(u.toString());
                    sendPressed();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_STORAGE:
                if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, __("Permission denied to access to network"), Toast.LENGTH_SHORT).show();
                }
        }
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public final boolean hasPermission(String permission) {
        return !canMakeSmores() ||
                (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Creates at most one dialog. Its cancel button clears _progressDialog, so later progress
     * updates are skipped and the next transfer start can create a new dialog.
     */
    public final void showProgressDialog() {
        if(_progressDialog == null) {
            ProgressDialog dlg = new ProgressDialog(this);
            dlg.setTitle(__("Please Wait!!"));
            dlg.setMessage(__("Wait!!"));
            dlg.setCancelable(false);
            dlg.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    _progressDialog = null;
                    dialog.dismiss();
                }
            });
            dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog = dlg;
            dlg.show();
        }
    }
    /**
     * Does nothing once the activity is destroyed; an IllegalArgumentException from dismiss is
     * printed and the field is still cleared.
     */
    public void closeProgressDialog() {
        if(isDestroyed())
            return;
        if(_progressDialog != null) {
            try {
                _progressDialog.dismiss();
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            _progressDialog = null;
        }
    }
    /**
     * Changes only the progress dialog's title, not the activity's. It is posted to the UI thread
     * so transfer callbacks may call it from any thread.
     */
    public void setTitle(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_progressDialog != null)
                    _progressDialog.setTitle(title);
            }
        });
    }
    @Override
    public void info(final String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_progressDialog != null)
                    _progressDialog.setMessage(info);
            }
        });
    }
    /**
     * Counters are reset on the calling thread before the dialog is posted, so dataSent calls that
     * follow start from zero.
     */
    public void sendStarted() {
        _sent = 0;
        _lastSentTime = 0;
        _titleChanged = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_progressDialog == null)
                    showProgressDialog();
            }
        });
    }
    @Override
    public void sendFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_progressDialog != null) {
                    closeProgressDialog();
                }
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
    @Override
    public void dataSent(int sizeOfArray) {
        _sent += sizeOfArray;
        if((System.currentTimeMillis() - _lastSentTime) > 1000L) {
            String sizeStr = FileTimeAndSizeConversion.formatSizeString(_sent);
            info(String.format(__("Sent %s"), sizeStr));
            _lastSentTime = System.currentTimeMillis();
        }

    }
    /**
     * Copies _zipArchieve to the chosen document on the calling thread. Without an archive it
     * still starts and finishes, so the activity closes with RESULT_OK having written nothing.
     */
    public void sendPressed() {
        Uri selectedUri = getSelectedUri();
        if(selectedUri == null) {
            showToastLong(R.string.folder_is_not_selected);
            return;
        }
        sendStarted();
        if(_zipArchieve != null) {
            Uri sourceUri = Uri.fromFile(_zipArchieve);
            try {
                copyFile(sourceUri, selectedUri);
            }
            catch (Exception e) {
                showToastLong(e.getLocalizedMessage());
            }
        }
        sendFinished();
    }
    /**
     * Opens the destination with mode "wt", so an existing document is truncated rather than
     * appended to. Errors while opening or copying are printed and not rethrown. Each stream is
     * closed in its own try, so a failure closing one still lets the other close.
     */
    public void  copyFile(Uri source, Uri destination) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(source);
            out = getContentResolver().openOutputStream(destination, "wt");
            if(in != null && out != null) {
                byte[] buffer = new byte[1024];
                int read;
                // A 2500-byte source is read as 1024, 1024 and 452 bytes, then read returns -1 and
                // the loop ends.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
        }

        catch (Exception e) {
            e.printStackTrace();
        }
        if(in != null)
            try {
               in.close();
            } catch (Exception e) {
        }
        if(out != null)
            try {
                out.close();
            } catch (Exception e) {
            }
    }
    @Override
    public void receiveStarted() {
        _readed = 0;
        _lastReadedTime = 0;
        _titleChanged = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_progressDialog == null)
                    showProgressDialog();
            }
        });
    }
    @Override
    public void receiveFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_progressDialog != null) {
                    closeProgressDialog();
                }
                Intent i = new Intent();
                if(_zipArchieve != null) {
                    i.putExtra("File", _zipArchieve.getPath());
                }
                i.putExtra("ObjectType", _objectType);
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });
    }
    @Override
    public void dataArrived(byte[] buffer) {
        if(buffer != null && buffer.length > 0) {
            _readed += buffer.length;
            if (_titleChanged) {
                _titleChanged = false;
                setTitle(__("Loading..."));
            }
            if ((System.currentTimeMillis() - _lastReadedTime) > 1000L) {
                String sizeStr = FileTimeAndSizeConversion.formatSizeString(_readed);
                info(String.format(__("Loaded %s"), sizeStr));
                _lastReadedTime = System.currentTimeMillis();
            }
        }
    }
    /**
     * Copies the picked document into the local _zipArchieve and then finishes with RESULT_OK,
     * even when no archive path was given.
     */
    public void receivePressed() {
        Uri selectedUri = getSelectedUri();
        if(selectedUri == null) {
            showToastLong(R.string.folder_is_not_selected);
            return;
        }
        receiveStarted();
        if(_zipArchieve != null) {
            try {
                Uri destinationUri = Uri.fromFile(_zipArchieve);
                copyFile(selectedUri, destinationUri);
            }
            catch (Exception e) {
                showToastLong(e.getLocalizedMessage());
            }
        }
        receiveFinished();
    }
}
