package com.eldenia.importexport.reportclient;

/**
 * Progress of ReportClient.sendToServer: the total, the amount done, status texts and a way to
 * cancel.
 */
public interface ReportClientListener {
	public void progressMax(long max);

	public void progressPercent(long percent);

	public void progressText(String text);

	public boolean isCanceled();
}
