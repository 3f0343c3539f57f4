package com.eldenia.communication;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One receiver option (OAF) as the receiver lists it under /par/opts: title, description, the
 * current value, the purchased and the leased value, and the date the lease ends (ddmmyy, 0 when
 * there is none).
 */
public class OAFItem
{
	public String title;
	public String description;
	public int cur;
	public int purchased;
	public int leased;
	public int date;

	/**
	 * @param answer one option of a /par/opts answer, with or without its braces:
	 *               title,description,cur,purchased,leased,date (or title=description,...)
	 */
	public OAFItem(String answer)
	{
		ArrayList<String> fields = new ArrayList<String>();
		if (answer != null)
		{
			String data = answer.replace("{", "").replace("}", "");
			StringBuilder field = new StringBuilder();
			boolean quoted = false;
			for (int i = 0; i < data.length(); i++)
			{
				char ch = data.charAt(i);
				if (ch == '"')
					quoted = !quoted;
				else if (ch == ',' && !quoted)
				{
					fields.add(field.toString().trim());
					field.setLength(0);
				}
				else
					field.append(ch);
			}
			fields.add(field.toString().trim());
		}
		// an answer that names the option before its values: "AUTH=..." or "/par/opts/AUTH=..."
		if (fields.size() > 0 && fields.get(0).indexOf('=') > 0)
		{
			String first = fields.get(0);
			int eq = first.indexOf('=');
			fields.set(0, first.substring(first.lastIndexOf('/', eq) + 1, eq).trim());
			fields.add(1, first.substring(eq + 1).trim());
		}
		title = fields.size() > 0 ? fields.get(0) : null;
		description = fields.size() > 1 ? fields.get(1) : "";
		cur = fieldToInt(fields, 2);
		purchased = fieldToInt(fields, 3);
		leased = fieldToInt(fields, 4);
		date = fieldToInt(fields, 5);
	}

	//--------------------------------------------------------------------------
	static int fieldToInt(ArrayList<String> fields, int index)
	{
		if (index >= fields.size())
			return 0;
		try
		{
			return Integer.parseInt(fields.get(index));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	//--------------------------------------------------------------------------
	/**
	 * Neither bought nor leased nor enabled: the receiver lists the option but holds nothing of it,
	 * so its date means nothing.
	 */
	public boolean isObsolete()
	{
		return cur == 0 && purchased == 0 && leased == 0;
	}

	//--------------------------------------------------------------------------
	/**
	 * The lease gives more than the purchase and has an end date, so the option changes when it
	 * ends.
	 */
	public boolean canExpire()
	{
		return date != 0 && leased > purchased;
	}

	//--------------------------------------------------------------------------
	/**
	 * Days from today to the end of the lease; negative once it has passed.
	 */
	public int daysTillExperation()
	{
		Calendar end = Calendar.getInstance();
		end.clear();
		end.set(2000 + date % 100, (date / 100) % 100 - 1, (date / 10000) % 100);
		Calendar now = Calendar.getInstance();
		Calendar today = Calendar.getInstance();
		today.clear();
		today.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		return (int) Math.round((end.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
	}
}
