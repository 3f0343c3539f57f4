// Stand-in for WMSLayer of the osmdroid WMS module (osmdroid-wms), which no registry serves: one
// named layer of a WMS GetCapabilities document. Plain fields, so Gson can store and restore it.
package org.osmdroid.wms;

import java.util.ArrayList;
import java.util.List;

public class WMSLayer {
	private String name;
	// The spatial reference systems the server offers for this layer (SRS in 1.1.1, CRS in 1.3.0).
	private List<String> srs = new ArrayList<>();
	private List<String> styles = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getSrs() {
		if (srs == null)
			srs = new ArrayList<>();
		return srs;
	}

	public List<String> getStyles() {
		if (styles == null)
			styles = new ArrayList<>();
		return styles;
	}
}
