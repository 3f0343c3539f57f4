/*
 * Holds four strings (credentialId, handshakeKey, padding and secret), each a plain field with a
 * getter and setter. The class does no encoding, comparison or clearing of these values. secret is
 * kept as an ordinary String and getSecret returns it as is.
 */
package com.eldenia.app.generated.JvdUserCenter.Inventory;

public class HandshakeResponseDto {
    private String credentialId;
    private String handshakeKey;
    private String padding;
    private String secret;

    public String getCredentialId(){
        return this.credentialId;
    }

    public String getHandshakeKey(){
        return this.handshakeKey;
    }

    public String getPadding(){
        return this.padding;
    }

    public String getSecret(){
        return this.secret;
    }

    public void setCredentialId(String credentialId){
        this.credentialId = credentialId;
    }

    public void setHandshakeKey(String handshakeKey){
        this.handshakeKey = handshakeKey;
    }

    public void setPadding(String padding){
        this.padding = padding;
    }

    public void setSecret(String secret){
        this.secret = secret;
    }
}
