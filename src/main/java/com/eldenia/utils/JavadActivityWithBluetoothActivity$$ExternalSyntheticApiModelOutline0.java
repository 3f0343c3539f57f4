/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.eldenia.utils;

public abstract class JavadActivityWithBluetoothActivity$$ExternalSyntheticApiModelOutline0 {
}
