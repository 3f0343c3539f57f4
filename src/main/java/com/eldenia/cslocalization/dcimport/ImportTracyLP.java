/*
 * Reads an XML localization file whose root is lp into the projectionParameters array of a
 * DCLocalization. Each text event is matched to the name of the most recent start tag and stored
 * at a fixed array index. Angles and origin coordinates are converted to radians, and ah and bh
 * are stored as tangents. The listener, if given, receives the result even after a failure.
 */
package com.eldenia.cslocalization.dcimport;

import android.util.Xml;

import com.eldenia.cs.DEG2RAD;
import com.eldenia.utils.fortmats.AngleFormat;
import com.eldenia.utils.fortmats.CoordinateFormat;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ImportTracyLP {
	
	// We don't use namespaces
	public static final String ns = null;

	/**
	 * Returns false only on cancellation; I/O and XML errors are reported through the listener's
	 * error text.
	 */
	public boolean doLocalizationImport(String filePath, ProgressListenerImportExport listener) {

		DCLocalization loc = new DCLocalization();
		boolean success = true;
		String errorText = null;

		InputStream file = null;

		try {
			
			file = new FileInputStream(filePath);

			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(file, null);
			parser.nextTag();

			// Fails with XmlPullParserException unless the first element is lp.
			parser.require(XmlPullParser.START_TAG, ns, "lp");
			String name = null;
			
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				
				if (listener!=null && listener.isCanceled()){
					success = false;
					errorText = "Cancelled by user";
					break;
				}

				int eventType = parser.getEventType();
				switch (eventType) {
		         //Start Tag 
		         case XmlPullParser.START_TAG:
		         	// Remembers the element whose text comes next; end tags do not clear it.
		         	name = parser.getName();
		             break;

		         //Inside a tag
		         case XmlPullParser.TEXT:

		             // Text is used only when a tag name is pending, e.g. <dn>12.5</dn> sets
		             // projectionParameters[2] to 12.5; unknown names are ignored.
		             if(name!=null && name.length()>0){

		                 String value=parser.getText();

		                 if(name.equals("dn")){
		                	 loc.projectionParameters[2] = toDouble(value);
		                 }
		                 else if(name.equals("de"))
		                	 loc.projectionParameters[3] = toDouble(value);
		                 else if(name.equals("scale"))
			                 loc.projectionParameters[1] = toDouble(value);
		                 else if(name.equals("angle"))
		                	 loc.projectionParameters[0] = DEG2RAD.Deg2Rad(CoordinateFormat.stringToAngle(value, AngleFormat.Angle.DMS));
		                 else if(name.equals("lat0"))
		                	 loc.projectionParameters[7] = DEG2RAD.Deg2Rad(CoordinateFormat.stringToLatitude(value));
		                 else if(name.equals("lon0"))
		                	 loc.projectionParameters[8] = DEG2RAD.Deg2Rad(CoordinateFormat.stringToLongitude(value));
		                 else if(name.equals("n0"))
		                	 loc.projectionParameters[10] = toDouble(value); 
		                 else if(name.equals("e0"))
		                	 loc.projectionParameters[11] = toDouble(value);        	 
		                 else if(name.equals("ah"))
			                 loc.projectionParameters[12] = Math.tan(toDouble(value));
		                 else if(name.equals("bh"))
		                	 loc.projectionParameters[5] = Math.tan(toDouble(value));
		                 else if(name.equals("ch"))
		                	 loc.projectionParameters[6] = toDouble(value);        	 

		             }
		             // a tag's text is read only once
		             name = null;
		             // Clearing the name also lets whitespace between nested tags consume it, so
		             // only the first text after a start tag counts.
		             break;

				}

			}
			

		} catch (IOException e) {
			e.printStackTrace();
			// Parse and I/O messages go to the listener; the partly filled localization is still
			// delivered.
			errorText = e.getLocalizedMessage();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			errorText = e.getLocalizedMessage();
		} finally {
			
			
			if (file!=null){
				try {
					file.close();
				} catch (IOException e2) {
					e2.printStackTrace();
					errorText = e2.getLocalizedMessage();
				}
			}
			
		}
		
		if (listener!=null)
			listener.onImportFinish(success, errorText, loc);
		
		return success;
	}
	
	/**
	 * Returns 0 for null or for text that is not a number after trimming.
	 */
	public double toDouble(String value) {
		if (value==null) return 0;
		try {
			return Double.parseDouble(value.trim()); 
		} catch (NumberFormatException e){
		}
		return 0;
	}

}
