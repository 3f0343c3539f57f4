package com.eldenia.javadmain;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.eldenia.storage.gui.DataLocationActivity;

/**
 * Where the app's data lives, asked by MainActivity at start (request 987) before any data
 * exists there (extra "NewData"): the choice of DataLocationActivity without its copy/move of old
 * data. The chosen document tree is stored by FileFunctions as "Settings"/"DocumentTreeFolder",
 * where MainActivity reads it.
 */
public class Android11DataLocationActivity extends DataLocationActivity {

    public boolean _isNewData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        _isNewData = getIntent().getBooleanExtra("NewData", false);
        super.onCreate(savedInstanceState);
    }

    //-------------------------------------------------------------------------------
    @Override
    public void enableCopyFromGroupDependsOnCheckbox() {
        if (!_isNewData) {
            super.enableCopyFromGroupDependsOnCheckbox();
            return;
        }
        // New data: there is nothing to copy or move.
        ((CheckBox) findViewById(com.eldenia.storage.R.id.checkCopyFromFolder)).setChecked(false);
        findViewById(com.eldenia.storage.R.id.groupCopyFromFolderAll).setVisibility(View.GONE);
    }

    //-------------------------------------------------------------------------------
    @Override
    public void setCopyMoveCheckBox() {
        super.setCopyMoveCheckBox();
        if (_isNewData)
            ((CheckBox) findViewById(com.eldenia.storage.R.id.checkCopyFromFolder)).setChecked(false);
    }
}
