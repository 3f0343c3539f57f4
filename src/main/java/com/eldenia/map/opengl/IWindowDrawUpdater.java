package com.eldenia.map.opengl;

/**
 * Redraws every view of the OpenGL map window (the GL view and the texts overlay) together.
 */
public interface IWindowDrawUpdater {
	public void invalidateAll();
}
