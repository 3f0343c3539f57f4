/*
 * Computes the area and perimeter of the polygon formed by the selected points, shows both as
 * formatted text, and adds them to the report. No result point is produced:
 * computeResultCoordinate leaves an empty SelectedPoint so the run counts as successful, and
 * computePoints does nothing. The map shows the points in green joined by a closed green outline.
 * The "AreaPerimeter" ini group holds no values and is only cleared on save.
 */
package com.eldenia.cogo;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.filters.NumberInputFilter;

import java.util.ArrayList;
import java.util.Map;

public class CoGoAreaPerimeterActivity extends CoGoBaseActivity {

	public String _AreaStr;
	public String _PerimeterStr;

	@Override
	public void setResultCoord() {

	}

	@Override
	public String computeResultCoordinate() {
		// With no coordinates it returns a prompt to select points, and the fields keep their
		// previous text.
		if(_coordinates==null || _coordinates.size()==0)
			return __("Select points");
		ConvertAndFormat conv = ConvertAndFormat.getInstance();

		// The formatted strings are kept in fields because getCoGoTaskParamString and
		// getReportData reuse them.
		double square = CoGoMath.getArea(_coordinates);
		double perimeter = CoGoMath.getPerimeter(_coordinates, true);
		EditText et = (EditText)findViewById(R.id.editPerimeter);
		_PerimeterStr=conv.heightToStringWithUnits(perimeter);
		_AreaStr=conv.areaToStringWithUnits(square);
		et.setText(_PerimeterStr);
		et = (EditText)findViewById(R.id.editArea);
		et.setText(_AreaStr);
		_spres = new SelectedPoint();
		
		return null;
	}

	@Override
	public String getIniGroup() {
		return "AreaPerimeter"; //$NON-NLS-1$
	}

	@Override
	public String getCoGoTaskParamString() {
		return "Perimeter="+_PerimeterStr+";Area="+_AreaStr;
	}

	@Override
	public ArrayList getMapObjects() {
		ArrayList res = new ArrayList();
		ConvertAndFormat casf = ConvertAndFormat.getInstance();
		JobDB.getInstance();
		
		VSComplexObject hc = new VSComplexObject();
		hc.setLineColor(Color.GREEN);
		Coordinate first = null;
		for(int i=0; i<_points.size(); i++)
		{
			Object obj =  _points.get(i);
			if(obj instanceof SelectedPoint)
			{
				SelectedPoint sp = (SelectedPoint)obj;
				sp.drawableImage = R.drawable.green_circle;
				res.add(sp);
				// A point whose WGS84 conversion fails is still drawn as a marker but is left out
				// of the outline.
				Coordinate crd = sp.getCoordinate().clone();
				if(casf.toWGS84(crd))
				{
					hc.addVertex(new VSVertex(crd));
					if(first==null)
						first=crd;
				}
			}
		}
		// close the polygon back to its first vertex
		if(first!=null)
		{
			hc.addVertex(new VSVertex(first));
		}
		res.add(hc);		
		return res;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_area_perimeter);
		EditText ed = (EditText) findViewById(R.id.editPerimeter);
		// Limits the perimeter field to digits, '.' and '#', and the number filter checks input
		// further.
		ed.setKeyListener(DigitsKeyListener.getInstance("0123456789.#"));
		ed.setFilters(new InputFilter[] { new NumberInputFilter() });
		setSelectPointsListener();
		loadDataFromIni();
		setReportButton();
	}

	public void loadDataFromIni() {
		getIniGroup();
		getIniFile();

	}

	@Override
	public void saveDataToIni() {
		String grp = getIniGroup();
		IniFile inif = getIniFile();
		inif.removeGroup(grp);
		inif.saveIniFile(iniFileName(), inif.getString());

	}
	
	@Override
	public Map getReportData() {
		Map res = super.getReportData();
		res.put("%AREA%",_AreaStr);
		res.put("%PERIMETER%",_PerimeterStr);
		return res;
	}

	@Override
	public String computePoints() {
		return null;
	}
	
	
}
