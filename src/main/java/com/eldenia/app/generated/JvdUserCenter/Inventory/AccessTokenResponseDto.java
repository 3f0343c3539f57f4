package com.eldenia.app.generated.JvdUserCenter.Inventory;

/**
 * One access token entry of a handshaked device. This client reads none of its members; the
 * answer that carries it is what tells that the device is handshaked.
 */
public class AccessTokenResponseDto {
}
