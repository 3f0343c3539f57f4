/*
 * Carries a cached transformation together with the direction relative to WGS84 and the target
 * epoch chosen by findTransformation.
 */
package com.eldenia.cws;

import com.eldenia.cstranslib.CSTransBase;

public class CSTransformationWithOrder
{
	public CSTransBase transformation;
	public TransformationOrder transformationOrder;
	public double targetTime;

	public CSTransformationWithOrder(CSTransBase transformation, TransformationOrder transformationOrder, double targetTime)
	{
		super();
		this.transformation = transformation;
		this.transformationOrder = transformationOrder;
		this.targetTime = targetTime;
	}








	public enum TransformationOrder
	{
		NO,
		FORWARD,
		INVERSE,
	}
}
