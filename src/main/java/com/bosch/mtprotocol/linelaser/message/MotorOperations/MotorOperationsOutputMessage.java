/*
 * Declares an abstract MtMessage type that adds no members of its own.
 */
package com.bosch.mtprotocol.linelaser.message.MotorOperations;

import com.bosch.mtprotocol.MtMessage;

public abstract class MotorOperationsOutputMessage implements MtMessage {

}
