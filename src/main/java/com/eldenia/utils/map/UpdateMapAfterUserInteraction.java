package com.eldenia.utils.map;

/**
 * Implemented by the screens that hold a map: told when the user starts moving it and after the
 * user moved, zoomed or tapped it.
 */
public interface UpdateMapAfterUserInteraction
{
	public void onStartUserMoveAction();

	public void onUpdateMapAfterUserInteraction();
}
