/*
 * Lets the user choose a surface file for surface stakeout and stores the imported surface in the
 * job database. Select File starts a JavadImport with this activity as delegate.
 * prepareForDwgImport saves the two import-object preferences and overrides them, and
 * addTriangleToMap gathers each triangle's nine coordinates. importCompleted records the file name
 * and calls onActivityResult with request code 5. That call restores the preferences, builds
 * shared vertex indices and neighbour links, and saves the mesh; if no triangles arrived, it saves
 * the design points from ImportPointsActivity instead. Apply and Cancel both run closeActivity,
 * but only Apply saves the settings.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SurfaceTriangles;
import com.eldenia.storage.exportreport.ImportDelegate;
import com.eldenia.storage.exportreport.JavadImport;
import com.eldenia.storage.exportreport.StoreDataImportInterfaceToNothing;
import com.eldenia.stringparcer.ImportPointsActivity;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ListConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jps.gis.geometry.triangle;
import jps.gis.geometry.triangulation.EdgeConnector;
import jps.gis.geometry.triangulation.point;

public class StakeoutSurfaceTargetActivity extends JavadActivity implements ImportDelegate {
    /**
     * The preference values that were in place before an import overrode them; null means nothing
     * is waiting to be restored. An empty saved value is never written back, so in that case the
     * override stays.
     */
    public String _prevImportObjectValueDwg, _prevImportObjectValueNative;
    /**
     * Cancel sets this false and Apply sets it true before closeActivity, which saves settings
     * only when it is true.
     */
    public boolean _shouldSave = true;
    public boolean _initMap = true;
    /**
     * Each element is a double[9] holding a triangle's three vertices as x, y, z triples; Select
     * File replaces the list before each import.
     */
    public ArrayList _triangles;
    public String _fileName;
    /**
     * Keeps one import from being stored twice; Select File clears it and onActivityResult sets it
     * after saving.
     */
    public boolean _importDone;

    @Override
    public void closeActivity() {
        if(_prevImportObjectValueDwg != null && _prevImportObjectValueDwg.length() > 0) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("Dwg.ImportObjects", _prevImportObjectValueDwg);
            editor.commit();
            _prevImportObjectValueDwg = null;
        }
        if(_prevImportObjectValueNative != null && _prevImportObjectValueNative.length() > 0) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("Import.ImportObjects", _prevImportObjectValueNative);
            editor.commit();
            _prevImportObjectValueNative = null;
        }

        // The station text is written to the singleton even on Cancel, but it is persisted only
        // when _shouldSave is true.
        EditText editStation = (EditText) findViewById(R.id.editStation);
        String location = editStation.getText().toString();

        SurveySettings settings = SurveySettings.getInstance();
        settings._target_surface_name_prefix = location;

        if(_shouldSave) {
            saveControlsToSettings();
            settings.saveSettings(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.activity_stakeout_surface_target);
    }

    @Override
    public void onResume() {
        super.onResume();

        Intent intent = getIntent();
        // Defaults to true when the starting intent has no InitMap extra.
        _initMap = intent.getBooleanExtra("InitMap",true);

        SurveySettings settings = SurveySettings.getInstance();

        Button buttonSelectFile = (Button) findViewById(R.id.buttonSelectFile);
        if(buttonSelectFile != null) {
            buttonSelectFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // State is reset before the import starts because addTriangleToMap appends to
                    // _triangles and onActivityResult skips work when _importDone is set.
                    _importDone = false;
                    _triangles = new ArrayList();
                    JavadImport imp = new JavadImport(StakeoutSurfaceTargetActivity.this,StakeoutSurfaceTargetActivity.this);
                    imp.startImport(false, 2, new StoreDataImportInterfaceToNothing());
                }
            });
        }


        updateSurfaceInfoTexts();

        EditText edit = (EditText) findViewById(R.id.editStation);
        edit.setText(settings._target_surface_name_prefix);

        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        if(buttonCancel != null) {
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cleared before closeActivity so that Cancel restores the import preferences
                    // without saving settings.
                    _shouldSave = false;
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);

                    closeActivity();
                    finish();
                }
            });
        }

        Button buttonApply = (Button) findViewById(R.id.buttonApply);
        if(buttonApply != null) {
            buttonApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _shouldSave = true;
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);

                    closeActivity();
                    finish();
                }
            });
        }
    }

    @Override
    public void prepareForDwgImport() {

        //Ask Dwg import details
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Only the first capture is kept, so a second import before restoration does not overwrite
        // the real previous value with the override.
        if(_prevImportObjectValueDwg == null) {
            _prevImportObjectValueDwg = preferences.getString("Dwg.ImportObjects", "");
        }
        if(_prevImportObjectValueNative == null) {
            _prevImportObjectValueNative = preferences.getString("Import.ImportObjects", "");
        }

        SharedPreferences.Editor editor = preferences.edit();
        // Both keys are set to the same value for the duration of the import and are restored in
        // onActivityResult or closeActivity.
        editor.putString("Dwg.ImportObjects", "2");
        editor.putString("Import.ImportObjects", "2");

        editor.commit();
    }

    @Override
    public void importCompleted(boolean success, String fileName) {
        // Routes completion into onActivityResult with request code 5 and null data, so delegate
        // imports and activity results share one processing path.
        _fileName = fileName;
        onActivityResult(5,RESULT_OK,null);
    }

    @Override
    public void addTriangleToMap(double[] xyz)
    {
        // Relies on the Select File handler having created _triangles before the import began.
        _triangles.add(xyz);
    }

    /**
     * Each design point that has a coordinate gets a converted copy in place of its original. NaN
     * components are zeroed before and after toCWS, so for example (NaN, 5, 10) enters the
     * conversion as (0, 5, 10). Points with a null coordinate stay in the list unchanged.
     */
    public ArrayList doImport() {
        ArrayList<DesignPoint> list = ImportPointsActivity.getResultArray();

        ConvertAndFormat cvt = ConvertAndFormat.getInstance();
        for(DesignPoint dp:list) {
            Coordinate wgs84 = dp.getCoordinate();
            if(wgs84 == null)continue;
            //Revert to CWS
            Coordinate coordinate = wgs84.clone();
            if(Double.isNaN(coordinate.c[0]))coordinate.c[0] = 0;
            if(Double.isNaN(coordinate.c[1]))coordinate.c[1] = 0;
            if(Double.isNaN(coordinate.c[2]))coordinate.c[2] = 0;
            cvt.toCWS(coordinate);

            if(Double.isNaN(coordinate.c[0]))coordinate.c[0] = 0;
            if(Double.isNaN(coordinate.c[1]))coordinate.c[1] = 0;
            if(Double.isNaN(coordinate.c[2]))coordinate.c[2] = 0;

            wgs84 = wgs84.clone();
            cvt.toWGS84(wgs84);

            dp.setCoordinates(coordinate);
        }
        return list;
    }

    @Override
    public void addComplexToMap(int id, double[] xyz, boolean filled) {
    }

    @Override
    public void addComplexToMap(int id, double[] xyz, boolean filled, int style) {
    }

    /**
     * If an equal connector is already waiting, the two triangles become neighbours. The earlier
     * triangle's slot given by its stored m_t_index points to t, and t's slot edge_index points
     * back. The entry is then removed, so a third triangle on the same edge starts a new entry. If
     * no connector is waiting, this one is stored until a partner arrives.
     */
    public void connect_triangle_edge(HashMap edges,
                                      EdgeConnector edge,
                                      triangle t,
                                      int edge_index
    )
    {
        Object connector = edges.get(edge);
        if(connector != null) {
            //We have connector
            EdgeConnector connector_2 = (EdgeConnector)connector;
            switch (connector_2.m_t_index) {
                case 0: connector_2.m_t.t0 = t; break;
                case 1: connector_2.m_t.t1 = t; break;
                case 2: connector_2.m_t.t2 = t; break;
            }
            switch (edge_index) {
                case 0: t.t0 = connector_2.m_t; break;
                case 1: t.t1 = connector_2.m_t; break;
                case 2: t.t2 = connector_2.m_t; break;
            }
            edges.remove(edge);
        } else {
            //No connector, add is as additional value
            edges.put(edge,edge);
        }
    }

    /**
     * Vertices that agree to four decimals share one key and one index; for example, x values
     * 1.00001 and 1.00004 both format as 1.0000. A new point takes points.size() as its index, so
     * the indices run 0 to n-1 in order of first appearance.
     */
    public int getPointIndex(double x, double y, double z, HashMap points) {
        String key = String.format("%1$.4f,%2$.4f,%3$.4f",x,y,z);
        if(points.containsKey(key)) {
            point point = (point) points.get(key);
            if(point != null)
                return point.n;
        }
        point point = new point(x,y,z,points.size());
        points.put(key,point);
        return point.n;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 5 is the request code that importCompleted passes in.
        if(requestCode == 5) {

            if (_prevImportObjectValueDwg != null && _prevImportObjectValueDwg.length() > 0) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("Dwg.ImportObjects", _prevImportObjectValueDwg);
                editor.commit();
                _prevImportObjectValueDwg = null;
            }
            if (_prevImportObjectValueNative != null && _prevImportObjectValueNative.length() > 0) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("Import.ImportObjects", _prevImportObjectValueNative);
                editor.commit();
                _prevImportObjectValueNative = null;
            }

            // Runs only once per import and only on success.
            if(resultCode == RESULT_OK && !_importDone) {
                if(_triangles != null && _triangles.size() > 0) {
                    triangle[] tr_array = new triangle[_triangles.size()];
                    //Save triangles to db
                    HashMap points = new HashMap();
                    HashMap edges = new HashMap();

                    // Edge 0 joins A and B, edge 1 joins A and C, and edge 2 joins B and C. If two
                    // triangles both list the same edge as their A and B vertices, each one's t0
                    // ends up pointing to the other.
                    for(int i = 0; i < _triangles.size(); i++) {
                        double[] coordinates = (double[]) _triangles.get(i);
                        int pointA = getPointIndex(coordinates[0],coordinates[1],coordinates[2],points);
                        int pointB = getPointIndex(coordinates[3],coordinates[4],coordinates[5],points);
                        int pointC = getPointIndex(coordinates[6],coordinates[7],coordinates[8],points);
                        triangle t = new triangle(i,pointA,pointB,pointC,null,null,null);
                        //Connect triangles
                        //Edge 1-2
                        EdgeConnector connector = new EdgeConnector(pointA,pointB,t,0);
                        //Find connectors
                        connect_triangle_edge(edges,connector,t,0);
                        //Edge 1-3
                        connector = new EdgeConnector(pointA,pointC,t,1);
                        //Find connectors
                        connect_triangle_edge(edges,connector,t,1);
                        //Edge 2-3
                        connector = new EdgeConnector(pointB,pointC,t,2);
                        //Find connectors
                        connect_triangle_edge(edges,connector,t,2);
                        tr_array[i] = t;
                    }
                    // Dense indices from getPointIndex let every point land in its own slot of the
                    // array.
                    point[] points_array = new point[points.size()];
                    for(Iterator iterator = points.values().iterator();iterator.hasNext();) {
                        point point = (point)iterator.next();
                        points_array[point.n] = point;
                    }
                    JobDB.getInstance().getSurfaceTriangles().setup(new File(_fileName),points_array,tr_array);
                } else {
                    // Without triangles, the imported design points are converted and stored
                    // through the list overload of setup.
                    List items = ListConverter.convertToListItemArrayList(doImport());
                    //Save
                    JobDB.getInstance().getSurfaceTriangles().setup(new File(_fileName), items);
                }
                _importDone = true;
                updateSurfaceInfoTexts();
            }
        }
    }

    //UpdateSurfaceInfoTexts
    public void updateSurfaceInfoTexts() {
        // The file line shows the surface file name only when a file is set and its name is not
        // empty. The count line is cleared unless a mesh exists.
        SurfaceTriangles st = JobDB.getInstance().getSurfaceTriangles();
        File file = st.getSurfaceFileName();
        String textValue = (file != null && st.getSurfaceFileName().getName().length() > 0) ?
                __("Surface File ") + st.getSurfaceFileName().getName() : __("No Surface File");
        TextView control = (TextView)findViewById(R.id.textFile);
        control.setText(textValue);

        textValue = "";
        control = (TextView)findViewById(R.id.textPointCount);
        if(st.getMesh() != null) {

            int pointCount = 0;
            pointCount = st.getMesh() != null ? st.getMesh().getNumberOfTriangles() : 0;

            // Locale.US keeps the digits of the triangle count in a fixed form whatever the device
            // locale is.
            textValue = String.format(Locale.US, __("%d triangles"), pointCount);
        }
        control.setText(textValue);
    }

    public void saveControlsToSettings() {
        // Called only from closeActivity when _shouldSave is true, so Cancel never switches
        // settings into surface stakeout mode.
        SurveySettings settings = SurveySettings.getInstance();
        settings.setSurfaceStakeoutMode();
    }
}
