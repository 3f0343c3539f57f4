/*
 * Stores a coordinate as one string of three parts joined by newlines, such as "0\n0\n0", and
 * edits it in a dialog with three text fields. When its view binds,
 * CoordinatePickerDialogPrefFragCompat calls setDialogControls, which fills the fields from
 * currentValue, chooses the keyboard mode and sets hints from nameTitles. On close it calls
 * onDialogClosed, which joins the fields again, persists the string and notifies the change
 * listener.
 */
package com.eldenia.utils.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceViewHolder;

import com.google.android.material.textfield.TextInputLayout;
import com.eldenia.utils.R;
import com.eldenia.utils.filters.DegreeInputFilter;

import java.util.Locale;

public class CoordinatePickerPreference extends DialogPreference {
    public View _view;
    public EditText editText1;
    public EditText editText2;
    public EditText editText3;
    /**
     * Newline-joined three-part value, set by onSetInitialValue, setPosition and a confirmed
     * dialog.
     */
    public String currentValue;
    /**
     * Hint labels for the three fields in order; a missing entry gives an empty hint.
     */
    public String[] nameTitles;

    public CoordinatePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getDialogLayoutResource() {
        return R.layout.dialog_coordspicker;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        _view = holder.itemView;
    }

    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // The text fields are assigned only in setDialogControls, so this needs a prior dialog
            // bind.
            currentValue = new String(editText1.getText() + "\n" + editText2.getText() + "\n" + editText3.getText());
            persistString(currentValue);
            // The value is already persisted when the listener runs, and its boolean result is not
            // used.
            if (getOnPreferenceChangeListener() != null) {
                getOnPreferenceChangeListener().onPreferenceChange(this, currentValue);
            }
        }
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    public void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // With no default the value starts as three zeros; otherwise the default string is used as
        // is.
        currentValue = (defaultValue == null) ? "0\n0\n0" : (String) defaultValue;
        super.onSetInitialValue(restorePersistedValue, defaultValue);
    }

    public String[] getNames() {
        return nameTitles;
    }

    public void setNames(String[] newNameTitles) {
        nameTitles = newNameTitles;
    }


    /**
     * Pads _value with '!' until its width, measured with a default Paint, reaches the width of
     * length '!' characters, then turns every '!' into a space, including any '!' that was already
     * in _value.
     */
    public static String strLen(String _value, int length) {
        String _fillArea = "";
        while (_fillArea.length() < length)
            _fillArea += "!";

        Paint _paint = new Paint();
        Rect _textRect = new Rect();
        _paint.getTextBounds(_fillArea, 0, _fillArea.length(), _textRect);
        Rect _itemTextRect = new Rect();
        // Measures before each append, so a value that is already wide enough gets no padding; the
        // length check stops padding near 100 characters.
        do {
            _paint.getTextBounds(_value, 0, _value.length(), _itemTextRect);
            if (_itemTextRect.width() >= _textRect.width())
                break;
            _value += "!";
        } while (_value.length() < 100);

        return _value.replace("!", " ");
    }

    public String[] getPosition() {
        if (currentValue == null)
            return new String[]{"", "", ""};

        // String.split drops trailing empty parts, so "1\n2\n" yields two entries; callers check
        // the length before indexing.
        return currentValue.split("\n");
    }

    public void setPosition(String value1, String value2, String value3) {
        // Persists without notifying the change listener, unlike a confirmed dialog.
        currentValue =  String.format("%s\n%s\n%s", value1, value2, value3);
        persistString(currentValue);
    }

    public void setDialogControls(View view) {
        editText1 = view.findViewById(R.id.coord_editText1);
        editText2 = view.findViewById(R.id.coord_editText2);
        editText3 = view.findViewById(R.id.coord_editText3);

        TextInputLayout textView1 = view.findViewById(R.id.coord_textView1);
        TextInputLayout textView2 = view.findViewById(R.id.coord_textView2);
        TextInputLayout textView3 = view.findViewById(R.id.coord_textView3);

        String[] _value = getPosition();
        editText1.setText((_value != null && _value.length > 0) ? _value[0] : "");
        editText2.setText((_value != null && _value.length > 1) ? _value[1] : "");
        editText3.setText((_value != null && _value.length > 2) ? _value[2] : "");

        // An apostrophe in the stored first part selects text entry with DegreeInputFilter on the
        // first two fields; otherwise those fields take signed decimal numbers.
        if (_value != null && _value.length > 0 && _value[0].contains("'")) {
            editText1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                    InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                    InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText1.setFilters(new InputFilter[]{new DegreeInputFilter()});
            editText2.setFilters(new InputFilter[]{new DegreeInputFilter(180)}); // 180 degree east and west
        } else {
            editText1.setInputType(InputType.TYPE_CLASS_NUMBER |
                    InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            editText2.setInputType(InputType.TYPE_CLASS_NUMBER |
                    InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            editText2.setFilters(new InputFilter[]{});
            editText2.setFilters(new InputFilter[]{});
        }

        // Upper-casing with Locale.US keeps the hints independent of the device locale.
        textView1.setHint((nameTitles != null && nameTitles.length > 0) ? nameTitles[0].toUpperCase(Locale.US) : "");
        textView2.setHint((nameTitles != null && nameTitles.length > 1) ? nameTitles[1].toUpperCase(Locale.US) : "");
        textView3.setHint((nameTitles != null && nameTitles.length > 2) ? nameTitles[2].toUpperCase(Locale.US) : "");

        // Keeps the keyboard from replacing the dialog with a full-screen editor in landscape.
        editText1.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText2.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText3.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

}
