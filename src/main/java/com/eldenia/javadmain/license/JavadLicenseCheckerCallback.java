/*
 * Receives the outcome of a Google Play licensing check, records it and reports it. allow marks
 * the check as done and stores "true" under "Licensed4.4" in both the default shared preferences
 * and SecurePreferences. dontAllow stores "false" only for a definite NOT_LICENSED reply; for
 * other reasons it stays silent if SecurePreferences already holds "true". Messages appear as
 * long, centred toasts posted through the supplied Handler, so results arriving on another thread
 * are shown on the handler's thread.
 */
package com.eldenia.javadmain.license;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.eldenia.javadmain.R;
import com.eldenia.utils.preferences.SecurePreferences;

public class JavadLicenseCheckerCallback implements LicenseCheckerCallback {

    /**
     * Only allow changes these flags. dontAllow and applicationError leave them as they are, so
     * checkingLicense stays true after a refusal.
     */
    public boolean checkingLicense;

    public boolean didCheck;
    public boolean licensed;

    public Activity _activity;
    public Handler _handler;
    public String _msg;

    public JavadLicenseCheckerCallback(Activity activity, Handler h) {
        super();

        _activity = activity;
        _handler = h;

        didCheck = false;
        checkingLicense = true;
        licensed = false;
    }


    // Constants for license check

    public static final byte[] SALT = new byte[]{0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0};

    public final int DIALOG_RETRY = 1;
    public final int DIALOG_GOTOMARKET = 2;

    public void allow(int policyReason) {
        licensed = true;
        checkingLicense = false;
        didCheck = true;

        PreferenceManager.getDefaultSharedPreferences(_activity)
                .edit()
                .putString("Licensed4.4", "true").commit();

        SecurePreferences.getInstance(_activity).put("Licensed4.4", "true");

        // Both preference stores are written before this check, so the result is kept even when no
        // message can be shown.
        if (_activity.isFinishing()) {
            return;
        }

        String str = _activity.getString(R.string.allow_license);
        displayResult(str);
    }

    public void dontAllow(int reason) {
        if (_activity.isFinishing()) {
            // Don't update UI if Activity is finishing.
            return;
        }
        // Any reason other than NOT_LICENSED, such as Policy.RETRY, counts as an inconclusive
        // check. An earlier success stored in SecurePreferences suppresses the message, and stored
        // values are left unchanged.
        if (reason != Policy.NOT_LICENSED) {
            SecurePreferences sp = SecurePreferences.getInstance(_activity);

            String licensed = sp.getString("Licensed4.4");
            if (licensed != null && licensed.equals("true")) {
                return;
            }

            String str = _activity.getString(R.string.no_internet_to_check_license);
            displayResult(str);
        } else {
            String str = _activity.getString(R.string.dont_allow_licence);
            displayResult(str);

            PreferenceManager.getDefaultSharedPreferences(_activity)
                    .edit()
                    .putString("Licensed4.4", "false").commit();

            SecurePreferences.getInstance(_activity).put("Licensed4.4", "false");
        }
    }


    public void applicationError(int errorCode) {
        String str = "Licence check error #" + errorCode;
        displayResult(str);
    }

    public void displayResult(String s) {
        // The message is kept in a shared field and read only when the Runnable runs, so if two
        // results are posted before the first runs, both toasts show the later text.
        _msg = s;
        _handler.post(new Runnable() {
            public void run() {
                if (_activity != null && !_activity.isFinishing()) {
                    Toast toast = Toast.makeText(_activity, _msg, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    TextView text = null;
                    // getView can return null, for example for toasts on newer platform versions.
                    // In that case the text keeps its default colour.
                    if (toast.getView() != null) {
                        text = (TextView) toast.getView().findViewById(android.R.id.message);
                        if (text != null) {
                            text.setTextColor(Color.YELLOW);
                        }
                    }
                    toast.show();
                }
            }
        });
    }

}
