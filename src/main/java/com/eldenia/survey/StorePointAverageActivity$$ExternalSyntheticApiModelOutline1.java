/*
 * Empty abstract class with no members, in the survey package.
 */
package com.eldenia.survey;

public abstract class StorePointAverageActivity$$ExternalSyntheticApiModelOutline1 {
}
