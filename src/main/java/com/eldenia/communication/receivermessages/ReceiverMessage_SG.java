/*
 * Decodes a binary message of at least 23 bytes into four floats, hrms, vrms, hrms_vel and
 * vrms_vel, at offsets 5, 9, 13 and 17, and a solution_type byte at offset 21, read after the
 * checksum passes.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_SG extends ReceiverMessage {

    public ReceiverMessage_SG() {
        id = "SG";
    }

    public float hrms;
    public float vrms;
    public float hrms_vel;
    public float vrms_vel;
    public byte solution_type;    

    @Override
    public boolean parse(byte[] buffer) {
        this.isOK = buffer.length >= 23;

        {
            this.isOK = this.isOK && checkCheckSum(buffer);
            if (this.isOK) {
                this.hrms = ReceiverMessage.byteArrayToFloat(buffer, 5);
                this.vrms = ReceiverMessage.byteArrayToFloat(buffer, 9);
                this.hrms_vel = ReceiverMessage.byteArrayToFloat(buffer, 13);
                this.vrms_vel =  ReceiverMessage.byteArrayToFloat(buffer, 17);
                this.solution_type = buffer[21];
            }
        }

        return isOK;
    }

}
