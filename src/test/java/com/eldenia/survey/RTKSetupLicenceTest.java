/*
 * Checks that typing a registration code never licenses the rover on the setup screen. The JMTR
 * subclass makes the screen ask for a code. Each candidate code is stored in secure preferences
 * before the licence check runs. The static licence flags and the preferences instance are reset
 * afterwards, so later tests start unlicensed.
 */
package com.eldenia.survey;

import static org.junit.Assert.assertFalse;

import android.provider.Settings;

import com.eldenia.registration.Registration;
import com.eldenia.utils.preferences.SecurePreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;

@RunWith(RobolectricTestRunner.class)
public class RTKSetupLicenceTest {

	/** The rover setup screen of a JMTR package, where a registration code is asked for. */
	public static class JMTRSetupActivity extends RTKSetupActivity {
		@Override
		public boolean isJMTR() {
			return true;
		}
	}

	@After
	public void forgetLicence() {
		RTKSetupActivity._isLicensed = false;
		RTKSetupActivity._isLicencedByCode = false;
		SecurePreferences.freeInstance();
	}

	/** No code a user types licenses the rover, not even the one Registration answered before. */
	@Test
	public void noTypedRegistrationCodeLicensesTheRover() {
		RTKSetupActivity setup = Robolectric.buildActivity(JMTRSetupActivity.class).get();
		Settings.Secure.putString(setup.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// BigInteger.intValue keeps the low 32 bits of the hex ANDROID_ID, and toUnsignedLong
		// reads them as unsigned. This same number feeds Registration for the last two candidates,
		// once trimmed and once as returned.
		long deviceId = Integer.toUnsignedLong(new BigInteger("9774d56d682e549c", 16).intValue());
		RTKSetupActivity._isLicensed = false;

		String[] typed = { "", "0", "9774d56d682e549c", Long.toString(deviceId),
				new Registration().getRegistration(deviceId).trim(), new Registration().getRegistration(deviceId) };
		for (String code : typed) {
			SecurePreferences.getInstance(setup).put("RegistrationCode", code);
			setup.doCheckLicense();
			assertFalse(code, RTKSetupActivity._isLicencedByCode);
			assertFalse(code, RTKSetupActivity._isLicensed);
		}
	}
}
