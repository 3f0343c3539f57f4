/*
 * Decodes a binary geodetic position of at least 35 bytes once checkCheckSum passes: latitude and
 * longitude doubles at offsets 5 and 13, converted from radians to degrees, altitude at 21, a
 * float sigma at 29 and a solution_type byte at 33.
 */
package com.eldenia.communication.receivermessages;

// Position Geodetic
public class ReceiverMessage_PG extends ReceiverMessage {

    public ReceiverMessage_PG() {
        id = "PG";
    }

    public double latitude;

    public double longitude;
    public double altitude;
    public float sigma;
    public byte solution_type;

    @Override
    public boolean parse(byte[] buffer) {
        this.isOK = buffer.length >= 35;
        {
            this.isOK = this.isOK && checkCheckSum(buffer);
            if (this.isOK) {
                // radians converted to degrees
                this.latitude = ReceiverMessage.byteArrayToDouble(buffer, 5)*180/Math.PI;
                this.longitude = ReceiverMessage.byteArrayToDouble(buffer, 13)*180/Math.PI;
                this.altitude = ReceiverMessage.byteArrayToDouble(buffer, 21);
                this.sigma = ReceiverMessage.byteArrayToFloat(buffer, 29);
                this.solution_type = buffer[33];
            }
        }

        return isOK;
    }

}
