/*
 * Process-wide static holders for one communication source and one rangefinder; the listener
 * setter forwards to the registered rangefinder and does nothing if none is registered yet, so
 * register it first.
 */
package com.eldenia.utils.communication;

public abstract class UtilsCommunication {

	public static CommunicationInterface g_instance = null;
	public static UtilsRangefinder g_rangefinder = null;
	
	public static CommunicationInterface getCommunication() {
		return g_instance;
	}
	
	public static void setCommunication(CommunicationInterface instance) {
		g_instance = instance;
	}

	public static void setRangefinder(UtilsRangefinder rangefinder) {
		g_rangefinder = rangefinder;
	}
	
	public static void setRangefinderDataListener(RangefinderListener listener) {
		if (g_rangefinder != null) 
			g_rangefinder.setRangefinderDataListener(listener);
	}
		
}
