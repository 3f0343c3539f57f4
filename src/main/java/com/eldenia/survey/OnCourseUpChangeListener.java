package com.eldenia.survey;

/**
 * Told by DrawStakeout when the course-up orientation changes.
 */
public interface OnCourseUpChangeListener {
	void courseUpChanged();
}
