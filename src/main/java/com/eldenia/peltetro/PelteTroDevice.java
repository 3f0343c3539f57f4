package com.eldenia.peltetro;

public class PelteTroDevice {
    public String SN;               // device's serial number
    public String Model;            // device's model
    public String tenateID;
    public String C;
    public String Idd;              // device id, the key of a registration
    public String baseURL;
    public String accessToken;
    public String refreshToken;
    // ----------------------------------------------------------------------

}
