/*
 * Shows the exchange progress layout and reads the optional SearchWith string extra from the
 * intent that started it.
 */
package com.eldenia.ts_bluetooth_exchange_lib;

import android.os.Bundle;

import com.eldenia.utils.JavadActivity;

public class ExchangeProgressActivity extends JavadActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_exchange_progress);
		
		if(getIntent().hasExtra("SearchWith")){
			String searchWith = getIntent().getStringExtra("SearchWith");
		}
	}

}
