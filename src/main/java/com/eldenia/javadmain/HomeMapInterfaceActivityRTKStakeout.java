package com.eldenia.javadmain;

import android.os.Bundle;

/**
 * The map home opened from a menu to stake out (RTK): HomeMapActivity with _workAs "STAKEOUT".
 */
public class HomeMapInterfaceActivityRTKStakeout extends HomeMapActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		_workAs = "STAKEOUT";
		super.onCreate(savedInstanceState);
	}
}
