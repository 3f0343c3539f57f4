// Stand-in for Policy of the Google Play Licensing library (LVL), which no registry serves.
// Only the response codes that the app's callback compares with.
package com.google.android.vending.licensing;

public interface Policy {
	int LICENSED = 0x0100;
	int NOT_LICENSED = 0x0231;
	int RETRY = 0x0123;
}
