package com.eldenia.exchange.server;

/**
 * Told once when a ServerFTPClient action has finished, and whether it succeeded.
 */
public interface ActionListener {
	void finished(boolean success);
}
