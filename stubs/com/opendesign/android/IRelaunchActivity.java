// Stand-in for IRelaunchActivity of the ODA Teigha CAD engine's Android layer, which no registry
// serves: an activity that the CAD view can ask to start again.
package com.opendesign.android;

public interface IRelaunchActivity {
	void relaunchActivity();
}
