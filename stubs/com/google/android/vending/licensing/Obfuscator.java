// Stand-in for Obfuscator of the Google Play Licensing library (LVL), which no registry serves.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
