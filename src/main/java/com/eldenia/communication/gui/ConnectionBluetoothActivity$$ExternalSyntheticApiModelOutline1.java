/*
 * Declares another empty abstract class; it has no members of any kind.
 */
package com.eldenia.communication.gui;

public abstract class ConnectionBluetoothActivity$$ExternalSyntheticApiModelOutline1 {
}
