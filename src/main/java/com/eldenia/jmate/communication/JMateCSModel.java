/*
 * Converts total station measurements between raw device readings and classic angles and distance
 * through a native library. Each call first checks that the library loaded and that
 * connectToEthernet ran. connectToEthernet opens a native session and keeps its handle in _s. Both
 * conversions pass that handle under one lock, and disconnect closes the session.
 */
package com.eldenia.jmate.communication;

import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.jmate.communication.json.EdmReportData;

public class JMateCSModel implements JMateMeasurementConverter{
    DeviceConnectionListener _listener;
    boolean _isConnected = false;

    /**
     * The ReceiverInfo is not read: the session is opened with an empty project name, and the
     * listener gets connectedOK with a null socket.
     */
    public boolean connectToEthernet(ReceiverInfo ri, DeviceConnectionListener listener) {
        if( !_isLibraryLoaded ) return false;
        _listener = listener;
        _s = connectToJServer("");
        if( _listener!=null ) _listener.connectedOK((MySocketClient)null);

        _isConnected = true;
        return true;
    }

    // this is gate for Native library
    boolean _isLibraryLoaded = false;
    int _s = -1;
    String _cs_mutex = "CS";

    {
        try {
            _isLibraryLoaded = false;
            System.loadLibrary("jserver");
            _isLibraryLoaded = true;
        }catch(UnsatisfiedLinkError e){
            // can't load library, no support
        }
        // A new String is used so the lock is owned by this instance, not the interned "CS"
        // literal shared across the JVM.
        _cs_mutex = new String("CS");
    }

    // Access to native functions.
    public native int connectToJServer(String project);
    public native int convertToDevice(int s, double hzDeg, double vertDeg, double slopeDistanceM, double [] result);
    public native int convertToClassic(int s, double hzSec, double vertSec, double distMM, double [] result);
    public native void disconnectFromServer(int s);

    @Override
    public boolean convertToClassic(JMateMeasurement m) {
        if( !_isLibraryLoaded ) return false;
        if( !_isConnected ) return false;
        if( m==null || !m.isOK ) return false;
        if( m.edmData==null || m.edmData.distMM<=0 ) return false;

        // The result array holds horizontal angle in degrees, vertical angle in degrees, then
        // slope distance in metres; a nonzero native return means success.
        synchronized (_cs_mutex) {
            double[] response = new double[3];
            if ( convertToClassic(_s, m.horAngleSeconds, m.vertAngleSeconds, m.edmData.distMM, response)!=0) {
                m.isCalibratedOK = true;
                m.HA_Deg = response[0];
                m.VA_Deg = response[1];
                m.SD_M = response[2];
                return true;
            }else
                return false;
        }
    }

    public boolean convertToDevice(JMateMeasurement m) {
        if( !_isLibraryLoaded ) return false;
        if( !_isConnected ) return false;
        if( m==null ) return false;
        // Needs a positive slope distance and an existing edmData, whose distMM receives the
        // converted distance.
        if( m.edmData==null || m.SD_M<=0 ) return false;

        synchronized (_cs_mutex) {
            double[] response = new double[3];
            if ( convertToDevice(_s, m.HA_Deg, m.VA_Deg, m.SD_M, response)!=0) {
                if(m.edmData==null) m.edmData = new EdmReportData();
                m.isOK = true;
                m.horAngleSeconds = response[0];
                m.vertAngleSeconds = response[1];
                m.edmData.distMM = response[2];
                return true;
            }else
                return false;
        }

    }

    /**
     * Resetting _s and the connected flag makes later conversions return false until
     * connectToEthernet runs again.
     */
    public void disconnect() {
        if( !_isLibraryLoaded ) return;
        disconnectFromServer(_s);
        _s = -1;
        _isConnected = false;
    }
}
