/*
 * Activity screen that only hands the layout_cad_layers layout to the base activity's onCreate
 * overload, which takes the saved state and a layout id.
 */
package com.eldenia.map.teigha;

import android.os.Bundle;

import com.eldenia.map.R;
import com.eldenia.utils.JavadActivity;

public class CadLayersActivity extends JavadActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.layout_cad_layers);
	}
}
