package com.eldenia.utils.filters;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets through only text that keeps the field a number being typed: a sign at the start, digits,
 * one decimal point, and '#' (the fields' key listeners offer it too).
 */
public class NumberInputFilter implements InputFilter
{
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		return isNumberText(result) ? null : "";
	}
	//--------------------------------------------------------------------------
	public static boolean isNumberText(String s)
	{
		boolean point = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+' || c == '-') {
				if (i != 0) return false;
			} else if (c == '.') {
				if (point) return false;
				point = true;
			} else if (!Character.isDigit(c) && c != '#') {
				return false;
			}
		}
		return true;
	}
}
