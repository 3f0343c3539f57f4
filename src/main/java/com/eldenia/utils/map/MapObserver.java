package com.eldenia.utils.map;

/**
 * Observers the maps register for changes of what they show.
 */
public interface MapObserver
{
	/**
	 * Registered on JobDB (JobDB.registerObserver): told of each item of the job that changed or
	 * was removed, so the map redraws just that item.
	 */
	public interface JobDbObserver
	{
		public void updateDbItem(MapItem item);

		public void removeDbItem(MapItem item);

		public void removeDbComplex(ComplexMapItem item);
	}
}
