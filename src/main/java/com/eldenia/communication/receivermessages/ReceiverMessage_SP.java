/*
 * Decodes a binary message of at least 47 bytes. It holds ten floats named as entries over x, y, z
 * and t: the diagonal terms xx, yy, zz and tt, then six cross terms, at consecutive 4-byte offsets
 * from 5 to 41. A solution_type byte follows at offset 45.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_SP extends ReceiverMessage {

    public ReceiverMessage_SP() {
        id = "SP";
    }  

    public float xx;
    public float yy;
    public float zz;
    public float tt;
    public float xy;
    public float xz;
    public float xt;
    public float yz;
    public float yt;
    public float zt;
    public byte solution_type;

    @Override
    public boolean parse(byte[] buffer) {
        this.isOK = buffer.length >= 47;

        {
            this.isOK = this.isOK && checkCheckSum(buffer);
            if (this.isOK) {
                this.xx = ReceiverMessage.byteArrayToFloat(buffer, 5);
                this.yy = ReceiverMessage.byteArrayToFloat(buffer, 9);
                this.zz = ReceiverMessage.byteArrayToFloat(buffer, 13);
                this.tt = ReceiverMessage.byteArrayToFloat(buffer, 17);
                // The cross terms start at offset 21, in the order xy, xz, xt, yz, yt, zt;
                // reordering these lines would swap values between fields.
                this.xy = ReceiverMessage.byteArrayToFloat(buffer, 21);
                this.xz = ReceiverMessage.byteArrayToFloat(buffer, 25);
                this.xt = ReceiverMessage.byteArrayToFloat(buffer, 29);
                this.yz = ReceiverMessage.byteArrayToFloat(buffer, 33);
                this.yt = ReceiverMessage.byteArrayToFloat(buffer, 37);
                this.zt = ReceiverMessage.byteArrayToFloat(buffer, 41);

                this.solution_type = buffer[45];
            }
        }

        return isOK;
    }

}
