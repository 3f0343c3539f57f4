/*
 * Decodes a Cartesian position message of at least 43 bytes once checkCheckSum passes. It reads
 * doubles x, y and z at offsets 5, 13 and 21, a float sigma at 29, solution_type and system bytes
 * at 33 and 34, a five-character coordinate-system name at 35 and a short reset count at 40.
 */
package com.eldenia.communication.receivermessages;

// Position Cartesian
public class ReceiverMessage_Po extends ReceiverMessage {

    public ReceiverMessage_Po() {
        id = "Po";
    }  

    public double x;
    public double y;
    public double z;
    public float sigma;
    public byte solution_type;
    public byte system;
    public String cs;
    public short resetCount;   

    @Override
    public boolean parse(byte[] buffer) {
        this.isOK = buffer.length >= 43;
        {
            this.isOK = this.isOK && checkCheckSum(buffer);
            if (this.isOK) {                
                this.x = ReceiverMessage.byteArrayToDouble(buffer, 5);
                this.y = ReceiverMessage.byteArrayToDouble(buffer, 13);
                this.z = ReceiverMessage.byteArrayToDouble(buffer, 21);
                this.sigma = ReceiverMessage.byteArrayToFloat(buffer, 29);
                this.solution_type = buffer[33];
                this.system = buffer[34];
                // name of the coordinate system, 5 characters
                char name[] = new char[5];
                // Unlike Pg2's datum, zero bytes are kept here and nothing is trimmed, so cs is
                // always exactly 5 chars long.
                for(int i =0;i<5;i++)
                {
                    name[i] = (char) buffer[35+i];
                }                
                this.cs = new String(name);
                this.resetCount = ReceiverMessage.byteArrayToShort(buffer, 40);
            }
        }

        return isOK;
    }

}
