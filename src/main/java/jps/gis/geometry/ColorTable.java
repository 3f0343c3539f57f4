/*
 * Holds a fixed palette of twelve Android colors; Contour picks one by elevation modulo its
 * length.
 */
package jps.gis.geometry;

import android.graphics.Color;

public abstract class ColorTable {
    static public int[] colors = new int[] { Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.DKGRAY, Color.RED, Color.MAGENTA, Color.YELLOW, Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY };

}
