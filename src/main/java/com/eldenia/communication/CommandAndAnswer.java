/*
 * Records one command's prefix, answer and timing; a fresh instance counts as an error, with a
 * deadline 1000 ms after creation.
 */
package com.eldenia.communication;

public class CommandAndAnswer
{
	public long _startTime = 0, _endTime = 0;
	public String _answer;
	public String _prefix;
	public boolean isError;
	public long _rt;
	public long _dt;
	
	public CommandAndAnswer (String prefix)
	{
		_prefix = prefix;
		_answer = "";
		_startTime = System.currentTimeMillis () ;
		_endTime = System.currentTimeMillis () + 1000;
		isError = true;
		_dt = 0;
		_rt = 0;
	}	

};
