/*
 * Builds the map fragment for the provider set in MapSettings. Google fragments get their
 * clustering and background type set, and no-background or raster maps get either an OpenGL or a
 * canvas fragment. shouldFinish reports the DXF-over-Teigha case separately.
 */
package com.eldenia.map;

import android.annotation.SuppressLint;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.eldenia.map.canvas.JavadCanvasMapFragment;
import com.eldenia.map.google.JavadCMapFragment;
import com.eldenia.map.mapbox.MapBoxFragment;
import com.eldenia.map.opengl.JavadOpenGLMapFragment;
import com.eldenia.map.osm.JavadOsmMapFragment;
import com.eldenia.map.teigha.JavadTeighaMapFragment;
import com.eldenia.map.yandexv3.JavadY3MapFragment;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.map.MapSettings;
import com.opendesign.android.TeighaDWGJni;

public abstract class MapFragmentCreator {


    @SuppressLint("RestrictedApi")
    public static Fragment createMapFragment(Fragment oldMapFragment) {

        MapSettings mapSettings = MapSettings.getInstance();
        Fragment mapFragment;

        boolean isGoogleMap = mapSettings.getMapProvider() == MapSettings.MapProvider.GOOGLE;
        boolean isYandexMap = mapSettings.getMapProvider() == MapSettings.MapProvider.YANDEX;
        boolean isDxfMap = mapSettings.getMapProvider() == MapSettings.MapProvider.DXF;
        boolean isMapboxMap = mapSettings.getMapProvider() == MapSettings.MapProvider.MAPBOX;
        boolean isNoBackgroundMap = mapSettings.getMapProvider() == MapSettings.MapProvider.NOBACKGROUND ||
                mapSettings.getMapProvider() == MapSettings.MapProvider.RASTERIMAGE;

        // DXF goes to Teigha only when the Teigha native library is the one loaded. Otherwise DXF
        // matches none of the branches below and ends with an OSM fragment.
        if (isDxfMap && TeighaDWGJni.loadedLibrary == TeighaDWGJni.LIBRARY.TEIGHA) {

            if (oldMapFragment == null || !(oldMapFragment instanceof JavadTeighaMapFragment)) {
                mapFragment = new JavadTeighaMapFragment();
            } else {
                // A null result means the existing Teigha fragment is kept and no new fragment is
                // made.
                mapFragment = null;
            }

        } else if (isGoogleMap) {

            JavadCMapFragment googleFragment = new JavadCMapFragment();
            googleFragment.setDisableClusters(mapSettings.isDisableClustering());

            // Each background type that is not listed, including none set, leaves the normal map
            // type. REFIEF maps to terrain.
            int type = GoogleMap.MAP_TYPE_NORMAL;
            if (mapSettings.getGoogleMapBackgroundType() == MapSettings.GoogleMapBackground.SATELLITE)
                type = GoogleMap.MAP_TYPE_SATELLITE;
            else if (mapSettings.getGoogleMapBackgroundType() == MapSettings.GoogleMapBackground.REFIEF)
                type = GoogleMap.MAP_TYPE_TERRAIN;
            else if (mapSettings.getGoogleMapBackgroundType() == MapSettings.GoogleMapBackground.HYBRID)
                type = GoogleMap.MAP_TYPE_HYBRID;
            googleFragment.setMapType(type);

            mapFragment = googleFragment;

        } else if (isYandexMap) {

            mapFragment = new JavadY3MapFragment();

        } else if (isMapboxMap) {
            mapFragment = new MapBoxFragment();
        } else if (isNoBackgroundMap) {

            // NOBACKGROUND and RASTERIMAGE both come here. OpenGL is used only when the build
            // includes it and the 2D/3D type is 3; every other case gets a canvas fragment with
            // the raster image.
            if (JMTBranches.hasOpenGLMap() &&
                    mapSettings.getNoBackground2D3DType() == 3) {
                mapFragment = new JavadOpenGLMapFragment();
            } else {
                mapFragment = new JavadCanvasMapFragment();
                ((JavadCanvasMapFragment) mapFragment).setRasterImage(
                        mapSettings.getRasterImage());
            }
        } else {

            mapFragment = new JavadOsmMapFragment();

        }
        return mapFragment;
    }

    public static boolean shouldFinish(Fragment oldFragment) {
        // This is true for any DXF setting with an old Teigha fragment, whichever native library
        // is loaded.
        return MapSettings.getInstance().getMapProvider() == MapSettings.MapProvider.DXF && oldFragment instanceof JavadTeighaMapFragment;
    }
}
