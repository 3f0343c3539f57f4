// Stand-in for CadLayer of the ODA Teigha CAD engine's Android layer, which no registry serves: one
// layer of a drawing, by its handle, with its on/off state.
package com.opendesign.android;

public class CadLayer {
	public long _handle;
	public boolean _off;

	public CadLayer(long handle, boolean off) {
		_handle = handle;
		_off = off;
	}

	public long getHandle() {
		return _handle;
	}

	public boolean isOff() {
		return _off;
	}
}
