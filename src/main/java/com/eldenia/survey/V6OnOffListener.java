package com.eldenia.survey;

/**
 * Told by DrawV6 when the multi-RTK engine is switched on or off.
 */
public interface V6OnOffListener {
	void V6MultiRTKOnOff();
}
