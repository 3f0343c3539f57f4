/*
 * Hosts a Google map, shows a custom info window for each marker, and routes taps to shapes.
 * markerMap links markers to MapItems and is the lookup shared by the info-window adapter and the
 * click handlers. While dimLine or dimArea is set, tapping the map or a point marker adds a
 * coordinate to that shape and redraws the overlay view drawView. Otherwise a marker tap just
 * opens its info window. onStart wires the map-type toggle button and, if a map is available,
 * installs the listeners. Each camera change also redraws the overlay.
 */
package com.eldenia.map.google;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.eldenia.cs.CS;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.R;
import com.eldenia.map.ScrArea;
import com.eldenia.map.ScrLine;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;

import java.util.HashMap;
import java.util.Map;

public class JavadMapFragment extends SupportMapFragment implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraChangeListener {
    /**
     * While non-null, map taps and point-marker taps add coordinates to this line, and it takes
     * precedence over dimArea.
     */
    public ScrLine dimLine = null;
    /**
     * Receives taps only while dimLine is null.
     */
    public ScrArea dimArea = null;
    public GoogleMap mMap = null;
    /**
     * Optional receiver of info-window clicks, and those clicks are ignored while it is null.
     */
    public MapItemClickListener mListner;
    /**
     * Maps each Marker to the MapItem it shows. Markers missing from it get info windows built
     * from their position alone and are never added to shapes.
     */
    public Map markerMap;
    public boolean moveMap;

    /**
     * Supplies only the inner contents of the info window, and because getInfoWindow returns null
     * the map keeps its default frame around them.
     */
    public class PopupAdapter implements GoogleMap.InfoWindowAdapter {
        public LayoutInflater mInflater;

        public PopupAdapter(LayoutInflater layoutInflater) {
            this.mInflater = layoutInflater;
        }

        @Override
        public View getInfoContents(Marker marker) {
            View inflate = this.mInflater.inflate(R.layout.map_popup, (ViewGroup) null);
            ((TextView) inflate.findViewById(R.id.title)).setText(marker.getTitle());
            MapItem mapItem = (MapItem) JavadMapFragment.this.markerMap.get(marker);
            Coordinate coordinateClone = null;
            String code = null;
            String comment = null;
            // Point items supply their stored coordinate, code and comment. Any other case,
            // including a marker with no mapped item, falls back to the marker's position as a
            // WGS84 coordinate at height 0 with no code or comment.
            if (mapItem instanceof PointMapItem) {
                coordinateClone = ((PointMapItem) mapItem).getCoordinateClone();
                code = ((PointMapItem) mapItem).getCode();
                comment = ((PointMapItem) mapItem).getComment();
            } else {
                LatLng position = marker.getPosition();
                coordinateClone = Coordinate.WGS84Coordinate(position.latitude, position.longitude, 0.0d);
            }
            ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
            // The coordinate goes through toCWS before coordinateToStrings formats it, and the
            // result is read at indexes 0 to 2 below, so it must hold at least three strings.
            convertAndFormat.toCWS(coordinateClone);
            String[] coordinateToStrings = convertAndFormat.coordinateToStrings(coordinateClone);
            // Labels follow the type of the favourite that matches csid, and with no csid or no
            // match the CWS short names are used.
            CS cSFavorite = coordinateClone.csid != null ? CSFavorites.getInstance().findCSFavorite(coordinateClone.csid) : null;
            String[] cWSShortCoordinateNames = cSFavorite != null ? convertAndFormat.getShortCoordinateNamesForType(cSFavorite.type) : convertAndFormat.getCWSShortCoordinateNames();
            ((TextView) inflate.findViewById(R.id.snippetLat)).setText(String.format("%s: %s", cWSShortCoordinateNames[0], coordinateToStrings[0]));
            ((TextView) inflate.findViewById(R.id.snippetLon)).setText(String.format("%s: %s", cWSShortCoordinateNames[1], coordinateToStrings[1]));
            ((TextView) inflate.findViewById(R.id.snippetHeight)).setText(String.format("%s: %s", cWSShortCoordinateNames[2], coordinateToStrings[2]));
            TextView textView = (TextView) inflate.findViewById(R.id.snippetCode);
            // The code and description rows are shown (VISIBLE, 0) only for non-empty text and
            // removed from layout (GONE, 8) otherwise, so empty fields leave no blank line.
            if (code != null && code.length() > 0) {
                textView.setVisibility(0);
                textView.setText(String.format("%s: %s", JavadMapFragment.this.__("Code"), code));
            } else {
                textView.setVisibility(8);
            }
            TextView textView2 = (TextView) inflate.findViewById(R.id.snippetDescription);
            if (comment != null && comment.length() > 0) {
                textView2.setVisibility(0);
                textView2.setText(String.format("%s: %s", JavadMapFragment.this.__("Descr."), comment));
            } else {
                textView2.setVisibility(8);
            }
            inflate.setClickable(true);
            return inflate;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
    }

    // Translates the text through the hosting activity, or returns it unchanged when detached
    public String __(String str) {
        JavadActivity javadActivity = (JavadActivity) getActivity();
        return javadActivity != null ? javadActivity.__(str) : str;
    }

    public JavadMapFragment() {
        this.markerMap = new HashMap();
    }

    public GoogleMap getMap() {
        return this.mMap;
    }

    /**
     * Redraws and shows the host activity's drawView, and does nothing while detached or when the
     * activity has no such view.
     */
    public void invalidateDrawView() {
        if (getActivity() == null) {
            return;
        }
        View findViewById = getActivity().findViewById(R.id.drawView);
        if (findViewById != null) {
            findViewById.invalidate();
            findViewById.setVisibility(0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Redraws the overlay on every camera change, so it is refreshed for the new camera position.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        invalidateDrawView();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps this fragment instance across configuration changes, so markerMap, dimLine and
        // dimArea survive events such as a rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        MapItem mapItem;
        // mapItem is assigned inside the condition, and the listener is called only when both the
        // listener and a mapped item exist.
        if (this.mListner == null || (mapItem = (MapItem) this.markerMap.get(marker)) == null) {
            return;
        }
        this.mListner.onMapItemWindowClick(mapItem);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Wires the imageButton1 toggle in the host activity. Then, only if getMap returns a map, it
     * turns on zoom controls and installs the camera, info-window, marker-click and map-click
     * handlers.
     */
    @Override
    public void onStart() {
        ((ImageButton) getActivity().findViewById(R.id.imageButton1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (JavadMapFragment.this.getMap() == null) {
                    return;
                }
                // 1 and 2 are GoogleMap's normal and satellite types, and any type other than 1
                // switches back to normal. The button then shows the icon of the type the next
                // press will select.
                if (JavadMapFragment.this.getMap().getMapType() == 1) {
                    JavadMapFragment.this.getMap().setMapType(2);
                    ((ImageButton) view).setImageResource(R.drawable.map_icon);
                    return;
                }
                JavadMapFragment.this.getMap().setMapType(1);
                ((ImageButton) view).setImageResource(R.drawable.sat_icon);
            }
        });
        GoogleMap map = getMap();
        if (map != null) {
            map.getUiSettings().setZoomControlsEnabled(true);
            map.setOnCameraChangeListener(this);
            map.setInfoWindowAdapter(new PopupAdapter(getActivity().getLayoutInflater()));
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    Coordinate coordinateClone;
                    // Marker taps add to a shape only for PointMapItem markers, using their stored
                    // coordinate, and other markers return false so the map applies its default
                    // handling.
                    if (JavadMapFragment.this.dimLine != null) {
                        MapItem mapItem = (MapItem) JavadMapFragment.this.markerMap.get(marker);
                        if (!(mapItem instanceof PointMapItem)) {
                            return false;
                        }
                        coordinateClone = ((PointMapItem) mapItem).getCoordinateClone();
                        JavadMapFragment.this.dimLine.addCoordinate(coordinateClone);
                    } else if (JavadMapFragment.this.dimArea != null) {
                        MapItem mapItem2 = (MapItem) JavadMapFragment.this.markerMap.get(marker);
                        if (!(mapItem2 instanceof PointMapItem)) {
                            return false;
                        }
                        coordinateClone = ((PointMapItem) mapItem2).getCoordinateClone();
                        JavadMapFragment.this.dimArea.addCoordinate(coordinateClone);
                    } else {
                        // With no shape active, the info window is opened explicitly, and both
                        // branches return false, which leaves the map's default marker handling in
                        // place.
                        if (!marker.isInfoWindowShown()) {
                            marker.showInfoWindow();
                            return false;
                        }
                        return false;
                    }
                    JavadMapFragment.this.invalidateDrawView();
                    // Returning true marks the tap as consumed, so the map skips its default
                    // marker behaviour once the point has been added.
                    return true;
                }
            });
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    Log.d("Pas", String.format("%f;%f ", Double.valueOf(latLng.latitude), Double.valueOf(latLng.longitude)));
                    // Map taps become WGS84 coordinates at height 0 added to the active shape.
                    // With no shape active, coordinate stays null and nothing is redrawn.
                    Coordinate coordinate = null;
                    if (JavadMapFragment.this.dimLine != null) {
                        Coordinate WGS84Coordinate = Coordinate.WGS84Coordinate(latLng.latitude, latLng.longitude, 0.0d);
                        JavadMapFragment.this.dimLine.addCoordinate(WGS84Coordinate);
                        coordinate = WGS84Coordinate;
                    } else if (JavadMapFragment.this.dimArea != null) {
                        coordinate = Coordinate.WGS84Coordinate(latLng.latitude, latLng.longitude, 0.0d);
                        JavadMapFragment.this.dimArea.addCoordinate(coordinate);
                    }
                    if (coordinate == null) {
                        return;
                    }
                    JavadMapFragment.this.invalidateDrawView();
                }
            });
        }
        this.moveMap = true;
        super.onStart();
    }
}
