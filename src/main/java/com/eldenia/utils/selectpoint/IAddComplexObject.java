/*
 * Single-method contract to add a complex object from an activity.
 */
package com.eldenia.utils.selectpoint;

import android.app.Activity;

public interface IAddComplexObject {
  abstract public void addComplexObject(Activity topActivity, String elId);
}
