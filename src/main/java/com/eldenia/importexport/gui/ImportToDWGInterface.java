package com.eldenia.importexport.gui;

import android.app.Activity;

/**
 * Creates a DWG drawing for the map provider screen: an empty one, or one filled with the data of
 * an imported file. MapProviderActivity calls it through its static dwgDelegate.
 */
public interface ImportToDWGInterface {
    void createDwg(Activity activity);
    void createDwgWithImportData(Activity activity, String fileName);
}
