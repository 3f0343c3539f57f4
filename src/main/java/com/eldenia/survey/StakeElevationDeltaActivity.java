/*
 * Imports a surface file, turns its triangles into a linked mesh and stores it as the job's
 * stakeout surface. The import button starts an import whose callbacks fill _triangles through
 * addTriangleToMap. importCompleted then calls onActivityResult with request code 5, which either
 * indexes and edge-links the collected triangles or, if none arrived, converts imported points and
 * passes them to the surface store. prepareForDwgImport overwrites two import preferences after
 * saving their prior values, which are written back once a result is handled or the screen closes.
 * Apply and Cancel both write the name prefix and survey button mode, but only Apply saves
 * settings.
 */
package com.eldenia.survey;

import android.app.Activity;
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
import java.util.List;
import java.util.Locale;

import jps.gis.geometry.triangle;
import jps.gis.geometry.triangulation.EdgeConnector;
import jps.gis.geometry.triangulation.point;

public class StakeElevationDeltaActivity extends JavadActivity implements ImportDelegate{
	public String	_fileName;
	public boolean _importDone;
	/**
	 * Each element is a double[9] holding three x,y,z corners; it is replaced by an empty list
	 * each time the import button is pressed.
	 */
	public ArrayList _triangles;
	/**
	 * Preference values saved before an import overwrote them; null means there is nothing to
	 * restore.
	 */
	public String _prevImportObjectValueDwg;
	public String _prevImportObjectValueNative;
	public boolean _initMap = true;

	/**
	 * Saved preferences are restored only when non-empty, so an originally empty value is left as
	 * "2" rather than written back.
	 */
	public void closeActivity() {
		if (_prevImportObjectValueDwg != null && _prevImportObjectValueDwg.length() > 0) { // restore value
			SharedPreferences _appearanceSettings =  PreferenceManager.getDefaultSharedPreferences(this);	
			SharedPreferences.Editor prefEditor_cloud = _appearanceSettings.edit();
			prefEditor_cloud.putString("Dwg.ImportObjects", _prevImportObjectValueDwg);
			prefEditor_cloud.commit();
			_prevImportObjectValueDwg = null;
		}
		if (_prevImportObjectValueNative != null && _prevImportObjectValueNative.length() > 0) { // restore value
			SharedPreferences _appearanceSettings =  PreferenceManager.getDefaultSharedPreferences(this);	
			SharedPreferences.Editor prefEditor_cloud = _appearanceSettings.edit();
			prefEditor_cloud.putString("Import.ImportObjects", _prevImportObjectValueNative);
			prefEditor_cloud.commit();
			_prevImportObjectValueNative = null;
		}

		SurveySettings settings = SurveySettings.getInstance();
		EditText txt = (EditText)findViewById(R.id.editStation);
		if (txt != null) settings._target_surface_name_prefix = txt.getText().toString();

		settings._surveyButton = SurveySettings.SurveyButton.STAKEOUT_SURFACE;
		// Cancel clears this flag before calling here, so only Apply reaches saveSettings.
		if (_shouldSave) { 
			saveControlsToSettings();
			settings.saveSettings(this);
		}
	}

	public boolean _shouldSave = true;

	/**
	 * Request code 5 is the path importCompleted uses.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode,  resultCode,  data);
		if (requestCode == 5) {
			// Restoring comes before the result checks, so the preferences return even on a non-OK
			// or repeated result.
			if (_prevImportObjectValueDwg != null && _prevImportObjectValueDwg.length() > 0) { // restore value
				SharedPreferences _appearanceSettings =  PreferenceManager.getDefaultSharedPreferences(this);	
				SharedPreferences.Editor prefEditor_cloud = _appearanceSettings.edit();
				prefEditor_cloud.putString("Dwg.ImportObjects", _prevImportObjectValueDwg);
				prefEditor_cloud.commit();
				_prevImportObjectValueDwg = null;
			}
			if (_prevImportObjectValueNative != null && _prevImportObjectValueNative.length() > 0) { // restore value
				SharedPreferences _appearanceSettings =  PreferenceManager.getDefaultSharedPreferences(this);	
				SharedPreferences.Editor prefEditor_cloud = _appearanceSettings.edit();
				prefEditor_cloud.putString("Import.ImportObjects", _prevImportObjectValueNative);
				prefEditor_cloud.commit();
				_prevImportObjectValueNative = null;
			}

			if (resultCode != Activity.RESULT_OK) return;
			// Stops the same import from building the surface twice; the import button clears it.
			if (_importDone) return;
			if (_triangles != null && _triangles.size() > 0) {
				triangle[] m_triangle_list = new triangle[_triangles.size()];
				HashMap<String,point> m_point_hash = new HashMap<String,point>();
				HashMap<EdgeConnector,EdgeConnector> ecm = new HashMap<EdgeConnector,EdgeConnector>();
				// Corners become shared point indexes, and each edge is registered so two
				// triangles sharing it become neighbours in slot 0 (pt0-pt1), 1 (pt0-pt2) or 2
				// (pt1-pt2).
				for (int i = 0; i < _triangles.size(); i++) {
					double[] triangle = (double[])_triangles.get(i);
					int pt0 = getPointIndex(triangle[0],triangle[1],triangle[2],m_point_hash);
					int pt1 = getPointIndex(triangle[3],triangle[4],triangle[5],m_point_hash);
					int pt2 = getPointIndex(triangle[6],triangle[7],triangle[8],m_point_hash);
					triangle t = new triangle(i,pt0,pt1,pt2,null,null,null);
					connect_triangle_edge(ecm, new EdgeConnector(pt0,pt1,t,0),t,0);
					connect_triangle_edge(ecm, new EdgeConnector(pt0,pt2,t,1),t,1);
					connect_triangle_edge(ecm, new EdgeConnector(pt1,pt2,t,2),t,2);
					m_triangle_list[i] = t;
				}
				// getPointIndex hands out indexes 0..size-1 in insertion order, so each point
				// fills exactly one slot.
				point[] m_point_list = new point[m_point_hash.size()];
				for(point p: m_point_hash.values())
					m_point_list[p.n] = p;	
				JobDB.getInstance().getSurfaceTriangles().setup(new File(_fileName), m_point_list, m_triangle_list);
			} else {
				// With no triangles, the imported points are converted and given to
				// SurfaceTriangles.setup instead.
				ArrayList points = doImport();
				List lo = ListConverter.convertToListItemArrayList(points);
				JobDB.getInstance().getSurfaceTriangles().setup(new File(_fileName), lo);
			}
			_importDone = true;
			updateSurfaceInfoTexts();
		}
	}

	/**
	 * The first sighting of an edge stores it. The second links the stored triangle's slot
	 * m_t_index to t and t's slot other to the stored triangle, then removes the entry, so a third
	 * triangle on that edge starts a new pairing. Matching depends on how EdgeConnector defines
	 * equality.
	 */
	public void connect_triangle_edge(HashMap<EdgeConnector,EdgeConnector> ecm, EdgeConnector ec, triangle t, int other)
	{		
		EdgeConnector ec1 = (EdgeConnector)ecm.get(ec);
		if (ec1 != null) {
			switch (ec1.m_t_index) {
			case 0:
				ec1.m_t.t0 = t;
				break;
			case 1:
				ec1.m_t.t1 = t;
				break;
			case 2:
				ec1.m_t.t2 = t;
				break;
			}
			switch (other) {
			case 0:
				t.t0 = ec1.m_t;
				break;
			case 1:
				t.t1 = ec1.m_t;
				break;
			case 2:
				t.t2 = ec1.m_t;
				break;
			}
			ecm.remove(ec);
		} else {
			ecm.put(ec, ec);
		}
	}

	/**
	 * Converts each imported point in place and returns the same list from ImportPointsActivity.
	 */
	public ArrayList doImport() {
		ArrayList al = (ArrayList)ImportPointsActivity.getResultArray();

		ConvertAndFormat cnf = ConvertAndFormat.getInstance();
		for(Object p: al) {
			DesignPoint rec = (DesignPoint)p;
			Coordinate original = rec.getCoordinate();
			// Records without a coordinate are kept in the list unchanged.
			if (original == null) continue;
			Coordinate local = original.clone();

			// replace NaN coordinates with 0
			if (Double.isNaN(local.c[0])) local.c[0] = 0; 
			if (Double.isNaN(local.c[1])) local.c[1] = 0; 
			if (Double.isNaN(local.c[2])) local.c[2] = 0; 
			
			// toCWS modifies the clone, so NaNs are cleared before and after it; the record then
			// gets the clone.
			cnf.toCWS(local);
			// the conversion may produce NaNs again
			if (Double.isNaN(local.c[0])) local.c[0] = 0; 
			if (Double.isNaN(local.c[1])) local.c[1] = 0; 
			if (Double.isNaN(local.c[2])) local.c[2] = 0;
			
			cnf.toWGS84(original.clone());
			rec.setCoordinates(local);
		}
		return al;
	}


	/**
	 * Points are merged by coordinates rounded to four decimals. For example, (1.00001,2,3) and
	 * (1.00004,2,3) both give the key "1.0000,2.0000,3.0000" and share one index. The format uses
	 * the default locale, but keys stay consistent within one import.
	 */
	public int getPointIndex(double x,double y,double z,HashMap<String,point> m_point_hash) {
		String str = String.format("%1$.4f,%2$.4f,%3$.4f", x,y,z);
		if (m_point_hash.containsKey(str)) {
			point p = (point)m_point_hash.get(str);
			if (p != null) return p.n;
		}
		// The new index equals the map size before insertion, so indexes stay dense and start at
		// 0.
		point p = new point(x,y,z,m_point_hash.size());
		m_point_hash.put(str, p);
		return p.n;
	}


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_stake_elevation_peter);
		Button importButton = (Button)findViewById(R.id.buttonSelectFile);
		if (importButton != null) {
			importButton.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// Resetting here lets a new import rebuild the surface; addTriangleToMap needs
					// the fresh list to be non-null.
					_importDone = false;
					_triangles = new ArrayList();
					JavadImport jImport = new JavadImport(StakeElevationDeltaActivity.this,StakeElevationDeltaActivity.this);

					jImport.startImport(false, 2, new StoreDataImportInterfaceToNothing());
				}
			});
		}

		updateSurfaceInfoTexts();
		SurveySettings settings = SurveySettings.getInstance();
		EditText txt = (EditText)findViewById(R.id.editStation);
		// Prefills the prefix that closeActivity writes back on both Apply and Cancel.
		if (txt != null) txt.setText(settings._target_surface_name_prefix);
		Button cancelButton = (Button)findViewById(R.id.buttonCancel);
		if (cancelButton != null) {
			cancelButton.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					_shouldSave = false;
					Intent resultIntent = new Intent();
					setResult(Activity.RESULT_CANCELED,resultIntent);
					closeActivity();
					StakeElevationDeltaActivity.this.finish();
				}
			});
		}

		Button buttonApply = (Button)findViewById(R.id.buttonApply);
		if (buttonApply != null) {
			buttonApply.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					_shouldSave = true;
					Intent resultIntent = new Intent();
					setResult(Activity.RESULT_OK,resultIntent);
					closeActivity();
					StakeElevationDeltaActivity.this.finish();
				}
			});
		}
	}

	public void onResume()   {
		super.onResume();
	}

	public void saveControlsToSettings() {
		SurveySettings settings = SurveySettings.getInstance();
		settings.setSurfaceStakeoutMode();
	}

	public  enum ModelType {
		TRIANGULATION,
	};

	public ModelType _modelType = ModelType.TRIANGULATION;


	/**
	 * Shows the surface file name or "No Surface File", plus the triangle count when a mesh
	 * exists; otherwise the count text is empty.
	 */
	public void updateSurfaceInfoTexts() {
		SurfaceTriangles surfaceTriangles = JobDB.getInstance().getSurfaceTriangles();
		File surfaceFileName = surfaceTriangles.getSurfaceFileName();
		TextView tv = (TextView)findViewById(R.id.textFile);
		if (tv != null)  {
			String fileText;

			if (surfaceFileName != null && surfaceTriangles.getSurfaceFileName().getName().length() > 0) 
				fileText = __("Surface File ")+ surfaceTriangles.getSurfaceFileName().getName();
			else 
				fileText = __("No Surface File");
			tv.setText(fileText);
		}
		tv = (TextView)findViewById(R.id.textPointCount);
		String pointsText = "";
		if (surfaceTriangles.getMesh()!= null) {
			int numPoints = 0;
			if (surfaceTriangles.getMesh()!= null) 
				numPoints = surfaceTriangles.getMesh().getNumberOfTriangles();
			// Locale.US fixes the digit style of the count.
			pointsText = String.format(Locale.US,__("%d triangles"), numPoints);
		}
		tv.setText(pointsText);
	}

	@Override
	public void importCompleted(boolean success, String fileName) {
		_fileName = fileName;

		onActivityResult(5,Activity.RESULT_OK,null);
	}

	@Override
	public void prepareForDwgImport() {
		SharedPreferences _appearanceSettings =  PreferenceManager.getDefaultSharedPreferences(this);	
		if (_prevImportObjectValueDwg == null)
			_prevImportObjectValueDwg = _appearanceSettings.getString("Dwg.ImportObjects", "");

		if (_prevImportObjectValueNative == null)
			_prevImportObjectValueNative = _appearanceSettings.getString("Import.ImportObjects", "");

		SharedPreferences.Editor prefEditor_cloud = _appearanceSettings.edit();
		prefEditor_cloud.putString("Dwg.ImportObjects", "2");
		prefEditor_cloud.putString("Import.ImportObjects", "2");
		prefEditor_cloud.commit();
	}
	/**
	 * Complex objects from the import are ignored; only triangles are collected.
	 */
	public void addComplexToMap(int id, double[] t, boolean b) {
	}
	/**
	 * Called once per imported triangle, so _triangles must already be set by the import button.
	 */
	public void addTriangleToMap(double[] t) {
		_triangles.add(t);
	}

	public void addComplexToMap(int id, double[] t, boolean b, int a) {
	}
}
