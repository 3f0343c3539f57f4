/*
 * Parses an "AZ" frame whose last byte is a valid checksum, copying the raw bytes between offset 5
 * and that checksum into _azimuths. A 6-byte frame gives an empty array, and a failed check sets
 * the array to null.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_AZ extends ReceiverMessage {

    public byte[] _azimuths;

    public ReceiverMessage_AZ()
    {
        id = "AZ";
    }

    @Override
    public boolean parse(byte[] buffer) {
        isOK = buffer.length >= 6;
        isOK = isOK && checkCheckSum(buffer);
        if(isOK)
        {
            _azimuths = new byte[buffer.length - 1 - 5] ;

            for (int i=0,ie=_azimuths.length; i<ie; i++)
            {
                _azimuths[i] = buffer[5 + i];
            }
        }
        else
        {
            _azimuths = null;
        }

        return isOK;
    }
}
