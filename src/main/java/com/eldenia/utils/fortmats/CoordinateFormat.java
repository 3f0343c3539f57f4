/*
 * Converts between angles or coordinates in degrees and display strings, using static methods that
 * share no state. The formatting methods split the absolute angle into degrees, minutes and
 * seconds, round the seconds to five decimals with roundrec, and carry a rounded 60 seconds into
 * the next minute and degree. They then add a sign or a hemisphere letter. Parsing runs the other
 * way: stringToLatitude and stringToLongitude call stringToAngle, which reads either a plain or
 * packed DDMMSS number, or digit groups weighted by the marks between them.
 */
package com.eldenia.utils.fortmats;

import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

public abstract class CoordinateFormat {

	/**
	 * Degree sign, U+00B0, placed after the degree field in the DMS and decimal-degree outputs.
	 */
	private static final char DEG_SYMBOL = '\u00b0';

	/**
	 * Formats the absolute value in the unit chosen by format.angle and prefixes '-' for negative
	 * input. Mils and Grads scale the degrees by fixed factors and print five decimals with no
	 * unit sign.
	 */
	public static String angleToString(double angle, AngleFormat format) {
		String angle_string = "";
		int dg = 0;
		int mn = 0;
		double sc = 0.0;

		int sign = 1;
		if (angle < 0) {
			sign = -1;
			angle = -angle;
		}

		switch (format.angle) {
		case Mils:
			angle_string = String.format(Locale.US, "%.5f", angle * 17.777778, DEG_SYMBOL);
			break;

		case Grads:
			angle_string = String.format(Locale.US, "%.5f", angle * 200.0 / 180.0, DEG_SYMBOL);
			break;

		case DMS:
			dg = (int) angle;
			mn = (int) ((angle - dg) * 60);
			// Seconds are what remains after whole degrees and minutes, rounded to five decimals
			// so that float noise such as 14.9999999 prints as 15.
			sc = roundrec((((angle - dg) - mn / 60.0) * 3600.0));

			// Rounding can reach 60 seconds. For example, 10.9999999999 gives dg 10, mn 59 and
			// seconds rounded to 60.0, which carries to 11°0'0.00000".
			if (sc >= 59.99999) {
				sc = sc - 60;
				if (sc < 0) sc = 0.0;

				mn = mn + 1;
				if (mn >= 60) {
					mn = mn - 60;
					if (mn < 0) mn = 0;

					dg = dg + 1;
				}
			}
			angle_string = String.format(Locale.US, "%02d%c%d'%.5f\"", dg, DEG_SYMBOL, mn, sc);
			break;

		case DecimalDegrees:
			angle_string = String.format(Locale.US, "%.5f%c", angle, DEG_SYMBOL);
			break;
		}

		// The sign is added to the text, not to the components, so -0.5 prints as -00°30'0.00000".
		if (sign == -1) angle_string = "-" + angle_string;
		return angle_string;
	}

	/**
	 * Always uses the DMS breakdown, whatever format holds, and prints two-digit minutes and whole
	 * seconds; e.g. 12.5041667 gives 12°30'15".
	 */
	public static String angleToStringUpToSec(double angle, AngleFormat format) {
		String angle_string = "";
		int dg = 0;
		int mn = 0;
		double sc = 0.0;
		int scInt;

		int sign = 1;
		if (angle < 0) {
			sign = -1;
			angle = -angle;
		}

		dg = (int) angle;
		mn = (int) ((angle - dg) * 60);
		sc = roundrec((((angle - dg) - mn / 60.0) * 3600.0));

		if (sc >= 59.99999) {
			sc = sc - 60;
			if (sc < 0) sc = 0.0;

			mn = mn + 1;
			if (mn >= 60) {
				mn = mn - 60;
				if (mn < 0) mn = 0;

				dg = dg + 1;
			}
		}
		// Truncates the already rounded seconds, so 15.6 seconds prints as 15, not 16.
		scInt = (int) sc;

		angle_string = String.format(Locale.US, "%1$02d%2$c%3$02d'%4$02d\"", dg, DEG_SYMBOL, mn, scInt);

		if (sign == -1)
			angle_string = "-" + angle_string;
		return angle_string;
	}

	/**
	 * Same DMS breakdown as angleToStringUpToSec, also ignoring format, but prints unpadded
	 * minutes and seconds with one decimal; e.g. 12.5041667 gives 12°30'15.0".
	 */
	public static String angleToStringUpToSec1(double angle, AngleFormat format) {
		String angle_string = "";
		int dg = 0;
		int mn = 0;
		double sc = 0.0;

		int sign = 1;
		if (angle < 0) {
			sign = -1;
			angle = -angle;
		}

		dg = (int) angle;
		mn = (int) ((angle - dg) * 60);
		sc = roundrec((((angle - dg) - mn / 60.0) * 3600.0));

		if (sc >= 59.99999) {
			sc = sc - 60;
			if (sc < 0) sc = 0.0;

			mn = mn + 1;
			if (mn >= 60) {
				mn = mn - 60;
				if (mn < 0) mn = 0;

				dg = dg + 1;
			}
		}

		angle_string = String.format(Locale.US, "%1$02d%2$c%3$d'%4$.1f\"", dg, DEG_SYMBOL, mn, sc);

		if (sign == -1)
			angle_string = "-" + angle_string;
		return angle_string;
	}

	/**
	 * Pads whole degrees to at least two digits and keeps the sign outside the padding, so -5
	 * gives -05°.
	 */
	public static String angleIntegerToString(int angle) {
		String angle_string = "";

		int sign = 1;
		if (angle < 0) {
			sign = -1;
			angle = -angle;
		}

		angle_string = String.format(Locale.US, "%02d%c", angle, DEG_SYMBOL);

		if (sign == -1)
			angle_string = "-" + angle_string;
		return angle_string;
	}

	/**
	 * Uses S for negative input and N otherwise, and builds the digits from the absolute value.
	 * The original value's plain numeric text is the fallback when no case matches or formatting
	 * fails.
	 */
	public static String latitudeToString(double angle, LatLonFormat format) {

		String angle_string = "";
		int dg = 0;
		int mn = 0;
		double sc = 0.0;
		char direction = 'N';

		double originalAngle = angle;


		int sign = 1;
		if (angle < 0) {
			sign = -1;
			angle = -angle;
			direction = 'S';
		}

		dg = (int) angle;

		mn = (int) ((angle - dg) * 60);
		sc = roundrec(((angle - dg) - mn / 60.0) * 3600.0);

		if (sc >= 59.99999) {
			sc = sc - 60;
			if (sc < 0) sc = 0.0;

			mn = mn + 1;
			if (mn >= 60) {
				mn = mn - 60;
				if (mn < 0) mn = 0;

				dg = dg + 1;
			}
		}

		// returned when the format cannot be applied
		angle_string = originalAngle + "";


		// A null format is only logged; the try block then uses DD_MM_SS_SSSS with five decimals.
		if (format == null) Log.e("JMT", "latitudeToString: format == null");

		try {
			// select format for printing
			LatLonFormat.LLFormat latPrintFormat = ((format != null) ? format.format : LatLonFormat.LLFormat.DD_MM_SS_SSSS);
			int latPrecision = ((format != null) ? format.decimal_signs : 5);

			switch (latPrintFormat) {
				case DD_MM_SS_SSSS:
					// The '*' is replaced by the precision before formatting. With decimal_signs 2
					// the pattern holds %02.2f, and 45.5041667 prints 45°30'15.00"N.
					angle_string = String.format(Locale.US, "%02d%c%d'%02.*f\"%c".replace("*", latPrecision + ""), dg, DEG_SYMBOL, mn, sc, direction);
					break;
				case DDMM_MMMMMM:
					// Folds the rounded seconds into fractional minutes: with precision 3,
					// 45.5041667 prints 45°30.250'N.
					angle_string = String.format(Locale.US, "%02d%c%02.*f'%c".replace("*", latPrecision + ""), dg, DEG_SYMBOL, mn + sc / 60.0, direction);
					break;
				case DD_DDDDD:
					angle_string = String.format(Locale.US, "%02.*f%c%c".replace("*", latPrecision + ""), dg, DEG_SYMBOL, originalAngle, direction);
					break;
				default:
					break;
			}
		} catch (IllegalArgumentException e) {
			// String.format signals a bad pattern or argument type with an
			// IllegalArgumentException subclass, and the raw value is then returned as text, e.g.
			// -45.5.
			angle_string = originalAngle + "";
		}
		return angle_string;
	}

	/**
	 * Mirrors latitudeToString but uses E or W and pads degrees to three digits; e.g. 7.5 with
	 * precision 2 gives 007°30'0.00"E. A null format is not logged here.
	 */
	public static String longitudeToString(double angle, LatLonFormat format) {

		String angle_string = "";
		int dg = 0;
		int mn = 0;
		double sc = 0.0;
		char direction = 'E';

		double originalAngle = angle;


		int sign = 1;
		if (angle < 0) {
			sign = -1;
			angle = -angle;
			direction = 'W';
		}

		dg = (int) angle;

		mn = (int) ((angle - dg) * 60);
		sc = roundrec(((angle - dg) - mn / 60.0) * 3600.0);

		if (sc >= 59.99999) {
			sc = sc - 60;
			if (sc < 0) sc = 0.0;

			mn = mn + 1;
			if (mn >= 60) {
				mn = mn - 60;
				if (mn < 0) mn = 0;

				dg = dg + 1;
			}
		}

		// returned when the format cannot be applied
		angle_string = originalAngle + "";

		try {
			// select format for printing
			LatLonFormat.LLFormat lonPrintFormat = ((format != null) ? format.format : LatLonFormat.LLFormat.DD_MM_SS_SSSS);
			int lonPrecision = ((format != null) ? format.decimal_signs : 5);

			switch (lonPrintFormat) {
				case DD_MM_SS_SSSS:
					angle_string = String.format(Locale.US, "%03d%c%d'%02.*f\"%c".replace("*", lonPrecision + ""), dg, DEG_SYMBOL, mn, sc, direction);
					break;
				case DDMM_MMMMMM:
					angle_string = String.format(Locale.US, "%03d%c%02.*f'%c".replace("*", lonPrecision + ""), dg, DEG_SYMBOL, mn + sc / 60.0, direction);
					break;
				case DD_DDDDD:
					angle_string = String.format(Locale.US, "%03.*f%c%c".replace("*", lonPrecision + ""), dg, DEG_SYMBOL, originalAngle, direction);
					break;
				default:
					break;
			}
		} catch (IllegalArgumentException e) {
			angle_string = originalAngle + "";
		}
		return angle_string;
	}

	/**
	 * Rounds to five decimals by scaling, adding 0.5 and truncating. This rounds half up for the
	 * non-negative seconds the callers pass, e.g. 59.999996 becomes 60.0. The int cast limits the
	 * magnitude to about 21474.
	 */
	public static double roundrec(double d) {
		return ((int) ((d) * 100000 + 0.5)) / 100000.0;
	}

	/**
	 * Uses Locale.US so the decimal separator is always a dot.
	 */
	public static String lengthToString(double length) {
		return String.format(Locale.US, "%.3f", length);
	}

	public static String lengthToStringPrecise(double length) {
		return String.format(Locale.US, "%.5f", length);
	}

	/**
	 * Accepts surrounding whitespace and a comma as the decimal separator. Returns NaN instead of
	 * throwing, so callers must check Double.isNaN.
	 */
	public static double stringToHeight(String string) {

		double result = Double.NaN;
		string = string.trim().replace(',', '.');
		try {
			result = Double.parseDouble(string);
		} catch (NumberFormatException e) {
		}
		return result;
	}

	/**
	 * Returns 0 for unparsable text, which cannot be told apart from a real 0. Nothing is trimmed,
	 * so " 5" also gives 0.
	 */
	public static int stringToInt(String string) {
		try {
			return Integer.parseInt(string);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Unparsable text gives NaN, which then flows through the arithmetic in stringToAngle and in
	 * the packed-format branches.
	 */
	public static double stringToDouble(String string) {
		try {
			string = string.trim();
			string = string.replace(',', '.');
			return Double.parseDouble(string);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return Double.NaN;
	}

	/**
	 * Collects each maximal run of ASCII digits in order and drops everything else, including
	 * signs and dots; e.g. 12°30'15.5" yields 12, 30, 15, 5.
	 */
	public static ArrayList splitToDigitGroups(String string) {
		ArrayList digit_groups = new ArrayList();
		int i = 0;
		int start = -1;
		boolean is_digit = false;

		for (i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			is_digit = (((c >= '0') && (c <= '9')));
			if (is_digit && (start < 0))
				start = i;
			else {
				if ((!is_digit) && (start >= 0)) {
					digit_groups.add(string.substring(start, i));
					start = -1;
				}
			}
		}
		if (start >= 0)
			digit_groups.add(string.substring(start));
		return digit_groups;
	}

	/**
	 * Returns the index of the character that ends the first run of digits and dots, or -1 if
	 * there is no run or the run reaches the end. For example, 30.5'15" gives 4, the apostrophe.
	 */
	public static int findSecondsDelimiter(String s, char delimiter) {
		int index = -1;
		boolean in_digit = false;
		boolean is_digit = false;

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			is_digit = (((c >= '0') && (c <= '9')) || (c == '.'));
			if (is_digit && (!in_digit)) {
				in_digit = true;
			} else {
				if ((!is_digit) && in_digit) {
					index = i;
					break;
				}
			}
		}

		return index;
	}

	/**
	 * Text made only of digits, '-', '.' and 'e' takes the numeric path. Any other text is split
	 * into digit groups, and the group count and the marks present decide their weights. Text with
	 * other characters but no digits returns 0.
	 */
	public static double stringToAngle(String string, AngleFormat.Angle format) {
		double angle = 0;

		// a plain number (digits, sign, decimal point, exponent) is converted directly
		boolean stringIsNumber = true;
		string = string.trim();
		string = string.replace(",", ".");
		double returnValue = 0;
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			// put "-" not to quit converting negative values
			// put e to avoid quit if a number e.g. 64.343e-07 is inserted
			if ((c != '-' && c != '.' && c != 'e') && (c < '0' || c > '9')) stringIsNumber = false;
		}

		if (stringIsNumber) {
			double sign = 1.0;
			// if value if negative, the process is as follows
			if (string.indexOf('-') != -1) {
				// Every '-' is removed and the sign is applied after conversion, so the DDMMSS
				// split sees a positive value.
				string = string.replace("-", "");
				sign = -1;
			}

			angle = stringToDouble(string);
			// if value is in DDMMSS.ss format, convert to DD.DDDDDDDD
			if (angle > 10000) {
				// For example, 123015.5 splits into 12 degrees, 30 minutes and 15.5 seconds, about
				// 12.50431. Values up to 10000 are kept as decimal degrees.
				double dgrDouble = (int) (angle / 10000);
				double mintDouble = (int) ((angle - dgrDouble * 10000) / 100);
				double secndDouble = angle - dgrDouble * 10000 - mintDouble * 100;
				angle = dgrDouble + mintDouble / 60. + secndDouble / 3600.;
			}
			returnValue = angle * sign;
			return returnValue;
		}

		ArrayList digit_groups = CoordinateFormat.splitToDigitGroups(string);
		int size = digit_groups.size();

		if (size == 0)
			return (angle);

		// With one group, an apostrophe makes it minutes and a double quote makes it seconds;
		// otherwise it is whole degrees. For example, 15' gives 0.25.
		if (size == 1) {
			String digit_group = (String) digit_groups.get(0);
			if (string.indexOf('\'') == -1) {
				if (string.indexOf('\"') == -1) {
					angle = (double) stringToInt(digit_group);
				} else {
					angle += 0 / 60.0;
					angle += 0 / 3600.0;
					angle += (double) stringToInt(digit_group) / 3600.0;
				}
			} else {
				angle += stringToInt(digit_group) / 60.0;
			}
		}

		if (size == 2) {
			// Two groups with no dot are degrees and minutes, so 12°30' gives 12.5. With a dot,
			// the two groups form one decimal read as minutes, seconds or degrees, depending on
			// the marks present.
			if (string.indexOf('.') == -1) {
				double n1 = stringToDouble((String) digit_groups.get(0));
				double n2 = stringToDouble((String) digit_groups.get(1));

				angle += n1 + n2 / 60.0;

			} else {
				String double_string = "" + ((String) digit_groups.get(0)) + "." + ((String) digit_groups.get(1));

				if (string.indexOf('\'') != -1) {
					double mm = stringToDouble(double_string);
					angle += 0;
					angle += mm / 60.0;
				} else {
					if (string.indexOf('\"') != -1) {
						double mm = stringToDouble(double_string);
						angle += 0 / 60.0;
						angle += mm / 3600.0;
					} else {
						double ddd = stringToDouble(double_string);
						angle += ddd;
					}
				}
			}
		}

		if (size == 3) {
			if (string.indexOf('.') == -1) {
				// For example, 12 30 15 gives 12 + 0.5 + 15/3600, about 12.50417.
				angle = stringToInt((String) digit_groups.get(0)) +
						stringToInt((String) digit_groups.get(1)) / 60.0 +
						stringToInt((String) digit_groups.get(2)) / 3600.0;
			} else {
				char last_delimiter = ' ';
				int index = -1;
				index = string.indexOf('.');
				// The dot's position relative to the first delimiter, and whether that delimiter
				// is an apostrophe, decide which pair forms the decimal. So 30.5'15" reads 30.5
				// minutes plus 15 seconds, while 12°30.5' reads 12 degrees plus 30.5 minutes.
				int index1 = findSecondsDelimiter(string, ' ');

				if ((index1 >= 0) && (index1 < string.length())) {
					last_delimiter = string.charAt(index1);
				}

				if (index < index1) {
					String double_string = "";
					double mm;
					double ddd;

					if (last_delimiter == '\'') {
						// minutes with fraction, then seconds
						double_string = "" + ((String) digit_groups.get(0)) + "." + ((String) digit_groups.get(1));
						mm = stringToDouble(double_string);

						ddd = stringToDouble((String) digit_groups.get(2));
						angle += mm / 60.0;
						angle += ddd / 3600.0;
					} else {
						// degrees with fraction, then minutes
						double_string = "" + ((String) digit_groups.get(0)) + "." + ((String) digit_groups.get(1));
						mm = stringToDouble(double_string);

						ddd = stringToDouble((String) digit_groups.get(2));
						angle += mm;
						angle += ddd / 60.0;
					}
				} else {
					String double_string = "";
					double m;
					double ssssss;

					if (last_delimiter == '\'') {
						// minutes, then seconds with fraction
						double_string = "" + ((String) digit_groups.get(1)) + "." + ((String) digit_groups.get(2));
						ssssss = stringToDouble(double_string);

						m = stringToDouble((String) digit_groups.get(0));
						angle += m / 60.0;
						angle += ssssss / 3600.0;
					} else {
						// degrees, then minutes with fraction
						double_string = "" + ((String) digit_groups.get(1)) + "." + ((String) digit_groups.get(2));
						ssssss = stringToDouble(double_string);

						m = stringToDouble((String) digit_groups.get(0));
						angle += m;
						angle += ssssss / 60.0;
					}
				}
			}
		}

		// Four or more groups: the first two are degrees and minutes, and the third and fourth
		// join as decimal seconds; any later groups are ignored. For example, 12°30'15.5" gives
		// about 12.50431.
		if (size >= 4) {
			angle = stringToInt((String) digit_groups.get(0)) +
					stringToInt((String) digit_groups.get(1)) / 60.0 +
					stringToDouble((String) digit_groups.get(2) + "." + (String) digit_groups.get(3)) / 3600.0;
		}

		// A '-' anywhere negates the result, after the magnitude has been built.
		if (string.indexOf('-') != -1)
			angle = -angle;

		// Reverses the scaling that angleToString applies for Grads and Mils. Only the digit-group
		// path reaches this step; the numeric path returns earlier.
		if (format == AngleFormat.Angle.Grads)
			angle = angle / (200.0 / 180.0);
		else if (format == AngleFormat.Angle.Mils)
			angle = angle / 17.777778;

		return (angle);
	}

	/**
	 * Parses as DMS and negates when S or s appears anywhere, so 45°30'S gives -45.5.
	 */
	public static double stringToLatitude(String string) {

		boolean south_latitude = ((string.indexOf('S') != -1) || (string.indexOf('s') != -1));

		double angle = stringToAngle(string, AngleFormat.Angle.DMS);

		if (south_latitude)
			angle = -angle;

		return angle;
	}


	/**
	 * Calculates latitude values from different format, and returns them in decimal degrees
	 *
	 * @param string - value of latitude
	 * @param ll_form - format of latitude for calculate
	 * @return - decimal degrees format (D.DDDDDD)
	 * */
	public static double stringToLatitude(String string, LatLonFormat ll_form) {

		boolean south_latitude = ((string.indexOf('S') != -1) || (string.indexOf('s') != -1));

		double angle = 0.;

		// Code 1 parses DMS text. Code 2 reads a value of magnitude 0.1 to 360 as an angle and
		// anything else as packed DDMMSS, so 453015 gives about 45.50417. Code 3 reads DDMM.mmm,
		// so 4530.5 gives about 45.50833. Any other code leaves 0.
		switch (ll_form.getFormatAsInt()) {
			case 1: {
				angle = stringToAngle(string, AngleFormat.Angle.DMS);
				break;
			}
			case 2: {
				double mm = stringToDouble(string);
				if ((Math.abs(mm) > 0.1) && (Math.abs(mm) <= 360.)) {
					angle = stringToAngle(string, AngleFormat.Angle.DMS);
				} else {
					double dgrDouble = (int) (mm / 10000);
					double mintDouble = (int) ((mm - dgrDouble * 10000) / 100);
					double secndDouble = mm - dgrDouble * 10000 - mintDouble * 100;
					angle = dgrDouble + mintDouble / 60. + secndDouble / 3600.;
				}
				break;
			}
			case 3: {
				double mm = stringToDouble(string);
				double dgrDouble = (int) (mm / 100);
				double mint = mm - dgrDouble * 100;
				angle = dgrDouble + mint / 60.;
				break;
			}
		}

		if (south_latitude)
			angle = -angle;

		return angle;
	}

	/**
	 * Mirrors stringToLatitude, negating when W or w appears anywhere in the text.
	 */
	public static double stringToLongitude(String string) {

		boolean west_longitude = ((string.indexOf('W') != -1) || (string.indexOf('w') != -1));

		double angle = stringToAngle(string, AngleFormat.Angle.DMS);

		if (west_longitude)
			angle = -angle;

		return angle;
	}

	/**
	 * Calculates longitude values from different format, and returns them in decimal degrees
	 *
	 * @param string - value of longitude
	 * @param ll_form - format of longitude for calculate
	 * @return - decimal degrees format (D.DDDDDD)
	 * */
	public static double stringToLongitude(String string, LatLonFormat ll_form) {

		boolean west_longitude = ((string.indexOf('W') != -1) || (string.indexOf('w') != -1));

		double angle = 0.;

		// Uses the same format codes and branches as stringToLatitude(String, LatLonFormat).
		switch (ll_form.getFormatAsInt()) {
			case 1: {
				angle = stringToAngle(string, AngleFormat.Angle.DMS);
				break;
			}
			case 2: {
				double mm = stringToDouble(string);
				if ((Math.abs(mm) > 0.1) && (Math.abs(mm) <= 360.)) {
					angle = stringToAngle(string, AngleFormat.Angle.DMS);
				} else {
					double dgrDouble = (int) (mm / 10000);
					double mint = (int) ((mm - dgrDouble * 10000) / 100);
					double secn = mm - dgrDouble * 10000 - mint * 100;
					angle = dgrDouble + mint / 60. + secn / 3600.;
				}
				break;
			}
			case 3: {
				double mm = stringToDouble(string);
				double dgrDouble = (int) (mm / 100);
				double mint = mm - dgrDouble * 100;
				angle = dgrDouble + mint / 60.;
				break;
			}
		}

		if (west_longitude)
			angle = -angle;

		return angle;
	}
}
