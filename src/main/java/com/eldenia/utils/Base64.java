/*
 * Wraps the platform Base64 codec in static helpers. All three encoders pass the no-wrap flag, so
 * the two string encoders give the same output, and the decoder accepts any standard Base64 text.
 */
package com.eldenia.utils;

/**
 * Base64 of byte arrays (basic authentication, QR exchange, device ids), on android.util.Base64.
 * Output has no line breaks.
 */
public abstract class Base64
{
	public static byte[] encodeBase64(byte[] data)
	{
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
	//--------------------------------------------------------------------------
	public static String encodeBase64String(byte[] data)
	{
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
	//--------------------------------------------------------------------------
	public static String encodeBase64StringUnChunked(byte[] data)
	{
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
	//--------------------------------------------------------------------------
	public static byte[] decodeBase64(String text)
	{
		// With DEFAULT flags, line breaks and whitespace in the text are skipped; bad padding or a
		// character outside the alphabet throws IllegalArgumentException.
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
