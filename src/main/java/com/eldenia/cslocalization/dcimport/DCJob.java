package com.eldenia.cslocalization.dcimport;

/**
 * Job record of a localization file: job name, instrument and date.
 */
public class DCJob {
	public String name;
	public String instrument;
	public String date;
}
