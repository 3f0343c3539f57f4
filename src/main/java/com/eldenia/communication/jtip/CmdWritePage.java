/*
 * Builds the 2060-byte command with id 7, which writes one page: a 10-byte prefix, 2048 data bytes
 * and a 2-byte checksum (10 + 2048 + 2 = 2060). The prefix holds the constant 13260, the header's
 * cmd and cid, the length 2060, the low 16 bits of the address, and two zero bytes.
 */
package com.eldenia.communication.jtip;

public class CmdWritePage extends SmartTipCommand
{
	public byte[] page;
	public int    address;

	public CmdWritePage(byte[] page0, int address0)
	{
		page = page0;
		address = address0;
	}

	@Override
	public byte getCommandId()
	{
		return 7;
	}

	@Override
	public short getCommandLength()
	{
		return 2060;
	}

	@Override
	public byte[] toBytes()
	{
		byte[] messageBytes = new byte[2060];

		messageBytes[0] = LoByte((short)13260);
		messageBytes[1] = HiByte((short)13260);
		messageBytes[2] = header.cmd;
		messageBytes[3] = header.cid;
		messageBytes[4] = LoByte((short)2060);
		messageBytes[5] = HiByte((short)2060);
		messageBytes[6] = LoByte((short)address);
		messageBytes[7] = HiByte((short)address);
		messageBytes[8] = 0;
		messageBytes[9] = 0;

		// page data, padded with zeros up to 2048 bytes
		for (int i = 0; i < 2048; i++)
		{
			// A null or short page is padded with zeros; a 1000-byte page, for example, leaves
			// bytes 1010–2057 zero. Bytes beyond the first 2048 of a longer page are not sent.
			if ((page != null) && (i < page.length))
				messageBytes[i + 10] = page[i];
			else
				messageBytes[i + 10] = 0;
		}

		// The checksum covers the prefix and all 2048 data bytes, so the data has to be in place
		// before this call.
		short checkSum = calcCheckSum(messageBytes, 0, messageBytes.length - 2);

		messageBytes[messageBytes.length - 2] = LoByte(checkSum);
		messageBytes[messageBytes.length - 1] = HiByte(checkSum);

		return messageBytes;
	}
}
