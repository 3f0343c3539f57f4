package com.eldenia.map.osm;

import org.osmdroid.wms.WMSEndpoint;
import org.osmdroid.wms.WMSLayer;
import org.osmdroid.wms.WMSTileSource;

/**
 * WMS tiles of one layer, always asked for in web Mercator (EPSG:3857), the projection of the
 * osmdroid tile grid, whatever other systems the layer offers.
 */
public class MercatorWmsTileSource extends WMSTileSource {

    public MercatorWmsTileSource(String name, String baseUrl, String layer, String version, String style) {
        super(name, baseUrl, layer, version, "EPSG:3857", style, 256);
    }

    /**
     * The layer's first style is used; a server that names no WMS version is asked with 1.1.1.
     */
    public static MercatorWmsTileSource createFrom(WMSEndpoint endpoint, WMSLayer layer) {
        String style = layer.getStyles().isEmpty() ? "" : layer.getStyles().get(0);
        String version = endpoint.getWmsVersion() == null ? "1.1.1" : endpoint.getWmsVersion();
        return new MercatorWmsTileSource(layer.getName(), endpoint.getBaseurl(), layer.getName(), version, style);
    }
}
