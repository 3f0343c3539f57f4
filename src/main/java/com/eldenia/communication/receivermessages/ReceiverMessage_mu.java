/*
 * Decodes a frame of up to seven engine records into MultiEngineState objects and counts how many
 * are in fix. The record size, found from the payload length, decides whether each record carries
 * a resetReason byte or three extra satellite counts. parse replaces _engines with a fresh array
 * sized to the frame and recounts from zero on each call. clone deep-copies both arrays.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_mu extends ReceiverMessage implements Cloneable
{
	public class MultiEngineState implements Cloneable
	{
		public byte valid;
		public byte status;
		public byte ngps;
		public byte nglo;
		public byte ngal;
		public byte nqzss;
		public byte nsbas;
		public byte nbdu;
		public byte nirnss;		
		public int   epochsSinceReset;
		public int   nWeight;
		public float progress;
		public float rms;
		public byte resetReason;

		@Override
		public MultiEngineState clone()
		{
			MultiEngineState clone = new MultiEngineState();
			clone.valid = valid;
			clone.status = status;
			clone.ngps = ngps;
			clone.nglo = nglo;
			clone.ngal = ngal;
			clone.nqzss = nqzss;
			clone.nsbas = nsbas;
			clone.nbdu = nbdu;
			clone.nirnss = nirnss;
			clone.epochsSinceReset = epochsSinceReset;
			clone.nWeight = nWeight;
			clone.progress = progress;
			clone.rms = rms;
			clone.resetReason = resetReason;
			return clone;
		}
		
		/**
		 * All three predicates need valid == 1 and resetReason == 0; isFix and isFloat differ only
		 * in requiring status 0 or 1.
		 */
		public boolean isFix()
		{
			return (valid == 1) && (resetReason == 0) && (status == 0);
		}

		public boolean isFloat()
		{
			return (valid == 1) && (resetReason == 0) && (status == 1);
		}

		public boolean isValid()
		{
			return (valid == 1) && (resetReason == 0);
		}
	};
	public MultiEngineState[] _engines;
	public long time;
	/**
	 * Current/last number of engine in fix state.
	 */
	public int numberOfRTKEnginesInFix;
	public static int[] totalEpochs = new int[7];
	public byte[] enginedatas;
	
	@Override
	public ReceiverMessage_mu clone()
	{
		ReceiverMessage_mu clone = new ReceiverMessage_mu();
		clone.isOK = isOK;
		clone.id = id;
		clone.time = time;
		clone.numberOfRTKEnginesInFix = numberOfRTKEnginesInFix;
		
		// Engine states and enginedatas are copied element by element, so the copy shares no
		// arrays with this object.
		clone._engines = ( _engines != null ) ? new MultiEngineState[_engines.length] : null;
		if ( clone._engines != null )
		{
			for(int i=0;i<_engines.length; i++)
				clone._engines[i] = ( _engines[i] != null ) ? _engines[i].clone() : null; 
		}
		clone.enginedatas = (enginedatas != null) ? new byte[enginedatas.length] : null;
		if ( clone.enginedatas != null )
		{
			for(int i=0;i<enginedatas.length; i++)
				clone.enginedatas[i] = enginedatas[i]; 
		}
		return clone;
	}
	
	public ReceiverMessage_mu()
	{
		id = "mu";
		numberOfRTKEnginesInFix = 0;
	}

	/**
	 * Pre-fills MaxEngines empty states; parse discards this array and builds one sized to the
	 * frame.
	 */
	public ReceiverMessage_mu(int MaxEngines)
	{
		super();
		id = "mu";
		_engines = new MultiEngineState[MaxEngines];
		for (int i = 0; i < MaxEngines; i++)
		{
			_engines[i] = new MultiEngineState();
		}
		numberOfRTKEnginesInFix = 0;
	}

	public boolean parse(byte[] data)
	{
		// There is no minimum length: a frame of exactly six bytes has no records and parses as
		// zero engines.
		isOK = checkCheckSum(data);
		if ( !isOK )
			return false;
		

		time = System.currentTimeMillis();
		
		// the record size (22, 23 or 25 bytes) tells which optional fields are present
		int tlpz = data.length - 5 - 1;
		// A base record is 22 bytes, six single bytes plus four 4-byte fields; 23 adds resetReason
		// and 25 adds three counts instead. A 25-byte size also sets the 22 flag so the frame is
		// accepted.
		boolean twentyone = (tlpz % 22) == 0;
		boolean twenty = (tlpz % 23) == 0;
		boolean twentyfive = (tlpz % 25) == 0;
		twentyone |= twentyfive;
		if ( !twentyone && !twenty )
		{
			isOK = false;
			return isOK;
		}
		
		// With at most seven records no nonzero length fits two sizes, since the smallest shared
		// multiple (506) is far larger; e.g. a 56-byte frame leaves 50 = 2 × 25, so two records.
		int count = tlpz / ( twentyfive ? 25 : (twentyone ? 22 : 23));
		
		// time is stamped and the counter cleared before the count check, so a frame with more
		// than seven records still updates both while _engines keeps its previous array.
		numberOfRTKEnginesInFix = 0;

		isOK = count <= 7;
		if (!isOK)
			return isOK;
		_engines = new MultiEngineState[count];
		// Records are contiguous after the five-byte header; in the 56-byte example they span 5 to
		// 29 and 30 to 54.
		int ofst = 5;
		for (int i = 0; i < count; i++)
		{
			MultiEngineState state = new MultiEngineState();
			state.valid = data[ofst++];
			state.status = data[ofst++];
			state.ngps = data[ofst++];
			state.nglo = data[ofst++];
			state.ngal = data[ofst++];
			state.nqzss = data[ofst++];
			state.epochsSinceReset = byteArrayToInt(data, ofst); ofst += 4;
			state.nWeight = byteArrayToInt(data, ofst); ofst += 4;
			state.progress = byteArrayToFloat(data, ofst); ofst += 4;
			state.rms = byteArrayToFloat(data, ofst); ofst += 4;
			// Without a resetReason byte it is zero, so validity then depends only on valid and
			// status.
			if ( twenty )
			{
				state.resetReason = data[ofst++];
			}
			else
				state.resetReason = 0;
			// A 25-byte record has no resetReason, since its length is not a multiple of 23, so
			// these three bytes follow rms directly.
			if ( twentyfive )
			{
				state.nsbas = data[ofst++];
				state.nbdu = data[ofst++];
				state.nirnss = data[ofst++];				
			}
					
			_engines[i] = state;
			if (state.isFix() )
				numberOfRTKEnginesInFix++;
		}

		return isOK;
	}
}
