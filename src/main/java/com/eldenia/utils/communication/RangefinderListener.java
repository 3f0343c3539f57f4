package com.eldenia.utils.communication;

/**
 * Receives rangefinder readings; registered through UtilsCommunication.setRangefinderDataListener.
 */
public interface RangefinderListener {

	public enum DATATYPE {LENGTH, HA, VA}; //length, horizontal angle, vertical angle
	
	//если трактуется как успех, вернуть true. Иначе - false
	public boolean arrivedNewData(DATATYPE dataType, float dataValue);

}
