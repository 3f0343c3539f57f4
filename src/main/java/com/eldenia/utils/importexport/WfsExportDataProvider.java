/*
 * Exposes a counted set of items, each with a coordinate, name and survey-info list by index.
 */
package com.eldenia.utils.importexport;

import java.util.ArrayList;

public interface WfsExportDataProvider {
	int getItemCount();
	String getCoordinateForItem(int index);
	String getNameForItem(int index);
	ArrayList getSurveyInfoForItem(int index);
}
