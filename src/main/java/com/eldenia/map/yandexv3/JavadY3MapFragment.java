/*
 * Fragment that fills the MapComponent role with a Yandex MapKit MapView. onCreateView sets the
 * MapKit API key and initializes MapKitFactory before it inflates yandex_layout and looks up the
 * map view, so both the library and mapView are ready before onStart. onStart and onStop pass the
 * lifecycle to MapKitFactory and the view in mirrored order. zoomMenu shows a two-choice dialog
 * that leads to zoomAllPoints or zoomAll.
 */
package com.eldenia.map.yandexv3;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.GripPoint;
import com.eldenia.map.MapComponent;
import com.eldenia.map.R;
import com.eldenia.map.SelectionRunnable;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.TriangleMesh;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.mapview.MapView;

import java.util.List;

public class JavadY3MapFragment extends Fragment implements MapComponent{
    /**
     * Passed to MapKitFactory.setApiKey in onCreateView, which must happen before
     * MapKitFactory.initialize.
     */
    public final String MAPKIT_API_KEY = "YOUR_MAPKIT_API_KEY";
    /**
     * Assigned in onCreateView. onStart and onStop use it directly, so they rely on the view
     * having been created first.
     */
    public MapView mapView;

    @Override
    public void addToSelection(ComplexMapItem item) {

    }

    @Override
    public void removeComplex(ComplexMapItem curentCntour) {

    }

    @Override
    public void updateComplex(ComplexMapItem curentCntour) {

    }

    @Override
    public void deletePoint(MapItem point) {

    }

    @Override
    public void setCurrentColor(int color) {

    }

    @Override
    public int getCurrentColor() {
        return 0;
    }

    @Override
    public double getSnapSize() {
        return 0;
    }

    @Override
    public ComplexMapItem selectAtPoint(Coordinate coord) {
        return null;
    }

    @Override
    public void selectAtPoint(Coordinate coord, SelectionRunnable listener) {

    }

    @Override
    public void snap(Coordinate coord, SelectionRunnable listener) {

    }

    @Override
    public void setNorthDirection(float azimuth) {

    }

    @Override
    public void moveGripToPosition(GripPoint grip, Coordinate coord) {

    }

    @Override
    public void hideSnapPoint() {

    }

    @Override
    public Point convertToScreen(Object coord) {
        return null;
    }

    @Override
    public Coordinate convertToMap(Point coord) {
        return null;
    }

    @Override
    public void setStakeoutMode(boolean stakeoutMode) {

    }

    @Override
    public void setDrawTexts(boolean drawDistance,
                             boolean drawDistanceVertical, boolean drawAzimuth, boolean drawSlope) {

    }

    @Override
    public void setPoints(List points) {

    }

    @Override
    public void updateItem(MapItem point) {

    }

    @Override
    public float getMapScale() {
        return 0;
    }

    @Override
    public Coordinate snap(Coordinate coord) {
        return null;
    }

    @Override
    public double getTextSize() {
        return 0;
    }

    @Override
    public void setMapListener(MapEventListener listener) {

    }

    @Override
    public void createSnapshot(String full_fileName) {

    }

    @Override
    public boolean supportsArcAction() {
        return false;
    }

    @Override
    public void setPoints(List items, List surfaces,
                          TriangleMesh mesh, Runnable onComplete) {

    }

    @Override
    public void showSnapPoint(float x, float y) {

    }

    @Override
    public void setMapItemClickListener(MapItemClickListener listener) {

    }

    @Override
    public void setConvertAndFormat(ConvertAndFormat formatter) {

    }

    @Override
    public void zoomAll() {

    }

    @Override
    public void zoomAllPoints() {

    }

    @Override
    public void zoomTo(List selected_objects) {

    }

    @Override
    public void zoomTo(MapItem object, int epsg_type) {

    }

    @Override
    public void zoomTo(MapItem object) {

    }

    @Override
    public List<ComplexMapItem> getSelectedObjects() {
        return null;
    }

    @Override
    public void zoomIn() {

    }

    @Override
    public void zoomOut() {

    }

    /**
     * Builds the dialog each time it is called, and it does nothing until the user picks an entry.
     */
    @Override
    public void zoomMenu() {
        // The order of the labels matters: the click handler maps position 0 to zoomAllPoints and
        // position 1 to zoomAll.
        final CharSequence[] items = {
                "Zoom All Points", "Zoom All With Location"
        };

        // Uses the host activity as the dialog context, so the fragment must be attached when this
        // runs.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Zoom");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
                // Any position other than 0 or 1 is ignored, which only matters if the labels
                // array grows.
                if(item == 0){
                    zoomAllPoints();
                }else if(item == 1){
                    zoomAll();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set the api key before calling initialize on MapKitFactory.
        MapKitFactory.setApiKey(MAPKIT_API_KEY);
        // Initialize the MapKit library.
        MapKitFactory.initialize(getActivity());

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.yandex_layout, container,  false);

        // Looks up the view with id mapview inside yandex_layout. The lifecycle methods below
        // depend on that lookup succeeding.
        mapView = v.findViewById(R.id.mapview);
        return v;
    }

    @Override
    public void onStart() {
        // Starts the fragment first, then MapKit, then the view. onStop undoes this in the reverse
        // order.
        super.onStart();
        MapKitFactory.getInstance().onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        // Stops the view before MapKit and calls the superclass last, mirroring onStart.
        mapView.onStop();
        MapKitFactory.getInstance().onStop();
        super.onStop();
    }

    public void setPositionTracking(boolean activated){

    }
}
