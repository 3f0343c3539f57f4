/*
 * Declares an abstract MtFrameFactory type with no members of its own.
 */
package com.bosch.mtprotocol.linelaser.message.MotorOperations;

import com.bosch.mtprotocol.MtFrameFactory;

public abstract class MotorOperationsFrameFactory implements MtFrameFactory {

}
