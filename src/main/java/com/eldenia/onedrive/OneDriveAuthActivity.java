package com.eldenia.onedrive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eldenia.utils.JavadActivity;

/**
 * Signs in to OneDrive and returns the session to the caller with RESULT_OK: "OneDriveToken",
 * "OneDriveServiceRoot", "OneDriveIsExpired" and "OneDriveAccount" (the kind of account signed
 * in). A failed sign-in gives RESULT_CANCELED.
 */
public class OneDriveAuthActivity extends JavadActivity {

    public OneDrive _onedrive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _onedrive = new OneDrive(null, null, true, null);
        _onedrive.Authenticate(this, new DoAfterAuthentication() {
            @Override
            public void Do() {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("OneDriveToken", _onedrive._token);
                returnIntent.putExtra("OneDriveServiceRoot", _onedrive._root);
                returnIntent.putExtra("OneDriveIsExpired", _onedrive._isExpired);
                returnIntent.putExtra("OneDriveAccount", String.valueOf(
                        _onedrive._client.getAuthenticator().getAccountInfo().getAccountType()));
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }

            @Override
            public void Error() {
                showToastLong(__("OneDrive authorization failed"));
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();
            }
        });
    }
}
