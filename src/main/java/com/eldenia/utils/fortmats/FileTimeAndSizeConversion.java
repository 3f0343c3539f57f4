/*
 * Converts between several date-time text forms and a DateTime value, and turns byte counts into
 * readable size strings, all as static helpers with no shared state. stringToDateTime looks at the
 * incoming text and passes it to the matching reader: a dashed date with colons, a letter-marked
 * 20-character session form, a whole count of seconds, or a fractional year. dateTimeToString then
 * prints a DateTime in the field order chosen by a DateTimeFormat. Second counts go through
 * integerToDateTime, which counts from 2000 in four-year cycles. The four size formatters share
 * the same binary thresholds and differ only in unit suffix and decimals.
 */
package com.eldenia.utils.fortmats;

import com.eldenia.utils.DateTime;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class FileTimeAndSizeConversion {
	//--------------------------------------------------------------------------
	public static Date dateAndTimeStringToDate(String datetimeString) {
		// Null input gives the current moment rather than null.
		if(datetimeString == null) return new Date();

		// Parsed in the default time zone; Locale.US keeps the digits and separators the same on
		// any device locale.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date date = null;
		try {
			date = format.parse(datetimeString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Stays null when parsing failed, so callers get null for malformed text but never for
		// null text.
		return date;
	}
	//--------------------------------------------------------------------------
	public static String dateTimeToString(DateTime dt, DateTimeFormat dtformat) {
		if(dt == null) return "";
		String ret;
		int year = dt.Year;
		// Years up to 1000 are taken as 2000-based, e.g. 24 becomes 2024; later years print as
		// they are.
		if(year <= 1000) year += 2000;
		String log_sec = " %02d:%02d:%02d";
		// MMDDYYYY and DDMMYYYY swap month and day and put the year last; any other choice prints
		// year-month-day, e.g. 2024-05-17 13:45:30.
		switch(dtformat.date) {
			case MMDDYYYY: ret = String.format(Locale.US,"%02d-%02d-%04d"+log_sec, dt.Month, dt.Date, year, dt.Hour, dt.Min, dt.Sec); break;
			case DDMMYYYY: ret = String.format(Locale.US,"%02d-%02d-%04d"+log_sec, dt.Date, dt.Month, year, dt.Hour, dt.Min, dt.Sec); break;
			default: ret = String.format(Locale.US,"%04d-%02d-%02d"+log_sec, year, dt.Month, dt.Date, dt.Hour, dt.Min, dt.Sec); break;
		}
		return ret;
	}
	//--------------------------------------------------------------------------
	public static String formatSizeString(long size) {
		String str;
		double dsize;
		// Thresholds are strict: exactly 1024 prints as "1024" with no unit, 1536 gives "1.50KB",
		// and exactly 1 MiB stays "1024.00KB".
		if(size > (1L<<30)) {
			dsize = size / (double)(1L << 30);
			str = "GB";
		}
		else if(size > (1<<20)) {
			dsize = size / (double)(1 << 20);
			str = "MB";
		}
		else if(size > 1024) {
			dsize = size / (double)1024;
			str = "KB";
		}
		else return "" + size;

		return String.format(Locale.US,"%.2f", dsize) + str;
	}
	//--------------------------------------------------------------------------
	public static String formatSizeStringShort(long size) {
		String str;
		double dsize;
		// Same tiers as formatSizeString with one-letter units, e.g. 3.5 GiB gives "3.50G".
		if(size > (1L<<30)) {
			dsize = size / (double)(1L << 30);
			str = "G";
		}
		else if(size > (1<<20)) {
			dsize = size / (double)(1 << 20);
			str = "M";
		}
		else if(size > 1024) {
			dsize = size / (double)1024;
			str = "K";
		}
		else return "" + size;

		return String.format(Locale.US,"%.2f", dsize) + str;
	}
	//--------------------------------------------------------------------------
	public static String formatSizeStringShortest(long size) {
		String str;
		double dsize;
		if(size > (1L<<30)) {
			dsize = size / (double)(1L << 30);
			str = " GB";
		}
		else if(size > (1<<20)) {
			dsize = size / (double)(1 << 20);
			str = " MB";
		}
		else if(size > 1024) {
			dsize = size / (double)1024;
			str = " KB";
		}
		else return "" + size;

		// One decimal and a spaced unit, e.g. 1536 gives "1.5 KB"; sizes up to 1024 stay bare
		// digits.
		return String.format(Locale.US,"%.1f", dsize) + str;
	}
	//--------------------------------------------------------------------------
	public static String formatSizeStringShortest2(long size) {
		String str;
		double dsize;
		if(size > (1L<<30)) {
			dsize = size / (double)(1L << 30);
			str = "G";
		}
		else if(size > (1<<20)) {
			dsize = size / (double)(1 << 20);
			str = "M";
		}
		else if(size > 1024) {
			dsize = size / (double)1024;
			str = "K";
		}
		else return "" + size;

		// Rounds half up to whole units, so 1536 gives "2K" and 1 MiB plus one byte gives "1M".
		return String.format(Locale.US,"%.0f", dsize) + str;
	}
	//--------------------------------------------------------------------------
	public static String formatTimeString(long time_sec, long timedelta_sec, DateTimeFormat dtformat) {
		DateTime dt = integerToDateTime(time_sec, timedelta_sec);
		return dateTimeToString(dt, dtformat);
	}
	//--------------------------------------------------------------------------
	public static String formatTimeString(String timestr, DateTimeFormat dtformat) {
		if(timestr == null) return "";
		// Text with a dash and a colon after its first character is returned unchanged, whatever
		// its field order; other text is parsed and printed in dtformat's order, or becomes ""
		// when the session reader returns null.
		if(timestr.indexOf('-') > 0 && timestr.indexOf(':') > 0) return timestr;
		return dateTimeToString(stringToDateTime(timestr, dtformat), dtformat);
	}
	//--------------------------------------------------------------------------
	public static DateTime integerToDateTime(long time_sec, long timedelta_sec) {
		// Seconds count from 2000-01-01 00:00:00, so a sum of 0 gives exactly that moment.
		long date	= time_sec + timedelta_sec;
		// A fresh array is built on each call, so the February bump below never carries over
		// between calls.
		int month[]	= {31,28,31,30,31,30,31,31, 30,31,30,31};
		// Gives the day index within a 1461-day four-year cycle whose first year is the leap year.
		long days	= (date % (60 * 60 * 24 * (365 * 4 + 1))) / (60 * 60 * 24);
		long years	= 0L;
		int i;

		if(days >= 366) {
			// skip the leading leap year, then count common years
			days -= 366;
			// E.g. 400 days: 400 - 366 = 34, years = 1, days = 34, which the month loop turns into
			// 4 February 2001.
			years = days / 365 + 1;
			days %= 365;
		}
		else {
			years = 0;
		}
		if(years == 0) month[1] += 1;	/* leap year? */
		/* calculate month and day */
		for(i=0; i<12 && days >= month[i]; i++)
			days -= month[i];

		DateTime dt = new DateTime();
		// The loop stops in the month that still holds the remaining days, so i and days are both
		// zero-based.
		dt.Month	= (i + 1);
		dt.Date		= (int)(days + 1);
		// Whole cycles times four plus the years into the cycle, on a 2000 base; the % 100 and the
		// +2000 below keep the year within 2000–2099.
		dt.Year		= (int)(date / (60 * 60 * 24 * (365 * 4 + 1)) * 4 + years + 2000) % 100;
		if(dt.Year < 100) dt.Year += 2000;
		dt.Hour		= (int)(date % (60 * 60 * 24) / (60 * 60));
		dt.Min		= (int)(date % (60 * 60) / 60);
		dt.Sec		= (int)date % 60;

		return dt;
	}
	//--------------------------------------------------------------------------
	public static DateTime sessionTimeToDateTime(String str_datetime) {
		String year, month, date, hour, min, sec;
		int t0, t1, t2, t3, t4, t5;

		if(str_datetime == null) return null;
		// Expects exactly 20 characters, as in 2024Y05M17D13h45m30s: a four-digit year, then two
		// digits before each of M, D, h, m and s.
		if(str_datetime.length() != 20) return null;

		// indexOf finds the first match of each marker; M and m differ in case, so month and
		// minute are kept apart.
		if((t0 = str_datetime.indexOf('Y')) == -1) return null;
		if((t1 = str_datetime.indexOf('M')) == -1) return null;
		if((t2 = str_datetime.indexOf('D')) == -1) return null;
		if((t3 = str_datetime.indexOf('h')) == -1) return null;
		if((t4 = str_datetime.indexOf('m')) == -1) return null;
		if((t5 = str_datetime.indexOf('s')) == -1) return null;

		year	= str_datetime.substring(0, t0);
		month	= str_datetime.substring(t0 + 1, t1);
		date	= str_datetime.substring(t1 + 1, t2);
		hour	= str_datetime.substring(t2 + 1, t3);
		min		= str_datetime.substring(t3 + 1, t4);
		sec		= str_datetime.substring(t4 + 1, t5);

		// Only the first two characters of each field are checked as digits; any other bad text
		// makes parseInt fail, and the method then returns null.
		if(year.charAt(0)	< '0' || year.charAt(0)		> '9') return null;
		if(year.charAt(1)	< '0' || year.charAt(1)		> '9') return null;
		if(month.charAt(0)	< '0' || month.charAt(0)	> '9') return null;
		if(month.charAt(1)	< '0' || month.charAt(1)	> '9') return null;
		if(date.charAt(0)	< '0' || date.charAt(0)		> '9') return null;
		if(date.charAt(1)	< '0' || date.charAt(1)		> '9') return null;
		if(hour.charAt(0)	< '0' || hour.charAt(0)		> '9') return null;
		if(hour.charAt(1)	< '0' || hour.charAt(1)		> '9') return null;
		if(min.charAt(0)	< '0' || min.charAt(0)		> '9') return null;
		if(min.charAt(1)	< '0' || min.charAt(1)		> '9') return null;
		if(sec.charAt(0)	< '0' || sec.charAt(0)		> '9') return null;
		if(sec.charAt(1)	< '0' || sec.charAt(1)		> '9') return null;

		try {
			DateTime dt = new DateTime();
			dt.Year  = Integer.parseInt(year);
			dt.Month = Integer.parseInt(month);
			dt.Date  = Integer.parseInt(date);
			dt.Hour  = Integer.parseInt(hour);
			dt.Min   = Integer.parseInt(min);
			dt.Sec   = Integer.parseInt(sec);
			return dt;
		}
		catch(NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
	}
	//--------------------------------------------------------------------------
	public static DateTime stringToDateTime(String timestr, DateTimeFormat dtformat) {
		// Null gives an empty DateTime; only the session branch can return null.
		if(timestr == null) return new DateTime();

		/* Variables already properly formatted */
		if(timestr.indexOf('-') > 0 && timestr.indexOf(':') > 0) {
			DateFormat format;
			// The dashed text is read in the field order dtformat names, so the same text can
			// parse differently under each setting.
			switch(dtformat.date) {
				case MMDDYYYY: format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US); break;
				case DDMMYYYY: format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US); break;
				default: format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			}
			try {
				Date date = format.parse(timestr);
				DateTime dt = new DateTime();
				// Calendar uses the same default time zone as the parser, so the fields read back
				// match the text.
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				dt.Year = cal.get(Calendar.YEAR);
				dt.Month = cal.get(Calendar.MONTH) + 1;
				dt.Date = cal.get(Calendar.DATE);
				dt.Hour = cal.get(Calendar.HOUR_OF_DAY);
				dt.Min = cal.get(Calendar.MINUTE);
				dt.Sec = cal.get(Calendar.SECOND);
				return dt;
			}
			catch (ParseException e) {
				e.printStackTrace();
				// A parse failure gives an empty DateTime rather than null.
				return new DateTime();
			}
		}
		else {
			if(timestr.indexOf('Y') != -1) {
				return sessionTimeToDateTime(timestr);
			}
			else if (timestr.indexOf('.') == -1) {
				/* time since Epoch */
				long time_sec = 0;
				long time_delta = 0;
				try {
					// Unparsable text leaves time_sec at 0, which integerToDateTime maps to
					// 2000-01-01 00:00:00.
					time_sec = Long.parseLong(timestr);
				}
				catch (NumberFormatException ignored) {}
				return integerToDateTime(time_sec, time_delta);
			}
			else {
				/* --- Date and time in extended format 1970.0 --- */
				double fract = 0;
				try {
					fract = Double.parseDouble(timestr);
				} catch (NumberFormatException ignored) {}
				int year = (int)(fract);
				// The fraction is scaled by 365 and truncated, e.g. 2020.5 gives day 182, which is
				// 30 June in the leap year 2020; the time fields keep their DateTime defaults.
				int days = (int)((fract - year) * 365);
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				// A fraction under 1/365 gives day 0, which the lenient Calendar rolls back to 31
				// December of the year before.
				calendar.set(Calendar.DAY_OF_YEAR, days);
				DateTime dt = new DateTime();
				dt.Year = calendar.get(Calendar.YEAR);
				dt.Month = calendar.get(Calendar.MONTH) + 1;
				dt.Date = calendar.get(Calendar.DATE);
				return dt;
			}
		}
	}

}
