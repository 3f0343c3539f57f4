/*
 * Declares a third empty abstract class with no members or behaviour.
 */
package com.eldenia.communication.gui;

public abstract class ConnectionBluetoothActivity$$ExternalSyntheticApiModelOutline2 {
}
