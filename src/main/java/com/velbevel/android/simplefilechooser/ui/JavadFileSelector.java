/*
 * Static helpers that let an Activity or Fragment pick a file to import, or a target for an
 * export, in one of two ways: through the app's FileChooserActivity or through the system document
 * picker. They then turn the returned Intent into a File. showFileDialog and showExportFileDialog
 * offer both routes in a dialog whose buttons call the matching select method. The caller later
 * hands its onActivityResult data to getSelectedFile, which either reads the "FILE_SELECTED" path
 * or copies the picked document into the cache folder. Two statics are shared across calls:
 * _dialog, the chooser dialog that is open now, and _shouldShare, the export dialog's share check
 * box state, read through shouldShare().
 */
package com.velbevel.android.simplefilechooser.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.velbevel.android.simplefilechooser.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/* Lets the user choose between the app's file chooser and the system file browser */
public abstract class JavadFileSelector {
    /**
     * Reset to true each time showExportFileDialog opens, then follows the check box.
     */
    public static boolean _shouldShare = true;

    /**
     * Translates through JavadActivity.__ when the activity is one; a null activity or any other
     * kind gets the text back unchanged.
     */
    public static String __(Activity activity, String text) {
        if (activity != null && activity instanceof JavadActivity)
            return ((JavadActivity)activity).__(text);
        return text;
    }

    /**
     * Reads the document's name and size through FileFunctions.getUriMeta (indexes 0 and 1), loads
     * that many bytes and writes them into the cache folder. A null uri, missing metadata or a
     * size of 0 yields null.
     */
    public static File copyFileFromUrlToCache(Activity activity, Uri uri) {
        if (uri == null)
            return null;

        // getting the attachments parameters
        ArrayList<String> uriMeta = FileFunctions.getUriMeta(activity, uri);
        if (uriMeta == null)
            return null;
        String fileName = uriMeta.get(0);
        // The size arrives as text. A non-numeric value, or one above Integer.MAX_VALUE, makes
        // Integer.valueOf throw NumberFormatException.
        int fileSize = Integer.valueOf(uriMeta.get(1)).intValue();

        if (fileSize == 0)
            return null;

        byte[] bytes  = null;
        // An IOException here is printed, and the method carries on to the write step.
        try {
            bytes = FileFunctions.getBytesFromUri(activity, uri, fileSize);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // write temporary file to path (only the name part, so it stays inside the cache folder)
        File newFile = new File(activity.getCacheDir(), new File(fileName).getName());
        try {
            FileFunctions.writeBufferToFile(bytes, newFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return newFile;
    }

    /**
     * Unwraps data.getData(). A null Intent, or an Intent without a uri, returns null before any
     * copying.
     */
    public static File copyFileToCache(Activity activity, Intent data) {
        // get uri
        Uri uri = null;
        if (data != null)
            uri = data.getData();

        if (uri == null)
            return null;
        return copyFileFromUrlToCache(activity, uri);
    }

    /**
     * Tells the two picker results apart by whether the uri has metadata. If it has none, the
     * result came from FileChooserActivity and carries its path as the "FILE_SELECTED" extra.
     * Otherwise the document is copied into the cache folder and that copy is returned.
     */
    public static File getSelectedFile(Activity activity, Intent data) {
        if (data == null)
            return null;

        // get uri check the type
        Uri uri = data.getData();
        File selectedFile = null;
        ArrayList<String> uriMeta = FileFunctions.getUriMeta(activity, uri);
        if (uriMeta == null) {
            // it is Javad selection (not url)
            String filePSelected = data.getStringExtra("FILE_SELECTED");
            selectedFile = new File(filePSelected);
        } else {
            // get the attachments parameters
            selectedFile = copyFileToCache(
                activity, data);
        }
        return selectedFile;
    }

    /**
     * content must be an Activity or a Fragment; anything else returns without starting anything.
     * A Fragment supplies its host activity as the Intent context but starts the chooser itself,
     * so the result arrives in the fragment's onActivityResult.
     */
    public static void selectWithJavadDialog (
            Object content,     // activity or fragment
            String jobPath,
            List extensions,
            int requestCode) {
        Intent intent = null;
        if (content instanceof Activity)
            intent = new Intent((Activity)content, FileChooserActivity.class);
        else if (content instanceof Fragment)
            intent = new Intent(((Fragment)content).getActivity(), FileChooserActivity.class);
        if (intent == null)
            return;

        // Extension filter
        if (extensions != null)
            if (extensions.size() > 0)
                intent.putStringArrayListExtra("EXTENSIONS",
                    new ArrayList<>(extensions));

        // initial folder
        if (jobPath == null) {
            File jobFolder = FileFunctions.getJobFolder();
            jobPath = jobFolder.getAbsolutePath();
        }
        intent.putExtra("InitialFolder",
            jobPath);

        // don't allow file sharing
        intent.putExtra("FileSharing", false);

        if (content instanceof Activity)
            ((Activity)content).startActivityForResult(intent, requestCode);
        else if (content instanceof Fragment)
            ((Fragment)content).startActivityForResult(intent, requestCode);
    }

    /**
     * Same launch as selectWithJavadDialog, plus "SaveDialog" to mark save mode and, when given,
     * "PreferredFileName".
     */
    public static void selectExportWithJavadDialog (
            Object content,     // activity or fragment
            String jobPath,
            String fileName,
            List extensions,
            int requestCode) {
        Intent intent = null;
        if (content instanceof Activity)
            intent = new Intent((Activity)content, FileChooserActivity.class);
        else if (content instanceof Fragment)
            intent = new Intent(((Fragment)content).getActivity(), FileChooserActivity.class);
        if (intent == null)
            return;

        // Extension filter
        if (extensions != null)
            if (extensions.size() > 0)
                intent.putStringArrayListExtra("EXTENSIONS",
                    new ArrayList<>(extensions));

        // initial folder
        if (jobPath == null) {
            File jobFolder = FileFunctions.getJobFolder();
            jobPath = jobFolder.getAbsolutePath();
        }
        intent.putExtra("InitialFolder",
            jobPath);

        // save mode
        intent.putExtra("SaveDialog", true);

        // preferred file name
        if (fileName != null)
            intent.putExtra("PreferredFileName", fileName);

        // don't allow file sharing
        intent.putExtra("FileSharing", false);

        if (content instanceof Activity)
            ((Activity)content).startActivityForResult(intent, requestCode);
        else if (content instanceof Fragment)
            ((Fragment)content).startActivityForResult(intent, requestCode);
    }

    public static void selectWithSystemDialog (
            Object content,     // activity or fragment
            int requestCode) {
        // open system file browser
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        if (content instanceof Activity)
            ((Activity)content).startActivityForResult(intent, requestCode);
        else if (content instanceof Fragment)
            ((Fragment)content).startActivityForResult(intent, requestCode);
    }

    /**
     * Asks the system to create a document. The MIME type is derived from the extension, and
     * fileName is suggested as the title. jobUri is passed as the initial location even when it is
     * null.
     */
    public static void selectExportWithSystemDialog (
            Object content,     // activity or fragment
            Uri jobUri,
            String fileName,
            String extension,
            int requestCode) {
        // open system file browser
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // more filters
        if (extension != null) {
            // Matching is exact and case-sensitive, leading dot included. ".csv" gives text/csv,
            // while "csv" or ".CSV" falls through every branch to the last else.
            if (extension.equals(".txt"))
                intent.setType("text/plain");
            else if (extension.equals(".csv"))
                intent.setType("text/csv");
            else if (extension.equals(".ncn"))
                intent.setType("text/ncn");
            else if (extension.equals(".gsi"))
                intent.setType("text/gsi");
            else {
                if (extension.equals(".mif"))
                    intent.setType("text/mif");
                else if (extension.equals(".tab"))
                    intent.setType("text/tab");
                else if (extension.equals(".pnez"))
                    intent.setType("text/pnez");
                else if (extension.equals(".sdr"))
                    intent.setType("text/sdr");
                else if (extension.equals(".raw"))
                    intent.setType("text/raw");
                else if (extension.equals(".rw5"))
                    intent.setType("text/rw5");
                else if (extension.equals(".kml"))
                    intent.setType("application/vnd.google-earth.kml+xml");
                else if (extension.equals(".dxf"))
                    intent.setType("application/dxf");
                else if (extension.equals(".dwg"))
                    intent.setType("application/acad");
                else if (extension.equals(".pdf"))
                    intent.setType("application/pdf");
                else if (extension.equals(".zip"))
                    intent.setType("application/zip");
                else {
                    intent.setType(extension);
                    intent.setType("*/*");
                }
            }
        }
        else
            intent.setType("*/*");

        // Write selected file name
        if (fileName != null)
            intent.putExtra(Intent.EXTRA_TITLE, fileName);

        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, jobUri);

        if (content instanceof Activity)
            ((Activity)content).startActivityForResult(intent, requestCode);
        else if (content instanceof Fragment)
            ((Fragment)content).startActivityForResult(intent, requestCode);
    }

    /**
     * The dialog currently shown by showFileDialog or showExportFileDialog. Either button
     * dismisses it and sets it back to null before launching, and each new show overwrites it.
     */
    public static AlertDialog _dialog = null;
    public static void showFileDialog (
            final Object content, // activity or fragment
            String jobPath,
            List extensions,
            int requestCode) {
        // getActivity() is null when the fragment is not attached, and the method then returns
        // without showing anything.
        Activity activity = null;
        if (content instanceof Activity)
            activity = (Activity)content;
        else if (content instanceof Fragment)
            activity = ((Fragment)content).getActivity();
        if (activity == null)
            return;

        // create dialog and associate it to the activity
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);
        builder.setTitle(__(activity, "Select Source Folder"));

        // create the custom layout
        LayoutInflater inflater =
                LayoutInflater.from(activity);
        View dialogLayout = inflater.inflate(R.layout.dialog_share_import, null);

        // setup the button listeners
        Button javadLoader = dialogLayout.findViewById(R.id.buttonJavad);
        Button systemLoader = dialogLayout.findViewById(R.id.buttonSystem);
        javadLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_dialog != null) {
                    _dialog.dismiss();
                    _dialog = null;
                }

                // Import route through FileChooserActivity, forwarding jobPath and the extension
                // list.
                selectWithJavadDialog(content, jobPath, extensions, requestCode);
            }});
        systemLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_dialog != null) {
                    _dialog.dismiss();
                    _dialog = null;
                }

                // System route: jobPath and extensions are not passed on.
                selectWithSystemDialog(content, requestCode);
            }});


        // set dialogLayout as the builders view
        builder.setView(dialogLayout);

        // create the dialog and show it
        _dialog = builder.create();
        _dialog.show();
    }

    // returns false if share was rejected
    public static boolean shouldShare() {
        return _shouldShare;
    }

    public static void showExportFileDialog (
            final Activity activity,
            String jobPath,
            String exportFileName,
            List extensions,
            int requestCode) {
        // create dialog and associate it to the activity
        AlertDialog.Builder builder =
            new AlertDialog.Builder(activity);
        builder.setTitle(__(activity, "Select Target Folder"));

        // create the custom layout
        LayoutInflater inflater =
            LayoutInflater.from(activity);
        View dialogLayout = inflater.inflate(R.layout.dialog_share_export, null);

        // reset share flag
        _shouldShare = true;

        // set check box button
        CheckBox checkbox = dialogLayout.findViewById(R.id.checkShare);
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _shouldShare = ((CheckBox)view).isChecked();
            }});

        // setChecked does not fire the click listener, so this only syncs the box with the flag
        // that was just reset.
        checkbox.setChecked(_shouldShare);

        // setup the button listeners
        Button javadLoader = dialogLayout.findViewById(R.id.buttonJavad);
        Button systemLoader = dialogLayout.findViewById(R.id.buttonSystem);
        javadLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_dialog != null) {
                    _dialog.dismiss();
                    _dialog = null;
                }

                // The app route forwards jobPath, the suggested name and all extensions as intent
                // extras.
                selectExportWithJavadDialog(activity, jobPath, exportFileName, extensions, requestCode);
            }});
        systemLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_dialog != null) {
                    _dialog.dismiss();
                    _dialog = null;
                }

                // jobPath is reused as a uri string. Uri.parse throws on null, and the catch then
                // leaves jobUri null.
                Uri jobUri = null;
                try {
                    jobUri = Uri.parse(jobPath);
                }
                catch (Exception ignore) {}

                // Only the first extension is used to pick the MIME type for the system dialog.
                String extension = null;
                if (extensions!= null)
                    if (extensions.size() > 0)
                        extension = (String)extensions.get(0);

                selectExportWithSystemDialog(activity, jobUri, exportFileName, extension, requestCode);
            }});


        // set dialogLayout as the builders view
        builder.setView(dialogLayout);

        // create the dialog and show it
        _dialog = builder.create();
        _dialog.show();
    }
}
