/*
 * Declares an abstract MtMessageFactory type with no members of its own.
 */
package com.bosch.mtprotocol.glm100C.message.settings;

import com.bosch.mtprotocol.MtMessageFactory;

public abstract class SettingsMessageFactory implements MtMessageFactory {

}
