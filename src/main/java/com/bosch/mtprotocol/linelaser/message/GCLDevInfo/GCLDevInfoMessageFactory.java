/*
 * Declares an abstract MtMessageFactory type with no members of its own.
 */
package com.bosch.mtprotocol.linelaser.message.GCLDevInfo;

import com.bosch.mtprotocol.MtMessageFactory;

public abstract class GCLDevInfoMessageFactory implements MtMessageFactory {

}
