/*
 * Edit screen for a text complex object whose text is stored as the object's name. onResume loads
 * the object by id, shows its type and dbid, puts the name into the edit field and sets the color
 * controls; saveComplexObject writes the field back as the name, updates the database record and
 * refreshes the representation if the color changed.
 */
package com.eldenia.storage.gui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.VSComplexObject;

public class ComplexObjectTextActivity extends BaseComplexObjectActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_complex_object_text);
    }

    @Override
    public void onResume() {
        super.onResume();

        JobDB db = JobDB.getInstance();

        Intent i = getIntent();

        if (i.hasExtra("ComplexObjectDbId")) {
            // Without the extra, _object keeps whatever value it already holds.
            _object = db.findComplexObjectById((int) i.getLongExtra("ComplexObjectDbId", -1));
            if (_object != null) {
                TextView textId = (TextView) findViewById(R.id.textDbId);
                String typeText = ComplexObjectListAdapter.complexObjectType2String(_object.type);
                textId.setText(typeText + " " + _object.dbid);

                EditText editText = (EditText) findViewById(R.id.editText);
                editText.setText(this._object.getName());

                setColorControls();
            }
        }

        hideSoftKeyboard();
    }

    @Override
    public boolean saveComplexObject() {
        if (_object == null) {
            return false;
        }

        boolean locationColorChanged = updateColorFromControls();

        EditText editText = (EditText) findViewById(R.id.editText);

        if (_object instanceof VSComplexObject) {
            _object.name = editText.getText().toString();
        }

        JobDB db = JobDB.getInstance();
        // The update passes false as its third argument, whereas the polygon screen passes true.
        boolean result = db.updateComplexObject(_object.dbid, _object, false);

        if (locationColorChanged) {
            db.modifyComplexObjectRepresentation(_object);
        }

        return result;
    }
}
