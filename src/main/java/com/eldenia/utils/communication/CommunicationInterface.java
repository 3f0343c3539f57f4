/*
 * Supplies the current UtilsEpoch to whoever holds an implementation.
 */
package com.eldenia.utils.communication;

public interface CommunicationInterface {
	public UtilsEpoch getCurrentEpoch();
}
