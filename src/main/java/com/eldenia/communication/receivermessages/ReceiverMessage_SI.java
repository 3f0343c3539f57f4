/*
 * Copies the payload of a binary message into _sats_indices once the length and checksum checks
 * pass; on failure the array is set to null.
 */
package com.eldenia.communication.receivermessages;

// Satellites Indices

public class ReceiverMessage_SI extends ReceiverMessage {
    
    public ReceiverMessage_SI() {
        id = "SI";
    }

    public byte[] _sats_indices;

    @Override
    public boolean parse(byte[] buffer) {
        this.isOK = buffer.length >= 6;

        {
            this.isOK = this.isOK && checkCheckSum(buffer);
            if (this.isOK) {
                // The payload starts at offset 5 and leaves out the final byte: a 10-byte buffer
                // gives 4 entries, bytes 5 to 8.
                _sats_indices = new byte[buffer.length-6];
                System.arraycopy(buffer, 5, _sats_indices, 0, _sats_indices.length);
            } else {
                _sats_indices = null;
            }
        }

        return isOK;
    }

}
