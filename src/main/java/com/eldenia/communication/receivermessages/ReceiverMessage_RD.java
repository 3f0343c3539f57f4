/*
 * Decodes a receiver date message of at least 11 bytes once the checksum passes: year as a short
 * at offset 5, and month, day and base as single bytes at offsets 7, 8 and 9.
 */
package com.eldenia.communication.receivermessages;

// receiver date
public class ReceiverMessage_RD extends ReceiverMessage {

    public ReceiverMessage_RD() {
        id = "RD";
    }

    public short year;
    public byte month;
    public byte day;
    public byte base;

    @Override
    public boolean parse(byte[] buffer) {
        this.isOK = buffer.length >= 11;

        {
            this.isOK = this.isOK && checkCheckSum(buffer);
            if (this.isOK) {
                this.year = ReceiverMessage.byteArrayToShort(buffer, 5);
                this.month = buffer[7];
                this.day = buffer[8];
                this.base = buffer[9];
            }
        }

        return isOK;
    }

}
