/*
 * Declares an abstract MtMessageFactory type with no members of its own.
 */
package com.bosch.mtprotocol.glm100C.message.sync.list;

import com.bosch.mtprotocol.MtMessageFactory;

public abstract class SyncListMessageFactory implements MtMessageFactory {

}
