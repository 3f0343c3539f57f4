// Stand-in for WMSEndpoint of the osmdroid WMS module (osmdroid-wms), which no registry serves: a WMS
// server as its GetCapabilities document describes it (GetMap URL, version, layers).
package org.osmdroid.wms;

import java.util.ArrayList;
import java.util.List;

public class WMSEndpoint {
	private String baseurl;
	private String wmsVersion = "1.1.1";
	private final List<WMSLayer> layers = new ArrayList<>();

	public String getBaseurl() {
		return baseurl;
	}

	public void setBaseurl(String baseurl) {
		this.baseurl = baseurl;
	}

	public String getWmsVersion() {
		return wmsVersion;
	}

	public void setWmsVersion(String wmsVersion) {
		this.wmsVersion = wmsVersion;
	}

	public List<WMSLayer> getLayers() {
		return layers;
	}
}
