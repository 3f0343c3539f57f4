/*
 * Lets the user rename a saved connection configuration. onResume copies the current name from the
 * "ConfigurationName" extra into the edit field and wires both buttons. Rename compares the edited
 * text with that initial name, refuses a name that already exists, and otherwise asks
 * ConfigurationManager to rename. Cancel behaves like the back key.
 */
package com.eldenia.communication.gui;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eldenia.communication.ConfigurationManager;
import com.eldenia.communication.R;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

public class ConnectionConfigurationRenameActivity extends JavadActivity
{

    @Override
    public void closeActivity() {

    }

    /**
     * Name the configuration had when the screen opened; the rename call uses it as the source
     * name. It stays null when the extra is absent.
     */
    public String _initialConfigurationName;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_rename_connection_configurations);
    }

    /**
     * Setup runs on every resume rather than once. Setting a click listener replaces the earlier
     * one, so repeated resumes don't stack handlers.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(getIntent().hasExtra("ConfigurationName")) {
            _initialConfigurationName = getIntent().getStringExtra("ConfigurationName");
            EditText editConfigurationName = findViewById(R.id.editSettingsName);
            editConfigurationName.setText(_initialConfigurationName);
        }

        Button buttonRename = (Button)findViewById(R.id.buttonRename);
        buttonRename.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                EditText editConfigurationName = findViewById(R.id.editSettingsName);
                String configurationName = editConfigurationName.getText().toString();
                // An unchanged name makes the click do nothing, which also keeps the existence
                // check from rejecting the configuration's own name.
                if(!configurationName.equals(_initialConfigurationName))
                {
                    ConfigurationManager configurationManager = ConfigurationManager.getInstance(ConnectionConfigurationRenameActivity.this);
                    // A taken name stops here with a toast, before renameConfiguration is called.
                    if(configurationManager.isConfigurationExist(configurationName))
                    {
                        Toast.makeText(ConnectionConfigurationRenameActivity.this, String.format(__("Configuration with name %s already exist!"
                        ),configurationName), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!configurationManager.renameConfiguration(_initialConfigurationName, configurationName))
                    {
                        Toast.makeText(ConnectionConfigurationRenameActivity.this, String.format(__("Rename Error!"
                        ),configurationName), Toast.LENGTH_LONG).show();
                        return;
                    }
                    closeActivity();
                }
            }
        });
        ThemeUtils.setButtonBackgroundForTheme(this, buttonRename);

        //Cancel:
        Button buttonCancel = (Button)findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Delegates to the back behaviour, so cancelling leaves without renaming anything.
                ConnectionConfigurationRenameActivity.this.onBackPressed();
            }
        });
        ThemeUtils.setButtonBackgroundForTheme(this, buttonCancel);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.connection);
    }
}
