/*
 * Holds an "AR" reply and fills it from a binary frame of at least 35 bytes whose last byte is its
 * checksum. clone copies every field, including isOK and id, into a new instance.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_AR extends ReceiverMessage implements Cloneable{
    public int time;
    public float pitch, roll, heading, rmsPitch, rmsRoll, rmsHeading;
    public byte flag;


    public ReceiverMessage_AR(){
        id = "AR";
    }

    @Override
    public Object clone() {
        ReceiverMessage_AR rm = new ReceiverMessage_AR();
            rm.isOK = this.isOK;
            rm.id = this.id;
            rm.time = this.time;
            rm.pitch = this.pitch;
            rm.roll = this.roll;
            rm.heading = this.heading;
            rm.rmsPitch = this.rmsPitch;
            rm.rmsRoll = this.rmsRoll;
            rm.rmsHeading = this.rmsHeading;
            rm.flag = this.flag;
        return rm;
    }

    @Override
    public boolean parse(byte[] buffer) {

        // The layout after a 5-byte head is an int at 5, six little-endian floats at 9 through 29
        // in four-byte steps, and a flag byte at 33. On failure the fields keep their earlier
        // values.
        isOK = buffer.length >= 35;
        isOK = isOK && checkCheckSum(buffer);
        if(isOK)
        {
            time = byteArrayToInt(buffer,5);
            pitch = byteArrayToFloat(buffer,9);
            roll = byteArrayToFloat(buffer,13);
            heading = byteArrayToFloat(buffer,17);

            rmsPitch = byteArrayToFloat(buffer,21);
            rmsRoll = byteArrayToFloat(buffer,25);
            rmsHeading = byteArrayToFloat(buffer,29);
            flag = buffer[33];
        }

        return isOK;
    }
}
