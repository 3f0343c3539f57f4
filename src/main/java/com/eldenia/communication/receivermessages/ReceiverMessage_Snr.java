/*
 * Copies the bytes after a five-byte header, minus the final byte, into _snrs once checks pass; a
 * 10-byte frame gives four values, and failure leaves null.
 */
package com.eldenia.communication.receivermessages;

public abstract class ReceiverMessage_Snr extends ReceiverMessage
{
	public byte[] _snrs;
	public int index = -1;

	@Override
	public boolean parse(byte[] data)
	{
		isOK = (data.length >= 6) && checkCheckSum(data);
		if (isOK)
		{
			_snrs = new byte[data.length - 1 - 5];
			for (int i = 0; i < _snrs.length; i++)
				_snrs[i] = data[i + 5];
		}
		else
			_snrs = null;
		return isOK;
	}
}
