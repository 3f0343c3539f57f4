/*
 * Base for outgoing commands: each instance gets a header with magic 0x33CC, the next id from a
 * shared counter, and the subclass's command id and length.
 */
package com.eldenia.communication.jtip;

public abstract class SmartTipCommand {

	public static byte _cmd_index = 1;

	public static byte HiByte(short aInt) {
		byte ret = (byte) ((aInt & 0xFF00) / (0xFF));
		return ret;
	}

	public static byte LoByte(short aInt) {
		byte ret = (byte) (aInt & 0x00FF);
		return ret;
	}

	/**
	 * Adds Items unsigned bytes from start, wrapping at 16 bits; for example, 0xFF and 0x02 give
	 * 0x0101.
	 */
	public static short calcCheckSum(byte[] data, int start, int Items) {

		int sum = 0;
		for (int i = 0; i < Items; i++) {
			sum += (data[i + start] & 0xff);
			sum &= 0xFFFF;
		}
		return (short) (sum & 0xFFFF);

	}

	public CmdMessageHeader header;

	public SmartTipCommand() {
		this.header = new CmdMessageHeader();
		this.header.cmd_magic = 0x33CC;
		this.header.cid = _cmd_index++;
		this.header.cmd = getCommandId();
		this.header.length = getCommandLength();
	}

	public abstract byte[] toBytes();

	public abstract byte getCommandId();

	public abstract short getCommandLength();
}
