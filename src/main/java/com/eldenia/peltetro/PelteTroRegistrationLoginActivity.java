/*
 * Shows a form prefilled from the saved PELTETROAccount. On Next it saves the four edited values
 * and hands them back to the calling activity as result extras before closing. The fields are
 * refilled on every resume, so returning to the screen replaces unsaved edits with the stored
 * values.
 */
package com.eldenia.peltetro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eldenia.utils.JavadActivity;

public class PelteTroRegistrationLoginActivity extends JavadActivity {
    public enum RegisterMode {NONE, SCAN, LOGIN}

    public RegisterMode _registerMode = RegisterMode.NONE;

    // ----------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes this screen's layout to the JavadActivity onCreate.
        super.onCreate(savedInstanceState, R.layout.activity_registration_login);
    }

    // ----------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();

        PELTETROAccount account = new PELTETROAccount();
        // The load result is not checked, so the fields show whatever load leaves, which is an
        // empty string for any missing key.
        account.load();

        EditText edit_BaseURL = findViewById(R.id.editBaseURL);
        EditText edit_TenantID = findViewById(R.id.editTenantId);
        EditText edit_Username = findViewById(R.id.editUserName);
        EditText edit_Password = findViewById(R.id.editPassword);

        edit_BaseURL.setText(account.baseURL);
        edit_TenantID.setText(account.tenateID);
        edit_Username.setText(account.username);
        edit_Password.setText(account.password);

        Button bNext = findViewById(R.id.buttonNext);
        bNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new account object is filled from the current text rather than the one loaded
                // above, so only these four fields come from the form before save rewrites the
                // whole file.
                PELTETROAccount account = new PELTETROAccount();

                account.baseURL = ((EditText) findViewById(R.id.editBaseURL)).getText().toString();
                account.tenateID = ((EditText) findViewById(R.id.editTenantId)).getText().toString();
                account.username = ((EditText) findViewById(R.id.editUserName)).getText().toString();
                account.password = ((EditText) findViewById(R.id.editPassword)).getText().toString();

                account.save();

                Intent intent = new Intent();
                // Callers must read these exact keys; note UserName here versus Username in the
                // INI file.
                intent.putExtra("BaseURL",    account.baseURL);
                intent.putExtra("TenantId",   account.tenateID);
                intent.putExtra("UserName",   account.username);
                intent.putExtra("Password",   account.password);

                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

}
