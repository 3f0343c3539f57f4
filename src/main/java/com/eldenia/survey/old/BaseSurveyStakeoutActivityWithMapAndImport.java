/*
 * Base activity that adds map-provider selection and point import to survey and stakeout screens.
 * Subclasses supply setMapFragment and resetPointsAndMarkers. After the provider picker returns
 * RESULT_OK under code 47, onActivityResult saves the map settings into the job, swaps the
 * fragment, applies pending fragment transactions and rebuilds markers, in that order.
 * showImportActivity either opens the ASCII importer or reads drawing points through the Teigha
 * JNI wrapper and stores them as design points in JobDB.
 */
package com.eldenia.survey.old;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.teigha.JavadTeighaMapFragment;
import com.eldenia.maplist.map.MapProviderActivity;
import com.eldenia.storage.BackgroundMapInfo;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.stringparcer.ImportPointsActivity;
import com.eldenia.survey.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.dialogs.ListSingleChooserDialog;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.WMSSettings;
import com.opendesign.android.TeighaDWGJni;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.util.ArrayList;

public abstract class BaseSurveyStakeoutActivityWithMapAndImport extends JavadActivity {

    /**
     * Called to install the map fragment matching the current MapSettings provider, both after a
     * provider change and before a drawing import.
     */
    public abstract void setMapFragment();

    /**
     * Called only after pending fragment transactions have run, so markers are rebuilt on the new
     * map.
     */
    public abstract void resetPointsAndMarkers();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showMapProviderActivity() {
        Intent intent = new Intent(this, MapProviderActivity.class);
        // Request code 47 is the one onActivityResult handles.
        startActivityForResult(intent, 47);
    }

    /**
     * Shows a single-choice dialog with nothing preselected (-1). Choice 0 opens the text importer
     * for DesignPoint records under request code 5. Choice 1 picks a .dwg or .dxf file and imports
     * its model-space points in the chooser callback.
     */
    public void showImportActivity(final Context context) {

         CharSequence[] charSequences = new CharSequence[]{__("ASCII file *.txt"),
                __("AutoCad Drawing *.dwg")};

        ListSingleChooserDialog dialog = new ListSingleChooserDialog(charSequences, -1, __("Import"),
                new ListSingleChooserDialog.ParamRunnable() {
                    @Override
                    public void optionsPush() {

                    }

                    @Override
                    public void okPush(int selected) {
                        if (selected == 0) {
                            Intent newIntent = new Intent(context, ImportPointsActivity.class);
                            newIntent.putExtra("ClassType", "com.eldenia.storage.DesignPoint");
                            startActivityForResult(newIntent, 5);
                        } else if (selected == 1) {
                            // If the Teigha fragment is showing, the provider is switched to
                            // Google and the fragment replaced before the chooser opens.
                            if (getSupportFragmentManager().findFragmentById(R.id.map) instanceof JavadTeighaMapFragment) {
                                MapSettings.getInstance().setMapProvider(MapSettings.MapProvider.GOOGLE);
                                setMapFragment();
                            }
                            Intent i = new Intent(context, FileChooserActivity.class);
                            ArrayList<String> extensions = new ArrayList<>();
                            extensions.add(".dwg");
                            extensions.add(".dxf");
                            i.putStringArrayListExtra("EXTENSIONS", extensions);
                            i.putExtra("InitialFolder", FileFunctions.getJobFolder().getAbsolutePath());

                            // The import runs in this statically registered callback, not in
                            // onActivityResult, which has no case for FILE_CHOOSER.
                            FileChooserActivity.setCompletion(new FileChooserActivity.ChooserRunnable() {
                                @Override
                                public void chooseFile(String path, boolean isMultiSelection) {

                                    // init and open are paired with close and finit at the end of
                                    // the callback; every query in between passes the same path.
                                    TeighaDWGJni.init();
                                    TeighaDWGJni.open(path);
                                    ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
                                    CSGUID csguid = convertAndFormat.getCWS().csid;
                                    double[] vertices = TeighaDWGJni.getModelSpacePoints(path);
                                    int count = 0;

                                    if (vertices != null) {
                                        // Vertices come as a flat array of triples, and integer
                                        // division drops a trailing partial triple. Example: 10
                                        // doubles give 3 points.
                                        count = (int) Math.floor(vertices.length / 3);
                                    }
                                    for (int i = 0; i < count; i++) {

                                        DesignPoint new_point = new DesignPoint();
                                        // Each point gets the next free design-point name
                                        // generated from "a1".
                                        new_point.name = JobDB.getInstance().generateNextDesignPointNameForImport("a1");

                                        // Each triple is passed in the order element 1, element 0,
                                        // element 2, which swaps its first two values, and is
                                        // tagged with the current CWS coordinate system.
                                        Coordinate definedPoint = new Coordinate(csguid, vertices[i * 3 + 1], vertices[i * 3], vertices[i * 3 + 2]);

                                        convertAndFormat.toWGS84(definedPoint.clone());

                                        new_point.setCoordinates(definedPoint);

                                        JobDB.getInstance().storeDesignPoint(new_point);

                                    }
                                    long[] lineHandles = TeighaDWGJni.getModelSpaceLineHandles(path); // array of handles


                                    for (int i = 0; i < lineHandles.length; i++) {

                                        TeighaDWGJni.getEntityVertices(lineHandles[i], path);

                                    }

                                    // Closing happens before finit, the reverse of init then open.
                                    TeighaDWGJni.close();
                                    TeighaDWGJni.finit();
                                }
                            });
                            startActivityForResult(i, FILE_CHOOSER);
                        }
                    }

                    @Override
                    public void switchPush(int checkedItem) {
                    }
                });

        dialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 47:
                if (resultCode == RESULT_OK) {
                    saveMapSettingsToJob();
                    setMapFragment();
                    // Applies any fragment transaction begun by setMapFragment now, so
                    // resetPointsAndMarkers works on the new fragment rather than the old one.
                    getSupportFragmentManager().executePendingTransactions();
                    resetPointsAndMarkers();
                }
                break;
        }
    }

    /**
     * Request code passed when launching the file chooser.
     */
    public final int FILE_CHOOSER = 1;

    /**
     * Copies the MapSettings singleton into a new BackgroundMapInfo, converting enums to the job's
     * int and string forms, and stores it as the job's background map.
     */
    void saveMapSettingsToJob() {
        MapSettings mapSettings = MapSettings.getInstance();

        BackgroundMapInfo backgroundMapInfo = new BackgroundMapInfo();

        backgroundMapInfo.filename_tile = mapSettings.getTileFileName();
        backgroundMapInfo.filename_dwg = mapSettings.getDwgFileName();
        backgroundMapInfo.provider = MapSettings.MapProvider2Int(mapSettings.getMapProvider());
        backgroundMapInfo.background_dwg = mapSettings.getDwgBackgroundColor();
        backgroundMapInfo.googleMapBackgroundType = MapSettings.GoogleMapBackground2String(mapSettings.getGoogleMapBackgroundType());
        backgroundMapInfo.disableClustering = mapSettings.isDisableClustering();

        // OSM mode is stored as 1 for TILED, 2 for WMS, and 0 when unset or any other mode.
        int osmType = 0;
        if (mapSettings.getOSMMode() != null) {
            if (mapSettings.getOSMMode() == MapSettings.OSM_MODE.TILED) {
                osmType = 1;
            } else if (mapSettings.getOSMMode() == MapSettings.OSM_MODE.WMS) {
                osmType = 2;
            }
        }

        backgroundMapInfo.osmMapType = osmType;

        backgroundMapInfo.osmMapBackgroundType = mapSettings.getOsmMapBackgroundType();
        backgroundMapInfo.mapBoxMapBackground = MapSettings.MapBoxMapBackground2String(mapSettings.getMapBoxMapBackgroundType());
        backgroundMapInfo.nobackgroundType = mapSettings.getNoBackground2D3DType();

        backgroundMapInfo.textNames = mapSettings.isDrawTextNames();
        backgroundMapInfo.textCodes = mapSettings.isDrawTextCodes();
        backgroundMapInfo.textHeights = mapSettings.isDrawTextHeights();

        backgroundMapInfo.rasterImage = mapSettings.getRasterImage();

        WMSSettings wmsSettings = mapSettings.getWMS();

        // Without WMS settings, the fields fall back to empty strings and false.
        backgroundMapInfo.wmsSource = wmsSettings != null ? wmsSettings.wmsSource : "";
        backgroundMapInfo.wmsLayer = wmsSettings != null ? wmsSettings.wmsLayer : "";
        backgroundMapInfo.wmsAuth = wmsSettings != null ? wmsSettings.wmsAuth : false;
        backgroundMapInfo.wmsUsername = wmsSettings != null ? wmsSettings.wmsUsername : "";
        backgroundMapInfo.wmsPassword = wmsSettings != null ? wmsSettings.wmsPassword : "";

        JobDB.getInstance().setBackgroundMap(backgroundMapInfo);
    }
}
