/*
 * Lists two horizontal angle options, RIGHT and LEFT, as plain constants.
 */
package com.eldenia.utils.fortmats;

public enum HorizontalAngle
{
	RIGHT, LEFT;
}
