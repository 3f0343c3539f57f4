package com.eldenia.google_drive;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eldenia.utils.JavadActivity;

/**
 * Lets the user pick the Google account for the job archive and returns its name to the caller
 * under "GoogleDriveAccount" with RESULT_OK; a cancelled or empty pick gives RESULT_CANCELED.
 */
public class GoogleDriveAuthActivity extends JavadActivity {

    public GoogleDriveRest3 _googledrive;

    /**
     * The codes GoogleDriveRest3 starts the account picker and the Play Services dialog with.
     */
    final private int REQUEST_ACCOUNT_PICKER = 1000;
    final private int REQUEST_GOOGLE_PLAY_SERVICES = 1002;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an account the helper opens the account picker on this activity, or first the
        // Play Services dialog when Play Services must be fixed.
        _googledrive = new GoogleDriveRest3(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode == RESULT_OK) {
                    _googledrive.chooseAccount();
                } else {
                    setResult(Activity.RESULT_CANCELED, new Intent());
                    finish();
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                String accountName = null;
                if (resultCode == RESULT_OK && data != null)
                    accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                Intent returnIntent = new Intent();
                if (accountName != null && accountName.length() > 0) {
                    returnIntent.putExtra("GoogleDriveAccount", accountName);
                    setResult(Activity.RESULT_OK, returnIntent);
                } else setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();
                break;
        }
    }
}
