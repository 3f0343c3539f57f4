package com.eldenia.selectpoint;

/**
 * Tells the point lists whether a point, by name, is already in use, and how to show its row.
 */
public interface IsInUse {
	public enum IsInUseAction {
		NOTHING,
		MARK,
		MARK2,
		DISABLE,
		MARK_AND_DISABLE
	}

	public IsInUseAction isInUse(String name);
}
