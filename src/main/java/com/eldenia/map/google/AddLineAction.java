/*
 * Declares an abstract BaseAction subtype that adds no members of its own.
 */
package com.eldenia.map.google;

import com.eldenia.map.BaseAction;

public abstract class AddLineAction extends BaseAction {
}
