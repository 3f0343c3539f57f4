/*
 * Wraps Android Wi-Fi and connectivity services for an activity: it reports the current
 * connection, looks up a saved network configuration by SSID, and reads or toggles the device's
 * hotspot. The hotspot methods reach WifiManager methods by name through reflection. They turn
 * exceptions from that lookup or call into false or null instead of throwing. activateMobileAP3
 * first calls getMobileAPInfo to reuse the current hotspot configuration, and falls back to a new
 * one carrying only the requested SSID.
 */
package com.eldenia.communication;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class WiFiEnumerator {
    /**
     * Supplies the Wi-Fi service for the hotspot methods; activateMobileAP3 goes through its
     * application context, the others through the activity itself.
     */
    public final Activity _activity;
    public ArrayList _devices;
    public ArrayAdapter _adapter;

    public WiFiEnumerator(Activity activity) {
        this._activity = activity;
        this._devices = new ArrayList();
        // The adapter is backed by its own new list, not by _devices, so adding to _devices does
        // not change what the adapter shows.
        this._adapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, new ArrayList());
    }

    /**
     * Despite the name, returns the whole WifiInfo. It returns null when there is no active
     * network, when that network is not connected, or when no Wi-Fi service is available. The
     * active network's type is not checked, so a connected non-Wi-Fi network still yields the
     * Wi-Fi manager's connection info.
     */
    public static WifiInfo getCurrentSsid(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null) {
            // There are no active networks.
            return null;
        }

        if (activeNetwork.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                return wifiInfo;
            }
        }

        return null;
    }

    // секреты в лог не пишем, только факт их наличия
    private static String maskSecret(String secret) {
        // Any non-null value, even an empty one, becomes "****", so the log shows only whether a
        // secret is present.
        return secret == null ? "null" : "****";
    }

    // считаем настройки точки доступа по её SSID
    public static WifiConfiguration readWifiConfig (Context context, String ssid)
    {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configurations =  wifiMan.getConfiguredNetworks();
        for(WifiConfiguration configuration: configurations)
        {
            // Exact, case-sensitive comparison against the stored SSID string, so the caller must
            // pass it in the same form it is saved in. The first match is logged and returned, and
            // null means no saved network matched.
            if (ssid.equals(configuration.SSID))
            {
            Log.d("WifiPreference","SSID" + configuration.SSID);
            Log.d("WifiPreference","PASSWORD" + maskSecret(configuration.preSharedKey));
            Log.d("WifiPreference","ALLOWED ALGORITHMS");
            Log.d("WifiPreference","LEAP"  + configuration.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.LEAP));
            Log.d("WifiPreference","OPEN"  + configuration.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.OPEN));
            Log.d("WifiPreference","SHARED"  + configuration.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED));
            Log.d("WifiPreference","GROUP CIPHERS");
            Log.d("WifiPreference","CCMP" + configuration.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.CCMP));
            Log.d("WifiPreference","TKIP" + configuration.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.TKIP));
            Log.d("WifiPreference","WEP104" + configuration.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP104));
            Log.d("WifiPreference","WEP40" + configuration.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40));
            Log.d("WifiPreference","KEYMGMT");
            Log.d("WifiPreference","IEEE8021X" + configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X));
            Log.d("WifiPreference","NONE" + configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
            Log.d("WifiPreference","WPA_EAP" + configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP));
            Log.d("WifiPreference","WPA_PSK" + configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
            Log.d("WifiPreference","PairWiseCipher");
            Log.d("WifiPreference","CCMP" + configuration.allowedPairwiseCiphers.get(WifiConfiguration.PairwiseCipher.CCMP));
            Log.d("WifiPreference","NONE" + configuration.allowedPairwiseCiphers.get(WifiConfiguration.PairwiseCipher.NONE));
            Log.d("WifiPreference","TKIP" + configuration.allowedPairwiseCiphers.get(WifiConfiguration.PairwiseCipher.TKIP));
            Log.d("WifiPreference","Protocols");
            Log.d("WifiPreference","RSN" + configuration.allowedProtocols.get(WifiConfiguration.Protocol.RSN));
            Log.d("WifiPreference","WPA" + configuration.allowedProtocols.get(WifiConfiguration.Protocol.WPA));
            Log.d("WifiPreference","WEP Key Strings");
            String[] wepkeys = configuration.wepKeys;

            Log.d("WifiPreference","WEP KEY 0" + maskSecret(wepkeys[0]));
            Log.d("WifiPreference","WEP KEY 1" + maskSecret(wepkeys[1]));
            Log.d("WifiPreference","WEP KEY 2" + maskSecret(wepkeys[2]));
            Log.d("WifiPreference","WEP KEY 3" + maskSecret(wepkeys[3]));

            return configuration;
            }
        }
        return null;
    }

    // попытка включить Mobile AP
    public boolean activateMobileAP3(String ssid)
    {
        // пытаемся считать текущую конфигурацию
        WifiConfiguration mobileAPInfo = getMobileAPInfo();
        // если считать не удалось, то описываем требуемую конфигурацию с заданным SSID
        if (mobileAPInfo == null)
        {
            mobileAPInfo = new WifiConfiguration ();
            mobileAPInfo.SSID = ssid;
        }
        // пытаемся включить точку доступа с этой конфигурацией
        WifiManager wifiManager = (WifiManager) _activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try
        {
            // getDeclaredMethod only finds methods declared on the runtime class itself. A missing
            // method, an access failure or an exception inside the call all land in the catch and
            // give false.
            Method method = wifiManager.getClass().getDeclaredMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
            method.invoke (wifiManager,mobileAPInfo,true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        // True only means the call returned without throwing; the invoked method's own return
        // value is not read.
        return true;
    }

    // считываем с базового устройства настройки точки доступа (ну или что нам там ОС разрешит понять)
    public WifiConfiguration getMobileAPInfo ()
    {
        WifiManager wifiManager = (WifiManager) this._activity.getSystemService(Context.WIFI_SERVICE);
        Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();
        for(Method method: wmMethods){
            // Matches by name alone and invokes the first such method with no arguments. If that
            // call throws, the loop keeps scanning, and null comes back when no call succeeds.
            if(method.getName().equals("getWifiApConfiguration")){
                try {
                    WifiConfiguration cfg = (WifiConfiguration) method.invoke(wifiManager);
                    return cfg;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    // отвечает включена ли точка доступа на аппарате
    public boolean isApOn()
    {
        WifiManager wifimanager = (WifiManager) this._activity.getSystemService(Context.WIFI_SERVICE);
        try {
            Method method = wifimanager.getClass().getDeclaredMethod("isWifiApEnabled");
            // Makes the method callable even if it is not public. Any Throwable, including a null
            // result failing to unbox, ends in false.
            method.setAccessible(true);
            return (Boolean) method.invoke(wifimanager);
        }
        catch (Throwable ignored) {}
        return false;
    }

}
