package com.eldenia.exchange.gui;

/**
 * Empty abstract class with no members; it cannot be instantiated directly.
 */
public abstract class ExchangeDiskActivity$$ExternalSyntheticApiModelOutline0 {
}
