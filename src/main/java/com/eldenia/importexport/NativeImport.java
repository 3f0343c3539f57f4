package com.eldenia.importexport;

/**
 * Java side of the import half of the "importexport" native library. makeImport is native and
 * throws UnsatisfiedLinkError unless the library was loaded, so check isLibraryLoadedOK() first.
 */
public class NativeImport {
    public boolean _isLibraryLoadedOK = false;

    /**
     * Reads fileName in the given format and writes its points to fileName + ".pnts". Returns 0 on
     * success and an error code otherwise.
     */
    public native int makeImport(String fileName, int format);

	/**
	 * A missing library is caught here rather than thrown, so construction always succeeds. The
	 * failure shows only through isLibraryLoadedOK().
	 */
	public NativeImport() {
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
