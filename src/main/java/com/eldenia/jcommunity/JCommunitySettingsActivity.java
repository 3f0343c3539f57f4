/*
 * Provides the settings screen for position sharing. onResume fills the views from the shared
 * settings, and the on/off checkbox enables or disables the editable fields. Pressing the home
 * button runs checkSettings, which saves the values, registers the group, user and device with the
 * server, and starts or stops the position loop. The activity also acts as the progress listener
 * for registration, with empty callbacks and no cancellation.
 */
package com.eldenia.jcommunity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.utils.JavadActivity;

import java.util.Locale;

public class JCommunitySettingsActivity extends JavadActivity implements JCommunityProgressListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_jcommunity_settings);
    }

    /**
     * A non-empty message from checkSettings is shown as a toast and the event is consumed;
     * otherwise the base class handles the home press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                String res = checkSettings();
                if (res != null && res.length() > 0) {
                    Toast.makeText(this, res, Toast.LENGTH_LONG).show();
                    return true;
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void closeActivity() {

    }

    @Override
    public void onResume() {
        super.onResume();

        JCommunitySettings settings = JCommunitySettings.getInstance();

        TextView hardwareIdTextView = (TextView) findViewById(R.id.textDeviceId2);
        // The hardware id is shown in a TextView and cannot be edited.
        hardwareIdTextView.setText(settings.getHardwareId());


        CheckBox checkBox = (CheckBox) findViewById(R.id.checkOn);
        checkBox.setChecked(settings.isOn());

        ((EditText) findViewById(R.id.editUpdateInterval)).setText(String.format(Locale.US, "%.1f", settings.getUpdateInterval()));
        ((EditText) findViewById(R.id.editDeviceName)).setText(settings.getDeviceName());

        ((EditText) findViewById(R.id.editUserName)).setText(settings.getUserName());
        ((EditText) findViewById(R.id.editUserLogin)).setText(settings.getUserLogin());
        ((EditText) findViewById(R.id.editUserPassword)).setText(settings.getUserPassword());

        ((EditText) findViewById(R.id.editGroupName)).setText(settings.getGroupName());
        ((EditText) findViewById(R.id.editGroupLogin)).setText(settings.getGroupLogin());
        ((EditText) findViewById(R.id.editGroupPassword)).setText(settings.getGroupPassword());


        // Set on every resume, replacing the previous listener.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateEnabilityDependsOnOnOff();
            }
        });
        // Called once here so the enabled state matches the restored checkbox before any click.
        updateEnabilityDependsOnOnOff();
    }

    /**
     * Enables or disables all editable fields to match the checkbox; the checkbox itself stays
     * enabled.
     */
    public void updateEnabilityDependsOnOnOff() {
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkOn);
        boolean bval = checkBox.isChecked();
        ((EditText) findViewById(R.id.editUpdateInterval)).setEnabled(bval);
        ((EditText) findViewById(R.id.editDeviceName)).setEnabled(bval);

        ((EditText) findViewById(R.id.editUserName)).setEnabled(bval);
        ((EditText) findViewById(R.id.editUserLogin)).setEnabled(bval);
        ((EditText) findViewById(R.id.editUserPassword)).setEnabled(bval);

        ((EditText) findViewById(R.id.editGroupName)).setEnabled(bval);
        ((EditText) findViewById(R.id.editGroupLogin)).setEnabled(bval);
        ((EditText) findViewById(R.id.editGroupPassword)).setEnabled(bval);
    }

    public String checkSettings() {

        JCommunitySettings settings = JCommunitySettings.getInstance();
        JCommunityServer server = JCommunityServer.getInstance();


        String deviceName = ((EditText) findViewById(R.id.editDeviceName)).getText().toString();

        // Returning here leaves the stored settings and the server state unchanged.
        if (deviceName.length() == 0) return __("Device name is empty!");

        String userName = ((EditText) findViewById(R.id.editUserName)).getText().toString();
        String userLogin = ((EditText) findViewById(R.id.editUserLogin)).getText().toString();
        String userPassword = ((EditText) findViewById(R.id.editUserPassword)).getText().toString();

        String groupName = ((EditText) findViewById(R.id.editGroupName)).getText().toString();
        String groupLogin = ((EditText) findViewById(R.id.editGroupLogin)).getText().toString();
        String groupPassword = ((EditText) findViewById(R.id.editGroupPassword)).getText().toString();

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkOn);
        boolean isOn = checkBox.isChecked();

        EditText editInterval = (EditText) findViewById(R.id.editUpdateInterval);
        String str = editInterval.getText().toString();
        double updateInterval = settings.getUpdateInterval();
        try {
            // Text that does not parse keeps the stored interval; for example, "abc" leaves 300.0.
            updateInterval = Double.parseDouble(str);
        } catch (NumberFormatException e) {
        }

        // Because this runs before setOn, the field shows the interval stored before this call,
        // not the value just typed.
        editInterval.setText(String.format(Locale.US, "%.1f", settings.getUpdateInterval()));

        // setOn and setSettings each rewrite the settings file, so the file is written twice.
        settings.setOn(isOn, updateInterval);

        settings.setSettings(deviceName, userName, userLogin, userPassword, groupName, groupLogin, groupPassword);
        // Runs on this thread and can wait up to 60 seconds per request through sendJCommunity;
        // its boolean result is ignored.
        server.registerDeviceUserAndOrganization(settings, this);
        // The loop is started only if it is not running, and cancelled only if it is running.
        if (isOn) {
            if (!server.isRun()) server.doSendPosition();
        } else if (server.isRun()) server.cancel();

        return null;
    }

    /**
     * Always false, so registration is never stopped from this screen.
     */
    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void progressPercent(int percent) {

    }

    @Override
    public void progressText(String text) {

    }
}
