/*
 * Holds one title and value pair, plus display settings for the title size and the value colour.
 */
package com.eldenia.storage.gui;

import android.graphics.Color;

import com.eldenia.utils.ThemeUtils;

public class SILine {

    public enum TitleTextSize {SMALL, MEDIUM, LARGE}

    public String title;
    public String value;
    /**
     * Set to MEDIUM by the constructors that take no size.
     */
    public TitleTextSize titleTextSize;
    public int valueColor;

    public SILine(String title, String value) {
        this.title = title;
        this.value = value;
        this.titleTextSize = TitleTextSize.MEDIUM;
        // Picks a default value colour that contrasts with the theme: white on the black theme and
        // black otherwise.
        this.valueColor = ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK;
    }

    public SILine(String title, String value, int valueColor) {
        this.title = title;
        this.value = value;
        this.titleTextSize = TitleTextSize.MEDIUM;
        this.valueColor = valueColor;
    }

    public SILine(String title, String value, TitleTextSize titleTextSize) {
        this.title = title;
        this.value = value;
        this.titleTextSize = titleTextSize;
        this.valueColor = ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK;
    }
}
