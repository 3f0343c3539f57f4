/*
 * Declares two no-argument callbacks that an implementing class must provide.
 */
package com.eldenia.survey;

public interface DebugInterface
{
	public void runDebug();
	public void runResetParametersToDefault();
}
