/*
 * Imports and exports FeatureCode records as five comma-separated columns per line: name, polyline
 * flag, 3D polyline flag, layer and comment, with flags written as Y or N. Import counts the lines
 * first for the progress total, then parses each line with parseCode and appends codes whose names
 * are new. Export writes each code with writeFeature, truncating name and layer, and both
 * directions report progress and poll for cancellation through the same listener.
 */
package com.eldenia.storage.codes;

import com.eldenia.storage.FeatureCode;
import com.eldenia.utils.FileFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class FCLImporterExporter {
	
	/**
	 * Stops early on cancel without counting the line being read at that moment.
	 */
	public int countNumberOfLines(File file, CodeImportExportListener listener) {
		BufferedReader in = null;
		int count = 0;
        try {
            in = new BufferedReader(new InputStreamReader(FileFunctions.newFileInputStream(file)));
            while (in.readLine() != null) {
				if (listener != null) {
					if (listener.isCanceled())
						break;
				}
            	count++;
            }
        } catch (IOException e) {
        	e.printStackTrace();
        }        

        if (in != null) {
        	try {
				in.close();
			} catch (IOException e) {
	        	e.printStackTrace();
			}
        }
		return count;
	}
	
	/**
	 * Returns true once the file opened, even if canceled midway or if a writeFeature call failed.
	 */
	public boolean doExport(ArrayList<FeatureCode> codes, File file, CodeImportExportListener listener) {
		if (codes == null)
			return false;
		OutputStreamWriter out = null;
		try {
			out = new OutputStreamWriter(FileFunctions.newFileOutputStream(file), "UTF8");

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		int i;
		double lastP = 0;
		for (i = 0; i < codes.size(); i++) {
			FeatureCode code = codes.get(i);
			writeFeature(code, out);
			if (listener != null)
				if (listener.isCanceled())
					break;
			double p = ((double)i) * 100d / ((double)codes.size());
			if (p - lastP > 1) {
				if (listener != null)
					listener.updatePercent(p);
				lastP = p;
			}
		}		
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	public boolean doImport(File file, ArrayList<FeatureCode> codes, CodeImportExportListener listener) {
		if (codes == null)
			return false;
		int n = countNumberOfLines(file, listener);
		if (listener != null) {
			if (listener.isCanceled())
				return false;
		}
		// An empty file returns false before any line is parsed.
		if (n == 0)
			return false;
		
		InputStreamReader inn;
		BufferedReader in = null;
		boolean result = true;
		try {
			inn = new InputStreamReader(FileFunctions.newFileInputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
        try {
            in = new BufferedReader(new InputStreamReader(FileFunctions.newFileInputStream(file)));
            String st;
            int i = 0;
            double lastP = 0;
            while ((st = in.readLine()) != null) {
            	FeatureCode code = parseCode(st);
            	// Null results and names already in the list, including earlier lines of the same
            	// file, make the result false but do not stop the import.
            	if (code != null && !isCodeExist(codes, code))
            		codes.add(code);
            	else
            		result = false;
            	i++;
				if (listener != null) {
					if (listener.isCanceled())
						break;
				}
				double p = ((double)i) * 100d / ((double)n);
				if (p - lastP > 1) {
					if (listener != null)
						listener.updatePercent(p);
					lastP = p;
				}
            }
        } catch (IOException e) {
        	e.printStackTrace();
        }        

        if (in != null)
        	try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        
        return result;
	}
	
	/**
	 * Compares names with equals only; flags, layer and comment are ignored.
	 */
	public boolean isCodeExist(ArrayList<FeatureCode> farr, FeatureCode code) {
		for (FeatureCode c : farr)
			if (c.name.equals(code.name))
				return true;
		return false;
	}

	/**
	 * Missing trailing columns keep FeatureCode's defaults, and only the comment is trimmed, so
	 * spaces around name or layer are kept; a comma-only line gives no fields and returns null.
	 */
	public FeatureCode parseCode(String line) {
		if (line == null || line.length() == 0)
			return null;
		
		String s[] = line.split("\\,");		
		FeatureCode code = null;
		if (s.length > 0) {
			code = new FeatureCode(s[0]);
			if (s.length > 1)
				code.isPolyline = s[1].toUpperCase().equals("Y");
			if (s.length > 2)
				code.isPolyline3D = s[2].toUpperCase().equals("Y");
			if (s.length > 3)
				code.layer = s[3];
			// Only s[4] is read, so comment text after a further comma is lost.
			if (s.length > 4)
				code.comment = s[4].trim();
		}
		return code;
	}
	
	public boolean writeFeature(FeatureCode code, OutputStreamWriter out) {
		try {
			String name = code.name == null ? "" : code.name;
			// Names are cut to 19 characters and layers to 39, so a 25-character name is written
			// as its first 19.
			out.write(name.length() > 19 ? name.substring(0, 19) : name);			
			out.write(",");
			out.write(code.isPolyline ? "Y" : "N");			
			out.write(",");
			out.write(code.isPolyline3D ? "Y" : "N");
			out.write(",");
			String layer = code.layer == null ? "" : code.layer;
			out.write(layer.length() > 39 ? layer.substring(0, 39) : layer);
			out.write(",");
			out.write(code.comment == null ? "" : code.comment);
			out.write("\n");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

}
