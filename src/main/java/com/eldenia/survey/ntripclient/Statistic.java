package com.eldenia.survey.ntripclient;

/**
 * Traffic and error counters of one NTRIP client session.
 */
public class Statistic {
	public long bytesSent = 0;
	public long bytesReceived = 0;
	public int errorCount = 0;
	public int reconnectCount = 0;
}
