/*
 * Declares an abstract MtFrameFactory type with no members of its own.
 */
package com.bosch.mtprotocol.glm100C.message.sync.list;

import com.bosch.mtprotocol.MtFrameFactory;

public abstract class SyncListFrameFactory implements MtFrameFactory {

}
