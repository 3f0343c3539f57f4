/*
 * Single-method callback interface whose implementers receive jobOpened() with no arguments.
 */
package com.eldenia.storage;

public interface OpenJobInterface{
	public void jobOpened();
}
