/*
 * Lets the user choose a storage folder through the Storage Access Framework document-tree picker.
 * When the picker returns, onActivityResult saves the tree URI in shared preferences. It then
 * takes persistable read/write permission, hands the tree as a DocumentFile to FileFunctions, and
 * runs doAndroid11Actions. That method lists the tree's top-level entries with
 * traverseDirectoryEntries and does a read and a write in a "javad" folder under external storage.
 * The _folderAsked and _folderError flags record the outcome of the picker request.
 */
package com.eldenia.storage.gui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.eldenia.storage.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;

public class SelectStorageLocationActivity extends JavadActivity
{

    public final int CONNECTION_CODE = 1;
    public Uri _storageFolder = null;
    /**
     * Cleared when the picker result arrives. _folderError is set when the result is not OK or
     * when the permission step throws.
     */
    public boolean _folderAsked = false;
    public boolean _folderError = false;

    /**
     * Only checked exceptions from close are swallowed. RuntimeExceptions are rethrown so real
     * programming errors still surface.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
            // ignore exception
        }
    }

    /**
     * Document providers report folders with this fixed MIME type, and the traversal uses it to
     * tell folders from files.
     */
    public static boolean isDirectory(String mimeType) {
        return "vnd.android.document/directory".equals(mimeType);
    }

    public static void setAndroid11PermissionsAndStorageFolder(Context c, Uri storageFolder)
    {
        ContentResolver cr = c.getContentResolver();

        // Both read and write are requested because the folder is later used to read and create
        // files.
        c.grantUriPermission(c.getPackageName(), storageFolder, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // Taking a persistable grant keeps access to the tree after the app restarts. This call is
        // outside the try below, so a SecurityException here reaches the caller, which turns it
        // into _folderError.
        c.getContentResolver().takePersistableUriPermission(storageFolder, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            DocumentFile javadFolder = DocumentFile.fromTreeUri(c, storageFolder);
            FileFunctions.setJavadFolderUri(javadFolder);
        }
        catch (Exception ex)
        {
            // A failure to wrap the tree or register it with FileFunctions is only shown as a
            // toast and is not rethrown.
            Toast.makeText(c,ex.getLocalizedMessage(),Toast.LENGTH_LONG).show();
        }

    }

    public void doAndroid11Actions(Uri storageFolder)
    {
        List<Uri> docTree = new LinkedList<Uri>();

        // Passing false lists only the tree's direct children; subfolders are collected as entries
        // and not descended into.
        docTree = traverseDirectoryEntries(storageFolder, false,docTree);

        for (Uri docUri:docTree)
        {
            // Each entry is opened and closed through the content resolver. An IOException on one
            // entry is printed and the loop goes on to the next.
            try {
                InputStream stream = getContentResolver().openInputStream(docUri);
                int size = stream.available();

                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //Next, read a text file from the app's folder:

        try
        {
            // Any exception in this block skips its remaining steps and is only printed, so a
            // missing file1.txt also prevents the write to file2.txt.
            File externalStorage = FileFunctions.getExternalStorageFolder();
            File trackBuilderFolder = new File(externalStorage, "javad");

            String[] files = FileFunctions.list(trackBuilderFolder);

            File aFile = new File(trackBuilderFolder,"file1.txt");
            boolean exists = aFile.exists();
            InputStream stream = FileFunctions.newFileInputStream(aFile);

            int size = stream.available();

            stream.close();

            //Writing sth to a file in the app's folder
            File aFile2 = new File(trackBuilderFolder,"file2.txt");
            OutputStream outStream = FileFunctions.newFileOutputStream(aFile2);
            // The text is encoded explicitly as UTF-8 so the bytes written do not depend on the
            // platform's default charset.
            byte data[] = "test text".getBytes(StandardCharsets.UTF_8); // Translating to UTF-8 bytes
            outStream.write(data);
            outStream.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode,resultCode,resultData);

        // Only results for request code 987 are handled; any other request code leaves both flags
        // unchanged.
        if (requestCode == 987)
        {
            _folderAsked = false;
            if (resultCode == Activity.RESULT_OK)
            {
                // A null intent returns early without setting _folderError.
                if (resultData == null) return;
               _storageFolder = resultData.getData();

                getSharedPreferences("Settings", MODE_PRIVATE);
                // The URI is saved before permissions are taken, so it is stored even if the later
                // permission step fails.
                SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
                editor.putString("DocumentTreeFolder", _storageFolder.toString());
                editor.apply();

                try
                {
                    // Permissions must be taken before doAndroid11Actions, which reads through the
                    // content resolver. Returning on success skips the error flag below.
                    setAndroid11PermissionsAndStorageFolder(this,_storageFolder);
                    doAndroid11Actions(_storageFolder);
                    return;
                }
                catch (Exception ex)  //Permission request went wrong!!!
                {
                }
            }
            // Reached when the picker was cancelled or failed, or when the permission or file step
            // threw.
            _folderError = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_storage_location);
    }

    @Override
    public void onResume() {
        super.onResume();

        RadioButton radioButtonInternalStorage = (RadioButton) findViewById(R.id.radioInternalStorage);
        RadioButton radioButtonExternalStorage = (RadioButton) findViewById(R.id.radioExternalStorage);
        RadioButton radioButtonUserDefined = (RadioButton) findViewById(R.id.radioUserDefined);
        radioButtonInternalStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        Button buttonApply = (Button) findViewById(R.id.buttonApply);
        if (buttonApply != null)
            buttonApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                }
            });

        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        if (buttonCancel != null)
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing without setResult gives the caller RESULT_CANCELED.
                    finish();
                }
            });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Walks a document tree breadth-first, using dirNodes as a queue of child-listing URIs that
     * starts at the tree root. Each child that is a folder is queued when traverseSubItems is
     * true; every other child is appended to outObjects as a child-documents URI. For example, a
     * root holding folder A (containing f1) and file f2 yields [A, f2] with false and [f2, f1]
     * with true.
     */
    public List traverseDirectoryEntries(Uri treeUri, boolean traverseSubItems, List outObjects) {

        // Keep track of our directory hierarchy
        List<Uri> dirNodes = new LinkedList<>();

        ContentResolver resolver = getContentResolver();
        final String rootId = DocumentsContract.getTreeDocumentId(treeUri);
        final Uri rootUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, rootId);
        dirNodes.add(rootUri);

        while (!dirNodes.isEmpty()) {
            // Taking from the front while appending at the back gives first-in-first-out,
            // level-by-level order.
            Uri childrenUri = dirNodes.remove(0); // get the item from top

            Log.d("JMT", "node uri: " + childrenUri);

            Cursor c = resolver.query(childrenUri, new String[]{
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                    DocumentsContract.Document.COLUMN_MIME_TYPE
            }, null, null, null);

            try {
                while (c.moveToNext()) {
                    final String docId = c.getString(0);
                    final String name = c.getString(1);
                    final String mime = c.getString(2);

                    Log.d("JMT", "docId: " + docId + ", name: " + name + ", mime: " + mime);
                    if (isDirectory(mime) && traverseSubItems)
                    {
                        final Uri newNode = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, docId);
                        dirNodes.add(newNode);
                    } else {
                        // Entries not traversed further are collected
                        Uri docUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, docId);
                        if (outObjects != null) outObjects.add(docUri);
                    }
                }
            } finally {
                // The cursor is closed in finally, so it is released even if reading a row throws.
                closeQuietly(c);
            }
        }
        // Returns the caller's own list, now with entries appended; a null list is returned as
        // null with nothing collected.
        return outObjects;
    }

}
