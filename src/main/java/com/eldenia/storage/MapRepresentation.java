package com.eldenia.storage;

/**
 * Line style record for a map representation. The constructors chain so that a missing line colour
 * or line type defaults to 7.
 */
public class MapRepresentation {
	public long dbid = 0;
	public String name;
	public boolean visible = true;
	public float linewidth = 1;
	public int linecolor;
	public int linetype;

	public MapRepresentation() {
		this(7);
	}

	public MapRepresentation(int linecolor) {
		this(linecolor, 7);
	}

	public MapRepresentation(int linecolor, int linetype) {
		this.linecolor = linecolor;
		this.linetype = linetype;
		name = null;
	}
}
