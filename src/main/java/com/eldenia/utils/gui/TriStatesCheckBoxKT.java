/*
 * Keeps the three-way state in _state and mirrors it on the base check box. setState marks the box
 * checked only for 2 and swaps the button drawable to match, and each constructor starts at 0.
 */
package com.eldenia.utils.gui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.eldenia.utils.R;

/**
 * A check box with three states: 0 unchecked, 1 some (indeterminate), 2 checked.
 */
public class TriStatesCheckBoxKT extends AppCompatCheckBox {
    public int _state = 0;
    //--------------------------------------------------------------------------
    public TriStatesCheckBoxKT(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setState(0);
    }
    //--------------------------------------------------------------------------
    public TriStatesCheckBoxKT(Context context, AttributeSet attrs) {
        super(context, attrs);
        setState(0);
    }
    //--------------------------------------------------------------------------
    public TriStatesCheckBoxKT(Context context) {
        super(context);
        setState(0);
    }
    //--------------------------------------------------------------------------
    public int getState() {
        return _state;
    }
    //--------------------------------------------------------------------------
    public void setState(int state) {
        // There is no range check: a value other than 1 or 2 shows the unchecked drawable, but
        // getState returns it as stored.
        _state = state;
        // State 1 leaves the box unchecked, so isChecked cannot tell 0 from 1; read getState
        // instead.
        setChecked(state == 2);
        setButtonDrawable(state == 2 ? R.drawable.check3_ic_checked
                : (state == 1 ? R.drawable.check3_ic_indeterminate : R.drawable.check3_ic_unchecked));
    }
    //--------------------------------------------------------------------------
}
