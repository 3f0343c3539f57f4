/*
 * Contract for calendar entries that report their time as text.
 */
package com.eldenia.utils.calendar;

public interface CalendarItem {

	public String getTime();

}
