/*
 * Builds the 12-byte command with id 2, which sets one parameter to a value. Bytes 0–1 hold the
 * constant 13260, 2–3 the header's cmd and cid, 4–5 the length 12, 6–7 the parameter, 8–9 the
 * value, and 10–11 a checksum over bytes 0–9.
 */
package com.eldenia.communication.jtip;

public class CmdSetParam extends SmartTipCommand
{
	public short param;
	public short value;

	public CmdSetParam(short param0, short value0)
	{
		// The constructor writes 2 into header.cmd, so byte 2 of the message carries the same
		// number that getCommandId returns.
		header.cmd = 2;

		param = param0;
		value = value0;
	}

	@Override
	public byte getCommandId()
	{
		return 2;
	}

	@Override
	public short getCommandLength()
	{
		return 12;
	}

	@Override
	public byte[] toBytes()
	{
		byte[] messageBytes = new byte[12];

		messageBytes[0] = LoByte((short)13260);
		messageBytes[1] = HiByte((short)13260);
		messageBytes[2] = header.cmd;
		messageBytes[3] = header.cid;
		messageBytes[4] = LoByte((short)12);
		messageBytes[5] = HiByte((short)12);
		messageBytes[6] = LoByte(param);
		messageBytes[7] = HiByte(param);
		messageBytes[8] = LoByte(value);
		messageBytes[9] = HiByte(value);

		short checkSum = calcCheckSum(messageBytes, 0, messageBytes.length - 2);

		messageBytes[messageBytes.length - 2] = LoByte(checkSum);
		messageBytes[messageBytes.length - 1] = HiByte(checkSum);

		return messageBytes;
	}
}
