package com.velbevel.android.simplefilechooser;

import java.util.Locale;

/**
 * One row of the file and folder choosers: the name shown, a line of data (kind or size), the full
 * path, and whether it is a folder or the ".." entry. Rows sort by name, ignoring case.
 */
public class FileInfo implements Comparable<FileInfo> {
	public String name;
	public String data;
	public String path;
	public boolean folder;
	public boolean parent;

	public FileInfo(String name, String data, String path, boolean folder, boolean parent) {
		this.name = name;
		this.data = data;
		this.path = path;
		this.folder = folder;
		this.parent = parent;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}

	public String getPath() {
		return path;
	}

	public boolean isFolder() {
		return folder;
	}

	public boolean isParent() {
		return parent;
	}

	@Override
	public int compareTo(FileInfo o) {
		if (name == null)
			return o.name == null ? 0 : -1;
		return name.toLowerCase(Locale.ROOT).compareTo(o.name == null ? "" : o.name.toLowerCase(Locale.ROOT));
	}
}
