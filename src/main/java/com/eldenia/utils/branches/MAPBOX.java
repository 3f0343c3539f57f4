/*
 * Empty class with only the implicit no-argument constructor and no fields or methods.
 */
package com.eldenia.utils.branches;

public class MAPBOX {
}
