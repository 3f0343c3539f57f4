/*
 * Splits a name into a text prefix, its last run of digits and any text after that run, then
 * builds the next name in a sequence. generateNextName calls the three extract methods on the same
 * string. Each of them scans from the end for the last digit run. It then increments that number
 * with stringToInt and formats it with numberToStringWithLeadingZeros so zero padding is kept. A
 * name without digits gets "2" appended, or moves to the next letter if it is a single letter.
 */
package com.eldenia.utils;

public abstract class NameGenerator
{
	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	public static String numberToStringWithLeadingZeros(int number, int totalChars)
	{
		// A width of zero or less means no padding. A number wider than the width is never cut:
		// (100, 2) gives "100".
		if (totalChars > 0)
		{
			// The doubled percent sign escapes to a literal one, so a width of 3 builds the
			// pattern "%03d", and 8 then formats as "008".
			String format = String.format("%%0%dd", totalChars);

			String numStr = String.format(format, number);

			return numStr;
		}

		return number + "";
	}

	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	public static int stringToInt(String str)
	{
		try
		{
			// Text that is not a valid int yields 0. That includes a digit run too long for int,
			// such as "99999999999", so the next name in that case counts from 1.
			int num = Integer.parseInt(str);

			return num;
		} catch (NumberFormatException e)
		{

		}

		return 0;
	}

	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	public static String extractNamePrefix(String str)
	{
		// Scans from the last character back to the last run of digits and returns everything
		// before it. "Point12" gives "Point" and "A12B" gives "A".
		if (str == null || str.length() == 0)
		{
			return null;
		}

		int numStart = -1;
		int i;
		char ch;

		for (i = str.length() - 1; i >= 0; i--)
		{
			ch = str.charAt(i);

			if (ch >= '0' && ch <= '9')
			{
				numStart = i;
			} else if (numStart != -1)
			{
				return str.substring(0, numStart);
			}
		}

		// Text with no digits at all is returned whole as the prefix.
		if (numStart == -1)
		{
			return str;
		}

		// Reached only when the digit run starts at index 0, as in "12ab", so such names have a
		// null prefix.
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	public static String extractNameNumber(String str)
	{
		if (str == null || str.length() == 0)
		{
			return null;
		}

		int numStart = -1;
		int numEnd = -1;
		int i;
		char ch;

		// numEnd is fixed at the first digit met from the right, and numStart keeps moving left
		// while digits continue. The result for "A12B" is "12".
		for (i = str.length() - 1; i >= 0; i--)
		{
			ch = str.charAt(i);

			if (ch >= '0' && ch <= '9')
			{
				if (numEnd == -1)
				{
					numStart = i;
					numEnd = i;
				} else
				{
					numStart = i;
				}
			} else if (numEnd >= 0)
			{
				return str.substring(numStart, numEnd + 1);
			}
		}

		// The digit run reached the start of the string, as in "12ab", so the run is everything up
		// to numEnd: "12".
		if (numEnd != -1)
		{
			return str.substring(0, numEnd + 1);
		}

		return null;
	}


	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	public static String extractNameSuffix(String str)
	{
		if (str == null || str.length() == 0)
		{
			return null;
		}

		int numStart = -1;
		int numEnd = -1;
		int i;
		char ch;

		// numEnd is set at the last character only if that character is not a digit. The first
		// digit met from the right then bounds the suffix, so "A12B" gives "B", while "Point12"
		// and names without digits give null.
		for (i = str.length() - 1; i >= 0; i--)
		{
			ch = str.charAt(i);

			if (ch >= '0' && ch <= '9')
			{
				numStart = i + 1;

				if (numEnd >= numStart)
				{
					return str.substring(numStart, numEnd + 1);
				}

				return null;
			}

			if (numEnd == -1)
			{
				numEnd = i;
			}
		}

		return null;
	}


	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	public static String generateNextName(String name)
	{
		String newInstanceName;

		// An empty or null name starts the sequence at "1".
		if (name == null || name.length() == 0)
		{
			newInstanceName = "1";
		} else
		{
			String prefix = NameGenerator.extractNamePrefix(name);
			String number = NameGenerator.extractNameNumber(name);
			String suffix = NameGenerator.extractNameSuffix(name);
			boolean hasNamePrefix = (prefix != null && prefix.length() > 0);
			boolean hasNameNumber = (number != null && number.length() > 0);

			if (suffix == null)
			{
				// A null suffix becomes empty so it can be concatenated.
				suffix = ""; // name dose not have any suffix
			}

			int numOfLeadingZeros = 0;

			// Padding is kept only when the number has a leading zero. "P007" becomes "P008" and
			// "P099" becomes "P100", but "P9" becomes "P10" with no padding.
			if (number != null && number.length() > 1 && number.charAt(0) == '0')
			{
				numOfLeadingZeros = number.length();
			}

			// The name starts with digits, so the prefix is null: "12" gives "13" and "12ab" gives
			// "13ab".
			if (hasNameNumber && !hasNamePrefix)
			{
				newInstanceName = NameGenerator.numberToStringWithLeadingZeros(NameGenerator.stringToInt(number) + 1, numOfLeadingZeros) + suffix;
			} else if (hasNamePrefix && !hasNameNumber)
			{
				// No digits at all. The single letters a to y and A to Y advance one letter ("A"
				// gives "B"), while "z", "Z", other single characters and longer text get "2"
				// appended ("Point" gives "Point2").
				if (prefix.length() == 1)
				{
					char ch = prefix.charAt(0);

					if ((ch >= 'a' && ch <= 'y') || (ch >= 'A' && ch <= 'Y'))
					{
						newInstanceName = "" + ((char)(ch + 1));
					} else
					{
						newInstanceName = prefix + "2";
					}
				} else
				{
					newInstanceName = prefix + "2";
				}
			} else
			{
				// Prefix and number are both present: "Point12" gives "Point13" and "A12B" gives
				// "A13B".
				newInstanceName = prefix + NameGenerator.numberToStringWithLeadingZeros(NameGenerator.stringToInt(number) + 1, numOfLeadingZeros) + suffix;
			}
		}

		return newInstanceName;
	}

}
