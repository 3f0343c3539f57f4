/*
 * Plain record of three strings, each null until a caller sets it.
 */
package com.eldenia.storage;

public class FeatureCodeLibrary {
	public String name;
	public String description;
	public String parent;
}
