/*
 * Decodes a fixed-layout binary message of either 26 or 41 bytes into an int time, four floats q00
 * to q12 and, in the longer form, three rms floats, three solution_type bytes and a flag. parse
 * checks the exact length and checkCheckSum before reading any field; clone copies the scalars and
 * gives the copy its own rms and solution_type arrays, so changing one object's arrays leaves the
 * other's alone.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_MR extends ReceiverMessage implements Cloneable {

    @Override
    public ReceiverMessage_MR clone() {
        ReceiverMessage_MR clone = new ReceiverMessage_MR();

        clone.isOK = this.isOK;
        clone.id = this.id;
        clone.time = this.time;
        clone.q00 = this.q00;
        clone.q01 = this.q01;
        clone.q02 = this.q02;
        clone.q12 = this.q12;
        clone.rms = this.rms != null? this.rms.clone():null;
        clone.solution_type = this.solution_type != null?this.solution_type.clone():null;
        clone.flag = this.flag;
        
        return clone;
    }

    public ReceiverMessage_MR() {
        id = "MR";
        // The arrays are created here because parse writes into them by index and fills them only
        // for 41-byte buffers.
        rms = new float[3];
        solution_type = new byte[3];
    }

    public int time;
    public float q00;
    public float q01;
    public float q02;
    public float q12;
    public float[] rms;
    public byte[] solution_type;
    public byte flag;

    @Override
    public boolean parse(byte[] buffer) {
        this.isOK = (buffer.length == 41) || (buffer.length == 26); // 2 variants you could met
        {
            this.isOK = this.isOK && checkCheckSum(buffer);
            if (this.isOK) {
                this.time = ReceiverMessage.byteArrayToInt(buffer, 5);
                this.q00 = ReceiverMessage.byteArrayToFloat(buffer, 9);
                this.q01 = ReceiverMessage.byteArrayToFloat(buffer, 13);
                this.q02 = ReceiverMessage.byteArrayToFloat(buffer, 17);
                this.q12 = ReceiverMessage.byteArrayToFloat(buffer, 21);

                // Offsets 25 to 40 exist only in the 41-byte form; a 26-byte message leaves rms,
                // solution_type and flag as they were from construction or an earlier parse.
                if (buffer.length > 26) {
                    this.rms[0] = ReceiverMessage.byteArrayToFloat(buffer, 25);
                    this.rms[1] = ReceiverMessage.byteArrayToFloat(buffer, 29);
                    this.rms[2] = ReceiverMessage.byteArrayToFloat(buffer, 33);
                    this.solution_type[0] = buffer[37];
                    this.solution_type[1] = buffer[38];
                    this.solution_type[2] = buffer[39];
                    this.flag = buffer[40];
                }
            }
        }

        return isOK;
    }

}
