/*
 * Declares an empty abstract class with no fields, methods or behavior.
 */
package com.eldenia.exchange.gui;

public abstract class ExchangeWiFiActivity$$ExternalSyntheticApiModelOutline1 {
}
