/*
 * Empty marker interface that declares no methods to implement.
 */
package com.eldenia.utils.toastcompat;

public interface BadTokenListener {
}
