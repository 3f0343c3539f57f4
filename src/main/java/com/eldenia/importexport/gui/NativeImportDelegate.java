/*
 * Receives the chosen file and import options to perform an import.
 */
package com.eldenia.importexport.gui;

import java.io.File;

public interface NativeImportDelegate {
	public boolean doNativeImport(int fileFormat, File fileSelected, boolean isInverseXY, int importObjs);
}
