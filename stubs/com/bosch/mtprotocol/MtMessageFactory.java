// Stand-in for MtMessageFactory of the Bosch laser-meter (GLM) "mtprotocol" device SDK, which no registry serves.
// The tree's message factories only implement it; it declares no member.
package com.bosch.mtprotocol;

public interface MtMessageFactory {
}
