/*
 * Computes a SHA-1 digest of a string and renders digest bytes as lowercase hexadecimal; SHA1
 * passes its digest straight to convertToHex.
 */
package com.eldenia.update.oaf;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class AeSimpleSHA1
{
    public static String SHA1( String text )
        throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 encodes one byte per char, so text.length() equals the byte count and the
        // whole string is hashed.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    public static String convertToHex( byte[] data )
    {
        StringBuilder buf = new StringBuilder();
        for( byte b : data )
        {
            // Each byte yields two digits, high nibble first, because the loop body runs twice;
            // byte 0x3A gives "3a".
            int halfByte = ( b >>> 4 ) & 0x0F;
            int twoHalfs = 0;
            do
            {
                buf.append( ( 0 <= halfByte ) && ( halfByte <= 9 ) ? (char)( '0' + halfByte ) : (char)( 'a' + ( halfByte - 10 ) ) );
                halfByte = b & 0x0F;
            }
            while( twoHalfs++ < 1 );
        }
        return buf.toString();
    }
}
