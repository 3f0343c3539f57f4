/*
 * Single-method callback interface for being told an export is over.
 */
package com.eldenia.storage.exportreport;

public interface ExportIsOverListener {
	void exportIsOver();
}
