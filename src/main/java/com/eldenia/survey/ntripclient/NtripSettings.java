/*
 * Plain mutable holder of NTRIP client settings: empty address and credentials, port 2101, GGA
 * value 0, "rtcm3" rover corrections type and VRS off.
 */
package com.eldenia.survey.ntripclient;

public class NtripSettings {
    public String _address = "";
    public int _port = 2101;
    public String _mount_point = "";
    public String _login = "";
    public String _password = "";
    public int _gga = 0;
    public String _rover_corrections_type = "rtcm3";
    public boolean _vrs = false;
}
