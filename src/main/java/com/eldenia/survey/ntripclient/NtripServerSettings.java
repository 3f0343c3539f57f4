package com.eldenia.survey.ntripclient;

public class NtripServerSettings {
    public String _address = "0.0.0.0";
    public int _port = 2101;
    public String _mount_point = "";
    public String _user = "";
    public String _password = "";
    public String _host = "";
    public String _protocol_version = "1";
    public boolean _vrs = false;
    public String _corrections="rtcm3/{1006:{10,,-1},1008:{10,,-1},1033:{10,,-1},1074:{1,,-1},1084:{1,,-1},1094:{1,,-1},1104:{1,,-1},1114:{1,,-1},1124:{1,,-1}}";
}
