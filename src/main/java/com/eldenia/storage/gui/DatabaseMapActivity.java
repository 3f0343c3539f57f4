/*
 * Map screen that draws stored points by category together with the shared
 * BaseMapActivity.additionalGraphics. A "Layers" menu entry opens a multi-choice dialog whose
 * checks set static category flags, and each change rebuilds the map through resetPoints. The
 * event listener installed by resetPoints reports a map region that bounds the additional
 * graphics, so the map can open on them. The other listener callbacks return null or false, or do
 * nothing.
 */
package com.eldenia.storage.gui;

import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.BaseMapActivity;
import com.eldenia.map.MapComponent;
import com.eldenia.maplist.map.BaseProviderMapActivity;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.dialogs.ListMultiChooserDialog;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.Boundary;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapRegion;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseMapActivity extends BaseProviderMapActivity {
    /**
     * Static, so the choices are shared by all instances and survive recreating the activity
     * within the process. They default to false, so no stored points appear until a category is
     * chosen.
     */
    public static boolean showSurveyPoints;
    public static boolean showDesignPoints;
    public static boolean showTSPoints;
    public static boolean showRTKBasesPoints;
    public static boolean showCatalogPoints;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean recValue = super.onCreateOptionsMenu(menu);
        // Item id 48 is matched in onOptionsItemSelected, and order 123 places it among the base
        // class's entries.
        menu.add(Menu.NONE, 48, 123, __("Layers")).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return recValue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 48) {
            // Indices 0 to 4 follow the label order below and pre-check the categories that are
            // currently shown.
            List<Integer> intList = new ArrayList<>();
            if (showSurveyPoints)
                intList.add(0);
            if (showDesignPoints)
                intList.add(1);
            if (showTSPoints)
                intList.add(2);
            if (showRTKBasesPoints)
                intList.add(3);
            if (showCatalogPoints)
                intList.add(4);

            new ListMultiChooserDialog("Map Objects",
                    Arrays.asList(__("Survey Points"),
                            __("Design Points"),
                            __("TS Points"),
                            __("RTK Bases"),
                            __("Catalog Points")),
                    intList,
                    new ListMultiChooserDialog.ParamRunnable() {

                        // Called once per toggled entry, so the map is rebuilt on each change
                        // rather than when the dialog closes.
                        public void run(int index, boolean isChecked) {

                            if (index == 0)
                                showSurveyPoints = isChecked;
                            else if (index == 1)
                                showDesignPoints = isChecked;
                            else if (index == 2)
                                showTSPoints = isChecked;
                            else if (index == 3)
                                showRTKBasesPoints = isChecked;
                            else if (index == 4)
                                showCatalogPoints = isChecked;

                            resetPoints();
                        }
                    }
            ).show(getSupportFragmentManager(), "");
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void resetPoints() {
        Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.map);
        // Without a MapComponent in the map container there is nothing to update.
        if (!(mapFragment instanceof MapComponent))
            return;

        MapComponent mapComponent = (MapComponent) mapFragment;

        // Categories are added in the fixed order survey, design, TS, then RTK bases, with
        // additional point graphics after them.
        ArrayList<PointMapItem> points = new ArrayList<PointMapItem>();
        if (showSurveyPoints)
            points.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getSurveyPoints()));
        if (showDesignPoints)
            points.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getDesignPoints()));
        if (showTSPoints)
            points.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getTSPoints()));
        if (showRTKBasesPoints)
            points.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getRTKBases()));

        ArrayList<ComplexMapItem> complexMapItems = new ArrayList<ComplexMapItem>();
        // Additional graphics are split by type: points join the point list and complex items go
        // to their own list.
        if (BaseMapActivity.additionalGraphics != null) {
            for (int i = 0; i < BaseMapActivity.additionalGraphics.size(); i++) {
                Object graphic = BaseMapActivity.additionalGraphics.get(i);
                if (graphic instanceof PointMapItem) {
                    points.add((PointMapItem) graphic);
                }
                if (graphic instanceof ComplexMapItem) {
                    complexMapItems.add((ComplexMapItem) graphic);
                }
            }
        }

        // Both trailing arguments are null.
        mapComponent.setPoints(points, complexMapItems, null, null);

        MapSettings settings = MapSettings.getInstance();
        mapComponent.setDrawTexts(settings.isDrawTextNames(), settings.isDrawTextCodes(), settings.isDrawTextHeights(), settings.isDrawTextDescriptions());

        if (mapComponent != null) {
            mapComponent.setMapListener(getMapEventListener());
        }

        // Zooms only to the point-type additional graphics, and only when at least one exists.
        if (BaseMapActivity.additionalGraphics != null) {
            ArrayList<PointMapItem> additionalList = new ArrayList<PointMapItem>();
            for (int i = 0; i < BaseMapActivity.additionalGraphics.size(); i++) {
                if (BaseMapActivity.additionalGraphics.get(i) instanceof PointMapItem) {
                    additionalList.add((PointMapItem) BaseMapActivity.additionalGraphics.get(i));
                }
            }
            if (additionalList.size() > 0) {
                mapComponent.zoomTo(additionalList);
            }
        }
    }


    public List<ComplexMapItem> getComplexMapItems() {
        return null;
    }

    public MapEventListener getMapEventListener() {
        return new MapEventListener() {

            public ComplexMapItem getComplexById(int i) {
                return null;
            }

            public List getComplexItems() {
                return getComplexMapItems();
            }

            @Override
            public MapItem getItemByTypeId(int dbType, int dbid) {
                return null;
            }

            @Override
            public MapRegion getMapRegion() {
                // Bounds only the additional graphics that are list items with a coordinate that
                // toWGS84 converts successfully; any other item is skipped.
                if (BaseMapActivity.additionalGraphics != null && BaseMapActivity.additionalGraphics.size() > 0) {

                    ConvertAndFormat convert = ConvertAndFormat.getInstance();

                    Boundary bd = new Boundary();

                    for (int i = 0; i < BaseMapActivity.additionalGraphics.size(); i++) {
                        if (!(BaseMapActivity.additionalGraphics.get(i) instanceof ListItem))
                            continue;
                        ListItem selItem = (ListItem) BaseMapActivity.additionalGraphics.get(i);

                        Coordinate coordinate = selItem.getCoordinateClone();
                        if (coordinate == null)
                            continue;

                        if (coordinate instanceof Coordinate) {
                            if (!convert.toWGS84((Coordinate) coordinate))
                                continue;
                        }

                        bd.addPoint(coordinate.lat(), coordinate.lon(), coordinate.alt());
                    }

                    // Arguments are passed as max latitude, min longitude, min latitude, max
                    // longitude.
                    return new MapRegion(bd.getMaxLat(), bd.getMinLon(), bd.getMinLat(), bd.getMaxLon());
                }

                return null;
            }

            @Override
            public boolean setMapRegion(MapRegion region) {
                // Region changes from the map are not taken up.
                return false;
            }

            @Override
            public void modifyComplexObjectVertex(ComplexMapItem mapItem, int index, String name, double lat, double lon, double hgt) {
            }

            @Override
            public void modifyComplexObjectVertex(final ComplexMapItem mapItem, final int index, int i, long l) {

            }

        };
    }
}
