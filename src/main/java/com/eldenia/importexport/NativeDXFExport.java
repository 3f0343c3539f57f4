/*
 * Declares JNI entry points into the native library "importexport" for writing export files. The
 * constructor loads that library and records the outcome in a flag. Each native method returns an
 * int whose meaning is set on the native side. Callers should check isLibraryLoadedOK before
 * calling any native method, because calling one while the library is not loaded throws
 * UnsatisfiedLinkError.
 */
package com.eldenia.importexport;

public class NativeDXFExport {
    /**
     * Is true only after System.loadLibrary returned normally in this instance's constructor.
     */
    public boolean _isLibraryLoadedOK = false;

    public native int exportInitDXF(String fileName, int exportObjects, int useBlocks, int justSurvey);
    public native int exportAddDataSet(String name);
    public native int exportStartAndNumberOfSteps(int numberOfSteps, String title);
    public native int exportStep();

    public native int exportAddAntennaAndDistanceForLastPoint(double antennaHeight, double distance);

    public native int exportInit(String fileName, String jobName, String surveyor, String company, String project, String date, String time,
    							 String units, String comment, boolean simulation);

    public native int exportAddPointToDataset(String dataset_name,
                        String point_name, String code, String description, double x, double y, double z, int undefined_z);

    public native int exportAddPolylineToDataset(String dataset_name, String polyline_name, String additional_info, int is_closed, double[] points);

    public native int exportAddPolygonToDataset(String dataset_name, String poly_name, String s_code, int color, double[] aa_extra);

    public native int exportAddCircleToDataset(String dataset_name, String arc_name, String s_code, int color, double[] aa_extra);

    public native int exportAddArcToDataset(String dataset_name, String poly_name, String s_code, int color, double[] aa_extra);
    
    public native int exportAddTextToDataset(String text, int color, double xx, double yy, double height, double angle);
    
    public native int exportFinish();

	public NativeDXFExport() {
        // The link error is caught so that construction never fails. A missing or broken library
        // shows up only through the flag and a printed stack trace.
        try {
            System.loadLibrary("importexport");
            _isLibraryLoadedOK = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            _isLibraryLoadedOK = false;
        }

	}
	
	public boolean isLibraryLoadedOK() { return _isLibraryLoadedOK; }
	
}
