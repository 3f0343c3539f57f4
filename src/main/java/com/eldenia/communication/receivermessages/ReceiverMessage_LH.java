package com.eldenia.communication.receivermessages;

// 'LH' message layout:
// *  byte - svs#
// *  byte - target stream
// *  short issue #
// *  short bits count
// *  integer - last bit time
// *  bytes - satellites UIDs, padded to a multiple of 4
// *  bytes - history, for each satellite the bits are packed in 32-bit words


public class ReceiverMessage_LH extends ReceiverMessage implements Cloneable {

    public ReceiverMessage_LH() {
        id = "LH";
        epoch_time = -1;
    }
    
    @Override
    public ReceiverMessage_LH clone() {
        ReceiverMessage_LH clone = new ReceiverMessage_LH();

        clone.id = this.id;
        clone.isOK = this.isOK;

        clone.svsCount = this.svsCount;
        clone.targetStream = this.targetStream;
        clone.issue = this.issue;
        clone.bitsCount = this.bitsCount;
        clone.lastBitTime = this.lastBitTime;
        // Arrays are copied, so changing the clone's uids or hist leaves this instance untouched.
        clone.uids = uids != null? uids.clone(): null;
        clone.hist = this.hist != null?this.hist.clone():null;

        clone.epoch_time = epoch_time;
        
        return clone;
    }
    
    public byte svsCount; // SV#
    public byte targetStream;
    public short issue;
    public short bitsCount;
    public int lastBitTime;
    
    

    public long epoch_time;
    public byte[] uids;
    public byte[] hist;

    @Override
    public boolean parse(byte[] buffer) {
        // 15 bytes is the fixed header, up to the end of lastBitTime at offsets 11–14; the uid and
        // history bytes are length-checked later.
        this.isOK = buffer.length >= 15;

        {
            this.isOK = this.isOK && checkCheckSum(buffer);
            if (this.isOK) {
                svsCount = buffer[5];
                // A count of 0, or a raw byte of 128–255 (negative once signed), is rejected, as
                // is a buffer too short to hold the uid bytes.
                if( svsCount < 1 || svsCount > 1000 || 15 + svsCount > buffer.length)
                {
                    isOK = false;
                    return false;
                }
                targetStream = buffer[6];
                issue = ReceiverMessage.byteArrayToShort(buffer, 7);
                bitsCount = ReceiverMessage.byteArrayToShort(buffer, 9); // bits count
                lastBitTime = ReceiverMessage.byteArrayToInt(buffer, 11);

                uids = new byte[svsCount];
                System.arraycopy(buffer, 15, uids, 0, svsCount);
                // Pad bytes after the uids that bring them to a multiple of 4, e.g. 5 uids → 3 pad
                // bytes, 8 uids → 0.
                int modulusToAddZero = (4 - (svsCount % 4)) % 4;
                // Bytes per satellite: bits rounded up to whole 32-bit words, e.g. 33 bits → 2
                // words → 8 bytes.
                int cellSize = ((bitsCount + 31) / 32) * 4;
                
                // A truncated history makes arraycopy throw; the message is then marked bad with
                // hist null and svsCount 0.
                try {
                    hist = new byte[uids.length * (cellSize)];
                    System.arraycopy(buffer, 15 + svsCount + modulusToAddZero, hist, 0, hist.length);
                } catch (Exception ex) { // if message is damaged, buffer length would be low and exception thrown
                    hist = null;
                    svsCount = 0;
                    isOK = false;
                }
            } else {
                uids = null;
                hist = null;
            }
        }

        return isOK;
    }
}
