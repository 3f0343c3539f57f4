/*
 * Decodes a "DP" frame of at least 19 bytes whose last byte is its checksum. It reads three
 * little-endian floats at 5, 9 and 13 and a solution type byte at 17, and the fields keep their
 * earlier values on failure.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_DP extends ReceiverMessage {

    public float hdop, vdop, tdop;
    public byte solution_type;

    public ReceiverMessage_DP() {
        id = "DP";
    }

    @Override
    public boolean parse(byte[] buffer) {
        isOK = buffer.length >= 19;
        isOK = isOK && checkCheckSum(buffer);
        if (isOK) {
            hdop = byteArrayToFloat(buffer,5);
            vdop = byteArrayToFloat(buffer,9);
            tdop = byteArrayToFloat(buffer,13);
            solution_type = buffer[17];
            isOK = checkCheckSum(buffer);
        }
        return isOK;
    }
}
