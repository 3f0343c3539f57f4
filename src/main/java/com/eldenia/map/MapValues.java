/*
 * Holds one colour shared across the process, red by default.
 */
package com.eldenia.map;

import android.graphics.Color;

public abstract class MapValues {

    public static int currentColor = Color.RED;
}
