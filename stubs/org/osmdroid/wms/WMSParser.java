// Stand-in for WMSParser of the osmdroid WMS module (osmdroid-wms), which no registry serves: reads a
// WMS GetCapabilities document (1.1.1 or 1.3.0) into a WMSEndpoint with its named layers. A layer
// also takes the SRS/CRS list of the layers that enclose it, as WMS defines.
package org.osmdroid.wms;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class WMSParser {

	public static WMSEndpoint parse(InputStream inputStream) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// WMS 1.1.1 documents name a DTD on the server; it is not needed to read them.
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Document doc = builder.parse(inputStream);
		Element root = doc.getDocumentElement();
		String rootName = localName(root);
		if (!"WMT_MS_Capabilities".equals(rootName) && !"WMS_Capabilities".equals(rootName))
			throw new IllegalArgumentException("Not a WMS GetCapabilities document: " + rootName);

		WMSEndpoint endpoint = new WMSEndpoint();
		if (root.getAttribute("version").length() > 0)
			endpoint.setWmsVersion(root.getAttribute("version"));

		Element online = path(root, "Service", "OnlineResource");
		if (online != null)
			endpoint.setBaseurl(href(online));

		Element capability = child(root, "Capability");
		if (capability != null) {
			// The GetMap URL given for HTTP GET is the one tiles are asked from.
			Element get = path(capability, "Request", "GetMap", "DCPType", "HTTP", "Get", "OnlineResource");
			if (get != null && href(get).length() > 0)
				endpoint.setBaseurl(href(get));
			for (Element layer : children(capability, "Layer"))
				parseLayer(layer, endpoint, new ArrayList<String>());
		}
		return endpoint;
	}

	public static void parseLayer(Element element, WMSEndpoint endpoint, List<String> parentSrs) {
		List<String> srs = new ArrayList<>(parentSrs);
		for (Element e : children(element, "SRS"))
			for (String s : text(e).split("\\s+"))
				if (s.length() > 0 && !srs.contains(s))
					srs.add(s);
		for (Element e : children(element, "CRS"))
			if (text(e).length() > 0 && !srs.contains(text(e)))
				srs.add(text(e));

		String name = childText(element, "Name");
		if (name != null && name.length() > 0) {
			WMSLayer layer = new WMSLayer();
			layer.setName(name);
			layer.getSrs().addAll(srs);
			for (Element style : children(element, "Style")) {
				String styleName = childText(style, "Name");
				if (styleName != null && styleName.length() > 0)
					layer.getStyles().add(styleName);
			}
			endpoint.getLayers().add(layer);
		}
		for (Element sub : children(element, "Layer"))
			parseLayer(sub, endpoint, srs);
	}

	//----

	public static String localName(Node node) {
		String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
		int colon = name.indexOf(':');
		return colon >= 0 ? name.substring(colon + 1) : name;
	}

	public static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(n)))
				result.add((Element) n);
		return result;
	}

	public static Element child(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	public static Element path(Element parent, String... names) {
		Element e = parent;
		for (String name : names) {
			e = child(e, name);
			if (e == null)
				return null;
		}
		return e;
	}

	public static String text(Element e) {
		return e.getTextContent() == null ? "" : e.getTextContent().trim();
	}

	public static String childText(Element parent, String name) {
		Element e = child(parent, name);
		return e == null ? null : text(e);
	}

	public static String href(Element e) {
		String href = e.getAttributeNS("http://www.w3.org/1999/xlink", "href");
		if (href == null || href.length() == 0)
			href = e.getAttribute("xlink:href");
		return href == null ? "" : href.trim();
	}

}
