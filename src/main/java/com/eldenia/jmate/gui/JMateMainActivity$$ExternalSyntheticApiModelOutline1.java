/*
 * Empty abstract class with no fields or methods; it adds no behavior.
 */
package com.eldenia.jmate.gui;

public abstract class JMateMainActivity$$ExternalSyntheticApiModelOutline1 {
}
