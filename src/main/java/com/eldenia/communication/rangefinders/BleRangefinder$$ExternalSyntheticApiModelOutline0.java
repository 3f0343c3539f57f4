/*
 * Declares an empty abstract class in the rangefinders package, with no members.
 */
package com.eldenia.communication.rangefinders;

public abstract class BleRangefinder$$ExternalSyntheticApiModelOutline0 {
}
