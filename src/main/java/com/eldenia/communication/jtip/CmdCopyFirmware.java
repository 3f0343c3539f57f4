/*
 * Builds the 12-byte command with id 9, which carries a firmware length. Its layout matches the
 * checksum command: constant 13260, header cmd and cid, total length 12, the length in bytes 6–7,
 * zeros in 8–9, and a two-byte checksum over the first ten bytes.
 */
package com.eldenia.communication.jtip;

public class CmdCopyFirmware extends SmartTipCommand
{
	public int firmwareLength;

	public CmdCopyFirmware(int length)
	{
		firmwareLength = length;
	}

	@Override
	public byte getCommandId()
	{
		return 9;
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
		// Only the low 16 bits of firmwareLength fit in these two bytes.
		messageBytes[6] = LoByte((short)firmwareLength);
		messageBytes[7] = HiByte((short)firmwareLength);
		messageBytes[8] = 0;
		messageBytes[9] = 0;

		short checkSum = calcCheckSum(messageBytes, 0, messageBytes.length - 2);

		messageBytes[messageBytes.length - 2] = LoByte(checkSum);
		messageBytes[messageBytes.length - 1] = HiByte(checkSum);

		return messageBytes;
	}
}
