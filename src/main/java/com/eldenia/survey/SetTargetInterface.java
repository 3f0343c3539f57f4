package com.eldenia.survey;

import com.eldenia.storage.SelectedPoint;

/**
 * Implemented by screens that take a stakeout target picked on the map.
 */
public interface SetTargetInterface {
	void setTargetFromMap(SelectedPoint target);
}
