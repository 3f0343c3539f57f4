/*
 * Abstract subtype with no members of its own, so subclasses still implement parse from
 * ReceiverMessage.
 */
package com.eldenia.communication.receivermessages;

public abstract class ReceiverMessage_Event extends ReceiverMessage {

}
