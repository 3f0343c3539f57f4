/*
 * Holds a receiver's base-mode output settings with their defaults: TCP and TCPO outputs on,
 * nethub and NTRIP server off, and client type OFF. readBaseConfiguration switches them to nethub
 * output.
 */
package com.eldenia.peltetro;

// special class to store settings of RCV as base reciever
public class RCVBaseSettingsPELTETRO {
  public String _address = "";
  public boolean _tcp_on = true;
  public int _tcp_port = 8002;
  public String _tcp_password = "";
  /**
   * Each list has five correction slots, which the constructor fills with empty strings instead of
   * leaving null.
   */
  public String _tcp_corrections[] = new String[5];

  public boolean _tcpo_on = true;
  public int _tcpo_port = 8010;
  public String _tcpo_corrections[] = new String[5];

  public boolean _nethub_on = false;    // peltetro server
  public RCVSettingsPELTETRO _nethub;

  public boolean _ntripserver_on = false;
  public enum ClientType {
    OFF,
    NTRIP,
    RCV
  }
  public ClientType _client_type = ClientType.OFF;
  public boolean _set_gprs = false;

  public RCVBaseSettingsPELTETRO() {
    for(int i=0; i<_tcp_corrections.length; i++)
      _tcp_corrections[i] = "";
    for(int i=0; i<_tcpo_corrections.length; i++)
      _tcpo_corrections[i] = "";

    _nethub_on = false;
    // These nethub defaults override those of RCVSettingsPELTETRO: port 8002, raw off and an empty
    // corrections type.
    _nethub = new RCVSettingsPELTETRO();
    _nethub._port = 8002;             // default port
    _nethub._login =  "";
    _nethub._raw = false;
    _nethub._rover_corrections_type = "";

    _ntripserver_on = false;
    _client_type = ClientType.OFF;
    _set_gprs = false;
  }
}
