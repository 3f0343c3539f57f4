// Stand-in for TeighaDWGJni, the JNI entry of the ODA Teigha CAD engine (DWG/DXF reading, writing
// and drawing), which no registry serves. The engine's native library (teigha_jni) is not in the
// tree: the methods stay native, so any call throws UnsatisfiedLinkError, which the callers treat as
// "no DWG library" (loadedLibrary stays NONE and the DWG map, import and export are not offered).
package com.opendesign.android;

public class TeighaDWGJni {

	public enum LIBRARY {
		NONE,
		TEIGHA
	}

	public static LIBRARY loadedLibrary = LIBRARY.NONE;

	// engine and files
	public static native void init();
	public static native void finit();
	public static native void setRootDirectory(String path);
	public static native void open(String path);
	public static native void openImportFile(String path);
	public static native void close();
	public static native void createExportFile(String path);
	public static native void saveDatabase(String path);
	public static native void closeExportDatabase();

	// reading a drawing
	public static native double[] getModelSpacePoints(String path);
	public static native long[] getModelSpaceLineHandles(String path);
	public static native long[] getModelSpaceCircleHandles(String path);
	public static native long[] getModelSpaceArcHandles(String path);
	public static native long[] getModelSpaceFacesHandles(String path);
	public static native long[] getModelSpaceBlockRefs(String path);
	public static native double[] getEntityVertices(long handle, String path);
	public static native int[] getEntityColor(long handle, String path);
	public static native String getBlockRefPointAttribute(long handle, String path);
	public static native double[] getBlockRefPosition(long handle, String path);

	// writing a drawing
	public static native void exportPoint(String path, double x, double y, double z);
	public static native void exportText(String path, String text, double x, double y, double z, double height, String tag);
	public static native void exportSoftdeskBlock(String path, double textSize, double x, double y, double z,
			String tag1, String value1, String tag2, String value2, String tag3, String value3);
	public static native void exportPoly(String path, double[] xyz, int[] color);
	public static native void export3dPoly(String path, double[] xyz, int[] color);
	public static native void exportArc(String path, double[] xyz, int[] color);
	public static native void exportCircle(String path, double[] xyz, double radius, int[] color);

	// drawing view
	public static native void setColorMode(int mode);
	public static native void setScreenScale(int pixelsPerDp);
	public static native void setCsType(boolean geographical);
	public static native void setPointDisplayType(boolean names, boolean heights, boolean textHeights, boolean descriptions);
	public static native void setLayer(long handle, boolean off);
	public static native void clearGraphics();
	public static native double getScale();
	public static native double[] convertPointToWorld(double x, double y);
	public static native double[] convertPointToDevice(double x, double y, double z);
	public static native double[] layoutSnap(double x, double y, double z);
	public static native boolean viewCanRotate();
	public static native void viewScale(float factor);
	public static native void viewTranslate(float dx, float dy);
	public static native void viewRotate(float radians);
	public static native void viewRegen();
	public static native void endDragging();
	public static native void zoomAll();
	public static native void zoomDrawing();
	public static native void zoomToPoints();
	public static native void zoomToTarget();
	public static native void zoomToBounds(double a, double b, double c, double d);
	public static native void moveToLocation(double x, double y, double z);
	public static native void moveToCurrentLocation();
	public static native void setLocationMarker(boolean visible, double x, double y, double z, double angle);
	public static native void setTsPositionAndDirection(boolean visible, double stationX, double stationY, double stationZ,
			double x, double y, double z, boolean targetLineVisible);
	public static native void setStakeoutInfo(int type, int lineMethod, double[] params);

	// map items
	public static native void updateItem(long id, String name, String code, String comment, double[] xyz, int type);
	public static native void removePoint(long id, int type);
	public static native void updateComplex(int id, double[] xyz, int[] color, double value, int lineType, String text);
	public static native void removeComplex(long id);
	public static native void addPoly(int id, double[] xyz, int[] color, int lineType);
	public static native long[] selectAtPoint(double x, double y);
	public static native long[] selectComplexAtPoint(double x, double y);
	public static native double[] selectLine(double x, double y, double z);
}
