/*
 * Edit-text dialog that copies the input type and filters of the preference's carrier EditText
 * onto the dialog's android.R.id.edit field after the standard binding; for decimal number types
 * it uses a digit key listener and a NumberInputFilter instead.
 */
package com.eldenia.utils.preferences;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;

import androidx.preference.EditTextPreferenceDialogFragmentCompat;

import com.eldenia.utils.filters.NumberInputFilter;

public class JavadEditTextPreferenceDialogFragmentCompat extends EditTextPreferenceDialogFragmentCompat {
    /**
     * Set only in newInstance and not saved in the arguments Bundle, so in a fragment the
     * framework recreates it is null and the field keeps its default setup.
     */
    public EditText mEditText2;
    static public JavadEditTextPreferenceDialogFragmentCompat newInstance(String key, EditText mEditText) {
        final JavadEditTextPreferenceDialogFragmentCompat fragment = new JavadEditTextPreferenceDialogFragmentCompat();

        fragment.mEditText2 = mEditText;

        Bundle b = new Bundle(1);
        b.putString("key", key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        EditText mEditText1 = (EditText) view.findViewById(android.R.id.edit);
        if (null != mEditText1 && null != mEditText2) {
            int _inputType = mEditText2.getInputType();
            InputFilter[] _filters = mEditText2.getFilters();

            mEditText1.setInputType(_inputType);
            mEditText1.setFilters(_filters);

            // Requires both the number-class bit and the decimal bit; the signed flag adds + and -
            // to the allowed characters, and the copied filters are replaced.
            if ((_inputType & InputType.TYPE_CLASS_NUMBER) != 0 && (_inputType &
                    InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0) {
                mEditText1.setKeyListener(DigitsKeyListener.getInstance((_inputType &
                        InputType.TYPE_NUMBER_FLAG_SIGNED) != 0 ? "+-0123456789.#" : "0123456789.#" ));
                mEditText1.setFilters(new InputFilter[] { new NumberInputFilter() });
            }

        }
    }
}
