/*
 * Decodes a comma-separated text message after checkTextCheckSum, dropping its first 5 characters
 * and splitting the rest on commas. When there are at least 11 fields and field 4 trims to "V", it
 * parses fields 5, 6, 7, 10 and, when present, 11 into percent, estimate, ksi2, rms and age; each
 * falls back to 0 on a malformed number. Otherwise every value is reset to 0.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_RK extends ReceiverMessage implements Cloneable {

    /**
     * Delegates to super.clone; all fields declared here are primitives, so a field-by-field copy
     * shares no state.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Object clone = super.clone();
        return clone;
    }

    public ReceiverMessage_RK() {
        id = "RK";
    }

    public byte isTimeValid;
    public byte isDataValid;
    public int percent;
    public double estimate;
    public double age;
    public double rms;
    public double ksi2;

    @Override
    public boolean parse(byte[] buffer) {
        // 30 bytes is the least length accepted; this message uses the text checksum rather than
        // checkCheckSum.
        this.isOK = buffer.length >= 30;

        {
            this.isOK = this.isOK && checkTextCheckSum(buffer);
            if (this.isOK) {
                String tmp = new String(buffer);
                int shift  = 5;
                tmp = tmp.substring(shift);
                // Example: if the text after the skipped characters is
                // "a,b,c,d,V,50,1.5,2.0,x,y,0.3", args has 11 entries, giving percent 50, estimate
                // 1.5, ksi2 2.0, rms 0.3 and age 0.
                String args[] = tmp.split("\\,");
                // arg[4] - "V" when data is valid
                // arg[5] - percent
                if(args.length < 11 || !args[4].trim().equals("V"))
                {
                    this.isTimeValid = 0; // 0 - invalid, 1 - valid
                    this.isDataValid = 0;
                    this.percent = 0;
                    this.estimate =  0;
                    this.age =  0;
                    this.rms =  0;
                    this.ksi2 =  0;
                }
                else{
                    // isTimeValid is assigned only in the reset branch above, so here it keeps its
                    // previous value.
                    this.isDataValid = 1;                    
                    try{
                        // Integer.parseInt doesn't trim, so " 50" falls back to 0;
                        // Double.parseDouble below does accept surrounding spaces.
                        this.percent = Integer.parseInt(args[5]);
                    }
                    catch(NumberFormatException ex){
                        this.percent = 0;
                    }

                    try{
                        this.estimate = Double.parseDouble(args[6]);
                    } catch(NumberFormatException ex){
                        this.estimate = 0;
                    }
                    
                    try{
                        this.ksi2 = Double.parseDouble(args[7]); 
                    } catch(NumberFormatException ex){
                        this.ksi2 = 0;
                    }
                    
                    try{
                        this.rms = Double.parseDouble(args[10]);
                    } catch(NumberFormatException ex){
                        this.rms = 0;
                    }
                    
                    try{
                        // a trailing empty field is dropped by split
                        this.age = args.length > 11 ? Double.parseDouble(args[11]) : 0;
                    } catch(NumberFormatException ex){
                        this.age =  0;
                    }
                }                
            }
        }

        return isOK;
    }

}
