/*
 * Empty abstract class with no members, so it cannot be instantiated.
 */
package com.eldenia.communication;

public abstract class ReceiverWorkThread$$ExternalSyntheticApiModelOutline0 {
}
