package com.eldenia.registration;

import java.util.UUID;

/**
 * The licence code check: callers compare the code stored under "RegistrationCode" with
 * getRegistration(deviceId). The derivation of the code from the device id is not in this tree,
 * so this class accepts no code: for every device it answers a fresh random value that begins
 * with a control character, which no stored code (trimmed when the user enters it) can equal.
 * The licence gate stays closed to registration codes.
 */
public class Registration {

	public String getRegistration(long deviceId) {
		return "\u0000" + UUID.randomUUID().toString();
	}
}
