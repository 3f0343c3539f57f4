package com.eldenia.utils.filters;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops the characters a file name cannot hold (path separators, wildcards, quotes, control
 * characters) from typed or pasted text.
 */
public class FileNameInputFilter implements InputFilter
{
	public static final String RESERVED = "/\\:*?\"<>|";

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		StringBuilder sb = new StringBuilder();
		boolean changed = false;
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (RESERVED.indexOf(c) >= 0 || Character.isISOControl(c)) changed = true;
			else sb.append(c);
		}
		return changed ? sb.toString() : null;
	}
}
