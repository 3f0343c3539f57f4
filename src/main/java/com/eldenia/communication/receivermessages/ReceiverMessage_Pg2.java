/*
 * Decodes an extended geodetic position message. It reuses PG's fields for position, sigma and
 * solution_type, and adds a source byte, a datum name, a geoid_undulation float and a reset count.
 * parse replaces PG's version completely, with its own 46-byte minimum, rather than calling it, so
 * the shared offsets 5 to 33 are read here a second time.
 */
package com.eldenia.communication.receivermessages;

// Position Geodetic with source, datum and geoid undulation
public class ReceiverMessage_Pg2 extends ReceiverMessage_PG {

    public ReceiverMessage_Pg2() {
        id = "Pg";
    }

    public byte source;
    public String datum;
    public float geoid_undulation;
    public int resetCount;
    

    @Override
    public boolean parse(byte[] buffer) {
        this.isOK = buffer.length >= 46;
        {
            this.isOK = this.isOK && checkCheckSum(buffer);
            if (this.isOK) {
                  //geographic latitude, longitude, and altitude of the antenna phase center
                this.latitude = ReceiverMessage.byteArrayToDouble(buffer, 5)*180/Math.PI;
                this.longitude = ReceiverMessage.byteArrayToDouble(buffer, 13)*180/Math.PI;
                this.altitude = ReceiverMessage.byteArrayToDouble(buffer, 21);
                this.sigma = ReceiverMessage.byteArrayToFloat(buffer, 29);
                this.solution_type = buffer[33];
                this.source = buffer[34];
                this.datum =""; // up to 5 characters, zero bytes skipped
                // Each of bytes 35 to 39 is cast straight to a char; zero bytes are dropped and
                // trim then removes surrounding spaces, so bytes 'A','B',0,' ',0 give "AB".
                for(int i = 0; i < 5; i++)
                {                    
                    char letter = (char)buffer[35+i];
                    if(letter != 0)
                        datum += letter;
                }
                datum = datum.trim();
                this.geoid_undulation = ReceiverMessage.byteArrayToFloat(buffer, 40);
                // The short read from offsets 44 and 45 widens into the int resetCount; these are
                // the last bytes read, which matches the 46-byte minimum.
                this.resetCount = ReceiverMessage.byteArrayToShort(buffer, 44);
            }
        }

        return isOK;
    }
    
}
