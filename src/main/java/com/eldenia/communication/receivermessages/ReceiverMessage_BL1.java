/*
 * Decodes a binary "BL" frame of at least 38 bytes whose last byte is its checksum. The layout is
 * three little-endian doubles at 5, 13 and 21, a float at 29, a type byte at 33 and an int at 34.
 * The fields keep their earlier values when the check fails. clone copies every field, including
 * isOK and id, into a new instance.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_BL1 extends ReceiverMessage implements Cloneable {
    public double x, y, z;
    public float rms;
    public byte solType;
    public int time;

    public ReceiverMessage_BL1() {
        id = "BL";
    }

    @Override
    public Object clone() {
        ReceiverMessage_BL1 rm = new ReceiverMessage_BL1();
        rm.isOK = this.isOK;
        rm.id = this.id;
        rm.x = this.x;
        rm.y = this.y;
        rm.z = this.z;
        rm.rms = this.rms;
        rm.solType = this.solType;
        rm.time = this.time;
        return rm;
    }

    @Override
    public boolean parse(byte[] buffer) {
        isOK = buffer.length >= 38;
        isOK = isOK && checkCheckSum(buffer);
        if (isOK) {
            x = byteArrayToDouble(buffer, 5);
            y = byteArrayToDouble(buffer, 13);
            z = byteArrayToDouble(buffer, 21);
            rms = byteArrayToFloat(buffer, 29);
            solType = buffer[33];
            time = byteArrayToInt(buffer, 34);
        }
        return isOK;
    }
}
