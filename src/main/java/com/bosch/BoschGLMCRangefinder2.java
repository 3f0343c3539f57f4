package com.bosch;

import com.eldenia.utils.communication.UtilsCommunication;
import com.eldenia.utils.communication.UtilsRangefinder;

/**
 * Slot of the second GLM laser-meter driver (the meters reached through the MT protocol of
 * com.bosch.mtprotocol). The screens that leave the rangefinder, and the exit, free it so that no
 * meter stays registered as the app's rangefinder.
 */
public class BoschGLMCRangefinder2
{
	public static volatile UtilsRangefinder _instance = null;

	/**
	 * Drops the driver: it stops reporting and is no longer the registered rangefinder.
	 */
	public static synchronized void freeInstance()
	{
		if (_instance != null)
		{
			_instance.setRangefinderDataListener(null);
			if (UtilsCommunication.g_rangefinder == _instance)
				UtilsCommunication.setRangefinder(null);
		}
		_instance = null;
	}
}
