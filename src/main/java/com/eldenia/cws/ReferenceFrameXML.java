package com.eldenia.cws;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.CSID;
import com.eldenia.csrepository.CSRepository;

/**
 * The transformation list from WGS84 to a reference frame, i.e. to a geodetic coordinate system of
 * the repository such as CSG_NAD83_2011, as it goes inside a datum element.
 */
public class ReferenceFrameXML {

	/**
	 * Empty for no frame, for WGS84 itself and for RTCM3, which need no transformation here.
	 */
	public String getXML(CSGUID refframe) {
		if (refframe == null || refframe.isNull() || refframe.isRTCM3() || refframe.equals("CSG_WGS_84"))
			return "";
		CSTransLib lib = new CSTransLib();
		String xml = lib.createXML(CSID.fromString(refframe.guid), new CSID(), null, CSRepository.getInstance().m_langid);
		lib.clear();
		if (xml == null)
			return "";
		// The XML declaration is cut off: the list goes inside another document.
		int end = xml.indexOf("?>");
		if (end != -1)
			xml = xml.substring(end + 2);
		return xml;
	}
}
