/*
 * Shows a dialog for a WMS server URL, layer and optional basic-auth login. It is filled from
 * default SharedPreferences and from a history file of used URLs. The layer button turns the typed
 * URL into a GetCapabilities request and fetches and parses it on a background thread. It then
 * offers the server's layers in a chooser, and the pick is stored in preferences and the history
 * file. Save writes every field to preferences and to the MapSettings singleton, switches that to
 * WMS mode, and calls the host's onResume. Helpers read and write fields that may be plain
 * TextViews or TextInputLayouts.
 */
package com.eldenia.maplist.map;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.eldenia.maplist.R;
import com.eldenia.utils.Base64;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.dialogs.ListSingleChooserDialog;
import com.eldenia.utils.dialogs.StringRunnable;
import com.eldenia.utils.map.MapSettings;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.osmdroid.wms.WMSEndpoint;
import org.osmdroid.wms.WMSLayer;
import org.osmdroid.wms.WMSParser;
import org.osmdroid.wms.WMSTileSource;

public class WmsPathDialog extends AppCompatDialogFragment
{
    public WmsPathDialog()
    {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The host must be a JavadActivity, or this cast throws. Its __ method supplies the dialog
        // title and the chooser title.
        JavadActivity parent = (JavadActivity) getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = parent.getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_wmspath, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setTitle(parent.__("Configure WMS URL"))
                .setView(view)

                // Add action buttons
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // After the fields are committed, onResume is called on the host directly.
                        // The cast requires the host to be a MapProviderActivity.
                        applyWmsParams();
                        ((MapProviderActivity)getActivity()).onResume();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog dialog = builder.create();

        CompoundButton authCheckBox = view.findViewById(R.id.authCheckBox);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The checkbox is set from the stored flag before updateInterface runs, because
        // updateInterface enables the login and password fields from the checkbox state.
        authCheckBox.setChecked(prefs != null ? prefs.getBoolean("General.wmsAuth", false) : false);

        // The inflated view is passed here because getDialog() is not yet set while onCreateDialog
        // runs. Later handlers reach the fields through the dialog's decor view instead.
        updateInterface(view);

        view.findViewById(R.id.authCheckBox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                View window = getDialog().getWindow().getDecorView();
                // Toggling updates which login fields are enabled. It also refills any field that
                // has a non-empty stored value, replacing what was typed there.
                updateInterface(window);
            }
        });

        view.findViewById(R.id.layerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The completion may be called on the worker thread. The toast is therefore posted
                // to the UI thread, and it is skipped if the fragment has no activity.
                checkLayers(new StringRunnable() {
                    @Override
                    public void run(String message) {
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }
        });

        return dialog;
    }

    /**
     * Reads the shown dialog's fields, so getDialog() must be non-null. Each value is written with
     * its own synchronous commit, and empty fields are stored as empty strings. The values are
     * then copied into the MapSettings singleton, which is switched to WMS mode.
     */
    public void applyWmsParams()
    {
        View window = getDialog().getWindow().getDecorView();
        String url = getText(window, R.id.pathTextField);
        String layers = getText(window, R.id.layerTextField);

        Boolean auth = ((CheckBox)window.findViewById(R.id.authCheckBox)).isChecked();
        String username = getText(window, R.id.loginTextField);
        String password = getText(window, R.id.passTextField);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if(prefs != null) {
            prefs.edit().putString("General.wmsSourceUrl", url).commit();
            prefs.edit().putString("General.wmsLayer", layers).commit();
            prefs.edit().putBoolean("General.wmsAuth", auth).commit();
            prefs.edit().putString("General.wmsUsername", username).commit();
            prefs.edit().putString("General.wmsPassword", password).commit();
        }

        MapSettings mapSettings = MapSettings.getInstance();
        mapSettings.setWMS(url, layers, auth, username, password);
        mapSettings.setOSMMode(MapSettings.OSM_MODE.WMS);
    }

    /**
     * Builds a GetCapabilities URL from the typed path and queries it off the UI thread. The
     * completion receives an error text on failure or when no layers come back. On success it is
     * not called, and a layer chooser opens instead. Nothing happens if the path field is missing.
     */
    public void checkLayers(StringRunnable completion)
    {
        View window = getDialog().getWindow().getDecorView();

        CompoundButton authCheckBox = window.findViewById(R.id.authCheckBox);
        String username = getText(window, R.id.loginTextField);
        String password = getText(window, R.id.passTextField);
        Boolean useAuth = authCheckBox != null ? authCheckBox.isChecked() : false;
        EditText editPath = window.findViewById(R.id.pathTextField);

        if(editPath == null)
            return;

        // Build a GetCapabilities request from the entered URL
        String wmsPath_ = editPath.getText().toString();
        // Existing query parameters are kept, except VERSION, SERVICE and REQUEST. VERSION and
        // SERVICE get defaults when absent, and REQUEST is always replaced by GetCapabilities.
        if(wmsPath_.contains("?"))
        {
            // split drops trailing empty strings, so input made only of '?' gives an empty array
            // and the path stays as typed.
            String[] parts = wmsPath_.split("\\?");

            if(parts.length > 0) {
                String url = parts[0];
                String paramStr = parts.length > 1 ? parts[1] : "";
                String[] paramList = paramStr.split("\\&");
                String version = "VERSION=1.1.1";
                String service = "SERVICE=WMS";
                for(int i = 0; i < paramList.length; i ++)
                {
                    // The whole parameter, value included, is upper-cased. A matched VERSION or
                    // SERVICE is therefore re-emitted in upper case, while unmatched parameters
                    // keep their original case.
                    String p_ = paramList[i].toUpperCase();
                    String up = p_.toUpperCase();

                    if(up.indexOf("VERSION=") == 0)
                    {
                        // Nulling marks the entry as consumed, so the append loop below skips it.
                        paramList[i] = null;
                        version = p_;
                    }

                    if(up.indexOf("REQUEST=") == 0)
                    {
                        paramList[i] = null;
                    }

                    if(up.indexOf("SERVICE=") == 0)
                    {
                        paramList[i] = null;
                        service = p_;
                    }
                }

                wmsPath_ = url;
                wmsPath_ += "?" + version + "&REQUEST=GetCapabilities&" + service;
                for(String p_ : paramList)
                {
                    if(p_ != null)
                    {
                        wmsPath_ += "&" + p_;
                    }
                }
            }
        }
        else
        {
            wmsPath_ = wmsPath_ + "?VERSION=1.1.1&REQUEST=GetCapabilities&SERVICE=WMS";
        }

        // The path is copied to a final local so the anonymous Runnable can capture it.
        String wmsPath = wmsPath_;

        // A new single-thread executor is created on each call, which keeps the network I/O off
        // the UI thread.
        Executors.newSingleThreadExecutor().execute(new Runnable()
        {
            @Override
            public void run()
            {
                InputStream inputStream = null;
                HttpURLConnection conn = null;
                WMSEndpoint wmsEndpoint;
                try {
                    conn = (HttpURLConnection) new URL(wmsPath).openConnection();
                    if (useAuth) {
                        // The Basic auth header is the Base64 of "username:password" in UTF-8. It
                        // is sent only if the checkbox was ticked when checkLayers started.
                        byte[] credentialsBytes = Base64.encodeBase64((username + ":" + password).getBytes(StandardCharsets.UTF_8));
                        conn.setRequestProperty("Authorization", "Basic " + new String(credentialsBytes));
                    }
                    inputStream = conn.getInputStream();

                    // Parsing happens inside the try, so the stream is fully read before the
                    // finally block closes it and disconnects.
                    wmsEndpoint = WMSParser.parse(inputStream);
                } catch (Exception e) {
                    // Any failure, such as a malformed URL, an HTTP error or a parse error,
                    // reports the exception message. The finally block still runs after this
                    // return.
                    e.printStackTrace();
                    if(completion != null)
                        completion.run(e.getMessage());
                    return;
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception ignored) {

                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                // wmsEndpoint is definitely assigned here because the catch returns. That also
                // lets the UI runnable below capture it.
                if (wmsEndpoint == null || wmsEndpoint.getLayers() == null || wmsEndpoint.getLayers().size() == 0) {
                    if(completion != null)
                        completion.run("Incorrect wms path");
                    return;
                }

                // The dialog may have been closed while loading
                if (getActivity() == null)
                    return;

                // Building the chooser touches the activity's fragment manager, so it is posted to
                // the UI thread.
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (wmsEndpoint != null && wmsEndpoint.getLayers() != null && wmsEndpoint.getLayers().size() != 0)
                        {
                            WMSLayer firstWmsLayer = wmsEndpoint.getLayers().get(0);

                            WMSTileSource wmsTileSource = WMSTileSource.createFrom(wmsEndpoint, wmsEndpoint.getLayers().get(0));
                            ArrayList<String> res = new ArrayList<>();

                            // Names keep the endpoint's order, so a chosen index maps to the same
                            // position in getLayers().
                            for(int i = 0; i < wmsEndpoint.getLayers().size(); i ++)
                            {
                                res.add(wmsEndpoint.getLayers().get(i).getName());
                            }

                            String[] layerNames = res.toArray(new String[] {});

                            // The chooser opens with the first layer preselected.
                            ListSingleChooserDialog dialog= new ListSingleChooserDialog(layerNames, 0,
                                    ((JavadActivity)getActivity()).__("Layers"),
                                    new ListSingleChooserDialog.ParamRunnable()
                                    {
                                        @Override
                                        public void okPush(int param)
                                        {
                                            // This stores the chosen name, the built
                                            // GetCapabilities URL rather than the typed text, and
                                            // the layer serialized to JSON by Gson.
                                            String layerName = layerNames[param];
                                            WMSLayer layer = wmsEndpoint.getLayers().get(param);
                                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                            if(prefs != null) {
                                                prefs.edit().putString("General.wmsLayer", layerName).commit();
                                                prefs.edit().putString("General.wmsSourceUrl", wmsPath).commit();

                                                Gson gson = new Gson();
                                                String layerJson = gson.toJson(layer);
                                                prefs.edit().putString("General.wmsLayerJson", layerJson).commit();
                                            }
                                            // window is the decor view captured when checkLayers
                                            // started. Refreshing it copies the stored URL and
                                            // layer back into the fields.
                                            updateInterface(window);
                                            // The history lives in wmsSources.txt in the settings
                                            // folder. The file is created empty when absent, so
                                            // the read below has a file to open.
                                            File sourceFile =  new File(FileFunctions.getSettingsFolder(), "wmsSources.txt");

                                            if(!sourceFile.exists())
                                            {
                                                TextFile.saveTextFile(sourceFile, "");
                                            }

                                            String sources = TextFile.readFileString(sourceFile);

                                            // The check is a substring test, so a URL already
                                            // contained in the file is not appended again.
                                            if(!sources.contains(wmsPath))
                                            {
                                                // Entries are separated by newlines, matching the
                                                // split in updateInterface. When the file starts
                                                // empty, the first entry follows a leading newline.
                                                sources += "\n" + wmsPath;
                                                TextFile.saveTextFile(sourceFile, sources);
                                            }
                                        }

                                        @Override
                                        public void switchPush(int i) {

                                        }

                                        @Override
                                        public void optionsPush() {

                                        }
                                    });

                            dialog.show(getActivity().getSupportFragmentManager(), "");
                        }
                    }
                });
            }
        });
    }

    /**
     * The TextView check comes first, and it also matches EditText and AutoCompleteTextView. A
     * TextInputLayout is read through its inner EditText. An empty string is returned when the
     * view is missing or of any other type.
     */
    public String getText(View window, int id)
    {
        View v = window.findViewById(id);

        if(v != null && v instanceof TextView)
        {
            return ((TextView)v).getText().toString();
        }

        if(v != null && v instanceof TextInputLayout)
        {
            return ((TextInputLayout)v).getEditText().getText().toString();
        }

        return "";
    }

    /**
     * Uses the same view lookup as getText. A missing view, or one of any other type, is left
     * untouched.
     */
    public void setLabel(View window, int id, String label)
    {
        View v = window.findViewById(id);

        TextView view;

        if(v != null && v instanceof TextView)
        {
            view = (TextView)v;
        }
        else if(v != null && v instanceof TextInputLayout)
        {
            view = ((TextInputLayout)v).getEditText();
        }
        else
            return;

        view.setText(label);
    }

    /**
     * Only TextView and TextInputLayout views are affected; missing or other views are ignored.
     */
    public void setEnabled(View window, int id, boolean v)
    {
        View view = window.findViewById(id);

        if(view != null && view instanceof TextView)
        {
            ((TextView)view).setEnabled(v);
        }

        if(view != null && view instanceof TextInputLayout)
        {
            ((TextInputLayout)view).setEnabled(v);
        }
    }

    /**
     * Sets the login fields' enabled state from the checkbox and fills the fields from stored
     * values. It then attaches URL suggestions from the history file. Only non-empty stored values
     * are written, so an empty preference leaves its field as it is.
     */
    public void updateInterface(View window)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String url = prefs != null ? prefs.getString("General.wmsSourceUrl", "") : "";
        String layer = prefs != null ? prefs.getString("General.wmsLayer", "") : "";
        String username = prefs != null ? prefs.getString("General.wmsUsername", "") : "";
        String password = prefs != null ? prefs.getString("General.wmsPassword", "") : "";

        CompoundButton authCheckBox = window.findViewById(R.id.authCheckBox);
        Boolean useAuth = authCheckBox != null ? authCheckBox.isChecked() : false;
        setEnabled(window, R.id.loginTextField, useAuth);
        setEnabled(window, R.id.passTextField, useAuth);

        if(url.length() > 0)
        setLabel(window, R.id.pathTextField, url);
        if(layer.length() > 0)
        setLabel(window, R.id.layerTextField, layer);
        if(username.length() > 0)
        setLabel(window, R.id.loginTextField, username);
        if(password.length() > 0)
        setLabel(window, R.id.passTextField, password);

        File sourceFile =  new File(FileFunctions.getSettingsFolder(), "wmsSources.txt");

        if(sourceFile.getAbsoluteFile().exists())
        {
            String sources = TextFile.readFileString(sourceFile);
            String[] sourceList = sources.split("\n");
            if (sourceList.length > 0) {
                // pathTextField must be an AutoCompleteTextView in the layout for this assignment
                // to succeed. Each line of the history file becomes one dropdown suggestion.
                AutoCompleteTextView editText = window.findViewById(R.id.pathTextField);

                if(editText != null)
                {
                    ArrayAdapter arr=new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, sourceList);
                    editText.setAdapter(arr);
                }
            }
        }
    }
}
