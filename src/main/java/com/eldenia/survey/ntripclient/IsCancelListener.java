package com.eldenia.survey.ntripclient;

/**
 * Asked by a download in progress whether the user cancelled it.
 */
public interface IsCancelListener {
	boolean isCanceled();
}
