/*
 * Turns a binary list of two-byte pairs into SatelliteInfo entries, with the first byte as ssid
 * and the second as svid. Each entry is marked visible, and the array is null when the checks
 * fail.
 */
package com.eldenia.communication.receivermessages;

// pairs of satellite system id and satellite id
public class ReceiverMessage_SX extends ReceiverMessage {
    
    public ReceiverMessage_SX() {
        id = "SX";
    }
    
    public SatelliteInfo[] _sats_indices;

    @Override
    public boolean parse(byte[] buffer) {
        this.isOK = buffer.length >= 6;

        {
            this.isOK = this.isOK && checkCheckSum(buffer);
            if (this.isOK) {
                // Integer division drops an odd leftover byte: a 13-byte buffer has 7 payload
                // bytes and gives 3 pairs at offsets 5 to 10.
                int pairsCount = (buffer.length-6)/2;
                
                _sats_indices = new SatelliteInfo[pairsCount];
                
                for(int i = 0; i < _sats_indices.length; i++)
                {   
                    _sats_indices[i] =  new SatelliteInfo();
                    _sats_indices[i].ssid =  buffer[5+2*i + 0];
                    _sats_indices[i].svid =  buffer[5+2*i + 1];
                    _sats_indices[i].visible =  true;
                }
            } else {
                _sats_indices = null;
            }
        }

        return isOK;
    }
}
