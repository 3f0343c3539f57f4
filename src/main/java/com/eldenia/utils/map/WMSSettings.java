/*
 * Plain data holder for a WMS source, layer and optional login.
 */
package com.eldenia.utils.map;

public class WMSSettings {
    public String wmsSource;
    public String wmsLayer;

    public boolean wmsAuth = false;
    public String wmsUsername;
    public String wmsPassword;
}
