/*
 * Lists two slope display options, PERCENT and PROMILE, with no other data.
 */
package com.eldenia.utils.fortmats;

public enum SlopeFormat
{
    PERCENT, PROMILE;
}
