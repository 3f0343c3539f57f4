package com.eldenia.javadmain;

import android.os.Bundle;

/**
 * The map home opened from a menu to survey (RTK): HomeMapActivity with _workAs "SURVEY".
 */
public class HomeMapInterfaceActivityRTKSurvey extends HomeMapActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		_workAs = "SURVEY";
		super.onCreate(savedInstanceState);
	}
}
