// Stand-in for MtMessage of the Bosch laser-meter (GLM) "mtprotocol" device SDK, which no registry serves.
// The tree's message classes only implement it; it declares no member.
package com.bosch.mtprotocol;

public interface MtMessage {
}
