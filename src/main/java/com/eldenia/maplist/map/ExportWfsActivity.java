/*
 * Collects WFS/WMS connection settings on one screen, stores them in shared preferences and
 * exports each item of a static data provider to a WFS server as its own Transaction Insert. Two
 * helper requests fill in the form. A GetCapabilities call lists the server's layers for the user
 * to pick from, and a DescribeFeatureType call reads the chosen layer's namespace, schema
 * attributes, geometry column and field list. updateInterface refills the form from preferences,
 * and applyWmsParams writes the form back, so code that calls one after the other keeps typed
 * values. Network work runs off the UI thread, and results return through runOnUiThread, which
 * also closes the single shared progress dialog.
 */
package com.eldenia.maplist.map;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import com.eldenia.utils.importexport.WfsExportDataProvider;
import com.eldenia.utils.map.MapSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.osmdroid.wms.WMSEndpoint;
import org.osmdroid.wms.WMSLayer;
import org.osmdroid.wms.WMSParser;
import org.osmdroid.wms.WMSTileSource;

/**
 * Activity behind the WFS export form; it reads its data through the static provider and its
 * settings through the "General.wms*" preference keys.
 */
public class ExportWfsActivity extends JavadActivity {

    /**
     * Error text from the last failed insert. The worker thread writes it before posting the error
     * dialog, which displays it.
     */
    public String _error;
    /**
     * Position of the next provider item to send. The export loop resets it, sendHTTPRequest reads
     * it and advances it, and progress updates posted to the UI thread read it.
     */
    public int _index;

    /**
     * Static, so it must be set through setData before this activity does any work; onDestroy
     * clears it again.
     */
    public static WfsExportDataProvider _data;
    /**
     * The one progress dialog currently shown, or null; showProgressDialog does nothing while this
     * is non-null.
     */
    public ProgressDialog _progressDialog;
    /**
     * Set by the progress dialog's cancel button and polled by the export loop before each item,
     * so cancelling stops the export between requests, not during one.
     */
    public boolean _isCanceled;
    /**
     * Rebuilt on every updateInterface call; its two lists are the field names and the identifiers
     * chosen for them.
     */
    public FieldListAdapter _fieldAdapter;

    /**
     * Replaces the provider for every instance of this activity; null means doExport returns
     * without sending anything.
     */
    public static void setData(WfsExportDataProvider data) {
        _data = data;
    }

    /**
     * Sends the XML as a UTF-8 POST body and returns "" when the reply reports the expected insert
     * count. Otherwise it returns the reply text, or the exception message if anything throws, and
     * callers treat any non-empty string as an error.
     */
    public String HTTPPost(String urlStr, String xml, boolean wmsAuth, String wmsUsername, String wmsPassword) {
        try {
            byte[] input = xml.getBytes("utf-8");
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/xml");
            conn.setRequestProperty("Accept", "application/json");
            if (wmsAuth) {
                String auth = wmsUsername + ":" + wmsPassword;
                // Basic authentication encodes "user:password" as UTF-8 and then Base64; for
                // example the user "a" with the password "b" sends "Basic YTpi".
                byte[] encodedAuth = Base64.encodeBase64(auth.getBytes(StandardCharsets.UTF_8));
                String authHeaderValue = "Basic " + new String(encodedAuth);
                conn.setRequestProperty("Authorization", authHeaderValue);
            }

            // Output must be enabled before getOutputStream, otherwise the body cannot be written.
            conn.setDoOutput(true);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(input, 0, input.length);
            }

            // The status code itself is not checked; for error statuses
            // HttpURLConnection.getInputStream throws an IOException, which lands in the catch
            // below and is returned as a message.
            int code = conn.getResponseCode();
            try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), "utf-8"))) {
                StringBuilder response = new StringBuilder();
                String responseLine = null;
                while ((responseLine = br.readLine()) != null) {
                    // Lines are trimmed and joined with no separator, so the reply is searched as
                    // a single string with its indentation removed.
                    response.append(responseLine.trim());
                }
                br.close();
                System.out.println(response.toString());
                String strResponse = response.toString();
                // success only when the server reports all items as inserted
                String find_str = "<wfs:totalinserted>" + (_data != null ? _data.getItemCount(): 0) + "</wfs:totalinserted>";
                // Lowercasing lets a reply tag such as <wfs:totalInserted>3</wfs:totalInserted>
                // match when the provider holds 3 items.
                String tmp = strResponse.toLowerCase(Locale.US);
                boolean isOk = tmp.indexOf(find_str) != -1;
                if (isOk == false)
                    return strResponse;
                return  "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return  ex.getLocalizedMessage();
        }
    }

    /**
     * Creates the dialog only when none is open and an active context exists. The dialog cannot be
     * dismissed by back or outside touches, so the negative button is the only way to set
     * _isCanceled. A length of 0 or less leaves the default maximum, which suits the connection
     * dialogs that show no progress.
     */
    public final void showProgressDialog(final String title, int length) {
        if (_progressDialog == null) {
            _isCanceled = false;
            final Context context = JavadActivity.getActiveContext();
            if (context != null) {
                _progressDialog = new ProgressDialog(context);
                _progressDialog.setTitle(title);
                _progressDialog.setCancelable(false);
                _progressDialog.setCanceledOnTouchOutside(false);
                if (length > 0)
                    _progressDialog.setMax(length);
                _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                _progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                _isCanceled = true;
                                closeProgressDialog();
                            }
                        });
                _progressDialog.show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_export_wfs);

        Button buttonApply = findViewById(R.id.buttonApply);
        buttonApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting from item 0 on every press means a second export resends every item.
                _index = 0;
                doExport();
            }
        });

        Button buttonCancel = findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The checkbox is set from the saved value before updateInterface runs, because
        // updateInterface reads the checkbox to enable or disable the login and password fields.
        CheckBox authCheckBox = findViewById(R.id.authCheckBox);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean wmsAuth = sp != null ? sp.getBoolean("General.wmsAuth", false) : false;
        authCheckBox.setChecked(wmsAuth);

        updateInterface();
        findViewById(R.id.authCheckBox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateInterface();
            }
        });

        findViewById(R.id.layerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving the form first matters because choosing a layer later calls
                // updateInterface, which overwrites a field only when its saved value is
                // non-empty; unsaved typed text could otherwise be replaced by older saved values.
                applyWmsParams();
                showProgressDialog(__("Connecting to server"), 0);
                checkLayers(new StringRunnable() {
                    @Override
                    public void run(String str) {
                        // checkLayers calls this callback on its executor thread, so the dialog
                        // and toast work is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressDialog();
                                showToastShort(str);
                            }
                        });
                    }
                });
            }
        });

        findViewById(R.id.namespaceButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No applyWmsParams here; checkFeature reads the URL, layer and credentials
                // straight from the form.
                showProgressDialog(__("Connecting to server"), 0);
                checkFeature(new StringRunnable() {
                    @Override
                    public void run(String str) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressDialog();
                                showToastShort(str);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static provider so a later instance does not export stale data unless setData
        // is called again.
        setData(null);
    }

    /**
     * Reads text from a plain TextView (which also covers EditText and AutoCompleteTextView) or
     * from the EditText inside a TextInputLayout. A missing id or any other view type gives "".
     */
    public String getTextV(int nId) {
        View view = findViewById(nId);
        if (view != null && view instanceof TextView) {
            TextView tv = (TextView) view;
            return tv.getText().toString();
        }
        if (view != null && view instanceof  TextInputLayout) {
            TextInputLayout tv = (TextInputLayout) view;
            return tv.getEditText().getText().toString();
        }
        return "";
    }

    /**
     * Writes text the same two ways getTextV reads it; any other view type or a missing id is
     * ignored.
     */
    public void setLabelV(int nId, String text) {
        View view = findViewById(nId);
        if (view != null && view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setText(text);
        } else if (view != null && view instanceof  TextInputLayout) {
            TextInputLayout tv = (TextInputLayout) view;
            tv.getEditText().setText(text);
        }
    }

    /**
     * For a TextInputLayout the layout itself is toggled rather than its inner EditText.
     */
    public void setEnabledV(int nId, boolean flag) {
        View view = findViewById(nId);
        if (view != null && view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setEnabled(flag);
        } else if (view != null && view instanceof  TextInputLayout) {
            TextInputLayout tv = (TextInputLayout) view;
            tv.setEnabled(flag);
        }
    }

    /**
     * Fills the form from preferences: a saved value that is empty leaves the current field text
     * in place, except for the geometry field, which is always overwritten. It then loads URL
     * suggestions from the settings file and rebuilds the field list adapter, which discards any
     * unsaved spinner choices.
     */
    public void updateInterface() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String wmsSourceUrl = sp != null ? sp.getString("General.wmsSourceUrl", "") : "";
        String wmsLayer = sp != null ? sp.getString("General.wmsLayer", "") : "";
        String wmsNamespace = sp != null ? sp.getString("General.wmsNamespace", "") : "";
        String wmsScheme = sp != null ? sp.getString("General.wmsScheme", "") : "";
        String wmsGmlType = sp != null ? sp.getString("General.wmsGmlType", "") : "";
        String wmsGmlName = sp != null ? sp.getString("General.wmsGmlName", "") : "";
        String wmsFields = sp != null ? sp.getString("General.wmsFields", "") : "";
        String wmsFieldsValues = sp != null ? sp.getString("General.wmsFieldValues", "") : "";
        String wmsUsername = sp != null ? sp.getString("General.wmsUsername", "") : "";
        String wmsPassword = sp != null ? sp.getString("General.wmsPassword", "") : "";
        Boolean wmsAuth = false;

        CheckBox authCheckBox = (CheckBox) findViewById(R.id.authCheckBox);
        // The login fields follow the live checkbox state, not the saved flag, so clicking the box
        // toggles them immediately.
        wmsAuth = authCheckBox != null ? authCheckBox.isChecked() : false;

        setEnabledV(R.id.loginTextField, wmsAuth);
        setEnabledV(R.id.passTextField, wmsAuth);

        if (wmsSourceUrl.length() > 0)
            setLabelV(R.id.pathTextField, wmsSourceUrl);

        if (wmsLayer.length() > 0)
            setLabelV(R.id.layerTextField, wmsLayer);

        if (wmsNamespace.length() > 0)
            setLabelV(R.id.namespaceTextField, wmsNamespace);

        if (wmsScheme.length() > 0)
            setLabelV(R.id.schemeTextField, wmsScheme);

        // Name and type are joined by a single space, the format applyWmsParams and doExport split
        // on. With both empty the field holds " ", which splits into zero parts because Java drops
        // trailing empty strings, so the defaults the_geom and gml:PointPropertyType are used.
        setLabelV(R.id.gmlTextField, wmsGmlName + " " + wmsGmlType);

        if (wmsUsername.length() > 0)
            setLabelV(R.id.loginTextField, wmsUsername);

        if (wmsPassword.length() > 0)
            setLabelV(R.id.passTextField, wmsPassword);

        // wmsSources.txt holds one previously used server URL per line; checkLayers appends to it
        // after a layer is chosen.
        File wms_source = new File(FileFunctions.getSettingsFolder(), "wmsSources.txt");
        if (wms_source.getAbsoluteFile().exists()) {
            String wmsSources = TextFile.readFileString(wms_source);
            String sources[] = wmsSources.split("\n");
            if (sources.length > 0) {
                AutoCompleteTextView autoComplete =  findViewById(R.id.pathTextField);
                if (autoComplete != null) {
                    ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, sources);
                    autoComplete.setAdapter(adapter);
                }
            }
        }

        ListView list = (ListView) findViewById(R.id.fieldsList);
        ArrayList fields = new ArrayList();
        // The pattern is an escaped newline, so this splits on newlines. An empty saved string
        // still yields one empty entry, giving the list a single blank row.
        String fieldsStr[] = wmsFields.split("\\\n");
        for (String f : fieldsStr)
            fields.add(f);
        ArrayList fieldsValues = new ArrayList();
        String fieldsValuesStr[] = wmsFieldsValues.split("\\\n");
        for (String f : fieldsValuesStr)
            fieldsValues.add(f);
        // Fields and identifiers are paired by index; see the adapter constructor for how a
        // shorter identifier list is padded.
        _fieldAdapter = new FieldListAdapter(this, fields, fieldsValues);
        list.setAdapter(_fieldAdapter);
        setListViewHeightBasedOnChildren(list);
    }

    /**
     * Writes every form value to preferences and hands the URL, layer and credentials to
     * MapSettings with WMS mode selected. It is the counterpart of updateInterface and runs before
     * an export and before a layer lookup.
     */
    public void applyWmsParams() {
        String wmsSourceUrl = getTextV(R.id.pathTextField);
        String wmsLayer = getTextV(R.id.layerTextField);
        String wmsNamespace = getTextV(R.id.namespaceTextField);
        String wmsScheme = getTextV(R.id.schemeTextField);
        String wmsGmlType = "gml:PointPropertyType";
        String wmsGmlName = "the_geom";
        // Geometry text must be exactly "name type", for example "the_geom
        // gml:MultiPointPropertyType"; any other number of parts keeps the defaults set above.
        String gml[] = getTextV(R.id.gmlTextField).split("\\ ");
        if (gml != null && gml.length == 2) {
            wmsGmlName = gml[0];
            wmsGmlType = gml[1];
        }
        String wmsFields = "";
        String wmsFieldsValues = "";
        if (_fieldAdapter != null) {
            // Joined with newlines, the separator updateInterface splits on, so field and
            // identifier positions survive a save and reload.
            for (String f : (ArrayList<String>) _fieldAdapter._fields) {
                if (wmsFields.length() > 0)
                    wmsFields += "\n";
                wmsFields += f;
            }
            for (String f : (ArrayList<String>) _fieldAdapter._field_values) {
                if (wmsFieldsValues.length() > 0)
                    wmsFieldsValues += "\n";
                wmsFieldsValues += f;
            }
        }
        Boolean wmsAuth = ((CheckBox) findViewById(R.id.authCheckBox)).isChecked();
        String wmsUsername = getTextV(R.id.loginTextField);
        String wmsPassword = getTextV(R.id.passTextField);

        // Each key goes through its own editor with a synchronous commit, so all writes are on
        // disk before the MapSettings call.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (sp != null) {
            sp.edit().putString("General.wmsSourceUrl", wmsSourceUrl).commit();
            sp.edit().putString("General.wmsLayer", wmsLayer).commit();
            sp.edit().putString("General.wmsNamespace", wmsNamespace).commit();
            sp.edit().putString("General.wmsScheme", wmsScheme).commit();
            sp.edit().putString("General.wmsGmlType", wmsGmlType).commit();
            sp.edit().putString("General.wmsGmlName", wmsGmlName).commit();
            sp.edit().putString("General.wmsFields", wmsFields).commit();
            sp.edit().putString("General.wmsFieldValues", wmsFieldsValues).commit();
            sp.edit().putBoolean("General.wmsAuth", wmsAuth).commit();
            sp.edit().putString("General.wmsUsername", wmsUsername).commit();
            sp.edit().putString("General.wmsPassword", wmsPassword).commit();
        }

        MapSettings.getInstance().setWMS(wmsSourceUrl, wmsLayer, wmsAuth, wmsUsername, wmsPassword);
        MapSettings.getInstance().setOSMMode(MapSettings.OSM_MODE.WMS);
    }

    /**
     * Saves the form, then snapshots every value on the UI thread, because the worker thread must
     * not read views. The worker sends one request per item until the items run out, a request
     * fails or the user cancels. Nothing happens when there is no provider or it holds no items.
     */
    public void doExport() {
        applyWmsParams();
        if (_data == null || _data.getItemCount() == 0)
            return;
        String wmsPath = ((TextView) findViewById(R.id.pathTextField)).getText().toString();
        // The query string is cut off before the POST; a saved GetCapabilities URL such as
        // ".../ows?SERVICE=WMS&REQUEST=GetCapabilities" becomes ".../ows".
        String wmsPathFeature = wmsPath.indexOf("?") > 0 ? wmsPath.substring(0, wmsPath.indexOf("?")) : wmsPath;
        final String wmsPathText = wmsPathFeature;
        final String wmsLayer = ((TextInputLayout) findViewById(R.id.layerTextField)).getEditText().getText().toString();
        final String wmsNamespace = ((TextInputLayout) findViewById(R.id.namespaceTextField)).getEditText().getText().toString();
        final String wmsScheme = ((TextInputLayout) findViewById(R.id.schemeTextField)).getEditText().getText().toString();
        final String find_str = ((TextInputLayout) findViewById(R.id.gmlTextField)).getEditText().getText().toString();
        final String[] gml = find_str != null ? find_str.split("\\ ") : null;
        final String wmsGmlType = gml != null && gml.length == 2 ? gml[1] : "gml:PointPropertyType";
        // Same rule as applyWmsParams: anything other than two space-separated parts falls back to
        // the_geom and gml:PointPropertyType.
        final String wmsGmlName = gml != null && gml.length == 2 ? gml[0] : "the_geom";

        ArrayList wmsFields = new ArrayList();
        ArrayList wmsFieldsValues = new ArrayList();
        if (_fieldAdapter != null) {
            // The adapter's own lists are passed on, not copies, so the worker reads them while
            // the UI can still change them.
            wmsFields = _fieldAdapter._fields;
            wmsFieldsValues = _fieldAdapter._field_values;
        }
        final ArrayList wmsFields0 = wmsFields;
        final ArrayList wmsFieldsValues0 = wmsFieldsValues;
        final String wmsUsername = ((TextInputLayout) findViewById(R.id.loginTextField)).getEditText().getText().toString();
        final String wmsPassword = ((TextInputLayout) findViewById(R.id.passTextField)).getEditText().getText().toString();
        final boolean wmsAuth = ((CheckBox) findViewById(R.id.authCheckBox)).isChecked();
        _isCanceled = false;
        // The maximum is the item count, so setting progress to _index shows how many items have
        // been sent.
        showProgressDialog("Export", _data.getItemCount());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean failed = false;
                // Read again here instead of captured, so a cleared provider means no iterations
                // and the success toast reports 0.
                int length = _data != null ? _data.getItemCount() : 0;
                // sendHTTPRequest advances _index itself
                for (_index = 0; _index < length; ) {
                    if (_isCanceled) {
                        failed = true;
                        break;
                    }
                    String res = sendHTTPRequest(_data, wmsPathText, wmsScheme, wmsLayer, wmsNamespace, wmsGmlName, wmsGmlType, wmsFields0, wmsFieldsValues0, wmsUsername, wmsPassword, wmsAuth);
                    // Any non-empty string from HTTPPost, whether a server reply or an exception
                    // message, stops the loop at that item; items already sent stay on the server.
                    if (res != null && res.length() > 0) {
                        _error = res;

                        failed = true;
                        break;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reads _index when the UI thread runs this, which can be after the
                            // worker has already advanced further.
                            updateProgressPercent(_index);
                        }
                    });
                }
                if (failed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ExportWfsActivity.this);
                            dialogBuilder.setTitle(__("Error"));
                            dialogBuilder.setMessage(_error);
                            dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            });
                            Dialog dialog = dialogBuilder.show();
                        }
                    });
                } else {
                    // A final copy is needed to use the count inside the anonymous Runnable.
                    final int count = length;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            showToastLong(String.format(__("Successfully Exported %d objects."), count));
                        }
                    });
                }
            }
        };
        // A plain thread with no reference kept; the only ways to stop it early are _isCanceled
        // and a failed request.
        Thread t = new Thread(runnable);
        t.start();
    }

    /**
     * Builds a WFS 1.1.0 Transaction holding one Insert for the provider item at _index, advances
     * _index and posts the document through HTTPPost, returning its result. The item's
     * coordinates, name and survey pairs come from _data, and the field list decides which survey
     * values become child elements.
     */
    public String sendHTTPRequest(WfsExportDataProvider data, String url, String scheme, String wmsLayer, String wmsNamespace, String wmsGmlName, String wmsGmlType, ArrayList wmsFields, ArrayList wmsFieldsValues, String wmsUsername, String wmsPassword, boolean wmsAuth) {
        // A non-empty scheme (as saved by checkFeature) is pasted verbatim as the root element's
        // attribute text; otherwise the fixed set of namespace declarations is used.
        String xml = "<wfs:Transaction service=\"WFS\" version=\"1.1.0\"\n" + (scheme != null && scheme.length() != 0 ?
                scheme :
                "xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" \n" +
                        "xmlns:Rover=\"Rover\" \n" +
                        "xmlns:wfs=\"http://www.opengis.net/wfs\" \n" +
                        "xmlns:gml=\"http://www.opengis.net/gml\" \n" +
                        "xmlns:ogc=\"http://www.opengis.net/ogc\" \n" +
                        "xmlns:ows=\"http://www.opengis.net/ows\" \n" +
                        "xmlns:xlink=\"http://www.w3.org/1999/xlink\" \n" +
                        "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n        " +
                        ">\n") + ">\n";

        // A namespace without "http:" is treated as a prefix: the namespace "topp" with the layer
        // "roads" gives "topp:roads", while a URI namespace leaves "roads" and no prefix on the
        // field elements.
        String typeName = (wmsNamespace != null && wmsNamespace.length() > 0 && wmsNamespace.indexOf("http:") == -1) ? wmsNamespace + ":" + wmsLayer : wmsLayer;
        String oname = "";
        String cs = "";
        String prefix = (wmsNamespace != null && wmsNamespace.length() > 0 && wmsNamespace.indexOf("http:") == -1) ? wmsNamespace + ":" : "";
        int length = _data != null ? _data.getItemCount() : 0;
        String objectDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()).replace(" ", "T");
        String[] latlngs = {"", "", ""};
        if (_data != null) {
            // The coordinate string is split on commas; the first two parts are treated as
            // latitude then longitude, see the swap below.
            latlngs = _data.getCoordinateForItem(_index).split("\\,");
        }
        if (_data != null) {
            oname = _data.getNameForItem(_index);
        }
        // Each pair is a survey identifier and its value; the field mapping below looks values up
        // by identifier.
        ArrayList<Pair> fieldsValues = _data.getSurveyInfoForItem(_index);
        // Advancing here is what moves the export loop forward, since that loop never increments
        // _index itself.
        _index++;

        xml += "  <wfs:Insert>\n" +
                "       <" + typeName + ">\n";

        // Each configured field becomes an element named after the first word of its "name type"
        // entry, filled with the survey value for the identifier mapped to it. Fields whose
        // identifier is not found or whose value is empty are left out.
        for (int ii = 0; ii < wmsFields.size(); ii++) {
            // Guards against an identifier list shorter than the field list.
            if (ii >= wmsFields.size() || ii >= wmsFieldsValues.size()) {
                continue;
            }
            String fieldName = (String) wmsFields.get(ii);
            // For example "height xsd:double" gives the element name "height".
            String field[] = fieldName.split("\\ ");
            if (field.length > 0)
                fieldName = field[0];
            String identifier = ((String) wmsFieldsValues.get(ii));
            String value = "";
            boolean found = false;
            // When several pairs share an identifier, the first one is used.
            for (Pair pair : fieldsValues) {
                if (pair.first.equals(identifier)) {
                    value = (String) pair.second;
                    found = true;
                    break;
                }
            }
            if (found && value.length() > 0) {
                // "&" must be replaced first. Otherwise the "&" in the "&lt;" and "&gt;" produced
                // afterwards would be escaped a second time.
                String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                xml += "           <" + prefix + fieldName + ">" + escaped + "</" + prefix + fieldName + ">\n";
            }
        }

        // These three geometry types write a single point; any other type goes to the line branch
        // below.
        if (wmsGmlType.equals("gml:PointPropertyType") || wmsGmlType.equals("gml:MultiPointPropertyType") || wmsGmlType.equals("gml:GeometryPropertyType")) {

            // GML coordinates here are lon,lat: the coordinate string "52.1,4.3,10" becomes
            // "4.3,52.1", and its third part is dropped.
            String lonlat = latlngs[1] + "," + (latlngs[0]);
            xml += "   <" + prefix + wmsGmlName + ">\n";
            if (wmsGmlType.equals("gml:MultiPointPropertyType")) {
                xml += "   <gml:MultiPoint srsName=\"http://www.opengis.net/gml/srs/epsg.xml#4326\">\n" +
                        "           <gml:pointMember>\n" +
                        "               <gml:Point>\n" +
                        "                   <gml:coordinates cs=\",\" decimal=\".\" ts=\" \" xmlns:gml=\"http://www.opengis.net/gml\">" + lonlat + "</gml:coordinates>\n" +
                        "               </gml:Point>\n" +
                        "           </gml:pointMember>\n" +
                        "       </gml:MultiPoint>\n";
            } else {
                xml += "\t<gml:Point srsName=\"http://www.opengis.net/gml/srs/epsg.xml#4326\">\n" +
                        "\t\t<gml:coordinates cs=\",\" decimal=\".\" ts=\" \" xmlns:gml=\"http://www.opengis.net/gml\">" + lonlat + "</gml:coordinates>\n" +
                        "\t</gml:Point>\n";
            }
            xml += "    </" + prefix + wmsGmlName + ">\n";
        } else {
            // Coordinates are read as consecutive triples of lat,lon,extra. For example
            // "52.1,4.3,10,52.2,4.4,11" gives "4.3,52.1 4.4,52.2"; a trailing incomplete triple is
            // ignored.
            for (int j = 0; j < latlngs.length - 2; j += 3) {
                String lon = (latlngs[j + 1]);
                String lat2 = (latlngs[j]);
                if (cs.length() > 0)
                    cs += " ";
                cs += lon + "," + lat2;
            }
            xml += "  <wfs:Insert>\n" +
                    "      <" + wmsGmlName + ">\n" +
                    "        <gml:MultiLineString srsName=\"http://www.opengis.net/gml/srs/epsg.xml#4326\">\n" +
                    "          <gml:lineStringMember>\n" +
                    "            <gml:LineString>\n" +
                    "              <gml:coordinates decimal=\".\" cs=\",\" ts=\" \">\n" +
                    cs + "\n" +
                    "              </gml:coordinates>\n" +
                    "            </gml:LineString>\n" +
                    "          </gml:lineStringMember>\n" +
                    "        </gml:MultiLineString>\n" +
                    "      </" + wmsGmlName + ">\n";
        }

        xml += "   </" + typeName + ">\n";
        xml += "  </wfs:Insert>\n\n";


        xml += "\n</wfs:Transaction>\n";

        // The empty-string success check in HTTPPost compares against the provider's total item
        // count, even though each call inserts one item.
        return HTTPPost(url, xml, wmsAuth, wmsUsername, wmsPassword);
    }

    /**
     * Sends a DescribeFeatureType request for the current layer and parses the schema reply with
     * plain string searches. It extracts the target namespace, the xmlns attributes, the schema
     * location, the geometry element and the other elements, saves them to preferences on the UI
     * thread and refreshes the form. An empty reply from HTTPPost leaves preferences unchanged.
     */
    public void checkFeature(final StringRunnable finishedTask) {
        CheckBox authCheckBox = (CheckBox) findViewById(R.id.authCheckBox);
        String wmsLayer = getTextV(R.id.layerTextField);
        String wmsUsername = getTextV(R.id.loginTextField);
        String wmsPassword = getTextV(R.id.passTextField);
        Boolean wmsAuth = authCheckBox != null ? authCheckBox.isChecked() : false;

        final EditText textField = (EditText) findViewById(R.id.pathTextField);
        if (textField == null)
            return;
        String wmsPath = textField.getText().toString();
        // Rebuilds the query with REQUEST=GetFeatureInfo, keeping the user's own VERSION and
        // SERVICE parameters and adding VERSION=1.1.1 and SERVICE=WMS when they are missing.
        if (wmsPath.contains("?")) {
            String args[] = wmsPath.split("\\?");
            if (args.length > 0) {
                wmsPath = args[0];
                String s = args.length > 1 ? args[1] : "";
                args = s.split("\\&");
                String version_part = "VERSION=1.1.1";
                String service_part = "SERVICE=WMS";
                String layer_part = "LAYER=" + wmsLayer;
                for (int ai = 0; ai < args.length; ai++) {
                    s = args[ai];
                    String s1 = s.toUpperCase();
                    if (s1.indexOf("VERSION=") == 0) {
                        args[ai] = null;
                        version_part = s;
                    }
                    if (s1.indexOf("REQUEST=") == 0) {
                        args[ai] = null;
                    }
                    if (s1.indexOf("SERVICE=") == 0) {
                        args[ai] = null;
                        service_part = s;
                    }
                    if (s1.indexOf("LAYER=") == 0) {
                        args[ai] = null;
                        service_part = s;
                    }
                }
                wmsPath += "?" + version_part + "&REQUEST=GetFeatureInfo&" + service_part + "";
                    if (layer_part.length() > 0)
                        wmsPath += "&" + layer_part;
                for (String arg : args) {
                    if (arg != null)
                        wmsPath += "&" + arg;
                }
            }
        } else {
            wmsPath += "?VERSION=1.1.1&REQUEST=GetFeatureInfo&SERVICE=WMS";
        }

        // WFS 1.1.0 request body naming the layer exactly as typed in the layer field.
        String xml = "<DescribeFeatureType\n" +
                "  version=\"1.1.0\"\n" +
                "  service=\"WFS\"\n" +
                "  xmlns=\"http://www.opengis.net/wfs\"\n" +
                "  xmlns:topp=\"http://www.openplans.org/topp\"\n" +
                "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
                "  xsi:schemaLocation=\"http://www.opengis.net/wfs http://schemas.opengis.net/wfs/1.1.0/wfs.xsd\">\n" +
                "  \n" +
                "    <TypeName>" + wmsLayer + "</TypeName>\n" +
                "    \n" +
                "</DescribeFeatureType>";

        final String finalWmsPath1 = wmsPath;
        // The POST goes to the path before the first "?", and the request itself travels in the
        // XML body.
        final String  finalWmsPath = finalWmsPath1.indexOf("?") > 0 ? finalWmsPath1.substring(0, finalWmsPath1.indexOf("?")) : finalWmsPath1;

        // Each call creates a new single-thread executor, so repeated presses run in parallel.
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String response = HTTPPost(finalWmsPath, xml, wmsAuth, wmsUsername, wmsPassword);
                if (response != null && response.length() > 0) {
                    String namespace0 = "";
                    // 17 is the length of targetNamespace=" so the substring starts at the first
                    // character of the value and runs to the next quote.
                    int offset = response.indexOf("targetNamespace=\"");
                    if (offset > 0) {
                        offset = offset + 17;
                        int offsetEnd = response.indexOf("\"", offset);
                        if (offsetEnd > 0)
                            namespace0 = response.substring(offset, offsetEnd);
                    }
                    String scheme0 = "";
                    // Takes the opening xsd:schema tag, splits its attributes on spaces and keeps
                    // every xmlns: declaration except xmlns:wfs, one per line. For example
                    // <xsd:schema xmlns:topp="..." xmlns:xsd="..."> yields both declarations.
                    offset = response.indexOf("<xsd:schema");
                    if (offset > 0) {
                        int offsetEnd = response.indexOf(">", offset);
                        if (offsetEnd > 0) {
                            String tags[] = response.substring(offset, offsetEnd + 1).replace("<xsd:schema", "").replace(">", "").split("\\ ");
                            for (String tag : tags) {
                                if (tag.indexOf("xmlns:") == 0 && tag.indexOf("xmlns:wfs") == -1) {
                                    if (scheme0.length() > 0)
                                        scheme0 += " \n";
                                    scheme0 += tag;
                                }
                            }
                        }
                    }
                    String scheme1 = "";
                    // The value runs to the first "/> after schemaLocation=. Its quotes and ">"
                    // characters are stripped, the WFS namespace is appended when absent, and the
                    // whole value is quoted again for reuse as an attribute.
                    offset = response.indexOf("schemaLocation=");
                    if (offset > 0) {
                        int offsetEnd = response.indexOf("\"/>", offset);
                        if (offsetEnd > 0) {
                            String f = response.substring(offset, offsetEnd);
                            f = f.replace(">", "").replace("schemaLocation=", "").replace("\"", "").trim();
                            if (f.indexOf("http://www.opengis.net/wfs") == -1)
                                f += "  http://www.opengis.net/wfs";
                            scheme1 = "\"" + f + "\"";
                        }
                    }
                    // The Transaction document uses the wfs, gml and xsi prefixes, so their
                    // declarations are added whenever the schema tag lacked them.
                    if (scheme0.indexOf("xmlns:wfs=") == -1)
                        scheme0 += "\n  xmlns:wfs=\"http://www.opengis.net/wfs\"";
                    if (scheme0.indexOf("xmlns:gml=") == -1)
                        scheme0 += "\n  xmlns:gml=\"http://www.opengis.net/gml\"\n";
                    if (scheme0.indexOf("xmlns:xsi=") == -1)
                        scheme0 += "\n  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n";
                    scheme0 += "\n  xsi:schemaLocation=" + scheme1;
                    // Collapses the blank lines that the appends above can create between
                    // declarations.
                    scheme0 = scheme0.replace("\n\n","\n");

                    ArrayList<String> fields = new ArrayList<>();
                    String geomName = "";
                    String geomType = "";

                    // Scans the self-closing xsd:element tags that come before the first
                    // </xsd:sequence>, or before the end of the reply when there is none. A tag
                    // whose type contains "gml:" becomes the geometry name and type, so with
                    // several such tags the last one wins; every other tag adds a "name type"
                    // entry such as "height xsd:double".
                    int offset0 = 0;
                    offset = response.indexOf("</xsd:sequence>");
                    if (offset == -1)
                        offset = response.length();
                    while (offset0 < offset) {
                        int offset1 = response.indexOf("<xsd:element", offset0);
                        if (offset1 == -1 || offset1 >= offset)
                            break;
                        int offsetEnd = response.indexOf("/>", offset1);
                        if (offsetEnd == -1)
                            break;
                        String field = response.substring(offset1, offsetEnd);

                        String fType = "";
                        // The value is taken between the first two quotes after type=; an element
                        // inside "<xsd:element" can never sit at index 0, so the > 0 test holds
                        // whenever type= is present.
                        int offset2 = field.indexOf("type=");
                        if (offset2 > 0) {
                            int offsetEnd1 = field.indexOf("\"", offset2);
                            if (offsetEnd1 > 0) {
                                offset2 = offsetEnd1 + 1;
                                offsetEnd1 = field.indexOf("\"", offset2);
                                fType = field.substring(offset2, offsetEnd1);
                            }
                        }
                        String fName = "";
                        offset2 = field.indexOf("name=");
                        if (offset2 > 0) {
                            int offsetEnd1 = field.indexOf("\"", offset2);
                            if (offsetEnd1 > 0) {
                                offset2 = offsetEnd1 + 1;
                                offsetEnd1 = field.indexOf("\"", offset2);
                                fName = field.substring(offset2, offsetEnd1);
                            }
                        }
                        if (fType.indexOf("gml:") != -1) {
                            geomName = fName;
                            geomType = fType;
                        } else {
                            fields.add(fName + " " + fType);
                        }

                        // Continues the search just past this tag's "/>" so each element is read
                        // once.
                        offset0 = offsetEnd + 1;
                    }
                    String fields0 = "";
                    for (String field : fields) {
                        if (fields0.length() > 0)
                            fields0 += "\n";
                        fields0 += field;
                    }
                    final String namespace0_copy = namespace0;
                    final String scheme0_copy = scheme0;
                    final String geomName_copy = geomName;
                    final String geomType_copy = geomType;
                    final String fields0_copy = fields0;

                    // Preferences are written on the UI thread, followed by updateInterface.
                    // Fields and identifiers get the same list, so every field starts out mapped
                    // to its own "name type" text until a spinner choice replaces it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ExportWfsActivity.this);
                            if (sp != null) {
                                sp.edit().putString("General.wmsNamespace", namespace0_copy).commit();
                                sp.edit().putString("General.wmsScheme", scheme0_copy).commit();
                                sp.edit().putString("General.wmsGmlType", geomType_copy).commit();
                                sp.edit().putString("General.wmsGmlName", geomName_copy).commit();
                                sp.edit().putString("General.wmsFields", fields0_copy).commit();
                                sp.edit().putString("General.wmsFieldValues", fields0_copy).commit();
                            }

                            closeProgressDialog();
                            updateInterface();
                        }
                    });
                }
            }
        });
    }

    /**
     * Requests the server's WMS capabilities, parses them with osmdroid's WMSParser on an executor
     * thread and lets the user pick a layer. The pick is saved along with the source URL, recorded
     * in wmsSources.txt and followed by checkFeature for that layer. Errors and empty layer lists
     * go to finishedTask on the worker thread.
     */
    public void checkLayers(final StringRunnable finishedTask) {
        CheckBox authCheckBox = (CheckBox) findViewById(R.id.authCheckBox);
        String wmsUsername = getTextV(R.id.loginTextField);
        String wmsPassword = getTextV(R.id.passTextField);
        Boolean wmsAuth = authCheckBox != null ? authCheckBox.isChecked() : false;

        final EditText textField = (EditText) findViewById(R.id.pathTextField);
        if (textField == null)
            return;
        String wmsPath = textField.getText().toString();
        // Keeps the user's VERSION and SERVICE, drops any REQUEST and appends the rest. For
        // example "x?service=WMS&map=a" becomes
        // "x?VERSION=1.1.1&REQUEST=GetCapabilities&service=WMS&map=a".
        if (wmsPath.contains("?")) {
            String args[] = wmsPath.split("\\?");
            if (args.length > 0) {
                wmsPath = args[0];
                String s = args.length > 1 ? args[1] : "";
                args = s.split("\\&");
                String version_part = "VERSION=1.1.1";
                String service_part = "SERVICE=WMS";
                for (int ai = 0; ai < args.length; ai++) {
                    s = args[ai];
                    String s1 = s.toUpperCase();
                    if (s1.indexOf("VERSION=") == 0) {
                        args[ai] = null;
                        version_part = s;
                    }
                    if (s1.indexOf("REQUEST=") == 0) {
                        args[ai] = null;
                    }
                    if (s1.indexOf("SERVICE=") == 0) {
                        args[ai] = null;
                        service_part = s;
                    }
                }
                wmsPath += "?" + version_part + "&REQUEST=GetCapabilities&" + service_part + "";

                for (String arg : args) {
                    if (arg != null)
                        wmsPath += "&" + arg;
                }
            }
        } else {
            // A URL without a query gets the standard GetCapabilities parameters, for example "x"
            // becomes "x?VERSION=1.1.1&REQUEST=GetCapabilities&SERVICE=WMS".
            wmsPath += "?VERSION=1.1.1&REQUEST=GetCapabilities&SERVICE=WMS";
        }

        final String wmsPath1 = wmsPath;

        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            // Stored on the runnable so the UI-thread runnable created below can read the parsed
            // endpoint.
            WMSEndpoint finalWmsEndpoint = null;
            @Override
            public void run() {
                try {
                    URL url = new URL(wmsPath1);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    if (wmsAuth) {
                        String auth = wmsUsername + ":" + wmsPassword;
                        byte[] encodedAuth = Base64.encodeBase64(auth.getBytes(StandardCharsets.UTF_8));
                        String authHeaderValue = "Basic " + new String(encodedAuth);
                        conn.setRequestProperty("Authorization", authHeaderValue);
                    }

                    // As in HTTPPost, error statuses surface as an exception from getInputStream
                    // rather than through this code.
                    int code = conn.getResponseCode();

                    InputStream is = conn.getInputStream();
                    final WMSEndpoint endpoint = WMSParser.parse(is);
                    finalWmsEndpoint = endpoint;
                    is.close();
                    conn.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // The message can be null; the caller's callback runs on this worker thread.
                    if (finishedTask != null)
                        finishedTask.run(ex.getMessage());
                    return;
                }
                if (finalWmsEndpoint == null || finalWmsEndpoint.getLayers() == null || finalWmsEndpoint.getLayers().size() == 0) {
                    if (finishedTask != null)
                        finishedTask.run("Incorrect wms path");
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The connection dialog is closed before the chooser appears; on this
                        // success path finishedTask is not called.
                        closeProgressDialog();
                        if (finalWmsEndpoint != null && finalWmsEndpoint.getLayers() != null && finalWmsEndpoint.getLayers().size() != 0) {
                            WMSLayer l = finalWmsEndpoint.getLayers().get(0);
                            WMSTileSource tileSource = WMSTileSource.createFrom(finalWmsEndpoint, finalWmsEndpoint.getLayers().get(0));
                            ArrayList<String> names = new ArrayList<>();
                            for (int i = 0; i < finalWmsEndpoint.getLayers().size(); i++) {
                                names.add(finalWmsEndpoint.getLayers().get(i).getName());
                            }
                            final String layers[] = names.toArray(new String[]{});
                            // Index 0 is preselected, and the names follow the endpoint's layer
                            // order, so the chosen index also selects the WMSLayer.
                            ListSingleChooserDialog dialog = new ListSingleChooserDialog(layers, 0,
                                    __("Layers"),
                                    new ListSingleChooserDialog.ParamRunnable() {
                                        @Override
                                        public void okPush(final int which) {
                                            String wmsLayer = layers[which];
                                            WMSLayer layer = finalWmsEndpoint.getLayers().get(which);
                                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ExportWfsActivity.this);
                                            if (sp != null) {
                                                sp.edit().putString("General.wmsLayer", wmsLayer).commit();
                                                // The full URL, including the GetCapabilities query,
                                                // is saved as the source; doExport and checkFeature
                                                // cut the query off again before posting.
                                                sp.edit().putString("General.wmsSourceUrl", wmsPath1).commit();
                                                Gson gson = new Gson();
                                                String json = gson.toJson(layer);
                                                // The chosen layer is also stored as Gson JSON under
                                                // its own key, alongside its plain name.
                                                sp.edit().putString("General.wmsLayerJson", json).commit();
                                            }

                                            updateInterface();
                                            // The sources file is created empty when missing, and
                                            // the URL is appended only if the file text does not
                                            // already contain it as a substring.
                                            File wms_source = new File(FileFunctions.getSettingsFolder(), "wmsSources.txt");
                                            if (wms_source.exists() == false) {
                                                TextFile.saveTextFile(wms_source, "");
                                            }
                                            String wmsSource = TextFile.readFileString(wms_source);
                                            if (wmsSource.contains(wmsPath1) == false)
                                                TextFile.saveTextFile(wms_source, wmsSource + "\n" + wmsPath1);

                                            // Chained so that choosing a layer also fills
                                            // namespace, scheme, geometry and fields from the
                                            // server without a second button press.
                                            showProgressDialog(__("Connecting to server"), 0);
                                            checkFeature(new StringRunnable() {
                                                @Override
                                                public void run(String newStr) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            closeProgressDialog();
                                                            showToastShort(newStr);
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                        // The chooser requires these callbacks; this screen takes
                                        // no action on them.
                                        public void optionsPush() {

                                        }
                                        public void switchPush(final int which) {

                                        }
                                    });
                            dialog.show(getSupportFragmentManager(), "");
                        }
                    }
                });
            }
        });
    }

    /**
     * The argument is truncated to an int and set directly as progress; with the maximum set to
     * the item count, it acts as a count of items rather than a percentage.
     */
    public void updateProgressPercent(double length) {
        int percent = (int) length;
        if (_progressDialog != null) {
            _progressDialog.setProgress(percent);
        }
    }

    /**
     * dismiss can throw when the window is already gone, so the exception is logged and the field
     * is still cleared, letting the next showProgressDialog create a fresh dialog.
     */
    public void closeProgressDialog() {
        if (_progressDialog != null) {
            try {
                _progressDialog.dismiss();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            _progressDialog = null;
        }
    }

    /**
     * One row per field entry: a label with the field name and a spinner choosing which survey
     * identifier supplies its value. The choice is written into _field_values at the row's index,
     * which doExport and applyWmsParams then read.
     */
    public class FieldListAdapter extends ArrayAdapter {
        // pairs of field identifier and display label
        public String[] _fields_india = {
                "", "",
                "unique_point_id", "Name",
                "antenna_height", "Antenna Height",
                "pdop", "PDOP",
                "hdop", "HDOP",
                "vdop", "VDOP",
                "elevation_mask", "Elevation Mask",
                "gnss_correction_type", "Correction Type",
                "soi_correction_type", "Correction Type SOI",
                "remarks", "Comment",
                "antenna_type", "Antenna Type",
                "make_of_instrument", "Maker of Instrument",
                "model_of_instrument", "Model of Instrument",
                "serial_no_of_instrument", "Serial Number of Instrument",
                "horizontal_accuracy", "Horizontal Accuracy",
                "vertical_accuracy", "Vertical Accuracy",
                "no_of_epochs_or_duration_of_od", "Number of epochs",
                "no_of_constellations", "Number of constalations",
                "number_of_satellites_tracked", "Number of Sattelites",
                "latitude", "Latitude",
                "longitude", "Longitude",
                "ellipsoidal_height", "Ellipsoidal Height",
                "northing", "Northing",
                "easting", "Easting",
                "suveryed_by", "Surveyed By",
                "units_of_coordinates", "Units",
                "datum", "Datum"
        };
        /**
         * Parallel to _fields: the entry at index i is the identifier chosen for field i.
         */
        public ArrayList _field_values;
        public ArrayList _views;
        /**
         * Entries are "name type" strings, as produced by checkFeature's schema parse.
         */
        public ArrayList _fields;
        public final Context _context;

        /**
         * Starts the identifier list as a shallow copy of the fields and overwrites it by index
         * from values. With three fields and two values, the third identifier stays equal to the
         * third field's own text.
         */
        public FieldListAdapter(Context context, ArrayList fields, ArrayList values) {
            super(context, R.layout.list_wfs_field, fields);
            this._context = context;
            this._fields = fields;
            this._field_values = (ArrayList) this._fields.clone();
            for (int i = 0; i < _field_values.size(); i++) {
                if (i < values.size())
                    _field_values.set(i, values.get(i));
            }
            _views = new ArrayList(_fields.size());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= 0 && position < _views.size() && _views.get(position) != null)
                return  (View)_views.get(position);
            // Only the first word is shown; for example "height xsd:double" shows "height".
            String fields[] = ((String)_fields.get(position)).split("\\ ");
            String fieldName = fields[0];
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.list_wfs_field, parent, false);

            TextView textFieldName = v.findViewById(R.id.textFieldName);
            textFieldName.setText(fieldName);

            int selectedPosition = 0;
            ArrayList<String> field_values = new ArrayList<>();
            // Spinner entries are the display labels, in pair order. The preselected entry is the
            // pair whose identifier equals this field's name, so "pdop" preselects entry 3,
            // "PDOP"; unmatched names stay on entry 0, the empty pair.
            for (int i = 0; i < _fields_india.length / 2; i++) {
                String value0 = _fields_india[i * 2 + 0];
                String value1 = _fields_india[i * 2 + 1];
                if (fieldName.equals(value0))
                    selectedPosition = i;
                field_values.add(value1);

            }
            Spinner spinner = (Spinner) v.findViewById(R.id.spinnerField);
            setSpinnerAdapter(spinner, field_values);
            spinner.setSelection(selectedPosition);
            // The row position travels on the spinner's tag so the listener updates the right
            // entry of _field_values.
            spinner.setTag(position);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Spinner entry pos maps to the identifier at index pos*2 of the pair array;
                    // entry 3 gives index 6, "pdop", and entry 0 gives the empty identifier.
                    int id2 = pos * 2 + 0;
                    if (id2 < _fields_india.length) {
                        int position = (int)parent.getTag();
                        FieldListAdapter.this._field_values.set(position, FieldListAdapter.this._fields_india[id2]);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            if (position >= 0 && position < _views.size())
                _views.set(position, v);
            return v;
        }
    }
}
