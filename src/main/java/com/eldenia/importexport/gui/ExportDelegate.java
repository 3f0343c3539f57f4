/*
 * Callback the export screens use to write datasets to a path in a chosen format. The DXF screen
 * counts a true result, together with an existing output file, as success.
 */
package com.eldenia.importexport.gui;

import com.eldenia.importexport.DXFSettingsData;
import com.eldenia.importexport.ExportDataset;

public interface ExportDelegate {
	public enum ExportFormat {
		UNKNOWN, PNEZ, ASCII, AUTOCAD_DXF, AUTOCAD_DWG, MAPINFO_MIF, MAPINFO_TAB, NETCAD, GOOGLE, TOTS_GSI, TOTS_SDR, TOTS_RAW, TOTS_PNEZ, DIGITALS_TXT, PANORAMA_TXF, ARCGIS_SHP, REPORT, WFS
	}
	
	public boolean export(ExportDataset[] datasets, String filePathName, ExportFormat format, DXFSettingsData dxfSettings);
}
