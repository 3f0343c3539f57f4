/*
 * Base type for receiver replies: each subclass sets id and implements parse on a raw frame,
 * recording success in isOK. Static helpers read little-endian numbers at byte offsets. They also
 * verify a rotate-and-XOR checksum, carried either as a final binary byte or as two trailing hex
 * characters. Other helpers split brace-delimited text answers into flat or nested arrays.
 */
package com.eldenia.communication.receivermessages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public abstract class ReceiverMessage {

    abstract public boolean parse(byte[] buffer );
    public boolean isOK = false;
    public String id = "";
    /**
     * Rotates an 8-bit value left by two bits. Example: 0x81 gives (0x204 & 0xff) | 2 = 0x06.
     */
    public static int ROT_LEFT(int x)
    {
        return ((x<<2)&0xff | (((x>>6)&0xff)))&0xff;
    }

    /**
     * Maps one ASCII hex digit of either case to 0..15, and any other byte to -1.
     */
    public static final int byte2hex(byte ch) {
        return ch >= '0' && ch <= '9' ? ch - '0' :
                (ch >= 'A' && ch <= 'F' ? ch - 'A' + 10 :
                        (ch >= 'a' && ch <= 'f' ? ch - 'a' + 10 : -1));
    }

    /**
     * Over the first len bytes, the running value is rotated left by two and XORed with each byte,
     * then rotated once more at the end. Example: the single byte 0x01 gives 1, then ROT_LEFT(1) =
     * 4.
     */
    public static int computeCheckSum(byte[] buff, int len)
    {
        int chs = 0;
        for (int i=0; i<len; i++) {
            chs = (ROT_LEFT(chs) ^ buff[i]) & 0xff;

        }
        return ROT_LEFT(chs) & 0xff;
    }

    public static double byteArrayToDouble(byte[] ba, int pos)
    {
        // 8 bytes = 64 bits in ** little endian **
        byte[] ba2=new byte[8];
        // System.arraycopy throws IndexOutOfBoundsException when fewer than eight bytes follow
        // pos, so subclasses check the frame length before reading.
        System.arraycopy(ba,pos,ba2,0,8);
        return ByteBuffer.wrap(ba2).order(ByteOrder.LITTLE_ENDIAN).getDouble();
    }

    public static float byteArrayToFloat(byte[] ba, int pos)
    {
        // 4 bytes = 32 bits in ** little endian **
        byte[] ba2=new byte[4];
        System.arraycopy(ba,pos,ba2,0,4);
        return ByteBuffer.wrap(ba2).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }

    public static int byteArrayToInt(byte[] ba, int pos) {
        byte[] dst = new byte[4];
        System.arraycopy(ba, pos, dst, 0, 4);
        return ByteBuffer.wrap(dst).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    public static short byteArrayToShort(byte[] ba, int pos) {
        byte[] dst = new byte[2];
        System.arraycopy(ba, pos, dst, 0, 2);
        return ByteBuffer.wrap(dst).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    /**
     * The last byte must equal the checksum of all bytes before it, and both sides are cast to
     * byte so only 8 bits are compared.
     */
    public boolean checkCheckSum(byte[] buffer)
    {
        if(buffer == null) return false;
        if(buffer.length <= 1) return false;
        return (byte)computeCheckSum(buffer, buffer.length-1) == (byte) buffer[buffer.length-1];
    }

    /**
     * The last two characters carry the checksum of everything before them as two hex digits of
     * either case, so a checksum of 0x4A may end in "4A" or "4a".
     */
    public boolean checkTextCheckSum(byte[] buffer)
    {
        if(buffer == null) return false;
        int len = buffer.length;
        if(len <= 1) return false;
        return byte2hex(buffer[len-2])*16 + byte2hex(buffer[len-1]) == (computeCheckSum(buffer, len - 2) & 0xff);
    }

    /**
     * Keeps the text before the first '@'. When there is no '@', or it is at index 0, the whole
     * string is returned.
     */
    public static String extractData(String data)
    {
        int id = data.indexOf('@');
        if (id > 0) {
            return data.substring(0, id);
        }
        return data;
    }

    /**
     * Splits on "}," and removes every brace. Example: "{a,b},{c}" gives ["a,b", "c"]. Returns
     * null if the split throws.
     */
    public static final String[] splitAnswer1Levels(String answer)
    {
        String d = extractData(answer);

        String[] splt;
        try
        {
            splt = d.split("\\},");
        }
        catch(Exception ex)
        {

            ex.printStackTrace();
            return null;
        }
        for(int i=0,je=splt.length; i<je; i++){
            splt[i] = splt[i].replace("{", "");
            splt[i] = splt[i].replace("}", "");
        }
        return splt;
    }

    /**
     * Splits the same way, then splits each part on commas. Example: "{a,b},{c}" gives a list of
     * ["a","b"] and ["c"].
     */
    public static final ArrayList splitAnswer2Levels(String answer) {
        String d = extractData(answer);
        ArrayList arr = new ArrayList();
        String[] mid_level;
        try {
            mid_level = d.split("\\},");
        } catch (Exception ex) {

            ex.printStackTrace();
            return null;
        }
        for (String string : mid_level) {
            String splt;
            splt = string.replace("{", "");
            arr.add(splt.replace("}", "").split("\\,"));
        }
        return  arr;
    }

    public static Object[] splitAnswerMultiLevels(String answer) {
        String data = extractData(answer);
        ArrayList arr = new ArrayList();
        splitSubItem(data, arr);
        return arr.toArray();
    }

    /**
     * Appends to arr one element per top-level item. Plain text up to the next comma becomes a
     * String. A brace group becomes an Object[] built by recursion. Example: "a,{b,{c}},d" gives
     * ["a", ["b", ["c"]], "d"].
     */
    public static void splitSubItem(String data, ArrayList arr)
    {
        while (data.length() > 0)
        {
            if(data.charAt(0) == '{')
            {
                int i=0;
                // Counts brace depth so that i stops on the '}' matching the opening brace,
                // skipping nested groups.
                for(int kc=0, ek=data.length(); i < ek; i++)
                {
                    char ch = data.charAt(i);
                    if(ch == '{') kc++;
                    if(ch == '}') kc--;
                    if(kc == 0) break; //finished
                }
                String subitem = data.substring(1, i);
                data = data.substring(i+1);
                // Drops the comma after a closed group so the next item starts cleanly.
                if(data.length() > 0 && data.charAt(0) == ',')
                    data = data.substring(1);
                {
                    ArrayList subArr = new ArrayList();
                    splitSubItem(subitem, subArr);
                    arr.add(subArr.toArray());
                }
            }
            else
            {
                int k = data.indexOf(',');
                if(k != -1){
                    arr.add(data.substring(0, k));
                    data = data.substring(k + 1);
                }else{
                    arr.add(data);
                    data = "";
                }
            }
        }
    }

}
