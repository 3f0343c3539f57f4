/*
 * Holds a mutable date order and time choice, defaulting to MMDDYYYY and Local. Each maps to a
 * small integer code for storage: dates use 1 to 3 and times use 1 to 2, in declaration order. The
 * setters take the same codes and leave the field unchanged for any other value.
 */
package com.eldenia.utils.fortmats;

public class DateTimeFormat {

	public enum TimeFormat {
		Local, UTC
	}

	public enum DateFormat {
		MMDDYYYY, DDMMYYYY, YYYYMMDD
	}

	public DateFormat date;
	public TimeFormat time;

	public DateTimeFormat() {
		date = DateFormat.MMDDYYYY;
		time = TimeFormat.Local;
	}


	public int getDateFormatAsInt() {

		switch (date) {
			case MMDDYYYY:
				return 1;
			case DDMMYYYY:
				return 2;
			case YYYYMMDD:
				return 3;
			default:
				return 0;
		}
	}

	public int getTimeFormatAsInt() {

		switch (time) {
			case Local:
				return 1;
			case UTC:
				return 2;
			default:
				return 0;
		}
	}

	public void setDateFormatFromInt(int x) {

		switch (x) {
			case 1:
				date = DateFormat.MMDDYYYY;
				break;
			case 2:
				date = DateFormat.DDMMYYYY;
				break;
			case 3:
				date = DateFormat.YYYYMMDD;
				break;
		}
	}

	public void setTimeFormatFromInt(int x) {

		switch (x) {
			case 1:
				time = TimeFormat.Local;
				break;
			case 2:
				time = TimeFormat.UTC;
				break;
		}
	}
}
