/*
 * Provides a static factory for WifiNetworkSuggestion.Builder, which addWiFiNetworkQ uses to build
 * its access-point suggestion.
 */
package com.eldenia.communication.gui;

import android.annotation.SuppressLint;
import android.net.wifi.WifiNetworkSuggestion;

@SuppressLint("NewApi")
public abstract class MainCommunicationActivityApiHelper4
{
    public static WifiNetworkSuggestion.Builder newBuilder()
    {
        return new WifiNetworkSuggestion.Builder();
    }
}
