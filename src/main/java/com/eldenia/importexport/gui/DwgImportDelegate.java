package com.eldenia.importexport.gui;

/**
 * Performs the DWG/DXF import chosen on DwgImportPreferenceFragment. It is registered via
 * DwgImportPreferenceFragment.setDwgImportDelegate.
 */
public interface DwgImportDelegate {
	public boolean importDwg(String dwgPath, boolean isSwap, int importType);
}
