/*
 * Shows the bearing, distance and height of the line held in the static lineObject as the
 * summaries of three preferences, each computed in the mode set by the static bearingType,
 * distanceType or heightType field. Clicking one of those preferences moves its mode to the next
 * enum constant and redraws every summary. Summaries appear only when lineObject is a ScrLine with
 * at least two coordinates, and only the first two are used. Other code must set lineObject before
 * the fragment is created, because the summaries are computed in onCreate.
 */
package com.eldenia.map.google;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.R;
import com.eldenia.map.ScrLine;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

public class LineInfoPreferenceFragment extends JavadPreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Only a ScrLine here produces figures; null or any other type leaves just the summaries set
     * by the base class.
     */
    public static Object lineObject;
    /**
     * The declaration order of the constants is the order the click handler cycles through,
     * because it steps by ordinal.
     */
    public enum Bearing {
        bGEO, bGRID;
        static public Bearing fromInteger(int x) {
            switch(x) {
                case 0:
                    return bGEO;
                case 1:
                    return bGRID;
            }
            // An out-of-range value gives null; the click handler wraps the index first, so it
            // only passes 0 or 1.
            return null;
        }
    }
    /**
     * The mode is static, so every instance of this fragment shares it and keeps it while the
     * class stays loaded.
     */
    public static Bearing bearingType = Bearing.bGEO;

    public enum Distance {
        dGEO, dGRID, dSLANT;
        static public Distance fromInteger(int x) {
            switch(x) {
                case 0:
                    return dGEO;
                case 1:
                    return dGRID;
                case 2:
                    return dSLANT;
            }
            return null;
        }
    }
    /**
     * Shared and kept in the same way as bearingType; the handler cycles it geo, grid, slant.
     */
    public static Distance distanceType = Distance.dGEO;

    public enum Height {
        hDIFF, hSLOPE, hAVG;
        static public Height fromInteger(int x) {
            switch(x) {
                case 0:
                    return hDIFF;
                case 1:
                    return hSLOPE;
                case 2:
                    return hAVG;
            }
            return null;
        }
    }
    /**
     * Shared and kept in the same way as bearingType; the handler cycles it difference, slope,
     * average.
     */
    public static Height heightType = Height.hDIFF;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loads the preference layout from dimline_info through the base class overload.
        super.onCreate(savedInstanceState, R.xml.dimline_info);
        // Summaries are computed here only when there is no saved state to restore from.
        if (savedInstanceState == null) {
            setSummaryForPreferences();
        }
        // Each of the three preferences may be absent from the layout, so each listener is
        // attached only if it is found.
        if (findPreference("MapLine.Angle") != null)
        findPreference("MapLine.Angle").
                setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        int bt = bearingType.ordinal();
                        bt++;
                        // Wraps past the last constant, for example bGRID has ordinal 1, which
                        // becomes 2, equals the count of 2, and resets to 0, giving bGEO.
                        bt = ((bt == Bearing.values().length)) ? 0 : bt;
                        bearingType = Bearing.fromInteger(bt);
                        setSummaryForPreferences();
                        // Returning false leaves the click unconsumed, so the preference's default
                        // click handling still runs.
                        return false;
                    }
                });
        if (findPreference("MapLine.Distance") != null)
            findPreference("MapLine.Distance").
                setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        int bt = distanceType.ordinal();
                        bt++;
                        // With three constants, dSLANT (2) becomes 3, which resets to 0 and gives
                        // dGEO.
                        bt = ((bt == Distance.values().length)) ? 0 : bt;
                        distanceType = Distance.fromInteger(bt);
                        setSummaryForPreferences();
                        return false;
                    }
                });
        if (findPreference("MapLine.Height") != null)
            findPreference("MapLine.Height").
                setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        int bt = heightType.ordinal();
                        bt++;
                        bt = ((bt == Height.values().length)) ? 0 : bt;
                        heightType = Height.fromInteger(bt);
                        setSummaryForPreferences();
                        return false;
                    }
                });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every change recomputes all summaries, whatever the key.
        setSummaryForPreferences();
    }

    @Override
    public void setSummaryForPreferences() {

        super.setSummaryForPreferences();

        if (lineObject==null) return;
        if (lineObject instanceof ScrLine) {

            ScrLine dim = (ScrLine) lineObject;
            Coordinate[] coordinates;
            // A null or one-point coordinate array leaves the three summaries as the base class
            // set them.
            if ((coordinates = dim.getLineCoordinates()) == null) return;
            if (coordinates.length < 2) return;
            String text;

            switch (bearingType) {
                case bGEO:
                    ConvertAndFormat cs = ConvertAndFormat.getInstance();
                    // Conversion is done in place on the array elements, and each switch converts
                    // to the system its calculation needs, so the bearing step can change the
                    // coordinates that the distance and height steps receive.
                    if (!cs.isGeographicalCS(coordinates[0].csid)) cs.toWGS84(coordinates[0]);
                    if (!cs.isGeographicalCS(coordinates[1].csid)) cs.toWGS84(coordinates[1]);
                    double bearingGeo = CoGoMath.InverseTaskBearingGeo(coordinates[0], coordinates[1]);
                    // Converts radians to degrees before formatting, for example π/2 becomes 90.
                    text = cs.angleToString(bearingGeo*180.0/Math.PI);
                    if (findPreference("MapLine.Angle") != null) {
                        findPreference("MapLine.Angle").setSummary(text);
                        findPreference("MapLine.Angle").setTitle(__("Bearing Geo"));
                    }
                    break;
                case bGRID:
                    cs = ConvertAndFormat.getInstance();
                    // A grid bearing needs both points in the grid system, so only points not
                    // already in a grid system are converted.
                    if (!cs.isGridCS(coordinates[0].csid)) cs.toCWSGrid(coordinates[0]);
                    if (!cs.isGridCS(coordinates[1].csid)) cs.toCWSGrid(coordinates[1]);
                    bearingGeo = CoGoMath.InverseTaskBearing(coordinates[0], coordinates[1]);
                    text = cs.angleToString(bearingGeo*180.0/Math.PI);
                    if (findPreference("MapLine.Angle") != null) {
                        findPreference("MapLine.Angle").setSummary(text);
                        findPreference("MapLine.Angle").setTitle(__("Bearing"));
                    }
                    break;
            }

            switch (distanceType) {
                case dGEO:
                    ConvertAndFormat cs = ConvertAndFormat.getInstance();
                    if (!cs.isGeographicalCS(coordinates[0].csid)) cs.toWGS84(coordinates[0]);
                    if (!cs.isGeographicalCS(coordinates[1].csid)) cs.toWGS84(coordinates[1]);
                    double distanceGeo = CoGoMath.InverseTaskDistanceGeo(coordinates[0], coordinates[1]);
                    // The distance goes through the same unit formatter used for heights, so it is
                    // shown in the same length units.
                    text = cs.heightToStringWithUnits(distanceGeo);
                    if (findPreference("MapLine.Distance") != null) {
                        findPreference("MapLine.Distance").setSummary(text);
                        findPreference("MapLine.Distance").setTitle(__("Distance Geo"));
                    }
                    break;
                case dGRID:
                    cs = ConvertAndFormat.getInstance();
                    if (!cs.isGridCS(coordinates[0].csid)) cs.toCWSGrid(coordinates[0]);
                    if (!cs.isGridCS(coordinates[1].csid)) cs.toCWSGrid(coordinates[1]);
                    double distance = CoGoMath.InverseTaskDistance(coordinates[0], coordinates[1]);
                    text = cs.heightToStringWithUnits(distance);
                    if (findPreference("MapLine.Distance") != null) {
                        findPreference("MapLine.Distance").setSummary(text);
                        findPreference("MapLine.Distance").setTitle(__("Distance"));
                    }
                    break;
                case dSLANT:
                    cs = ConvertAndFormat.getInstance();
                    if (!cs.isGridCS(coordinates[0].csid)) cs.toCWSGrid(coordinates[0]);
                    if (!cs.isGridCS(coordinates[1].csid)) cs.toCWSGrid(coordinates[1]);
                    // Slant distance uses the 3D calculation on grid coordinates, so the height
                    // difference counts toward it.
                    distance = CoGoMath.InverseTaskDistance3D(coordinates[0], coordinates[1]);
                    text = cs.heightToStringWithUnits(distance);
                    if (findPreference("MapLine.Distance") != null) {
                        findPreference("MapLine.Distance").setSummary(text);
                        findPreference("MapLine.Distance").setTitle(__("Distance Slant"));
                    }
                    break;
            }

            switch (heightType) {
                case hDIFF:
                    ConvertAndFormat cs = ConvertAndFormat.getInstance();
                    if (!cs.isGridCS(coordinates[0].csid)) cs.toCWSGrid(coordinates[0]);
                    if (!cs.isGridCS(coordinates[1].csid)) cs.toCWSGrid(coordinates[1]);
                    double height = CoGoMath.InverseTaskDH(coordinates[0], coordinates[1]);
                    text = cs.heightToStringWithUnits(height);
                    // With no height preference in the layout the value is computed but not shown.
                    if (findPreference("MapLine.Height") == null) break;
                    findPreference("MapLine.Height").setSummary(text);
                    findPreference("MapLine.Height").setTitle(__("Height Diff"));
                    break;
                case hSLOPE:
                    cs = ConvertAndFormat.getInstance();
                    if (!cs.isGridCS(coordinates[0].csid)) cs.toCWSGrid(coordinates[0]);
                    if (!cs.isGridCS(coordinates[1].csid)) cs.toCWSGrid(coordinates[1]);
                    double slope = CoGoMath.InverseTaskSlope(coordinates[0], coordinates[1]);
                    // The slope value is passed through the length-with-units formatter like the
                    // other height modes.
                    text = cs.heightToStringWithUnits(slope);
                    if (findPreference("MapLine.Height") == null) break;
                    findPreference("MapLine.Height").setSummary(text);
                    findPreference("MapLine.Height").setTitle(__("Height Slope"));
                    break;
                case hAVG:
                    cs = ConvertAndFormat.getInstance();
                    // Unlike the other two height modes, there is no conversion here, so the
                    // average uses whatever system the earlier bearing and distance steps left the
                    // coordinates in.
                    height = CoGoMath.InverseTaskAverageHeight(coordinates[0], coordinates[1]);
                    text = cs.heightToStringWithUnits(height);
                    if (findPreference("MapLine.Height") == null) break;
                    findPreference("MapLine.Height").setSummary(text);
                    findPreference("MapLine.Height").setTitle(__("Height Average"));
                    break;
            }

        }
    }
}
