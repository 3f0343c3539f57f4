/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.eldenia.exchange.gui;

public abstract class ExchangeQRCodeActivity$$ExternalSyntheticApiModelOutline1 {
}
