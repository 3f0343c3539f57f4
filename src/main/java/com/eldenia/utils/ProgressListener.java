/*
 * Callbacks that receive a progress count, a completion signal and a cancellation query.
 */
package com.eldenia.utils;

public interface ProgressListener
{
	abstract void onProgress(long progress);
	abstract void onComplete();
	abstract boolean isCancelled();
}
