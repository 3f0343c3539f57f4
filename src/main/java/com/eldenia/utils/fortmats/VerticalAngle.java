/*
 * Lists two vertical angle options, ZENITH and ELEVATION, with no behavior.
 */
package com.eldenia.utils.fortmats;

public enum VerticalAngle
{
    ZENITH, ELEVATION;
}
