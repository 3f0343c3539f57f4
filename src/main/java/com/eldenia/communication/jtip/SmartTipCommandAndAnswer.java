/*
 * Pending answer for one command id; isError starts true and the deadline defaults to one second
 * after construction.
 */
package com.eldenia.communication.jtip;

public class SmartTipCommandAndAnswer {

	public boolean isError = true;
	public byte _cid;
	public long _endTime;
	public byte[] _answer_data;

	public SmartTipCommandAndAnswer(byte aCmdId) {
		_cid = aCmdId;
		_endTime = System.currentTimeMillis() + 1000;
	}
}
