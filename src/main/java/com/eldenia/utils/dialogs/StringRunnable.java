/*
 * Callback that receives a single string value.
 */
package com.eldenia.utils.dialogs;

public interface StringRunnable {
	public void run(String s); 
};
