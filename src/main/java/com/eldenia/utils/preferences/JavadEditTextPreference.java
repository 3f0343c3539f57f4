/*
 * Edit-text preference that keeps an off-screen EditText to carry input settings. Constructors
 * that receive XML attributes copy android:inputType onto it, and setText mirrors each value into
 * it. JavadPreferenceFragment passes this EditText to the dialog fragment, which copies its setup
 * to the visible field.
 */
package com.eldenia.utils.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

public class JavadEditTextPreference extends EditTextPreference {
    public Context mContext;
    public EditText mEditText;

    public JavadEditTextPreference(Context context) {
        super(context);
        mContext = context;
        mEditText = new EditText(mContext);
    }

    public JavadEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mEditText = new EditText(mContext);

        // A result of 0 means the attribute is unset, so the EditText keeps its default input
        // type.
        int _inputType = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.inputType}).getInt(0, 0);
        if (0 != _inputType) mEditText.setInputType(_inputType);
    }

    public JavadEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr,
        int inputType) {
        // The fourth argument is passed to the superclass as its fourth parameter, and
        // android:inputType is not read here.
        super(context, attrs, defStyleAttr, inputType);
        mContext = context;
        mEditText = new EditText(mContext);
   }

    public JavadEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mEditText = new EditText(mContext);

        int _inputType = context.obtainStyledAttributes(attrs,  new int[] { android.R.attr.inputType }).getInt(0, 0);
        if (0 != _inputType) mEditText.setInputType(_inputType);
    }

    public EditText getEditText() {
        return mEditText;
    }

    @Override
    public void setText(String text) {
        // The field is assigned only after the superclass constructor returns, so a call made
        // during that constructor would find it null.
        if (null != mEditText) mEditText.setText(text);
        super.setText(text);
    }
}
