package com.eldenia.utils.filters;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * For latitude (default, up to 90 degrees) or longitude (180) typed as text: lets through digits,
 * a sign, the degree, minute and second marks, separators and the hemisphere letters N S E W,
 * and refuses text whose whole degrees pass the limit.
 */
public class DegreeInputFilter implements InputFilter
{
	public static final String ALLOWED = "0123456789+-.,: \u00b0'\"NSEWnsew";
	public int _maxDegrees;

	public DegreeInputFilter()
	{
		this(90);
	}
	//--------------------------------------------------------------------------
	public DegreeInputFilter(int maxDegrees)
	{
		_maxDegrees = maxDegrees;
	}
	//--------------------------------------------------------------------------
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		for (int i = start; i < end; i++)
			if (ALLOWED.indexOf(source.charAt(i)) < 0) return "";
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		return degreesOf(result) > _maxDegrees ? "" : null;
	}
	//--------------------------------------------------------------------------
	/**
	 * @return the leading whole degrees of the text, 0 when it starts with none. A run of more
	 * than three digits is read as degrees and minutes (DDMM.MMMM), so 4512 gives 45.
	 */
	public static long degreesOf(String s)
	{
		int i = 0;
		while (i < s.length() && "+- ".indexOf(s.charAt(i)) >= 0) i++;
		long deg = 0;
		int digits = 0;
		for (; i < s.length() && Character.isDigit(s.charAt(i)) && digits < 9; i++, digits++)
			deg = deg * 10 + (s.charAt(i) - '0');
		return digits > 3 ? deg / 100 : deg;
	}
}
