/*
 * Sets up a Mapbox map for its owning fragment once the map is ready. It picks a style from the
 * owner's map type, and when that style has loaded it replaces the owner's annotation managers
 * with fresh ones bound to the new style. It then hooks camera listeners that redraw the owner's
 * overlay view, re-adds stored points, complex objects and an optional triangle mesh, and zooms to
 * the listener's region if there is one. All state lives in the owner's fields, which this class
 * writes directly, and the completion runs only after all of that, at the end of the style-loaded
 * callback.
 */
package com.eldenia.map.mapbox;

import android.graphics.Color;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.MapLocationObject;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapRegion;
import com.eldenia.utils.map.TriangleMesh;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.CircleManager;
import com.mapbox.mapboxsdk.plugins.annotation.Line;
import com.mapbox.mapboxsdk.plugins.annotation.LineManager;
import com.mapbox.mapboxsdk.plugins.annotation.LineOptions;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;

import java.util.ArrayList;
import java.util.List;

public class MapReadyCallback implements OnMapReadyCallback{

    private final MapBoxFragment owner;
    /**
     * Mesh to outline on the map; when null no triangles are drawn and owner.m_triangles keeps its
     * previous value.
     */
    private final TriangleMesh triangles;
    /**
     * Run as the last step of onStyleLoaded; may be null.
     */
    private final Runnable completion;

    MapReadyCallback(MapBoxFragment owner, TriangleMesh triangles, Runnable completion) {
        this.owner = owner;
        this.triangles = triangles;
        this.completion = completion;
    }

    @Override
    public void onMapReady(final MapboxMap map) {
        // SATELLITE gives the plain satellite style and every other value the outdoors style;
        // HYBRID first falls into the else branch and is then replaced by the
        // satellite-with-streets style on the next check.
        String styleUrl;
        if (owner._mapType.equals("SATELLITE")) {
            styleUrl = "mapbox://styles/mapbox/satellite-v9";
        }
        else
        {
            styleUrl = "mapbox://styles/mapbox/outdoors-v11";
        }
        if(owner._mapType.equals("HYBRID")) styleUrl = "mapbox://styles/mapbox/satellite-streets-v11";

        // Everything below needs the loaded Style, so it runs only from this callback, not right
        // after setStyle returns.
        map.setStyle(styleUrl, new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(Style style) {

                map.getUiSettings().setRotateGesturesEnabled(true);

                owner.mapStyle = style;

                    // When the style has a layer named dzialki the raster layer goes beneath it so
                    // that layer stays on top; otherwise the raster layer is added above all
                    // existing layers.
                    if(style.getLayer("dzialki") != null) {
                        style.addLayerBelow(new RasterLayer("web-map-layer",
                                "web-map-source"), "dzialki");
                    }
                    else
                    {
                        style.addLayer(new RasterLayer("web-map-layer",
                                "web-map-source"));
                    }
                // Each style load creates new managers bound to the new style; any old manager is
                // emptied first so its annotations do not stay on the map.
                if (owner.circleManager != null) {
                    owner.circleManager.deleteAll();
                }

                owner.circleManager = new CircleManager(owner.mMapView, map, style);

                if (owner.symbolManager != null) {
                    owner.symbolManager.deleteAll();
                }
                if (owner.symbolManager2 != null) {
                    owner.symbolManager2.deleteAll();
                }

                owner.itemMap.clear();

                owner.symbolManager = new SymbolManager(owner.mMapView, map, style);
                // Both symbol managers draw icons even where they collide with others;
                // symbolManager2 also lets text overlap.
                owner.symbolManager.setIconAllowOverlap(true);
                owner.symbolManager.setIconIgnorePlacement(true);
                owner.symbolManager2 = new SymbolManager(owner.mMapView, map, style);
                owner.symbolManager2.setIconAllowOverlap(true);
                owner.symbolManager2.setTextAllowOverlap(true);
                owner.symbolManager2.setIconIgnorePlacement(true);

                if (owner.complexManager != null) {
                    owner.complexManager.deleteAll();
                }

                owner.complexManager = new LineManager(owner.mMapView, map, style);
                if (owner.dotComplexManager != null) {
                    owner.dotComplexManager.deleteAll();
                }

                owner.dotComplexManager = new LineManager(owner.mMapView, map, style);
                // Dash arrays are in multiples of the line width: 1 on and 5 off gives dots, 10 on
                // and 5 off gives dashes, and 10, 5, 1, 5 alternates a dash and a dot.
                owner.dotComplexManager.setLineDasharray(new Float[]{1.0f, 5.0f});

                if (owner.dashComplexManager != null) {
                    owner.dashComplexManager.deleteAll();
                }

                owner.dashComplexManager = new LineManager(owner.mMapView, map, style);
                owner.dashComplexManager.setLineDasharray(new Float[]{10.0f, 5.0f});

                if (owner.dashdotComplexManager != null) {
                    owner.dashdotComplexManager.deleteAll();
                }

                owner.dashdotComplexManager = new LineManager(owner.mMapView, map, style);
                owner.dashdotComplexManager.setLineDasharray(new Float[]{10.0f, 5.0f, 1.0f, 5.0f});

                // Both camera listeners ask the owner to redraw its overlay, so it follows the map
                // during a move and once more when the camera settles.
                owner.map = map;
                owner.map.addOnCameraMoveListener(new MapboxMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        owner.invalidateDrawView();
                    }
                });

                owner.map.addOnCameraIdleListener(new MapboxMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        owner.invalidateDrawView();
                    }
                });

                // Stored points and complex objects are re-added only after the new managers
                // exist, since the old annotations were deleted above.
                if (owner.mPoints != null)
                    owner.updateItems(owner.mPoints);

                if(owner.locationManager != null)
                    owner.locationManager.deleteAll();

                // Icons of this manager rotate with the map, so a heading icon keeps its direction
                // on the ground when the map is rotated; the location object starts hidden.
                owner.locationManager = new SymbolManager(owner.mMapView, map, style);
                owner.locationManager.setIconAllowOverlap(true);
                owner.locationManager.setIconRotationAlignment(Property.ICON_ROTATION_ALIGNMENT_MAP);
                MapLocationObject.setVisible(false);

                if (owner.mComplexObjects != null) {
                    owner.updateComplexArray(owner.mComplexObjects);
                }

                if (triangles != null) {
                    owner.m_triangles = triangles;
                    for (int t = 0; t < owner.m_triangles.getNumberOfTriangles(); t++) {

                        // Each triangle yields nine doubles, three per vertex (x, y, z), so vertex
                        // 1 reads indices 3, 4 and 5.
                        double[] coordinatesForTriangle = owner.m_triangles.getCoordinatesForTriangle(t);

                        List<LatLng> latLngs = new ArrayList<>();

                        for (int j = 0; j < 3; j++) {
                            Coordinate c = new Coordinate(ConvertAndFormat.getInstance().getCWS().csid, coordinatesForTriangle[j * 3 + 0], coordinatesForTriangle[j * 3 + 1], coordinatesForTriangle[j * 3 + 2]);


                            // A vertex is kept only if conversion from the current coordinate
                            // system to WGS84 succeeds and LatLng accepts the latitude and
                            // longitude; otherwise it is skipped.
                            if (ConvertAndFormat.getInstance().toWGS84(c)) {

                                try {
                                    latLngs.add(new LatLng(c.lat(), c.lon()));
                                }
                                catch (IllegalArgumentException e)
                                {
                                    e.printStackTrace();
                                }

                            }

                        }

                        // close the triangle outline
                        latLngs.add(latLngs.get(0));

                        // Every triangle edge is drawn light grey on complexManager;
                        // PropertyFactory turns the color int into the string form LineOptions
                        // takes.
                        int strokingColor = Color.LTGRAY;

                        String colorHex = PropertyFactory.lineColor(strokingColor).value;

                        Line line = owner.complexManager.create(new LineOptions()
                                .withLatLngs(latLngs)
                                .withLineColor(colorHex));

                    }
                }


                owner.stakeoutManager = new LineManager(owner.mMapView, map, style);

                MapEventListener listener = owner.mListener;

                // The region is given as north, east, south and west bounds; any exception while
                // reading or applying it is printed and ignored, so the completion below still
                // runs.
                if (listener != null) {
                    if (listener.getMapRegion() != null) {

                        try {
                            MapRegion region = owner.mListener.getMapRegion();
                            owner.zoomToBounds(region.north, region.east, region.south, region.west);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                }

                // Runs last, once every manager and all content are in place.
                if(completion != null)
                    completion.run();


            }
        });

    }
}
