/*
 * Copies the 252 bytes following the five-byte header into enginedatas once a frame of at least
 * 257 bytes passes checkCheckSum.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_su extends ReceiverMessage implements Cloneable
{
	public byte[] enginedatas;
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{		
		return super.clone();
	}

	public ReceiverMessage_su()
	{
		id = "su";
	}
	
	public boolean parse(byte[] data)
	{
		int expectedel = (data.length-5) / 42; 
		isOK = (data.length >= 257) && checkCheckSum(data);
		
		if ( !isOK )
			return false;
		{
			enginedatas = new byte[252];	
			// Bytes past offset 256 are ignored; the array is always exactly 252 long.
			System.arraycopy(data, 5, enginedatas, 0, enginedatas.length);			
		}	
		return isOK;
	}
}
