/*
 * Sets id to "||" and accepts any frame of six or more bytes whose last byte matches the checksum.
 * No payload fields are read.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_EE extends ReceiverMessage {

    public ReceiverMessage_EE() {
        id = "||";
    }

    @Override
    public boolean parse(byte[] buffer) {
        isOK = buffer.length >= 6;
        if (isOK)
            isOK = checkCheckSum(buffer);

        return isOK;
    }
}
