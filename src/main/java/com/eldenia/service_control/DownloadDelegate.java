/*
 * Callbacks through which a download reports progress percentages, status messages, failures and
 * completion.
 */
package com.eldenia.service_control;

public interface DownloadDelegate {
	public void loadProgress(float p);
	public void loadMessage(String s);
	public void downloadError(String s);
	public void downloadComplete();

}
