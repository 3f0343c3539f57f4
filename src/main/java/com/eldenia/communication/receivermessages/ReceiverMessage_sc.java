/*
 * Splits a checked frame into 24-byte records of twelve 16-bit values each and collects them as
 * secsPeaks entries in _sats.
 */
package com.eldenia.communication.receivermessages;

import java.util.ArrayList;
import java.util.List;

public class ReceiverMessage_sc extends ReceiverMessage
{
	public secsPeaks _sats[];
	
	public ReceiverMessage_sc()
	{
		id = "sc";
	}

	@Override
	public boolean parse(byte[] data)
	{
		List<secsPeaks> list = new ArrayList<secsPeaks>();
		
		isOK = checkCheckSum(data);
		if (!isOK)
			return false;
		// Integer division drops any partial record; a 54-byte frame gives (54 - 6) / 24 = 2
		// records, and anything under 30 bytes gives an empty array.
		int count = (data.length -5 - 1) /  24;
		int ofst;
		for(int i=0;i<count;i++)
		{
			secsPeaks curpeak = new secsPeaks();	
			// The offset is recomputed from i for every record, so record 1 starts at 29.
			ofst = 24*i + 5;
			curpeak.system = byteArrayToShort(data, ofst); ofst+=2;
			curpeak.prn  = byteArrayToShort(data, ofst); ofst+=2;
			curpeak.peak1.range = byteArrayToShort(data, ofst); ofst+=2;
			curpeak.peak1.doppler = byteArrayToShort(data, ofst); ofst+=2;
			curpeak.peak1.snr = byteArrayToShort(data, ofst); ofst+=2;
			curpeak.peak2.range = byteArrayToShort(data, ofst); ofst+=2;
			curpeak.peak2.doppler = byteArrayToShort(data, ofst); ofst+=2;
			curpeak.peak2.snr = byteArrayToShort(data, ofst); ofst+=2;
			curpeak.nioselevel = byteArrayToShort(data, ofst); ofst+=2;
			curpeak.trackedPeak = byteArrayToShort(data, ofst); ofst+=2;
			// The two peak counts come last in the record, after trackedPeak, not next to their
			// peaks.
			curpeak.peak1.count = byteArrayToShort(data, ofst); ofst+=2;
			curpeak.peak2.count = byteArrayToShort(data, ofst); ofst+=2;
			list.add(curpeak);
		}
		_sats = list.toArray(new secsPeaks[0]);
		return isOK;
	}
}
