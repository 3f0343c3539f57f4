/*
 * Splits a text reply into prefix and data around '%' markers; parse checks no checksum and no
 * length, and always sets isOK to true.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_RE extends ReceiverMessage {

    public ReceiverMessage_RE() {
        id = "RE";
    }   
    // prefix is the text between the first two '%' characters, data is the rest after it
    public String prefix;
    public String data;    
    
    @Override
    public boolean parse(byte[] buffer) {
        this.isOK = true;

        {
            int start = -1;
            int end = -1;
            for(int i = 0; i < buffer.length; i++)
            {
                if(buffer[i] == '%')
                {
                    if(start != -1){
                        end = i-1;
                        break;
                    } else
                        start = i+1;
                }
            }
            
            // With fewer than two '%' characters the whole buffer becomes data and prefix is
            // empty.
            if(start < 0 || end<0){
                this.prefix = "";
                this.data = new String(buffer);
            } else {
                this.prefix = new String(buffer, start, end - start +1);
                // For "%AB%xyz": start is 1 and end is 2, so prefix is "AB" and data is "xyz" from
                // index 4; if the second '%' is the last byte, data is empty.
                this.data = (end + 2) < buffer.length? new String(buffer, end + 2, buffer.length - end - 2): "";
            }            
        }

        return this.isOK;
    }    

}
