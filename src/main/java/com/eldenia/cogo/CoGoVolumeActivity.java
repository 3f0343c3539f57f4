/*
 * Estimates the earth volume between the selected points and a reference height the user types in,
 * and draws those points with their closed outline on the map. computeResultCoordinate reads the
 * height and calls computeVolume. computeVolume triangulates the points and sums one prism per
 * triangle through computeVolumeOfCutedPrism. The formatted height and volume are kept in two
 * fields that getReportData and getCoGoTaskParamString read later. The reference height is loaded
 * from and saved to the "Volume" ini group.
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.widget.EditText;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;

import jps.gis.geometry.IMesh;
import jps.gis.geometry.IPosition;
import jps.gis.geometry.triangle;
import jps.gis.geometry.triangulation.DC;
import jps.gis.geometry.triangulation.point;

public class CoGoVolumeActivity extends CoGoBaseActivity {
	/**
	 * Text of the reference height and of the formatted volume from the last
	 * computeResultCoordinate run; both stay null until it runs.
	 */
	public String _RefHeightStr;
	public String _VolumeStr;
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_volume);
		loadDataFromIni();
		setSelectPointsListener();
		setChangeResultDependsOnEdit((EditText)findViewById(R.id.editRefHeight));
        setReportButton();
    }
	
    @Override
    public String getIniGroup() {
    	return "Volume";
    }

	public void loadDataFromIni() {
		String section=this.getIniGroup();
		IniFile inifile = this.getIniFile();
		EditText editRefHeight = (EditText)findViewById(R.id.editRefHeight);
		String s = inifile.extractIniValue(section, "RefHeight", "0.0");
		editRefHeight.setText(s);
	}

	@Override
	public void saveDataToIni() {
		String section = this.getIniGroup();
		IniFile inifile = this.getIniFile();
		// Clearing the group first leaves RefHeight as its only key.
		inifile.removeGroup(section);
		EditText editRefHeight = (EditText)findViewById(R.id.editRefHeight);
		inifile.setValue(section, "RefHeight", editRefHeight.getText().toString());
		inifile.saveIniFile(this.iniFileName(), inifile.getString());
	}

	@Override
	public void setResultCoord() {
	}
	
	@Override
	public String computePoints() {
		return null;
	}
	
	@Override
    public ArrayList getMapObjects() {
		ArrayList res = new ArrayList();
		
		ConvertAndFormat cAndF = ConvertAndFormat.getInstance();
		
		VSComplexObject complex = new VSComplexObject();
		Coordinate c = null;
		for (int i = 0; i<_points.size();i++) {
			Object voPoint = _points.get(i);
			if (voPoint instanceof SelectedPoint) {
				SelectedPoint point = (SelectedPoint)voPoint;
				point.drawableImage = R.drawable.green_circle;
				res.add(point);
				
				// The outline uses a WGS84 copy of each point's coordinate, and c keeps the first
				// copy so the outline can be closed below.
				Coordinate wgs = point.getCoordinate().clone();
				cAndF.toWGS84(wgs);
				complex.addVertex(new VSVertex(wgs));
				if (c==null) c = wgs;
			}
			
		}
		
		// close the outline by repeating the first vertex
		if (c!=null) complex.addVertex(new VSVertex(c));
		
		res.add(complex);
		
		return res;
	}

	@Override 
    public String computeResultCoordinate() {
		// Returns a prompt when nothing is selected; null means the volume was shown.
		if (_coordinates==null || _coordinates.size()==0) return __("Select points");
		
		ConvertAndFormat cAndF = ConvertAndFormat.getInstance();
		
		EditText editRefHeight = (EditText)findViewById(R.id.editRefHeight);
		_RefHeightStr = editRefHeight.getText().toString();
		double refHeight = cAndF.stringToHeight(_RefHeightStr);
		
		double volume = computeVolume(_coordinates,refHeight);

		_VolumeStr = cAndF.volumeToStringWithUnits(volume);


		EditText editVolume = (EditText)findViewById(R.id.editVolume);
		editVolume.setText(_VolumeStr);
		
		_spres = new SelectedPoint();
		
		return null;
    }
	
	public double computeVolume(ArrayList coordinates, double referenceHeight) {
		int pc = coordinates.size();
		// Fewer than three points span no triangle, so the volume is zero.
		if (pc<3) return 0.0;
		
		point[] pnts = new point[pc];
		for (int i = 0; i<pc;i++) {
			Coordinate c = (Coordinate)coordinates.get(i);
			// North becomes the first coordinate and east the second, which distance reads as
			// indices 0 and 1; the list index is passed last.
			point p = new point(c.n(),c.e(),c.h(),i);
			pnts[i] = p;
		}
		DC delaunayMesh = new DC(pnts);

		IMesh res = delaunayMesh.getMesh();
		Enumeration etriangle = res.getTriangles();
		double volume = 0;
		while (etriangle.hasMoreElements()) {
			triangle t = (triangle)etriangle.nextElement();
			IPosition[] trianglePositions = res.getTrianglePoints(t); 
			// Contributions are signed, so a triangle below the reference height subtracts volume.
			volume+=computeVolumeOfCutedPrism(trianglePositions[0].getCoordinates(),trianglePositions[1].getCoordinates(),trianglePositions[2].getCoordinates(),referenceHeight);
		}
		return volume;
	}
	
	/**
	 * Triangle area times the mean height above refHeight; e.g. (0,0,2), (3,0,3), (0,4,4) with ref
	 * 1 gives a=4, b=3, c=5, s=6, area sqrt(2*6*3*1)=6, mean height (1+2+3)/3=2, volume 12.
	 */
	public double computeVolumeOfCutedPrism(double[] p1, double[] p2,double[] p3, double refHeight) {
		double a = distance(p1,p3); 
		double b = distance(p1,p2); 
		double c = distance(p2,p3);
		
		// Heron's formula for the triangle area
		double s = (a + b + c)/2;
		double triangleAREA = Math.sqrt((s-a)*s*(s-b)*(s-c));
		return triangleAREA*(p1[2]-refHeight+(p2[2]-refHeight)+(p3[2]-refHeight))/3;
	}
	
	/**
	 * Horizontal distance only; the height at index 2 is ignored.
	 */
	public double distance(double[] p1, double[] p2) {
		double dN = p1[0] - p2[0];
		double dE = p1[1] - p2[1];
		return Math.sqrt(dN*dN+dE*dE);
	}
	
	@Override
	public Map getReportData() {
		Map map = super.getReportData();
		map.put("%VOLUME%", _VolumeStr);
		map.put("%REF_HEIGHT%", _RefHeightStr);
		
		return map;
	}
	@Override
	public String getCoGoTaskParamString() {
		return "Volume=" + _VolumeStr;
	}
}
