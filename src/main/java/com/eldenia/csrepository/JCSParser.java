/*
 * Reads an XML text and, for every element directly under each TRANSFORM_LIST element, builds a
 * CSTransformationInfo from its NAME and selected attributes. Items are collected in document
 * order into a raw ArrayList. Any parse or processing error is printed, and whatever was collected
 * before it is returned.
 */
package com.eldenia.csrepository;

import com.eldenia.cs.CSTransformationInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JCSParser
{
	public JCSParser()
	{
	}
	public ArrayList parseTransfromationNames(String jcsdata)
	{
		DocumentBuilder builder = null;
        DocumentBuilderFactory factory =  DocumentBuilderFactory.newInstance();
        // Holds CSTransformationInfo items and is returned even when parsing fails, so callers get
        // an empty list rather than null.
        ArrayList names = new ArrayList();
		try {
			// Do not resolve external entities
			try {
				// These two features stop the parser from fetching external entities. A parser
				// that rejects a feature throws, and that is swallowed so parsing still goes
				// ahead.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			// Create the builder and parse XML file
			builder = factory.newDocumentBuilder();
			// The text is turned into bytes with the platform default charset before the parser
			// decodes it.
			Document doc = builder.parse(new ByteArrayInputStream( jcsdata.getBytes()));
			
			NodeList tnodelist = doc.getElementsByTagName("TRANSFORM_LIST");
			for (int n = 0; n < tnodelist.getLength(); n++)
			{
				Node noden = tnodelist.item(n);
             	if (noden.getNodeType() == Node.ELEMENT_NODE)
             	{
                    NodeList subnodes = noden.getChildNodes();

 	            	int ntn = 0;
 	            	while (ntn < subnodes.getLength())
 	            	{
 	                   	Node node = subnodes.item(ntn);
                   	 	// Only element children count, so whitespace text nodes between the
                   	 	// elements are passed over.
                   	 	if (node.getNodeType() == Node.ELEMENT_NODE)
                   	 	{
   	  	                    	NamedNodeMap attrts = node.getAttributes();

      	                    	Node atr = attrts.getNamedItem("selected");
   	                    		String selected_s = null;
    	                    	boolean selected = false;
       	                    	if (atr != null)
              	            	{
        	                   		selected_s = atr.getNodeValue();
        	                   		// Any value containing the substring true counts, for example
        	                   		// true or true;x, while TRUE or a missing attribute leaves the
        	                   		// flag false, because the match is case-sensitive.
        	                   		if (selected_s != null && selected_s.length() > 0 && selected_s.indexOf("true") != -1) 
								   		selected = true;
      	                   		}

      	                    	atr = attrts.getNamedItem("NAME");
   	                    		String name = null;
      	                    	if (atr != null)
      	                    	{
        		                   	name = atr.getNodeValue();
        		                   	// Children without a non-empty NAME are dropped, so the result
        		                   	// can hold fewer items than there are child elements.
        		                   	if (name != null && name.length() > 0)
        	                   		{
   	        	                   	CSTransformationInfo itm = new CSTransformationInfo();
        	    	               	    itm.name = name;  
            	    	                itm.isselected = selected;
										names.add(itm);
           		                   	}
      	                    	}
                   	 	}
           	            	ntn ++;
                    }
				}
			}
		}		
		catch (Exception e) {
			e.printStackTrace();
		}
		return names;
	}
}
