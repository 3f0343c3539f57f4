package com.eldenia.communication;

/**
 * Every String starts empty and every number at zero, so a fresh instance needs no null checks.
 */
public class StatusBarData {
    public String roverMode=""; //rover, ref, iod
    public String modemmode=""; //TX or RX
    public String modemstate=""; //ON or OFF
    public String tcpclmode=""; //ON or OFF
    public String pppstate=""; //Convergence State
    public String outputMessages="";
    public String outputPort="";
    public boolean isExternalPower=false;
    public double batteryPercentage=0.0;
    public double temperature=0.0;
    public double voltage=0.0;
    public long freeMemory=0;
    public String fileName="";
    public String modembytes ="";
    public String uhfrssi = "";
    public String uhfvswr = "";
    public String jpppwarn="";
    public String jppperr="";
}
