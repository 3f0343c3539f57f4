/*
 * Reads and writes a Boundary as an INI-style text file with a single Boundary section. Both load
 * overloads read the file through IniFile and pass the result to parseBoundaryFile. That method
 * builds a Boundary only when the IsInit key is true, and saveBoundaryToFile writes the same keys
 * back. A saved uninitialised boundary therefore loads as null.
 */
package com.eldenia.utils.map;

import androidx.documentfile.provider.DocumentFile;

import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;

import java.io.File;

public abstract class BoundaryFile 
{
	  
	  public static Boundary loadBoundaryFromFile(DocumentFile file)
	  {
		  // Null is returned for a null file, for a file that cannot be read, and for a file whose
		  // IsInit is false or missing.
		  Boundary boundaryResult = null;
		  
		  if(file == null)
		  {
			  return boundaryResult;
		  }
		  
		  IniFile iniDBFile = new IniFile();
			
			if(iniDBFile.readIniFile(file))
			{
				boundaryResult = parseBoundaryFile(iniDBFile);
			}
		  
		  return boundaryResult;
	  }
	  
	  public static Boundary loadBoundaryFromFile(File file)
	  {
		  Boundary boundaryResult = null;
		  
		  if(file == null)
		  {
			  return boundaryResult;
		  }
		  
		  IniFile iniDBFile = new IniFile();
			
			if(iniDBFile.readIniFile(file))
			{
				boundaryResult = parseBoundaryFile(iniDBFile);
			}
		  
		  return boundaryResult;
	  }
	  
	  public static Boundary parseBoundaryFile(IniFile iniDBFile)
	  {
		  Boundary boundaryResult = new Boundary();
		  
		  if(iniDBFile.extractIniValueBool("Boundary", "IsInit", false))
		  {
			  // Each missing coordinate key falls back to 0.0.
			  boundaryResult.setBoundary(iniDBFile.extractIniValueDouble("Boundary", "MinLat", 0.0), 
					  iniDBFile.extractIniValueDouble("Boundary", "MaxLat", 0.0),
					  iniDBFile.extractIniValueDouble("Boundary", "MinLon", 0.0),
					  iniDBFile.extractIniValueDouble("Boundary", "MaxLon", 0.0),
					  iniDBFile.extractIniValueDouble("Boundary", "MinAlt", 0.0),
					  iniDBFile.extractIniValueDouble("Boundary", "MaxAlt", 0.0));
		  }
		  else
		  {
			  boundaryResult = null;
		  }
		  
		  return boundaryResult;
	  }
	  
	  public static boolean saveBoundaryToFile(Boundary boundary, File boundaryFile)
	  {
		  boolean result = true;
		  
		  if((boundaryFile == null) || (boundary == null))
		  {
			  return false;
		  }
		  
		  // Builds text such as "[Boundary]\nIsInit=true\nMinLat=..." using the same keys that
		  // parseBoundaryFile reads.
		  String missionFileText = "[Boundary]\n";  
		  missionFileText += "IsInit=" + boundary.isInit() + "\n";
		  
		  if(boundary.isInit())
		  {
			  missionFileText += "MinLat=" + boundary.getMinLat() + "\n";
			  missionFileText += "MaxLat=" + boundary.getMaxLat() + "\n";
			  missionFileText += "MinLon=" + boundary.getMinLon() + "\n";
			  missionFileText += "MaxLon=" + boundary.getMaxLon() + "\n";
			  missionFileText += "MinAlt=" + boundary.getMinAlt() + "\n";
			  missionFileText += "MaxAlt=" + boundary.getMaxAlt() + "\n";
		  }
		  
		  missionFileText += "\n"; 
		  
		  // Only this save call sets the result; null inputs have already returned false.
		  result = TextFile.saveTextFile(boundaryFile, missionFileText);
		  
		  return result;
	  }
}
