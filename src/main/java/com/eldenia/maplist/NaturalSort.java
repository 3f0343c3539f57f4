package com.eldenia.maplist;

/**
 * Natural order for names: runs of digits compare by their numeric value, the rest by character
 * ignoring case. For example "P2" comes before "P10", and "a5" equals "A5".
 */
public class NaturalSort {

	public static int compareIgnoreCase(String s1, String s2)
	{
		int i1 = 0, i2 = 0;
		int n1 = s1.length(), n2 = s2.length();
		while (i1 < n1 && i2 < n2)
		{
			char c1 = s1.charAt(i1);
			char c2 = s2.charAt(i2);
			if (Character.isDigit(c1) && Character.isDigit(c2))
			{
				int e1 = i1, e2 = i2;
				while (e1 < n1 && Character.isDigit(s1.charAt(e1))) e1++;
				while (e2 < n2 && Character.isDigit(s2.charAt(e2))) e2++;
				// Leading zeros do not change the value: "007" and "7" compare equal here.
				int z1 = i1, z2 = i2;
				while (z1 < e1 - 1 && s1.charAt(z1) == '0') z1++;
				while (z2 < e2 - 1 && s2.charAt(z2) == '0') z2++;
				// A longer run without leading zeros is the larger number; equal lengths compare digit by digit.
				if (e1 - z1 != e2 - z2)
					return (e1 - z1) < (e2 - z2) ? -1 : 1;
				for (int k = 0; k < e1 - z1; k++)
				{
					char d1 = s1.charAt(z1 + k);
					char d2 = s2.charAt(z2 + k);
					if (d1 != d2)
						return d1 < d2 ? -1 : 1;
				}
				i1 = e1;
				i2 = e2;
			}
			else
			{
				char u1 = Character.toLowerCase(Character.toUpperCase(c1));
				char u2 = Character.toLowerCase(Character.toUpperCase(c2));
				if (u1 != u2)
					return u1 < u2 ? -1 : 1;
				i1++;
				i2++;
			}
		}
		// The shorter rest comes first: "P1" before "P1a".
		return (n1 - i1) - (n2 - i2) < 0 ? -1 : ((n1 - i1) == (n2 - i2) ? 0 : 1);
	}
}
