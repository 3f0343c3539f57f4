/*
 * Demo screen with a DatePicker and a button that opens CalendarView, starting it at the picker's
 * date. That date is sent as the "date" extra in "year-month-day" form with request code 1. When a
 * day comes back with RESULT_OK (-1), its text is shown in a toast and written back into the
 * picker. Both directions use a zero-based month, which is what DatePicker's getMonth and
 * updateDate use.
 */
package com.eldenia.maplist.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.eldenia.maplist.R;
import com.eldenia.utils.JavadActivity;

public class CalendarViewSampleActivity extends JavadActivity {
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode==1 && resultCode==-1) {
			Toast.makeText(getApplicationContext(), data.getStringExtra("date"), Toast.LENGTH_SHORT).show();
			String[] ymd = data.getStringExtra("date").split("-");
	    	DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker1);
	    	datePicker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.calendar_main);

		Button openButton = (Button) findViewById(R.id.openButton);
		openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker1);
				Intent i = new Intent(v.getContext(), CalendarView.class);
				i.putExtra("date", ""+datePicker.getYear()+"-"+datePicker.getMonth()+"-"+datePicker.getDayOfMonth());
				startActivityForResult(i,1);
			}
		});
	}
}
