/*
 * Copies a run of status bytes from a binary message into _statuses after the length and checksum
 * checks, or sets it to null when they fail.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_SS extends ReceiverMessage {
    
    public ReceiverMessage_SS() {
        id = "SS";
    }

    public byte[] _statuses;

    @Override
    public boolean parse(byte[] buffer) {
        this.isOK = buffer.length >= 7;

        {
            this.isOK = this.isOK && checkCheckSum(buffer);
            if (this.isOK) {
                // Takes buffer.length - 7 bytes starting at offset 5: a 7-byte buffer gives an
                // empty array, and a 10-byte buffer gives bytes 5 to 7.
                _statuses = new byte[buffer.length-6-1];
                for(int i = 0; i < _statuses.length; i++)
                {                    
                    _statuses[i] =  buffer[5+i];
                }
            } else {
                _statuses = null;
            }
        }

        return isOK;
    }
}
