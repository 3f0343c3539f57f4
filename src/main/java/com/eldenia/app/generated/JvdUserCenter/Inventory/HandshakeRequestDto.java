/*
 * Groups five string fields, each with a plain getter and setter and no validation, trimming or
 * default. Every field stays null until set, so any checks on presence or format happen in the
 * code that builds or reads the object. handshakeKey also appears in HandshakeResponseDto, but
 * neither class copies or compares it.
 */
package com.eldenia.app.generated.JvdUserCenter.Inventory;

public class HandshakeRequestDto {
    private String handshakeKey;
    private String hardwareId;
    private String productId;
    private String serialNumber;
    private String systemId;

    public String getHandshakeKey(){
        return this.handshakeKey;
    }

    public String getHardwareId(){
        return this.hardwareId;
    }

    public String getProductId(){
        return this.productId;
    }

    public String getSerialNumber(){
        return this.serialNumber;
    }

    public String getSystemId(){
        return this.systemId;
    }

    public void setHandshakeKey(String handshakeKey){
        this.handshakeKey = handshakeKey;
    }

    public void setHardwareId(String hardwareId){
        this.hardwareId = hardwareId;
    }

    public void setProductId(String productId){
        this.productId = productId;
    }

    public void setSerialNumber(String serialNumber){
        this.serialNumber = serialNumber;
    }

    public void setSystemId(String systemId){
        this.systemId = systemId;
    }
}
