/*
 * Declares an empty abstract class with no fields, methods or state.
 */
package com.eldenia.map.google;

public abstract class StatusView$$ExternalSyntheticApiModelOutline0 {
}
