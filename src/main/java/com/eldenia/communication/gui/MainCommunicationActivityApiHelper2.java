/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.eldenia.communication.gui;

public abstract class MainCommunicationActivityApiHelper2
{
}
