package com.eldenia.cslocalization.dcimport;

import java.io.File;

/**
 * Told when a localization import or export ends; asked during an import whether to stop.
 */
public interface ProgressListenerImportExport {
	public void onImportFinish(boolean success, String error, DCLocalization localization);
	public void onExportFinish(boolean success, String error, File outputFile);
	public boolean isCanceled();
}
