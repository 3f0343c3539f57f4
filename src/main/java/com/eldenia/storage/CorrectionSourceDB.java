/*
 * Pairs a string with a database id, both taken by the constructor.
 */
package com.eldenia.storage;

public class CorrectionSourceDB {
	public String str;
	public long dbid;

	public CorrectionSourceDB(String str, long dbid) {
		this.str = str;
		this.dbid = dbid;
	}
}
