package com.eldenia.cs;

import java.io.Serializable;

/**
 * A horizontal coordinate system (cs) and a vertical system (vs), each an id and a zone.
 */
public class CSVSIDs implements Serializable {
	private static final long serialVersionUID = 1L;
	public CSID cs;
	public CSID vs;

	public CSVSIDs() {
		this(new CSID(), new CSID());
	}

	public CSVSIDs(CSID cs, CSID vs) {
		this.cs = cs;
		this.vs = vs;
	}

	/**
	 * WGS 84 with no zone and no vertical system, as in CSFavorite.WGS84XLM().
	 */
	public static CSVSIDs WGS84() {
		return new CSVSIDs(new CSID("CSG_WGS_84", ""), new CSID());
	}

	@Override
	public CSVSIDs clone() {
		return new CSVSIDs(cs != null ? cs.clone() : null, vs != null ? vs.clone() : null);
	}
}
