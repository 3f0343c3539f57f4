/*
 * Builds a LocalizationProject from localization-project XML text and re-serialises XML elements
 * back to text. parseLocalizationProject seeds the project's coordinate-system maps and parameter
 * csid from the current ConvertAndFormat CWS, parses the text with DOM, and hands the children of
 * the first LOCALIZATION_PROJECT element to parseProjectItems. parseProjectItems then dispatches
 * each section to its own parser in document order. Later sections resolve against what earlier
 * ones stored, so coordinate systems, design points and surveyed points must come before the
 * sections that refer to them.
 */
package com.eldenia.cws.localization;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.ConvertAndFormat;

import java.io.ByteArrayInputStream;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JCSLocalizationProjectParser
{
	public JCSLocalizationProjectParser()
	{
	}

	/**
	 * Writes an element, its attributes and its element descendants as XML text; text and comment
	 * children are dropped. The closing tag is added under the same child-count test that
	 * describeNodeTitle uses to choose between ">" and "/>", so the two always pair up.
	 */
	public void describeNode(Node node, StringBuilder xml)
	{
		describeNodeTitle(node, xml);
		describeSubNodes(node, xml);
		if (node.getChildNodes().getLength() > 0)
			xml.append("\n</" + node.getNodeName() + ">\n");
	}
	
	public void describeNodeTitle(Node node, StringBuilder xml)
	{
		xml.append("<" + node.getNodeName());
		NamedNodeMap attrs = node.getAttributes();
		for (int i=0; i < attrs.getLength(); ++i)
		{
			Node attr = attrs.item(i);
			xml.append(" " + attr.getNodeName() + "=\"" + attr.getNodeValue() + "\"");
		}
		// The count includes text nodes, so an element holding only whitespace is written as an
		// open and close pair with nothing between them.
		xml.append((node.getChildNodes().getLength() > 0)?">\n":"/>\n");
	}
	
	public void describeSubNodes(Node parent, StringBuilder xml)
	{
		NodeList children = parent.getChildNodes();
		for (int i=0; i < children.getLength(); ++i)
		{
			Node node = children.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
				describeNode(node, xml);
		}
	}

	public LocalizationProject parseLocalizationProject(String xml)
	{
		LocalizationProject project = new LocalizationProject();

		CS cws = ConvertAndFormat.getInstance().getCWS();
		
		// Falls back to the WGS84 GUID when there is no current CWS or it lacks an id, so
		// parameters.csid is never left null here; the map values may still be null.
		CSGUID csid = (cws != null && cws.csid != null)?cws.csid:new CSGUID(CSGUID.WGS84GUID());
		String guid = (cws != null && cws.guid != null)?cws.guid.toString():CSGUID.WGS84GUID();
		project.cses_by_csid.put(csid, cws);
		project.cses_by_guid.put(guid, cws);
		project.parameters.csid = csid;
		
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    try 
	    {
	    	// Do not resolve external entities from the project XML
	    	try
	    	{
	    		// If the parser rejects these features, the exception is ignored and parsing
	    		// continues with the factory defaults.
	    		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	}
	    	catch (ParserConfigurationException e)
	    	{
	    	}

	    	// An empty string skips parsing and returns the project holding only the seeded CWS
	    	// entries.
	    	if (!xml.isEmpty())
	    	{
	    		DocumentBuilder builder = factory.newDocumentBuilder();
	    		// String.getBytes() encodes with the platform default charset before the parser
	    		// reads the bytes.
	    		Document document = builder.parse(new ByteArrayInputStream(xml.getBytes()));
		    	document.getDocumentElement().normalize();

		    	NodeList projects = document.getElementsByTagName("LOCALIZATION_PROJECT");
		    	if (projects.getLength() > 0)
		    	{
		    		// Only the first LOCALIZATION_PROJECT element is read.
		    		Node project_node = projects.item(0);
		    		if (project_node.getNodeType() == Node.ELEMENT_NODE)
		    		{
		    			NamedNodeMap attrs = project_node.getAttributes();
		    			Node design_guid_node = (attrs != null)?attrs.getNamedItem("DESIGN_SYSTEM_GUID"):null;
		    			String design_guid_str = (design_guid_node != null)?design_guid_node.getNodeValue():null;
		    			if (design_guid_str != null)
		    			{
		    				// Braces are stripped so the GUID matches the keys
		    				// parseProjectCoordinateSystems stores, for example "{ab-12}" becomes
		    				// "ab-12".
		    				design_guid_str = design_guid_str.replace("{", "");
		    				design_guid_str = design_guid_str.replace("}", "");
		    			}

		    			NodeList project_items = project_node.getChildNodes();
		    			parseProjectItems(project_items, project, design_guid_str);
		    		}
		    	}
	    	}
	    } 
	    catch (Exception e) 
	    {
	    	e.printStackTrace();
	    }

		return project;
	}
	
	/**
	 * Registers each COORDINATE_SYSTEM child as a CSFavorite whose xml field is the element's
	 * re-serialised text.
	 */
	public void parseProjectCoordinateSystems(NodeList parent, LocalizationProject project)
	{
		for (int i=0; i < parent.getLength(); ++i)
		{
			Node node = parent.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("COORDINATE_SYSTEM"))
			{
				StringBuilder xml = new StringBuilder();
				describeNode(node, xml);
				CSFavorite cs = new CSFavorite();
				cs.xml = xml.toString();
				
				NamedNodeMap attrs = node.getAttributes();
				String guid_str = attrs.getNamedItem("COORDINATE_SYSTEM_GUID").getNodeValue();
				if (guid_str != null)
				{
					guid_str = guid_str.replace("{", "");
					guid_str = guid_str.replace("}", "");
				}
				try
				{
					// An id that UUID cannot parse gets a random UUID, but the map key below still
					// uses the unparsed brace-stripped string.
					cs.guid = UUID.fromString(guid_str);
				}
				catch(Exception e)
				{
					cs.guid = UUID.randomUUID();
				}
				cs.name = attrs.getNamedItem("COMPOUND_NAME").getNodeValue();
				// The csid comes from COMPOUND_NAME, not from the GUID attribute.
				cs.csid = new CSGUID(cs.name);
				
				project.cses_by_guid.put(guid_str, cs);
				project.cses_by_csid.put(cs.csid, cs);
			}
		}
	}
	
	/**
	 * Adds one CSDesignPoint per child element, in document order, so a point's list position is
	 * the index MATCHING_PAIRS refers to.
	 */
	public void parseProjectDesignPoints(NodeList parent, LocalizationProject project)
	{
		for (int i=0; i < parent.getLength(); ++i)
		{
			Node node = parent.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				NamedNodeMap attrs = node.getAttributes();
				CSDesignPoint point = new CSDesignPoint();
				point.name = attrs.getNamedItem("POINT_NAME").getNodeValue();

				try
				{
					String pointid_str = attrs.getNamedItem("POINT_ID").getNodeValue();
					point.pointid = Integer.parseInt(pointid_str);
				}
				catch(NumberFormatException e)
				{
					// A non-numeric POINT_ID becomes -1; ordinates that fail to parse stay 0.
					point.pointid = -1;
				}

				double x = 0, y = 0, h = 0;
				try
				{
					String x_str = attrs.getNamedItem("ORDINATE1").getNodeValue();
					x = Double.parseDouble(x_str);
				}
				catch(NumberFormatException e)
				{
				}

				try
				{
					String y_str = attrs.getNamedItem("ORDINATE2").getNodeValue();
					y = Double.parseDouble(y_str);
				}
				catch(NumberFormatException e)
				{
				}
				
				try
				{
					String h_str = attrs.getNamedItem("ORDINATE3").getNodeValue();
					h = Double.parseDouble(h_str);
				}
				catch(NumberFormatException e)
				{
				}
				
				String guid_str = attrs.getNamedItem("COORDINATE_SYSTEM_GUID").getNodeValue();
				if (guid_str != null)
				{
					guid_str = guid_str.replace("{", "");
					guid_str = guid_str.replace("}", "");
				}
				String cs_type = attrs.getNamedItem("COORDINATE_SYSTEM_TYPE").getNodeValue();
				// Only an explicit GEODETIC type passes x and y through DEG2RAD.Rad2Deg here,
				// unlike the surveyed-point parser, which also converts when the type is absent.
				if (cs_type != null && cs_type.equals("GEODETIC"))
				{
					x = DEG2RAD.Rad2Deg(x);
					y = DEG2RAD.Rad2Deg(y);
				}
				
				CSFavorite cs = (CSFavorite)project.cses_by_guid.get(guid_str);
				// If COORDINATE_SYSTEMS has not been read yet, or lacks this GUID, a CSGUID is
				// built directly from the GUID string.
				point.c = new Coordinate((cs != null)?cs.csid:new CSGUID(guid_str), x, y, h);
				project.design_points.add(point);
			}
		}
	}
	
	/**
	 * Pairs design and surveyed points by their position in the project lists, not by POINT_ID.
	 */
	public void parseProjectIdenticalPoints(NodeList parent, LocalizationProject project)
	{
		for (int i=0; i < parent.getLength(); ++i)
		{
			Node node = parent.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				NamedNodeMap attrs = node.getAttributes();
				CSIdenticalPoint point = new CSIdenticalPoint();

				int design_point_id = -1;
				try
				{
					String tmp = attrs.getNamedItem("DESIGN_POINT_ID").getNodeValue();
					design_point_id = Integer.parseInt(tmp);
				}
				catch(NumberFormatException e)
				{
				}
				// For example, DESIGN_POINT_ID "2" with three design points picks the third; "3",
				// "-1" or a non-number leaves design unset.
				if (design_point_id >= 0 && design_point_id < project.design_points.size())
					point.design = (CSDesignPoint)project.design_points.get(design_point_id);
				
				int survey_point_id = -1;
				try
				{
					String tmp = attrs.getNamedItem("SURVEYED_POINT_ID").getNodeValue();
					survey_point_id = Integer.parseInt(tmp);
				}
				catch(NumberFormatException e)
				{
				}
				if (survey_point_id >= 0 && survey_point_id < project.survey_points.size())
					point.survey = (CSSurveyPoint)project.survey_points.get(survey_point_id);

				boolean is_horz = false;
				try
				{
					Node horz_node = attrs.getNamedItem("HORIZONTAL_CONTROL");
					String tmp = (horz_node != null)?horz_node.getNodeValue():null;
					is_horz = (tmp !=  null && Integer.parseInt(tmp) != 0);
				}
				catch(NumberFormatException e)
				{
				}

				boolean is_vert = false;
				try
				{
					Node vert_node = attrs.getNamedItem("VERTICAL_CONTROL");
					String tmp = (vert_node != null)?vert_node.getNodeValue():null;
					is_vert = (tmp !=  null && Integer.parseInt(tmp) != 0);
				}
				catch(NumberFormatException e)
				{
				}

				boolean is_check = false;
				try
				{
					Node check_node = attrs.getNamedItem("CHECK_POINT");
					String tmp = (check_node != null)?check_node.getNodeValue():null;
					is_check = (tmp !=  null && Integer.parseInt(tmp) != 0);
				}
				catch(NumberFormatException e)
				{
				}
				
				// Precedence is horizontal and vertical, then horizontal, then vertical, then
				// check; HORIZONTAL_CONTROL "1" with CHECK_POINT "1" gives eHorizontal.
				point.type = (is_horz && is_vert)?CSIdenticalPoint.Type.eHorizontalAndVertical:is_horz?CSIdenticalPoint.Type.eHorizontal:is_vert?CSIdenticalPoint.Type.eVertical:is_check?CSIdenticalPoint.Type.eCheck:CSIdenticalPoint.Type.eNoControl;
				
				double x = 0, y = 0, h = 0;
				try
				{
					Node residual1 = attrs.getNamedItem("RESIDUAL1");
					// A missing residual attribute gives NaN, while one that does not parse leaves
					// the value at 0.
					x = (residual1 != null)?Double.parseDouble(residual1.getNodeValue()):Double.NaN;
				}
				catch(NumberFormatException e)
				{
				}

				try
				{
					Node residual2 = attrs.getNamedItem("RESIDUAL2");
					y = (residual2 != null)?Double.parseDouble(residual2.getNodeValue()):Double.NaN;
				}
				catch(NumberFormatException e)
				{
				}

				try
				{
					Node residual3 = attrs.getNamedItem("RESIDUAL3");
					h = (residual3 != null)?Double.parseDouble(residual3.getNodeValue()):Double.NaN;
				}
				catch(NumberFormatException e)
				{
				}
				
				point.rx = x;
				point.ry = y;
				point.rh = h;
				
				project.identical_points.add(point);
			}
		}
	}
	
	/**
	 * Dispatches each section element by name; sections with other names are ignored.
	 */
	public void parseProjectItems(NodeList parent, LocalizationProject project, String design_guid_str)
	{
		CS cws = ConvertAndFormat.getInstance().getCWS();
		// Starts from the current CWS id; this is replaced by the CS matching DESIGN_SYSTEM_GUID
		// only if COORDINATE_SYSTEMS appears before LOCALIZATION_PARAMETERS.
		CSGUID design_cs = (cws != null)?cws.csid:null;
		
		for (int i=0; i < parent.getLength(); ++i)
		{
			Node node = parent.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				String name = node.getNodeName();
				if (name.equals("COORDINATE_SYSTEMS"))
				{
					parseProjectCoordinateSystems(node.getChildNodes(), project);
					if (design_guid_str != null && project.cses_by_guid.containsKey(design_guid_str))
					{
						CSFavorite cs = (CSFavorite)project.cses_by_guid.get(design_guid_str);
						design_cs = cs.csid;
					}
					
				}
				else if (name.equals("DESIGN_POINTS"))
					parseProjectDesignPoints(node.getChildNodes(), project);
				else if (name.equals("SURVEYED_POINTS"))
					parseProjectSurveyPoints(node.getChildNodes(), project);
				else if (name.equals("MATCHING_PAIRS"))
					parseProjectIdenticalPoints(node.getChildNodes(), project);
				else if (name.equals("LOCALIZATION_PARAMETERS"))
				{
					parseProjectParameters(node.getChildNodes(), project);
					// Only fills csid when it is still null, so a csid set earlier is kept.
					if (project.parameters != null && project.parameters.csid == null)
						project.parameters.csid = design_cs;
				}
			}
		}
	}
	
	/**
	 * Replaces the parameter list with one LocalizationParameter per PARAMETER child, keeping
	 * parameters.csid.
	 */
	public void parseProjectParameters(NodeList parent, LocalizationProject project)
	{
		project.parameters.parameters.clear();
		for (int i=0; i < parent.getLength(); ++i)
		{
			Node node = parent.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("PARAMETER"))
			{
				NamedNodeMap attrs = node.getAttributes();
				LocalizationParameter parm = new LocalizationParameter();
				parm.name = attrs.getNamedItem("NAME").getNodeValue();
				
				try
				{
					String fixed_str = attrs.getNamedItem("FIXED").getNodeValue();
					// Only the integer 1 marks a parameter fixed; "2", "0" and non-numbers give
					// false.
					parm.isFixed = (Integer.parseInt(fixed_str) == 1);
				}
				catch(NumberFormatException e)
				{
					parm.isFixed = false;
				}
				
				try
				{
					String value_str = attrs.getNamedItem("VALUE").getNodeValue();
					parm.value = Double.parseDouble(value_str);
				}
				catch(NumberFormatException e)
				{
					// A non-numeric VALUE becomes 0.
					parm.value = 0;
				}
				
				project.parameters.parameters.add(parm);
			}
		}
	}
	
	/**
	 * Adds one CSSurveyPoint per child element, in document order, using the same id, ordinate and
	 * GUID rules as the design-point parser.
	 */
	public void parseProjectSurveyPoints(NodeList parent, LocalizationProject project)
	{
		for (int i=0; i < parent.getLength(); ++i)
		{
			Node node = parent.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				NamedNodeMap attrs = node.getAttributes();
				CSSurveyPoint point = new CSSurveyPoint();
				point.name = attrs.getNamedItem("POINT_NAME").getNodeValue();

				try
				{
					String pointid_str = attrs.getNamedItem("POINT_ID").getNodeValue();
					point.pointid = Integer.parseInt(pointid_str);
				}
				catch(NumberFormatException e)
				{
					point.pointid = -1;
				}

				double x = 0, y = 0, h = 0;
				try
				{
					String x_str = attrs.getNamedItem("ORDINATE1").getNodeValue();
					x = Double.parseDouble(x_str);
				}
				catch(NumberFormatException e)
				{
				}

				try
				{
					String y_str = attrs.getNamedItem("ORDINATE2").getNodeValue();
					y = Double.parseDouble(y_str);
				}
				catch(NumberFormatException e)
				{
				}
				
				try
				{
					String h_str = attrs.getNamedItem("ORDINATE3").getNodeValue();
					h = Double.parseDouble(h_str);
				}
				catch(NumberFormatException e)
				{
				}
				
				String guid_str = attrs.getNamedItem("COORDINATE_SYSTEM_GUID").getNodeValue();
				if (guid_str != null)
				{
					guid_str = guid_str.replace("{", "");
					guid_str = guid_str.replace("}", "");
				}
				String cs_type = attrs.getNamedItem("COORDINATE_SYSTEM_TYPE").getNodeValue();
				// Converts x and y through DEG2RAD.Rad2Deg when the type is GEODETIC or absent.
				if (cs_type == null || cs_type.equals("GEODETIC"))
				{
					x = DEG2RAD.Rad2Deg(x);
					y = DEG2RAD.Rad2Deg(y);
				}
				
				CSFavorite cs = (CSFavorite)project.cses_by_guid.get(guid_str);
				point.c = new Coordinate((cs != null)?cs.csid:new CSGUID(guid_str), x, y, h);
				project.survey_points.add(point);
			}
		}
	}
}
