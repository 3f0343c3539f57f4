/*
 * Edits one feature code: its name, number, comment and the list of features, each with a domain
 * type and type-specific limits. onResume loads a clone of the code named by the "Code" intent
 * extra, or builds a new code with a generated name and number, then wires the list, type spinner
 * and buttons. Edits go only into the _code copy and _enumValues. Tapping a feature fills the
 * editor through updateSelectedFeature, and addField and removeField change _code.features.
 * saveCode validates and writes the copy through JobDB; back, menu and buttons lead to it or to
 * finish.
 */
package com.eldenia.storage.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.storage.Feature;
import com.eldenia.storage.FeatureCode;
import com.eldenia.storage.FeatureDomain;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;

/**
 * _codeName stays null for a new code, and saveCode uses that to choose between insert and update.
 * _code is the working copy that all editing methods change.
 */
public class CodeActivity extends JavadActivity
{
    // previous name of Code.
    public String _codeName;
    // code definition object of Feature Code.
    public FeatureCode _code;
    // list of values (for Enum Feature Domain).
    public ArrayList _enumValues;

    /////////////////////////////////////////////////////////////////////////////////////////////////
    private class DialogClickListener implements DialogInterface.OnClickListener
    {
        /**
         * Handles both buttons of the back-press dialog. Positive closes the screen only after a
         * successful save, so a validation error leaves the user on the page to correct it.
         * Negative closes without saving anything.
         */
        public void onClick(DialogInterface dialog, int id)
        {
            switch(id)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    // saveCode already shows a toast and focuses the bad field on failure, so
                    // nothing else is needed here.
                    if (saveCode())
                        finish();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    finish();
                    break;
                default:
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onBackPressed()
    {
        // Back never closes the screen directly; the user must choose between saving and
        // discarding.
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(__("Save code"));
        b.setMessage(__("Do you want to save changes?"));
        b.setPositiveButton(__("Apply"), new DialogClickListener());
        b.setNegativeButton(__("Cancel"), new DialogClickListener());
        b.show();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The parent activity's onCreate overload takes the layout id and applies it; the views
        // looked up in onResume come from that layout.
        super.onCreate(savedInstanceState, R.layout.activity_code);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu, R.menu.code);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // When the save fails, the cancel check below does not match and the item falls through to
        // the parent handler.
        if (item.getItemId() == R.id.action_apply)
            if (saveCode()) finish();

        if (item.getItemId() == R.id.action_cancel) { finish(); return true; }

        return super.onOptionsItemSelected(item);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onResume()
    {
        // Rebuilding happens on every resume. _code survives between resumes unless a "Code" extra
        // reloads it, so features added to a new code are kept across a pause.
        super.onResume();

        // acquire database object.
        JobDB job = JobDB.getInstance();

        // request input parameter.
        Intent intent = getIntent();

        // name of passed code.
        if (intent.hasExtra("Code"))
        {
            // acquire parameter string.
            _codeName = intent.getStringExtra("Code");

            // select code.
            FeatureCode code = job.findCode(_codeName);

            // store a copy of code object.
            if (code != null) _code = code.clone();
        }
        else
            // reset code name.
            _codeName = null;

        // generate code object.
        if (_code == null)
        {
            // If the generators throw, the new code falls back to the name "" and the number 1.
            // saveCode later rejects the empty name, so the user must type one before saving.
            String codeName; try { codeName = job.generateNextCodeNameForAdd(""); } catch (Exception e) { codeName = ""; }
            _code = new FeatureCode(codeName);
            try { _code.number = job.generateNextCodeNumberForAdd(1); } catch (Exception e) { _code.number = 1; }
        }

        // Code number.
        EditText editCodeNumber = (EditText)findViewById(R.id.editCodeNumber);

        // Code name.
        EditText editCodeName = (EditText)findViewById(R.id.editCodeName);

        // pick up a code name and a code number.
        String codeName = _code != null && _code.name != null ? _code.name : job.generateNextCodeNameForAdd("");
        // For a code loaded by name, its stored number is shown. Only a zero number triggers
        // generating a fresh one.
        int codeNumber = _code != null && _code.number != 0 ? _code.number : job.generateNextCodeNumberForAdd(1);

        editCodeName.setText(codeName);
        // The number is shown as text; saveCode parses it back with Integer.parseInt.
        editCodeNumber.setText("" + codeNumber);

        // user comment.
        EditText editCodeComment = (EditText)findViewById(R.id.editCodeComment);
        // A null comment becomes an empty field, so saving writes "" rather than null.
        editCodeComment.setText( _code != null && _code.comment != null ? _code.comment : "" );

        // The list view shows only feature names, in the same order as _code.features. Because of
        // that, a click position can be used directly as an index into the features.
        ArrayList list = new ArrayList();

        // composing list of Features.
        if (_code.features != null)
        {
            for (Feature f: _code.features)
                list.add(f.name);
        }

        ListView listViewFeatures = (ListView)findViewById(R.id.listViewFeatures);
        // Comes from the parent activity and binds the plain name list to the view.
        setListViewAdapter(listViewFeatures, list);

        // when list item selected - display its parameters.
        listViewFeatures.setOnItemClickListener(
            new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView parent, View itemView, int position, long id)
                {
                    // The position maps one to one onto _code.features, because the list was built
                    // from it in order.
                    updateSelectedFeature(position);
                }
            }
        );

        // This only scrolls to the top row; it does not fire the click listener. The feature
        // editor therefore stays as it is until a row is tapped.
        listViewFeatures.setSelection(0);

        Spinner spinner = (Spinner)findViewById(R.id.spinnerType);

        // field change handler.
        spinner.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener()
            {
                public void onItemSelected(AdapterView parent, View itemView, int position, long id)
                {
                    // Every spinner change re-evaluates which type-specific controls are shown.
                    updateFieldTypeControls();
                }
                public void onNothingSelected(AdapterView<?> parent) { }
            }
        );

        // button add field.
        ImageButton buttonAdd = (ImageButton)findViewById(R.id.buttonAddField);
        // Adds a feature built from whatever is currently in the editor fields.
        buttonAdd.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) { addField(); }
                }
        );

        // button remove field.
        ImageButton buttonRemove = (ImageButton)findViewById(R.id.buttonRemoveField);
        // Removes the feature whose name is in the name field, not the highlighted list row.
        buttonRemove.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) { removeField(); }
                }
        );

        // apply button
        Button buttonApply = (Button)findViewById(R.id.buttonApply);
        // The layout may lack this button, so it is wired only when present; the menu item gives
        // the same action.
        if (buttonApply != null)
        {
            buttonApply.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (saveCode()) finish();
                        }
                    }
            );
        }
        Button buttonCancel = (Button)findViewById(R.id.buttonCancel);
        if (buttonCancel != null)
        {
            buttonCancel.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) { finish(); }
                    }
            );
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    public void updateSelectedFeature(int pos)
    {
        ////////////////////////////////////////////////////
        // fetch page fields.
        // Get a handle to the EditText objects.
        EditText editFeatureName = (EditText)findViewById(R.id.editFeatureName);
        // Both fields are cleared to "" when pos is out of range or the feature is null.
        EditText editDefValue = (EditText)findViewById(R.id.editDefValue);

        ////////////////////////////////////////////////////
        String featureName = "";
        String defValue = "";

        // items already exists?
        if (_code != null && _code.features != null)
        {
            // get the ListView.
            ListView list = (ListView)findViewById(R.id.listViewFeatures);

            // check item index range.
            if (pos >= 0 && pos < _code.features.size())
            {
                // array Feature[i].
                Feature f = _code.features.get(pos);
                // A null feature name is shown as an empty field.
                if (f != null) { featureName = f.name != null ? f.name : ""; }

                ////////////////////////////////////////////////////
                if (f != null && f.type != null)
                {
                    // Domain Type of Feature[i];
                    Spinner spinnerType = (Spinner)findViewById(R.id.spinnerType);
                    // Spinner positions are zero-based while domain numbers start one higher. A
                    // domain number of 1 selects position 0, and updateFieldTypeControls and
                    // addField add 1 back.
                    int index = FeatureDomain.domainType2Int(f.type.type) - 1;

                    // A domain number below 1 would give a negative index, so it falls back to the
                    // first spinner entry.
                    spinnerType.setSelection(index >= 0 ? index : 0);

                    // resolve which controls should be visible.
                    updateFieldTypeControls();

                    ////////////////////////////////////////////////////
                    // update controls in accordance with the Field Domain Type.
                    defValue = f.type.defValue != null ? f.type.defValue : "";

                    // String field Domain type.
                    if (f.type.type == FeatureDomain.DomainType.DOMAIN_STRING)
                    {
                        // Only the control group for the feature's own type is filled. Controls of
                        // other types keep older text but are hidden by the visibility call above.
                        EditText editMaxLength = (EditText)findViewById(R.id.editMaxLength);
                        editMaxLength.setText(""+f.type.length);
                    }
                    else
                    // Integer or Number domain type.
                    if (f.type.type == FeatureDomain.DomainType.DOMAIN_INTEGER ||
                            f.type.type == FeatureDomain.DomainType.DOMAIN_NUMBER)
                    {
                        EditText editMinValue = (EditText)findViewById(R.id.editMinValue);
                        // Concatenating with "" turns the numeric bounds into text. For example, a
                        // minValue of 0 shows as "0".
                        editMinValue.setText(""+f.type.minValue);

                        EditText editMaxValue = (EditText)findViewById(R.id.editMaxValue);
                        editMaxValue.setText(""+f.type.maxValue);
                    }
                    else
                    // Enum Domain Type.
                    if (f.type.type == FeatureDomain.DomainType.DOMAIN_ENUM)
                    {
                        // This branch runs after updateFieldTypeControls, which may have bound the
                        // previous _enumValues. It rebuilds the adapter with this feature's
                        // values.
                        ListView listViewEnumValues = (ListView)findViewById(R.id.listViewEnumValues);
                        // copy the list of values.
                        _enumValues = new ArrayList();

                        // A copy is used so that editing rows changes only _enumValues. The stored
                        // feature keeps its values until the field is added again.
                        if (f.type != null && f.type.values != null)
                            _enumValues = (ArrayList)f.type.values.clone();

                        // add the last EMPTY string item.
                        _enumValues.add("");

                        // The adapter keeps the _enumValues list itself. Typing or deleting in a
                        // row therefore changes _enumValues directly, and addField reads that same
                        // list.
                        CodeEnumValueListAdapter adapter = new CodeEnumValueListAdapter(this, _enumValues);
                        listViewEnumValues.setAdapter(adapter);

                        // layout list of values.
                        layoutList(listViewEnumValues);
                    }
                }
            }
        }

        // Code field name, default value.
        editFeatureName.setText(featureName);
        // The name is placed in the editor so that removeField, which looks features up by this
        // text, targets the tapped feature.
        editDefValue.setText(defValue);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    public void updateFieldTypeControls()
    {
        ///////////////////////////
        // getting domain type.
        Spinner spinnerType = (Spinner)findViewById(R.id.spinnerType);
        // Reverses the mapping in updateSelectedFeature: position 0 becomes domain number 1.
        FeatureDomain.DomainType type = FeatureDomain.int2DomainType(spinnerType.getSelectedItemPosition() + 1);

        // Each flag is true for only one group, so exactly the matching controls appear. A type
        // that matches none hides them all.
        boolean showMaxLength = type == FeatureDomain.DomainType.DOMAIN_STRING;
        boolean showMinMaxValue = type == FeatureDomain.DomainType.DOMAIN_INTEGER ||
                                  type == FeatureDomain.DomainType.DOMAIN_NUMBER;
        boolean showEnumValueList = type == FeatureDomain.DomainType.DOMAIN_ENUM;

        // GONE rather than INVISIBLE, so hidden labels and inputs take no space in the layout.
        findViewById(R.id.textMaxLength).setVisibility
                (showMaxLength ? View.VISIBLE : View.GONE);
        findViewById(R.id.editMaxLength).setVisibility
                (showMaxLength ? View.VISIBLE : View.GONE);

        findViewById(R.id.textMinValue).setVisibility
                (showMinMaxValue ? View.VISIBLE : View.GONE);
        findViewById(R.id.editMinValue).setVisibility
                (showMinMaxValue ? View.VISIBLE : View.GONE);
        findViewById(R.id.textMaxValue).setVisibility
                (showMinMaxValue ? View.VISIBLE : View.GONE);
        findViewById(R.id.editMaxValue).setVisibility
                (showMinMaxValue ? View.VISIBLE : View.GONE);

        // The enum values list is shown only for the enum type.
        View listViewEnumValues = findViewById(R.id.listViewEnumValues);
        listViewEnumValues.setVisibility(showEnumValueList ? View.VISIBLE : View.GONE);

        if (showEnumValueList)
        {
            // create the list of values with one empty item.
            if (_enumValues == null)
            {
                // A fresh enum list starts with one empty row for the user to type the first
                // value. The adapter appends another empty row once the last row is filled.
                _enumValues = new ArrayList();
                _enumValues.add("");
            }

            // The list is rebound each time the enum type is chosen, so it always shows the
            // current _enumValues.
            CodeEnumValueListAdapter adapter = new CodeEnumValueListAdapter(this, _enumValues);
            ((ListView)listViewEnumValues).setAdapter(adapter);

            // layout list of values.
            layoutList((ListView)listViewEnumValues);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    public boolean saveCode()
    {
        // acquire database object.
        JobDB job = JobDB.getInstance();

        // error message.
        String errMsg = null;

        //////////////////////////////////////////////////////////////////
        // Field: Code name.

        // Code name.
        EditText editCodeName = (EditText)findViewById(R.id.editCodeName);
        // The name is not trimmed. " a" and "a" count as different names for the checks below.
        String codeName = editCodeName.getText().toString();

        // The duplicate lookup runs only for a new code or a changed name. Saving an existing code
        // under its own name therefore does not collide with itself.
        if (codeName == null || codeName.length() == 0)
            errMsg = "Code name is empty!";
        else
        if (_codeName == null || _codeName.equals(codeName) == false)
        {
            // chek - if Code name already exist.
            if (job.findCode(codeName) != null)
                errMsg = "Code name already exist!";
        }

        // Name errors stop the save before the number is checked, and focus the name field.
        if (errMsg != null)
        {
            editCodeName.requestFocus();
            showToastLong(__(errMsg));
            return false;
        }

        //////////////////////////////////////////////////////////////////
        // Field: Code number.

        // Code number.
        EditText editCodeNumber = (EditText)findViewById(R.id.editCodeNumber);

        // The number text is trimmed before parsing. " 12 " gives 12, while "12a" sets "Wrong code
        // number!".
        String codeNumberStr = editCodeNumber.getText().toString();
        int codeNumber = 0;

        // Since getText().toString() does not return null, an empty field is what reaches this
        // branch.
        if (codeNumberStr == null || codeNumberStr.length() == 0)
        {
            errMsg = "Code number is not typed!";
        }
        else
        {
            try { codeNumber = Integer.parseInt(codeNumberStr.trim()); }
            catch (NumberFormatException e) { errMsg = "Wrong code number!"; }
        }

        // check - if Code number already exist.
        if (errMsg == null)
        {
            // The number conflicts only when it belongs to a code with a different name from the
            // one being edited. For a new code, _codeName is null, so any existing code with that
            // number is a conflict.
            FeatureCode code = job.findCodeByNumber(codeNumber);
            if (code != null && !code.name.equals(_codeName))
                errMsg = "Code number already exist!";
        }

        // Number errors focus the number field, and nothing has been written to _code yet.
        if (errMsg != null)
        {
            editCodeNumber.requestFocus();
            showToastLong(__(errMsg));
            return false;
        }

        //////////////////////////////////////////////////////////////////
        // Save code.
        _code.name = codeName;
        // _code is written only after both checks pass, so a failed save leaves the working copy's
        // name and number unchanged.
        _code.number = codeNumber;

        // Code comment.
        EditText editCodeComment = (EditText)findViewById(R.id.editCodeComment);
        // The comment is saved as typed, with no validation.
        _code.comment = editCodeComment.getText().toString();

        // save changes.
        if (_codeName == null)
        {
            // NEW Code object we insert.
            job.storeCode(_code);
        }
        else
        {
            // OLD Code object we update.
            job.updateCode(_codeName, _code);
        }

        // Insert or update has been issued; the caller uses true to close the screen.
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    public void addField()
    {
        ///////////////////////////////////////////////////////////////////////////////////////////////
        // get field parameter.
        String fieldName = ((EditText)findViewById(R.id.editFeatureName)).getText().toString();
        // The default value is taken as typed and is never validated, whatever the type.
        String defValue = ((EditText)findViewById(R.id.editDefValue)).getText().toString();

        ///////////////////////////////////////////////////////////////////////////////////////////////
        if (_code == null) return;
        // A new code may have no feature list yet; it is created on the first add.
        if (_code.features == null) _code.features = new ArrayList<Feature>();

        // check if Field already exist.
        for (Feature it : _code.features)
        {
            // Names are compared exactly and case-sensitively, so "Size" and "size" may coexist.
            if (it.name.equals(fieldName))
            {
                showToastLong(__("Field already exist!"));
                return;
            }
        }

        ///////////////////////////////////////////////////////////////////////////////////////////////
        // check field name.
        if (fieldName.length() == 0)
        {
            // The empty-name check runs after the duplicate loop, so an empty name is first
            // compared against existing names.
            showToastLong(__("Field name is empty!"));
            return;
        }

        // Names of up to 40 characters are accepted; 41 or more are rejected.
        if (fieldName.length() > 40)
        {
            showToastLong(__("Field name is too long!"));
            return;
        }

        // Feature object.
        Feature f = new Feature();
        f.name = fieldName;
        // Each added feature gets a fresh domain object filled from the editor, so features never
        // share one.
        f.type = new FeatureDomain();

        // NOTE: do NOT check DefValue!!!

        // check field domainType.
        Spinner typeSpinner = (Spinner)findViewById(R.id.spinnerType);
        // Uses the same +1 position-to-domain mapping as updateFieldTypeControls.
        f.type.type = FeatureDomain.int2DomainType(typeSpinner.getSelectedItemPosition() + 1);
        f.type.defValue = defValue;

        // for STRING type.
        if (f.type.type == FeatureDomain.DomainType.DOMAIN_STRING)
        {
            // Only the controls of the selected type are read. Hidden controls for other types are
            // ignored.
            EditText editMaxLength = (EditText)findViewById(R.id.editMaxLength);
            int length = 0;

            // An empty or non-numeric max length throws NumberFormatException. The method then
            // shows a toast and returns, and nothing is added.
            try { length = Integer.parseInt(editMaxLength.getText().toString()); }
            catch (NumberFormatException e)
            {
                showToastLong(__("Wrong max.length!"));
                return;
            }
            // No range is enforced, so 0 or a negative length is stored as entered.
            f.type.length = length;
        }
        else
        // for INTEGER type.
        if (f.type.type == FeatureDomain.DomainType.DOMAIN_INTEGER)
        {
            EditText editMinValue = (EditText)findViewById(R.id.editMinValue);
            int minValue = 0;

            // Both bounds must parse as whole numbers. Their order is not checked, so min 10 with
            // max 5 is accepted.
            try { minValue = Integer.parseInt(editMinValue.getText().toString()); }
            catch (NumberFormatException e)
            {
                showToastLong(__("Wrong min value length!"));
                return;
            }
            // Any parse failure returns before _code.features is touched, so a half-built feature
            // is never added.
            f.type.minValue = minValue;

            ////////////////////
            EditText editMaxValue = (EditText)findViewById(R.id.editMaxValue);
            int maxValue = 0;

            try { maxValue = Integer.parseInt(editMaxValue.getText().toString()); }
            catch (NumberFormatException e)
            {
                showToastLong(__("Wrong max value length!"));
                return;
            }
            f.type.maxValue = maxValue;
        }
        else
        // for NUMBER type.
        if (f.type.type == FeatureDomain.DomainType.DOMAIN_NUMBER)
        {
            EditText editMinValue = (EditText)findViewById(R.id.editMinValue);
            double minValue = 0;

            // Decimal input such as "2.5" or "1e3" parses here, unlike the integer branch.
            try { minValue = Double.parseDouble(editMinValue.getText().toString()); }
            catch (NumberFormatException e)
            {
                showToastLong(__("Wrong min value length!"));
                return;
            }
            f.type.minValue = minValue;

            ////////////////////
            EditText editMaxValue = (EditText)findViewById(R.id.editMaxValue);
            double maxValue = 0;

            try { maxValue = Double.parseDouble(editMaxValue.getText().toString()); }
            catch (NumberFormatException e)
            {
                showToastLong(__("Wrong max value length!"));
                return;
            }
            f.type.maxValue = maxValue;
        }
        else
        // for ENUM domain type.
        if (f.type.type == FeatureDomain.DomainType.DOMAIN_ENUM)
        {
            // Values come from the shared _enumValues list, which holds the typed rows plus the
            // trailing empty row.
            f.type.values = new ArrayList<String>();

            for (Object obj : _enumValues)
            {
                // Items are cast to String; the adapter stores only strings in this list.
                String value = (String)obj;
                // Blank rows, including the trailing empty one, are dropped. Non-blank values are
                // kept untrimmed, so ["red", " ", ""] stores only "red".
                if (value.trim().length() > 0)
                    f.type.values.add(value);
            }
        }

        // Add field.
        _code.features.add(f);

        // After adding, the name list is rebuilt from _code.features so that list positions still
        // match feature indexes.
        ArrayList list = new ArrayList();

        // composing list of Features.
        for (Feature it : _code.features)
            list.add(it.name);

        ListView listViewFeatures = (ListView)findViewById(R.id.listViewFeatures);
        // A new adapter replaces the old one, so the view shows the feature just added.
        setListViewAdapter(listViewFeatures, list);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    public void removeField()
    {
        // get field name parameter.
        String fieldName = ((EditText)findViewById(R.id.editFeatureName)).getText().toString();
        // The name typed or filled in by a row tap selects the feature to delete.
        if (fieldName.length() == 0)
        {
            showToastLong(__("Empty name!"));
            return;
        }

        // Only the first feature with that exact name is removed; addField prevents duplicates
        // anyway.
        boolean found = false;

        // search the field by name.
        for (int i = 0; i < _code.features.size(); i++)
        {
            Feature f1 = _code.features.get(i);

            // feature has been found?
            if (f1.name.equals(fieldName))
            {
                // remove field.
                _code.features.remove(i);
                // The loop stops right after the removal, so the shifted indexes are never
                // visited.
                found = true;
                break;
            }
        }

        // Nothing changes and the list is not rebuilt when no feature has that name.
        if (found == false)
        {
            showToastLong(__("Can't find field!"));
            return;
        }

        // The name list is rebuilt so that positions again match _code.features after the removal.
        ArrayList list = new ArrayList();

        // composing list of Features.
        for (Feature f2: _code.features)
            list.add(f2.name);

        ListView listViewFeatures = (ListView)findViewById(R.id.listViewFeatures);
        // The list is rebound the same way as in addField.
        setListViewAdapter(listViewFeatures, list);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    public void layoutList(ListView list)
    {
        // An empty list, or one whose rows are not yet laid out, keeps its current height.
        if (list == null || list.getCount() <= 0) return;
        if (list.getChildAt(0) == null) return;

        // default list view item height.
        int defaultHeight = 50;
        // The height is the first row's height times the row count, so every row is visible at
        // once. For example, four rows of 60 px give 240.
        int height = defaultHeight;

        // try to get list item height.
        View itemView = list.getChildAt(0);
        // All rows are assumed to be as tall as the first; taller rows would be cut off.
        if (itemView != null) height = itemView.getHeight() * list.getCount();

        // total height of the ListView object.
        ViewGroup.LayoutParams layout = list.getLayoutParams();
        // The computed height is written to the layout parameters and reapplied, which makes the
        // list resize.
        layout.height = height;
        list.setLayoutParams(layout);
    }
}
