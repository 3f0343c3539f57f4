/*
 * Decodes a binary message of at least 9 bytes whose only field is an int time at offset 5, read
 * once the checksum passes; its id is "~~".
 */
package com.eldenia.communication.receivermessages;

// 0x7e
public class ReceiverMessage_RT extends ReceiverMessage {

    public ReceiverMessage_RT() {
        id = "~~";
    }

    public int time;

    @Override
    public boolean parse(byte[] buffer) {
        this.isOK = buffer.length >= 9;

        {
            this.isOK = this.isOK && checkCheckSum(buffer);
            if (this.isOK) {
                this.time = ReceiverMessage.byteArrayToInt(buffer, 5);
            }
        }

        return isOK;
    }
}
