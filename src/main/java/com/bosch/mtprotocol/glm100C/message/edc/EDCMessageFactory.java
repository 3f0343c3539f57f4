/*
 * Declares an abstract MtMessageFactory type with no members of its own.
 */
package com.bosch.mtprotocol.glm100C.message.edc;

import com.bosch.mtprotocol.MtMessageFactory;

public abstract class EDCMessageFactory implements MtMessageFactory {

}
