/*
 * Empty marker interface; it declares no methods.
 */
package com.eldenia.communication;

public interface RTListener {
}
