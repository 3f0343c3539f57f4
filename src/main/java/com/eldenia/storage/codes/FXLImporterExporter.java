/*
 * Converts between lists of FeatureCode objects and an XML feature-definition file, in both
 * directions. Export writes a fixed header that opens the root and FeatureDefinitions elements,
 * then one definition element per code, with its attribute elements written by writeFeature, then
 * a footer that closes both, so header, body and footer must go to the same writer in that order.
 * Import parses the file with DOM, walks the children of the first FeatureDefinitions element and
 * builds codes, with parseAttributes and parseValues turning nested elements into Feature objects
 * and list items. Both directions poll the optional listener for cancellation and report progress
 * as a percentage. Missing attributes become "" and unparsable numbers become 0 rather than
 * errors.
 */
package com.eldenia.storage.codes;

import com.eldenia.storage.Feature;
import com.eldenia.storage.FeatureCode;
import com.eldenia.storage.FeatureDomain;
import com.eldenia.utils.FileFunctions;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no fields, so each method works only on its arguments and one instance can serve several
 * imports and exports.
 */
public class FXLImporterExporter {

	/**
	 * Returns false when codes is null or the file cannot be opened. Otherwise returns the
	 * header's outcome, turned false by any code whose writing threw IOException. Each element of
	 * codes must be a FeatureCode or the cast throws ClassCastException.
	 */
	public boolean doExport(ArrayList codes, File file, CodeImportExportListener listener){
		if (codes == null) return false;
    	OutputStreamWriter writer = null;
		try {
			// The charset name "UTF8" is a Java alias for UTF-8, which matches the encoding
			// declared in the header's XML prolog.
			writer = new OutputStreamWriter(FileFunctions.newFileOutputStream(file), "UTF8");
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}    	
    	
    	// Later per-code failures can only lower result to false; nothing sets it back to true.
    	boolean result =  writeHeader(writer);
		
		FeatureCode code = null;
    	double percent = 0;
    	double prevPercent = 0;
    	for (int i=0; i<codes.size(); i++){
    		code = (FeatureCode)codes.get(i);
    		try {
    			// Cancelling breaks out of the loop instead of returning, so the footer is still
    			// written and the writer still closed, and the open elements get their closing
    			// tags.
    			if (listener !=null)
    				if (listener.isCanceled()) break;
    			
    			// Each code is written as a PointFeatureDefinition, with code.name in Code,
    			// code.comment in Name and code.group in Category; the other attributes are
    			// constant. Every value passes through toXML, so a null name, comment or group
    			// throws NullPointerException, which the IOException handler below does not catch.
    			writer.write("    <PointFeatureDefinition Code=\"" + toXML(code.name) + "\" Name=\"" + toXML(code.comment) + "\" Category=\"" + toXML(code.group) + "\" IncludeInSurface=\"true\" Color=\"FF000000\" Layer=\"0\" PointLabelStyle=\"\">\n");

        		ArrayList features = code.features;
        		if (features != null){
        			// A null or empty feature list writes no Attributes element at all, rather
        			// than an empty one.
        			if (features.size() > 0){
        				writer.write("      <Attributes>\n");
        				for (Feature feature : code.features) {
        					writeFeature(feature, writer, listener);
        				}
        				writer.write("      </Attributes>\n");
        			}
        			
        		}
		    	
        		writer.write("    </PointFeatureDefinition>\n");
        	} catch (IOException e) {
        		// An IOException on one code marks the whole export failed, but the loop goes on,
        		// so the file may hold a partly written definition followed by later ones.
        		e.printStackTrace();
        		result = false;
        	}
	    	// Uses i before the increment, so with 4 codes the values are 0, 25, 50 and 75, and
	    	// 100 is never reported from here. A report goes out only when progress has grown by
	    	// more than one point since the last one, so with 1000 codes (0.1 per code) one is
	    	// sent about every 11 codes.
	    	percent = (i * 100.0)/ (double)codes.size();
			if (percent -prevPercent > 1){
				if (listener !=null)
					listener.updatePercent(percent);
				prevPercent = percent;
			}    		
    		
    	}    	
    	
    	// Runs after cancellation or failed codes too, closing the FeatureDefinitions and root
    	// elements opened by the header.
    	writeFooter(writer);
    	
    	try {
			// Closing flushes the buffered text to the file; a failure here is only printed and
			// leaves the returned result unchanged.
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;		
	}
	
	/**
	 * Appends a FeatureCode to headers for each Point-, Line- or PolygonFeatureDefinition child of
	 * the first FeatureDefinitions element that has a non-empty Code attribute. Returns false only
	 * when headers is null or the listener is already canceled before the loop. Every other path,
	 * including a parse error or a missing file, returns true, with headers holding whatever was
	 * appended before the failure.
	 */
	public boolean doImport(File file, ArrayList headers, CodeImportExportListener listener){
		if (headers == null) return false;		
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    	
    	DocumentBuilder dBuilder;
		try {
			// do not resolve external entities from the imported file
			try {
				// These features are set before newDocumentBuilder, because the builder takes the
				// factory's configuration when it is created. A parser that rejects them throws
				// ParserConfigurationException, which is ignored so the import still goes ahead.
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// parser does not support these features
			}
			// Leaves entity references in the tree as reference nodes instead of replacing them
			// with their content.
			dbFactory.setExpandEntityReferences(false);

			dBuilder = dbFactory.newDocumentBuilder();	    	
	    	Document doc = null;
			doc = dBuilder.parse(file);
			
	        // Merges adjacent text nodes under the root, so each text run is held as a single
	        // node.
	        doc.getDocumentElement().normalize();
	        
	        // The factory is not namespace aware, so tag names are compared exactly as written in
	        // the file, prefix included. Only the first FeatureDefinitions element in document
	        // order is read.
	        NodeList tmpNodeList = doc.getElementsByTagName("FeatureDefinitions");
	        if (tmpNodeList.getLength() > 0){
	        	Node tmpNode = tmpNodeList.item(0);
	        	if (tmpNode.getNodeType() == Node.ELEMENT_NODE) {
	        		
	        		NodeList tmpCPList = tmpNode.getChildNodes();


					// size counts every child node, including whitespace text between elements,
					// and serves as the progress denominator. With indented input, three
					// definitions separated by whitespace give size 7 and sit at indexes 1, 3 and
					// 5, reported as about 14.3, 42.9 and 71.4 percent.
					int size = tmpCPList.getLength();
					// Cancellation is checked once here, before any code is read; once the loop
					// starts, it runs to the end.
					if (listener !=null)
						if (listener.isCanceled()) return false;
					double prevPercent = 0;
	        		
	        		for (int i=0; i<tmpCPList.getLength(); i++){
	        			Node t = tmpCPList.item(i);
	        			if (t.getNodeType() == Node.ELEMENT_NODE) {
	        				String nodeName = t.getNodeName();
	        				if ( nodeName.equals("PointFeatureDefinition") ||
	        					 nodeName.equals("LineFeatureDefinition") ||
	        					 nodeName.equals("PolygonFeatureDefinition")){

                				FeatureCode tmpFC = new FeatureCode();
                				// Only LineFeatureDefinition sets isPolyline; point and polygon
                				// definitions both leave it false.
                				tmpFC.isPolyline = nodeName.equals("LineFeatureDefinition");
                				
                				NamedNodeMap t_attributes = t.getAttributes();
                				String tn = getAttrValue(t_attributes,"Code");
                				
                				// getAttrValue returns "" for a missing Code, so such a definition
                				// is skipped, and this continue also skips the progress update for
                				// that index.
                				if (tn == null || tn.length() == 0) continue;
                				tmpFC.name = tn;
                				tmpFC.comment = getAttrValue(t_attributes,"Name");
                				tmpFC.group    = getAttrValue(t_attributes,"Category");
                				String typeColor       = getAttrValue(t_attributes,"Color");
                				String showInPanel     = getAttrValue(t_attributes,"IncludeInSurface");
                					
                				
                				// If a definition has more than one Attributes child, each one
                				// replaces the features parsed from the one before.
                				NodeList tl_ChildList = t.getChildNodes(); 
                				
                				for (int j=0; j<tl_ChildList.getLength(); j++){
                					Node tl_c = tl_ChildList.item(j);
                					if (tl_c.getNodeType() == Node.ELEMENT_NODE) {
                						String tl_c_name = tl_c.getNodeName();
                						
                						if (tl_c_name.equals("Attributes")){
                							NodeList featureList = tl_c.getChildNodes();
                							tmpFC.features = parseAttributes(featureList);
                						}
                					}
                				}
                				
                				// Codes are appended in file order after any entries already in
                				// headers; names are not compared, so duplicates stay.
                				headers.add(tmpFC);

        		    	    	double percent = (i * 100.0)/ (double)size;
        						if (percent -prevPercent > 1){
        							if (listener !=null)
        								listener.updatePercent(percent);
        							prevPercent = percent;
        						}        						
        				}
        			}
        		}
	        }
	        }
	        
		} catch (Exception e) {
			// Catches everything raised while parsing and walking the DOM, including SAXException,
			// IOException and runtime exceptions, prints it, and falls through to return true.
			e.printStackTrace();
		}

		
		return true;
	}


	/**
	 * Gives the named attribute's value, or "" when the map is null or lacks that attribute, so
	 * callers get "" rather than null for a missing attribute.
	 */
	public String getAttrValue(NamedNodeMap t_attributes, String name){
		Node tn = null;
		if (t_attributes != null){
			tn = t_attributes.getNamedItem(name);
		}

		if (tn != null){
			return tn.getNodeValue();
		}
		return "";
	}
	
	/**
	 * Builds one Feature for each element child named StringAttribute, IntegerAttribute,
	 * DoubleAttribute or ListAttribute, and skips text nodes. Numeric attributes that are missing
	 * or unparsable become 0, while DefaultValue is kept as the raw string.
	 */
	public ArrayList parseAttributes(NodeList nodeList){
		ArrayList result = new ArrayList();
		for (int i=0; i<nodeList.getLength(); i++){
			Node t = nodeList.item(i);
			if (t.getNodeType() == Node.ELEMENT_NODE) {
				String workingNode = t.getNodeName();
				NamedNodeMap t_attributes = t.getAttributes();
				Feature t_feature = new Feature();
				if (workingNode.equals("StringAttribute")){
					t_feature.name = getAttrValue(t_attributes,"Name");
					t_feature.type.type = FeatureDomain.DomainType.DOMAIN_STRING;
					// A missing MaximumLength reaches string2int as "", which fails to parse and
					// gives a length of 0.
					t_feature.type.length = string2int(getAttrValue(t_attributes,"MaximumLength"));
				}
				else
				if (workingNode.equals("IntegerAttribute")){
					t_feature.name = getAttrValue(t_attributes,"Name");
					t_feature.type.type = FeatureDomain.DomainType.DOMAIN_INTEGER;
					// Integer limits are parsed as doubles, so "10" becomes 10.0, and "2.5" is
					// accepted as 2.5 rather than rejected.
					t_feature.type.minValue = string2double(getAttrValue(t_attributes,"MinimumValue"));
					t_feature.type.maxValue = string2double(getAttrValue(t_attributes,"MaximumValue"));
					t_feature.type.defValue = getAttrValue(t_attributes,"DefaultValue");
				}
				else
				if (workingNode.equals("DoubleAttribute")){
					t_feature.name = getAttrValue(t_attributes,"Name");
					t_feature.type.type = FeatureDomain.DomainType.DOMAIN_NUMBER;
					t_feature.type.minValue = string2double(getAttrValue(t_attributes,"MinimumValue"));
					t_feature.type.maxValue = string2double(getAttrValue(t_attributes,"MaximumValue"));
					t_feature.type.defValue = getAttrValue(t_attributes,"DefaultValue");
				}
				else
				if (workingNode.equals("ListAttribute")){
					t_feature.name = getAttrValue(t_attributes,"Name");
					t_feature.type.type = FeatureDomain.DomainType.DOMAIN_ENUM;
					
					NodeList tl_ChildList = t.getChildNodes(); 
					
					for (int j=0; j<tl_ChildList.getLength(); j++){
						Node tl_c = tl_ChildList.item(j);
						if (tl_c.getNodeType() == Node.ELEMENT_NODE) {
							String tl_c_name = tl_c.getNodeName();
							
							// Only a ListItems child supplies values; without one, type.values
							// keeps whatever the new Feature started with.
							if (tl_c_name.equals("ListItems")){
		        				NodeList itemList = tl_c.getChildNodes();
		        				t_feature.type.values = parseValues(itemList);
							}
						}						
					}
				}
				
				// An element without a Name attribute gets "" from getAttrValue and is dropped
				// here.
				if (t_feature.name != null)
					if (t_feature.name.length() > 0)
						result.add(t_feature);
			}
		}
		return result;
	}
	
	/**
	 * Collects the text content of each Item child in order and ignores other elements and text
	 * nodes. getTextContent includes the text of descendants, and predefined entities are already
	 * decoded, so "&amp;" in the file comes back as "&".
	 */
	public ArrayList parseValues(NodeList nodeList){
		ArrayList result = new ArrayList();
		for (int i=0; i<nodeList.getLength(); i++){
			Node t = nodeList.item(i);
			if (t.getNodeType() == Node.ELEMENT_NODE) {
				String nodeName = t.getNodeName();
				if (nodeName.equals("Item"))
					result.add(t.getTextContent());
			}
		}
		return result;
	}
	
	/**
	 * Returns 0 for "" or text such as "abc". A null argument is not caught, because
	 * Double.parseDouble(null) throws NullPointerException rather than NumberFormatException.
	 */
	public double string2double(String value){
		try{
			return Double.parseDouble(value);
		}
		catch(NumberFormatException e){
			return 0;
		}
	}

	/**
	 * Returns 0 for "", "abc" or a decimal such as "12.5", since Integer.parseInt accepts only
	 * whole numbers; a value outside the int range also gives 0.
	 */
	public int string2int(String value){
		try{
			return Integer.parseInt(value);
		}
		catch(NumberFormatException e){
			return 0;
		}
	}
	
	/**
	 * The ampersand must be replaced first. Otherwise the ampersands added by the later
	 * replacements would be escaped again, turning "<" into "&amp;lt;". Single quotes are left as
	 * they are, because every attribute written here is delimited by double quotes. A null value
	 * throws NullPointerException.
	 */
	public String toXML(String value){
		return value.replace("&","&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * Writes one attribute element for the feature's domain type and returns true, or returns
	 * false when the listener is canceled or writing throws IOException. doExport does not read
	 * this result, so cancellation here skips only this feature, and the outer loop sees the
	 * cancellation at its next code. Domain types with no case below write nothing and still
	 * return true.
	 */
	public boolean writeFeature(Feature feature, OutputStreamWriter writer, CodeImportExportListener listener){
		boolean result = false;
		try {
			
			if (listener !=null)
				if (listener.isCanceled()) return false;
			
			switch (feature.type.type){

			case DOMAIN_STRING:
				// The name is repeated as Description, and MaximumLength is the int type.length
				// written as-is.
				writer.write("        <StringAttribute Name=\"" + toXML(feature.name) + "\" Description=\"" + toXML(feature.name) + "\" EntryMethod=\"Required\" MaximumLength=\"" + feature.type.length + "\" />\n");
				break;

			case DOMAIN_NUMBER:
				// min and max are doubles, so Java's default formatting applies: 5 is written as
				// "5.0" and 10000000 as "1.0E7".
				writer.write("        <DoubleAttribute Name=\"" + toXML(feature.name) + "\" Description=\"" + toXML(feature.name) + "\" EntryMethod=\"Required\" DefaultValue=\"" + feature.type.defValue + "\" MinimumValue=\"" + feature.type.minValue + "\" MaximumValue=\"" + feature.type.maxValue + "\" />\n");
				break;

			case DOMAIN_ENUM:
				writer.write("        <ListAttribute Name=\"" + toXML(feature.name) + "\" Description=\"" + toXML(feature.name) + "\" EntryMethod=\"Required\">\n");
				writer.write("          <ListItems>\n");
				
				// Each value must be a String; any other type throws ClassCastException, which the
				// IOException handler does not catch.
				for (Object vObj : feature.type.values) {
					String str = (String) vObj;
					writer.write("            <Item>" + toXML(str) + "</Item>\n");
				}
				writer.write("          </ListItems>\n");
				writer.write("        </ListAttribute>\n");
				break;
	        
			case DOMAIN_INTEGER:
				// The cast truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2; doubles
				// outside the int range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
				int minimumValue = (int)feature.type.minValue;
				int maximumValue = (int)feature.type.maxValue;
				writer.write("        <IntegerAttribute Name=\"" + toXML(feature.name) + "\" Description=\"" + toXML(feature.name) + "\" EntryMethod=\"Required\" DefaultValue=\"" + feature.type.defValue + "\" MinimumValue=\"" + minimumValue + "\" MaximumValue=\"" + maximumValue + "\" />\n");
				break;
			}
			
			
			result = true;
		}catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Closes the FeatureDefinitions and root elements that writeHeader leaves open; no newline
	 * follows the closing root tag.
	 */
	public boolean writeFooter(OutputStreamWriter writer){
		try {
    		writer.write(" </FeatureDefinitions>\n" + 
    					 "</FeatureCodingDefinitions>");
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Writes the XML prolog and a fixed prelude of line style, symbol, label style, text style and
	 * layer definitions, ending with an open FeatureDefinitions element that doExport fills and
	 * writeFooter closes. The content is constant and does not depend on the codes being exported.
	 * Layer "0", which every definition from doExport names, is one of the layers defined here.
	 */
	public boolean writeHeader(OutputStreamWriter writer){

		try {
    		// The root's default namespace applies to the unprefixed elements that follow,
    		// including the definitions written by doExport, while each nested style section
    		// declares its own namespace.
    		writer.write("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n" + 
    					 "<!--This file represents feature coding definitions-->\n" + 
    					 "<FeatureCodingDefinitions CreationDate=\"2016-01-06T15:38:25.0326869-06:00\" DateModified=\"2017-09-28T10:27:55.7424505-05:00\" SchemaVersion=\"7\" xmlns=\"http://trimble.com/schema/fxl\">\n" + 
    					 "  <LineStyleDefinitions Version=\"2\" xmlns=\"http://trimble.com/schema/linestyle\">\n" + 
    					 "    <LineStyleDefinition Name=\"Solid\" Description=\"Definition from Trimble Business Center\">\n" + 
    					 "      <Units Reference=\"Ground\" Length=\"Metric\" />\n" + 
    					 "      <PatternType>Default</PatternType>\n" + 
    					 "      <Pattern TotalLength=\"10000.000000\" EndLength=\"0.000000\">\n" + 
    					 "        <Line Color=\"Empty\" LineWeight=\"1\">\n" + 
    					 "          <Location X=\"0.000000\" Y=\"0.000000\" />\n" + 
    					 "          <Location X=\"10000.000000\" Y=\"0.000000\" />\n" + 
    					 "        </Line>\n" + 
    					 "      </Pattern>\n" + 
    					 "    </LineStyleDefinition>\n" + 
    					 "  </LineStyleDefinitions>\n" + 
    					 "  <SymbolDefinitions Version=\"2\" xmlns=\"http://trimble.com/schema/symbol\">\n" + 
    					 "    <SymbolDefinition Name=\"Cross\">\n" + 
    					 "      <Units Reference=\"Paper\" Length=\"Metric\" />\n" + 
    					 "      <Scale Size=\"Variable\" Shape=\"Fixed\" />\n" + 
    					 "      <Rotation Type=\"Allow\" />\n" + 
    					 "      <Dimension First=\"Length\" Second=\"Length\" />\n" + 
    					 "      <Color Name=\"BlueViolet\" Red=\"138\" Green=\"43\" Blue=\"226\" />\n" + 
    					 "      <Component Number=\"1\" Name=\"Cross\">\n" + 
    					 "        <Line Color=\"BlueViolet\" LineWeight=\"1\">\n" + 
    					 "          <Location X=\"-2.000000\" Y=\"-2.000000\" />\n" + 
    					 "          <Location X=\"2.000000\" Y=\"2.000000\" />\n" + 
    					 "        </Line>\n" + 
    					 "        <Line Color=\"BlueViolet\" LineWeight=\"1\">\n" + 
    					 "          <Location X=\"-2.000000\" Y=\"2.000000\" />\n" + 
    					 "          <Location X=\"2.000000\" Y=\"-2.000000\" />\n" + 
    					 "        </Line>\n" + 
    					 "      </Component>\n" + 
    					 "      <Component Number=\"2\" Name=\"\" />\n" + 
    					 "    </SymbolDefinition>\n" + 
    					 "  </SymbolDefinitions>\n" + 
    					 "  <LabelStyles SchemaVersion=\"1\" xmlns=\"http://trimble.com/schema/labelstyle\">\n" + 
    					 "    <LineLabelStyles>\n" + 
    					 "      <LineLabelStyle Name=\"Standard\" Description=\"Line Label Style\" Gap=\"10\" LineSpacing=\"1.5\" Layer=\"0\" TextStyle=\"Standard\">\n" + 
    					 "        <LineLabels>\n" + 
    					 "          <LineLabel xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"http://trimble.com/schema/linelabel\">\n" + 
    					 "            <Type>LineDistance</Type>\n" + 
    					 "            <Prefix />\n" + 
    					 "            <Units>ProjectSetting</Units>\n" + 
    					 "            <Precision>ProjectSetting</Precision>\n" + 
    					 "            <Angle>ProjectSetting</Angle>\n" + 
    					 "            <Offset>1</Offset>\n" + 
    					 "            <Along>0.5</Along>\n" + 
    					 "          </LineLabel>\n" + 
    					 "          <LineLabel xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"http://trimble.com/schema/linelabel\">\n" + 
    					 "            <Type>LineAzimuthBearing</Type>\n" + 
    					 "            <Prefix />\n" + 
    					 "            <Units>ProjectSetting</Units>\n" + 
    					 "            <Precision>ProjectSetting</Precision>\n" + 
    					 "            <Angle>ProjectSetting</Angle>\n" + 
    					 "            <Offset>-1</Offset>\n" + 
    					 "            <Along>0.5</Along>\n" + 
    					 "          </LineLabel>\n" + 
    					 "          <LineLabel xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"http://trimble.com/schema/linelabel\">\n" + 
    					 "            <Type>ArcDistance</Type>\n" + 
    					 "            <Prefix />\n" + 
    					 "            <Units>ProjectSetting</Units>\n" + 
    					 "            <Precision>ProjectSetting</Precision>\n" + 
    					 "            <Angle>ProjectSetting</Angle>\n" + 
    					 "            <Offset>1</Offset>\n" + 
    					 "            <Along>0.5</Along>\n" + 
    					 "          </LineLabel>\n" + 
    					 "          <LineLabel xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"http://trimble.com/schema/linelabel\">\n" + 
    					 "            <Type>ArcChordAzimuthBearing</Type>\n" + 
    					 "            <Prefix />\n" + 
    					 "            <Units>ProjectSetting</Units>\n" + 
    					 "            <Precision>ProjectSetting</Precision>\n" + 
    					 "            <Angle>ProjectSetting</Angle>\n" + 
    					 "            <Offset>-1</Offset>\n" + 
    					 "            <Along>0.5</Along>\n" + 
    					 "          </LineLabel>\n" + 
    					 "        </LineLabels>\n" + 
    					 "      </LineLabelStyle>\n" + 
    					 "    </LineLabelStyles>\n" + 
    					 "    <PointLabelStyles>\n" + 
    					 "      <PointLabelStyle Name=\"Standard\" Description=\"Point Label Style\" Gap=\"10\" LineSpacing=\"1.5\" Layer=\"0\" TextStyle=\"Standard\">\n" + 
    					 "        <PointLabels>\n" + 
    					 "          <PointLabel xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"http://trimble.com/schema/pointlabel\">\n" + 
    					 "            <Type>Name</Type>\n" + 
    					 "            <SymbolSize>0</SymbolSize>\n" + 
    					 "            <Prefix />\n" + 
    					 "            <Units>ProjectSetting</Units>\n" + 
    					 "            <Precision>ProjectSetting</Precision>\n" + 
    					 "            <Angle>ProjectSetting</Angle>\n" + 
    					 "            <Offset>1</Offset>\n" + 
    					 "            <Position>Right</Position>\n" + 
    					 "          </PointLabel>\n" + 
    					 "          <PointLabel xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"http://trimble.com/schema/pointlabel\">\n" + 
    					 "            <Type>Elevation</Type>\n" + 
    					 "            <SymbolSize>0</SymbolSize>\n" + 
    					 "            <Prefix />\n" + 
    					 "            <Units>ProjectSetting</Units>\n" + 
    					 "            <Precision>ProjectSetting</Precision>\n" + 
    					 "            <Angle>ProjectSetting</Angle>\n" + 
    					 "            <Offset>0</Offset>\n" + 
    					 "            <Position>Right</Position>\n" + 
    					 "          </PointLabel>\n" + 
    					 "        </PointLabels>\n" + 
    					 "      </PointLabelStyle>\n" + 
    					 "    </PointLabelStyles>\n" + 
    					 "    <PolygonLabelStyles>\n" + 
    					 "      <PolygonLabelStyle Name=\"Standard\" Description=\"Polygon Label Style\" Gap=\"10\" LineSpacing=\"1.5\" Layer=\"0\" TextStyle=\"Standard\">\n" + 
    					 "        <PolygonLabels>\n" + 
    					 "          <PolygonLabel xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"http://trimble.com/schema/polygonlabel\">\n" + 
    					 "            <Type>Name</Type>\n" + 
    					 "            <Prefix />\n" + 
    					 "            <Units>ProjectSetting</Units>\n" + 
    					 "            <Precision>ProjectSetting</Precision>\n" + 
    					 "            <Angle>ProjectSetting</Angle>\n" + 
    					 "            <Offset>0</Offset>\n" + 
    					 "            <Position>Center</Position>\n" + 
    					 "          </PolygonLabel>\n" + 
    					 "          <PolygonLabel xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"http://trimble.com/schema/polygonlabel\">\n" + 
    					 "            <Type>Area</Type>\n" + 
    					 "            <Prefix />\n" + 
    					 "            <Units>ProjectSetting</Units>\n" + 
    					 "            <Precision>ProjectSetting</Precision>\n" + 
    					 "            <Angle>ProjectSetting</Angle>\n" + 
    					 "            <Offset>-1</Offset>\n" + 
    					 "            <Position>Center</Position>\n" + 
    					 "          </PolygonLabel>\n" + 
    					 "        </PolygonLabels>\n" + 
    					 "      </PolygonLabelStyle>\n" + 
    					 "    </PolygonLabelStyles>\n" + 
    					 "    <TextStyleDefinition xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" Name=\"Standard\" Description=\"Text Style\" xmlns=\"http://tempuri.org/TextStyleDefinition.xsd\">\n" + 
    					 "      <TypeFace>Courier New</TypeFace>\n" + 
    					 "      <Bold>false</Bold>\n" + 
    					 "      <AutoFlip>false</AutoFlip>\n" + 
    					 "      <WhiteOut>false</WhiteOut>\n" + 
    					 "      <Italic>false</Italic>\n" + 
    					 "      <Underline>false</Underline>\n" + 
    					 "      <Justification>CenterMiddle</Justification>\n" + 
    					 "      <Height>20</Height>\n" + 
    					 "      <WidthFactor>1</WidthFactor>\n" + 
    					 "      <ObliqueAngle>0</ObliqueAngle>\n" + 
    					 "      <Unit>Paper</Unit>\n" + 
    					 "    </TextStyleDefinition>\n" + 
    					 "  </LabelStyles>\n" + 
    					 "  <LayerDefinitions>\n" + 
    					 "    <LayerDefinition>\n" + 
    					 "      <Name>Points</Name>\n" + 
    					 "      <Color>FFFFFFFF</Color>\n" + 
    					 "      <LineStyleName>Solid</LineStyleName>\n" + 
    					 "      <LineWeight>0</LineWeight>\n" + 
    					 "      <ProtectLayer>true</ProtectLayer>\n" + 
    					 "      <LayerGroup>&lt;&lt;None&gt;&gt;</LayerGroup>\n" + 
    					 "    </LayerDefinition>\n" + 
    					 "    <LayerDefinition>\n" + 
    					 "      <Name>0</Name>\n" + 
    					 "      <Color>FFFFFFFF</Color>\n" + 
    					 "      <LineStyleName>Solid</LineStyleName>\n" + 
    					 "      <LineWeight>0</LineWeight>\n" + 
    					 "      <ProtectLayer>true</ProtectLayer>\n" + 
    					 "      <LayerGroup>&lt;&lt;None&gt;&gt;</LayerGroup>\n" + 
    					 "    </LayerDefinition>\n" + 
    					 "  </LayerDefinitions>\n" + 
    					 "  <FeatureDefinitions>");
			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
