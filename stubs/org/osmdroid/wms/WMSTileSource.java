// Stand-in for WMSTileSource of the osmdroid WMS module (osmdroid-wms), which no registry serves: an
// osmdroid online tile source that asks a WMS server for each 256-pixel tile with a GetMap request,
// the tile's bounding box given in the layer's SRS (EPSG:3857 when the layer offers it or names
// none, else EPSG:4326).
package org.osmdroid.wms;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class WMSTileSource extends OnlineTileSourceBase {
	public static final double ORIGIN_SHIFT = Math.PI * 6378137.0;

	public final String _layer;
	public final String _version;
	public final String _srs;
	public final String _style;

	public WMSTileSource(String name, String baseUrl, String layer, String version, String srs, String style, int tileSizePixels) {
		super(name, 0, 22, tileSizePixels, ".png", new String[]{baseUrl});
		_layer = layer;
		_version = version;
		_srs = srs;
		_style = style == null ? "" : style;
	}

	public static WMSTileSource createFrom(WMSEndpoint endpoint, WMSLayer layer) {
		String srs = "EPSG:3857";
		if (!layer.getSrs().isEmpty() && !layer.getSrs().contains("EPSG:3857")) {
			if (layer.getSrs().contains("EPSG:900913"))
				srs = "EPSG:900913";
			else if (layer.getSrs().contains("EPSG:4326"))
				srs = "EPSG:4326";
		}
		String style = layer.getStyles().isEmpty() ? "" : layer.getStyles().get(0);
		String version = endpoint.getWmsVersion() == null ? "1.1.1" : endpoint.getWmsVersion();
		return new WMSTileSource(layer.getName(), endpoint.getBaseurl(), layer.getName(), version, srs, style, 256);
	}

	// Bounding box of the tile as {minX, minY, maxX, maxY}: metres in web Mercator, or degrees of
	// longitude and latitude for EPSG:4326.
	public double[] getBoundingBox(int x, int y, int zoom) {
		double n = Math.pow(2, zoom);
		if ("EPSG:4326".equals(_srs)) {
			return new double[]{x / n * 360.0 - 180.0, tileLatitude(y + 1, n), (x + 1) / n * 360.0 - 180.0, tileLatitude(y, n)};
		}
		double size = 2 * ORIGIN_SHIFT / n;
		double minX = -ORIGIN_SHIFT + x * size;
		double maxY = ORIGIN_SHIFT - y * size;
		return new double[]{minX, maxY - size, minX + size, maxY};
	}

	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	public static double tileLatitude(int y, double n) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / n))));
	}

	@Override
	public String getTileURLString(long pMapTileIndex) {
		double[] bbox = getBoundingBox(MapTileIndex.getX(pMapTileIndex), MapTileIndex.getY(pMapTileIndex), MapTileIndex.getZoom(pMapTileIndex));
		boolean v13 = _version.startsWith("1.3");
		String bboxText;
		if (v13 && "EPSG:4326".equals(_srs)) // WMS 1.3.0 gives EPSG:4326 in latitude, longitude order
			bboxText = String.format(Locale.US, "%.9f,%.9f,%.9f,%.9f", bbox[1], bbox[0], bbox[3], bbox[2]);
		else
			bboxText = String.format(Locale.US, "%.9f,%.9f,%.9f,%.9f", bbox[0], bbox[1], bbox[2], bbox[3]);

		String base = getBaseUrl() == null ? "" : getBaseUrl();
		if (!base.contains("?"))
			base += "?";
		else if (!base.endsWith("?") && !base.endsWith("&"))
			base += "&";
		return base + "SERVICE=WMS&REQUEST=GetMap&VERSION=" + _version
				+ "&LAYERS=" + encode(_layer) + "&STYLES=" + encode(_style)
				+ "&FORMAT=image/png&TRANSPARENT=true"
				+ (v13 ? "&CRS=" : "&SRS=") + _srs
				+ "&BBOX=" + bboxText
				+ "&WIDTH=" + getTileSizePixels() + "&HEIGHT=" + getTileSizePixels();
	}
}
