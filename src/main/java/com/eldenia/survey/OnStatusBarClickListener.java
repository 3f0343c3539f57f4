/*
 * Declares a listener interface with no methods, so implementing it adds only the type.
 */
package com.eldenia.survey;

public interface OnStatusBarClickListener {
}
