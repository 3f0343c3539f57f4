package com.eldenia.map;

/**
 * A map fragment told of the touches TouchableWrapper watches over it (view coordinates).
 */
public interface TouchReactor {
	public void onTouchDown(float x, float y);


	public void onTouchMove();


	public void onTouchUp(float x, float y);
}
