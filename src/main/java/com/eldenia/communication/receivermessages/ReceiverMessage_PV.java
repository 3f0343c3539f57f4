/*
 * Abstract subtype of ReceiverMessage that adds no members of its own.
 */
package com.eldenia.communication.receivermessages;

public abstract class ReceiverMessage_PV extends ReceiverMessage{
}
