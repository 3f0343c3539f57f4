/*
 * Pairs a string with a database id, both taken by the constructor.
 */
package com.eldenia.storage;

public class SurveySettingsDB {
	public String str;
	public long dbid;

	public SurveySettingsDB(String str, long dbid) {
		this.str = str;
		this.dbid = dbid;
	}
}
