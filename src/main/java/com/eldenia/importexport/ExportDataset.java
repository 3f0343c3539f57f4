/*
 * Pairs a vector layer name with an untyped list of points for export.
 */
package com.eldenia.importexport;

import java.util.List;

public class ExportDataset {
	public String name; // Vector layer name
	public List points;

	public ExportDataset(String name, List points) {
		this.name = name;
		this.points = points;
	}
}
