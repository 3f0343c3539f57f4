/*
 * Plain Preference subclass whose four constructors forward to the matching superclass
 * constructors; it adds no behavior, so it acts as an ordinary Preference wherever it is declared.
 */
package com.eldenia.utils.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class RingtonPreference extends Preference {
    public RingtonPreference(Context context) {
        super(context);
    }

    public RingtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RingtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RingtonPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
