// Stand-in for HelloArActivity of the ARCore Java sample code, which no registry serves: the AR
// stakeout screen. There is no AR session or camera behind this stand-in (ArCoreApk answers every
// device as not capable), so the screen says so and closes.
package com.google.ar.core.examples.java.helloar;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class HelloArActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, "AR is not available on this device", Toast.LENGTH_LONG).show();
		finish();
	}
}
