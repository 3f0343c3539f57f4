/*
 * Adds three acceleration values from the longer frame. Its clone builds a MeasureMessage2 copying
 * base and acceleration fields, so getMeasure keeps the subtype.
 */
package com.eldenia.communication.jtip;

public class MeasureMessage2 extends MeasureMessage {

	public short acc_x;
	public short acc_y;
	public short acc_z;

	@Override
	public MeasureMessage clone() {
		MeasureMessage m = new MeasureMessage2();
		m.magic = magic;
		m.packet = packet;
		m.mag1_x = mag1_x;
		m.mag1_y = mag1_y;
		m.mag1_z = mag1_z;
		m.mag2_x = mag2_x;
		m.mag2_y = mag2_y;
		m.mag2_z = mag2_z;
		((MeasureMessage2) m).acc_x = acc_x;
		((MeasureMessage2) m).acc_y = acc_y;
		((MeasureMessage2) m).acc_z = acc_z;
		m.checksum = checksum;
		m.time = time;
		return m;
	};
}
