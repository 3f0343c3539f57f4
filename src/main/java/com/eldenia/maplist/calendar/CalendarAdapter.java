/*
 * Shows one month as a fixed grid of 35 cells for a GridView: refreshDays turns the shared month
 * Calendar into a Day per cell, and getView draws each cell. Leading cells hold the end of the
 * previous month and trailing cells the start of the next month, both greyed. The days of the
 * shown month carry an item text and an icon flag taken from items. setItems is the entry point
 * that fills the grid; until it gets a non-null array, days stays null and every cell is drawn
 * blank.
 */
package com.eldenia.maplist.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldenia.maplist.R;

import java.util.Calendar;

public class CalendarAdapter extends BaseAdapter {	
		public Context mContext;
		/**
		 * The same Calendar object the caller passes in, not a copy, so the caller's month changes
		 * are seen by refreshDays.
		 */
		public Calendar month;
		/**
		 * Cloned before the day is reset to 1, so it keeps the day that was passed in; getView
		 * uses it to highlight that one cell.
		 */
		public Calendar selectedDate;
		/**
		 * Indexed by day of month (1..31), so index 0 goes unused; a non-null entry is the text
		 * shown in that day's cell.
		 */
		public String[] items; // days with items
	    public Day[] days;
		
		public CalendarAdapter(Context c, Calendar monthCalendar) {
			month = monthCalendar;
			selectedDate = (Calendar)monthCalendar.clone();
			mContext = c;
			// Pinning the day to 1 lets DAY_OF_WEEK give the weekday the month starts on, and lets
			// MONTH be changed without rolling into the next month.
			month.set(Calendar.DAY_OF_MONTH, 1);
		}

		@Override
		public int getCount() {
			return 35;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// create a new view for each item referenced by the Adapter
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v==null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    v = inflater.inflate(R.layout.calendar_item, null);
			}
			
			// Until refreshDays has built days, every cell is an empty inflated view.
			if (position<0 || days==null || position>=days.length) {
				return v;
			}
			
		    Day day = days[position];
		    if (day.day==null)
		    	return v;
		    
		    TextView date = (TextView) v.findViewById(R.id.date);
	        TextView item = (TextView) v.findViewById(R.id.item);
	        ImageView icon = (ImageView) v.findViewById(R.id.date_icon);
	        
		    if (!day.isThisMonth) {
		    	// this is another month
		    	date.setClickable(false);
		    	date.setFocusable(false);
		    	date.setText(day.day);
		    	date.setTextColor(Color.LTGRAY);
		    	item.setText("");
		    	icon.setVisibility(View.INVISIBLE);
		    } else {
			    // Highlighted only when the shown year and month match selectedDate and this
			    // cell's number equals its day.
			    v.setBackgroundResource(month.get(Calendar.YEAR)==selectedDate.get(Calendar.YEAR) && month.get(Calendar.MONTH)==selectedDate.get(Calendar.MONTH) && days[position].day.equals(""+selectedDate.get(Calendar.DATE))?
			    R.drawable.item_background_focused : R.drawable.list_item_background);

		        // day in this month
		        date.setTextColor(Color.BLUE);
		        date.setText(day.day);
		        
		        item.setText(day.item!=null ? day.item : "");
		        // A non-zero icon only means the day has items; the image itself comes from the
		        // layout.
		        if (day.icon!=0)
		        	icon.setVisibility(View.VISIBLE);
		        else
		        	icon.setVisibility(View.INVISIBLE);
		    }
		    
		    return v;
		}
		
		public class Day {
			public String day;
			public String item;
			public int icon = 0;
			public boolean isThisMonth = true;
		}
		
		/**
		 * Builds days in three passes: the previous month's tail, the next month's head, then this
		 * month. The last pass overwrites cells, so it must run last.
		 */
		public void refreshDays() {
			if (items==null)
				return;
			
			int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
			int firstDay = month.get(Calendar.DAY_OF_WEEK);
			
			// days with items to be init
		    days = new Day[35];
		    
		    for (int i=0; i<days.length; i++)
		    	days[i] = new Day();
			
			// Turns DAY_OF_WEEK (Sunday=1 .. Saturday=7) into a column offset. With Sunday first
			// it is value-1. Otherwise Monday is column 0: a Wednesday start gives 4-2=2, and a
			// Sunday start gives -1+7=6.
			if (month.getFirstDayOfWeek()==Calendar.SUNDAY) {
				if (firstDay>0)
					firstDay -= 1;
				else firstDay = 0;
			} else {
				firstDay -= 2;
				if (firstDay<0)
					firstDay += 7;
			}
			
			// the rest of last month
			if (firstDay>0) {
				// Moves month back one step only to read the previous month's length, then puts it
				// back; January wraps to December (11).
				int m1 = month.get(Calendar.MONTH);
				if (m1>0) m1--; else m1 = 11;
				int m = month.get(Calendar.MONTH);
				month.set(Calendar.MONTH, m1);
				
				int d = month.getActualMaximum(Calendar.DAY_OF_MONTH);
				month.set(Calendar.MONTH, m);
				// Fills backwards from the previous month's last day. With offset 2 and a 31-day
				// previous month, cell 1 gets 31 and cell 0 gets 30.
				for (int i=firstDay-1; i>=0; i--, d--) {
					if (i>=0 && i<days.length) {
						days[i].day = d+"";
						days[i].isThisMonth = false;
					}
				}
			}
			
			// the rest of next month
			for (int i=firstDay+lastDay, d=1; i<days.length; i++, d++) {
				if (i>=0 && i<days.length) {
					days[i].day = d+"";
					days[i].isThisMonth = false;
				}
			}
			
			// this month
			for (int i=0, dateN=1; i<lastDay; i++, dateN++) {
				// A day whose cell would fall past index 34, such as the 31st with offset 5, is
				// not shown; only its index is logged.
				if (i+firstDay>=0 && i+firstDay<days.length) {
					days[i+firstDay].day = dateN+"";
					days[i+firstDay].item = null;
					days[i+firstDay].icon = 0;
					
					// items is read by day number (dateN), not by the zero-based loop index i.
					if (i<items.length && items[dateN]!=null) {
						days[i+firstDay].item = items[dateN];
						days[i+firstDay].icon = 1;
					}
				} else {
					Log.d("ERR", "i="+i);
				}
			}
		}
		
		/**
		 * Replaces the item texts and rebuilds days at once; the caller still has to notify the
		 * GridView.
		 */
		public void setItems(String[] items) {
			this.items = items;
	    	refreshDays();
		}
	}
