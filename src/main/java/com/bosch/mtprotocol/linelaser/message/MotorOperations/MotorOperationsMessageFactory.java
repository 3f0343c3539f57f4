/*
 * Declares an abstract MtMessageFactory type with no members of its own.
 */
package com.bosch.mtprotocol.linelaser.message.MotorOperations;

import com.bosch.mtprotocol.MtMessageFactory;

public abstract class MotorOperationsMessageFactory implements MtMessageFactory {

}
