/*
 * Parses an "EL" frame whose last byte is a valid checksum, copying the raw bytes from offset 5 up
 * to that checksum into _elevations. A 6-byte frame gives an empty array, and a failed check sets
 * the array to null.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_EL extends ReceiverMessage {

    public byte[] _elevations;

    public ReceiverMessage_EL()
    {
        id = "EL";
    }

    @Override
    public boolean parse(byte[] buffer) {
        isOK = buffer.length >= 6;
        isOK = isOK && checkCheckSum(buffer);
        if(isOK)
        {
            _elevations = new byte[buffer.length - 1 - 5] ;

            for (int i=0,ie=_elevations.length; i<ie; i++)
            {
                _elevations[i] = buffer[5 + i];
            }
        }
        else
        {
            _elevations = null;
        }

        return isOK;
    }
}
