/*
 * Declares an export entry point that takes a WfsExportDataProvider as its item source.
 */
package com.eldenia.utils.importexport;

public interface WfsExportInterface {
	public void startWfsExport(WfsExportDataProvider provider);
}
