/*
 * Declares an abstract MtMessage type that adds no members of its own.
 */
package com.bosch.mtprotocol.linelaser.message.GCLDevInfo;

import com.bosch.mtprotocol.MtMessage;

public abstract class GCLDevInfoOutputMessage implements MtMessage {

}
