/*
 * Lists three bearing display styles: azimuth, direction and rumb.
 */
package com.eldenia.utils.fortmats;

public enum BearingFormat {
	AZIMUTH,DIRECTION,RUMB;
}
