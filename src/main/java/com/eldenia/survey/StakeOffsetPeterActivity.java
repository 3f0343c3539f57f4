/*
 * Thin activity shell: it inflates the stake-offset layout and forwards close, result and resume
 * events to a StakeOffsetImpl created in onCreate.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.os.Bundle;

import com.eldenia.utils.JavadActivity;

public class StakeOffsetPeterActivity extends JavadActivity {
	public StakeOffsetImpl _impl;

	/**
	 * _impl exists only after onCreate, so this must not run before it.
	 */
	public void closeActivity() {
		_impl.closeActivity();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_stake_offset_peter);
		_impl = new  StakeOffsetImpl(this);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode,  resultCode,  data);
		_impl.onActivityResult( requestCode,  resultCode,  data);
	}

	public void onResume()   {
		super.onResume();
		_impl.onResume();

	}
}
