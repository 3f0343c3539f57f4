/*
 * Runs a sensor calibration through a native library. The constructor loads the library and resets
 * the sample list, and addValue collects raw x, y, z readings. doCalibration writes the readings
 * to a text file in the app folder, calls the native routine with that file and an output path,
 * and parses the output into a bias vector and a 3 by 3 matrix. The per-axis min and max found
 * while writing are returned with that result in a SmartTipCalibrationData, and any failure gives
 * null.
 */
package com.eldenia.smarttip;

import com.eldenia.communication.jtip.SmartTipCalibrationData;
import com.eldenia.utils.FileFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

class SmartTipCalibration {
	/**
	 * Holds CalibrationValue objects in insertion order; startCalibration replaces it with an
	 * empty list.
	 */
	public ArrayList _values;
    public double[][] _bias;
    public double[][] _mat;
	/**
	 * Set only when the native library loaded; doCalibration returns null at once while it is
	 * false.
	 */
	public boolean _isNativeNabled = false;
	
	public class CalibrationValue
	{
		public double x,y,z;
		public long time;
		
		public CalibrationValue(double x, double y, double z) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.time = System.currentTimeMillis();
		}
	}
	
	public SmartTipCalibration() {
		try {
			System.loadLibrary("smarttip");
			_isNativeNabled = true;
		} catch (UnsatisfiedLinkError err) {
			err.printStackTrace();
		}
		
		startCalibration();
	}
	
	public void startCalibration()
	{
		_values = new ArrayList(); 
	}
	
	public void addValue(double x, double y, double z)
	{
		if( _values == null )
			_values = new ArrayList();
		
		CalibrationValue v = new CalibrationValue(x,y,z);
		_values.add(v);
	}
	
	public SmartTipCalibrationData doCalibration()
	{
		if ( !_isNativeNabled ) {
			return null;
		}
		
		File caldatafile = new File(FileFunctions.getAppFolder(),"calibration_data.txt");
		File resultdatafile = new File(FileFunctions.getAppFolder(),"calibration_parameters.txt");
		
		// Old files are removed first so the exists check after the native call cannot read output
		// left by an earlier run.
		if( caldatafile.exists() )
			FileFunctions.deleteFile(caldatafile);
		if( resultdatafile.exists() )
			FileFunctions.deleteFile(resultdatafile);
		
		
		SmartTipCalibrationData calibrationdata = new SmartTipCalibrationData();
		
		try {
			OutputStream os = FileFunctions.newFileOutputStream(caldatafile);
			for (java.util.Iterator iterator = _values.iterator(); iterator.hasNext();) {
				SmartTipCalibration.CalibrationValue v = 
						(SmartTipCalibration.CalibrationValue) iterator.next();
				
				// String.format follows the default locale and may write a decimal comma; the
				// replace turns 1,500000 into 1.500000, and since tabs separate the columns no
				// other commas occur.
				String s = String.format("%f\t%f\t%f\n", v.x,v.y,v.z);
				os.write(s.replace(",", ".").getBytes());
				
				// A NaN field is replaced by the first sample; after that only a smaller or larger
				// value replaces it.
				if( Double.isNaN(calibrationdata._minx) || v.x<calibrationdata._minx )
					calibrationdata._minx = v.x;
				if( Double.isNaN(calibrationdata._maxx) || v.x>calibrationdata._maxx )
					calibrationdata._maxx = v.x;
				if( Double.isNaN(calibrationdata._miny) || v.y<calibrationdata._miny )
					calibrationdata._miny = v.y;
				if( Double.isNaN(calibrationdata._maxy) || v.y>calibrationdata._maxy )
					calibrationdata._maxy = v.y;
				if( Double.isNaN(calibrationdata._minz) || v.z<calibrationdata._minz )
					calibrationdata._minz = v.z;
				if( Double.isNaN(calibrationdata._maxz) || v.z>calibrationdata._maxz )
					calibrationdata._maxz = v.z;
			}
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
			
		int res = doSmartTipCalibration(caldatafile.getAbsolutePath(),
				resultdatafile.getAbsolutePath());
		// The native routine reports success with 1, and the result file must also exist.
		if( res==1 && resultdatafile.exists() ) {
			BufferedReader rd;
			try {
				rd = new BufferedReader(new InputStreamReader(
						FileFunctions.newFileInputStream(resultdatafile)));
				// Expected layout: three lines holding the bias components, then three lines each
				// holding one matrix row with values separated by single spaces.
				String s1 = rd.readLine().trim();
				String s2 = rd.readLine().trim();
				String s3 = rd.readLine().trim();

				String s4 = rd.readLine().trim();
				String s5 = rd.readLine().trim();
				String s6 = rd.readLine().trim();

				String[] svec1 = s4.split("\\ ");
				String[] svec2 = s5.split("\\ ");
				String[] svec3 = s6.split("\\ ");
				rd.close();
				
				_bias = new double[1][3];
				_bias[0] = new double[3];
				// string2double turns unparseable text into 0 instead of failing the whole parse.
				_bias[0][0] = string2double(s1);
				_bias[0][1] = string2double(s2);
				_bias[0][2] = string2double(s3);

				_mat = new double[3][3];
				for (int i = 0; i < 3; i++) {
					_mat[i] = new double[3];
				}
				_mat[0][0] = string2double(svec1[0]);
				_mat[0][1] = string2double(svec1[1]);
				_mat[0][2] = string2double(svec1[2]);

				_mat[1][0] = string2double(svec2[0]);
				_mat[1][1] = string2double(svec2[1]);
				_mat[1][2] = string2double(svec2[2]);

				_mat[2][0] = string2double(svec3[0]);
				_mat[2][1] = string2double(svec3[1]);
				_mat[2][2] = string2double(svec3[2]);

			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			
			calibrationdata._bias = _bias;
			calibrationdata._mat = _mat;
			return calibrationdata;
		}
		return null;
	}
	
	public native int doSmartTipCalibration(String s1, String s2);
	
	/**
	 * Returns 0 when the text is not a number.
	 */
	public double string2double(String s) {
		double d = 0;
		try {
			d = Double.parseDouble(s);
		} catch (NumberFormatException nfe) {
		}
		return d;
	}

}
