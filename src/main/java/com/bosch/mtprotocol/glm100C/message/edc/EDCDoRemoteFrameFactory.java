/*
 * Declares an abstract MtFrameFactory type with no members of its own.
 */
package com.bosch.mtprotocol.glm100C.message.edc;

import com.bosch.mtprotocol.MtFrameFactory;

public abstract class EDCDoRemoteFrameFactory implements MtFrameFactory {

}
