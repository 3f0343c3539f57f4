/*
 * Declares an interface with no members, so implementing it requires no methods.
 */
package com.eldenia.survey;

public interface V6ClickListener {
}
