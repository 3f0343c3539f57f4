/*
 * Adds up the length of the item in the static complexObject, one segment at a time between each
 * pair of consecutive vertices after converting them to grid coordinates. The total is shown as
 * the summary of the Complex.Length preference.
 */
package com.eldenia.map.google;

import android.os.Bundle;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.R;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

public class ObjectInfoPreferenceFragment extends JavadPreferenceFragment {

    public static ComplexMapItem complexObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.xml.complex_info);
        // The length is recomputed on every creation, so complexObject must be set before the
        // fragment is created.
        setSummaryForPreferences();
    }

    @Override
    public void setSummaryForPreferences() {
        super.setSummaryForPreferences();

        if (complexObject == null) return;
        ConvertAndFormat cs = ConvertAndFormat.getInstance();

        double distance = 0;
        // Runs size-1 times, so three vertices give two segments and zero or one vertex leaves the
        // total at 0.
        for (int i = 0; i < complexObject.getVertices().size()-1; i++) {

            PointMapItem begP = (PointMapItem) complexObject.getVertices().get(i);
            PointMapItem endP = (PointMapItem) complexObject.getVertices().get(i+1);

            // The returned coordinates are converted to grid below before measuring.
            Coordinate beg = begP.getCoordinateClone();
            Coordinate end = endP.getCoordinateClone();
            cs.toCWSGrid(beg);
            cs.toCWSGrid(end);

            // The lat and lon of the grid-converted points are what distanceBetween receives.
            distance += CoGoMath.distanceBetween(beg.lat(), beg.lon(), end.lat(), end.lon());

        }
        String text = cs.heightToStringWithUnits(distance);
        findPreference("Complex.Length").setSummary(text);

    }

}
