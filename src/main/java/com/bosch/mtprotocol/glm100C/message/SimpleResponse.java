/*
 * Declares an abstract MtMessage type that adds no members of its own.
 */
package com.bosch.mtprotocol.glm100C.message;

import com.bosch.mtprotocol.MtMessage;

public abstract class SimpleResponse implements MtMessage {

}
