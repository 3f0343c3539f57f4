// Stand-in for MtFrameFactory of the Bosch laser-meter (GLM) "mtprotocol" device SDK, which no registry serves.
// The tree's frame factories only implement it; it declares no member.
package com.bosch.mtprotocol;

public interface MtFrameFactory {
}
