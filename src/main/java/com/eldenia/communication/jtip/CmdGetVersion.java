/*
 * Builds the 8-byte command with id 1, which has no payload. Bytes 0–1 hold the constant 13260,
 * 2–3 the header's cmd and cid, 4–5 the length 8, and the last two bytes a checksum over bytes
 * 0–5.
 */
package com.eldenia.communication.jtip;

public class CmdGetVersion extends SmartTipCommand
{
	public CmdGetVersion()
	{
	}

	@Override
	public byte getCommandId()
	{
		return 1;
	}

	@Override
	public short getCommandLength()
	{
		return 8;
	}

	@Override
	public byte[] toBytes()
	{
		byte[] messageBytes = new byte[8];

		messageBytes[0] = LoByte((short)13260);
		messageBytes[1] = HiByte((short)13260);
		messageBytes[2] = header.cmd;
		messageBytes[3] = header.cid;
		messageBytes[4] = LoByte((short)8);
		messageBytes[5] = HiByte((short)8);

		// length - 2 keeps the checksum's own two slots out of the sum.
		short checkSum = calcCheckSum(messageBytes, 0, messageBytes.length - 2);

		messageBytes[messageBytes.length - 2] = LoByte(checkSum);
		messageBytes[messageBytes.length - 1] = HiByte(checkSum);

		return messageBytes;
	}
}
