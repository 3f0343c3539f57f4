/*
 * Callback for code import or export: receives percent progress and is polled for cancellation.
 */
package com.eldenia.storage.codes;

public interface CodeImportExportListener {
	void updatePercent(double percent);

	boolean isCanceled();
}
