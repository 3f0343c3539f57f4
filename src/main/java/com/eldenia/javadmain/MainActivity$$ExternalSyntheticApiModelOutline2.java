/*
 * Declares an empty abstract class with no fields, methods or constructors.
 */
package com.eldenia.javadmain;

public abstract class MainActivity$$ExternalSyntheticApiModelOutline2 {
}
