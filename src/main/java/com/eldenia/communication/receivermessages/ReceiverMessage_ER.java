/*
 * Uses ReceiverMessage_RE's parse unchanged and replaces the id with "ER" after the superclass
 * constructor has run.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_ER extends ReceiverMessage_RE {


    public ReceiverMessage_ER()
    {
        id = "ER";
    }

    @Override
    public boolean parse(byte[] buffer) {
        return super.parse(buffer);
    }
}
