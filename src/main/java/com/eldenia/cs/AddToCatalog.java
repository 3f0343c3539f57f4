package com.eldenia.cs;

/**
 * Adds points to the current catalog.
 */
public interface AddToCatalog {
	public String getCurrentCatalogName();
	public boolean addToCatalog(String name, String code, String comment, Coordinate crd);
}
