/*
 * Abstract class whose only member, the static `freeInstance`, has an empty body.
 */
package com.eldenia.utils;

public abstract class UndoManager {
    public static void freeInstance() {
    }
}
