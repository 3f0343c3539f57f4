/*
 * Activity that shows a month grid, lets the user page between months and returns a tapped day as
 * the "date" result. onCreate loads the optional incoming date into month before building
 * CalendarAdapter. The order matters: the adapter shares month, copies the selected date from it
 * and resets its day to 1. The previous and next buttons change that shared Calendar and call
 * refreshCalendar. calendarUpdater counts the entries in the static _all_items that fall in the
 * shown month and gives the adapter one text per day.
 */
package com.eldenia.maplist.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.eldenia.maplist.R;
import com.eldenia.utils.DateTime;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarView extends JavadActivity {
	/**
	 * Set from outside through setAllItems; every element is cast to DateTime when items are
	 * counted.
	 */
	public static ArrayList _all_items;
	
	public Calendar month;
	public CalendarAdapter adapter;
	public Handler handler;
	
	public static void setAllItems( ArrayList all_items) {
		_all_items = all_items;
	}
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.calendar2);

		month = Calendar.getInstance();
		// Must run before the adapter is created, because the adapter copies month's day as the
		// selected date.
		onNewIntent(getIntent());

		adapter = new CalendarAdapter(this, month);

		GridView g = (GridView) findViewById(R.id.gridview);
		g.setAdapter(adapter);

		handler = new Handler();
		// Posted rather than run directly, so the first item count happens after onCreate returns;
		// until then the grid is blank.
		handler.post(calendarUpdater);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(DateFormat.format("MMMM yyyy", month));

		TextView previous = (TextView) findViewById(R.id.previous);

		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In January it jumps to December of the previous year, day 1; otherwise it steps
				// the month back with the day still 1.
				if(month.get(Calendar.MONTH)== month
					.getActualMinimum(Calendar.MONTH))
					month.set((month.get(Calendar.YEAR) - 1),month.getActualMaximum(Calendar.MONTH),1);
				else
					month.set(Calendar.MONTH, month.get(Calendar.MONTH)-1);
				refreshCalendar();
			}
		});
 
		TextView next = (TextView) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors previous: December goes to January of the next year.
				if(month.get(Calendar.MONTH)== month
					.getActualMaximum(Calendar.MONTH))
					month.set((month.get(Calendar.YEAR) + 1),month.getActualMinimum(Calendar.MONTH),1);
				else
					month.set(Calendar.MONTH, month.get(Calendar.MONTH)+1);
				refreshCalendar();
			}
		});

		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				TextView date = (TextView) v.findViewById(R.id.date);
				// Cells that were never filled have an empty date text and are ignored.
				if (date instanceof TextView && !date.getText().equals("")) {
					Intent result = new Intent();
					String day = date.getText().toString();
					if (day.length()==1)
						day = "0"+day;
					// The month is zero-based and not padded, while the day is padded to two
					// digits; the fifth of March becomes year+"-2-05". -1 is Activity.RESULT_OK.
					result.putExtra("date", month.get(Calendar.YEAR)+"-"+month.get(Calendar.MONTH)+"-"+day);
					setResult(-1, result);
					finish();
				}
			}
		});

		setDaysOfWeek();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		String date_ = intent.getStringExtra("date");
		if (date_ != null && date_.length()>0) {
			// Expects "year-month-day" with a zero-based month, the form Calendar.set takes.
			String[] s = date_.split("-");
			month.set(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]));
		} else {
			Date d = new Date();
			Calendar c = Calendar.getInstance();
			month.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		}
	}

	public void refreshCalendar() {
		TextView title  = (TextView) findViewById(R.id.title);

		adapter.refreshDays();	
		adapter.notifyDataSetChanged();
		handler.post(calendarUpdater); // recount the items of the shown month

		title.setText(DateFormat.format("MMMM yyyy", month));
	}

	public Runnable calendarUpdater = new Runnable() {
		
		@Override
		public void run() {
			// Indexed by each entry's Date field, i.e. the day of the month.
			int dateCounts[] = new int[35];
			for (int i=0; i<35; i++)
				dateCounts[i] = 0;
			
			if (_all_items!=null) {
				// Calendar months are zero-based, so one is added to compare with DateTime.Month.
				int m_ = month.get(Calendar.MONTH)+1;
				int y_ = month.get(Calendar.YEAR);
				for (Object o : _all_items) {
					DateTime d = (DateTime)o;
					if (d.Month==m_ && d.Year==y_)
						dateCounts[d.Date] ++;
				}
			}
			
			String items[] = new String[35];
			for (int i=0; i<35; i++) {
				// Days with no entries get null, so the adapter shows no text or icon for them.
				items[i] = dateCounts[i]>0 ? dateCounts[i]+"" : null;
			}
			
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
	};
	
	public void setDaysOfWeek() {		
		int daysId[] = new int[7];
		daysId[0] = R.id.monday;
		daysId[1] = R.id.tuesday;
		daysId[2] = R.id.wednesday;
		daysId[3] = R.id.thursday;
		daysId[4] = R.id.friday;
		daysId[5] = R.id.saturday;
		daysId[6] = R.id.sunday;
		
		int daysShortName[] = new int[7];
		daysShortName[0] = R.string.monday_short;
		daysShortName[1] = R.string.tuesday_short;
		daysShortName[2] = R.string.wednesday_short;
		daysShortName[3] = R.string.thursday_short;
		daysShortName[4] = R.string.friday_short;
		daysShortName[5] = R.string.saturday_short;
		daysShortName[6] = R.string.sunday_short;
		
		// Chosen when the locale's week starts on Sunday, matching the Sunday-first column offset
		// in refreshDays.
		int daysShortNameSundayFirst[] = new int[7];
		daysShortNameSundayFirst[0] = R.string.sunday_short;
		daysShortNameSundayFirst[1] = R.string.monday_short;
		daysShortNameSundayFirst[2] = R.string.tuesday_short;
		daysShortNameSundayFirst[3] = R.string.wednesday_short;
		daysShortNameSundayFirst[4] = R.string.thursday_short;
		daysShortNameSundayFirst[5] = R.string.friday_short;
		daysShortNameSundayFirst[6] = R.string.saturday_short;
		
		int firstDay = month.getFirstDayOfWeek();
		// Saved so month's DAY_OF_WEEK can be set back after the loop moves it.
		int lastDayOfMonth = month.get(Calendar.DAY_OF_WEEK);
				
		for (int i=0; i<daysId.length; i++) {
    		TextView daysOfWeek = (TextView)findViewById(daysId[i]);
    		if (daysOfWeek!=null) {
    			String s;
    			if (firstDay==Calendar.SUNDAY)
    				s = this.getString(daysShortNameSundayFirst[i]);
    			else
    				s = this.getString(daysShortName[i]);
    			
    			month.set(Calendar.DAY_OF_WEEK, firstDay+i);
                daysOfWeek.setText(month.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
    			// The label that stays is the short name from the string resources.
    			daysOfWeek.setText(s);
    		}
    	}
		month.set(Calendar.DAY_OF_WEEK, lastDayOfMonth);
	}
}
