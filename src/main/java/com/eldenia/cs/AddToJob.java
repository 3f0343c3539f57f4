package com.eldenia.cs;

/**
 * Adds points to the current job.
 */
public interface AddToJob {
	public String getCurrentJobName();
	public boolean addToJob(String name, String code, String description, Coordinate coordinate);
}
