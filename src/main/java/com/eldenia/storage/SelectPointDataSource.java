/*
 * Names a source that points can be picked from and tags it with a type, with string conversion of
 * the type for storage. typeToString and stringToType are inverses for the six concrete types; ALL
 * maps to an empty string, and an empty string maps back to ALL.
 */
package com.eldenia.storage;

import java.io.Serializable;

public class SelectPointDataSource implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public enum DataSourceType {
		CATALOG,
		SURVEY,
		DESIGN,
		TS,
		RTKBASE,
		POINT_LIST,
		ALL
	}

	public DataSourceType type;
	public String name;
	public long dbid;

	public SelectPointDataSource(String name, DataSourceType type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * Copies only name and type, so the copy's dbid is 0.
	 */
	@Override
	public SelectPointDataSource clone() {
		return new SelectPointDataSource(this.name, this.type);
	}

	@Override
	public String toString() {
		return this.name;
	}
	
	public static String typeToString(DataSourceType type) {
		switch (type)
		{
			case CATALOG:
				return "CATALOG";
			case DESIGN:
				return "DESIGN";
			case SURVEY:
				return "SURVEY";
			case TS:
				return "TS";
			case RTKBASE:
				return "RTKBASE";
			case POINT_LIST:
				return "POINT_LIST";
		}
		// Reached only for ALL, which has no case above.
		return "";
	}

	public static DataSourceType stringToType(String s) {
		// Null, empty or unrecognised strings all map to ALL.
		if (s == null || s.length()==0) return DataSourceType.ALL;
		if (s.equals("CATALOG")) {
			return DataSourceType.CATALOG;
		} else if (s.equals("SURVEY")) {
			return DataSourceType.SURVEY;
		} else if (s.equals("DESIGN")) {
			return DataSourceType.DESIGN;
		} else if (s.equals("TS")) {
			return DataSourceType.TS;
		} else if (s.equals("RTKBASE")) {
			return DataSourceType.RTKBASE;
		} else if (s.equals("POINT_LIST")) {
			return DataSourceType.POINT_LIST;
		}
		return DataSourceType.ALL;
	}
}
