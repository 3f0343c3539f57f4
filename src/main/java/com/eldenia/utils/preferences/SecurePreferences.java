package com.eldenia.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's private store of licence and registration values, kept apart from the settings the
 * user edits (the default shared preferences). One instance at a time: freeInstance makes the
 * next getInstance read the store again.
 */
public class SecurePreferences
{
	public static SecurePreferences _instance = null;
	public SharedPreferences _prefs;

	public SecurePreferences(Context context)
	{
		_prefs = context.getSharedPreferences("SecurePreferences", Context.MODE_PRIVATE);
	}
	//--------------------------------------------------------------------------
	public static synchronized SecurePreferences getInstance(Context context)
	{
		if (_instance == null)
			_instance = new SecurePreferences(context);
		return _instance;
	}
	//--------------------------------------------------------------------------
	public static synchronized void freeInstance()
	{
		_instance = null;
	}
	//--------------------------------------------------------------------------
	/** @return the stored value, or null when none is stored */
	public String getString(String key)
	{
		return _prefs.getString(key, null);
	}
	//--------------------------------------------------------------------------
	public void put(String key, String value)
	{
		_prefs.edit().putString(key, value).commit();
	}
}
