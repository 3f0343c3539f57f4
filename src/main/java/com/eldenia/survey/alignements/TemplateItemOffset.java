/*
 * A template entry whose across distance and height reset the running values.
 */
package com.eldenia.survey.alignements;

public class TemplateItemOffset extends TemplateItem
{
	public double distance;
	public double elevation;

	public TemplateItemOffset(double offset, double z){
		distance = offset;
		elevation = z;
	}
}
