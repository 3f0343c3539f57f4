/*
 * Builds the 12-byte command with id 8, which carries a firmware length. Bytes 0–1 hold the
 * constant 13260, 2–3 the header's cmd and cid, 4–5 the total length 12, 6–7 the firmware length,
 * and 8–9 are zero. The last two bytes hold a checksum over bytes 0–9, each value split with
 * LoByte and HiByte.
 */
package com.eldenia.communication.jtip;

public class CmdCalcFirmwareCheckSum extends SmartTipCommand
{
	public int firmwareLength;

	public CmdCalcFirmwareCheckSum(int caclFirmwareLength)
	{
		firmwareLength = caclFirmwareLength;
	}

	@Override
	public byte getCommandId()
	{
		return 8;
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
		// The cast keeps only the low 16 bits, so 70000 is sent as 4464.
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
