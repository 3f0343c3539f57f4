package com.eldenia.communication.gui;

/**
 * Told when the connect button of an Ethernet list row is pressed.
 */
public interface ConnectButtonClickListener
{
	void onEthernetConnectButtonClicked();
}
