/*
 * Computes a table-driven CRC-16 with polynomial 0x1021 over byte arrays, keeping the running
 * value and the table in shared static fields. crc16init must run before crc16.
 */
package com.eldenia.exchange;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*
 * DTP Block type
 */
public abstract class DTPBlock {	
	public static short byteArrayToShort(byte[] b) {
	    // Reads the first two bytes as little-endian, so {0x34, 0x12} gives 0x1234.
	    return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getShort();
	}

	public static int _crc;
	public static int [] _table = new int[256]; /* short */

	/* continues from the current _crc value; crc16init() resets it */
	public static int crc16(byte buf[], int len)
	{
		int counter = 0;
	
		while(len-- > 0) {
			// The high byte of _crc XOR the next input byte selects the table entry, and the mask
			// that follows trims the shifted value back to 16 bits.
			_crc = (_crc <<8) ^ _table[((_crc >>8) ^ (buf[counter++]&0xff))&0xff];
			_crc &=0xffff;
		}
	
		return (int)_crc;
	}

	public static void crc16init()
	{
		_crc = 0;
	
		short i;
		int x; /*short*/ 
		for(i=0; i<256; i++){
			x = i<<8;
	
			short j;
			for(j=0; j<8; j++){
				int a = (0x8000)&x;
				int b = (a != 0)?0x1021:0x0000;
				int c = (x<<1);
				x = c^b;
				x &= 0xffff;
			}
			x &= 0xffff;
			_table[i] = x;
		}
	}
}
