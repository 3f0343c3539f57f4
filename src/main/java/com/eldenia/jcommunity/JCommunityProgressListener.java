package com.eldenia.jcommunity;

/**
 * Told by JCommunityServer how a request goes (percent done, a status text); it stops when the
 * listener reports it canceled.
 */
public interface JCommunityProgressListener
{
	boolean isCanceled();

	void progressPercent(int percent);

	void progressText(String text);
}
