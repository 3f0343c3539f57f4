/*
 * Holds one decoded measurement frame: magic, packet number, two three-axis readings and the local
 * receive time.
 */
package com.eldenia.communication.jtip;

public class MeasureMessage implements Cloneable {
	public short magic;
	public int packet;
	public short mag1_x;
	public short mag1_y;
	public short mag1_z;
	public short mag2_x;
	public short mag2_y;
	public short mag2_z;
	public short checksum;
	public long time;

	/**
	 * Copies every field into a new object, giving readers an independent snapshot.
	 */
	@Override
	public MeasureMessage clone() {
		MeasureMessage message = new MeasureMessage();
		message.magic = magic;
		message.packet = packet;
		message.mag1_x = mag1_x;
		message.mag1_y = mag1_y;
		message.mag1_z = mag1_z;
		message.mag2_x = mag2_x;
		message.mag2_y = mag2_y;
		message.mag2_z = mag2_z;
		message.checksum = checksum;
		message.time = time;
		return message;
	}
};
