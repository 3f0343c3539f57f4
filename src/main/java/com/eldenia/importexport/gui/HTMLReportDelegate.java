/*
 * Callback that writes an HTML report under a document-tree folder and returns a boolean.
 */
package com.eldenia.importexport.gui;

import androidx.documentfile.provider.DocumentFile;

public interface HTMLReportDelegate {
	boolean report(DocumentFile baseFolder, String pathName, String htmlFile);
}
