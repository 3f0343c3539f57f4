/*
 * Callback that hands a chosen receiver device type, sensor type and model name to whatever
 * implements it.
 */
package com.eldenia.communication.gui;

import com.eldenia.communication.ConnectionConfiguration;

public interface SetReceiverModelInterface
{
	void setReceiverModel(ConnectionConfiguration.DeviceType deviceType, ConnectionConfiguration.TSType tsomSensorType, String modelName);
}
