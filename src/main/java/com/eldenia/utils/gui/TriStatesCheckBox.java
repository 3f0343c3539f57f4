/*
 * Subclass of TriStatesCheckBoxKT that adds no behavior. Each of its three constructors passes its
 * arguments unchanged to the matching superclass constructor, so it can be created in code or
 * inflated from layout XML with attributes and an optional default style.
 */
package com.eldenia.utils.gui;

import android.content.Context;
import android.util.AttributeSet;

public class TriStatesCheckBox extends TriStatesCheckBoxKT {
    //--------------------------------------------------------------------------
    public TriStatesCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    //--------------------------------------------------------------------------
    public TriStatesCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    //--------------------------------------------------------------------------
    public TriStatesCheckBox(Context context) {
        super(context);
    }
    //--------------------------------------------------------------------------
}
