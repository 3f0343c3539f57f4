/*
 * Finds receivers on the local IPv4 subnet, keeps them in a list shown through an ArrayAdapter,
 * and wraps Wi-Fi and hotspot switching. enumerateEthernet takes the device's own IPv4 address,
 * keeps the part up to the last dot, and starts a background thread that probes hosts .0 to .254
 * on port 8002, sweep after sweep, until cancelDiscovery sets the stop flag. Each receiver found
 * is posted through a Handler to the thread that called enumerateEthernet. There
 * addWiFiDeviceIntoListInMainThread drops duplicate Ids and appends both the device and its
 * display row, so an index fits both.
 */
package com.eldenia.communication;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class EthernetEnumerator {
  public final Activity _activity;
  /**
   * Entry i is the ReceiverInfo behind adapter row i, because both are appended together and
   * nowhere else.
   */
  public ArrayList _devices;
  public ArrayAdapter _adapter;

  /**
   * Set by the search thread while it loops and cleared when it exits; cancelDiscovery polls it.
   */
  public boolean _isSearchRun;
  /**
   * Stop request, read by the search thread before each probe.
   */
  public boolean _isStopSearch;

  public Handler _handler;

  public EthernetEnumerator(Activity activity, boolean isBlackTheme) {
    _activity = activity;

    _devices = new ArrayList();
    _adapter = new ArrayAdapter<>(activity, isBlackTheme ? R.layout.blacktheme_list_wifi : android.R.layout.simple_list_item_1, new ArrayList());

    _isSearchRun = false;
    _isStopSearch = false;
  }

  public ListAdapter listAdapter() {
    return _adapter;
  }

  public SpinnerAdapter spinnerAdapter() {
    return  _adapter;
  }

  public boolean isEnumeratingRun() {
    return _isSearchRun;
  }

  /**
   * Returns null for any index outside 0..size-1, for example -1 or size.
   */
  public ReceiverInfo getDevice(int index) {
    if(index < 0 || (index > (_devices.size() -1)))
    return  null;

    return (ReceiverInfo )_devices.get(index);
  }

  public String getInternalIPAddress() {

    WifiManager wifiManager = (WifiManager) _activity.getSystemService(Context.WIFI_SERVICE);

    // returns the MAC address of the current Wi-Fi connection
    WifiInfo wifiInfo = wifiManager.getConnectionInfo();

    return wifiInfo.getMacAddress();
  }

  /**
   * Scans every interface and keeps the last non-loopback IPv4 address seen, so with several
   * active interfaces the result depends on enumeration order. Returns an empty string when none
   * is found or the scan fails.
   */
  public static String getIpAddress(){
    String ip = "";
    try {
      Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces();
      while (enumNetworkInterfaces.hasMoreElements()) {
        NetworkInterface networkInterface = enumNetworkInterfaces.nextElement();
        Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses();
        while (enumInetAddress.hasMoreElements()) {
          InetAddress inetAddress = enumInetAddress.nextElement();

          if (inetAddress.isLoopbackAddress() == false && inetAddress instanceof Inet4Address) {
            ip = (inetAddress.getHostAddress()).toString();
            Log.d("IP address", ""+ip);
          }
        }
      }
    } catch (SocketException e) {
      Log.e("Socket exception in GetIP Address of Utilities", e.toString());
    }
    return ip;
  }

  /**
   * Turns the hotspot off first, which also disables Wi-Fi, then returns the result of enabling
   * Wi-Fi.
   */
  public boolean activateWiFi() {
    activateMobileAP3(false);

    WifiManager wifiManager = (WifiManager) _activity.getSystemService(Context.WIFI_SERVICE);

    return wifiManager.setWifiEnabled(true);
  }

  /**
   * Calls the hidden setWifiApEnabled through reflection with a null configuration; true means
   * only that the call was made, not that the state changed. Wi-Fi is switched off first whatever
   * activation is.
   */
  public boolean activateMobileAP3(boolean activation) {
    WifiManager wifiManager= (WifiManager) _activity.getSystemService(Context.WIFI_SERVICE);
    wifiManager.setWifiEnabled(false);

    boolean ret = false;
    Method method;
    try {
      method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
      method.invoke(wifiManager, null, activation);
      ret = true;
    } catch (Exception e) {
      Log.e("TETHER", "Cannot call: setWifiApEnabled", e);
    }
    return ret;
  }

  /**
   * Looks up isWifiApEnabled by name through reflection and returns false when it is absent or the
   * call fails.
   */
  public boolean checkMobileAp() {

    WifiManager wifiManager= (WifiManager) _activity.getSystemService(Context.WIFI_SERVICE);
    Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();
    
    for(Method method: wmMethods){
      if(method.getName().equals("isWifiApEnabled")){
        try {
          return (boolean) method.invoke(wifiManager);
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        } catch (InvocationTargetException e) {
          e.printStackTrace();
        }
      }
    }
    return  false;
  }

  /**
   * True only when Wi-Fi was off and enabling it succeeded; already being on gives false.
   */
  public boolean checkWiFi () {

    WifiManager wifiManager = (WifiManager) _activity.getSystemService(Context.WIFI_SERVICE);
    if(wifiManager != null) {
      if (!wifiManager.isWifiEnabled()) {
        activateMobileAP3(false);
        if (wifiManager.setWifiEnabled(true))
          return true;
      }
    }

    return false;
  }

  /**
   * Returns true whether or not the hotspot call worked.
   */
  public boolean checkWiFiMobileAP () {
    if (!checkMobileAp())
      activateMobileAP3(true);

    return true;

  }

  /**
   * Touches the adapter, so it runs on the Handler's thread. Devices without an Id are rejected,
   * and an Id already in the list is skipped with false.
   */
  public boolean addWiFiDeviceIntoListInMainThread(final ReceiverInfo device) {

    if(device == null)
      return false;

    if(device.Id == null)
      return false;

    boolean isFound = false;
    for (Object d : _devices) {
      ReceiverInfo dd = (ReceiverInfo )d;
      if(dd != null && dd.Id != null) {
        if (dd.Id.equals(device.Id)) {
          isFound = true;
          break;
        }
      }
    }
    if(!isFound) {
      _devices.add(device);
      // this code for ListView
      String name = device.Model;
      if(name == null)
        name = "";
      String model = device.Id;
      if(model == null)
        model = "";
      String ipAdress = device.IPAddress;
      if(ipAdress == null)
        ipAdress = "";
      String port = device.NetworkPort;
      if(port == null)
        port = "";
      _adapter.add(name + " " + model + "\n" + ipAdress + ":" + port);
      return true;
    }

    return  false;
  }

  public boolean enumerateEthernet() {

    _isStopSearch = false;

    // Bound to the calling thread's Looper, so results are delivered there; each call replaces the
    // previous Handler.
    _handler = new Handler() {

      @Override
      public void handleMessage(Message msg) {

        ReceiverInfo device = (ReceiverInfo)msg.obj;

        addWiFiDeviceIntoListInMainThread(device);
      }
    };

    getInternalIPAddress();

    String ipAddress = getIpAddress ();

    if(ipAddress == null) {
      Log.e("enumerateEuthernet", "Can't obtain AP of Mobile AP");
      return  false;
    }

    Log.d("enumerateEuthernet", "enumerateEuthernet: ipAddressString=" + ipAddress);

    int position = ipAddress.lastIndexOf('.');
    if(position == -1) {
      Log.e("enumerateEuthernet", "Can't extract last digit in IP address");
      return  false;
    }

    final String ipAddressPrefix = ipAddress.substring(0, position + 1);

    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        _isSearchRun = true;

        while (!_isStopSearch) {
          MySocketClient device = new MySocketClient();
          // Each sweep uses a new client; repeated sweeps report the same receivers again, and the
          // Id check in the Handler discards them.
          for (int i = 0; i < 255 && !_isStopSearch; i++) {
            ReceiverInfo result = device.detectGNSSReceiver(ipAddressPrefix + String.valueOf(i), 8002);
            if (result != null) {
              Message.obtain(_handler, 1, result).sendToTarget();
            }
          }
        }
        _isSearchRun = false;

      }
    });

    thread.start();

    return  true;
  }

  /**
   * Sets the stop flag and waits at most 7 sleeps of 200 ms, about 1.4 s, for the search thread to
   * clear _isSearchRun; when no search is running it sets nothing and returns at once.
   */
  public void cancelDiscovery() {

    int count = 0;
    while(_isSearchRun) {
      _isStopSearch = true;
      try {
        Thread.sleep(200);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      if(count++ > 5)
        break;
    }
  }
}
