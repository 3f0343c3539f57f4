/*
 * Builds contour lines from the heights of the selected points and shows how many were made. When
 * points are selected, it takes their height range in the working coordinate system and puts three
 * rounded heights into the edit box, which the user may change. computeResultCoordinate checks the
 * input and, if asked, clears the job's stored isolines. computePoints then parses the heights,
 * and doContouring triangulates the points, contours the mesh and smooths the lines. The results
 * go through the anonymous _isoliner into the shared _contours and _triangles lists, while the
 * heights text and the remove/add choice are kept in the "Isolines" ini group.
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eldenia.contouring.gui.IIsolines;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.selectpoint.CoordinateListItem;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import jps.gis.geometry.Contour;
import jps.gis.geometry.IMesh;
import jps.gis.geometry.IPosition;
import jps.gis.geometry.contouring.Contourer;
import jps.gis.geometry.smoothing.UniversalSmoother;
import jps.gis.geometry.triangle;
import jps.gis.geometry.triangulation.DC;
import jps.gis.geometry.triangulation.point;

public class CoGoIsolinesActivity extends CoGoBaseActivity{
	
    public boolean _isOK = false;
    /**
     * Filled only through _isoliner.addContours; it serves as the map objects and is appended to
     * _resultPoints after each computation.
     */
    public ArrayList<Contour> _contours;
    /**
     * Flat list of Doubles holding nine values per triangle: three coordinates for each of its
     * three vertices.
     */
    public ArrayList _triangles;
    /**
     * One entry per selected element, in selection order; elements without a name get their index
     * as a string.
     */
    public ArrayList _pointNames;
    /**
     * The heights string last loaded from the ini file or proposed by selectPoints, used as the
     * report value.
     */
    public String _isoline_heights;
    public boolean _shouldRemovePrevious;

	@Override
	public String getIniGroup() {
		return "Isolines";
	}

	@Override
	public String getCoGoTaskParamString() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_cogo_isolines);        
		
		loadDataFromIni();

		// button select points
		setSelectPointsListener();
		setChangeResultDependsOnEdit((EditText)findViewById(R.id.editIsolineHeights));
		setCreateButtonListener();
	}

	public void loadDataFromIni()
	{
		String iniSection = getIniGroup();
		
		IniFile ini = getIniFile();

		_isoline_heights = ini.extractIniValue(iniSection, "IsolineHeights", "");
		EditText heights = (EditText)findViewById(R.id.editIsolineHeights);
		heights.setText(_isoline_heights);
		
		// Defaults to removing previous isolines when the key is absent; the radio buttons are
		// null-checked because the layout may lack them.
		_shouldRemovePrevious = ini.extractIniValueBool(iniSection, "RemovePrevious", true);
		RadioButton radio1 = (RadioButton)findViewById(R.id.radioRemovePrevious);
		RadioButton radio2 = (RadioButton)findViewById(R.id.radioAdd);
		if(radio1!=null)
			radio1.setChecked(_shouldRemovePrevious);
		if(radio2!=null)
			radio2.setChecked(!_shouldRemovePrevious);
	}
	
	@Override
	public void saveDataToIni()
	{
		String iniSection = getIniGroup();

		IniFile ini = getIniFile();
		// The group is dropped first, so only the two keys written below remain in it.
		ini.removeGroup(iniSection);

		EditText heights = (EditText)findViewById(R.id.editIsolineHeights);
		ini.setValue(iniSection, "IsolineHeights", heights.getText().toString());

		RadioButton radio1 = (RadioButton)findViewById(R.id.radioRemovePrevious);
		ini.setValue(iniSection, "RemovePrevious", radio1.isChecked()? "1":"0");
		
		java.io.File iniName = iniFileName();
		ini.saveIniFile(iniName, ini.getString());
	}

	@Override
	public ArrayList getMapObjects()
	{
		return _contours;
	}
	
	@Override
	public void selectPoints(ArrayList coordinates) {
		super.selectPoints(coordinates);
		
		double minH = 0.0, maxH = 0.0;
		boolean hasHeights = false;
		
		ConvertAndFormat caf =ConvertAndFormat.getInstance(); 
        ArrayList<String> pointNames = new ArrayList<String>();
        
		// Elements of any other type keep an empty name and a null coordinate, so they are named
		// but add nothing to the height range.
		if(_points!=null)
		{
			for(int i=0; i<coordinates.size(); i++)
			{
				String name = "";
				Coordinate coord = null;
				Object point = coordinates.get(i);
				if(point instanceof Coordinate)
				{
					name = String.format("%d", i);
					coord = (Coordinate)point;
				}
				else if(point instanceof CoordinateListItem )
				{
					name = String.format("%d", i);
					coord = ((CoordinateListItem)point).getCoordinate();
				}
				else if(point instanceof SurveyPoint )
				{
					name = ((SurveyPoint)point).name;
					coord = ((SurveyPoint)point).getCoordinate();
				}
				else if(point instanceof DesignPoint )
				{
					name = ((DesignPoint)point).name;
					coord = ((DesignPoint)point).getCoordinate();
				}
				else if(point instanceof SelectedPoint )
				{
					name = ((SelectedPoint)point).name;
					coord = ((SelectedPoint)point).getCoordinate();
				}
									
		        // The name is added even when no coordinate was found, which keeps pointNames
		        // index-aligned with the coordinates list.
		        pointNames.add(name);

				if(coord!=null)
				{
					coord = coord.clone();
					// Points whose conversion to the working system fails are left out of the
					// min/max height range.
					if(caf.toCWS(coord))
					{
						double h = coord.h();
						if(!hasHeights)
						{
							minH = maxH = h;
							hasHeights = true;
						}
						else
						{
							if(h > maxH)	maxH = h;
							if(h < minH)	minH = h;
						}
					}
				}				
			}
		}

		_pointNames = pointNames;
		_isoline_heights = "";
		String heightsString = "";
		
		if(hasHeights)
		{
			heightsString = caf.heightToString(minH) + " - " + caf.heightToString(maxH);
			
			// Proposes minH and the first two quarter steps, each rounded to within half a step:
			// for minH 101.37 and maxH 118.2, dh is 4.2075, and the middle height 105.5775 rounds
			// to 106.
			double dh = (maxH - minH)/4.0;
			double heights[] = new double[3];
			for(int i=0; i<heights.length; i++)
			{
				heights[i] = minH + dh*(double)i;
				heights[i] = round(heights[i], dh/2.0);
				if(_isoline_heights.length()>0) 
					_isoline_heights +=",";
				_isoline_heights += caf.heightToString(heights[i]);
			}
		}

		TextView textHeights = (TextView)findViewById(R.id.textHeights);
		textHeights.setText(heightsString);

		EditText editHeights = (EditText)findViewById(R.id.editIsolineHeights);
		editHeights.setText(_isoline_heights);
	}

	/**
	 * Rounds to the nearest multiple of 10^p, half up, by truncating after adding half the step:
	 * p=1 with 123.4 gives (128.4/10)=12 and then 120; the int cast truncates toward zero, so it
	 * suits the non-negative values round passes in.
	 */
	public double roundToPower(double d, int p)
	{
		double powerOf = Math.pow(10, (double)p);
		double d1 = ((double)((int) ((d + powerOf / 2) / powerOf))) * powerOf;
		return d1;
	}

	/**
	 * Tries steps from 0.01 up to 10^9 and keeps the coarsest rounding whose error stays below
	 * maxError, stopping at the first step that exceeds it: 105.5775 with maxError 2.10375 becomes
	 * 105.58, 105.6 and then 106, and 110 is rejected because it is off by 4.42.
	 */
	public double round(double d, double maxError)
	{
		double sign = (d>0.0 ? 1.0 : -1.0);
        d = Math.abs(d);
        
        // Magnitudes of 0.1 or less are returned unrounded, with their sign restored.
        if (d > 0.1d)
        {
            // keep the coarsest rounding that stays within maxError
            double dd = d;
            for (int i = -2; i < 10; i++)
            {
            	double rounded = roundToPower(d, i);
            	
                if (Math.abs(d - rounded) < maxError)
                    dd = rounded;
                else break;
            }
            return dd*sign;
        }

        return d*sign;
		
	}

	/**
	 * Splits the edit text at any character other than digits, '.', '-' or '+', so "100, 105;110"
	 * gives 100, 105 and 110, and "1e3" gives 1 and 3.
	 */
	public double[] parseHeights()
	{
		ArrayList<Double> heights = new ArrayList<Double>();
		EditText editHeights = (EditText)findViewById(R.id.editIsolineHeights);
		
		String heightsString = editHeights.getText().toString();
		
		int p1 = 0;
		
		for(int i=0; i<heightsString.length(); i++)
		{
			char c = heightsString.charAt(i);
			boolean ok = ((c == '.') || (c == '-') || (c == '+') || (c >= '0' && c <= '9'));

			// The last character also closes a token, and it is included in that token when it is
			// a valid character.
			if(!ok || i == (heightsString.length()-1))
			{
				int end = ok ? i+1 : i;
				String heightStr = heightsString.substring(p1, end).trim();
				try
				{
					// Empty pieces between adjacent separators, or malformed ones such as "1-2",
					// fail to parse and are skipped silently.
					double h = Double.parseDouble(heightStr);
					heights.add(h);
				}
				catch(NumberFormatException nfe)
				{
					
				}
				p1 = i+1;
			}
		}
		
		// Returns null when no height could be parsed.
		if(heights.size()<1) return null;
		
		double hh[] = new double[heights.size()];
		for(int i=0; i<heights.size(); i++)
			hh[i] = heights.get(i);

		return hh; 
	}

	@Override
	public void setResultCoord()
	{
		TextView result = (TextView)findViewById(R.id.textP2A);
		int nOfContours = 0;
		if(_contours!=null) nOfContours = _contours.size();
		if (result != null) {
			String cnt = nOfContours > 0 ? String.format(
					__("%d contours"), nOfContours) : __("No contours");
			result.setText(cnt);
		}
	}

	/**
	 * Returns null on success or a message for the user; the result coordinate is cleared first,
	 * so a failed run leaves no result behind.
	 */
	@Override
	public String computeResultCoordinate() {
		if (_spres == null)
			_spres = new SelectedPoint();
		_spres.setCooordinate(null);
		
		// check selected points
		if (_coordinates == null || _coordinates.size() == 0)
			return __("Select points");

		EditText editHeights = (EditText) findViewById(R.id.editIsolineHeights);
		if (editHeights.getText().toString().length() == 0)
			return __("No heights to compute isolines");

		IIsolines working = JobDB.getInstance().getIIsolines();
		RadioButton radioRemove = (RadioButton) findViewById(R.id.radioRemovePrevious);
		// With "remove previous" checked, the job's stored isolines and triangles are wiped before
		// new ones are computed.
		if (radioRemove.isChecked()) {
			working.deleteAllIsolinesAndTriangles();
		}

		String message = computePoints();
		if (message != null && message.length() > 0)
			return message;
		
		// An empty Coordinate only marks success; the actual output is _contours.
		_spres.setCooordinate(new Coordinate());
		return null;
	}

	@Override
	public String computePoints() {

		double[] heights = parseHeights();
		// Requests only smoothed contours: no triangle list and no raw contours.
		if (!doContouring(heights, false, false, true)) {
			return __("Can't compute isolines!");
		}

		if (_resultPoints != null && _contours != null) {
			for (Contour c : _contours) {
				_resultPoints.add(c);
			}
		}

		return null;
	}

	/**
	 * Needs at least three points, and every element of _coordinates must be a Coordinate because
	 * of the casts below; it returns false if either condition fails or if _isoliner is null.
	 */
	public boolean doContouring(double heights[], boolean needDelaunay,
			boolean needContours, boolean needContoursSmooth) {
		
		if (_coordinates == null)
			return false;

		int nPoints = _coordinates.size();
		if (nPoints < 3)
			return false;
		
		point[] vertices = new point[nPoints];
		for (int v = 0; v < nPoints; v++) {
			// Each vertex is built from northing, easting, height and its index in the selection.
			vertices[v] = new point(((Coordinate) _coordinates.get(v)).n(),
					((Coordinate) _coordinates.get(v)).e(),
					((Coordinate) _coordinates.get(v)).h(), v);
		}

		// add contours and triangles
		if (_isoliner == null)
			return false;

		// Clears this activity's lists, so they only ever hold the output of the current run.
		_isoliner.deleteAllIsolinesAndTriangles();

		if (nPoints > 3) {
			IMesh mesh = null;
			Enumeration eTriangles = null;

			// A Delaunay mesh over all the vertices; it is built even when only contours are
			// wanted, because the Contourer works on it.
			DC delaunay = new DC(vertices);
			mesh = delaunay.getMesh();
			if (needDelaunay) {
				eTriangles = mesh.getTriangles();
				Vector<Double> tmp = new Vector<Double>();
				while (eTriangles.hasMoreElements()) {
					triangle t = (triangle) eTriangles.nextElement();
					IPosition[] triangleVertices = mesh.getTrianglePoints(t);
					double[] p1 = triangleVertices[0].getCoordinates();
					double[] p2 = triangleVertices[1].getCoordinates();
					double[] p3 = triangleVertices[2].getCoordinates();
					tmp.addElement(p1[0]);
					tmp.addElement(p1[1]);
					tmp.addElement(p1[2]);
					tmp.addElement(p2[0]);
					tmp.addElement(p2[1]);
					tmp.addElement(p2[2]);
					tmp.addElement(p3[0]);
					tmp.addElement(p3[1]);
					tmp.addElement(p3[2]);
				}

				Double[] triangles = (Double[]) tmp.toArray(new Double[] {});
				_isoliner.addTriangles(triangles);
			}

			if (needContours || needContoursSmooth) {

				Contourer isoliner = new Contourer(mesh);
				isoliner.isolining(heights);
				// Raw and smoothed contours both read from this single enumeration.
				Enumeration isolines = isoliner.m_contours.elements();

				// isolines to map
				
				if (needContours)
				{
					_isoliner.addContours(isolines);
				}
				
				if (needContoursSmooth)
				{
					Enumeration smooth = smoothing(isolines);
					_isoliner.addContours(smooth);
				}
			}
		} else if (nPoints == 3) {
			Vector<Double> tmp = new Vector<Double>();
			double[] p1 = vertices[0].getCoordinates();
			double[] p2 = vertices[1].getCoordinates();
			double[] p3 = vertices[2].getCoordinates();
			tmp.addElement(p1[0]);
			tmp.addElement(p1[1]);
			tmp.addElement(p1[2]);
			tmp.addElement(p2[0]);
			tmp.addElement(p2[1]);
			tmp.addElement(p2[2]);
			tmp.addElement(p3[0]);
			tmp.addElement(p3[1]);
			tmp.addElement(p3[2]);
			Double[] triangles = (Double[]) tmp.toArray(new Double[] {});
			_isoliner.addTriangles(triangles);
		}

		return true;
	}

	/**
	 * Contours with fewer than four points are passed through unsmoothed; the new smoothed
	 * contours are tagged with the current working system's CSID.
	 */
	public Enumeration smoothing(Enumeration istr) {
		Vector smoothContours = new Vector();
		UniversalSmoother m_smoothner = new UniversalSmoother(2, 5);

		ConvertAndFormat caf = ConvertAndFormat
				.getInstance();
		String csid = caf.getCWS().csid.toString();

		while (istr.hasMoreElements()) {
			Contour contour = (Contour) istr.nextElement();
			double p[][] = contour.getPoints();
			if (p.length >= 4) {

				double h = contour.getElevation();

				double[][] smoothed = m_smoothner.smooth(p);

				Contour contourSmoothed = new Contour(h, smoothed);
				contourSmoothed.setCSID(csid);
				smoothContours.addElement(contourSmoothed);
			} else
				smoothContours.addElement(contour);
		}

		return smoothContours.elements();
	}

	public IIsolines _isoliner = new IIsolines() {

		@Override
		public boolean deleteAllIsolinesAndTriangles() {
			if (_contours != null)
				_contours.clear();
			if (_triangles != null)
				_triangles.clear();
			return false;
		}

		@Override
		public boolean addTriangles(Double[] triangles) {

			if (_triangles == null)
				_triangles = new ArrayList();

			if (triangles != null && triangles.length > 0) {
				for (Double t : triangles) {
					_triangles.add(t);
				}
			}

			return true;
		}

		@Override
		public boolean addContours(Enumeration isolines) {

			String csid = ConvertAndFormat
					.getInstance().getCWS().csid.toString();

			if (_contours == null)
				_contours = new ArrayList<Contour>();

			while (isolines.hasMoreElements()) {
				Contour contour = (Contour) isolines.nextElement();
				if (contour == null)
					break;
				contour.setCSID(csid);
				_contours.add(contour);
			}

			return true;
		}
	};

	@Override
	public Map<String, String> getReportData() {
		Map<String, String> report = super.getReportData();
		report.put("%ISOLINE_HEIGHTS%", _isoline_heights);

		return report;
	}

    /**
     * The Create button is enabled only when the computation returns no message.
     */
    @Override
    public void updateResult()
    {
        String message = computeResultCoordinate();

        boolean barsedit = (message==null || message.length()==0);

        Button buttonCreate = (Button)findViewById(R.id.buttonCreate);
        if(buttonCreate!=null)
            buttonCreate.setEnabled(barsedit);

        // Writes the contour count first; if there is a message, it then overwrites the same text
        // view.
        setResultCoord();

        if(message!=null && message.length()>0)
        {
            // set error or warning message
            TextView result = (TextView)findViewById(R.id.textP2A);
            if(result!=null)
                result.setText(message);
        }
    }
	
}
