/*
 * Lets the user choose the map background source and its options, which overlay layers are drawn,
 * and which point labels are shown, all stored in the shared MapSettings singleton. onResume
 * copies MapSettings into the checkboxes, radio buttons and text fields, and updateControlsOnRadio
 * shows only the panel for the selected source. applySettings reads the widgets back into
 * MapSettings and writes the ini file, and is called from onPause, the back path, the Apply button
 * and after each file pick. The refreshLayers flag records whether any layer checkbox changed, and
 * the back path returns it to the caller as the "RefreshLayers" extra.
 */
package com.eldenia.maplist.map;

import static com.eldenia.utils.map.MapSettings.MapBoxMapBackground2String;
import static com.eldenia.utils.map.MapSettings.MapProvider2Int;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.eldenia.importexport.gui.ImportToDWGInterface;
import com.eldenia.maplist.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.map.MapLayers;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.MapSettings.GoogleMapBackground;
import com.eldenia.utils.map.MapSettings.MapBoxMapBackground;
import com.eldenia.utils.map.MapSettings.MapProvider;
import com.eldenia.utils.map.MapSettings.OSM_MODE;
import com.eldenia.utils.map.WMSSettings;
import com.opendesign.android.TeighaDWGJni;
import com.velbevel.android.simplefilechooser.ui.JavadFileSelector;

import java.io.File;
import java.util.Arrays;

/**
 * Screen for editing MapSettings. The layout must contain every view id used below, except the
 * Yandex radio and the Cancel, Apply, new-CAD-file and test buttons, which are checked for null
 * before use.
 */
public class MapProviderActivity extends JavadActivity {

    /**
     * Request codes passed to JavadFileSelector.showFileDialog and matched again in
     * onActivityResult; each file chooser must use a different value, or its result would be
     * handled by the wrong branch.
     */
    public static int OPEN_TILES = 52;
    public static int OPEN_DWG = 51;
    public static int OPEN_RASTER = 53;

    /**
     * Set by applySettings and captionCheckBoxClick and never reset to false, so once any layer
     * change is seen it stays true until the activity ends.
     */
    public boolean refreshLayers = false;
    /**
     * Work held back from onActivityResult until the next onResume, where it runs once and is
     * cleared, so it runs only after the widgets have been refilled.
     */
    public Runnable dwgRunnable = null;
    /**
     * Static, so one delegate is shared by every instance of this screen; while it is null the
     * new-CAD-file button and the queued DWG import do nothing.
     */
    public static ImportToDWGInterface dwgDelegate;

    /**
     * Copies the current widget state into MapSettings and saves it. It is called several times in
     * one close, for example back press followed by onPause, so each step must give the same
     * result when repeated.
     */
    public void applySettings() {
        MapSettings mapSettings = MapSettings.getInstance();

        CheckBox checkBoxSurveyPoints = (CheckBox) findViewById(R.id.checkBoxSurveyPoints);
        CheckBox checkBoxDesignPoints = (CheckBox) findViewById(R.id.checkBoxDesignPoints);
        CheckBox checkBoxTSPoints = (CheckBox) findViewById(R.id.checkBoxTSPoints);
        CheckBox checkBoxRTKBasesPoints = (CheckBox) findViewById(R.id.checkBoxRTKBasesPoints);
        CheckBox checkBoxCatalogPoints = (CheckBox) findViewById(R.id.checkBoxCatalogPoints);
        CheckBox checkBoxSurface = (CheckBox) findViewById(R.id.checkBoxSurface);
        CheckBox checkBoxComplexObjects = (CheckBox) findViewById(R.id.checkBoxComplexObjects);
        CheckBox checkBoxLocalizationPoints = (CheckBox) findViewById(R.id.checkBoxLocalizationPoints);

        // The MapLayers object is changed in place, so the comparisons below must run before the
        // assignments overwrite its old values.
        MapLayers mapLayers = mapSettings.getMapLayers();

        // Each layer flag is compared with its checkbox before anything is written. Once one flag
        // differs, the `!refreshLayers` guard skips the other comparisons, since the answer is
        // already true. Example: if only the survey checkbox was toggled, refreshLayers becomes
        // true and the seven checks after it short-circuit.
        if (mapLayers.showSurveyPoints != checkBoxSurveyPoints.isChecked()) refreshLayers = true;
        if (!refreshLayers && mapLayers.showDesignPoints != checkBoxDesignPoints.isChecked()) refreshLayers = true;
        if (!refreshLayers && mapLayers.showTSPoints != checkBoxTSPoints.isChecked()) refreshLayers = true;
        if (!refreshLayers && mapLayers.showRTKBasesPoints != checkBoxRTKBasesPoints.isChecked()) refreshLayers = true;
        if (!refreshLayers && mapLayers.showCatalogPoints != checkBoxCatalogPoints.isChecked()) refreshLayers = true;
        if (!refreshLayers && mapLayers.showSurfaceTriangles != checkBoxSurface.isChecked()) refreshLayers = true;
        if (!refreshLayers && mapLayers.showComplexObjects != checkBoxComplexObjects.isChecked()) refreshLayers = true;
        if (!refreshLayers && mapLayers.showLocalizationPoints != checkBoxLocalizationPoints.isChecked()) refreshLayers = true;

        mapLayers.showSurveyPoints = checkBoxSurveyPoints.isChecked();
        mapLayers.showDesignPoints = checkBoxDesignPoints.isChecked();
        mapLayers.showTSPoints = checkBoxTSPoints.isChecked();
        mapLayers.showRTKBasesPoints = checkBoxRTKBasesPoints.isChecked();
        mapLayers.showCatalogPoints = checkBoxCatalogPoints.isChecked();
        mapLayers.showSurfaceTriangles = checkBoxSurface.isChecked();
        mapLayers.showComplexObjects = checkBoxComplexObjects.isChecked();
        mapLayers.showLocalizationPoints = checkBoxLocalizationPoints.isChecked();

        RadioButton radioCanvas = (RadioButton) findViewById(R.id.radioCanvas);
        RadioButton radioGoogleMapsText = (RadioButton) findViewById(R.id.radioGoogleMaps);
        RadioButton radioYandexMapsText = (RadioButton) findViewById(R.id.radioYandexMaps);
        RadioButton radioOpenStreetMapText = (RadioButton) findViewById(R.id.radioOpenStreetMap);
        RadioButton radioMapBoxText = (RadioButton) findViewById(R.id.radioMapBox);
        RadioButton radioRasterText = (RadioButton) findViewById(R.id.radioRaster);
        RadioButton radioUserTiledMapText = (RadioButton) findViewById(R.id.radioUserTiledMap);
        RadioButton radioUserCADDrawingText = (RadioButton) findViewById(R.id.radioUserCADDrawing);

        RadioButton radioDwgColorText = (RadioButton) findViewById(R.id.radioDwgColorBlack);
        RadioButton radioDwgColorText2 = (RadioButton) findViewById(R.id.radioDwgColorWhite);
        RadioButton radioDwgColorText3 = (RadioButton) findViewById(R.id.radioDwgColorDkGrey);
        RadioButton radioDwgColorText4 = (RadioButton) findViewById(R.id.radioDwgColorLtGrey);

        RadioButton radioGoogleMap = (RadioButton) findViewById(R.id.radioGMMap);
        RadioButton radioGoogleSatellite = (RadioButton) findViewById(R.id.radioGMSatellite);
        RadioButton radioGoogleRelief = (RadioButton) findViewById(R.id.radioGMRelief);
        RadioButton radioGoogleHybrid = (RadioButton) findViewById(R.id.radioGMHybrid);

        RadioButton radioMBMap = (RadioButton) findViewById(R.id.radioMBMap);
        RadioButton radioMBSat = (RadioButton) findViewById(R.id.radioMBSat);
        RadioButton radioMBHybrid = (RadioButton) findViewById(R.id.radioMBHybrid);

        RadioButton radioWMS = (RadioButton) findViewById(R.id.radioWMS);

        CheckBox checkBoxClusters = (CheckBox) findViewById(R.id.checkBoxClusters);

        RadioButton radioOsmMapnik = findViewById(R.id.radioOsmMapnik);
        RadioButton radioOsmSat = findViewById(R.id.radioOsmSat);
        RadioButton radioOsmCycleMap = findViewById(R.id.radioOsmCycleMap);

        // The checkbox is worded as "show clusters", so it is stored inverted as the disable flag;
        // onResume inverts it again when restoring.
        mapSettings.setDisableClustering(!checkBoxClusters.isChecked());

        // The first checked source radio in this chain decides the provider. If none is checked,
        // the provider and its per-source fields are left unchanged, and only the clustering,
        // label and layer settings are saved.
        if (radioGoogleMapsText.isChecked()) {
            // MAP is the default, so a Google selection with no style radio checked still stores a
            // valid background.
            GoogleMapBackground type = GoogleMapBackground.MAP;
            if (!radioGoogleMap.isChecked()) {
                if (radioGoogleSatellite.isChecked()) type = GoogleMapBackground.SATELLITE;
                else if (radioGoogleRelief.isChecked()) type = GoogleMapBackground.REFIEF;
                else if (radioGoogleHybrid.isChecked()) type = GoogleMapBackground.HYBRID;
            }
            mapSettings.setGoogleMapBackgroundType(type);
            mapSettings.setMapProvider(MapProvider.GOOGLE);
        } else if (radioYandexMapsText!=null && radioYandexMapsText.isChecked()) {
            mapSettings.setMapProvider(MapProvider.YANDEX);
        } else if (radioOpenStreetMapText.isChecked()) {
            // The OSM style is stored as the integer held in the checked radio's tag, which the
            // layout must define as a numeric string, or Integer.valueOf throws. If no style radio
            // is checked, 0 is stored.
            int bgType = 0;
            if (radioOsmMapnik.isChecked()) bgType =
                    Integer.valueOf((String) radioOsmMapnik.getTag());
            else if (radioOsmSat.isChecked()) bgType =
                    Integer.valueOf((String) radioOsmSat.getTag());
            else if (radioOsmCycleMap.isChecked()) bgType =
                    Integer.valueOf((String) radioOsmCycleMap.getTag());

            mapSettings.setOsmMapBackgroundType(bgType);
            mapSettings.setOSMMode(OSM_MODE.OSM);
            mapSettings.setMapProvider(MapProvider.OSM);
            // Choosing plain OSM clears the user tile file in both MapSettings and the
            // "General.tileUnderlay" preference, so a previously chosen tile file does not carry
            // over.
            mapSettings.setTileFileName("");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // commit() writes the preference synchronously, so the value is on disk before the
            // settings ini is written at the end of the method.
            if(prefs!= null) prefs.edit().putString("General.tileUnderlay", "").commit();
        } else if (radioUserTiledMapText.isChecked()) {
            EditText ediTextTileFileName = (EditText) findViewById(R.id.editUserTiledMapFilename);
            String fileName = ediTextTileFileName.getText().toString();
            // The tile path is kept in two places, MapSettings and the "General.tileUnderlay"
            // preference. Both get the raw field text, so an empty field stores an empty name.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            mapSettings.setTileFileName(fileName);
            if(prefs!= null) prefs.edit().putString("General.tileUnderlay", fileName).commit();
            mapSettings.setTileFileName(fileName);
            mapSettings.setOSMMode(OSM_MODE.TILED);
            mapSettings.setMapProvider(MapProvider.OSM);
        } else if (radioWMS.isChecked()) {
            EditText ediText = (EditText) findViewById(R.id.wmsTileSourceText);
            String sourceName = ediText.getText().toString();
            // An empty WMS field leaves both the stored URL and the history file unchanged; the
            // mode is still switched to WMS below.
            if(!sourceName.isEmpty()) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                if(prefs!= null) prefs.edit().putString("General.wmsSourceUrl", sourceName).commit();

                // wmsSources.txt keeps one URL per line and feeds the autocomplete list in
                // onCreate. The file is created empty on first use, so the first append makes it
                // "\n" followed by the URL.
                File wmsSources = new File(FileFunctions.getSettingsFolder(), "wmsSources.txt");
                if (!wmsSources.exists()) TextFile.saveTextFile(wmsSources, "");
                String text = TextFile.readFileString(wmsSources);
                if (!text.contains(sourceName))
                    TextFile.saveTextFile(wmsSources, text + "\n" + sourceName);
            }
            mapSettings.setOSMMode(OSM_MODE.WMS);
            mapSettings.setMapProvider(MapProvider.OSM);
        } else if (radioUserCADDrawingText.isChecked()) {
            EditText ediTextCADDrawingFileName = (EditText) findViewById(R.id.editUserCADDrawingFilename);
            String fileName = ediTextCADDrawingFileName.getText().toString();
            // The CAD file name is stored in MapSettings and in the "General.dwgUnderlay"
            // preference before the native color call, so both keep the name even if that call
            // fails.
            mapSettings.setDwgFileName(fileName);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            MapProvider provider = MapProvider.DXF;
            if(prefs!= null) prefs.edit().putString("General.dwgUnderlay", fileName).commit();

            try {
                // Each background radio stores a Color value and passes a matching color mode (0
                // to 3) to the native DWG layer. onResume restores the radio from the same Color
                // values, so both places must change together. No color radio checked falls back
                // to black with mode 0.
                if (radioDwgColorText.isChecked()) {
                    mapSettings.setDwgBackgroundColor(Color.BLACK);
                    TeighaDWGJni.setColorMode(0);
                }
                else if (radioDwgColorText2.isChecked()) {
                    mapSettings.setDwgBackgroundColor(Color.WHITE);
                    TeighaDWGJni.setColorMode(1);
                }
                else if (radioDwgColorText3.isChecked()) {
                    mapSettings.setDwgBackgroundColor(Color.LTGRAY);
                    TeighaDWGJni.setColorMode(2);
                }
                else if (radioDwgColorText4.isChecked()) {
                    mapSettings.setDwgBackgroundColor(Color.DKGRAY);
                    TeighaDWGJni.setColorMode(3);
                }
                else {
                    mapSettings.setDwgBackgroundColor(Color.BLACK);
                    TeighaDWGJni.setColorMode(0);
                }
                // setMapProvider sits inside the try, so if the native library cannot be linked
                // (UnsatisfiedLinkError), the background color is still stored but the provider
                // stays as it was.
                mapSettings.setMapProvider(provider);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }

        } else if (radioMapBoxText.isChecked()) {
            MapBoxMapBackground type = MapBoxMapBackground.MAP;
            if (!radioMBMap.isChecked()) {
                if (radioMBSat.isChecked()) type = MapBoxMapBackground.SATELLITE;
                else if (radioMBHybrid.isChecked()) type = MapBoxMapBackground.HYBRID;
            }
            // The MapBox style is stored as the string form produced by
            // MapBoxMapBackground2String, not as the enum; MAP is used when no style radio is
            // checked.
            mapSettings.setMapBoxMapBackgroundType(MapBoxMapBackground2String(type));
            mapSettings.setMapProvider(MapProvider.MAPBOX);
        } else if (radioCanvas.isChecked()) {
            RadioButton radio3DCanvas = (RadioButton) findViewById(R.id.radio3DCanvas);
            int type = 2;
            if (radio3DCanvas.isChecked()) type = 3;
            // 2 selects the 2D canvas and 3 the 3D one. The 3D choice is kept only when the OpenGL
            // map is available. Example: 3D checked without OpenGL support stores 2.
            mapSettings.setNoBackground2D3DType((JMTBranches.hasOpenGLMap() ? type : 2));
            mapSettings.setMapProvider(MapProvider.NOBACKGROUND);
        } else if (radioRasterText.isChecked()) {
            EditText ediTextRasterImageSourceFileName = (EditText) findViewById(R.id.rasterImageSourceText);
            String fileName = ediTextRasterImageSourceFileName.getText().toString();
            // The raster path is stored as typed, with no check on extension or existence here;
            // the file picker limits it to .jpg/.png only when it is used.
            mapSettings.setRasterImage(fileName);
            mapSettings.setMapProvider(MapProvider.RASTERIMAGE);
        }

        CheckBox editCanvasTextName = (CheckBox) findViewById(R.id.checkCanvasTextName);
        boolean editCanvasTextNameEnabled = editCanvasTextName.isChecked();
        CheckBox editCanvasTextCode = (CheckBox) findViewById(R.id.checkCanvasTextCode);
        boolean editCanvasTextCodeEnabled = editCanvasTextCode.isChecked();
        CheckBox editCanvasTextHeight = (CheckBox) findViewById(R.id.checkCanvasTextHeight);
        boolean editCanvasTextHeightEnabled = editCanvasTextHeight.isChecked();
        CheckBox editCanvasTextDescriptions = (CheckBox) findViewById(R.id.checkCanvasTextDescriptions);
        boolean editCanvasTextDescriptionsEnabled = editCanvasTextDescriptions.isChecked();

        // The four label flags are saved whatever provider is chosen, even when
        // updateControlsOnRadio has disabled their checkboxes for Google Maps.
        mapSettings.setDrawText(editCanvasTextNameEnabled, editCanvasTextCodeEnabled, editCanvasTextHeightEnabled, editCanvasTextDescriptionsEnabled);

        // Persists everything set above; until this runs, the changes exist only in the in-memory
        // singleton.
        mapSettings.saveMapSettingsToIniFile();
    }

    /**
     * Click handler on a caption checkbox. Checking one forces refreshLayers to true; unchecking
     * returns at once and leaves the flag as it was.
     */
    public void captionCheckBoxClick(View v) {
        CheckBox checkBox = (CheckBox) v;
        if (!checkBox.isChecked()) return;
        refreshLayers = true;
        RadioButton radioCanvas = (RadioButton) findViewById(R.id.radioCanvas);
        RadioButton radioGoogleMapsText = (RadioButton) findViewById(R.id.radioGoogleMaps);
        RadioButton radioOpenStreetMapText = (RadioButton) findViewById(R.id.radioOpenStreetMap);
        RadioButton radioUserTiledMapText = (RadioButton) findViewById(R.id.radioUserTiledMap);
        RadioButton radioUserCADDrawingText = (RadioButton) findViewById(R.id.radioUserCADDrawing);
        RadioButton radioMapBoxText = (RadioButton) findViewById(R.id.radioMapBox);
        RadioButton radioWMS = (RadioButton) findViewById(R.id.radioWMS);

        boolean radioCanvasEnabled = radioCanvas.isChecked();
        boolean radioGoogleMapsEnabled = radioGoogleMapsText.isChecked();
        boolean radioOpenStreetMapEnabled = radioOpenStreetMapText.isChecked();
        boolean radioUserTiledMapEnabled = radioUserTiledMapText.isChecked();
        boolean radioUserCADDrawingEnabled = radioUserCADDrawingText.isChecked();
        boolean radioMapBoxEnabled = radioMapBoxText.isChecked();
        boolean radioWMSEnabled = radioWMS.isChecked();
    }

    /**
     * Opens the system "create document" picker for a PDF with a suggested file name, starting at
     * the given URI, or the picker's default when it is null; the request code is 1.
     */
    public final void createFile(Uri pickerInitialUri){
       Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_TITLE, "invoice.pdf");
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerInitialUri);
        startActivityForResult(intent, 1);
    }

    public final int DWG_FILE_CHOOSER = 31;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CAD pick. The size test uses integer division by 1048576 (1 MiB). Example: 52,428,800
        // bytes gives 50 and is accepted; 53,477,376 bytes gives 51 and is rejected.
        if (requestCode == OPEN_DWG && resultCode == RESULT_OK) {
            File fl = JavadFileSelector.getSelectedFile(MapProviderActivity.this, data);
            if(fl!=null && fl.length() / 1048576 > 50) {
                showToastLong(__("CAD File size is too large (>20Mb)"));
            }
            else if (fl != null) {
                EditText ediTextCADDrawingFileName = (EditText) findViewById(R.id.editUserCADDrawingFilename);
                // The extension is the text after the last dot. A path with no dot gives
                // lastIndexOf -1, so substring(0) returns the whole path, which never equals "dwg"
                // or "dxf", and the method returns. The match ignores case, so "Plan.DXF" is
                // accepted.
                String extension = fl.getAbsolutePath().substring(
                        fl.getAbsolutePath().lastIndexOf(".") + 1);
                if (!extension.toLowerCase().equals("dwg") && !extension.toLowerCase().equals("dxf"))
                    return;
                ediTextCADDrawingFileName.setText(fl.getAbsolutePath());
                // applySettings stores the new path only while the CAD radio is selected;
                // otherwise the field is filled but MapSettings keeps the old name.
                applySettings();
            } else showToastLong(__("CAD File is not selected"));
        }

        if (requestCode == OPEN_TILES && resultCode == RESULT_OK) {
            File fl = JavadFileSelector.getSelectedFile(MapProviderActivity.this, data);
            // Same last-dot extension test as for CAD files, accepting only mbtiles or sqlitedb in
            // any case; anything else returns before the field is touched.
            String extension = fl.getAbsolutePath().substring(
                    fl.getAbsolutePath().lastIndexOf(".") + 1);
            if (!extension.toLowerCase().equals("mbtiles") && !extension.toLowerCase().equals("sqlitedb"))
                return;
            EditText ediTextTileFileName = (EditText) findViewById(R.id.editUserTiledMapFilename);
            ediTextTileFileName.setText(fl.getAbsolutePath());
            applySettings();
        }
        if (requestCode == OPEN_RASTER && resultCode == RESULT_OK) {
            File fl = JavadFileSelector.getSelectedFile(MapProviderActivity.this, data);
            EditText ediTextRasterImageSourceFileName = (EditText) findViewById(R.id.rasterImageSourceText);
            ediTextRasterImageSourceFileName.setText(fl.getAbsolutePath());
            applySettings();
        }

        // Result carrying a "FILE_SELECTED" extra, matched on the literal request code 6. The DWG
        // import is only queued here and is run by onResume, which the system calls after
        // onActivityResult when this activity comes back to the front.
        if (requestCode == 6 && data != null
                && data.hasExtra("FILE_SELECTED")) {
            String filename = data.getStringExtra("FILE_SELECTED");

            dwgRunnable = new Runnable() {
                @Override
                public void run() {
                    if (dwgDelegate != null) {
                        dwgDelegate.createDwgWithImportData(MapProviderActivity.this, filename);
                    }
                }
            };
            // onResume later refills this field from MapSettings.getDwgFileName(), so the new name
            // stays on screen only if the applySettings call below stored it, which needs the CAD
            // radio to be selected.
            EditText ediTextCADDrawingFileName = (EditText) findViewById(R.id.editUserCADDrawingFilename);
            ediTextCADDrawingFileName.setText(filename);
            applySettings();
        }
    }

    /**
     * Back path. Settings are saved first so the result reflects them, and only this path,
     * including the toolbar home button, adds the RefreshLayers extra to the result. The Apply
     * button returns RESULT_OK without it.
     */
    @Override
    public void onBackPressed() {
        applySettings();
        Intent intent = new Intent();
        intent.putExtra("RefreshLayers", refreshLayers);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    public final int TILE_FILE_CHOOSER = 32;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout id is passed to the base class's two-argument onCreate; every findViewById
        // below depends on the views of that layout.
        super.onCreate(savedInstanceState, R.layout.activity_map_provider);

        RadioButton radioCanvas = (RadioButton) findViewById(R.id.radioCanvas);
        RadioButton radioGoogleMapsText = (RadioButton) findViewById(R.id.radioGoogleMaps);
        RadioButton radioYandexMapsText = (RadioButton) findViewById(R.id.radioYandexMaps);
        RadioButton radioOpenStreetMapText = (RadioButton) findViewById(R.id.radioOpenStreetMap);
        RadioButton radioUserTiledMapText = (RadioButton) findViewById(R.id.radioUserTiledMap);
        RadioButton radioUserCADDrawingText = (RadioButton) findViewById(R.id.radioUserCADDrawing);
        RadioButton radioMapBoxText = (RadioButton) findViewById(R.id.radioMapBox);
        RadioButton radioWMS = (RadioButton) findViewById(R.id.radioWMS);
        RadioButton radioRasterText = (RadioButton) findViewById(R.id.radioRaster);

        // One listener serves all source radios. It passes the clicked id to updateControlsOnRadio
        // so only that source's panel is shown.
        View.OnClickListener radios_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateControlsOnRadio(v.getId());
            }
        };
        radioCanvas.setOnClickListener(radios_listener);
        radioGoogleMapsText.setOnClickListener(radios_listener);
        // The Yandex radio may be missing from the layout, so its listener is attached only when
        // the view exists.
        if(radioYandexMapsText != null)radioYandexMapsText.setOnClickListener(radios_listener);
        radioOpenStreetMapText.setOnClickListener(radios_listener);
        radioUserTiledMapText.setOnClickListener(radios_listener);
        radioUserCADDrawingText.setOnClickListener(radios_listener);
        radioMapBoxText.setOnClickListener(radios_listener);
        radioWMS.setOnClickListener(radios_listener);
        radioRasterText.setOnClickListener(radios_listener);

        final Button buttonUserTiledMapFilenameSelect = (Button) findViewById(
                R.id.buttonUserTiledMapFilenameSelect);
        buttonUserTiledMapFilenameSelect
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each picker passes a list of allowed extensions and its own request
                        // code; the code decides which branch of onActivityResult fills which
                        // field.
                        JavadFileSelector.showFileDialog(MapProviderActivity.this, null, Arrays.asList(".mbtiles", ".sqlitedb"), OPEN_TILES);
                    }

                });

        final Button buttonUserCADDrawingFilenameSelect = (Button) findViewById(R.id.buttonUserCADDrawingFilenameSelect);
        buttonUserCADDrawingFilenameSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JavadFileSelector.showFileDialog(MapProviderActivity.this, null, Arrays.asList(".dwg", ".dxf"), OPEN_DWG);
            }
        });
        final Button buttonRasterImageSourceSelect = (Button) findViewById(R.id.buttonRasterImageSourceSelect);
        buttonRasterImageSourceSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JavadFileSelector.showFileDialog(MapProviderActivity.this, null, Arrays.asList(".jpg", ".png"), OPEN_RASTER);
            }
        });

        if (findViewById(R.id.buttonCancel) != null) {
            Button buttonCancel = (Button) findViewById(R.id.buttonCancel);

            // Cancel returns RESULT_CANCELED. finish() still leads to onPause, which calls
            // applySettings, so the choices on screen are written on this path as well.
            buttonCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent resultIntent = new Intent();
                    setResult(RESULT_CANCELED, resultIntent);
                    finish();
                }
            });
        }

        if (findViewById(R.id.buttonApply) != null) {
            Button buttonApply = (Button) findViewById(R.id.buttonApply);
            buttonApply.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Settings are applied before finish() so the caller sees the saved
                    // MapSettings when it gets RESULT_OK.
                    applySettings();
                    Intent resultIntent = new Intent();
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });
        }

        if (findViewById(R.id.buttonUserCADDrawingNewFile) != null) {
            Button buttonUserCADDrawingNewFile = (Button) findViewById(R.id.buttonUserCADDrawingNewFile);
            buttonUserCADDrawingNewFile.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A new drawing can be created only through the static delegate; with none
                    // set, the button does nothing.
                    if (dwgDelegate != null) {
                        dwgDelegate.createDwg(MapProviderActivity.this);
                    }
                }
            });
        }

        // The WMS field starts from the "General.wmsSourceUrl" preference; onResume overwrites it
        // afterwards with the URL held in MapSettings.getWMS(), or an empty string when that is
        // null.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String text = "";
        if(prefs!= null) text = prefs.getString("General.wmsSourceUrl", "");
        AutoCompleteTextView dstSourceUrl = (AutoCompleteTextView) findViewById(R.id.wmsTileSourceText);
                dstSourceUrl.setText(text);
        File wmsSources = new File(FileFunctions.getSettingsFolder(), "wmsSources.txt");
        if (wmsSources.getAbsoluteFile().exists()) {
            String allWms = TextFile.readFileString(wmsSources);
            // Each line of wmsSources.txt becomes one autocomplete suggestion. Because the file
            // begins with a newline after its first append, the split array starts with an empty
            // string.
            String splited[] = allWms.split("\n");
            if (splited.length > 0)
                dstSourceUrl.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, splited));
        }

        findViewById(R.id.buttonWMSSourceSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new WmsPathDialog is shown through the support fragment manager each time the
                // button is pressed.
                final WmsPathDialog notesDialog = new WmsPathDialog();
                notesDialog.show(getSupportFragmentManager(), "");
            }
        });

        // The test button is hidden but still wired, so making it visible again would open the PDF
        // create-document picker.
        if(findViewById(R.id.buttonTest)!=null) {
            findViewById(R.id.buttonTest).setVisibility(View.GONE);
        }
        if(findViewById(R.id.buttonTest)!=null) {
            findViewById(R.id.buttonTest).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createFile(null);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home/up button goes through onBackPressed, so it saves settings and
            // returns RefreshLayers just as the hardware back key does.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // Saving on every pause keeps MapSettings in step with the screen even when the activity
        // is left without Apply or Back, for example while a file picker is open.
        applySettings();
        super.onPause();
    }

    /**
     * Copies MapSettings into every widget, the reverse of applySettings, and then runs any queued
     * DWG import.
     */
    @Override
    public void onResume() {
        super.onResume();

        CheckBox checkBoxSurveyPoints = (CheckBox) findViewById(R.id.checkBoxSurveyPoints);
        CheckBox checkBoxDesignPoints = (CheckBox) findViewById(R.id.checkBoxDesignPoints);
        CheckBox checkBoxTSPoints = (CheckBox) findViewById(R.id.checkBoxTSPoints);
        CheckBox checkBoxRTKBasesPoints = (CheckBox) findViewById(R.id.checkBoxRTKBasesPoints);
        CheckBox checkBoxCatalogPoints = (CheckBox) findViewById(R.id.checkBoxCatalogPoints);
        CheckBox checkBoxSurface = (CheckBox) findViewById(R.id.checkBoxSurface);
        CheckBox checkBoxComplexObjects = (CheckBox) findViewById(R.id.checkBoxComplexObjects);
        CheckBox checkBoxLocalizationPoints = (CheckBox) findViewById(R.id.checkBoxLocalizationPoints);

        MapSettings mapSettings = MapSettings.getInstance();

        MapLayers mapLayers = mapSettings.getMapLayers();

        checkBoxSurveyPoints.setChecked(mapLayers.showSurveyPoints);
        checkBoxDesignPoints.setChecked(mapLayers.showDesignPoints);
        checkBoxTSPoints.setChecked(mapLayers.showTSPoints);
        checkBoxRTKBasesPoints.setChecked(mapLayers.showRTKBasesPoints);
        checkBoxCatalogPoints.setChecked(mapLayers.showCatalogPoints);
        checkBoxSurface.setChecked(mapLayers.showSurfaceTriangles);
        checkBoxComplexObjects.setChecked(mapLayers.showComplexObjects);
        checkBoxLocalizationPoints.setChecked(mapLayers.showLocalizationPoints);

        RadioButton radioCanvas = (RadioButton) findViewById(R.id.radioCanvas);
        RadioButton radioGoogleMapsText = (RadioButton) findViewById(R.id.radioGoogleMaps);
        RadioButton radioYandexMapsText = (RadioButton) findViewById(R.id.radioYandexMaps);
        RadioButton radioOpenStreetMapText = (RadioButton) findViewById(R.id.radioOpenStreetMap);
        RadioButton radioUserTiledMapText = (RadioButton) findViewById(R.id.radioUserTiledMap);
        RadioButton radioWMS = (RadioButton) findViewById(R.id.radioWMS);
        RadioButton radioUserCADDrawingText = (RadioButton) findViewById(R.id.radioUserCADDrawing);
        RadioButton radioMapBoxText = (RadioButton) findViewById(R.id.radioMapBox);
        RadioButton radioRasterText = (RadioButton) findViewById(R.id.radioRaster);

        CheckBox checkBoxClusters = (CheckBox) findViewById(R.id.checkBoxClusters);

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        // The file names and WMS settings are read before checkAndCorrectMapProvider runs, so the
        // fields are filled from the values as they were at that moment.
        String dwgFileName = mapSettings.getDwgFileName();
        String tileFileName = mapSettings.getTileFileName();
        String rasterImage = mapSettings.getRasterImage();

        WMSSettings wms = mapSettings.getWMS();

        // The provider is corrected before it is read, so the radio chosen below matches the value
        // MapSettings will actually use.
        mapSettings.checkAndCorrectMapProvider();
        MapProvider mapProvider = mapSettings.getMapProvider();

        int provideIndex = MapProvider2Int(mapProvider);

        MapProvider provider = MapProvider.OSM;
        // setChecked does not fire the OnClickListener, so each case calls updateControlsOnRadio
        // itself to show the matching panel. For OSM the sub-mode picks which of three radios is
        // checked: plain OSM, user tiles or WMS.
        switch (mapProvider) {
            case NOBACKGROUND: radioCanvas.setChecked(true);
                updateControlsOnRadio(R.id.radioCanvas); break;
            case GOOGLE: radioGoogleMapsText.setChecked(true);
                updateControlsOnRadio(R.id.radioGoogleMaps);  break;
            case YANDEX: radioYandexMapsText.setChecked(true);
                updateControlsOnRadio(R.id.radioYandexMaps);  break;
            case OSM: {
                switch (mapSettings.getOSMMode()) {
                    case OSM:
                        radioOpenStreetMapText.setChecked(true);
                        updateControlsOnRadio(R.id.radioOpenStreetMap);
                        break;
                    case TILED:
                        radioUserTiledMapText.setChecked(true);
                        updateControlsOnRadio(R.id.radioUserTiledMap);
                        break;
                    case WMS:
                        radioWMS.setChecked(true);
                        updateControlsOnRadio(R.id.radioWMS);
                        break;
                }
                break;
            }
            case DXF: radioUserCADDrawingText.setChecked(true);
                updateControlsOnRadio(R.id.radioUserCADDrawing); break;
            case MAPBOX: radioMapBoxText.setChecked(true);
                updateControlsOnRadio(R.id.radioMapBox);  break;
            case RASTERIMAGE: radioRasterText.setChecked(true);
                updateControlsOnRadio(R.id.radioRaster);  break;
        }
        radioCanvas.setEnabled(true);
        // Google and MapBox can be chosen only when available, while the canvas is always enabled;
        // a saved provider may still be shown checked on a disabled radio.
        radioGoogleMapsText.setEnabled(mapSettings.isGoogleMapsInstalled());
        if(radioYandexMapsText != null) radioYandexMapsText.setEnabled(mapSettings.isYandexMapsAvailable());
        radioMapBoxText.setEnabled(JMTBranches.hasMAPBOX());

        checkBoxClusters.setChecked(!mapSettings.isDisableClustering());

        RadioButton radioGoogleMap = (RadioButton) findViewById(R.id.radioGMMap);
        RadioButton radioGoogleSatellite = (RadioButton) findViewById(R.id.radioGMSatellite);
        RadioButton radioGoogleRelief = (RadioButton) findViewById(R.id.radioGMRelief);
        RadioButton radioGoogleHybrid = (RadioButton) findViewById(R.id.radioGMHybrid);

        GoogleMapBackground type = mapSettings.getGoogleMapBackgroundType();
        if (type == GoogleMapBackground.MAP)
            radioGoogleMap.setChecked(true);
        else if (type == GoogleMapBackground.SATELLITE)
            radioGoogleSatellite.setChecked(true);
        else if (type == GoogleMapBackground.REFIEF)
            radioGoogleRelief.setChecked(true);
        else if (type == GoogleMapBackground.HYBRID)
            radioGoogleHybrid.setChecked(true);

        RadioButton radioOsmMapnik = findViewById(R.id.radioOsmMapnik);
        RadioButton radioOsmSat = findViewById(R.id.radioOsmSat);
        RadioButton radioOsmCycleMap = findViewById(R.id.radioOsmCycleMap);

        // The stored OSM style is matched against each radio's numeric tag, in the same way
        // applySettings stores it. A value matching no tag leaves all three radios as they are.
        int osmMapBackgroundType = mapSettings.getOsmMapBackgroundType();
        if (osmMapBackgroundType == Integer.valueOf((String) radioOsmMapnik.getTag())) {
            radioOsmMapnik.setChecked(true);
        } else if (osmMapBackgroundType == Integer.valueOf((String) radioOsmSat.getTag())) {
            radioOsmSat.setChecked(true);
        } else if (osmMapBackgroundType == Integer.valueOf((String) radioOsmCycleMap.getTag())) {
            radioOsmCycleMap.setChecked(true);
        }

        // The MapBox style radios are restored only when MapBox is available; otherwise they keep
        // their layout defaults.
        if (JMTBranches.hasMAPBOX() ) {
            MapBoxMapBackground typeMapBox = mapSettings.getMapBoxMapBackgroundType();

            RadioButton radioMBMap = (RadioButton) findViewById(R.id.radioMBMap);
            RadioButton radioMBSat = (RadioButton) findViewById(R.id.radioMBSat);
            RadioButton radioMBHybrid = (RadioButton) findViewById(R.id.radioMBHybrid);

            radioMBMap.setChecked(typeMapBox == MapBoxMapBackground.MAP);
            radioMBSat.setChecked(typeMapBox == MapBoxMapBackground.SATELLITE);
            radioMBHybrid.setChecked(typeMapBox == MapBoxMapBackground.HYBRID);
        }

        if(JMTBranches.hasOpenGLMap()) {
            RadioButton radio2DCanvas = (RadioButton) findViewById(R.id.radio2DCanvas);
            RadioButton radio3DCanvas = (RadioButton) findViewById(R.id.radio3DCanvas);
            // 2 and 3 are the same 2D/3D codes that applySettings stores; any other value leaves
            // both radios unchecked.
            radio2DCanvas.setChecked(mapSettings.getNoBackground2D3DType() == 2);
            radio3DCanvas.setChecked(mapSettings.getNoBackground2D3DType() == 3);
        }

        CheckBox editCanvasTextName = (CheckBox) findViewById(R.id.checkCanvasTextName);
        editCanvasTextName.setChecked(mapSettings.isDrawTextNames());
        CheckBox editCanvasTextCode = (CheckBox) findViewById(R.id.checkCanvasTextCode);
        editCanvasTextCode.setChecked(mapSettings.isDrawTextCodes());
        CheckBox editCanvasTextHeight = (CheckBox) findViewById(R.id.checkCanvasTextHeight);
        editCanvasTextHeight.setChecked(mapSettings.isDrawTextHeights());
        CheckBox editCanvasTextDescriptions = (CheckBox) findViewById(R.id.checkCanvasTextDescriptions);
        editCanvasTextDescriptions.setChecked(mapSettings.isDrawTextDescriptions());

        EditText ediTextTileFileName = (EditText) findViewById(R.id.editUserTiledMapFilename);
        EditText ediTextCADDrawingFileName = (EditText) findViewById(R.id.editUserCADDrawingFilename);
        ediTextTileFileName.setText(tileFileName);
        ediTextCADDrawingFileName.setText(dwgFileName);

        RadioButton radioDwgColorText = (RadioButton) findViewById(R.id.radioDwgColorBlack);
        RadioButton radioDwgColorText2 = (RadioButton) findViewById(R.id.radioDwgColorWhite);
        RadioButton radioDwgColorText3 = (RadioButton) findViewById(R.id.radioDwgColorDkGrey);
        RadioButton radioDwgColorText4 = (RadioButton) findViewById(R.id.radioDwgColorLtGrey);
        // Restores the background radio using the same radio-to-Color pairing as applySettings; a
        // color outside the four leaves the radios untouched.
        if (mapSettings.getDwgBackgroundColor() == Color.BLACK) {
            radioDwgColorText.setChecked(true);
        } else if (mapSettings.getDwgBackgroundColor() == Color.WHITE) {
            radioDwgColorText2.setChecked(true);
        } else if (mapSettings.getDwgBackgroundColor() == Color.LTGRAY) {
            radioDwgColorText3.setChecked(true);
        } else if (mapSettings.getDwgBackgroundColor() == Color.DKGRAY) {
            radioDwgColorText4.setChecked(true);
        }
        String url = "";
        if(wms!=null) url = wms.wmsSource;
        ediTextTileFileName = (EditText) findViewById(R.id.wmsTileSourceText);
        ediTextTileFileName.setText(url);

        EditText ediTextRasterImageSourceFileName = (EditText) findViewById(R.id.rasterImageSourceText);
        ediTextRasterImageSourceFileName.setText(rasterImage);

        // Runs at most once: it is cleared after running, so later resumes do not repeat the DWG
        // import.
        if (dwgRunnable != null) {
            dwgRunnable.run();
            dwgRunnable = null;
        }

    }


    /**
     * Shows the panel for the source whose view id is given and hides the others, and enables only
     * that source's inputs. An id matching none of the eight, such as the Yandex radio, hides
     * every panel and disables every source-specific input.
     */
    public void updateControlsOnRadio(int id) {
        boolean radioCanvasEnabled = id == R.id.radioCanvas;
        boolean radioGoogleMapsEnabled = id == R.id.radioGoogleMaps;
        boolean radioOpenStreetMapEnabled = id == R.id.radioOpenStreetMap;
        boolean radioUserTiledMapEnabled = id == R.id.radioUserTiledMap;
        boolean radioUserCADDrawingEnabled = id == R.id.radioUserCADDrawing;
        boolean radioMapBoxEnabled = id == R.id.radioMapBox;
        boolean radioWMSEnabled = id == R.id.radioWMS;
        boolean radioRasterEnabled = id == R.id.radioRaster;


        findViewById(R.id.wms_controls).setVisibility( radioWMSEnabled ? View.VISIBLE : View.GONE );
        findViewById(R.id.canvasMapControls).setVisibility( radioCanvasEnabled ? View.VISIBLE : View.GONE );
        ((RadioButton) findViewById(R.id.radio2DCanvas)).setVisibility( radioCanvasEnabled &&( JMTBranches.hasOpenGLMap() ) ? View.VISIBLE : View.GONE );
        ((RadioButton) findViewById(R.id.radio3DCanvas)).setVisibility( radioCanvasEnabled &&( JMTBranches.hasOpenGLMap() ) ? View.VISIBLE : View.GONE );
        findViewById(R.id.googleMapControls).setVisibility( radioGoogleMapsEnabled ? View.VISIBLE : View.GONE );
        findViewById(R.id.OSMControls).setVisibility( radioOpenStreetMapEnabled ? View.VISIBLE : View.GONE );
        findViewById(R.id.userOSMControls).setVisibility( radioUserTiledMapEnabled ? View.VISIBLE : View.GONE );
        findViewById(R.id.userCADControls).setVisibility( radioUserCADDrawingEnabled ? View.VISIBLE : View.GONE );
        findViewById(R.id.MBControls).setVisibility( radioMapBoxEnabled ? View.VISIBLE : View.GONE );

        TextView textUserTiledMapFilename = findViewById(R.id.textUserTiledMapFilename);
        EditText editUserTiledMapFilename = findViewById(R.id.editUserTiledMapFilename);
        Button buttonUserTiledMapFilename = findViewById(R.id.buttonUserTiledMapFilenameSelect);
        textUserTiledMapFilename.setEnabled(radioUserTiledMapEnabled);
        editUserTiledMapFilename.setEnabled(radioUserTiledMapEnabled);
        buttonUserTiledMapFilename.setEnabled(radioUserTiledMapEnabled);

        TextView textUserCADDrawingFilename = findViewById(R.id.textUserCADDrawingFilename);
        EditText editUserCADDrawingFilename = findViewById(R.id.editUserCADDrawingFilename);
        Button buttonUserCADDrawingFilename = findViewById(R.id.buttonUserCADDrawingFilenameSelect);
        View groupDwgBackgroundColor = findViewById(R.id.groupDwgBackgroundColor);
        TextView textDwgBackgroundColor = findViewById(R.id.textDwgBackgroundColor);
        RadioButton radioDwgColorBlack = findViewById(R.id.radioDwgColorBlack);
        RadioButton radioDwgColorWhite = findViewById(R.id.radioDwgColorWhite);
        RadioButton radioDwgColorDkGrey = findViewById(R.id.radioDwgColorDkGrey);
        RadioButton radioDwgColorLtGrey = findViewById(R.id.radioDwgColorLtGrey);
        CheckBox checkBoxCADDrawingNames = findViewById(R.id.checkBoxNames);
        textUserCADDrawingFilename.setEnabled(radioUserCADDrawingEnabled);
        editUserCADDrawingFilename.setEnabled(radioUserCADDrawingEnabled);
        buttonUserCADDrawingFilename.setEnabled(radioUserCADDrawingEnabled);
        groupDwgBackgroundColor.setEnabled(radioUserCADDrawingEnabled);
        textDwgBackgroundColor.setEnabled(radioUserCADDrawingEnabled);
        radioDwgColorBlack.setEnabled(radioUserCADDrawingEnabled);
        radioDwgColorWhite.setEnabled(radioUserCADDrawingEnabled);
        radioDwgColorDkGrey.setEnabled(radioUserCADDrawingEnabled);
        radioDwgColorLtGrey.setEnabled(radioUserCADDrawingEnabled);
        checkBoxCADDrawingNames.setEnabled(radioUserCADDrawingEnabled);

        RadioButton radioOsmSat = findViewById(R.id.radioOsmSat);
        RadioButton radioOsmMapnik = findViewById(R.id.radioOsmMapnik);
        RadioButton radioOsmCycle = findViewById(R.id.radioOsmCycleMap);
        radioOsmSat.setEnabled(radioOpenStreetMapEnabled);
        radioOsmMapnik.setEnabled(radioOpenStreetMapEnabled);
        radioOsmCycle.setEnabled(radioOpenStreetMapEnabled);

        RadioButton radioGoogleMap = findViewById(R.id.radioGMMap);
        RadioButton radioGoogleSatellite = findViewById(R.id.radioGMSatellite);
        RadioButton radioGoogleRelief = findViewById(R.id.radioGMRelief);
        RadioButton radioGoogleHybrid = findViewById(R.id.radioGMHybrid);
        CheckBox checkBoxMapTextClusters = findViewById(R.id.checkBoxClusters);
        radioGoogleMap.setEnabled(radioGoogleMapsEnabled);
        radioGoogleSatellite.setEnabled(radioGoogleMapsEnabled);
        radioGoogleRelief.setEnabled(radioGoogleMapsEnabled);
        radioGoogleHybrid.setEnabled(radioGoogleMapsEnabled);
        // The clusters checkbox is enabled only for Google Maps, though its value is still saved
        // for every provider.
        checkBoxMapTextClusters.setEnabled(radioGoogleMapsEnabled);

        RadioButton radioMBSatellite = findViewById(R.id.radioMBSat);
        RadioButton radioMBMap = findViewById(R.id.radioMBMap);
        RadioButton radioMBHybrid = findViewById(R.id.radioMBHybrid);
        radioMBSatellite.setEnabled(radioMapBoxEnabled);
        radioMBMap.setEnabled(radioMapBoxEnabled);
        radioMBHybrid.setEnabled(radioMapBoxEnabled);

        findViewById(R.id.rasterImageControls).setVisibility( radioRasterEnabled ? View.VISIBLE : View.GONE );

        CheckBox editCanvasTextName = (CheckBox) findViewById(R.id.checkCanvasTextName);
        CheckBox editCanvasTextCode = (CheckBox) findViewById(R.id.checkCanvasTextCode);
        CheckBox editCanvasTextHeight = (CheckBox) findViewById(R.id.checkCanvasTextHeight);
        CheckBox editCanvasTextDescriptions = (CheckBox) findViewById(R.id.checkCanvasTextDescriptions);
        // The four point-label checkboxes are disabled while Google Maps is selected and enabled
        // for every other source, the reverse of the Google-only controls above.
        editCanvasTextName.setEnabled(!radioGoogleMapsEnabled);
        editCanvasTextCode.setEnabled(!radioGoogleMapsEnabled);
        editCanvasTextHeight.setEnabled(!radioGoogleMapsEnabled);
        editCanvasTextDescriptions.setEnabled(!radioGoogleMapsEnabled);



    }

}
