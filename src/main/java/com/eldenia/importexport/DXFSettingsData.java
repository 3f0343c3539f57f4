/*
 * Holds the options for one DXF export as plain public fields. The export preference screen fills
 * a fresh instance from shared preferences and passes it to the export delegate. The constructor
 * sets the three text fields and the export-object choice; every other field keeps its
 * initializer.
 */
package com.eldenia.importexport;

public class DXFSettingsData {

    public boolean m_bInverseXY = false;
    public boolean m_bUseBlocks = true;

    public enum ETEXTFIELD {
        ETF_NONE, ETF_NAME, ETF_CODE, ETF_DESCRIPTION, ETF_HEIGHT
    }

    public enum EEXPORTOBJECTS {
        EO_SURVEY_ONLY, EO_SURVEY_WITH_CAD
    }

    ;

    public double txSize = 1.0;

    public DXFSettingsData.ETEXTFIELD m_eTextField1;
    public DXFSettingsData.ETEXTFIELD m_eTextField2;
    public DXFSettingsData.ETEXTFIELD m_eTextField3;

    public DXFSettingsData.EEXPORTOBJECTS m_exportObjects;

    /**
     * Holds the index of the chosen trajectory list entry, or -1 when the stored value matches no
     * entry.
     */
    public int m_exportTrajectories;

    public boolean m_bBinary = false;

    // Constructor: Set default values
    public DXFSettingsData() {
        m_eTextField1 = DXFSettingsData.ETEXTFIELD.ETF_NAME;
        m_eTextField2 = DXFSettingsData.ETEXTFIELD.ETF_NONE;
        m_eTextField3 = DXFSettingsData.ETEXTFIELD.ETF_NONE;
        m_exportObjects = DXFSettingsData.EEXPORTOBJECTS.EO_SURVEY_ONLY;
    }
}
