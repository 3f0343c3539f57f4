/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package com.eldenia.communication.gui;

public abstract class ConnectionBluetoothActivity$$ExternalSyntheticApiModelOutline0 {
}
