/*
 * Parses an "AN" frame that has a valid final checksum byte, turning each byte from offset 5 up
 * to, but not including, the checksum into one char. A 10-byte frame gives four chars, and the
 * minimum of 6 bytes gives an empty array. On failure the array is set to null.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_AN extends ReceiverMessage {

    public char[] _sats_ant_names;

    public ReceiverMessage_AN()
    {
        id = "AN";
    }

    @Override
    public boolean parse(byte[] buffer) {
        isOK = buffer.length >= 6;
        isOK = isOK && checkCheckSum(buffer);
        if(isOK)
        {
            _sats_ant_names = new char[buffer.length - 1 - 5] ;

            for (int i=0,ie=_sats_ant_names.length; i<ie; i++)
            {
                _sats_ant_names[i] = (char) buffer[5 + i];
            }
        }
        else
        {
            _sats_ant_names = null;
        }

        return isOK;
    }
}
