/*
 * Declares an empty abstract class with no members, state or behavior.
 */
package com.eldenia.exchange.gui;

public abstract class ExchangeDiskActivity$$ExternalSyntheticApiModelOutline1 {
}
