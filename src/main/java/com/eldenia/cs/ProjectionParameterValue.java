package com.eldenia.cs;

/**
 * The value of one projection parameter: stringValue for type "string", numberValue otherwise
 * (angles in radians).
 */
public class ProjectionParameterValue {
	public ProjectionParameter parameter;
	public double numberValue;
	public String stringValue = "";
}
