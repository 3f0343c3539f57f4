package com.eldenia.communication;

public abstract class DownloadFileBlock
{
	/**
	 * Shared running CRC. crc16 continues from it, so consecutive calls over successive blocks
	 * give the CRC of all the bytes together.
	 */
	public static int _crc = 0;
	public static int BLOCK_SIZE = 4096 - 2 ; /*max size of each data block*/

	public static int[] _table = new int[256];

	public static int crc16(byte[] data, int len)
	{
	    int crc=_crc;
	    int index=0;
	    // table-driven CRC-16, kept within 16 bits
	    while (len-- > 0)
	        crc=(_table[(short)(((crc>>8) ^ data[index++]) & 0xff)] ^ (crc<<8)) & 0xffff;
	    _crc = crc;
	    return _crc;
	}

	/**
	 * Must run before crc16: fills the table for polynomial 0x1021 and resets the running CRC to
	 * 0. E.g. entry 1 becomes 0x1021.
	 */
	public static void crc16init()
	{
	    _crc=0; /* initialize */

	    for(short i=0; i<256; i++) /* compute a value for each value of the index */
	    {
	        short accum = (short) (i << 8);

	        for (short j = 0; j < 8; j++, j=(short) j)
	            accum = (short) ((accum << 1) ^ ((accum & 0x8000) != 0 ? 0x1021 : 0));
	        _table[i]=accum&0xffff;
	    }
	}
}
