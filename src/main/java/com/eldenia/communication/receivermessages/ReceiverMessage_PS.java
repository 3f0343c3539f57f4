/*
 * Decodes a binary status message that gives, for each satellite system, a locked, an available
 * and a used byte, plus solution_type and fix_progress. parse reads the GPS and GLO triples from
 * fixed offsets 6 to 11. It then reads the optional GAL, SBAS, QZSS, BDU and IRNSS triples, each
 * only when the buffer is long enough. A triple that is absent is set to zero, so values from an
 * earlier parse don't carry over. clone copies every decoded byte into a fresh instance.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_PS extends ReceiverMessage {

    public ReceiverMessage_PS() {
        id = "PS";
    }
    
    /**
     * The new instance's constructor sets id; isOK is not among the copied fields.
     */
    @Override
    public ReceiverMessage_PS clone() {
        ReceiverMessage_PS clone = new ReceiverMessage_PS();

        clone.solution_type = this.solution_type;
//все locked
        clone.GPS_locked = this.GPS_locked;
        clone.GLO_locked = this.GLO_locked;
        clone.GAL_locked = this.GAL_locked;
        clone.SBASS_locked = this.SBASS_locked;
        clone.QZSS_locked = this.QZSS_locked;
        clone.BDU_locked = this.BDU_locked;
        clone.IRNSS_locked = this.IRNSS_locked;
//все available
        clone.GPS_available = this.GPS_available;
        clone.GLO_available = this.GLO_available;
        clone.GAL_available = this.GAL_available;
        clone.SBAS_available = this.SBAS_available;
        clone.QZSS_available = this.QZSS_available;
        clone.BDU_available = this.BDU_available;
        clone.IRNSS_available = this.IRNSS_available;
//и used
        clone.GPS_used = this.GPS_used;
        clone.GLO_used = this.GLO_used;
        clone.GAL_used = this.GAL_used;
        clone.SBASS_used = this.SBASS_used;
        clone.QZSS_used = this.QZSS_used;
        clone.BDU_used = this.BDU_used;
        clone.IRNSS_used = this.IRNSS_used;
        clone.fix_progress = this.fix_progress;
        
        return clone;
    }
    // every systems 

    public byte solution_type;
    public byte GPS_locked;
    public byte GLO_locked;
    public byte GAL_locked;
    public byte SBASS_locked;
    public byte QZSS_locked;
    public byte BDU_locked;
    public byte IRNSS_locked;

    public byte GPS_available;
    public byte GLO_available;
    public byte GAL_available;
    public byte SBAS_available;
    public byte QZSS_available;
    public byte BDU_available;
    public byte IRNSS_available;

    public byte GPS_used;
    public byte GLO_used;
    public byte GAL_used;
    public byte SBASS_used;
    public byte QZSS_used;
    public byte BDU_used;
    public byte IRNSS_used;
        
    public byte fix_progress; // first_fix_progress

    @Override
    public boolean parse(byte[] buffer) {
        // 14 bytes is the least length accepted; bytes 5 to 12 are then read unconditionally.
        this.isOK = buffer.length >= 14;

        {
            this.isOK = this.isOK && checkCheckSum(buffer);
            if (this.isOK) {
                this.solution_type = buffer[5];
                this.GPS_locked = buffer[6];
                this.GLO_locked = buffer[7];
                this.GPS_available = buffer[8];
                this.GLO_available = buffer[9];
                this.GPS_used = buffer[10];
                this.GLO_used = buffer[11];
                this.fix_progress = buffer[12];
                // Each optional triple is read only when the buffer reaches its last offset: a
                // 16-byte buffer has index 15, so GAL is read from 13 to 15, while a 14- or
                // 15-byte buffer leaves GAL zeroed.
                if (buffer.length > 15) {
                    this.GAL_locked = buffer[13];
                    this.GAL_available = buffer[14];
                    this.GAL_used = buffer[15];
                } else {
                    this.GAL_locked = 0;
                    this.GAL_available = 0;
                    this.GAL_used = 0;
                }
                // The SBAS triple at 16 to 18 needs at least 19 bytes; its locked and used fields
                // are spelled SBASS while available is SBAS.
                if (buffer.length > 18) {
                    this.SBASS_locked = buffer[16];
                    this.SBAS_available = buffer[17];
                    this.SBASS_used = buffer[18];
                } else {
                    this.SBASS_locked = 0;
                    this.SBAS_available = 0;
                    this.SBASS_used = 0;
                }
                // The QZSS triple at 19 to 21 needs at least 22 bytes.
                if (buffer.length > 21) {
                    this.QZSS_locked = buffer[19];
                    this.QZSS_available = buffer[20];
                    this.QZSS_used = buffer[21];
                } else {
                    this.QZSS_locked = 0;
                    this.QZSS_available = 0;
                    this.QZSS_used = 0;
                }
                // The BDU triple at 22 to 24 needs at least 25 bytes.
                if (buffer.length > 24) {
                    this.BDU_locked = buffer[22];
                    this.BDU_available = buffer[23];
                    this.BDU_used = buffer[24];
                } else {
                    this.BDU_locked = 0;
                    this.BDU_available = 0;
                    this.BDU_used = 0;
                }
                // The IRNSS triple at 25 to 27 needs at least 28 bytes.
                if (buffer.length > 27) {
                    this.IRNSS_locked = buffer[25];
                    this.IRNSS_available = buffer[26];
                    this.IRNSS_used = buffer[27];
                } else {
                    this.IRNSS_locked = 0;
                    this.IRNSS_available = 0;
                    this.IRNSS_used = 0;
                }
            }

        }
        return isOK;
    }

}
