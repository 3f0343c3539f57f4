package com.eldenia.communication.jtip;

/**
 * Header of a command frame to the smart tip: magic value, command id, command index (matches an
 * answer to its command) and the frame length.
 */
public class CmdMessageHeader
{
	public short cmd_magic;
	public byte cmd;
	public byte cid;
	public short length;
}
