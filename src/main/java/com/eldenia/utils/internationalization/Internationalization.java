/*
 * Declares a single string-to-string method, which T implements as its translation lookup.
 */
package com.eldenia.utils.internationalization;

public interface Internationalization {
	public String __(String string);
}
