package com.eldenia.cslocalization.dcimport;

import android.util.Xml;

import com.eldenia.cs.MeasureUnit;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.fortmats.CoordinateFormat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ImportCarlsonLOC {

	
	// We don't use namespaces
	public static final String ns = null;
	

	/**
	 * Returns false only on cancellation; on read or parse errors it keeps true and passes the
	 * message to the listener instead.
	 */
	public boolean doLocalizationImport(String filePath, ProgressListenerImportExport listener) {

		DCLocalization loc = new DCLocalization();
		boolean success = true;
		String errorText = null;

		InputStream file = null;

		try {
			
			file = FileFunctions.newFileInputStream(new File(filePath));

			XmlPullParser parser = Xml.newPullParser();
			// With namespaces off, element names are matched exactly as written; nextTag then
			// skips the prolog, and require throws XmlPullParserException if the root is not
			// carlson_xml.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(file, null);
			parser.nextTag();

			parser.require(XmlPullParser.START_TAG, ns, "carlson_xml");
			
			// Advances only to the first table start tag; the loop below continues from it, so
			// everything before the table is ignored.
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				
				if (listener!=null && listener.isCanceled()){
					success = false;
					errorText = "Cancelled by user";
					break;
				}

				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				if (parser.getName().equalsIgnoreCase("table"))
					break;

			}

			// skip table
			// start record at first
			
			DCPoint gps = null;
			// gps, grid and identicalPoint hold the record being read; they stay null until the
			// first record element.
			DCPoint grid = null;
			DCIdenticalPoint identicalPoint = null;
			// true when the file's units are metric
			boolean isUST = true;
			// Bit flags from Use_Horizontal (2) and Use_Vertical (1), so both set give 3,
			// horizontal only gives 2.
			int used = 0;

			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				
				if (listener!=null && listener.isCanceled()){
					success = false;
					errorText = "Cancelled by user";
					break;
				}

				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				String name = parser.getName();
				
				if (name.equals("record")) {
					
					// The id attribute names both the GPS and the grid point of this record.
					String pointName = parser.getAttributeValue(null, "id");
					if (pointName.equals(("Localization Points")))
						continue;
					
					// A new record flushes the previous one, with its type taken from the
					// accumulated flags.
					if (identicalPoint!=null){
						identicalPoint.type = DCIdenticalPoint.DC2ControlType(used);
						loc.gpsPoints.add(gps);
						loc.gridPoints.add(grid);
						loc.identicalPoints.add(identicalPoint);
					}
					
					gps = new DCPoint();
					grid = new DCPoint();
					identicalPoint = new DCIdenticalPoint();
					gps.name = pointName; 
					grid.name = pointName; 
					identicalPoint.gpsPointName = gps.name;
					identicalPoint.gridPointName = grid.name;
					used = 0;
					
				} else {  
					if (name.equals("value")) {
						
						String valueName = parser.getAttributeValue(null, "name");
						String valueValue = parser.getAttributeValue(null, "value");
						
						if (valueName.equalsIgnoreCase("Lat")){
							gps.x = CoordinateFormat.stringToLatitude(valueValue);
						} else if (valueName.equalsIgnoreCase("Lon")){
							gps.y = CoordinateFormat.stringToLongitude(valueValue);
						} else if (valueName.equalsIgnoreCase("Ellipsoid_Elv")){
							// Ellipsoid_Elv and Geoid_Separation both add into gps.h, so values
							// 100.0 and -25.0 give 75.0 whatever their order.
							gps.h += toDouble(valueValue);
						} else if (valueName.equalsIgnoreCase("Geoid_Separation")){
							gps.h += toDouble(valueValue);
						} else if (valueName.equalsIgnoreCase("Local_X")){
							grid.x = toDouble(valueValue);
						} else if (valueName.equalsIgnoreCase("Local_Y")){
							grid.y = toDouble(valueValue);
						} else if (valueName.equalsIgnoreCase("Local_Z")){
							grid.h = toDouble(valueValue); 
						} else if (valueName.equalsIgnoreCase("HRMS")){
							identicalPoint.hrms = toDouble(valueValue);
						} else if (valueName.equalsIgnoreCase("VRMS")){
							identicalPoint.vrms = toDouble(valueValue);
						} else if (valueName.equalsIgnoreCase("Use_Horizontal")){
							if (valueValue.equalsIgnoreCase("Yes"))
								used |= 2;
						} else if (valueName.equalsIgnoreCase("Use_Vertical")){
							if (valueValue.equalsIgnoreCase("Yes"))
								used |= 1;
						} else if (valueName.equalsIgnoreCase("Units")){
							// Only the third comma-separated token decides, e.g. "a, b, Metric"
							// keeps meters; fewer than three tokens leaves the default.
							String[] tokens = valueValue.split("\\,");
							if (tokens!=null && tokens.length>=3){
							    isUST = tokens[2].trim().equalsIgnoreCase("Metric");
							}
						} else if (valueName.equalsIgnoreCase("Description")){
							identicalPoint.description = valueValue; 
						}
	
					} else { // skip
						// Any element other than record or value is skipped with all its children.
						skip(parser);
					}
				}
			}
			
	        if (!isUST){
	            MeasureUnit US = MeasureUnit.US_FEET();
	           
	            // Only heights are scaled for GPS points, since their x and y hold latitude and
	            // longitude.
	            for (DCPoint p : loc.gpsPoints) 
	            	p.h *= US.toMeterCoefficient;
	            for (DCPoint p : loc.gridPoints){
	            	p.x *= US.toMeterCoefficient;
	            	p.y *= US.toMeterCoefficient;
	            	p.h *= US.toMeterCoefficient;
	            }   
               for (DCIdenticalPoint p : loc.identicalPoints){
                   p.hrms *= US.toMeterCoefficient;
                   p.vrms *= US.toMeterCoefficient;
                }
	        }
			
			

		} catch (IOException e) {
			e.printStackTrace();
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
					// A close failure replaces any earlier error text.
					errorText = e2.getLocalizedMessage();
				}
			}
			
		}
		
		// The listener gets the localization even when reading stopped early.
		if (listener!=null)
			listener.onImportFinish(success, errorText, loc);
		
		return success;
	}

	/**
	 * Consumes events up to the end tag matching the current start tag by counting depth; for
	 * <a><b/></a> depth goes 1, 2, 1, 0. Throws IllegalStateException if not positioned on a start
	 * tag.
	 */
	public final void skip(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	/**
	 * Parses trimmed text, returning 0 for text that is not a number.
	 */
	public double toDouble(String value) {
		try {
			return Double.parseDouble(value.trim()); 
		} catch (NumberFormatException e){
			
		}
		return 0;
	}

}
