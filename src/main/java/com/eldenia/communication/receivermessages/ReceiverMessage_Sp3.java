/*
 * Parses a spectrum frame: the int frq0, the bytes nameId and m, and the short count nOut, then
 * nOut 16-bit points. An optional extension follows with two floats, an int, a name string and a
 * trailing time tag. Each optional part is read only when the remaining length allows it, so short
 * frames leave those fields at their previous values. clone builds a fresh object with its own
 * copy of the points array.
 */
package com.eldenia.communication.receivermessages;

import java.io.UnsupportedEncodingException;

public class ReceiverMessage_Sp3 extends ReceiverMessage
{
	public int frq0;
	public byte nameId;
	public byte m;
	public short nOut;
	public short[] points;
	public float frq00;
	public float curstep;
	public int cursize;
	public String spectrumName;
	public int timeTag;

	@Override
	public ReceiverMessage_Sp3 clone()
	{
		ReceiverMessage_Sp3 clone = new ReceiverMessage_Sp3();
		clone.frq0 = frq0;
		clone.nameId = nameId;
		clone.m = m;
		clone.nOut = nOut;
		clone.points = (points != null) ? points.clone() : null;	
		clone.frq00 = frq00;
		clone.curstep = curstep;
		clone.cursize = cursize;
		clone.spectrumName = (spectrumName != null) ? new String(spectrumName) : null;
		return clone;
	}

	public ReceiverMessage_Sp3()
	{
		id = "Sp";
	}

	@Override
	public boolean parse(byte[] data)
	{
		boolean hasExt = false;
		// Fifteen bytes is the floor for the fixed fields through offset 12; the real length is
		// checked once nOut is known.
		isOK = (data.length >= 15) && checkCheckSum(data);
		if (isOK)
		{
			frq0 = byteArrayToInt(data, 5);
			nameId = data[9];
			m = data[10];
			nOut = byteArrayToShort(data, 11);
			// A negative nOut, or one whose points run past the end, rejects the frame before any
			// array is allocated; e.g. nOut 3 needs at least 19 bytes.
			isOK = (nOut >= 0) && (13 + nOut * 2 <= data.length);
			if (!isOK)
				return isOK;
			points = new short[nOut];
			for (int i = 0; i < nOut; i++)
				points[i] = byteArrayToShort(data, 13 + i * 2);

			// The extension needs 12 bytes right after the points: with nOut 3 the floats sit at
			// 19 and 23, cursize at 27, and the name starts at 31.
			hasExt = (data.length >= 13 + nOut * 2 + 12);

			if (hasExt)
			{
				frq00 = byteArrayToFloat(data, 13 + nOut * 2);
				curstep = byteArrayToFloat(data, 13 + nOut * 2 + 4);
				cursize = byteArrayToInt(data, 13 + nOut * 2 + 8);

				int startPos = 13 + nOut * 2 + 12;
				int fieldsLen = data.length - startPos;
				// With one byte or fewer left there is no name, and by default the final byte is
				// kept out of it.
				if( fieldsLen > 1)
				{
					int nameLen = fieldsLen-1;
					boolean isnameTagged = false;
					
					// the last zero byte followed by enough data terminates the name
					for(int i=startPos;i<startPos+fieldsLen-1;i++)
					{
						if ( data[i]  == 0 )
							if ( (data.length-i) >= 4 )
							{
								// Later matches overwrite earlier ones; e.g. with startPos 31, a
								// 40-byte frame and a single zero at 34, nameLen becomes 3.
								nameLen = i - startPos;
								isnameTagged = true;
							}
					}
					try {
						// UTF-8 is a charset every Java platform must support, so this catch is
						// not reached in practice.
						spectrumName = new String(data, startPos, nameLen, "UTF-8");
					} catch (UnsupportedEncodingException e) {

					}
					
				
					// The time tag is read only when a zero terminator was found and four bytes
					// fit after it; in the example above it comes from bytes 35 to 38.
					if ( isnameTagged && startPos + nameLen + 1 + 4 <= data.length )
					{
						timeTag = byteArrayToInt(data, startPos+nameLen+1);
					}
				}
			}
		}
		return isOK;
	}
}
